// Stand-in of another mod (io.redspace.ironsspellbooks.setup.PacketDistributor), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.setup;

public class PacketDistributor {
}

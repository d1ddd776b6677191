// Stand-in of another mod (io.redspace.ironsspellbooks.capabilities.magic.MagicManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.capabilities.magic;

public class MagicManager {
}

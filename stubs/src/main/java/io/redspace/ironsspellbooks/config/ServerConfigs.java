// Stand-in of another mod (io.redspace.ironsspellbooks.config.ServerConfigs), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.config;

public class ServerConfigs {
}

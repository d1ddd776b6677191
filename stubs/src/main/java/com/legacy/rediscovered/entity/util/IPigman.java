// Stand-in of another mod (com.legacy.rediscovered.entity.util.IPigman), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.util;

public interface IPigman {
    public static class Type {
    }
}

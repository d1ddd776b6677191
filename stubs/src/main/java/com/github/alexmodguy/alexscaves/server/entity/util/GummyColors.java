// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.util.GummyColors), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.util;

public enum GummyColors {
    RED, GREEN, YELLOW, BLUE, PINK
}

// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.DragonType), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

public class DragonType {
    private final String name;

    private DragonType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static final DragonType FIRE = new DragonType("fire");
    public static final DragonType ICE = new DragonType("ice");
    public static final DragonType LIGHTNING = new DragonType("lightning");
}

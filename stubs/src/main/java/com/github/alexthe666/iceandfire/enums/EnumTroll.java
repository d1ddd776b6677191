// Stand-in of another mod (com.github.alexthe666.iceandfire.enums.EnumTroll), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.enums;

public enum EnumTroll {
    FOREST(Weapon.TRUNK), FROST(Weapon.COLUMN_FOREST), MOUNTAIN(Weapon.HAMMER);

    public enum Weapon {
        TRUNK, COLUMN_FOREST, HAMMER, AXE
    }

    private final Weapon weapon;

    EnumTroll(Weapon weapon) {
        this.weapon = weapon;
    }

    /**
     * Fixed per type here; Ice and Fire picks randomly.
     */
    public static Weapon getWeaponForType(EnumTroll type) {
        return type.weapon;
    }
}

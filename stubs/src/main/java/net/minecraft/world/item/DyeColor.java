// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.DyeColor), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"), YELLOW("yellow"), LIME("lime"), PINK("pink"), GRAY("gray"),
    LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"), BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    public int m_41060_() {
        return ordinal();
    }

    public String m_41065_() {
        return name;
    }

    public static DyeColor m_41053_(int id) {
        return id < 0 || id >= values().length ? WHITE : values()[id];
    }
}

/*
 * Declares the Zhu Bajie config section and getters that stay usable before the config has loaded.
 * define must run on the shared builder before the spec is built. Until the spec is built and
 * loaded, the value handles may be null or unreadable, so each getter checks loaded() and
 * otherwise returns the matching DEFAULT_ constant. The defaults are public so define and the
 * fallbacks share one number.
 */
package com.elneren.wukong.boss.zhubajie;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for Zhu Bajie ([zhu_bajie]): health, damage and the mud.
 * Read with the defaults below while the config is not loaded.
 */
public final class ZhuBajieConfig {
    public static final double DEFAULT_HEALTH = 580.0;
    public static final double DEFAULT_DAMAGE = 20.0;
    public static final boolean DEFAULT_MUD_SLOWS = true;

    /**
     * The three handles stay null until define assigns them; read them only through the getters
     * below.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue MUD_SLOWS;

    /**
     * Wraps the three keys in a "zhu_bajie" subsection. The push and pop must stay paired, or
     * later sections would nest inside this one.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Zhu Bajie: Sun Wukong's old brother, turned on you by the Violet Spider's needle, a Character boss of Chapter 4 (Webbed Hollow).",
                "The game's two fights joined in one: the rake at the Hut of Immortality, then the tar pit, the boar and his mud forms.")
                .push("zhu_bajie");
        HEALTH = b.comment("His health (one bar for both fights: the first ends at 60.6% of it, the boar comes at 30.3%, as in the game's",
                "own two bars). Takes effect for Zhu Bajies called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his rake (quick swings do a little less, his big chops, the boar's rams and his mud forms more; shockwaves and",
                "spewed demon fluid less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        MUD_SLOWS = b.comment("As in the game, the tar pit of the second fight slows whoever fights him in it (Slowness II while in the mud).")
                .define("mudSlows", DEFAULT_MUD_SLOWS);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static boolean mudSlows() {
        return loaded() ? MUD_SLOWS.get() : DEFAULT_MUD_SLOWS;
    }

    private static boolean loaded() {
        // A non-null HEALTH shows that define ran. The spec must also exist and be loaded, so
        // get() is only reached once real values are present.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private ZhuBajieConfig() {}
}

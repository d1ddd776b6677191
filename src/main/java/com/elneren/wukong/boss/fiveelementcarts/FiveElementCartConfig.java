package com.elneren.wukong.boss.fiveelementcarts;

import com.elneren.wukong.WukongConfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The config sections for the five carts — each element's health, attack
 * damage, and how many times blows on its back and on its hardened hide
 * count. Until the spec has loaded, each element's built-in defaults are used.
 */
public final class FiveElementCartConfig {

    /**
     * Filled only by define(). Until then every lookup misses and the accessors fall back to each
     * Kind's built-in values.
     */
    private static final Map<FiveElementCartEntity.Kind, Section> SECTIONS =
            new EnumMap<>(FiveElementCartEntity.Kind.class);

    private static final class Section {
        ForgeConfigSpec.DoubleValue health;
        ForgeConfigSpec.DoubleValue damage;
        ForgeConfigSpec.DoubleValue back;
        ForgeConfigSpec.DoubleValue hardened;
    }

    /** Defines one section per element on the given builder. */
    public static void define(ForgeConfigSpec.Builder b) {
        // Each element gets its own push/pop under k.id. An unbalanced push would nest every later
        // element's section inside this one.
        for (FiveElementCartEntity.Kind k : FiveElementCartEntity.Kind.values()) {
            Section s = new Section();
            b.comment("The " + k.title + ": " + k.blurb).push(k.id);
            s.health = b.comment("Its health. Takes effect for carts called after a change.")
                    .defineInRange("maxHealth", k.health, 20.0, 10000.0);
            s.damage = b.comment("Its attack damage (its fire, smashes and charges do a share of it or more).")
                    .defineInRange("attackDamage", k.damage, 1.0, 1000.0);
            s.back = b.comment("Blows on its back (its weak point, or from behind it) count this many times.")
                    .defineInRange("backDamageTaken", k.backTaken, 0.1, 10.0);
            s.hardened = b.comment("Blows anywhere else (its hardened hide) count this many times.")
                    .defineInRange("hardenedDamageTaken", 0.5, 0.05, 10.0);
            b.pop();
            SECTIONS.put(k, s);
        }
    }

    /** Max health for a cart of this element — the configured value, or its default. */
    public static double health(FiveElementCartEntity.Kind k) {
        Section s = loaded(k);
        return s != null ? s.health.get() : k.health;
    }

    public static double damage(FiveElementCartEntity.Kind k) {
        Section s = loaded(k);
        return s != null ? s.damage.get() : k.damage;
    }

    /** Damage multiplier for blows on its back (the element's default when not loaded). */
    public static double backTaken(FiveElementCartEntity.Kind k) {
        Section s = loaded(k);
        return s != null ? s.back.get() : k.backTaken;
    }

    /** Damage multiplier for blows anywhere else (its hardened hide). */
    public static double hardenedTaken(FiveElementCartEntity.Kind k) {
        Section s = loaded(k);
        return s != null ? s.hardened.get() : 0.5;
    }

    /** The element's section, or {@code null} before the spec loads. */
    private static Section loaded(FiveElementCartEntity.Kind k) {
        Section s = SECTIONS.get(k);
        // Having a Section isn't enough. Values are read only once WukongConfig.SPEC exists and
        // reports loaded, and the Kind defaults cover the gap before that.
        return s != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded() ? s : null;
    }

    private FiveElementCartConfig() {}
}

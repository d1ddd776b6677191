package com.elneren.wukong.gourd;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The registry of drinks and soaks a gourd can hold. Each drink is a {@link Drink} and
 * each soak a {@link Soak}; both can be registered from outside this class.
 */
public final class GourdBrew {

    /** The default drink. */
    public static final String COCONUT_WINE = "coconut_wine";
    public static final String IRON_PELLET = "iron_pellet";

    /** What a drink or soak does to the one drinking it. */
    public interface SipEffect {
        /** Nothing at all, the plain sip. */
        SipEffect NONE = new SipEffect() {};

        /** Called before the sip heals. */
        default void beforeHeal(ServerPlayer drinker, Sips.Sip sip) {}

        /** Called after the sip heals. */
        default void afterHeal(ServerPlayer drinker, Sips.Sip sip) {}
    }

    /**
     * A drink: the portion of max health a sip heals, how many soak slots it has, its
     * rarity, icon and sip effect.
     */
    public record Drink(String id, float healPct, int soakSlots, GourdRarity rarity,
                        ResourceLocation icon, SipEffect effect) {
        /** The lang key: {@code drink.wukong.<id>}. */
        public String langKey() {
            return "drink.wukong." + id;
        }
    }

    /**
     * A soak: the most of it a player may own, its rarity, icon and sip effect.
     */
    public record Soak(String id, int maxOwned, GourdRarity rarity,
                       ResourceLocation icon, SipEffect effect) {
        /** The lang key: {@code soak.wukong.<id>}. */
        public String langKey() {
            return "soak.wukong." + id;
        }
    }

    /**
     * Insertion order is kept, so drinks() and soaks() list entries in registration order. Coconut
     * wine comes first, since the static block runs before any outside registration.
     */
    private static final Map<String, Drink> DRINKS = new LinkedHashMap<>();
    private static final Map<String, Soak> SOAKS = new LinkedHashMap<>();

    static {
        // Plain coconut wine: a third of the max health, no extra effect.
        drink(new Drink(COCONUT_WINE, 0.33f, 1, GourdRarity.COMMON,
                ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/gourd/coconut_wine.png"),
                SipEffect.NONE));
    }

    private GourdBrew() {}

    // ---- registry -----------------------------------------------------------------------

    /** Registers a drink. Returns it for chaining. */
    public static Drink drink(Drink drink) {
        // Registering an id again replaces the earlier entry and keeps its place. Re-registering
        // coconut wine changes the default drink.
        DRINKS.put(drink.id(), drink);
        return drink;
    }

    /** Registers a soak. Returns it for chaining. */
    public static Soak soak(Soak soak) {
        SOAKS.put(soak.id(), soak);
        return soak;
    }

    /** The drink for {@code id}, falling back to the default for anything unknown or null. */
    public static Drink drinkOrDefault(@Nullable String id) {
        Drink drink = id == null ? null : DRINKS.get(id);
        // Never null: the static block registers coconut wine and nothing here removes entries.
        return drink != null ? drink : DRINKS.get(COCONUT_WINE);
    }

    @Nullable
    public static Drink drink(String id) {
        return DRINKS.get(id);
    }

    @Nullable
    public static Soak soak(String id) {
        return SOAKS.get(id);
    }

    // ---- progression ---------------------------------------------------------------------

    /**
     * Adds {@code id} to the player's known drinks. Returns false when the id is unknown
     * or already known.
     */
    public static boolean learnDrink(ServerPlayer player, String id) {
        GourdData data = GourdData.of(player);
        // An unknown or already-known id returns false without saving or syncing.
        if (drink(id) == null || data.drinksKnown.contains(id)) return false;
        data.drinksKnown.add(id);
        GourdData.save(player, data);
        Sips.sync(player);
        return true;
    }

    /**
     * Adds one of {@code id} to the player's soaks, up to its maximum. Returns false for an
     * unknown id or when already at the cap.
     */
    public static boolean learnSoak(ServerPlayer player, String id) {
        Soak soak = soak(id);
        GourdData data = GourdData.of(player);
        // For a soak with maxOwned 3, the first three calls raise the count from 0 to 3 and the
        // fourth returns false. Unknown ids are never written.
        int owned = data.soaksOwned.getOrDefault(id, 0);
        if (soak == null || owned >= soak.maxOwned()) return false;
        data.soaksOwned.put(id, owned + 1);
        GourdData.save(player, data);
        Sips.sync(player);
        return true;
    }

    // ---- enumeration ---------------------------------------------------------------------

    /** Every registered drink. */
    public static Collection<Drink> drinks() {
        // A read-only view backed by the map: later registrations show up in it, and callers
        // cannot add through it.
        return Collections.unmodifiableCollection(DRINKS.values());
    }

    /** Every registered soak. */
    public static Collection<Soak> soaks() {
        return Collections.unmodifiableCollection(SOAKS.values());
    }
}

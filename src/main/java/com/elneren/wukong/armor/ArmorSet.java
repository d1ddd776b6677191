package com.elneren.wukong.armor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * An armour set and its stacking bonuses. Each {@link ArmorEffect} of a bonus
 * is granted once {@code pieces} pieces of the set are worn.
 *
 * <p>Pieces that belong to the set are resolved from their own
 * {@link ArmorPiece#setId} and counted together with the {@linkplain #extras
 * extras}.
 */
public final class ArmorSet {

    /**
     * A set member that is not one of the set's own pieces.
     *
     * @param worn whether the entity wears this member
     * @param standIn when true, the extra stands for the set's piece in the
     *         {@code replaces} slot in the list instead of counting as a
     *         separate place
     */
    public record Extra(String langKey, Predicate<LivingEntity> worn, boolean standIn, GameSlot replaces) {
        /**
         * A plain extra takes a place of its own and replaces no slot.
         */
        public Extra(String langKey, Predicate<LivingEntity> worn) {
            this(langKey, worn, false, null);
        }
    }

    public final String id;

    /** The Chinese name of the set. */
    public final String chineseName;

    /**
     * Sorted by piece count, so tooltips and active() walk the bonuses from the smallest threshold
     * up.
     */
    private final TreeMap<Integer, ArmorEffect> bonuses = new TreeMap<>();
    private final List<Extra> extras = new ArrayList<>();

    private ArmorSet(String id, String chineseName) {
        this.id = id;
        this.chineseName = chineseName;
    }

    public static ArmorSet of(String id, String chineseName) {
        return new ArmorSet(id, chineseName);
    }

    /** Bonus effect for wearing {@code pieces} pieces of this set. */
    public ArmorSet bonus(int pieces, ArmorEffect effect) {
        // Each count holds one effect; a second bonus for the same count throws.
        if (bonuses.put(pieces, effect) != null) {
            throw new IllegalArgumentException("set " + id + " already has a " + pieces + "-piece bonus");
        }
        return this;
    }

    /** A set member worn beside the pieces, taking a place of its own. */
    public ArmorSet extra(String langKey, Predicate<LivingEntity> worn) {
        extras.add(new Extra(langKey, worn));
        return this;
    }

    /**
     * A set member worn instead of the set's piece in {@code replaces}:
     * it counts like an {@link #extra}, but the tooltip lists it in place of
     * that piece, not as an element of its own.
     */
    public ArmorSet standIn(String langKey, Predicate<LivingEntity> worn, GameSlot replaces) {
        extras.add(new Extra(langKey, worn, true, replaces));
        return this;
    }

    public Map<Integer, ArmorEffect> bonuses() {
        return Collections.unmodifiableMap(bonuses);
    }

    public List<Extra> extras() {
        return Collections.unmodifiableList(extras);
    }

    /** The real pieces of this set, in declaration order. */
    public List<ArmorPiece> pieces() {
        // Scans the registry on every call, so pieces declared later are included. Each call
        // returns a fresh list.
        return ArmorRegistry.piecesOf(id);
    }

    /** Total number of places a full set comes to (pieces + non-stand-in extras). */
    public int size() {
        return pieces().size() + places();
    }

    /** The extras that take a place of their own. Stand-ins ride on their
     *  piece's place, so they do not add one. */
    public int places() {
        int n = 0;
        for (Extra extra : extras) {
            if (!extra.standIn()) {
                n++;
            }
        }
        return n;
    }

    public Component name() {
        // The lang key is armor.wukong.set.<id>; bonusName adds ".bonus".
        return Component.m_237115_("armor.wukong.set." + id);
    }

    public Component bonusName() {
        return Component.m_237115_("armor.wukong.set." + id + ".bonus");
    }

    @Override
    public String toString() {
        return "ArmorSet[" + id + "]";
    }
}

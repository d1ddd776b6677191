package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Iron's Spells 'n Spellbooks creatures — each handed to the group (bosses, casters, mobs) that
 * knows it. */
final class IronsSpellsCompat implements CreatureCompat {

    private static final String IRONS = "irons_spellbooks";

    static CreatureCompat create() { return new IronsSpellsCompat(); }

    /**
     * Order matters: the first group that knows a creature takes it.
     */
    private static final List<CreatureCompat> GROUPS = List.of(
            new IronsSpellsBosses(), new IronsSpellsCasters(), new IronsSpellsMobs());

    /** The first group that knows this Iron's Spells creature, or null. */
    @Nullable private static CreatureCompat of(LivingEntity creature) {
        // Only entities in the irons_spellbooks namespace are looked up in the groups.
        if (!IRONS.equals(EntityType.m_20613_(creature.m_6095_()).m_135827_())) return null;
        for (CreatureCompat group : GROUPS) if (group.knows(creature)) return group;
        return null;
    }

    @Override
    public boolean knows(LivingEntity creature) {
        return of(creature) != null;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        CreatureCompat group = of(creature);
        // A creature no group knows offers no powers.
        return group == null ? List.of() : group.powers(creature);
    }

    @Override
    public List<String> powers(LivingEntity creature, ServerPlayer player) {
        CreatureCompat group = of(creature);
        return group == null ? List.of() : group.powers(creature, player);
    }

    // Use a creature's power through its group, or 0 when no group knows it.

    @Override
    public int use(String id, ServerPlayer player, LivingEntity creature) {
        CreatureCompat group = of(creature);
        return group == null ? 0 : group.use(id, player, creature);
    }

    /** A strike through the creature's group; false when no group knows it. */
    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        CreatureCompat group = of(creature);
        return group != null && group.strike(player, creature, target);
    }

    /** Ticks the creature's group, if any. */
    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        CreatureCompat group = of(creature);
        if (group != null) group.tick(player, creature);
    }

    @Override
    public void reset(ServerPlayer player) {
        // Every group is reset, because no creature is given to pick one group.
        for (CreatureCompat group : GROUPS) group.reset(player);
    }

    /** Lets the creature's group prepare it, if any. */
    @Override
    public void prepare(LivingEntity creature) {
        CreatureCompat group = of(creature);
        if (group != null) group.prepare(creature);
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        CreatureCompat group = of(creature);
        // With no group, the form is returned unchanged.
        return group == null ? form : group.adjust(form, creature);
    }

    @Override
    public boolean sparedBySun(LivingEntity creature) {
        CreatureCompat group = of(creature);
        // With no group, the creature is not spared by the sun.
        return group != null && group.sparedBySun(creature);
    }

    /** Iron's Spells entities, by registry path, that are not creatures at all. */
    private static final Set<String> NOT_CREATURES = Set.of("wisp", "firefly_swarm", "spectral_hammer",
            "sculk_tentacle", "root", "frozen_humanoid", "dead_king_corpse", "scapegoat");

    @Override
    public boolean isCreature(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        // Every entity outside Iron's Spells counts as a creature. Only the listed Iron's paths
        // are excluded.
        return !IRONS.equals(id.m_135827_()) || !NOT_CREATURES.contains(id.m_135815_());
    }
}

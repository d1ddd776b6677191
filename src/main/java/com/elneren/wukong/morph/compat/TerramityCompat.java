/*
 * Routes each Terramity form to the first of four groups that recognizes its body, and passes
 * powers, strikes, ticks and form adjustments on to that group. While TerramityKit reports the
 * player as arriving, use and tick call the group's arrive first. A power's sound cue plays only
 * when that power returns a positive rest. TerramityMoves ticks before any group work, and reset
 * clears the kit, the moves and every group whatever the current body is.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;

/** Terramity support: hands each creature to the group that knows it. */
@SuppressWarnings({ "null", "unchecked" })
final class TerramityCompat implements CreatureCompat {
    static final String MOD = "terramity";

    /** Terramity entity ids that are not creatures. */
    private static final Set<String> NOT_CREATURES = Set.of(
            "decoy", "simple_turret", "black_hole", "micro_black_hole",
            "antimatter_bomb_entity", "black_hole_bomb_entity",
            "macro_black_hole_bomb_entity", "antimatter_supernova",
            "shadowflame_ring", "crystal_heart_ring", "gaias_grace_ring",
            "galick_gun", "final_kamehameha", "sniffer_kamehameha",
            "spirit_bomb", "holy_beam", "unholy_beam",
            "guided_energy_blast_projectile", "tg_hand");

    /** The first group that knows a creature handles it. */
    private static final List<TerramityGroup> GROUPS = List.of(
            TerramityBossesA.GROUP, TerramityBossesB.GROUP, TerramityBossesC.GROUP,
            TerramityMobs.GROUP);

    static CreatureCompat create() {
        TerramityCompat compat = new TerramityCompat();
        // Registers a new passive handler on the Forge event bus each time create runs.
        MinecraftForge.EVENT_BUS.register(new TerramityPassives());
        return compat;
    }

    @Nullable
    private static TerramityGroup groupOf(LivingEntity body) {
        // Searches in list order; null means no group knows the body.
        for (TerramityGroup group : GROUPS) if (group.knows(body)) return group;
        return null;
    }

    @Override
    public boolean knows(LivingEntity body) {
        return groupOf(body) != null;
    }

    @Override
    public boolean isCreature(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        // Any id outside the terramity namespace counts as a creature; inside it, only ids missing
        // from NOT_CREATURES do.
        return !MOD.equals(id.m_135827_()) || !NOT_CREATURES.contains(id.m_135815_());
    }

    @Override
    public List<String> powers(LivingEntity body) {
        TerramityGroup group = groupOf(body);
        return group == null ? List.of() : group.powers(body);
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity body) {
        TerramityGroup group = groupOf(body);
        if (group == null) return 0;
        // Arrival is handled before the power is used.
        if (TerramityKit.arriving(player)) group.arrive(player, body);
        int ready = group.use(power, player, body);
        if (ready > 0) TerramitySounds.cue(player, power);
        return ready;
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity body, LivingEntity prey) {
        TerramityGroup group = groupOf(body);
        return group != null && group.strike(player, body, prey);
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity body) {
        // Moves advance on every tick, even without a group or while the player is dead.
        TerramityMoves.tick(player);
        TerramityGroup group = groupOf(body);
        // While dead, the group does not tick; the body is handled once at death time 20.
        if (group != null && player.m_21224_()) {
            if (player.f_20919_ == 20) TerramityDeaths.bodyGoes(player, body);
            return;
        }
        if (group != null) {
            if (TerramityKit.arriving(player)) group.arrive(player, body);
            group.tick(player, body);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        TerramityKit.leave(player);
        TerramityMoves.reset(player);
        // Resets every group, not only the one for the current body.
        for (TerramityGroup group : GROUPS) group.reset(player);
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity body) {
        TerramityGroup group = groupOf(body);
        // A body that no group knows keeps its form unchanged.
        return group == null ? form : group.adjust(form, body);
    }
}

package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Casts Iron's spells for a morphed player, with the timing helpers for them. */
final class IronsSpellsCast {

    /** A spell a player is casting, with its level and cast data. */
    private static final class Running {
        final AbstractSpell spell; final int level; final MagicData data;
        Running(AbstractSpell spell, int level, MagicData data) {
            this.spell = spell; this.level = level; this.data = data;
        }
    }

    /**
     * Weak keys keep a player's entry from holding the player in memory. There is at most one
     * running spell per player.
     */
    private final Map<ServerPlayer, Running> running = new WeakHashMap<>();

    /** Whether the player has a spell running. */
    boolean busy(ServerPlayer player) {
        return running.containsKey(player);
    }

    /** Begin a spell as the creature; {@code prepare} sets whatever the spell reads before it can
     * run (a teleport's destination). False when the spell's pre-cast conditions refuse it. A spell
     * with no cast time, unless continuous, is cast at once; others keep running. */
    boolean start(ServerPlayer player, LivingEntity creature, AbstractSpell spell, int level,
                  @Nullable BiConsumer<ServerPlayer, MagicData> prepare) {
        ServerLevel world = player.m_284548_();
        MagicData data = new MagicData(true);
        data.getSyncedData();
        // Prepare runs before the pre-cast check, so the check sees what prepare set, such as a
        // teleport destination.
        if (prepare != null) prepare.accept(player, data);
        // A refused cast is reset and never stored, so busy() stays false.
        if (!spell.checkPreCastConditions(world, level, player, data)) { data.resetCastingState(); return false; }
        // Cast time comes from the creature, not from the player.
        int time = spell.getEffectiveCastTime(level, creature);
        data.initiateCast(spell, level, time, CastSource.MOB, SpellSelectionManager.MAINHAND);
        spell.onServerPreCast(world, level, player, data);
        Running cast = new Running(spell, level, data);
        // An immediate cast completes here and is never stored.
        if (time <= 0 && spell.getCastType() != CastType.CONTINUOUS) {
            spell.onCast(world, level, player, CastSource.MOB, data);
            data.resetCastingState();
            return true;
        }
        // This replaces any earlier entry for the player.
        running.put(player, cast);
        return true;
    }

    /** Advance a running spell each tick: long and instant spells are cast when their time runs
     * out, continuous ones every 10 ticks while they last. */
    void tick(ServerPlayer player) {
        Running cast = running.get(player);
        if (cast == null) return;
        ServerLevel world = player.m_284548_();
        MagicData data = cast.data;
        // The duration is advanced before it is checked.
        data.handleCastDuration();
        if (data.isCasting()) cast.spell.onServerCastTick(world, cast.level, player, data);
        if (data.getCastDurationRemaining() <= 0) {
            // Long and instant spells fire once, at the end. Continuous ones do not fire again
            // when they end.
            if (cast.spell.getCastType() == CastType.LONG || cast.spell.getCastType() == CastType.INSTANT)
                cast.spell.onCast(world, cast.level, player, CastSource.MOB, data);
            data.resetCastingState();
            running.remove(player);
        } else if (cast.spell.getCastType() == CastType.CONTINUOUS
                && (data.getCastDurationRemaining() + 1) % 10 == 0) {
            cast.spell.onCast(world, cast.level, player, CastSource.MOB, data);
        }
    }

    /** Stop the player's running spell. */
    void reset(ServerPlayer player) {
        Running cast = running.remove(player);
        if (cast != null) cast.data.resetCastingState();
    }

    /** An attack interval between min and max, scaled by the distance over the range; at least 1. */
    static int attackInterval(int min, int max, float band, double distanceSqr) {
        // With min 20, max 60, band 16 and distance 8, the result is 0.5 * 40 + 20 = 40. Nothing
        // clamps the result at max, so distances beyond band give longer intervals.
        float closeness = (float) Math.sqrt(distanceSqr) / band;
        return Math.max(1, Mth.m_14143_(closeness * (max - min) + min));
    }

    /** The busy time rounded up to a whole number of intervals, at least one. */
    static int attackWait(int interval, int busy) {
        // Ceiling division: an interval of 20 with busy 45 gives 60, and busy 0 gives 20.
        return interval * Math.max(1, (busy + interval - 1) / interval);
    }

    /** The squared distance to aim at — to the creature under your gaze, then the player's foe,
     * else the aim point itself. */
    static double aimDistanceSqr(ServerPlayer player) {
        LivingEntity foe = lookedAt(player, 32);
        if (foe == null) foe = MorphTools.foe(player);
        return foe != null ? player.m_20280_(foe) : player.m_20238_(MorphTools.aimPoint(player, 32));
    }

    /** Sets a teleport's destination behind the creature under your gaze, else the player's foe;
     * the player's own position when no free spot is found. */
    static BiConsumer<ServerPlayer, MagicData> behindTarget(int constant, double range) {
        return (player, data) -> {
            LivingEntity target = MorphTools.foe(player);
            LivingEntity looked = lookedAt(player, range);
            if (looked != null) target = looked;
            // With no target, no destination is set.
            if (target == null) return;
            // Try up to 24 spots around the target's back, stepping the angle and closing in.
            Vec3 teleportPos = target.m_20182_();
            boolean valid = false;
            for (int i = 0; i < 24; i++) {
                // The random offset grows with each try and is horizontal only.
                Vec3 randomness = Utils.getRandomVec3(0.15f * i).m_82542_(1.0, 0.0, 1.0);
                // The distance behind is constant / (i / 7 + 1) in integer math: full for tries
                // 0–6, half for 7–13, a third for 14–20, a quarter for 21–23. Each try turns 45
                // degrees from the target's yaw, and 0.017453292 converts degrees to radians.
                Vec3 ground = Utils.moveToRelativeGroundLevel(player.m_9236_(), target.m_20182_().m_82546_(
                        new Vec3(0, 0, (float) constant / (i / 7 + 1)).m_82524_(-(target.m_146908_() + i * 45) * 0.017453292F)
                ).m_82549_(randomness), 5);
                teleportPos = new Vec3(ground.f_82479_, ground.f_82480_ + 0.1F, ground.f_82481_);
                AABB moved = player.m_20191_().m_82383_(teleportPos.m_82546_(player.m_20182_()));
                // The player's box, moved to the spot and shrunk by 0.05, must hit no collision.
                if (!player.m_9236_().m_186437_(player, moved.m_82400_(-0.05F))) {
                    valid = true;
                    break;
                }
            }
            // When no spot is free, the destination is the player's own position.
            data.setAdditionalCastData(new TeleportSpell.TeleportData(valid ? teleportPos : player.m_20182_()));
        };
    }

    /** The nearest living entity along the player's line of sight within range. */
    @Nullable
    private static LivingEntity lookedAt(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = MorphTools.aimPoint(player, range);
        LivingEntity nearest = null;
        for (LivingEntity foe : MorphTools.along(player, eye, end, 0.35))
            if (nearest == null || foe.m_20238_(eye) < nearest.m_20238_(eye)) nearest = foe;
        return nearest;
    }
}

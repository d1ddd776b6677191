package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Server-side casting of Iron's spells for a player, as queued shots driven one step
 * per tick through a per-player {@link MagicData}, plus summoning of Void Tomes after
 * a short windup. */
final class TravelOpticsCasts {

    private TravelOpticsCasts() {
    }

    /** One queued cast: which spell, at what level, how many ticks until it may
     * start, and whether it waits for the previous cast to be over. */
    private static final class Shot {
        final AbstractSpell spell;
        final int level;
        int wait;
        final boolean idle;

        Shot(AbstractSpell spell, int level, int wait, boolean idle) {
            this.spell = spell;
            this.level = level;
            this.wait = wait;
            this.idle = idle;
        }
    }

    /** One player's casting state: a {@link MagicData} holding the cast progress and
     * the queue of shots still to come. */
    private static final class Casting {
        final MagicData magic = new MagicData(true);
        final Deque<Shot> shots = new ArrayDeque<>();
        /** The spell mid-cast, or null between shots/idle. */
        @Nullable
        AbstractSpell spell;
        int level;
        /** Whether a shot was started since the queue was last filled. */
        boolean started;
        /** Set right after a queue starts, so the next step does not advance the
         * queue again. */
        boolean pressed;

        Casting(ServerPlayer player) {
            magic.setSyncedData(new SyncedSpellData(player));
        }
    }

    /** One casting state per player. */
    private static final Map<ServerPlayer, Casting> CASTS = new WeakHashMap<>();

    static boolean busy(ServerPlayer player) {
        Casting casting = CASTS.get(player);
        // A pending tome windup does not count as busy.
        return casting != null && (casting.spell != null || !casting.shots.isEmpty());
    }

    /** Queues {@code casts} casts of one spell, the first at once and the rest
     * {@link #BARRAGE_GAP} ticks apart. Returns whether the first cast started. */
    static boolean cast(ServerPlayer player, AbstractSpell spell, int level, int casts) {
        if (busy(player)) {
            return false;
        }
        // Reused across queues, so the same MagicData carries state from one queue to the next
        // until cancel removes it.
        Casting casting = CASTS.computeIfAbsent(player, Casting::new);
        for (int i = 0; i < casts; i++) {
            // First shot has no wait, later ones wait BARRAGE_GAP. With casts = 3 the waits are 0,
            // 10, 10. Idle shots only count down once the previous cast is over.
            casting.shots.add(new Shot(spell, level, i == 0 ? 0 : BARRAGE_GAP, true));
        }
        // Reset before stepping so started reports only on this queue, and the step below is not
        // skipped.
        casting.started = false;
        casting.pressed = false;
        // Stepped here so the first shot starts within this call rather than on the next tick.
        step(player, casting);
        if (!casting.started) {
            // The spell refused to start: drop the queue.
            casting.shots.clear();
            return false;
        }
        // Makes the next step leave the queue alone, so the first shot is not followed up on the
        // same tick.
        casting.pressed = true;
        return true;
    }

    /** Queues one cast of each spell in order, {@code gap} ticks apart. Returns
     * whether the first cast started. */
    static boolean combo(ServerPlayer player, List<AbstractSpell> spells, List<Integer> levels, int gap) {
        // levels needs at least spells.size() entries.
        if (busy(player) || spells.isEmpty()) {
            return false;
        }
        Casting casting = CASTS.computeIfAbsent(player, Casting::new);
        for (int i = 0; i < spells.size(); i++) {
            // Not idle: the gap counts down while the previous cast still runs, so it is measured
            // from that cast's start. A shot whose wait is over still waits for the cast to end.
            casting.shots.add(new Shot(spells.get(i), levels.get(i), i == 0 ? 0 : gap, false));
        }
        casting.started = false;
        casting.pressed = false;
        step(player, casting);
        if (!casting.started) {
            casting.shots.clear();
            return false;
        }
        casting.pressed = true;
        return true;
    }

    /** The ticks a barrage of {@code casts} casts takes: every cast time, the gaps
     * between the casts, and {@link #CAN_USE_TICKS} per draw. */
    static int barrageWait(ServerPlayer player, AbstractSpell spell, int level, int casts, int draw) {
        int castTime = spell.getCastType() == CastType.INSTANT
                ? 0 : spell.getEffectiveCastTime(level, player);
        // Example: casts = 3, cast time 20, draw = 1 gives 60 + 20 + 2 = 82 ticks. An instant
        // spell counts 0 cast time.
        return casts * castTime + (casts - 1) * BARRAGE_GAP + draw * CAN_USE_TICKS;
    }

    /** Drives the player's casting one tick and ticks a pending tome windup. */
    static void tick(ServerPlayer player) {
        Casting casting = CASTS.get(player);
        if (casting != null) {
            step(player, casting);
        }
        Integer windup = WINDUPS.get(player);
        if (windup != null) {
            // summonTome sets 15, so the tome spawns on the fifteenth tick call after the summon.
            if (windup <= 1) {
                WINDUPS.remove(player);
                spawnTome(player);
            } else {
                WINDUPS.put(player, windup - 1);
            }
        }
    }

    /** Drops the pending windup and the queue, ending a cast in progress as
     * cancelled. */
    static void cancel(ServerPlayer player) {
        WINDUPS.remove(player);
        // Removing the whole state means the next cast starts with a fresh MagicData.
        Casting casting = CASTS.remove(player);
        if (casting != null && casting.spell != null) {
            // The true argument reports the cast as cancelled, unlike the normal completion in
            // advance.
            casting.spell.onServerCastComplete(
                    player.m_284548_(), casting.level, player, casting.magic, true);
            casting.magic.resetCastingState();
        }
    }

    /** One step: advances the cast in progress, then counts down and starts the next
     * queued shot once nothing is casting. */
    private static void step(ServerPlayer player, Casting casting) {
        ServerLevel level = player.m_284548_();
        boolean ended = false;

        if (casting.spell != null) {
            advance(level, player, casting);
            // Remembers a cast that finished in this advance, so idle shots hold off one more
            // tick.
            ended = casting.spell == null;
        }

        // Consumed here, so pressed skips exactly one step.
        boolean pressed = casting.pressed;
        casting.pressed = false;
        Shot next = casting.shots.peek();
        if (next == null || pressed) {
            return;
        }
        // An idle shot waits, countdown frozen, while a cast runs or just ended this tick.
        if (next.idle && (casting.spell != null || ended)) {
            return;
        }
        if (next.wait > 0) {
            next.wait--;
        }
        // The shot is polled before start runs. If the spell refuses to start, that shot is
        // dropped, and the next one is tried on a later step.
        if (next.wait <= 0 && casting.spell == null) {
            casting.shots.poll();
            start(level, player, casting, next);
            // An instant cast completes the same tick it starts.
            if (casting.spell != null && casting.magic.getCastType() == CastType.INSTANT) {
                advance(level, player, casting);
            }
        }
    }

    private static void start(ServerLevel level, ServerPlayer player, Casting casting, Shot shot) {
        AbstractSpell spell = shot.spell;
        // A refusal leaves started and spell untouched, which is how cast and combo detect
        // failure.
        if (!spell.checkPreCastConditions(level, shot.level, player, casting.magic)) {
            return;
        }
        casting.started = true;
        casting.magic.initiateCast(
                spell, shot.level, spell.getEffectiveCastTime(shot.level, player),
                CastSource.MOB, SpellSelectionManager.MAINHAND);
        casting.spell = spell;
        casting.level = shot.level;
        spell.onServerPreCast(level, shot.level, player, casting.magic);
    }

    /** Advances the spell mid-cast one tick, casting and completing it when its cast
     * time runs out. */
    private static void advance(ServerLevel level, ServerPlayer player, Casting casting) {
        AbstractSpell spell = casting.spell;
        MagicData magic = casting.magic;
        magic.handleCastDuration();
        if (magic.isCasting()) {
            spell.onServerCastTick(level, casting.level, player, magic);
        }
        // Continuous casts fire during the cast, so at the end only LONG and INSTANT casts call
        // onCast. Every cast gets onServerCastComplete.
        if (magic.getCastDurationRemaining() <= 0) {
            CastType type = magic.getCastType();
            if (type == CastType.LONG || type == CastType.INSTANT) {
                spell.onCast(level, casting.level, player, CastSource.MOB, magic);
            }
            spell.onServerCastComplete(level, casting.level, player, magic, false);
            magic.resetCastingState();
            casting.spell = null;
        } else if (magic.getCastType() == CastType.CONTINUOUS
                && (magic.getCastDurationRemaining() + 1) % 10 == 0) {
            // A continuous cast fires every 10 ticks.
            spell.onCast(level, casting.level, player, CastSource.MOB, magic);
        }
    }

    /** Ticks from a tome summon to the tome's spawn. */
    static final int TOME_WINDUP = 15;
    /** Ticks per draw in {@link #barrageWait}. */
    static final int CAN_USE_TICKS = 2;
    /** Ticks between the casts of a barrage. */
    static final int BARRAGE_GAP = 10;
    /** Per-player summoning windups: ticks left until the tome spawns. */
    private static final Map<ServerPlayer, Integer> WINDUPS = new java.util.WeakHashMap<>();
    /** Per-player deployed tomes. */
    private static final Map<ServerPlayer, List<Mob>> TOMES = new java.util.WeakHashMap<>();

    /** Starts a summoning windup. Returns false if one is underway or the player
     * already has {@code most} living tomes. */
    static boolean summonTome(ServerPlayer player, int most) {
        List<Mob> tomes = TOMES.computeIfAbsent(player, p -> new ArrayList<>());
        // Entries failing this check are dropped, so only the remaining tomes count toward most.
        tomes.removeIf(mob -> !mob.m_6084_());
        // A most of zero or less always refuses.
        if (tomes.size() >= most || WINDUPS.containsKey(player)) {
            return false;
        }
        WINDUPS.put(player, TOME_WINDUP);
        return true;
    }

    /** Spawns a tome in front of the player, moving the way the player looks —
     * called when the windup completes. */
    private static void spawnTome(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Created if absent so the spawned tome is always counted by later summons.
        List<Mob> tomes = TOMES.computeIfAbsent(player, p -> new ArrayList<>());
        Vec3 facing = player.m_20154_();
        // Falls back to +Z when the look vector is near zero, so normalizing never sees a zero
        // vector.
        Vec3 ahead = facing.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : facing.m_82541_();
        VoidTomeEntity tome = new VoidTomeEntity(level);
        // 1.5 blocks ahead of the player, 1.45 blocks up.
        Vec3 spot = player.m_20182_().m_82549_(ahead.m_82490_(1.5)).m_82520_(0, 1.45, 0);
        tome.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0);
        tome.m_20256_(ahead.m_82490_(0.4));
        tome.setIsSummoned();
        level.m_7967_(tome);
        MorphTools.enlist(player, tome);
        // Tracked so summonTome can enforce most.
        tomes.add(tome);
    }
}

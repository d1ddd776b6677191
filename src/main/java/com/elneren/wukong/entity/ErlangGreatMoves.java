/*
 * Runs the four great moves of an ErlangEntity (giant spear, heavenly beams, bladestorm, red
 * lightning), plus a sky dive and a set of shared attacks, as chains of numbered actions. A move
 * begins in start or in one of the other entry points (burstOut, vanish, openThirdEye, skyRise),
 * which set the shared fields on the entity and start the first action with a length. tick routes
 * the current action number to a per-move tick method, which moves him and fires light, particles,
 * sounds and damage at set values of t. next picks the action that follows and its length through
 * e.start, and each chain's last stage calls end or hands over to a dash. Scratch data that must
 * survive between stages (sigils, sweeps, burn times, sword streams, wheels, dive point, sky
 * spear, red sun, net lines) lives in State, reached as e.great, and each stage that refills a
 * list clears it first. owns, isUntouchable and paintsTheSkyRed classify action numbers by range.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Erlang's great moves (the giant spear, the heavenly beams, the bladestorm and the red
 * lightning) and the abilities they share. The caster is passed in to every step.
 */
final class ErlangGreatMoves {

    // ---- the heavenly beams ---------------------------------------------------------------
    private static final int SWEEP_TELEGRAPH = 6;     // the aiming line shows before a sweep bites
    /**
     * Twelve ticks of solid beam follow the six-tick telegraph, so within each 24-tick wave phases
     * 6 to 17 burn; sweepTick divides by SWEEP_TICKS - 1 = 11 so that phase 17 reaches the sweep's
     * end point exactly.
     */
    private static final int SWEEP_TICKS = 12;        // solid beam
    /**
     * Six quiet phases, 18 to 23, close each wave, since 6 + 12 + 6 = 24 = SWEEP_EVERY.
     */
    private static final int SWEEP_GAP = 6;
    /**
     * Number of waves; beamsNext starts PERCH_BEAMS for SWEEP_EVERY * SWEEPS = 168 ticks, room for
     * seven waves.
     */
    private static final int SWEEPS = 7;
    /**
     * Length of one wave in ticks: sweepTick takes wave = t / 24 and phase = t % 24, so t = 50 is
     * wave 2, phase 2.
     */
    private static final int SWEEP_EVERY = 24;

    // ---- the giant spear ------------------------------------------------------------------
    private static final double GIANT_SPEAR_RADIUS = 4.5;
    /**
     * Reach of the ground lightning around the giant spear: the impact shockwave ring, the
     * shockGround radius after the explosion, and the bolt length in goldenWeb, which runs from
     * 55% to 100% of it (6.6 to 12 blocks).
     */
    private static final double LIGHTNING_WEB_RADIUS = 12.0;
    /**
     * Passed both to GiantSpearEntity.sky for the hovering spear and to GiantSpearEntity.fall for
     * the falling one, so the two match in size.
     */
    private static final float GIANT_SPEAR_SCALE = 9.0f;
    /**
     * Length of SKY_SPEAR, started when LAUNCH ends in giantSpearNext.
     */
    private static final int SKY_SPEAR_TICKS = 90;
    /**
     * Below tick 70 of SKY_SPEAR the aim keeps following the foe; from 70 on greatAim stays put
     * and goldenCircle draws the bright ring, leaving the last 20 of 90 ticks with a fixed target.
     */
    private static final int SKY_SPEAR_LOCK = 70;
    /**
     * Length of SPEAR_PLANTED; the landing arc begun when SPEAR_DROP ends runs 24 ticks and is fed
     * t - 4, so it is followed over ticks 4 to 28 of these 36.
     */
    private static final int PLANTED_TICKS = 36;

    // ---- shared ---------------------------------------------------------------------------
    private static final double SWORD_RAIN_RADIUS = 9.0;
    /**
     * Radius shared by the red crackle bolts and the shockGround pulse in BLADE_HALO.
     */
    private static final double CRACKLE_RADIUS = 11.0;
    /**
     * Colour used by red bolts, beams and blasts in the sky dive, the bladestorm's red stages and
     * the red lightning.
     */
    private static final int RED = 0xFF1E2E;
    /**
     * Starting radius of the first vortex ring; the cuts in BLADE_VORTEX start from the same value
     * so their reach follows that ring.
     */
    private static final float VORTEX_RADIUS = 2.2f;
    /**
     * Growth per tick given to the vortex rings and to the cut reach; at t = 29 the cut radius is
     * 2.2 + 0.12 * 20 + 1.0 = 5.6.
     */
    private static final float VORTEX_GROWTH = 0.12f;

    /**
     * Per-caster scratch state for the great moves, held as e.great; values carry over from stage
     * to stage and between moves, so each stage that fills a list clears it before use.
     */
    static final class State {

        /**
         * The spear hanging beside him during SKY_SPEAR; removed and set to null when the fall
         * begins, or by cleanUp.
         */
        @Nullable GiantSpearEntity skySpear;
        /**
         * Where the sky spear was spawned; when SKY_SPEAR ends, skySpearAt minus the floor point
         * is handed to GiantSpearEntity.fall as the direction the spear comes from.
         */
        Vec3 skySpearAt = Vec3.f_82478_;

        // the heavenly beams
        final List<Vec3> sigils = new ArrayList<>();
        /**
         * Beams of the current wave, replaced by planSweeps at phase 0 of each wave and read every
         * tick by sweepTick.
         */
        final List<Sweep> sweeps = new ArrayList<>();
        /**
         * Maps each victim's UUID to the tick it was last burned by burnSweep, for the ten-tick
         * gap; cleared before PERCH_BEAMS and before RED_CHARGE.
         */
        final Map<UUID, Integer> burned = new HashMap<>();

        // the bladestorm
        final List<SwordStream> streams = new ArrayList<>();
        /**
         * Points of the three blade wheels laid by spinWheels; each is cut around at tick 6 of
         * BLADE_WHEELS.
         */
        final List<Vec3> wheels = new ArrayList<>();

        /**
         * Holds two different points: the ground he leapt from at the start of LAUNCH, where the
         * rising swirl is drawn, and the landing point of the BLADE_THUNDER dive, set at its tick
         * 20.
         */
        @Nullable Vec3 diveAt;
        /**
         * Set by vanish; when the heavenly beams chain reaches its final branch it is copied into
         * skyAfterDash, adds a spoken line, and is set back to false.
         */
        boolean transition;
        /**
         * Receives the value of transition when the heavenly beams hand over to LIGHTNING_DASH.
         */
        boolean skyAfterDash;
        /**
         * Set to true in the same hand-over to LIGHTNING_DASH.
         */
        boolean beamsDash;

        // red lightning
        Vec3 sun = Vec3.f_82478_;
        /**
         * Net lines for NET_KNEEL, each stored as a two-element array {from, to} of a 24-block
         * segment; filled at tick 8 of netOfLight and cleared before that stage starts.
         */
        final List<Vec3[]> lines = new ArrayList<>();
    }

    /** A beam laid across the ground, from where to where. The pivot makes it swing around a point. */
    record Sweep(Vec3 source, Vec3 from, Vec3 to, @Nullable Vec3 pivot) {}

    // ---- who owns what -------------------------------------------------------------------

    static boolean owns(int action) {
        // Five ranges of action numbers that tick and next route into this class; 140 goes to the
        // eye opening, while 141 to 150 fall to the default branches and are run as bladestorm
        // stages.
        return action >= 60 && action <= 69
            || action >= 95 && action <= 102
            || action >= 140 && action <= 150
            || action >= 170 && action <= 176
            || action >= 124 && action <= 128;
    }

    static boolean isUntouchable(int action) {
        // The same ranges as owns with gaps, plus 151 and 152 (the needle rain actions): it leaves
        // out 69, 102, 128, 141 to 146, 150 and 176.
        return action >= 60 && action <= 68
            || action >= 95 && action <= 101
            || action == 140
            || action >= 147 && action <= 149
            || action == 151 || action == 152
            || action >= 170 && action <= 175
            || action >= 124 && action <= 127;
    }

    static boolean paintsTheSkyRed(int action) {
        // Read by bladestormTick each tick to draw the third-eye particle as RED_SPARK instead of
        // the plain particle; covers 147 to 149, 171 to 176, 126 and 127.
        return action >= 147 && action <= 149
            || action >= 171 && action <= 176
            || action == 126 || action == 127;
    }

    // =========================================================================================
    // START
    // =========================================================================================

    static boolean start(ErlangEntity e, int move) {
        // foe is what e.m_5448_() returns and may be null; each use below has a fallback for that
        // case.
        LivingEntity foe = e.m_5448_();
        // lastGreatMove is also set by burstOut, vanish and openThirdEye, which enter the moves
        // partway along.
        e.lastGreatMove = move;
        // greatTicks is the bladestorm's own stage clock; bladeStage resets it again at the start
        // of every stage.
        e.greatTicks = 0;
        // With greatAim cleared, the stages read greatCenter until one of them locks an aim onto
        // the foe.
        e.greatAim = null;
        // greatCenter is the fallback target for every stage that has no foe, so it is set even
        // when there is none.
        e.greatCenter = foe != null ? foe.m_20182_() : e.m_20182_();
        e.setSwordDrawn(false);
        // Any move number other than the three named ones begins the red lightning through the
        // default branch.
        switch (move) {
            case ErlangEntity.GIANT_SPEAR_STRIKE -> {
                e.start(ErlangEntity.LAUNCH_CHARGE, 16);
                e.tellNearby("message.wukong.erlang.giant_spear", ChatFormatting.YELLOW);
            }
            case ErlangEntity.HEAVENLY_BEAMS -> {
                // skyLeap starts SKY_LEAP directly, so a move begun here skips VANISH, TOSS,
                // KNEEL_HALO and MIST_BURST, which only run after vanish.
                skyLeap(e, foe);
                e.tellNearby("message.wukong.erlang.heavenly_beams", ChatFormatting.GOLD);
            }
            case ErlangEntity.SUPREME_BLADESTORM -> {
                // Streams and wheels left from an earlier bladestorm are dropped before its first
                // stage.
                e.great.streams.clear();
                e.great.wheels.clear();
                // Going through bladeStage rather than e.start resets greatTicks to 0 and gives
                // BLADE_CHARGE its 14-tick length.
                bladeStage(e, ErlangEntity.BLADE_CHARGE);
                e.m_5496_(SoundEvents.f_12517_, 2.0f, 0.8f);
                e.tellNearby("message.wukong.erlang.bladestorm", ChatFormatting.WHITE);
            }
            default -> {
                redPerch(e, foe);
                e.tellNearby("message.wukong.erlang.red_lightning", ChatFormatting.RED);
            }
        }
        // Returns true on every path.
        return true;
    }

    /** A great move ran its course: the shared cooldown starts and he rests. */
    private static void end(ErlangEntity e, int rest) {
        // The shared cooldown is 560 plus e.m_217043_().m_188503_(200); beamsNext sets the same
        // expression directly, since the beams move ends in a dash rather than here.
        e.greatMoveCooldown = e.m_217043_().m_188503_(200) + 560;
        e.greatAim = null;
        // rest gets 20 at the end of the giant spear, sky dive and bladestorm, and 30 at the end
        // of the red lightning.
        e.rest(rest);
    }

    static void burstOut(ErlangEntity e) {
        // Enters the giant spear at BURST_CHARGE instead of LAUNCH_CHARGE, so BURST and AURA_SWEEP
        // play before the launch.
        e.lastGreatMove = ErlangEntity.GIANT_SPEAR_STRIKE;
        e.setSwordDrawn(false);
        e.start(ErlangEntity.BURST_CHARGE, 14);
    }

    static void vanish(ErlangEntity e) {
        e.lastGreatMove = ErlangEntity.HEAVENLY_BEAMS;
        // transition marks this entry, so the end of the beams move adds the gave_his_life line
        // and copies the flag into skyAfterDash.
        e.great.transition = true;
        // VANISH runs 10 ticks and is followed by TOSS, KNEEL_HALO and MIST_BURST before the sky
        // leap of the ordinary beams move.
        e.start(ErlangEntity.VANISH, 10);
    }

    static void openThirdEye(ErlangEntity e) {
        e.lastGreatMove = ErlangEntity.SUPREME_BLADESTORM;
        // Clears the bladestorm lists before EYE_OPEN; action 140 is drawn by eyeOpenTick and the
        // 140 branch of next goes on to BLADE_CHARGE.
        e.great.streams.clear();
        e.great.wheels.clear();
        // 44 ticks of eye opening, with its effects at ticks 10, 12 and 16.
        e.start(ErlangEntity.EYE_OPEN, 44);
    }

    static void sayLine(ErlangEntity e, int move) {}

    static void say(ErlangEntity e, String key) {
        // Nothing is sent when isStandIn() is true or the level is not a ServerLevel.
        if (e.isStandIn() || !(e.m_9236_() instanceof ServerLevel level)) return;
        Component line = Component.m_237110_("message.wukong.erlang.says",
            Component.m_237115_(key)).m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
        // Each player within 48 blocks gets the line; the test compares against 48 * 48 = 2304.
        level.m_6907_().stream().filter(p -> p.m_20280_(e) < 48 * 48)
            .forEach(p -> p.m_5661_(line, false));
    }

    // =========================================================================================
    // DISPATCH
    // =========================================================================================

    static void tick(ErlangEntity e, ServerLevel level, int action, @Nullable LivingEntity foe, int t) {
        // Routes by action number; any number outside the listed groups, including 141 to 150,
        // goes to bladestormTick, which runs it as a bladestorm stage.
        switch (action) {
            case 60, 61, 62, 63, 64, 65, 66, 67, 68, 69
                -> giantSpearTick(e, level, action, foe, t);
            case 95, 96, 97, 98, 99, 100, 101, 102
                -> beamsTick(e, level, action, foe, t);
            case 124, 125, 126, 127, 128
                -> skyTick(e, level, action, foe, t);
            case 140 -> eyeOpenTick(e, level, foe, t);
            case 170, 171, 172, 173, 174, 175, 176
                -> redTick(e, level, action, foe, t);
            // t is not passed on: bladestormTick keeps its own clock in greatTicks.
            default -> bladestormTick(e, level, action, foe);
        }
    }

    static void next(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        // Mirrors tick's routing and decides which action follows the given one and for how long.
        switch (action) {
            case 60, 61, 62, 63, 64, 65, 66, 67, 68, 69
                -> giantSpearNext(e, action, foe);
            case 95, 96, 97, 98, 99, 100, 101, 102
                -> beamsNext(e, action, foe);
            case 124, 125, 126, 127, 128
                -> skyNext(e, action, foe);
            // Once the eye has opened, the bladestorm begins at BLADE_CHARGE with greatTicks
            // reset.
            case 140 -> bladeStage(e, ErlangEntity.BLADE_CHARGE);
            case 170, 171, 172, 173, 174, 175, 176
                -> redNext(e, action, foe);
            // The bladestorm advances through bladeStage so each stage restarts greatTicks.
            default -> bladestormNext(e, action, foe);
        }
    }

    // =========================================================================================
    // THE GIANT SPEAR
    // =========================================================================================

    private static void giantSpearTick(ErlangEntity e, ServerLevel level, int action,
                                       @Nullable LivingEntity foe, int t) {
        // chest, 1.3 above e.m_20182_(), is the anchor for the burst, the aura arc and the launch
        // puff.
        Vec3 chest = e.m_20182_().m_82520_(0, 1.3, 0);
        switch (action) {
            case ErlangEntity.BURST_CHARGE -> {
                e.faceFoe(foe);
                e.still();
                // Effects gated on a single t run once per action; the burst's glow and sound mark
                // the start of its 14-tick charge.
                if (t == 0) {
                    DivineLightEntity.orb(level, e.m_20182_().m_82520_(0, 2.0, 0), 0.8, 0xF0F6FF, 14);
                    e.m_5496_(SoundEvents.f_11739_, 2.0f, 1.5f);
                }
            }
            case ErlangEntity.BURST -> {
                e.still();
                // The burst's single hit, light and spoken line all land on the first tick of the
                // 24-tick BURST.
                if (t == 0) {
                    level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 2, 0.3, 0.3, 0.3, 0);
                    DivineLightEntity.star(level, chest.m_82549_(e.facing().m_82490_(0.6)), e.facing(), 7.0, 0xFFE7A0, 14);
                    // Sixteen beams start 0.6 out from the chest and reach 3.5 to 6.5 blocks along
                    // random directions.
                    for (int i = 0; i < 16; i++) {
                        Vec3 dir = e.randomDirection(-0.3);
                        DivineLightEntity.beam(level, chest.m_82549_(dir.m_82490_(0.6)),
                            chest.m_82549_(dir.m_82490_(3.5 + e.m_217043_().m_188500_() * 3)), 0xFFF2CC, 0.12f, 10);
                    }
                    DivineLightEntity.beam(level, e.m_20182_().m_82520_(0, 40, 0),
                        e.m_20182_().m_82520_(0, 2.1, 0), 0xFFEDB0, 0.06f, 40);
                    e.strikeAround(e.m_20182_(), 5.0, 0.30f, 2.2, 0.4);
                    e.m_5496_(SoundEvents.f_11913_, 2.0f, 1.4f);
                    e.m_5496_(SoundEvents.f_12090_, 2.0f, 1.6f);
                    say(e, "message.wukong.erlang.line.hyah");
                }
                // Every other tick a short bolt crackles near his body, twelve over the 24-tick
                // BURST.
                if (t % 2 == 0) {
                    // The offset comes from a random direction squashed to half its horizontal
                    // size with no height, then lifted 0.6 to 2.0.
                    Vec3 at = e.m_20182_().m_82549_(e.randomDirection(-1).m_82542_(0.5, 0, 0.5))
                        .m_82520_(0, 0.6 + e.m_217043_().m_188500_() * 1.4, 0);
                    DivineLightEntity.bolt(level, at, at.m_82549_(e.randomDirection(-1).m_82490_(0.9)),
                        0xFFB01E, 0.06f, 3);
                }
            }
            case ErlangEntity.AURA_SWEEP -> {
                e.faceFoe(foe);
                e.still();
                level.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + 1.1, e.m_20189_(), 3, 0.5, 0.8, 0.5, 0.02);
                level.m_8767_(ErlangEntity.GOLD_SPARK, e.m_20185_(), e.m_20186_() + 1.1, e.m_20189_(), 3, 0.5, 0.8, 0.5, 0);
                // The aura sweep's hit lands at t == 7 of its 16 ticks, after seven ticks of
                // particles.
                if (t == 7) {
                    e.strike(4.6, 180.0, 0.8f, 1.0, 0);
                    DivineLightEntity.arc(level, chest, new Vec3(0, 1, 0), e.facing(),
                        5.654866933822632, 3.6, 0.6f, 0xFFF0D0, 10);
                    e.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f);
                }
            }
            case ErlangEntity.LAUNCH_CHARGE -> {
                e.faceFoe(foe);
                e.still();
                level.m_8767_(ErlangEntity.GOLD_SPARK, e.m_20185_(), e.m_20186_() + 2, e.m_20189_(), 1, 0.1, 0.1, 0.1, 0);
                // t == 12 of the 16-tick charge puts this puff four ticks before LAUNCH begins.
                if (t == 12) {
                    Vec3 back = chest.m_82546_(e.facing().m_82490_(0.5));
                    level.m_8767_(ParticleTypes.f_123815_, back.f_82479_, back.f_82480_, back.f_82481_, 30, 0.3, 0.4, 0.3, 0.2);
                    level.m_8767_(ParticleTypes.f_123810_, back.f_82479_, back.f_82480_, back.f_82481_, 20, 0.3, 0.4, 0.3, 0.15);
                    e.m_5496_(SoundEvents.f_276532_, 2.0f, 1.4f);
                }
            }
            case ErlangEntity.LAUNCH -> {
                // Follows the arc begun by giantSpearNext when LAUNCH_CHARGE ended.
                e.followArcOrHover(t);
                // A swirl rising from the spot he leapt from.
                Vec3 base = e.great.diveAt != null ? e.great.diveAt : e.m_20182_();
                for (int i = 0; i < 4; i++) {
                    // Four steps of 0.9 radians per tick, 3.6 radians a tick in all; the random
                    // height range (t + 1) * 2.0 widens as he rises.
                    double an = (t * 4 + i) * 0.9;
                    level.m_8767_(ParticleTypes.f_123796_,
                        base.f_82479_ + Math.cos(an) * 1.5,
                        base.f_82480_ + 0.3 + e.m_217043_().m_188500_() * (t + 1) * 2.0,
                        base.f_82481_ + Math.sin(an) * 1.5, 1, 0.1, 0.1, 0.1, 0.02);
                }
            }
            case ErlangEntity.SKY_SPEAR -> {
                e.hover();
                // Only below SKY_SPEAR_LOCK does the aim follow the foe; with no foe greatAim
                // keeps whatever value it had.
                if (foe != null && t < SKY_SPEAR_LOCK) e.greatAim = foe.m_20182_();
                // With no aim ever set, the circle and facing fall back to greatCenter from start.
                Vec3 at = e.greatAim != null ? e.greatAim : e.greatCenter;
                e.faceTowards(at);
                if (t == 0) {
                    // A quarter turn (1.5707964 radians) of his facing puts the spear 4 blocks to
                    // his side and 2 blocks up.
                    Vec3 side = e.facing().m_82524_(1.5707964f);
                    e.great.skySpearAt = e.m_20182_().m_82549_(side.m_82490_(4))
                        .m_82520_(0, 2.0, 0);
                    e.great.skySpear = GiantSpearEntity.sky(level, e.great.skySpearAt, e.facing(),
                        1.3f, GIANT_SPEAR_SCALE, 72, 92);
                    e.m_5496_(SoundEvents.f_12519_, 3.0f, 0.6f);
                }
                if (t == 40) say(e, "message.wukong.erlang.line.no_holding_back");
                // A low-pitched sound every 9 ticks through the 90-tick hold.
                if (t % 9 == 0) e.m_5496_(SoundEvents.f_12317_, 3.0f, 0.3f);
                // Sky bolts at t = 5, 22, 39, 56 and 73 of the 90 ticks, from 10 blocks out and 6
                // up, leaning 8 blocks sideways.
                if (t % 17 == 5) {
                    Vec3 from = e.m_20182_().m_82549_(e.randomFlat().m_82490_(10.0)).m_82520_(0, 6, 0);
                    DivineLightEntity.bolt(level, from,
                        from.m_82549_(e.randomFlat().m_82490_(8.0)).m_82520_(0, -2, 0), 0xE8E0FF, 0.15f, 5);
                }
                // Drawn every tick at the current aim: 18 points while it still follows the foe,
                // 28 once it is locked.
                goldenCircle(e, level, at, t >= SKY_SPEAR_LOCK);
            }
            case ErlangEntity.SPEAR_DROP -> {
                e.hover();
                // giantSpearNext wrote the final floor point into greatAim before this stage, so
                // the circle and impact use the locked spot.
                Vec3 floor = e.greatAim != null ? e.greatAim : e.greatCenter;
                goldenCircle(e, level, floor, true);
                // The impact lands at t == 6 of the 8-tick drop; the falling spear was spawned
                // when the drop began.
                if (t == 6) giantSpearImpact(e, level, floor);
            }
            case ErlangEntity.SPEAR_PLANTED -> {
                Vec3 floor = e.greatAim != null ? e.greatAim : e.greatCenter;
                // For the first four ticks he hangs in place; from t = 4 the landing arc is fed t
                // - 4, so its time 0 lines up with tick 4.
                if (t >= 4) e.followArcOrHover(t - 4);
                else e.hover();
                e.faceTowards(floor);
                // Six bolts over the 36 ticks, at t = 2, 8, 14, 20, 26 and 32, each 2 to 5 blocks
                // from the impact and falling 26 blocks.
                if (t % 6 == 2) {
                    Vec3 at = floor.m_82549_(e.randomFlat().m_82490_(2.0 + e.m_217043_().m_188500_() * 3.0));
                    DivineLightEntity.bolt(level, at.m_82520_(0, 26, 0), at,
                        0xF0F0FF, 0.20f, 5);
                    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        SoundEvents.f_12089_, SoundSource.HOSTILE, 1.5f, 1.4f);
                }
            }
            case ErlangEntity.SPEAR_SHATTER -> {
                Vec3 floor = e.greatAim != null ? e.greatAim : e.greatCenter;
                e.still();
                // Over 30 ticks: an 8-arm web at t = 0, the explosion at t = 4, then a 2-arm web
                // on each even tick after that.
                if (t == 0) {
                    goldenWeb(e, level, floor, 8, 10);
                    e.m_5496_(SoundEvents.f_11983_, 3.0f, 0.5f);
                }
                if (t == 4) lightningExplosion(e, level, floor);
                if (t > 4 && t % 2 == 0) goldenWeb(e, level, floor, 2, 4);
            }
            // Any other action in this group just stands still.
            default -> e.still();
        }
    }

    private static void giantSpearNext(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        // The cast relies on e.m_9236_() being a ServerLevel.
        ServerLevel level = (ServerLevel) e.m_9236_();
        switch (action) {
            // Chain: BURST_CHARGE 14 (from burstOut) → BURST 24 → AURA_SWEEP 16 → LAUNCH_CHARGE 16
            // (from start) → LAUNCH 12 → SKY_SPEAR 90 → SPEAR_DROP 8 → SPEAR_PLANTED 36 →
            // SPEAR_SHATTER 30 → SPEAR_LANDING 14 → end.
            case ErlangEntity.BURST_CHARGE -> e.start(ErlangEntity.BURST, 24);
            case ErlangEntity.BURST -> e.start(ErlangEntity.AURA_SWEEP, 16);
            case ErlangEntity.AURA_SWEEP -> e.start(ErlangEntity.LAUNCH_CHARGE, 16);
            case ErlangEntity.LAUNCH_CHARGE -> {
                // ascendFrom and diveAt both record the take-off height and point before he leaves
                // the ground.
                e.ascendFrom = e.m_20186_();
                e.great.diveAt = e.m_20182_();
                // openTowards runs from 2 to 24 blocks above him and the result is shifted down 2,
                // the same ray-then-shift pattern used for every upward flight here.
                Vec3 up = e.openTowards(e.m_20182_().m_82520_(0, 2, 0), e.m_20182_().m_82520_(0, 24, 0)).m_82492_(0, 2, 0);
                // The arc lasts 11 ticks and LAUNCH 12, one tick more than the flight.
                e.beginArc(up, 0.0, 11);
                e.start(ErlangEntity.LAUNCH, 12);
                level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(), 80, 1.5, 0.3, 1.5, 0.15);
                e.m_5496_(SoundEvents.f_11893_, 3.0f, 0.8f);
                e.m_5496_(SoundEvents.f_11913_, 1.5f, 1.4f);
                say(e, "message.wukong.erlang.line.spark");
            }
            case ErlangEntity.LAUNCH -> e.start(ErlangEntity.SKY_SPEAR, SKY_SPEAR_TICKS);
            case ErlangEntity.SKY_SPEAR -> {
                // Whatever greatAim or greatCenter holds now becomes the locked greatAim read by
                // the drop, planting and shatter.
                Vec3 floor = e.greatAim != null ? e.greatAim : e.greatCenter;
                e.greatAim = floor;
                // The hovering spear is removed before the falling one is spawned, so the two
                // never appear together.
                if (e.great.skySpear != null) {
                    e.great.skySpear.m_146870_();
                    e.great.skySpear = null;
                }
                // The fall is given the vector from the floor up to where the sky spear hung.
                GiantSpearEntity.fall(level, floor, e.great.skySpearAt.m_82546_(floor),
                    GIANT_SPEAR_SCALE, 46, 67);
                e.m_5496_(SoundEvents.f_12232_, 4.0f, 0.4f);
                e.start(ErlangEntity.SPEAR_DROP, 8);
            }
            case ErlangEntity.SPEAR_DROP -> {
                Vec3 floor = e.greatAim != null ? e.greatAim : e.greatCenter;
                // With no foe, the foe's side is taken as 4 blocks behind his facing from the
                // floor.
                Vec3 foeAt = foe != null ? foe.m_20182_() : floor.m_82549_(e.facing().m_82490_(-4));
                Vec3 away = new Vec3(foeAt.f_82479_ - floor.f_82479_, 0, foeAt.f_82481_ - floor.f_82481_);
                // A horizontal offset under 1.0e-4 squared cannot be normalized, so his reversed
                // facing is used.
                away = away.m_82556_() < 1.0e-4 ? e.facing().m_82490_(-1) : away.m_82541_();
                // He lands seven blocks from the impact, on the foe's side of it.
                Vec3 landAt = e.openTowards(floor.m_82520_(0, 1, 0), floor.m_82549_(away.m_82490_(7)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                // A 24-tick arc, inside SPEAR_PLANTED's 36 ticks.
                e.beginArc(landAt, 2.0, 24);
                e.start(ErlangEntity.SPEAR_PLANTED, PLANTED_TICKS);
            }
            case ErlangEntity.SPEAR_PLANTED -> {
                // m_20242_ is set to false as the planted stage ends, as at the close of each
                // airborne stage in this class.
                e.m_20242_(false);
                e.start(ErlangEntity.SPEAR_SHATTER, 30);
            }
            case ErlangEntity.SPEAR_SHATTER -> e.start(ErlangEntity.SPEAR_LANDING, 14);
            // The 14-tick SPEAR_LANDING, or any other action in the group, ends the move with a
            // 20-tick rest.
            default -> end(e, 20);
        }
    }

    /** The circle that marks where it falls. */
    private static void goldenCircle(ErlangEntity e, ServerLevel level, Vec3 floor, boolean bright) {
        // Points are spaced 2π / pts apart, 2π / 28 when bright; adding e.f_19797_ * 0.05 to every
        // angle shifts the whole ring as that counter changes.
        int pts = bright ? 28 : 18;
        for (int i = 0; i < pts; i++) {
            double an = i * 6.2831855f / pts + e.f_19797_ * 0.05;
            level.m_8767_(ErlangEntity.GOLD_SPARK,
                floor.f_82479_ + Math.cos(an) * GIANT_SPEAR_RADIUS, floor.f_82480_ + 0.15,
                floor.f_82481_ + Math.sin(an) * GIANT_SPEAR_RADIUS, 1, 0, 0, 0, 0);
        }
    }

    private static void giantSpearImpact(ErlangEntity e, ServerLevel level, Vec3 at) {
        // melee is the configured damage divided by the caster's Attributes.f_22281_ value: 30
        // configured over 10 gives 3.0.
        float damage = ((Number) WukongConfig.ERLANG_GIANT_SPEAR_DAMAGE.get()).floatValue();
        float melee = damage / (float) e.m_21133_(Attributes.f_22281_);
        e.strikeAround(at, GIANT_SPEAR_RADIUS, melee, 1.6, 0.5);
        // The shockwave reaches LIGHTNING_WEB_RADIUS, well past the 4.5-block strike.
        ShockwaveEntity.ring(level, e, at, LIGHTNING_WEB_RADIUS, e.shockwaveDamage());
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        for (int i = 0; i < 48; i++) {
            // 48 particles spaced 2π / 48 apart on a 2-block ring, each given its own outward
            // direction.
            double an = i * 6.2831855f / 48.0;
            level.m_8767_(ErlangEntity.GOLD_SPARK, at.f_82479_ + Math.cos(an) * 2.0, at.f_82480_ + 0.3,
                at.f_82481_ + Math.sin(an) * 2.0, 0, Math.cos(an), 0.05, Math.sin(an), 0.6);
        }
        // Light shoots up around the crater.
        for (int i = 0; i < 8; i++) {
            // Eight beams rise from random spots 1 to 5 blocks out, each 6 to 12 blocks tall.
            Vec3 spot = at.m_82549_(e.randomFlat().m_82490_(1.0 + e.m_217043_().m_188500_() * 4.0));
            DivineLightEntity.beam(level, spot, spot.m_82520_(0, 6 + e.m_217043_().m_188500_() * 6, 0),
                0xE4F0FF, 0.15f, 10);
        }
        e.snowBurst(level, at, 4.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, 0.5f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, SoundSource.HOSTILE, 3.0f, 0.4f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12515_, SoundSource.HOSTILE, 3.0f, 0.4f);
    }

    /** Bolts burst from above the spear, then the web spreads across the ground. */
    private static void lightningExplosion(ErlangEntity e, ServerLevel level, Vec3 at) {
        // core sits 3 blocks above the ground point.
        Vec3 core = at.m_82520_(0, 3.0, 0);
        DivineLightEntity.orb(level, core, 6.5, 0xFFF0C8, 16);
        // Fourteen bolts reach 6 to 12 blocks from the core, their colour alternating by i % 2.
        for (int i = 0; i < 14; i++) {
            Vec3 dir = e.randomDirection(-0.4);
            DivineLightEntity.bolt(level, core, core.m_82549_(dir.m_82490_(6.0 + e.m_217043_().m_188500_() * 6.0)),
                i % 2 == 0 ? 0xFFF4D8 : 0xFFB01E, 0.30f, 10);
        }
        // Four bolts drop 30 blocks onto spots 3 to 9 blocks from the centre.
        for (int i = 0; i < 4; i++) {
            Vec3 spot = at.m_82549_(e.randomFlat().m_82490_(3.0 + e.m_217043_().m_188500_() * 6.0));
            DivineLightEntity.bolt(level, spot.m_82520_(0, 30, 0), spot, 0xFFF4D8, 0.35f, 10);
        }
        level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 3, 1, 1, 1, 0);
        level.m_8767_(ParticleTypes.f_123815_, core.f_82479_, core.f_82480_, core.f_82481_, 100, 1.5, 1.5, 1.5, 0.5);
        goldenWeb(e, level, at, 18, 18);
        // The blast hits at 75% of the configured spear damage within 7 blocks and shockGround
        // adds 15% within 12: for 40 configured, 30 and 6.
        float damage = ((Number) WukongConfig.ERLANG_GIANT_SPEAR_DAMAGE.get()).floatValue() * 0.75f;
        float melee = damage / (float) e.m_21133_(Attributes.f_22281_);
        e.strikeAround(at, 7.0, melee, 1.6, 0.5);
        shockGround(e, level, at, LIGHTNING_WEB_RADIUS, ((Number) WukongConfig.ERLANG_GIANT_SPEAR_DAMAGE.get()).floatValue() * 0.15f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 6.0f, 0.7f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 4.0f, 0.6f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0f, 0.6f);
    }

    private static void goldenWeb(ErlangEntity e, ServerLevel level, Vec3 at, int arms, int life) {
        for (int i = 0; i < arms; i++) {
            // With 8 or more arms the angles are evenly spaced plus up to 0.3 radians of jitter;
            // with fewer each arm takes a random angle, as for the 2-arm webs after the explosion.
            double an = arms >= 8 ? i * 6.2831855f / arms + e.m_217043_().m_188500_() * 0.3
                                  : e.m_217043_().m_188500_() * 6.2831855f;
            Vec3 dir = new Vec3(Math.cos(an), 0, Math.sin(an));
            // Each arm starts 0.8 to 2.3 blocks out and ends 6.6 to 12 blocks out, 0.12 above the
            // ground point.
            Vec3 from = at.m_82549_(dir.m_82490_(0.8 + e.m_217043_().m_188500_() * 1.5)).m_82520_(0, 0.12, 0);
            Vec3 to = at.m_82549_(dir.m_82490_(LIGHTNING_WEB_RADIUS * (0.55 + e.m_217043_().m_188500_() * 0.45)))
                .m_82520_(0, 0.12, 0);
            DivineLightEntity.bolt(level, from, to, 0xFFC23D, 0.12f, life);
        }
        // The dust spread over 40% of LIGHTNING_WEB_RADIUS is added only when
        // e.m_217043_().m_188503_(2) returns 0.
        if (e.m_217043_().m_188503_(2) == 0) {
            level.m_8767_(ParticleTypes.f_123790_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                20, LIGHTNING_WEB_RADIUS * 0.4, 0.2, LIGHTNING_WEB_RADIUS * 0.4, 0);
        }
    }

    private static void shockGround(ErlangEntity e, ServerLevel level, Vec3 at, double radius, float damage) {
        // The box spans radius sideways and 2 vertically; the filter then keeps foes within radius
        // * radius using their own m_20186_() in the middle slot, so the circle is horizontal, and
        // within 1.5 blocks of the ground point in height.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
            new AABB(at, at).m_82377_(radius, 2, radius),
            f -> e.isFoe(f) && f.m_20275_(at.f_82479_, f.m_20186_(), at.f_82481_) <= radius * radius
                 && Math.abs(f.m_20186_() - at.f_82480_) < 1.5)) {
            // The effect (30 ticks, amplifier 1) is added only when the hit call returns true.
            if (foe.m_6469_(e.blowSource(), damage))
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 1), e);
        }
        // The sound plays on every call, even with no one in range.
        e.m_5496_(SoundEvents.f_12089_, 0.6f, 1.8f);
    }

    // =========================================================================================
    // HEAVENLY BEAMS
    // =========================================================================================

    private static void beamsTick(ErlangEntity e, ServerLevel level, int action,
                                  @Nullable LivingEntity foe, int t) {
        switch (action) {
            case ErlangEntity.VANISH -> {
                e.faceFoe(foe);
                e.still();
                // At t == 8 of 10 a puff is left where he stood and reappearFar moves him.
                if (t == 8) {
                    level.m_8767_(ParticleTypes.f_123783_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 40, 0.4, 0.9, 0.4, 0.02);
                    reappearFar(e, level, foe);
                }
            }
            case ErlangEntity.TOSS -> {
                e.faceFoe(foe);
                e.still();
                // The spear is tossed at t == 8; the hand point is 2.4 up and 0.3 blocks along his
                // facing turned the other quarter way.
                if (t == 8) {
                    Vec3 hand = e.m_20182_().m_82520_(0, 2.4, 0)
                        .m_82549_(e.facing().m_82524_(-1.5707964f).m_82490_(0.3));
                    GiantSpearEntity.toss(level, hand, 16);
                    level.m_8767_(ParticleTypes.f_123796_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                        12, 0.2, 0.2, 0.2, 0.05);
                    e.m_5496_(SoundEvents.f_12520_, 2.0f, 0.6f);
                }
            }
            case ErlangEntity.KNEEL_HALO -> {
                e.faceFoe(foe);
                // Ticks 0 to 7 kneel in place; from t = 8 the short arc begun at tick 6 is fed t -
                // 8.
                if (t < 8) {
                    e.still();
                    level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(), 3, 0.8, 0.1, 0.8, 0.01);
                } else {
                    e.followArcOrHover(t - 8);
                }
                Vec3 chest = e.m_20182_().m_82520_(0, 1.6, 0);
                if (t == 6) {
                    level.m_8767_(ErlangEntity.GOLD_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.6, 0.6, 0.6, 0);
                    e.goldStar(level, chest.m_82549_(e.facing().m_82490_(0.4)), e.facing(), 2.0);
                    // A 4-tick arc to 0.6 blocks above where he kneels.
                    e.beginArc(e.m_20182_().m_82520_(0, 0.6, 0), 0, 4);
                }
                // The star at 6, rings and a tall beam at 9, and the sky bolt with its ground bolt
                // at 11 come in that order.
                if (t == 9) {
                    DivineLightEntity.ring(level, chest.m_82520_(0, 0.4, 0), e.facing(), 1.2, 0xFFB01E, 0.09f, 18);
                    DivineLightEntity.ring(level, chest.m_82520_(0, 0.4, 0), e.facing(), 0.8, 0xFFEDB0, 0.07f, 18);
                    Vec3 at = e.m_20182_().m_82546_(e.facing().m_82490_(0.6));
                    DivineLightEntity.beam(level, at, at.m_82520_(0, 8, 0), 0xE4F0FF, 1.2f, 18);
                }
                if (t == 11) {
                    DivineLightEntity.bolt(level, chest.m_82520_(0, 30, 0), chest.m_82520_(0, 0.8, 0), 0xFFB01E, 0.45f, 10);
                    Vec3 side = e.facing().m_82524_(1.5707964f);
                    // The ground bolt runs 6 blocks to his side, along his facing turned a quarter
                    // turn.
                    DivineLightEntity.bolt(level, e.m_20182_().m_82520_(0, 0.1, 0),
                        e.m_20182_().m_82549_(side.m_82490_(6)).m_82520_(0, 0.1, 0), 0xFFC23D, 0.12f, 12);
                    level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0f, 1.2f);
                    say(e, "message.wukong.erlang.line.spirits");
                }
            }
            case ErlangEntity.MIST_BURST -> {
                e.still();
                // All at t == 0: 64 particles in an outward ring, a burst, a shockwave 8 blocks
                // wide at half shockwaveDamage, and a stormySky bolt.
                if (t == 0) {
                    for (int i = 0; i < 64; i++) {
                        double an = i * 6.2831855f / 64.0;
                        level.m_8767_(ParticleTypes.f_123796_, e.m_20185_() + Math.cos(an), e.m_20186_() + 0.5,
                            e.m_20189_() + Math.sin(an), 0, Math.cos(an), 0.02, Math.sin(an), 0.5);
                    }
                    DivineLightEntity.burst(level, e.m_20182_().m_82520_(0, 0.4, 0), new Vec3(0, 1, 0), 7.0, 0xE0ECFF, 0.6f, 14);
                    ShockwaveEntity.ring(level, e, e.m_20182_(), 8.0, e.shockwaveDamage() * 0.5f);
                    e.m_5496_(SoundEvents.f_11913_, 1.5f, 1.3f);
                    stormySky(e, level);
                }
            }
            case ErlangEntity.SKY_LEAP -> {
                // Follows the arc set by skyLeap.
                e.followArcOrHover(t);
                level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(),
                    2, 0.4, 0.4, 0.4, 0.01);
            }
            case ErlangEntity.PERCH_SIGIL -> {
                e.hover();
                e.faceFoe(foe);
                // The sigils are placed at t == 0 and turned to the foe at t == 4.
                if (t == 0) {
                    Vec3 eye = e.thirdEye();
                    level.m_8767_(ErlangEntity.GOLD_SPARK, eye.f_82479_, eye.f_82480_, eye.f_82481_, 30, 0.4, 0.4, 0.4, 0);
                    e.m_5496_(SoundEvents.f_276532_, 2.0f, 1.2f);
                    placeSigils(e, level, foe);
                }
                if (t == 4) {
                    Vec3 eye = e.thirdEye();
                    Vec3 dir = foe != null
                        ? foe.m_20182_().m_82520_(0, 1.0, 0).m_82546_(eye).m_82541_() : e.m_20154_();
                    DivineLightEntity.ring(level, eye.m_82549_(dir.m_82490_(0.5)), dir, 1.3, 0xFFB01E, 0.07f, 22);
                    DivineLightEntity.ring(level, eye.m_82549_(dir.m_82490_(0.65)), dir, 0.85, 0xFFB01E, 0.06f, 22);
                    // Each sigil turns to face the foe.
                    for (Vec3 sig : e.great.sigils) {
                        Vec3 pt = foe != null ? foe.m_20182_().m_82546_(sig).m_82541_()
                            : new Vec3(0, -1, 0);
                        // Sigil rings last 180 ticks, longer than the 168-tick PERCH_BEAMS, so
                        // they stay up through every wave.
                        DivineLightEntity.ring(level, sig, pt, 1.2, 0xFFB01E, 0.08f, 180);
                        DivineLightEntity.ring(level, sig.m_82549_(pt.m_82490_(0.15)), pt, 0.75, 0xFFB01E, 0.07f, 180);
                    }
                }
            }
            case ErlangEntity.PERCH_BEAMS -> sweepTick(e, level, foe, t);
            case ErlangEntity.PERCH_DESCEND -> e.followArcOrHover(t);
            default -> {}
        }
    }

    private static void beamsNext(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        switch (action) {
            // Chain after vanish: VANISH 10 → TOSS 14 → KNEEL_HALO 26 → MIST_BURST 10 → SKY_LEAP
            // (from skyLeap) → PERCH_SIGIL 24 → PERCH_BEAMS 168 → PERCH_DESCEND → LIGHTNING_DASH
            // 18.
            case ErlangEntity.VANISH -> e.start(ErlangEntity.TOSS, 14);
            case ErlangEntity.TOSS -> e.start(ErlangEntity.KNEEL_HALO, 26);
            case ErlangEntity.KNEEL_HALO -> {
                e.m_20242_(false);
                e.start(ErlangEntity.MIST_BURST, 10);
            }
            case ErlangEntity.MIST_BURST -> skyLeap(e, foe);
            case ErlangEntity.SKY_LEAP -> e.start(ErlangEntity.PERCH_SIGIL, 24);
            case ErlangEntity.PERCH_SIGIL -> {
                // Clearing both here means the first wave plans fresh and no victim carries a burn
                // time from an earlier move.
                e.great.sweeps.clear();
                e.great.burned.clear();
                e.start(ErlangEntity.PERCH_BEAMS, SWEEP_EVERY * SWEEPS);
            }
            case ErlangEntity.PERCH_BEAMS -> {
                Vec3 at = e.landingNear(foe, 5);
                // Flight time is (int)(distance * 1.2) passed through Mth.m_14045_ with 10 and 22;
                // the same value is worked out again below, and PERCH_DESCEND gets one tick more
                // than its arc.
                e.beginArc(at, 1.5, Mth.m_14045_((int) (at.m_82554_(e.m_20182_()) * 1.2), 10, 22));
                e.start(ErlangEntity.PERCH_DESCEND, Mth.m_14045_((int) (at.m_82554_(e.m_20182_()) * 1.2), 10, 22) + 1);
            }
            default -> {
                // Reached from PERCH_DESCEND or any other action in the group: the move goes on to
                // LIGHTNING_DASH instead of calling end, so the cooldown is set here directly.
                e.great.skyAfterDash = e.great.transition;
                if (e.great.transition) say(e, "message.wukong.erlang.line.gave_his_life");
                e.great.transition = false;
                e.m_20242_(false);
                e.greatMoveCooldown = e.m_217043_().m_188503_(200) + 560;
                // aimDash runs before LIGHTNING_DASH starts so the dash has a direction.
                e.aimDash(foe);
                e.great.beamsDash = true;
                e.start(ErlangEntity.LIGHTNING_DASH, 18);
            }
        }
    }

    /** Teleports him 12 to 15 blocks from the foe, onto solid ground with a clear line of sight. */
    private static void reappearFar(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe) {
        // Up to 16 random spots 12 to 15 blocks from the anchor; for each, heights from 4 above
        // down to 4 below are tried.
        Vec3 anchor = foe != null ? foe.m_20182_() : e.m_20182_();
        for (int tries = 0; tries < 16; tries++) {
            Vec3 at = anchor.m_82549_(e.randomFlat().m_82490_(12 + e.m_217043_().m_188500_() * 3));
            BlockPos feet = BlockPos.m_274446_(at);
            for (int dy = 4; dy >= -4; dy--) {
                BlockPos p = feet.m_6630_(dy);
                // A height is skipped when the block state under p returns true from m_60795_().
                if (level.m_8055_(p.m_7495_()).m_60795_()) continue;
                // It is also skipped when m_45756_ rejects his bounding box moved to p.
                if (!level.m_45756_(e, e.m_20191_().m_82383_(Vec3.m_82539_(p).m_82546_(e.m_20182_())))) continue;
                Vec3 stand = Vec3.m_82539_(p);
                // A spot whose line from 1.8 above it to the foe hits a block is dropped with
                // break, going to the next random spot rather than a lower height.
                if (foe != null && level.m_45547_(new ClipContext(stand.m_82520_(0, 1.8, 0), foe.m_146892_(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e))
                        .m_6662_() != HitResult.Type.MISS) break;
                // If all 16 spots fail he is not moved.
                e.m_6021_(stand.f_82479_, stand.f_82480_, stand.f_82481_);
                e.faceFoe(foe);
                return;
            }
        }
    }

    /** The leap up to a perch, or straight up when there is none. */
    private static void skyLeap(ErlangEntity e, @Nullable LivingEntity foe) {
        // findPerch may return null; the target is then 7 blocks above him.
        Vec3 roof = e.findPerch(foe);
        Vec3 at = roof != null ? roof : e.m_20182_().m_82520_(0, 7.0, 0);
        // Without a perch he rises only as far as the open space above him allows.
        at = roof != null ? at : e.openTowards(e.m_20182_().m_82520_(0, 1.0, 0), at.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
        // Flight time is (int)(distance * 1.2) through Mth.m_14045_ with 12 and 24; a 10-block
        // leap gives 12, and SKY_LEAP runs one tick longer.
        int ticks = Mth.m_14045_((int) (at.m_82554_(e.m_20182_()) * 1.2), 12, 24);
        // The arc's second argument is 3.0 towards a perch and 0.0 straight up.
        e.beginArc(at, roof != null ? 3.0 : 0.0, ticks);
        e.start(ErlangEntity.SKY_LEAP, ticks + 1);
        e.m_5496_(SoundEvents.f_11893_, 2.0f, 1.0f);
    }

    private static void placeSigils(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe) {
        e.great.sigils.clear();
        Vec3 at = foe != null ? foe.m_20182_() : e.m_20182_();
        // Direction from the foe towards him; the sigils are placed to either side of it.
        Vec3 back = new Vec3(e.m_20185_() - at.f_82479_, 0, e.m_20189_() - at.f_82481_);
        // If he is right over the foe the offset cannot be normalized, so a fixed horizontal axis
        // is used.
        back = back.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : back.m_82541_();
        // Turning ±1.9 radians is past a quarter turn, so both sigils lean to the side of the foe
        // away from him, one on each flank.
        for (float yaw : new float[]{1.9f, -1.9f}) {
            // Ten blocks out from the foe and seven up.
            Vec3 side = at.m_82549_(back.m_82524_(yaw).m_82490_(10)).m_82520_(0, 7, 0);
            Vec3 from = at.m_82520_(0, 1.0, 0);
            // Each point goes through openTowards from 1 above the foe, as his own flights do.
            e.great.sigils.add(e.openTowards(from, side));
        }
    }

    /** Swings the end point around the pivot the shorter way, instead of cutting straight across. */
    private static Vec3 rotateAround(Vec3 pivot, Vec3 from, Vec3 to, float t) {
        // Angles are taken in the horizontal plane around pivot, from the first and third
        // components of each offset.
        Vec3 a = from.m_82546_(pivot), b = to.m_82546_(pivot);
        double startAn = Math.atan2(a.f_82481_, a.f_82479_);
        // The turn is converted to degrees, passed through Mth.m_14175_, and brought back with
        // 0.017453292 (π / 180); t scales it, so at t = 0.5 the point is half way round.
        double turn = Mth.m_14175_(Math.toDegrees(
            Math.atan2(b.f_82481_, b.f_82479_) - startAn)) * 0.017453292f;
        double an = startAn + turn * t;
        // The horizontal radius (m_165924_) and the height are each combined by Mth.m_14139_ at t,
        // so ends at unequal distances spiral in or out.
        double radius = Mth.m_14139_(t, a.m_165924_(), b.m_165924_());
        return pivot.m_82520_(Math.cos(an) * radius, Mth.m_14139_(t, a.f_82480_, b.f_82480_),
            Math.sin(an) * radius);
    }

    /** Where a ray from {@code from} through {@code at} first hits a block, up to 40 blocks out. */
    private static Vec3 ground(ErlangEntity e, ServerLevel level, Vec3 from, Vec3 at) {
        Vec3 dir = at.m_82546_(from);
        // When at equals from there is no direction, so at is returned unchanged.
        if (dir.m_82556_() < 1.0e-4) return at;
        // The ray runs 40 blocks from from through at, so a point in mid-air is carried on to the
        // first block past it; with no hit the far end is returned.
        Vec3 far = from.m_82549_(dir.m_82541_().m_82490_(40));
        BlockHitResult hit = level.m_45547_(new ClipContext(from, far,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        return hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
    }

    /** Seven waves of sweeping beams: each wave aims, then burns along its path, then pauses. */
    private static void sweepTick(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        e.hover();
        e.faceFoe(foe);
        // For t = 75: wave 3, phase 3, so wave 3's beams are still aiming.
        int wave = t / SWEEP_EVERY;
        int phase = t % SWEEP_EVERY;
        // planSweeps replaces the previous wave's list on the first phase of each wave.
        if (phase == 0) {
            planSweeps(e, foe, wave);
            e.m_5496_(SoundEvents.f_11739_, 2.0f, 1.8f);
        }
        // The spoken line comes once, during the first wave's burn.
        if (t == 10) say(e, "message.wukong.erlang.line.execution_yard");
        for (Sweep s : e.great.sweeps) {
            // A zero source means the beam comes from his third eye.
            Vec3 from = s.source().equals(Vec3.f_82478_) ? e.thirdEye() : s.source();
            // Phases 0 to 5 only draw a thin aiming line on even phases (0, 2, 4) to where the
            // sweep starts; no damage is done.
            if (phase < SWEEP_TELEGRAPH) {
                if (phase % 2 == 0) {
                    DivineLightEntity.beam(level, from, ground(e, level, from, s.from()), 0xFFEDB0, 0.05f, 3);
                }
                continue;
            }
            // Phases 6 to 17 burn; phases 18 to 23 fail both checks and draw nothing.
            if (phase < SWEEP_TELEGRAPH + SWEEP_TICKS) {
                // diff runs from 0 at phase 6 to 1 at phase 17; phase 11 gives 5 / 11 ≈ 0.45.
                float diff = (phase - SWEEP_TELEGRAPH) / (float) (SWEEP_TICKS - 1);
                // A pivoted sweep swings through rotateAround; the others move along the straight
                // segment from s.from() to s.to().
                Vec3 raw = s.pivot() != null ? rotateAround(s.pivot(), s.from(), s.to(), diff) : s.from().m_165921_(s.to(), diff);
                // The moving point is projected from the beam source with ground, so the burn
                // lands on the first block along that line.
                Vec3 burnAt = ground(e, level, from, raw);
                DivineLightEntity.beam(level, from, burnAt, 0xFFB01E, 0.55f, 2);
                DivineLightEntity.beam(level, from, burnAt, 0xFFFBEA, 0.18f, 2);
                level.m_8767_(ParticleTypes.f_123744_, burnAt.f_82479_, burnAt.f_82480_ + 0.1, burnAt.f_82481_, 4, 0.3, 0.1, 0.3, 0.01);
                level.m_8767_(ErlangEntity.GOLD_SPARK, burnAt.f_82479_, burnAt.f_82480_ + 0.3, burnAt.f_82481_, 4, 0.3, 0.3, 0.3, 0);
                // Damage is attempted on every burning tick; the per-victim timer in burnSweep
                // limits how often it lands.
                burnSweep(e, level, from, burnAt, t);
                // The hiss plays once per sweep, on its first burning phase.
                if (phase == SWEEP_TELEGRAPH) {
                    level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_215771_, SoundSource.HOSTILE, 1.0f, 1.8f);
                }
            }
        }
    }

    private static void burnSweep(ErlangEntity e, ServerLevel level, Vec3 from, Vec3 burnAt, int t) {
        // Each hit is 60% of the configured beam damage: 20 configured gives 12.
        float damage = ((Number) WukongConfig.ERLANG_BEAM_DAMAGE.get()).floatValue() * 0.6f;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
            new AABB(from, burnAt).m_82400_(1.5), e::isFoe)) {
            if (!foe.m_20191_().m_82400_(0.5).m_82371_(from, burnAt).isPresent()
                && !foe.m_20191_().m_82400_(0.6).m_82390_(burnAt)) continue;
            // Each victim is burned at most once every 10 ticks.
            Integer last = e.great.burned.get(foe.m_20148_());
            // A victim burned at t = 30 is skipped through t = 39 and can be burned again at t =
            // 40.
            if (last != null && t - last < 10) continue;
            e.great.burned.put(foe.m_20148_(), t);
            if (foe.m_6469_(e.blowSource(), damage)) foe.m_20254_(3);
        }
    }

    /** Lays out the beams of one wave; the pattern repeats every seven waves. */
    private static void planSweeps(ErlangEntity e, @Nullable LivingEntity foe, int wave) {
        e.great.sweeps.clear();
        // Sweeps are laid around the foe's current spot, or greatCenter without one.
        Vec3 center = foe != null ? foe.m_20182_() : e.greatCenter;
        Vec3 toward = new Vec3(center.f_82479_ - e.m_20185_(), 0, center.f_82481_ - e.m_20189_());
        // toward points from him to the centre on the ground; if he is right over it his facing is
        // used.
        toward = toward.m_82556_() < 1.0e-4 ? e.facing() : toward.m_82541_();
        Vec3 side = toward.m_82524_(1.5707964f);
        // A missing sigil gives Vec3.f_82478_ as the source, which sweepTick draws from his third
        // eye.
        Vec3 sigilA = e.great.sigils.isEmpty() ? Vec3.f_82478_ : e.great.sigils.get(0);
        Vec3 sigilB = e.great.sigils.size() < 2 ? Vec3.f_82478_ : e.great.sigils.get(1);
        // With reach 6.0 most sweeps are 12 blocks long and centred on the foe.
        double reach = 6.0;
        switch (wave % 7) {
            // Wave 0: one eye beam across the foe, from one side to the other.
            case 0 -> {
                e.great.sweeps.add(new Sweep(Vec3.f_82478_, center.m_82546_(side.m_82490_(reach)),
                    center.m_82549_(side.m_82490_(reach)), null));
            }
            // Wave 1: two parallel sigil beams running from behind the foe to beyond it, 1.5
            // blocks either side, leaving a 3-block lane between them.
            case 1 -> {
                e.great.sweeps.add(new Sweep(sigilA,
                    center.m_82546_(toward.m_82490_(reach)).m_82549_(side.m_82490_(1.5)),
                    center.m_82549_(toward.m_82490_(reach)).m_82549_(side.m_82490_(1.5)), null));
                e.great.sweeps.add(new Sweep(sigilB,
                    center.m_82546_(toward.m_82490_(reach)).m_82546_(side.m_82490_(1.5)),
                    center.m_82549_(toward.m_82490_(reach)).m_82546_(side.m_82490_(1.5)), null));
            }
            case 2 -> {
                // Swings around a pivot behind the foe.
                Vec3 pivot = center.m_82546_(toward.m_82490_(5.0));
                e.great.sweeps.add(new Sweep(Vec3.f_82478_, pivot.m_82549_(toward.m_82524_(1.2f).m_82490_(reach)),
                    pivot.m_82549_(toward.m_82524_(-1.2f).m_82490_(reach)), pivot));
            }
            // Waves 3 and 4: one cross sweep from sigil A, then one the other way from sigil B.
            case 3 -> {
                e.great.sweeps.add(new Sweep(sigilA, center.m_82549_(side.m_82490_(reach)),
                    center.m_82546_(side.m_82490_(reach)), null));
            }
            case 4 -> {
                e.great.sweeps.add(new Sweep(sigilB, center.m_82546_(side.m_82490_(reach)),
                    center.m_82549_(side.m_82490_(reach)), null));
            }
            // Wave 5: an eye beam on a diagonal (6 blocks along toward, 3.6 to the side) and a
            // cross sweep from sigil A.
            case 5 -> {
                e.great.sweeps.add(new Sweep(Vec3.f_82478_, center.m_82546_(toward.m_82490_(reach)).m_82546_(side.m_82490_(reach * 0.6)),
                    center.m_82549_(toward.m_82490_(reach)).m_82549_(side.m_82490_(reach * 0.6)), null));
                e.great.sweeps.add(new Sweep(sigilA, center.m_82549_(side.m_82490_(reach)),
                    center.m_82546_(side.m_82490_(reach)), null));
            }
            // Wave 6: all three sources cut shorter 6-block lines, the two sigils running the
            // toward line in opposite directions.
            default -> {
                e.great.sweeps.add(new Sweep(Vec3.f_82478_, center.m_82546_(side.m_82490_(3.0)), center.m_82549_(side.m_82490_(3.0)), null));
                e.great.sweeps.add(new Sweep(sigilA, center.m_82546_(toward.m_82490_(3.0)), center.m_82549_(toward.m_82490_(3.0)), null));
                e.great.sweeps.add(new Sweep(sigilB, center.m_82549_(toward.m_82490_(3.0)), center.m_82546_(toward.m_82490_(3.0)), null));
            }
        }
        // The line comes with the planning of wave 3, at t = 72.
        if (wave == 3) say(e, "message.wukong.erlang.line.unscathed");
    }

    /** A random bolt across the sky; always during action 98, otherwise one time in three. */
    static void stormySky(ErlangEntity e, ServerLevel level) {
        if (e.m_217043_().m_188503_(3) != 0 && e.getAction() != ErlangEntity.MIST_BURST) return;
        // The bolt starts 26 to 32 blocks up over a point 6 to 20 blocks away and leans 6 to 14
        // blocks sideways.
        Vec3 top = e.m_20182_().m_82549_(e.randomFlat().m_82490_(6 + e.m_217043_().m_188500_() * 14))
            .m_82520_(0, 26 + e.m_217043_().m_188500_() * 6, 0);
        Vec3 bottom = top.m_82549_(e.randomFlat().m_82490_(6 + e.m_217043_().m_188500_() * 8))
            .m_82520_(0, -2 + e.m_217043_().m_188500_() * 4, 0);
        DivineLightEntity.bolt(level, top, bottom, 0xE6D8FF, 0.22f, 6);
        level.m_6263_(null, top.f_82479_, top.f_82480_, top.f_82481_,
            SoundEvents.f_12090_, SoundSource.WEATHER, 0.8f, 0.6f + e.m_217043_().m_188501_() * 0.3f);
    }

    // =========================================================================================
    // THE SKY DIVE
    // =========================================================================================

    static void skyRise(ErlangEntity e) {
        // The ray runs from 1 to 10 blocks above him and is shifted down 1, so he rises at most 9
        // blocks.
        Vec3 at = e.openTowards(e.m_20182_().m_82520_(0, 1, 0), e.m_20182_().m_82520_(0, 10, 0))
            .m_82492_(0, 1, 0);
        // The rise takes 12 ticks of SKY_RISE's 30.
        e.beginArc(at, 0.0, 12);
        e.start(ErlangEntity.SKY_RISE, 30);
        e.m_5496_(SoundEvents.f_11893_, 2.0f, 1.1f);
        say(e, "message.wukong.erlang.line.diverges");
    }

    private static void skyTick(ErlangEntity e, ServerLevel level, int action,
                                @Nullable LivingEntity foe, int t) {
        // at is 1.1 blocks above him and anchors the swirl and flash.
        Vec3 at = e.m_20182_().m_82520_(0, 1.1, 0);
        // centre follows the foe each tick, or greatCenter without one.
        Vec3 centre = foe != null ? foe.m_20182_() : e.greatCenter;
        switch (action) {
            case ErlangEntity.SKY_RISE -> {
                e.followArcOrHover(t);
                e.faceFoe(foe);
                // Three particles a tick at radii 1.6 and 2.2 alternately, at heights -1, 0 and +1
                // around at.
                for (int i = 0; i < 3; i++) {
                    double an = (t * 3 + i) * 0.8;
                    double r = 1.6 + (i % 2) * 0.6;
                    level.m_8767_(ParticleTypes.f_123796_, at.f_82479_ + Math.cos(an) * r,
                        at.f_82480_ - 1.0 + i, at.f_82481_ + Math.sin(an) * r, 1, 0, 0, 0, 0);
                }
                // t == 12 matches the end of the 12-tick rise arc.
                if (t == 12) {
                    DivineLightEntity.beam(level, at.m_82520_(0, 1.5, 0), at.m_82520_(0, 14, 0),
                        0xE4F0FF, 0.8f, 18);
                }
            }
            case ErlangEntity.SKY_FLASH -> {
                e.hover();
                e.faceFoe(foe);
                // Flash at t == 0 and a burst at t == 10 of the 24 ticks.
                if (t == 0) {
                    DivineLightEntity.orb(level, at, 2.6, 0xF4F8FF, 10);
                    level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.5, 0.5, 0.5, 0);
                    e.m_5496_(SoundEvents.f_11739_, 3.0f, 1.6f);
                }
                if (t == 10) {
                    DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), 3.0, 0xE4F0FF, 0.2f, 10);
                }
                // Bolts drop around the foe every third tick.
                if (t >= 2 && t <= 20 && t % 3 == 2) {
                    // Seven bolts fall, at t = 2, 5, 8, 11, 14, 17 and 20, on spots 1 to 7 blocks
                    // from the centre; the colour alternates with t % 2.
                    Vec3 under = centre.m_82549_(e.randomFlat().m_82490_(1.0 + e.m_217043_().m_188500_() * 6.0));
                    // Each foot comes from openTowards downward from 1.5 above the spot, and the
                    // top is lifted to 2 blocks above his own height, so the bolt spans from him
                    // to the ground.
                    Vec3 top = e.openTowards(under.m_82520_(0, 1.5, 0), under.m_82520_(0, -6, 0));
                    DivineLightEntity.bolt(level, top.m_82520_(0, e.m_20186_() - top.f_82480_ + 2.0, 0), top,
                        t % 2 == 0 ? 0xFFC23D : 0xFFF8E0, 0.30f, 7);
                    e.strikeAround(top, 1.4, 0.5f, 0.3, 0);
                    level.m_6263_(null, top.f_82479_, top.f_82480_, top.f_82481_,
                        SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2f, 1.3f);
                }
            }
            case ErlangEntity.SKY_RED -> {
                e.hover();
                e.faceFoe(foe);
                // The dive is aimed where the foe stood when the aim locked.
                if (foe != null && t < 30) e.greatAim = foe.m_20182_();
                // Every third tick a red bolt flies 8 to 16 blocks from him with a slight vertical
                // tilt.
                if (t % 3 == 0) {
                    Vec3 dir = e.randomFlat().m_82520_(0, (e.m_217043_().m_188500_() - 0.4) * 0.4, 0);
                    DivineLightEntity.bolt(level, at, at.m_82549_(dir.m_82490_(8 + e.m_217043_().m_188500_() * 8)),
                        RED, 0.18f, 6);
                }
                // At t == 18 an orb and eight bolts reaching from 3 to 12 blocks out.
                if (t == 18) {
                    DivineLightEntity.orb(level, at, 3.0, 0xFF2A40, 20);
                    for (int i = 0; i < 8; i++) {
                        Vec3 d = e.randomDirection(-0.6);
                        DivineLightEntity.bolt(level, at.m_82549_(d.m_82490_(3)), at.m_82549_(d.m_82490_(12)),
                            RED, 0.20f, 18);
                    }
                    level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        SoundEvents.f_12090_, SoundSource.HOSTILE, 4.0f, 0.6f);
                }
                // A 12-point ring of radius 3 marks the aim and turns 0.05 radians a tick.
                Vec3 aim = e.greatAim != null ? e.greatAim : centre;
                for (int i = 0; i < 12; i++) {
                    double an = i * 6.2831855f / 12.0 + t * 0.05;
                    level.m_8767_(ErlangEntity.RED_SPARK, aim.f_82479_ + Math.cos(an) * 3, aim.f_82480_ + 0.15,
                        aim.f_82481_ + Math.sin(an) * 3, 1, 0, 0, 0, 0);
                }
            }
            case ErlangEntity.SKY_RED_DIVE -> {
                e.followArcOrHover(t);
                level.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 6, 0.3, 0.5, 0.3, 0);
                // After t = 1, once m_20096_() is true, actionTicks is set to 1; RED_DIVE,
                // BLADE_THUNDER and the wheel dash close the same way.
                if (t > 1 && e.m_20096_()) e.actionTicks = 1;
            }
            default -> {
                // Any other action in this group, such as RED_FIELD after the dive, stands still
                // with ground crackles; shockGround fires at t = 6 and 14 with 20% of red
                // lightning damage within 7 blocks.
                e.still();
                if (t % 2 == 0) {
                    for (int i = 0; i < 3; i++) {
                        Vec3 dir = e.randomFlat();
                        Vec3 from = e.m_20182_().m_82549_(dir.m_82490_(0.8 + e.m_217043_().m_188500_() * 2.0)).m_82520_(0, 0.12, 0);
                        DivineLightEntity.bolt(level, from, from.m_82549_(dir.m_82490_(3 + e.m_217043_().m_188500_() * 4)),
                            RED, 0.12f, 4);
                    }
                    level.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(), 6, 3.0, 0.1, 3.0, 0.01);
                }
                if (t == 6 || t == 14) shockGround(e, level, e.m_20182_(), 7.0,
                    ((Number) WukongConfig.ERLANG_RED_LIGHTNING_DAMAGE.get()).floatValue() * 0.20f);
            }
        }
    }

    private static void skyNext(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        ServerLevel level = (ServerLevel) e.m_9236_();
        switch (action) {
            // Chain: SKY_RISE 30 (from skyRise) → SKY_FLASH 24 → SKY_RED 38 → SKY_RED_DIVE →
            // RED_FIELD 22 → end.
            case ErlangEntity.SKY_RISE -> e.start(ErlangEntity.SKY_FLASH, 24);
            case ErlangEntity.SKY_FLASH -> e.start(ErlangEntity.SKY_RED, 38);
            case ErlangEntity.SKY_RED -> {
                // Dive target in order of preference: the locked greatAim, the foe's spot, then 8
                // blocks below him.
                Vec3 aim = e.greatAim != null ? e.greatAim
                    : foe != null ? foe.m_20182_() : e.m_20182_().m_82492_(0, 8, 0);
                // Dive time is distance / 2 rounded up through Mth.m_14045_ with 3 and 12; 15
                // blocks gives 8 ticks, and the stage gets 2 more.
                int ticks = Mth.m_14045_((int) Math.ceil(aim.m_82554_(e.m_20182_()) / 2.0), 3, 12);
                e.beginArc(aim, 0.0, ticks);
                e.start(ErlangEntity.SKY_RED_DIVE, ticks + 2);
                e.m_5496_(SoundEvents.f_12232_, 3.0f, 0.6f);
            }
            case ErlangEntity.SKY_RED_DIVE -> {
                e.m_20242_(false);
                Vec3 at = e.m_20182_();
                DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 4.5, RED, 0.5f, 12);
                DivineLightEntity.burst(level, at.m_82520_(0, 0.5, 0), new Vec3(0, 1, 0), 3.5, 0xE4F0FF, 0.35f, 10);
                DivineLightEntity.orb(level, at.m_82520_(0, 1.0, 0), 2.8, 0xFF4030, 9);
                DivineLightEntity.bolt(level, at.m_82520_(0, 30, 0), at, RED, 0.6f, 14);
                level.m_8767_(ErlangEntity.RED_SPARK, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 100, 2.0, 1.0, 2.0, 0);
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 60, 2.5, 0.5, 2.5, 0.05);
                // 75% of the configured red lightning damage, e.g. 30 of 40, then divided by his
                // Attributes.f_22281_ value for strikeAround.
                float damage = ((Number) WukongConfig.ERLANG_RED_LIGHTNING_DAMAGE.get()).floatValue() * 0.75f;
                float melee = damage / (float) e.m_21133_(Attributes.f_22281_);
                e.strikeAround(at, 3.5, melee, 1.5, 0.5);
                // The shockwave is 8 blocks wide at 75% of shockwaveDamage.
                ShockwaveEntity.ring(level, e, at, 8.0, e.shockwaveDamage() * 0.75f);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0f, 0.7f);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 4.0f, 0.7f);
                e.start(ErlangEntity.RED_FIELD, 22);
            }
            default -> end(e, 20);
        }
    }

    // =========================================================================================
    // SHARED ABILITIES
    // =========================================================================================

    /** Casting the star, then drawing the sword at tick 30. */
    static void starCastTick(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        // Besides the sword draw, a thin beam rises at t = 4, a ring and spray come at 14, a star
        // and a sky beam at 20, and small strikes land on even ticks 22 to 36.
        e.hover();
        e.faceFoe(foe);
        Vec3 chest = e.m_20182_().m_82520_(0, 1.3, 0);
        // hand is 0.5 ahead of the chest, 0.4 to the side and 0.6 up.
        Vec3 hand = chest.m_82549_(e.facing().m_82490_(0.5)).m_82549_(e.facing().m_82524_(1.5707964f).m_82490_(0.4)).m_82520_(0, 0.6, 0);
        if (t == 4) {
            DivineLightEntity.beam(level, hand, hand.m_82520_(0, 1.6, 0), 0xE4F0FF, 0.06f, 10);
            e.m_5496_(SoundEvents.f_144243_, 2.0f, 1.8f);
        }
        if (t == 14) {
            level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_ + 0.6, chest.f_82481_, 1, 0, 0, 0, 0);
            for (int i = 0; i < 12; i++) {
                Vec3 dir = e.randomDirection(-1.0);
                DivineLightEntity.beam(level, chest.m_82520_(0, 0.6, 0), chest.m_82520_(0, 0.6, 0).m_82549_(dir.m_82490_(2.5)), 0xE4F0FF, 0.08f, 6);
            }
            DivineLightEntity.ring(level, chest.m_82546_(e.facing().m_82490_(0.8)).m_82520_(0, 0.4, 0), e.facing(), 2.6, 0x7A86A8, 0.22f, 26);
            e.m_5496_(SoundEvents.f_11736_, 2.0f, 1.6f);
        }
        if (t == 20) {
            DivineLightEntity.star(level, hand, e.facing(), 1.8, 0xFFB01E, 10);
            DivineLightEntity.beam(level, e.m_20182_().m_82520_(0, 30, 0), e.m_20182_().m_82492_(0, 10, 0), 0xE4F0FF, 0.45f, 10);
            e.m_5496_(SoundEvents.f_12090_, 1.5f, 1.8f);
        }
        // Eight strikes at t = 22, 24, ..., 36, each 0 to 5 blocks from the foe, or from 4 below
        // him without one.
        if (t >= 22 && t <= 36 && t % 2 == 0) {
            Vec3 base = foe != null ? foe.m_20182_() : e.m_20182_().m_82492_(0, 4, 0);
            Vec3 at = base.m_82549_(e.randomFlat().m_82490_(e.m_217043_().m_188500_() * 5.0));
            Vec3 from = at.m_82549_(e.randomFlat().m_82490_(1.5)).m_82520_(0, 9, 0);
            DivineLightEntity.beam(level, from, at, 0xFFC23D, 0.07f, 4);
            e.strikeAround(at, 0.8, 0.25f, 0.1, 0);
        }
        if (t == 30) {
            e.setSwordDrawn(true);
            level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 20, 0.3, 0.4, 0.3, 0.05);
            e.m_5496_(SoundEvents.f_11677_, 1.5f, 1.6f);
        }
    }

    /** Needles of light rain around the foe, standing (151) or while rising (152). */
    static void needleRainTick(ErlangEntity e, ServerLevel level, int action,
                               @Nullable LivingEntity foe, int t) {
        if (action == ErlangEntity.NEEDLE_RAIN) {
            e.faceFoe(foe);
            e.still();
        } else { e.followArcOrHover(t); e.faceFoe(foe); }
        // rain is a shared clock: the standing action counts from 0 and the other from 50, so
        // together they cover rain 0 to 60, and past 60 nothing is drawn; tick 5 of the second
        // action is rain 55.
        int rain = action == ErlangEntity.NEEDLE_RAIN ? t : t + 50;
        if (rain > 60) return;
        Vec3 centre = foe != null ? foe.m_20182_() : e.m_20182_().m_82549_(e.facing().m_82490_(5));
        // Heavy needles at rain = 3, 10, 17, ..., 59, nine in all across both actions.
        if (rain % 7 == 3) {
            // A heavy needle lands close to the foe and stays planted for a while.
            Vec3 at = centre.m_82520_((e.m_217043_().m_188500_() - 0.5) * 2, 0, (e.m_217043_().m_188500_() - 0.5) * 2);
            Vec3 tip = e.openTowards(at.m_82520_(0, 1.5, 0), at.m_82520_(0, -6, 0));
            DivineLightEntity.beam(level, tip.m_82520_(0, 26, 0), tip, 0xF8FAFF, 1.0f, 6);
            DivineLightEntity.burst(level, tip.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 1.4, 0xC8A8FF, 0.15f, 8);
            DivineLightEntity.beam(level, tip, tip.m_82520_(0, 2.2, 0), 0xF0F6FF, 0.07f, 50);
            e.strikeAround(tip, 1.3, 0.60f, 0.2, 0);
            level.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_12521_, SoundSource.HOSTILE, 1.0f, 1.6f);
        }
        // A light needle falls every tick 1.5 to 8.5 blocks out; about half leave a 40-tick stub.
        Vec3 at = centre.m_82549_(e.randomFlat().m_82490_(1.5 + e.m_217043_().m_188500_() * 7.0));
        DivineLightEntity.beam(level, at.m_82520_(0, 20, 0), at, 0xF0F6FF, 0.08f, 3);
        if (e.m_217043_().m_188499_())
            DivineLightEntity.beam(level, at, at.m_82520_(0, 1.2 + e.m_217043_().m_188500_(), 0), 0xF0F6FF, 0.05f, 40);
    }

    static void needleRainNext(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        if (action == ErlangEntity.NEEDLE_RAIN) {
            // aimDash must run first because dashDirection is read on the next line.
            e.aimDash(foe);
            // After the standing rain he arcs 1 block back against the dash direction and up to 6
            // blocks up, for the 30-tick hover.
            Vec3 at = e.openTowards(e.m_20182_().m_82520_(0, 1, 0), e.m_20182_().m_82546_(e.dashDirection.m_82490_(1)).m_82520_(0, 6, 0)).m_82492_(0, 1, 0);
            e.beginArc(at, 1.0, 12);
            e.start(ErlangEntity.NEEDLE_HOVER, 30);
            e.m_5496_(SoundEvents.f_11893_, 1.5f, 1.3f);
        } else {
            e.aimDash(foe);
            // After the hover he dives at the foe; aimDash again runs first so DIVE_PLUNGE has a
            // fresh direction.
            e.diveAt(foe, 1.6, -0.8);
            e.start(ErlangEntity.DIVE_PLUNGE, 16);
            e.m_5496_(SoundEvents.f_12232_, 2.0f, 1.0f);
        }
    }

    /** The landing of the dive: a dome of light just ahead of him. */
    static void domeImpact(ErlangEntity e, ServerLevel level, Vec3 at) {
        // m_20242_(false) is set first, as at the other landings.
        e.m_20242_(false);
        // The effects centre 0.8 blocks ahead of the landing point.
        Vec3 hit = at.m_82549_(e.facing().m_82490_(0.8));
        level.m_8767_(ParticleTypes.f_123747_, hit.f_82479_, hit.f_82480_ + 0.4, hit.f_82481_, 1, 0, 0, 0, 0);
        e.goldStar(level, hit.m_82520_(0, 0.5, 0), e.facing(), 2.2);
        for (int i = 0; i < 8; i++) {
            Vec3 dir = e.randomFlat();
            DivineLightEntity.bolt(level, hit.m_82520_(0, 0.1, 0), hit.m_82549_(dir.m_82490_(3 + e.m_217043_().m_188500_() * 1.5)).m_82520_(0, 0.1, 0), 0xF4F8FF, 0.10f, 8);
        }
        DivineLightEntity.dome(level, hit, 4.0, 0xFFF0C8, 14);
        e.groundCrack(level, hit, 1.4);
        e.snowBurst(level, hit, 2.0);
        // A strike within 3 blocks, then a shockwave 6 blocks wide at 75% of shockwaveDamage.
        e.strikeAround(hit, 3.0, 1.1f, 1.2, 0.4);
        ShockwaveEntity.ring(level, e, hit, 6.0, e.shockwaveDamage() * 0.75f);
        e.m_5496_(SoundEvents.f_11913_, 2.0f, 1.0f);
        e.m_5496_(SoundEvents.f_12089_, 1.5f, 1.3f);
    }

    /** Slabs of the ground beneath are thrown up around the point of impact. */
    static void slabEruption(ErlangEntity e, ServerLevel level, Vec3 at) {
        e.snowBurst(level, at, 3.0);
        // The slabs take the block underneath, or plain stone when that will not do.
        BlockState bed = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        BlockState face = !bed.m_60795_() && bed.m_60804_(level, BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_))
            ? bed : Blocks.f_50069_.m_49966_();
        // Five slabs start 1.5 to 3 blocks out and are thrown 0.08 outward and 0.55 to 0.85
        // upward.
        for (int i = 0; i < 5; i++) {
            Vec3 dir = e.randomFlat();
            Vec3 from = at.m_82549_(dir.m_82490_(1.5 + e.m_217043_().m_188500_() * 1.5));
            heave(level, from, dir.m_82490_(0.08).m_82520_(0, 0.55 + e.m_217043_().m_188500_() * 0.3, 0), face);
        }
        for (int i = 0; i < 6; i++) {
            Vec3 dir = e.randomFlat();
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.1, 0), at.m_82549_(dir.m_82490_(3 + e.m_217043_().m_188500_() * 2.0)).m_82520_(0, 0.1, 0), 0xF4F8FF, 0.07f, 8);
        }
        DivineLightEntity.bolt(level, at.m_82520_(0, 0.2, 0), at.m_82549_(e.randomFlat().m_82490_(4.0)).m_82520_(0, 0.6, 0), 0xD8FF70, 0.12f, 8);
        // A strike within 3 blocks and a 6-block shockwave at 75% of shockwaveDamage.
        e.strikeAround(at, 3.0, 1.0f, 0.6, 0.7);
        ShockwaveEntity.ring(level, e, at, 6.0, e.shockwaveDamage() * 0.75f);
        e.m_5496_(SoundEvents.f_11913_, 2.0f, 0.8f);
        e.m_5496_(SoundEvents.f_12442_, 2.0f, 0.6f);
    }

    /** Throws a falling block that drops nothing when it lands. */
    private static void heave(ServerLevel level, Vec3 from, Vec3 motion, BlockState block) {
        FallingBlockEntity slab = (FallingBlockEntity) EntityType.f_20450_.m_20615_(level);
        // m_20615_ may return null, and then nothing is thrown.
        if (slab == null) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BlockState", NbtUtils.m_129202_(block));
        tag.m_128405_("Time", 1); tag.m_128379_("DropItem", false); tag.m_128379_("CancelDrop", true);
        // The tag is loaded before the entity is placed and given motion, so its block state and
        // the drop flags are set when it enters the level.
        slab.m_20258_(tag);
        slab.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        slab.m_20256_(motion);
        level.m_7967_(slab);
    }

    /** A glide eight blocks along the dash direction. */
    static void beginEyeGlide(ErlangEntity e, @Nullable LivingEntity foe) {
        // Eight blocks along dashDirection, which must already be aimed; the path is cut short by
        // openTowards from 1 up.
        Vec3 away = e.m_20182_().m_82549_(e.dashDirection.m_82490_(8));
        Vec3 to = e.openTowards(e.m_20182_().m_82520_(0, 1, 0), away.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        // A 28-tick arc inside the 30-tick EYE_GLIDE.
        e.beginArc(to, 0.6, 28);
        e.start(ErlangEntity.EYE_GLIDE, 30);
    }

    /** While gliding the eye keeps a thin beam on the foe and fires a burning lance every 12 ticks. */
    static void eyeGlideTick(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        e.followArcOrHover(t);
        // Without a foe he still glides but draws and hits nothing.
        if (foe == null) return;
        Vec3 eye = e.thirdEye();
        Vec3 mark = foe.m_20182_().m_82520_(0, 0.25, 0);
        DivineLightEntity.beam(level, eye, mark, 0xFFEDB0, 0.035f, 2);
        if (t % 3 == 0)
            DivineLightEntity.ring(level, mark, new Vec3(0, 1, 0), 0.55, 0xFFB01E, 0.05f, 4);
        // Lances at t = 6 and 18 of the 30-tick glide.
        if (t % 12 == 6) {
            // The lance ends 1 block past the mark along the eye-to-mark line.
            DivineLightEntity.lance(level, eye, mark.m_82549_(mark.m_82546_(eye).m_82541_().m_82490_(1.0)), 0xFFB01E, 0.45f, 5);
            // Burns at 50% of the configured beam damage.
            e.burnAlong(level, eye, mark, 0.5, ((Number) WukongConfig.ERLANG_BEAM_DAMAGE.get()).floatValue() * 0.5f, 2);
            e.m_5496_(SoundEvents.f_215771_, 0.8f, 1.9f);
        }
    }

    /**
     * A ground blast at a point: a star 1 block up, ten ground bolts reaching 3 to 6 blocks out
     * with every third in another colour, four short bolts around the core, a ground crack and a
     * strike within 2.6 blocks.
     */
    static void goldenLightningBlast(ErlangEntity e, ServerLevel level, Vec3 at) {
        Vec3 core = at.m_82520_(0, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 2, 0.2, 0.2, 0.2, 0);
        DivineLightEntity.star(level, core, e.facing(), 3.2, 0xFFF4B0, 10);
        for (int i = 0; i < 10; i++) {
            Vec3 dir = e.randomFlat();
            double reach = 3.0 + e.m_217043_().m_188500_() * 3.0;
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.15, 0),
                at.m_82549_(dir.m_82490_(reach)).m_82520_(0, 0.15, 0),
                i % 3 == 0 ? 0xD8FF70 : 0xFFC23D, 0.12f, 10);
        }
        for (int i = 0; i < 4; i++) {
            DivineLightEntity.bolt(level, core, core.m_82549_(e.randomDirection(0.2).m_82490_(2.5)), 0xFFB01E, 0.14f, 6);
        }
        e.groundCrack(level, at, 1.2);
        e.strikeAround(at, 2.6, 1.1f, 1.5, 0.5);
        e.m_5496_(SoundEvents.f_12090_, 2.0f, 1.5f);
        e.m_5496_(SoundEvents.f_11913_, 1.2f, 1.4f);
    }

    private static void eyeOpenTick(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        e.faceFoe(foe);
        e.still();
        Vec3 eye = e.thirdEye();
        // After tick 10 of 44: sparks at the eye and a single particle circling at radius 1.6, 0.5
        // radians a tick.
        if (t > 10) {
            level.m_8767_(ErlangEntity.GOLD_SPARK, eye.f_82479_, eye.f_82480_ + 0.2, eye.f_82481_, 3, 0.05, 0.25, 0.05, 0);
            // A single particle circling him.
            double an = t * 0.5;
            level.m_8767_(ParticleTypes.f_123810_,
                e.m_20185_() + Math.cos(an) * 1.6, e.m_20186_() + 1.6, e.m_20189_() + Math.sin(an) * 1.6, 1, 0, 0, 0, 0);
        }
        if (t == 12) {
            // A fan of nine short beams behind him.
            Vec3 back = e.facing().m_82490_(-1.0);
            for (int i = 0; i < 9; i++) {
                // (i - 4) * 0.36 spreads nine beams from -1.44 to +1.44 radians around straight
                // behind him.
                float arc = (i - 4) * 0.36f;
                Vec3 dir = back.m_82524_(arc);
                // Beams alternate between 1.2 and 1.6 blocks out, each 0.5 further out at its top
                // and 1.1 to 1.7 tall.
                Vec3 from = e.m_20182_().m_82549_(dir.m_82490_(1.2 + (i % 2) * 0.4)).m_82520_(0, 0.05, 0);
                DivineLightEntity.beam(level, from, from.m_82549_(dir.m_82490_(0.5)).m_82520_(0, 1.1 + e.m_217043_().m_188500_() * 0.6, 0), 0xE8F6FF, 0.28f, 40);
            }
            level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 40, 1.2, 0.4, 1.2, 0.02);
            e.m_5496_(SoundEvents.f_144053_, 2.0f, 0.8f);
            e.m_5496_(SoundEvents.f_11736_, 2.0f, 1.1f);
        }
        if (t == 16) say(e, "message.wukong.erlang.line.stir");
    }

    // =========================================================================================
    // THE BLADESTORM
    // =========================================================================================

    /** How long each bladestorm stage lasts. */
    private static int bladeStageTicks(int stage) {
        // With these lengths the stages run 14 + 10 + 12 + 30 + 46 + 16 + 36 + 22 + 30 + 14
        // (BLADE_LANDING, through default) = 230 ticks, less when the wheel dash or the thunder
        // dive ends early.
        return switch (stage) {
            case ErlangEntity.BLADE_CHARGE -> 14;
            case ErlangEntity.BLADE_FLASH -> 10;
            case ErlangEntity.BLADE_SWEEP -> 12;
            case ErlangEntity.BLADE_VORTEX -> 30;
            case ErlangEntity.BLADE_STREAMS -> 46;
            case ErlangEntity.BLADE_WHEELS -> 16;
            case ErlangEntity.BLADE_RED_RAIN -> 36;
            case ErlangEntity.BLADE_HALO -> 22;
            case ErlangEntity.BLADE_THUNDER -> 30;
            default -> 14;
        };
    }

    /** Runs a new stage and gives it its own clock. */
    private static void bladeStage(ErlangEntity e, int stage) {
        // greatTicks is reset because bladestormTick reads this clock, not the t handed to tick.
        e.greatTicks = 0;
        e.start(stage, bladeStageTicks(stage));
    }

    private static float bladeDamage() {
        // The configured blade damage, scaled per stage: ×1.5 for the vortex cuts and ×2.0 for the
        // wheel cuts.
        return ((Number) WukongConfig.ERLANG_BLADE_DAMAGE.get()).floatValue();
    }

    /** One tick of the current bladestorm stage; the foe's position is re-read every tick. */
    private static void bladestormTick(ErlangEntity e, ServerLevel level, int stage, @Nullable LivingEntity foe) {
        // t is the value before the increment, so the first tick of a stage sees 0.
        int t = e.greatTicks++;
        // With a foe, greatCenter is overwritten every tick, so every stage aims at where the foe
        // is now.
        if (foe != null) e.greatCenter = foe.m_20182_();
        Vec3 eye = e.thirdEye();
        level.m_8767_(paintsTheSkyRed(stage) ? ErlangEntity.RED_SPARK : ParticleTypes.f_175828_,
            eye.f_82479_, eye.f_82480_ + 0.1, eye.f_82481_, 1, 0.08, 0.08, 0.08, 0);
        switch (stage) {
            case ErlangEntity.BLADE_CHARGE -> {
                e.still();
                e.faceTowards(e.greatCenter);
                level.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(), 4, 0.6, 0.8, 0.6, 0.08);
                // The charge flashes at t == 8 of its 14 ticks.
                if (t == 8) {
                    level.m_8767_(ParticleTypes.f_123747_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 1, 0, 0, 0, 0);
                    level.m_8767_(ParticleTypes.f_123815_, e.m_20185_(), e.m_20227_(0.6), e.m_20189_(), 40, 0.3, 0.5, 0.3, 0.3);
                    e.m_5496_(SoundEvents.f_276532_, 3.0f, 1.5f);
                    e.m_5496_(SoundEvents.f_11739_, 2.0f, 1.6f);
                }
            }
            case ErlangEntity.BLADE_FLASH -> {
                e.still();
                e.faceTowards(e.greatCenter);
                level.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20227_(0.7), e.m_20189_(),
                    2, 0.8, 0.6, 0.8, 0.02);
            }
            case ErlangEntity.BLADE_SWEEP -> {
                e.still();
                e.faceTowards(e.greatCenter);
                // bladeSweep runs at t == 5 of the 12-tick sweep.
                if (t == 5) bladeSweep(e, level);
            }
            case ErlangEntity.BLADE_VORTEX -> {
                // He rises up to two blocks, stopping under a ceiling, and hovers inside the vortex.
                e.m_21573_().m_26573_();
                e.m_20242_(true);
                // room needs less than 2 blocks above ascendFrom and either f_19863_ false or
                // m_20096_() true; at 0.25 a tick, 10 ticks would give 2.5, so the 2-block check
                // ends the rise first.
                boolean room = e.m_20186_() - e.ascendFrom < 2.0 && (!e.f_19863_ || e.m_20096_());
                e.m_20256_(t < 10 && room ? new Vec3(0, 0.25, 0) : Vec3.f_82478_);
                e.faceTowards(e.greatCenter);
                // The vortex appears at t == 9, as the rise ends.
                if (t == 9) vortex(e, level);
                // Cuts at t = 9, 14, 19, 24 and 29, with reach 3.2, 3.8, 4.4, 5.0 and 5.6 and 1.5×
                // blade damage.
                if (t >= 9 && t % 5 == 4) {
                    // The cut reach grows with the vortex.
                    cutAround(e, level, e.m_20182_(), VORTEX_RADIUS + VORTEX_GROWTH * (t - 9) + 1.0,
                        3.0, bladeDamage() * 1.5f, 0.5);
                    e.m_5496_(SoundEvents.f_12317_, 1.5f, 1.4f);
                }
            }
            case ErlangEntity.BLADE_STREAMS -> {
                e.m_20242_(false);
                pressIn(e, level, foe, t);
                // A new stream every 6 ticks while t < 40 (t = 0, 6, ..., 36, seven streams), each
                // pouring 8 ticks when isAwakened() and 6 otherwise.
                if (t % 6 == 0 && t < 40) {
                    e.great.streams.add(new SwordStream(
                        streamOrigin(e, level), e.isAwakened() ? 8 : 6));
                    level.m_6263_(null, e.greatCenter.f_82479_, e.greatCenter.f_82480_ + 4,
                        e.greatCenter.f_82481_, SoundEvents.f_12518_, SoundSource.HOSTILE, 1.5f, 1.4f);
                }
                // pourStreams runs every tick, so each live stream fires two blades a tick until
                // its count runs out.
                pourStreams(e, level);
            }
            case ErlangEntity.BLADE_WHEELS -> {
                if (t == 0) spinWheels(e, level);
                // Ticks 0 to 5 wind up in place and keep re-aiming the dash; break skips the dash
                // code below.
                if (t < 6) {
                    e.still();
                    e.aimDash(foe);
                    e.faceTowards(e.greatCenter);
                    break;
                }
                // At t == 6 each wheel cuts within 2.6 blocks at 2× blade damage; e.struck is
                // cleared after the cuts and before the dash's strikeLine calls.
                if (t == 6) {
                    for (Vec3 w : e.great.wheels)
                        cutAround(e, level, w, 2.6, 2.5, bladeDamage() * 2.0f, 0.6);
                    e.struck.clear();
                    e.m_5496_(SoundEvents.f_12519_, 2.0f, 1.1f);
                }
                // The dash ends once he is three blocks past the foe or runs into a wall.
                Vec3 previous = e.m_20182_();
                // Horizontal motion is dashDirection * 1.5 each tick, keeping the current vertical
                // part.
                e.m_20334_(e.dashDirection.f_82479_ * 1.5, e.m_20184_().f_82480_,
                    e.dashDirection.f_82481_ * 1.5);
                e.strikeLine(level, previous.m_82520_(0, 1, 0),
                    previous.m_82549_(e.dashDirection.m_82490_(1.5)).m_82520_(0, 1, 0), 1.2, 1.25f, 1.5);
                Vec3 off = e.m_20182_().m_82546_(e.greatCenter);
                // The dot product of his offset from greatCenter with dashDirection is how far
                // past the foe he is along the dash; above 3.0, or with f_19862_ set, actionTicks
                // is set to 1.
                if (off.f_82479_ * e.dashDirection.f_82479_ + off.f_82481_ * e.dashDirection.f_82481_ > 3.0
                    || e.f_19862_) e.actionTicks = 1;
            }
            case ErlangEntity.BLADE_RED_RAIN -> {
                e.m_21573_().m_26573_();
                // Horizontal motion is cut to 30% each tick, so he settles in place.
                e.m_20256_(e.m_20184_().m_82542_(0.3, 1, 0.3));
                e.faceTowards(e.greatCenter);
                // Red stars at t = 0, 5, 10 and 15, 11 to 14 blocks above points within 7 blocks
                // of the foe.
                if (t % 5 == 0 && t < 20)
                    redStar(e, level, e.greatCenter.m_82520_(
                        (e.m_217043_().m_188500_() - 0.5) * 14, 11 + e.m_217043_().m_188500_() * 3,
                        (e.m_217043_().m_188500_() - 0.5) * 14));
                // From t = 6, three swords a tick (four when awakened); on ticks divisible by 3
                // the first one lands within 0.8 blocks of the foe.
                if (t >= 6) {
                    int downpour = e.isAwakened() ? 4 : 3;
                    for (int i = 0; i < downpour; i++) {
                        // Every third tick one sword falls right on the foe.
                        Vec3 at = i == 0 && t % 3 == 0
                            ? e.greatCenter.m_82549_(jitter(e, 0.8).m_82542_(1, 0, 1))
                            : pointAround(e, e.greatCenter, SWORD_RAIN_RADIUS);
                        rainSword(e, level, at);
                    }
                }
                level.m_8767_(ErlangEntity.RED_SPARK, e.greatCenter.f_82479_, e.greatCenter.f_82480_ + 0.15,
                    e.greatCenter.f_82481_, 14, SWORD_RAIN_RADIUS * 0.5, 0.05, SWORD_RAIN_RADIUS * 0.5, 0);
                if (t % 4 == 0) level.m_6263_(null, e.greatCenter.f_82479_, e.greatCenter.f_82480_ + 6,
                    e.greatCenter.f_82481_, SoundEvents.f_12520_, SoundSource.HOSTILE, 1.5f, 0.6f + e.m_217043_().m_188501_() * 0.3f);
            }
            case ErlangEntity.BLADE_HALO -> {
                e.m_21573_().m_26573_();
                // Horizontal motion is zeroed each tick, keeping only the vertical part.
                e.m_20256_(e.m_20184_().m_82542_(0, 1, 0));
                e.faceTowards(e.greatCenter);
                // The halo is laid once at t == 0.
                if (t == 0) halo(e, level);
                crackle(e, level, e.m_20182_(), CRACKLE_RADIUS, 3);
                // Two blades a tick fly from up to 14 blocks out around 1 above the foe back at
                // that point, with up to 1 block of jitter.
                for (int i = 0; i < 2; i++) {
                    Vec3 above = e.greatCenter.m_82520_(0, 1, 0);
                    Vec3 from = e.openTowards(above, above.m_82549_(e.randomDirection(0.1).m_82490_(14.0)));
                    HeavenlyBladeEntity.launch(level, e, from,
                        above.m_82549_(jitter(e, 1.0)), 1.7, true, false);
                }
                // shockGround at t = 4 and 14 within CRACKLE_RADIUS of his own spot, at 20% of red
                // lightning damage.
                if (t % 10 == 4)
                    shockGround(e, level, e.m_20182_(), CRACKLE_RADIUS,
                        ((Number) WukongConfig.ERLANG_RED_LIGHTNING_DAMAGE.get()).floatValue() * 0.20f);
            }
            case ErlangEntity.BLADE_THUNDER -> bladeThunderTick(e, level, t, foe);
            default -> e.still();
        }
    }

    private static void bladestormNext(ErlangEntity e, int stage, @Nullable LivingEntity foe) {
        switch (stage) {
            // Order: CHARGE → FLASH (after flashToFoe) → SWEEP → VORTEX → STREAMS → WHEELS →
            // RED_RAIN → HALO → THUNDER → LANDING → end with a 20-tick rest.
            case ErlangEntity.BLADE_CHARGE -> {
                flashToFoe(e, foe);
                bladeStage(e, ErlangEntity.BLADE_FLASH);
            }
            case ErlangEntity.BLADE_FLASH -> bladeStage(e, ErlangEntity.BLADE_SWEEP);
            case ErlangEntity.BLADE_SWEEP -> {
                // ascendFrom is recorded before the vortex so its 2-block rise is measured from
                // here.
                e.ascendFrom = e.m_20186_(); bladeStage(e, ErlangEntity.BLADE_VORTEX);
            }
            case ErlangEntity.BLADE_VORTEX -> {
                e.m_20242_(false);
                // The stream list is cleared both before and after BLADE_STREAMS, so no stream
                // outlives the stage.
                e.great.streams.clear();
                bladeStage(e, ErlangEntity.BLADE_STREAMS);
            }
            case ErlangEntity.BLADE_STREAMS -> {
                e.great.streams.clear();
                // aimDash gives the dash its first direction; the wheel stage re-aims during its
                // first six ticks.
                e.aimDash(foe);
                bladeStage(e, ErlangEntity.BLADE_WHEELS);
            }
            case ErlangEntity.BLADE_WHEELS -> {
                // Only 20% of the dash's horizontal speed is kept going into the red rain.
                e.m_20256_(e.m_20184_().m_82542_(0.2, 1, 0.2));
                bladeStage(e, ErlangEntity.BLADE_RED_RAIN);
                e.m_5496_(SoundEvents.f_12090_, 3.0f, 0.5f);
            }
            case ErlangEntity.BLADE_RED_RAIN -> bladeStage(e, ErlangEntity.BLADE_HALO);
            case ErlangEntity.BLADE_HALO -> {
                // redBurst marks the end of the halo; ascendFrom is reset for the thunder's
                // 4-block rise and greatAim cleared so the thunder locks a new aim.
                redBurst(e);
                e.ascendFrom = e.m_20186_();
                e.greatAim = null;
                bladeStage(e, ErlangEntity.BLADE_THUNDER);
            }
            case ErlangEntity.BLADE_THUNDER -> {
                e.m_20242_(false);
                // The burst of landing particles needs a ServerLevel; the sound and next stage do
                // not.
                if (e.m_9236_() instanceof ServerLevel lvl) {
                    lvl.m_8767_(ParticleTypes.f_123796_, e.m_20185_(), e.m_20186_() + 0.2, e.m_20189_(), 30, 1.2, 0.1, 1.2, 0.05);
                    lvl.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(), 30, 1.5, 0.2, 1.5, 0);
                }
                e.m_5496_(SoundEvents.f_12515_, 3.0f, 0.6f);
                bladeStage(e, ErlangEntity.BLADE_LANDING);
            }
            default -> end(e, 20);
        }
    }

    // ---- the flash ---------------------------------------------------------------------------

    /** Flashes to 2.2 blocks short of the foe, burning everything along the way. */
    private static void flashToFoe(ErlangEntity e, @Nullable LivingEntity foe) {
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        Vec3 from = e.m_20182_();
        Vec3 to = foe != null ? foe.m_20182_() : e.greatCenter;
        Vec3 flat = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        Vec3 through = from;
        // Only when he is more than 3 blocks from the target horizontally; closer, through stays
        // at from and he does not move.
        if (flat.m_82553_() > 3) {
            // The goal is 2.2 blocks short of the target along the approach line.
            Vec3 past = to.m_82546_(flat.m_82541_().m_82490_(2.2));
            // Tries the spot level, one block up, then one block down.
            for (double dy : new double[] { 0, 1, -1 }) {
                Vec3 p = past.m_82520_(0, dy, 0);
                // The first of the three heights where m_45756_ accepts his moved box is taken; if
                // none is, he stays at from, and the beam and burn below cover no distance.
                if (level.m_45756_(e, e.m_20191_().m_82383_(p.m_82546_(from)))) { through = p; break; }
            }
        }
        // Beam height is 0.55 of m_20206_().
        Vec3 eye = new Vec3(0, e.m_20206_() * 0.55, 0);
        DivineLightEntity.beam(level, from.m_82549_(eye), through.m_82549_(eye), 0xE4F0FF, 0.7f, 10);
        e.burnAlong(level, from.m_82549_(eye), through.m_82549_(eye), 0.6,
            (float) e.m_21133_(Attributes.f_22281_) * 0.8f, 0);
        level.m_8767_(ParticleTypes.f_123747_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 1, from.f_82481_, 15, 0.4, 0.8, 0.4, 0.05);
        // He is moved after the departure effects so they stay where he was.
        e.m_6021_(through.f_82479_, through.f_82480_, through.f_82481_);
        e.faceTowards(to);
        level.m_8767_(ParticleTypes.f_123810_, through.f_82479_, through.f_82480_ + 1, through.f_82481_, 25, 0.5, 0.9, 0.5, 0.1);
        e.m_5496_(SoundEvents.f_12052_, 2.0f, 1.2f);
        e.m_5496_(SoundEvents.f_12518_, 2.0f, 1.4f);
        Vec3 forward = e.facing();
        // The fan sits 0.62 of m_20206_() up and 0.35 behind him, along his new facing.
        BladeFormationEntity.fan(level, through.m_82520_(0, e.m_20206_() * 0.62, 0)
            .m_82546_(forward.m_82490_(0.35)), forward, new Vec3(0, 1, 0), 0.5f, 3.6f, 13, 22, 0.75f, false);
    }

    // ---- the sweep ---------------------------------------------------------------------------

    private static void bladeSweep(ErlangEntity e, ServerLevel level) {
        Vec3 flat = new Vec3(e.greatCenter.f_82479_ - e.m_20185_(), 0, e.greatCenter.f_82481_ - e.m_20189_());
        Vec3 dir = flat.m_82556_() < 1.0e-4 ? e.facing() : flat.m_82541_();
        // A close swing in front of him lands before the thrown blades.
        e.strike(4.5, 100.0, 0.8f, 0.8, 0);
        Vec3 belt = e.m_20182_().m_82520_(0, 1.3, 0);
        // Nine blades fanned out towards the foe.
        for (int i = 0; i < 9; i++) {
            // (i - 4) * 0.28 spans -1.12 to +1.12 radians; each blade starts 1 block out and aims
            // 12 blocks out and 0.6 down.
            Vec3 d = dir.m_82524_((i - 4) * 0.28f);
            HeavenlyBladeEntity.launch(level, e, belt.m_82549_(d),
                belt.m_82549_(d.m_82490_(12)).m_82520_(0, -0.6, 0), 1.3);
        }
        BladeFormationEntity.fan(level, belt, new Vec3(0, 1, 0), dir, 0.8f, 2.4f, 11, 8, 1.0f, false);
        e.m_5496_(SoundEvents.f_12317_, 2.0f, 0.7f);
        e.m_5496_(SoundEvents.f_12520_, 2.0f, 1.2f);
    }

    // ---- the vortex --------------------------------------------------------------------------

    private static void vortex(ErlangEntity e, ServerLevel level) {
        Vec3 waist = e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0);
        Vec3 face = e.facing();
        Vec3 axis = new Vec3(0, 1, 0);
        // First ring: axis tilted 0.45 towards his facing, turning at 0.32.
        BladeFormationEntity.ring(level, waist, axis.m_82549_(face.m_82490_(0.45)), VORTEX_RADIUS, VORTEX_GROWTH, 0.32f, 7, 21, 1.1f, false);
        // Second ring: 0.6 higher, radius 3.0, axis tilted away and sideways, turning the other
        // way at -0.27.
        BladeFormationEntity.ring(level, waist.m_82520_(0, 0.6, 0),
            axis.m_82546_(face.m_82490_(0.45)).m_82549_(face.m_82524_(1.5707964f).m_82490_(0.3)),
            3.0f, VORTEX_GROWTH, -0.27f, 7, 21, 1.1f, false);
        // Third ring: 0.5 lower, flat, radius 1.6, turning at 0.40.
        BladeFormationEntity.ring(level, waist.m_82492_(0, 0.5, 0), axis, 1.6f, 0.14400001f, 0.40f, 5, 21, 0.9f, false);
        e.m_5496_(SoundEvents.f_12519_, 2.5f, 1.3f);
        e.m_5496_(SoundEvents.f_144243_, 3.0f, 0.8f);
    }

    // ---- pressing in ------------------------------------------------------------------------

    private static void pressIn(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        // Without a foe his pathing is stopped.
        if (foe == null) { e.m_21573_().m_26573_(); return; }
        e.m_21563_().m_24960_(foe, 60, 60);
        double d = e.m_20270_(foe);
        // Beyond 3 blocks he re-paths every 10 ticks or whenever m_26571_() is true; within 3 he
        // stops.
        if (d > 3) {
            if (t % 10 == 0 || e.m_21573_().m_26571_()) e.m_21573_().m_5624_(foe, 1.30);
        } else {
            e.m_21573_().m_26573_();
        }
        // Within four blocks he cuts every 12 ticks.
        if (d <= 4.0 && t % 12 == 6) {
            // Cuts at t = 6, 18 and 30 while within 4 blocks.
            e.faceFoe(foe);
            e.strike(4.0, 60.0, 0.8f, 0.6, 0);
            e.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f);
            BladeFormationEntity.fan(level, e.m_20182_().m_82520_(0, 1.3, 0), new Vec3(0, 1, 0), e.facing(), 0.8f, 2.2f, 9, 7, 0.9f, false);
        }
    }

    /**
     * A spawn point and how many more ticks it pours; pourStreams counts left down and drops the
     * stream when it reaches 0.
     */
    private static final class SwordStream {
        private final Vec3 origin;
        private int left;

        SwordStream(Vec3 origin, int left) {
            this.origin = origin;
            this.left = left;
        }
    }

    /** Where the next stream spawns: 12 to 15 blocks out from the foe and 5 to 9 blocks up. */
    private static Vec3 streamOrigin(ErlangEntity e, ServerLevel level) {
        double an = e.m_217043_().m_188500_() * 6.2831855f;
        double r = 12 + e.m_217043_().m_188500_() * 3;
        Vec3 at = e.greatCenter.m_82520_(Math.cos(an) * r, 5 + e.m_217043_().m_188500_() * 4, Math.sin(an) * r);
        // The point goes through openTowards from 1 above greatCenter.
        return e.openTowards(e.greatCenter.m_82520_(0, 1, 0), at);
    }

    private static void pourStreams(ErlangEntity e, ServerLevel level) {
        for (SwordStream s : e.great.streams) {
            for (int i = 0; i < 2; i++) {
                // Two blades per stream each tick, so a 6-tick stream throws 12, aimed at 0.9
                // above the foe with up to 0.9 blocks of jitter.
                HeavenlyBladeEntity.launch(level, e, s.origin.m_82549_(jitter(e, 0.6)),
                    e.greatCenter.m_82520_(0, 0.9, 0).m_82549_(jitter(e, 0.9)), 1.5);
            }
            s.left--;
        }
        // Removal happens after the loop, since removing from an ArrayList inside its for-each
        // loop would throw ConcurrentModificationException.
        e.great.streams.removeIf(s -> s.left <= 0);
    }

    /** Three spinning wheels of blades set around the foe. */
    private static void spinWheels(ErlangEntity e, ServerLevel level) {
        e.great.wheels.clear();
        // seed turns the whole set at random; the wheels stand 2π / 3 apart, 3 blocks out and 1.7
        // up.
        double seed = e.m_217043_().m_188500_() * 6.2831855f;
        for (int i = 0; i < 3; i++) {
            double an = seed + i * 6.2831855f / 3.0;
            Vec3 out = new Vec3(Math.cos(an), 0, Math.sin(an));
            Vec3 at = e.greatCenter.m_82549_(out.m_82490_(3)).m_82520_(0, 1.7, 0);
            e.great.wheels.add(at);
            // Each wheel faces outward from the foe, and the spin direction alternates by index.
            BladeFormationEntity.ring(level, at, out, 1.8f, 0,
                i % 2 == 0 ? 0.5f : -0.5f, 8, 18, 0.9f, false);
        }
        e.m_5496_(SoundEvents.f_12517_, 2.0f, 1.5f);
        e.m_5496_(SoundEvents.f_144243_, 3.0f, 1.2f);
    }

    // ---- the red sky -------------------------------------------------------------------------

    /** Three crossed red beams in the sky. */
    private static void redStar(ErlangEntity e, ServerLevel level, Vec3 at) {
        // Three 28-tick beams, 5.2 long along the two horizontal axes and 2.8 long upright.
        DivineLightEntity.beam(level, at.m_82520_(-2.6, 0, 0), at.m_82520_(2.6, 0, 0), RED, 0.22f, 28);
        DivineLightEntity.beam(level, at.m_82520_(0, 0, -2.6), at.m_82520_(0, 0, 2.6), RED, 0.22f, 28);
        DivineLightEntity.beam(level, at.m_82520_(0, -1.4, 0), at.m_82520_(0, 1.4, 0), RED, 0.22f, 28);
        level.m_8767_(ErlangEntity.RED_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.6, 0.6, 0.6, 0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11739_, SoundSource.HOSTILE, 2.0f, 0.6f);
    }

    private static void rainSword(ErlangEntity e, ServerLevel level, Vec3 target) {
        // The sword drops from about 15 blocks above the spot, or as high as the space allows.
        Vec3 ground = target.m_82520_(0, 0.5, 0);
        // The start is 15 blocks above the spot, within 1 block sideways, cut short by
        // openTowards.
        Vec3 from = e.openTowards(ground, ground.m_82520_((e.m_217043_().m_188500_() - 0.5) * 2,
            15.0, (e.m_217043_().m_188500_() - 0.5) * 2));
        // The sword is aimed 1 block below the target.
        HeavenlyBladeEntity.launch(level, e, from, target.m_82492_(0, 1, 0), 1.6, true, true);
    }

    private static void halo(ErlangEntity e, ServerLevel level) {
        Vec3 flat = new Vec3(e.greatCenter.f_82479_ - e.m_20185_(), 0, e.greatCenter.f_82481_ - e.m_20189_());
        flat = flat.m_82556_() < 1.0e-4 ? e.facing() : flat.m_82541_();
        // Two counter-turning rings nine blocks above him, tilted towards the foe.
        Vec3 above = e.m_20182_().m_82520_(0, 9.0, 0);
        // dir tilts the ring axis 0.4 up from the flat direction to the foe.
        Vec3 dir = flat.m_82520_(0, 0.4, 0);
        // Two rings of 24 and 16 blades, radii 6.5 and 5.2, turning at 0.20 and -0.16.
        BladeFormationEntity.ring(level, above, dir, 6.5f, 0, 0.20f, 24, 54, 1.6f, true);
        BladeFormationEntity.ring(level, above, dir, 5.2f, 0, -0.16f, 16, 54, 1.2f, true);
        e.m_5496_(SoundEvents.f_11736_, 3.0f, 0.5f);
        e.m_5496_(SoundEvents.f_12090_, 3.0f, 0.7f);
    }

    /** Short red bolts crawling outward over the ground. */
    private static void crackle(ErlangEntity e, ServerLevel level, Vec3 centre, double r, int branches) {
        for (int i = 0; i < branches; i++) {
            double an = e.m_217043_().m_188500_() * 6.2831855f;
            Vec3 dir = new Vec3(Math.cos(an), 0, Math.sin(an));
            // Each bolt runs from 0.8 to 0.8 + 0.3r out to between 0.5r and r; with r = 11, from
            // 0.8 to 4.1 out to 5.5 to 11.
            Vec3 from = centre.m_82549_(dir.m_82490_(0.8 + e.m_217043_().m_188500_() * r * 0.3)).m_82520_(0, 0.15, 0);
            Vec3 to = centre.m_82549_(dir.m_82490_(r * (0.5 + e.m_217043_().m_188500_() * 0.5))).m_82520_(0, 0.15, 0);
            DivineLightEntity.bolt(level, from, to, RED, 0.14f, 4);
        }
    }

    private static void redBurst(ErlangEntity e) {
        // Nothing happens outside a ServerLevel.
        if (!(e.m_9236_() instanceof ServerLevel level)) return;
        Vec3 at = e.m_20182_(), chest = at.m_82520_(0, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123747_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ErlangEntity.RED_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 140, 3.0, 1.5, 3.0, 0);
        level.m_8767_(ParticleTypes.f_123756_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 25, 1.5, 0.8, 1.5, 0);
        // Ten red beams burst out around him.
        for (int i = 0; i < 10; i++) {
            double an = i * 6.2831855f / 10.0;
            Vec3 d = new Vec3(Math.cos(an), 0.15 + e.m_217043_().m_188500_() * 0.5, Math.sin(an));
            DivineLightEntity.beam(level, chest, chest.m_82549_(d.m_82490_(6 + e.m_217043_().m_188500_() * 3)), RED, 0.35f, 8);
        }
        // A 9-block shockwave at 75% of shockwaveDamage.
        ShockwaveEntity.ring(level, e, at, 9.0, e.shockwaveDamage() * 0.75f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 3.0f, 0.6f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 3.0f, 0.6f);
    }

    // ---- blade thunder -----------------------------------------------------------------------

    /** Rises and calls red bolts for 21 ticks, then dives down next to the marked spot. */
    private static void bladeThunderTick(ErlangEntity e, ServerLevel level, int t, @Nullable LivingEntity foe) {
        e.m_21573_().m_26573_();
        // Ticks 0 to 20 are the rising phase; from 21 he falls towards diveAt.
        if (t < 21) {
            e.m_20242_(true);
            // room works as in the vortex but with a 4-block limit; he rises 0.4 a tick for up to
            // 12 ticks.
            boolean room = e.m_20186_() - e.ascendFrom < 4.0 && (!e.f_19863_ || e.m_20096_());
            e.m_20256_(room && t < 12 ? new Vec3(0, 0.4, 0) : Vec3.f_82478_);
            // The aim follows the foe until t = 14 and is held after.
            if (foe != null && t < 14) e.greatAim = foe.m_20182_();
            Vec3 centre = e.greatAim != null ? e.greatAim : e.greatCenter;
            e.faceTowards(centre);
            if (t < 18) {
                for (int i = 0; i < 16; i++) {
                    double an = i * 6.2831855f / 16.0;
                    level.m_8767_(ErlangEntity.RED_SPARK, centre.f_82479_ + Math.cos(an) * 3, centre.f_82480_ + 0.15,
                        centre.f_82481_ + Math.sin(an) * 3, 1, 0, 0, 0, 0);
                }
            }
            // Small bolts at t = 3, 8 and 13 within 6 blocks of the aim, then the finale at 18 on
            // the aim itself.
            if (t == 3 || t == 8 || t == 13)
                redBolt(e, level, pointAround(e, centre, 6), false);
            if (t == 18) redBolt(e, level, centre, true);
            if (t == 20) {
                // He lands two blocks short of the mark, on his own side.
                Vec3 away = new Vec3(e.m_20185_() - centre.f_82479_, 0, e.m_20189_() - centre.f_82481_);
                // diveAt is 2 blocks from the centre towards him; if he is right over it the
                // centre itself is used.
                e.great.diveAt = away.m_82556_() < 1.0e-4 ? centre : centre.m_82549_(away.m_82541_().m_82490_(2));
                e.m_5496_(SoundEvents.f_12232_, 3.0f, 0.8f);
            }
        } else {
            e.m_20242_(false);
            if (e.great.diveAt != null) {
                Vec3 d = e.great.diveAt.m_82546_(e.m_20182_());
                // While more than 1 block away (squared length above 1) he is pulled at 1.8 a tick
                // towards diveAt; closer, his motion is kept.
                e.m_20256_(d.m_82556_() > 1 ? d.m_82541_().m_82490_(1.8) : e.m_20184_());
            }
            level.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20227_(0.5), e.m_20189_(), 6, 0.3, 0.6, 0.3, 0);
            // The stage ends once he is on the ground after tick 21.
            if (e.m_20096_() && t > 21) e.actionTicks = 1;
        }
    }

    private static void redBolt(ErlangEntity e, ServerLevel level, Vec3 at, boolean finale) {
        // Finale: radius 3.5, bolt from 36 up, 75% damage; otherwise 2.0, from 28 up, 40%; for 40
        // configured that is 30 or 16.
        double r = finale ? 3.5 : 2.0;
        DivineLightEntity.bolt(level, at.m_82520_(0, finale ? 36 : 28, 0), at, RED, finale ? 0.75f : 0.3f, finale ? 14 : 8);
        float damage = ((Number) WukongConfig.ERLANG_RED_LIGHTNING_DAMAGE.get()).floatValue() * (finale ? 0.75f : 0.4f);
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
            new AABB(at, at).m_82377_(r, 3, r), e::isFoe)) {
            if (foe.m_6469_(e.blowSource(), damage) && finale) {
                // The big bolt throws victims away from where it struck.
                Vec3 off = foe.m_20182_().m_82546_(at);
                foe.m_147240_(1.2, -off.f_82479_, -off.f_82481_);
            }
        }
        level.m_8767_(ErlangEntity.RED_SPARK, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, finale ? 60 : 15, r * 0.5, 0.5, r * 0.5, 0);
        if (finale) {
            DivineLightEntity.bolt(level, at.m_82520_(4, 28, 3), at.m_82520_(1, 0, -1), RED, 0.3f, 10);
            DivineLightEntity.bolt(level, at.m_82520_(-3, 30, -4), at.m_82520_(-1, 0, 1), RED, 0.3f, 10);
            level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 15, 1.0, 0.3, 1.0, 0);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 3.0f, 0.6f);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, finale ? 5.0f : 2.0f, finale ? 0.7f : 1.1f);
    }

    // ---- shared helpers -------------------------------------------------------------------

    /** Hurts every foe within a horizontal radius and height of the centre, pushing them away. */
    private static void cutAround(ErlangEntity e, ServerLevel level, Vec3 c, double r, double h, float damage, double back) {
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
            new AABB(c, c).m_82377_(r, h, r),
            f -> e.isFoe(f) && f.m_20275_(c.f_82479_, f.m_20186_(), c.f_82481_) <= r * r)) {
            // Knockback only when back is above zero and the hit call returns true.
            if (foe.m_6469_(e.blowSource(), damage) && back > 0) {
                Vec3 off = foe.m_20182_().m_82546_(c);
                foe.m_147240_(back, -off.f_82479_, -off.f_82481_);
            }
        }
    }

    private static Vec3 jitter(ErlangEntity e, double r) {
        // Each axis is uniform in ±r, so points fill a cube rather than a sphere.
        return new Vec3((e.m_217043_().m_188500_() - 0.5) * 2 * r,
            (e.m_217043_().m_188500_() - 0.5) * 2 * r, (e.m_217043_().m_188500_() - 0.5) * 2 * r);
    }

    /** A random point spread evenly over a disc around the centre. */
    private static Vec3 pointAround(ErlangEntity e, Vec3 c, double r) {
        double an = e.m_217043_().m_188500_() * 6.2831855f;
        // The square root of the uniform draw keeps points even across the disc, since area grows
        // with the square of the radius; the point is lifted 0.10 above c.
        double d = Math.sqrt(e.m_217043_().m_188500_()) * r;
        return c.m_82520_(Math.cos(an) * d, 0.10, Math.sin(an) * d);
    }

    // =========================================================================================
    // RED LIGHTNING
    // =========================================================================================

    /** Leaps to a perch, or straight up when there is none, to begin the red lightning. */
    private static void redPerch(ErlangEntity e, @Nullable LivingEntity foe) {
        Vec3 end = e.findPerch(foe);
        // Without a perch the ray runs from 1 to 7 blocks up and is shifted down 1, so the rise is
        // at most 6 blocks.
        Vec3 at = end != null ? end : e.openTowards(e.m_20182_().m_82520_(0, 1, 0), e.m_20182_().m_82520_(0, 7, 0)).m_82492_(0, 1, 0);
        // Flight time is (int)(distance * 1.2) through Mth.m_14045_ with 12 and 24; RED_PERCH gets
        // one tick more.
        int flight = Mth.m_14045_((int) (at.m_82554_(e.m_20182_()) * 1.2), 12, 24);
        e.beginArc(at, end != null ? 3.0 : 0, flight);
        e.start(ErlangEntity.RED_PERCH, flight + 1);
        e.m_5496_(SoundEvents.f_11893_, 2.0f, 0.9f);
        say(e, "message.wukong.erlang.line.gate");
    }

    private static void redTick(ErlangEntity e, ServerLevel level, int action, @Nullable LivingEntity foe, int t) {
        Vec3 centre = foe != null ? foe.m_20182_() : e.greatCenter;

        switch (action) {
            case ErlangEntity.RED_PERCH -> e.followArcOrHover(t);
            // Over 22 ticks: sparks every third tick, the sun at 4, a spoken line at 10, an eye
            // lance at 14.
            case ErlangEntity.RED_SUMMON -> {
                e.hover();
                e.faceFoe(foe);
                if (t % 3 == 0)
                    level.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20186_() + 2.8, e.m_20189_(), 4, 0.2, 0.3, 0.2, 0);
                if (t == 4) {
                    Vec3 mid = e.m_20182_().m_165921_(centre, 0.5);
                    // A red sun twenty blocks above the higher of the two of them.
                    e.great.sun = new Vec3(mid.f_82479_, Math.max(e.m_20186_(), centre.f_82480_) + 20, mid.f_82481_);
                    // The sun orb lasts 150 ticks; RED_CHARGE draws its first bolt from the stored
                    // sun point.
                    DivineLightEntity.orb(level, e.great.sun, 3.5, 0xFF2A1E, 150);
                    for (int i = 0; i < 5; i++) {
                        Vec3 d = e.great.sun.m_82549_(e.randomDirection(-0.3).m_82490_(4));
                        DivineLightEntity.bolt(level, d, d.m_82549_(e.randomDirection(-0.6).m_82490_(10)), RED, 0.2f, 10);
                    }
                    level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 4.0f, 0.5f);
                }
                if (t == 10) say(e, "message.wukong.erlang.line.prison");
                if (t == 14) {
                    // The lance runs to where the eye-to-foe line first meets a block and burns at
                    // 70% of the beam damage.
                    Vec3 eye = e.thirdEye(); Vec3 landed = ground(e, level, eye, centre.m_82520_(0, 1, 0));
                    DivineLightEntity.lance(level, eye, landed, 0xFFB01E, 0.9f, 12);
                    e.burnAlong(level, eye, landed, 0.6, ((Number) WukongConfig.ERLANG_BEAM_DAMAGE.get())
                        .floatValue() * 0.7f, 3);
                    e.m_5496_(SoundEvents.f_215771_, 1.5f, 1.5f);
                }
            }
            case ErlangEntity.RED_CHARGE -> {
                e.followArcOrHover(t);
                e.faceFoe(foe);
                if (t == 0) {
                    // At t == 0 a bolt from the sun to his chest and six more spraying from it.
                    DivineLightEntity.bolt(level, e.great.sun, e.m_20182_().m_82520_(0, 1.2, 0), RED, 0.9f, 14);
                    for (int i = 0; i < 6; i++) {
                        Vec3 d = e.great.sun.m_82549_(e.randomDirection(-0.2).m_82490_(3));
                        DivineLightEntity.bolt(level, d, d.m_82549_(e.randomFlat().m_82490_(14)).m_82520_(0, -3, 0), RED, 0.18f, 12);
                    }
                    level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 5.0f, 0.6f);
                }
                if (t % 2 == 0) {
                    Vec3 core = e.m_20182_().m_82520_(0, 1.1, 0);
                    DivineLightEntity.bolt(level, core.m_82549_(e.randomDirection(-1.0).m_82490_(0.6)),
                        core.m_82549_(e.randomDirection(-1.0).m_82490_(2.4)), RED, 0.10f, 3);
                }
                // The eye beam circles the foe.
                if (t >= 4 && t < 26) {
                    // 0.35 radians a tick at radius 2.5 over ticks 4 to 25: 22 ticks, about 7.7
                    // radians, a little over one turn; burnSweep shares the burned map, cleared
                    // when RED_CHARGE began.
                    double an = t * 0.35;
                    Vec3 to = centre.m_82520_(Math.cos(an) * 2.5, 0, Math.sin(an) * 2.5);
                    Vec3 eye = e.thirdEye(); Vec3 landed = ground(e, level, eye, to);
                    DivineLightEntity.beam(level, eye, landed, 0xFFB01E, 0.12f, 2);
                    level.m_8767_(ParticleTypes.f_123744_, landed.f_82479_, landed.f_82480_ + 0.1, landed.f_82481_, 2, 0.2, 0.05, 0.2, 0);
                    burnSweep(e, level, eye, landed, t);
                }
                // From t = 26 red sparks gather around him until the charge ends at 40.
                if (t >= 26) {
                    Vec3 core = e.m_20182_().m_82520_(0, 1, 0);
                    Vec3 in = core.m_82549_(e.randomDirection(-1.0).m_82490_(3));
                    level.m_8767_(ErlangEntity.RED_SPARK, in.f_82479_, in.f_82480_, in.f_82481_, 3, 0.1, 0.1, 0.1, 0);
                }
            }
            case ErlangEntity.RED_LOOPS -> {
                e.hover();
                e.faceFoe(foe);
                // The aim follows the foe for the first 12 of 16 ticks.
                if (foe != null && t < 12) e.greatAim = foe.m_20182_();
                Vec3 aim = e.greatAim != null ? e.greatAim : centre;
                // Two rings of bolts winding around the aim point.
                if (t < 12) {
                    for (int n = 0; n < 2; n++) {
                        // Ring n = 0 has radius 5, n = 1 radius 7.5 and sits 2 blocks higher; each
                        // tick adds one 30-degree (0.5235988 radian) segment starting 4 steps of
                        // 2π / 48 further round, so 12 ticks close the circle.
                        double v = 5 + n * 2.5;
                        double in = (t * 4 + n * 7) * 6.2831855f / 48.0;
                        double out = in + 0.5235988f;
                        double hi = 0.6 + n * 2.0 + Math.sin(in * 2) * 0.8;
                        Vec3 o = aim.m_82520_(Math.cos(in) * v, hi, Math.sin(in) * v);
                        // The end height swaps the wobble of in for that of out, so each segment
                        // meets the start of the next.
                        Vec3 p = aim.m_82520_(Math.cos(out) * v, hi + Math.sin(out * 2) * 0.8 - Math.sin(in * 2) * 0.8, Math.sin(out) * v);
                        DivineLightEntity.bolt(level, o, p, RED, 0.14f, 20);
                    }
                }
                if (t == 0) {
                    level.m_8767_(ParticleTypes.f_123747_, e.m_20185_(), e.m_20186_() + 1.4, e.m_20189_(), 1, 0, 0, 0, 0);
                    e.m_5496_(SoundEvents.f_144243_, 2.0f, 0.5f);
                }
                for (int i = 0; i < 16; i++) {
                    double an = i * 6.2831855f / 16.0 + t * 0.05;
                    level.m_8767_(ErlangEntity.RED_SPARK, aim.f_82479_ + Math.cos(an) * 3, aim.f_82480_ + 0.15,
                        aim.f_82481_ + Math.sin(an) * 3, 1, 0, 0, 0, 0);
                }
            }
            case ErlangEntity.RED_DIVE -> {
                e.followArcOrHover(t);
                level.m_8767_(ParticleTypes.f_123810_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 4, 0.2, 0.4, 0.2, 0);
                level.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 4, 0.3, 0.5, 0.3, 0);
                if (t > 1 && e.m_20096_()) e.actionTicks = 1;
            }
            case ErlangEntity.RED_EXPLOSION -> {
                e.still();
                // The explosion comes at t == 0; bolts drop at t = 3, 9, 15, 21 and 27.
                if (t == 0) redExplosion(e, level, e.m_20182_());
                if (t % 6 == 3) {
                    Vec3 tip = e.m_20182_().m_82549_(e.randomFlat().m_82490_(2 + e.m_217043_().m_188500_() * 4));
                    DivineLightEntity.bolt(level, tip.m_82520_(0, 18, 0), tip, RED, 0.25f, 6);
                }
                level.m_8767_(ErlangEntity.RED_SPARK, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 6, 1.5, 1.0, 1.5, 0);
            }
            case ErlangEntity.NET_KNEEL -> netOfLight(e, level, foe, t);
            default -> {}
        }
    }

    private static void redNext(ErlangEntity e, int action, @Nullable LivingEntity foe) {
        switch (action) {
            // Chain: RED_PERCH (from redPerch) → RED_SUMMON 22 → RED_CHARGE 40 → RED_LOOPS 16 →
            // RED_DIVE → RED_EXPLOSION 30 → NET_KNEEL 70 → end with a 30-tick rest.
            case ErlangEntity.RED_PERCH -> e.start(ErlangEntity.RED_SUMMON, 22);
            case ErlangEntity.RED_SUMMON -> {
                Vec3 foeAt = foe != null ? foe.m_20182_() : e.greatCenter;
                Vec3 between = new Vec3(foeAt.f_82479_ - e.m_20185_(), 0, foeAt.f_82481_ - e.m_20189_());
                // A third of the way towards the foe and two blocks higher.
                Vec3 ahead = e.m_20182_().m_82549_(between.m_82490_(0.35)).m_82520_(0, 2, 0);
                e.beginArc(e.openTowards(e.m_20182_().m_82520_(0, 1, 0), ahead.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 1.5, 12);
                // burned is cleared so the charge's circling beam starts with no victim on its
                // timer.
                e.great.burned.clear();
                e.start(ErlangEntity.RED_CHARGE, 40);
            }
            case ErlangEntity.RED_CHARGE -> e.start(ErlangEntity.RED_LOOPS, 16);
            case ErlangEntity.RED_LOOPS -> {
                // Dives to land 1.5 blocks short of the aim point.
                Vec3 aim = e.greatAim != null ? e.greatAim : foe != null ? foe.m_20182_() : e.greatCenter;
                Vec3 back = new Vec3(e.m_20185_() - aim.f_82479_, 0, e.m_20189_() - aim.f_82481_);
                Vec3 sitAt = back.m_82556_() < 1.0e-4 ? aim : aim.m_82549_(back.m_82541_().m_82490_(1.5));
                // Flight time is distance / 1.8 rounded up through Mth.m_14045_ with 3 and 12; 10
                // blocks gives 6 ticks, and RED_DIVE gets two more.
                int flight = Mth.m_14045_((int) Math.ceil(sitAt.m_82554_(e.m_20182_()) / 1.8), 3, 12);
                e.beginArc(sitAt, 0, flight);
                e.start(ErlangEntity.RED_DIVE, flight + 2);
                e.m_5496_(SoundEvents.f_12232_, 3.0f, 0.7f);
            }
            case ErlangEntity.RED_DIVE -> e.start(ErlangEntity.RED_EXPLOSION, 30);
            case ErlangEntity.RED_EXPLOSION -> {
                // lines is cleared before NET_KNEEL; netOfLight fills it at its tick 8.
                e.great.lines.clear();
                e.start(ErlangEntity.NET_KNEEL, 70);
            }
            default -> end(e, 30);
        }
    }

    /** The landing blast of the red lightning. */
    private static void redExplosion(ErlangEntity e, ServerLevel level, Vec3 at) {
        e.m_20242_(false);
        Vec3 chest = at.m_82520_(0, 1.2, 0);
        // across is his facing turned a quarter turn; the first two beams cross each other, each 5
        // blocks long and dropping 3 blocks from end to end.
        Vec3 across = e.facing().m_82524_(1.5707964f);

        DivineLightEntity.beam(level, chest.m_82549_(across.m_82490_(2.5)).m_82520_(0, 2, 0),
            chest.m_82546_(across.m_82490_(2.5)).m_82520_(0, -1, 0), 0xE4F0FF, 0.35f, 8);
        DivineLightEntity.beam(level, chest.m_82546_(across.m_82490_(2.5)).m_82520_(0, 2, 0),
            chest.m_82549_(across.m_82490_(2.5)).m_82520_(0, -1, 0), 0xE4F0FF, 0.35f, 8);
        DivineLightEntity.star(level, chest, e.facing(), 5.0, 0xFFF2EC, 10);
        DivineLightEntity.orb(level, chest, 5.0, 0xFF5A28, 16);
        for (int i = 0; i < 14; i++) {
            Vec3 d = e.randomDirection(-0.1);
            DivineLightEntity.beam(level, chest, chest.m_82549_(d.m_82490_(6 + e.m_217043_().m_188500_() * 4)), 0xFFF0E8, 0.12f, 8);
        }

        for (int i = 0; i < 5; i++) {
            Vec3 tip = at.m_82549_(e.randomFlat().m_82490_(1.5 + e.m_217043_().m_188500_() * 3));
            DivineLightEntity.bolt(level, tip.m_82520_(0, 24, 0), tip, RED, 0.3f, 10);
        }

        DivineLightEntity.beam(level, at, at.m_82520_(0, 30, 0), RED, 1.2f, 30);
        DivineLightEntity.bolt(level, at.m_82520_(0, 40, 0), at.m_82520_(0, 2, 0), RED, 0.12f, 30);
        level.m_8767_(ParticleTypes.f_123812_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ErlangEntity.RED_SPARK, chest.f_82479_, chest.f_82480_, chest.f_82481_, 160, 3, 1.5, 3, 0);

        // slabEruption adds its own 3-block strike and 6-block shockwave on top of this blast's
        // 6-block strike and 12-block ring.
        slabEruption(e, level, at);
        float damage = ((Number) WukongConfig.ERLANG_RED_LIGHTNING_DAMAGE.get()).floatValue();
        // The full configured red lightning damage divided by his Attributes.f_22281_ value: 40
        // over 10 gives 4.0.
        float melee = damage / (float) e.m_21133_(Attributes.f_22281_);
        e.strikeAround(at, 6, melee, 1.8, 0.6);
        ShockwaveEntity.ring(level, e, at, 12, e.shockwaveDamage());
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.HOSTILE, 5.0f, 0.5f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, 6.0f, 0.5f);
    }

    /** A net of light lines laid across the field; lances then strike along random lines, often
     *  the one nearest the foe. */
    private static void netOfLight(ErlangEntity e, ServerLevel level, @Nullable LivingEntity foe, int t) {
        e.still();
        e.faceFoe(foe);
        Vec3 centre = foe != null ? foe.m_20182_() : e.greatCenter;
        float beamDamage = ((Number) WukongConfig.ERLANG_BEAM_DAMAGE.get()).floatValue();

        // Four lances crossing through the foe.
        if (t == 4) {
            for (int i = 0; i < 4; i++) {
                Vec3 d = e.randomFlat();
                // Each lance runs from 12 blocks out on one side to 4 blocks past the centre on
                // the other, so it crosses the foe, at 60% beam damage.
                Vec3 from = centre.m_82549_(d.m_82490_(12.0))
                    .m_82520_(0, 0.8 + e.m_217043_().m_188500_() * 1.5, 0);
                Vec3 to = centre.m_82549_(d.m_82490_(-4.0))
                    .m_82520_(0, 0.6, 0);
                DivineLightEntity.lance(level, from, to, 0xE4F0FF, 0.7f, 10);
                e.burnAlong(level, from, to, 0.5, beamDamage * 0.6f, 0);
            }
            e.m_5496_(SoundEvents.f_215771_, 1.5f, 1.7f);
        }

        // 26 lines, each 24 blocks long, scattered around the point between him and the foe.
        if (t == 8) {
            e.great.lines.clear();
            Vec3 middle = e.m_20182_().m_165921_(centre, 0.5);
            for (int i = 0; i < 26; i++) {
                // The square root spreads the line centres evenly over a disc of radius 11, at
                // heights 0.3 to 2.9.
                Vec3 through = middle.m_82549_(e.randomFlat().m_82490_(Math.sqrt(e.m_217043_().m_188500_()) * 11.0))
                    .m_82520_(0, 0.3 + e.m_217043_().m_188500_() * 2.6, 0);
                Vec3 along = e.randomFlat().m_82520_(0, (e.m_217043_().m_188500_() - 0.5) * 0.3, 0).m_82541_();
                Vec3 from = through.m_82546_(along.m_82490_(12.0));
                Vec3 to = through.m_82549_(along.m_82490_(12.0));
                e.great.lines.add(new Vec3[] {from, to});
                // The lines last 56 ticks from t = 8, until about t = 64, when the strikes stop.
                DivineLightEntity.beam(level, from, to, 0xF2F6FF, 0.04f, 56);
            }
            e.m_5496_(SoundEvents.f_276532_, 2.0f, 1.6f);
        }

        // Strikes at t = 12, 17, 22, ..., 62: eleven in all.
        if (t >= 12 && t < 64 && t % 5 == 2 && !e.great.lines.isEmpty()) {
            Vec3[] line = e.great.lines.get(e.m_217043_().m_188503_(e.great.lines.size()));
            // Half the time the strike leans towards the line nearest the foe.
            if (foe != null && e.m_217043_().m_188499_()) {
                double best = Double.MAX_VALUE;
                for (Vec3[] cand : e.great.lines) {
                    double d = distanceToLine(foe.m_20182_().m_82520_(0, 1, 0), cand[0], cand[1]);
                    // A nearer candidate is taken only when m_188503_(3) > 0, so some nearer lines
                    // are passed over and the pick is not always the nearest.
                    if (d < best && e.m_217043_().m_188503_(3) > 0) { best = d; line = cand; }
                }
            }
            DivineLightEntity.lance(level, line[0], line[1], 0xE4F0FF, 0.45f, 6);
            // Each strike burns along its line at 50% of the beam damage.
            e.burnAlong(level, line[0], line[1], 0.4, beamDamage * 0.5f, 0);
            level.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_12517_, SoundSource.HOSTILE, 1.0f, 1.8f);
        }

        if (t == 62) say(e, "message.wukong.erlang.line.memories");
    }

    /** Closest distance from a point to the segment between a and b. */
    private static double distanceToLine(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        // The projection ratio goes through Mth.m_14008_ with 0 and 1; the 1.0e-6 floor avoids
        // dividing by zero when a equals b. For a = (0,0,0), b = (10,0,0), p = (4,3,0) the ratio
        // is 0.4 and the distance 3.
        double t = Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / Math.max(1.0e-6, ab.m_82556_()), 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** Removes the spear hanging in the sky, if one is left. */
    static void cleanUp(ErlangEntity e) {
        // Same removal as at the end of SKY_SPEAR; setting the field to null keeps a second call
        // from acting on the removed spear.
        if (e.great.skySpear != null) {
            e.great.skySpear.m_146870_();
            e.great.skySpear = null;
        }
    }

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private ErlangGreatMoves() {}
}

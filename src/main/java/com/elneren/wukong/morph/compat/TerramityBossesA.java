/*
 * Adds the fight moves of five Terramity boss forms under tm_ ids. knows and powers decide which
 * creatures are handled and which ids each may use. use refuses an id outside that list, or any id
 * while a LOCKING move runs, and otherwise dispatches to a move that schedules timed steps through
 * TerramityMoves.go: an age-driven tick callback and an optional end callback. Each move returns a
 * tick count that can differ from how long the move runs. tick records a Trial Guardian form's
 * one-way turn to a second phase in PHASE_TWO, several moves read it while running, reset clears
 * it, and adjust rebuilds the form with boss health and added immunities.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.mcreator.terramity.entity.DuskrokEntity;
import net.mcreator.terramity.entity.GobEntity;
import net.mcreator.terramity.entity.HellrokEntity;
import net.mcreator.terramity.entity.HolyRoundProjectileNoGravityEntity;
import net.mcreator.terramity.entity.SoulshotProjectileProjectileEntity;
import net.mcreator.terramity.entity.TrialGuardianEntity;
import net.mcreator.terramity.entity.VirtueEntity;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModEntities;
import net.mcreator.terramity.init.TerramityModMobEffects;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.mcreator.terramity.procedures.ThreeByThreeBreakProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Terramity bosses — their fight moves approximated, held under their own {@code tm_} ids, and
 * <strong>locked</strong> while any other is mid-flight, so a slam never cancels a beam.
 *
 * <p>Gob, Trial Guardian (with a second phase at half health), The Virtue, Duskrok and Hellrok.
 */
final class TerramityBossesA implements TerramityGroup {

    /**
     * The single shared instance. Every field of the class is static, so the per-player phase
     * memory lives in PHASE_TWO rather than in an instance.
     */
    static final TerramityGroup GROUP = new TerramityBossesA();

    // — Gob —
    private static final String GOB_SPIN = "tm_gob_spin";
    private static final String GOB_SOULSHOT = "tm_gob_soulshot";
    private static final String GOB_PUNCH = "tm_gob_punch";
    private static final String GOB_JUMP = "tm_gob_jump";
    private static final String GOB_SUMMON = "tm_gob_summon";
    private static final String GOB_SLAM = "tm_gob_slam";

    // — Trial Guardian —
    private static final String TG_EXPLODE = "tm_tg_explode";
    private static final String TG_LASER = "tm_tg_laser";
    private static final String TG_TELEPORT = "tm_tg_teleport";
    private static final String TG_SUMMON = "tm_tg_summon";
    private static final String TG_BREATH = "tm_tg_breath";
    private static final String TG_CLAP = "tm_tg_clap";
    /**
     * TG_PHASE is in no powers list, so use always refuses it and only tick starts it through
     * phaseTurn. It is still in LOCKING, so it blocks other powers while the turn plays.
     */
    private static final String TG_PHASE = "tm_tg_phase";

    // — The Virtue —
    private static final String VIRTUE_BEAM = "tm_virtue_beam";
    /**
     * VIRTUE_ROUND is left out of LOCKING and starts no timed move, so firing a round blocks
     * nothing. use still refuses it while a locking move runs, because busy is checked before any
     * power.
     */
    private static final String VIRTUE_ROUND = "tm_virtue_round";

    // — Duskrok —
    private static final String DUSKROK_SWING = "tm_duskrok_swing";

    // — Hellrok —
    private static final String HELLROK_SLAM = "tm_hellrok_slam";
    private static final String HELLROK_BUFF = "tm_hellrok_buff";

    /** Anything in motion blocks anything else — so a fight reads one move at a time. */
    private static final List<String> LOCKING = List.of(
            GOB_SPIN, GOB_SOULSHOT, GOB_PUNCH, GOB_JUMP, GOB_SUMMON, GOB_SLAM,
            TG_EXPLODE, TG_LASER, TG_TELEPORT, TG_SUMMON, TG_BREATH, TG_CLAP, TG_PHASE,
            VIRTUE_BEAM, DUSKROK_SWING, HELLROK_SLAM, HELLROK_BUFF);

    // — the beats —

    private static final int SPIN_LOCK = 45;
    /**
     * Each *_LOCK is the tick length handed to that move's timer, and the ages tested inside the
     * move fall below it. For example, the spin acts at 25, 31, 36 and 40, all inside its 45.
     */
    private static final int SOULSHOT_LOCK = 35;
    private static final int PUNCH_LOCK = 40;
    private static final int JUMP_LOCK = 35;
    private static final int GOB_SUMMON_LOCK = 40;
    private static final int GOB_SLAM_LOCK = 40;

    private static final int EXPLODE_LOCK = 80;
    private static final int LASER_START = 21;                     // the first ray lands here
    private static final int LASER_END = 154;                      // the last one leaves here
    /**
     * What use returns for the laser, longer than the 155 ticks (LASER_END + 1) the ray itself
     * runs.
     */
    private static final int LASER_COOLDOWN = 176;
    private static final int BLINK_LOCK = 55;
    private static final int TG_SUMMON_LOCK = 47;
    private static final int BREATH_LOCK = 60;
    private static final int CLAP_LOCK = 40;
    private static final int PHASE_LOCK = 85;

    private static final int BEAM_LOCK = 60;
    /**
     * Beam i is marked at BEAM_MARKS[i] and rises at BEAM_RISES[i], sixteen ticks later for each
     * of the three. beams indexes both arrays with one counter and reads the last rise, so rises
     * needs at least as many entries as marks.
     */
    private static final int[] BEAM_MARKS = {8, 32, 56};
    private static final int[] BEAM_RISES = {24, 48, 72};
    /**
     * Ticks a beam stands after rising. With the last rise at 72, the beam sequence runs to age 72
     * + 110 = 182.
     */
    private static final int BEAM_LIFE = 110;
    private static final double BEAM_HELD = 96;                    // the beam entity's "timer" value
    /**
     * ROUND_COOLDOWN, SWING_COOLDOWN, SLAM_COOLDOWN and BUFF_COOLDOWN are returned by use in place
     * of a lock, so the count is longer than the move itself, e.g. 130 against a 35-tick swing.
     * The round has no move at all.
     */
    private static final int ROUND_COOLDOWN = 20;
    private static final int SWING_LOCK = 35;
    private static final int SWING_COOLDOWN = 130;
    private static final int SLAM_LOCK = 35;
    private static final int SLAM_COOLDOWN = 145;
    private static final int BUFF_LOCK = 50;
    private static final int BUFF_COOLDOWN = 180;

    /**
     * Shared damage type key from TerramityKit, used by the laser and the Virtue beams.
     */
    private static final ResourceKey<DamageType> ENERGY = TerramityKit.ENERGY;

    /** Players whose Trial Guardian form has already turned to its second phase. */
    private static final Set<ServerPlayer> PHASE_TWO = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public boolean knows(LivingEntity creature) {
        // A creature is handled when it is an instance of one of the five boss entity classes.
        // powers and adjust test the same five classes in the same order.
        return creature instanceof GobEntity
                || creature instanceof TrialGuardianEntity
                || creature instanceof VirtueEntity
                || creature instanceof DuskrokEntity
                || creature instanceof HellrokEntity;
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // Each boss gets a fixed list. use relies on it to reject ids of other forms, so a Gob
        // form cannot run a Trial Guardian id.
        if (creature instanceof GobEntity) {
            return List.of(GOB_SPIN, GOB_SOULSHOT, GOB_PUNCH, GOB_JUMP, GOB_SUMMON, GOB_SLAM);
        }
        if (creature instanceof TrialGuardianEntity) {
            return List.of(TG_EXPLODE, TG_LASER, TG_TELEPORT, TG_SUMMON, TG_BREATH, TG_CLAP);
        }
        if (creature instanceof VirtueEntity) {
            return List.of(VIRTUE_BEAM, VIRTUE_ROUND);
        }
        if (creature instanceof DuskrokEntity) {
            return List.of(DUSKROK_SWING);
        }
        if (creature instanceof HellrokEntity) {
            return List.of(HELLROK_SLAM, HELLROK_BUFF);
        }
        // An unhandled creature gets an empty list, which makes use refuse every power for it.
        return List.of();
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // A refusal returns 0 and starts nothing.
        if (!powers(creature).contains(power) || busy(player)) {
            return 0;
        }
        // Each branch returns its move's own tick count. Every id in the powers lists has a case,
        // so default is not reached after the contains check.
        return switch (power) {
            case GOB_SPIN -> spin(player, creature);
            case GOB_SOULSHOT -> soulshotFan(player, creature);
            case GOB_PUNCH -> punch(player, creature);
            case GOB_JUMP -> jump(player);
            case GOB_SUMMON -> royalGnomes(player);
            case GOB_SLAM -> fangSlam(player);
            case TG_EXPLODE -> burst(player, creature);
            case TG_LASER -> laser(player, creature);
            case TG_TELEPORT -> blink(player, creature);
            case TG_SUMMON -> effigies(player);
            case TG_BREATH -> breath(player, creature);
            case TG_CLAP -> clap(player);
            case VIRTUE_BEAM -> holyBeam(player, creature);
            case VIRTUE_ROUND -> holyRound(player, creature);
            case DUSKROK_SWING -> swing(player, creature);
            case HELLROK_SLAM -> slam(player, creature);
            case HELLROK_BUFF -> buff(player);
            default -> 0;
        };
    }

    /**
     * The turn needs a living player at or below half of m_21233_, not yet in phase two and not
     * mid-move. A turn that comes due during a move waits and is rechecked on a later call.
     * Example: with 800 maximum health it fires at 400 or less.
     */
    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        // At half health, Trial Guardian turns — once, and for good.
        if (creature instanceof TrialGuardianEntity
                && !PHASE_TWO.contains(player)
                && player.m_6084_()
                && player.m_21223_() <= player.m_21233_() * 0.5F
                && !busy(player)) {
            // The player is added before phaseTurn starts its 85-tick move, so no second turn can
            // start, and moves that read inPhaseTwo see the new phase at once.
            PHASE_TWO.add(player);
            phaseTurn(player);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        // Clearing the entry lets a later Trial Guardian form start again from the first phase.
        // PHASE_TWO holds players weakly, so an entry also goes once nothing else refers to that
        // player object.
        PHASE_TWO.remove(player);
    }

    /** Whether the Trial Guardian form is in its second phase. */
    static boolean inPhaseTwo(ServerPlayer player) {
        // burst and the laser read this on every tick, while effigies and clap read it only at the
        // step where they act. A move started before the turn therefore picks up phase-two values
        // from the moment the set changes.
        return PHASE_TWO.contains(player);
    }

    // — the shapes —

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // shaped replaces only maximum health and can only add immunities. For example, Hellrok
        // gets 200 health, fire immunity and water breathing, and keeps any fall immunity the base
        // form already had.
        if (creature instanceof GobEntity) {
            return shaped(form, 450, false, false, true);
        }
        if (creature instanceof TrialGuardianEntity) {
            return shaped(form, 800, true, false, true);
        }
        if (creature instanceof VirtueEntity) {
            return shaped(form, 700, false, true, false);
        }
        if (creature instanceof DuskrokEntity) {
            return shaped(form, 100, true, false, false);
        }
        if (creature instanceof HellrokEntity) {
            return shaped(form, 200, true, true, false);
        }
        // Creatures outside the five are returned unchanged.
        return form;
    }

    // — Gob —

    /** Three spinning hits around the player, then an even chance to leap at the foe. */
    private static int spin(ServerPlayer player, LivingEntity creature) {
        // Hits land at ages 25, 31 and 36. Each deals 25 to everything inBox finds within 4.5 of
        // the player's position at that tick, so moving during the spin moves the hits.
        TerramityMoves.go(player, GOB_SPIN, SPIN_LOCK, age -> {
            if (age == 25 || age == 31 || age == 36) {
                TerramityKit.particles(player, TerramityModParticleTypes.SHINY_GLINT.get(),
                        player.m_20185_(), player.m_20186_() + 0.8, player.m_20189_(), 5, 2.5, 0.2, 2.5, 0.0);
                for (LivingEntity foe : inBox(player, player.m_20182_(), 4.5)) {
                    hurt(player, creature, foe, DamageTypes.f_268566_, 25.0F);
                }
            } else if (age == 40 && player.m_217043_().m_188503_(2) == 1) {
                // At age 40, a bound-2 roll returning 1 (an even chance) allows a follow-up leap.
                // It needs a living foe from MorphTools.foe, and it adds showMove and the jump cue
                // before the same leap the plain jump uses.
                LivingEntity foe = MorphTools.foe(player);
                if (foe != null && foe.m_6084_()) {
                    TerramityKit.showMove(player, 3);
                    TerramitySounds.cue(player, GOB_JUMP);
                    leap(player, foe);
                }
            }
            return true;
        }, null);
        return SPIN_LOCK;
    }

    /** A strike ahead, then a fan of five soulshots. */
    private static int soulshotFan(ServerPlayer player, LivingEntity creature) {
        TerramityMoves.go(player, GOB_SOULSHOT, SOULSHOT_LOCK, age -> {
            if (age == 17) {
                // At age 17 the strike hits a radius-2 box centred three blocks ahead. Then five
                // soulshots of base 15 fire inside asShooter, with creature passed in.
                for (LivingEntity foe : inBox(player, aheadCentre(player, 3), 2)) {
                    hurt(player, creature, foe, DamageTypes.f_268566_, 32.0F);
                }
                MorphTools.asShooter(player, creature, () -> {
                    for (int i = 0; i < 5; i++) {
                        soulshot(player, creature, 15.0D);
                    }
                });
            }
            return true;
        }, null);
        return SOULSHOT_LOCK;
    }

    /** A ground punch ahead: nearby players tremble, then a shockwave ring spreads outward. */
    private static int punch(ServerPlayer player, LivingEntity creature) {
        // The current flag is saved before m_20242_(true), so the foreground move's end callback
        // can restore it. The background ring move never touches it.
        boolean weightless = player.m_20068_();
        player.m_20242_(true);
        TerramityMoves.go(player, GOB_PUNCH, PUNCH_LOCK, age -> true, () -> player.m_20242_(weightless));

        // The impact at tick 20, then the ring growing one block every four ticks.
        final BlockPos[] centre = new BlockPos[1];
        // The ring runs as a second move of 53 ticks under the background name, outlasting the
        // 40-tick lock. centre is a one-slot array so the callback can keep the impact spot
        // between ticks.
        TerramityMoves.go(player, background(GOB_PUNCH), 53, age -> {
            if (age == 20) {
                BlockPos ahead = blockAhead(player, 2);
                // The impact spot is the block two ahead along the look, at one below the player's
                // height as cast to int. It is fixed at age 20 and reused by each later ring.
                centre[0] = new BlockPos(ahead.m_123341_(), (int) player.m_20186_() - 1, ahead.m_123343_());
                trembleNear(player, Vec3.m_82528_(centre[0]));
            } else if (age > 20 && (age - 20) % 4 == 0 && (age - 20) / 4 >= 2 && (age - 20) / 4 <= 8) {
                // Rings start at age 28 with radius 2 and grow by one every four ticks, reaching
                // radius 8 at age 52. Age 24 would give radius 1 and is excluded by the >= 2 test.
                shockwave(player, creature, centre[0], (age - 20) / 4);
            }
            return true;
        }, null);
        return PUNCH_LOCK;
    }

    private static int jump(ServerPlayer player) {
        LivingEntity foe = TerramityKit.foe(player);
        // With no foe from TerramityKit.foe the jump is refused with 0 and no move starts.
        if (foe == null) {
            return 0;
        }
        leap(player, foe);
        return JUMP_LOCK;
    }

    /** Winds up, then springs toward the foe once at tick 16. */
    private static void leap(ServerPlayer player, LivingEntity foe) {
        // The callback holds the foe itself, so the leap aims at where it stands at age 16, not at
        // use. Horizontal speed is a sixth of the gap: a foe 12 blocks east gives an x speed of
        // 2.0, with an upward 1.0.
        TerramityMoves.goOn(player, GOB_JUMP, JUMP_LOCK, age -> {
            if (age == 16 && foe.m_6084_()) {
                player.m_20334_(
                        (foe.m_20185_() - player.m_20185_()) / 6.0,
                        1.0,
                        (foe.m_20189_() - player.m_20189_()) / 6.0);
                // Flags the motion change so the new velocity is sent to the player's client.
                player.f_19864_ = true;
            }
            return true;
        }, null);
    }

    /** Four royal gnomes summoned just ahead. */
    private static int royalGnomes(ServerPlayer player) {
        // The height is taken at use, while the spot ahead is measured at age 20. Gnomes therefore
        // appear at the starting height even if the player has risen or dropped since.
        double y = player.m_20186_();
        TerramityMoves.go(player, GOB_SUMMON, GOB_SUMMON_LOCK, age -> {
            if (age == 20) {
                RandomSource random = player.m_217043_();
                for (int i = 0; i < 4; i++) {
                    // lookBlock is recomputed for each gnome, and each gets its own random x and z
                    // offset of up to half a block. The four land close together and may share a
                    // block.
                    BlockPos ahead = TerramityKit.lookBlock(player, 3.8D, ClipContext.Block.OUTLINE);
                    BlockPos at = BlockPos.m_274561_(
                            ahead.m_123341_() + Mth.m_216263_(random, -0.5, 0.5), y,
                            ahead.m_123343_() + Mth.m_216263_(random, -0.5, 0.5));
                    TerramityKit.summon(player, TerramityModEntities.ROYAL_GNOME.get(), at,
                            player.m_146908_());
                }
            }
            return true;
        }, null);
        return GOB_SUMMON_LOCK;
    }

    /** A slam that sends evoker fangs along the look, with a tremor. */
    private static int fangSlam(ServerPlayer player) {
        boolean weightless = player.m_20068_();
        Vec3 start = player.m_20182_();
        player.m_20242_(true);
        TerramityMoves.go(player, GOB_SLAM, GOB_SLAM_LOCK, age -> {
            if (age == 25 && player.m_6084_()) {
                // Fangs are placed at the height the slam began, and the tremor centres on the
                // starting spot, not where the weightless player is at age 25. A dead player's
                // slam does nothing.
                fangs(player, start.f_82480_);
                TerramityKit.tremble(player, start, 40);
            }
            return true;
        }, () -> player.m_20242_(weightless));
        return GOB_SLAM_LOCK;
    }

    /** Pairs of fangs: one near the player, one further out along the look, spreading as they go. */
    private static void fangs(ServerPlayer player, double y) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // reach grows by 0.6 before each pair, so with 30 pairs it runs 4.6, 5.2 and on up to
        // 22.0.
        double reach = 4.0D;
        // The number of pairs is random between 25 and 30.
        int pairs = Mth.m_216271_(random, 25, 30);
        for (int i = 0; i < pairs; i++) {
            reach += 0.6D;
            // The near fang takes its x from one look block and its z from a second. Each is about
            // two blocks out, jittered by five percent of reach, e.g. up to 1.1 either way at
            // reach 22.
            BlockPos nearX = TerramityKit.lookBlock(player, Mth.m_216263_(random, -reach * 0.05D, reach * 0.05D) + 2.0D, ClipContext.Block.OUTLINE);
            BlockPos nearZ = TerramityKit.lookBlock(player, Mth.m_216263_(random, -reach * 0.05D, reach * 0.05D) + 2.0D, ClipContext.Block.OUTLINE);
            fang(level, player, BlockPos.m_274561_(nearX.m_123341_(), y, nearZ.m_123343_()));
            // The far fang sits at reach along the look, scattered on x and z by thirty percent of
            // reach (6.6 either way at reach 22), so the spread widens as pairs go out.
            BlockPos far = TerramityKit.lookBlock(player, reach, ClipContext.Block.OUTLINE);
            fang(level, player, BlockPos.m_274561_(
                    far.m_123341_() + Mth.m_216263_(random, -reach * 0.3, reach * 0.3), y,
                    far.m_123343_() + Mth.m_216263_(random, -reach * 0.3, reach * 0.3)));
        }
    }

    private static void fang(ServerLevel level, ServerPlayer player, BlockPos at) {
        // Each fang is centred in its block, faces the player's yaw converted from degrees to
        // radians, starts with a warmup of 0 and has the player as owner.
        level.m_7967_(new EvokerFangs(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                player.m_146908_() * 0.017453292F, 0, player));
    }

    // — Trial Guardian —

    /** A shaking wave, then a burst and an explosion — both stronger in the second phase. */
    private static int burst(ServerPlayer player, LivingEntity creature) {
        // The centre is fixed where the move started, and the wave, burst and explosion all use it
        // even if the player moves.
        Vec3 at = player.m_20182_();
        TerramityMoves.go(player, TG_EXPLODE, EXPLODE_LOCK, age -> {
            // The phase is read on each tick, so a turn mid-move changes the shake effect, burst
            // radius, damage and blast power.
            boolean second = inPhaseTwo(player);
            if (age == 15) {
                // Everyone around shakes: trembling, or tremor in the second phase.
                MobEffect shake = second ? TerramityModMobEffects.TREMOR.get() : TerramityModMobEffects.TREMBLING.get();
                for (LivingEntity foe : inBox(player, at, 20)) {
                    // Shaking lasts 50 ticks on everything within 20 of the centre.
                    foe.m_7292_(new MobEffectInstance(shake, 50, 0));
                }
            } else if (age == 60) {
                // The burst.
                for (LivingEntity foe : inBox(player, at, second ? 2.5 : 2)) {
                    // First phase: 36 damage within 2 and a blast of power 6. Second phase: 42
                    // within 2.5 and power 7.
                    hurt(player, creature, foe, DamageTypes.f_268565_, second ? 42 : 36);
                    // HEXED is given for a single tick.
                    foe.m_7292_(new MobEffectInstance(TerramityModMobEffects.HEXED.get(), 1, 0));
                }
                // The explosion — it only breaks blocks when griefing is allowed.
                if (player.m_6084_()) {
                    // The player is the explosion's source, and griefing decides between TNT-style
                    // block damage and none.
                    player.m_9236_().m_254849_(player, at.f_82479_, at.f_82480_, at.f_82481_,
                            second ? 7.0F : 6.0F,
                            TerramityKit.griefing(player) ? Level.ExplosionInteraction.TNT
                                    : Level.ExplosionInteraction.NONE);
                }
            }
            return true;
        }, null);
        return EXPLODE_LOCK;
    }

    /** A ray that sweeps round from the look at wind-up, turning faster in the second phase. */
    private static int laser(ServerPlayer player, LivingEntity creature) {
        // Pitch is fixed at use. yaw sits in a one-slot array so the callback can keep turning it
        // from tick to tick.
        float pitch = player.m_146909_();
        float[] yaw = {player.m_146908_()};
        TerramityMoves.go(player, TG_LASER, LASER_END + 1, age -> {
            if (age >= LASER_START) {
                // At age 21 the ray fires along the starting yaw, then turns 4 degrees a tick, or
                // 8 in phase two. Ages 22 to 154 give 133 steps: 532 degrees, or 1064 if the whole
                // sweep is in phase two.
                if (age > LASER_START) {
                    yaw[0] += inPhaseTwo(player) ? 8.0F : 4.0F;
                }
                beam(player, creature, yaw[0], pitch);
            }
            return true;
        }, null);
        // use gets the 176-tick count while the ray itself runs 155.
        return LASER_COOLDOWN;
    }

    /** Turns briefly invisible, vanishes in a cloud, reappears above the foe and crashes down, breaking blocks. */
    private static int blink(ServerPlayer player, LivingEntity creature) {
        boolean weightless = player.m_20068_();
        Vec3 start = player.m_20182_();
        player.m_20242_(true);
        // Gravity is off and a small upward push starts the wind-up.
        player.m_20334_(0, 0.15, 0);
        player.f_19864_ = true;
        TerramityMoves.go(player, TG_TELEPORT, BLINK_LOCK, age -> {
            if (age == 20) {
                // At age 20 the drift stops and a 7-tick effect is applied with its ambient and
                // visible flags false.
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 7, 0, false, false));
            } else if (age == 22) {
                RandomSource random = player.m_217043_();
                TerramityKit.particles(player, TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                        player.m_20185_(), player.m_20186_() + 3.0, player.m_20189_(), 40, 0.0, 0.0, 0.0,
                        Mth.m_216263_(random, 0.15, 0.3));
                TerramityKit.particles(player, ParticleTypes.f_123745_,
                        player.m_20185_(), player.m_20186_() + 3.0, player.m_20189_(), 40, 0.0, 0.0, 0.0,
                        Mth.m_216263_(random, 0.15, 0.3));
                // The destination is six blocks above a living quiet foe, or above the aim point
                // 32 blocks out when there is none. The teleport sound plays at the spot the
                // player left.
                LivingEntity foe = TerramityKit.quietFoe(player);
                Vec3 target = (foe != null && foe.m_6084_() ? foe.m_20182_() : MorphTools.aimPoint(player, 32.0)).m_82520_(0, 6, 0);
                player.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
                TerramitySounds.play(player, start, "entity.enderman.teleport",
                        SoundSource.HOSTILE, 2.0F, 1.0F, 1.0F);
            } else if (age == 28) {
                // At age 28 gravity returns to its saved setting and a small downward push starts
                // the fall. The end callback restores the same saved setting as well.
                player.m_20242_(weightless);
                player.m_20334_(0, -0.1, 0);
                player.f_19864_ = true;
            } else if (age == 42) {
                // At age 42 everything within 3 of the landing spot takes 40, and
                // ThreeByThreeBreakProcedure runs at the player's position.
                for (LivingEntity foe : inBox(player, player.m_20182_(), 3)) {
                    hurt(player, creature, foe, DamageTypes.f_268565_, 40);
                }
                ThreeByThreeBreakProcedure.execute(
                        player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
            }
            return true;
        }, () -> player.m_20242_(weightless));
        return BLINK_LOCK;
    }

    /** A dungeon effigy ahead, and two more around it in the second phase. */
    private static int effigies(ServerPlayer player) {
        // The height is fixed at use. The spot two blocks ahead is measured at age 28.
        double y = player.m_20186_();
        TerramityMoves.go(player, TG_SUMMON, TG_SUMMON_LOCK, age -> {
            if (age == 28) {
                BlockPos ahead = TerramityKit.lookBlock(player, 2.0D, ClipContext.Block.OUTLINE);
                // In phase two, two extra effigies land within a block of the spot on x and z. The
                // main one is then summoned at the exact spot, three in all.
                if (inPhaseTwo(player)) {
                    RandomSource random = player.m_217043_();
                    for (int i = 0; i < 2; i++) {
                        TerramityKit.summon(player, TerramityModEntities.DUNGEON_EFFIGY.get(),
                                BlockPos.m_274561_(
                                        ahead.m_123341_() + Mth.m_216263_(random, -1.0, 1.0), y,
                                        ahead.m_123343_() + Mth.m_216263_(random, -1.0, 1.0)),
                                player.m_146908_());
                    }
                }
                TerramityKit.summon(player, TerramityModEntities.DUNGEON_EFFIGY.get(),
                        BlockPos.m_274561_(ahead.m_123341_(), y, ahead.m_123343_()), player.m_146908_());
            }
            return true;
        }, null);
        return TG_SUMMON_LOCK;
    }

    /** A wail that makes everything near tremble, then a short breath along the look for thirty ticks. */
    private static int breath(ServerPlayer player, LivingEntity creature) {
        // The wail's centre is fixed at use. Its 30-tick trembling matches the breath window of
        // ages 20 to 49.
        Vec3 at = player.m_20182_();
        TerramityMoves.go(player, TG_BREATH, BREATH_LOCK, age -> {
            if (age == 20) {
                for (LivingEntity foe : inBox(player, at, 20)) {
                    foe.m_7292_(new MobEffectInstance(TerramityModMobEffects.TREMBLING.get(), 30, 0, false, false));
                }
            }
            // breathe runs on each tick of that window while the player lives, up to thirty calls,
            // each with its own particle.
            if (age >= 20 && age < 50 && player.m_6084_()) {
                breathe(player, creature);
                // The cloud itself, sent along the look.
                RandomSource random = player.m_217043_();
                Vec3 look = player.m_20154_();
                TerramityKit.particles(player, TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                        player.m_20185_() + Mth.m_216263_(random, -0.3, 0.3), player.m_20186_() + 1.2,
                        player.m_20189_() + Mth.m_216263_(random, -0.3, 0.3), 0,
                        (look.f_82479_ + Mth.m_216263_(random, -0.3, 0.3)) * 0.3,
                        Mth.m_216263_(random, -0.1, 0.1),
                        (look.f_82481_ + Mth.m_216263_(random, -0.3, 0.3)) * 0.3, 1.0);
            }
            return true;
        }, null);
        return BREATH_LOCK;
    }

    private static void breathe(ServerPlayer player, LivingEntity creature) {
        // Six sample points run from 0.5 to 3.0 blocks along the look, each snapped to the block
        // COLLIDER reaches. The box radius grows with distance, 0.4375 at the first and 1.375 at
        // the sixth, so the cone widens.
        for (int step = 1; step <= 6; step++) {
            double distance = 0.5 * step;
            Vec3 centre = Vec3.m_82528_(TerramityKit.lookBlock(player, distance, ClipContext.Block.COLLIDER));
            for (LivingEntity foe : inBox(player, centre, (distance * 0.75 + 0.5) / 2)) {
                // A foe standing in several overlapping boxes gets one hurt call per box on the
                // same tick.
                hurt(player, creature, foe, TerramityKit.BLOOD_BOILING, 10);
                // HEXED is applied only when absent, so a running 10-tick hex is not refreshed on
                // each tick.
                if (!foe.m_21023_(TerramityModMobEffects.HEXED.get())) {
                    foe.m_7292_(new MobEffectInstance(TerramityModMobEffects.HEXED.get(), 10, 0));
                }
            }
        }
    }

    /** The clap, then souls released from above the player. */
    private static int clap(ServerPlayer player) {
        Vec3 at = player.m_20182_();
        TerramityMoves.go(player, TG_CLAP, CLAP_LOCK, age -> {
            if (age == 30) {
                // The souls start overhead: two of them, or three in the second phase.
                RandomSource random = player.m_217043_();
                List<Vec3> starts = new ArrayList<>();
                // Two starts, or three in phase two, each within a block on each axis of a point
                // 5.8 above the starting spot.
                for (int i = 0; i < (inPhaseTwo(player) ? 3 : 2); i++) {
                    starts.add(at.m_82520_(Mth.m_216263_(random, -1.0, 1.0), 5.8 + Mth.m_216263_(random, -1.0, 1.0),
                            Mth.m_216263_(random, -1.0, 1.0)));
                }
                TerramityKit.particles(player, TerramityModParticleTypes.STYGIAN_PARTICLE.get(),
                        at.f_82479_, at.f_82480_ + 5.8, at.f_82481_, 60, 0.5, 0, 0.5, 0.2);
                // The starts go to TerramitySouls under the clap's id, which carries the souls on
                // from there.
                TerramitySouls.release(player, TG_CLAP, starts);
            }
            return true;
        }, null);
        return CLAP_LOCK;
    }

    /** The turn to the second phase: a tremor around, the phase skin, and soul lamps turned to omen lamps. */
    private static void phaseTurn(ServerPlayer player) {
        // showMove and the phase cue fire at once. The tremor, 50 ticks within 20, comes at age
        // 52. At 54 the phase skin shows and soul lamps around the starting spot become omen
        // lamps.
        Vec3 at = player.m_20182_();
        TerramityKit.showMove(player, 1);
        TerramitySounds.cue(player, TG_PHASE);
        TerramityMoves.go(player, TG_PHASE, PHASE_LOCK, age -> {
            if (age == 52) {
                for (LivingEntity foe : inBox(player, at, 20)) {
                    foe.m_7292_(new MobEffectInstance(TerramityModMobEffects.TREMOR.get(), 50, 0));
                }
            } else if (age == 54) {
                TerramityKit.showPhaseSkin(player);
                turnLamps(player, at, TerramityModBlocks.SOUL_LAMP.get(), TerramityModBlocks.OMEN_LAMP.get());
            }
            return true;
        }, null);
    }

    /** Turns every {@code from} block within a 49-block sphere that the player may break into {@code to}. */
    static void turnLamps(ServerPlayer player, Vec3 at, Block from, Block to) {
        // Scans a 99-block cube of 970,299 positions and keeps only those inside the sphere. (49,
        // 0, 0) gives a ratio of exactly 1 and is kept, while (35, 35, 0) gives 2450 / 2401 and is
        // skipped.
        final int radius = 49;
        ServerLevel level = player.m_284548_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if ((dx * (double) dx + dy * (double) dy + dz * (double) dz) / (radius * (double) radius) > 1) {
                        continue;
                    }
                    pos.m_122178_(Mth.m_14107_(at.f_82479_ + dx), Mth.m_14107_(at.f_82480_ + dy), Mth.m_14107_(at.f_82481_ + dz));
                    // A position changes only if it is loaded, holds the from block and
                    // MorphTools.breakable allows the player there. Flag 3 makes the set update
                    // neighbours and clients.
                    if (level.m_46749_(pos) && level.m_8055_(pos).m_60713_(from) && MorphTools.breakable(level, player, pos)) {
                        level.m_7731_(pos, to.m_49966_(), 3);
                    }
                }
            }
        }
    }

    // — The Virtue —

    /** Three marked spots, three holy beams that leave their victims vulnerable. */
    private static int holyBeam(ServerPlayer player, LivingEntity creature) {
        // The foe is picked once at use and shared by all three marks. A mark that comes due after
        // the foe has died falls back to the aim point.
        LivingEntity foe = TerramityKit.quietFoe(player);
        // The foreground lock lasts 60 ticks, while the beams run under the background name to age
        // 182, so the columns keep burning after the lock ends.
        TerramityMoves.go(player, VIRTUE_BEAM, BEAM_LOCK, age -> true, null);
        beams(player, background(VIRTUE_BEAM), foe, BEAM_MARKS, BEAM_RISES,
                TerramityModEntities.HOLY_BEAM.get(), 1.0F, (centre, foes) -> {
                    for (LivingEntity one : foes) {
                        // Whoever is inside a column gets vulnerability for 100 ticks and 8 energy
                        // damage, on each tick of the burn window.
                        one.m_7292_(new MobEffectInstance(TerramityModMobEffects.VULNERABLE.get(), 100, 0));
                        hurt(player, creature, one, ENERGY, 8);
                    }
                });
        return BEAM_LOCK;
    }

    /**
     * Marked spots, one beam each — the beam shape the family shares. Each spot is marked on the foe
     * (or the aim) at its mark tick, the beam rises there at its rise tick, stands for its life, and ends.
     *
     * @param burn what the column does to the living standing in it
     */
    static void beams(ServerPlayer player, String name, @Nullable LivingEntity foe, int[] marks, int[] rises,
                      EntityType<?> type, float highestPitch, BiConsumer<Vec3, List<LivingEntity>> burn) {
        // marked and looks are per-beam slots the callback keeps across ticks. last is the final
        // rise plus BEAM_LIFE, 72 + 110 = 182 for the Virtue.
        Vec3[] marked = new Vec3[marks.length];
        Entity[] looks = new Entity[marks.length];
        int last = rises[rises.length - 1] + BEAM_LIFE;
        TerramityMoves.go(player, name, last + 1, age -> {
            for (int i = 0; i < marks.length; i++) {
                // A beam's spot is chosen at its mark tick: the foe if it is alive, otherwise the
                // aim point.
                if (age == marks[i]) {
                    marked[i] = foe != null && foe.m_6084_() ? foe.m_20182_() : MorphTools.aimPoint(player, 32.0);
                }
                int life = age - rises[i];
                // life is the age since rising. Before the rise, past the end, or with no spot
                // marked, the beam does nothing this tick.
                if (marked[i] == null || life < 0 || life > BEAM_LIFE) {
                    continue;
                }
                BlockPos foot = BlockPos.m_274446_(marked[i]);
                if (life == 0) {
                    if (player.m_6084_()) {
                        // At the rise, the display entity spawns at the bottom centre of the
                        // spot's block with its timer data set to BEAM_HELD, and the sound plays
                        // at the marked spot. A dead player skips both and the slot stays null.
                        looks[i] = TerramityLooks.spawn(player, type, Vec3.m_82539_(foot), true, false,
                                look -> look.getPersistentData().m_128347_("timer", BEAM_HELD));
                        TerramitySounds.play(player, marked[i], "terramity:holy_beam",
                                SoundSource.HOSTILE, 6.0F, 0.0F, highestPitch);
                    }
                } else if (life == BEAM_LIFE) {
                    // At life 110 the display ends and the slot is cleared. continue skips keep
                    // and the burn for that tick.
                    TerramityLooks.end(looks[i]);
                    looks[i] = null;
                    continue;
                }
                // keep runs on each standing tick, the rise tick included. It receives null when
                // the spawn was skipped.
                TerramityLooks.keep(looks[i]);
                // While it stands, it burns whoever is inside it.
                if (life >= 10 && life <= 93) {
                    Vec3 centre = new Vec3(foot.m_123341_() + 0.5, foot.m_123342_() + 4.0, foot.m_123343_() + 0.5);
                    burn.accept(centre, inBox(player, centre, 3.5));
                }
            }
            return true;
        }, () -> {
            // The end callback ends each slot's display, null slots included.
            for (Entity look : looks) {
                TerramityLooks.end(look);
            }
        });
    }

    /** A holy round fired along the look. */
    private static int holyRound(ServerPlayer player, LivingEntity creature) {
        // Eye and look are read before asShooter. The round leaves the eye at speed 4.5 with no
        // inaccuracy, carrying creature and a base damage of 12.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        MorphTools.asShooter(player, creature, () -> {
            HolyRoundProjectileNoGravityEntity round =
                    new HolyRoundProjectileNoGravityEntity(TerramityModEntities.HOLY_ROUND_PROJECTILE_NO_GRAVITY.get(),
                            player.m_9236_());
            round.m_5602_(creature);
            round.m_36781_(12.0D);
            round.m_36735_(1);
            round.m_20242_(true);
            round.m_6034_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            round.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 4.5F, 0.0F);
            player.m_9236_().m_7967_(round);
        });
        // Only the 20-tick count is returned, and no move is started.
        return ROUND_COOLDOWN;
    }

    // — Duskrok —

    /** A slash ahead, then three soulshots. */
    private static int swing(ServerPlayer player, LivingEntity creature) {
        TerramityMoves.go(player, DUSKROK_SWING, SWING_LOCK, age -> {
            if (age == 18) {
                // At age 18: 20 damage in a radius-2 box three blocks ahead, then three soulshots
                // of base 10, against Gob's five of 15.
                for (LivingEntity foe : inBox(player, aheadCentre(player, 3), 2)) {
                    hurt(player, creature, foe, DamageTypes.f_268566_, 20);
                }
                MorphTools.asShooter(player, creature, () -> {
                    for (int i = 0; i < 3; i++) {
                        soulshot(player, creature, 10.0D);
                    }
                });
            }
            return true;
        }, null);
        return SWING_COOLDOWN;
    }

    // — Hellrok —

    /** A slam ahead that hurts and throws up whatever stands on the ground there. */
    private static int slam(ServerPlayer player, LivingEntity creature) {
        TerramityMoves.go(player, HELLROK_SLAM, SLAM_LOCK, age -> {
            if (age == 31) {
                // The centre is the block three ahead, measured at age 31, with particles drawn at
                // the player's height.
                Vec3 centre = aheadCentre(player, 3);
                TerramityKit.particles(player, ParticleTypes.f_123756_, centre.f_82479_, player.m_20186_(), centre.f_82481_,
                        40, 1.5, 0.1, 1.5, 0.05);
                for (LivingEntity foe : inBox(player, centre, 3)) {
                    // Only foes on the ground are hurt for 25 and tossed. Their vertical speed
                    // becomes 0.5 while their horizontal motion is kept.
                    if (foe.m_20096_()) {
                        hurt(player, creature, foe, DamageTypes.f_268433_, 25);
                        Vec3 motion = foe.m_20184_();
                        foe.m_20334_(motion.f_82479_, 0.5, motion.f_82481_);
                    }
                }
            }
            return true;
        }, null);
        return SLAM_COOLDOWN;
    }

    /** One of two buffs at random: Amped, or damage resistance. */
    private static int buff(ServerPlayer player) {
        TerramityMoves.go(player, HELLROK_BUFF, BUFF_LOCK, age -> {
            if (age == 42) {
                // At age 42 a fair coin picks the buff. Each lasts 300 ticks and comes with its
                // own particles and sound.
                if (player.m_217043_().m_188499_()) {
                    player.m_7292_(new MobEffectInstance(TerramityModMobEffects.AMPED.get(), 300, 0));
                    TerramityKit.particles(player, TerramityModParticleTypes.HOLY_GLINT.get(), player.m_20185_(),
                            player.m_20186_() + 1, player.m_20189_(), 25, 0.5, 1.0, 0.5, 0.015);
                    TerramitySounds.play(player, player.m_20182_(), "terramity:buff_holy", SoundSource.NEUTRAL, 2.0F, 1.0F, 1.0F);
                } else {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 0));
                    TerramityKit.particles(player, ParticleTypes.f_123808_, player.m_20185_(), player.m_20186_() + 1,
                            player.m_20189_(), 25, 0.5, 1.0, 0.5, 0.015);
                    TerramitySounds.play(player, player.m_20182_(), "terramity:buff_magic", SoundSource.NEUTRAL, 2.0F, 1.0F, 1.0F);
                }
            }
            return true;
        }, null);
        return BUFF_COOLDOWN;
    }

    // — projectiles and rays —

    private static void soulshot(ServerPlayer player, LivingEntity creature, double baseDamage) {
        Vec3 look = player.m_20154_();
        SoulshotProjectileProjectileEntity shot =
                new SoulshotProjectileProjectileEntity(TerramityModEntities.SOULSHOT_PROJECTILE_PROJECTILE.get(),
                        player.m_9236_());
        shot.m_5602_(creature);
        // baseDamage is 15 for Gob's fan and 10 for Duskrok's.
        shot.m_36781_(baseDamage);
        shot.m_36735_(0);
        shot.m_20242_(true);
        shot.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        // Every shot in a volley gets the same direction, so the fan comes from the random scatter
        // of inaccuracy 25 at speed 1.0. The spawn point is just below eye height.
        shot.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, 25.0F);
        player.m_9236_().m_7967_(shot);
    }

    /** One frame of the laser: points along the given look, each stopped at the first block, hurting what is there. */
    private static void beam(ServerPlayer player, LivingEntity creature, float yaw, float pitch) {
        Vec3 eye = player.m_146892_();
        Vec3 look = lookOf(yaw, pitch);
        // 144 points are tried along the look, from 47.5 behind the eye to 24 ahead (-47.5 + 0.5 ×
        // 143). Each clip runs from the eye to its point and stops at the first colliding block.
        for (int i = 0; i < 144; i++) {
            Vec3 end = eye.m_82549_(look.m_82490_(-47.5 + 0.5 * i));
            BlockPos block = player.m_9236_().m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_82425_();
            // The hit point is the clipped block's position lowered by 1.2, searched with a 0.2
            // radius. A laser particle marks it whether or not anything is hit.
            Vec3 at = new Vec3(block.m_123341_(), block.m_123342_() - 1.2, block.m_123343_());
            for (LivingEntity foe : inBox(player, at, 0.2)) {
                hurt(player, creature, foe, ENERGY, 30);
            }
            TerramityKit.particles(player, TerramityModParticleTypes.SOUL_LASER.get(), at.f_82479_, at.f_82480_, at.f_82481_,
                    1, 0, 0, 0, 0.05);
        }
    }

    // — shared shapes —

    /** A ring of the given radius around a centre: its blocks wave, and whatever stands on it is hurt and thrown up. */
    private static void shockwave(ServerPlayer player, LivingEntity creature, BlockPos centre, int radius) {
        // Only cells whose distance from the centre is within half a block of the radius form the
        // ring. For radius 2, (2,0) at 2.0 and (2,1) at 2.24 count, while (1,1) at 1.41 and (2,2)
        // at 2.83 do not.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance < radius - 0.5 || distance > radius + 0.5) {
                    continue;
                }
                TerramityKit.waveBlock(player, centre.m_7918_(dx, 0, dz));
                // Each ring cell's block box, grown by 0.5, is searched for foes that
                // MorphTools.canHit allows. Each one hit takes 20 and is thrown up at 0.8, keeping
                // its horizontal motion.
                AABB block = new AABB(centre.m_7918_(dx, 0, dz)).m_82400_(0.5);
                for (LivingEntity foe : player.m_9236_().m_6443_(LivingEntity.class, block,
                        e -> MorphTools.canHit(player, e))) {
                    hurt(player, creature, foe, DamageTypes.f_268671_, 20);
                    Vec3 motion = foe.m_20184_();
                    foe.m_20334_(motion.f_82479_, 0.8, motion.f_82481_);
                }
            }
        }
    }

    private static void trembleNear(ServerPlayer player, Vec3 at) {
        // Only other players within 24 of the impact tremble, for 40 ticks, with the ambient flag
        // set and the visible flag false.
        for (Player near : player.m_9236_().m_6443_(Player.class,
                new AABB(at, at).m_82400_(24), p -> p != player)) {
            near.m_7292_(new MobEffectInstance(TerramityModMobEffects.TREMBLING.get(), 40, 0, true, false));
        }
    }

    private static boolean busy(ServerPlayer player) {
        // True while any of the 17 LOCKING ids is running for the player, as TerramityMoves.going
        // reports.
        return LOCKING.stream().anyMatch(power -> TerramityMoves.going(player, power));
    }

    private static String background(String power) {
        // The name a move's background part runs under, taken from TerramityKit.named.
        return TerramityKit.named(power);
    }

    private static void hurt(ServerPlayer player, LivingEntity creature, LivingEntity foe,
                             ResourceKey<DamageType> type, float amount) {
        // The damage type comes from the level's registry, with creature as the direct source and
        // the player as the cause. Foe and player are each recorded against the other before the
        // damage is applied.
        DamageSource source = new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(type), creature, player);
        foe.m_6598_(player);
        player.m_21335_(foe);
        foe.m_6469_(source, amount);
    }

    private static List<LivingEntity> inBox(ServerPlayer player, Vec3 centre, double radius) {
        // The living targets TerramityKit.box finds around a point within the given radius.
        return TerramityKit.box(player, centre, radius);
    }

    private static BlockPos blockAhead(ServerPlayer player, double distance) {
        return TerramityKit.lookBlock(player, distance, ClipContext.Block.OUTLINE);
    }

    private static Vec3 aheadCentre(ServerPlayer player, double distance) {
        // The block ahead turned into a Vec3 at that block's position, used as a hit centre.
        return Vec3.m_82528_(blockAhead(player, distance));
    }

    private static Vec3 lookOf(float yaw, float pitch) {
        // Converts degrees to radians and builds a unit look vector. Yaw 0 and pitch 0 give (0, 0,
        // 1), yaw 90 gives (-1, 0, 0), and pitch 90 gives (0, -1, 0).
        float yawRadians = yaw * 0.017453292F;
        float pitchRadians = pitch * 0.017453292F;
        return new Vec3(-Mth.m_14031_(yawRadians) * Mth.m_14089_(pitchRadians),
                -Mth.m_14031_(pitchRadians), Mth.m_14089_(yawRadians) * Mth.m_14089_(pitchRadians));
    }

    private static MorphForm shaped(MorphForm form, double maxHealth, boolean fireImmune,
                                    boolean drownImmune, boolean noFallDamage) {
        // All other values passed to the new form come from the given one, and maximum health is
        // replaced. The three flags are ORed in, so they can only add immunities.
        return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(), form.scale(),
                maxHealth, form.attackDamage(), form.armor(), form.knockbackResistance(), form.speedFactor(),
                form.flies(), form.flySpeed(), form.breathesWater() || drownImmune, form.swimmer(),
                form.fireImmune() || fireImmune, form.climbs(), form.noFallDamage() || noFallDamage,
                form.slowFalls(), form.jumpBoost(), form.nightVision(), form.lavaWalker(), form.snowTrail());
    }
}

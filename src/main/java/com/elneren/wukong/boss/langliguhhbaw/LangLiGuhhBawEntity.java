/*
 * Drives a chapter boss as a state machine of timed stages: chooseMove, or the one-time intro in
 * checkPhases, opens an entry move through startMove and begin; whileActing runs the current stage
 * tick by tick; and finishAction decides what follows when a stage ends, which may be the next
 * stage of the same attack, a chained follow-up through chainOr, or a rest through breather. The
 * static curves tongue, tongueStrikes, sacGlow and crackles give each stage's tongue and throat
 * state by tick, and the tongue hit tests sample that same curve. Shock builds per victim in
 * shockLevels, drains in tickCooldowns and becomes a shocked state at a fixed threshold. A tongue
 * grab can capture one victim into swallowed, which is held in the mouth every tick until release
 * sets it down.
 */
package com.elneren.wukong.boss.langliguhhbaw;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lang Li Guhh Baw, a chapter boss: leaps and slams, swipes and kicks,
 * lashes and grabs with its tongue, swallows its prey and calls down
 * lightning, tadpoles, bombs and locusts.
 *
 * <p>The tongue and sac state for rendering is exposed through
 * {@link #tongue(int, float)}, {@link #sacGlow(int, float)},
 * {@link #crackles(int, float)} and {@link #swallowed()}.
 */
public class LangLiGuhhBawEntity extends ChapterBossEntity {

    /** Body width and height. */
    public static final float WIDTH = 2.8f;
    public static final float HEIGHT = 3.4f;

    // ---- action slots ----

    public static final int LEAP_CROUCH = 1;
    public static final int LEAP_AIR = 2;
    public static final int LEAP_ROAR = 3;
    public static final int SLAP = 4;
    public static final int SWIPE = 5;
    public static final int BACKHAND = 6;
    public static final int PRESS_CROUCH = 7;
    public static final int PRESS_AIR = 8;
    public static final int PRESS_LAND = 9;
    public static final int LEAP_CLAW = 10;
    public static final int POUNCE_CROUCH = 11;
    public static final int POUNCE_AIR = 12;
    public static final int POUNCE_HOP = 13;
    public static final int POUNCE_LAND = 14;
    public static final int KICK_TURN = 15;
    public static final int KICK = 16;
    public static final int KICK_AGAIN = 17;
    public static final int KICK_RISE = 18;
    public static final int RAM_BACK = 19;
    public static final int RAM_CHARGE = 20;
    public static final int RAM_END = 21;
    public static final int STAB = 22;
    public static final int GRAB = 23;
    public static final int SWALLOW = 24;
    public static final int SPIT = 25;
    public static final int LICK = 26;
    public static final int FIVE = 27;
    public static final int STORM_PREP = 28;
    public static final int STORM = 29;
    public static final int TAD_PREP = 30;
    public static final int TAD_SPIT = 31;
    public static final int FAN_PREP = 32;
    public static final int FAN = 33;
    public static final int BOMB = 34;
    public static final int LOCUST_PREP = 35;
    public static final int LOCUST = 36;
    public static final int STAGGER = 37;

    /**
     * One more than the highest stage id, STAGGER at 37. Id 0 is treated as idle: startMove
     * refuses while getAction() is non-zero, and canStagger lists 0.
     */
    public static final int ACTION_COUNT = 38;

    /**
     * Exactly the seventeen ids that begin accepts as openings; every other stage id is started
     * from inside this class as a follow-up, for example LEAP_AIR from finishAction or SWALLOW
     * from gulp.
     */
    public static final int[] MOVES = {
            LEAP_CROUCH, SLAP, SWIPE, PRESS_CROUCH, LEAP_CLAW, POUNCE_CROUCH,
            KICK, RAM_BACK, STAB, GRAB, LICK, FIVE, STORM_PREP,TAD_PREP, FAN_PREP, BOMB, LOCUST_PREP};

    // ---- timing (ticks) ----

    public static final int LEAP_CROUCH_TICKS = 16, LEAP_AIR_TICKS = 16, LEAP_ROAR_TICKS = 44;
    public static final int SLAP_TICKS = 34, SWIPE_TICKS = 22, BACKHAND_TICKS = 20;
    public static final int PRESS_CROUCH_TICKS = 10, PRESS_AIR_TICKS = 14, PRESS_LAND_TICKS = 26;
    public static final int LEAP_CLAW_TICKS = 32;
    public static final int POUNCE_CROUCH_TICKS = 10, POUNCE_AIR_TICKS = 14, POUNCE_HOP_TICKS = 8,
            POUNCE_LAND_TICKS = 24;
    public static final int KICK_TURN_TICKS = 12, KICK_TICKS = 26, KICK_AGAIN_TICKS = 24,
            KICK_RISE_TICKS = 24;
    public static final int RAM_BACK_TICKS = 22, RAM_CHARGE_TICKS = 14, RAM_END_TICKS = 26;
    public static final int STAB_TICKS = 34, GRAB_TICKS = 34, SWALLOW_TICKS = 50,
            SPIT_TICKS = 20;
    public static final int LICK_TICKS = 30, FIVE_TICKS = 64;
    public static final int STORM_PREP_TICKS = 30, STORM_TICKS = 100;
    public static final int TAD_PREP_TICKS = 22, TAD_SPIT_TICKS = 32;
    public static final int FAN_PREP_TICKS = 26, FAN_TICKS = 60;
    public static final int BOMB_TICKS = 40;
    public static final int LOCUST_PREP_TICKS = 22, LOCUST_TICKS = 72;
    public static final int STAGGER_TICKS = 22;

    /** Keyframes - the tick within an action at which its effect lands. */
    public static final int ROAR_AT = 14;
    /**
     * SLAP_AT 16 falls inside SLAP_TICKS 34. slap() stops facing the foe at tick 12, strikes at 16
     * and then follows an 8-tick sideways arc over ticks 18 to 25.
     */
    public static final int SLAP_AT = 16;
    public static final int SWIPE_AT = 10;
    public static final int BACKHAND_AT = 8;
    /**
     * The claw takes off at tick 8 on a 10-tick arc, so the swipe at tick 16 lands while she is
     * still in the air, two ticks before touchdown at tick 18.
     */
    public static final int LEAP_CLAW_JUMP = 8, LEAP_CLAW_AT = 16;
    /**
     * tadpoles() also times its bursts from KICK_AT: growl at 12 - 8 = 4, then bursts from 12 - 6
     * = 6 through tick 12.
     */
    public static final int KICK_AT = 12;
    public static final int KICK_AGAIN_AT = 8;
    /** Roar and last lightning mark of the storm. */
    public static final int STORM_ROAR = 12, STORM_LAST_MARK = 76;
    public static final int BOMB_THROW = 14;
    /**
     * locusts() releases over ticks 30 - 28 = 2 through 30 - 21 = 9, which is eight ticks and one
     * locust on each.
     */
    public static final int LOCUST_RELEASE = 30;
    /** Ticks of the swallow at which she chews. */
    public static final int[] CHEWS = {12, 24, 36};
    public static final int SPIT_AT = 4;

    /** Tongue reach of the lick and the five-lash. */
    public static final double TONGUE_REACH = 9.5;

    /** Thrust reach of the stab, measured from the mouth. */
    public static final double STAB_REACH = 11.0;

    /** Reach of the grab tongue. */
    public static final double GRAB_REACH = 8.0;

    /**
     * Written into spellReady whenever a ranged spell begins. tickCooldowns lowers it by one per
     * call, and while it is above zero chooseMove gives the bombs, tadpoles, fan and locusts a
     * weight of 0.
     */
    private static final int SPELL_GAP = 60;
    /**
     * Cooldown for the storm alone, set in begin when STORM_PREP starts, so the storm's
     * availability is tracked apart from the other spells.
     */
    private static final int STORM_GAP = 500;
    /**
     * The build-up at which addShock turns accumulated shock into the shocked state.
     */
    private static final float SHOCK_FULL = 100.0f;
    private static final int SPLASH_COLOR = 0xCFE6FF;

    /**
     * Landing point of the leap and the pounce, computed in finishAction just before the arc
     * starts.
     */
    private Vec3 leapTarget = Vec3.f_82478_;
    /**
     * Start and end yaw for the two turning stages: KICK_TURN eases from turnFrom to turnTo over
     * its hop, and KICK_RISE does so during ticks 6 to 20 in settle.
     */
    private float turnFrom, turnTo;
    /**
     * kickLanded guarantees the second kick after a hit; pounceAgain makes the first pounce
     * landing hop once more; pressInCombo switches the press to its shorter in-combo form.
     */
    private boolean kickLanded, pounceAgain, pressInCombo;
    /**
     * comboDepth counts chained links since the last opening or breather. lastMove starts at -1 so
     * the first choice excludes nothing. movesSinceBreather counts startMove calls toward the
     * longer rest.
     */
    private int comboDepth, lastMove = -1, movesSinceBreather;
    /**
     * Accumulated damage taken. It drains by 0.4 per tick, and reaching 48 during a staggerable
     * stage interrupts her.
     */
    private float poise;
    /**
     * Set when the boss spawns and saved with the entity, then consumed by the first checkPhases
     * so the fight opens with FIVE.
     */
    private boolean introPending;
    private int spellReady;
    private int stormReady;

    private float fanAngle;
    /**
     * Counts storm marks; its parity decides whether the next mark aims at the foe (even) or lands
     * around her (odd).
     */
    private int marks;
    /**
     * Shock build-up per victim id. Entries drain in tickShock and are removed when they reach
     * zero or when they turn into a shock.
     */
    private final Map<UUID, Float> shockLevels = new HashMap<>();

    /**
     * Victims currently shocked by this boss, keyed by id. tickShock makes them crackle each tick
     * and drops them once they are dead, removed or no longer shocked.
     */
    private final Map<UUID, LivingEntity> shocked = new HashMap<>();
    /**
     * The one victim held in the mouth. It is set by gulp and cleared by release or by swallow
     * when the victim is gone.
     */
    @Nullable
    private LivingEntity swallowed;

    public LangLiGuhhBawEntity(EntityType<? extends LangLiGuhhBawEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2f);
        this.f_21364_ = 130;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 280.0)
                .m_22268_(Attributes.f_22281_, 13.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return LangLiGuhhBawConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return LangLiGuhhBawConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.4;
    }

    @Override
    protected double runSpeed() {
        return 1.4;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ==================================================================
    // The tongue
    // ==================================================================
    //
    // The tongue's pose at each tick of a tongue action, as
    // {yaw offset, pitch, length} from the mouth. Hit tests sample these
    // values. Returns null while the tongue is withdrawn.

    @Nullable
    public static float[] tongue(int action, float t) {
        switch (action) {

            case STAB -> {
                // t is a float, so callers may pass partial ticks; the stab extends over 20 to 23,
                // holds full reach until 26 and retracts until 31.
                if (t < 20 || t > 31) return null;
                float reach = (float) STAB_REACH;
                if (t < 23) return new float[]{0, -6, reach * smooth((t - 20) / 3f)};
                if (t < 26) return new float[]{0, -6, reach};
                return new float[]{0, -6, reach * (1 - smooth((t - 26) / 5f))};
            }

            case GRAB -> {
                if (t < 16 || t > 32) return null;
                float reach = (float) GRAB_REACH;
                if (t < 18) return new float[]{70, -10, reach * smooth((t - 16) / 2f)};
                // The grab reaches out at a 70 degree offset and then sweeps its yaw back to 0 at
                // full length over ticks 18 to 26, pulling across the front of her.
                if (t < 26) return new float[]{70 * (1 - smooth((t - 18) / 8f)), -12, reach};
                return new float[]{0, -10, reach * (1 - smooth((t - 26) / 6f))};
            }

            case LICK -> {
                if (t < 10 || t > 26) return null;
                float reach = (float) TONGUE_REACH;
                if (t < 12) return new float[]{75, -10, reach * smooth((t - 10) / 2f)};
                // The lick sweeps from +75 to -75 degrees over ticks 12 to 20, so at t = 16 it
                // passes straight ahead at 75 - 150 * 0.5 = 0.
                if (t < 20) return new float[]{75 - 150 * smooth((t - 12) / 8f), -12, reach};
                return new float[]{-75 * (1 - smooth((t - 20) / 6f)), -10,
                        reach * (1 - smooth((t - 20) / 6f))};
            }

            case FIVE -> {
                if (t < 16 || t > 60) return null;
                float reach = (float) TONGUE_REACH;
                if (t < 18) return new float[]{80, -8, reach * smooth((t - 16) / 2f)};
                // The five-lash makes three full sweeps of 160 degrees, alternating sides, with a
                // one-tick pause at each end where the length is trimmed by 0.8 times
                // Mth.m_14031_. It then swings back to centre over 45 to 52 and retracts over 52
                // to 60.
                if (t < 26) return new float[]{80 - 160 * smooth((t - 18) / 8f), -12, reach};
                if (t < 27) return new float[]{-80, -10, reach - 0.8f * Mth.m_14031_((t - 26) * 3.1415927f)};
                if (t < 35) return new float[]{-80 + 160 * smooth((t - 27) / 8f), -12, reach};
                if (t < 36) return new float[]{80, -10, reach - 0.8f * Mth.m_14031_((t - 35) * 3.1415927f)};
                if (t < 44) return new float[]{80 - 160 * smooth((t - 36) / 8f), -12, reach};
                if (t < 45) return new float[]{-80, -10, reach - 0.8f * Mth.m_14031_((t - 44) * 3.1415927f)};
                if (t < 52) return new float[]{-80 * (1 - smooth((t - 45) / 7f)), -12, reach};
                return new float[]{0, -10, reach * (1 - smooth((t - 52) / 8f))};
            }

            default -> {
                return null;
            }
        }
    }

    /** Whether the tongue is in contact and may strike at this moment of the action. */
    public static boolean tongueStrikes(int action, float t) {
        return switch (action) {
            case LICK -> t >= 12 && t <= 20;
            case GRAB -> t >= 18 && t <= 26;
            case STAB -> t >= 20 && t <= 26;
            case FIVE -> t >= 18 && t <= 52;
            default -> false;
        };
    }

    /** 0..1 glow of the throat sac at this moment of the action. */
    public static float sacGlow(int action, float t) {
        return switch (action) {
            case LEAP_CROUCH -> 0.3f + 0.6f * ramp(t, 0, 12);
            case LEAP_ROAR -> ramp(t, 10, 14) * (1 - ramp(t, 22, 34));
            case STAB -> ramp(t, 8, 16) * (1 - ramp(t, 26, 32));
            case GRAB -> ramp(t, 8, 16) * (1 - ramp(t, 26, 32)) * 0.7f;
            case SWALLOW -> 0.4f + 0.3f * Mth.m_14031_(t * 0.5f);
            case LICK -> ramp(t, 4, 10) * (1 - ramp(t, 20, 26)) * 0.6f;
            case FIVE -> ramp(t, 8, 16) * (1 - ramp(t, 52, 60)) * 0.6f;
            case STORM_PREP -> ramp(t, 2, 26);
            case STORM -> 1.0f - 0.5f * ramp(t, 20, 40) - 0.5f * ramp(t, 84, 100);
            case TAD_PREP -> 0.6f * ramp(t, 8, 20);
            case TAD_SPIT -> 0.6f * (1 - ramp(t, 12, 24));
            case FAN_PREP -> ramp(t, 2, 22);
            case FAN -> 1.0f - ramp(t, 46, 60);
            case BOMB -> ramp(t, 2, 12) * (1 - ramp(t, 16, 26));
            case LOCUST_PREP -> ramp(t, 6, 20);
            case LOCUST -> 1.0f - ramp(t, 14, 32);
            default -> 0;
        };
    }

    /** Whether the sac and throat crackle for this moment of the action. */
    public static boolean crackles(int action, float t) {
        return switch (action) {
            case LEAP_CROUCH, LOCUST_PREP -> true;
            case LEAP_AIR -> t < 6;
            case STORM_PREP -> t > 12;
            case STORM -> t < 40;
            case FAN_PREP -> t > 12;
            case FAN -> t < 30;
            case LOCUST -> t < 14;
            default -> false;
        };
    }

    /**
     * Linear progress of t from `from` to `to`, kept between 0 and 1 by the Mth.m_14036_ bounds:
     * ramp(11, 8, 16) gives 3/8, and any t past 16 gives 1. `from` must differ from `to`, which
     * holds at every call here.
     */
    private static float ramp(float t, float from, float to) {
        return Mth.m_14036_((t - from) / (to - from), 0, 1);
    }

    /**
     * Cubic ease x * x * (3 - 2x) on the clamped input, with an ease at both ends: 0.25 gives
     * 0.0625 * 2.5 = 0.15625, and 0.5 gives 0.5.
     */
    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /** The mouth, where the root of {@link #tongue(int, float)} sits. */
    public Vec3 mouth() {
        return bodyPoint(0, 2.3, 2.7);
    }

    /** Maps a tongue sample (yaw relative to the body, pitch, length) to
     *  a world point. */
    private Vec3 tongueTip(Vec3 mouth, float[] tongue) {
        Vec3 dir = Vec3.m_82498_(-tongue[1], f_20883_ + tongue[0]);
        return mouth.m_82549_(dir.m_82490_(tongue[2]));
    }


    @Override
    protected void tickCooldowns() {
        poise = Math.max(0, poise - 0.4f);
        spellReady = Math.max(0, spellReady - 1);
        stormReady = Math.max(0, stormReady - 1);
        tickShock();
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The flag is cleared before starting, so a refused startMove (for example while another
        // stage runs) does not retry the intro.
        if (introPending) {
            introPending = false;
            return startMove(FIVE);
        }
        return false;
    }


    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap is the distance between edges rather than centres. A centre distance of 6 with
        // m_20205_ values summing to 3.4 gives 6 - 1.7 = 4.3, which lands in the middle band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // angleTo gives degrees between her facing and the flat direction to the foe, so anything
        // past 115 counts as behind her.
        boolean behind = angleTo(target) > 115;
        boolean spell = spellReady == 0;
        boolean storm = stormReady == 0;
        List<int[]> options = new ArrayList<>();

        // Close and behind, the kick dominates eight to one, since only KICK and SLAP are offered.
        if (gap < 3.5 && behind) {
            add(options, KICK, 7);
            add(options, SLAP, 1);
        } else if (gap < 3.5) {
            add(options, SLAP, 3);
            add(options, SWIPE, 3);
            add(options, GRAB, 2);
            add(options, FIVE, 2);
            add(options, LICK, 1);
            add(options, STAB, 1);
            add(options, RAM_BACK, 1);
            add(options, KICK, 1);
            add(options, PRESS_CROUCH, 1);
            add(options, STORM_PREP, storm ? 1 : 0);
        } else if (gap < 9.0) {
            add(options, LEAP_CLAW, 3);
            add(options, PRESS_CROUCH, 2);
            add(options, POUNCE_CROUCH, gap > 5 ? 2 : 0);
            add(options, STAB, 2);
            add(options, FIVE, 2);
            add(options, GRAB, gap < 6.5 ? 2 : 0);
            add(options, RAM_BACK, 2);
            add(options, BOMB, spell ? 2 : 0);
            add(options, TAD_PREP, spell ? 2 : 0);
            add(options, LOCUST_PREP, spell ? 2 : 0);
            add(options, FAN_PREP, spell ? 1 : 0);
            add(options, STORM_PREP, storm ? 2 : 0);
        } else {
            add(options, POUNCE_CROUCH, gap < 16 ? 3 : 0);
            add(options, LEAP_CROUCH, gap < 15 ? 3 : 0);
            add(options, RAM_BACK, gap < 14 ? 1 : 0);
            add(options, BOMB, spell && gap < 13 ? 1 : 0);
            add(options, TAD_PREP, spell ? 2 : 0);
            add(options, FAN_PREP, spell ? 2 : 0);
            add(options, LOCUST_PREP, spell ? 2 : 0);
            add(options, STORM_PREP, storm ? 3 : 0);
            // Beyond 18 blocks only the three ranged spells remain. If spellReady is still
            // counting down their weights are 0 and they are filtered out next, so the total is 0
            // and no move starts.
            if (gap > 18) {
                options.removeIf(o -> o[0] != TAD_PREP && o[0] != FAN_PREP && o[0] != LOCUST_PREP);
            }
        }
        // Drops zero-weight entries and the move last begun through startMove. Chained follow-ups
        // go through begin directly and do not update lastMove.
        options.removeIf(o -> o[0] == lastMove || o[1] <= 0);

        int total = 0;
        for (int[] o : options) total += o[1];
        if (total == 0) return false;

        // Walks the list subtracting weights until the roll goes negative. With KICK 7 and SLAP 1
        // (total 8), a roll of 5 gives 5 - 7 = -2 and picks KICK; a roll of 7 gives 0, then -1,
        // and picks SLAP.
        int roll = f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) {
                comboDepth = 0;
                return startMove(o[0]);
            }
        }
        return false;
    }

    /**
     * Entries with weight 0 are still added here and removed afterwards by the filter in
     * chooseMove.
     */
    private static void add(List<int[]> list, int move, int weight) {
        list.add(new int[]{move, weight});
    }

    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // If the foe is almost exactly on top of her the direction cannot be normalised, so 0
        // (straight ahead) is reported.
        if (to.m_82556_() < 0.0001) return 0;
        // The dot product is bounded to -1..1 by Mth.m_14008_ because Math.acos returns NaN for
        // inputs outside that range, and rounding can push a dot of unit vectors slightly past it.
        return Math.toDegrees(Math.acos(
                Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }



    /**
     * Refuses while any stage runs or off the server. lastMove and movesSinceBreather are updated
     * only here, so openings and the intro count toward the long rest, but chained links do not.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        lastMove = move;
        movesSinceBreather++;
        return begin(move);
    }

    /**
     * Returns false for ids that are not openings. Every accepted move except KICK ends by facing
     * the foe; KICK returns early because it turns her back to the foe instead.
     */
    private boolean begin(int move) {
        LivingEntity target = m_5448_();
        switch (move) {
            case LEAP_CROUCH -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            case SLAP -> start(SLAP, SLAP_TICKS);
            case SWIPE -> start(SWIPE, SWIPE_TICKS);
            case PRESS_CROUCH -> {
                pressInCombo = false;
                start(PRESS_CROUCH, PRESS_CROUCH_TICKS);
            }
            case LEAP_CLAW -> start(LEAP_CLAW, LEAP_CLAW_TICKS);
            case POUNCE_CROUCH -> {
                pounceAgain = true;
                start(POUNCE_CROUCH, POUNCE_CROUCH_TICKS);
            }
            case KICK -> {
                kickLanded = false;
                // A foe within 115 degrees is in front of her, so she first hops around in
                // KICK_TURN. A foe already behind her gets the kick at once.
                if (target != null && angleTo(target) < 115) {
                    turnFrom = m_146908_();
                    turnTo = yawTo(target.m_20182_()) + 180;
                    start(KICK_TURN, KICK_TURN_TICKS);
                    // The arc goes to her own position, a hop in place, and lasts 12 - 4 = 8
                    // ticks, leaving four still ticks before the kick.
                    beginArc(m_20182_(), 1.0, KICK_TURN_TICKS - 4);
                    return true;
                }
                start(KICK, KICK_TICKS);
                return true;
            }
            case RAM_BACK -> start(RAM_BACK, RAM_BACK_TICKS);
            case STAB -> start(STAB, STAB_TICKS);
            case GRAB -> start(GRAB, GRAB_TICKS);
            case LICK -> start(LICK, LICK_TICKS);
            case FIVE -> start(FIVE, FIVE_TICKS);
            case STORM_PREP -> {
                // Setting the gap when the storm begins makes it unavailable for the next 500
                // ticks unless readySpells clears it.
                stormReady = STORM_GAP;
                start(STORM_PREP, STORM_PREP_TICKS);
            }
            case TAD_PREP -> {
                spellReady = SPELL_GAP;
                start(TAD_PREP, TAD_PREP_TICKS);
            }
            case FAN_PREP -> {
                spellReady = SPELL_GAP;
                start(FAN_PREP, FAN_PREP_TICKS);
            }
            case BOMB -> {
                spellReady = SPELL_GAP;
                start(BOMB, BOMB_TICKS);
            }
            case LOCUST_PREP -> {
                spellReady = SPELL_GAP;
                start(LOCUST_PREP, LOCUST_PREP_TICKS);
            }
            default -> {
                return false;
            }
        }
        faceFoe(target);
        return true;
    }

    /** With the given chance, chain straight into one of the follow-up moves;
     *  chains are at most two links deep, and otherwise she takes a breather. */
    private void chainOr(int chance, int... moves) {
        LivingEntity target = m_5448_();
        if (comboDepth < 2 && target != null && target.m_6084_()
                && moves.length > 0 && f_19796_.m_188503_(100) < chance) {
            int next = moves[f_19796_.m_188503_(moves.length)];
            comboDepth++;
            m_20242_(false);
            if (begin(next)) return;
        }
        breather();
    }

    /**
     * Only raises moveCooldown; a shorter request never cuts an existing wait.
     */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /**
     * Clears both gaps, so the next chooseMove can offer every spell and the storm.
     */
    public void readySpells() { spellReady = 0; stormReady = 0; }

    /**
     * Resets the chain depth so the next opening may chain again. After three startMove calls the
     * rest is a fixed 34; otherwise it is 12 plus a roll from m_188503_(10).
     */
    private void breather() {
        comboDepth = 0;
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34);  // a longer rest after three moves
        } else {
            rest(12 + f_19796_.m_188503_(10));
        }
    }

    // ==================================================================
    // Facing and body
    // ==================================================================


    private float yawTo(Vec3 at) {
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90f;
    }

    /**
     * All three yaw fields are set together so they stay in step; tongueTip reads f_20883_, so
     * this also turns the tongue.
     */
    private void setYawAll(float yaw) {
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private void backTo(@Nullable LivingEntity target) {
        // Adding 180 degrees to the yaw toward the foe points her back at it; with no target her
        // yaw is left unchanged.
        if (target != null) setYawAll(yawTo(target.m_20182_()) + 180);
    }



    // ==================================================================
    // Leaping and hopping - one arc reused everywhere
    // ==================================================================

    /** Hop backwards, away from the target. */
    private void hopBack(@Nullable LivingEntity target, double distance, int ticks) {
        Vec3 away = target == null
                ? facing().m_82548_()
                : new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        away = away.m_82556_() < 0.0001 ? facing().m_82548_() : away.m_82541_();
        Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
                m_20182_().m_82549_(away.m_82490_(distance)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        beginArc(to, 1.3, ticks);
        m_5496_(SoundEvents.f_215695_, 2.0f, 0.55f);
    }

    // ==================================================================
    // Per-tick behaviour
    // ==================================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case LEAP_CROUCH -> {
                still();
                faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
                if (t % 3 == 0) sparkAround(level, 1.0);
            }
            case LEAP_AIR, PRESS_AIR, POUNCE_AIR -> {
                followArc(t);
                if (t % 2 == 0)
                    level.m_8767_(ParticleTypes.f_123804_, m_20185_(), m_20186_() + 0.5, m_20189_(), 3, 0.6, 0.3, 0.6, 0);
                // The leap adds a second particle trail on top of the shared one; the press and
                // pounce do not.
                if (action == LEAP_AIR && t % 2 == 0)
                    level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.5, m_20189_(), 4, 0.8, 0.6, 0.8, 0.2);
            }
            case LEAP_ROAR -> roar(level, target, t);
            case SLAP -> slap(level, target, t);
            case SWIPE -> {
                if (t < SWIPE_AT - 2) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_215690_, 2.0f, 0.5f);
                // At SWIPE_AT she strikes and starts a 22 - 15 = 7 tick drift 1.6 to her right and
                // 0.6 forward.
                if (t == SWIPE_AT) {
                    swipe(level, 4.6, 80, 0.8f, true);
                    Vec3 right = Vec3.m_82498_(0, m_146908_() + 90);
                    beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                                    m_20182_().m_82549_(right.m_82490_(1.6)).m_82549_(facing().m_82490_(0.6))
                                            .m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                            0.9, SWIPE_TICKS - 15);
                }
                // Ticks 11 through 17 map to arc samples 0 through 6, matching the 7-tick arc;
                // before and after she stands still.
                if (t > SWIPE_AT && t <= SWIPE_TICKS - 5) followArc(t - SWIPE_AT - 1);
                else still();
            }
            case BACKHAND -> {
                still();
                if (t < BACKHAND_AT - 3) faceFoe(target);
                if (t == BACKHAND_AT)
                    swipe(level, 4.4, 80, 0.8f, false);
            }
            case PRESS_CROUCH, POUNCE_CROUCH, POUNCE_HOP -> {
                still();
                faceFoe(target);
                if (t == 1) m_5496_(SoundEvents.f_215690_, 2.2f, 0.5f);
            }
            case PRESS_LAND, POUNCE_LAND, KICK_RISE, RAM_END, SPIT, STAGGER -> {
                settle(level, action, target, t);
            }
            case LEAP_CLAW -> leapClaw(level, target, t);
            case KICK_TURN -> {
                if (t < KICK_TURN_TICKS - 4) followArc(t);
                else still();
                // turn her back to the foe over the hop
                setYawAll(turnFrom + Mth.m_14177_(turnTo - turnFrom) * smooth(t / (float) (KICK_TURN_TICKS - 4)));
                if (t == KICK_TURN_TICKS - 4) {
                    m_20242_(false);
                    splash(level, m_20182_(), 1.2);
                }
            }
            case KICK -> kick(level, target, t);
            case KICK_AGAIN -> {
                // slide in with the second kick
                if (t >= KICK_AGAIN_AT && t <= KICK_AGAIN_AT + 4) stepForward(0.28);
                else still();
                if (t == KICK_AGAIN_AT)
                    kickBack(level, 4.6, 70, 1.0f);
            }
            case RAM_BACK -> {
                // For ticks below 10 she steps back on three ticks of every five (t % 5 of 0, 1 or
                // 2), rocking before the dash.
                if (t < BACKHAND_AT + 2) stepForward(t % 5 < 3 ? -0.16 : 0.0);
                else still();
                faceFoe(target);
                if (t == BACKHAND_AT + 2) m_5496_(SoundEvents.f_215690_, 3.0f, 0.35f);
            }
            case RAM_CHARGE -> ram(level, t);
            case STAB, GRAB, LICK, FIVE -> tongueMove(level, action, target, t);
            case SWALLOW -> swallow(level, t);
            case STORM_PREP -> {
                // Hops back 2.6 blocks over 9 ticks; gather is passed the same 9 so its arc and
                // landing line up with the hop.
                if (t == 1) hopBack(target, 2.6, 9);
                gather(level, target, t, 9);
            }
            case STORM -> storm(level, target, t);
            case TAD_PREP, FAN_PREP, LOCUST_PREP -> {
                // The fan hops back 2.6 blocks and the other two spells 3.0, each over 8 ticks.
                if (t == 1) hopBack(target, action == FAN_PREP ? 2.6 : 3.0, 8);
                gather(level, target, t, 8);
            }
            case TAD_SPIT -> tadpoles(level, target, t);
            case FAN -> fan(level, target, t);
            case BOMB -> bombs(level, target, t);
            case LOCUST -> locusts(level, target, t);
            default -> {
                still();
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case LEAP_CROUCH -> {
                // Lands 2.4 short of the foe on an arc with apex 4.5 lasting 16 - 1 = 15 ticks.
                leapTarget = landingNear(target, 2.4);
                takeOff(level);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                arcTo(leapTarget, 4.5, LEAP_AIR_TICKS - 1);
            }
            case LEAP_AIR -> {
                land(level);
                // The landing slam hits 0.8 ahead with radius 2.6; its ring radius of 0 means no
                // shockwave.
                slam(level, m_20182_().m_82549_(facing().m_82490_(0.8)), 2.6, 1.0f, 0.3, 0);
                start(LEAP_ROAR, LEAP_ROAR_TICKS);
            }
            // Sixty percent of slaps chain, into SWIPE two times in three and into KICK otherwise.
            case SLAP -> chainOr(60, SWIPE, SWIPE, KICK);
            // A swipe always runs on into the backhand, which runs into a 6-tick press crouch
            // marked as part of the combo.
            case SWIPE -> {
                m_20242_(false);
                start(BACKHAND, BACKHAND_TICKS);
            }
            case BACKHAND -> {
                pressInCombo = true;
                start(PRESS_CROUCH, 6);
            }
            case PRESS_CROUCH -> {
                // In combo the press jumps straight ahead by the foe's distance minus 2, at least
                // 0 and at most 2.4, or 2.0 with no target. A foe 3.5 away gives 1.5. Outside a
                // combo she lands 0.8 short of the foe instead.
                Vec3 to = pressInCombo
                        ? m_20182_().m_82549_(facing().m_82490_(Math.min(2.4,
                                target == null ? 2.0 : Math.max(0, m_20270_(target) - 2))))
                        : landingNear(target, 0.8);
                takeOff(level);
                // The in-combo press is lower (apex 2.6 against 5.0) and two ticks shorter in the
                // air.
                start(PRESS_AIR, pressInCombo ? PRESS_AIR_TICKS - 2 : PRESS_AIR_TICKS);
                arcTo(to, pressInCombo ? 2.6 : 5.0, (pressInCombo ? PRESS_AIR_TICKS - 2 : PRESS_AIR_TICKS) - 1);
            }
            case PRESS_AIR -> {
                land(level);
                slam(level, m_20182_().m_82549_(facing().m_82490_(1.0)),
                        3.0, pressInCombo ? 1.2f : 1.3f, 0.45, pressInCombo ? 0 : 5);
                start(PRESS_LAND, PRESS_LAND_TICKS);
            }
            case PRESS_LAND -> {
                // The two press endings chain into different follow-up sets.
                if (pressInCombo) chainOr(40, STAB, LICK, RAM_BACK);
                else chainOr(35, RAM_BACK, FIVE, KICK);
            }
            case LEAP_CLAW -> chainOr(45, KICK, SLAP, PRESS_CROUCH, LICK, GRAB, FIVE);
            // The pounce is two hops: the first landing sees pounceAgain set and goes to
            // POUNCE_HOP, which comes back here; the second landing finds it cleared and goes to
            // POUNCE_LAND.
            case POUNCE_CROUCH, POUNCE_HOP -> {
                // hop onto the foe, at most nine blocks
                leapTarget = landingNear(target, 0.6);
                Vec3 flat = leapTarget.m_82546_(m_20182_());
                // A landing more than 9 away is replaced by the point 9 along the flattened
                // direction, so a foe 12 away is reached only to 9.
                if (flat.m_165924_() > 9) {
                    leapTarget = m_20182_().m_82549_(
                            flat.m_82542_(1, 0, 1).m_82541_().m_82490_(9));
                }
                takeOff(level);
                start(POUNCE_AIR, POUNCE_AIR_TICKS);
                arcTo(leapTarget, 3.5, POUNCE_AIR_TICKS - 1);
            }
            case POUNCE_AIR -> {
                land(level);
                slam(level, m_20182_().m_82549_(facing().m_82490_(0.6)),
                        2.6, 1.1f, 0.35, 0);
                if (pounceAgain) {
                    pounceAgain = false;
                    start(POUNCE_HOP, POUNCE_HOP_TICKS);
                } else start(POUNCE_LAND, POUNCE_LAND_TICKS);
            }
            case POUNCE_LAND -> chainOr(30, KICK);
            case KICK_TURN -> {
                // turned around; kick now
                m_20242_(false);
                kickLanded = false;
                start(KICK, KICK_TICKS);
            }
            case KICK -> {
                // A kick that hit always gets the second kick; a miss gets it on a roll below 40
                // and otherwise rises straight away.
                if (kickLanded || f_19796_.m_188503_(100) < 40) start(KICK_AGAIN, KICK_AGAIN_TICKS);
                else startKickRise(target);
            }
            case KICK_AGAIN -> startKickRise(target);
            case KICK_RISE -> chainOr(30, SWIPE, SLAP);
            case RAM_BACK -> {
                aimDash(target);
                start(RAM_CHARGE, RAM_CHARGE_TICKS);
                m_5496_(SoundEvents.f_12278_, 2.0f, 0.6f);
            }
            case RAM_CHARGE -> start(RAM_END, RAM_END_TICKS);
            case RAM_END -> chainOr(30, PRESS_CROUCH, SLAP);
            // gulp starts SWALLOW during a successful grab, so this branch handles a grab that
            // caught nobody.
            case GRAB -> breather();
            case SWALLOW -> start(SPIT, SPIT_TICKS);
            case SPIT -> {
                // release clears swallowed first, so after spit() has already let go at tick 4
                // this call does nothing; it covers a SPIT that started some other way.
                release(false);
                breather();
            }
            case FIVE -> chainOr(35, SWIPE, SLAP, KICK, PRESS_CROUCH);
            case STORM_PREP -> {
                m_20242_(false);
                // Resetting the count makes the first mark (even) aim at the foe.
                marks = 0;
                start(STORM, STORM_TICKS);
            }
            case TAD_PREP -> {
                m_20242_(false);
                start(TAD_SPIT, TAD_SPIT_TICKS);
            }
            case FAN_PREP -> {
                m_20242_(false);
                // fan() recomputes the angle on each emitting tick, so this only sets the value
                // before the first step.
                fanAngle = -50;
                start(FAN, FAN_TICKS);
            }
            case LOCUST_PREP -> {
                m_20242_(false);
                start(LOCUST, LOCUST_TICKS);
            }
            default -> breather();
        }
    }

    /**
     * After the kicks she turns back to face the foe, or by half a turn with no target; settle
     * eases the yaw over ticks 6 to 20.
     */
    private void startKickRise(@Nullable LivingEntity target) {
        turnFrom = m_146908_();
        turnTo = target == null ? turnFrom + 180 : yawTo(target.m_20182_());
        start(KICK_RISE, KICK_RISE_TICKS);
    }

    /**
     * Like hopBack, lifts both ends one block for openTowards and lowers the result again.
     */
    private void arcTo(Vec3 to, double apex, int ticks) {
        beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                apex, ticks);
    }

    /** Take-off sound and splash. */
    private void takeOff(ServerLevel level) {
        m_5496_(SoundEvents.f_215695_, 3.0f, 0.45f);
        splash(level, m_20182_(), 1.6);
    }

    /**
     * Moves her to the arc's last sample before stopping, so the slam that follows hits where the
     * arc ended.
     */
    private void land(ServerLevel level) {
        followArc(arcTicks() - 1);
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
    }


    private void settle(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // A stagger pushes her back slightly for ticks below 5; every other settling stage stands
        // still.
        if (action == STAGGER && t < 5) stepForward(-0.08);
        else still();
        // The rise turn runs from tick 6 to 20, so (t - 6) / 14 goes from 0 to 1 over that span.
        if (action == KICK_RISE && t >= 6 && t <= 20)
            setYawAll(turnFrom + Mth.m_14177_(turnTo - turnFrom) * smooth((t - 6) / 14f));
        if (action == SPIT) spit(level, t);
    }

    // ---- the roar: daze around her and rings rolling out ----

    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ROAR_AT - 4) faceFoe(target);
        if (t == ROAR_AT - 4) m_5496_(SoundEvents.f_215690_, 3.0f, 0.5f);
        if (t == ROAR_AT) {
            m_5496_(SoundEvents.f_12363_, 3.0f, 1.3f);
            m_5496_(SoundEvents.f_12090_, 1.0f, 1.8f);
            tellNearby("message.wukong.lang_li_guhh_baw.roar", ChatFormatting.YELLOW);
            // A config value of 0 or less skips the effects, but the shock build-up below still
            // applies.
            int ticks = LangLiGuhhBawConfig.roarDazeTicks();
            for (LivingEntity living : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.5, 3, 5.5), this::isFoe)) {
                // The box search is coarse; this trims it to foes within 6 plus their m_20205_ of
                // her.
                if (living.m_20270_(this) > 6 + living.m_20205_()) continue;
                if (ticks > 0) {
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 3), this);
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19599_, ticks, 1), this);
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19613_, ticks, 0), this);
                }
                addShock(living, 30);  // the roar itself is a discharge
                level.m_8767_(ParticleTypes.f_175830_, living.m_20185_(), living.m_20188_(),
                        living.m_20189_(), 12, 0.3, 0.3, 0.3, 0.2);
            }
        }
        // The throat ring radius grows as 1.2 + (t - 14) * 0.35, giving 1.2, 2.6, 4.0 and 5.4; the
        // ground ring grows as 2.0, 3.8, 5.6 and 7.4.
        if (t >= ROAR_AT && t <= ROAR_AT + 12 && (t - ROAR_AT) % 4 == 0) {
            Vec3 throat = bodyPoint(0, 2.8, 1.4);
            double r = 1.2 + (t - ROAR_AT) * 0.35;
            DivineLightEntity.ring(level, throat, facing(), r, 0xFFB01E, 0.18f, 8);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    2.0 + (t - ROAR_AT) * 0.45, 0xFFB01E, 0.2f, 7);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 2.5, m_20189_(),
                    20, 1.5, 0.8, 1.5, 0.3);
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    40, 2.5, 0.1, 2.5, 0.2);
        }
    }


    // ---- slap: a slam to her front left, then a hop to her left ----

    private void slap(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < SLAP_AT - 4) faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
        if (t == SLAP_AT) {
            slam(level, bodyPoint(-0.9, 0, 2.6), 2.6, 1.0f, 0.35, 0);
            // follow-through: drift to her left
            Vec3 left = Vec3.m_82498_(0, m_146908_() - 90);
            beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                            m_20182_().m_82549_(left.m_82490_(2.0)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                    1.0, 8);
        }
        // Ticks 18 through 25 map to samples 0 through 7 of the 8-tick drift; SLAP_TICKS - 9 = 25.
        if (t > SLAP_AT + 1 && t <= SLAP_TICKS - 9) followArc(t - SLAP_AT - 2);
        else still();
    }

    private void leapClaw(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks before 8 are the crouch, facing the foe.
        if (t < LEAP_CLAW_JUMP) {
            still();
            faceFoe(target);
            if (t == 1) m_5496_(SoundEvents.f_215690_, 2.2f, 0.55f);
            return;
        }
        if (t == LEAP_CLAW_JUMP) {
            Vec3 to = landingNear(target, 1.6);
            Vec3 flat = to.m_82546_(m_20182_());
            // The claw leap is limited to 7 blocks of horizontal travel, shorter than the pounce's
            // 9.
            if (flat.m_165924_() > 7) to = m_20182_().m_82549_(flat.m_82542_(1, 0, 1).m_82541_().m_82490_(7));
            takeOff(level);
            arcTo(to, 2.2, 10);
        }
        // Ticks 8 through 17 follow arc samples 0 through 9; from tick 18 she is on the ground.
        if (t < LEAP_CLAW_JUMP + 10) followArc(t - LEAP_CLAW_JUMP);
        else {
            m_20242_(false);
            still();
        }
        if (t == LEAP_CLAW_AT) swipe(level, 4.4, 70, 1.0f, true);
        if (t == LEAP_CLAW_JUMP + 10) splash(level, m_20182_(), 1.4);
    }

    // ---- kick: turn her back to the foe, then kick backwards ----

    private void kick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // keep her back to the foe
        if (t < 6) backTo(target);
        if (t == 3) m_5496_(SoundEvents.f_215690_, 2.0f, 0.55f);
        // slide along with the kick
        if (t >= KICK_AT && t <= KICK_AT + 5) stepForward(0.32 - (t - KICK_AT) * 0.04);
        else still();
        if (t == KICK_AT)
            kickLanded = kickBack(level, 4.8, 65, 1.3f) > 0;
        if (t == KICK_AT + 5) {
            splash(level, bodyPoint(0, 0, 1.4), 1.8);
            m_5496_(SoundEvents.f_12278_, 1.8f, 0.6f);
        }
    }

    /**
     * Hits foes in a cone behind her and returns how many hurtFoe accepted, which kick() uses to
     * decide the second kick. The box search is trimmed by horizontal reach (minus half of each
     * foe's m_20205_), by height between 2.0 below and 2.5 above, and by angle.
     */
    private int kickBack(ServerLevel level, double reach, double halfAngle, float strength) {
        Vec3 back = facing().m_82548_();
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int hits = 0;
        for (LivingEntity living : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1, 2, reach + 1), this::isFoe)) {
            Vec3 to = living.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82553_() - living.m_20205_() * 0.5 > reach) continue;
            if (to.f_82480_ > 2.5 || to.f_82480_ < -2.0) continue;
            // A foe almost under her is hit without the angle test, where its direction would be
            // unreliable.
            if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(
                    back.m_82526_(flat.m_82541_()), -1, 1))) > halfAngle) continue;
            if (hurtFoe(living, damage, flat, 1.5, 0.4)) hits++;
        }
        // the kick's voice: a back-facing burst and the thud
        Vec3 at = bodyPoint(0, 0.9, -2.2);
        level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_, at.f_82481_,
                30, 0.8, 0.4, 0.8, 0.3);
        DivineLightEntity.burst(level, at, back, 1.6, 0xFFEDB0, 0.25f, 6);
        m_5496_(SoundEvents.f_12316_, 2.0f, 0.5f);
        m_5496_(SoundEvents.f_12357_, 1.5f, 0.9f);
        return hits;
    }

    // ---- ram: back, then a low dash that mows people over ----

    private void ram(ServerLevel level, int t) {
        Vec3 dir = dashDirection.m_82556_() < 0.0001 ? facing() : dashDirection;
        faceTowards(m_20182_().m_82549_(dir));
        double speed = t < 3 ? 0.35 + t * 0.15 : Math.max(0.2, 0.8 - (t - 3) * 0.04);
        // When f_19862_ is set after tick 3 the dash stops but the stage keeps running.
        if (f_19862_ && t > 3) speed = 0;
        Vec3 before = m_20182_();
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        this.f_19812_ = true;
        // The strike line runs from where she was to 1.5 past her new travel, so foes just ahead
        // are hit before she reaches them.
        Vec3 ahead = before.m_82549_(dir.m_82490_(speed + 1.5));
        strikeLine(before.m_82520_(0, 1, 0), ahead.m_82520_(0, 1, 0), 2.6, 1.4f, 1.6);
        level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                20, 1.2, 0.1, 1.2, 0.25);
        if (t % 2 == 0)
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                    2, 0.8, 0.1, 0.8, 0.02);
        groundCrack(level, m_20182_(), 0.8);
    }

    // ==================================================================
    // The tongue attacks
    // ==================================================================

    private void tongueMove(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // the stab and the five-lash rock back while winding up; the grab
        // hops back, then lunges in
        if ((action == STAB || action == FIVE) && t < 10) stepForward(t % 5 < 3 ? -0.16 : 0.0);
        else if (action == GRAB && t == 1) hopBack(target, 1.8, 7);
        else if (action == GRAB && t >= 2 && t <= 8) followArc(t - 2);
        else if (action == GRAB && t >= 10 && t < 16) {
            // lunge in
            m_20242_(false);
            stepForward(0.3);
        } else {
            m_20242_(false);
            still();
        }
        float[] now = tongue(action, t);
        // While the tongue is out she holds her heading, so the sweep comes from the body yaw
        // rather than tracking the foe; during the grab's hop and lunge she keeps facing.
        if (now == null || (action == GRAB && t < 16)) faceFoe(target);
        if (t == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.5f);
        if (action == STAB && t == 14)
            m_5496_(SoundEvents.f_11739_, 1.0f, 2.0f);          // the wet pop of the thrust
        // Ticks when the tongue comes out: STAB 20, GRAB 16, LICK 10, and 16 for the five-lash,
        // whose later lashes add ticks 27, 36 and 45.
        int hitTick = switch (action) {
            case STAB -> 20;
            case GRAB -> 16;
            case LICK -> 10;
            default -> 16;
        };
        if (t == hitTick || (action == FIVE && (t == 27 || t == 36 || t == 45))) {
            m_5496_(SoundEvents.f_215697_, 3.0f, 0.45f);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_12089_, 0.5f, 2.0f);
        }
        // Each five-lash sweep starts a fresh hit set, so a foe can be hit by each sweep, at most
        // once per sweep.
        if (action == FIVE && (t == 18 || t == 27 || t == 36 || t == 45))
            struck.clear();             // a fresh lash can count again
        if (now == null || !tongueStrikes(action, t)) return;

        // --- the contact window, driven by the curve ---
        Vec3 mouth = mouth();
        // The previous tick's sample lets the loop test three points between the two poses. At
        // STAB t = 20 the previous sample is null, so all three use the current pose.
        float[] before = tongue(action, t - 1);
        float baseStrength = switch (action) {
            case STAB -> 1.1f;
            case GRAB -> 0.5f;
            case LICK -> 0.9f;
            default -> 0.8f;
        };
        float strength = baseStrength;
        float baseShock = switch (action) {
            case STAB -> 35;
            case GRAB -> 10;
            case LICK -> 25;
            default -> 20;
        };
        float shockAmount = baseShock;

        // sweep a few samples of the segment
        // each lash may strike a person once, however long the curve lingers
        for (int k = 1; k <= 3; k++) {
            // Fractions 1/3, 2/3 and 1 approach the current pose, so a fast sweep cannot pass over
            // a foe between two ticks.
            float fr = k / 3f;
            float[] mid = before == null ? now : new float[]{
                    Mth.m_14179_(fr, before[0], now[0]),
                    Mth.m_14179_(fr, before[1], now[1]),
                    Mth.m_14179_(fr, before[2], now[2])};
            Vec3 tip = tongueTip(mouth, mid);
            for (LivingEntity living : level.m_6443_(LivingEntity.class,
                    new AABB(mouth, tip).m_82400_(2.3), this::isFoe)) {
                // Counts as contact when the segment from mouth to tip crosses the foe's box grown
                // by 0.65, or the tip lies inside it.
                boolean crossed = living.m_20191_().m_82400_(0.65).m_82371_(mouth, tip).isPresent()
                        || living.m_20191_().m_82400_(0.65).m_82390_(tip);
                // Relies on struck.add reporting whether the id was new, so each foe is struck at
                // most once per lash.
                if (!crossed || !struck.add(living.m_20148_())) continue;
                boolean hit = electricHit(living, strength, shockAmount, tip.m_82546_(mouth),
                        action == GRAB ? 0 : 0.8, 0.15);
                // A grab swallows only when the hit landed, nobody is already held, the stage is
                // still GRAB and FormLogic.grabImmune allows it. The return stops this tick's
                // test, so no one else is struck.
                if (hit && action == GRAB && swallowed == null
                        && getAction() == GRAB && !FormLogic.grabImmune(living)) {
                    gulp(level, living);
                    return;
                }
            }
        }

        // the tip crackles and leaves a trace on the ground
        Vec3 tip = tongueTip(mouth, now);
        if (t % 2 == 0)
            level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    4, 0.3, 0.3, 0.3, 0.15);
        // A ground trace is drawn only while the tip is lower than 1.2 above her feet.
        if (tip.f_82480_ < m_20186_() + 1.2)
            level.m_8767_(ParticleTypes.f_123769_, tip.f_82479_, m_20186_() + 0.2, tip.f_82481_,
                    8, 0.4, 0.1, 0.4, 0.2);
    }

    // ---- swallow: hold the victim and chew ----

    private void gulp(ServerLevel level, LivingEntity living) {
        swallowed = living;
        start(SWALLOW, SWALLOW_TICKS);
        m_5496_(SoundEvents.f_11912_, 3.0f, 0.4f);
        m_5496_(SoundEvents.f_215692_, 3.0f, 0.5f);
        if (living instanceof Player)
            living.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false), this);
        tellNearby("message.wukong.lang_li_guhh_baw.swallowed", ChatFormatting.YELLOW);
        hold(living);
    }

    /** Keep the swallowed body in place inside her mouth. */
    private void hold(LivingEntity living) {
        Vec3 at = bodyPoint(0, 1.9 - living.m_20206_() * 0.5, 2.0);
        living.m_20256_(Vec3.f_82478_);
        living.f_19789_ = 0;
        if (living instanceof ServerPlayer sp) sp.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        else living.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    private void swallow(ServerLevel level, int t) {
        still();
        LivingEntity living = swallowed;
        // If the victim died or was removed, swallowed is cleared before SPIT starts, so the later
        // release finds nothing to drop.
        if (living == null || !living.m_6084_() || living.m_213877_()) {
            swallowed = null;
            start(SPIT, SPIT_TICKS);
            return;
        }
        hold(living);
        for (int chew : CHEWS) {
            if (t == chew) {
                // each chew is a little discharge
                living.f_19802_ = 0;
                electricHit(living, 0.6f, 34, facing(), 0, 0);
                hold(living);                        // the hit nudged them; put them back
                m_5496_(SoundEvents.f_11912_, 2.5f, 0.5f);
                m_5496_(SoundEvents.f_12089_, 0.6f, 1.8f);
                Vec3 m = mouth();
                level.m_8767_(ParticleTypes.f_175830_, m.f_82479_, m.f_82480_, m.f_82481_,
                        20, 0.6, 0.4, 0.6, 0.3);
            }
        }
    }

    /** Spits the victim out, with a discharge, at tick 4 of the spit. */
    private void spit(ServerLevel level, int t) {
        if (t == 4) release(true);
    }

    /** Set the swallowed victim down in front of her. {@code hard} makes
     *  the release itself a discharge. */
    private void release(boolean hard) {
        LivingEntity living = swallowed;
        swallowed = null;
        if (living == null || !living.m_6084_()) return;
        // Set down half of her m_20205_ plus 0.8 in front of her and 0.6 up.
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(m_20205_() * 0.5 + 0.8))
                .m_82520_(0, 0.6, 0);
        if (living instanceof ServerPlayer sp) sp.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        else living.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        living.m_21195_(MobEffects.f_19610_);
        if (hard && m_9236_() instanceof ServerLevel level) {
            living.f_19802_ = 0;
            electricHit(living, 1.0f, 40, facing(), 1.2, 0.25);
            m_5496_(SoundEvents.f_215697_, 3.0f, 0.35f);
            m_5496_(SoundEvents.f_12277_, 2.0f, 0.6f);
            level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_, at.f_82481_,
                    40, 0.6, 0.4, 0.6, 0.3);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                    30, 0.5, 0.5, 0.5, 0.3);
        }
    }

    /** The swallowed victim, if any. */
    @Nullable
    public LivingEntity swallowed() { return swallowed; }

    // ==================================================================
    // Ranged - the storm, the tadpoles, the fan, the bombs, the locusts
    // ==================================================================

    private void gather(ServerLevel level, @Nullable LivingEntity target, int t, int hopTicks) {
        if (t > 1 && t <= hopTicks + 1) followArc(t - 2);
        else if (t != 1) {
            m_20242_(false);
            still();
        }
        faceFoe(target);
        if (t == hopTicks + 2) {
            m_5496_(SoundEvents.f_215690_, 2.5f, 0.4f);
            splash(level, m_20182_(), 1.2);
        }
        if (t > hopTicks && t % 4 == 0) {
            // sparks gather at the mouth
            Vec3 m = mouth();
            level.m_8767_(ParticleTypes.f_175830_, m.f_82479_, m.f_82480_ - 0.4, m.f_82481_,
                    6, 0.5, 0.3, 0.5, 0.1);
            m_5496_(SoundEvents.f_11698_, 0.8f, 0.6f);
        }
    }

    // ---- storm: lightning marks, alternately at the foe and around her ----

    private void storm(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < STORM_ROAR) faceFoe(target);
        if (t == 2 || t == 7) {
            m_5496_(SoundEvents.f_12208_.m_203334_(), 3.0f, 0.5f);
            m_5496_(SoundEvents.f_215696_, 2.0f, 0.4f);
            DivineLightEntity.burst(level, bodyPoint(0, 1.6, 1.4), facing(), 1.4, 0xFFC23D, 0.2f, 6);
        }
        if (t == STORM_ROAR) {
            m_5496_(SoundEvents.f_12363_, 3.0f, 1.2f);
            m_5496_(SoundEvents.f_12090_, 2.0f, 1.0f);
            tellNearby("message.wukong.lang_li_guhh_baw.storm", ChatFormatting.YELLOW);
            // the sky answers with one column; the marks do the work
            DivineLightEntity.bolt(level, bodyPoint(0, 3.2, 1.0),
                    bodyPoint(0, 18, 2), 0xFFB01E, 0.4f, 10);
        }
        if (t > STORM_ROAR && t <= STORM_LAST_MARK && (t - STORM_ROAR) % 5 == 0) {
            Vec3 at;
            // Even marks aim ahead of the foe by six times its horizontal motion plus a random
            // spread; odd marks, and every mark with no target, land 3 plus a roll of up to 7 away
            // in a random flat direction.
            if (marks % 2 == 0 && target != null) {
                // aim where they are going, with a little spread
                Vec3 lead = target.m_20184_().m_82542_(1, 0, 1).m_82490_(6);
                at = target.m_20182_().m_82549_(lead).m_82520_(
                        (f_19796_.m_188500_() - 0.5) * 1.6, 0, (f_19796_.m_188500_() - 0.5) * 1.6);
            } else {
                Vec3 dir = randomFlat();
                at = m_20182_().m_82549_(dir.m_82490_(3 + f_19796_.m_188500_() * 7));
            }
            Vec3 ground = groundAt(at);
            // When groundAt finds no footing the mark is skipped, but the count still advances, so
            // the alternation continues.
            if (ground != null) LangLiGuhhBawSparkEntity.strike(level, this, ground, 1.1f, 40);
            marks++;
        }
        if (t > STORM_ROAR && t < STORM_TICKS - 16 && t % 10 == 0)
            m_5496_(SoundEvents.f_215690_, 2.0f, 0.45f);
    }

    // ---- tadpoles: short bursts spread around the foe ----

    private void tadpoles(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < KICK_AT - 6) faceFoe(target);
        if (t == KICK_AT - 8) m_5496_(SoundEvents.f_215690_, 3.0f, 0.6f);
        // Bursts fire on ticks 6, 8, 10 and 12, two tadpoles each, so eight in all. They spawn at
        // the mouth's x and z but at her foot height.
        if (t >= KICK_AT - 6 && t <= 12 && t % 2 == 0) {
            // two tadpoles a burst, each within 30° of the foe
            float base = target == null ? m_146908_() : yawTo(target.m_20182_());
            for (int i = 0; i < 2; i++) {
                float spread = (f_19796_.m_188501_() - 0.5f) * 60;
                Vec3 m = mouth();
                Vec3 at = new Vec3(m.f_82479_, m_20186_(), m.f_82481_);
                LangLiGuhhBawSparkEntity.tadpole(level, this, at, base + spread,
                        0.42, true, 50, 0.55f, 15);
            }
            m_5496_(SoundEvents.f_215697_, 1.5f, 1.4f);
            m_5496_(SoundEvents.f_11934_, 0.8f, 1.6f);
        }
    }

    // ---- fan: a sweep trailing pairs of tadpoles ----

    private void fan(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 4) faceFoe(target);
        if (t == 4) {
            m_5496_(SoundEvents.f_12363_, 2.5f, 1.4f);
            tellNearby("message.wukong.lang_li_guhh_baw.tadpoles", ChatFormatting.YELLOW);
        }
        // Steps on every third tick from 6 to 48 make 15 steps and 30 tadpoles.
        if (t >= 6 && t <= 48 && t % 3 == 0) {
            // sweep from -50° to +50° and back, a pair each step
            float phase = (t - 6) / 42f;
            // A triangle wave over 42 ticks: t = 6 gives -50, t = 27 (phase 0.5) gives +50, and t
            // = 48 gives -50 again.
            fanAngle = -50 + 100 * (phase < 0.5f ? phase * 2 : 2 - phase * 2);
            Vec3 m = mouth();
            Vec3 at = new Vec3(m.f_82479_, m_20186_(), m.f_82481_);
            for (int i = 0; i < 2; i++) {
                // The pair sits 6 degrees either side of the sweep angle, each with a random
                // jitter.
                float yaw = m_146908_() + fanAngle + (i == 0 ? -6 : 6)
                        + (f_19796_.m_188501_() - 0.5f) * 8;
                LangLiGuhhBawSparkEntity.tadpole(level, this, at, yaw,
                        0.5, false, 40, 0.45f, 12);
            }
            m_5496_(SoundEvents.f_11934_, 0.8f, 1.3f + f_19796_.m_188501_() * 0.4f);
            level.m_8767_(ParticleTypes.f_175830_, m.f_82479_, m.f_82480_, m.f_82481_,
                    6, 0.3, 0.2, 0.3, 0.2);
        }
    }

    // ---- bombs: five thrown around where the foe is heading ----

    private void bombs(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < BOMB_THROW - 2) faceFoe(target);
        if (t == BOMB_THROW - 10) m_5496_(SoundEvents.f_215690_, 2.5f, 0.5f);
        if (t == BOMB_THROW) {
            Vec3 m = mouth();
            // Aims ahead of the foe by ten times its horizontal motion, or 6 in front of her with
            // no target.
            Vec3 aim = target == null ? m_20182_().m_82549_(facing().m_82490_(6))
                    : target.m_20182_().m_82549_(target.m_20184_().m_82542_(1, 0, 1).m_82490_(10));
            m_5496_(SoundEvents.f_12387_, 2.5f, 0.6f);
            m_5496_(SoundEvents.f_215697_, 2.0f, 0.8f);
            for (int i = 0; i < 5; i++) {
                // the first goes for the foe; the rest land around it
                Vec3 spot = i == 0 ? aim
                        : aim.m_82549_(randomFlat().m_82490_(1.8 + f_19796_.m_188500_() * 2.2));
                Vec3 ground = groundAt(spot);
                // Bomb i gets 12 + 3i as its fourth argument (12, 15, 18, 21, 24). A spot with no
                // ground found is used as it is.
                LangLiGuhhBawSparkEntity.bomb(level, this, m, ground == null ? spot : ground,
                        12 + i * 3, 0.9f, 25);
            }
        }
    }

    // ---- locusts: a ring of locusts released from the mouth ----

    private void locusts(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == LOCUST_RELEASE - 28) {
            m_5496_(SoundEvents.f_11690_, 2.5f, 1.2f);
            m_5496_(SoundEvents.f_215690_, 2.5f, 0.6f);
        }
        if (t >= LOCUST_RELEASE - 28 && t <= LOCUST_RELEASE - 21) {
            // one locust a tick, eight spaced around a circle
            int i = t - (LOCUST_RELEASE - 28);
            Vec3 m = mouth();
            double angle = Math.toRadians(m_146908_() + 90)
                    + i * 6.2831855f / 8.0;
            // The distance cycles 1.8, 2.4, 3.0 with i % 3. The next value works out to 30 - i +
            // 4i = 30 + 3i, from 30 to 51.
            LangLiGuhhBawSparkEntity.locust(level, this, m, angle,
                    1.8 + i % 3 * 0.6, 30 - (t - (LOCUST_RELEASE - 28)) + i * 4, 0.5f, 15);
            level.m_8767_(ParticleTypes.f_175830_, m.f_82479_, m.f_82480_, m.f_82481_,
                    4, 0.2, 0.2, 0.2, 0.2);
        }
    }

    /** Sparks around the body, now and then a small bolt to the ground. */
    private void sparkAround(ServerLevel level, double amount) {
        // amount scales the spark count through an int cast, so 1.0 gives six particles; a roll of
        // m_188503_(3) equal to 0 adds one small bolt to the ground.
        level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.6, m_20189_(),
                (int) (6 * amount), 1.2, 0.9, 1.2, 0.15);
        if (f_19796_.m_188503_(3) == 0) {
            Vec3 from = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.4, 2.0 + f_19796_.m_188500_(),
                    (f_19796_.m_188500_() - 0.5) * 2.0);
            Vec3 to = m_20182_().m_82549_(randomFlat().m_82490_(1.5 + f_19796_.m_188500_()));
            DivineLightEntity.bolt(level, from, to, 0xFFC23D, 0.1f, 3);
        }
    }


    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        if (poise >= 48 && canStagger(getAction())) {
            poise = 0;
            interrupt();
        }
    }

    /**
     * Idle (0), the roar, the paw attacks, the stab, the lick, the storm wind-up, the tadpole spit
     * and the bomb throw can be broken by poise. Jumps, the grab, the swallow and the other spells
     * cannot.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, LEAP_ROAR, SLAP, SWIPE, BACKHAND, STAB,
                 LICK, STORM_PREP, TAD_SPIT, BOMB -> true;
            default -> false;
        };
    }

    /**
     * Drops any swallowed victim without a discharge before the stagger replaces the current
     * stage.
     */
    private void interrupt() {
        release(false);    // drop whatever she has swallowed
        m_20242_(false);
        m_5496_(SoundEvents.f_215693_, 2.5f, 0.45f);
        start(STAGGER, STAGGER_TICKS);
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Interrupts only when the effect was actually applied, is ModEffects.IMMOBILIZED, and
        // stopsWhenBound allows it for the current stage and its stageTime.
        boolean bound = super.m_147207_(effect, source);
        if (bound && effect.m_19544_() == ModEffects.IMMOBILIZED.get()
                && stopsWhenBound(getAction(), stageTime)) {
            interrupt();
        }
        return bound;
    }

    /**
     * The storm wind-up always breaks; the storm breaks only before its roar at tick 12; stab,
     * lick and five-lash break while tongue gives a sample; the grab breaks until tick 34 - 8 =
     * 26.
     */
    public static boolean stopsWhenBound(int action, int t) {
        return switch (action) {
            case STORM_PREP -> true;
            case STORM -> t < STORM_ROAR;
            case STAB, LICK, FIVE -> tongue(action, t) != null;
            case GRAB -> t < GRAB_TICKS - 8;
            default -> false;
        };
    }

    // ==================================================================
    // Shock and tongue strikes
    // ==================================================================

    /** A strike that lands: damage, shock build-up and a spark. */
    public boolean electricHit(LivingEntity living, float strength, float shock,
                               Vec3 away, double push, double lift) {
        // Damage is the f_22281_ attribute value times strength. Shock and sparks are applied only
        // when hurtFoe accepts the hit.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        if (!hurtFoe(living, damage, away, push, lift)) return false;
        addShock(living, shock);
        if (m_9236_() instanceof ServerLevel level)
            level.m_8767_(ParticleTypes.f_175830_, living.m_20185_(), living.m_20227_(0.6),
                    living.m_20189_(), 10, 0.3, 0.4, 0.3, 0.25);
        return true;
    }

    /** Builds up shock on the victim; once it is full, the victim is shocked. */
    public void addShock(LivingEntity living, float amount) {
        // A victim already shocked gains nothing. The amount is scaled by the config's
        // shockBuildup: at 1.0, three stabs of 35 reach 35, 70 and then 105, which triggers the
        // shock, less the 0.25 drained per tick in between.
        if (amount <= 0 || LangLiGuhhBawShock.isShocked(living)) return;
        float level = shockLevels.getOrDefault(living.m_20148_(), 0f)
                + amount * (float) LangLiGuhhBawConfig.shockBuildup();
        if (level >= SHOCK_FULL) {
            // The build-up entry is removed when the shock begins, so after it wears off the
            // victim starts again from zero.
            shockLevels.remove(living.m_20148_());
            LangLiGuhhBawShock.shock(living, LangLiGuhhBawConfig.shockedTicks());
            shocked.put(living.m_20148_(), living);
        } else {
            shockLevels.put(living.m_20148_(), level);
        }
    }

    /** Current shock build-up of the victim, 0..100. */
    public float shockOf(LivingEntity living) {
        return shockLevels.getOrDefault(living.m_20148_(), 0f);
    }

    /** Shock build-up drains over time; shocked victims crackle until the
     *  shock wears off. */
    private void tickShock() {
        // At 0.25 per tick, a build-up of 100 would drain in 400 ticks.
        shockLevels.replaceAll((id, v) -> Math.max(0, v - 0.25f));
        shockLevels.values().removeIf(v -> v <= 0);
        if (m_9236_() instanceof ServerLevel level) {
            Iterator<LivingEntity> it = shocked.values().iterator();
            while (it.hasNext()) {
                LivingEntity living = it.next();
                // Uses an explicit iterator so entries can be removed while walking the map.
                if (!living.m_6084_() || living.m_213877_() || !LangLiGuhhBawShock.isShocked(living)) {
                    it.remove();
                    continue;
                }
                LangLiGuhhBawShock.crackle(level, living);
            }
        }
    }

    /** A paw swipe: a forward cone strike and its trail. */
    private void swipe(ServerLevel level, double reach, double halfAngle,
                       float strength, boolean fromRight) {
        // The cone strike comes first; the rest is the visual arc, which begins on the right or
        // left edge of the cone according to fromRight, with its normal flipped to match.
        strike(reach, halfAngle, strength, 0.6, 0.15);
        Vec3 forward = facing();
        Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        Vec3 right = left.m_82548_();
        double h = Math.toRadians(halfAngle);
        Vec3 center = m_20182_().m_82520_(0, 1.1, 0).m_82549_(forward.m_82490_(0.4));
        Vec3 start = forward.m_82490_(Math.cos(h)).m_82549_((fromRight ? right : left).m_82490_(Math.sin(h)));
        Vec3 normal = new Vec3(0, fromRight ? 1 : -1, 0);
        DivineLightEntity.arc(level, center, normal, start, 2 * h, reach * 0.85, 0.5f, 0xFFEDB0, 8);
        for (int i = 0; i < 3; i++) {
            Vec3 dir = forward.m_82524_((float) ((i - 1) * h * 0.6));
            Vec3 p = center.m_82549_(dir.m_82490_(reach * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123769_, p.f_82479_, m_20186_() + 0.2, p.f_82481_,
                    10, 0.5, 0.1, 0.5, 0.2);
        }
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.55f);
        m_5496_(SoundEvents.f_12357_, 1.2f, 0.9f);
    }

    /** An impact on the ground at a point - slap or landing. A positive
     *  {@code ringRadius} also sends out a shockwave ring. */
    private void slam(ServerLevel level, Vec3 at, double radius, float strength,
                      double lift, double ringRadius) {
        // Without ground within groundAt's range the slam lands at the given point. Strike, splash
        // and cracks share the radius, and the ring deals 0.45 of the f_22281_ value.
        Vec3 ground = groundAt(at);
        Vec3 spot = ground == null ? at : ground;
        strikeAround(spot, radius, strength, 0.7, lift);
        splash(level, spot, radius);
        groundCrack(level, spot, radius);
        m_5496_(SoundEvents.f_11913_, 1.3f, 0.6f);
        m_5496_(SoundEvents.f_12278_, 2.0f, 0.5f);
        if (ringRadius > 0)
            ShockwaveEntity.ring(level, this, spot, ringRadius,
                    (float) m_21133_(Attributes.f_22281_) * 0.45f);
    }

    // ==================================================================
    // Spectacle
    // ==================================================================

    private void splash(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (60 * size), size * 0.6, 0.4, size * 0.6, 0.35);
        level.m_8767_(ParticleTypes.f_123804_, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_,
                (int) (14 * size), size * 0.5, 0.8, size * 0.5, 0);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * size), size * 0.5, 0.2, size * 0.5, 0.04);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0),
                new Vec3(0, 1, 0), size * 1.2, SPLASH_COLOR, 0.3f, 7);
        groundCrack(level, at, size * 0.6);
    }

    @Nullable
    private Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()) continue;
            if (m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_())
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
        }
        return null;
    }

    // ==================================================================
    // Interactions with the base class
    // ==================================================================

    /** Her own follow-up strikes are not blocked by the invulnerability
     *  left by her previous hit. */
    @Override
    protected boolean hurtFoe(LivingEntity living, float damage, Vec3 away, double push, double lift) {
        // The reset applies only when f_19802_ is above 10 and m_7639_ of the victim's last damage
        // source is this boss; hits from others keep their protection.
        if (living.f_19802_ > 10) {
            var last = living.m_21225_();
            if (last != null && last.m_7639_() == this) living.f_19802_ = 0;
        }
        return super.hurtFoe(living, damage, away, push, lift);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        release(false);
        for (LangLiGuhhBawSparkEntity spark : level.m_6443_(LangLiGuhhBawSparkEntity.class,
                m_20191_().m_82400_(64), s -> s.ownedBy(this)))
            spark.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saving the flag lets a boss saved before its first decision still open with the
        // five-lash after loading.
        super.m_7380_(tag);
        tag.m_128379_("IntroPending", introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        introPending = tag.m_128471_("IntroPending");
    }

    // ==================================================================
    // Sound
    // ==================================================================

    protected SoundEvent m_7515_() {
        return SoundEvents.f_215690_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_215693_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_215691_;
    }

    @Override
    public float m_6100_() {
        // Pitch varies from 0.5 upward by up to 0.1 times a roll.
        return 0.5f + f_19796_.m_188501_() * 0.1f;
    }

    protected float m_6121_() {
        return 2.5f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_215696_, 1.6f, 0.5f);
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        // cannot be pushed while acting
        return getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // she does not push players around
        if (!(entity instanceof Player)) super.m_7324_(entity);
    }
}

/*
 * Runs a multipart boss on top of ChapterBossEntity, with a head part and four tail parts. Each
 * m_8119_ call eases the tail yaw after f_20883_ and moves the parts. On the client it also draws
 * particles from charge curves keyed to the synced action age. On the server, checkPhases plays
 * the intro and the drum phase, and otherwise chooseMove rolls a weighted move from gap and angle.
 * whileActing then runs that move's script by its tick t, and finishAction chains follow-ups such
 * as charge, leap, landing and sweep. Lightning blows pass through hurtFoe, which adds a bonus
 * against victims that shock has marked in their persistent data, while damage taken builds a
 * poise that can force a stagger.
 */
package com.elneren.wukong.boss.blackloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.PartEntity;

import org.joml.Vector3f;

/**
 * The Black Loong boss: a wide body with a head part and a four-segment tail
 * that trails behind on turns ({@link #swingTail}), a set of lightning mace
 * moves, a drum phase at two health thresholds, and a stagger when enough
 * damage piles up.
 */
public class BlackLoongEntity extends ChapterBossEntity {

    // ===== ACTIONS =======================================================

    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 4.6F;

    /**
     * Action ids run from 1 to 17. startMove treats a getAction() of 0 as idle, which is why
     * ACTION_COUNT is 18 rather than 17.
     */
    public static final int INTRO = 1;
    public static final int COMBO2 = 2;
    public static final int COMBO3 = 3;
    public static final int LEAP_CHARGE = 4;
    public static final int LEAP_AIR = 5;
    public static final int LEAP_LAND = 6;
    public static final int LEAP_SWEEP = 7;
    public static final int CLASH = 8;
    public static final int WAR_CRY = 9;
    public static final int BALLS = 10;
    public static final int HAMMER = 11;
    public static final int SLAM_COMBO = 12;
    /** a swirling sandstorm that ends in a lightning blast */
    public static final int SANDSTORM = 13;
    public static final int DRUMS_ROAR = 14;
    public static final int DRUMS = 15;
    public static final int DRUMS_FINAL = 16;
    /** stunned after enough damage piles up */
    public static final int STAGGER = 17;
    public static final int ACTION_COUNT = 18;

    /**
     * These are exactly the nine ids startMove accepts. The intro, the leap follow-ups, the drum
     * actions and STAGGER are started instead through checkPhases, beginDrums, beginLeap, land,
     * finishAction and stagger.
     */
    public static final int[] MOVES = {COMBO2, COMBO3, LEAP_CHARGE, CLASH, WAR_CRY, BALLS, HAMMER, SLAM_COMBO, SANDSTORM};

    // move timings, ticks
    public static final int INTRO_TICKS = 56;
    /**
     * Each *_TICKS value is the action's length, and each HIT, HITS or SLAMS value is the tick t
     * inside it when a stroke lands. combo, slamCombo and balls derive their stepping and facing
     * windows from these arrays, so moving a hit also moves those windows.
     */
    public static final int COMBO2_TICKS = 50;
    public static final int[] COMBO2_HITS = {16, 30};
    public static final int COMBO3_TICKS = 70;
    public static final int[] COMBO3_HITS = {16, 29, 46};
    public static final int LEAP_CHARGE_TICKS = 24;
    public static final int LEAP_LAND_TICKS = 30;
    public static final int LEAP_SWEEP_TICKS = 32;
    public static final int LEAP_SWEEP_HIT = 15;
    public static final int CLASH_TICKS = 46;
    public static final int CLASH_HIT = 22;
    public static final int WAR_CRY_TICKS = 64;
    public static final int[] WAR_CRY_HITS = {16, 30, 44};
    public static final int BALLS_TICKS = 88;
    public static final int[] BALLS_SLAMS = {18, 38};
    public static final int BALLS_CLAP = 58;
    public static final int HAMMER_TICKS = 46;
    public static final int HAMMER_HIT = 20;
    public static final int SLAM_COMBO_TICKS = 84;
    public static final int[] SLAM_COMBO_HITS = {14, 26, 38};
    public static final int SLAM_COMBO_FINAL = 58;

    /**
     * Inside SANDSTORM the pull runs from STORM_FROM up to, but not including, STORM_TO. The blast
     * lands at STORM_BLAST and the aftershock ring at STORM_AFTERSHOCK. stormRadius reaches
     * STORM_RADIUS 44 ticks after STORM_FROM, that is at t = 60.
     */
    public static final int SANDSTORM_TICKS = 118;
    public static final int STORM_FROM = 16;
    public static final int STORM_TO = 82;
    public static final int STORM_BLAST = 94;
    public static final int STORM_AFTERSHOCK = 98;
    public static final double STORM_RADIUS = 9.0;

    public static final int DRUMS_ROAR_TICKS = 44;
    public static final int DRUMS_TICKS = 86;
    /**
     * Beats alternate between the left mace (even index) and the right mace. A wind-up sound plays
     * six ticks before each beat, so at t = 38 a beat and the wind-up for the beat at 44 fall on
     * the same tick.
     */
    public static final int[] DRUM_BEATS = {10, 26, 38, 44, 62, 70};
    public static final int DRUMS_FINAL_TICKS = 62;
    /**
     * In DRUMS_FINAL the maces are driven in at t = 16 and draw in lightning until t = 38. At 38
     * they are torn out, and bodyCharge begins its 14-tick fade from that same tick.
     */
    public static final int DRUMS_DRIVEN = 16;
    public static final int DRUMS_TORN_OUT = 38;

    public static final int STAGGER_TICKS = 32;

    // ===== geometry ======================================================

    public static final int PART_HEAD = 0;
    /** first tail segment; tail part i = PART_TAIL + i */
    public static final int PART_TAIL = 1;
    /**
     * PARTS is 5: the head at index 0 and tail segments at 1 to 4. The constructor, placeParts and
     * the m_20234_ override all index the parts array through these constants.
     */
    public static final int TAIL_PARTS = 4;
    public static final int PARTS = PART_TAIL + TAIL_PARTS;

    /** distance along the tail from its root to each segment's center */
    private static final double[] TAIL_ALONG = {1.0, 2.2, 3.4, 4.6};
    /**
     * Segment sizes taper from root to tip. TAIL_HEIGHT is the lift placeParts adds above the tail
     * path for each segment's center.
     */
    private static final float[] TAIL_SIZE = {1.15F, 1.0F, 0.85F, 0.7F};
    private static final double[] TAIL_HEIGHT = {1.55, 0.95, 0.55, 0.45};
    /** where the tail attaches, in body space */
    public static final double TAIL_ROOT_UP = 2.0;
    public static final double TAIL_ROOT_BACK = 0.8;
    /**
     * The distance over which tailPoint ramps the bend up to its full value. m_6921_ also treats
     * the point at this distance as the tail tip.
     */
    public static final double TAIL_LENGTH = 5.6;

    /** lightning colors (0xE8F2FF, 0x9CC8FF) */
    public static final int LIGHTNING = 0xE8F2FF;
    public static final int LIGHTNING_BLUE = 0x9CC8FF;

    /**
     * Two dust shades that the client storm and the server sandstorm both alternate by loop index
     * parity.
     */
    private static final DustParticleOptions SAND = new DustParticleOptions(new Vector3f(0.78F, 0.60F, 0.36F), 1.8F);
    private static final DustParticleOptions SAND_DARK = new DustParticleOptions(new Vector3f(0.60F, 0.44F, 0.25F), 1.5F);

    // ===== state =========================================================

    private final BlackLoongPart[] parts;
    /**
     * tailYaw is the current tail yaw and tailYawO the previous one; tailBend blends them with
     * partialTick. tailReady makes the first swingTail call seed both from f_20883_, so the tail
     * does not sweep in from yaw 0.
     */
    private float tailYaw;
    private float tailYawO;
    private boolean tailReady;
    /**
     * -1 matches no move id, so nothing is excluded before the first pick.
     */
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest. breather clears it once it reaches 3.
     */
    private int movesSinceBreather;
    /**
     * Set by m_6518_ and consumed by the next checkPhases call, which starts INTRO facing that
     * call's target.
     */
    private boolean introPending;
    /**
     * Damage taken, minus 0.3 per tickCooldowns call. Reaching a fifth of m_21233_ triggers a
     * stagger if canStagger allows it.
     */
    private float poise;
    private int staggerCooldown;
    /**
     * Starts at 160 and is reset to 420 by every SANDSTORM. chooseMove offers SANDSTORM only while
     * this is 0.
     */
    private int stormCooldown = 160;

    // ===== lightning marks ===============================================

    private static final String SHOCK = "wukong.blackLoongShock";
    private static final String SHOCK_AT = "wukong.blackLoongShockAt";
    public static final String SHOCKED_UNTIL = "wukong.blackLoongShocked";
    /** damage multiplier against a shocked victim */
    public static final float SHOCK_BONUS = 1.25F;

    /**
     * The most degrees faceTowards turns per call.
     */
    private static final float TURN = 13.0F;

    public BlackLoongEntity(EntityType<? extends BlackLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.5F);
        this.f_21364_ = 320;
        // The head comes first, then the tail segments tail1 to tail4, each with equal width and
        // height taken from TAIL_SIZE. The reservation below works like this: with the counter at
        // N, getAndAdd(6) leaves it at N + 6. The boss takes N + 1, and the override hands the
        // parts N + 2 to N + 6, so no later entity collides with them.
        parts = new BlackLoongPart[PARTS];
        parts[PART_HEAD] = new BlackLoongPart(this, PART_HEAD, "head", 1.5F, 1.5F);
        for (int i = 0; i < TAIL_PARTS; i++) {
            parts[PART_TAIL + i] = new BlackLoongPart(this, PART_TAIL + i, "tail" + (i + 1), TAIL_SIZE[i], TAIL_SIZE[i]);
        }
        // the parts want ids above the boss's, reserved before any are spawned
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The f_22281_ value of 21 is the number lightningBlow multiplies by its strength. The
        // f_22276_ value is 640.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 640.0D)
                .m_22268_(Attributes.f_22281_, 21.0D)
                .m_22268_(Attributes.f_22284_, 9.0D)
                .m_22268_(Attributes.f_22285_, 3.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return BlackLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return BlackLoongConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only INTRO answers true. The drums, the sandstorm and STAGGER all answer false.
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 3.6D;
    }

    @Override
    protected double walkSpeed() {
        return 1.0D;
    }

    @Override
    protected double runSpeed() {
        return 1.25D;
    }

    // ===== spawn =========================================================

    /** A freshly spawned boss opens with the intro. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only sets a flag. The intro itself starts in checkPhases, which has a target to face.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ===== multipart =====================================================

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // Returns the same array placeParts repositions, without copying it.
        return parts;
    }

    public BlackLoongPart[] parts() {
        return parts;
    }

    /** The parts claim consecutive ids above the boss's, so they move along with it. */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // The null check covers any call made before the constructor has filled parts. Once parts
        // exist, an id of 100 here gives the head 101 and the tail segments 102 to 105.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                parts[i].m_20234_(id + i + 1);
            }
        }
    }

    // ===== keeping together ==============================================

    @Override
    public void m_8119_() {
        // super runs first so the tail and the parts follow this call's body yaw and position.
        // swingTail must come before placeParts because tailPoint reads the tail yaw it just
        // updated.
        super.m_8119_();
        swingTail();
        placeParts();
        // clientEffects reads actionAge and spawns particles, so it runs only on the client side.
        if (m_9236_().f_46443_) {
            clientEffects();
        }
    }

    /**
     * The tail eases toward the body's yaw, so it lags behind on turns,
     * but never more than 75 degrees.
     */
    private void swingTail() {
        // On the first call both yaws start equal to f_20883_, so the first tailBend is 0.
        if (!tailReady) {
            tailYaw = f_20883_;
            tailYawO = f_20883_;
            tailReady = true;
        }
        // The old value is saved before moving, so tailBend can interpolate between the two. The
        // step is 16% of the wrapped gap, capped at 10 degrees. A gap of 30 moves the tail 4.8
        // degrees; a gap of 90 moves it 10 degrees.
        tailYawO = tailYaw;
        float diff = Mth.m_14177_(f_20883_ - tailYaw);
        tailYaw += Mth.m_14036_(diff * 0.16F, -10.0F, 10.0F);
        // The 75-degree limit is applied after the eased step. For example, with f_20883_ at 0 and
        // tailYaw at -90, diff is 90 and the step makes the tail -80. That is still 80 degrees
        // off, so tailYaw is pinned to 0 - 1 * 75 = -75.
        if (Math.abs(Mth.m_14177_(f_20883_ - tailYaw)) > 75.0F) {
            tailYaw = f_20883_ - Math.signum(diff) * 75.0F;
        }
    }

    /** Tail-versus-body lean at a moment, degrees. */
    public float tailBend(float partialTick) {
        // Both yaws are interpolated with partialTick before they are subtracted, and the
        // difference is wrapped the same way as in swingTail. A positive result means the body yaw
        // is ahead of the tail.
        float tail = Mth.m_14189_(partialTick, tailYawO, tailYaw);
        float bodyYaw = Mth.m_14189_(partialTick, f_20884_, f_20883_);
        return Mth.m_14177_(bodyYaw - tail);
    }

    /** A point `along` blocks behind the tail root, following the bent tail. */
    public Vec3 tailPoint(double along, double up) {
        // The root sits TAIL_ROOT_BACK behind the body at bodyPoint height 0. The bend is read at
        // partialTick 1, so the server and the part positions use the newest tailYaw.
        Vec3 root = bodyPoint(0.0D, 0.0D, -TAIL_ROOT_BACK);
        double bend = tailBend(1.0F);
        Vec3 at = root;
        double step = 0.25D;
        // The path is walked in 0.25-block steps, each aimed at the yaw of its own midpoint, so
        // the bend grows from 0 at the root to the full tailBend at TAIL_LENGTH. For along 1.0 the
        // four midpoints 0.125 to 0.875 use about 2%, 7%, 11% and 16% of the bend. For along 2.2,
        // eight full steps reach 2.0 and a last step of 0.2 finishes the path.
        for (double s = 0.0D; s < along; s += step) {
            double yaw = f_20883_ - bend * Math.min(1.0D, (s + step * 0.5D) / TAIL_LENGTH);
            Vec3 back = Vec3.m_82498_(0.0F, (float) yaw).m_82490_(-1.0D);
            at = at.m_82549_(back.m_82490_(Math.min(step, along - s)));
        }
        // up is added once at the end, so the walked path itself stays at the root's height.
        return at.m_82520_(0.0D, up, 0.0D);
    }

    private void placeParts() {
        // The tip segment sits 4.6 along, which is 1.0 short of TAIL_LENGTH, so it uses only part
        // of the full bend.
        parts[PART_HEAD].placeAt(headPoint());
        for (int i = 0; i < TAIL_PARTS; i++) {
            parts[PART_TAIL + i].placeAt(tailPoint(TAIL_ALONG[i], TAIL_HEIGHT[i]));
        }
    }

    /** Where the head sits this tick: high and forward unless an action moves it. */
    public Vec3 headPoint() {
        int action = getAction();
        float t = moveAge();
        double up = 3.75D;
        double forward = 1.75D;
        // The default head sits 3.75 up and 1.75 forward. INTRO and DRUMS_ROAR lift it to as much
        // as 4.6 through the window. The leap actions lower it to 2.9 and push it to 1.9 forward,
        // and STAGGER pulls it back to 1.2.
        switch (action) {
            case INTRO, DRUMS_ROAR -> {
                up = 4.2D + 0.4D * window(t, 8.0F, 16.0F, 34.0F, 42.0F); // rears up for the roar
                forward = 1.4D;
            }
            case LEAP_CHARGE, LEAP_LAND -> {
                up = 2.9D; // drops low for the leap
                forward = 1.9D;
            }
            case STAGGER -> forward = 1.2D;
            default -> {}
        }
        // Checked after the switch, so the dying pose overrides any action pose.
        if (f_20919_ > 0) { // sinks while dying
            up = 2.0D;
            forward = 2.3D;
        }
        return bodyPoint(0.0D, up, forward);
    }

    /** Clock for animation curves: the synced action age on the client, stageTime on the server. */
    public float moveAge() {
        // The client has only the synced action age, while the server counts stageTime. Headpoints
        // and curves therefore line up only as far as those two clocks agree.
        return m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    @Override
    public AABB m_6921_() {
        // body and tail in one box, so the tail is not culled from view
        AABB box = m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
        // Grows the box by 4, 2 and 4, then unions it with a 2-block cube around the tail tip. A
        // tail swung far to one side stays inside the box that way.
        return box.m_82367_(new AABB(tailPoint(TAIL_LENGTH, 0.5D), tailPoint(TAIL_LENGTH, 0.5D)).m_82400_(2.0D));
    }

    // ===== animation curves ==============================================

    /** Trapezoid: 0 until a, ramps to 1 by b, holds until c, falls to 0 by d. */
    public static float window(float t, float a, float b, float c, float d) {
        // For example, window(t, 8, 16, 34, 42) gives 0 at t = 8, 0.5 at t = 12, 1 from 16 to 34,
        // 0.5 at 38, and 0 from 42 on. The ends a and d are exclusive, so b equal to a still
        // starts at 0.
        if (t <= a || t >= d) {
            return 0.0F;
        }
        if (t < b) {
            return smooth((t - a) / (b - a));
        }
        if (t <= c) {
            return 1.0F;
        }
        return 1.0F - smooth((t - c) / (d - c));
    }

    public static float smooth(float f) {
        // The input is clamped to 0..1 first, so callers may pass values outside that range. For
        // example, 0.25 gives 0.0625 * 2.5 = 0.15625, and 0.5 gives exactly 0.5.
        f = Mth.m_14036_(f, 0.0F, 1.0F);
        return f * f * (3.0F - 2.0F * f);
    }

    /** How charged each mace is this tick, 0..1, one value per side. */
    public float[] maceCharge(float t) {
        // Index 0 is the side clientEffects draws at x = -1.6, and index 1 the side at +1.6. The
        // one-sided moves LEAP_SWEEP and HAMMER charge only index 0, with HAMMER keeping a faint
        // 0.15 on the other side.
        return switch (getAction()) {
            case INTRO -> both(window(t, 18.0F, 26.0F, 44.0F, 52.0F));
            case COMBO2 -> both(window(t, 2.0F, 8.0F, 32.0F, 40.0F));
            case COMBO3 -> both(window(t, 2.0F, 8.0F, 48.0F, 56.0F));
            case LEAP_CHARGE -> both(window(t, 0.0F, 10.0F, 30.0F, 40.0F));
            case LEAP_AIR -> both(1.0F);
            // a = -1 and b = 0 make t = 0 already fall on the flat top, so the maces are fully
            // charged from the landing tick and fade between ticks 4 and 18.
            case LEAP_LAND -> both(window(t, -1.0F, 0.0F, 4.0F, 18.0F));
            case LEAP_SWEEP -> new float[] {window(t, 2.0F, 10.0F, 18.0F, 26.0F), 0.0F};
            case CLASH -> both(window(t, 2.0F, 18.0F, 24.0F, 34.0F));
            case WAR_CRY -> both(window(t, 2.0F, 12.0F, 46.0F, 56.0F));
            // Each mace charges before its own slam, left at 18 and right at 38. Both then share
            // the 44 to 70 window around the clap at 58.
            case BALLS -> new float[] {
                    Math.max(window(t, 2.0F, 14.0F, 18.0F, 26.0F), window(t, 44.0F, 54.0F, 60.0F, 70.0F)),
                    Math.max(window(t, 22.0F, 34.0F, 38.0F, 46.0F), window(t, 44.0F, 54.0F, 60.0F, 70.0F))
            };
            case HAMMER -> new float[] {window(t, 2.0F, 16.0F, 22.0F, 32.0F), 0.15F};
            case SLAM_COMBO -> both(Math.max(0.45F * window(t, 4.0F, 10.0F, 38.0F, 44.0F),
                    window(t, 44.0F, 54.0F, 60.0F, 70.0F)));
            case SANDSTORM -> both(Math.max(0.6F * window(t, 16.0F, 26.0F, 82.0F, 86.0F),
                    window(t, 82.0F, 90.0F, 96.0F, 106.0F)));
            case DRUMS_ROAR -> both(window(t, 8.0F, 30.0F, 50.0F, 60.0F));
            case DRUMS -> both(1.0F);
            // Held at 1 until t = 42. From there the window's falling edge takes it to 0 by t =
            // 54.
            case DRUMS_FINAL -> both(t < 42.0F ? 1.0F : window(t, -1.0F, 0.0F, 42.0F, 54.0F));
            default -> both(0.0F);
        };
    }

    private static float[] both(float v) {
        return new float[] {v, v};
    }

    /** How strongly the body crackles with lightning this tick, 0..1. */
    public float bodyCharge(float t) {
        return switch (getAction()) {
            case INTRO -> 0.6F * window(t, 20.0F, 28.0F, 40.0F, 50.0F);
            case SANDSTORM -> 0.5F * window(t, 82.0F, 88.0F, 94.0F, 102.0F);
            case DRUMS_ROAR -> window(t, 10.0F, 26.0F, 60.0F, 70.0F);
            case DRUMS -> 0.75F;
            // Fades over the 14 ticks after DRUMS_TORN_OUT. At t = 45 the fraction is 0.5, giving
            // 0.375, and from t = 52 on smooth clamps to 1, giving 0.
            case DRUMS_FINAL -> t < DRUMS_TORN_OUT ? 0.75F
                    : 0.75F * (1.0F - smooth((t - DRUMS_TORN_OUT) / 14.0F));
            default -> 0.0F;
        };
    }

    /** How much sandstorm is up this tick, 0..1. */
    public float stormAmount(float t) {
        if (getAction() != SANDSTORM) {
            return 0.0F;
        }
        // Zero outside SANDSTORM. The storm rises from t = 12 to 46, holds through the blast, and
        // clears by t = 114, four ticks before the action ends.
        return window(t, 12.0F, 46.0F, 94.0F, 114.0F);
    }

    /** The storm widens from 2 blocks to its full radius. */
    public double stormRadius(float t) {
        // Before STORM_FROM, smooth clamps the input to 0, giving 2. At t = 38 the radius is 2 + 7
        // * 0.5 = 5.5, and from t = 60 on it stays at 9.
        return 2.0D + (STORM_RADIUS - 2.0D) * smooth((t - STORM_FROM) / 44.0F);
    }

    private void clientEffects() {
        // actionAge(0) is the same clock moveAge uses on the client, so these effects agree with
        // headPoint.
        float t = actionAge(0.0F);
        float[] charge = maceCharge(t);
        // sparks around each charged mace
        for (int side = 0; side < 2; side++) {
            // Sides charged at 0.3 or less spawn nothing. Above that, a random draw is compared
            // against charge * 0.8, so even a full charge does not spark on every call.
            if (charge[side] > 0.3F && f_19796_.m_188501_() < charge[side] * 0.8F) {
                Vec3 at = bodyPoint(side == 0 ? -1.6D : 1.6D,
                        1.0D + f_19796_.m_188500_() * 1.5D, 1.0D + f_19796_.m_188500_() * 1.4D);
                m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                        f_19796_.m_188583_() * 0.1D, 0.05D, f_19796_.m_188583_() * 0.1D);
            }
        }
        // and on the body
        float body = bodyCharge(t);
        if (body > 0.2F && f_19796_.m_188501_() < body) {
            Vec3 at = bodyPoint(f_19796_.m_188583_() * 0.9D, 1.2D + f_19796_.m_188500_() * 3.2D, f_19796_.m_188583_() * 0.6D);
            m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 0.0D, 0.08D, 0.0D);
        }
        float storm = stormAmount(t);
        // The particle count is the truncation of 4 * storm. Amounts from 0.05 up to 0.25
        // therefore pass the check but spawn 0 particles, while a full storm spawns 4 per call.
        if (storm > 0.05F) {
            double radius = stormRadius(t);
            int count = (int) (4.0F * storm);
            for (int i = 0; i < count; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
                double d = f_19796_.m_188500_() * radius;
                double x = m_20185_() + Math.cos(angle) * d;
                double z = m_20189_() + Math.sin(angle) * d;
                m_9236_().m_7106_(i % 2 == 0 ? SAND : SAND_DARK, x, m_20186_() + f_19796_.m_188500_() * 4.0D, z, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    // ===== lightning marks ===============================================

    public boolean isShocked(LivingEntity victim) {
        // The victim counts as shocked while its stored SHOCKED_UNTIL lies strictly after the
        // level's m_46467_ value, and that value is the one shock writes.
        return victim.getPersistentData().m_128454_(SHOCKED_UNTIL) > m_9236_().m_46467_();
    }

    /** Shocked victims take extra damage, unless they are immune to thunder. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // With the f_22281_ value of 21 and a strength of 0.9, a blow is 18.9, or 23.625 against a
        // shocked victim. Thunder-immune victims never get the bonus, even if an old mark remains.
        boolean blackened = isShocked(victim) && !FormLogic.thunderImmune(victim);
        return super.hurtFoe(victim, blackened ? damage * SHOCK_BONUS : damage, away, push, lift);
    }

    /** A blow scaled from attack damage that also leaves a shock mark when it lands. */
    public boolean lightningBlow(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        // shock runs only when hurtFoe returns true, so a refused blow adds no mark.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        if (hurtFoe(victim, damage, away, push, lift)) {
            shock(victim);
            return true;
        }
        return false;
    }

    /** Lightning blow on every foe within {@code radius} of a point, counted horizontally. */
    public int zap(Vec3 center, double radius, float strength, double push, double lift) {
        int count = 0;
        // The box is a quick filter; the real test is a horizontal circle widened by half the
        // victim's width. The squared distance is taken at the candidate's own height, so height
        // matters only through the box's 3.5. For example, radius 3 and width 0.6 allow a squared
        // distance up to 10.89.
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5D, 3.5D, radius + 0.5D),
                candidate -> isFoe(candidate)
                        && candidate.m_20275_(center.f_82479_, candidate.m_20186_(), center.f_82481_)
                        <= (radius + candidate.m_20205_() * 0.5D) * (radius + candidate.m_20205_() * 0.5D))) {
            // Knockback points from the center to the victim, including any height difference.
            if (lightningBlow(victim, strength, victim.m_20182_().m_82546_(center), push, lift)) {
                count++;
            }
        }
        return count;
    }

    /** Lightning blow on every foe within {@code reach} inside a cone of {@code halfAngle} degrees ahead. */
    private int zapFront(double reach, double halfAngle, float strength, double push, double lift) {
        // The box allows reach plus 1 around the body. The checks below then narrow that to a
        // horizontal reach, a height band from 2.5 below to one block above m_20206_, and the
        // cone.
        Vec3 facing = facing();
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // The reach is measured to the victim's near edge, horizontally. With reach 7.5, a
            // victim of width 0.6 counts until its center is 7.8 away.
            if (flat.m_82553_() - victim.m_20205_() * 0.5D > reach || to.f_82480_ > m_20206_() + 1.0D
                    || to.f_82480_ < -2.5D) {
                continue;
            }
            // anyone standing right at the feet counts as in front
            if (flat.m_82556_() > 0.5D
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1.0D, 1.0D))) > halfAngle) {
                // Reached only for victims more than about 0.71 blocks away (squared distance 0.5)
                // whose direction lies more than halfAngle from facing. With a halfAngle of 60,
                // that means any dot product below 0.5.
                continue;
            }
            if (lightningBlow(victim, strength, flat, push, lift)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each landed lightning blow adds a mark; marks start over after 200 ticks
     * without a hit, and the third mark shocks the victim for 120 ticks.
     */
    private void shock(LivingEntity victim) {
        // Disabled by config or thunder immunity, a blow leaves the counter and timestamp
        // untouched.
        if (!BlackLoongConfig.shock() || FormLogic.thunderImmune(victim)) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = m_9236_().m_46467_();
        // The 200-tick window is measured from the latest mark, because SHOCK_AT is rewritten on
        // every landed blow. Hits at times 0, 150 and 300 build counts 1, 2 and 3, shocking the
        // victim until 420. A gap of 201 ticks starts over at 1.
        int count = now - data.m_128454_(SHOCK_AT) > 200L ? 1 : data.m_128451_(SHOCK) + 1;
        data.m_128356_(SHOCK_AT, now);
        // The third mark resets the count to 0. Another three marks, even during a shock, set a
        // fresh 120-tick deadline.
        if (count >= 3) {
            count = 0;
            data.m_128356_(SHOCKED_UNTIL, now + 120L);
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(),
                        30, 0.4D, 0.6D, 0.4D, 0.2D);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.wukong.black_loong.shocked")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        }
        // Written last, so the reset to 0 is what gets stored after a shock.
        data.m_128405_(SHOCK, count);
    }

    /** A lightning strike at a point: a bolt from above, forks to the ground, a ring, a flash and thunder. */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts) {
        // The main bolt always drops from 5 + radius above a slightly jittered point. The loop
        // below adds bolts - 1 forks, so a bolts value of 1 gives the main bolt alone.
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // the main bolt, from above down to the point
        DivineLightEntity.bolt(level, at.m_82520_(f_19796_.m_188583_() * 0.4D, 5.0D + radius,
                f_19796_.m_188583_() * 0.4D), at, LIGHTNING, 0.45F, 8);
        // the remaining bolts fork from just above the point out to the ground
        for (int i = 1; i < bolts; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
            // Each fork ends on the point's own height, between 40% and 100% of radius away in a
            // random direction.
            double d = radius * (0.4D + f_19796_.m_188500_() * 0.6D);
            Vec3 end = at.m_82520_(Math.cos(angle) * d, 0.0D, Math.sin(angle) * d);
            DivineLightEntity.bolt(level, at.m_82520_(0.0D, 0.6D, 0.0D), end, LIGHTNING, 0.3F, 7);
        }
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.15D, 0.0D), up,
                radius, LIGHTNING_BLUE, 0.6F, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        // Particle counts and spreads scale with radius. A radius of 3.5 sends 49 sparks and 17 of
        // the other particle.
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                (int) (14.0D * radius), radius * 0.5D, 0.4D, radius * 0.5D, 0.3D);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_,
                (int) (5.0D * radius), radius * 0.4D, 0.4D, radius * 0.4D, 0.12D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12089_, SoundSource.HOSTILE, 1.2F + 0.1F * (float) radius, 1.2F);
    }

    /** A mace hitting the ground: dust, a crack, block debris and, optionally, lightning. */
    private void maceImpact(ServerLevel level, Vec3 at, double size, boolean lightning) {
        // The dust and crack come first. The debris uses the block state half a block below the
        // point and is skipped when m_60795_ holds for it.
        dustBurst(level, at, size);
        groundCrack(level, at, size);
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, (int) (20.0D * size), size * 0.4D, 0.5D, size * 0.4D, 0.4D);
        }
        if (lightning) {
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                    (int) (10.0D * size), size * 0.4D, 0.3D, size * 0.4D, 0.25D);
            DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.12D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    size * 1.2D, LIGHTNING_BLUE, 0.4F, 8);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 0.7F + 0.15F * (float) size, 0.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_,
                SoundSource.HOSTILE, 0.8F, 0.5F);
    }

    /** The point dropped onto the floor, searching down from two blocks above the feet. */
    private Vec3 onGround(Vec3 at) {
        // groundY searches seven levels, from the floor of feet Y + 2 down six blocks. If none has
        // a collision shape, the point falls back to the boss's own feet Y, so strikes stay level
        // even over a gap.
        return new Vec3(at.f_82479_, groundY(m_9236_(), at.f_82479_, at.f_82481_,
                m_20186_() + 2.0D, 6, m_20186_()), at.f_82481_);
    }

    /** Short bolts crackling out of a mace. */
    private void maceBolts(ServerLevel level, Vec3 head, int count) {
        for (int i = 0; i < count; i++) {
            // Each short bolt leaves the mace in a random direction, its height component scaled
            // by 0.6 and the whole normalized. It reaches 0.9 to 1.8 blocks, and the call adds
            // four sparks per bolt.
            Vec3 dir = new Vec3(f_19796_.m_188583_(), f_19796_.m_188583_() * 0.6D, f_19796_.m_188583_()).m_82541_();
            DivineLightEntity.bolt(level, head, head.m_82549_(dir.m_82490_(0.9D + f_19796_.m_188500_() * 0.9D)),
                    LIGHTNING, 0.18F, 4);
        }
        level.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_,
                4 * count, 0.4D, 0.4D, 0.4D, 0.12D);
    }

    // ===== stagger =======================================================

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds its amount to poise, even while canStagger refuses.
        poise += amount;
        // With m_21233_ at 640 the threshold is 128. Because poise drains 0.3 per tickCooldowns
        // call, damage spread out over time counts for less.
        if (poise >= m_21233_() * 0.2F && canStagger()) {
            stagger();
        }
    }

    private boolean canStagger() {
        int action = getAction();
        // Staggering needs the cooldown at 0 and m_20096_ true. It is ruled out during the intro,
        // the three drum actions, the leap in the air and an ongoing stagger.
        return staggerCooldown == 0 && m_20096_()
                && action != INTRO && action != DRUMS_ROAR && action != DRUMS
                && action != DRUMS_FINAL && action != LEAP_AIR && action != STAGGER;
    }

    public void stagger() {
        // Resets poise and blocks the next stagger for 300 tickCooldowns calls. It also calls
        // m_20242_(false) before starting, as land and beginDrums do.
        poise = 0.0F;
        staggerCooldown = 300;
        m_20242_(false);
        start(STAGGER, STAGGER_TICKS);
        m_5496_(SoundEvents.f_12362_, 2.0F, 0.7F);
    }

    @Override
    protected void tickCooldowns() {
        // All three counters stop at 0 rather than going negative.
        poise = Math.max(0.0F, poise - 0.3F);
        staggerCooldown = Math.max(0, staggerCooldown - 1);
        stormCooldown = Math.max(0, stormCooldown - 1);
    }

    // ===== unique actions: phases ========================================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro runs first and ends the call, so the health thresholds are checked only once
        // the intro has started.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // The || evaluates crossed(0.3F, 2) only when the first check is false. Each true result
        // starts the whole roar, drums and final sequence.
        if (crossed(0.7F, 1) || crossed(0.3F, 2)) { // at 70% and 30% health: the drums
            beginDrums();
            return true;
        }
        return false;
    }

    /** Rear up and roar, then play the drums. */
    public void beginDrums() {
        m_20242_(false);
        start(DRUMS_ROAR, DRUMS_ROAR_TICKS);
        // The roar's finishAction starts DRUMS, whose own finishAction starts DRUMS_FINAL, so this
        // single call runs the whole drum sequence.
        tellNearby("message.wukong.black_loong.drums", ChatFormatting.AQUA);
    }

    // ===== the move chooser ==============================================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap subtracts half of both widths from the center distance. With this boss at 2.6 wide
        // and a target 0.6 wide, a distance of 5 gives a gap of 3.4, which falls in the
        // close-range set.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5D;
        double angle = angleTo(target);
        // {action, weight}
        List<int[]> options = new ArrayList<>();
        // The behind case is tested first, so a target behind within 6 never gets the close or
        // mid-range sets.
        if (angle > 120.0D && gap < 6.0D) {
            // close behind him
            add(options, CLASH, 3);
            if (stormCooldown == 0) {
                add(options, SANDSTORM, 1);
            }
        } else if (gap < 3.5D) {
            add(options, COMBO2, 3);
            add(options, COMBO3, 3);
            add(options, CLASH, 2);
            add(options, SLAM_COMBO, 2);
            add(options, BALLS, 1);
            if (stormCooldown == 0) {
                add(options, SANDSTORM, 1);
            }
        } else if (gap < 9.0D) {
            add(options, WAR_CRY, 2);
            add(options, BALLS, 2);
            add(options, HAMMER, 2);
            add(options, SLAM_COMBO, 1);
            if (stormCooldown == 0) {
                add(options, SANDSTORM, 1);
            }
            if (gap > 6.0D) {
                add(options, LEAP_CHARGE, 1);
            }
            // When this clears the list, total becomes 0 and chooseMove returns false without
            // starting anything.
            if (gap > 5.0D && f_19796_.m_188503_(3) == 0) {
                options.clear(); // a third of the time far off, he only watches
            }
        } else {
            // across the field he leaps
            add(options, LEAP_CHARGE, 4);
            add(options, HAMMER, 2);
            add(options, BALLS, 2);
        }
        // never the same move twice in a row
        options.removeIf(move -> move[0] == lastMove || move[1] <= 0);
        int total = 0;
        for (int[] move : options) {
            total += move[1];
        }
        if (total == 0) {
            return false;
        }
        // Weights are subtracted in list order until the roll drops below 0. Against the total of
        // 9 above, a roll of 4 passes COMBO3 (leaving 1) and then goes to -1 on CLASH, which is
        // picked.
        int roll = f_19796_.m_188503_(total);
        for (int[] move : options) {
            roll -= move[1];
            if (roll < 0) {
                return startMove(move[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[] {move, weight});
    }

    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        // A target standing on the boss's position counts as dead ahead. Otherwise the result is
        // the unsigned angle, 0 to 180 degrees, between facing() and the flat direction to the
        // target.
        if (to.m_82556_() < 1.0E-4D) {
            return 0.0D;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0D, 1.0D)));
    }

    /** Starts one of the moves right now; false if busy, on the client, or the move is unknown. */
    public boolean startMove(int move) {
        // lastMove and movesSinceBreather are set before the switch, so the exclusion and the rest
        // counting apply to every move this call accepts.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case COMBO2 -> start(COMBO2, COMBO2_TICKS);
            case COMBO3 -> start(COMBO3, COMBO3_TICKS);
            case LEAP_CHARGE -> start(LEAP_CHARGE, LEAP_CHARGE_TICKS);
            case CLASH -> start(CLASH, CLASH_TICKS);
            case WAR_CRY -> start(WAR_CRY, WAR_CRY_TICKS);
            case BALLS -> start(BALLS, BALLS_TICKS);
            case HAMMER -> start(HAMMER, HAMMER_TICKS);
            case SLAM_COMBO -> start(SLAM_COMBO, SLAM_COMBO_TICKS);
            case SANDSTORM -> {
                // Set before start, so a sandstorm blocks the next one for 420 tickCooldowns
                // calls, counted from its own start.
                stormCooldown = 420;
                start(SANDSTORM, SANDSTORM_TICKS);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Keeps the boss from picking a new move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only lengthens moveCooldown; a shorter value than the current one leaves it unchanged.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // every third move earns a longer rest
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34 + f_19796_.m_188503_(10));
        } else {
            rest(14 + f_19796_.m_188503_(10));
        }
    }

    // ===== aiming ========================================================

    /** Turns at most TURN degrees per call, keeping body and head yaw with it. */
    @Override
    protected void faceTowards(Vec3 at) {
        // Nothing turns when the point lies on the boss's own x and z, where the angle would be
        // undefined.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4D) {
            return;
        }
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_, 60.0F, 60.0F);
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0D / Math.PI)) - 90.0F;
        // The wrapped gap to the wanted yaw is clamped to ±TURN, so a 90-degree turn takes seven
        // calls: six of 13 degrees, then the last 12. The yaw, f_20883_ and f_20885_ are set
        // together so the body does not lag behind.
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -TURN, TURN);
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    private void faceNow(Vec3 at) {
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4D) {
            return;
        }
        // Turns all the way at once. beginLeap uses this so the boss already faces dashDirection
        // on take-off.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0D / Math.PI)) - 90.0F;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    // ===== the routine ===================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action, and each action's script keys its events to
        // exact values of t.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case COMBO2 -> combo(level, target, t, COMBO2_HITS, false);
            case COMBO3 -> combo(level, target, t, COMBO3_HITS, true);
            case LEAP_CHARGE -> leapCharge(level, target, t);
            case LEAP_AIR -> {
                faceTowards(m_20182_().m_82549_(dashDirection));
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 2.0D, m_20189_(),
                            6, 1.2D, 1.0D, 1.2D, 0.1D);
                }
                // followArc ending the arc lands early. If it never reports that, finishAction for
                // LEAP_AIR lands anyway when the ticks + 2 run out.
                if (followArc(t)) {
                    land(level);
                }
            }
            case LEAP_LAND -> {
                still();
                // The landing blows happen once, on the action's first tick.
                if (t == 0) {
                    leapStrike(level);
                }
            }
            case LEAP_SWEEP -> leapSweep(level, target, t);
            case CLASH -> clash(level, target, t);
            case WAR_CRY -> warCry(level, target, t);
            case BALLS -> balls(level, target, t);
            case HAMMER -> hammer(level, target, t);
            case SLAM_COMBO -> slamCombo(level, target, t);
            case SANDSTORM -> sandstorm(level, target, t);
            case DRUMS_ROAR -> drumsRoar(level, target, t);
            case DRUMS -> drums(level, target, t);
            case DRUMS_FINAL -> drumsFinal(level, target, t);
            case STAGGER -> still();
            default -> {
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains continue the sequence: LEAP_CHARGE goes to the leap, the leap to LEAP_LAND, and
        // the landing either to LEAP_SWEEP or to a breather. DRUMS_ROAR leads to DRUMS and then
        // DRUMS_FINAL. Actions with no case here, the sweep included, end in breather.
        switch (action) {
            case INTRO -> rest(14);
            // The target is passed on even when it is null; beginLeap then uses a default distance
            // of 8.
            case LEAP_CHARGE -> beginLeap(target);
            case LEAP_AIR -> land(level);
            case LEAP_LAND -> {
                // most landings follow up with a tail sweep
                if (target != null && f_19796_.m_188501_() < 0.6F) {
                    start(LEAP_SWEEP, LEAP_SWEEP_TICKS);
                } else {
                    breather();
                }
            }
            case DRUMS_ROAR -> start(DRUMS, DRUMS_TICKS);
            case DRUMS -> start(DRUMS_FINAL, DRUMS_FINAL_TICKS);
            case DRUMS_FINAL -> rest(40);
            case STAGGER -> rest(20);
            default -> breather();
        }
    }

    // ----- the intro ----------------------------------------------------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Events in the intro: a bellow at t = 2, dust at 14, the roar at 24, and mace crackle
        // every 4 ticks from 24 through 44, six times on each side, with a thunder sound at 30.
        still();
        faceFoe(target);
        if (t == 2) { // rears and bellows
            m_5496_(SoundEvents.f_12356_, 2.5F, 0.5F);
        }
        if (t == 14) {
            dustBurst(level, m_20182_(), 2.6D);
        }
        if (t == 24) {
            m_5496_(SoundEvents.f_11894_, 3.0F, 0.75F);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.55F);
        }
        if (t >= 24 && t <= 44 && t % 4 == 0) { // the maces crackle
            maceBolts(level, bodyPoint(-1.9D, 3.6D, 0.6D), 1);
            maceBolts(level, bodyPoint(1.9D, 3.6D, 0.6D), 1);
        }
        if (t == 30) {
            m_5496_(SoundEvents.f_12090_, 1.0F, 1.3F);
        }
    }

    // ----- mace combos --------------------------------------------------

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t, int[] hits, boolean finale) {
        // The boss keeps facing the target until 3 ticks before the next hit. After the last hit
        // nextHit returns -1 and the facing stops, so the recovery keeps the last heading.
        int next = nextHit(t, hits);
        if (next >= 0 && t < next - 3) {
            faceFoe(target);
        }
        boolean stepping = false;
        for (int hit : hits) {
            // The boss steps during the five ticks up to and including each hit. For COMBO2's hits
            // at 16 and 30, that is ticks 12 to 16 and 26 to 30; otherwise it stands still.
            stepping |= t >= hit - 4 && t <= hit;
        }
        if (stepping) {
            stepForward(0.14D);
        } else {
            still();
        }
        if (t == 6) { // the weight shifts ahead of the swing
            m_5496_(SoundEvents.f_11736_, 1.0F, 1.8F);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.4D, m_20189_(),
                    16, 1.6D, 0.6D, 1.6D, 0.15D);
        }
        for (int i = 0; i < hits.length; i++) {
            if (t == hits[i] - 6) { // wind-up before each stroke
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
            }
            if (t == hits[i]) {
                // Hits alternate sides: index 0 and 2 are left, index 1 is right. The side picks
                // where the arc starts and which way it curves.
                boolean left = i % 2 == 0;
                if (finale && i == 2) {
                    // the third hit slams into the ground
                    Vec3 at = onGround(bodyPoint(-0.8D, 0.0D, 3.2D));
                    strike(4.0D, 40.0D, 1.1F, 0.6D, 0.2D);
                    zap(at, 2.6D, 0.4F, 0.6D, 0.3D);
                    maceImpact(level, at, 1.6D, true);
                } else {
                    strike(4.6D, 75.0D, i == 0 ? 0.9F : 0.95F, 1.0D, 0.15D);
                    // a lightning arc traces the swing
                    Vec3 start = bodyPoint(left ? -3.5D : 3.5D, 0.0D, 1.6D).m_82546_(m_20182_());
                    // The arc starts at the swing side, offset 3.5 sideways and 1.6 ahead,
                    // relative to the boss. It curves across with a sign that follows the side.
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.6D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                            start, left ? -2.4D : 2.4D, 4.2D, 0.8F, 0xC8D6E8, 6);
                    m_5496_(SoundEvents.f_12316_, 1.8F, 0.5F);
                    level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.6D, m_20189_(),
                            12, 2.0D, 0.4D, 2.0D, 0.15D);
                }
            }
        }
    }

    /**
     * Returns the first hit at or after t, so on a hit tick it returns that same hit. Past the
     * last hit it returns -1.
     */
    private static int nextHit(int t, int[] hits) {
        for (int hit : hits) {
            if (hit >= t) {
                return hit;
            }
        }
        return -1;
    }

    // ----- the leaping slam ---------------------------------------------

    private void leapCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The charge stays facing the target for all 24 ticks, with sparks every 4 ticks and a
        // dust burst at t = 21.
        still();
        faceFoe(target);
        if (t == 2) {
            m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
        }
        if (t % 4 == 0) { // sparks as he gathers
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0D, m_20189_(),
                    10, 1.6D, 0.6D, 1.6D, 0.12D);
        }
        if (t == LEAP_CHARGE_TICKS - 3) {
            dustBurst(level, m_20182_(), 2.2D); // and breaks the ground as he gathers
        }
    }

    private void beginLeap(@Nullable LivingEntity target) {
        aimDash(target);
        faceNow(m_20182_().m_82549_(dashDirection));
        // The target's own height is passed into the squared distance, so only the x and z gap
        // counts.
        double distance = target == null ? 8.0D : Math.sqrt(target.m_20275_(m_20185_(), target.m_20186_(), m_20189_()));
        Vec3 landing = landingNear(target, 2.4D);
        // the leap covers at most 18 blocks across
        Vec3 flat = landing.m_82546_(m_20182_());
        // A landing more than 18 away is pulled back to 18 along the flat direction, keeping the
        // height offset it had.
        if (flat.m_165924_() > 18.0D) {
            landing = m_20182_().m_82549_(new Vec3(flat.f_82479_, 0.0D, flat.f_82481_).m_82541_().m_82490_(18.0D))
                    .m_82520_(0.0D, flat.f_82480_, 0.0D);
        }
        // The path is checked from points raised 2 blocks, and the result is lowered by the same
        // 2, so the ground under the landing does not block the check.
        landing = openTowards(m_20182_().m_82520_(0.0D, 2.0D, 0.0D), landing.m_82520_(0.0D, 2.0D, 0.0D))
                .m_82492_(0.0D, 2.0D, 0.0D);
        // The flight time grows with distance. At 8 blocks it is 14 + 4.8, rounded to 19 ticks; at
        // 5 blocks the 17 is raised to the minimum 18; at 20 blocks it reaches the maximum 26.
        int ticks = Mth.m_14045_((int) Math.round(14.0D + distance * 0.6D), 18, 26);
        beginArc(landing, 5.5D, ticks);
        // LEAP_AIR runs 2 ticks longer than the arc, so followArc normally lands the boss first.
        start(LEAP_AIR, ticks + 2);
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
    }

    private void land(ServerLevel level) {
        m_20242_(false);
        start(LEAP_LAND, LEAP_LAND_TICKS);
    }

    /** The landing: a frontal strike, a strike all around, and both maces hitting the ground. */
    private void leapStrike(ServerLevel level) {
        // Blows land in this order: a frontal cone, a 3-block ring around the body, the zap, then
        // the effects where the maces meet the ground 2.6 ahead.
        strike(4.3D, 70.0D, 1.3F, 1.0D, 0.4D);
        strikeAround(m_20182_(), 3.0D, 1.3F, 1.0D, 0.4D);
        Vec3 maces = onGround(bodyPoint(0.0D, 0.0D, 2.6D));
        zap(maces, 3.0D, 0.3F, 0.8D, 0.4D);
        maceImpact(level, maces, 3.0D, true);
        thunderFlash(level, maces, 3.0D, 3);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6F, 0.6F);
    }

    /** A wide follow-up sweep after landing. */
    private void leapSweep(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss faces the target until t = 10 and steps from 12 to 15. The wind-up sound plays
        // at 10 and the 100-degree sweep lands at 15.
        if (t < LEAP_SWEEP_HIT - 4) {
            faceFoe(target);
        }
        if (t >= LEAP_SWEEP_HIT - 3 && t <= LEAP_SWEEP_HIT) {
            stepForward(0.15D);
        } else {
            still();
        }
        if (t == LEAP_SWEEP_HIT - 5) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.45F);
        }
        if (t == LEAP_SWEEP_HIT) {
            strike(5.2D, 100.0D, 1.0F, 1.2D, 0.2D);
            // a lightning curve whipping through the sweep
            Vec3 start = bodyPoint(-4.0D, 0.0D, 0.5D).m_82546_(m_20182_());
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.2D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    start, -3.4D, 5.0D, 1.0F, LIGHTNING_BLUE, 7);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.45F);
        }
    }

    // ----- clash and war cry --------------------------------------------

    private void clash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss stands still throughout and faces the target until t = 17.
        still();
        if (t < CLASH_HIT - 4) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11739_, 1.6F, 1.4F);
        }
        // The maces are joined by bolts at t = 9, 12, 15, 18 and 21, the multiples of 3 from 8 up
        // to CLASH_HIT.
        if (t >= 8 && t < CLASH_HIT && t % 3 == 0) { // the maces cross over his head
            Vec3 r = bodyPoint(-1.6D, 5.4D, 0.5D);
            Vec3 l = bodyPoint(1.6D, 5.4D, 0.5D);
            DivineLightEntity.bolt(level, r, l, LIGHTNING, 0.25F, 4);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 5.4D, m_20189_(),
                    6, 1.2D, 0.3D, 0.6D, 0.1D);
        }
        if (t == CLASH_HIT) {
            Vec3 top = bodyPoint(0.0D, 5.6D, 0.6D);
            zap(m_20182_(), 5.5D, 1.1F, 1.5D, 0.45D);
            thunderFlash(level, m_20182_(), 5.5D, 5);
            DivineLightEntity.burst(level, top, facing(),
                    3.0D, LIGHTNING, 0.5F, 8); // bursting from the crossed maces
            for (int i = 0; i < 6; i++) {
                // Six bolts spaced 60 degrees apart, each nudged up to 0.4 radians, reach the
                // ground 5 blocks out.
                double angle = i * Math.PI / 3.0D + f_19796_.m_188500_() * 0.4D;
                Vec3 end = onGround(m_20182_().m_82520_(Math.cos(angle) * 5.0D, 0.0D, Math.sin(angle) * 5.0D));
                DivineLightEntity.bolt(level, top, end, LIGHTNING, 0.3F, 7);
            }
            m_5496_(SoundEvents.f_12090_, 1.6F, 1.3F);
            m_5496_(SoundEvents.f_11668_, 2.0F, 0.6F);
        }
    }

    private void warCry(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Facing works as in combo: the boss tracks the target until 3 ticks before each of 16, 30
        // and 44, then holds still after the last.
        int next = nextHit(t, WAR_CRY_HITS);
        if (next >= 0 && t < next - 3) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12363_, 2.0F, 0.75F);
        }
        for (int i = 0; i < WAR_CRY_HITS.length; i++) {
            if (t == WAR_CRY_HITS[i]) {
                boolean last = i == WAR_CRY_HITS.length - 1;
                // The last cry reaches farther (7.5 against 6.5), covers a wider cone (60 against
                // 50 degrees) and hits harder (1.0 against 0.85).
                double reach = last ? 7.5D : 6.5D;
                zapFront(reach, last ? 60.0D : 50.0D, last ? 1.0F : 0.85F, 1.0D, 0.35D);
                // bolts fanning out from above into the ground ahead
                Vec3 top = bodyPoint(0.0D, 5.2D, 0.8D);
                for (int b = 0; b < (last ? 5 : 3); b++) {
                    // Bolt directions fan out by 0.35 radians each. Three bolts sit at -0.35, 0
                    // and 0.35; the last cry's five span -0.7 to 0.7, about ±40 degrees. Each ends
                    // 60% to 100% of reach ahead, with a one-bolt flash at its end.
                    double spread = (b - (last ? 2 : 1)) * 0.35D;
                    Vec3 dir = Vec3.m_82498_(0.0F, f_20883_ + (float) Math.toDegrees(spread));
                    Vec3 end = onGround(m_20182_().m_82549_(dir.m_82490_(reach * (0.6D + f_19796_.m_188500_() * 0.4D))));
                    DivineLightEntity.bolt(level, top, end, LIGHTNING, 0.3F, 7);
                    thunderFlash(level, end, 1.8D, 1); // a small strike at every end
                }
                m_5496_(SoundEvents.f_11668_, 2.0F, 0.7F);
                m_5496_(SoundEvents.f_12090_, 1.0F, 1.5F);
            }
        }
    }

    // ----- mace balls, hammer, slams ------------------------------------

    private void balls(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The boss faces the target before t = 16, between 22 and 35, and between 42 and 53, and
        // holds still around each slam and the clap.
        if (t < BALLS_SLAMS[0] - 2 || (t > BALLS_SLAMS[0] + 3 && t < BALLS_SLAMS[1] - 2)
                || (t > BALLS_SLAMS[1] + 3 && t < BALLS_CLAP - 4)) {
            faceFoe(target);
        }
        if (t == 2 || t == BALLS_SLAMS[0] + 4) {
            m_5496_(SoundEvents.f_12517_, 1.6F, 0.6F); // each mace filling with lightning
        }
        // The left mace crackles at t = 4, 8, 12 and 16 before its slam at 18. The right mace
        // crackles at 24, 28, 32 and 36 before its slam at 38.
        if (t >= 4 && t < BALLS_SLAMS[0] && t % 4 == 0) {
            maceBolts(level, bodyPoint(-0.8D, 5.6D, 0.4D), 1);
        }
        if (t >= BALLS_SLAMS[0] + 6 && t < BALLS_SLAMS[1] && t % 4 == 0) {
            maceBolts(level, bodyPoint(0.8D, 5.6D, 0.4D), 1);
        }
        for (int i = 0; i < BALLS_SLAMS.length; i++) {
            if (t == BALLS_SLAMS[i]) {
                // a slam, then a lightning orb sent toward the target
                boolean left = i == 0;
                Vec3 at = onGround(bodyPoint(left ? -1.3D : 1.3D, 0.0D, 3.0D));
                strike(3.6D, 45.0D, 0.9F, 0.6D, 0.2D);
                maceImpact(level, at, 1.4D, true);
                // The orb is aimed from the impact point toward the target's position. With no
                // target it goes along facing().
                Vec3 aim = target != null ? target.m_20182_().m_82546_(at) : facing();
                BlackLoongOrb.spawn(this, at, aim, 0.55D, 16.0D, 0.9F);
                m_5496_(SoundEvents.f_12089_, 1.4F, 1.6F);
            }
        }
        if (t == BALLS_CLAP - 10) { // the two maces lift together
            m_5496_(SoundEvents.f_11739_, 1.5F, 1.5F);
        }
        if (t == BALLS_CLAP) {
            Vec3 hands = bodyPoint(0.0D, 4.6D, 1.0D);
            zap(m_20182_(), 3.5D, 1.0F, 1.3D, 0.4D);
            thunderFlash(level, m_20182_(), 3.5D, 3);
            DivineLightEntity.burst(level, hands, facing(),
                    2.4D, LIGHTNING, 0.5F, 8);
            BlackLoongRing.spawn(this, onGround(m_20182_()), 14.0D, 0.55D, 0.8F, false); // a ring pushing outward
            m_5496_(SoundEvents.f_11668_, 2.0F, 0.8F);
            m_5496_(SoundEvents.f_12090_, 1.2F, 1.4F);
        }
    }

    private void hammer(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < HAMMER_HIT - 4) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_11736_, 1.4F, 1.5F);
        }
        // Bolts from the raised mace at t = 6, 9, 12, 15 and 18, before the blow at 20.
        if (t >= 6 && t < HAMMER_HIT && t % 3 == 0) { // winding the mace up behind him
            maceBolts(level, bodyPoint(-1.4D, 5.8D, -0.2D), 1);
        }
        if (t == HAMMER_HIT) {
            Vec3 at = onGround(bodyPoint(-1.2D, 0.0D, 3.0D));
            strike(3.8D, 45.0D, 1.1F, 0.8D, 0.3D);
            maceImpact(level, at, 2.0D, true);
            thunderFlash(level, at, 2.0D, 2);
            BlackLoongRing.spawn(this, at, 18.0D, 0.5D, 0.9F, false);
            m_5496_(SoundEvents.f_12090_, 1.2F, 1.2F);
        }
    }

    /** Three stepping slams, then a heavy finisher. */
    private void slamCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Up to the third slam the boss aims for the next slam. After that it aims for the
        // finisher at 58, so facing continues through 53 and stops for good after it.
        int next = t <= SLAM_COMBO_HITS[2] ? nextHit(t, SLAM_COMBO_HITS) : SLAM_COMBO_FINAL;
        if (t < next - 4) {
            faceFoe(target);
        }
        boolean stepping = false;
        // The boss steps at 10 to 14, 22 to 26 and 34 to 38. The finisher has no step.
        for (int hit : SLAM_COMBO_HITS) {
            stepping |= t >= hit - 4 && t <= hit;
        }
        if (stepping) {
            stepForward(0.16D);
        } else {
            still();
        }
        for (int i = 0; i < SLAM_COMBO_HITS.length; i++) {
            if (t == SLAM_COMBO_HITS[i]) {
                boolean left = i % 2 == 0;
                Vec3 at = onGround(bodyPoint(left ? -1.1D : 1.1D, 0.0D, 3.0D));
                strike(3.6D, 45.0D, 0.8F, 0.6D, 0.3D);
                maceImpact(level, at, 1.3D, true);
            }
        }
        if (t == SLAM_COMBO_FINAL - 12) { // the raise for the finisher
            m_5496_(SoundEvents.f_12363_, 1.4F, 0.9F);
        }
        if (t == SLAM_COMBO_FINAL) {
            Vec3 at = onGround(bodyPoint(0.0D, 0.0D, 3.2D));
            strike(4.3D, 60.0D, 1.25F, 1.0D, 0.45D);
            zap(at, 3.2D, 0.5F, 0.8D, 0.4D);
            maceImpact(level, at, 2.6D, true);
            thunderFlash(level, at, 3.2D, 3);
        }
    }

    // ----- the sandstorm -------------------------------------------------

    private void sandstorm(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The boss faces the target before the storm and again from t = 83 to 89, then locks its
        // heading 4 ticks before the blast.
        if (t < STORM_FROM || (t > STORM_TO && t < STORM_BLAST - 4)) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12356_, 2.0F, 0.6F);
        }
        if (t >= STORM_FROM && t < STORM_TO) {
            double radius = stormRadius(t);
            if (t % 6 == 0) {
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.4F + f_19796_.m_188501_() * 0.2F);
            }
            if (t % 10 == 0) {
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_11886_, SoundSource.HOSTILE, 0.6F, 0.5F);
            }
            for (int i = 0; i < 6; i++) {
                double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
                // Sand spawns 1.5 blocks out plus up to the current radius. It can therefore
                // appear up to 1.5 past the reach of the pull.
                double d = 1.5D + f_19796_.m_188500_() * radius;
                level.m_8767_(i % 2 == 0 ? SAND : SAND_DARK, m_20185_() + Math.cos(angle) * d,
                        m_20186_() + 0.3D + f_19796_.m_188500_() * 4.0D, m_20189_() + Math.sin(angle) * d,
                        1, 0.2D, 0.2D, 0.2D, 0.0D);
            }
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(radius, 3.0D, radius), this::isFoe)) {
                // to points from the victim to the boss, so the normalized flat vector points
                // inward. swirl is flat turned a quarter turn in the horizontal plane, scaled to
                // 0.03.
                Vec3 to = m_20182_().m_82546_(victim.m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
                double d = flat.m_82553_();
                // Victims outside the current radius are skipped, and so are victims almost
                // exactly on the center, where flat could not be normalized.
                if (d > radius || d < 1.0E-3D) {
                    continue;
                }
                // slowed, swirled around him and pulled inward
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20, 1, false, false), this);
                Vec3 swirl = new Vec3(-flat.f_82481_, 0.0D, flat.f_82479_).m_82541_().m_82490_(0.03D);
                // The inward pull of 0.05 applies only beyond 3 blocks, so near victims just
                // circle. Both pulls add to the victim's existing motion on every call, and the
                // 20-tick effect is reapplied each call while the victim stays inside.
                Vec3 pull = flat.m_82541_().m_82490_(d > 3.0D ? 0.05D : 0.0D).m_82549_(swirl);
                victim.m_20256_(victim.m_20184_().m_82549_(pull));
                victim.f_19864_ = true;
            }
        }
        if (t == STORM_BLAST - 10) {
            m_5496_(SoundEvents.f_11739_, 1.8F, 1.2F);
        }
        // the maces charge for the blast
        if (t > STORM_TO && t < STORM_BLAST && t % 3 == 0) {
            // The blast charge crackles at t = 84, 87, 90 and 93, ahead of STORM_BLAST.
            Vec3 cross = bodyPoint(0.0D, 3.0D, 1.6D);
            maceBolts(level, cross, 1);
        }
        if (t == STORM_BLAST) {
            // a frontal blast plus a ring around him
            zapFront(7.0D, 70.0D, 1.5F, 1.6D, 0.5D);
            // The ring zap follows the frontal zap, so a victim in front within 4.5 can be hit by
            // both.
            zap(m_20182_(), 4.5D, 1.0F, 1.4D, 0.45D);
            Vec3 start = bodyPoint(-6.0D, 0.0D, 2.0D).m_82546_(m_20182_());
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0D, 1.8D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    start, -2.6D, 6.5D, 1.4F, LIGHTNING, 9);
            thunderFlash(level, m_20182_(), 4.5D, 6);
            for (int i = 0; i < 5; i++) {
                // Five small strikes, 5.5 blocks out, at -50, -25, 0, 25 and 50 degrees from
                // f_20883_.
                Vec3 dir = Vec3.m_82498_(0.0F, f_20883_ + (i - 2) * 25.0F);
                thunderFlash(level, onGround(m_20182_().m_82549_(dir.m_82490_(5.5D))), 1.6D, 1);
            }
            m_5496_(SoundEvents.f_12090_, 2.0F, 1.0F);
            m_5496_(SoundEvents.f_11913_, 1.6F, 0.8F);
        }
        if (t == STORM_AFTERSHOCK) { // an aftershock ring
            BlackLoongRing.spawn(this, onGround(m_20182_()), 11.0D, 1.0D, 0.7F, false);
        }
    }

    // ----- the drums -----------------------------------------------------

    private void drumsRoar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 4) {
            m_5496_(SoundEvents.f_11736_, 2.0F, 0.6F);
        }
        if (t == 12) {
            m_5496_(SoundEvents.f_11894_, 3.0F, 0.7F);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.5F);
        }
        // From t = 12 to 36 inclusive: bolts leave the mouth on even ticks and the body on
        // multiples of 3, with sparks every tick.
        if (t >= 12 && t <= 36) { // lightning pouring from the mouth and the body
            Vec3 mouth = bodyPoint(0.0D, 4.6D, 2.2D);
            if (t % 2 == 0) {
                Vec3 dir = facing().m_82520_(0.0D, 0.5D + f_19796_.m_188500_() * 0.4D, 0.0D)
                        .m_82549_(randomFlat().m_82490_(0.4D)).m_82541_();
                DivineLightEntity.bolt(level, mouth, mouth.m_82549_(dir.m_82490_(2.5D + f_19796_.m_188500_() * 2.0D)),
                        LIGHTNING, 0.25F, 4);
            }
            if (t % 3 == 0) { // sparks on the body
                Vec3 on = bodyPoint(f_19796_.m_188583_() * 1.0D, 1.0D + f_19796_.m_188500_() * 3.4D, f_19796_.m_188583_() * 0.6D);
                DivineLightEntity.bolt(level, on, on.m_82549_(randomDirection(-1.0D).m_82490_(1.2D)), LIGHTNING, 0.16F, 3);
            }
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 2.5D, m_20189_(),
                    6, 1.0D, 1.5D, 1.0D, 0.15D);
        }
        if (t == DRUMS_ROAR_TICKS - 14) {
            m_5496_(SoundEvents.f_12090_, 1.6F, 0.9F);
        }
    }

    /** Six drum beats, each slamming a mace down and sending out a ring. */
    private void drums(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The boss turns only every 4 ticks, so it tracks the target in steps between beats.
        if (t % 4 == 0) {
            faceFoe(target);
        }
        for (int i = 0; i < DRUM_BEATS.length; i++) {
            // The wind-up sounds fall at t = 4, 20, 32, 38, 56 and 64.
            if (t == DRUM_BEATS[i] - 6) {
                m_5496_(SoundEvents.f_12317_, 1.4F, 0.4F);
            }
            if (t == DRUM_BEATS[i]) {
                boolean left = i % 2 == 0;
                Vec3 at = onGround(bodyPoint(left ? -1.3D : 1.3D, 0.0D, 2.6D));
                zap(at, 2.2D, 0.6F, 0.6D, 0.3D);
                maceImpact(level, at, 1.8D, true);
                // Each beat hits near the striking mace and also sends a ring from the boss's own
                // position.
                BlackLoongRing.spawn(this, onGround(m_20182_()), 18.0D, 0.5D, 0.75F, false);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12089_, SoundSource.HOSTILE, 1.6F, 0.9F);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12208_.m_203334_(), SoundSource.HOSTILE, 3.0F, 0.5F);
            }
        }
    }

    /** The drums' end: a driven slam, a gathering charge, then a final blast and ring. */
    private void drumsFinal(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The boss faces the target until t = 11 and holds its heading from there, through the
        // driven slam at 16 and the blast at 38.
        if (t < DRUMS_DRIVEN - 4) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12363_, 2.0F, 0.6F);
        }
        if (t == DRUMS_DRIVEN) {
            Vec3 at = onGround(bodyPoint(0.0D, 0.0D, 2.4D));
            zap(at, 3.0D, 0.8F, 0.8D, 0.4D);
            maceImpact(level, at, 2.4D, true);
        }
        if (t > DRUMS_DRIVEN && t < DRUMS_TORN_OUT) {
            // particles and bolts drawn in toward the driven maces
            Vec3 at = bodyPoint(0.0D, 0.6D, 2.4D);
            for (int i = 0; i < 3; i++) {
                Vec3 from = at.m_82549_(randomFlat().m_82490_(4.0D + f_19796_.m_188500_() * 4.0D))
                        .m_82520_(0.0D, f_19796_.m_188500_() * 2.0D, 0.0D);
                // v is 12% of the gap from each spawn point back to the maces, passed as the
                // particle's motion arguments.
                Vec3 v = at.m_82546_(from).m_82490_(0.12D);
                level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0D);
            }
            if (t % 4 == 0) {
                Vec3 from = at.m_82549_(randomFlat().m_82490_(3.5D)).m_82520_(0.0D, 1.5D, 0.0D);
                DivineLightEntity.bolt(level, from, at, LIGHTNING, 0.22F, 4);
            }
            if (t == DRUMS_DRIVEN + 10) {
                m_5496_(SoundEvents.f_11738_, 2.0F, 0.6F);
            }
        }
        if (t == DRUMS_TORN_OUT) {
            Vec3 at = onGround(bodyPoint(0.0D, 0.0D, 2.4D));
            zap(m_20182_(), 3.5D, 1.0F, 1.4D, 0.5D);
            thunderFlash(level, at, 3.5D, 5);
            maceImpact(level, at, 3.0D, true);
            // Only this final ring passes true as the last argument; every other
            // BlackLoongRing.spawn call passes false.
            BlackLoongRing.spawn(this, onGround(m_20182_()), 22.0D, 1.0D, 1.3F, true);
            m_5496_(SoundEvents.f_12090_, 2.5F, 0.8F);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        }
    }

    // ===== the floor =====================================================

    /**
     * Top of the nearest block with a collision shape at or below {@code fromY},
     * searching {@code depth} blocks down; {@code otherwise} if none is found.
     */
    public static double groundY(Level level, double x, double z, double fromY, int depth, double otherwise) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The loop covers depth + 1 levels, from the floor of fromY down to floor(fromY) - depth.
        // It skips states for which m_60795_ holds and shapes for which m_83281_ holds.
        int top = Mth.m_14107_(fromY);
        for (int y = top; y >= top - depth; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) {
                continue;
            }
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_()) {
                // Adds the shape's top within the block. A full block at y = 63 gives 64.0, and a
                // shape topping out halfway gives 63.5.
                return y + shape.m_83297_(Direction.Axis.Y);
            }
        }
        return otherwise;
    }

    // ===== sounds ========================================================

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected float m_6121_() {
        return 1.6F;
    }

    @Override
    public float m_6100_() {
        return 0.55F + (f_19796_.m_188501_() - 0.5F) * 0.08F;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11894_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 1.2F, 0.6F);
    }

    @Override
    public int m_8100_() {
        return 260;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // remove this boss's rings and orbs
        AABB around = m_20191_().m_82400_(64.0D);
        // Only rings and orbs within 64 blocks of the boss's box, and only those whose owner() is
        // this boss, are removed.
        level.m_6443_(BlackLoongRing.class, around, ring -> ring.owner() == this).forEach(Entity::m_146870_);
        level.m_6443_(BlackLoongOrb.class, around, orb -> orb.owner() == this).forEach(Entity::m_146870_);
    }
}

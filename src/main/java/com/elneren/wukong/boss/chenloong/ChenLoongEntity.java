/*
 * Runs a lightning-dragon boss as a table of numbered actions, each played out tick by tick.
 * chooseMove weighs the moves that suit the foe's distance and bearing, and startMove starts one.
 * whileActing then dispatches the running action's per-tick step from its stage time t.
 * finishAction either chains the next stage (breath rise → fire → land, dash wind → go → land,
 * chariot rise → one or more fly passes → land) or ends in a rest. Lightning blows set the bolting
 * flag so the shared hurtFoe path can count shock in each victim's persistent data. The
 * half-health roar sets the synced stormy flag, which upgrades later moves.
 */
package com.elneren.wukong.boss.chenloong;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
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

/**
 * The Chen Loong chapter boss: a lightning dragon. Its charged blows build up a shock on
 * foes, and at half health it roars into a stormy phase with stronger move variants.
 */
public class ChenLoongEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.3F;
    public static final float HEIGHT = 2.8F;

    // ==================== Action table ====================

    public static final int INTRO = 1;
    /**
     * Ids start at 1 and leave 0 for idle: startMove only starts a move while getAction() returns
     * 0.
     */
    public static final int CLAW = 2;
    /**
     * Never chosen on its own: startMove swaps CLAW for this id while the boss is stormy.
     */
    public static final int CLAW_DOUBLE = 3;
    public static final int ORBS = 4;
    public static final int ARRAY = 5;
    public static final int BREATH_RISE = 6;
    /**
     * A follow-up stage, entered only from finishAction when BREATH_RISE ends; it leads on to
     * BREATH_LAND.
     */
    public static final int BREATH_FIRE = 7;
    public static final int BREATH_LAND = 8;
    public static final int CLOUD = 9;
    public static final int DASH_WIND = 10;
    /**
     * Started by beginDash when DASH_WIND ends, and runs one tick longer than its flight arc.
     */
    public static final int DASH_GO = 11;
    public static final int DASH_LAND = 12;
    public static final int TAIL_SPIN = 13;
    public static final int CHARIOT_RISE = 14;
    /**
     * One pass per run; finishAction starts it again until chariotPasses reaches chariotWant.
     */
    public static final int CHARIOT_FLY = 15;
    public static final int CHARIOT_LAND = 16;
    public static final int SUMMON = 17;
    public static final int ROAR = 18;
    /**
     * One more than the highest id, ROAR = 18.
     */
    public static final int ACTION_COUNT = 19;

    /**
     * The ten entry moves startMove accepts. INTRO and the follow-up stages are left out, and
     * startMove returns false for any other id.
     */
    public static final int[] MOVES = {
            CLAW, ORBS, ARRAY, BREATH_RISE, CLOUD, DASH_WIND, TAIL_SPIN,
            CHARIOT_RISE, SUMMON, ROAR
    };

    // ==================== Timing ====================

    public static final int INTRO_TICKS = 30;

    /**
     * The *_TICKS values are full action lengths. The hit, release, cast, slam and blast values
     * are stage-time ticks within that length at which the effect lands.
     */
    public static final int CLAW_TICKS = 40;
    public static final int CLAW_DOUBLE_TICKS = 54;
    /**
     * The single claw strikes at tick 18. The double claw strikes at 18 and again at 32, both
     * within its 54 ticks.
     */
    public static final int[] CLAW_HITS = {18, 32};

    public static final int ORBS_TICKS = 40;
    public static final int ORBS_RELEASE = 20;

    public static final int ARRAY_TICKS = 50;
    public static final int ARRAY_CAST = 16;

    public static final int BREATH_RISE_TICKS = 12;
    public static final int BREATH_FIRE_TICKS = 34;
    /**
     * Breath damage runs from tick 14 to 28 inclusive, 15 ticks, while breathAim swings 80°
     * across.
     */
    public static final int BREATH_FROM = 14;
    public static final int BREATH_TO = 28;
    public static final int BREATH_LAND_TICKS = 18;
    public static final double BREATH_HEIGHT = 4.5;

    public static final int CLOUD_TICKS = 40;
    public static final int CLOUD_RELEASE = 20;

    public static final int DASH_WIND_TICKS = 12;
    public static final int DASH_LAND_TICKS = 34;

    public static final int TAIL_SPIN_TICKS = 44;
    /**
     * Two sweeps, at ticks 14 and 28; tailSpin plays a warning sound 4 ticks before each.
     */
    public static final int[] TAIL_SPIN_HITS = {14, 28};

    public static final int CHARIOT_RISE_TICKS = 10;
    public static final int CHARIOT_LAND_TICKS = 18;
    public static final double CHARIOT_HEIGHT = 2.5;

    public static final int SUMMON_TICKS = 50;
    public static final int SUMMON_SLAM = 16;

    public static final int ROAR_TICKS = 36;
    /**
     * The roar blast lands at tick 20 of 36, and zap then reaches ROAR_RADIUS blocks horizontally.
     */
    public static final int ROAR_BLAST = 20;
    public static final double ROAR_RADIUS = 4.5;

    /**
     * Damage multiplier against a shocked foe, applied before the hit: a 20-point blow becomes 25.
     */
    public static final float SHOCK_BONUS = 1.25F;

    public static final int LIGHTNING = 0xEEE6FF;
    public static final int VIOLET = 0xB8A0FF;

    // ==================== Synced state ====================

    private static final EntityDataAccessor<Boolean> DATA_STORMY =
            SynchedEntityData.m_135353_(ChenLoongEntity.class, EntityDataSerializers.f_135035_);

    // ==================== Transient dance state ====================

    private int lastMove = -1;
    /**
     * Moves started since the last long rest; breather gives a longer rest once this reaches 3 and
     * resets it.
     */
    private int movesSinceBreather;
    /**
     * Set by the spawn hook so the first checkPhases plays INTRO once. The save hook does not
     * write it, so a boss loaded from disk skips the intro.
     */
    private boolean introPending;
    /** Set while a lightning blow is dealt; the shared hurt path then builds shock. */
    private boolean bolting;
    /** The half-health turn is happening. */
    private boolean turning;

    // ==================== Chariot running state ====================

    private int chariotPasses;
    /**
     * Passes wanted in this chariot run: 1, or 2 while stormy. chariotPasses counts the passes
     * already flown.
     */
    private int chariotWant;
    private Vec3 chariotFrom = Vec3.f_82478_;

    // ==================== Shared entity hooks ====================

    private static final String SHOCK = "wukong.chenLoongShock";
    /**
     * Keys in each victim's persistent data: SHOCK holds the running count of charged hits, and
     * SHOCK_AT the game time of the latest one.
     */
    private static final String SHOCK_AT = "wukong.chenLoongShockAt";
    /** Game time at which the current shock runs out. */
    public static final String SHOCKED_UNTIL = "wukong.chenLoongShocked";
    /**
     * Most degrees faceTowards turns the yaw in one call.
     */
    private static final float TURN = 16.0F;

    public ChenLoongEntity(EntityType<? extends ChenLoongEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        m_274367_(1.0F);
        f_21364_ = 220;
    }

    /**
     * Base attribute values on top of the monster defaults. lightningBlow and tailBlow multiply
     * the attribute seeded here at 17.0 by their strength.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0)
                .m_22268_(Attributes.f_22281_, 17.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    @Override
    protected double configuredHealth() {
        return ChenLoongConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return ChenLoongConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only INTRO is reported as untouchable; every other action returns false.
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 4.0;
    }

    @Override
    protected double walkSpeed() {
        return 1.0;
    }

    @Override
    protected double runSpeed() {
        return 1.2;
    }

    // ==================== Data ====================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced stormy flag with a default of false, so clients see a calm boss
        // until the server sets it.
        f_19804_.m_135372_(DATA_STORMY, false);
    }

    public boolean isStormy() {
        // Read on both sides, so client animation and bodyCharge can follow the server's phase.
        return f_19804_.m_135370_(DATA_STORMY);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Arms the intro before the parent spawn setup runs; checkPhases consumes the flag later.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ==================== Tick ====================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Particles are spawned only in the client level; server effects come from the action
        // methods instead.
        if (m_9236_().f_46443_) {
            clientEffects();
        }
    }

    /** Animation age: interpolated on the client, the stage time on the server. */
    public float moveAge() {
        // The server has no partial ticks, so it falls back to the whole stage time.
        return m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    /** Culling box widened past the hitbox. */
    @Override
    public AABB m_6921_() {
        // Grown 3 blocks sideways and 2 vertically, so the boss is not culled while parts of its
        // model stick out of the hitbox.
        return m_20191_().m_82377_(3.0, 2.0, 3.0);
    }

    /** 0…1 envelope: eases in from in0 to full0, holds until full1, eases out by out1. */
    public static float window(float t, float in0, float full0, float full1, float out1) {
        // Zero outside (in0, out1), so every charge returns to 0 between moves. Example for CLAW,
        // window(t, 0, 8, 18, 22): t = 4 gives smooth(0.5) = 0.5, t = 12 gives 1, t = 20 gives 1 −
        // smooth(0.5) = 0.5.
        if (t <= in0 || t >= out1) {
            return 0.0F;
        }
        // Because t > in0 here, this branch never runs when in0 equals full0, so that case never
        // divides by zero. The same holds for full1 and out1 below.
        if (t < full0) {
            return smooth((t - in0) / (full0 - in0));
        }
        if (t <= full1) {
            return 1.0F;
        }
        return 1.0F - smooth((t - full1) / (out1 - full1));
    }

    /** Smoothstep ease for the animations. */
    public static float smooth(float f) {
        f = Mth.m_14036_(f, 0.0F, 1.0F);
        // Clamps to 0…1 first, then applies 3f² − 2f³. For example, 0.25 gives 0.15625 and 0.5
        // gives 0.5.
        return f * f * (3.0F - 2.0F * f);
    }

    /** Lightning gathering at the claw this move (0 when not striking). */
    public float clawCharge(float t) {
        return switch (getAction()) {
            // For CLAW this is window(t, 0, 8, 18, 22): full from tick 8 through the strike at 18,
            // gone by 22.
            case CLAW -> window(t, 0, CLAW_HITS[0] - 10, CLAW_HITS[0], CLAW_HITS[0] + 4);
            // The two windows (0–21 and 22–36) do not overlap, so max simply joins them into two
            // separate charge-ups, one per strike.
            case CLAW_DOUBLE -> Math.max(
                    window(t, 0, CLAW_HITS[0] - 10, CLAW_HITS[0], CLAW_HITS[0] + 3),
                    window(t, 22, 26, CLAW_HITS[1], CLAW_HITS[1] + 4));
            case ARRAY -> window(t, 4, 10, ARRAY_CAST, ARRAY_CAST + 6);
            default -> 0.0F;
        };
    }

    /** The cloud taking shape at the hand this move (0 otherwise). */
    public float cloudInHand(float t) {
        // window(t, 2, 16, 20, 21): the cloud builds over 14 ticks and vanishes one tick after its
        // release at 20.
        return getAction() == CLOUD ? window(t, CLOUD_RELEASE - 18, CLOUD_RELEASE - 4, CLOUD_RELEASE, CLOUD_RELEASE + 1) : 0.0F;
    }

    /** The ruyi charging this move (0 otherwise). */
    public float ruyiCharge(float t) {
        return switch (getAction()) {
            // window(t, 2, 12, 20, 24): the charge peaks for the 8 ticks before the orbs leave at
            // 20.
            case ORBS -> window(t, ORBS_RELEASE - 18, ORBS_RELEASE - 8, ORBS_RELEASE, ORBS_RELEASE + 4);
            case SUMMON -> window(t, 2, 10, SUMMON_SLAM, SUMMON_SLAM + 6);
            case INTRO -> window(t, 16, 20, 22, 28);
            default -> 0.0F;
        };
    }

    /** Lightning at the mouth this move (0 when the jaw is shut). */
    public float mouthCharge(float t) {
        return getAction() == BREATH_FIRE ? window(t, BREATH_FROM - 14, BREATH_FROM - 4, BREATH_TO, BREATH_TO + 4) : 0.0F;
    }

    /** Glow along the body: a base glow while stormy, brighter during the dash, chariot and roar. */
    public float bodyCharge(float t) {
        // While stormy the body glows at least 0.45, and the moves below may raise it but never
        // lower it.
        float base = isStormy() ? 0.45F : 0.0F;
        return switch (getAction()) {
            case DASH_GO -> Math.max(base, 0.8F);
            case CHARIOT_FLY -> Math.max(base, 0.7F);
            // window(t, 0, 10, 20, 28): full from tick 10 through the blast at 20, then fading out
            // by 28.
            case ROAR -> Math.max(base, window(t, 0, 10, ROAR_BLAST, ROAR_TICKS - 8));
            default -> base;
        };
    }

    /**
     * Reads the same charge curves the renderer can use, so particles stay in step with the glow.
     */
    private void clientEffects() {
        float t = actionAge(0.0F);
        float claw = clawCharge(t);
        // On each tick a spark appears with probability equal to the charge, and never below 0.2.
        // A full charge of 1 sparks every tick; 0.5 sparks about every other tick.
        if (claw > 0.2F && f_19796_.m_188501_() < claw) {
            Vec3 at = bodyPoint(0.9 + f_19796_.m_188583_() * 0.15, 1.5 + f_19796_.m_188500_() * 0.6,
                    0.6 + f_19796_.m_188583_() * 0.15);
            m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                    f_19796_.m_188583_() * 0.06, 0.05, f_19796_.m_188583_() * 0.06);
        }
        float body = bodyCharge(t);
        if (body > 0.2F && f_19796_.m_188501_() < body) {
            Vec3 at = bodyPoint(f_19796_.m_188583_() * 0.5, 0.6 + f_19796_.m_188500_() * 2.0,
                    f_19796_.m_188583_() * 0.5);
            m_9236_().m_7106_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.06, 0.0);
        }
    }

    // ==================== Shock ====================

    /** Whether the victim's shock is still running. */
    public boolean isShocked(LivingEntity victim) {
        // A missing key reads as 0, so a foe never struck by a third charged hit is never shocked.
        return victim.getPersistentData().m_128454_(SHOCKED_UNTIL) > m_9236_().m_46467_();
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage,
                              Vec3 away, double push, double lift) {
        // The bonus is applied before the parent hurtFoe, so it scales the damage that is actually
        // dealt. Thunder-immune foes get no bonus and, in shock, no count.
        if (isShocked(victim) && !FormLogic.thunderImmune(victim)) {
            damage *= SHOCK_BONUS;
        }
        boolean hit = super.hurtFoe(victim, damage, away, push, lift);
        // Shock counts only for blows that landed and came through lightningBlow; tail blows and
        // failed hits leave the count alone.
        if (hit && bolting) {
            shock(victim);
        }
        return hit;
    }

    /** A lightning-charged blow: arms the shared hurt path's shock for this one hit. */
    public boolean lightningBlow(LivingEntity victim, float strength,
                                 Vec3 away, double push, double lift) {
        // Base damage is the attack attribute times strength: with 17, a strength of 0.9 gives
        // 15.3.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        // The flag lives only for this one call. finally clears it even if hurtFoe throws, so a
        // later plain blow cannot pick up shock.
        bolting = true;
        try {
            return hurtFoe(victim, damage, away, push, lift);
        } finally {
            bolting = false;
        }
    }

    /** A plain tail blow that carries no shock. */
    public boolean tailBlow(LivingEntity victim, float strength, Vec3 away, double push, double lift) {
        // Goes straight to hurtFoe with bolting false, so it still gets the shock damage bonus but
        // never adds to the count.
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        return hurtFoe(victim, damage, away, push, lift);
    }

    /** Lightning blow to every foe within the horizontal radius of center. Returns how many were hit. */
    public int zap(Vec3 center, double radius, float strength, double push, double lift) {
        // A box query first, then an exact horizontal circle test against the foe's edge.
        // distanceToSqr is taken at the foe's own height, so only x and z count. Example: radius
        // 4.5 and a foe 0.6 wide pass while within 4.8 blocks, that is a squared distance of 23.04
        // or less.
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.5, radius + 0.5),
                foe -> isFoe(foe) && foe.m_20275_(center.f_82479_, foe.m_20186_(), center.f_82481_)
                        <= (radius + foe.m_20205_() * 0.5) * (radius + foe.m_20205_() * 0.5))) {
            // Knockback points from the center out to the victim, and only blows that landed are
            // counted.
            if (lightningBlow(victim, strength, victim.m_20182_().m_82546_(center), push, lift)) {
                count++;
            }
        }
        return count;
    }

    /** Lightning blow to every foe whose box, grown by radius, contains center. Returns how many were hit. */
    public int zapAt(Vec3 center, double radius, float strength) {
        // Hits a foe when center lies inside the foe's hitbox grown by radius on every side. That
        // is a box test, so corners reach farther than radius. Push and lift are fixed at 0.4 and
        // 0.15.
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius + 1.0), this::isFoe)) {
            if (victim.m_20191_().m_82400_(radius).m_82390_(center)
                    && lightningBlow(victim, strength, victim.m_20182_().m_82546_(center), 0.4, 0.15)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cone attack: horizontal reach measured to the foe's edge, a vertical band from 2.5 below to
     * one block above the boss's height, and a half-angle from facing(). The claw's 70° gives a
     * 140° fan.
     */
    private int zapFront(double reach, double halfAngle, float strength, double push, double lift) {
        Vec3 facing = facing();
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach || to.f_82480_ > m_20206_() + 1.0
                    || to.f_82480_ < -2.5) {
                continue;
            }
            // Foes within about 0.7 blocks horizontally (squared offset of 0.5 or less) skip the
            // angle test and are hit from any side. The dot product is clamped so acos never gets
            // a rounding value just outside [-1, 1], which would give NaN.
            if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(
                    facing.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle) {
                continue;
            }
            if (lightningBlow(victim, strength, flat, push, lift)) {
                count++;
            }
        }
        return count;
    }

    /** Ground point the breath sweeps across: from 40° one side of the body to 40° the other, 8 blocks out. */
    private Vec3 breathAim(int t) {
        // The sweep fraction f runs over the firing window. t = 14 gives +40°, t = 21 gives 0°, t
        // = 28 gives −40° from the body yaw, with the aim point 8 blocks out and dropped to the
        // ground.
        float f = Mth.m_14036_((t - BREATH_FROM) / (float) (BREATH_TO - BREATH_FROM), 0.0F, 1.0F);
        float a = 40.0F - 80.0F * f; // body-relative: 40° one side, -40° the other
        Vec3 dir = Vec3.m_82498_(0, f_20883_ + a);
        return onGround(m_20182_().m_82549_(dir.m_82490_(8.0)));
    }

    /**
     * Hits a foe when the segment crosses its hitbox grown by half the width, or ends inside it.
     * The struck set lets each victim take only one hit until the set is cleared, and
     * beginChariotPass clears it at the start of each pass.
     */
    private void strikeLightningLine(Vec3 from, Vec3 to, double width, float strength) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            AABB box = victim.m_20191_().m_82400_(width * 0.5);
            if ((!box.m_82371_(from, to).isPresent() && !box.m_82390_(to)) || !struck.add(victim.m_20148_())) {
                continue;
            }
            lightningBlow(victim, strength, to.m_82546_(from), 0.8, 0.15);
        }
    }

    /**
     * The same test and once-per-victim rule as strikeLightningLine, with lighter push (0.6) and
     * more lift (0.2). The breath uses it.
     */
    private void zapLine(Vec3 from, Vec3 to, double width, float strength) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            AABB box = victim.m_20191_().m_82400_(width * 0.5);
            if ((!box.m_82371_(from, to).isPresent() && !box.m_82390_(to)) || !struck.add(victim.m_20148_())) {
                continue;
            }
            lightningBlow(victim, strength, to.m_82546_(from), 0.6, 0.2);
        }
    }

    /** Counts charged hits landed within 200 ticks of each other; the third shocks the victim for 120 ticks. */
    private void shock(LivingEntity victim) {
        // When shock is turned off in the config, or the victim is thunder-immune, nothing is
        // recorded at all.
        if (!ChenLoongConfig.shock() || FormLogic.thunderImmune(victim)) {
            return;
        }
        CompoundTag data = victim.getPersistentData();
        long now = m_9236_().m_46467_();
        // The 200-tick window runs from the latest hit, not the first. Hits at 100, 250 and 380
        // give counts 1, 2, 3 and shock the victim until 500. A gap of more than 200 ticks
        // restarts the count at 1. A missing SHOCK_AT reads 0, so the first hit in a world usually
        // starts at 1.
        int count = now - data.m_128454_(SHOCK_AT) > 200L ? 1 : data.m_128451_(SHOCK) + 1;
        data.m_128356_(SHOCK_AT, now);
        // On the third hit the count drops to 0 after setting the shock, so three more charged
        // hits are needed to shock again.
        if (count >= 3) {
            count = 0;
            data.m_128356_(SHOCKED_UNTIL, now + 120L);
            if (m_9236_() instanceof ServerLevel s) {
                s.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                        30, 0.4, 0.6, 0.4, 0.2);
            }
            if (victim instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.wukong.chen_loong.shocked")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
        data.m_128405_(SHOCK, count);
    }

    /** Lightning strike effect: an optional bolt from the sky, bolts fanning over the ground, a burst ring, sparks and thunder. */
    public void thunderFlash(ServerLevel level, Vec3 at, double radius, int bolts, boolean fromSky) {
        Vec3 up = new Vec3(0, 1, 0);
        if (fromSky) {
            DivineLightEntity.bolt(level, at.m_82520_(f_19796_.m_188583_() * 0.4, 7.0 + radius * 2.0,
                    f_19796_.m_188583_() * 0.4), at, LIGHTNING, 0.45F, 8);
        }
        // Starting at 1 when fromSky is set keeps the total number of bolts equal to the bolts
        // argument.
        for (int i = fromSky ? 1 : 0; i < bolts; i++) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0;
            double d = radius * (0.4 + f_19796_.m_188500_() * 0.6);
            Vec3 end = at.m_82520_(Math.cos(angle) * d, 0.0, Math.sin(angle) * d);
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.6 + f_19796_.m_188500_() * 0.8, 0), end,
                    VIOLET, 0.3F, 7);
        }
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), up, radius, VIOLET, 0.6F, 10);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (14 * radius), radius * 0.5, 0.4, radius * 0.5, 0.3);
        level.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (5 * radius), radius * 0.4, 0.4, radius * 0.4, 0.1);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
                SoundSource.HOSTILE, 1.1F + (float) radius * 0.1F, 1.3F);
    }

    // ==================== Phases ====================

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro takes priority over everything and is played once, even if the boss spawned
        // below half health.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // The half-health turn uses phase bit 1, the same bit the setHealth override checks in
        // phasesDone.
        if (crossed(0.5F, 1)) {
            beginStorm();
            return true;
        }
        return false;
    }

    @Override
    public void m_21153_(float health) {
        super.m_21153_(health);
        // Server only. Once health is at or below half and the turn has not run, IMMOBILIZED is
        // stripped at once, so the effect cannot hold the boss past its turn. The roar that starts
        // in beginStorm also removes it.
        if (!m_9236_().f_46443_ && (phasesDone & 1) == 0
                && m_21223_() <= m_21233_() * 0.5F && m_21023_(ModEffects.IMMOBILIZED.get())) {
            m_21195_(ModEffects.IMMOBILIZED.get());
        }
    }

    /** Half health: breaks free of immobilization and roars into the stormy phase. */
    public void beginStorm() {
        // Clears the airborne flag chariotFly sets, so a boss caught mid-pass falls, then starts
        // the turn roar. turning makes that roar set the stormy flag and end with a fixed rest
        // instead of breather.
        m_20242_(false);
        turning = true;
        m_21195_(ModEffects.IMMOBILIZED.get());
        start(ROAR, ROAR_TICKS);
        tellNearby("message.wukong.chen_loong.storm", ChatFormatting.LIGHT_PURPLE);
    }

    // ==================== AI ====================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The gap is measured between the two hitboxes' edges. Example: distance 5 with widths 1.3
        // and 0.6 gives 5 − 0.95 = 4.05, the middle band, where CLAW is also added because the gap
        // is under 5.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        double angle = angleTo(target);
        List<int[]> options = new ArrayList<>();

        // angleTo runs 0…180°, so above 120 means the foe stands more or less behind the boss.
        if (angle > 120.0 && gap < 4.0) {
            // Foe close behind: sweep round with the tail.
            add(options, TAIL_SPIN, 4);
            add(options, ROAR, 2);
        } else if (gap < 3.5) {
            add(options, CLAW, 3);
            add(options, TAIL_SPIN, 3);
            add(options, ROAR, 3);
            add(options, CLOUD, 1);
        } else if (gap < 9.0) {
            add(options, CLOUD, 3);
            add(options, ORBS, 2);
            add(options, ARRAY, 2);
            add(options, DASH_WIND, 2);
            add(options, BREATH_RISE, 2);
            add(options, SUMMON, 2);
            add(options, ROAR, 1);
            add(options, CHARIOT_RISE, 1);
            if (gap < 5.0) {
                add(options, CLAW, 2);
            }
        } else {
            add(options, DASH_WIND, 3);
            add(options, CHARIOT_RISE, 3);
            add(options, BREATH_RISE, 2);
            add(options, ARRAY, 2);
            add(options, ORBS, 2);
            add(options, SUMMON, 2);
        }
        // The move just used can never come twice in a row. Behind the boss right after a
        // TAIL_SPIN, only ROAR is left.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. Example: middle band, gap 6, last move CLOUD: the weights add up to 12. A
        // roll of 5 passes ORBS (3 left) and ARRAY (1 left), then goes negative on DASH_WIND,
        // which is started.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        // Only reachable if the weights do not add up to the roll range; with the positive weights
        // kept above, every roll picks an option.
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Unsigned angle between facing() and the flat direction to the target. A target standing on
     * the boss's x/z returns 0, which avoids normalizing a zero vector.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) {
            return 0.0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    /**
     * Refuses while an action runs and on the client. lastMove stores the entry id, so a stormy
     * CLAW_DOUBLE still blocks CLAW next time.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            // The stormy flag picks both the action id and its length: 54 ticks with two strikes
            // against 40 with one.
            case CLAW -> start(isStormy() ? CLAW_DOUBLE : CLAW, isStormy() ? CLAW_DOUBLE_TICKS : CLAW_TICKS);
            case ORBS -> start(ORBS, ORBS_TICKS);
            case ARRAY -> start(ARRAY, ARRAY_TICKS);
            case BREATH_RISE -> start(BREATH_RISE, BREATH_RISE_TICKS);
            case CLOUD -> start(CLOUD, CLOUD_TICKS);
            case DASH_WIND -> start(DASH_WIND, DASH_WIND_TICKS);
            case TAIL_SPIN -> start(TAIL_SPIN, TAIL_SPIN_TICKS);
            // The pass counters are reset here because finishAction for CHARIOT_FLY compares them
            // to decide between another pass and landing.
            case CHARIOT_RISE -> {
                chariotPasses = 0;
                chariotWant = isStormy() ? 2 : 1;
                start(CHARIOT_RISE, CHARIOT_RISE_TICKS);
            }
            case SUMMON -> start(SUMMON, SUMMON_TICKS);
            case ROAR -> start(ROAR, ROAR_TICKS);
            default -> {
                return false;
            }
        }
        return true;
    }

    // ==================== Control hooks ====================

    public void forceStormy(boolean stormy) {
        // Sets the synced flag directly, with no roar and no change to turning.
        f_19804_.m_135381_(DATA_STORMY, stormy);
    }

    public void holdMoves(int ticks) {
        // Can only lengthen the current move cooldown, never shorten it.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    // ==================== Recovery ====================

    private void breather() {
        // Every third move earns the longer rest: 18 + 16 + 0…9 = 34–43 ticks, against 16–25
        // otherwise.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(BREATH_LAND_TICKS + 16 + f_19796_.m_188503_(10));
        } else {
            rest(16 + f_19796_.m_188503_(10));
        }
    }

    // ==================== Facing ====================

    @Override
    protected void faceTowards(Vec3 at) {
        // Skipped when the point lies straight above or below, where the yaw is undefined. The
        // head looks one block above the point.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 60.0F, 60.0F);
        // atan2 in degrees minus 90 turns a flat direction into the entity yaw convention. The
        // wrapped difference is clamped to ±16°: yaw 50 toward 100 goes to 66 this call.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90.0F;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -TURN, TURN);
        m_146922_(yaw);
        // Body and head yaw are set to the same value, so breathAim and the body-relative points
        // turn with the boss.
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /**
     * Turns instantly with no clamp, used where a dash or pass must point exactly along
     * dashDirection. A zero vector is ignored.
     */
    private void faceNow(Vec3 dir) {
        if (dir.m_82556_() < 1.0E-4) {
            return;
        }
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.29577951308232) - 90.0F;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    // ==================== Action dispatch ====================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> intro(level, target, t);
            case CLAW -> claw(level, target, t, 1);
            case CLAW_DOUBLE -> claw(level, target, t, 2);
            case ORBS -> orbs(level, target, t);
            case ARRAY -> array(level, target, t);
            case BREATH_RISE -> breathRise(level, target, t);
            case BREATH_FIRE -> breathFire(level, target, t);
            // Both landings end flight and stop path-following. Each tick, horizontal speed drops
            // to 60%. Dust bursts on each of ticks 1–3 on which the boss is on the ground.
            case BREATH_LAND, CHARIOT_LAND -> {
                m_20242_(false);
                m_21573_().m_26573_();
                m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
                if (t > 0 && m_20096_() && t < 4) {
                    dustBurst(level, m_20182_(), 1.0);
                }
            }
            case CLOUD -> cloud(level, target, t);
            // A 12-tick wind-up in place. The dash itself is laid out in beginDash when this stage
            // ends.
            case DASH_WIND -> {
                still();
                faceFoe(target);
                if (t == 2) {
                    m_5496_(SoundEvents.f_11739_, 1.2F, 1.4F);
                }
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                            6, 0.6, 0.6, 0.6, 0.1);
                }
            }
            case DASH_GO -> dashGo(level, target, t);
            case DASH_LAND -> dashLand(level, target, t);
            case TAIL_SPIN -> tailSpin(level, target, t);
            // Tick 0 starts an 8-tick arc upward, limited by openTowards, from body height to at
            // most 2.5 blocks above the feet. Later ticks follow that arc or hover until
            // finishAction starts the first pass.
            case CHARIOT_RISE -> {
                faceFoe(target);
                if (t == 0) {
                    beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), m_20182_().m_82520_(0, 3.5, 0))
                            .m_82492_(0, 1, 0), 0.0, 8);
                    dustBurst(level, m_20182_(), 1.2);
                    m_5496_(SoundEvents.f_12230_, 1.4F, 0.7F);
                }
                followArcOrHover(t);
            }
            case CHARIOT_FLY -> chariotFly(level, target, t);
            case SUMMON -> summon(level, target, t);
            case ROAR -> roar(level, target, t);
            default -> { }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Stages that chain call start here. Stages without a case end in breather, which rests.
        switch (action) {
            case INTRO -> rest(10);
            case BREATH_RISE -> start(BREATH_FIRE, BREATH_FIRE_TICKS);
            case BREATH_FIRE -> {
                m_20242_(false);
                start(BREATH_LAND, BREATH_LAND_TICKS);
            }
            case DASH_WIND -> beginDash(target);
            case DASH_GO -> {
                m_20242_(false);
                start(DASH_LAND, DASH_LAND_TICKS);
            }
            case CHARIOT_RISE -> beginChariotPass(target);
            case CHARIOT_FLY -> {
                // The pass just flown is counted before the comparison, so chariotWant 2 gives
                // exactly two passes before CHARIOT_LAND.
                chariotPasses++;
                if (chariotPasses < chariotWant) {
                    beginChariotPass(target);
                } else {
                    m_20242_(false);
                    start(CHARIOT_LAND, CHARIOT_LAND_TICKS);
                }
            }
            case ROAR -> {
                // The turn roar ends in a fixed 24-tick rest and does not count toward breather's
                // long rest. turning is cleared here, after roar() has already used it at the
                // blast.
                if (turning) {
                    turning = false;
                    rest(24);
                } else {
                    breather();
                }
            }
            default -> breather();
        }
    }

    // ==================== INTRO ====================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Holds still and does not turn toward the foe for the first 6 ticks; the flash at tick 20
        // matches the ruyiCharge window around it.
        still();
        if (t >= 6) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12356_, 1.2F, 1.35F);
        }
        if (t == 20) {
            Vec3 tip = bodyPoint(-0.9, 2.6, 1.0);
            level.m_8767_(ParticleTypes.f_175830_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 20, 0.3, 0.3, 0.3, 0.2);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 3.0, VIOLET, 0.5F, 10);
            m_5496_(SoundEvents.f_12089_, 1.0F, 1.6F);
        }
    }

    // ==================== CLAW ====================

    private void claw(ServerLevel level, @Nullable LivingEntity target, int t, int count) {
        // The single claw always uses tick 18. The double claw uses 18 until that tick, then 32.
        // The leap comes 6 ticks earlier, at 12 or 26.
        int hit = count == 1 || t <= CLAW_HITS[0] ? CLAW_HITS[0] : CLAW_HITS[1];
        int leap = hit - 6;
        if (t < leap) {
            faceFoe(target);
            still();
        }
        if (t == 2 || (count == 2 && t == CLAW_HITS[0] + 6)) {
            m_5496_(SoundEvents.f_11739_, 1.0F, 1.8F);
        }
        if (t == leap) {
            aimDash(target);
            faceNow(dashDirection);
            // Leap speed grows with the distance left past 2.2 blocks, over 5, kept within
            // 0.10–0.50. At distance 5: 2.8 / 5 = 0.56, clamped to 0.5. At 3: 0.16. With no
            // target: 0.4.
            double gap = target == null ? 2.0 : Math.max(0.0, m_20270_(target) - 2.2);
            double speed = Mth.m_14008_(gap / 5.0, 0.10, 0.50);
            m_20334_(dashDirection.f_82479_ * speed, 0.28, dashDirection.f_82481_ * speed);
            f_19812_ = true;
        }
        if (t == hit - 2) {
            m_5496_(SoundEvents.f_12317_, 1.4F, 1.1F);
        }
        if (t == hit) {
            // A 3.8-block, 140° fan in front, which hits whatever the leap carried into range.
            zapFront(3.8, 70.0, 1.0F, 0.8, 0.2);
            boolean rightToLeft = hit == CLAW_HITS[0]; // the second claw sweeps back the other way
            clawTrail(level, rightToLeft);
            ChenLoongBolt.linger(this, bodyPoint(0, 1.3, 2.3), 16, 1.0, 0.35F);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                    16, 1.2, 0.4, 1.2, 0.2);
            m_5496_(SoundEvents.f_12089_, 0.9F, 1.7F);
        }
        // Holds still for ticks hit+1 to hit+7, a short recovery after each strike.
        if (t > hit && t < hit + 8) {
            still(); // hold still after the blow
        }
    }

    private void clawTrail(ServerLevel level, boolean rightToLeft) {
        // The trail starts on the side opposite its sweep, and the sign of the arc angle sets
        // which way it turns.
        Vec3 start = bodyPoint(rightToLeft ? -1.0 : 1.0, 0.0, 0.3).m_82546_(m_20182_());
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.5, 0),
                new Vec3(0, 1, 0).m_82549_(facing().m_82490_(rightToLeft ? -0.4 : 0.4)),
                start, rightToLeft ? 2.4 : -2.4, 3.2, 0.9F, VIOLET, 7);
    }

    // ==================== ORBS ====================

    private void orbs(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        Vec3 head = bodyPoint(-0.9, 3.0, 0.7);
        if (t == 4) {
            m_5496_(SoundEvents.f_11736_, 1.0F, 1.9F);
        }
        if (t >= 4 && t < ORBS_RELEASE && t % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, head.f_82479_, head.f_82480_, head.f_82481_, 5, 0.3, 0.3, 0.3, 0.1);
        }
        if (t == ORBS_RELEASE) {
            for (int i = 0; i < 3; i++) {
                // Three orbs at −40°, 0° and +40° from the body yaw, tilted 25° upward. Each
                // starts 0.6 blocks out from the head.
                Vec3 dir = Vec3.m_82498_(-25.0F, f_20883_ + (i - 1) * 40.0F);
                ChenLoongOrb.spawn(this, head.m_82549_(dir.m_82490_(0.6)), dir.m_82490_(0.25), target, 0.45F);
            }
            m_5496_(SoundEvents.f_11862_, 1.2F, 1.4F);
            m_5496_(SoundEvents.f_12089_, 0.6F, 2.0F);
        }
    }

    // ==================== ARRAY ====================

    private void array(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < ARRAY_CAST) {
            faceFoe(target);
        }
        if (t == 6) {
            m_5496_(SoundEvents.f_11867_, 1.2F, 1.2F);
        }
        // One vertical bolt from the hand, then ground marks: three spread around the target with
        // a normal spread of one block (third argument 18, 24, 30), and four at random 3–8 blocks
        // around the boss (20–33). No target means only the four.
        if (t == ARRAY_CAST) {
            Vec3 hand = bodyPoint(0.8, 3.0, 0.4);
            DivineLightEntity.bolt(level, hand, hand.m_82520_(0, 4.0, 0), LIGHTNING, 0.3F, 6);
            m_5496_(SoundEvents.f_12090_, 0.8F, 1.6F);
            if (target != null) {
                for (int i = 0; i < 3; i++) {
                    Vec3 at = onGround(target.m_20182_().m_82520_(f_19796_.m_188583_() * 1.0, 0,
                            f_19796_.m_188583_() * 1.0));
                    ChenLoongBolt.mark(this, at, 18 + i * 6, 1.8, 0.9F);
                }
            }
            for (int i = 0; i < 4; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2.0;
                double d = 3.0 + f_19796_.m_188500_() * 5.0;
                Vec3 at = onGround(m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d));
                ChenLoongBolt.mark(this, at, 20 + f_19796_.m_188503_(14), 1.8, 0.9F);
            }
        }
    }

    // ==================== BREATH ====================

    private void breathRise(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceFoe(target);
        // Stays planted for three ticks, then arcs up over 8 ticks. followArcOrHover gets t − 3,
        // so the arc time starts at 0 on the launch tick.
        if (t < 3) {
            still();
            return;
        }
        if (t == 3) {
            Vec3 up = openTowards(m_20182_().m_82520_(0, 1, 0), m_20182_().m_82520_(0, 5.5, 0))
                    .m_82492_(0, 1, 0);
            beginArc(up, 0.0, 8);
            dustBurst(level, m_20182_(), 1.2);
            m_5496_(SoundEvents.f_12230_, 1.4F, 0.8F);
        }
        followArcOrHover(t - 3);
    }

    private void breathFire(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        // Tracks the foe only for the first 12 ticks, so the sweep from tick 14 follows
        // breathAim's fixed swing and not the foe.
        if (t < 12) {
            faceFoe(target);
        }
        Vec3 mouth = bodyPoint(0.0, 2.3, 1.3);
        if (t == 2) {
            m_5496_(SoundEvents.f_11736_, 1.4F, 1.6F);
        }
        if (t < BREATH_FROM && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 4, 0.2, 0.2, 0.2, 0.08);
        }
        if (t >= BREATH_FROM && t <= BREATH_TO) {
            Vec3 aim = breathAim(t);
            // Runs every tick of the sweep. The struck set keeps it to one hit per victim until
            // the set is cleared.
            zapLine(mouth, aim, 1.0, 1.1F);
            if (t % 2 == 0) {
                DivineLightEntity.lance(level, mouth, aim, VIOLET, 0.55F, 4);
                DivineLightEntity.bolt(level, mouth, aim, LIGHTNING, 0.2F, 3);
            }
            level.m_8767_(ParticleTypes.f_175830_, aim.f_82479_, aim.f_82480_ + 0.2, aim.f_82481_,
                    10, 0.4, 0.2, 0.4, 0.2);
            if (t % 4 == 0) {
                DivineLightEntity.burst(level, aim.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 1.6, VIOLET, 0.4F, 6);
                level.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_, SoundEvents.f_12089_,
                        SoundSource.HOSTILE, 0.8F, 1.8F);
            }
            if (t == BREATH_FROM) {
                m_5496_(SoundEvents.f_12090_, 1.0F, 1.7F);
            }
        }
    }

    // ==================== CLOUD ====================

    private void cloud(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Faces the foe until the release, so the cloud leaves along facing() toward where the foe
        // was then.
        if (t < CLOUD_RELEASE) {
            faceFoe(target);
        }
        Vec3 hand = bodyPoint(0.9, 1.6, 1.0);
        if (t == 2) {
            m_5496_(SoundEvents.f_11886_, 0.4F, 1.6F);
        }
        if (t > 2 && t < CLOUD_RELEASE && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.2, 0.2, 0.2, 0.01);
        }
        if (t == CLOUD_RELEASE) {
            ChenLoongCloud.spawn(this, hand, facing(), target, 1.3F);
            m_5496_(SoundEvents.f_11862_, 1.0F, 1.2F);
        }
    }

    // ==================== DASH_WIND / DASH_GO / DASH_LAND ====================

    private void beginDash(@Nullable LivingEntity target) {
        // The landing point is capped at 14 blocks horizontally, then pulled back by openTowards
        // at body height. Flight time is the distance over 1.2, rounded, within 4–10 ticks: 9
        // blocks gives round(7.5) = 8 ticks, and DASH_GO runs 9.
        aimDash(target);
        faceNow(dashDirection);
        Vec3 to = landingNear(target, 1.6);
        Vec3 flat = to.m_82546_(m_20182_());
        if (flat.m_165924_() > 14.0) {
            to = m_20182_().m_82549_(new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_().m_82490_(14.0))
                    .m_82520_(0, flat.f_82480_, 0);
        }
        to = openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
        int ticks = Mth.m_14045_((int) Math.round(to.m_82546_(m_20182_()).m_165924_() / 1.2), 4, 10);
        beginArc(to, 0.8, ticks);
        start(DASH_GO, ticks + 1);
        m_5496_(SoundEvents.f_12232_, 1.4F, 1.1F);
    }

    private void dashGo(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceNow(dashDirection);
        Vec3 before = m_20182_();
        boolean done = followArc(t);
        // The strike segment runs from the position before this tick's step to one block past the
        // end of the step's velocity. That covers the ground the boss crosses plus a lead ahead of
        // it.
        strikeLightningLine(before.m_82520_(0, 1, 0), before.m_82549_(m_20184_()).m_82549_(dashDirection.m_82490_(1.0))
                .m_82520_(0, 1, 0), 1.4, 0.9F);
        level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0, m_20189_(), 6, 0.4, 0.5, 0.4, 0.1);
        if (t % 2 == 0) {
            DivineLightEntity.bolt(level, before.m_82520_(0, 1.2, 0), m_20182_().m_82520_(0, 1.2, 0),
                    VIOLET, 0.25F, 4);
        }
        // Gravity comes back as soon as the arc reports it is done, even if DASH_GO has a tick
        // left.
        if (done) {
            m_20242_(false);
        }
    }

    private void dashLand(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 0) {
            dustBurst(level, m_20182_(), 1.0);
            for (int i = 0; i < 3; i++) {
                // Three marks along the facing line at 2.5, 4.5 and 6.5 blocks, their third
                // argument rising 6, 12, 18.
                ChenLoongBolt.mark(this, onGround(bodyPoint(0, 0, 2.5 + i * 2.0)), 6 + i * 6, 1.8, 1.1F);
            }
            m_5496_(SoundEvents.f_11867_, 1.0F, 1.5F);
        }
    }

    // ==================== TAIL_SPIN ====================

    private void tailSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turns toward the foe only until tick 6, locking the spin's start facing 8 ticks before
        // the first sweep.
        if (t < TAIL_SPIN_HITS[0] - 8) {
            faceFoe(target);
        }
        for (int i = 0; i < TAIL_SPIN_HITS.length; i++) {
            if (t == TAIL_SPIN_HITS[i] - 4) {
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            }
            if (t == TAIL_SPIN_HITS[i]) {
                // The first sweep has strength 0.9, the second 1.0. The arcs turn a full circle in
                // opposite directions.
                strikeAround(m_20182_(), 4.3, i == 0 ? 0.9F : 1.0F, 1.1, 0.25);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 0.7, 0), new Vec3(0, 1, 0),
                        facing(), Math.PI * 2.0 * (i == 0 ? 1 : -1), 4.0, 0.6F, 0xE8DCC0, 7);
                dustBurst(level, m_20182_(), 2.0);
            }
        }
    }

    // ==================== CHARIOT_RISE / CHARIOT_FLY / CHARIOT_LAND ====================

    private void beginChariotPass(@Nullable LivingEntity target) {
        aimDash(target);
        // With no target, every pass after the first reverses the previous direction, so the boss
        // flies back and forth.
        if (chariotPasses > 0 && target == null) {
            dashDirection = dashDirection.m_82490_(-1.0); // with no target, later passes turn back
        }
        faceNow(dashDirection);
        // The pass aims through the target's x/z at the boss's own height and goes on 7 blocks
        // past it, capped at 22 blocks. Time is the distance over 0.9, rounded, within 6–26: a
        // target 8 away gives 15 blocks and 17 ticks.
        Vec3 through = target == null
                ? m_20182_().m_82549_(dashDirection.m_82490_(8.0))
                : new Vec3(target.m_20185_(), m_20186_(), target.m_20189_());
        Vec3 end = through.m_82549_(dashDirection.m_82490_(7.0));
        Vec3 flat = end.m_82546_(m_20182_());
        if (flat.m_165924_() > 22.0) {
            end = m_20182_().m_82549_(new Vec3(flat.f_82479_, 0, flat.f_82481_).m_82541_().m_82490_(22.0));
        }
        end = new Vec3(end.f_82479_, m_20186_(), end.f_82481_); // the pass keeps its own height
        end = openTowards(m_20182_().m_82520_(0, 0.5, 0), end.m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0);
        chariotFrom = m_20182_();
        int ticks = Mth.m_14045_((int) Math.round(end.m_82546_(m_20182_()).m_165924_() / 0.9), 6, 26);
        // Clearing here lets each pass hit each foe once.
        struck.clear();
        beginArc(end, 0.0, ticks);
        start(CHARIOT_FLY, ticks + 1);
        m_5496_(SoundEvents.f_11893_, 1.6F, 1.3F);
    }

    private void chariotFly(ServerLevel level, @Nullable LivingEntity target, int t) {
        faceNow(dashDirection);
        Vec3 before = m_20182_();
        followArc(t);
        // Set on every tick, after followArc, so the boss stays airborne for the whole pass.
        m_20242_(true); // stays airborne for the whole pass
        strikeLightningLine(before.m_82520_(0, 0.5, 0), before.m_82549_(m_20184_()).m_82549_(dashDirection.m_82490_(1.2))
                .m_82520_(0, 0.5, 0), 1.6, 0.9F);
        if (t % 2 == 0) {
            // On even ticks a ground mark is left where the boss just was, laying a trail under
            // its path.
            ChenLoongBolt.mark(this, onGround(before), 10, 1.5, 0.8F);
            DivineLightEntity.bolt(level, before.m_82520_(0, 0.6, 0), m_20182_().m_82520_(0, 0.6, 0),
                    VIOLET, 0.3F, 5);
        }
        if (t % 5 == 0) {
            m_5496_(SoundEvents.f_12230_, 1.0F, 1.1F);
        }
    }

    // ==================== SUMMON ====================

    private void summon(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SUMMON_SLAM) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11868_, 1.2F, 1.0F);
        }
        if (t == SUMMON_SLAM) {
            Vec3 at = onGround(bodyPoint(-0.6, 0.0, 1.2));
            dustBurst(level, at, 1.2);
            thunderFlash(level, at, 1.5, 2, false);
            // Centers on the target's feet, or, with no target, on the ground 6 blocks ahead.
            Vec3 center = target != null ? new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_())
                    : onGround(bodyPoint(0.0, 0.0, 6.0));
            // Stormy: four or eight tails ringed around the center; otherwise one tail at the
            // center or four around it.
            int count = isStormy() ? (f_19796_.m_188499_() ? 4 : 8)
                    : (f_19796_.m_188499_() ? 1 : 4);
            // A single tail sits at the center with the boss's body yaw and a random flag. Rings
            // spread evenly from a random start angle: radius 2.6 for four, 3.3 for eight. Each
            // yaw is the ring angle plus 90°, and the flag alternates.
            if (count == 1) {
                ChenLoongTail.spawn(this, onGround(center), f_20883_, f_19796_.m_188499_(), 1.1F);
            } else {
                double radius = count == 4 ? 2.6 : 3.3;
                double base = f_19796_.m_188500_() * Math.PI * 2.0;
                for (int i = 0; i < count; i++) {
                    double a = base + i * Math.PI * 2.0 / count;
                    Vec3 spot = onGround(center.m_82520_(Math.cos(a) * radius, 0, Math.sin(a) * radius));
                    float yaw = (float) Math.toDegrees(a) + 90.0F;
                    ChenLoongTail.spawn(this, spot, yaw, i % 2 == 0, 1.1F);
                }
            }
            m_5496_(SoundEvents.f_11668_, 1.0F, 0.6F);
        }
    }

    // ==================== ROAR ====================

    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 2) {
            m_5496_(SoundEvents.f_11736_, 1.4F, 1.3F);
        }
        // Small random bolts crackle over the body every third tick from tick 3 to tick 18.
        if (t > 2 && t < ROAR_BLAST && t % 3 == 0) {
            Vec3 on = bodyPoint(f_19796_.m_188583_() * 0.5, 0.6 + f_19796_.m_188500_() * 1.6,
                    f_19796_.m_188583_() * 0.5);
            DivineLightEntity.bolt(level, on, on.m_82549_(randomDirection(-1.0).m_82490_(1.0)),
                    VIOLET, 0.18F, 3);
        }
        if (t == ROAR_BLAST - 2) {
            m_5496_(SoundEvents.f_12363_, 1.6F, 1.3F);
        }
        if (t == ROAR_BLAST) {
            // Zaps every foe within 4.5 blocks horizontally with full strength. The sky bolt is
            // added only for the half-health turn.
            zap(m_20182_(), ROAR_RADIUS, 1.0F, 1.3F, 0.5);
            thunderFlash(level, m_20182_(), ROAR_RADIUS, 7, turning);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 1.0, 0), new Vec3(0, 1, 0),
                    ROAR_RADIUS + 1.0, LIGHTNING, 0.8F, 10);
            m_5496_(SoundEvents.f_12090_, 1.6F, 1.2F);
            // The stormy flag is set at the blast, not when the turn starts, so stormy move
            // variants begin after this roar.
            if (turning) {
                f_19804_.m_135381_(DATA_STORMY, true);
            }
        }
    }

    // ==================== Geometry ====================

    private Vec3 onGround(Vec3 at) {
        // Searches from 2 blocks above the boss's feet, not the given point's height, and falls
        // back to the boss's own y when nothing solid is found.
        return new Vec3(at.f_82479_, groundY(m_9236_(), at.f_82479_, at.f_82481_, m_20186_() + 2.0, 8, m_20186_()), at.f_82481_);
    }

    /** Top of the first block with a collision shape at or below fromY, searching depth blocks down; otherwise when none is found. */
    public static double groundY(Level level, double x, double z, double fromY, int depth, double otherwise) {
        // Checks depth + 1 blocks, from floor(fromY) down. Example: fromY 66.3 and depth 8 check
        // 66 down to 58. A bottom slab found at 64 returns 64.5. Blocks with an empty collision
        // shape, such as grass, are passed over.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(fromY);
        for (int y = top; y >= top - depth; y--) {
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) {
                VoxelShape shape = state.m_60812_(level, pos);
                if (!shape.m_83281_()) {
                    return y + shape.m_83297_(Direction.Axis.Y);
                }
            }
        }
        return otherwise;
    }

    // ==================== Sounds ====================

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    public float m_6100_() {
        // Varies the pitch by up to 0.04 either way around 1.3.
        return 1.3F + (f_19796_.m_188501_() - 0.5F) * 0.08F;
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
        m_5496_(SoundEvents.f_12361_, 0.5F, 1.4F);
    }

    @Override
    public int m_8100_() {
        return 300;
    }

    // ==================== NBT ====================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the stormy flag is written here. Intro, chariot and cooldown fields are not, so a
        // reload keeps the phase but not a move in progress.
        tag.m_128379_("Stormy", isStormy());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads false, which leaves a boss saved without it calm.
        f_19804_.m_135381_(DATA_STORMY, tag.m_128471_("Stormy"));
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards the bolts, orbs, clouds and tails this boss owns within 64 blocks of its
        // hitbox. Any owned entity farther away is left alone.
        AABB around = m_20191_().m_82400_(64.0);
        level.m_6443_(ChenLoongBolt.class, around, e -> e.owner() == this)
                .forEach(Entity::m_146870_);
        level.m_6443_(ChenLoongOrb.class, around, e -> e.owner() == this)
                .forEach(Entity::m_146870_);
        level.m_6443_(ChenLoongCloud.class, around, e -> e.owner() == this)
                .forEach(Entity::m_146870_);
        level.m_6443_(ChenLoongTail.class, around, e -> e.owner() == this)
                .forEach(Entity::m_146870_);
    }
}

/*
 * Runs a rooted fire minion of MotherOfFlamlingsEntity. call spawns it at a point, links it to its
 * mother and opens a spot under it, and one goal that never stops drives tickFlamling on the
 * server each tick. Each behaviour is an action number with a tick budget: setAction stores the
 * number and bumps a serial in synced data, which lets both sides restart actionAge for rendering.
 * An idle flamling picks burrowing (4), flame breath (3) or a fireball (2) from distance and a die
 * roll, and a burrow moves it to a spot the mother picks and replays the rising action (1). It
 * takes its targets and foe rules from its mother and ends itself soon after losing her.
 */
package com.elneren.wukong.boss.motherofflamlings;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MotherOfFlamlingsFlamlingEntity extends Monster {

    public static final float WIDTH = 0.9f;
    public static final float HEIGHT = 2.1f;

    /**
     * Action numbers used here are 0 idle, 1 rising out of the ground, 2 fireball, 3 flame breath
     * and 4 burrowing; the default of 1 in m_8097_ matches the rising action the constructor
     * starts.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
        SynchedEntityData.m_135353_(MotherOfFlamlingsFlamlingEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Incremented on every setAction, even when the same action repeats, so m_7350_ always sees a
     * change and restarts actionStart.
     */
    private static final EntityDataAccessor<Integer> DATA_SERIAL =
        SynchedEntityData.m_135353_(MotherOfFlamlingsFlamlingEntity.class, EntityDataSerializers.f_135028_);

    /**
     * motherId is the lasting link to the mother; motherCache only saves a level lookup and is
     * ignored by mother() once the cached entity is removed.
     */
    @Nullable private UUID motherId;
    @Nullable private MotherOfFlamlingsEntity motherCache;
    @Nullable private MotherOfFlamlingsSpotEntity spot;

    /**
     * actionTicks counts the current budget down while stageTime counts up from 0 and reaches act
     * as t; setAction resets both.
     */
    private int actionTicks;
    private int stageTime;
    /**
     * restTicks and burrowCooldown only count down while idle, so time spent inside an action does
     * not shorten them.
     */
    private int restTicks = 12;
    private int orphanTicks;
    private int burrowCooldown;
    /**
     * Holds the f_19797_ value from when the serial last changed, as read by actionAge.
     */
    private int actionStart;

    /**
     * On the server only, health and damage bases come from MotherOfFlamlingsConfig and current
     * health is filled to the new maximum; every instance begins in the 16-tick rising action, and
     * the first burrow waits 120 to 199 idle ticks.
     */
    public MotherOfFlamlingsFlamlingEntity(EntityType<? extends MotherOfFlamlingsFlamlingEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 3;
        if (!level.f_46443_) {
            m_21051_(Attributes.f_22276_).m_22100_(MotherOfFlamlingsConfig.flamlingHealth());
            m_21051_(Attributes.f_22281_).m_22100_(MotherOfFlamlingsConfig.flamlingDamage());
            m_21153_(m_21233_());
        }
        setAction(1, 16);
        this.burrowCooldown = 120 + this.f_19796_.m_188503_(80);
    }

    /**
     * On the server the constructor overwrites the two attributes it reads from
     * MotherOfFlamlingsConfig, so only the remaining values here keep their effect there.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 36.0D)
            .m_22268_(Attributes.f_22281_, 7.0D)
            .m_22268_(Attributes.f_22279_, 0.0D)
            .m_22268_(Attributes.f_22277_, 40.0D)
            .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * The flamling is positioned (with a random yaw) before anything else because openSpot opens
     * the spot at its position; it keeps the mother as both UUID and cache, inherits her current
     * target, and opens the spot only after being added to the level.
     */
    public static MotherOfFlamlingsFlamlingEntity call(ServerLevel level, MotherOfFlamlingsEntity mother, Vec3 at) {
        MotherOfFlamlingsFlamlingEntity flamling =
            new MotherOfFlamlingsFlamlingEntity(MotherOfFlamlingsRegistry.FLAMLING.get(), level);
        flamling.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0);
        flamling.motherId = mother.m_20148_();
        flamling.motherCache = mother;
        ChapterBossEntity.enlist(flamling, mother);
        if (mother.m_5448_() != null) {
            flamling.m_6710_(mother.m_5448_());
        }
        level.m_7967_(flamling);
        // Every flamling opens its own spot.
        flamling.openSpot(level, mother);
        return flamling;
    }

    /**
     * Returns the cached mother while she is not removed, otherwise looks motherId up in the
     * server level and caches the result; on the client, or when the lookup fails or finds another
     * type, the result is null.
     */
    @Nullable
    public MotherOfFlamlingsEntity mother() {
        if (this.motherCache != null && !this.motherCache.m_213877_()) return this.motherCache;
        if (this.motherId != null && m_9236_() instanceof ServerLevel server
            && server.m_8791_(this.motherId) instanceof MotherOfFlamlingsEntity mother) {
            this.motherCache = mother;
            return mother;
        }
        return null;
    }

    /**
     * Compares UUIDs, so no live cache is needed; false when motherId is null.
     */
    public boolean servesMother(MotherOfFlamlingsEntity mother) {
        return mother.m_20148_().equals(this.motherId);
    }

    private void openSpot(ServerLevel level, MotherOfFlamlingsEntity mother) {
        // Fade any previous spot before opening a new one at the flamling's feet.
        if (this.spot != null && this.spot.m_6084_()) {
            this.spot.fade();
        }
        // The field is replaced, so a flamling tracks one spot at a time.
        this.spot = MotherOfFlamlingsSpotEntity.open(level, this, mother, m_20182_(), 1.0f);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, 1);
        this.f_19804_.m_135372_(DATA_SERIAL, 0);
    }

    /**
     * Keying on DATA_SERIAL rather than DATA_ACTION makes a repeated action restart the timeline
     * too.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Restart the action timeline whenever a new action begins.
        if (DATA_SERIAL.equals(key)) this.actionStart = this.f_19797_;
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_SERIAL);
    }

    /**
     * Adds the partial tick for smooth rendering and clamps at zero so the age is never negative.
     */
    public float actionAge(float partialTick) {
        return Math.max(0.0f, (this.f_19797_ - this.actionStart) + partialTick);
    }

    /**
     * act gets t from 0 to ticks - 2 and finish runs on the next tick, so setAction(2, 24) gives
     * 23 act calls (t 0 to 22) and finish on the 24th tick.
     */
    private void setAction(int action, int ticks) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        this.f_19804_.m_135381_(DATA_SERIAL, this.f_19804_.m_135370_(DATA_SERIAL) + 1);
        this.actionTicks = ticks;
        this.stageTime = 0;
    }

    /** Starts an action if the flamling is idle and alive. */
    public boolean startAction(int action) {
        if (getAction() != 0 || !m_6084_()) return false;
        // Durations match those tickFlamling chooses itself; action 1 and unknown numbers are
        // refused.
        switch (action) {
            case 2 -> setAction(2, 24);
            case 3 -> setAction(3, 44);
            case 4 -> setAction(4, 14);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Only raises the two timers; since both count down only while idle, a hold asked for
     * mid-action runs from the end of that action.
     */
    public void holdMoves(int ticks) {
        this.restTicks = Math.max(this.restTicks, ticks);
        this.burrowCooldown = Math.max(this.burrowCooldown, ticks);
    }

    @Override
    protected void m_8099_() {
        // The single goal claims move, look and jump and is always usable, so all behaviour goes
        // through tickFlamling.
        this.f_21345_.m_25352_(1, new FlamlingGoal());
    }

    private class FlamlingGoal extends Goal {
        FlamlingGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            tickFlamling();
        }
    }

    private void tickFlamling() {
        // Does nothing off the server or once the flamling is dying.
        if (!(m_9236_() instanceof ServerLevel level) || m_21224_()) return;

        MotherOfFlamlingsEntity mother = mother();
        // During the grace period it keeps acting, with isFoe falling back to players; on the
        // eleventh tick in a row without a living mother it ends itself through m_6074_.
        if (mother == null || !mother.m_6084_()) {
            // No mother, no flamling.
            if (++this.orphanTicks > 10) {
                m_6074_();
                return;
            }
        } else {
            this.orphanTicks = 0;
            LivingEntity foe = mother.m_5448_();
            // Takes the mother's target only when that target is alive, her foe and not already
            // the current target, so an unchanged target is not set again each tick.
            if (foe != null && foe.m_6084_() && mother.isFoe(foe) && foe != m_5448_()) {
                m_6710_(foe);
            }
        }

        LivingEntity target = m_5448_();
        // Drops a dead target or one isFoe no longer accepts, for example a non-player mob once
        // the mother is gone.
        if (target != null && (!target.m_6084_() || !isFoe(target))) {
            m_6710_(null);
            target = null;
        }

        // Navigation is halted and horizontal velocity zeroed every tick while the vertical part
        // is kept; a burrow is the only way the flamling changes place.
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);

        int action = getAction();
        if (action != 0) {
            // t is read before the increment, so the first act call sees t = 0; finish replaces
            // act on the tick actionTicks reaches 0.
            int t = this.stageTime++;
            if (--this.actionTicks > 0) {
                act(level, action, target, t);
            } else {
                finish(level, action, target);
            }
            return;
        }

        // Timers tick down only here while idle; with no target it just waits.
        this.restTicks = Math.max(0, this.restTicks - 1);
        this.burrowCooldown = Math.max(0, this.burrowCooldown - 1);
        if (target == null) return;

        faceTowards(target.m_20182_());
        // During rest it keeps turning toward the target but does not attack.
        if (this.restTicks > 0) return;

        double distance = m_20270_(target);
        // One roll of 0 to 9 feeds every check: with burrowCooldown at 0, a target beyond 12
        // blocks always causes a burrow and a nearer one does on rolls 0 or 1; otherwise within
        // 6.5 blocks rolls 0 to 6 breathe, so a foe 5 blocks away with roll 8 gets a fireball, and
        // beyond 26 nothing is chosen.
        int roll = this.f_19796_.m_188503_(10);
        if (this.burrowCooldown == 0 && (distance > 12.0D || roll < 2)) {
            // Blocks the next burrow for 140 to 239 idle ticks.
            this.burrowCooldown = 140 + this.f_19796_.m_188503_(100);
            setAction(4, 14);
        } else if (distance < 6.5D
            && roll < 7) {
            setAction(3, 44);
        } else if (distance < 26.0D) {
            setAction(2, 24);
        }
        // Otherwise it holds position.
    }

    private void act(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            // One full burst with sounds at t 0, then smaller bursts at t 2, 4, 6 and 8.
            case 1 -> {
                if (t == 0) {
                    burstOutOfGround(level, 1.0D);
                    m_5496_(SoundEvents.f_11993_, 1.4F, 0.8F);
                    m_5496_(SoundEvents.f_11701_, 1.0F, 1.6F);
                } else if (t < 10 && t % 2 == 0) {
                    burstOutOfGround(level, 0.4D);
                }
            }
            case 2 -> {
                // Tracks the target for t 0 to 11, then fires at t 12 along the last facing.
                if (target != null && t < 12) {
                    faceTowards(target.m_20182_());
                }
                if (t == 4) {
                    m_5496_(SoundEvents.f_11701_, 1.0F, 1.5F);
                }
                if (t == 12) {
                    Vec3 mouth = mouth();
                    // Aims at the target's mid-height, or 8 blocks straight ahead of the mouth
                    // with no target; speed 0.75 and the current damage attribute go to the
                    // fireball.
                    Vec3 aim = target != null
                        ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        : mouth.m_82549_(facing().m_82490_(8.0D));
                    MotherOfFlamlingsFireballEntity.shoot(level, this, mouth, aim, 0.75D,
                        (float) m_21133_(Attributes.f_22281_));
                    m_5496_(SoundEvents.f_11705_, 1.2F, 1.2F);
                }
            }
            case 3 -> breathe(level, target, t);
            case 4 -> {
                // Only the burst happens here; the move itself waits for finish once the 14-tick
                // budget runs out.
                if (t == 2) {
                    burstOutOfGround(level, 0.8D);
                    m_5496_(SoundEvents.f_11993_, 1.2F, 0.7F);
                }
            }
            default -> {
            }
        }
    }

    private void finish(ServerLevel level, int action, @Nullable LivingEntity target) {
        // A finished burrow moves the flamling to the spot the mother gives (or leaves it where it
        // is if she gives none), opens a spot there and starts rising instead of going idle;
        // without a mother it rises in place and keeps its old spot.
        if (action == 4) {
            MotherOfFlamlingsEntity mother = mother();
            if (mother != null) {
                Vec3 to = mother.flamlingSpot(this);
                if (to != null) m_7678_(to.f_82479_, to.f_82480_, to.f_82481_, m_146908_(), 0.0F);
                openSpot(level, mother);
            }
            setAction(1, 16);
            return;
        }
        // Every other action returns to idle with 22 to 39 ticks of rest.
        setAction(0, 0);
        this.restTicks = 22 + this.f_19796_.m_188503_(18);
    }

    /**
     * For the 44-tick breath (t 0 to 42): it snaps toward the target before t 10, plays a sound at
     * t 4, and makes flame only from t 10 to t 40.
     */
    private void breathe(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target != null && t < 10) {
            faceTowards(target.m_20182_());
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_11701_, 1.0F, 1.3F);
        }
        if (t < 10 || t > 40) return;

        // A slow, sweeping column of flame.
        if (target != null && t % 4 == 0) {
            Vec3 want = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
            float yaw = (float) (Mth.m_14136_(want.f_82481_, want.f_82479_) * 57.2957763671875D) - 90.0F;
            float turned = Mth.m_14148_(m_146908_(), yaw, 6.0F);
            m_146922_(turned);
            this.f_20883_ = turned;
            this.f_20885_ = turned;
        }
        Vec3 mouth = mouth();
        Vec3 dir = facing();
        // The facing vector is level, so end lies 6 blocks ahead of the mouth at 0.4 above the
        // feet and the flame slopes down from mouth height.
        Vec3 end = mouth.m_82549_(dir.m_82490_(6.0D))
            .m_82492_(0.0D, mouth.f_82480_ - m_20186_() - 0.4D, 0.0D);
        Vec3 path = end.m_82546_(mouth);

        // Six particles per tick start in the first 30% of the path and move along it at 0.11 to
        // 0.16 times its length, with small sideways jitter.
        for (int i = 0; i < 6; i++) {
            double f = this.f_19796_.m_188500_();
            Vec3 p = mouth.m_82549_(path.m_82490_(f * 0.3D));
            Vec3 vel = path.m_82490_(0.11D + this.f_19796_.m_188500_() * 0.05D)
                .m_82520_((this.f_19796_.m_188500_() - 0.5D) * 0.08D, 0.0D,
                    (this.f_19796_.m_188500_() - 0.5D) * 0.08D);
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 0,
                vel.f_82479_, vel.f_82480_, vel.f_82481_, 1.0D);
        }
        // Every third tick a ground flame patch and a second particle rise at a random point in
        // the far half of the path.
        if (t % 3 == 0) {
            double f = 0.5D + this.f_19796_.m_188500_() * 0.5D;
            Vec3 g = mouth.m_82549_(path.m_82490_(f));
            level.m_8767_(ParticleTypes.f_123744_, g.f_82479_, m_20186_() + 0.15D, g.f_82481_, 3, 0.3D, 0.05D, 0.3D, 0.02D);
            level.m_8767_(ParticleTypes.f_123762_, g.f_82479_, m_20186_() + 0.3D, g.f_82481_, 1, 0.2D, 0.1D, 0.2D, 0.02D);
        }
        if (t % 6 == 0) m_5496_(SoundEvents.f_11936_, 1.4F, 1.0F);
        // Damage along the flame line.
        if ((t - 10) % 10 == 0) {
            float damage = (float) m_21133_(Attributes.f_22281_) * 0.45F;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(mouth, end).m_82400_(1.2D), this::isFoe)) {
                // The wide box only preselects foes; a hit needs the victim's box, grown by 0.6,
                // to cross the mouth-to-end segment or contain the end point.
                if (victim.m_20191_().m_82400_(0.6D).m_82371_(mouth, end).isPresent()
                    || victim.m_20191_().m_82400_(0.6D).m_82390_(end)) {
                    // The f_19802_ timer is zeroed only when it is above 10 and the last damage
                    // came from this flamling, so its own earlier hit cannot block a breath hit 10
                    // ticks later.
                    if (victim.f_19802_ > 10 && victim.m_21225_() != null
                        && victim.m_21225_().m_7639_() == this) {
                        victim.f_19802_ = 0;
                    }
                    // Fire is only set when m_6469_ reports the damage took effect.
                    if (victim.m_6469_(m_269291_().m_269333_(this), damage)) {
                        victim.m_20254_(3);
                    }
                }
            }
        }
    }

    /**
     * 1.55 above the feet and 0.5 ahead along the current yaw, so the point moves as the flamling
     * turns.
     */
    public Vec3 mouth() {
        return m_20182_().m_82520_(0.0D, 1.5499999046325683D, 0.0D)
            .m_82549_(facing().m_82490_(0.5D));
    }

    /**
     * Pitch is fixed at 0, so the vector is horizontal.
     */
    private Vec3 facing() {
        return Vec3.m_82498_(0.0F, m_146908_());
    }

    private void faceTowards(Vec3 at) {
        // Distance is checked in the horizontal plane, and points almost straight above or below
        // are skipped because they give no usable angle; the atan2 angle in degrees minus 90
        // becomes the yaw, copied into f_20883_ and f_20885_.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4D) return;
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_())
            * (180.0D / Math.PI)) - 90.0F;
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * With a mother her rules decide; an orphan treats as foes only players for whom m_7500_ and
     * m_5833_ are both false.
     */
    private boolean isFoe(LivingEntity entity) {
        MotherOfFlamlingsEntity mother = mother();
        if (mother != null) return mother.isFoe(entity);
        return entity instanceof Player player && !player.m_7500_() && !player.m_5833_();
    }

    /**
     * Samples the block half a block below the feet, using a fixed block when that is air, and
     * scales particle counts by size with truncation: 0.4 gives 9, 4 and 1 particles, against 24,
     * 10 and 3 at size 1.
     */
    private void burstOutOfGround(ServerLevel level, double size) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.5D, m_20189_()));
        if (ground.m_60795_()) ground = Blocks.f_50134_.m_49966_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
            m_20185_(), m_20186_() + 0.3D, m_20189_(), (int) (24 * size),
            size * 0.5D, 0.3D, size * 0.5D, 0.15D);
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3D, m_20189_(),
            (int) (10 * size), size * 0.4D, 0.2D, size * 0.4D, 0.04D);
        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.2D, m_20189_(),
            (int) (3 * size), size * 0.3D, 0.1D, size * 0.3D, 0.0D);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        int action = getAction();
        // Untouchable while rising or burrowing, unless the damage bypasses invulnerability.
        if ((action == 1 || action == 4) && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        // Boss-side attackers cannot hurt a flamling.
        Entity attacker = source.m_7639_();
        if (attacker instanceof ChapterBossEntity || ChapterBossEntity.isBossSide(attacker)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0D, m_20189_(),
                24, 0.3D, 0.6D, 0.3D, 0.06D);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.0D, m_20189_(),
                10, 0.3D, 0.6D, 0.3D, 0.02D);
            // The flamling's spot fades on death.
            if (this.spot != null && this.spot.m_6084_()) this.spot.fade();
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.spot != null && this.spot.m_6084_()) this.spot.fade();
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11702_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11704_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11703_;
    }

    /**
     * Pitch varies between 1.4 and 1.6.
     */
    @Override
    public float m_6100_() {
        return 1.4F + this.f_19796_.m_188501_() * 0.2F;
    }
}

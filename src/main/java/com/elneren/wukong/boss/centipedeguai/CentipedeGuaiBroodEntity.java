package com.elneren.wukong.boss.centipedeguai;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A young CentipedeGuai.
 *
 * <p>It rolls toward its mother's foe and bursts into poison when it touches one or runs into a
 * wall. Once its time is up, or its mother is gone, it burrows into the ground and disappears.
 */
public class CentipedeGuaiBroodEntity extends Monster {

    /** Ticks the brood lives before it burrows away. */
    public static final int LIFE = 20 * 12;
    /** Ticks it takes to sink into the ground. */
    public static final int BURROW_TICKS = 16;
    /**
     * Horizontal reach of a burst, measured to the target's edge.
     */
    public static final double BURST_RADIUS = 1.6;
    /** Fraction of the mother's damage dealt by a burst. */
    public static final float STRENGTH = 0.35f;

    /**
     * Synced so the client can play the curl and sinking animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_BURROWING = SynchedEntityData.m_135353_(
            CentipedeGuaiBroodEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Kept so the mother can be found again by UUID when the cached reference is gone.
     */
    @Nullable
    private UUID motherId;
    @Nullable
    private CentipedeGuaiEntity motherCache;
    /** Server ticks since burrowing began. */
    private int burrowTicks;
    /** Tick count at which the burrowing flag was last updated; the client's clock for the animation. */
    private int burrowStart;
    /** Ticks spent without a living mother. */
    private int orphanTicks;

    public CentipedeGuaiBroodEntity(EntityType<? extends CentipedeGuaiBroodEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(0.6f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 6.0)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22279_, 0.17)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.0);
    }

    /** Ties this brood to its mother and enlists it on her side. */
    public void motherIs(CentipedeGuaiEntity mother) {
        this.motherId = mother.m_20148_();
        this.motherCache = mother;
        ChapterBossEntity.enlist(this, mother);
    }

    @Nullable
    public CentipedeGuaiEntity mother() {
        // The cache is used only while the mother is not removed. The UUID lookup works only on
        // the server, so a client without the cache gets null.
        if (motherCache != null && !motherCache.m_213877_()) return motherCache;
        if (motherId != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(motherId) instanceof CentipedeGuaiEntity mother) {
            motherCache = mother;
            return mother;
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BURROWING, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Runs on both sides whenever the flag changes. curl and sunk on the client count from
        // here.
        if (DATA_BURROWING.equals(key)) burrowStart = f_19797_;
    }

    public boolean burrowing() {
        return this.f_19804_.m_135370_(DATA_BURROWING);
    }

    public void burrow() {
        // Calling burrow again does not restart the timer.
        if (burrowing()) return;
        this.f_19804_.m_135381_(DATA_BURROWING, true);
        burrowTicks = 0;
        m_21573_().m_26573_();
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new RollGoal());
    }

    /** The brood's whole behaviour, run every tick as a goal. */
    private class RollGoal extends Goal {

        RollGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Always starts and never ends, so tickBrood runs every tick.
            return true;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            tickBrood();
        }
    }

    private void tickBrood() {
        // All behaviour is decided on the server; the client only animates.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        if (burrowing()) {
            m_21573_().m_26573_();
            m_20334_(0, m_20184_().f_82480_, 0);
            // Dirt puffs at ticks 3, 6, 9, 12 and 15, and the brood is removed at 16.
            if (++burrowTicks % 3 == 0) dirt(level, 0.4);
            // Removed once the sinking has played out.
            if (burrowTicks >= BURROW_TICKS) m_146870_();
            return;
        }

        CentipedeGuaiEntity mother = mother();
        if (mother == null || !mother.m_6084_()) {
            // Without a living mother it buries itself after a short wait.
            if (++orphanTicks > 10) burrow();
            return;
        }
        // The count restarts, so short gaps do not add up.
        orphanTicks = 0;
        // The young do not outlive their time.
        if (f_19797_ > LIFE) {
            burrow();
            return;
        }

        // Its mother's enemy is its enemy; otherwise it keeps its own, or takes the nearest foe player.
        LivingEntity foe = m_5448_();
        LivingEntity motherFoe = mother.m_5448_();
        // The mother's target wins only while it is alive and still her foe.
        if (motherFoe != null && motherFoe.m_6084_() && mother.isFoe(motherFoe)) {
            foe = motherFoe;
        } else if (foe == null || !foe.m_6084_() || !mother.isFoe(foe)) {
            // Searches within 24 blocks. If nothing is found, foe is null and the brood stops.
            foe = level.m_5788_(m_20185_(), m_20186_(), m_20189_(), 24.0,
                    entity -> entity instanceof Player player && mother.isFoe(player));
        }
        m_6710_(foe);
        if (foe == null) {
            m_21573_().m_26573_();
            return;
        }

        // Bursts on the first foe it touches.
        for (LivingEntity inside : level.m_6443_(LivingEntity.class,
                m_20191_().m_82400_(0.35), mother::isFoe)) {
            burst(level, mother);
            return;
        }

        // Bursts against a wall rather than pressing into it.
        if (f_19862_ && f_19797_ > 10) {
            burst(level, mother);
            return;
        }

        // Pathing is stopped and the brood is steered straight at the foe, so it runs into walls
        // and bursts on them.
        m_21573_().m_26573_();
        m_21566_().m_6849_(foe.m_20185_(), foe.m_20186_(), foe.m_20189_(), 1.0);
        if (f_19797_ % 6 == 0) dirt(level, 0.2);
    }

    public void burst(ServerLevel level, CentipedeGuaiEntity mother) {
        // The mother's damage × 0.35; for example, 20 gives 7.
        float damage = (float) mother.m_21133_(Attributes.f_22281_) * STRENGTH;
        for (LivingEntity near : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(BURST_RADIUS, 1, BURST_RADIUS), mother::isFoe)) {
            // Box hits farther than the radius plus half their width are skipped. A 0.6-wide
            // target is hit within 1.9 blocks (squared, 3.61).
            if (near.m_20280_(this) > (BURST_RADIUS + near.m_20205_() * 0.5) * (BURST_RADIUS + near.m_20205_() * 0.5)) continue;
            CentipedeGuaiPoisonEntity.poison(mother, near, damage, 0);
        }

        Vec3 at = m_20182_().m_82520_(0, 0.3, 0);
        level.m_8767_(CentipedeGuaiPoisonEntity.GREEN, at.f_82479_, at.f_82480_, at.f_82481_, 26, 0.6, 0.4, 0.6, 0.05);
        level.m_8767_(CentipedeGuaiPoisonEntity.DARK_GREEN, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.5, 0.3, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123763_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.5, 0.3, 0.5, 0.08);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.2, 0.2, 0.2, 0.04);
        m_5496_(SoundEvents.f_12388_, 1.4f, 0.8f);
        m_5496_(SoundEvents.f_11913_, 0.6f, 1.6f);
        // Leaves a small poison cloud where it burst.
        CentipedeGuaiPoisonEntity.cloud(level, mother, m_20182_(), 1.2f, 40);
        // Removed at once, so each brood bursts only once.
        m_146870_();
    }

    private void dirt(ServerLevel level, double radius) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.3, m_20189_()));
        if (ground.m_60795_()) return;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                m_20185_(), m_20186_() + 0.1, m_20189_(), (int) (10 * radius) + 1, radius, 0.05, radius, 0.05);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Buried, only damage of the bypassing tag reaches it.
        if (burrowing() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        // The boss's own side cannot hurt it.
        if (source.m_7639_() instanceof ChapterBossEntity || ChapterBossEntity.isBossSide(source.m_7639_())) {
            return false;
        }
        return super.m_6469_(source, amount);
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
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12420_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12421_;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12419_;
    }

    @Override
    public float m_6100_() {
        return 1.2f + this.f_19796_.m_188501_() * 0.3f;
    }

    @Override
    protected float m_6121_() {
        return 0.5f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_11997_, 0.3f, 1.4f);
    }

    @Override
    public boolean m_7307_(Entity other) {
        // The mother and its other brood count as allies.
        return other instanceof CentipedeGuaiEntity || other instanceof CentipedeGuaiBroodEntity
                || super.m_7307_(other);
    }

    @Override
    protected void m_7324_(Entity entity) {
        // The brood is never pushed by the mother.
        if (!(entity instanceof CentipedeGuaiEntity)) {
            super.m_7324_(entity);
        }
    }

    public float rolled(float partialTick) {
        return this.f_267362_.m_267590_(partialTick);
    }

    @Override
    public int m_8085_() {
        return 360;
    }

    @Override
    public boolean m_6063_() {
        return true;
    }

    /**
     * Spin angle grows 1.4 times faster than the rolled distance.
     */
    public static float spin(float rolled) {
        return rolled * 1.4f;
    }

    /** 1 while rolling, falling to 0 as it curls up to burrow. */
    public float curl(float partialTick) {
        if (!burrowing()) return 1;
        // The client counts from burrowStart and smooths with partialTick; the server uses
        // burrowTicks.
        float age = m_9236_().f_46443_ ? f_19797_ - burrowStart + partialTick : burrowTicks;
        // Falls from 1 to 0 over the first 6 ticks of burrowing.
        return Mth.m_14036_(1 - age / 6f, 0, 1);
    }

    /** How far the brood has sunk into the floor: 0 above ground, 1 when it is gone. */
    public float sunk(float partialTick) {
        if (!burrowing()) return 0;
        float age = m_9236_().f_46443_ ? f_19797_ - burrowStart + partialTick : burrowTicks;
        // Sinking runs from tick 5 to tick 16: (16 − 5) / 11 = 1 exactly when BURROW_TICKS removes
        // the brood.
        return Mth.m_14036_((age - 5) / 11f, 0, 1);
    }
}

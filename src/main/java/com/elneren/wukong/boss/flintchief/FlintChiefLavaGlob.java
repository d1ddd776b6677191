package com.elneren.wukong.boss.flintchief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 A glob of lava thrown in an arc. It sets what it hits on fire, and when the Flint Chief threw it
 and it comes down on the ground, it spills a lava pool there.
 */
public class FlintChiefLavaGlob extends Projectile {
    /** Ticks before a glob that hit nothing is discarded. */
    private static final int LIFE = 80;
    /**
     * Each tick the velocity is scaled by 0.99 and then loses 0.05 upward. For example, (0.8, 0.6,
     * 0) becomes (0.792, 0.544, 0).
     */
    private static final double GRAVITY = 0.05;

    private float damage;
    /**
     * Fixed at 4, since fling() takes no fire argument.
     */
    private int fireSeconds = 4;

    public FlintChiefLavaGlob(EntityType<? extends FlintChiefLavaGlob> type, Level level) {
        super(type, level);
    }

    public static FlintChiefLavaGlob fling(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 velocity, float damage) {
        FlintChiefLavaGlob glob = FlintChiefRegistry.LAVA_GLOB.get().m_20615_(level);
        // Returns null when creation fails; callers must check.
        if (glob == null) return null;
        glob.m_5602_(owner);
        glob.damage = damage;
        glob.m_6027_(from.f_82479_, from.f_82480_, from.f_82481_);
        glob.m_20256_(velocity);
        level.m_7967_(glob);
        return glob;
    }

    public float damage() {
        return this.damage;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();

        if (!this.m_9236_().f_46443_) {
            // Hits are tested on the server only. The client moves it by the same rule, just to
            // draw the trail.
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                this.m_6532_(hit);
                // The hit handler below always ends the glob, so it stops here without moving
                // further.
                if (this.m_213877_()) return;
            }
        }

        this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
        // Air resists it a touch, gravity drags it down: the loft is an arc, not a line.
        this.m_20256_(v.m_82490_(0.99).m_82520_(0, -GRAVITY, 0));

        if (this.m_9236_().f_46443_) {
            // Trail of flame, with some dripping lava and smoke.
            this.m_9236_().m_7106_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                    -v.f_82479_ * 0.1, 0.02, -v.f_82481_ * 0.1);
            if (this.f_19796_.m_188503_(3) == 0)
                this.m_9236_().m_7106_(ParticleTypes.f_123800_, this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 0, 0, 0);
            if (this.f_19796_.m_188503_(6) == 0)
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.3,
                        this.m_20189_(), 0, 0.03, 0);
        } else if (this.f_19797_ > LIFE) {
            this.m_146870_();
        }
    }

    /** Whether a chapter boss threw it; then only that boss's foes can be hit. */
    private boolean bossOwned() {
        return this.m_19749_() instanceof ChapterBossEntity;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        Entity owner = this.m_19749_();
        // It never hits its thrower or the thrower's own parts.
        if (!super.m_5603_(target) || target == owner) return false;
        if (target instanceof FlintChiefPart part && part.getParent() == owner) return false;
        // When thrown by a chapter boss, it hits only that boss's foes. Otherwise it hits any
        // living entity or any other FlintChiefPart.
        if (bossOwned())
            return target instanceof LivingEntity living && ((ChapterBossEntity) owner).isFoe(living);
        return target instanceof LivingEntity || target instanceof FlintChiefPart;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        // Clear the hurt pause left by the owner's own earlier hit so the glob still lands.
        if (target instanceof LivingEntity living && living.f_19802_ > 10 && living.m_21225_() != null
                && living.m_21225_().m_7639_() == owner)
            living.f_19802_ = 0;

        // Only sets the target on fire when the hit went through.
        boolean hurt = target.m_6469_(this.m_269291_().m_269299_(this, owner instanceof LivingEntity l ? l : null), this.damage);
        if (hurt && this.fireSeconds > 0) target.m_20254_(this.fireSeconds);
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The burst effects play for block and entity hits alike.
        super.m_6532_(result);
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        Vec3 at = result.m_82450_();
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 3, 0.25, 0.1, 0.25, 0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10, 0.35, 0.15, 0.35, 0.04);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12032_, this.m_5720_(), 1.2f,
                0.8f + this.f_19796_.m_188501_() * 0.3f);
        // Only a glob thrown by a Flint Chief spills a pool, at the ground point the chief picks,
        // with a random factor from 1.0 to 1.3.
        if (result.m_6662_() == HitResult.Type.BLOCK && bossOwned()
                && this.m_19749_() instanceof FlintChiefEntity chief) {
            BlockHitResult block = (BlockHitResult) result;
            // Spills only when it lands on top of a block or is coming down.
            if (block.m_82434_() == Direction.UP || this.m_20184_().f_82480_ < 0)
                FlintChiefLavaPool.spill(level, chief, chief.groundOr(at), 1.0f + this.f_19796_.m_188501_() * 0.3f, 50);
        }
        // Every hit ends the glob, so it never passes through anything.
        this.m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

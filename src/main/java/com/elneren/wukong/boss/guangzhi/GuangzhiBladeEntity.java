/*
 * A thrown glaive that flies out from a start point along a flat direction and then homes back to
 * its owner's hand point. toss builds, places and adds it to the level. The update method moves it
 * one step per call and passes that step's segment to strikeAlong, which reports hits to the owner
 * through glaiveHit. The owner is told through glaiveBack however the blade ends: it reached the
 * hand, the owner check failed, or it outlived MAX_LIFE. owner is set only in toss, so a blade
 * made any other way ends on its first server update.
 */
package com.elneren.wukong.boss.guangzhi;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Guangzhi's thrown glaive: it eases out to its range over {@link #OUT_TICKS}
 * ticks, then flies back to his hand, hitting each foe once on the way out
 * and once on the way back.
 */
public class GuangzhiBladeEntity extends Entity {
    public static final int OUT_TICKS = 15;
    /**
     * Upper bound on f_19797_. Past it the blade ends even if it never got back, for example when
     * the hand keeps moving away faster than the capped return speed of 1.5.
     */
    private static final int MAX_LIFE = 90;

    @Nullable
    private GuangzhiEntity owner;

    private Vec3 origin = Vec3.f_82478_;
    private Vec3 direction = new Vec3(0, 0, 1);
    private double range = 14.0;
    private boolean returning;
    private double returnSpeed = 0.35;
    /**
     * Foes struck on the outward leg and on the return leg are kept apart, so one foe can be hit
     * once per leg and at most twice per throw.
     */
    private final Set<UUID> hitOut = new HashSet<>();
    private final Set<UUID> hitBack = new HashSet<>();

    public GuangzhiBladeEntity(EntityType<? extends GuangzhiBladeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static GuangzhiBladeEntity toss(ServerLevel level, GuangzhiEntity owner,
                                           Vec3 from, Vec3 direction, double range) {
        GuangzhiBladeEntity blade = new GuangzhiBladeEntity(GuangzhiRegistry.BLADE.get(), level);
        Vec3 flat = new Vec3(direction.f_82479_, 0, direction.f_82481_);
        // Only the horizontal part of the aim is kept. A near-vertical aim, with squared flat
        // length under 1.0E-4, falls back to owner.facing() instead of normalizing a near-zero
        // vector.
        blade.direction = flat.m_82556_() < 1.0E-4 ? owner.facing() : flat.m_82541_();
        blade.origin = from;
        blade.range = range;
        blade.owner = owner;
        // atan2(z, x) in degrees minus 90 gives the yaw. For example, direction (0,0,1) gives 90 -
        // 90 = 0.
        float yaw = (float) (Mth.m_14136_(blade.direction.f_82481_, blade.direction.f_82479_) * 57.29577951308232) - 90f;
        blade.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0f);
        level.m_7967_(blade);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12520_,
                SoundSource.HOSTILE, 2.0F, 0.6F);
        return blade;
    }

    public boolean isReturning() {
        return returning;
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // glaiveBack is sent whenever an owner is known, even when the blade ends by age or
        // because the owner check fails.
        if (owner == null || !owner.m_6084_() || f_19797_ > MAX_LIFE) {
            if (owner != null) {
                owner.glaiveBack(this);
            }
            m_146870_();
            return;
        }

        Vec3 before = m_20182_();
        Vec3 next;
        if (!returning) {
            // On the outward leg, f runs from 0 to 1 over OUT_TICKS, and eased = 1-(1-f)^2 slows
            // the blade near full range. At f_19797_ 5, f = 1/3 and eased = 5/9, so with range 14
            // the blade sits about 7.78 out.
            float f = Math.min(1.0F, f_19797_ / (float) OUT_TICKS);
            double eased = 1.0 - (1.0 - f) * (1.0 - f);
            next = origin.m_82549_(direction.m_82490_(range * eased));
            // returning is set before strikeAlong runs, so the strike made at full range already
            // goes into hitBack.
            if (f >= 1.0F) {
                returning = true;
            }
        } else {
            Vec3 hand = owner.handPoint();
            Vec3 to = hand.m_82546_(before);
            // Speed grows by 0.09 per return step up to 1.5. Starting from 0.35, the first step is
            // 0.44, and the cap is reached after 13 steps.
            returnSpeed = Math.min(1.5, returnSpeed + 0.09);
            // Catching within one step plus 0.6 keeps a fast blade from stepping past the hand and
            // swinging back and forth.
            if (to.m_82553_() <= returnSpeed + 0.6) {
                owner.glaiveBack(this);
                m_146870_();
                return;
            }
            next = before.m_82549_(to.m_82541_().m_82490_(returnSpeed));
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // The yaw only follows real movement; a near-zero step keeps the previous heading.
        Vec3 travel = next.m_82546_(before);
        if (travel.m_82556_() > 1.0E-4) {
            m_146922_((float) (Mth.m_14136_(travel.f_82481_, travel.f_82479_) * 57.29577951308232) - 90f);
        }

        strikeAlong(level, before, next);

        level.m_8767_(ParticleTypes.f_123744_, next.f_82479_, next.f_82480_, next.f_82481_, 4, 0.5, 0.1, 0.5, 0.02);
        if (f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, next.f_82479_, next.f_82480_ + 0.2, next.f_82481_, 1, 0.3, 0.1, 0.3, 0.01);
        }
        if (f_19797_ % 4 == 0) {
            level.m_6263_(null, next.f_82479_, next.f_82480_, next.f_82481_, SoundEvents.f_12317_,
                    SoundSource.HOSTILE, 1.2F, 0.6F + f_19796_.m_188501_() * 0.2F);
            level.m_6263_(null, next.f_82479_, next.f_82480_, next.f_82481_, SoundEvents.f_11705_,
                    SoundSource.HOSTILE, 0.5F, 1.4F);
        }
    }

    /** Hits every foe whose (widened) box the glaive crossed this tick, once per leg of the flight. */
    private void strikeAlong(ServerLevel level, Vec3 from, Vec3 to) {
        Set<UUID> hit = returning ? hitBack : hitOut;
        // The widened box around the segment only gathers candidates; each victim gets the precise
        // test below.
        AABB box = new AABB(from, to).m_82377_(1.3, 0.9, 1.3);
        Vec3 path = to.m_82546_(from);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, owner::isFoe)) {
            if (hit.contains(victim.m_20148_())) {
                continue;
            }
            // A victim counts when the segment passes through its box, widened by 1.1 sideways and
            // 0.4 vertically, or when the segment's end lies inside that box. The second test
            // covers a zero-length step.
            boolean crossed = victim.m_20191_().m_82377_(1.1, 0.4, 1.1).m_82371_(from, to).isPresent()
                    || victim.m_20191_().m_82377_(1.1, 0.4, 1.1).m_82390_(to);
            if (crossed) {
                hit.add(victim.m_20148_());
                // The step vector is passed as the push direction, or the throw direction when the
                // blade did not move.
                owner.glaiveHit(victim, 0.9F, path.m_82556_() < 1.0E-4 ? direction : path);
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Accepts squared distances under 96 * 96, that is within 96 blocks.
        return distance < 96 * 96;
    }
}

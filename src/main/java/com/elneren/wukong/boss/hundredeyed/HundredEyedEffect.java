package com.elneren.wukong.boss.hundredeyed;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared base of the fight's supporting entities: they hang off their owner, ignore physics and
 * gravity, and count as orphaned once the owner is gone.
 */
public abstract class HundredEyedEffect extends Entity {

    @Nullable
    protected HundredEyedEntity owner;

    protected HundredEyedEffect(EntityType<?> type, Level level) {
        // Unchecked cast, since subclasses pass their own entity types.
        super((EntityType<? extends Entity>) type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void setOwner(HundredEyedEntity owner) {
        this.owner = owner;
    }

    @Nullable
    public HundredEyedEntity owner() {
        return owner;
    }

    protected boolean orphaned() {
        // Always false on clients, so a client copy with no owner set is not removed there.
        return !m_9236_().f_46443_ && (owner == null || !owner.m_6084_() || owner.m_213877_());
    }

    /**
     * Hurt a foe of the owner as the Daoist, clearing its invulnerability ticks first so that
     * separate hits all land, then push it away from {@code away} and lift it. Returns true if the
     * damage took.
     */
    protected boolean hit(LivingEntity to, float amount, Vec3 away, double knockback, double launch) {
        // Rechecks isFoe, so direct callers can't hurt his allies.
        if (owner == null || !owner.isFoe(to)) return false;
        // Clearing invulnerability ticks lets hits on consecutive ticks all land in full.
        to.f_19802_ = 0;
        // No knockback or lift unless the damage took.
        if (!to.m_6469_(owner.blowSource(), amount)) return false;
        if (knockback > 0) {
            // Horizontal only. A push direction shorter than 0.01 blocks, such as a straight-down
            // one, gives no knockback.
            Vec3 dir = new Vec3(away.f_82479_, 0, away.f_82481_);
            if (dir.m_82556_() > 1.0E-4) {
                dir = dir.m_82541_();
                to.m_147240_(knockback, -dir.f_82479_, -dir.f_82481_);
            }
        }
        if (launch > 0) {
            // Mark it so the new motion is sent to clients.
            to.m_20256_(to.m_20184_().m_82520_(0, launch, 0));
            to.f_19864_ = true;
        }
        return true;
    }

    /**
     * Hit every foe in a vertical cylinder around a point. {@code above} is how far above the centre
     * a victim's feet may be; victims whose top is more than 1.5 below it are missed. Returns how
     * many it hit.
     */
    protected int blast(Vec3 at, double radius, double above, float damage, double knockback, double launch) {
        if (owner == null || !(m_9236_() instanceof ServerLevel)) return 0;
        int hit = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 1, above + 1.5, radius + 1), owner::isFoe)) {
            double dy = victim.m_20186_() - at.f_82480_;
            // Adds half the victim's width. A 0.6-wide player in a radius of 3 is hit out to 3.3.
            double reach = radius + victim.m_20205_() * 0.5;
            if (dy > above
                    || dy + victim.m_20206_() < -1.5
                    || victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) > reach * reach) continue;
            // Counts only hits whose damage took.
            if (hit(victim, damage, victim.m_20182_().m_82546_(at), knockback, launch)) hit++;
        }
        return hit;
    }

    // ---- Boilerplate none of these want ----

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared squared: 128 blocks.
        return distance < 128.0 * 128.0;
    }
}

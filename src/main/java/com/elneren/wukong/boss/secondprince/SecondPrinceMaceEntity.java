/*
 * Server-driven flight of a thrown mace. hurl creates it with an owner, a start point and a peak.
 * Each server update then advances age and moves the mace along an eased arc out to the peak and
 * back toward a point on the owner's body. On the way it hits foes once per leg and shatters the
 * owner's pillars that it passes. The owner's entity id is also synced so ownerOnClient can
 * resolve it. The mace removes itself when the owner is gone, leaves action 14, or catches it.
 */
package com.elneren.wukong.boss.secondprince;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 第二王抛出的狼牙棒：沿弧线飞向目标点，再飞回王的手中。
 * 去程、回程各对每个目标命中一次，顺路打碎自家的石柱。
 * 轨迹由服务端驱动。
 */
public class SecondPrinceMaceEntity extends Entity {

    /**
     * The outbound leg covers age 1 to 13. The return leg starts at age 14 and reaches t = 1 at
     * age 26.
     */
    public static final int OUT_TICKS = 13;
    public static final int BACK_TICKS = 13;
    /**
     * Owner's numeric entity id, synced. It is -1 until hurl sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(SecondPrinceMaceEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by hurl. While it is null, owner() yields null and the update removes the mace.
     */
    @Nullable
    private UUID ownerId;
    private Vec3 from = Vec3.f_82478_;
    /** 去程终点。 */
    private Vec3 to = Vec3.f_82478_;
    /**
     * Counts the updates that passed the owner check. It drives both legs and the sound pitch.
     */
    private int age;
    /** 去程、回程各自记录已命中的目标，每程每个目标只打一次。 */
    private final Set<UUID> hitOut = new HashSet<>();
    private final Set<UUID> hitBack = new HashSet<>();

    public SecondPrinceMaceEntity(EntityType<? extends SecondPrinceMaceEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Builds a mace for owner with leave as the start and peak as the outbound end. It places the
     * mace at leave, adds it to the level and returns it.
     */
    public static SecondPrinceMaceEntity hurl(ServerLevel level, SecondPrinceEntity owner,
                                              Vec3 leave, Vec3 peak) {
        SecondPrinceMaceEntity rod = new SecondPrinceMaceEntity(SecondPrinceRegistry.MACE.get(), level);
        rod.ownerId = owner.m_20148_();
        rod.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        rod.from = leave;
        rod.to = peak;
        rod.m_7678_(leave.f_82479_, leave.f_82480_, leave.f_82481_, owner.m_146908_(), 0.0F);
        level.m_7967_(rod);
        return rod;
    }

    @Nullable
    public static SecondPrinceMaceEntity of(SecondPrinceEntity owner) {
        // Returns the first mace owned by owner within 32 blocks of its bounding box, or null if
        // there is none.
        return owner.m_9236_().m_6443_(SecondPrinceMaceEntity.class,
                        owner.m_20191_().m_82400_(32.0), rod -> rod.isOwnedBy(owner))
                .stream().findFirst().orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        return entity.m_20148_().equals(this.ownerId);
    }

    @Nullable
    public Entity ownerOnClient() {
        // Looks up the synced id in this mace's own level, so it can be used where ownerId is
        // unknown. It may be null.
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER));
    }

    @Nullable
    private SecondPrinceEntity owner() {
        // The owner counts only on a server level, when the UUID resolves to a SecondPrinceEntity
        // that passes m_6084_.
        if (this.ownerId != null
                && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.ownerId) instanceof SecondPrinceEntity king
                && king.m_6084_()) {
            return king;
        }
        return null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Other levels return here. Path, hits and removal all run only on a ServerLevel.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SecondPrinceEntity owner = owner();
        // 只在王处于动作 14 时存在（刚抛出的前 2 tick 除外）
        if (owner == null
                || (owner.getAction() != 14 && this.age > 2)) {
            this.m_146870_();
            return;
        }
        this.age++;
        boolean out = this.age <= OUT_TICKS;
        // 去程先快后慢，回程先慢后快飞回手中；两段都叠一道正弦抬高。
        Vec3 pos;
        if (out) {
            double t = this.age / (double) OUT_TICKS;
            // Ease-out: t = 0.5 gives u = 1 - 0.25 = 0.75, three quarters of the way at half time.
            // The sine lift peaks at 0.6 blocks at t = 0.5 and is 0 at both ends.
            double u = 1.0 - (1.0 - t) * (1.0 - t);
            pos = this.from.m_165921_(this.to, u).m_82520_(0.0, Math.sin(t * Math.PI) * 0.6, 0.0);
        } else {
            // Clamped so t stays at 1 past age 26. Example: age 20 gives t = 7/13 ≈ 0.54 and u ≈
            // 0.29.
            double t = Math.min(1.0, (this.age - OUT_TICKS) / (double) BACK_TICKS);
            // The hand point is recomputed each update, so the return leg follows the owner as it
            // moves.
            Vec3 hand = owner.bodyPoint(-1.2, 2.0, 0.6);
            double u = t * t;
            pos = this.to.m_165921_(hand, u).m_82520_(0.0, Math.sin(t * Math.PI) * 0.6, 0.0);
            // The catch happens at the end of the leg, or as soon as the mace comes within 0.8
            // blocks of the hand, which can end the leg early.
            if (t >= 1.0 || pos.m_82554_(hand) < 0.8) {
                // 王接住棒，棒本身移除
                owner.caughtMace();
                this.m_5496_(SoundEvents.f_11677_, 1.4F, 0.6F);
                this.m_146870_();
                return;
            }
        }
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Separate sets let one target be hit once going out and once again coming back. add
        // returns false for a repeat, which skips it.
        Set<UUID> hit = out ? this.hitOut : this.hitBack;
        for (LivingEntity living : level.m_6443_(
                LivingEntity.class, new AABB(pos, pos).m_82400_(1.3), owner::isFoe)) {
            if (hit.add(living.m_20148_())) {
                // The push direction runs from the mace to the target.
                owner.hitFromAfar(living, 0.9F, living.m_20182_().m_82546_(pos), 0.7, 0.25);
            }
        }
        // 棒扫到自家的柱就把它打碎
        for (SecondPrincePillarEntity mine :
                level.m_45976_(SecondPrincePillarEntity.class,
                        new AABB(pos, pos).m_82400_(1.0))) {
            // Only pillars whose owners include this mace's owner are broken. shatter ignores
            // pillars that are already broken.
            if (mine.belongsTo(owner.m_20148_())) {
                mine.shatter();
            }
        }
        if (this.age % 3 == 0) {
            // Plays on every third age step. Pitch climbs with age: 0.53 at age 3 and 0.74 at age
            // 24.
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F + this.age * 0.01F);
        }
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.3, 0.3, 0.3, 0.01);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}

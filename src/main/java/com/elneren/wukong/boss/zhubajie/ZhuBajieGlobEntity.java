/*
 * Spawns and moves an arcing projectile for the boss's ranged attack. throwAt solves a launch
 * velocity for the target and spawns the glob. Each tick, the server and the client both advance
 * it by its velocity and then subtract GRAVITY. Only the server tests this tick's path, first
 * against foes and then against blocks, and calls burst on the first hit. burst strikes nearby
 * foes through the owner's effectStrike, shows particles and sound, and removes the glob. A glob
 * with no living owner, or older than 60 ticks, is removed without a burst.
 */
package com.elneren.wukong.boss.zhubajie;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A hurled glob: Zhu Bajie's ranged attack. It flies in an arc and bursts on the first foe or block it
 * meets, striking foes near the burst. A plain glob leaves green dust, a mud glob tar.
 */
public class ZhuBajieGlobEntity extends Entity {
    /** Downward pull per tick. */
    private static final double GRAVITY = 0.05;
    /** The splash of the burst counts as a hit on anything this close. */
    private static final double SPLASH = 1.3;

    /**
     * Synced so the client can choose the trail particle for a mud or plain glob.
     */
    private static final EntityDataAccessor<Boolean> DATA_MUD =
            SynchedEntityData.m_135353_(ZhuBajieGlobEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private UUID ownerId;
    /**
     * Damage scale passed to effectStrike; throwAt always overwrites this default.
     */
    private float strength = 0.5F;

    public ZhuBajieGlobEntity(EntityType<? extends ZhuBajieGlobEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * Hurls a glob from {@code from} onto {@code to}. The flight time follows from the distance (6 to 26 ticks)
     * and the arc is solved for it, so short throws plop and long ones sail high.
     */
    public static void throwAt(ServerLevel level, ZhuBajieEntity owner, Vec3 from, Vec3 to, boolean mud, float strength) {
        ZhuBajieGlobEntity g = ZhuBajieRegistry.GLOB.get().m_20615_(level);
        // If the entity type cannot create an instance, the throw is dropped silently.
        if (g == null) {
            return;
        }
        Vec3 flat = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        double distance = flat.m_82553_();
        // Flight time is distance / 0.75 ticks, clamped to 6–26. For example, 12 blocks gives 16
        // ticks, 3 blocks gives 4 and is raised to 6, and 30 blocks gives 40 and is cut to 26.
        double ticks = Mth.m_14008_(distance / 0.75, 6, 26);
        // y(t) = from + vy*t - 0.5*g*t²  →  vy = (Δy + 0.5*g*t²) / t
        double vy = (to.f_82480_ - from.f_82480_ + 0.5 * GRAVITY * ticks * ticks) / ticks;
        // Horizontal speed covers the flat distance in exactly that many ticks. For 12 blocks on
        // level ground, ticks = 16, so vy = 0.5·0.05·256/16 = 0.4.
        Vec3 v = new Vec3(flat.f_82479_ / ticks, vy, flat.f_82481_ / ticks);
        g.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        g.m_20256_(v);
        g.ownerId = owner.m_20148_();
        g.strength = strength;
        g.f_19804_.m_135381_(DATA_MUD, mud);
        level.m_7967_(g);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MUD, false);
    }

    public boolean isMud() {
        return this.f_19804_.m_135370_(DATA_MUD);
    }

    public boolean ownedBy(Entity e) {
        return e.m_20148_().equals(ownerId);
    }

    @Nullable
    private ZhuBajieEntity owner() {
        // Always null on the client. On the server it is null when the owner is unknown, unloaded
        // or dead.
        return ownerId != null && m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(ownerId) instanceof ZhuBajieEntity b && b.m_6084_() ? b : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = this.m_20182_();
        Vec3 v = this.m_20184_();
        // The straight segment this tick travels, used for both hit tests.
        Vec3 to = from.m_82549_(v);
        Level level = this.m_9236_();
        if (level instanceof ServerLevel sl) {
            ZhuBajieEntity owner = owner();
            // 60 ticks outlasts the longest planned flight of 26, so this catches globs that miss
            // everything.
            if (owner == null || this.f_19797_ > 60) {
                this.m_146870_();
                return;
            }
            // Hit a foe whose box, grown by 0.35, this tick's path crosses or starts in.
            for (LivingEntity foe : sl.m_6443_(LivingEntity.class,
                    new AABB(from, to).m_82400_(0.6), owner::isFoe)) {
                if (foe.m_20191_().m_82400_(0.35).m_82371_(from, to).isPresent()
                        || foe.m_20191_().m_82400_(0.35).m_82390_(from)) {
                    // Foes are checked before blocks, and the burst is centred on the foe's
                    // mid-height rather than on the contact point.
                    burst(sl, owner, foe.m_20182_().m_82520_(0, foe.m_20206_() * 0.5, 0));
                    return;
                }
            }
            // Clips against block collision shapes only; fluids are ignored, so the glob passes
            // through water.
            BlockHitResult hit = sl.m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                // Burst where the path meets the block.
                burst(sl, owner, hit.m_82450_());
                return;
            }
            // Moves only when nothing was hit, because burst has already removed the glob.
            this.m_146884_(to);
            this.m_20256_(v.m_82492_(0, GRAVITY, 0));
        } else {
            // The client steps the same way, so its copy follows the same arc.
            this.m_146884_(to);
            this.m_20256_(v.m_82492_(0, GRAVITY, 0));
            // The trail particle is left at the position before the move.
            level.m_7106_(this.isMud() ? ZhuBajieEntity.TAR_DUST : ZhuBajieEntity.GREEN_DUST,
                    from.f_82479_, from.f_82480_, from.f_82481_, 0, 0, 0);
        }
    }

    private void burst(ServerLevel sl, ZhuBajieEntity owner, Vec3 at) {
        // A coarse search box of 1.8 × 1.5 × 1.8 around the burst; the precise test follows.
        for (LivingEntity foe : sl.m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(1.8, 1.5, 1.8), owner::isFoe)) {
            // A foe counts as hit if the burst point lies in its box grown by 0.78, or if its
            // position is closer than SPLASH plus half its width. For a width of 0.6, that is 1.3
            // + 0.3 = 1.6 blocks.
            if (foe.m_20191_().m_82400_(0.78).m_82390_(at)
                    || foe.m_20182_().m_82554_(at) < SPLASH + foe.m_20205_() * 0.5) {
                // Knockback points from the burst towards the foe.
                owner.effectStrike(foe, strength, foe.m_20182_().m_82546_(at), 0.3, 0.1);
            }
        }
        if (this.isMud()) {
            sl.m_8767_(ZhuBajieEntity.TAR_DUST, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    18, 0.5, 0.3, 0.5, 0.0);
            sl.m_8767_(ZhuBajieEntity.TAR_SHEEN, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    6, 0.4, 0.3, 0.4, 0.0);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_215708_, this.m_5720_(), 1.2F, 0.7F);
        } else {
            sl.m_8767_(ZhuBajieEntity.GREEN_DUST, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    20, 0.6, 0.3, 0.6, 0.0);
            sl.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    10, 0.4, 0.2, 0.4, 0.05);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12388_, this.m_5720_(), 1.2F, 0.6F);
        }
        // Removed right after the strike, so each glob bursts once.
        this.m_146870_();
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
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
        // The argument is compared with 96 squared, so this returns true within 96 blocks.
        return distance < 96 * 96;
    }
}

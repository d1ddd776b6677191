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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A tar column of Zhu Bajie's tar-pit attacks. Its age tells which part of the show it is in:
 * <ul>
 *   <li><b>well</b> — swells from the ground, may follow its foe for a while, and when its fuse ends
 *       strikes every foe standing on it;</li>
 *   <li><b>bubble</b> — a small bubble that only rumbles and shows its fuse, then goes.</li>
 * </ul>
 * No model file, particles only.
 */
public class ZhuBajieEruptionEntity extends Entity {
    /**
     * Kind values, synced. Any kind other than BUBBLE lingers COLUMN_TICKS after its fuse, but
     * only ERUPT ever strikes.
     */
    public static final int ERUPT = 0;
    public static final int BUBBLE = 1;

    /** Ticks a well column stays after it erupted. */
    public static final int COLUMN_TICKS = 14;

    /**
     * Kind, fuse and radius are synced because the client branch of the tick reads the fuse and
     * radius to draw the rising tar.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(ZhuBajieEruptionEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(ZhuBajieEruptionEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(ZhuBajieEruptionEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only in make(). The tag methods below are empty, so a column built any other way has no
     * owner and removes itself on its first server tick.
     */
    @Nullable
    private UUID ownerId;
    /** The foe a well follows during its first {@link #followTicks} ticks. */
    @Nullable
    private UUID followId;
    private int followTicks;

    public ZhuBajieEruptionEntity(EntityType<? extends ZhuBajieEruptionEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /** A well column that follows {@code follow} for {@code followTicks} and then opens with {@code delay}. */
    public static void well(ServerLevel level, ZhuBajieEntity owner, Vec3 at, double radius,
                            int delay, @Nullable LivingEntity follow, int followTicks) {
        make(level, owner, at, radius, delay, ERUPT, follow, followTicks);
    }

    /** A small bubble that goes after {@code ticks}. */
    public static void bubble(ServerLevel level, ZhuBajieEntity owner, Vec3 at, double radius, int ticks) {
        make(level, owner, at, radius, ticks, BUBBLE, null, 0);
    }

    private static void make(ServerLevel level, ZhuBajieEntity owner, Vec3 at, double radius,
                             int delay, int kind, @Nullable LivingEntity follow, int followTicks) {
        // When creation yields null, nothing is spawned and the caller gets no signal.
        ZhuBajieEruptionEntity e = ZhuBajieRegistry.ERUPTION.get().m_20615_(level);
        if (e == null) {
            return;
        }
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        e.ownerId = owner.m_20148_();
        e.followId = follow == null ? null : follow.m_20148_();
        e.followTicks = followTicks;
        e.f_19804_.m_135381_(DATA_KIND, kind);
        // The fuse is kept at 1 or more. The strike test is an exact age == delay match, so it
        // fires on one tick only.
        e.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        e.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        level.m_7967_(e);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, ERUPT);
        this.f_19804_.m_135372_(DATA_DELAY, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.4F);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public int delay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public boolean ownedBy(Entity e) {
        return e.m_20148_().equals(ownerId);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        if (level instanceof ServerLevel sl) {
            // The owner must be a living ZhuBajieEntity. Unlike the mud, a column without one goes
            // at once, with no grace ticks.
            ZhuBajieEntity owner = this.ownerId != null && sl.m_8791_(this.ownerId) instanceof ZhuBajieEntity b
                    && b.m_6084_() ? b : null;
            int delay = this.delay();
            // A bubble goes when its fuse ends, a well column stays a little longer.
            if (owner == null || this.f_19797_ > delay + (kind() == BUBBLE ? 0 : COLUMN_TICKS)) {
                this.m_146870_();
                return;
            }
            // Creep towards the followed foe, at most 0.35 blocks a tick.
            if (this.followId != null && this.f_19797_ < this.followTicks
                    && sl.m_8791_(this.followId) instanceof LivingEntity foe && foe.m_6084_()) {
                Vec3 to = new Vec3(foe.m_20185_() - this.m_20185_(), 0, foe.m_20189_() - this.m_20189_());
                double d = to.m_82553_();
                // Within 0.05 blocks it stays put, which also avoids normalizing a near-zero
                // vector. Example: a foe 2 blocks off gives a 0.35 step, and a foe 0.2 off gives a
                // 0.2 step, so it never overshoots.
                if (d > 0.05) {
                    Vec3 step = to.m_82541_().m_82490_(Math.min(d, 0.35));
                    this.m_6034_(this.m_20185_() + step.f_82479_,
                            foe.m_20096_() ? foe.m_20186_() : this.m_20186_(),
                            this.m_20189_() + step.f_82481_);
                }
            }
            // Only before the strike, every 6 ticks; bubbles rumble too.
            if (this.f_19797_ % 6 == 0 && this.f_19797_ < delay) {
                // A soft rumble announces the column.
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12032_, this.m_5720_(), 0.8F, 0.5F);
            }
            if (this.kind() == ERUPT && this.f_19797_ == delay) {
                double r = this.radius();
                // owner is non-null here, because a null owner returned above.
                for (LivingEntity foe : sl.m_6443_(LivingEntity.class,
                        new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r + 0.5, 3, r + 0.5), owner::isFoe)) {
                    // Measured at the foe's own height, so this is a horizontal distance.
                    double hd = Math.sqrt(foe.m_20275_(this.m_20185_(), foe.m_20186_(), this.m_20189_()));
                    double dy = foe.m_20186_() - this.m_20186_();
                    // Horizontally within the column, feet from 1 block below to 3 blocks above its base.
                    if (hd < r + foe.m_20205_() * 0.5 && dy > -1.0 && dy < 3.0) {
                        owner.effectStrike(foe, 0.7F, foe.m_20182_().m_82546_(this.m_20182_()), 0.3, 0.8);
                    }
                }
                // Eruption burst: tar, green dust, particles and sounds.
                sl.m_8767_(ZhuBajieEntity.TAR_DUST, this.m_20185_(), this.m_20186_() + 1.4,
                        this.m_20189_(), 30, r * 0.4, 1.2, r * 0.4, 0.0);
                sl.m_8767_(ZhuBajieEntity.GREEN_DUST, this.m_20185_(), this.m_20186_() + 1.0,
                        this.m_20189_(), 10, r * 0.4, 1.0, r * 0.4, 0.0);
                sl.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.5,
                        this.m_20189_(), 16, r * 0.5, 0.4, r * 0.5, 0.1);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12278_, this.m_5720_(), 1.2F, 0.5F);
                sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_215708_, this.m_5720_(), 1.4F, 0.6F);
            }
        } else {
            // Client: during the fuse, tar rises from a circle that widens with the column's age.
            if (this.f_19797_ < this.delay() && this.f_19796_.m_188503_(2) == 0) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                // The square root of a uniform number spreads points evenly over the disc's area.
                // The growth factor reaches 1 at two thirds of the fuse: delay 30 gives the full
                // radius at age 20.
                double r = this.radius() * Math.sqrt(this.f_19796_.m_188500_())
                        * Math.min(1.0, this.f_19797_ / (double) Math.max(1, this.delay()) * 1.5);
                level.m_7106_(this.f_19796_.m_188503_(3) == 0 ? ZhuBajieEntity.GREEN_DUST : ZhuBajieEntity.TAR_SHEEN,
                        this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.1,
                        this.m_20189_() + Math.sin(a) * r, 0.0, 0.04, 0.0);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // Widened by the column's radius plus 0.5 sideways and by 4 up and down, instead of the
        // entity's own size.
        return this.m_20191_().m_82377_(this.radius() + 0.5, 4.0, this.radius() + 0.5);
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
}

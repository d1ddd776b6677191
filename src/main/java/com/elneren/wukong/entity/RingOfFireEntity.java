package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.spell.SpellConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A stationary ring of fire centered where the player cast it. It sweeps around the circle
 * starting at the player's right, then holds as a damaging ring for the spell's lifetime.
 *
 * Being inside it empowers the caster's strikes (see {@link #empowers}).
 */
public class RingOfFireEntity extends Entity {
    /** Ticks it takes for the ring to sweep fully around. */
    public static final int SWEEP_TICKS = 12;
    /** Ticks between repeated burns of the same target. */
    private static final int BURN_EVERY = 10;
    /** Fade-out window before the spell runs out. */
    private static final int FADE_TICKS = 20;
    /** Core ember (inferno palette) for the wall. */
    private static final DustParticleOptions EMBER = new DustParticleOptions(
            new Vector3f(1.0F, 0.3F, 0.05F), 1.2F);

    /**
     * Radius is synced so that getRadius(), contains() and the bounding box read the same value on
     * both sides.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(RingOfFireEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(RingOfFireEntity.class, EntityDataSerializers.f_135028_);
    /** Angle the wall opens from, laid along the player's right. */
    private static final EntityDataAccessor<Float> DATA_START =
            SynchedEntityData.m_135353_(RingOfFireEntity.class, EntityDataSerializers.f_135029_);
    /** +1/-1 sweep direction. */
    private static final EntityDataAccessor<Integer> DATA_WAY =
            SynchedEntityData.m_135353_(RingOfFireEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private Player owner;
    /** UUID -> tick of last burn, so the wall doesn't flay a target every frame. */
    private final Map<UUID, Integer> burnedAt = new HashMap<>();

    public RingOfFireEntity(EntityType<? extends RingOfFireEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Erupts the ring at {@code center} and registers it. */
    public static RingOfFireEntity cast(ServerLevel level, Player player, Vec3 center, float radius, int lifetimeTicks) {
        RingOfFireEntity ring = new RingOfFireEntity(ModEntities.RING_OF_FIRE.get(), level);
        ring.owner = player;
        ring.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        // open the wall at the player's right and sweep one way around.
        Vec3 right = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F);
        // The start angle uses atan2(z, x), the same convention the sweep tip uses (cos on x, sin
        // on z), so drawnAt() and the particles agree on where the wall opened.
        ring.f_19804_.m_135381_(DATA_START, (float) Math.atan2(right.f_82481_, right.f_82479_));
        // cast() always sweeps with -1; the +1 default from m_8097_ only remains on a ring not
        // made by cast().
        ring.f_19804_.m_135381_(DATA_WAY, -1);
        ring.f_19804_.m_135381_(DATA_RADIUS, radius);
        ring.f_19804_.m_135381_(DATA_LIFE, lifetimeTicks);
        level.m_7967_(ring);
        return ring;
    }

    /** True if {@code player} owns a live ring that currently encloses them (empowerment). */
    public static boolean empowers(Player player) {
        // Only rings within 32 blocks of the player's box are searched, and ownership is matched
        // by reference to this very player object.
        return !player.m_9236_().m_6443_(RingOfFireEntity.class,
                player.m_20191_().m_82400_(32.0),
                ring -> ring.owner == player && !ring.m_213877_()
                        && ring.contains(player)).isEmpty();
    }

    /** The player who cast the ring (null for a ring not made by cast()). */
    public Player owner() {
        return owner;
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int getLife() {
        // A synced life of zero or less reads as 1, so the value is never below 1.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    public float getStart() {
        return this.f_19804_.m_135370_(DATA_START);
    }

    public int getWay() {
        return this.f_19804_.m_135370_(DATA_WAY);
    }

    /** Sweep progress 0..1. */
    public float sweep(float partialTick) {
        // Capped at 1. For example, at f_19797_ = 6 with no partial tick, the sweep is 6 / 12 =
        // 0.5.
        return Math.min(1.0F, (this.f_19797_ + partialTick) / (float) SWEEP_TICKS);
    }

    /** Whole-wall opacity 0..1 over the spell's final second. */
    public float fade(float partialTick) {
        // For example, with life 300 at f_19797_ = 290, left is 10 and opacity is 10 / 20 = 0.5.
        float left = getLife() - (this.f_19797_ + partialTick);
        return Mth.m_14036_(left / FADE_TICKS, 0.0F, 1.0F);
    }

    /** True if {@code entity} stands within the flame wall (the empowerment test). */
    public boolean contains(Entity entity) {
        double dy = entity.m_20186_() - this.m_20186_();
        // Both bounds are exclusive: dy must lie strictly between -1.5 and 3.0.
        if (dy <= -1.5 || dy >= 3.0) {
            return false;
        }
        // The 0.3 margin keeps someone standing on the wall line from counting as enclosed. At
        // radius 7, they must be closer than 6.7.
        return horizontalDistance(entity) < getRadius() - 0.3;
    }

    private double horizontalDistance(Entity entity) {
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** True once the sweep has reached {@code entity}'s angle. */
    private boolean drawnAt(Entity entity) {
        float progress = sweep(0.0F);
        if (progress >= 1.0F) return true;
        double angle = Math.atan2(entity.m_20189_() - this.m_20189_(), entity.m_20185_() - this.m_20185_());
        // Multiplying by the sweep direction measures the angle along the way the wall runs. The
        // next two steps wrap it into 0..360.
        double along = Math.toDegrees((angle - getStart()) * getWay());
        along = Mth.m_14175_(along);
        if (along < 0.0) along += 360.0;
        // For example, at progress 0.25 only targets within 90° past the start are reached.
        return along <= 360.0 * progress;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // owner is set only in cast() and is never written to the tag, so a ring created any other
        // way removes itself on its first server pass.
        if (owner == null || owner.m_213877_() || owner.m_9236_() != level
                || this.f_19797_ >= getLife()) {
            this.m_146870_();
            return;
        }
        float radius = getRadius();
        if (this.f_19797_ < SWEEP_TICKS) {
            // the eruption: the tip of the flame runs around the circle.
            double angle = getStart() + getWay() * 6.2831855F * (this.f_19797_ + 1) / (float) SWEEP_TICKS;
            Vec3 tip = this.m_20182_().m_82520_(Math.cos(angle) * radius, 0.2, Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 8, 0.3, 0.2, 0.3, 0.04);
            level.m_8767_(ParticleTypes.f_123756_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.2, 0.1, 0.2, 0.0);
            level.m_8767_(EMBER, tip.f_82479_, tip.f_82480_ + 0.5, tip.f_82481_, 4, 0.4, 0.4, 0.4, 0.0);
            if (this.f_19797_ % 3 == 0) {
                level.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                        SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
            }
            // Plays once, on the final sweep step.
            if (this.f_19797_ == SWEEP_TICKS - 1) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11705_, SoundSource.PLAYERS, 1.5F, 0.5F);
            }
        } else {
            // the held ring: a flickering wall of flame.
            for (int i = 0; i < 6; i++) {
                double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
                level.m_8767_(ParticleTypes.f_123744_, this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + 0.15,
                        this.m_20189_() + Math.sin(angle) * radius, 1, 0.1, 0.15, 0.1, 0.02);
            }
            if (this.f_19797_ % 4 == 0) {
                double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
                level.m_8767_(ParticleTypes.f_123756_, this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + 0.2,
                        this.m_20189_() + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
                // embers lofting from within the wall.
                double spread = Math.sqrt(this.f_19796_.m_188500_()) * radius * 0.9;
                double turn = this.f_19796_.m_188500_() * 6.2831854820251465;
                level.m_8767_(EMBER, this.m_20185_() + Math.cos(turn) * spread, this.m_20186_() + 0.5 + this.f_19796_.m_188500_() * 2.0,
                        this.m_20189_() + Math.sin(turn) * spread, 1, 0.1, 0.3, 0.1, 0.0);
            }
            if (this.f_19797_ % 30 == 0) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11936_, SoundSource.PLAYERS, 1.5F, 0.8F);
            }
        }

        // This runs during the sweep too; drawnAt() stops the wall from burning targets it hasn't
        // reached yet.
        if (SpellConfig.RING_BURNS_FOES.get()) burnFoes(level, radius);
        // the caster walks inside his own ring: flames around him, empowering his strikes.
        if (contains(owner) && this.f_19797_ % 2 == 0) {
            level.m_8767_(EMBER, owner.m_20185_(), owner.m_20227_(1.0), owner.m_20189_(),
                    2, 0.3, 0.6, 0.3, 0.0);
            level.m_8767_(ParticleTypes.f_175834_, owner.m_20185_(), owner.m_20227_(0.5), owner.m_20189_(),
                    1, 0.25, 0.4, 0.25, 0.01);
        }
    }

    /** Burns anyone the drawn part of the wall has passed over. */
    private void burnFoes(ServerLevel level, float radius) {
        float damage = WukongConfig.RING_DAMAGE.get().floatValue();
        List<LivingEntity> near = level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(radius + 1.5, 3.0, radius + 1.5),
                e -> e != owner && RuyiJinguBangItem.canStrike(owner, e)
                        && e.m_5789_()
                        && !(e instanceof HairCloneEntity hair && hair.isSparedBy(owner)));
        for (LivingEntity target : near) {
            double dy = target.m_20186_() - this.m_20186_();
            // This band (-1.5..2.5, inclusive) is narrower at the top than the one in contains().
            if (dy < -1.5 || dy > 2.5) continue;
            double distance = horizontalDistance(target);
            // Hit band around the wall line, widened by half the target's width. At radius 7 with
            // width 0.6, distances 6.0 to 8.0 burn.
            if (Math.abs(distance - radius) > 0.7 + target.m_20205_() * 0.5) continue;
            if (!drawnAt(target)) continue; // touched, but the ring hasn't reached them yet.
            Integer last = burnedAt.get(target.m_20148_());
            // The timestamp is stored before damage is attempted, so a rejected hit still starts
            // the 10-tick wait.
            if (last != null && this.f_19797_ - last < BURN_EVERY) continue;
            burnedAt.put(target.m_20148_(), this.f_19797_);
            if (target.m_6469_(owner.m_269291_().m_269075_(owner), damage)) {
                target.m_20254_(5);
                owner.m_21335_(target);
                // push the target off the wall, toward the side of it they stand on.
                Vec3 out = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
                // A target exactly at the center has no direction to push along.
                if (out.m_82556_() > 1.0E-4) {
                    // Targets inside the ring are pushed inward and those outside outward, away
                    // from the wall line.
                    out = out.m_82541_().m_82490_(distance < radius ? -1.0 : 1.0);
                    target.m_147240_(0.7, -out.f_82479_, -out.f_82481_);
                }
                level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(),
                        12, 0.3, 0.5, 0.3, 0.04);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_11705_, SoundSource.PLAYERS, 0.8F, 1.3F);
            }
        }
        if (this.f_19797_ % 100 == 0) {
            // Every 100 ticks, drop entries old enough that they could no longer block a burn, so
            // the map doesn't grow.
            burnedAt.values().removeIf(t -> this.f_19797_ - t > BURN_EVERY);
        }
    }

    @Override
    public AABB m_6921_() {
        // Grown horizontally by radius + 1 so the box spans the whole ring, not just the entity's
        // own box.
        return this.m_20191_().m_82377_(getRadius() + 1.0, 2.0, getRadius() + 1.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 16384.0;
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
    protected void m_8097_() {
        // Defaults; cast() overwrites all four values before the ring is added.
        this.f_19804_.m_135372_(DATA_RADIUS, 7.0F);
        this.f_19804_.m_135372_(DATA_LIFE, 300);
        this.f_19804_.m_135372_(DATA_START, 0.0F);
        this.f_19804_.m_135372_(DATA_WAY, 1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

/*
 * Spawns a server-run axe that falls for a set number of ticks, strikes once, then despawns.
 * summon places it, keeps the owner's UUID and the damage, and syncs the owner's yaw to clients.
 * Each tick compares the tick count with FALL_TICKS to fire strike once, guarded by struck, which
 * strikeNow also sets. It also compares the count with FALL_TICKS + STAND_TICKS to remove the axe.
 * The strike looks up the owner from the UUID, damages foes within a horizontal radius, and plays
 * rings of particles and sounds.
 */
package com.elneren.wukong.weapon.beast;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * A summoned stone axe. It falls for {@link #FALL_TICKS}, then strikes once —
 * damage, knockback and a chill on every foe in range, plus a ground shockwave —
 * and stays for {@link #STAND_TICKS} before it is removed.
 *
 * <p>The strike runs on the server from {@link #m_8119_}; {@link #fallProgress} and
 * {@link #landed} let the renderer pose the axe.
 */
public class MountainAxeEntity extends Entity {

    /** Ticks the axe takes to fall before it strikes. */
    public static final int FALL_TICKS = 8;
    /** Ticks on the ground before it dissipates. */
    public static final int STAND_TICKS = 24;
    /** Fall height. */
    public static final double FALL_HEIGHT = 9.0D;
    /** Render scale. */
    public static final float SCALE = 2.5F;

    /**
     * Owner's yaw at summon time. It is synced so clients see the same facing, and the knockback
     * fallback reuses it.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(MountainAxeEntity.class, EntityDataSerializers.f_135029_);

    private static final DustParticleOptions DUST =
            new DustParticleOptions(new Vector3f(0.78F, 0.74F, 0.63F), 1.6F);
    private static final DustParticleOptions ICE_RIM =
            new DustParticleOptions(new Vector3f(0.75F, 0.92F, 1.0F), 0.9F);

    /**
     * Owner and damage exist only in memory on the server. They are never written to save data.
     */
    @Nullable private UUID owner;
    private float damage;
    /**
     * Set before strike runs, on both the tick path and strikeNow, so one axe strikes at most
     * once.
     */
    private boolean struck;

    public MountainAxeEntity(EntityType<? extends MountainAxeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public static MountainAxeEntity summon(ServerLevel level, ServerPlayer owner, Vec3 at, float damage) {
        MountainAxeEntity axe = new MountainAxeEntity(BeastStaves.MOUNTAIN_AXE.get(), level);
        axe.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        axe.owner = owner.m_20148_();
        axe.damage = damage;
        axe.f_19804_.m_135381_(DATA_YAW, owner.m_146908_());
        level.m_7967_(axe);
        // The summon sound plays 4 blocks above the landing point, not at it.
        level.m_6263_(null, at.f_82479_, at.f_82480_ + 4.0D, at.f_82481_,
                SoundEvents.f_12519_, SoundSource.PLAYERS, 1.2F, 0.6F);
        return axe;
    }

    public float facing() { return this.f_19804_.m_135370_(DATA_YAW); }

    /**
     * Render-side fall progress 0..1.
     *
     * @param partial the render partial tick
     * @return 0 hanging overhead → 1 on the ground
     */
    public float fallProgress(float partial) {
        // Example: at tick 4 with partial 0.5, the result is 4.5 / 8 ≈ 0.56. From tick 8 on, the
        // clamp holds it at 1.
        return Mth.m_14036_((this.f_19797_ + partial) / (float) FALL_TICKS, 0.0F, 1.0F);
    }

    /** @return whether the axe has landed */
    public boolean landed() {
        return this.f_19797_ >= FALL_TICKS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server only. Damage, particles and sounds come from the server once, even though the
        // client's tick count passes FALL_TICKS too.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= FALL_TICKS && !this.struck) {
            this.struck = true;
            strike();
        }
        // With the defaults, removal comes at tick 32, which is 24 ticks after the normal strike
        // tick.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= FALL_TICKS + STAND_TICKS) {
            this.m_146870_();
        }
    }

    /** Strike now (idempotent): skips the rest of the fall. */
    public void strikeNow() {
        if (this.struck) return;
        this.struck = true;
        // Raising the count makes landed and fallProgress report the grounded pose and starts the
        // stand timer now. Removal then follows STAND_TICKS after this call, and a higher count is
        // kept.
        this.f_19797_ = Math.max(this.f_19797_, FALL_TICKS); // counts as landed from here on
        this.strike();
    }

    /** Smash: AoE damage + knockback + chill, a stone shockwave, and heavy landing FX. */
    @SuppressWarnings("null")
    private void strike() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // If the owner cannot be found as a server player, the damage pass is skipped, but the
        // impact effects still play.
        ServerPlayer player = this.owner == null ? null
                : level.m_46003_(this.owner) instanceof ServerPlayer sp ? sp : null;
        Vec3 at = this.m_20182_();
        long now = level.m_46467_();
        double radius = 2.5D;

        // Heavy AoE: damage + outward shove + the chill from FangedCyanEffect.
        if (player != null) {
            // The search box extends 2 blocks past radius on X and Z. This lets wide foes whose
            // centre is outside radius still reach the width-padded test below.
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(radius + 2.0D, 3.0D, radius + 2.0D),
                    it -> RuyiJinguBangItem.canStrike(player, it))) {
                Vec3 to = foe.m_20182_().m_82546_(at);
                double reach = radius + foe.m_20205_() / 2.0D;
                // A horizontal circle padded by half the foe's width. With radius 2.5 and width
                // 0.6, reach is 2.8, so a centre up to 2.8 blocks away is hit if it is within 3
                // blocks vertically.
                if (to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_ <= reach * reach
                        && Math.abs(to.f_82480_) < 3.0D) {
                    foe.f_19802_ = 0; // full damage for the heavy hit, not melee i-frame throttle
                    // Chill and knockback apply only when the damage call reports that the hit
                    // landed.
                    if (foe.m_6469_(player.m_269291_().m_269075_(player), this.damage)) {
                        FangedCyanEffect.chill(foe, now);
                        // A foe almost exactly on the axe's centre has no usable horizontal
                        // direction, so it is shoved along the synced facing instead.
                        Vec3 away = new Vec3(to.f_82479_, 0.0D, to.f_82481_).m_82556_() < 1.0e-4D
                                ? Vec3.m_82498_(0.0F, this.facing())
                                : new Vec3(to.f_82479_, 0.0D, to.f_82481_).m_82541_();
                        // The direction is negated because knockback pushes opposite to the vector
                        // it receives, so this sends the foe away from the axe.
                        foe.m_147240_(0.8D, -away.f_82479_, -away.f_82481_);
                    }
                }
            }
        }

        // Impact read: ground crack + radiant release + the ground erupting outward.
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, 1, 0, 0, 0, 0);
        DivineLightEntity.burst(level, at.m_82520_(0.0D, 0.4D, 0.0D), up, 1.6D, 0xFF1E2E, 0.14F, 6);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 1, 0, 0, 0, 0);
        // The block half a block below the axe gives the texture for the crumble particles. Air
        // gives none, which the ring loop checks.
        BlockState ground = level.m_8055_(net.minecraft.core.BlockPos.m_274561_(
                at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        // Three rings at radius/3, 2·radius/3 and radius, with 18, 26 and 34 points. Each ring's
        // start angle is shifted 0.3 rad per ring so the points do not line up.
        for (int ring = 1; ring <= 3; ring++) {
            double r = radius * ring / 3.0D;
            int count = 10 + 8 * ring;
            for (int i = 0; i < count; i++) {
                double a = i * 6.2831855F / count + ring * 0.3D;
                double x = at.f_82479_ + Math.cos(a) * r;
                double z = at.f_82481_ + Math.sin(a) * r;
                level.m_8767_(ParticleTypes.f_123777_, x, at.f_82480_ + 0.2D, z, 1, 0.1D, 0.05D, 0.1D, 0.01D);
                level.m_8767_(DUST, x, at.f_82480_ + 0.3D + 0.15D * ring, z, 1, 0.15D, 0.1D, 0.15D, 0);
                if (!ground.m_60795_() && i % 2 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                            x, at.f_82480_ + 0.15D, z, 2, 0.1D, 0.1D, 0.1D, 0.1D);
                }
            }
        }
        // A rim of 24 points at radius + 0.4, which is 2.9 blocks, just outside the damage circle.
        for (int i = 0; i < 24; i++) {
            double a = i * 6.2831855F / 24.0D;
            level.m_8767_(ICE_RIM, at.f_82479_ + Math.cos(a) * (radius + 0.4D), at.f_82480_ + 0.25D,
                    at.f_82481_ + Math.sin(a) * (radius + 0.4D), 1, 0.05D, 0.05D, 0.05D, 0);
        }
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                30, radius * 0.6D, 0.2D, radius * 0.6D, 0.04D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 0.45F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11983_, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    /**
     * Registers the yaw field with a default of 0. summon overwrites it after construction.
     */
    @Override protected void m_8097_() { this.f_19804_.m_135372_(DATA_YAW, 0.0F); }
    /**
     * A loaded axe is removed at once, since its owner and damage were never saved.
     */
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { this.m_146870_(); }
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { }
    /**
     * The value is a squared distance: 16384 is 128², so the axe renders up to 128 blocks away.
     */
    @Override public boolean m_6783_(double dist) { return dist < 16384.0D; }

    @SuppressWarnings("null")
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets clients create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

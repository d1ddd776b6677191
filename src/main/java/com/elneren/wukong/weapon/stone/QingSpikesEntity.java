package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.spell.form.FormHits;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A bed of spikes planted on the ground just behind one foe.
 *
 * <p>It waits at least {@link #EARLIEST} ticks, and keeps waiting while the foe
 * is alive and still invulnerable from a recent hit, but never past
 * {@link #GIVE_UP} ticks. Then it {@link #burst()}s: every foe of the owner
 * inside the circle is hurt and turned to face the owner. After standing and
 * sinking it removes itself. It is never saved.
 */
public class QingSpikesEntity extends Entity {

    /** Earliest tick the spikes may burst. */
    public static final int EARLIEST = 6;

    /** Tick at which the spikes burst regardless of the foe. */
    public static final int GIVE_UP = 30;

    /** Ticks the spikes stand after bursting, then ticks they take to sink. */
    public static final int STAND_TICKS = 18;
    /**
     * A bed is removed 26 ticks after it bursts. The latest burst is at tick 30, so a bed lasts at
     * most 56 ticks.
     */
    public static final int SINK_TICKS = 8;

    /** Radius of the circle the spikes hit. */
    public static final double RADIUS = 1.6D;

    /** How far behind the foe, away from the owner, the spikes are planted. */
    public static final double BEHIND = 0.7D;

    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(QingSpikesEntity.class, EntityDataSerializers.f_135029_);

    /** -1 until the spikes burst; the tick they burst at thereafter. */
    private static final EntityDataAccessor<Integer> DATA_BURST =
            SynchedEntityData.m_135353_(QingSpikesEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Owner and foe are kept as UUIDs and looked up when needed. A foe that has left or died
     * yields null, not a stale reference.
     */
    @Nullable
    private UUID owner;
    @Nullable
    private UUID target;

    /**
     * Damage is fixed when the bed is raised and is not saved.
     */
    private float damage;

    /** Entities the burst has hurt. */
    public final List<LivingEntity> struck = new ArrayList<>();

    public QingSpikesEntity(EntityType<? extends QingSpikesEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    // ---------------------------------------------------------------
    //  Spawn — the one place a bed is made
    // ---------------------------------------------------------------

    /**
     * Plant spikes on the ground just behind {@code target}, as seen from
     * {@code owner}, that will deal {@code damage} when they burst.
     */
    public static QingSpikesEntity raise(ServerLevel level, ServerPlayer owner, LivingEntity target, float damage) {
        // plant it behind the struck foe — away from the owner
        Vec3 out = target.m_20182_().m_82546_(owner.m_20182_());
        // The offset is flattened so the bed lands behind the foe even when the foe stands higher
        // or lower than the owner.
        out = new Vec3(out.f_82479_, 0.0D, out.f_82481_);
        // If the two stand within 0.01 blocks horizontally, the direction falls back to the
        // owner's yaw.
        out = out.m_82556_() < 1.0E-4D
                ? Vec3.m_82498_(0.0F, owner.m_146908_())
                : out.m_82541_();

        // The offset is taken from the foe's centre, so the gap past the foe's edge is always
        // BEHIND. A foe 0.6 wide puts the bed 1.0 behind its centre.
        Vec3 at = ground(level, target.m_20182_().m_82549_(out.m_82490_(target.m_20205_() / 2.0D + BEHIND)));

        QingSpikesEntity entity = new QingSpikesEntity(StoneStaves.QING_SPIKES.get(), level);
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        entity.owner = owner.m_20148_();
        entity.target = target.m_20148_();
        entity.damage = damage;
        // This uses the same yaw formula as the stone head, so the bed faces away from the owner.
        entity.f_19804_.m_135381_(DATA_YAW,
                (float) (Mth.m_14136_(out.f_82481_, out.f_82479_) * 57.2957763671875D) - 90.0F);

        level.m_7967_(entity);

        // dirt kicked up where the spikes are planted
        BlockState soil = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        if (!soil.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, soil), at.f_82479_, at.f_82480_ + 0.1D,
                    at.f_82481_, 18, 0.5D, 0.05D, 0.5D, 0.05D);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11993_, SoundSource.PLAYERS, 1.0F, 0.6F);
        return entity;
    }

    // ---------------------------------------------------------------
    //  Client-side reads
    // ---------------------------------------------------------------

    public float facing() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    /** The tick it burst at, or -1 if it hasn't. */
    public int burstAge() {
        return this.f_19804_.m_135370_(DATA_BURST);
    }

    // ---------------------------------------------------------------
    //  Life
    // ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // The synced burst tick also serves as the state: below zero means still waiting.
        int burst = this.burstAge();
        if (burst < 0) {
            // A missing or dead foe makes the bed burst at EARLIEST. At GIVE_UP it bursts whatever
            // the foe's state.
            LivingEntity foe = this.foe();
            // wait out the earliest beat, then while the foe is still invulnerable from a hit
            if (this.f_19797_ < GIVE_UP
                    && (this.f_19797_ < EARLIEST || foe != null && foe.f_19802_ > 10)) {
                // While the bed waits, a wisp shows every third tick: ticks 0, 3, 6 and so on.
                if (this.f_19797_ % 3 == 0) {
                    ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123797_,
                            this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(), 2, 0.4D, 0.02D, 0.4D, 0.05D);
                }
            } else {
                this.burst();
            }
            return;
        }

        // For example, a bed that bursts at tick 6 is removed at tick 32.
        if (this.f_19797_ >= burst + STAND_TICKS + SINK_TICKS) {
            this.m_146870_();
        }
    }

    /** The foe the spikes were raised for, or null if it is gone or dead. */
    @Nullable
    private LivingEntity foe() {
        // Returning null once the foe dies is what ends the wait.
        return this.target != null
                && ((ServerLevel) this.m_9236_()).m_8791_(this.target) instanceof LivingEntity living
                && living.m_6084_() ? living : null;
    }

    @Nullable
    private ServerPlayer ownerPlayer() {
        // If the owner is not in this level, the burst still plays its effects but hurts nobody.
        return this.owner != null && ((ServerLevel) this.m_9236_()).m_46003_(this.owner) instanceof ServerPlayer p
                ? p : null;
    }

    /**
     * Burst: every foe of the owner ({@link FormHits#foe}) inside the circle is
     * hurt and turned to face the owner; then particles and sounds play.
     */
    void burst() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The burst tick is recorded before any check, so a bed with no owner still stands, sinks
        // and is removed.
        this.f_19804_.m_135381_(DATA_BURST, this.f_19797_);

        ServerPlayer owner = this.ownerPlayer();
        Vec3 centre = this.m_20182_();

        if (owner != null) {
            LivingEntity foe = this.foe();
            // The box is only a coarse prefilter. The exact cylinder test follows.
            for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(3.1D, 2.5D, 3.1D),
                    e -> FormHits.foe(owner, e))) {
                Vec3 off = hit.m_20182_().m_82546_(centre);
                // A foe 0.6 wide is reached within 1.9 blocks. The foe the bed was raised for gets
                // 0.6 more, 2.5 in all, in case it stepped away while the bed waited.
                double reach = RADIUS + hit.m_20205_() / 2.0D + (hit == foe ? 0.6D : 0.0D);
                // The horizontal distance is compared squared, so no square root is needed.
                if (off.f_82479_ * off.f_82479_ + off.f_82481_ * off.f_82481_ > reach * reach) continue;
                // The vertical band runs from 1.5 below the centre to 2.0 above it.
                if (off.f_82480_ < -1.5D || off.f_82480_ > 2.0D) continue;

                // The hit is credited to the owner. Only entities the hurt call accepts are
                // recorded and turned.
                if (hit.m_6469_(owner.m_269291_().m_269075_(owner), this.damage)) {
                    this.struck.add(hit);
                    // turn the victim to face the owner
                    float away = (float) (Mth.m_14136_(-(owner.m_20185_() - hit.m_20185_()),
                            owner.m_20189_() - hit.m_20189_()) * 57.2957763671875D);
                    hit.m_146922_(away);
                    hit.m_5616_(away);
                    hit.m_5618_(away);
                }
            }
        }

        BlockState soil = level.m_8055_(BlockPos.m_274561_(centre.f_82479_, centre.f_82480_ - 0.5D, centre.f_82481_));
        if (!soil.m_60795_()) {
            // the dirt the spikes tear up as they burst
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, soil),
                    centre.f_82479_, centre.f_82480_ + 0.3D, centre.f_82481_, 40, RADIUS / 2.0D, 0.3D, RADIUS / 2.0D, 0.2D);
        }
        level.m_8767_(ParticleTypes.f_123777_, centre.f_82479_, centre.f_82480_ + 0.2D, centre.f_82481_, 8, 0.7D, 0.1D, 0.7D, 0.01D);
        level.m_8767_(ParticleTypes.f_123797_, centre.f_82479_, centre.f_82480_ + 1.0D, centre.f_82481_, 20, 0.6D, 0.6D, 0.6D, 0.4D);
        level.m_8767_(ParticleTypes.f_123759_, centre.f_82479_, centre.f_82480_ + 0.2D, centre.f_82481_, 12, RADIUS / 2.0D, 0.1D, RADIUS / 2.0D, 0.03D);

        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11865_, SoundSource.PLAYERS, 1.2F, 0.6F);
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0F, 0.5F);
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.4F, 0.5F);
    }

    /** Drop {@code at} onto the ground below it, or keep it if nothing is hit. */
    static Vec3 ground(ServerLevel level, Vec3 at) {
        // The ray starts 1.5 above the point and runs 7.5 down, so it finds ground from 1.5 above
        // to 6 below. Fluids are ignored, so the bed settles on the floor under water. If no block
        // is hit, the point is kept as it is.
        Vec3 top = at.m_82520_(0.0D, 1.5D, 0.0D);
        BlockHitResult hit = level.m_45547_(new ClipContext(
                top, top.m_82520_(0.0D, -7.5D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : at;
    }

    // ---------------------------------------------------------------

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        // -1 is the waiting state that the tick logic checks for.
        this.f_19804_.m_135372_(DATA_BURST, -1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner, foe and damage are not saved, so a loaded bed is discarded.
        this.m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance given here is squared, so the 96-block limit is 9216.
        return distance < 96.0D * 96.0D;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

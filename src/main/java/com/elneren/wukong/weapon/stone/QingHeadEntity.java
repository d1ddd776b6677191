package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.entity.DivineLightEntity;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A large stone head raised at the point of a heavy thrust.
 *
 * <p>A pure display entity: no physics, no culling, and it removes itself after
 * {@link #LIFE} ticks. Its facing is synced to the client as yaw and pitch, and
 * the renderer sizes it with {@link #scale(float)}. It is never saved: loading it
 * back discards it.
 */
public class QingHeadEntity extends Entity {

    /** Ticks the head lives: ~0.8s. */
    public static final int LIFE = 16;

    /** Largest render scale the head grows to. */
    public static final float MAX_SCALE = 3.2F;

    /**
     * Yaw and pitch are kept in degrees. Only show writes them; after that the renderer only reads
     * them.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(QingHeadEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.m_135353_(QingHeadEntity.class, EntityDataSerializers.f_135029_);

    public QingHeadEntity(EntityType<? extends QingHeadEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    // ---------------------------------------------------------------
    //  Spawn — the one place a head is made
    // ---------------------------------------------------------------

    /**
     * Raise a head at {@code at}, looking along {@code facing}, with a flare of
     * divine light, a puff of particles and a sound.
     */
    public static QingHeadEntity show(ServerLevel level, ServerPlayer owner, Vec3 at, Vec3 facing) {
        QingHeadEntity head = new QingHeadEntity(StoneStaves.QING_HEAD.get(), level);
        // The head sits exactly at the impact point. The spikes snap to the ground, but the head
        // does not.
        head.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // a degenerate look vector falls back to the owner's yaw
        Vec3 look = facing.m_82556_() < 1.0E-6
                ? Vec3.m_82498_(0.0F, owner.m_146908_())
                : facing.m_82541_();
        // The look's horizontal angle is turned from radians to degrees, then shifted by 90. A
        // look along +z gives 0 and a look along +x gives -90.
        head.f_19804_.m_135381_(DATA_YAW,
                (float) (Mth.m_14136_(look.f_82481_, look.f_82479_) * 57.2957763671875D) - 90.0F);
        // The clamp keeps asin defined when rounding pushes y just past ±1. For example, y = 0.5
        // gives 30 degrees.
        head.f_19804_.m_135381_(DATA_PITCH,
                (float) (Math.asin(Mth.m_14008_(look.f_82480_, -1.0D, 1.0D)) * 57.2957763671875D));

        // The head is added to the level before the light and sound, so every effect starts on the
        // same tick.
        level.m_7967_(head);

        // light flaring forward along the look, and a star behind it
        DivineLightEntity.burst(level, at, look, 1.8D, 0xFFC23D, 0.14F, 8);
        DivineLightEntity.star(level, at, look.m_82490_(-1.0D), 2.2D, 0xFFEDB0, 8);

        level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.6, 0.6, 0.6, 0.6);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11699_, SoundSource.PLAYERS, 0.6F, 1.6F);

        return head;
    }

    // ---------------------------------------------------------------
    //  Client-side reads
    // ---------------------------------------------------------------

    public float headYaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    public float headPitch() {
        return this.f_19804_.m_135370_(DATA_PITCH);
    }

    /**
     * Render scale at the given partial tick: grows from 1 to {@link #MAX_SCALE}
     * over the first 4 ticks, holds until tick 10, then shrinks to 0.6 over the
     * next 6 ticks.
     */
    public float scale(float frame) {
        // Adding the partial tick makes the scale change smoothly between ticks. At t = 2 the
        // scale is 2.1, and at t = 13 it is 1.9.
        float t = this.f_19797_ + frame;
        if (t < 4.0F) {
            return Mth.m_14179_(t / 4.0F, 1.0F, MAX_SCALE);
        }
        // The head holds full size for ticks 4 to 9. The shrink ends at tick 16, the same tick
        // LIFE removes the head, so it vanishes at 0.6.
        if (t < 10.0F) {
            return MAX_SCALE;
        }
        float fall = Mth.m_14036_((t - 10.0F) / 6.0F, 0.0F, 1.0F);
        return Mth.m_14179_(fall, MAX_SCALE, 0.6F);
    }

    // ---------------------------------------------------------------
    //  Life
    // ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only one side counts the age and removes the head; the other side just follows that
        // removal.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= LIFE) {
            this.m_146870_();
        }
    }

    // ---------------------------------------------------------------

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_PITCH, 0.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Nothing is written on save, so a loaded head would have no facing. It is discarded
        // instead.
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

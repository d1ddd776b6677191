package com.elneren.wukong.boss.cloudymist;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A beam of light, drawn as a line from this entity's position to its synced end. It carries its owner,
 * the point it comes from, its style, width and life as synced data, and on the client keeps last tick's
 * end so the render can slide between them.
 *
 * <p>It ends when its life is up or its owner is gone.
 */
public class CloudyMistBeamEntity extends Entity {

    /**
     * Values for the synced style; BEAM is the default.
     */
    public static final int BEAM = 0;
    public static final int AIM = 1;

    /** What a beam emits from: one of the three faces, or {@link #STAFF}. */
    public static final int FACE_TOP = 0;
    public static final int FACE_CHEST = 1;
    public static final int FACE_BELLY = 2;
    public static final int STAFF = 3;
    /** {@link #fromPoint()} value for a beam that emits from its own position. */
    public static final int OWN_POSITION = -1;

    /**
     * End of the line, synced as a float vector.
     */
    private static final EntityDataAccessor<Vector3f> DATA_END =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Owner's entity id, -1 until cast() sets it. The owner field is set only by cast(), so the
     * client goes by this id.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_135028_);
    /** Where the beam emits from: a face, {@link #STAFF} or {@link #OWN_POSITION}. */
    private static final EntityDataAccessor<Integer> DATA_FROM =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(CloudyMistBeamEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by cast(); null on the client.
     */
    @Nullable private CloudyMistEntity owner;
    /** Last tick's end, so the render can slide rather than jump. */
    @Nullable private Vec3 endO;
    @Nullable private Vec3 endNow;

    public CloudyMistBeamEntity(EntityType<? extends CloudyMistBeamEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Cast a beam and return it. {@code null} if the entity could not be created. */
    @Nullable
    public static CloudyMistBeamEntity cast(ServerLevel level, CloudyMistEntity owner, int fromPoint, Vec3 from,
                                            Vec3 to, int style, float width, int life) {
        CloudyMistBeamEntity beam = CloudyMistRegistry.BEAM.get().m_20615_(level);
        // The beam is not spawned, and null is returned.
        if (beam == null) return null;
        beam.owner = owner;
        beam.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        beam.f_19804_.m_135381_(DATA_END, to.m_252839_());
        beam.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        beam.f_19804_.m_135381_(DATA_FROM, fromPoint);
        beam.f_19804_.m_135381_(DATA_STYLE, style);
        beam.f_19804_.m_135381_(DATA_WIDTH, width);
        beam.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(beam);
        return beam;
    }

    /** Move the beam's origin to {@code from} and its end to {@code to}. */
    public void aim(Vec3 from, Vec3 to) {
        // Both the position and the synced end change, so the client sees the new line and endAt()
        // slides toward it.
        this.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        this.f_19804_.m_135381_(DATA_END, to.m_252839_());
    }

    public Vec3 getEnd() {
        return new Vec3(this.f_19804_.m_135370_(DATA_END));
    }

    public int ownerId() {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    public int fromPoint() {
        return this.f_19804_.m_135370_(DATA_FROM);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float width() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public int life() {
        // At least 1, so a zero or negative life still lasts one tick.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    public boolean ownedBy(CloudyMistEntity boss) {
        return this.owner == boss;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_END, new Vector3f());
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_FROM, FACE_TOP);
        this.f_19804_.m_135372_(DATA_STYLE, BEAM);
        this.f_19804_.m_135372_(DATA_WIDTH, 0.5F);
        this.f_19804_.m_135372_(DATA_LIFE, 10);
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            // On the first client tick endO takes the current end, so the line does not slide in
            // from the origin.
            this.endO = this.endNow == null ? getEnd() : this.endNow;
            this.endNow = getEnd();
        }
        super.m_8119_();
        // Removal is decided only on the server.
        if (this.m_9236_().f_46443_) return;
        // Gone once its life is up or its owner is.
        if (this.f_19797_ >= life() || this.owner == null || !this.owner.m_6084_()) this.m_146870_();
    }

    /** Where the line ends at {@code partialTick}. */
    public Vec3 endAt(float partialTick) {
        // Before the first client tick there are no two ends to slide between.
        if (this.endO == null || this.endNow == null) return getEnd();
        return this.endO.m_165921_(this.endNow, partialTick);
    }

    /**
     * Padded by width + 3 so the edges of a wide beam are not cut off.
     */
    @Override
    public AABB m_6921_() {
        // The box has to hold the whole line, not just its origin.
        return new AABB(m_20182_(), getEnd()).m_82400_(width() + 3.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The distance here is squared, so the beam is drawn within 160 blocks.
        return distance < 160 * 160;
    }

    /** Not saved with the world. */
    @Override
    public boolean m_142391_() {
        return false;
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
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }

    /**
     * Nothing is written or read; beams are kept out of saves.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}

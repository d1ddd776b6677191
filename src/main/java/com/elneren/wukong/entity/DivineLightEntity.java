/*
 * Describes one light effect as a single entity whose shape lives entirely in synced values
 * (style, end point, color, width, lifetime, plus start direction and span for arcs). The static
 * factories pass their inputs to create, which places the entity at the start or center point and
 * writes those values; spawn then adds it to the level, while arc writes its two extra values
 * between those steps. The getters read the same values back. Each tick compares the entity's age
 * with getLife and discards it on the server once the lifetime is reached. The culling box and
 * render distance are widened so the effect stays visible well beyond its own bounding box.
 */
package com.elneren.wukong.entity;

import com.elneren.wukong.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Data-driven divine light primitive: a single synced entity per effect whose shape is described
 * by a few synced values (style, end point, color, width, lifetime). It removes itself on the
 * server once its lifetime is over.
 */
public class DivineLightEntity extends Entity {

    // Styles
    public static final int BEAM = 0;
    /**
     * Style numbers are stored in DATA_STYLE. Only BEAM, BOLT and LANCE are treated as straight
     * lines by the culling box; every other style is sized by its end distance.
     */
    public static final int BOLT = 1;
    public static final int RING = 2;
    public static final int LANCE = 3;
    public static final int BURST = 4;
    public static final int STAR = 5;
    public static final int ARC = 6;
    public static final int DOME = 7;
    public static final int ORB = 8;

    // Palette
    public static final int GOLD = 0xFFC23D;
    /**
     * Colors are plain ints passed through as the color argument and synced unchanged; GOLD also
     * serves as the default registered in m_8097_.
     */
    public static final int PALE_GOLD = 0xFFEDB0;
    public static final int RED = 0xFF1E2E;
    public static final int WHITE = 0xE4F0FF;
    public static final int DEEP_GOLD = 0xFFB01E;

    /**
     * DATA_END holds an absolute world point, not an offset from the entity, and it is stored as
     * floats, so the double precision of the Vec3 passed in is reduced.
     */
    private static final EntityDataAccessor<Vector3f> DATA_END =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_135028_);
    // Start direction and angular span used by ARC.
    private static final EntityDataAccessor<Vector3f> DATA_START =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_268676_);
    /**
     * DATA_SPAN stays at its default of 0 for every style except ARC.
     */
    private static final EntityDataAccessor<Float> DATA_SPAN =
            SynchedEntityData.m_135353_(DivineLightEntity.class, EntityDataSerializers.f_135029_);

    public DivineLightEntity(EntityType<? extends DivineLightEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static DivineLightEntity beam(Level level, Vec3 from, Vec3 to, int color, float width, int life) {
        return spawn(level, BEAM, from, to, color, width, life);
    }

    public static DivineLightEntity bolt(Level level, Vec3 from, Vec3 to, int color, float width, int life) {
        return spawn(level, BOLT, from, to, color, width, life);
    }

    public static DivineLightEntity ring(Level level, Vec3 center, Vec3 axis, double radius, int color, float width, int life) {
        // The end point encodes both the axis direction and the radius. For example, center
        // (0,64,0), axis (0,2,0) and radius 3 give an end of (0,67,0), so the end distance equals
        // the radius.
        return spawn(level, RING, center, center.m_82549_(axis.m_82541_().m_82490_(radius)), color, width, life);
    }

    /** A radial burst; its end point lies {@code radius} along {@code axis} from the center. */
    public static DivineLightEntity burst(Level level, Vec3 center, Vec3 axis, double radius, int color, float width, int life) {
        return spawn(level, BURST, center, center.m_82549_(axis.m_82541_().m_82490_(radius)), color, width, life);
    }

    public static DivineLightEntity lance(Level level, Vec3 from, Vec3 to, int color, float width, int life) {
        return spawn(level, LANCE, from, to, color, width, life);
    }

    /** A star facing along {@code facing}; a zero vector falls back to +Z. */
    public static DivineLightEntity star(Level level, Vec3 center, Vec3 facing, double size, int color, int life) {
        // A squared length below 1.0E-6 (a length under 0.001) counts as zero, so a near-zero
        // facing is replaced by +Z before it is normalized.
        Vec3 axis = facing.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : facing.m_82541_();
        // Stars, domes and orbs pass a width of 0; their size comes only from the end distance.
        return spawn(level, STAR, center, center.m_82549_(axis.m_82490_(size)), color, 0.0F, life);
    }

    /**
     * An arc around {@code center}: the end point lies {@code radius} along {@code normal}, and the
     * synced start direction and span describe the sweep.
     *
     * @param span angular span of the arc
     */
    public static DivineLightEntity arc(Level level, Vec3 center, Vec3 normal, Vec3 start,
                                        double span, double radius, float width, int color, int life) {
        // Uses create rather than spawn so the arc enters the level already carrying its start
        // direction and span.
        DivineLightEntity entity = create(level, ARC, center, center.m_82549_(normal.m_82541_().m_82490_(radius)), color, width, life);
        // Only a direction is stored here, normalized to unit length, unlike DATA_END, which holds
        // a point.
        entity.f_19804_.m_135381_(DATA_START, start.m_82541_().m_252839_());
        entity.f_19804_.m_135381_(DATA_SPAN, (float) span);
        level.m_7967_(entity);
        return entity;
    }

    /** A dome of the given radius over {@code center}. */
    public static DivineLightEntity dome(Level level, Vec3 center, double radius, int color, int life) {
        // The end sits straight above the center by the radius. For example, a center at y=64 with
        // radius 5 gives an end at y=69.
        return spawn(level, DOME, center, center.m_82520_(0, radius, 0), color, 0.0F, life);
    }

    /** An orb of the given radius at {@code center}. */
    public static DivineLightEntity orb(Level level, Vec3 center, double radius, int color, int life) {
        return spawn(level, ORB, center, center.m_82520_(0, radius, 0), color, 0.0F, life);
    }

    /** Start direction of an {@link #arc}. */
    public Vec3 getStart() {
        return new Vec3(this.f_19804_.m_135370_(DATA_START));
    }

    public float getSpan() {
        return this.f_19804_.m_135370_(DATA_SPAN);
    }

    private static DivineLightEntity spawn(Level level, int style, Vec3 from, Vec3 to, int color, float width, int life) {
        DivineLightEntity entity = create(level, style, from, to, color, width, life);
        level.m_7967_(entity);
        return entity;
    }

    private static DivineLightEntity create(Level level, int style, Vec3 from, Vec3 to, int color, float width, int life) {
        DivineLightEntity entity = new DivineLightEntity(ModEntities.DIVINE_LIGHT.get(), level);
        entity.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        entity.f_19804_.m_135381_(DATA_END, to.m_252839_());
        entity.f_19804_.m_135381_(DATA_COLOR, color);
        entity.f_19804_.m_135381_(DATA_STYLE, style);
        entity.f_19804_.m_135381_(DATA_WIDTH, width);
        entity.f_19804_.m_135381_(DATA_LIFE, life);
        return entity;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal only happens on the server side. With a lifetime of 12, the entity is discarded
        // on the first tick its age reaches 12.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= getLife()) {
            this.m_146870_();
        }
    }

    public Vec3 getEnd() {
        return new Vec3(this.f_19804_.m_135370_(DATA_END));
    }

    public int getColor() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public int getStyle() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public float getWidth() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public int getLife() {
        // A stored lifetime of 0 or below reads as 1, so such an effect is discarded as soon as
        // its age reaches 1.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    /** Culling box: line styles span both endpoints, the others grow around the entity by the end distance. */
    @Override
    public AABB m_6921_() {
        // For line styles the box spans from the entity to the end, padded by width plus 2. For
        // example, (0,0,0) to (10,0,0) with width 0.5 gives x from -2.5 to 12.5, and y and z from
        // -2.5 to 2.5.
        if (getStyle() == BEAM || getStyle() == BOLT || getStyle() == LANCE) {
            return new AABB(this.m_20182_(), getEnd()).m_82400_(getWidth() + 2.0);
        }
        // Other styles grow the entity's own box on every side. For example, a burst with end
        // distance 6 and width 0.25 grows by 8.25 in each direction.
        return this.m_20191_().m_82400_(getEnd().m_82554_(this.m_20182_()) + getWidth() + 2.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, compared with 160 squared (25600), so the effect
        // renders out to 160 blocks.
        return distance < 160.0 * 160.0;
    }

    /**
     * Every accessor read or written in this class gets its default here. Non-arc effects
     * therefore still read a +X start and a span of 0, and an unset lifetime reads as 10.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_END, new Vector3f());
        this.f_19804_.m_135372_(DATA_COLOR, GOLD);
        this.f_19804_.m_135372_(DATA_STYLE, BEAM);
        this.f_19804_.m_135372_(DATA_WIDTH, 0.5F);
        this.f_19804_.m_135372_(DATA_LIFE, 10);
        this.f_19804_.m_135372_(DATA_START, new Vector3f(1.0F, 0.0F, 0.0F));
        this.f_19804_.m_135372_(DATA_SPAN, 0.0F);
    }

    /**
     * Nothing is read from or written to the tag; the effect's state exists only in its synced
     * values.
     */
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
}

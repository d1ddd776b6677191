/*
 * Holds the shape of a sword formation in synced entity data so that both server and client read
 * the same values. ring and fan write every value through spawn and then add the entity to the
 * level. On the server the tick method discards the entity once its age reaches its life. The
 * getters read the synced values back and clamp count and life to at least 1. Nothing is saved to
 * or loaded from NBT.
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
 * A short-lived, synced formation of swords around a centre point. Two shapes -
 *
 * - RING - swords spread around a full circle about an axis, spinning over
 *   their life.
 * - FAN  - swords spread across a span around a middle direction.
 */
public class BladeFormationEntity extends Entity {

    /**
     * These are the values stored in DATA_MODE: ring writes RING and fan writes FAN.
     */
    public static final int RING = 0;
    public static final int FAN = 1;

    /**
     * Normalised by spawn before it is stored, so getAxis gives a unit vector whenever the input
     * was non-zero.
     */
    private static final EntityDataAccessor<Vector3f> DATA_AXIS =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_268676_);
    /** RING: starting radial / FAN: middle direction. */
    private static final EntityDataAccessor<Vector3f> DATA_REF =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * getCount clamps this to at least 1, so a stored 0 or a negative count still reads as one
     * sword.
     */
    private static final EntityDataAccessor<Integer> DATA_COUNT =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Lifetime in ticks, compared against the entity's age in the tick method.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Only a positive value counts toward the render box, where it is multiplied by the life.
     */
    private static final EntityDataAccessor<Float> DATA_GROWTH =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135029_);
    /**
     * fan always stores 0 here, while ring passes the caller's value.
     */
    private static final EntityDataAccessor<Float> DATA_SPIN =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135029_);
    /**
     * ring always stores a full 2π here; only fan lets the caller choose the span.
     */
    private static final EntityDataAccessor<Float> DATA_SPAN =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Read back by isRed; spawn writes whatever the caller passes.
     */
    private static final EntityDataAccessor<Boolean> DATA_RED =
            SynchedEntityData.m_135353_(BladeFormationEntity.class, EntityDataSerializers.f_135035_);

    public BladeFormationEntity(EntityType<? extends BladeFormationEntity> type, Level level) {
        super((EntityType) type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    /**
     * Ring: {@code count} swords around a full circle about {@code axis},
     * starting from an arbitrary perpendicular radial.
     */
    public static BladeFormationEntity ring(Level level, Vec3 center, Vec3 axis, float radius,
                                            float growth, float spin, int count,
                                            int life, float scale, boolean red) {
        // The starting radial comes from anyPerpendicular(axis), so the caller cannot choose where
        // the circle begins.
        return spawn(level, RING, center, axis, anyPerpendicular(axis), radius, growth, spin,
                (float) (Math.PI * 2), count, life, scale, red);
    }

    /** Fan: {@code count} swords spread across {@code span} around {@code middle}. */
    public static BladeFormationEntity fan(Level level, Vec3 center, Vec3 axis, Vec3 middle,
                                           float radius, float span, int count,
                                           int life, float scale, boolean red) {
        // growth and spin are stored as zero for fans, and middle becomes the reference direction.
        return spawn(level, FAN, center, axis, middle, radius, 0f, 0f, span, count, life, scale, red);
    }

    private static BladeFormationEntity spawn(Level level, int mode, Vec3 center, Vec3 axis, Vec3 ref,
                                              float radius, float growth, float spin, float span,
                                              int count, int life, float scale, boolean red) {
        BladeFormationEntity formation = new BladeFormationEntity(ModEntities.BLADE_FORMATION.get(), level);
        // Places the entity at the centre point with yaw and pitch of zero.
        formation.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0f, 0f);
        formation.f_19804_.m_135381_(DATA_MODE, mode);
        // Axis and ref are normalised before conversion to Vector3f, so getAxis and getRef return
        // unit vectors for non-zero input.
        formation.f_19804_.m_135381_(DATA_AXIS, axis.m_82541_().m_252839_());
        formation.f_19804_.m_135381_(DATA_REF, ref.m_82541_().m_252839_());
        formation.f_19804_.m_135381_(DATA_RADIUS, radius);
        formation.f_19804_.m_135381_(DATA_GROWTH, growth);
        formation.f_19804_.m_135381_(DATA_SPIN, spin);
        formation.f_19804_.m_135381_(DATA_SPAN, span);
        formation.f_19804_.m_135381_(DATA_COUNT, count);
        formation.f_19804_.m_135381_(DATA_LIFE, life);
        formation.f_19804_.m_135381_(DATA_SCALE, scale);
        formation.f_19804_.m_135381_(DATA_RED, red);
        // Every value is written before this call, so the entity joins the level already holding
        // the chosen shape.
        level.m_7967_(formation);
        return formation;
    }

    /** Any unit vector perpendicular to the given one. */
    private static Vec3 anyPerpendicular(Vec3 dir) {
        // When |y| is above 0.9 (within about 26° of vertical), crossing with +y would come out
        // near zero, so +x is used instead. For example, (0,1,0) crossed with (1,0,0) gives
        // (0,0,-1).
        Vec3 hint = Math.abs(dir.m_82541_().f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return dir.m_82537_(hint).m_82541_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server discards the entity, and clients never remove it here. With the default
        // life of 20 it is removed on the tick where the age reaches 20.
        if (!m_9236_().f_46443_ && this.f_19797_ >= getLife()) {
            m_146870_();
        }
    }

    public int getMode() { return (Integer) this.f_19804_.m_135370_(DATA_MODE); }
    public Vec3 getAxis() { return new Vec3((Vector3f) this.f_19804_.m_135370_(DATA_AXIS)); }
    public Vec3 getRef() { return new Vec3((Vector3f) this.f_19804_.m_135370_(DATA_REF)); }
    public float getRadius() { return (Float) this.f_19804_.m_135370_(DATA_RADIUS); }
    public float getGrowth() { return (Float) this.f_19804_.m_135370_(DATA_GROWTH); }
    public float getSpin() { return (Float) this.f_19804_.m_135370_(DATA_SPIN); }
    public float getSpan() { return (Float) this.f_19804_.m_135370_(DATA_SPAN); }
    /**
     * Both count and life are clamped here, so callers never divide by or loop over zero.
     */
    public int getCount() { return Math.max(1, (Integer) this.f_19804_.m_135370_(DATA_COUNT)); }
    public int getLife() { return Math.max(1, (Integer) this.f_19804_.m_135370_(DATA_LIFE)); }
    public float getScale() { return (Float) this.f_19804_.m_135370_(DATA_SCALE); }
    public boolean isRed() { return (Boolean) this.f_19804_.m_135370_(DATA_RED); }

    /**
     * The swords reach well outside the entity's own box, so widen the render
     * box by the radius, the full growth over the life and the sword size.
     */
    @Override
    public AABB m_6921_() {
        // Example: radius 2, growth 0.1, life 20 and scale 1 give 2 + 2 + 2.5 = 6.5 on each side.
        // A negative growth adds nothing.
        double reach = getRadius()
                + Math.max(0f, getGrowth()) * getLife()
                + getScale() * 2.5;
        return m_20191_().m_82400_(reach);
    }

    @Override
    public boolean m_6783_(double distance) {
        // True when the argument is below 16384, which is 128 squared.
        return distance < 128 * 128;
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until spawn overwrites them: a ring of 8 swords about +y, starting
        // from +x, with radius 2, life 20, spin 0.3 and scale 1.
        this.f_19804_.m_135372_(DATA_AXIS, new Vector3f(0, 1, 0));
        this.f_19804_.m_135372_(DATA_REF, new Vector3f(1, 0, 0));
        this.f_19804_.m_135372_(DATA_MODE, RING);
        this.f_19804_.m_135372_(DATA_COUNT, 8);
        this.f_19804_.m_135372_(DATA_LIFE, 20);
        this.f_19804_.m_135372_(DATA_RADIUS, 2f);
        this.f_19804_.m_135372_(DATA_GROWTH, 0f);
        this.f_19804_.m_135372_(DATA_SPIN, 0.3f);
        this.f_19804_.m_135372_(DATA_SPAN, (float) (Math.PI * 2));
        this.f_19804_.m_135372_(DATA_SCALE, 1f);
        this.f_19804_.m_135372_(DATA_RED, false);
    }

    /**
     * Neither method touches the tag, so a reloaded formation would come back with the defaults
     * above.
     */
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}
    @Override
    public boolean m_6087_() { return false; }
    @Override
    public boolean m_6094_() { return false; }
}

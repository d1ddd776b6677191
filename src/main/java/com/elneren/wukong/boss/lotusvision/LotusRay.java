/*
 * Spawns and runs a beam from the entity's own position to a synced end point. Width, warning
 * length, lifetime, style and the disarm flag are synced so clients can draw it. spawn sets these
 * fields, and setStart, setEnd and keepFor let the caster move or extend a live beam. Each server
 * tick the ray is discarded once its caster is gone or its life is reached. Otherwise, once
 * deadly, it passes each foe touching the segment to the caster's rayStrikes, limited per foe by
 * the hit interval.
 */
package com.elneren.wukong.boss.lotusvision;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The chapter-3 boss's laser rays.
 * <ul>
 *   <li>LASER, TRAP, SWEEP — beams that warn, then damage.</li>
 *   <li>VISUAL — a pure warning line; never deadly.</li>
 * </ul>
 * Server-side segment damage with a per-foe interval.
 * Syncs the endpoint, width, timings, style and the disarmed flag.
 */
public class LotusRay extends Entity {

    /**
     * Style values for DATA_STYLE. In this class only VISUAL changes behavior, by keeping deadly()
     * false for the ray's whole life.
     */
    public static final int LASER = 0;
    public static final int TRAP = 1;
    public static final int VISUAL = 2;
    public static final int SWEEP = 3;

    private static final EntityDataAccessor<Vector3f> DATA_END =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_WARN =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_135028_);
    /** Set when the beam has been disarmed. */
    private static final EntityDataAccessor<Boolean> DATA_ARMED =
            SynchedEntityData.m_135353_(LotusRay.class, EntityDataSerializers.f_135035_);

    @Nullable
    private LotusVisionEntity caster;
    private float strength;
    /**
     * Minimum ticks between two hits on the same foe. spawn clamps it to at least 1, so the 1000
     * default holds only for rays built without spawn.
     */
    private int interval = 1000;
    /**
     * Tick of the latest hit for each foe UUID, read and updated by the damage loop.
     */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    public LotusRay(EntityType<? extends LotusRay> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true; // endpoints drive the renderer, not a bbox
        this.m_20242_(true);
    }

    public static LotusRay spawn(LotusVisionEntity caster, int style, Vec3 start, Vec3 end,
                                 float width, int warnTicks, int lifeTicks, float strength, int intervalTicks) {
        LotusRay ray = new LotusRay(LotusVisionRegistry.RAY.get(), caster.m_9236_());
        ray.caster = caster;
        ray.strength = strength;
        ray.interval = Math.max(1, intervalTicks);
        ray.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, 0, 0);
        ray.f_19804_.m_135381_(DATA_END, end.m_252839_());
        ray.f_19804_.m_135381_(DATA_WIDTH, width);
        ray.f_19804_.m_135381_(DATA_WARN, warnTicks);
        ray.f_19804_.m_135381_(DATA_LIFE, lifeTicks);
        ray.f_19804_.m_135381_(DATA_STYLE, style);
        caster.m_9236_().m_7967_(ray);
        return ray;
    }

    // ---------------- synced state ----------------

    public Vec3 end() {
        return new Vec3(this.f_19804_.m_135370_(DATA_END));
    }

    public void setEnd(Vec3 end) {
        this.f_19804_.m_135381_(DATA_END, end.m_252839_());
    }

    public void setStart(Vec3 start) {
        this.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
    }

    public float width() {
        return this.f_19804_.m_135370_(DATA_WIDTH);
    }

    public int warn() {
        return this.f_19804_.m_135370_(DATA_WARN);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    public int style() {
        return this.f_19804_.m_135370_(DATA_STYLE);
    }

    public boolean disarmed() {
        return this.f_19804_.m_135370_(DATA_ARMED);
    }

    public void setDisarmed(boolean disarmed) {
        this.f_19804_.m_135381_(DATA_ARMED, disarmed);
    }

    /**
     * Sets the lifetime relative to now: at tick 30, keepFor(20) stores 50, and the ray is
     * discarded on the tick where the count reaches 50.
     */
    public void keepFor(int ticks) {
        this.f_19804_.m_135381_(DATA_LIFE, this.f_19797_ + ticks);
    }

    /** Past the warning, not a visual-only line, and not disarmed. */
    public boolean deadly() {
        // With warn 20 the beam is harmless for ticks 0 to 19 and can strike from tick 20 on.
        return this.f_19797_ >= warn() && style() != VISUAL && !disarmed();
    }

    @Nullable
    public LotusVisionEntity caster() {
        return this.caster;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // Caster, strength and hit times are not saved, so a reloaded ray has no caster and is
        // discarded on its first server tick.
        if (this.caster == null || !this.caster.m_6084_() || this.f_19797_ >= life()) {
            this.m_146870_();
            return;
        }
        if (!deadly()) return; // harmless while the warning plays
        Vec3 a = this.m_20182_();
        Vec3 b = end();
        double half = width() * 0.5;
        // The coarse query box spans the segment, widened by half the width plus one block, so
        // foes beside the line are fetched before the exact test.
        AABB probe = new AABB(a, b).m_82400_(half + 1.0);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, probe, this.caster::isFoe)) {
            // Inflating each foe's box by half the beam width and clipping the bare segment
            // against it amounts to testing the thick beam against the original box.
            AABB box = le.m_20191_().m_82400_(half);
            Optional<Vec3> clip = box.m_82371_(a, b);
            // The clip finds no entry point when the start lies inside the box, so the contains
            // check still catches a foe standing on the start point.
            if (clip.isEmpty() && !box.m_82390_(a)) continue;
            Integer last = this.lastHit.get(le.m_20148_());
            // With interval 10, a foe hit at tick 20 is skipped through tick 29 and can be hit
            // again at tick 30.
            if (last != null && this.f_19797_ - last < this.interval) continue;
            this.lastHit.put(le.m_20148_(), this.f_19797_);
            this.caster.rayStrikes(le, this.strength, b.m_82546_(a));
        }
    }

    /**
     * The entity position is only the start point, so the culling box must span the whole segment,
     * widened so the beam's thickness stays inside it.
     */
    @Override
    public AABB m_6921_() {
        // Bounding box covering the whole segment
        return new AABB(this.m_20182_(), end()).m_82400_(width() + 1.0);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so rays render out to 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_END, new Vector3f());
        this.f_19804_.m_135372_(DATA_WIDTH, 0.4F);
        this.f_19804_.m_135372_(DATA_WARN, 0);
        this.f_19804_.m_135372_(DATA_LIFE, 10);
        this.f_19804_.m_135372_(DATA_STYLE, LASER);
        this.f_19804_.m_135372_(DATA_ARMED, false);
    }

    /**
     * None of the ray's own fields are written or read here; they exist only in memory.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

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
}

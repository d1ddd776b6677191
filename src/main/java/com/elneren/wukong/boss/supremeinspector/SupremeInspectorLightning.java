/*
 * Spawns and runs short-lived server-side thunder hazards for the boss, in two kinds chosen by a
 * synced kind value: a strike that damages once at its delay tick, and a wave whose hit front
 * advances along a level direction after its delay. The static strike and wave factories create
 * the entity, snap it to the floor with groundAt, fill its synced data and pass it to the boss
 * through keepEffect. Each server tick then increments age and dispatches to strikeTick or
 * waveTick. Both kinds share the struck set, so a victim is damaged at most once per entity. Each
 * entity discards itself a few ticks after its last active tick, or as soon as its boss is missing
 * or dead.
 */
package com.elneren.wukong.boss.supremeinspector;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Thunder spawned by the Supreme Inspector. Two shapes ride one entity:
 *   - STRIKE (AoE): a delayed pillar; the damage lands once when its
 *     delay lapses, so the telegraph is the pause before it.
 *   - WAVE: a strike front that rolls along a direction after a delay.
 * It hurts through Inspector.effectHit only, and each victim is struck at most
 * once per lightning.
 */
public class SupremeInspectorLightning extends Entity {
    public static final int STRIKE = 1;
    public static final int WAVE = 2;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_DIR =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_LENGTH =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_BIG =
            SynchedEntityData.m_135353_(SupremeInspectorLightning.class, EntityDataSerializers.f_135035_);

    /**
     * Never saved with the entity, so a bolt loaded back from disk has no boss and is discarded on
     * its first server tick.
     */
    @Nullable
    private SupremeInspectorEntity boss;
    /**
     * Damage strength passed to effectHit; both factories overwrite this default.
     */
    private float strength = 0.8F;
    /**
     * Server-side copy of the big flag that strikeTick reads; DATA_BIG holds the same value in the
     * synced data.
     */
    private boolean big;
    /**
     * Ticks handled on the server. It is incremented before dispatch, so the first handled tick
     * already sees 1, which is why both factories clamp delay to at least 1.
     */
    private int age;
    /**
     * UUIDs already damaged. Set.add returns false for a repeat, and that is what limits each
     * victim to one hit across the many ticks of a wave.
     */
    private final Set<UUID> struck = new HashSet<>();

    public SupremeInspectorLightning(EntityType<? extends SupremeInspectorLightning> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        // Gravity is off so the entity stays at the height groundAt chose for it.
        this.m_20242_(true);
    }

    /* ======================= SPAWNING ======================= */

    /** A single delayed AoE pillar, snapped to the ground under at. */
    @Nullable
    public static SupremeInspectorLightning strike(ServerLevel level, SupremeInspectorEntity boss,
            Vec3 at, int delay, float radius, float strength, boolean big) {
        // Creation can yield null; the caller then gets null and nothing is spawned or handed to
        // the boss.
        SupremeInspectorLightning bolt = SupremeInspectorRegistry.LIGHTNING.get().m_20615_(level);
        if (bolt == null) return null;
        Vec3 ground = groundAt(level, at);
        bolt.boss = boss;
        bolt.strength = strength;
        bolt.big = big;
        bolt.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, 0, 0);
        bolt.f_19804_.m_135381_(DATA_KIND, STRIKE);
        bolt.f_19804_.m_135381_(DATA_RADIUS, radius);
        // A delay of 0 would never equal age, which is already 1 on the first handled tick, so the
        // strike would never land.
        bolt.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        bolt.f_19804_.m_135381_(DATA_BIG, big);
        level.m_7967_(bolt);
        boss.keepEffect(bolt);
        return bolt;
    }

    /** Rolling thunder wave: after the delay its front advances speed blocks
     *  per tick along the flattened direction, for up to length blocks. */
    @Nullable
    public static SupremeInspectorLightning wave(ServerLevel level, SupremeInspectorEntity boss,
            Vec3 from, Vec3 direction, float length, float speed, int delay, float strength) {
        SupremeInspectorLightning wave = SupremeInspectorRegistry.LIGHTNING.get().m_20615_(level);
        if (wave == null) return null;
        Vec3 ground = groundAt(level, from);
        // Drops the vertical part and normalizes, so the front runs level and travelled distance
        // is in blocks; for example (3, 5, 4) becomes (0.6, 0, 0.8).
        Vec3 dir = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        wave.boss = boss;
        wave.strength = strength;
        wave.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, 0, 0);
        wave.f_19804_.m_135381_(DATA_KIND, WAVE);
        wave.f_19804_.m_135381_(DATA_DIR, dir.m_252839_());
        wave.f_19804_.m_135381_(DATA_LENGTH, length);
        wave.f_19804_.m_135381_(DATA_SPEED, speed);
        wave.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        wave.f_19804_.m_135381_(DATA_RADIUS, 1.0F); // per-strike hit radius
        level.m_7967_(wave);
        boss.keepEffect(wave);
        return wave;
    }

    /* ======================= ACCESSORS ======================= */

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }
    public float radius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public int delay() { return this.f_19804_.m_135370_(DATA_DELAY); }
    public Vec3 direction() { return new Vec3(this.f_19804_.m_135370_(DATA_DIR)); }
    public float length() { return this.f_19804_.m_135370_(DATA_LENGTH); }
    public float speed() { return this.f_19804_.m_135370_(DATA_SPEED); }
    public boolean big() { return this.f_19804_.m_135370_(DATA_BIG); }
    /**
     * Ticks needed to cover length, with speed floored at 0.05 so a zero speed cannot divide by
     * zero; length 12 at speed 0.9 gives ceil(13.33) = 14.
     */
    public int runTicks() { return (int) Math.ceil(length() / Math.max(0.05F, speed())); }
    /**
     * Identity comparison against the stored boss reference, false once that reference is null.
     */
    public boolean ownedBy(SupremeInspectorEntity of) { return this.boss == of; }

    /* ======================= LOGIC ======================= */

    @Override
    protected void m_8097_() {
        // Defaults that stay in place until a factory overwrites them.
        f_19804_.m_135372_(DATA_KIND, STRIKE);
        f_19804_.m_135372_(DATA_RADIUS, 2.0F);
        f_19804_.m_135372_(DATA_DELAY, 10);
        f_19804_.m_135372_(DATA_DIR, new Vector3f(1, 0, 0));
        f_19804_.m_135372_(DATA_LENGTH, 12.0F);
        f_19804_.m_135372_(DATA_SPEED, 0.9F);
        f_19804_.m_135372_(DATA_BIG, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Logic runs only on the server; clients only hold the synced data.
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();
        if (this.boss == null || !this.boss.m_6084_()) {
            this.m_146870_();
            return;
        }
        this.age++;
        if (kind() == STRIKE) strikeTick(level);
        else waveTick(level);
    }

    /** The delayed pillar: a warning ring, then one AoE damage pass. */
    private void strikeTick(ServerLevel level) {
        int delay = delay();
        float r = radius();
        // Exactly one tick deals damage. With delay 10, crackles play at ages 4 and 8, the strike
        // lands at age 10, and the check at the end of the method discards the entity at age 19.
        if (this.age == delay) {
            Vec3 at = this.m_20182_();
            level.m_8767_(SupremeInspectorEntity.RED_SPARKS, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, big ? 60 : 24, r * 0.5, 0.4, r * 0.5, 0.3);
            level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, big ? 2.6F : 1.6F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_, SoundSource.HOSTILE, big ? 1.6F : 0.8F, 1.3F);
            // The query box is only a coarse filter, padded half a block past the radius; the
            // exact test follows.
            AABB box = new AABB(at, at).m_82377_(r + 0.5, 3.0, r + 0.5);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, this.boss::isFoe)) {
                // Horizontal distance from the centre minus half the victim's width, so the hit
                // reaches the victim's edge: a 0.6-wide victim counts while its centre is within r
                // + 0.3.
                double flat = Math.sqrt(victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_)) - victim.m_20205_() * 0.5;
                // Victims 3 or more blocks above the base are skipped. The set add comes last, so
                // a victim is marked only after the other checks pass.
                if (flat <= r && victim.m_20186_() < at.f_82480_ + 3.0 && this.struck.add(victim.m_20148_())) {
                    // The push vector runs from the strike centre to the victim.
                    this.boss.effectHit(victim, this.strength, victim.m_20182_().m_82546_(at), 0.4, big ? 0.25 : 0.12, 2);
                }
            }
        } else if (this.age < delay && this.age % 4 == 0) {
            // Pre-strike crackle ring on the ground.
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
            // One random point on the ring of radius r per crackle.
            level.m_8767_(SupremeInspectorEntity.RED_SPARKS, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.2,
                    this.m_20189_() + Math.sin(a) * r, 2, 0.1, 0.1, 0.1, 0.05);
        }
        if (this.age > delay + 8) this.m_146870_();
    }

    /** The wave: a strike front advancing along dir. */
    private void waveTick(ServerLevel level) {
        int delay = delay();
        int run = runTicks();
        // Plays once, at age 1, even before the delay lapses.
        if (this.age == 1) {
            // Launch sound.
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12521_,
                    SoundSource.HOSTILE, 0.8F, 1.6F);
        }
        // Active for run + 1 ticks, from age delay to delay + run inclusive.
        if (this.age >= delay && this.age <= delay + run) {
            // Capped because run rounds up: with length 12 and speed 0.9 the last step gives 14 ×
            // 0.9 = 12.6, which is held at 12.
            double travelled = Math.min(length(), (this.age - delay) * speed());
            // The front is snapped to the floor again each tick, so it follows slopes within
            // groundAt's search range.
            Vec3 front = groundAt(level, this.m_20182_().m_82549_(direction().m_82490_(travelled)));
            if ((this.age - delay) % 2 == 0) {
                level.m_8767_(SupremeInspectorEntity.RED_SPARKS, front.f_82479_, front.f_82480_ + 0.3, front.f_82481_, 8, 0.4, 0.2, 0.4, 0.2);
            }
            if ((this.age - delay) % 6 == 0) {
                level.m_6263_(null, front.f_82479_, front.f_82480_, front.f_82481_, SoundEvents.f_12089_, SoundSource.HOSTILE, 0.7F, 1.4F);
            }
            AABB box = new AABB(front, front).m_82377_(1.4, 2.5, 1.4);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, this.boss::isFoe)) {
                double flat = Math.sqrt(victim.m_20275_(front.f_82479_, victim.m_20186_(), front.f_82481_)) - victim.m_20205_() * 0.5;
                // Uses the synced radius, which wave sets to 1; a victim must also stand between
                // 1.5 below and 2 above the front.
                if (flat <= radius() && victim.m_20186_() < front.f_82480_ + 2.0 && victim.m_20186_() > front.f_82480_ - 1.5
                        && this.struck.add(victim.m_20148_())) {
                    this.boss.effectHit(victim, this.strength, direction(), 0.5, 0.25, 2);
                }
            }
        }
        if (this.age > delay + run + 6) this.m_146870_();
    }

    /** Snap a point to the floor under it (falls back to the point itself). */
    static Vec3 groundAt(Level level, Vec3 at) {
        // Scans from 3 blocks above down to 8 below and takes the first feet cell whose block
        // below has a collision shape and whose own block has none; scanning top-down picks the
        // highest such floor in range.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 3; dy >= -8; dy--) {
            BlockPos feet = base.m_6630_(dy); // candidate feet space
            BlockState below = level.m_8055_(feet.m_7495_());
            if (!below.m_60812_(level, feet.m_7495_()).m_83281_() && level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                // Keeps x and z exact but uses the feet cell's block y, so a point at y 64.7 in
                // open air over solid ground at 63 lands at 64.0.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // No floor in range, so the point is used unchanged.
        return at;
    }

    @Override public boolean m_142391_() { return false; }
    /**
     * Nothing is read or written here, which is why the boss link is lost when the entity is
     * reloaded.
     */
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    /**
     * Cannot be picked by the player's crosshair or pushed by other entities.
     */
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * The argument is a squared distance, so this renders within 96 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 96.0 * 96.0; }
}

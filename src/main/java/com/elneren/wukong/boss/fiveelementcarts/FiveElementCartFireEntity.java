package com.elneren.wukong.boss.fiveelementcarts;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A Fire cart hazard anchored where it was summoned. Four styles:
 * <ul>
 *   <li><b>PATCH</b> — the cart's flaming wheels. Lives its whole life,
 *       re-burning whoever stands on the patch every half second.</li>
 *   <li><b>PILLAR</b> — the Fire Column volley. Waits buried, then
 *       erupts: a 5-tall pillar that burns for 12 ticks, then it sinks away.</li>
 *   <li><b>MARK</b> — the Fireball telegraph: just ground to dodge, no damage.</li>
 *   <li><b>BLAST</b> — the Fireball detonation: a brief outward blast.</li>
 * </ul>
 * It vanishes when its owner cart is gone. Never saved.
 */
public class FiveElementCartFireEntity extends Entity {

    /** Fire-cart hazard styles (synced). */
    public static final int PATCH = 0, PILLAR = 1, MARK = 2, BLAST = 3;

    /** Eruption length in ticks; a pillar lives this plus half again after its delay. */
    public static final int ERUPT_TICKS = 16;
    /** Pillar height in blocks when fully risen. */
    public static final float PILLAR_HEIGHT = 5.0f;
    /** Ticks the blast shockwave takes to reach its full radius. */
    public static final int BLAST_SPREAD = 9;
    /** Total ticks a blast lives. */
    public static final int BLAST_LIFE = 20;

    /**
     * Synced so clients can draw the style, radius, delay and life. spawn() sets them before
     * adding the entity, so they go out with it.
     */
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(FiveElementCartFireEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(FiveElementCartFireEntity.class, EntityDataSerializers.f_135029_);
    /** Ticks until the pillar starts rising. */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(FiveElementCartFireEntity.class, EntityDataSerializers.f_135028_);
    /** Lifetime — the hazard despawns after this age. */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(FiveElementCartFireEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Held only in memory and never saved. On the client, or after a reload, it stays null, and
     * the server tick then discards the hazard.
     */
    @Nullable
    private FiveElementCartEntity owner;
    @Nullable
    private UUID ownerId;
    /** Foes already burnt — cleared on each patch pulse, so one burn per pulse. */
    private final Set<UUID> burnt = new HashSet<>();

    public FiveElementCartFireEntity(EntityType<? extends FiveElementCartFireEntity> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
        this.f_19811_ = true;
        m_20242_(true);
    }

    // ---- factories (called by the cart) ----

    /** The cart's flaming-wheel patch, burning for {@code life} ticks. */
    public static FiveElementCartFireEntity patch(ServerLevel level, FiveElementCartEntity owner,
                                                  Vec3 at, float radius, int life) {
        return spawn(level, owner, PATCH, at, radius, 0, life);
    }

    /** A Fire Column — waits, erupts after {@code delay}, sinks away. */
    public static FiveElementCartFireEntity pillar(ServerLevel level, FiveElementCartEntity owner,
                                                   Vec3 at, float radius, int delay) {
        // Life is delay + 16 + 8. For delay 10 that gives 34, so the entity outlasts the 12-tick
        // burn window and the 19-tick sink in columnHeight.
        return spawn(level, owner, PILLAR, at, radius, delay, delay + ERUPT_TICKS + ERUPT_TICKS / 2);
    }

    /** A Fireball telegraph — marks the landing spot, no damage. */
    public static FiveElementCartFireEntity mark(ServerLevel level, FiveElementCartEntity owner,
                                                 Vec3 at, float radius, int delay) {
        // A telegraph lives exactly delay ticks. Its style has no tick branch, so it only expires.
        return spawn(level, owner, MARK, at, radius, delay, delay);
    }

    /** A Fireball detonation — an outward blast of fire. */
    public static FiveElementCartFireEntity blast(ServerLevel level, FiveElementCartEntity owner,
                                                  Vec3 at, float radius) {
        return spawn(level, owner, BLAST, at, radius, 0, BLAST_LIFE);
    }

    private static FiveElementCartFireEntity spawn(ServerLevel level, FiveElementCartEntity owner,
                                                   int style, Vec3 at, float radius, int delay, int life) {
        FiveElementCartFireEntity e = new FiveElementCartFireEntity(
                FiveElementCartRegistry.FIRE.get(), level);
        // Random facing.
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                level.f_46441_.m_188501_() * 360.0f, 0.0f);
        e.owner = owner;
        e.ownerId = owner.m_20148_();
        e.f_19804_.m_135381_(DATA_STYLE, style);
        e.f_19804_.m_135381_(DATA_RADIUS, radius);
        // Delay is clamped to 0 or more. Life is stored as given.
        e.f_19804_.m_135381_(DATA_DELAY, Math.max(0, delay));
        e.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_STYLE, PATCH);
        this.f_19804_.m_135372_(DATA_RADIUS, 1.0f);
        this.f_19804_.m_135372_(DATA_DELAY, 0);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
    }

    // ================================================================
    //  Queries
    // ================================================================

    public int getStyle() { return this.f_19804_.m_135370_(DATA_STYLE); }
    public float getRadius() { return this.f_19804_.m_135370_(DATA_RADIUS); }
    public int getDelay() { return this.f_19804_.m_135370_(DATA_DELAY); }
    public int getLife() { return this.f_19804_.m_135370_(DATA_LIFE); }

    public boolean ownedBy(FiveElementCartEntity cart) {
        return cart.m_20148_().equals(this.ownerId);
    }

    /**
     * How high a Fire Column's pillar stands at a render age, as a fraction:
     * 0 (sunk) until its delay, a 4-tick rise, a short hold, then an 8-tick
     * sink-away.
     */
    public float columnHeight(float age) {
        // Example with delay 10: age 12 gives t=2 and height 0.5. Age 25 gives t=15 and (19-15)/8
        // = 0.5. From t=19 on the height is 0.
        float t = age - getDelay();
        if (t < 0f) return 0f;
        if (t < 4f) return t / 4f;
        if (t < 11f) return 1f;
        return Mth.m_14036_((19f - t) / 8f, 0f, 1f);
    }

    // ================================================================
    //  Tick — burn by style, then vanish when its life is over
    // ================================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All burning and expiry runs on the server. Clients only draw from the synced data.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Discards once the age counter passes getLife(), or as soon as the owning cart is missing
        // or no longer alive.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > getLife()) {
            this.m_146870_();
            return;
        }
        float radius = getRadius();
        switch (getStyle()) {
            case PATCH -> {
                // The flaming wheel, re-burning whoever stands on it every half second.
                if (this.f_19797_ % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_,
                            m_20185_(), m_20186_() + 0.2, m_20189_(),
                            1, radius * 0.5, 0.1, radius * 0.5, 0.01);
                }
                if (this.f_19797_ % 9 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_,
                            m_20185_(), m_20186_() + 0.6, m_20189_(),
                            1, radius * 0.4, 0.2, radius * 0.4, 0.01);
                }
                // Every 10 ticks, which is half a second at 20 ticks per second. Clearing first
                // lets each foe be burnt once per pulse.
                if (this.f_19797_ % 10 == 0) {
                    burnt.clear();
                    burn(level, radius, 1.0, 0.15f, 3, 0.0);
                }
            }
            case PILLAR -> {
                int since = this.f_19797_ - getDelay();
                if (since < 0) {
                    // Buried: a faint warning shimmer so it isn't a pure coin flip.
                    if (this.f_19797_ % 3 == 0) {
                        double a = f_19796_.m_188500_() * 6.2831855f;
                        level.m_8767_(ParticleTypes.f_175834_,
                                m_20185_() + Math.cos(a) * radius * 0.8,
                                m_20186_() + 0.1,
                                m_20189_() + Math.sin(a) * radius * 0.8,
                                1, 0.05, 0.02, 0.05, 0.01);
                    }
                    if (this.f_19797_ % 7 == 0) {
                        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.1,
                                m_20189_(), 1, radius * 0.3, 0.0, radius * 0.3, 0.0);
                    }
                    break;
                }
                // Runs on the single tick the pillar erupts, so the sounds play once.
                if (since == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11874_,
                            SoundSource.HOSTILE, 1.6f, 0.6f + f_19796_.m_188501_() * 0.2f);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11705_,
                            SoundSource.HOSTILE, 1.2f, 0.5f);
                    level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3,
                            m_20189_(), 3, radius * 0.4, 0.2, radius * 0.4, 0.0);
                }
                // Burns on each of the first 12 ticks after eruption. For a pillar, burnt is never
                // cleared, so each foe is burnt at most once per pillar.
                if (since < 12) {
                    // The column: fire and smoke up the whole climbing height.
                    level.m_8767_(ParticleTypes.f_123744_,
                            m_20185_(), m_20186_() + 0.5 + f_19796_.m_188500_() * (PILLAR_HEIGHT - 1.5),
                            m_20189_(), 5, radius * 0.35, 0.6, radius * 0.35, 0.06);
                    if (since % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + PILLAR_HEIGHT,
                                m_20189_(), 2, 0.4, 0.3, 0.4, 0.02);
                    }
                    burn(level, radius, PILLAR_HEIGHT, 0.9f, 4, 0.6);
                }
            }
            case BLAST -> {
                // An outward ring of fire sweeping to the full radius.
                if (this.f_19797_ <= BLAST_SPREAD && this.f_19797_ % 2 == 0) {
                    // The ring grows from 0 at age 0 to the full radius at age 9. It is drawn only
                    // on even ages, so the last ring is at 8/9 of the radius. With radius 3 at age
                    // 4, r is about 1.33 and pts = max(8, 6) = 8. This style only draws and burns
                    // nothing.
                    double r = radius * this.f_19797_ / (double) BLAST_SPREAD;
                    int pts = Math.max(8, (int) (r * 5));
                    for (int i = 0; i < pts; i++) {
                        double a = i * 6.2831855f / pts;
                        level.m_8767_(ParticleTypes.f_123744_,
                                m_20185_() + Math.cos(a) * r, m_20186_() + 0.3,
                                m_20189_() + Math.sin(a) * r, 1, 0.1, 0.2, 0.1, 0.02);
                    }
                }
            }
            default -> { }
        }
    }

    /**
     * Burns every foe inside the hazard volume — a cylinder of the given
     * horizontal radius rising {@code height} from the entity's feet.
     */
    private void burn(ServerLevel level, float radius, double height, float damage,
                      int fireSeconds, double lift) {
        AABB box = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
                m_20185_() + radius, m_20186_() + height, m_20189_() + radius);
        // The box reaches 0.5 below the feet and is grown by 0.5 more. The check below then trims
        // it to a cylinder of radius plus half the target's width.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box.m_82400_(0.5), owner::isFoe)) {
            double horizontal = radius + target.m_20205_() * 0.5;
            // Measured at the target's own height, so only horizontal distance counts.
            if (target.m_20275_(m_20185_(), target.m_20186_(), m_20189_())
                    > horizontal * horizontal) {
                continue;
            }
            if (!burnt.add(target.m_20148_())) {
                continue; // already burnt this pulse
            }
            if (!owner.burnFoe(target, damage, target.m_20182_().m_82546_(m_20182_()),
                    0.0, lift, fireSeconds)) {
                // A burn that didn't land is forgotten, so the target can be tried again on a
                // later tick.
                burnt.remove(target.m_20148_());
            }
        }
    }

    // ---- hazard traits ----

    @Override protected void m_7378_(CompoundTag tag) { }
    /**
     * Save and load do nothing, so the hazard is never persisted.
     */
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Compared against a squared distance, so it renders within 96 blocks.
     */
    @Override public boolean m_6783_(double range) { return range < 96.0 * 96.0; }
}

package com.elneren.wukong.boss.poisonchief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * The spore sac Poison Chief flings or drops.
 *
 * <ul>
 *   <li><b>flung</b> — a lobbed arc under constant gravity: it bursts on any of
 *       the chief's foes it meets, roots where it meets the ground, and bursts
 *       in the air past {@link #MAX_FLIGHT} ticks;</li>
 *   <li><b>deflected</b> — knocked off its course (or taken over by another
 *       owner): it no longer hits entities, bursts harmlessly where it strikes a
 *       block, and its flight ends sooner;</li>
 *   <li><b>rooted</b> — where it landed: it sits emitting spores, "ripens"
 *       across {@link #fuse()} ticks, then bursts on its own, leaving a spore
 *       cloud.</li>
 * </ul>
 *
 * A sac whose chief is gone vanishes quietly; it is never saved.
 */
public class PoisonChiefSacEntity extends Projectile {
    /**
     * Subtracted from the vertical speed each tick before the move, on both server and client;
     * fling() solves its launch speed against this same value and order.
     */
    public static final double GRAVITY = 0.06;

    /** Radius handed to the chief when the sac bursts. */
    public static final double BURST_RADIUS = 1.8;

    /** Flight time (ticks) after which an airborne sac bursts. */
    public static final int MAX_FLIGHT = 120;

    /**
     * Synced so clients can draw the rooted state, the ripening glow and the size; only the server
     * writes them.
     */
    private static final EntityDataAccessor<Boolean> DATA_LANDED =
            SynchedEntityData.m_135353_(PoisonChiefSacEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FUSE =
            SynchedEntityData.m_135353_(PoisonChiefSacEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(PoisonChiefSacEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Not saved, so a sac loaded from disk has no boss and is discarded on its first server tick.
     */
    @Nullable
    private PoisonChiefEntity boss;
    /**
     * Server-only count of flight ticks, compared to MAX_FLIGHT.
     */
    private int flying;
    /**
     * Server-only count of rooted ticks, compared to fuse().
     */
    private int landedFor;
    private boolean deflected;
    /**
     * The velocity the sac last gave itself. Any difference seen at the start of the next tick was
     * imposed from outside.
     */
    private Vec3 steered = Vec3.f_82478_;
    /**
     * Client-only tick at which this client first saw it rooted; stays -1 on the server, so
     * ripeness() is 0 there.
     */
    private int landedAtTick = -1;

    public PoisonChiefSacEntity(EntityType<? extends PoisonChiefSacEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;            // it moves itself in tick()
        this.m_20242_(true);
    }

    /**
     * A lobbed throw: launched from {@code from} toward {@code to} so that, with
     * constant gravity, it peaks about midway and lands at {@code to} after
     * roughly {@code flightTicks}. {@code fuse} is how many ticks it stays
     * rooted before bursting on its own.
     */
    @Nullable
    public static PoisonChiefSacEntity fling(ServerLevel level, PoisonChiefEntity boss,
                                             Vec3 from, Vec3 to, int flightTicks, int fuse, float size) {
        final PoisonChiefSacEntity sac = make(level, boss, from, fuse, size);
        if (sac == null) return null;
        // Clamped so a flightTicks of 0 or less cannot divide by zero.
        final double t = Math.max(1, flightTicks);
        // Arrive from above: peak ~ halfway, then fall and settle on `to`.
        final Vec3 velocity = new Vec3(
                (to.f_82479_ - from.f_82479_) / t,
                (to.f_82480_ - from.f_82480_) / t + GRAVITY * (t + 1) * 0.5,
                (to.f_82481_ - from.f_82481_) / t);
        // After t ticks of "lose GRAVITY, then move", the height gained is t*vy -
        // GRAVITY*t(t+1)/2, hence the (t+1) term. With t = 20 and equal heights, vy = 0.06*21/2 =
        // 0.63, and it peaks near tick 10.5.
        sac.m_20256_(velocity);
        // Seeds the deflection check so the first tick compares against the launch velocity.
        sac.steered = velocity;
        level.m_7967_(sac);
        return sac;
    }

    /**
     * A dropped sac: placed on the ground under {@code at}, already rooted,
     * then ripens and bursts where it lies.
     */
    @Nullable
    public static PoisonChiefSacEntity drop(ServerLevel level, PoisonChiefEntity boss,
                                            Vec3 at, int fuse, float size) {
        // Pin it to the ground so it lands where it is dropped.
        final Vec3 ground = PoisonChiefGroundEntity.groundAt(level, at.m_82520_(0, 1.5, 0));
        // Falls back to the given point when groundAt finds nothing.
        final PoisonChiefSacEntity sac = make(level, boss, ground != null ? ground : at, fuse, size);
        if (sac == null) return null;
        // Set before it enters the world, so it never takes a flight tick.
        sac.f_19804_.m_135381_(DATA_LANDED, true);   // already at rest where it lands
        level.m_7967_(sac);
        return sac;
    }

    @Nullable
    private static PoisonChiefSacEntity make(ServerLevel level, PoisonChiefEntity boss,
                                             Vec3 at, int fuse, float size) {
        // The type may fail to create an entity; callers then get null.
        final PoisonChiefSacEntity sac = PoisonChiefRegistry.SAC.get().m_20615_(level);
        if (sac == null) return null;
        // The owner set here must stay the boss: tick() treats any other owner as a deflection.
        sac.m_5602_(boss);
        sac.boss = boss;
        sac.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360F, 0);
        // At least 1, so ripeness() never divides by zero.
        sac.f_19804_.m_135381_(DATA_FUSE, Math.max(1, fuse));
        sac.f_19804_.m_135381_(DATA_SIZE, size);
        ChapterBossEntity.enlist(sac, boss);
        return sac;
    }

    public boolean ownedBy(PoisonChiefEntity of) {
        return boss == of;
    }

    public boolean landed() {
        return f_19804_.m_135370_(DATA_LANDED);
    }

    public int fuse() {
        return f_19804_.m_135370_(DATA_FUSE);
    }

    public float size() {
        return f_19804_.m_135370_(DATA_SIZE);
    }

    public boolean isDeflected() {
        return deflected;
    }

    /** 0..1 — how near it is to bursting on its own (its glow swells). */
    public float ripeness(float partialTick) {
        if (!landed() || landedAtTick < 0) return 0.0F;
        // Client clock plus partialTick, clamped at 1. With fuse 40, 10.5 ticks after landing
        // gives 0.2625. A client that starts tracking late ripens from that moment.
        return Math.min(1.0F, (this.f_19797_ - landedAtTick + partialTick) / fuse());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_LANDED, false);
        this.f_19804_.m_135372_(DATA_FUSE, 20);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        final Level level = this.m_9236_();
        // Clients never decide hits or bursts. They only mirror the motion and emit particles.
        if (level.f_46443_) {
            if (landed()) {
                // A dropped sac is rooted from spawn, so this marks its first client tick.
                if (this.landedAtTick < 0) this.landedAtTick = this.f_19797_;
                if (f_19796_.m_188503_(4) == 0) {
                    level.m_7106_(PoisonChiefEntity.SPORE,
                            m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.6,
                            m_20186_() + 0.4,
                            m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.6, 0, 0.02, 0);
                }
            } else {
                // Mirror the flight locally and leave a faint spore trail.
                this.m_20256_(this.m_20184_().m_82520_(0, -GRAVITY, 0));
                // Same order as the server: gravity first, then the move.
                this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
                if (f_19796_.m_188503_(2) == 0) {
                    level.m_7106_(PoisonChiefEntity.SPORE, m_20185_(), m_20186_() + 0.2, m_20189_(), 0, 0, 0);
                }
            }
            return;
        }

        final ServerLevel server = (ServerLevel) level;
        // Without a living chief the sac vanishes without bursting.
        if (boss == null || !boss.m_6084_() || boss.m_213877_()) {
            this.m_146870_();
            return;
        }

        // Rooted sacs skip deflection, gravity and hit tests.
        if (landed()) {
            // Root and ripen; burst on its own schedule, leaving a cloud that
            // lingers for the player to read and avoid.
            if (++landedFor >= fuse()) {
                burst(server, true);
            }
            return;
        }

        // A new owner or a sharp turn from its own course means it was knocked
        // away: it turns harmless and its flight ends sooner.
        final Vec3 velocity = this.m_20184_();
        // Checked before gravity is applied, against the velocity set last tick. A dot product of
        // unit vectors under 0.2 means a turn of more than about 78 degrees. The 1.0E-6 guards
        // keep near-zero vectors from being normalised.
        if (!deflected && (this.m_19749_() != boss
                || (steered.m_82556_() > 1.0E-6 && velocity.m_82556_() > 1.0E-6
                && velocity.m_82541_().m_82526_(steered.m_82541_()) < 0.2))) {
            deflected = true;
            // Raising flying to 100 leaves 20 more ticks before flying passes MAX_FLIGHT.
            flying = Math.max(flying, MAX_FLIGHT - 20);
        }

        flying++;
        final Vec3 next = velocity.m_82520_(0, -GRAVITY, 0);
        this.m_20256_(next);
        steered = next;
        // Entities are tested only through m_5603_, so a deflected sac finds blocks alone.
        final HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // When the Forge impact event is cancelled, the hit is ignored and the sac flies on.
        if (hit.m_6662_() != HitResult.Type.MISS
                && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
            // After a hit it has burst or rooted; moving on by `next` would drag a rooted sac off
            // its spot.
            if (this.m_213877_() || landed()) return;
        }
        this.m_146884_(this.m_20182_().m_82549_(next));

        // Falling below the world's minimum height also counts as the end of flight. A deflected
        // sac bursts harmlessly.
        if (flying > MAX_FLIGHT || this.m_20186_() < server.m_141937_()) {
            // Out of flight time or out of the world: burst in the air.
            burst(server, !deflected);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // A deflected sac, or one without a chief, passes through every entity. Otherwise only the
        // chief's foes are hit.
        if (deflected || boss == null || !(entity instanceof LivingEntity living)) return false;
        return boss.isFoe(living) && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // A launched sac that hit something bursts on contact (point-blank).
        this.m_146884_(result.m_82450_());
        burst(server, true);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Clients do not resolve hits.
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (deflected) {
            // Knocked away: it bursts harmlessly where it strikes.
            this.m_146884_(result.m_82450_());
            burst(server, false);
            return;
        }
        final Vec3 at = result.m_82450_();
        final Vec3 ground = PoisonChiefGroundEntity.groundAt(server, at.m_82520_(0, 0.6, 0));
        // Snaps to ground only if it lies within 1.6 blocks of the impact height. Otherwise it
        // roots at the impact point itself, for example high on a wall.
        final Vec3 rest = (ground != null && Math.abs(ground.f_82480_ - at.f_82480_) < 1.6) ? ground : at;
        this.m_6034_(rest.f_82479_, rest.f_82480_, rest.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        // landedFor starts counting from the next tick.
        this.f_19804_.m_135381_(DATA_LANDED, true);   // root here, ripen, burst
        server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12470_,
                SoundSource.HOSTILE, 1.0F, 0.7F + f_19796_.m_188501_() * 0.2F);
        server.m_8767_(PoisonChiefEntity.SPORE, m_20185_(), m_20186_() + 0.3, m_20189_(),
                6, 0.3, 0.1, 0.3, 0.0);
    }

    /**
     * Burst. With {@code harm} the chief's burst strikes around it and a spore
     * cloud is left behind; otherwise it only puffs apart.
     */
    private void burst(ServerLevel server, boolean harm) {
        final Vec3 at = this.m_20182_();
        // Without a chief there is nobody to deal the harm, so it only puffs apart.
        if (harm && boss != null) {
            boss.sacBurst(at, BURST_RADIUS);
            // The spot it burst in stays hazardous for a while.
            PoisonChiefGroundEntity.cloud(server, boss, at, 1.6F, 70);
            server.m_8767_(PoisonChiefEntity.SPORE_PALE, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                    26, 0.7, 0.5, 0.7, 0.03);
            server.m_8767_(PoisonChiefEntity.SPORE, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                    18, 0.5, 0.4, 0.5, 0.08);
            server.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                    10, 0.3, 0.3, 0.3, 0.1);
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12385_,
                    SoundSource.HOSTILE, 1.4F, 0.6F + f_19796_.m_188501_() * 0.2F);
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 0.5F, 1.4F + f_19796_.m_188501_() * 0.2F);
        } else {
            server.m_8767_(PoisonChiefEntity.SPORE, at.f_82479_, at.f_82480_, at.f_82481_,
                    10, 0.3, 0.3, 0.3, 0.02);
            server.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.1, 0.1, 0.1, 0.01);
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12470_,
                    SoundSource.HOSTILE, 1.0F, 1.2F);
        }
        // Removed at once, so the same sac cannot burst twice.
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is read or written; see the note on boss.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so it is drawn within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    public MovementEmission m_142319_() {
        return MovementEmission.NONE;
    }
}

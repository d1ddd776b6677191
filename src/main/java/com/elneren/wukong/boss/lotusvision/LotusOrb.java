package com.elneren.wukong.boss.lotusvision;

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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * The chapter-3 boss's spell orbs: a glowing sphere that circles the caster,
 * glides along an arch, or flies (homing for a while) and bursts when it
 * hits a foe or terrain, or after flying too long.
 *
 * Motion is driven on the server: each tick the orb's velocity and position
 * are set directly, projectile-style.
 */
public class LotusOrb extends Projectile {

    /**
     * Kind is synced to clients, which pick the sphere size from it; see size().
     */
    public static final int NORMAL = 0;
    public static final int SMALL = 1;
    public static final int GUIDE = 2;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(LotusOrb.class, EntityDataSerializers.f_135028_);

    /**
     * ORBIT circles the caster, ARC follows a fixed arch, and FLY steers by velocity and can hit
     * things.
     */
    private enum Mode { ORBIT, FLY, ARC }

    @Nullable
    private LotusVisionEntity caster;
    @Nullable
    private LivingEntity target;
    private Mode mode = Mode.FLY;
    private float strength;
    private double speed = 0.7;
    private int homing;
    /**
     * Ticks spent flying since the last cast or release.
     */
    private int flying;
    private int index;
    private int count;
    /**
     * Heading the orb last chose for itself. Zero until fire() or release() sets it, and zero
     * skips the deflection check.
     */
    private Vec3 steered = Vec3.f_82478_;
    /**
     * {@code true} once something has knocked the orb off its steered
     * heading: it then never homes in again.
     */
    private boolean deflected;
    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private int arcTicks = 1;

    public LotusOrb(EntityType<? extends LotusOrb> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true); // no gravity
    }

    /** Common init; caller sets the mode after this. */
    private static LotusOrb create(LotusVisionEntity caster, int kind, Vec3 at, float strength) {
        LotusOrb orb = new LotusOrb(LotusVisionRegistry.ORB.get(), caster.m_9236_());
        orb.m_5602_(caster);
        orb.caster = caster;
        orb.strength = strength;
        orb.f_19804_.m_135381_(DATA_KIND, kind);
        orb.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        return orb;
    }

    /** Cast {@code kind}: fly along {@code dir}; {@code target} for homing. */
    public static LotusOrb fire(LotusVisionEntity caster, int kind, Vec3 at, Vec3 dir,
                                @Nullable LivingEntity target, double speed, int homing, float strength) {
        LotusOrb orb = create(caster, kind, at, strength);
        orb.target = target;
        orb.speed = speed;
        orb.homing = homing;
        orb.mode = Mode.FLY;
        // A zero dir gives a zero heading. The orb then never counts as deflected, and homing
        // alone has to start it moving.
        orb.steered = dir.m_82541_().m_82490_(speed);
        orb.m_20256_(orb.steered);
        caster.m_9236_().m_7967_(orb);
        return orb;
    }

    /** Idle guard: slow circle around the boss, moved by {@link #m_8119_}. */
    public static LotusOrb orbit(LotusVisionEntity caster, int index, int count, float strength) {
        LotusOrb orb = create(caster, NORMAL, caster.ringPoint(index, count, 0), strength);
        orb.mode = Mode.ORBIT;
        orb.index = index;
        orb.count = count;
        caster.m_9236_().m_7967_(orb);
        return orb;
    }

    /** Glide along an arch (apex at the midpoint), auto-burst on landing. */
    public static LotusOrb arc(LotusVisionEntity caster, Vec3 from, Vec3 to, int ticks, float strength) {
        LotusOrb orb = create(caster, GUIDE, from, strength);
        orb.mode = Mode.ARC;
        orb.arcFrom = from;
        orb.arcTo = to;
        // At least 1 tick, so the progress division in the ARC branch never divides by zero.
        orb.arcTicks = Math.max(1, ticks);
        caster.m_9236_().m_7967_(orb);
        return orb;
    }

    /** Fire a circling orb: straight line toward the target from here. */
    public void release(@Nullable LivingEntity aimAt, double speed, int homing) {
        this.target = aimAt;
        this.speed = speed;
        this.homing = homing;
        this.mode = Mode.FLY;
        this.flying = 0;
        // Aims at the target's mid-height. Without a target it flies along +Z, tilted slightly
        // down.
        Vec3 aim = aimAt != null
                ? aimAt.m_20182_().m_82520_(0, aimAt.m_20206_() * 0.5, 0).m_82546_(this.m_20182_())
                : new Vec3(0, -0.3, 1);
        this.steered = aim.m_82541_().m_82490_(speed);
        this.m_20256_(this.steered);
    }

    public boolean circling() {
        return this.mode == Mode.ORBIT;
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    @Nullable
    public LotusVisionEntity caster() {
        return this.caster;
    }

    // ---------------- flight ----------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only run the base tick. Steering, hits and bursts happen on the server.
        if (this.m_9236_().f_46443_) return;
        // Orbs die with their caster. After a reload the caster is always null, so a reloaded orb
        // is dropped on its first server tick.
        if (this.caster == null || !this.caster.m_6084_()) {
            this.m_146870_();
            return;
        }
        switch (this.mode) {
            case ORBIT -> {
                Vec3 ring = this.caster.ringPoint(this.index, this.count, this.f_19797_);
                // Velocity is set to the step just taken, so anything reading it sees the orb's
                // real motion.
                this.m_20256_(ring.m_82546_(this.m_20182_()));
                this.m_146884_(ring);
            }
            case ARC -> {
                // The tick count starts at 0, so with arcTicks 20, t is 0.05 on the first tick and
                // reaches 1 on tick 19, where the orb bursts.
                float t = Math.min(1.0F, (this.f_19797_ + 1) / (float) this.arcTicks);
                // Straight line with a vertical arch so the journey reads
                // against the terrain.
                Vec3 pos = this.arcFrom.m_165921_(this.arcTo, t)
                        .m_82520_(0, Math.sin(t * Math.PI) * 3.0, 0);
                this.m_20256_(pos.m_82546_(this.m_20182_()));
                this.m_146884_(pos);
                if (t >= 1.0F) burst(this.arcTo, 1.2, this.strength);
            }
            case FLY -> fly();
        }
    }

    private void fly() {
        ++this.flying;
        // Knocked off the steered heading: stop homing for good.
        Vec3 vel = this.m_20184_();
        // A dot product of the unit vectors under 0.5 means the orb is now more than 60 degrees
        // off its heading.
        if (!this.deflected && this.steered.m_82556_() > 1.0E-6
                && vel.m_82541_().m_82526_(this.steered.m_82541_()) < 0.5) {
            this.deflected = true;
        }
        // Home in on the target during the first homing ticks
        if (!this.deflected && this.flying <= this.homing && this.target != null && this.target.m_6084_()) {
            Vec3 toTarget = this.target.m_20182_()
                    .m_82520_(0, this.target.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
            Vec3 want = toTarget.m_82541_().m_82490_(this.speed);
            // Each tick the orb turns 18% of the way toward the target, then is rescaled so its
            // speed never changes. Storing the result as the heading keeps these small turns from
            // counting as deflection.
            vel = vel.m_165921_(want, 0.18).m_82541_().m_82490_(this.speed);
            this.steered = vel;
            this.m_20256_(vel);
        }
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // If the impact event is cancelled, the orb passes through and keeps flying.
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
            // A hit that removed the orb must not move it or spawn trail particles.
            if (this.m_213877_()) return;
        }
        this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
        // a thin glowing trail so the path reads in flight
        if (this.flying % 2 == 0 && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123771_, this.m_20185_(),
                    this.m_20186_(), this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.0);
        }
        // A burst on the 91st flying tick uses radius 1.0 at 60% strength.
        if (this.flying > 90) { // max flight: burst in place
            burst(this.m_20182_(), 1.0, this.strength * 0.6F);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Only living foes of the caster are hit, so an orb with no caster hits nothing.
        return entity instanceof LivingEntity le && this.caster != null
                && this.caster.isFoe(le) && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.caster != null && result.m_82443_() instanceof LivingEntity le) {
            this.caster.orbStrikes(this, le, this.strength);
        }
        // A direct hit has already dealt full strength, so the burst has no area damage. That
        // keeps the struck foe from being hit twice.
        burst(this.m_20182_(), 0.0, 0.0F);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Hitting terrain bursts with radius 1.2 at 65% strength.
        burst(result.m_82450_(), 1.2, this.strength * 0.65F);
    }

    private void burst(Vec3 at, double aoe, float aoeStrength) {
        if (this.m_9236_() instanceof ServerLevel sl && this.caster != null) {
            if (aoe > 0) this.caster.burst(at, aoe, aoeStrength);
            sl.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 12, 0.3, 0.3, 0.3, 0.1);
            sl.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10, 0.2, 0.2, 0.2, 0.15);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_144242_, SoundSource.HOSTILE, 0.8F, 1.4F + this.f_19796_.m_188501_() * 0.3F);
        }
        // The orb is always removed, even with no caster or outside a server level, where effects
        // are skipped.
        this.m_146870_();
    }

    // ---------------- plumbing ----------------

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, NORMAL);
    }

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

    /** Sphere size by kind (renderer scale too). */
    public float size() {
        // NORMAL and any unknown kind both use 0.45.
        return switch (kind()) {
            case SMALL -> 0.3F;
            case GUIDE -> 0.55F;
            default -> 0.45F;
        };
    }

    /** Spin (deg) for the renderer, from the tick count. */
    public float spin(float partialTick) {
        // 12 degrees per tick is one full turn every 30 ticks.
        return Mth.m_14177_((this.f_19797_ + partialTick) * 12.0F);
    }
}

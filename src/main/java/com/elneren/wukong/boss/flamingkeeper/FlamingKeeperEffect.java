/*
 * Implements several short-lived boss effects as one entity type, with a synced kind code
 * selecting the behaviour. Static factories build an effect, set its synced values and server-side
 * fields, then add it to the level. Each update, m_8119_ runs only on the server: it ends the
 * effect when the owner is gone or its life has passed, then dispatches on kind. Damage goes
 * through foesNear to find targets and strikeFoe to hurt them in the owner's name and report them
 * to FlamingKeeperArena. A CIRCLE can carry one rider through catchOn, liftTo and release, and
 * onMount refuses the held victim's dismounts until release sets releasing.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityMountEvent;

import org.joml.Vector3f;

/**
 * One Flaming Keeper effect entity, driven on the server; its kind, life, size, aim, start
 * and span are synced for the client to render.
 * <p>
 * Kinds: {@value #LIGHT_ORB} light orb, {@value #MINE_WHITE}/{@value #MINE_BLACK} the mines,
 * {@value #CIRCLE} the circle (catches a victim and lifts it), {@value #SYMBOL} the symbol,
 * {@value #SWARM} the ink/milk swarm, {@value #INK_ARC} the ink arc, {@value #RIPPLE} a ripple.
 */
public class FlamingKeeperEffect extends Entity {

    /**
     * Kind codes stored in DATA_KIND. Codes missing from the m_8119_ switch, which are INK_ARC,
     * RIPPLE and any other value, get no per-tick behaviour and simply expire at life().
     */
    public static final int LIGHT_ORB = 3;
    public static final int MINE_WHITE = 4;
    public static final int MINE_BLACK = 5;
    public static final int CIRCLE = 12;
    public static final int SYMBOL = 13;
    public static final int SWARM = 15;
    public static final int INK_ARC = 16;
    public static final int RIPPLE = 17;

    /**
     * Public dust colours shared by several effects; isWhite() and the swarm's black flag choose
     * MILK for white and INK for black.
     */
    public static final DustParticleOptions INK =
            new DustParticleOptions(new Vector3f(0.04f, 0.04f, 0.06f), 1.5f);
    public static final DustParticleOptions MILK =
            new DustParticleOptions(new Vector3f(0.95f, 0.96f, 0.98f), 1.5f);
    public static final SimpleParticleType SPLASH = ParticleTypes.f_123764_;
    public static final SimpleParticleType DRIP = ParticleTypes.f_175821_;
    /**
     * Used only in tickCircle, as a marker drawn above the circle while a victim is held.
     */
    private static final DustParticleOptions BLUE_WHITE =
            new DustParticleOptions(new Vector3f(0.78f, 0.88f, 1.0f), 1.2f);

    /**
     * Synced to clients for rendering. DATA_START and DATA_SPAN serve more than one purpose: the
     * start vector holds INK_ARC's start direction or a reform spot, and the span holds INK_ARC's
     * half angle or the black flag for SWARM and RIPPLE.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Vector3f> DATA_AIM = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_START = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Float> DATA_SPAN = SynchedEntityData.m_135353_(FlamingKeeperEffect.class, EntityDataSerializers.f_135029_);

    /**
     * Server-side only and never synced. owner drives isFoe and source, and a null or dead owner
     * makes every kind except INK_ARC and RIPPLE fizzle.
     */
    @Nullable private LivingEntity owner;
    @Nullable private LivingEntity target;
    private float damage;
    /** 1 ink, 2 milk: handed to the arena when a foe is struck. */
    private int colour;
    /** State amount handed to the arena when a foe is struck. */
    private float stateAmount;
    /**
     * Water surface height that the orb and mine rise from; make sets it to the spawn height, and
     * mine puts it back to the surface because it spawns 0.6 below.
     */
    private double waterY;
    /**
     * LIGHT_ORB: the value of f_19797_ at which the orb strikes.
     */
    private int fireAge;
    /** CIRCLE: where the circle was placed; lift heights are measured from it. */
    private Vec3 anchor = Vec3.f_82478_;
    /** CIRCLE: id of the caught victim. */
    @Nullable private UUID heldId;
    /** CIRCLE: set while this side throws the rider off, so the dismount guard lets it through. */
    private boolean releasing;
    /** CIRCLE: rise/fall tween. */
    private double liftFrom;
    private double liftTo;
    private int liftStart;
    /**
     * Starts at 1 so the division in tickCircle never divides by zero before liftTo is called;
     * liftTo also keeps it at 1 or more.
     */
    private int liftTicks = 1;

    public FlamingKeeperEffect(EntityType<? extends FlamingKeeperEffect> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // no collision; position is set directly
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Defaults that the factories overwrite. A bare entity therefore acts as a RIPPLE (17)
        // with life 20, needs no owner, and just expires.
        this.f_19804_.m_135372_(DATA_KIND, 17);
        this.f_19804_.m_135372_(DATA_LIFE, 20);
        this.f_19804_.m_135372_(DATA_SIZE, 1f);
        this.f_19804_.m_135372_(DATA_AIM, new Vector3f(0f, 0f, 1f));
        this.f_19804_.m_135372_(DATA_START, new Vector3f(1f, 0f, 0f));
        this.f_19804_.m_135372_(DATA_SPAN, 0f);
    }

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }
    public int life() { return this.f_19804_.m_135370_(DATA_LIFE); }
    public float size() { return this.f_19804_.m_135370_(DATA_SIZE); }
    /**
     * Each call builds a new Vec3 from the synced Vector3f.
     */
    public Vec3 aim() { return new Vec3(this.f_19804_.m_135370_(DATA_AIM)); }
    public Vec3 start() { return new Vec3(this.f_19804_.m_135370_(DATA_START)); }
    public float span() { return this.f_19804_.m_135370_(DATA_SPAN); }

    /** Whether this effect shows white rather than black. */
    public boolean isWhite() {
        // For SWARM and RIPPLE, the factories store span 0 for white and 1 for black, so the 0.5
        // threshold splits them. SYMBOL, CIRCLE, INK_ARC and MINE_BLACK count as black.
        return switch (kind()) {
            case MINE_WHITE, LIGHT_ORB -> true;
            case SWARM, RIPPLE -> span() < 0.5f;
            default -> false;
        };
    }

    /** Swarm/ripple: true when spawned black. */
    public boolean isBlackFlag() { return span() >= 0.5f; }

    /** Reform origin, stored in the synced start vector. */
    public void setReformSpot(Vec3 at) {
        // Shares DATA_START with INK_ARC's start direction, so one entity can't use both meanings.
        this.f_19804_.m_135381_(DATA_START, at.m_252839_());
    }

    public Vec3 reformSpot() { return start(); }

    @Nullable
    public LivingEntity owner() { return owner; }

    // ---------- Factories ----------

    private static FlamingKeeperEffect make(Level lvl, int kind, Vec3 at, int life, float size,
                                            @Nullable LivingEntity owner) {
        // Builds and configures the effect but doesn't add it to the level; every factory finishes
        // with add().
        FlamingKeeperEffect e = new FlamingKeeperEffect(FlamingKeeperRegistry.EFFECT.get(), lvl);
        e.f_19804_.m_135381_(DATA_KIND, kind);
        e.f_19804_.m_135381_(DATA_LIFE, life);
        e.f_19804_.m_135381_(DATA_SIZE, size);
        e.owner = owner;
        e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        e.waterY = at.f_82480_;
        return e;
    }

    private FlamingKeeperEffect add() {
        // Passes this entity to the level's m_7967_ and returns it, so a factory can end with
        // return e.add().
        this.m_9236_().m_7967_(this);
        return this;
    }

    private void setAim(Vec3 v) {
        // Ignores vectors whose squared length is 1e-6 or less, keeping the previous aim (default
        // (0,0,1)), since they can't be normalised.
        if (v.m_82556_() > 1.0E-6) this.f_19804_.m_135381_(DATA_AIM, v.m_82541_().m_252839_());
    }

    public static FlamingKeeperEffect lightOrb(Level lvl, LivingEntity owner, Vec3 water,
                                               int fireAge, float damage) {
        // Life is fireAge + 6, but tickLightOrb removes the orb once f_19797_ passes fireAge + 1.
        // For example, with fireAge 20 the strike comes at 20 and removal at 22, well before the
        // life of 26 runs out.
        FlamingKeeperEffect e = make(lvl, LIGHT_ORB, water, fireAge + 6, 0.5f, owner);
        e.waterY = water.f_82480_;
        e.fireAge = fireAge;
        e.damage = damage;
        // Colour 2 means milk; this colour and the state amount of 40 are passed to the arena on
        // each hit.
        e.colour = 2;
        e.stateAmount = 40f;
        return e.add();
    }

    public static FlamingKeeperEffect mine(Level lvl, LivingEntity owner, Vec3 water, boolean white,
                                           float damage, int life) {
        // Spawns 0.6 below the water so tickMine can raise it out; the colour code follows the
        // mine's shade.
        FlamingKeeperEffect e = make(lvl, white ? MINE_WHITE : MINE_BLACK,
                water.m_82520_(0, -0.6, 0), life, 0.5f, owner);
        e.waterY = water.f_82480_;
        e.damage = damage;
        e.colour = white ? 2 : 1;
        e.stateAmount = 60f;
        return e.add();
    }

    public static FlamingKeeperEffect circle(Level lvl, LivingEntity owner, Vec3 at,
                                             float radius, int duration) {
        // The radius is stored in DATA_SIZE and the duration in DATA_LIFE. The generic life check
        // in m_8119_ skips CIRCLE, so tickCircle releases the rider before removal.
        FlamingKeeperEffect e = make(lvl, CIRCLE, at, duration, radius, owner);
        e.anchor = at;
        e.liftFrom = at.f_82480_; // hangs in place until liftTo() is called
        e.liftTo = at.f_82480_;
        return e.add();
    }

    public static FlamingKeeperEffect symbol(Level lvl, LivingEntity owner, Vec3 at,
                                             Vec3 horizontalFacing, float radius, int life) {
        // The aim set here is only a starting value; tickSymbol resets position and aim on every
        // update.
        FlamingKeeperEffect e = make(lvl, SYMBOL, at, life, radius, owner);
        e.setAim(horizontalFacing);
        return e.add();
    }

    public static FlamingKeeperEffect swarm(Level lvl, LivingEntity owner, LivingEntity around,
                                            int life, boolean white) {
        // Spawns on the target and keeps following it in tickSwarm; size 3.4 is synced but the
        // particle radius here is hard-coded.
        FlamingKeeperEffect e = make(lvl, SWARM, around.m_20182_(), life, 3.4f, owner);
        e.target = around;
        e.f_19804_.m_135381_(DATA_SPAN, white ? 0f : 1f);
        return e.add();
    }

    public static FlamingKeeperEffect inkArc(Level lvl, Vec3 center, Vec3 axis, Vec3 fromDir,
                                             double halfRad, double radius, int life) {
        // Created with no owner, so it plays out even though nobody owns it, and it never deals
        // damage. Size holds the radius, aim the axis, start the normalised start direction, and
        // span the half angle in radians.
        FlamingKeeperEffect e = make(lvl, INK_ARC, center, life, (float) radius, null);
        e.setAim(axis);
        e.f_19804_.m_135381_(DATA_START, fromDir.m_82541_().m_252839_());
        e.f_19804_.m_135381_(DATA_SPAN, (float) halfRad);
        return e.add();
    }

    public static FlamingKeeperEffect ripple(Level lvl, Vec3 at, float radius, boolean white, int life) {
        // Ownerless like INK_ARC, so it also runs out its life when spawned from another effect's
        // strike.
        FlamingKeeperEffect e = make(lvl, RIPPLE, at, life, radius, null);
        e.f_19804_.m_135381_(DATA_SPAN, white ? 0f : 1f);
        return e.add();
    }

    // ---------- Damage ----------

    private boolean isFoe(LivingEntity e) {
        // Any other owner type, or no owner, makes nobody a foe, so foesNear returns an empty
        // list.
        if (owner instanceof ChapterBossEntity boss) return boss.isFoe(e);
        if (owner instanceof FlamingKeeperSoldier soldier) return soldier.isFoe(e);
        return false;
    }

    @Nullable
    private DamageSource source() {
        // A boss supplies its own blow source, and any other owner gets a source built with
        // m_269333_. A null owner gives null, which makes strikeFoe give up.
        if (owner instanceof ChapterBossEntity boss) return boss.blowSource();
        return owner == null ? null : this.m_269291_().m_269333_(owner);
    }

    /** Hurts a foe in the owner's name, optionally pushes it away, and reports it to the arena. */
    private boolean strikeFoe(LivingEntity foe, float amount, double knockback) {
        DamageSource source = source();
        if (source == null) return false;
        // Clears the foe's f_19802_ counter only when it is above 10 and the last damage traced
        // back to the owner, so an effect hit can land right after the owner's own blow.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == owner) {
            foe.f_19802_ = 0; // drop invulnerability left by the owner's own last hit
        }
        // If the hurt call is refused, there is no knockback and no arena report.
        if (!foe.m_6469_(source, amount)) return false;
        if (knockback > 0) {
            // The horizontal offset from the effect to the foe. It is skipped when the foe stands
            // almost on the centre (squared length at most 1e-4), because normalising it there
            // would be unstable; the components are passed negated.
            Vec3 push = new Vec3(foe.m_20185_() - this.m_20185_(), 0, foe.m_20189_() - this.m_20189_());
            if (push.m_82556_() > 1.0E-4) {
                foe.m_147240_(knockback, -push.m_82541_().f_82479_, -push.m_82541_().f_82481_);
            }
        }
        // Runs after every successful hit, passing the effect's colour code and state amount.
        FlamingKeeperArena.build(this.m_9236_(), foe, colour, stateAmount);
        return true;
    }

    private List<LivingEntity> foesNear(Vec3 at, double xz, double up, double down) {
        // The coarse box is padded by 1 so that wide entities are still found; the exact test
        // follows. It needs a vertical overlap (feet below at.y + up, top above at.y − down) and a
        // horizontal distance within xz plus half the entity's width. For example, xz 0.9 and
        // width 0.6 give a reach of 1.2.
        return this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(xz + 1, Math.max(up, down) + 1, xz + 1),
                e -> isFoe(e)
                        && e.m_20186_() < at.f_82480_ + up
                        && e.m_20186_() + e.m_20206_() > at.f_82480_ - down
                        && e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_)
                                <= (xz + e.m_20205_() * 0.5) * (xz + e.m_20205_() * 0.5));
    }

    // ---------- Ticks ----------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic is server-side; clients only render the synced values.
        if (this.m_9236_().f_46443_) return;
        ServerLevel lvl = (ServerLevel) this.m_9236_();
        int kind = kind();
        boolean ownerGone = owner == null || !owner.m_6084_();
        // Arcs and ripples play out without an owner; everything else fizzles.
        if (ownerGone && kind != INK_ARC && kind != RIPPLE) {
            fizzle(lvl);
            return;
        }
        // CIRCLE is exempt here so that tickCircle can release the rider before discarding itself.
        if (this.f_19797_ >= life() && kind != CIRCLE) {
            this.m_146870_();
            return;
        }
        switch (kind) {
            case LIGHT_ORB -> tickLightOrb(lvl);
            case MINE_WHITE, MINE_BLACK -> tickMine(lvl);
            case CIRCLE -> tickCircle(lvl);
            case SYMBOL -> tickSymbol();
            case SWARM -> tickSwarm(lvl);
            default -> {
            }
        }
    }

    /** Turns {@code current} towards {@code wanted} by at most {@code max} radians, keeping its length. */
    static Vec3 steer(Vec3 current, Vec3 wanted, double max) {
        // Keeps the vector's length and returns zero-length inputs unchanged.
        double length = current.m_82553_();
        if (length < 1.0E-6 || wanted.m_82556_() < 1.0E-6) return current;
        Vec3 from = current.m_82490_(1.0 / length);
        Vec3 to = wanted.m_82541_();
        // The dot product is clamped so rounding can't push acos outside [−1, 1] and return NaN.
        double angle = Math.acos(Mth.m_14008_(from.m_82526_(to), -1.0, 1.0));
        if (angle <= max) return to.m_82490_(length);
        double t = max / angle;
        // A linear blend that is then normalised, so the actual turn only approaches max. For
        // example, a 90° gap with max 0.5 gives t ≈ 0.318, and the result turns about 25° (0.436
        // rad).
        Vec3 mixed = from.m_82490_(1.0 - t).m_82549_(to.m_82490_(t));
        if (mixed.m_82556_() < 1.0E-6) {
            // opposite directions: turn sideways instead
            mixed = from.m_82549_(new Vec3(-from.f_82481_, 0, from.f_82479_).m_82490_(t));
        }
        return mixed.m_82541_().m_82490_(length);
    }

    /** Rises out of the water, then at fireAge beams down to the water and strikes foes below. */
    private void tickLightOrb(ServerLevel lvl) {
        // Over the first 16 updates the orb rises with smoothstep to waterY + 5.5. At f_19797_ 7,
        // t is smooth(0.5) = 0.5, so y is waterY + 2.85.
        if (this.f_19797_ < 16) {
            float t = smooth((this.f_19797_ + 1) / 16f);
            this.m_6034_(this.m_20185_(), waterY + 0.2 + 5.3 * t, this.m_20189_());
            if (this.f_19797_ == 0) {
                lvl.m_8767_(SPLASH, this.m_20185_(), waterY + 0.1, this.m_20189_(), 18,
                        0.3, 0.1, 0.3, 0.25);
            }
        }
        // Particles four updates before the strike act as a warning.
        if (this.f_19797_ == fireAge - 4) lvl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(),
                this.m_20186_(), this.m_20189_(), 6, 0.2, 0.2, 0.2, 0.02);
        if (this.f_19797_ == fireAge) {
            Vec3 strike = new Vec3(this.m_20185_(), waterY, this.m_20189_());
            DivineLightEntity.beam(lvl, this.m_20182_(), strike, 0xE4F0FF, 0.75f, 9);
            // The search column runs from 0.6 below the water up to 0.5 above the orb, so anything
            // between the orb and the surface is hit.
            for (LivingEntity foe : foesNear(strike, 0.9, this.m_20186_() - waterY + 0.5, 0.6)) {
                strikeFoe(foe, damage, 0);
            }
            lvl.m_8767_(SPLASH, strike.f_82479_, strike.f_82480_ + 0.1, strike.f_82481_, 40,
                    0.5, 0.1, 0.5, 0.4);
            lvl.m_8767_(MILK, strike.f_82479_, strike.f_82480_ + 0.3, strike.f_82481_, 16,
                    0.5, 0.2, 0.5, 0);
            // The ripple has no owner, so it outlasts this orb, which is removed two updates
            // later.
            ripple(lvl, strike, 1.8f, true, 12);
            lvl.m_6263_(null, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                    SoundEvents.f_144243_, SoundSource.HOSTILE, 1.4f, 0.6f + this.f_19796_.m_188501_() * 0.3f);
            lvl.m_6263_(null, strike.f_82479_, strike.f_82480_, strike.f_82481_,
                    SoundEvents.f_11917_, SoundSource.HOSTILE, 0.6f, 1.2f);
        }
        if (this.f_19797_ > fireAge + 1) this.m_146870_();
    }

    /** Rises out of the water and bobs; bursts on the first foe that touches it. */
    private void tickMine(ServerLevel lvl) {
        // A bob of ±0.12 with a period of about 52 updates, with the phase offset by m_19879_().
        double hover = Math.sin((this.f_19797_ + this.m_19879_()) * 0.12) * 0.12;
        // Climbs from waterY − 0.6 to waterY + 0.75 over 12 updates, then stays there apart from
        // the bob.
        double rise = Math.min(1.0, this.f_19797_ / 12.0);
        this.m_6034_(this.m_20185_(), waterY - 0.6 + rise * 1.35 + hover, this.m_20189_());
        // The mine is harmless while rising and only checks for foes from update 12 on.
        if (this.f_19797_ < 12) {
            if (this.f_19797_ == 0) {
                lvl.m_8767_(SPLASH, this.m_20185_(), waterY + 0.1, this.m_20189_(), 16,
                        0.3, 0.1, 0.3, 0.2);
            }
            return;
        }
        // The probe sits 0.7 below the mine. Only the first foe found is struck, because the mine
        // bursts and is removed inside the loop.
        for (LivingEntity foe : foesNear(this.m_20182_().m_82520_(0, -0.7, 0), 0.75, 1.6, 1.4)) {
            strikeFoe(foe, damage, 0.2);
            burst(lvl, this.m_20182_(), kind() == MINE_WHITE);
            lvl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11773_, SoundSource.HOSTILE, 1.6f, 0.7f);
            this.m_146870_();
            return;
        }
    }

    /** Follows the target and scatters particles around it. */
    private void tickSwarm(ServerLevel lvl) {
        // If the target dies or is missing, the swarm stays where it last was until its life runs
        // out.
        if (target != null && target.m_6084_()) {
            this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        }
        // Every second update, it scatters four points on a ring between 1.6 and 4.2 blocks from
        // the centre.
        if (this.f_19797_ % 2 == 0) {
        boolean white = !isBlackFlag();
        for (int i = 0; i < 4; i++) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            double rad = 1.6 + this.f_19796_.m_188500_() * 2.6;
            lvl.m_8767_(white ? ParticleTypes.f_123796_ : ParticleTypes.f_123765_,
                    this.m_20185_() + Math.cos(a) * rad,
                    this.m_20186_() + 0.4 + this.f_19796_.m_188500_() * 2.2,
                    this.m_20189_() + Math.sin(a) * rad, 2, 0.3, 0.3, 0.3, 0.01);
            lvl.m_8767_(white ? MILK : INK,
                    this.m_20185_() + Math.cos(a) * rad,
                    this.m_20186_() + 0.5 + this.f_19796_.m_188500_() * 2.0,
                    this.m_20189_() + Math.sin(a) * rad, 3, 0.4, 0.4, 0.4, 0);
            }
        }
    }

    /** Stays just behind the owner's back, facing the way its body faces. */
    private void tickSymbol() {
        if (owner == null) return;
        Vec3 facing = Vec3.m_82498_(0, owner.f_20883_);
        // Places the symbol at 62% of the owner's height, 0.35 behind along the facing.
        Vec3 at = owner.m_20182_().m_82520_(0, owner.m_20206_() * 0.62, 0)
                .m_82546_(facing.m_82490_(0.35));
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        setAim(facing);
    }

    /** CIRCLE: makes the victim ride this circle; true if the mount took. */
    public boolean catchOn(LivingEntity victim) {
        // Refused for any other kind and whenever m_20159_() or m_20160_() is true for the victim.
        if (kind() != CIRCLE || victim.m_20159_() || victim.m_20160_()) return false;
        // heldId is set before mounting so that holds() already protects the new rider when the
        // mount happens.
        this.heldId = victim.m_20148_();
        this.releasing = false;
        // Moves under the victim horizontally while keeping the circle's own height.
        this.m_6034_(victim.m_20185_(), this.m_20186_(), victim.m_20189_());
        victim.m_7998_(this, true);
        // mark the victim so its motion is sent to clients
        victim.f_19864_ = true;
        // Success is judged by whether the victim's vehicle is now this circle.
        return victim.m_20202_() == this;
    }

    /** Tween from wherever it is to {@code anchor.y + height} over {@code ticks}. */
    public void liftTo(double height, int ticks) {
        // Starting from the current height avoids a jump. For example, with anchor y 64, height 3
        // and 10 ticks, y eases from wherever it is to 67 over 10 updates.
        liftFrom = this.m_20186_();
        liftTo = anchor.f_82480_ + height;
        liftStart = this.f_19797_;
        liftTicks = Math.max(1, ticks);
    }

    /** Throws the rider off and forgets it. */
    public void release() {
        // The flag is raised only around the dismount, so the onMount guard lets this one through.
        releasing = true;
        this.m_20153_();
        this.heldId = null;
        releasing = false;
    }

    /** The caught victim, if it is still alive and riding this circle. */
    @Nullable
    public LivingEntity held() {
        // Looks the victim up by UUID on every call; it returns null on the client, or once the
        // victim is dead or riding something else.
        if (heldId != null && this.m_9236_() instanceof ServerLevel lvl
                && lvl.m_8791_(heldId) instanceof LivingEntity living
                && living.m_6084_() && living.m_20202_() == this) {
            return living;
        }
        return null;
    }

    /** True while {@code entity} is this circle's caught victim and not being released. */
    public boolean holds(net.minecraft.world.entity.Entity entity) {
        // Used by onMount to decide which dismounts to cancel.
        return !releasing && heldId != null && entity.m_20148_().equals(heldId) && this.m_6084_();
    }

    /** CIRCLE: runs the lift tween and particles, and lets go when its life runs out. */
    private void tickCircle(ServerLevel lvl) {
        // Progress through the tween, clamped to [0, 1]. Until liftTo is called, liftFrom equals
        // liftTo, so the height stays constant.
        float t = Mth.m_14036_((this.f_19797_ - liftStart) / (float) liftTicks, 0f, 1f);
        double y = Mth.m_14139_(smooth(t), liftFrom, liftTo);
        this.m_6034_(this.m_20185_(), y, this.m_20189_());
        if (this.f_19797_ % 2 == 0) {
            double rad = size();
            for (int i = 0; i < 3; i++) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2;
                boolean white = this.f_19796_.m_188499_();
                lvl.m_8767_(white ? MILK : INK, this.m_20185_() + Math.cos(a) * rad,
                        this.m_20186_() + 0.1, this.m_20189_() + Math.sin(a) * rad,
                        1, 0.05, 0.05, 0.05, 0);
            }
            if (heldId != null) lvl.m_8767_(BLUE_WHITE, this.m_20185_(), this.m_20186_() + 1.0,
                    this.m_20189_(), 3, 0.3, 0.6, 0.3, 0f);
        }
        // Checked here rather than in m_8119_ so the rider is freed before removal.
        if (this.f_19797_ >= life()) {
            release();
            this.m_146870_();
        }
    }

    /** Keeps the rider standing just above the circle's centre. */
    @Override
    protected void m_19956_(net.minecraft.world.entity.Entity passenger, net.minecraft.world.entity.Entity.MoveFunction fn) {
        if (this.m_20363_(passenger)) {
            // Keeps the rider 0.05 above the circle's centre.
            fn.m_20372_(passenger, this.m_20185_(), this.m_20186_() + 0.05, this.m_20189_());
        }
    }

    /** Keep the rider low. */
    @Override
    public double m_6048_() {
        return 0.05;
    }

    /** The rider stands rather than sits. */
    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected boolean m_7310_(net.minecraft.world.entity.Entity passenger) {
        // Accepts only living passengers, only on a CIRCLE, and only one at a time.
        return kind() == CIRCLE && this.m_20197_().isEmpty() && passenger instanceof LivingEntity;
    }

    /**
     * Leaves the tag untouched, so none of the fields above is stored in or restored from it.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Cancels a dismount of the circle's held victim, so it can only get off through release().
     */
    public static void onMount(EntityMountEvent event) {
        // Acts only when m_5776_() is false for the event's level.
        if (event.isDismounting() && !event.getLevel().m_5776_()
                && event.getEntityBeingMounted() instanceof FlamingKeeperEffect circle
                && circle.holds(event.getEntityMounting())) {
            event.setCanceled(true);
        }
    }

    // ---------- Helpers ----------

    private void burst(ServerLevel lvl, Vec3 at, boolean white) {
        // The mine's burst: dust, particles and a sound, all chosen by shade.
        lvl.m_8767_(white ? MILK : INK, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.3, 0.3, 0.3, 0);
        lvl.m_8767_(white ? ParticleTypes.f_123810_ : ParticleTypes.f_123765_, at.f_82479_,
                at.f_82480_, at.f_82481_, 6, 0.15, 0.15, 0.15, 0.06);
        lvl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                white ? SoundEvents.f_144050_ : SoundEvents.f_12441_, SoundSource.HOSTILE,
                0.8f, 0.8f + this.f_19796_.m_188501_() * 0.3f);
    }

    private void fizzle(ServerLevel lvl) {
        // A CIRCLE lets its rider go first; a SYMBOL vanishes without dust.
        if (kind() == CIRCLE) release();
        if (kind() != SYMBOL) {
            lvl.m_8767_(isWhite() ? MILK : INK, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    6, 0.2, 0.2, 0.2, 0);
        }
        this.m_146870_();
    }

    /** A circle removed for any reason lets its rider go. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Covers removal paths other than tickCircle and fizzle; calling release again there is
        // harmless because it only clears state.
        if (!this.m_9236_().f_46443_ && kind() == CIRCLE) {
            release();
        }
        super.m_142687_(reason);
    }

    /**
     * Smoothstep on a clamped t, so it eases in and out. For example, 0.25 gives 0.15625 and 0.5
     * gives 0.5.
     */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    // ---------- Entity plumbing ----------

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6783_(double distance) {
        // The distance is compared squared, so the effect renders within 128 blocks.
        return distance < 128 * 128;
    }

    @Override
    public AABB m_6921_() {
        // Grows the bounding box by size + 1, and by at least 1. A LIGHT_ORB grows 7 vertically so
        // its 5.5-block rise and beam stay inside it.
        double grow = Math.max(1.0, size() + 1.0);
        return this.m_20191_().m_82377_(grow, kind() == LIGHT_ORB ? 7.0 : grow, grow);
    }
}

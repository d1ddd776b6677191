/*
 * Runs every spell the Guangmou boss casts as one entity type, with the kind and start delay kept
 * in synced entity data. Each static factory goes through make() to set owner, strength and
 * lifetime, then sets its own heading and target and adds the spell to the level. On each server
 * tick, m_8119_ ends the spell once its owner is gone or its life has passed, and otherwise sends
 * it to the tick method for its kind. ORB, WIND and VENOM travel through move(), which calls
 * strike() and burst() on contact. BOLT and TORNADO stay put and hit foes through the owner's
 * spellHit.
 */
package com.elneren.wukong.boss.guangmou;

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
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Guangmou's spells in one entity, its kind kept in DATA_KIND.
 *
 *  ORB    — flies along its heading (homing or straight) and strikes whoever it meets.
 *  BOLT   — strikes the ground around it after a short warning.
 *  WIND   — a slow gust that follows its target and bursts when it runs out.
 *  TORNADO— a column of wind that winds up, then hits whatever stands in it.
 *  VENOM  — a shot lobbed on an arc that poisons what it hits.
 *
 * Only the server ticks its behaviour.
 */
public class GuangmouSpellEntity extends Entity {
    /**
     * Values stored in DATA_KIND; m_8119_ discards a spell whose kind is none of these five.
     */
    public static final int ORB = 0;
    public static final int BOLT = 1;
    public static final int WIND = 2;
    public static final int TORNADO = 3;
    public static final int VENOM = 4;

    /** Ticks before a BOLT strikes. */
    public static final int BOLT_WARNING = 7;
    /** Ticks before a TORNADO's column starts to hit. */
    public static final int TORNADO_WARNING = 16;
    /** Ticks the TORNADO's column stays active. */
    public static final int TORNADO_TICKS = 30;

    /**
     * Synced so that clients can read the kind and delay; both are defined in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(GuangmouSpellEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(GuangmouSpellEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Null only for a spell built by the constructor alone; m_8119_ discards such a spell on its
     * first server tick, so later tick code can use owner without a null check.
     */
    @Nullable
    private GuangmouEntity owner;
    @Nullable
    private LivingEntity target;
    /**
     * Movement per tick; move() adds it to the position on each step, so its length is the speed
     * in blocks per tick.
     */
    private Vec3 heading = Vec3.f_82478_;
    private float strength = 0.5f;
    private int life = 80;
    private boolean homing;
    /**
     * UUIDs of foes the tornado has already hit in the current 10-tick window.
     */
    private final Set<UUID> hit = new HashSet<>();

    public GuangmouSpellEntity(EntityType<? extends GuangmouSpellEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Shared setup for every factory: the spawn point and a random yaw, plus owner, strength,
     * lifetime in ticks and kind. The caller still has to add the spell to the level.
     */
    private static GuangmouSpellEntity make(ServerLevel level, GuangmouEntity owner,
                                            int kind, Vec3 at, float strength, int life) {
        GuangmouSpellEntity spell = new GuangmouSpellEntity(GuangmouRegistry.SPELL.get(), level);
        spell.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0);
        spell.owner = owner;
        spell.strength = strength;
        spell.life = life;
        spell.f_19804_.m_135381_(DATA_KIND, kind);
        return spell;
    }

    /** Waits for its delay, then homes in on the target. */
    public static GuangmouSpellEntity homingOrb(ServerLevel level, GuangmouEntity owner,
                                                Vec3 at, int delay, @Nullable LivingEntity target,
                                                float strength) {
        // The lifetime counts the wait as well: with delay 10, life is 80, so the orb waits 10
        // ticks and then flies for up to 70.
        GuangmouSpellEntity orb = make(level, owner, ORB, at, strength, 70 + delay);
        orb.f_19804_.m_135381_(DATA_DELAY, delay);
        orb.target = target;
        orb.homing = true;
        // A unit vector only; tickOrb re-aims and scales it to 0.5 when the delay ends.
        orb.heading = target != null
                ? target.m_146892_().m_82546_(at).m_82541_()
                : owner.facing();
        level.m_7967_(orb);
        return orb;
    }

    /** Flies straight for the given range and strikes what it meets. */
    public static GuangmouSpellEntity straightOrb(ServerLevel level, GuangmouEntity owner,
                                                  Vec3 at, Vec3 direction, double range, float strength) {
        // Life is just enough ticks to cover the range at 0.85 per tick: range 10 gives
        // ceil(11.76) = 12 ticks, or 10.2 blocks.
        GuangmouSpellEntity orb = make(level, owner, ORB, at, strength,
                (int) Math.ceil(range / 0.85));
        orb.heading = direction.m_82541_().m_82490_(0.85);
        level.m_7967_(orb);
        return orb;
    }

    /** A strike on the ground after a short warning. */
    public static GuangmouSpellEntity bolt(ServerLevel level, GuangmouEntity owner,
                                           Vec3 ground, float strength) {
        // It strikes at tick 7 and stays for 10 more ticks before m_8119_ discards it.
        GuangmouSpellEntity bolt = make(level, owner, BOLT, ground, strength,
                BOLT_WARNING + 10);
        level.m_7967_(bolt);
        return bolt;
    }

    /** A slow gust that follows the target. */
    public static GuangmouSpellEntity wind(ServerLevel level, GuangmouEntity owner,
                                           Vec3 at, @Nullable LivingEntity target, float strength) {
        // 150 ticks at 0.24 blocks per tick lets the gust drift up to 36 blocks.
        GuangmouSpellEntity wind = make(level, owner, WIND, at, strength, 150);
        wind.target = target;
        wind.homing = true;
        // Aims one block above the target's position, the same point tickWind steers toward.
        wind.heading = (target != null
                ? target.m_20182_().m_82520_(0, 1, 0).m_82546_(at).m_82541_()
                : owner.facing()).m_82490_(0.24);
        level.m_7967_(wind);
        return wind;
    }

    /** A column of wind that winds up, then hits whatever stands in it. */
    public static GuangmouSpellEntity tornado(ServerLevel level, GuangmouEntity owner,
                                              Vec3 ground, float strength) {
        // 16 ticks of wind-up, then 30 active ticks: 46 in total.
        GuangmouSpellEntity tornado = make(level, owner, TORNADO, ground, strength,
                TORNADO_WARNING + TORNADO_TICKS);
        level.m_7967_(tornado);
        return tornado;
    }

    /** A shot lobbed on an arc toward the target that poisons what it hits. */
    public static GuangmouSpellEntity venom(ServerLevel level, GuangmouEntity owner,
                                            Vec3 at, LivingEntity target, float strength) {
        GuangmouSpellEntity venom = make(level, owner, VENOM, at, strength, 60);
        // Aims at the target's mid-height, half its bounding-box height above its feet.
        Vec3 toward = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(at);
        // Flight time in ticks at about 0.7 blocks per tick, never under 4: a target 7 blocks away
        // gives 10 ticks.
        double flight = Math.max(4.0, toward.m_82553_() / 0.7);
        // The extra lift 0.02 * flight * 0.5 works against the 0.02 drop tickVenom applies each
        // tick, so the shot rises first and then falls toward the target. With flight 10 it gains
        // 0.1 per tick.
        venom.heading = new Vec3(toward.f_82479_ / flight, toward.f_82480_ / flight + 0.02 * flight * 0.5,
                toward.f_82481_ / flight);
        level.m_7967_(venom);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12098_,
                SoundSource.HOSTILE, 1.4f, 0.7f);
        return venom;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, ORB);
        this.f_19804_.m_135372_(DATA_DELAY, 0);
    }

    public int getKind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    /**
     * An identity comparison, so only the same boss instance counts as the owner.
     */
    public boolean ownedBy(GuangmouEntity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The owner check has to run first, because every tick method below uses owner through
        // isFoe and spellHit. A wind whose life runs out gusts here, but one whose owner dies just
        // vanishes.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > this.life) {
            // Wind that runs out of life bursts where it stops.
            if (this.getKind() == WIND && this.owner != null && this.f_19797_ > this.life) {
                gust(level);
            }
            this.m_146870_();
            return;
        }

        switch (this.getKind()) {
            case ORB -> tickOrb(level);
            case BOLT -> tickBolt(level);
            case WIND -> tickWind(level);
            case TORNADO -> tickTornado(level);
            case VENOM -> tickVenom(level);
            default -> this.m_146870_();
        }
    }

    /**
     * Before the delay the orb holds still. At the tick the delay ends, a homing orb plays its
     * cast sound and re-aims at 0.5 blocks per tick, 0.4 below the target's eyes, or along its
     * stored heading if the target is gone.
     */
    private void tickOrb(ServerLevel level) {
        if (this.f_19797_ < this.getDelay()) {
            return;
        }
        if (this.f_19797_ == this.getDelay() && this.homing) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215678_, SoundSource.HOSTILE, 1.2f, 0.6f);
            Vec3 aim = this.target != null && this.target.m_6084_()
                    ? this.target.m_146892_().m_82492_(0, 0.4, 0).m_82546_(this.m_20182_())
                    : this.heading;
            this.heading = aim.m_82541_().m_82490_(0.5);
        }
        // It turns only 9% of the way toward the target each tick and is scaled back to 0.5, so it
        // curves toward the target and can miss a target that dodges sideways.
        if (this.homing && this.target != null && this.target.m_6084_()) {
            Vec3 want = this.target.m_146892_().m_82492_(0, 0.4, 0).m_82546_(this.m_20182_())
                    .m_82541_().m_82490_(0.5);
            this.heading = this.heading.m_165921_(want, 0.09).m_82541_().m_82490_(0.5);
        }
        // Reach 0.7 widens each foe's hit box by 0.42 in move().
        move(level, 0.7, true);
    }

    /**
     * Everything happens on the single tick equal to BOLT_WARNING; the other ticks just let it
     * live out its life.
     */
    private void tickBolt(ServerLevel level) {
        if (this.f_19797_ == BOLT_WARNING) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.HOSTILE, 2.0f, 0.5f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.HOSTILE, 1.2f, 1.3f);
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.3,
                    this.m_20189_(), 12, 0.5, 0.2, 0.5, 0.15);
            // The box finds candidates; the test below uses horizontal distance only, because it
            // measures at the victim's own height.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(1.6, 3.0, 1.6),
                    this.owner::isFoe)) {
                // The limit is 1.96 plus the victim's width, so a foe 0.6 wide is hit within
                // sqrt(2.56) = 1.6 blocks. The knockback points from the bolt to the victim.
                if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) <
                        (1.4 * 1.4) + victim.m_20205_()) {
                    this.owner.spellHit(victim, this.strength,
                            victim.m_20182_().m_82546_(this.m_20182_()), 0.3, 0.25);
                }
            }
        }
    }

    /**
     * A slow turn of 4% per tick at 0.24 blocks per tick, so a target can outrun it.
     */
    private void tickWind(ServerLevel level) {
        if (this.target != null && this.target.m_6084_()) {
            Vec3 want = this.target.m_20182_().m_82520_(0, 1, 0).m_82546_(this.m_20182_())
                    .m_82541_().m_82490_(0.24);
            this.heading = this.heading.m_165921_(want, 0.04).m_82541_().m_82490_(0.24);
        }
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    2, 0.4, 0.4, 0.4, 0.01);
        }
        if (this.f_19797_ % 10 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11886_, SoundSource.HOSTILE, 0.5f, 1.6f);
        }
        // The larger reach of 1.25 widens foe boxes by 0.75, making the gust easier to touch than
        // an orb.
        move(level, 1.25, true);
    }

    /**
     * The wind's burst effect, used both at contact and when its life runs out.
     */
    private void gust(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                24, 0.8, 0.6, 0.8, 0.08);
        level.m_8767_(ParticleTypes.f_123766_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                3, 0.6, 0.4, 0.6, 0.0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12230_, SoundSource.HOSTILE, 1.6f, 0.6f);
    }

    /**
     * Ticks 0 to 15 only draw a ring of particles. From tick 16 (since 0) to tick 46 (since 30),
     * foes in the column take hits.
     */
    private void tickTornado(ServerLevel level) {
        int since = this.f_19797_ - TORNADO_WARNING;
        if (since < 0) {
            if (this.f_19797_ % 2 == 0) {
                // Turning 0.9 radians per tick and drawing every other tick moves the marker 1.8
                // radians around a 1.4-block ring.
                double angle = this.f_19797_ * 0.9;
                level.m_8767_(ParticleTypes.f_123796_,
                        this.m_20185_() + Math.cos(angle) * 1.4, this.m_20186_() + 0.2,
                        this.m_20189_() + Math.sin(angle) * 1.4, 1, 0.1, 0.05, 0.1, 0.02);
            }
            return;
        }
        if (since == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11886_, SoundSource.HOSTILE, 1.6f, 0.6f);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12230_, SoundSource.HOSTILE, 2.0f, 0.5f);
        }
        // Anyone in the column can be hit again every 10 ticks.
        if (since % 10 == 0) {
            // The set clears at since 0, 10, 20 and 30, so one foe can be hit at most four times.
            this.hit.clear();
        }
        // A box 3.6 blocks wide, from 0.5 below the base to 4.5 above it; the test below narrows
        // it to a 1.7-block radius across.
        AABB column = new AABB(this.m_20185_() - 1.8, this.m_20186_() - 0.5, this.m_20189_() - 1.8,
                this.m_20185_() + 1.8, this.m_20186_() + 4.5, this.m_20189_() + 1.8);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, column,
                this.owner::isFoe)) {
            // The add() is done last and returns false for a UUID already in the set, so a foe
            // already in the set is skipped.
            if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) < 1.7 * 1.7 &&
                    this.hit.add(victim.m_20148_())) {
                this.owner.spellHit(victim, this.strength, victim.m_20182_().m_82546_(this.m_20182_()),
                        0.3, 0.9);
            }
        }
        if (since % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + this.f_19796_.m_188500_() * 4,
                    this.m_20189_(), 2, 0.8, 0.3, 0.8, 0.03);
        }
    }

    private void tickVenom(ServerLevel level) {
        // A gravity of 0.02 per tick, applied before the step.
        this.heading = this.heading.m_82520_(0, -0.02, 0);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        move(level, 0.6, true);
    }

    /** Steps the spell along its heading, striking what it crosses and stopping at walls. Returns true when it has ended. */
    private boolean move(ServerLevel level, double reach, boolean stopAtWalls) {
        // It checks walls before foes, so a spell never hits a foe through a block on the same
        // step. On any hit it moves to the contact point, bursts, and is discarded.
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.heading);
        if (stopAtWalls) {
            HitResult wall = level.m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (wall.m_6662_() != HitResult.Type.MISS) {
                this.m_6034_(wall.m_82450_().f_82479_, wall.m_82450_().f_82480_, wall.m_82450_().f_82481_);
                burst(level);
                this.m_146870_();
                return true;
            }
        }
        // Candidates come from the box around the step, widened by the full reach. A foe counts
        // when the step's segment crosses its box widened by 60% of reach, or ends inside that
        // box.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(reach), this.owner::isFoe)) {
            // The second test catches a step that ends inside the widened box, for when the
            // segment test reports no crossing.
            if (victim.m_20191_().m_82400_(reach * 0.6).m_82371_(from, to).isPresent() ||
                    victim.m_20191_().m_82400_(reach * 0.6).m_82390_(to)) {
                strike(level, victim);
                burst(level);
                this.m_146870_();
                return true;
            }
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Skips turning for a near-zero heading (length 0.01 or less), where the angle would be
        // unstable. The minus 90 matches the yaw the spell faces along its heading.
        if (this.heading.m_82556_() > 1.0e-4) {
            this.m_146922_((float) (Mth.m_14136_(this.heading.f_82481_, this.heading.f_82479_) * (180.0 / Math.PI)) - 90f);
        }
        return false;
    }

    /**
     * The extra effects land only when spellHit returns true, so a hit that spellHit rejects gives
     * neither slowness nor poison.
     */
    private void strike(ServerLevel level, LivingEntity victim) {
        switch (this.getKind()) {
            case WIND -> {
                // Slowness for 30 ticks at amplifier 2, with the owner credited as source.
                if (this.owner.spellHit(victim, this.strength, this.heading, 1.0, 0.35)) {
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 2), this.owner);
                }
            }
            case VENOM -> {
                if (this.owner.spellHit(victim, this.strength, this.heading, 0.1, 0.0)) {
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 80, 1), this.owner);
                }
            }
            default -> this.owner.spellHit(victim, this.strength, this.heading, 0.4, 0.1);
        }
    }

    /**
     * The wind reuses gust(); the venom uses its own particle and sound; every other kind uses the
     * default spark and sound.
     */
    private void burst(ServerLevel level) {
        switch (this.getKind()) {
            case WIND -> gust(level);
            case VENOM -> {
                level.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        10, 0.3, 0.3, 0.3, 0.05);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12470_, SoundSource.HOSTILE, 1.0f, 0.8f);
            }
            default -> {
                level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        10, 0.2, 0.2, 0.2, 0.2);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_144050_, SoundSource.HOSTILE, 1.0f, 1.2f);
            }
        }
    }

    /** True when the block just below the spell is not air. */
    public boolean grounded() {
        // Tests the block 0.2 below the spell's position.
        BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
        return !this.m_9236_().m_8055_(below).m_60795_();
    }

    /**
     * Nothing is saved or loaded, including owner and target; a spell restored from a save has no
     * owner and is discarded on its first server tick.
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

    /**
     * The limit is 96 * 96 = 9216.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 96 * 96;
    }
}

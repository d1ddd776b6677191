package com.elneren.wukong.spell.form.azuredome;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.SpellConfig;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A copy of an azure dome player, in one of two roles.
 * <p>
 * <b>The clone</b> fights for its maker: it follows them, targets whatever
 * they fight, throws scaled-down punches and can cast an ice bath that
 * frosts its blows for a while.
 * <p>
 * <b>The decoy</b> has no AI; it stands in place, shrugs off hits without
 * taking damage and crumbles when its life runs out.
 */
public class AzureDomeCloneEntity extends PathfinderMob implements OwnableEntity, AzureDomeBody {

    /**
     * Ticks, at twenty a second; a decoy overwrites it with the life passed to decoy().
     */
    public static final int LIFE = 2400; // two minutes
    /** The fraction of a punch's full damage a clone deals. */
    public static final float CLONE_STRENGTH = 0.10F;
    /** The frost strength a clone's punch lays during an ice bath. */
    public static final float CLONE_FROST = 0.25F;
    /** The clone's size relative to the decoy's. */
    public static final float CLONE_SCALE = 0.65F;

    /**
     * Empty until make() fills it; every owner lookup reads this.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(AzureDomeCloneEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(AzureDomeCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SERIAL =
            SynchedEntityData.m_135353_(AzureDomeCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FLAGS =
            SynchedEntityData.m_135353_(AzureDomeCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DECOY =
            SynchedEntityData.m_135353_(AzureDomeCloneEntity.class, EntityDataSerializers.f_135035_);

    private static final DustParticleOptions HAIR =
            new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.3F), 1.0F);

    /** A clone's hit box: the decoy's scaled by {@link #CLONE_SCALE}. */
    private static final EntityDimensions CLONE_SIZE = EntityDimensions.m_20395_(0.585F, 1.43F);
    /**
     * CLONE_SIZE is typed out by hand: 0.9 × 0.65 = 0.585 and 2.2 × 0.65 = 1.43, so it must be
     * redone if this or CLONE_SCALE changes.
     */
    private static final EntityDimensions DECOY_SIZE = EntityDimensions.m_20395_(0.9F, 2.2F);

    /**
     * Lowered once per server tick; at zero or below the body crumbles.
     */
    private int life = LIFE;
    /** The tick count the current animation was started at. */
    private int actionStart;
    /** How many punches the clone has thrown. */
    private int punch;
    /**
     * The victim of a punch thrown but not yet landed; while set, new punches are refused.
     */
    private @Nullable LivingEntity pending;
    /**
     * The tick count the pending punch lands at.
     */
    private int pendingAt;
    /** The tick count an ice bath being cast goes off at; -1 when there is none. */
    private int castAt = -1;
    /** Until which game time everything the clone strikes is coated with frost. */
    private long iceUntil;
    /** The game time the clone's next ice bath may be cast. */
    private long iceReady;

    public AzureDomeCloneEntity(EntityType<? extends AzureDomeCloneEntity> type, Level level) {
        super(type, level);
        m_274367_(1.1F); // steps up full blocks.
        f_21364_ = 0;    // drops no experience.
    }

    /**
     * The 30 health is only a default; make() replaces it for every body.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22278_, 0.80D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Builds a copy of {@code maker}'s shape at {@code at} without putting
     * it in the world: owned by the maker, with one and a half times their
     * maximum health (at least 20), and ready to either {@link #summon become}
     * a fighter or {@link #decoy become} a stand-in.
     */
    private static @Nullable AzureDomeCloneEntity make(ServerPlayer maker, Vec3 at, boolean decoy) {
        ServerLevel level = maker.m_284548_();
        AzureDomeCloneEntity clone = AzureDomeRegistry.CLONE.get().m_20615_(level);
        // A failed spawn gives null, which summon() and decoy() pass on.
        if (clone == null) {
            return null;
        }
        // The role is set before the size refresh, so the refresh picks the decoy or clone hit
        // box.
        clone.f_19804_.m_135381_(DATA_DECOY, decoy);
        clone.m_6210_();
        clone.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, maker.m_146908_(), 0.0F);
        clone.m_5618_(maker.m_146908_());
        clone.m_5616_(maker.m_146908_());

        clone.f_19804_.m_135381_(DATA_OWNER, Optional.of(maker.m_20148_()));
        // A maker with 40 maximum health gives 60; one with 10 gives 15, raised to 20.
        double health = Math.max(20.0D, maker.m_21233_() * 1.5D);
        // The maximum is raised before health is set, so the health isn't capped at the old 30.
        clone.m_21051_(Attributes.f_22276_).m_22100_(health);
        clone.m_21153_((float) health);
        return clone;
    }

    /** Summons a fighting clone at {@code at}. */
    public static @Nullable AzureDomeCloneEntity summon(ServerPlayer maker, Vec3 at) {
        AzureDomeCloneEntity clone = make(maker, at, false);
        if (clone == null) {
            return null;
        }
        ServerLevel level = maker.m_284548_();
        // The clone is added before show(), so the bumped serial goes out with it.
        level.m_7967_(clone);
        level.m_8767_(HAIR, at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_, 50, 0.5D, 0.7D, 0.5D, 0.0D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.7D, at.f_82481_, 50, 0.5D, 0.8D, 0.5D, 0.15D);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 20, 0.5D, 0.2D, 0.5D, 0.04D);
        clone.show(1, 14); // starts 14 ticks into the summon animation.
        return clone;
    }

    /**
     * Summons a stand-in of the maker's shape that lives {@code life} ticks.
     * It has no AI and cannot be knocked back.
     */
    public static @Nullable AzureDomeCloneEntity decoy(ServerPlayer maker, Vec3 at, int life) {
        AzureDomeCloneEntity decoy = make(maker, at, true);
        if (decoy == null) {
            return null;
        }
        // A life of zero or less crumbles the decoy on its first tick.
        decoy.life = life;
        decoy.m_21557_(true); // no AI.
        decoy.m_21051_(Attributes.f_22278_).m_22100_(1.0D); // full knockback resistance.
        maker.m_284548_().m_7967_(decoy);
        return decoy;
    }

    public boolean isDecoy() {
        return f_19804_.m_135370_(DATA_DECOY);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return isDecoy() ? DECOY_SIZE : CLONE_SIZE;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults hold until make() or show() overwrites them.
        f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        f_19804_.m_135372_(DATA_ACTION, 0);
        f_19804_.m_135372_(DATA_SERIAL, 0);
        f_19804_.m_135372_(DATA_FLAGS, 0);
        f_19804_.m_135372_(DATA_DECOY, false);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // On clients this restarts the age at the local tick count the serial arrives; the offset
        // given to show() isn't synced.
        if (DATA_SERIAL.equals(key)) {
            actionStart = f_19797_;
        }
        if (DATA_DECOY.equals(key)) {
            m_6210_(); // the hit box follows the role.
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
        this.f_21345_.m_25352_(3, new FollowMakerGoal());
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Fight the maker's foes, whoever hurts the clone, and any mob
        // targeting the maker.
        this.f_21346_.m_25352_(1, new MakersFoeGoal());
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        // Only mobs whose target is the maker; with no loaded maker nothing matches.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Mob.class, 5, false, false,
                mob -> m_269323_() != null && mob instanceof Mob attacker && attacker.m_5448_() == m_269323_()));
    }

    /** Bumps the serial, so connected clients replay {@code action} too. */
    private void show(int action, int offset) {
        // The action is written before the serial, so both arrive in the same update.
        f_19804_.m_135381_(DATA_ACTION, action);
        f_19804_.m_135381_(DATA_SERIAL, f_19804_.m_135370_(DATA_SERIAL) + 1);
        // Back-dated so domeAge() starts at the offset: an offset of 14 gives age 14 at once.
        actionStart = f_19797_ - offset;
    }

    @Override
    public int domeAction() {
        return f_19804_.m_135370_(DATA_ACTION);
    }

    @Override
    public int domeSerial() {
        return f_19804_.m_135370_(DATA_SERIAL);
    }

    @Override
    public float domeAge(float partialTick) {
        // Clamped so the age is never negative.
        return Math.max(0.0F, f_19797_ - actionStart + partialTick);
    }

    @Override
    public int domeFlags() {
        return f_19804_.m_135370_(DATA_FLAGS);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Decoys don't punch. One punch at a time — another is ignored, not queued.
        if (isDecoy() || !(target instanceof LivingEntity victim)
                || pending != null || castAt >= 0) {
            return false;
        }
        // Punches cycle through four steps, played as actions 2 to 5.
        int step = punch % 4;
        punch++;
        show(2 + step, 0);
        pending = victim;
        // The hit tick of the chosen step sets when the blow lands.
        pendingAt = f_19797_ + AzureDome.PUNCHES[step].hit();
        m_5496_(SoundEvents.f_12317_, 0.7F, 0.6F);
        return true; // the blow lands later, in land().
    }

    /**
     * The victim is checked again at landing: it must be alive and within three blocks (9 = 3²).
     */
    private void land(ServerLevel level) {
        LivingEntity victim = pending;
        pending = null;
        if (victim == null || !victim.m_6084_() || m_20280_(victim) > 9.0D) {
            return;
        }
        // punch was raised after the step was picked, so one less gives the same step back.
        int step = (punch - 1) % 4;
        // With staff damage 10, form damage 1 and step strength 1: 10 × 1 × 0.84 × 1 × 0.10 =
        // 0.84.
        float damage = (float) ((double) WukongConfig.STAFF_DAMAGE.get()
                * SpellConfig.FORM_DAMAGE.get()
                * 0.84D * AzureDome.PUNCHES[step].strength() * CLONE_STRENGTH);
        victim.f_19802_ = 0; // ignore the victim's hurt cooldown.
        if (victim.m_6469_(m_269291_().m_269333_(this), damage)) {
            // Horizontal only; the length check keeps a zero vector from being normalized when
            // both stand in the same spot.
            Vec3 away = victim.m_20182_().m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            if (away.m_82556_() > 1.0E-4D) {
                away = away.m_82541_();
                // A light push away from the clone.
                victim.m_147240_(0.3D, -away.f_82479_, -away.f_82481_);
            }
            // Frost is laid only while the ice bath lasts and the maker is an online server
            // player.
            if (iceUntil > level.m_46467_() && m_269323_() instanceof ServerPlayer maker) {
                AzureDome.frost(maker, victim, CLONE_FROST);
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 0), this);
                level.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6D), victim.m_20189_(),
                        8, 0.3D, 0.4D, 0.3D, 0.03D);
            }
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    victim.m_20185_(), victim.m_20227_(0.6D), victim.m_20189_(), 6, 0.25D, 0.3D, 0.25D, 0.1D);
            m_5496_(SoundEvents.f_12446_, 0.8F, 0.7F);
        }
    }

    /**
     * Starts the clone's ice bath: it goes off eight ticks later, frosts the
     * clone's punches for 400 ticks and can be cast again 600 ticks after.
     */
    public void takeUpIceBath() {
        // Refused for decoys, while a cast is underway, on the client, and before the cooldown
        // ends.
        if (isDecoy() || castAt >= 0 || !(m_9236_() instanceof ServerLevel level)
                || level.m_46467_() < iceReady) {
            return;
        }
        // Punches are refused while castAt is set, so nothing lands during the eight ticks.
        castAt = f_19797_ + 8;
        pending = null; // drops a punch in flight.
        show(13, 0);
        m_21573_().m_26573_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All life, punch and cast logic runs on the server only.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        LivingEntity owner = m_269323_();
        // Crumble once out of life, or when the maker is gone, out of form
        // or more than 48 blocks away.
        if (--life <= 0 || !(owner instanceof ServerPlayer maker) || !maker.m_6084_()
                || !AzureDome.is(maker) || m_20280_(owner) > 2304.0D) {
            crumble();
            return;
        }

        // Decoys return here: they never land punches, cast or return to idle.
        if (isDecoy()) {
            // A decoy only gives off a faint particle trail.
            if (f_19797_ % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2D, m_20189_(),
                        1, 0.3D, 0.1D, 0.3D, 0.0D);
            }
            return;
        }

        // Lands on the first tick at or past the hit tick, then clears pending.
        if (pending != null && f_19797_ >= pendingAt) {
            land(level);
        }
        if (castAt >= 0) {
            // Holds still horizontally while casting.
            m_20256_(m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
            if (f_19797_ >= castAt) {
                castAt = -1;
                // Both count from when the bath goes off: at game time 1000, frost lasts until
                // 1400 and the next cast is allowed from 1600.
                iceUntil = now + 400L;
                iceReady = now + 600L;
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20227_(0.6D), m_20189_(),
                        30, 0.5D, 0.7D, 0.5D, 0.05D);
                DivineLightEntity.burst(level, m_20182_().m_82520_(0.0D, 1.0D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                        1.6D, 0xBFE8FF, 0.12F, 10);
                m_5496_(SoundEvents.f_11986_, 1.2F, 0.7F);
            }
        }
        // Flag 8 marks an active ice bath.
        int flags = iceUntil > now ? 8 : 0;
        // Written only on change, so an unchanged flag isn't resent every tick.
        if (flags != f_19804_.m_135370_(DATA_FLAGS)) {
            f_19804_.m_135381_(DATA_FLAGS, flags);
        }
        // Back to idle once the animation has run its length, but not mid-cast, so the cast action
        // holds until it goes off.
        if (domeAction() != 0 && domeAge(0.0F) > AzureDome.length(domeAction()) && castAt < 0) {
            show(0, 0);
        }
    }

    /** Bursts into particles and removes the clone. */
    public void crumble() {
        // Effects run only on the server and only while not yet removed; removal still happens
        // either way.
        if (m_9236_() instanceof ServerLevel level && !m_213877_()) {
            if (isDecoy()) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20227_(0.5D), m_20189_(), 30, 0.4D, 0.7D, 0.4D, 0.02D);
                level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20227_(0.5D), m_20189_(), 16, 0.4D, 0.6D, 0.4D, 0.03D);
                m_5496_(SoundEvents.f_144200_, 1.0F, 0.6F);
            } else {
                // Scaled by the hit box height, so the burst fits both clone and decoy sizes.
                double h = m_20206_();
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                        m_20185_(), m_20186_() + h * 0.4D, m_20189_(), 60, 0.4D, h * 0.4D, 0.4D, 0.15D);
                level.m_8767_(HAIR, m_20185_(), m_20186_() + h * 0.4D, m_20189_(), 30, 0.4D, h * 0.3D, 0.4D, 0.0D);
                m_5496_(SoundEvents.f_12442_, 1.2F, 0.6F);
            }
        }
        m_146870_();
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return f_19804_.m_135370_(DATA_OWNER).orElse(null);
    }

    @Override
    @Nullable
    public LivingEntity m_269323_() {
        UUID id = m_21805_();
        // Null when the maker isn't found in this level, which makes the body crumble on its next
        // tick.
        return id == null ? null : m_9236_().m_46003_(id);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // The maker and anything else the maker owns are allies.
        UUID owner = m_21805_();
        // Allies are the maker and anything sharing the maker as owner.
        if (owner != null && (entity.m_20148_().equals(owner)
                || entity instanceof OwnableEntity pet && owner.equals(pet.m_21805_()))) {
            return true;
        }
        return super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Decoys target nothing; clones never target players or allies.
        if (!isDecoy() && !m_7307_(target) && !(target instanceof Player)) {
            return super.m_6779_(target);
        }
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Hits from allies are ignored entirely, so the maker cannot hurt their own copies.
        if (source.m_7639_() != null && m_7307_(source.m_7639_())) {
            return false;
        }
        // A decoy shows the hit but takes no damage.
        if (isDecoy()) {
            if (!(m_9236_() instanceof ServerLevel level) || f_19802_ > 0) {
                return false;
            }
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), m_20185_(),
                    m_20227_(0.6D), m_20189_(), 8, 0.3D, 0.4D, 0.3D, 0.1D);
            f_19802_ = 10;
            f_20916_ = 6;
            f_20917_ = 6;
            return true;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_6094_() {
        return !isDecoy();
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Dying also plays the crumble burst and removes the body.
        crumble();
    }

    public boolean m_142391_() {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    protected boolean m_6125_() {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    /**
     * Targets whatever last hurt the maker, or else whatever the maker
     * last hurt.
     */
    private final class MakersFoeGoal extends Goal {

        private @Nullable LivingEntity foe;

        MakersFoeGoal() {
            m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity owner = AzureDomeCloneEntity.this.m_269323_();
            if (owner == null || AzureDomeCloneEntity.this.isDecoy()) {
                return false;
            }
            LivingEntity candidate = owner.m_21188_();
            if (!valid(candidate)) {
                candidate = owner.m_21214_();
            }
            // An already current target is skipped, so the goal doesn't start again every tick.
            if (!valid(candidate) || candidate == AzureDomeCloneEntity.this.m_5448_()) {
                return false;
            }
            foe = candidate;
            return true;
        }

        private boolean valid(@Nullable LivingEntity candidate) {
            // 576 is 24², so only foes within 24 blocks; m_6779_ also rules out players and
            // allies.
            return candidate != null && candidate.m_6084_() && candidate != AzureDomeCloneEntity.this
                    && AzureDomeCloneEntity.this.m_6779_(candidate)
                    && candidate.m_20280_(AzureDomeCloneEntity.this) < 576.0D;
        }

        @Override
        public void m_8056_() {
            // The target stays set after this goal stops.
            AzureDomeCloneEntity.this.m_6710_(foe);
        }

        @Override
        public boolean m_8045_() {
            // Runs once: it sets the target in m_8056_ and stops.
            return false;
        }
    }

    /** Walks after the maker once more than five blocks away, until within three. */
    private final class FollowMakerGoal extends Goal {

        FollowMakerGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity owner = AzureDomeCloneEntity.this.m_269323_();
            // Starts beyond five blocks (25 = 5²) and keeps going until within three (9 = 3²); the
            // gap keeps it from starting and stopping every tick.
            return !AzureDomeCloneEntity.this.isDecoy() && AzureDomeCloneEntity.this.m_5448_() == null
                    && owner != null && AzureDomeCloneEntity.this.m_20280_(owner) > 25.0D;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity owner = AzureDomeCloneEntity.this.m_269323_();
            return AzureDomeCloneEntity.this.m_5448_() == null && owner != null
                    && AzureDomeCloneEntity.this.m_20280_(owner) > 9.0D;
        }

        @Override
        public void m_8037_() {
            LivingEntity owner = AzureDomeCloneEntity.this.m_269323_();
            if (owner == null) {
                return;
            }
            // More than 20 blocks away: teleport to the maker's side.
            if (AzureDomeCloneEntity.this.m_20280_(owner) > 400.0D) {
                Vec3 side = owner.m_20182_().m_82549_(
                        Vec3.m_82498_(0.0F, owner.m_146908_() + 90.0F).m_82490_(2.0D));
                AzureDomeCloneEntity.this.m_6021_(side.f_82479_, owner.m_20186_(), side.f_82481_);
                return;
            }
            AzureDomeCloneEntity.this.m_21573_().m_5624_(owner, 1.1D);
        }
    }
}

package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.ClientInput;
import com.elneren.wukong.item.RuyiJinguBangItem;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A clone made of a plucked hair. It leaps from its launch point to its landing
 * point, then follows and fights for its summoner until its time runs out.
 */
public class HairCloneEntity extends PathfinderMob implements OwnableEntity {

	/**
	 * Synced, so clients can tell the owner too, for picking and for the name.
	 */
	private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
			SynchedEntityData.m_135353_(HairCloneEntity.class, EntityDataSerializers.f_135041_);

	/** Where the leap begins, and the point it lands on. */
	private static final EntityDataAccessor<Vector3f> DATA_LAUNCH =
			SynchedEntityData.m_135353_(HairCloneEntity.class, EntityDataSerializers.f_268676_);
	private static final EntityDataAccessor<Vector3f> DATA_LAND =
			SynchedEntityData.m_135353_(HairCloneEntity.class, EntityDataSerializers.f_268676_);

	/** The tick the leap begins; -1 once it has landed. */
	private static final EntityDataAccessor<Integer> DATA_LEAP_AT =
			SynchedEntityData.m_135353_(HairCloneEntity.class, EntityDataSerializers.f_135028_);

	/** How long the leap takes, in ticks. */
	public static final int LEAP_TICKS = 10;
	/** How long the clone holds still after landing before it is released. */
	public static final int LANDING_TICKS = 8;

	private static final DustParticleOptions GOLDEN_FLASH =
			new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.3F), 1.5F);

	private static final double TELEPORT_DISTANCE = 16.0;
	private static final double LEASH_DISTANCE = 64.0;

	/** How long a pursuit may last before the clone gives the target up for a while. */
	private static final int GIVE_UP_TICKS = 100;
	/** How long it ignores a target it gave up on. */
	private static final int IGNORE_TICKS = 200;
	/** How long it leaves a target that is far from the summoner after teleporting back to him. */
	private static final int BACK_OFF_TICKS = 40;

	/**
	 * Until setup is called, the clone does not run out of time in practice.
	 */
	private int lifeTicks = Integer.MAX_VALUE;

	/** Only one clone of a cast plays the casting effects, so they are not repeated for each clone. */
	private boolean leadsTheCasting;

	/** How long each target has been chased without a hit. */
	private final Map<UUID, Integer> chaseTicks = new HashMap<>();
	/** Targets given up on, with the tick until which they are left alone. */
	private final Map<UUID, Integer> ignoredUntil = new HashMap<>();

	/**
	 * Ages of the clone at which the leading clone plays the pluck and the blow. castingEffects
	 * only runs while the clone is arriving, so both must come before its release, or they never
	 * play.
	 */
	public static final int PLUCK_TICK = 6;
	public static final int BLOW_TICK = 14;
	public static final int FIRST_LEAP = 16;
	public static final int LEAP_EVERY = 2;

	public HairCloneEntity(EntityType<? extends HairCloneEntity> type, Level level) {
		super(type, level);
		this.m_21441_(BlockPathTypes.WATER, -1.0F);
		// Copied gear never drops.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			m_21409_(slot, 0.0F);
		}
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 20.0)
				.m_22268_(Attributes.f_22279_, 0.33)
				.m_22268_(Attributes.f_22281_, 6.0)
				.m_22268_(Attributes.f_22277_, 32.0);
	}

	public void setup(Player owner, int lifeTicks, double maxHealth, double attackDamage) {
		f_19804_.m_135381_(DATA_OWNER, Optional.of(owner.m_20148_()));
		this.lifeTicks = lifeTicks;
		m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
		m_21153_((float) maxHealth);
		m_21051_(Attributes.f_22281_).m_22100_(attackDamage);
		dressLike(owner);
	}

	/**
	 * Wears what the summoner wears, and keeps up when he changes it.
	 */
	private void dressLike(Player owner) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			var worn = owner.m_6844_(slot);
			if (!sameLook(worn, m_6844_(slot))) {
				m_8061_(slot, copyOf(worn, slot));
			}
		}
	}

	/**
	 * Same item with the same tag, not counting damage and attribute modifiers.
	 */
	private static boolean sameLook(ItemStack a, ItemStack b) {
		if (!ItemStack.m_41656_(a, b)) {
			return false;
		}
		return lookTag(a).equals(lookTag(b));
	}

	private static CompoundTag lookTag(ItemStack stack) {
		// Damage and AttributeModifiers are both dropped from the comparison. The summoner's gear
		// wearing down is then not a change of look. Held copies always carry an empty modifier
		// list, so without this they would never match and would be copied again every 10 ticks.
		var tag = stack.m_41782_() ? stack.m_41783_().m_6426_() : new CompoundTag();
		tag.m_128473_("Damage");
		tag.m_128473_("AttributeModifiers");
		return tag;
	}

	/**
	 * A copy of the worn item. Held items lose their attribute modifiers, so the
	 * clone's own attack damage is what counts.
	 */
	private static ItemStack copyOf(ItemStack worn, EquipmentSlot slot) {
		var copy = worn.m_41777_();
		if (!copy.m_41619_() && slot.m_20743_() == EquipmentSlot.Type.HAND) {
			// An empty stack gets no tag, so an empty hand stays an empty hand.
			copy.m_41784_().m_128365_("AttributeModifiers", new ListTag());
		}
		return copy;
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.3, true));
		f_21345_.m_25352_(3, new FollowSummonerGoal(this, 1.2, 6.0F, 2.5F));
		f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
		f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

		f_21346_.m_25352_(1, new DefendSummonerGoal(this));
		f_21346_.m_25352_(2, new AssistSummonerGoal(this));
		f_21346_.m_25352_(3, new HurtByTargetGoal(this));
		// Only mobs that are after the summoner and within 16 blocks of him.
		f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Mob.class, 5, false, false,
				mob -> {
					var owner = m_269323_();
					return owner != null && mob instanceof Mob attacker
							&& attacker.m_5448_() == owner && mob.m_20280_(owner) <= 16.0 * 16.0;
				}));
	}

	/** Start the leap from {@code from} to {@code to} at tick {@code leapAt}. */
	public void leapIn(Vec3 from, Vec3 to, int leapAt, boolean leads) {
		f_19804_.m_135381_(DATA_LAUNCH, from.m_252839_());
		f_19804_.m_135381_(DATA_LAND, to.m_252839_());
		f_19804_.m_135381_(DATA_LEAP_AT, leapAt);
		leadsTheCasting = leads;

		float yaw = facing(from, to);
		m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0.0F);
		m_5616_(yaw);
		m_5618_(yaw);

		// Position and facing are set first; then the clone is frozen and crouched where it waits.
		settle(true);
	}

	/** Waiting, leaping or landing: anything before it has been released. */
	public boolean isArriving() {
		return f_19804_.m_135370_(DATA_LEAP_AT) >= 0;
	}

	/** Still waiting for its leap to begin. */
	public boolean isWaiting(float partialTick) {
		// The partial tick lets rendering switch from waiting to flying between ticks, not only on
		// whole ticks.
		return isArriving() && f_19797_ + partialTick < f_19804_.m_135370_(DATA_LEAP_AT);
	}

	/** How far through the leap this clone is, in {@code [0, 1]} while it is flying; 2 once it has been released. */
	public float leap(float partialTick) {
		if (!isArriving()) {
			return 2.0F;
		}
		// Negative while waiting, 0 to 1 in flight, and above 1 during the landing hold, up to 1.8
		// (LANDING_TICKS / LEAP_TICKS); the released value 2 sits above all of these. For example,
		// 5 ticks into the flight with a partial tick of 0.5 gives 0.55.
		return (f_19797_ + partialTick - f_19804_.m_135370_(DATA_LEAP_AT)) / LEAP_TICKS;
	}

	/** Ends the arrival and puts the clone down on its landing point. */
	public void land() {
		if (!isArriving()) {
			return;
		}

		var to = f_19804_.m_135370_(DATA_LAND);
		// The marker is synced, so clients stop moving the clone along the arc once it goes back
		// to -1.
		f_19804_.m_135381_(DATA_LEAP_AT, -1);
		m_6034_(to.x, to.y, to.z);

		settle(false);
	}

	/** Freezes the clone while {@code arriving}, and releases it afterwards. */
	private void settle(boolean arriving) {
		m_21557_(arriving);
		m_20242_(arriving);
		f_19794_ = arriving;
		m_20256_(Vec3.f_82478_);
		// Crouched while arriving.
		m_20124_(arriving ? Pose.CROUCHING : Pose.STANDING);
	}

	private static float facing(Vec3 from, Vec3 to) {
		var way = to.m_82546_(from);
		// The factor turns radians into degrees, and the 90 subtracted turns that angle into the
		// clone's yaw. Below the threshold the points are almost stacked and the angle means
		// nothing, so 0 is used.
		return way.m_165925_() < 1.0E-4 ? 0.0F : (float) (Mth.m_14136_(way.f_82481_, way.f_82479_) * 57.2957763671875) - 90.0F;
	}

	/** Somewhere along the arc at {@code progress} in {@code [0, 1]}. */
	private Vec3 inTheAir(float progress) {
		Vec3 from = new Vec3(f_19804_.m_135370_(DATA_LAUNCH));
		Vec3 to = new Vec3(f_19804_.m_135370_(DATA_LAND));
		// A parabola whose height grows with the distance covered.
		double height = 1.0 + from.m_82554_(to) * 0.25;
		// The added height is zero at progress 0 and 1, so the arc starts and ends exactly on the
		// two points, and peaks at progress 0.5 with the full height. For a leap of 8 blocks the
		// height is 3, and at progress 0.25 the clone is 3 × 4 × 0.25 × 0.75 = 2.25 above the
		// straight line.
		return from.m_165921_(to, progress).m_82520_(0.0, height * 4.0 * progress * (1.0 - progress), 0.0);
	}

	private void arriveTick() {
		int age = f_19797_;
		int leapAt = f_19804_.m_135370_(DATA_LEAP_AT);
		Vec3 from = new Vec3(f_19804_.m_135370_(DATA_LAUNCH));
		Vec3 to = new Vec3(f_19804_.m_135370_(DATA_LAND));

		// Face along the leap.
		float yaw = facing(from, to);
		m_146922_(yaw);
		m_5616_(yaw);
		m_5618_(yaw);
		m_20256_(Vec3.f_82478_);

		// Stays on the launch point until leapAt, follows the arc for LEAP_TICKS, then holds on
		// the landing point. Progress only reaches 0.9 here; the landing point itself comes from
		// the last branch.
		Vec3 at = age < leapAt ? from
				: age < leapAt + LEAP_TICKS ? inTheAir((age - leapAt) / (float) LEAP_TICKS) : to;
		m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

		if (m_9236_().f_46443_) {
			if (age >= leapAt && age < leapAt + LEAP_TICKS) {
				// A trail while in the air.
				m_9236_().m_7106_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.8, m_20189_(), 0.0, 0.02, 0.0);
				m_9236_().m_7106_(ParticleTypes.f_123759_, m_20208_(0.6), m_20186_() + f_19796_.m_188500_() * 1.4, m_20262_(0.6), 0.0, 0.0, 0.0);
			}
			return;
		}

		var level = (ServerLevel) m_9236_();

		// The casting effects depend on the clone's own age, and only one clone per cast plays
		// them.
		if (leadsTheCasting && m_269323_() instanceof Player owner) {
			castingEffects(level, owner, age);
		}

		if (age == leapAt) {
			level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 0.8, from.f_82481_, 8, 0.3, 0.3, 0.3, 0.05);
			level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS,
					0.5F, 1.6F + f_19796_.m_188501_() * 0.3F);
		} else if (age == leapAt + LEAP_TICKS) {
			// Landing burst.
			level.m_8767_(ParticleTypes.f_123759_, to.f_82479_, to.f_82480_ + 0.4, to.f_82481_, 14, 0.4, 0.3, 0.4, 0.04);
			level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + 0.9, to.f_82481_, 18, 0.45, 0.6, 0.45, 0.05);
			// A ring spreading over the ground.
			for (int i = 0; i < 12; i++) {
				double angle = i * 6.2831855F / 12.0F;
				// With a count of 0, the three offsets are the particle's direction and the last
				// value its speed, so the 12 particles fly outward at 30° steps.
				level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + 0.1, to.f_82481_, 0,
						Math.cos(angle), 0.0, Math.sin(angle), 0.15);
			}
			level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11937_, SoundSource.PLAYERS, 0.35F, 1.7F);
			level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_12276_, SoundSource.PLAYERS, 1.0F, 0.8F);
		} else if (age >= leapAt + LEAP_TICKS + LANDING_TICKS) {
			land();
		}
	}

	/**
	 * The summoner's cast, played by the leading clone: a sound as the hair is
	 * plucked, then the blow that scatters it.
	 */
	private void castingEffects(ServerLevel level, Player owner, int age) {
		if (age == PLUCK_TICK) {
			level.m_6263_(null, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(), SoundEvents.f_12344_, SoundSource.PLAYERS,
					0.7F, 1.8F);
			return;
		}
		if (age != BLOW_TICK) {
			return;
		}

		Vec3 look = owner.m_20154_();
		Vec3 mouth = owner.m_146892_().m_82549_(look.m_82490_(0.6)).m_82492_(0.0, 0.15, 0.0);

		// Blown out of the mouth along the look. The caster sees the burst start a
		// little further out, so it is not in his face.
		var hair = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42401_));
		for (ServerPlayer viewer : level.m_6907_()) {
			// Each viewer gets his own particles, so only the caster sees the burst start 1.2
			// further out. That makes it 1.8 ahead of his eyes and 0.15 below them.
			Vec3 start = viewer == owner ? mouth.m_82549_(look.m_82490_(1.2)) : mouth;
			for (int i = 0; i < 26; i++) {
				// Sideways spread is ±0.35. Vertical spread runs from -0.16 to 0.24, so the hairs
				// lean upward.
				Vec3 way = look.m_82520_((f_19796_.m_188500_() - 0.5) * 0.7, (f_19796_.m_188500_() - 0.4) * 0.4,
						(f_19796_.m_188500_() - 0.5) * 0.7);
				level.m_8624_(viewer, i % 3 == 0 ? ParticleTypes.f_123759_ : ParticleTypes.f_123796_, false,
						start.f_82479_, start.f_82480_, start.f_82481_, 0, way.f_82479_, way.f_82480_, way.f_82481_,
						0.25 + f_19796_.m_188500_() * 0.25);
				if (i % 2 == 0) {
					level.m_8624_(viewer, hair, false,
							start.f_82479_, start.f_82480_, start.f_82481_, 0, way.f_82479_, way.f_82480_ + 0.1, way.f_82481_,
							0.3 + f_19796_.m_188500_() * 0.2);
				}
			}
		}

		// On the ground in front of the caster.
		Vec3 ground = owner.m_20182_().m_82520_(look.f_82479_ * 1.5, 0.1, look.f_82481_ * 1.5);
		level.m_8767_(ParticleTypes.f_123777_, ground.f_82479_, ground.f_82480_, ground.f_82481_, 4, 0.8, 0.1, 0.8, 0.01);
		level.m_8767_(ParticleTypes.f_123759_, ground.f_82479_, ground.f_82480_, ground.f_82481_, 16, 1.0, 0.15, 1.0, 0.06);

		level.m_6263_(null, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(),
				SoundEvents.f_11893_, SoundSource.PLAYERS, 0.6F, 1.8F);
		level.m_6263_(null, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(),
				SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0F, 1.0F);
		level.m_6263_(null, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(),
				SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5F, 0.8F);
	}

	/**
	 * The client moves the clone along the arc itself from the synced launch, land and tick
	 * values. Position updates from the server would fight that, so they are dropped until
	 * release.
	 */
	@Override
	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		// While arriving, the clone follows its leap and ignores position updates.
		if (!isArriving()) {
			super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
		}
	}

	@Nullable
	@Override
	public UUID m_21805_() {
		return f_19804_.m_135370_(DATA_OWNER).orElse(null);
	}

	public boolean isOwnedBy(@Nullable Entity entity) {
		return entity != null && entity.m_20148_().equals(m_21805_());
	}

	/**
	 * Whether {@code entity} stands on the side this clone fights for: the
	 * summoner or anything else he owns.
	 */
	public boolean isOnSummonersSide(@Nullable Entity entity) {
		UUID owner = m_21805_();
		if (entity == null || owner == null) {
			return false;
		}
		if (entity.m_20148_().equals(owner)) {
			return true;
		}
		return entity instanceof OwnableEntity ownable && owner.equals(ownable.m_21805_());
	}

	/**
	 * The player behind an attacker: itself, or whoever summoned it if it is a
	 * clone. Other entities have none.
	 */
	@Nullable
	private static Player playerBehind(@Nullable Entity entity) {
		if (entity instanceof Player player) {
			return player;
		}
		// A clone's attack is judged as its summoner's, so the same rules between players apply to
		// clones.
		if (entity instanceof HairCloneEntity clone && clone.m_269323_() instanceof Player owner) {
			return owner;
		}
		return null;
	}

	/**
	 * Whether damage from {@code attacker} is ignored.
	 */
	public boolean isSparedBy(@Nullable Entity attacker) {
		if (isOnSummonersSide(attacker)) {
			return true;
		}
		Player player = playerBehind(attacker);
		// A player who may not harm the summoner may not harm his clones either.
		return player != null
				&& m_269323_() instanceof Player owner
				&& !player.m_7099_(owner);
	}

	/** Allied to the summoner and everything he owns. */
	@Override
	public boolean m_7307_(Entity entity) {
		return isOnSummonersSide(entity) || super.m_7307_(entity);
	}

	@Override
	public boolean m_6779_(LivingEntity target) {
		// The clone's own checks run before super's.
		if (isOnSummonersSide(target) || !target.m_5789_() || isIgnoring(target)) {
			return false;
		}
		if (!super.m_6779_(target)) {
			return false;
		}

		Player player = playerBehind(target);
		if (player != null) {
			// Players only when the config allows it and the summoner could harm them himself.
			return WukongConfig.CLONES_FIGHT_PLAYERS.get()
					&& m_269323_() instanceof ServerPlayer owner
					&& owner.m_7099_(player);
		}
		return true;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();

		// Keeps its gear in step with the summoner's.
		if (!m_9236_().f_46443_ && f_19797_ % 10 == 0 && !m_213877_() && m_269323_() instanceof Player owner) {
			dressLike(owner);
		}

		// Returns before the life countdown, so time spent arriving does not count against
		// lifeTicks. Only the server decides to vanish.
		if (isArriving() && !m_213877_()) {
			// A clone whose summoner is gone vanishes instead of staying frozen.
			LivingEntity owner = m_269323_();
			if (!m_9236_().f_46443_ && (owner == null || !owner.m_6084_() || owner.m_5833_())) {
				vanish();
				return;
			}
			arriveTick();
			return;
		}

		if (m_9236_().f_46443_) {
			// Idle sparks around the clone.
			if (f_19796_.m_188503_(4) == 0) {
				m_9236_().m_7106_(ParticleTypes.f_175829_, m_20208_(0.6), m_20186_() + 0.3 + f_19796_.m_188500_() * 1.4,
						m_20262_(0.6), 0.0, 0.02, 0.0);
			}
			staffFire();
			return;
		}

		if (m_213877_() || m_21224_()) {
			return;
		}

		LivingEntity owner = m_269323_();
		// lifeTicks is decremented first on every server tick, even when another test would also
		// end the clone. Distances are squared: 64 blocks is 4096.
		if (--lifeTicks <= 0 || owner == null || !owner.m_6084_() || owner.m_5833_() || m_20280_(owner) > 64.0 * 64.0) {
			vanish();
			return;
		}

		checkTarget(owner);
		pounce();
		if (followingSuit >= 0) {
			suitTick();
		}
	}

	/** Ticks since the clone set off in {@link #followSuit}, or `-1` if it is not leaping. */
	private int followingSuit = -1;

	/**
	 * Leaps towards {@code foe}, or towards {@code at} without one, and strikes
	 * around the spot where it lands.
	 */
	public void followSuit(@Nullable LivingEntity foe, Vec3 at) {
		if (isArriving() || m_213877_() || !m_6084_()) {
			return;
		}

		Vec3 aim = foe != null ? foe.m_20182_() : at;
		var flat = new Vec3(aim.f_82479_ - m_20185_(), 0.0, aim.f_82481_ - m_20189_());
		double distance = flat.m_82553_();

		// Too far away to leap at.
		if (distance > 24.0) {
			return;
		}

		// Directly overhead it leaps straight up rather than turning a zero-length way into a
		// direction. For example, at 5 blocks the sideways speed is 0.9 and the upward speed 0.7.
		// From about 9.2 blocks on, the sideways speed is capped at 1.4; from 20 blocks on, the
		// upward speed is capped at 1.0.
		Vec3 leap = distance < 1.0E-3 ? Vec3.f_82478_ : flat.m_82541_().m_82490_(Math.min(1.4, 0.3 + distance * 0.12));
		m_20334_(leap.f_82479_, 0.6 + Math.min(0.4, distance * 0.02), leap.f_82481_);
		f_19812_ = true;

		this.followingSuit = 0;
		if (foe != null) {
			m_6710_(foe);
		}
	}

	private void suitTick() {
		followingSuit++;
		if (!(m_9236_() instanceof ServerLevel level)) {
			return;
		}

		level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(), 2, 0.2, 0.3, 0.2, 0.01);

		// The first few ticks it may still be on the ground it leapt from; after
		// 40 ticks it strikes wherever it is.
		boolean grounded = m_20096_() && followingSuit > 3;
		if (!grounded && followingSuit < 40) {
			return;
		}

		followingSuit = -1;

		float damage = (float) m_21133_(Attributes.f_22281_) * 2.0F;
		// Only the current target and Enemy mobs are struck. Clones are never struck, even those
		// of another summoner.
		for (LivingEntity victim : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(2.5, 1.5, 2.5),
				v -> v != this && v.m_6084_() && !isOnSummonersSide(v) && !(v instanceof HairCloneEntity)
						&& (v == m_5448_() || v instanceof Enemy))) {
			victim.m_20254_(4);
			if (victim.m_6469_(m_269291_().m_269333_(this), damage)) {
				Vec3 away = victim.m_20182_().m_82546_(m_20182_());
				victim.m_147240_(0.8, -away.f_82479_, -away.f_82481_);
			}
		}
		level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(), 24, 1.0, 0.2, 1.0, 0.05);
		level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.2, m_20189_(), 6, 0.6, 0.1, 0.6, 0.0);
		level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.4F);
	}

	/**
	 * Client-side sparks along the staff, when the clone holds one.
	 */
	private void staffFire() {
		if (!(m_21205_().m_41720_() instanceof RuyiJinguBangItem)) {
			return;
		}
		if (f_19796_.m_188503_(2) != 0) {
			return;
		}

		// Relative to the body's facing, at the right hand.
		Vec3 forward = Vec3.m_82498_(0.0F, f_20883_);
		Vec3 side = Vec3.m_82498_(0.0F, f_20883_ + 90.0F);
		Vec3 hand = m_20182_().m_82520_(0.0, 0.95, 0.0).m_82549_(side.m_82490_(0.36)).m_82549_(forward.m_82490_(0.25));

		double along = (f_19796_.m_188500_() - 0.4) * 1.8;
		Vec3 at = hand.m_82549_(forward.m_82490_(along * 0.6)).m_82520_(0.0, along * 0.5, 0.0);

		m_9236_().m_7106_(f_19796_.m_188503_(3) == 0 ? ParticleTypes.f_175834_ : ParticleTypes.f_123744_,
				at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.01, 0.0);
	}

	/**
	 * Every 30 ticks, leaps at a target it can see that is between 3.5 and 10
	 * blocks away.
	 */
	private void pounce() {
		LivingEntity target = m_5448_();
		// Adding m_19879_() shifts each clone's 30-tick schedule by its own value.
		if (target == null || !m_20096_() || (f_19797_ + m_19879_()) % 30 != 0) {
			return;
		}

		var flat = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
		double distance = flat.m_82553_();
		if (distance < 3.5 || distance > 10.0 || !m_142582_(target)) {
			return;
		}

		// At 5 blocks the speed is 0.65; from about 8.5 blocks on, it is capped at 1.1.
		Vec3 leap = flat.m_82541_().m_82490_(Math.min(1.1, distance * 0.13));
		m_20334_(leap.f_82479_, 0.45, leap.f_82481_);
		f_19812_ = true;
		if (m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 6, 0.3, 0.05, 0.3, 0.02);
		}
	}

	/**
	 * Drops targets it may no longer attack, returns to a summoner that is too
	 * far away, and gives up on a chase that lasts too long.
	 */
	private void checkTarget(LivingEntity owner) {
		if (f_19797_ % 100 == 0) {
			// Only frees memory; isIgnoring compares the deadline itself, so an expired entry has
			// no effect even before it is pruned.
			ignoredUntil.values().removeIf(until -> until <= f_19797_);
		}
		// Clearing all counts at once just restarts every chase timer.
		if (chaseTicks.size() > 32) {
			// Keeps the map from growing without bound.
			chaseTicks.clear();
		}

		LivingEntity target = m_5448_();
		if (target == null) {
			return;
		}

		if (!m_6779_(target)) {
			m_6710_(null);
			return;
		}

		// The back-off only happens when the teleport succeeded; if no spot was found, the chase
		// goes on and keeps counting.
		if (m_20280_(owner) > 16.0 * 16.0 && leapTo(owner)) {
			// Back at the summoner's side: a target left far from him is let go for a while.
			if (target.m_20280_(owner) > 16.0 * 16.0) {
				ignore(target, BACK_OFF_TICKS);
			}
			return;
		}

		// Counts one per server tick while this is the target; a landed hit clears it. After 100
		// ticks without a hit the target is left alone for 200 ticks.
		int chased = chaseTicks.merge(target.m_20148_(), 1, Integer::sum);
		if (chased > GIVE_UP_TICKS) {
			ignore(target, IGNORE_TICKS);
		}
	}

	private void ignore(LivingEntity target, int ticks) {
		// Math::max keeps the later deadline, so a short back-off never cuts short a longer
		// ignore. For example, a target ignored until 700 that gets a 40-tick back-off at tick 520
		// stays ignored until 700.
		ignoredUntil.merge(target.m_20148_(), f_19797_ + ticks, Math::max);
		chaseTicks.remove(target.m_20148_());
		m_6710_(null);
	}

	private boolean isIgnoring(Entity target) {
		Integer until = ignoredUntil.get(target.m_20148_());
		return until != null && f_19797_ < until;
	}

	/** Puff away in a flare of gold. */
	public void vanish() {
		if (m_213877_()) {
			return;
		}
		if (m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20227_(0.5), m_20189_(), 10, 0.3, 0.5, 0.3, 0.02);
			level.m_8767_(GOLDEN_FLASH, m_20185_(), m_20227_(0.5), m_20189_(), 25, 0.4, 0.6, 0.4, 0.0);
			level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20227_(0.5), m_20189_(), 10, 0.2, 0.4, 0.2, 0.12);
			m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.8F, 1.6F);
			m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11937_, SoundSource.NEUTRAL, 0.3F, 1.8F);
		}
		m_146870_();
	}

	/** Vanishes instead of playing out its death. */
	@Override
	protected void m_6153_() {
		if (!m_9236_().f_46443_) {
			vanish();
		}
	}

	/**
	 * Takes no damage from those who spare it, and while arriving only damage
	 * of the tagged types.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Spared attackers are turned away even while arriving. Otherwise, while arriving, only
		// the tagged types get through to super.
		return !isSparedBy(source.m_7639_())
				&& (!isArriving() || source.m_269533_(DamageTypeTags.f_268738_))
				&& super.m_6469_(source, amount);
	}

	@Override
	public boolean m_7327_(Entity target) {
		// A hit restarts the give-up timer for this target.
		chaseTicks.remove(target.m_20148_());
		boolean hit = super.m_7327_(target);
		if (hit && m_9236_() instanceof ServerLevel level) {
			target.m_20254_(2);
			level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20227_(0.5), target.m_20189_(),
					8, 0.25, 0.4, 0.25, 0.03);
		}
		return hit;
	}

	@Override
	public boolean m_6087_() {
		// On the summoner's own client his clones cannot be picked, so they do not get in his way.
		boolean pickableHere = !m_9236_().f_46443_ || !ClientInput.isLocalPlayer(m_21805_());
		// The server never reaches ClientInput, because the first test already decides there.
		return super.m_6087_() && !isArriving() && pickableHere;
	}

	@Override
	public boolean m_142066_() {
		return !isArriving() && super.m_142066_();
	}

	@Override
	public boolean m_6094_() {
		return !isArriving() && super.m_6094_();
	}

	@Override
	protected void m_21268_(@Nullable LivingEntity killer) {
	}

	/** A clone cannot ride. */
	@Override
	protected boolean m_7341_(Entity vehicle) {
		return false;
	}

	@Override
	public boolean m_6785_(double distance) {
		return false;
	}

	@Override
	public boolean m_6573_(Player player) {
		return false;
	}

	@Override
	public boolean m_6149_() {
		return false;
	}

	@Override
	protected boolean m_6125_() {
		return false;
	}

	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		return false;
	}

	@Override
	public Component m_7755_() {
		LivingEntity owner = m_269323_();
		return owner != null
				? Component.m_237110_("entity.wukong.hair_clone.of", owner.m_7755_())
				: super.m_7755_();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(DATA_OWNER, Optional.empty());
		f_19804_.m_135372_(DATA_LAUNCH, new Vector3f());
		f_19804_.m_135372_(DATA_LAND, new Vector3f());
		// A clone that never got leapIn starts released, with -1 as the marker.
		f_19804_.m_135372_(DATA_LEAP_AT, -1);
	}

	// region goals

	private static class FollowSummonerGoal extends Goal {

		private final HairCloneEntity clone;
		private final double speed;
		private final float startDistance;
		private final float stopDistance;

		@Nullable
		private LivingEntity owner;
		private int timeToRecalcPath;

		FollowSummonerGoal(HairCloneEntity clone, double speed, float startDistance, float stopDistance) {
			this.clone = clone;
			this.speed = speed;
			this.startDistance = startDistance;
			this.stopDistance = stopDistance;
			m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity summoner = clone.m_269323_();
			// Distances are squared: the goal starts beyond 6 blocks and, by m_8045_, stops within
			// 2.5 blocks or once the path is done. Having a target always ends it.
			if (summoner == null || summoner.m_5833_() || clone.m_5448_() != null || clone.m_20280_(summoner) < (double) (startDistance * startDistance)) {
				return false;
			}
			owner = summoner;
			return true;
		}

		@Override
		public boolean m_8045_() {
			return owner != null && owner.m_6084_() && clone.m_5448_() == null
					&& !clone.m_21573_().m_26571_()
					&& clone.m_20280_(owner) > (double) (stopDistance * stopDistance);
		}

		@Override
		public void m_8056_() {
			timeToRecalcPath = 0;
		}

		@Override
		public void m_8041_() {
			owner = null;
			clone.m_21573_().m_26573_();
		}

		@Override
		public void m_8037_() {
			if (owner == null) {
				return;
			}

			clone.m_21563_().m_24960_(owner, 10.0F, clone.m_8132_());
			if (--timeToRecalcPath > 0) {
				return;
			}
			timeToRecalcPath = m_183277_(10);

			// Too far to walk: teleport next to the summoner if there is room.
			if (clone.m_20280_(owner) >= 16.0 * 16.0 && clone.leapTo(owner)) {
				return;
			}
			clone.m_21573_().m_5624_(owner, speed);
		}
	}

	/**
	 * Targets whatever the summoner has recently hit.
	 */
	private static class AssistSummonerGoal extends TargetGoal {

		private static final int RECENT_TICKS = 100;

		private final HairCloneEntity clone;

		private int timestamp;
		@Nullable
		private LivingEntity victim;

		AssistSummonerGoal(HairCloneEntity clone) {
			super(clone, false);
			this.clone = clone;
			m_7021_(EnumSet.of(Goal.Flag.TARGET));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity summoner = clone.m_269323_();
			if (summoner == null) {
				return false;
			}
			victim = summoner.m_21214_();
			int hitAt = summoner.m_21215_();
			// Comparing with timestamp keeps the same hit from being taken up twice. The hit must
			// also be within 100 ticks of the summoner's own age.
			return hitAt != timestamp && summoner.f_19797_ - hitAt <= RECENT_TICKS && victim != null && m_26150_(victim, TargetingConditions.f_26872_);
		}

		@Override
		public boolean m_8045_() {
			LivingEntity summoner = clone.m_269323_();
			if (summoner != null && summoner.m_21215_() != timestamp) {
				LivingEntity newVictim = summoner.m_21214_();
				// Yields once the summoner has hit someone new who can be targeted, so the clone
				// switches to the newer victim.
				if (newVictim != null && newVictim != clone.m_5448_() && m_26150_(newVictim, TargetingConditions.f_26872_)) {
					return false;
				}
			}
			return super.m_8045_();
		}

		@Override
		public void m_8056_() {
			clone.m_6710_(victim);
			LivingEntity summoner = clone.m_269323_();
			if (summoner != null) {
				timestamp = summoner.m_21215_();
			}
			super.m_8056_();
		}
	}

	/**
	 * Targets whatever last hurt the summoner.
	 */
	private static class DefendSummonerGoal extends TargetGoal {

		private final HairCloneEntity clone;

		private int timestamp;
		@Nullable
		private LivingEntity attacker;

		DefendSummonerGoal(HairCloneEntity clone) {
			super(clone, false);
			this.clone = clone;
			m_7021_(EnumSet.of(Goal.Flag.TARGET));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity summoner = clone.m_269323_();
			if (summoner == null) {
				return false;
			}
			attacker = summoner.m_21188_();
			// Unlike the assist goal, there is no time limit: any new hurt time counts.
			return summoner.m_21213_() != timestamp && attacker != null && m_26150_(attacker, TargetingConditions.f_26872_);

		}

		@Override
		public boolean m_8045_() {
			LivingEntity summoner = clone.m_269323_();
			if (summoner != null && summoner.m_21213_() != timestamp) {
				LivingEntity newVictim = summoner.m_21188_();
				if (newVictim != null && newVictim != clone.m_5448_() && m_26150_(newVictim, TargetingConditions.f_26872_)) {
					return false;
				}
			}
			return super.m_8045_();
		}

		@Override
		public void m_8056_() {
			clone.m_6710_(attacker);
			LivingEntity summoner = clone.m_269323_();
			if (summoner != null) {
				timestamp = summoner.m_21213_();
			}
			super.m_8056_();
		}
	}

	// endregion

	/** Teleports to a free, walkable spot next to {@code owner}; false if none was found. */
	boolean leapTo(LivingEntity owner) {
		BlockPos base = owner.m_20183_();
		for (int attempt = 0; attempt < 10; attempt++) {
			int dx = f_19796_.m_188503_(5) - 2;
			int dz = f_19796_.m_188503_(5) - 2;
			// Offsets run from -2 to 2; the summoner's own column is skipped.
			if (Math.abs(dx) < 1 && Math.abs(dz) < 1) {
				continue;
			}
			// Tries one block up first, then level, then one down.
			for (int dy = 1; dy >= -1; dy--) {
				BlockPos pos = base.m_7918_(dx, dy, dz);
				double x = pos.m_123341_() + 0.5;
				double z = pos.m_123343_() + 0.5;
				if (WalkNodeEvaluator.m_77604_(m_9236_(), pos.m_122032_()) == BlockPathTypes.WALKABLE
						&& m_9236_().m_45756_(this, m_6972_(m_20089_()).m_20384_(x, pos.m_123342_(), z))) {
					m_7678_(x, pos.m_123342_(), z, m_146908_(), m_146909_());
					m_21573_().m_26573_();
					return true;
				}
			}
		}
		return false;
	}

}

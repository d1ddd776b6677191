package com.elneren.wukong.boss.fengtail;

import com.elneren.wukong.entity.SomersaultCloudEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Feng Tail boss. He leaps between landing spots around his home; a player
 * who climbs onto him must grab on, hold through a number of leaps and then
 * hold through a burning until he is tamed and leaves.
 *
 * The body pose comes from {@link FengTailMotion}, and the rider's seat is
 * derived from it, so the rider moves with the body.
 */
public class FengTailEntity extends ChapterBossEntity {

    /** Hitbox size. */
    public static final float WIDTH = 6.0F;
    public static final float HEIGHT = 5.5F;

    /** Height of the rider's seat on the head. */
    public static final double HEAD_TOP = 6;

    /** How far forward the rider sits at rest, and while the hands are busy. */
    public static final double SEAT_FORWARD = 3.5;
    public static final double GRIP_FORWARD = 3.8;

    public static final double SOCKET_SIDE = 1;
    public static final double SOCKET_UP = 5.6;
    public static final double SOCKET_FORWARD = 6;

    // --- his stages ------------------------------------------------------

    /** Awake and roaming between landing spots. */
    public static final int ROAMING = 0;

    /** A rider is on him, not yet holding on. */
    public static final int MOUNTED = 1;

    /** Leaping with the rider; the clutch challenge is live. */
    public static final int CLUTCHING = 2;

    /** The leaps are done; waiting for the rider to start the pull. */
    public static final int WORN_OUT = 3;

    /** The rider holds on while being burned. */
    public static final int PULLING = 4;

    /** The challenge is won. */
    public static final int DONE = 5;

    /** Persistent-data key holding the game time of the last release, for fall protection. */
    public static final String SAFE_FALL = "wukong.fengTailSafeFall";

    /** Ticks without jump held before it counts as letting go. */
    public static final int RELEASE_GRACE = 3;

    /** Ticks the first grab waits for the rider to start holding. */
    public static final int FIRST_HOLD_WAIT = 60;

    /** Ticks in the worn-out stage before a jump press starts the pull. */
    public static final int STAND_BREAK = 30;

    /** Range of players credited with the defeat. */
    public static final double DEFEAT_WITNESS = 64.0;

    /** How long the departure flight takes. */
    public static final int DEPARTURE_TICKS = 60;

    // --- synced state ----------------------------------------------------

    private static final EntityDataAccessor<Integer> DATA_STAGE = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135028_);

    /** 1.0 is a fresh grip, 0 lets him throw you. */
    private static final EntityDataAccessor<Float> DATA_GRIP = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135029_);

    /** The grip the clutch started with; taken from the rider's hunger when configured. */
    private static final EntityDataAccessor<Float> DATA_GRIP_MAX = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135029_);

    /** Leaps survived during the clutch. */
    private static final EntityDataAccessor<Integer> DATA_LEAPS = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135028_);

    /** Burns taken during the pull. */
    private static final EntityDataAccessor<Integer> DATA_BURNS = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135028_);

    /**
     * The goals, packed as {@code leaps * 1000 + burns}. Synced because the
     * server's config decides them.
     */
    private static final EntityDataAccessor<Integer> DATA_GOALS = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135028_);

    /** Whether the rider is holding jump. */
    private static final EntityDataAccessor<Boolean> DATA_HOLDING = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135035_);

    /** 0 to 1, how much fire he is showing. */
    private static final EntityDataAccessor<Float> DATA_HEAT = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135029_);

    /** Length of the flight in progress, so every client flies it the same way. */
    private static final EntityDataAccessor<Integer> DATA_FLIGHT = SynchedEntityData.m_135353_(FengTailEntity.class,
            EntityDataSerializers.f_135028_);

    // --- server-side bookkeeping ----------------------------------------

    /** LivingEntity's jumping flag, looked up once. */
    @Nullable
    private static Field jumpingField;
    private static boolean lookedForJumping;

    /** Centre of the landing spots, where he spawned. */
    @Nullable
    private Vec3 home;
    private final List<Vec3> spots = new ArrayList<>();
    private boolean spotsFound;
    /**
     * Starts at -1 so the first nextSpot returns spot 0.
     */
    private int spotIndex = -1;

    /** Where this flight is taking him. */
    private Vec3 flightTarget = Vec3.f_82478_;

    /** Ticks rested, and how long to rest before leaping again. */
    private int restTicks;
    private int restLength;

    /** Jump-key memory, to see a fresh press rather than a held one. */
    private boolean jumpWasDown;
    private boolean keySeenUp;

    /** Shift-key memory; it must have been up once, so holding it through the grab is not a dismount. */
    private boolean shiftSeenUp;

    /** The defeat is done and he is leaving. */
    private boolean departing;

    /** Ticks since the rider last held jump. */
    private int releasedTicks;

    /** Set once the challenge is won. */
    private boolean tamed;

    /** True while he is putting the rider down himself, so the dismount is allowed. */
    private boolean releasing;
    @Nullable
    private Vec3 releaseTo;

    private int promptTicks;

    /** Where the current action changed, and the pose it changed from. */
    private int seenSerial = Integer.MIN_VALUE;
    /**
     * MIN_VALUE makes the first tick always count as a new action.
     */
    private float[] motionFrom = FengTailMotion.REST;
    private float[] lastMotion = FengTailMotion.REST;

    public FengTailEntity(EntityType<? extends FengTailEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        // Also the experience he drops when tamed.
        this.f_21364_ = 200;
        this.restLength = 40;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600)
                .m_22268_(Attributes.f_22281_, 1)
                .m_22268_(Attributes.f_22284_, 10)
                .m_22268_(Attributes.f_22278_, 1)
                .m_22268_(Attributes.f_22277_, 64)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    @Override
    protected double configuredHealth() {
        return 600.0;
    }

    @Override
    protected double configuredDamage() {
        return 1.0;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STAGE, ROAMING);
        this.f_19804_.m_135372_(DATA_GRIP, 1.0F);
        this.f_19804_.m_135372_(DATA_GRIP_MAX, 1.0F);
        this.f_19804_.m_135372_(DATA_LEAPS, 0);
        this.f_19804_.m_135372_(DATA_BURNS, 0);
        // 3050 unpacks as 3 leaps and 50 burns. Burns are capped at 999 when packed, so they can
        // never spill into the leaps part.
        this.f_19804_.m_135372_(DATA_GOALS, 3050);
        this.f_19804_.m_135372_(DATA_HOLDING, false);
        this.f_19804_.m_135372_(DATA_HEAT, 0.0F);
        this.f_19804_.m_135372_(DATA_FLIGHT, FengTailActions.LENGTH[2]);
    }

    // --- accessors -------------------------------------------------------

    public int stage() {
        return this.f_19804_.m_135370_(DATA_STAGE);
    }

    public float grip() {
        return this.f_19804_.m_135370_(DATA_GRIP);
    }

    public float gripMax() {
        return this.f_19804_.m_135370_(DATA_GRIP_MAX);
    }

    public int leaps() {
        return this.f_19804_.m_135370_(DATA_LEAPS);
    }

    public int burns() {
        return this.f_19804_.m_135370_(DATA_BURNS);
    }

    /**
     * The goals are packed as leaps * 1000 + burns. Division recovers the leaps and the remainder
     * (next method) recovers the burns.
     */
    public int leapsNeeded() {
        return this.f_19804_.m_135370_(DATA_GOALS) / 1000;
    }

    public int burnsNeeded() {
        return this.f_19804_.m_135370_(DATA_GOALS) % 1000;
    }

    public boolean isHolding() {
        return this.f_19804_.m_135370_(DATA_HOLDING);
    }

    public float heat() {
        return this.f_19804_.m_135370_(DATA_HEAT);
    }

    public int flightTicks() {
        return this.f_19804_.m_135370_(DATA_FLIGHT);
    }

    public boolean isTamed() {
        return this.tamed;
    }

    /**
     * An unmodifiable copy, so callers cannot change his landing spots.
     */
    public List<Vec3> landingSpots() {
        return List.copyOf(this.spots);
    }

    /** Whether the rider's hands are on him, which also blocks dismounting. */
    public boolean handsBusy() {
        int stage = stage();
        int action = getAction();
        return stage == CLUTCHING || stage == PULLING || stage == DONE
                || action == 5 || action == 10;
    }

    /** The rider, if it is a server player. */
    @Nullable
    public ServerPlayer rider() {
        return this.m_146895_() instanceof ServerPlayer player ? player : null;
    }

    @Nullable
    public Player riderPlayer() {
        return this.m_146895_() instanceof Player player ? player : null;
    }

    // --- the body the action tables describe -----------------------------

    /** Current body motion, blended from the pose the action started in. */
    public float[] motion(float partialTick) {
        float age = actionAge(partialTick);
        float[] raw = FengTailMotion.raw(getAction(), age, flightTicks());
        return FengTailMotion.blend(motionFrom, raw, age);
    }

    /**
     * Where the rider is placed this frame, following the animated head.
     * While the hands are busy the seat sits a little further forward.
     */
    public Vec3 seat(float partialTick) {
        float[] pose = motion(partialTick);
        double forward = handsBusy() ? GRIP_FORWARD : SEAT_FORWARD;
        double[] p = FengTailMotion.apply(pose, 0, HEAD_TOP, forward);
        return bodyPoint(p[0], p[1], p[2]);
    }

    /** Where a point on the body has moved to this frame, in world space. */
    public Vec3 movedPoint(double left, double up, double forward, float partialTick) {
        double[] p = FengTailMotion.apply(motion(partialTick), left, up, forward);
        return bodyPoint(p[0], p[1], p[2]);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A new action blends from the pose the old one was in rather than
        // snapping to where the new one starts.
        if (getActionSerial() != this.seenSerial) {
            this.seenSerial = getActionSerial();
            // Must read lastMotion before it is overwritten below. That way the new action blends
            // from the pose of the previous tick.
            this.motionFrom = this.lastMotion;
        }
        this.lastMotion = motion(0.0F);
        // Keep the rider on the seat every tick on the server.
        if (!m_9236_().f_46443_ && m_6084_()) {
            positionRiderNow();
        }
    }

    // --- lifecycle --------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        data = super.m_6518_(level, difficulty, reason, data, tag);
        this.home = this.m_20182_();
        this.m_5496_(SoundEvents.f_12419_, 2.5F, 0.55F);
        return data;
    }

    @Override
    protected void m_8099_() {
        // No goals; he is driven by the action loop.
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        return false;
    }

    /** No action of his can be hit. */
    @Override
    protected boolean isUntouchableAction(int action) {
        return true;
    }

    @Override
    protected boolean dropsRelicNow() {
        return false;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // He pushes nothing.
    }

    @Override
    public boolean m_6087_() {
        return this.m_20197_().isEmpty() && super.m_6087_();
    }

    public boolean m_20152_() {
        return false;
    }

    /** The culling box reaches up over the head. */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(5.0, 0.0, 5.0).m_82363_(0.0, 14.0, 0.0);
    }

    // --- the run loop -----------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel level = (ServerLevel) this.m_9236_();

        run(level);

        this.bossEvent.m_142711_(progress());
    }

    /** The boss bar: the leaps take the first half, the burns the second. */
    public float progress() {
        float leapsShare = 0.5F / Math.max(1, leapsNeeded());
        return switch (stage()) {
            case CLUTCHING -> 1.0F - leaps() * leapsShare;
            case WORN_OUT -> 0.5F;
            // Each goal is floored at 1, so a goal of 0 never divides by zero. Example: 3 leaps
            // gives a share of 0.5 / 3 ≈ 0.167, so after 2 leaps the bar shows 0.667. With 50
            // burns needed and 25 taken, the bar shows 0.25.
            case PULLING -> 0.5F * (1.0F - (float) burns() / Math.max(1, burnsNeeded()));
            case DONE -> 0.0F;
            default -> 1.0F;
        };
    }

    private void run(ServerLevel level) {
        // Only reached with action 0 after a load, because load restarts the rest action. A boss
        // saved mid-departure is therefore removed on his first tick back.
        if (this.departing && getAction() == 0) {
            this.m_146870_();
            return;
        }

        if (this.home == null) this.home = this.m_20182_();
        if (!this.spotsFound) findSpots(level);
        // The goals come from the server's config and are synced for the HUD.
        this.f_19804_.m_135381_(DATA_GOALS,
                FengTailConfig.leaps() * 1000 + Math.min(999, FengTailConfig.burnTicks()));

        int action = getAction();
        ServerPlayer rider = rider();
        if (rider != null && !rider.m_6084_()) {
            letGo(rider, Release.GROUND);
            rider = null;
        }

        // A rider while roaming is only allowed during the throw.
        int stage = stage();
        if (rider != null && stage == ROAMING && action != 10) {
            letGo(rider, Release.GROUND);
            rider = null;
        }
        if (rider == null && stage != ROAMING && stage != DONE) {
            lost();
            action = getAction(); // lost() may have changed what he is doing.
        }

        boolean holding = rider != null && jumping(rider);

        // Counts up from the last tick jump was held; it is 0 on any tick it is held.
        this.releasedTicks = holding ? 0 : this.releasedTicks + 1;
        this.f_19804_.m_135381_(DATA_HOLDING, holding);

        // Keys must be seen up once before a press or a dismount counts.
        if (rider != null) {
            // Once seen up, the flag stays set until the next mount clears it.
            this.keySeenUp |= !holding;
            this.shiftSeenUp |= !rider.m_6144_();
        }

        tickHeat();
        if (rider != null) prompt(rider);

        // The clutch is checked before the action advances.
        if (stage() == CLUTCHING && rider != null && clutchCheck(rider, action, holding)) {
            // Still recorded on the early return, so the next tick compares against this tick's
            // jump state.
            rememberKey();
            return;
        }

        // stageTime and actionTicks advance only when the clutch check did not end the tick. A
        // failed clutch starts its own action and so skips this advance.
        int t = this.stageTime++;
        if (--this.actionTicks > 0) {
            whileActing(level, getAction(), rider, t);
        } else {
            finishAction(level, getAction(), rider);
        }
        rememberKey();
    }

    private void rememberKey() {
        ServerPlayer now = rider();
        this.jumpWasDown = now != null && jumping(now);
    }

    /**
     * The clutch: holding drains the grip, and running out of grip or
     * letting go fails it. The first take-off waits a while for the rider
     * to start holding.
     */
    private boolean clutchCheck(ServerPlayer rider, int action, boolean holding) {
        if (holding) {
            this.f_19804_.m_135381_(DATA_GRIP, Math.max(0, grip() - FengTailConfig.gripDrain()));
        }

        boolean taking = action == 6 && leaps() == 0;

        // While the rider has not started holding, keeping at least 2 ticks left means the coming
        // decrement cannot finish the first take-off. This holds for up to FIRST_HOLD_WAIT ticks
        // of the stage.
        if (taking && !holding && stageTime < FIRST_HOLD_WAIT) {
            // Hold the first take-off until the rider starts holding.
            this.actionTicks = Math.max(this.actionTicks, 2);
        }

        if (grip() <= 0) {
            fail(rider, "message.wukong.feng_tail_general.grip_gone");
            return true;
        }
        // Letting go fails only once more than RELEASE_GRACE ticks have passed without jump, that
        // is 4 ticks with the default of 3. The waiting first take-off is exempt.
        if (!taking && this.releasedTicks > RELEASE_GRACE) {
            fail(rider, "message.wukong.feng_tail_general.let_go");
            return true;
        }
        return false;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        ServerPlayer rider = rider();

        switch (action) {
            case 0 -> { // resting
                still();
                this.restTicks++;

                if (stage() == ROAMING) {
                    if (tryMount(level)) return;

                    if (this.f_19796_.m_188503_(140) == 0)
                        this.m_5496_(SoundEvents.f_12419_, 2.5F, 0.5F + this.f_19796_.m_188501_() * 0.15F);

                    if (this.restTicks >= this.restLength && !this.spots.isEmpty()) {
                        // He leaps only when a player is within 48 blocks; otherwise he keeps
                        // resting.
                        if (playerNear(level, 48.0)) leapTo(nextSpot(), false);
                    }
                }
            }

            case 1, 6 -> { // take-off
                still();
                if (t == 0) this.m_5496_(SoundEvents.f_12421_, 2.0F, 0.45F);
            }

            case 2, 7 -> { // in flight
                followArc(t);
                if (t == 0) {
                    this.m_5496_(SoundEvents.f_144167_, 3.0F, 0.5F);
                    dustBurst(level, this.m_20182_(), 3.0);
                }
                if (t % 4 == 0)
                    this.m_5496_(SoundEvents.f_11893_, 1.2F, 1.6F + this.f_19796_.m_188501_() * 0.2F);
            }

            case 3, 8 -> { // landing
                still();
                if (t == 0) landed(level);

                // Players can be picked up while he lands, from the fifth landing tick on.
                if (action == 3 && t >= 4 && stage() == ROAMING)
                    tryMount(level);
            }

            case 4 -> { // waiting for the rider to grab on
                still();
                // A grab needs jump seen up since the mount and pressed this tick, not carried
                // over from the previous one.
                if (rider != null && this.keySeenUp && jumping(rider) && !this.jumpWasDown)
                    start(5, FengTailActions.LENGTH[5]);
            }

            case 5 -> { // the grab
                still();
                if (t == 7) {
                    this.m_5496_(SoundEvents.f_12421_, 2.5F, 0.5F);
                    this.m_5496_(SoundEvents.f_11678_, 1.5F, 0.7F);
                }
            }

            case 9 -> { // between leaps
                still();
                if (t % 7 == 0)
                    this.m_5496_(SoundEvents.f_12421_, 2.0F, 0.45F + this.f_19796_.m_188501_() * 0.1F);
            }

            case 10 -> { // throwing the rider off
                still();
                if (t == 0) this.m_5496_(SoundEvents.f_12421_, 3.0F, 0.4F);
                if (t == 5 && rider != null) letGo(rider, Release.FLING);
            }

            case 11 -> { // worn out, waiting for the pull
                still();
                // The pull needs a fresh press, and only after STAND_BREAK ticks of the worn-out
                // wait.
                if (rider != null && jumping(rider) && !this.jumpWasDown && t >= STAND_BREAK) {
                    this.f_19804_.m_135381_(DATA_STAGE, PULLING);
                    this.f_19804_.m_135381_(DATA_BURNS, 0);
                    // An action length of 2^30 ticks, so in practice this action ends only when
                    // another one replaces it.
                    start(12, 1073741824);
                    ignite(level);
                }
            }

            case 12 -> { // the burning
                still();
                if (rider == null) return;

                // Letting go drops back to the worn-out wait.
                if (this.releasedTicks > RELEASE_GRACE) {
                    this.f_19804_.m_135381_(DATA_STAGE, WORN_OUT);
                    this.f_19804_.m_135381_(DATA_BURNS, 0);
                    start(11, 1073741824);
                    rider.m_5661_(Component.m_237110_("message.wukong.feng_tail_general.pull_again",
                                    Component.m_237117_("key.jump"))
                            .m_130940_(ChatFormatting.GOLD), true);
                    return;
                }

                if (t % 10 == 0) this.m_5496_(SoundEvents.f_11936_, 2.0F, 0.8F);

                int every = FengTailConfig.burnEvery();
                // Burns land on the last tick of each period. With every = 20 that is t = 19, 39,
                // 59 and so on. burnEvery must be positive; zero would throw on the modulo.
                if (t % every == every - 1) {
                    burn(level, rider);
                    // If the burn killed the rider, nothing more is counted. The next run tick
                    // sees the dead rider and lets go.
                    if (!rider.m_6084_()) return;

                    this.f_19804_.m_135381_(DATA_BURNS, burns() + 1);

                    // With a burn goal of 0, the first burn already finishes the challenge.
                    if (burns() >= burnsNeeded()) {
                        this.f_19804_.m_135381_(DATA_STAGE, DONE);
                        start(13, FengTailActions.LENGTH[13]);
                    }
                }
            }

            case 13 -> { // the finish
                still();
                if (t == 0) {
                    this.m_5496_(SoundEvents.f_11705_, 3.0F, 0.5F);
                    this.m_5496_(SoundEvents.f_11874_, 3.0F, 0.6F);
                }
                if (t % 10 == 5) this.m_5496_(SoundEvents.f_11936_, 2.5F, 0.6F);
                // The rider is set down partway through the finish, before the action ends and
                // tamed runs.
                if (t == 30 && rider != null) letGo(rider, Release.SET_DOWN);
                if (t == 36) this.m_5496_(SoundEvents.f_12419_, 3.0F, 0.45F);
            }

            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        ServerPlayer rider = rider();

        switch (action) {
            case 1, 6 -> {
                if (this.departing) {
                    launchAway();
                } else if (action == 6 && stage() == CLUTCHING) {
                    // Ridden leaps skip ahead 3 spots after an even number of leaps and 2 after an
                    // odd one. spotAfter limits the skip so that a ring of two or more spots never
                    // lands him where he took off.
                    launch(spotAfter(leaps() % 2 == 0 ? 3 : 2), true);
                } else {
                    launch(this.flightTarget, false);
                }
            }

            case 2, 7 -> {
                if (this.departing) { m_146870_(); return; }
                arrive();
                // A ridden flight ends in the ridden landing (8) only while still clutching. A
                // failure in mid-air resets the stage, so he lands as an ordinary landing instead.
                start(action == 7 && stage() == CLUTCHING ? 8 : 3,
                        action == 7 && stage() == CLUTCHING
                                ? FengTailActions.LENGTH[8]
                                : FengTailActions.LENGTH[3]);
            }

            case 3 -> idle();

            case 4 -> {
                if (rider != null) fail(rider, "message.wukong.feng_tail_general.shaken_off");
                else idle();
            }

            case 5 -> {
                if (rider == null) {
                    lost();
                    return;
                }
                // The grip can be taken from the rider's hunger bar.
                float max = FengTailConfig.gripFromHunger()
                        ? Mth.m_14036_(rider.m_36324_().m_38702_() / 20.0F, 0.05F, 1.0F)
                        : 1.0F;
                // With hunger enabled, the grip is the hunger value over 20, clamped to 0.05..1.
                // Example: 10 gives 0.5, and 0 gives 0.05, so the clutch never starts with no grip
                // at all.
                this.f_19804_.m_135381_(DATA_GRIP_MAX, max);
                this.f_19804_.m_135381_(DATA_GRIP, max);
                this.f_19804_.m_135381_(DATA_LEAPS, 0);
                this.f_19804_.m_135381_(DATA_STAGE, CLUTCHING);

                start(6, FengTailActions.LENGTH[6]);
            }

            case 8 -> {
                if (stage() != CLUTCHING) {
                    idle();
                    return;
                }
                this.f_19804_.m_135381_(DATA_LEAPS, leaps() + 1);
                // On reaching the leap goal the grip is refilled to the clutch's starting grip
                // before the pull.
                if (leaps() >= leapsNeeded()) {
                    this.f_19804_.m_135381_(DATA_STAGE, WORN_OUT);
                    // The pull starts from a full grip.
                    this.f_19804_.m_135381_(DATA_GRIP, gripMax());
                    start(11, 1073741824);
                    if (rider != null)
                        rider.m_5661_(Component.m_237110_("message.wukong.feng_tail_general.worn_out",
                                        Component.m_237117_("key.jump"))
                                .m_130940_(ChatFormatting.GOLD), false);
                } else {
                    start(9, FengTailActions.LENGTH[9]);
                }
            }

            case 9 -> start(6, FengTailActions.LENGTH[6]);

            case 10 -> {
                if (rider != null) letGo(rider, Release.FLING);
                leapTo(nextSpot(), false);
            }

            case 13 -> tamed(level);

            // Any other finished action restarts itself. Looping actions, and actions with a
            // length of zero or less, restart with the 2^30-tick length.
            default -> start(action,
                    FengTailActions.LENGTH[action] <= 0
                            ? 1073741824
                            : (FengTailActions.loops(action) ? 1073741824 : FengTailActions.LENGTH[action]));
        }
    }

    private void idle() {
        this.restTicks = 0;
        this.restLength = FengTailConfig.restTicks();
        start(0, 1073741824);
    }

    // --- movement ---------------------------------------------------------

    private Vec3 nextSpot() {
        if (this.spots.isEmpty()) return this.m_20182_();
        this.spotIndex = (this.spotIndex + 1) % this.spots.size();
        return this.spots.get(this.spotIndex);
    }

    private void leapTo(Vec3 to, boolean ridden) {
        this.flightTarget = to;
        faceTowards(to);
        start(ridden ? 6 : 1, FengTailActions.LENGTH[ridden ? 6 : 1]);
    }

    private Vec3 spotAfter(int steps) {
        if (this.spots.isEmpty()) return this.m_20182_();
        int limit = Math.max(1, this.spots.size() - 1);
        // The step is capped at size - 1. Example: 5 spots, index 4, step 3 gives floorMod(7, 5) =
        // 2. With a single spot, the same spot is returned.
        this.spotIndex = Math.floorMod(this.spotIndex + Math.min(steps, limit), this.spots.size());
        return this.spots.get(this.spotIndex);
    }

    /** Flown along an arc by {@link #followArc}; ridden flights are longer and higher. */
    private void launch(Vec3 to, boolean ridden) {
        this.flightTarget = to;
        faceTowards(to);
        double distance = Math.sqrt(to.m_82531_(m_20185_(), to.f_82480_, m_20189_()));
        int ticks = ridden
                ? Mth.m_14045_((int) (distance * 3.5), 76, 110)
                : Mth.m_14045_((int) (distance * 2.2), 26, 50);
        // The distance ignores height, because the target's own y is used for both points.
        // Example, 20 blocks: ridden gives 70 ticks, clamped up to 76, and an apex of 14 + 3 = 17.
        // Unridden gives 44 ticks and an apex of 5 + 4 = 9.
        double apex = ridden ? 14.0 + Math.min(4.0, distance * 0.15) : 5.0 + Math.min(4.0, distance * 0.25);
        this.f_19804_.m_135381_(DATA_FLIGHT, ticks);
        beginArc(to, apex, ticks);

        this.f_19794_ = true;
        start(ridden ? 7 : 2,
                ticks);
    }

    private void arrive() {
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_6034_(this.flightTarget.f_82479_, this.flightTarget.f_82480_, this.flightTarget.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        // If the landing spot is blocked, step up until he fits.
        if (!m_9236_().m_45756_(this, this.m_20191_())) {
            // Steps up at most 8 blocks. If nothing fits he stays at the target.
            for (int up = 1; up <= 8; up++) {
                if (m_9236_().m_45756_(this, this.m_20191_().m_82386_(0.0, up, 0.0))) {
                    this.m_6034_(m_20185_(), m_20186_() + up, m_20189_());
                    return;
                }
            }
        }
    }

    private void landed(ServerLevel level) {
        dustBurst(level, this.m_20182_(), 4.0);
        groundCrack(level, this.m_20182_(), 2.5);
        for (int i = 0; i < 24; i++) {
            double a = i / 24.0 * 6.2831855F;
            level.m_8767_(ParticleTypes.f_123796_,
                    this.m_20185_() + Math.cos(a) * 3.5, this.m_20186_() + 0.2, this.m_20189_() + Math.sin(a) * 3.5,
                    1, Math.cos(a) * 0.3, 0.02, Math.sin(a) * 0.3, 0.2);
        }
        this.m_5496_(SoundEvents.f_12361_, 3.0F, 0.5F);
        this.m_5496_(SoundEvents.f_11668_, 0.35F, 0.45F);
    }

    private boolean playerNear(ServerLevel level, double range) {
        return level.m_6907_()
                .stream().anyMatch(player -> player.m_6084_() && !player.m_5833_()
                        && player.m_20280_(this) < range * range);
    }

    /** Landing spots in a ring around home, moving inward where the ring has no ground. */
    private void findSpots(ServerLevel level) {
        // Marked first so the search runs only once even when it finds nothing. A count of 0
        // leaves the list empty.
        this.spotsFound = true;
        this.spots.clear();
        int count = FengTailConfig.landingSpots();
        double radius = FengTailConfig.landingRadius();

        // A random start angle, then evenly spaced angles. Example: 6 spots are 60 degrees apart.
        // A direction with no ground at full, 3/4 or 1/2 radius gets no spot, so the list can hold
        // fewer spots than configured, or none.
        double start = this.f_19796_.m_188500_() * 6.2831855F;
        for (int i = 0; i < count; i++) {
            double angle = start + i * 6.2831855F / count;
            for (double r : new double[] { radius, radius * 0.75, radius * 0.5 }) {
                Vec3 spot = ground(level, this.home.f_82479_ + Math.cos(angle) * r, this.home.f_82481_ + Math.sin(angle) * r,
                        this.home.f_82480_);
                if (spot != null) {
                    this.spots.add(spot);
                    break;
                }
            }
        }
    }

    /** A clear, solid floor near a height, or {@code null} if there is none. */
    @Nullable
    private Vec3 ground(ServerLevel level, double x, double z, double y) {
        // Scans from 8 blocks above the given height down to 8 below and takes the first
        // solid-topped block where his box fits. Fluid at that first floor rules out the whole
        // column instead of scanning further down.
        for (int dy = 8; dy >= -8; dy--) {
            BlockPos feet = BlockPos.m_274561_(x, y + dy, z);
            if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;

            Vec3 spot = new Vec3(x, feet.m_123342_(), z);
            if (!level.m_45756_(this, this.m_6095_().m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) continue;

            // The first clear floor found decides; fluid there rules it out.
            if (level.m_6425_(feet).m_205070_(FluidTags.f_13132_)
                    || level.m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_)) return null;
            return spot;
        }
        return null;
    }

    // --- the mount and dismount ------------------------------------------

    /** A nearby player standing on him is mounted straight away. */
    private boolean tryMount(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_20280_(this) > 20 * 20) continue;
            // Players on the somersault cloud may be taken; any other vehicle keeps them.
            Entity vehicle = player.m_20202_();
            if ((vehicle != null && !(vehicle instanceof SomersaultCloudEntity)) || !onTop(player.m_20182_())) continue;

            mount(player);
            return true;
        }
        return false;
    }

    /** Whether feet at this point stand on his head or his back. */
    public boolean onTop(Vec3 feet) {
        Vec3 rel = feet.m_82546_(this.m_20182_());

        // Offsets relative to his body's facing.
        Vec3 ahead = Vec3.m_82498_(0, this.f_20883_);
        Vec3 leftOf = Vec3.m_82498_(0, this.f_20883_ - 90);
        // Projects the offset onto his facing and his left, so the boxes turn with his body. The
        // head box starts at 2.0 forward, where the back box ends, so there is no gap between
        // them.
        double forward = rel.f_82479_ * ahead.f_82479_ + rel.f_82481_ * ahead.f_82481_;
        double left = rel.f_82479_ * leftOf.f_82479_ + rel.f_82481_ * leftOf.f_82481_;
        double up = rel.f_82480_;

        boolean head = Math.abs(left) <= 2.7 && forward >= 2.0 && forward <= 7.2 && up >= 4.6 && up <= 8.6;
        boolean back = Math.abs(left) <= 2.6 && forward >= -6.8 && forward < 2.0 && up >= 3.4 && up <= 7.0;
        return head || back;
    }

    /** Rides the player on him and starts the wait for the grab. */
    public void mount(ServerPlayer player) {
        if (player.m_20159_()) player.m_8127_();
        if (!player.m_7998_(this, true)) return;

        player.f_19789_ = 0;
        this.f_19794_ = false;
        this.m_20242_(false);

        this.f_19804_.m_135381_(DATA_STAGE, MOUNTED);
        this.f_19804_.m_135381_(DATA_LEAPS, 0);
        this.f_19804_.m_135381_(DATA_BURNS, 0);
        this.f_19804_.m_135381_(DATA_GRIP, 1.0F);
        this.f_19804_.m_135381_(DATA_GRIP_MAX, 1.0F);

        // Jump already held while climbing on is remembered, so only a fresh press after a release
        // starts the grab.
        this.jumpWasDown = jumping(player);
        this.keySeenUp = false;
        this.shiftSeenUp = false;
        // The first prompt shows on the third run tick, then every 20 ticks.
        this.promptTicks = 3;
        start(4, FengTailConfig.grabTicks());

        this.m_5496_(SoundEvents.f_12419_, 2.5F, 0.6F);
    }

    // --- prompts and failure ----------------------------------------------

    /** Tells the rider what to do, once a second. */
    private void prompt(ServerPlayer rider) {
        if (--this.promptTicks > 0) return;
        this.promptTicks = 20;

        String key = switch (stage()) {
            case MOUNTED -> getAction() == 5 ? null : "message.wukong.feng_tail_general.grab";
            case CLUTCHING -> "message.wukong.feng_tail_general.clutch";
            case WORN_OUT -> "message.wukong.feng_tail_general.pull";
            case PULLING -> "message.wukong.feng_tail_general.pulling";
            default -> null;
        };
        if (key != null)
            rider.m_5661_(Component.m_237110_(key, Component.m_237117_("key.jump"))
                    .m_130940_(ChatFormatting.GOLD), true);
    }

    /** How the rider is put down. */
    public enum Release { FLING, SET_DOWN, GROUND }

    /** The challenge failed: reset it and throw the rider off. */
    public void fail(ServerPlayer rider, String why) {
        rider.m_5661_(Component.m_237115_(why).m_130940_(ChatFormatting.RED), false);

        boolean flying = FengTailActions.inFlight(getAction());
        resetChallenge();

        // A failure in flight flings the rider at once. Otherwise he plays the throw, which flings
        // on its sixth tick.
        if (flying) {
            letGo(rider, Release.FLING);
        } else {
            start(10, FengTailActions.LENGTH[10]);
        }
    }

    /** The rider is gone. Reset the challenge and rest briefly. */
    private void lost() {
        resetChallenge();
        // A flight or throw in progress is left to finish; only otherwise does he drop into a
        // 20-tick rest.
        if (FengTailActions.inFlight(getAction()) || getAction() == 10) return;

        this.restTicks = 0;
        this.restLength = 20;
        start(0, 1073741824);
    }

    private void resetChallenge() {
        this.f_19804_.m_135381_(DATA_STAGE, ROAMING);
        this.f_19804_.m_135381_(DATA_LEAPS, 0);
        this.f_19804_.m_135381_(DATA_BURNS, 0);
        this.f_19804_.m_135381_(DATA_GRIP, 1.0F);
        this.f_19804_.m_135381_(DATA_GRIP_MAX, 1.0F);
    }

    /**
     * Put the rider down, with fall damage waived. Set-downs and ground
     * releases look for dry ground beside him; a fling throws the rider off
     * the side of the head. Falls back to his own position.
     */
    public void letGo(Player player, Release how) {
        if (player.m_20202_() != this) return;

        // Which side is picked at random.
        Vec3 side = Vec3.m_82498_(0, this.f_20883_ - 90).m_82490_(this.f_19796_.m_188499_() ? 1 : -1);

        Vec3 to = null;
        if (how != Release.FLING) {
            double out = how == Release.SET_DOWN ? 4.2 : 4.2;
            double forward = how == Release.SET_DOWN ? 4.5 : 0.0;
            // Tries the random side first, then the opposite one. If neither has dry ground the
            // rider fits on, his own position is used.
            for (Vec3 sign : new Vec3[] { side, side.m_82490_(-1) }) {
                Vec3 ground = dryGround(bodyPoint(0, 0, forward).m_82549_(sign.m_82490_(out)));
                if (ground != null && fits(player, ground)) { to = ground; break; }
            }
        } else {
            to = bodyPoint(0, 6.2, 3.5).m_82549_(side.m_82490_(3.2));
            if (!fits(player, to)) to = null;
        }
        if (to == null) to = this.m_20182_();

        markSafeFall(player);

        // While releasing, the dismount is allowed and lands at releaseTo.
        this.releaseTo = to;
        this.releasing = true;
        try {
            // The releasing flag lets this dismount through mayDismount and makes the dismount
            // position return releaseTo. The finally block clears both even if the dismount
            // throws.
            player.m_8127_();
        } finally {
            this.releasing = false;
            this.releaseTo = null;
        }
        // Teleported after the dismount so the rider ends at the chosen point whatever the
        // dismount placement did.
        player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        player.f_19789_ = 0;

        if (how == Release.FLING) {
            player.m_20334_(side.f_82479_ * 0.5, 0.35, side.f_82481_ * 0.5);
        } else {
            player.m_20256_(Vec3.f_82478_);
        }
        player.f_19864_ = true;
    }

    /** Ground below a point that is not under fluid, or {@code null}. */
    @Nullable
    private Vec3 dryGround(Vec3 at) {
        Vec3 from = new Vec3(at.f_82479_, this.m_20186_() + 3, at.f_82481_);
        // The ray runs from 3 blocks above his feet to 24 below. It also stops on fluid surfaces,
        // which is why the hit block is then checked for fluid.
        BlockHitResult hit = m_9236_().m_45547_(
                new ClipContext(
                        from,
                        from.m_82492_(0, 27, 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.ANY,
                        this));
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        if (!this.m_9236_().m_6425_(hit.m_82425_()).m_76178_()) return null; // fluid, not a floor
        // Lifted slightly so the feet sit just above the hit surface.
        return hit.m_82450_().m_82520_(0, 0.05, 0);
    }

    private boolean fits(Player player, Vec3 at) {
        return m_9236_().m_45756_(player, player.m_6972_(player.m_20089_()).m_20393_(at));
    }

    /** Records the release time so the next fall does no damage. */
    public static void markSafeFall(Entity player) {
        player.getPersistentData().m_128356_(SAFE_FALL, player.m_9236_().m_46467_());
        // Fall distance is cleared too, so a fall already in progress is not counted.
        player.f_19789_ = 0;
    }

    /** Whether the rider may get off now. */
    public boolean mayDismount() {
        // Shift must have been seen up since the mount, so holding it through the grab is not read
        // as a dismount.
        return this.releasing || (!handsBusy() && this.shiftSeenUp);
    }

    // --- passengers -------------------------------------------------------

    /** Where a passenger lands on dismount: the release point, else beside the head, else above him. */
    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        if (this.releaseTo != null) return this.releaseTo;

        Vec3 to = bodyPoint(0, 6.2, 3.5).m_82549_(
                Vec3.m_82498_(0, this.f_20883_ - 90).m_82490_(3.2));
        return m_9236_().m_45756_(passenger, passenger.m_6972_(passenger.m_20089_()).m_20393_(to))
                ? to
                : new Vec3(m_20185_(), m_20186_() + HEAD_TOP + 0.5, m_20189_());
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        if (this.m_9236_().f_46443_) return;

        // Every passenger leaving is protected from the fall, including one who stepped off on
        // their own.
        markSafeFall(passenger);

        // Tell a living rider who got off on their own.
        if (!this.releasing && passenger instanceof ServerPlayer player && player.m_6084_() && !player.m_9232_()) {
            if (stage() != DONE)
                player.m_5661_(Component.m_237115_("message.wukong.feng_tail_general.stepped_off")
                        .m_130940_(ChatFormatting.GRAY), false);
        }
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return effect.m_19544_() != MobEffects.f_19619_ && super.m_7301_(effect);
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // At most one passenger, and only a player.
        return this.m_20197_().isEmpty() && passenger instanceof Player;
    }

    /** Passengers go to the animated seat. */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            Vec3 seat = seat(0.0F);
            moveFunction.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_);
        }
    }

    /** Put the rider at the seat now, rather than when the passenger update gets to it. */
    private void positionRiderNow() {
        Entity passenger = this.m_146895_();
        if (passenger != null) {
            Vec3 seat = seat(0.0F);
            passenger.m_6034_(seat.f_82479_, seat.f_82480_, seat.f_82481_);
        }
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    /** The rider never steers him. */
    @Override
    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        Player rider = riderPlayer();
        if (rider != null) letGo(rider, Release.GROUND);
    }

    /** Heat climbs during the burning and the finish, and fades otherwise. */
    private void tickHeat() {
        int stage = stage();
        float heat = heat();
        // Heat rises 0.08 a tick, full after 13 ticks, and falls 0.04 a tick, gone after 25. It is
        // written only when it changes, so a settled value is not re-sent.
        float wanted = (stage == PULLING || (stage == DONE && getAction() == 13))
                ? Math.min(1.0F, heat + 0.08F)
                : Math.max(0.0F, heat - 0.04F);
        if (Math.abs(wanted - heat) > 1.0E-4F) this.f_19804_.m_135381_(DATA_HEAT, wanted);
    }

    private void ignite(ServerLevel level) {
        this.m_5496_(SoundEvents.f_11874_, 2.5F, 0.7F);
        this.m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F);
    }

    public DamageSource burnSource() {
        return new DamageSource(this.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268468_), this);
    }

    /**
     * Burn the rider once. Only fire protection counts against it, and
     * armour-granted fire resistance only when the config allows it.
     */
    public boolean burn(ServerLevel level, ServerPlayer rider) {
        float amount = FengTailConfig.burnDamage();
        // Softer on hard difficulty.
        if (level.m_46791_() == Difficulty.HARD) amount /= 1.5F;

        DamageSource source = burnSource();

        // The game will apply all the armour's protection against this source;
        // scale the damage so that only fire protection ends up counting.
        int all = Mth.m_14045_(EnchantmentHelper.m_44856_(rider.m_6168_(), source), 0, 20);
        int fire = 0;
        for (ItemStack piece : rider.m_6168_())
            fire += piece.getEnchantmentLevel(Enchantments.f_44966_) * 2;
        fire = Mth.m_14045_(fire, 0, 20);
        // Protection from every enchantment still reduces this damage afterwards, so the amount is
        // first raised to cancel all of it except fire protection. Example: all = 16, fire = 8
        // gives a factor of (1 - 8/25) / (1 - 16/25) = 0.68 / 0.36 ≈ 1.89. After the game's 16/25
        // reduction that leaves 0.68 of the base, which is what fire protection alone would allow.
        // When all <= fire the amount is left as it is.
        if (all > fire) amount *= (1.0F - fire / 25.0F) / (1.0F - all / 25.0F);

        // Fire resistance from armour is lifted for the hit unless the config lets it count.
        MobEffectInstance setFireproofing = null;
        MobEffectInstance fireResistance = rider.m_21124_(MobEffects.f_19607_);
        // Armour-granted fire resistance is taken out of the effect map only for this one hit. The
        // finally block always puts the same instance back, even if the damage call throws.
        if (fireResistance != null && !FengTailConfig.sageFireproofingCounts() && isArmourFireproofing(fireResistance))
            setFireproofing = rider.m_21221_().remove(MobEffects.f_19607_);

        boolean hurt;
        try {
            // Every burn lands, regardless of the hurt cooldown.
            rider.f_19802_ = 0;
            hurt = rider.m_6469_(source, amount);
        } finally {
            if (setFireproofing != null) rider.m_21221_().put(MobEffects.f_19607_, setFireproofing);
        }
        return hurt;
    }

    /**
     * Whether fire resistance is the armour-granted kind: ambient and
     * without visible particles.
     */
    public static boolean isArmourFireproofing(MobEffectInstance effect) {
        return effect.m_19571_() && !effect.m_19572_();
    }

    // --- defeat -----------------------------------------------------------

    private void tamed(ServerLevel level) {
        this.tamed = true;

        Player rider = riderPlayer();
        // The rider is set down before the defeat is recorded and he starts to leave.
        if (rider != null) letGo(rider, Release.SET_DOWN);

        Component line = Component.m_237110_("message.wukong.boss.vanquished", this.m_5446_())
                .m_130940_(ChatFormatting.GOLD);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20280_(this) < 64.0 * 64.0) {
                BossJournal.recordDefeat(player, this.m_6095_());
                player.m_5661_(line, false);
            }
        }

        ExperienceOrb.m_147082_(level, this.m_20182_().m_82520_(0, 1, 0), this.f_21364_);

        this.bossEvent.m_142711_(0);
        this.departing = true;
        // Reuses the take-off. Since departing is set, its finish launches him away instead of to
        // a landing spot.
        start(1, FengTailActions.LENGTH[1]);
    }

    /** Fly up and away, ahead of where he faces. */
    private void launchAway() {
        // 40 blocks ahead and 34 up, flown over DEPARTURE_TICKS with an apex of 12. The flight's
        // end removes him.
        Vec3 away = facing().m_82490_(40).m_82520_(0, 34, 0);
        this.flightTarget = this.m_20182_().m_82549_(away);
        this.f_19804_.m_135381_(DATA_FLIGHT, DEPARTURE_TICKS);
        beginArc(this.flightTarget, 12, DEPARTURE_TICKS);
        this.f_19794_ = true;
        start(2, DEPARTURE_TICKS);
    }

    public boolean isDeparting() {
        return this.departing;
    }

    // --- reflection, failing quietly --------------------------------------

    /** Whether the entity is holding jump, read from its jumping flag. */
    public static boolean jumping(LivingEntity player) {
        if (jumpingField == null && !lookedForJumping) {
            lookedForJumping = true;
            try {
                // Looked up only once. A failed lookup is not retried, and after it every call
                // returns false.
                jumpingField = ObfuscationReflectionHelper.findField(LivingEntity.class, "f_20899_");
            } catch (RuntimeException ignored) {
                jumpingField = null;
            }
        }
        if (jumpingField == null) return false;
        try {
            return jumpingField.getBoolean(player);
        } catch (IllegalAccessException ignored) {
            return false;
        }
    }

    // --- the test hooks ------------------------------------------------------

    public void leapNow() {
        leapTo(nextSpot(), false);
    }

    public void mountForTests(ServerPlayer player) {
        mount(player);
        // Treat the jump key as already released, so the next press counts.
        this.keySeenUp = true;
        this.jumpWasDown = false;
    }

    public void setBurnsForTests(int burns) {
        this.f_19804_.m_135381_(DATA_BURNS, burns);
    }

    /**
     * Sets the leaps to the goal so progress and the HUD read as a finished clutch.
     */
    public void wearOut() {
        this.f_19804_.m_135381_(DATA_LEAPS, leapsNeeded());
        this.f_19804_.m_135381_(DATA_STAGE, WORN_OUT);
        start(11, 1073741824);
    }

    public void film(int action, int stage, float heat, float grip, int leaps) {
        this.f_19804_.m_135381_(DATA_STAGE, stage);
        this.f_19804_.m_135381_(DATA_HEAT, heat);
        this.f_19804_.m_135381_(DATA_GRIP, grip);
        this.f_19804_.m_135381_(DATA_LEAPS, leaps);
        this.f_19804_.m_135381_(DATA_FLIGHT, FengTailActions.LENGTH[2]);
        showAction(action, 1073741824);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.home != null) {
            tag.m_128347_("HomeX", this.home.f_82479_);
            tag.m_128347_("HomeY", this.home.f_82480_);
            tag.m_128347_("HomeZ", this.home.f_82481_);
        }
        ListTag list = new ListTag();
        for (Vec3 spot : this.spots) {
            CompoundTag s = new CompoundTag();
            s.m_128347_("X", spot.f_82479_);
            s.m_128347_("Y", spot.f_82480_);
            s.m_128347_("Z", spot.f_82481_);
            list.add(s);
        }
        tag.m_128365_("Spots", list);
        tag.m_128405_("Spot", this.spotIndex);
        tag.m_128379_("Departing", this.departing);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("HomeX"))
            this.home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
        this.spots.clear();
        ListTag list = tag.m_128437_("Spots", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag s = list.m_128728_(i);
            this.spots.add(new Vec3(s.m_128459_("X"), s.m_128459_("Y"), s.m_128459_("Z")));
        }
        // An empty saved list counts as not found, so the ring is searched again after a load.
        this.spotsFound = !this.spots.isEmpty();
        this.spotIndex = tag.m_128451_("Spot");
        this.departing = tag.m_128471_("Departing");
        this.f_19794_ = false;

        // The challenge does not survive a save/load.
        resetChallenge();
        this.restTicks = 0;
        this.restLength = 40;
        // Any challenge in progress is lost on load and he starts a short rest. The rider's
        // progress does not come back.
        start(0, 1073741824);
    }

    public @org.jetbrains.annotations.Nullable SoundEvent m_7515_() {
        return null;
    }
}

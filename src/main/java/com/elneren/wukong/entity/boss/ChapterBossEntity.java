package com.elneren.wukong.entity.boss;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.music.BattleMusic;
import com.elneren.wukong.music.BattleMusicSource;
import com.elneren.wukong.music.BossFight;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.Relics;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The engine behind the chapter bosses. While idle the boss walks up to its target and picks
 * moves once the cooldown is over; a running move is ticked through whileActing() and ended
 * by finishAction().
 */
public abstract class ChapterBossEntity extends Monster implements BattleMusicSource {

    /** No move running. */
    public static final int IDLE = 0;

    /** Persistent-data key marking an entity as fighting on the boss's side. */
    public static final String BOSS_SIDE = "wukong.bossSide";

    /** Dust particles shared by the chapter bosses. */
    public static final DustParticleOptions GOLD_SPARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.22F), 1.4F);
    public static final DustParticleOptions RED_SPARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.08F, 0.12F), 1.6F);

    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(ChapterBossEntity.class, EntityDataSerializers.f_135028_);
    /** Bumps on every change of move, so a stretch of one id repeated is still a fresh move. */
    private static final EntityDataAccessor<Integer> DATA_ACTION_SERIAL =
            SynchedEntityData.m_135353_(ChapterBossEntity.class, EntityDataSerializers.f_135028_);
    /** Visual form of the boss; a change refreshes its dimensions. */
    private static final EntityDataAccessor<Integer> DATA_FORM =
            SynchedEntityData.m_135353_(ChapterBossEntity.class, EntityDataSerializers.f_135028_);

    /** Battle music state, synced to clients. */
    private static final EntityDataAccessor<Byte> DATA_MUSIC =
            SynchedEntityData.m_135353_(ChapterBossEntity.class, EntityDataSerializers.f_135027_);
    /** Players in the fight, stored under "players". */
    private static final EntityDataAccessor<CompoundTag> DATA_MUSIC_FOES =
            SynchedEntityData.m_135353_(ChapterBossEntity.class, EntityDataSerializers.f_135042_);
    /** Tracks the fight's music state and the players in it. */
    private final BossFight musicFight = new BossFight();

    protected final ServerBossEvent bossEvent;
    protected int actionTicks;
    protected int stageTime;
    protected int moveCooldown;
    /** Fraction milestones already crossed, one bit each — see crossed(). */
    protected int phasesDone;
    protected Vec3 dashDirection = Vec3.f_82478_;
    /** Who a sweeping move has already connected with, so one pass hurts each of them once. */
    protected final Set<UUID> struck = new HashSet<>();

    // Arc flight state, plotted by beginArc().
    private Vec3 arcFrom = Vec3.f_82478_;
    private Vec3 arcTo = Vec3.f_82478_;
    private double arcHeight;
    private int arcTicks = 1;
    /** Ticks until the next re-path while walking up to a rival. */
    private int repathTicks;
    /** Tick of the last shrug-off effect. */
    private int lastShrug = -100;
    /** Tick count when the action serial last changed. */
    private int actionStart;

    /**
     * Attack damage and health come from the config and are set only on the server, with health
     * then filled to the new maximum. The client side relies on synced values instead.
     */
    protected ChapterBossEntity(EntityType<? extends ChapterBossEntity> type, Level level,
                                BossEvent.BossBarColor barColor) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(this.m_5446_(), barColor, BossEvent.BossBarOverlay.PROGRESS);
        this.f_21364_ = 200;
        // The boss is made persistent so it stays in the world like a placed boss rather than a
        // passing mob.
        this.m_21530_();
        if (!level.f_46443_) {
            this.m_21051_(Attributes.f_22276_).m_22100_(configuredHealth());
            this.m_21051_(Attributes.f_22281_).m_22100_(configuredDamage());
            this.m_21153_(this.m_21233_());
        }
    }

    // ---- what to override ----

    @Nullable
    public Relic relic() {
        return null;
    }

    protected abstract double configuredHealth();

    protected abstract double configuredDamage();

    /** One tick of the running move; elapsed counts from 0. */
    protected abstract void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int elapsed);

    /** The last tick of the running move. */
    protected abstract void finishAction(ServerLevel level, int action, @Nullable LivingEntity target);

    /** Called while no move is running and the cooldown is over. Return true if a move was started. */
    protected abstract boolean chooseMove(ServerLevel level, LivingEntity target, double distance);

    /** Checked each idle tick with a living target before choosing a move; return true to
     *  skip the rest of the tick. */
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        return false;
    }

    /** Actions during which blows (other than those bypassing invulnerability) and
     *  immobilization are shrugged off. */
    protected boolean isUntouchableAction(int action) {
        return false;
    }

    /** Actions the combat goal may not be interrupted during, and during which the boss does not swim. */
    protected boolean isUninterruptibleAction(int action) {
        return false;
    }

    /** Whether a death now counts as the boss's defeat: clean up, drop the relic and announce it. */
    protected boolean dropsRelicNow() {
        return true;
    }

    /** Whether this boss's death counts as a defeat. */
    public final boolean defeatCounts() {
        return dropsRelicNow();
    }

    /** Called on defeat and on removal to clear whatever the boss left behind. */
    protected void cleanUp(ServerLevel level) {
    }

    /** How close approach() walks before stopping. */
    protected double keepDistance() {
        return 2.8;
    }

    protected double walkSpeed() {
        return 1.0;
    }

    protected double runSpeed() {
        return 1.3;
    }

    protected void tickCooldowns() {
    }

    /** Called on the server after a blow hurts the boss while it is still alive. */
    protected void reactToBlow(DamageSource source, float amount) {
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION, IDLE);
        this.f_19804_.m_135372_(DATA_ACTION_SERIAL, 0);
        this.f_19804_.m_135372_(DATA_FORM, 0);
        this.f_19804_.m_135372_(DATA_MUSIC, (byte) 0);
        this.f_19804_.m_135372_(DATA_MUSIC_FOES, new CompoundTag());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) updateBattleMusic();
    }

    // ---- battle music ----

    /** Sync the tracker's state and, when they changed, the players in the fight. */
    private void updateBattleMusic() {
        this.f_19804_.m_135381_(DATA_MUSIC, musicFight.update(this, musicPhase()));
        // The foe list is only resent when the tracker reports a change.
        if (musicFight.takeFoesChanged()) this.f_19804_.m_135381_(DATA_MUSIC_FOES, musicFight.foesTag());
    }

    /** Start the music as soon as a player-side foe is targeted, not only once blows land. */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(target);
        LivingEntity now = this.m_5448_();
        // The music starts as soon as a player-side target is set, rather than waiting for the
        // next tick.
        if (now != null && !this.m_9236_().f_46443_
                && !BattleMusicSource.fighting(this.battleMusicState())
                && BossFight.playerSide(now)) {
            updateBattleMusic();
        }
    }

    /** The music phase handed to the tracker. */
    protected int musicPhase() {
        return BattleMusic.phaseOf(this);
    }

    @Override
    public int battleMusicState() {
        return ((Byte) this.f_19804_.m_135370_(DATA_MUSIC)).byteValue();
    }

    @Override
    public int[] battleMusicFoes() {
        return ((CompoundTag) this.f_19804_.m_135370_(DATA_MUSIC_FOES)).m_128465_("players");
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Restart the move's clock the moment a new move arrives.
        if (DATA_ACTION_SERIAL.equals(key)) this.actionStart = this.f_19797_;
        if (DATA_FORM.equals(key)) this.m_6210_();
    }

    public int getAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    /** Increments with every action change. */
    public int getActionSerial() {
        return this.f_19804_.m_135370_(DATA_ACTION_SERIAL);
    }

    /** Every action change must go through here or the serial stops meaning anything. */
    protected void setAction(int action) {
        this.f_19804_.m_135381_(DATA_ACTION, action);
        // The serial rises even when the same action is set again, which is what lets clients
        // restart the clock for a repeated move.
        this.f_19804_.m_135381_(DATA_ACTION_SERIAL, this.f_19804_.m_135370_(DATA_ACTION_SERIAL) + 1);
    }

    public int getForm() {
        return this.f_19804_.m_135370_(DATA_FORM);
    }

    /** Change the visual form and refresh the dimensions. */
    protected void setForm(int form) {
        this.f_19804_.m_135381_(DATA_FORM, form);
        this.m_6210_();
    }

    /** Ticks since the current move began, including the partial tick. */
    public float actionAge(float partialTick) {
        // The result is clamped at 0 so actionAge() is never negative.
        return Math.max(0.0F, (this.f_19797_ - this.actionStart) + partialTick);
    }

    /** Begin a move and its clock. */
    protected void start(int action, int ticks) {
        setAction(action);
        // The length is clamped to at least 1, so a zero or negative length still ends through
        // finishAction on the next tick.
        this.actionTicks = Math.max(1, ticks);
        this.stageTime = 0;
        // Clearing struck here is what limits strikeLine to one hit per foe per move. showAction()
        // does not clear it.
        this.struck.clear();
        this.m_21573_().m_26573_();
    }

    /** Return to idle and hold off the next move for at least `ticks`. */
    protected void rest(int ticks) {
        this.m_20242_(false);
        setAction(IDLE);
        // A longer cooldown that is already pending is kept, never shortened.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Set an action and its length without clearing struck foes or stopping navigation. */
    public void showAction(int action, int ticks) {
        setAction(action);
        this.actionTicks = ticks;
        this.stageTime = 0;
    }

    /** True once per bit: the first time health is at or below `fraction` of the maximum. */
    protected boolean crossed(float fraction, int bit) {
        // Each bit should be a single power of two. phasesDone is saved, so a milestone fires once
        // per boss, even across reloads.
        if ((this.phasesDone & bit) == 0 && this.m_21223_() <= this.m_21233_() * fraction) {
            this.phasesDone |= bit;
            return true;
        }
        return false;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this) {
            @Override
            public boolean m_8036_() {
                // Surfacing in water is suppressed during uninterruptible moves so it cannot break
                // into them.
                return !isUninterruptibleAction(getAction()) && super.m_8036_();
            }
        });
        // One goal runs the fight.
        this.f_21345_.m_25352_(1, new BossCombatGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /**
     * Runs the fight through tickCombat(), holding movement, look and jump control while a
     * move is running or a living target exists.
     */
    private class BossCombatGoal extends Goal {

        BossCombatGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // A running move keeps the goal active even without a target.
            LivingEntity target = ChapterBossEntity.this.m_5448_();
            // While an action other than IDLE is set, the goal can start or continue even if the
            // target is gone or dead.
            return ChapterBossEntity.this.getAction() != IDLE || (target != null && target.m_6084_());
        }

        @Override
        public boolean m_183429_() {
            // The goal is ticked every game tick, which is what keeps move timings in ticks exact.
            return true;
        }

        @Override
        public boolean m_6767_() {
            return !isUninterruptibleAction(getAction());
        }

        @Override
        public void m_8041_() {
            ChapterBossEntity.this.m_21573_().m_26573_();
            ChapterBossEntity.this.m_20242_(false);
            // An untouchable action survives the goal stopping, and canUse then restarts the goal
            // to carry it on. Any other action is reset to IDLE.
            if (!isUntouchableAction(getAction())) {
                ChapterBossEntity.this.setAction(IDLE);
            }
        }

        @Override
        public void m_8037_() {
            tickCombat();
        }
    }

    private void tickCombat() {
        LivingEntity target = this.m_5448_();
        this.moveCooldown = Math.max(0, this.moveCooldown - 1);
        tickCooldowns();

        ServerLevel level = (ServerLevel) this.m_9236_();
        int action = this.getAction();
        if (action != IDLE) {
            // stageTime is read before it is incremented, so whileActing sees elapsed 0 on the
            // first tick of a move.
            int t = this.stageTime++;
            // actionTicks is decremented before the check, so start(a, 5) gives whileActing for
            // elapsed 0 to 3 and finishAction on the fifth tick. A length of 1 or less finishes on
            // the first tick.
            if (--this.actionTicks > 0) {
                whileActing(level, action, target, t);
            } else {
                finishAction(level, action, target);
            }
            // While a move runs, the target, phase and cooldown checks are all skipped. The
            // cooldown and tickCooldowns() still count down above.
            return;
        }

        if (target == null || !target.m_6084_()) return;
        if (checkPhases(level, target)) return; // a phase move starts this tick
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = this.m_20270_(target);
        // chooseMove is only asked once the cooldown reaches 0. If it starts nothing, the boss
        // keeps walking in the same tick.
        if (this.moveCooldown == 0 && chooseMove(level, target, distance)) return;
        approach(target, distance);
    }

    /** Walk toward the target until within keepDistance(), running when far off. */
    protected void approach(LivingEntity target, double distance) {
        if (distance > keepDistance()) {
            // The path is refreshed every 10 ticks, or at once when the current one has finished.
            if (--this.repathTicks <= 0 || this.m_21573_().m_26571_()) {
                this.repathTicks = 10;
                // Beyond 8 blocks the boss runs. Between keepDistance() and 8 it walks.
                this.m_21573_().m_5624_(target, distance > 8.0 ? runSpeed() : walkSpeed());
            }
        } else {
            this.m_21573_().m_26573_();
        }
    }

    // ====================================================================
    // Facing and placement
    // ====================================================================

    /** The horizontal forward the body and its blows share. */
    public Vec3 facing() {
        return Vec3.m_82498_(0.0F, this.m_146908_());
    }

    /** Turn the look, body and head toward a point. */
    protected void faceTowards(Vec3 at) {
        // A horizontal distance of under about 0.01 blocks is ignored, since no yaw can be worked
        // out from it.
        if (at.m_82531_(this.m_20185_(), at.f_82480_, this.m_20189_()) < 1.0E-4) return;
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 60.0F, 60.0F);
        // Minecraft yaw 0 faces +Z. A target straight along +Z gives atan2(1, 0) = 90°, and 90° −
        // 90 = 0.
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - this.m_20189_(), at.f_82479_ - this.m_20185_()) * (180F / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    protected void faceFoe(@Nullable LivingEntity target) {
        if (target != null) faceTowards(target.m_20182_());
    }

    /** Aim the dash flat at the target, falling back to the current facing. */
    protected void aimDash(@Nullable LivingEntity target) {
        if (target != null) {
            Vec3 flat = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
            if (flat.m_82556_() > 1.0E-4) this.dashDirection = flat.m_82541_();
        }
        // If the target sits on the boss horizontally, or there is no target, the last dash
        // direction is kept. The current facing is used only if none was ever set.
        if (this.dashDirection.m_82556_() < 1.0E-4) this.dashDirection = facing();
    }

    // ====================================================================
    // Moving the body
    // ====================================================================

    /** Plot a flight to `to` that climbs by `apex` at the middle. */
    protected void beginArc(Vec3 to, double apex, int ticks) {
        this.arcFrom = this.m_20182_();
        this.arcTo = to;
        this.arcHeight = apex;
        this.arcTicks = Math.max(1, ticks);
        this.m_20242_(true);
        this.m_21573_().m_26573_();
    }

    /** Follow the plotted arc. Returns true on the tick the landing spot is reached. */
    protected boolean followArc(int t) {
        // f runs from 1/arcTicks up to 1, and the lift 4·f·(1−f) peaks at the middle. With
        // arcTicks 10 and apex 3, t=4 gives f=0.5 and 3 blocks of climb. t=9 gives f=1, no lift,
        // and the landing.
        double f = Math.min(1.0, (t + 1.0) / this.arcTicks);
        Vec3 point = this.arcFrom.m_165921_(this.arcTo, f)
                .m_82520_(0.0, this.arcHeight * 4.0 * f * (1.0 - f), 0.0);
        // The velocity is set to the gap between the current position and the plotted point, so a
        // single tick of motion covers it. The flag set next makes clients receive the new motion.
        this.m_20256_(point.m_82546_(this.m_20182_()));
        this.f_19812_ = true;
        if (f >= 1.0) {
            this.m_20242_(false);
            return true;
        }
        return false;
    }

    protected void followArcOrHover(int t) {
        // With arcTicks 10, t 0–8 fly, t 9 lands and switches gravity back off so the boss hangs
        // at the landing spot, and t 10 onward hovers.
        if (t < this.arcTicks - 1) {
            followArc(t);
        } else if (t == this.arcTicks - 1) {
            followArc(t);
            this.m_20242_(true);
        } else {
            hover();
        }
    }

    protected int arcTicks() {
        return this.arcTicks;
    }

    /** Hover in place without gravity. */
    protected void hover() {
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    protected void still() {
        this.m_21573_().m_26573_();
        // Horizontal motion is stopped while falling or rising is kept.
        this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
    }

    /** Move along the body's own line at this speed, keeping the vertical motion. */
    protected void stepForward(double speed) {
        this.m_21573_().m_26573_();
        Vec3 facing = facing();
        this.m_20334_(facing.f_82479_ * speed, this.m_20184_().f_82480_, facing.f_82481_ * speed);
    }

    /** Where to stop short of a point along a line — never inside a wall. */
    protected Vec3 openTowards(Vec3 from, Vec3 to) {
        BlockHitResult wall = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() == HitResult.Type.MISS) return to;
        // On a hit, the point is pulled back 0.8 blocks from the wall toward `from`.
        return wall.m_82450_().m_82549_(from.m_82546_(to).m_82541_().m_82490_(0.8));
    }

    /** A landing spot short of the target by up to `shortOf`, on the line from the boss. */
    protected Vec3 landingNear(@Nullable LivingEntity target, double shortOf) {
        // With no target, the landing spot is 3 blocks straight ahead.
        if (target == null) return this.m_20182_().m_82549_(facing().m_82490_(3.0));
        Vec3 flat = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
        Vec3 direction = flat.m_82556_() < 1.0E-4 ? facing() : flat.m_82541_();
        // The backing-off is capped at the horizontal gap, so the spot never goes past the boss's
        // own position. A target 10 blocks east with shortOf 3 gives a point 7 blocks east, at the
        // target's height.
        return target.m_20182_().m_82546_(direction.m_82490_(Math.min(shortOf, flat.m_82553_())));
    }

    /** A random direction on the ground plane. */
    public Vec3 randomFlat() {
        double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
        return new Vec3(Math.cos(angle), 0, Math.sin(angle));
    }

    /** A random unit direction whose height is at least `minY`. */
    public Vec3 randomDirection(double minY) {
        // The height is uniform between minY and 1. If minY is above 1, the max() keeps the square
        // root from going negative.
        double y = minY + this.f_19796_.m_188500_() * (1.0 - minY);
        double angle = this.f_19796_.m_188500_() * 6.2831854820251465;
        double flat = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        return new Vec3(Math.cos(angle) * flat, y, Math.sin(angle) * flat);
    }

    /** A world point `left` to the left of the body, `up` above the origin and `forward` ahead. */
    public Vec3 bodyPoint(double left, double up, double forward) {
        Vec3 ahead = Vec3.m_82498_(0.0F, this.f_20883_);
        // Turning the body yaw back 90° gives the left side. Facing +Z, left is +X. Both vectors
        // follow the body, not the head.
        Vec3 side = Vec3.m_82498_(0.0F, this.f_20883_ - 90.0F);
        return this.m_20182_().m_82549_(side.m_82490_(left)).m_82520_(0.0, up, 0.0).m_82549_(ahead.m_82490_(forward));
    }

    // ====================================================================
    // Targeting
    // ====================================================================

    public boolean isFoe(LivingEntity entity) {
        return entity != this && entity.m_6084_() && entity.m_5789_()
                && !isBossSide(entity) && !this.m_7307_(entity)
                && !(entity instanceof ArmorStand)
                && !(entity instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    public DamageSource blowSource() {
        return this.m_269291_().m_269333_(this);
    }

    // ====================================================================
    // Strikes
    // ====================================================================

    /** Strike every foe in a cone ahead of the body. */
    protected int strike(double reach, double halfAngle, float strength, double push, double lift) {
        Vec3 facing = facing();
        // Damage scales the attack attribute. An attribute of 10 with strength 1.5 hits for 15.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        int count = 0;
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Reach is measured to the near edge of the victim, so a wide foe is hit from farther
            // off.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach) continue;
            // Foes count only from 2.5 blocks below the boss up to 1 block above its head.
            if (to.f_82480_ > this.m_20206_() + 1.0 || to.f_82480_ < -2.5) continue;
            // A half angle of 180 or more strikes all around; foes almost on top of the boss are always hit.
            if (halfAngle < 180.0 && flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle) continue;
            if (hurtFoe(victim, damage, flat, push, lift)) count++;
        }
        return count;
    }

    /** Strike every foe within radius of a point. */
    protected int strikeAround(Vec3 center, double radius, float strength, double push, double lift) {
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        int count = 0;
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                victim -> isFoe(victim) && victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_)
                        <= (radius + victim.m_20205_() * 0.5) * (radius + victim.m_20205_() * 0.5))) {
            if (hurtFoe(victim, damage, victim.m_20182_().m_82546_(center), push, lift)) count++;
        }
        return count;
    }

    /** Hurt everyone the segment passes through. Each victim is struck once per move. */
    protected void strikeLine(Vec3 from, Vec3 to, double width, float strength, double push) {
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        Vec3 path = to.m_82546_(from);
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            // A segment that ends inside the widened box also counts, not only one that passes
            // through it.
            boolean crossed = victim.m_20191_().m_82400_(width * 0.5).m_82371_(from, to).isPresent()
                    || victim.m_20191_().m_82400_(width * 0.5).m_82390_(to);
            // add() returns false for a foe already struck, so each victim takes one hit per move
            // however many ticks the line sweeps.
            if (crossed && this.struck.add(victim.m_20148_()))
                hurtFoe(victim, damage, path, push, 0.15);
        }
    }

    /** Hurt foes the segment passes through and set those hurt on fire. */
    protected void burnAlong(Vec3 from, Vec3 to, double thickness, float damage, int fireSeconds) {
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.0 + thickness), this::isFoe)) {
            Optional<Vec3> hit = victim.m_20191_().m_82400_(thickness).m_82371_(from, to);
            // Fire is set only when the damage lands. This does not consult struck, so each call
            // can hit the same foe again.
            if (hit.isPresent() && victim.m_6469_(blowSource(), damage) && fireSeconds > 0)
                victim.m_20254_(fireSeconds);
        }
    }

    /** One blow: damage, horizontal push along `away`, and an optional toss. */
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // A refused blow also skips knockback and lift.
        if (!victim.m_6469_(blowSource(), damage)) return false;
        Vec3 flat = new Vec3(away.f_82479_, 0, away.f_82481_);
        if (push > 0 && flat.m_82556_() > 1.0E-4) {
            flat = flat.m_82541_();
            // Knockback pushes away from the given direction, so hand it the reverse.
            victim.m_147240_(push, -flat.f_82479_, -flat.f_82481_);
        }
        if (lift > 0) {
            victim.m_20256_(victim.m_20184_().m_82520_(0.0, lift, 0.0));
            victim.f_19864_ = true;
        }
        return true;
    }

    /** Block particles of the ground under the impact point. */
    protected void groundCrack(ServerLevel level, Vec3 at, double size) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // Air gives no particles.
        if (!ground.m_60795_())
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                    (int) (30 * size), size, 0.2, size, 0.2);
    }

    /** Kick up dust and smoke around an impact point. */
    protected void dustBurst(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (20 * size), size * 0.5, 0.3 * size, size * 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (8 * size), size * 0.4, 0.2 * size, size * 0.4, 0.08);
        groundCrack(level, at, size * 0.6);
    }

    // ====================================================================
    // Communication
    // ====================================================================

    /** An action-bar message to players within 48 blocks. */
    protected void tellNearby(String key, ChatFormatting color) {
        // The check uses squared distance, and 48² is 2304.
        if (this.m_9236_() instanceof ServerLevel level)
            level.m_6907_().stream().filter(player -> player.m_20280_(this) < 48.0 * 48.0)
                    .forEach(player -> player.m_5661_(Component.m_237115_(key).m_130940_(color), true));
    }

    /** A line spoken by the boss, sent to chat for players within 48 blocks. */
    protected void say(String key) {
        if (this.m_9236_() instanceof ServerLevel level) {
            Component line = Component.m_237110_("message.wukong.boss.says",
                            this.m_5446_(), Component.m_237115_(key))
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
            level.m_6907_().stream().filter(player -> player.m_20280_(this) < 48.0 * 48.0)
                    .forEach(player -> player.m_5661_(line, false));
        }
    }

    // ====================================================================
    // Ally tagging
    // ====================================================================

    public static boolean isBossSide(@Nullable Entity entity) {
        // Every chapter boss is on the boss side without a tag. For other entities only the
        // presence of the key matters.
        return entity instanceof ChapterBossEntity || entity != null && entity.getPersistentData().m_128403_(BOSS_SIDE);
    }

    public static void enlist(Entity minion, ChapterBossEntity boss) {
        // The tag holds the enlisting boss's UUID.
        minion.getPersistentData().m_128362_(BOSS_SIDE, boss.m_20148_());
    }

    // ====================================================================
    // Damage, bossbar, death
    // ====================================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_276093_(DamageTypes.f_268612_)) return false;
        // Untouchable moves ignore everything but damage that bypasses invulnerability.
        if (!source.m_269533_(DamageTypeTags.f_268738_) && isUntouchableAction(this.getAction())) {
            if (!this.m_9236_().f_46443_) shrugOff(source);
            return false;
        }
        boolean hurt = super.m_6469_(source, amount);
        // reactToBlow runs only for a blow that hurt and left the boss alive. The bar below is
        // refreshed even for refused blows and on the client.
        if (hurt && !this.m_9236_().f_46443_ && this.m_6084_()) reactToBlow(source, amount);
        bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        return hurt;
    }

    /** Show where an ignored blow landed, at most once every 4 ticks. */
    private void shrugOff(DamageSource source) {
        // lastShrug starts at −100, so the first ignored blow always shows.
        if (this.f_19797_ - this.lastShrug < 4) return;
        this.lastShrug = this.f_19797_;
        Vec3 at = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.6, 0.0);
        Vec3 from = source.m_7270_();
        if (from != null) {
            Vec3 toward = new Vec3(from.f_82479_ - this.m_20185_(), 0.0, from.f_82481_ - this.m_20189_());
            if (toward.m_82556_() > 1.0E-4)
                at = at.m_82549_(toward.m_82541_().m_82490_(this.m_20205_() * 0.6));
        }
        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123797_,
                at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.3, 0.2, 0.25);
        // The sound plays only when no player caused the blow.
        if (!(source.m_7639_() instanceof Player))
            this.m_5496_(SoundEvents.f_12315_, 1.0F, 1.0F);
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get()) {
            // Immobilization is capped by the config, and refused when the cap is 0 or the move is untouchable.
            int max = WukongConfig.ticks(WukongConfig.BOSS_MAX_IMMOBILIZE);
            if (max <= 0 || isUntouchableAction(this.getAction())) return false;
            if (effect.m_19557_() > max) {
                // The capped copy keeps the amplifier and flags of the original. Only the duration
                // changes, for example 200 cut to a cap of 60.
                effect = new MobEffectInstance(effect.m_19544_(), max, effect.m_19564_(),
                        effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
            }
        }
        return super.m_147207_(effect, source);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        bossEvent.m_6456_(this.m_5446_());
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Gravity is restored before death so a boss killed mid-flight falls.
        this.m_20242_(false);
        super.m_6667_(source);
        // When dropsRelicNow() is false, nothing is dropped or announced. cleanUp still runs at
        // removal, so it can run twice and must tolerate that.
        if (this.m_9236_() instanceof ServerLevel level && dropsRelicNow()) {
            cleanUp(level);
            Relic drop = relic();
            Component message;
            if (drop != null) {
                Relics.dropFrom(this, drop);
                message = Component.m_237110_("message.wukong.boss.defeated", this.m_5446_(), drop.displayName())
                        .m_130940_(ChatFormatting.GOLD);
            } else message = Component.m_237110_("message.wukong.boss.vanquished", this.m_5446_())
                    .m_130940_(ChatFormatting.GOLD);
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20227_(0.5), this.m_20189_(),
                    60, 0.5, 1.0, 0.5, 0.15);
            // The announcement reaches players within 64 blocks, a squared distance of 4096.
            level.m_6907_().stream().filter(player -> player.m_20280_(this) < 64.0 * 64.0)
                    .forEach(player -> player.m_5661_(message, false));
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel level) cleanUp(level);
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected boolean m_7341_(Entity vehicle) {
        return false;
    }

    // ====================================================================
    // Save data
    // ====================================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Form", getForm());
        tag.m_128405_("Phases", this.phasesDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The form is written directly, with the dimensions refreshed after the phases are
        // restored.
        this.f_19804_.m_135381_(DATA_FORM, tag.m_128451_("Form"));
        this.phasesDone = tag.m_128451_("Phases");
        this.m_6210_();
        // Moves are not saved, so drop any no-gravity stance one left behind.
        this.m_20242_(false);
        // Give the boss bar the loaded custom name.
        if (this.m_8077_()) this.bossEvent.m_6456_(this.m_5446_());
    }
}

/*
 * Runs a two-form boss as a tick-driven action machine: checkPhases or chooseMove picks a move,
 * startMove opens its first action with start(id, ticks), whileActing runs that action's body each
 * tick with its elapsed tick t, and finishAction decides what follows a finished action, either
 * chaining into the next action or calling rest. Cooldown fields are counted down in tickCooldowns
 * and gate moves inside the weighted picks, while lastMove cuts the weight of a repeat. Lethal
 * damage in the first form becomes a scripted transformation that switches the form, several
 * attributes and the boss bar name, after which startMove accepts only second-form moves. Every
 * strike goes through hit, hitAround or hitLine, each of which skips victims already recorded in
 * the inherited struck set and ends in effectHit. Spawned effect entities such as the thrown
 * spear, clones and fire are found again by owner, so they can be watched, fired or discarded.
 */
package com.elneren.wukong.boss.redboy;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Red Boy — two-form boss.
 * <p>
 * He first fights as the boy with a fire-tipped spear; when beaten he transforms
 * into the Yaksha King, whose defeat drops the Grieved Body relic.
 */
public class RedBoyEntity extends ChapterBossEntity {
    /**
     * Form values compared against getForm() throughout; most size, speed, sound and move choices
     * branch on whether the form equals YAKSHA.
     */
    public static final int RED_BOY = 0;
    public static final int YAKSHA = 1;

    /**
     * Only the YAKSHA pair is turned into an EntityDimensions here; in RED_BOY form m_6972_ falls
     * back to the superclass size.
     */
    public static final float RED_BOY_WIDTH = 0.6F;
    public static final float RED_BOY_HEIGHT = 1.8F;
    public static final float YAKSHA_WIDTH = 1.2F;
    public static final float YAKSHA_HEIGHT = 2.9F;

    /**
     * Built once and returned by m_6972_ for every pose while the form is YAKSHA.
     */
    private static final EntityDimensions YAKSHA_SIZE = EntityDimensions.m_20395_(YAKSHA_WIDTH, YAKSHA_HEIGHT);

    // ---- actions ----
    public static final int INTRO = 1;
    /**
     * Action ids for start and getAction. Zero is absent from this list and startMove proceeds
     * only when getAction() is 0, so 0 works as the idle state. isTransforming and
     * isUntouchableAction test TF_DEFEATED through TF_ROAR as the range 27 to 31, and m_8024_
     * tests TF_DEFEATED through TF_CONSUME, so those ids must stay consecutive and in this order.
     */
    public static final int RB_SWING1 = 2, RB_SWING2 = 3, RB_SWING3 = 4, RB_SLAM = 5,
            RB_THRUST = 6, RB_SIDESTEP = 7, RB_LUNGE = 8, RB_WHEEL_SPIN = 9,
            RB_WHEEL_RELEASE = 10, RB_THROW_SPIN = 11, RB_THROW = 12, RB_THROW_WAIT = 13,
            RB_CATCH = 14, RB_BLAST_WHIRL = 15, RB_BLAST = 16, RB_BREATH_RAISE = 17,
            RB_BREATH = 18, RB_VANISH = 19, RB_APPEAR = 20, STAGGER = 21,
            CLONE_RISE = 22, CLONE_VOLLEY = 23, CLONE_AIM = 24, CLONE_DIVE = 25,
            CLONE_IMPACT = 26, TF_DEFEATED = 27, TF_STONE = 28, TF_CONSUME = 29,
            TF_CHANGE = 30, TF_ROAR = 31, YK_SWING1 = 32, YK_SWING2 = 33,
            YK_SWING3 = 34, YK_WHEEL_SPIN = 35, YK_WHEEL_RELEASE = 36, YK_BLAST_WHIRL = 37,
            YK_BLAST = 38, YK_THROW_R = 39, YK_THROW_L = 40, YK_COMBO1 = 41,
            YK_COMBO2 = 42, YK_COMBO3 = 43, YK_COMBO4 = 44, YK_COMBO5 = 45,
            YK_LONG_GROW = 46, YK_LONG_SPIN = 47, YK_LONG_SLASH_HR = 48,
            YK_LONG_SLASH_HL = 49, YK_LONG_SLASH_V = 50, YK_LONG_END = 51, YK_LEAP = 52,
            YK_SLAM = 53, YK_THORNS2 = 54, YK_RISE = 55, YK_DIVE_UP = 56,
            YK_DIVE_HANG = 57, YK_DIVE_DROP = 58, YK_GRAB_RUSH = 59,
            YK_GRAB_HOLD = 60, YK_GRAB_THROW = 61, YK_GRAB_MISS = 62;
    /**
     * One more than the highest id, YK_GRAB_MISS = 62, so ids 0 to 62 fit below it.
     */
    public static final int ACTION_COUNT = 63;

    // ---- durations ----
    public static final int INTRO_TICKS = 40;
    /**
     * The five transformation stages run 30 + 30 + 16 + 50 + 36 = 162 ticks, chained by
     * finishAction, before rest(16).
     */
    public static final int TF_DEFEATED_TICKS = 30;
    public static final int TF_STONE_TICKS = 30;
    public static final int TF_CONSUME_TICKS = 16;
    public static final int TF_CHANGE_TICKS = 50;
    public static final int TF_ROAR_TICKS = 36;
    public static final int TF_SWAP_TICK = 22;
    /**
     * Shared by both forms' wheel wind-up, which reactToBlow can cut short with a stagger.
     */
    public static final int WHEEL_SPIN_TICKS = 24;
    /**
     * The teleport itself happens at t = 5 of these 8 ticks, leaving three ticks of RB_VANISH
     * afterwards.
     */
    public static final int VANISH_TICKS = 8;

    // ---- move indices ----
    public static final int MOVE_COMBO_SLAM = 0, MOVE_COMBO_THRUST = 1, MOVE_STABS = 2,
            MOVE_WHEEL = 3, MOVE_TORNADO = 4, MOVE_BLAST = 5, MOVE_BREATH = 6,
            MOVE_TELEPORT = 7, MOVE_CLONES = 8, MOVE_YK_SWING = 9, MOVE_YK_WHEEL = 10,
            MOVE_YK_BLAST = 11, MOVE_YK_THROW = 12, MOVE_YK_COMBO = 13,
            MOVE_YK_LONG_SPIN = 14, MOVE_YK_LONG_BLADES = 15, MOVE_YK_THORNS = 16,
            MOVE_YK_DIVE = 17, MOVE_YK_GRAB = 18, MOVE_YK_CLONES = 19, MOVE_COUNT = 20;

    // ---- phases ----
    private static final int PHASE_RB_HALF = 1;
    /**
     * Each phase is its own bit in the inherited phasesDone mask (1, 2 and 4), so they can be
     * tested and set independently and becomeYaksha can keep just the first-form bit.
     */
    private static final int PHASE_YK_HALF = 2;
    private static final int PHASE_YK_GRAB = 4;

    /**
     * Relies on the index order: indices 0 to 8 are first-form moves and 9 to 19 second-form
     * moves. startMove compares this against the current form and refuses a move from the other
     * form.
     */
    public static boolean isRedBoyMove(int move) {
        return move <= MOVE_CLONES;
    }

    // ---- long-blade sequence ----
    private static final int[] LONG_ORDER = {
            YK_LONG_SLASH_HR, YK_LONG_SLASH_V, YK_LONG_SLASH_HL,
            YK_LONG_SLASH_V, YK_LONG_SLASH_HR, YK_LONG_SLASH_HL
    };
    // volley ticks at which each clone is launched
    private static final int[] CLONE_LAUNCH = {30, 42, 52, 60, 67, 73, 78, 82, 85, 85};
    // length of the clone volley
    private static final int CLONE_VOLLEY_TICKS = 108;

    // ---- state ----
    private boolean finisherThrust;
    /**
     * Set to 2 or 3 by startMove and decremented after each RB_LUNGE, so it equals the number of
     * lunges in the stab move.
     */
    private int lungesLeft;
    /**
     * Set to 4 per blade-throw move; finishAction decrements it and alternates right and left
     * throws until it reaches 0.
     */
    private int throwsLeft;
    /**
     * Position inside LONG_ORDER during a long-blade sequence; longSequence chooses the slash
     * sequence (true) or the single spin (false) after YK_LONG_GROW.
     */
    private int longIndex;
    private boolean longSequence;
    /**
     * True only for the flying dive; it enlarges the thorns spawned by yakshaSlam and YK_THORNS2
     * compared with the plain leap.
     */
    private boolean diveSlam;
    /**
     * Last move started by startMove, or -1 before the first; weightOf uses it to cut a repeat's
     * weight.
     */
    private int lastMove = -1;
    /**
     * Cooldowns counted in calls to tickCooldowns, each floored at 0; a value of 0 means the move
     * is free. Of all of them only cloneCooldown is written to NBT.
     */
    private int cloneCooldown;
    private int teleportCooldown;
    private int breathCooldown;
    private int grabCooldown;
    private int diveCooldown;
    private int longCooldown;
    private int throwCooldown;
    /**
     * Counts tickCooldowns calls spent in YAKSHA form; second-form clones need it above 400. Reset
     * to 0 by becomeYaksha and saved in NBT.
     */
    private int yakshaTicks;
    /**
     * Index of the next clone in the clones list that fireClones will launch; reset to 0 per
     * summon.
     */
    private int clonesFired;
    /**
     * Counts clone summons; the first summon in the first form spawns 8 clones, later ones 10.
     */
    private int volleys;
    /**
     * Y position recorded just before RB_THRUST starts, so redBoyThrust can measure his lift and
     * place flame waves at the original ground height.
     */
    private double groundY;
    /**
     * Vec3.f_82478_ is used as the "no point locked" marker: the aim actions overwrite it,
     * finishAction substitutes a fallback while it still equals the marker, and the arrival check
     * is skipped while it does.
     */
    private Vec3 diveTarget = Vec3.f_82478_;
    /**
     * Fixed motion applied every tick of a dive, computed once from diveTarget when CLONE_AIM or
     * YK_DIVE_HANG finishes.
     */
    private Vec3 diveVelocity = Vec3.f_82478_;
    /**
     * Clones in spawn order; list index i launches at CLONE_LAUNCH[i]. Cleared at each summon, on
     * transformation and in cleanUp.
     */
    private final List<RedBoyCloneEntity> clones = new ArrayList<>();
    @Nullable
    private UUID grabbed;
    /**
     * Set by spearReturned, or by RB_THROW_WAIT itself when no owned spear can be found; once true
     * the wait is cut short.
     */
    private boolean spearBack;

    public RedBoyEntity(EntityType<? extends RedBoyEntity> type, Level level) {
        // Passes a red bar colour to ChapterBossEntity and sets the inherited field f_21364_ to
        // 300.
        super(type, level, BossEvent.BossBarColor.RED);
        this.f_21364_ = 300;
    }

    /**
     * Base attribute values. Three of them are replaced by becomeYaksha (f_22276_ from the Yaksha
     * health setting, f_22284_ to 10, f_22279_ to 0.33 becoming 0.27), and f_22281_ is the value
     * effectHit multiplies for every strike.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 500.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22282_, 0.2);
    }

    @Override
    public Relic relic() {
        return Relic.GRIEVED_BODY;
    }

    @Override
    protected double configuredHealth() {
        return RedBoyConfig.redBoyHealth();
    }

    @Override
    protected double configuredDamage() {
        return RedBoyConfig.attackDamage();
    }

    /**
     * True only in YAKSHA form, since the first form is not meant to end in a normal defeat.
     */
    @Override
    protected boolean dropsRelicNow() {
        return getForm() == YAKSHA;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Because the size depends on the form, the result changes when setForm switches to
        // YAKSHA.
        return getForm() == YAKSHA ? YAKSHA_SIZE : super.m_6972_(pose);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // Scales the passed size's f_20378_ by 0.88, so the value follows whichever size m_6972_
        // returned for the current form.
        return size.f_20378_ * 0.88F;
    }

    @Override
    protected Component m_5677_() {
        // In YAKSHA form a fixed translation key replaces the inherited name; becomeYaksha and
        // m_7378_ push this name into the boss bar.
        return getForm() == YAKSHA
                ? Component.m_237115_("entity.wukong.red_boy.yaksha_king")
                : super.m_5677_();
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The intro is started after the superclass has finished its spawn setup, so a freshly
        // spawned boss opens with INTRO for 40 ticks and is untouchable during it.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        start(INTRO, INTRO_TICKS);
        return result;
    }

    public boolean isYaksha() {
        return getForm() == YAKSHA;
    }

    public boolean isTransforming() {
        int action = getAction();
        // True for any of the five consecutive transformation actions, 27 to 31.
        return action >= TF_DEFEATED && action <= TF_ROAR;
    }

    public boolean isBurningPhase() {
        // True in the first form once the half phase bit is set. It adds fire patches to the slam
        // and lunges and widens the wheel fan from 3 to 5 streaks.
        return getForm() == RED_BOY && (phasesDone & PHASE_RB_HALF) != 0;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Actions during which he is treated as untouchable by the base class: intro, vanishing,
        // the clone rise, volley and aim, the whole transformation, and holding a grabbed victim.
        return action == INTRO || action == RB_VANISH || action == CLONE_RISE
                || action == CLONE_VOLLEY || action == CLONE_AIM
                || (action >= TF_DEFEATED && action <= TF_ROAR)
                || action == YK_GRAB_HOLD;
    }

    @Override
    protected double keepDistance() {
        // He keeps farther back as the larger Yaksha (3.4 against 2.6), and both his walk and run
        // speeds are lower in that form.
        return getForm() == YAKSHA ? 3.4 : 2.6;
    }

    @Override
    protected double walkSpeed() {
        return getForm() == YAKSHA ? 0.95 : 1.05;
    }

    @Override
    protected double runSpeed() {
        return getForm() == YAKSHA ? 1.2 : 1.45;
    }

    /** At 0 HP in the boy form, he doesn't die — he becomes Yaksha King. */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // The superclass applies the damage first; only afterwards is the result checked for a
        // lethal blow.
        super.m_6475_(source, amount);
        // On the server, a blow that leaves the first form at or below zero from any source except
        // the two listed damage types is turned around: m_21153_(1.0F) leaves a value of 1 and the
        // transformation begins. The two listed types let the blow stand.
        if (!m_9236_().f_46443_ && getForm() == RED_BOY && m_21223_() <= 0.0F
                && !source.m_276093_(DamageTypes.f_268724_)
                && !source.m_276093_(DamageTypes.f_286979_)) {
            m_21153_(1.0F);
            beginTransformation();
        }
    }

    public void beginTransformation() {
        // Guard makes extra calls no-ops, so more lethal hits landing during the transformation
        // cannot restart it, and a boss already in YAKSHA form is untouched.
        if (getForm() != RED_BOY || isTransforming()) {
            return;
        }
        // Clears the whole first-form fight state first: any held victim, owned clones and thrown
        // spears, the clone list and the floating state that the thrust and dives switch on.
        releaseGrabbed();
        discardMine(RedBoyCloneEntity.class);
        discardMine(RedBoyThrownSpearEntity.class);
        clones.clear();
        m_20242_(false);
        m_21573_().m_26573_();
        // Clears the inherited move cooldown before the transformation stages begin.
        this.moveCooldown = 0;
        start(TF_DEFEATED, TF_DEFEATED_TICKS);
        // TF_DEFEATED is the first of five chained stages; becomeYaksha runs only when TF_CONSUME
        // finishes.
        tellNearby("message.wukong.red_boy.beaten", ChatFormatting.GOLD);
    }

    /**
     * Switches the form and its stats. Called from finishAction as TF_CHANGE starts, and from
     * becomeYakshaNow.
     */
    private void becomeYaksha(ServerLevel level) {
        setForm(YAKSHA);
        // Health attribute is replaced with the configured Yaksha value and then filled to its new
        // maximum; TF_CHANGE fills it again when that stage ends.
        m_21051_(Attributes.f_22276_).m_22100_(RedBoyConfig.yakshaKingHealth());
        m_21153_(m_21233_());
        m_21051_(Attributes.f_22284_).m_22100_(10.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.27);
        // Rebuild the boss bar under the new name.
        this.bossEvent.m_6456_(m_5446_());
        // Only bit 1 survives, so the second form's 0.5 and 0.4 phases start unset and can fire
        // after the switch.
        phasesDone &= PHASE_RB_HALF; // keep only the boy-form marker
        yakshaTicks = 0;
        // Combined with the yakshaTicks > 400 test in chooseYakshaMove, second-form clones wait at
        // least about 400 cooldown ticks after the switch.
        cloneCooldown = 400;

        Vec3 at = m_20182_().m_82520_(0, 1.2, 0);
        // Visual and sound burst at body height, purely cosmetic.
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_,
                120, 1.0, 1.4, 1.0, 0.2);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_,
                20, 0.8, 0.8, 0.8, 0.0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                40, 1.0, 1.5, 1.0, 0.04);
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_, at.f_82481_,
                1, 0, 0, 0, 0);
        m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.5F, 0.6F);
    }

    /**
     * Force the Yaksha transformation immediately, skipping the transformation
     * sequence. Clones and the thrown spear are removed first.
     */
    public void becomeYakshaNow() {
        // Works only on the server and only in the first form; in any other case the call does
        // nothing.
        if (!(m_9236_() instanceof ServerLevel level) || getForm() != RED_BOY) {
            return;
        }
        // Unlike beginTransformation, no transformation actions run here: effects are removed, the
        // form switches at once, and rest(0) ends whatever action was running.
        discardMine(RedBoyCloneEntity.class);
        discardMine(RedBoyThrownSpearEntity.class);
        clones.clear();
        becomeYaksha(level);
        rest(0);
    }

    @Override
    protected void tickCooldowns() {
        // Each cooldown drops by one per call and stops at 0, so a value of 600 frees the move
        // after 600 calls.
        cloneCooldown = Math.max(0, cloneCooldown - 1);
        teleportCooldown = Math.max(0, teleportCooldown - 1);
        breathCooldown = Math.max(0, breathCooldown - 1);
        grabCooldown = Math.max(0, grabCooldown - 1);
        diveCooldown = Math.max(0, diveCooldown - 1);
        longCooldown = Math.max(0, longCooldown - 1);
        throwCooldown = Math.max(0, throwCooldown - 1);
        if (getForm() == YAKSHA) {
            // Counts up only in the second form; chooseYakshaMove compares it against 400 for
            // clones.
            yakshaTicks++;
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // While changing form the boss bar refills; before that it stays empty.
        if (getAction() == TF_CHANGE) {
            this.bossEvent.m_142711_(
                    Mth.m_14036_(this.stageTime / 40.0F, 0.02F, 1.0F));
        } else if (getAction() >= TF_DEFEATED && getAction() <= TF_CONSUME) {
            this.bossEvent.m_142711_(0.0F);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Keep the grabbed victim pinned in his hand.
        if (!m_9236_().f_46443_ && getAction() == YK_GRAB_HOLD) {
            holdGrabbed();
        }
    }

    /** Being hit by a living attacker while winding up the wheel staggers him. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        int action = getAction();
        // Only the wheel wind-ups can be interrupted; other actions ignore blows here.
        boolean windingSpin = action == RB_WHEEL_SPIN || action == YK_WHEEL_SPIN;
        // The blow must come from a living attacker and land after stageTime 2, so the first ticks
        // of the wind-up cannot be cancelled.
        if (windingSpin && source.m_7639_() instanceof LivingEntity && stageTime > 2) {
            m_20242_(false);
            // STAGGER lasts 20 ticks and then rests 10; the floating state is cleared first in
            // case he was airborne.
            start(STAGGER, 20);
            m_5496_(SoundEvents.f_12347_, 1.0F, 1.2F);
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (getForm() == RED_BOY) {
            // First form has one phase: crossing 0.5 with bit 1 starts the clone summon once, and
            // the bit also enables first-form clones in chooseRedBoyMove.
            if (crossed(0.5F, PHASE_RB_HALF)) {
                tellNearby("message.wukong.red_boy.clones", ChatFormatting.GOLD);
                beginClones(target);
                return true;
            }
        } else {
            // Second form checks the 0.5 phase before the 0.4 one; if both are due on the same
            // call only the long-blade spin starts, and the grab phase is found on a later call.
            // Returning true reports that a phase action was started.
            if (crossed(0.5F, PHASE_YK_HALF)) {
                beginLong(false);
                return true;
            }
            if (crossed(0.4F, PHASE_YK_GRAB)) {
                beginGrab();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double dist) {
        // A pick of -1 means "no move this time" and yields false without calling startMove.
        int move = getForm() == YAKSHA ? chooseYakshaMove(dist) : chooseRedBoyMove(dist);
        return move >= 0 && startMove(move);
    }

    private int chooseRedBoyMove(double d) {
        boolean postHalf = (phasesDone & PHASE_RB_HALF) != 0;
        // After the half phase, a free clone cooldown gives a 1 in 3 chance of clones before
        // distance is considered.
        if (postHalf && cloneCooldown == 0 && f_19796_.m_188503_(3) == 0) {
            return MOVE_CLONES;
        }
        // Distance bands, each a weighted draw. At distance 10 the 8 to 14 band applies: wheel 3,
        // tornado 2.5, stabs 2.5, teleport 1.5 when free and "no move" (-1) 2, a total of 11.5, so
        // with all free the chance of doing nothing is 2 / 11.5, about 17 percent.
        if (d > 14.0) {
            return weighted(
                    MOVE_TELEPORT, teleportCooldown == 0 ? 4 : 0, MOVE_WHEEL, 3,
                    MOVE_TORNADO, 2, MOVE_STABS, 1);
        }
        if (d > 8.0) {
            return weighted(
                    MOVE_WHEEL, 3, MOVE_TORNADO, 2.5, MOVE_STABS, 2.5,
                    MOVE_TELEPORT, teleportCooldown == 0 ? 1.5 : 0, -1, 2);
        }
        if (d > 4.0) {
            return weighted(
                    MOVE_STABS, 3, MOVE_WHEEL, 2, MOVE_TORNADO, 1.5, MOVE_BLAST, 1.5,
                    MOVE_COMBO_SLAM, d < 6 ? 1.5 : 0, MOVE_COMBO_THRUST, d < 6 ? 1 : 0,
                    -1, 1.5);
        }
        // Within 4 blocks every entry is a real move, so a draw here returns -1 only if every
        // weight is zero, which the fixed weights rule out.
        return weighted(
                MOVE_COMBO_SLAM, 3, MOVE_COMBO_THRUST, 2.5,
                MOVE_BREATH, breathCooldown == 0 ? 2.5 : 0, MOVE_BLAST, 2, MOVE_STABS, 1,
                MOVE_TELEPORT, teleportCooldown == 0 ? 0.8 : 0);
    }

    private int chooseYakshaMove(double d) {
        // postHalf unlocks the dive and long-blade moves and postGrab unlocks the grab, each also
        // gated by its own cooldown.
        boolean postHalf = (phasesDone & PHASE_YK_HALF) != 0;
        boolean postGrab = (phasesDone & PHASE_YK_GRAB) != 0;
        // Second-form clones need a free cooldown, more than 400 Yaksha ticks and a 1 in 5 roll.
        if (cloneCooldown == 0 && yakshaTicks > 400 && f_19796_.m_188503_(5) == 0) {
            return MOVE_YK_CLONES;
        }
        if (d > 10.0) {
            return weighted(
                    MOVE_YK_THROW, throwCooldown == 0 ? 3.5 : 0,
                    MOVE_YK_DIVE, postHalf && diveCooldown == 0 ? 2.5 : 0,
                    MOVE_YK_WHEEL, 2, MOVE_YK_THORNS, 1.5, -1, 1);
        }
        if (d > 4.5) {
            return weighted(
                    MOVE_YK_THROW, throwCooldown == 0 ? 2.5 : 0,
                    MOVE_YK_THORNS, 3, MOVE_YK_WHEEL, 2,
                    MOVE_YK_LONG_BLADES, postHalf && longCooldown == 0 ? 2 : 0,
                    MOVE_YK_LONG_SPIN, postHalf && longCooldown == 0 ? 1 : 0,
                    MOVE_YK_BLAST, d < 7 ? 1.5 : 0, -1, 2);
        }
        return weighted(
                MOVE_YK_COMBO, 3, MOVE_YK_SWING, 3, MOVE_YK_BLAST, 2, MOVE_YK_THORNS, 2,
                MOVE_YK_LONG_SPIN, postHalf && longCooldown == 0 ? 1.5 : 0,
                MOVE_YK_LONG_BLADES, postHalf && longCooldown == 0 ? 1.5 : 0,
                MOVE_YK_GRAB, postGrab && grabCooldown == 0 ? 1.5 : 0);
    }

    private int weighted(double... pairs) {
        // Arguments come as (move, weight) pairs; a trailing odd value is ignored. The total uses
        // weightOf, so zero and negative weights add nothing and a repeat of lastMove counts at 35
        // percent.
        double total = 0;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            total += weightOf(pairs, i);
        }
        // All weights zero means no move can be drawn.
        if (total <= 0) {
            return -1;
        }
        // Walks the pairs in order, subtracting each weight from a roll in [0, total). With pairs
        // (2, 3) and (5, 1) and a roll of 3.4: 3.4 - 3 = 0.4 is still positive, 0.4 - 1 = -0.6, so
        // move 5 is returned.
        double roll = f_19796_.m_188500_() * total;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            roll -= weightOf(pairs, i);
            if (roll <= 0) {
                return (int) pairs[i];
            }
        }
        // Reached only if rounding leaves the roll above zero after the last pair.
        return -1;
    }

    private double weightOf(double[] pairs, int i) {
        // Negative weights count as 0. A move equal to lastMove keeps 35 percent: a weight of 3
        // becomes 1.05. The lastMove >= 0 test stops the -1 "no move" entry from ever being
        // reduced.
        double w = Math.max(0.0, pairs[i + 1]);
        return (int) pairs[i] == lastMove && lastMove >= 0 ? w * 0.35 : w;
    }

    public boolean startMove(int move) {
        // Refuses while any action is running (action 0 is idle) and refuses a move belonging to
        // the other form.
        if (getAction() != 0 || isRedBoyMove(move) != (getForm() == RED_BOY)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Recorded before the switch, so even an index that falls to the default branch becomes
        // lastMove.
        lastMove = move;
        faceFoe(target);
        switch (move) {
            case MOVE_COMBO_SLAM, MOVE_COMBO_THRUST -> {
                finisherThrust = move == MOVE_COMBO_THRUST;
                start(RB_SWING1, 14);
            }
            case MOVE_STABS -> {
                // nextInt(2) gives 0 or 1, so 2 or 3 lunges follow the sidestep.
                lungesLeft = 2 + f_19796_.m_188503_(2);
                start(RB_SIDESTEP, 8);
            }
            case MOVE_WHEEL -> start(RB_WHEEL_SPIN, WHEEL_SPIN_TICKS);
            case MOVE_TORNADO -> start(RB_THROW_SPIN, 16);
            case MOVE_BLAST -> start(RB_BLAST_WHIRL, 30);
            case MOVE_BREATH -> {
                // Several moves set their own cooldown here at start rather than at the end, so a
                // move cut short still counts as used.
                breathCooldown = 160;
                start(RB_BREATH_RAISE, 14);
            }
            case MOVE_TELEPORT -> {
                teleportCooldown = 120;
                start(RB_VANISH, VANISH_TICKS);
                // Smoke at the departure point; the arrival puff comes when RB_VANISH finishes.
                puff(m_20182_());
            }
            // Both forms share the same summon routine; cloneVolley picks 8 or 10 clones by form
            // and summon count.
            case MOVE_CLONES, MOVE_YK_CLONES -> beginClones(target);
            case MOVE_YK_SWING -> start(YK_SWING1, 18);
            case MOVE_YK_WHEEL -> start(YK_WHEEL_SPIN, WHEEL_SPIN_TICKS);
            case MOVE_YK_BLAST -> start(YK_BLAST_WHIRL, 30);
            case MOVE_YK_THROW -> {
                throwCooldown = 100;
                // Four throws in all: right, left, right, left.
                throwsLeft = 4;
                start(YK_THROW_R, 20);
            }
            case MOVE_YK_COMBO -> start(YK_COMBO1, 18);
            case MOVE_YK_LONG_SPIN -> beginLong(false);
            case MOVE_YK_LONG_BLADES -> beginLong(true);
            case MOVE_YK_THORNS -> {
                diveSlam = false;
                start(YK_LEAP, 18);
            }
            case MOVE_YK_DIVE -> {
                diveCooldown = 500;
                // diveSlam marks this slam chain as the dive version, with larger thorns than the
                // YK_LEAP chain.
                diveSlam = true;
                start(YK_DIVE_UP, 24);
            }
            case MOVE_YK_GRAB -> beginGrab();
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared by the first-form half phase and both clone moves. It resets the clone list and
     * firing index, then lifts him on an arc before CLONE_VOLLEY.
     */
    private void beginClones(@Nullable LivingEntity target) {
        cloneCooldown = 600;
        clones.clear();
        clonesFired = 0;
        volleys++;
        // Rise up to about nine blocks, stopping under anything overhead, but at least two.
        Vec3 from = m_20182_().m_82520_(0, 1.0, 0);
        // The end point of openTowards toward 9 blocks above his middle is lowered by 1 plus
        // m_20206_(), so he stops below any overhead block.
        Vec3 top = openTowards(from, from.m_82520_(0, 9.0, 0)).m_82492_(0, 1.0 + m_20206_(), 0);
        // At least 2 blocks of rise even under a low ceiling; the arc reaches the peak in 20 of
        // CLONE_RISE's 24 ticks.
        double rise = Math.max(2.0, top.f_82480_ - m_20186_());
        beginArc(m_20182_().m_82520_(0, rise, 0), 0.0, 20);
        start(CLONE_RISE, 24);
        faceFoe(target);
        m_5496_(SoundEvents.f_11705_, 1.5F, 0.6F);
    }

    /**
     * Entry to both long-blade moves and the 0.5 second-form phase; the flag decides, when
     * YK_LONG_GROW finishes, between the six-slash sequence and the single spin.
     */
    private void beginLong(boolean sequence) {
        longSequence = sequence;
        longIndex = 0;
        // Shared by both long-blade variants, so using one also blocks the other for 300 ticks.
        longCooldown = 300;
        start(YK_LONG_GROW, 30);
        tellNearby("message.wukong.red_boy.long_blades", ChatFormatting.GOLD);
        m_5496_(SoundEvents.f_11739_, 1.5F, 0.6F);
    }

    private void beginGrab() {
        // Used both by the grab move and the 0.4 phase; the rush lasts 20 ticks and ends in a miss
        // unless grabRush catches someone first.
        grabCooldown = 400;
        start(YK_GRAB_RUSH, 20);
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> {
                // A puff of smoke on arrival, then a burst of flame at the spear tip.
                still();
                // Smoke at t = 0 and a flame burst at the spear tip at t = 30 of the 40-tick
                // intro.
                if (t == 0) {
                    puff(m_20182_());
                }
                if (t == 30) {
                    Vec3 tip = bodyPoint(-0.5, 1.9, 0.4);
                    level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                            30, 0.2, 0.3, 0.2, 0.08);
                    level.m_8767_(ParticleTypes.f_123756_, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                            4, 0.1, 0.1, 0.1, 0.0);
                    m_5496_(SoundEvents.f_11874_, 1.4F, 0.8F);
                }
            }
            // ======================= Red Boy attacks =======================
            case RB_SWING1 -> swing(level, target, t, 7, 0.45F, false);
            case RB_SWING2 -> swing(level, target, t, 5, 0.45F, false);
            case RB_SWING3 -> {
                swing(level, target, t, 7, 0.5F, true);
                if (t == 7) {
                    RedBoyFlameEntity.spawn(level, this, 1, bodyPoint(0, 0, 1.2),
                            m_146908_(), 4.5, 14.0, 0.9, 0, 0.3F, 3);
                }
            }
            case RB_SLAM -> redBoySlam(level, target, t);
            case RB_THRUST -> redBoyThrust(level, target, t);
            case RB_SIDESTEP -> sidestep(t);
            case RB_LUNGE -> lunge(level, target, t);
            case RB_WHEEL_SPIN, YK_WHEEL_SPIN -> wheelSpin(level, target, t);
            case RB_WHEEL_RELEASE, YK_WHEEL_RELEASE -> wheelRelease(level, target, t);
            case RB_THROW_SPIN -> {
                still();
                faceFoe(target);
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12317_, 0.8F, 1.3F);
                }
            }
            case RB_THROW -> {
                still();
                faceFoe(target);
                if (t == 4) {
                    throwSpear(level, target);
                }
            }
            case RB_THROW_WAIT -> {
                still();
                // While an owned spear exists he turns to watch it. If it vanishes uncaught,
                // spearBack is set so the wait still ends.
                RedBoyThrownSpearEntity spear = mySpear(level);
                if (spear != null) {
                    faceTowards(spear.m_20182_());
                } else if (!spearBack) {
                    // The spear is gone without being caught: stop waiting.
                    spearBack = true;
                }
                if (spearBack) {
                    // Shortens the remaining wait so RB_THROW_WAIT finishes on the next tick
                    // instead of after its full 100.
                    actionTicks = 1;
                }
            }
            case RB_CATCH -> still();
            case RB_BLAST_WHIRL, YK_BLAST_WHIRL -> blastWhirl(level, target, t);
            case RB_BLAST, YK_BLAST -> blast(level, t, action == YK_BLAST);
            case RB_BREATH_RAISE -> {
                still();
                faceFoe(target);
                // Embers gather at his hand while he turns to face the foe.
                if (t % 3 == 0) {
                    Vec3 hand = bodyPoint(0.25, 1.45, 0.45);
                    level.m_8767_(ParticleTypes.f_175834_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            2, 0.04, 0.04, 0.04, 0.005);
                }
            }
            case RB_BREATH -> {
                still();
                // One flame stream at the start, with a crackling sound every few ticks.
                if (t == 0) {
                    RedBoyFlameEntity.spawn(level, this, 2,
                            bodyPoint(0, 1.45, 0.35), m_146908_(), 5.5,
                            24.0, 0.0, 22,
                            0.3F, 4);
                    m_5496_(SoundEvents.f_11705_, 1.4F, 0.7F);
                }
                // Crackle at t = 2, 7, 12, 17 and 22 of the 24-tick breath.
                if (t % 5 == 2) {
                    m_5496_(SoundEvents.f_11936_, 1.2F, 0.6F);
                }
            }
            case RB_VANISH -> {
                still();
                // Teleport at t = 5; finishAction then opens RB_APPEAR with its puff.
                if (t == 5) {
                    teleportNear(level, target);
                }
            }
            case RB_APPEAR -> {
                still();
                faceFoe(target);
            }
            case STAGGER -> still();
            // ======================= clone summon =======================
            case CLONE_RISE -> {
                // The arc started in beginClones runs here; followArcOrHover covers the last ticks
                // after the arc ends.
                followArcOrHover(t);
                faceFoe(target);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(),
                            4, 0.2, 0.1, 0.2, 0.02);
                }
            }
            case CLONE_VOLLEY -> cloneVolley(level, target, t);
            case CLONE_AIM -> {
                hover();
                faceFoe(target);
                // The dive point is locked at t = 10 of the 16-tick aim, so movement in the last
                // six ticks is not followed. With no target it stays unset and finishAction uses a
                // fallback point.
                if (t == 10 && target != null) {
                    diveTarget = target.m_20182_();
                }
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(),
                            6, 0.3, 0.5, 0.3, 0.04);
                }
            }
            case CLONE_DIVE -> cloneDive(level, t);
            case CLONE_IMPACT -> {
                still();
                if (t == 0) {
                    // On touching down: burst of radius 3.5 with six seconds of fire, plus a fire
                    // patch of radius 3 lasting 120.
                    impactBurst(level, m_20182_(), 3.5, 1.2F, 6);
                    RedBoyFirePatchEntity.spawn(level, this, m_20182_(), 3.0, 120);
                }
            }
            // ======================= transformation =======================
            case TF_DEFEATED, TF_STONE, TF_CONSUME, TF_CHANGE, TF_ROAR -> transformation(level, action, target, t);
            // ======================= Yaksha King — normal =======================
            case YK_SWING1 -> yakshaSwing(level, target, t, 10, true);
            case YK_SWING2 -> yakshaSwing(level, target, t, 8, false);
            case YK_SWING3 -> yakshaGroundSwing(level, target, t);
            case YK_THROW_R, YK_THROW_L -> bladeThrow(level, target, t, action == YK_THROW_L);
            // Five-hit chain: release tick, reach, arc half-angle, damage multiplier and sweep per
            // hit, ending on the heaviest 0.9 blow at tick 13.
            case YK_COMBO1 -> combo(level, target, t, 10, 4.2, 80, 0.55F, false);
            case YK_COMBO2 -> combo(level, target, t, 9, 4.2, 80, 0.55F, false);
            case YK_COMBO3 -> combo(level, target, t, 11, 4.4, 35, 0.65F, false);
            case YK_COMBO4 -> combo(level, target, t, 9, 4.2, 100, 0.55F, true);
            case YK_COMBO5 -> combo(level, target, t, 13, 4.6, 70, 0.9F, false);
            // ======================= Yaksha King — long blades =======================
            case YK_LONG_GROW -> {
                still();
                faceFoe(target);
                if (t % 3 == 0) {
                    // Particles at both hands while the blades grow, every third tick.
                    for (double side : new double[]{-0.9, 0.9}) {
                        Vec3 blade = bodyPoint(side, 1.4, 0.9);
                        level.m_8767_(ParticleTypes.f_123797_, blade.f_82479_, blade.f_82480_, blade.f_82481_,
                                3, 0.4, 0.3, 0.4, 0.2);
                    }
                }
            }
            case YK_LONG_SPIN -> longSpin(level, t);
            case YK_LONG_SLASH_HR -> longSlash(level, target, t, false);
            // Right and left horizontal slashes share the same body; only the vertical one
            // differs.
            case YK_LONG_SLASH_HL -> longSlash(level, target, t, false);
            case YK_LONG_SLASH_V -> longSlash(level, target, t, true);
            case YK_LONG_END -> still();
            // ======================= Yaksha King — leaping slam =======================
            case YK_LEAP -> yakshaLeap(target, t);
            case YK_SLAM -> {
                still();
                if (t == 0) {
                    yakshaSlam(level);
                }
            }
            case YK_THORNS2 -> {
                still();
                if (t == 0) {
                    // Thorns from the slam point; the dive version is larger in both values.
                    RedBoyThornsEntity.spawn(level, this, 0, slamPoint(),
                            m_146908_(), diveSlam ? 5.0 : 3.4, diveSlam ? 10.5 : 7.5,
                            10, 1.0F);
                }
            }
            // ======================= Yaksha King — flying dive =======================
            case YK_RISE -> still();
            case YK_DIVE_UP -> {
                // First 8 ticks are a wind-up; at t = 8 the arc up starts and later ticks follow
                // it, counted from 0.
                if (t < 8) {
                    still();
                    faceFoe(target);
                } else {
                    if (t == 8) {
                        Vec3 from = m_20182_().m_82520_(0, 1.0, 0);
                        Vec3 top = openTowards(from, from.m_82520_(0, 10.0, 0)).m_82492_(0, 1.0 + m_20206_(), 0);
                        // At least 3 blocks up, less than 10 if something is overhead, with 14
                        // ticks of arc inside the 24-tick action.
                        beginArc(m_20182_().m_82520_(0, Math.max(3.0, top.f_82480_ - m_20186_()), 0), 0.0, 14);
                        dustBurst(level, m_20182_(), 2.0);
                        m_5496_(SoundEvents.f_12357_, 1.5F, 0.6F);
                    }
                    followArcOrHover(t - 8);
                }
            }
            case YK_DIVE_HANG -> {
                hover();
                faceFoe(target);
                // Landing point locked at t = 6 of 12; later target movement is ignored.
                if (t == 6 && target != null) {
                    diveTarget = target.m_20182_();
                }
            }
            case YK_DIVE_DROP -> yakshaDiveDrop(level, t);
            // ======================= Yaksha King — grab =======================
            case YK_GRAB_RUSH -> grabRush(level, target, t);
            case YK_GRAB_HOLD -> grabHold(level, t);
            case YK_GRAB_THROW -> {
                still();
                // The held victim is thrown at t = 6 of 18; releaseGrabbed runs first so
                // holdGrabbed no longer pins it, then one hit of 0.8 with 2.5 push, 0.6 lift and
                // four seconds of fire sends it off.
                if (t == 6) {
                    LivingEntity victim = grabbedEntity(level);
                    releaseGrabbed();
                    if (victim != null) {
                        victim.f_19802_ = 0;
                        effectHit(victim, 0.8F, facing(), 2.5, 0.6, 4);
                        level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.5),
                                victim.m_20189_(), 30, 0.4, 0.5, 0.4, 0.1);
                    }
                    m_5496_(SoundEvents.f_12314_, 1.4F, 0.6F);
                }
            }
            case YK_GRAB_MISS -> {
                still();
                faceFoe(target);
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case INTRO -> rest(10);
            case RB_SWING1 -> start(RB_SWING2, 12);
            case RB_SWING2 -> start(RB_SWING3, 14);
            case RB_SWING3 -> {
                faceFoe(target);
                // groundY must be recorded before RB_THRUST, since redBoyThrust lifts him relative
                // to it.
                if (finisherThrust) {
                    groundY = m_20186_();
                    start(RB_THRUST, 30);
                } else {
                    start(RB_SLAM, 26);
                }
            }
            case RB_SLAM -> rest(14);
            case RB_THRUST -> {
                // The thrust keeps him floating, so the flag is cleared on the way out.
                m_20242_(false);
                rest(16);
            }
            case RB_SIDESTEP -> start(RB_LUNGE, 12);
            case RB_LUNGE -> {
                // Pre-decrement: with lungesLeft 3 the first two finishes start another lunge and
                // the third rests, three lunges in all.
                if (--lungesLeft > 0) {
                    faceFoe(target);
                    start(RB_LUNGE, 12);
                } else {
                    rest(12);
                }
            }
            case RB_WHEEL_SPIN -> start(RB_WHEEL_RELEASE, 20);
            case RB_WHEEL_RELEASE -> rest(14);
            case RB_THROW_SPIN -> start(RB_THROW, 10);
            case RB_THROW -> {
                // Reset before every throw so a return from an earlier throw cannot end this wait.
                spearBack = false;
                start(RB_THROW_WAIT, 100);
            }
            case RB_THROW_WAIT -> {
                // Remove any spear still out before the catch.
                discardMine(RedBoyThrownSpearEntity.class);
                start(RB_CATCH, 10);
                m_5496_(SoundEvents.f_12516_, 1.0F, 1.2F);
            }
            case RB_CATCH -> rest(12);
            case RB_BLAST_WHIRL -> start(RB_BLAST, 22);
            case RB_BLAST -> rest(18);
            case RB_BREATH_RAISE -> start(RB_BREATH, 24);
            case RB_BREATH -> rest(14);
            case RB_VANISH -> {
                start(RB_APPEAR, 10);
                puff(m_20182_());
                faceFoe(target);
            }
            case RB_APPEAR -> rest(4);
            case STAGGER -> rest(10);
            case CLONE_RISE -> {
                hover();
                // Hover is set as the rise ends, so he stays airborne for the 108-tick volley.
                start(CLONE_VOLLEY, CLONE_VOLLEY_TICKS);
            }
            case CLONE_VOLLEY -> {
                // Launches every clone the schedule has not reached yet, so none stay waiting when
                // the aim begins.
                fireClones(level, target, clones.size());
                start(CLONE_AIM, 16);
                m_5496_(SoundEvents.f_11701_, 1.5F, 0.7F);
            }
            case CLONE_AIM -> {
                // Fallback point 4 blocks ahead and 6 below, used only if CLONE_AIM never locked a
                // target.
                if (diveTarget.equals(Vec3.f_82478_)) {
                    diveTarget = m_20182_().m_82549_(facing().m_82490_(4)).m_82492_(0, 6, 0);
                }
                Vec3 path = diveTarget.m_82546_(m_20182_());
                // With no usable direction, plunge straight down.
                diveVelocity = path.m_82556_() < 1.0E-4
                        ? new Vec3(0, -1.6, 0)
                        : path.m_82541_().m_82490_(1.7);
                start(CLONE_DIVE, 24);
                m_5496_(SoundEvents.f_11705_, 1.6F, 0.5F);
            }
            case CLONE_DIVE -> {
                m_20242_(false);
                start(CLONE_IMPACT, 24);
            }
            case CLONE_IMPACT -> {
                diveTarget = Vec3.f_82478_;
                // Clearing the locked point lets the next aim start unset. The rest after the
                // clone dive is 24 ticks in YAKSHA form and 16 in the first form.
                rest(getForm() == YAKSHA ? 24 : 16);
            }
            case TF_DEFEATED -> start(TF_STONE, TF_STONE_TICKS);
            case TF_STONE -> start(TF_CONSUME, TF_CONSUME_TICKS);
            case TF_CONSUME -> {
                // The form switch happens as TF_CHANGE opens, so the bar refill and the TF_CHANGE
                // particles already use the Yaksha size and name.
                start(TF_CHANGE, TF_CHANGE_TICKS);
                becomeYaksha(level);
            }
            case TF_CHANGE -> {
                // Health filled again at the end of TF_CHANGE before the roar.
                m_21153_(m_21233_());
                start(TF_ROAR, TF_ROAR_TICKS);
            }
            case TF_ROAR -> rest(16);
            case YK_SWING1 -> start(YK_SWING2, 16);
            case YK_SWING2 -> start(YK_SWING3, 26);
            case YK_SWING3 -> rest(24);
            case YK_WHEEL_SPIN -> start(YK_WHEEL_RELEASE, 20);
            case YK_WHEEL_RELEASE -> rest(22);
            case YK_BLAST_WHIRL -> start(YK_BLAST, 22);
            case YK_BLAST -> rest(24);
            case YK_THROW_R, YK_THROW_L -> {
                // throwsLeft of 4 gives R, L, R, L: the first three finishes start the opposite
                // side, the fourth rests 22.
                if (--throwsLeft > 0) {
                    faceFoe(target);
                    start(action == YK_THROW_R ? YK_THROW_L : YK_THROW_R, 20);
                } else {
                    rest(22);
                }
            }
            case YK_COMBO1 -> start(YK_COMBO2, 18);
            case YK_COMBO2 -> start(YK_COMBO3, 20);
            case YK_COMBO3 -> start(YK_COMBO4, 18);
            case YK_COMBO4 -> start(YK_COMBO5, 26);
            case YK_COMBO5 -> rest(26);
            case YK_LONG_GROW -> {
                faceFoe(target);
                if (longSequence) {
                    // The sequence always starts at LONG_ORDER[0]; the spin variant goes straight
                    // to YK_LONG_SPIN.
                    start(LONG_ORDER[0], 22);
                } else {
                    start(YK_LONG_SPIN, 24);
                }
            }
            case YK_LONG_SPIN -> start(YK_LONG_END, 16);
            case YK_LONG_SLASH_HR, YK_LONG_SLASH_HL, YK_LONG_SLASH_V -> {
                // longIndex counts finished slashes; after the sixth it equals 6, the array
                // length, and YK_LONG_END follows. Without a sequence a single slash goes straight
                // to the end.
                longIndex++;
                if (longSequence && longIndex < LONG_ORDER.length) {
                    faceFoe(target);
                    start(LONG_ORDER[longIndex], 22);
                } else {
                    start(YK_LONG_END, 16);
                }
            }
            case YK_LONG_END -> rest(26);
            // Leap, slam, second thorns, recovery, then rest 26: about 98 ticks in all. The dive
            // reuses this chain from YK_SLAM.
            case YK_LEAP -> start(YK_SLAM, 24);
            case YK_SLAM -> start(YK_THORNS2, 24);
            case YK_THORNS2 -> start(YK_RISE, 16);
            case YK_RISE -> rest(26);
            case YK_DIVE_UP -> {
                hover();
                start(YK_DIVE_HANG, 12);
            }
            case YK_DIVE_HANG -> {
                // Fallback point 4 blocks ahead and 8 below if no target was locked during the
                // hang.
                if (diveTarget.equals(Vec3.f_82478_)) {
                    diveTarget = m_20182_().m_82549_(facing().m_82490_(4)).m_82492_(0, 8, 0);
                }
                Vec3 path = diveTarget.m_82546_(m_20182_());
                // With no usable direction, plunge straight down.
                diveVelocity = path.m_82556_() < 1.0E-4
                        ? new Vec3(0, -1.6, 0)
                        : path.m_82541_().m_82490_(1.7);
                start(YK_DIVE_DROP, 20);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.6F);
            }
            case YK_DIVE_DROP -> {
                // Reached only if the 20-tick drop ran out without landing or arriving; it still
                // ends in the slam.
                m_20242_(false);
                diveTarget = Vec3.f_82478_;
                start(YK_SLAM, 24);
            }
            // The rush ran its 20 ticks without grabRush starting YK_GRAB_HOLD, so he plays the
            // miss instead.
            case YK_GRAB_RUSH -> start(YK_GRAB_MISS, 14);
            case YK_GRAB_HOLD -> start(YK_GRAB_THROW, 18);
            case YK_GRAB_THROW, YK_GRAB_MISS -> {
                // Release on both endings so no UUID is left over for a later hold.
                releaseGrabbed();
                rest(24);
            }
            default -> rest(10);
        }
    }

    // =====================================================================
    // Move bodies
    // =====================================================================

    private void swing(ServerLevel level, @Nullable LivingEntity target, int t, int release,
                       float damage, boolean wide) {
        // Tracks the target until the tick before release so the strike direction is fixed for the
        // blow itself.
        if (t < release - 1) {
            faceFoe(target);
        }
        // In the four ticks before release he steps in only if more than 2.2 blocks from the
        // target; otherwise he stands still.
        if (t >= release - 4 && t < release && target != null && m_20270_(target) > 2.2) {
            stepForward(0.28);
        } else {
            still();
        }
        if (t == release - 1) {
            m_5496_(SoundEvents.f_12317_, 1.0F, 1.2F);
        }
        // Strikes on release and the next tick; the struck set keeps a victim from being hit by
        // both ticks. The wide variant uses reach 3.2 and arc 180, which hit treats as a full
        // circle; the normal one uses 3.5 and a 75-degree half-angle.
        if (t == release || t == release + 1) {
            hit(wide ? 3.2 : 3.5, wide ? 180 : 75, damage, 0.5, 0.1, 2);
            if (t == release) {
                Vec3 front = bodyPoint(0, 1.1, 1.6);
                level.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_, front.f_82481_,
                        8, 0.6, 0.3, 0.6, 0.03);
            }
        }
        trailFire(level);
    }

    /**
     * Four ticks of aim, a jump at t = 4, the strike at t = 10, then still for the rest of the 26
     * ticks.
     */
    private void redBoySlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 4) {
            still();
            faceFoe(target);
        } else if (t == 4) {
            // Forward speed grows with distance: (distance - 1.8) / 8 clamped to 0 to 0.35, so at
            // 3 blocks it is 0.15 and from 4.6 blocks on it stays at 0.35. Without a target it is
            // 0.2.
            Vec3 forward = target == null
                    ? facing().m_82490_(0.2)
                    : facing().m_82490_(Mth.m_14008_((m_20270_(target) - 1.8) / 8.0, 0, 0.35));
            m_20334_(forward.f_82479_, 0.45, forward.f_82481_);
            this.f_19812_ = true;
        } else if (t == 10) {
            still();
            Vec3 strike = bodyPoint(0, 0, 1.6);
            hitAround(strike, 2.6, 0.9F, 1.0, 0.5, 5, false);
            dustBurst(level, strike, 1.4);
            level.m_8767_(ParticleTypes.f_123744_, strike.f_82479_, strike.f_82480_ + 0.3, strike.f_82481_,
                    40, 0.8, 0.3, 0.8, 0.08);
            level.m_8767_(ParticleTypes.f_123756_, strike.f_82479_, strike.f_82480_ + 0.3, strike.f_82481_,
                    6, 0.5, 0.1, 0.5, 0.0);
            RedBoyFlameEntity.spawn(level, this, 1, strike, m_146908_(),
                    7.0, 26.0, 0.75, 0, 0.5F, 5);
            m_5496_(SoundEvents.f_11913_, 1.0F, 1.2F);
            m_5496_(SoundEvents.f_11874_, 1.4F, 0.6F);
            // The burning phase adds a lingering fire patch where the slam lands.
            if (isBurningPhase()) {
                RedBoyFirePatchEntity.spawn(level, this, strike, 1.8, 100);
            }
        } else if (t > 10) {
            still();
        }
    }

    /**
     * Rises through t = 10, hovers through t = 23, then drops back with the floating state
     * cleared; the two flame waves come at t = 12 and t = 20.
     */
    private void redBoyThrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t <= 10) {
            // Lift off to about 1.3 blocks above the ground and hold there, turning to the foe.
            m_21573_().m_26573_();
            m_20242_(true);
            // Climbs 0.13 per tick while less than 1.3 above groundY; from 0 that reaches 1.3
            // after 10 ticks, within the 11 rising ticks.
            m_20334_(0, (m_20186_() - groundY) < 1.3 ? 0.13 : 0, 0);
            faceFoe(target);
        } else if (t < 24) {
            hover();
            // Turns to the target at t = 11 and from 14 to 18, so the direction of each wave (t =
            // 12 and 20) is fixed a tick or more ahead.
            if (t < 12 || (t > 13 && t < 19)) {
                faceFoe(target);
            }
        } else {
            m_20242_(false);
            still();
        }

        // One block ahead at the recorded ground height rather than his raised height, so the
        // waves start on the ground below him.
        Vec3 ground = new Vec3(m_20185_(), groundY, m_20189_()).m_82549_(facing().m_82490_(1.0));
        if (t == 12) {
            // Two flame waves sent along the ground ahead.
            RedBoyFlameEntity.spawn(level, this, 1, ground, m_146908_(),
                    9.0, 10.0, 0.9, 0, 0.55F, 4);
            m_5496_(SoundEvents.f_11705_, 1.5F, 0.8F);
        }
        if (t == 20) {
            RedBoyFlameEntity.spawn(level, this, 1, ground, m_146908_(),
                    11.0, 35.0, 0.8, 0, 0.6F, 5);
            m_5496_(SoundEvents.f_11705_, 1.6F, 0.6F);
            m_5496_(SoundEvents.f_11874_, 1.2F, 0.7F);
        }
    }

    private void sidestep(int t) {
        if (t == 0) {
            // (z, 0, -x) of the facing is a sideways vector; a random sign chooses left or right.
            Vec3 side = new Vec3(facing().f_82481_, 0, -facing().f_82479_)
                    .m_82490_(f_19796_.m_188499_() ? 1 : -1);
            // Kept in the inherited dashDirection for the following ticks, which keep the sideways
            // speed at 0.5 and leave vertical motion as it is.
            dashDirection = side;
            m_20334_(side.f_82479_ * 0.6, 0.25, side.f_82481_ * 0.6);
            this.f_19812_ = true;
        } else if (t < 5) {
            m_20334_(dashDirection.f_82479_ * 0.5, m_20184_().f_82480_, dashDirection.f_82481_ * 0.5);
        } else {
            still();
        }
    }

    private void lunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aims for four ticks, then dashes from t = 4 to 9 and stands still for the rest of the
        // 12.
        if (t < 4) {
            still();
            faceFoe(target);
            aimDash(target);
            return;
        }
        if (t < 10) {
            Vec3 before = m_20182_();
            m_20334_(dashDirection.f_82479_ * 1.25, m_20184_().f_82480_, dashDirection.f_82481_ * 1.25);
            this.f_19812_ = true;
            // The hit line runs from where he was this tick to 1.9 blocks past his new position,
            // both raised 1 block, so it covers the ground crossed each tick.
            Vec3 tip = m_20182_().m_82549_(dashDirection.m_82490_(1.9)).m_82520_(0, 1.0, 0);
            hitLine(before.m_82520_(0, 1.0, 0), tip, 1.3, 0.55F, 0.6, 0.1, 3);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    3, 0.2, 0.3, 0.2, 0.01);
            if (t == 4) {
                m_5496_(SoundEvents.f_12517_, 1.0F, 1.3F);
            }
            // With the burning phase, fire patches are left at t = 4 and 7 along the dash.
            if (isBurningPhase() && t % 3 == 1) {
                RedBoyFirePatchEntity.spawn(level, this, m_20182_(), 0.9, 70);
            }
        } else {
            still();
        }
    }

    private void wheelSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t % 4 == 0) {
            // Pitch rises with the wind-up: 0.9 at t = 0 and 1.3 at t = 20.
            m_5496_(SoundEvents.f_12317_, 0.9F, 0.9F + t * 0.02F);
        }
        if (t % 2 == 0) {
            Vec3 wheel = getForm() == YAKSHA ? bodyPoint(-0.9, 2.6, 0.2) : bodyPoint(-0.7, 1.1, 0.3);
            level.m_8767_(ParticleTypes.f_123744_, wheel.f_82479_, wheel.f_82480_, wheel.f_82481_,
                    3, 0.4, 0.4, 0.4, 0.02);
        }
    }

    private void wheelRelease(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Five streaks in YAKSHA form or the burning phase, three otherwise.
        int count = getForm() == YAKSHA || isBurningPhase() ? 5 : 3;
        // The fan: straight ahead first, then widening outward.
        double[] angles = count == 5
                ? new double[]{0, -28, 28, -55, 55}
                : new double[]{0, -28, 28};
        // One streak every three ticks, at t = 1, 4, 7 (and 10, 13 for five), each index fitting
        // inside RB_WHEEL_RELEASE's 20 ticks.
        if (t % 3 == 1 && t / 3 < count) {
            int i = t / 3;
            Vec3 toward = target == null
                    ? facing()
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // Angle of the flat line to the target in radians plus this streak's offset; streaks
            // start 1.2 blocks out along that heading.
            double angle = Math.atan2(toward.f_82481_, toward.f_82479_) + Math.toRadians(angles[i]);
            Vec3 heading = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            RedBoyFireStreakEntity.spawn(level, this, m_20182_().m_82549_(heading.m_82490_(1.2)),
                    heading, target, 0.4F);
            m_5496_(SoundEvents.f_11705_, 1.0F, 1.1F + i * 0.1F);
        }
    }

    private void throwSpear(ServerLevel level, @Nullable LivingEntity target) {
        // The spear flies from his hand toward the target's middle, or 8 blocks ahead without a
        // target.
        Vec3 from = bodyPoint(-0.4, 1.5, 0.6);
        Vec3 to;
        if (target == null) {
            to = from.m_82549_(facing().m_82490_(8.0));
        } else {
            Vec3 toTarget = target.m_20182_().m_82520_(0, 1.0, 0).m_82546_(from);
            // A target 15 blocks away gives a 15-block vector that is scaled down to 11 along the
            // same direction.
            double distance = toTarget.m_82553_();
            // Throws aimed farther than 11 blocks are cut short.
            to = from.m_82549_(distance > 11.0 ? toTarget.m_82541_().m_82490_(11.0) : toTarget);
        }
        RedBoyThrownSpearEntity.spawn(level, this, from, to);
    }

    @Nullable
    private RedBoyThrownSpearEntity mySpear(ServerLevel level) {
        // First owned spear found in his box grown by 48, or null if none, which RB_THROW_WAIT
        // treats as gone.
        for (RedBoyThrownSpearEntity spear : level.m_6443_(RedBoyThrownSpearEntity.class,
                m_20191_().m_82400_(48), s -> s.isOwnedBy(this))) {
            return spear;
        }
        return null;
    }

    /** Where the returning spear is caught. */
    public Vec3 spearCatchPoint() {
        // Called by the spear entity, along with spearReturned below, to learn where it must fly
        // back to.
        return bodyPoint(-0.4, 1.6, 0.3);
    }

    /** The returning spear reached its catch point; the `RB_THROW_WAIT` beat may close. */
    public void spearReturned() {
        // Ends the current RB_THROW_WAIT on its next tick.
        spearBack = true;
    }

    private void blastWhirl(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        boolean yaksha = getForm() == YAKSHA;
        if (t % 5 == 0) {
            m_5496_(SoundEvents.f_12317_, 1.0F, 0.8F);
        }
        if (t == 2) {
            m_5496_(yaksha ? SoundEvents.f_12356_ : SoundEvents.f_11867_, 1.2F, yaksha ? 0.7F : 1.4F);
        }
        // The gathering point sits higher and farther ahead in YAKSHA form, matching the larger
        // body.
        Vec3 center = bodyPoint(0, yaksha ? 1.8 : 1.1, yaksha ? 1.6 : 1.0);
        // Flame particles are drawn inward toward the gathering point.
        for (int i = 0; i < 2; i++) {
            Vec3 from = center.m_82549_(randomDirection(-1).m_82490_(2.5));
            Vec3 in = center.m_82546_(from).m_82490_(0.12);
            level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_,
                    0, in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
        }
    }

    private void blast(ServerLevel level, int t, boolean yaksha) {
        still();
        if (t == 2) {
            // One flame burst at t = 2 of the 22-tick blast; the Yaksha one reaches 9.5 instead of
            // 8 with a slightly higher multiplier.
            RedBoyFlameEntity.spawn(level, this, 0,
                    bodyPoint(0, 0.1, yaksha ? 1.2 : 0.8), m_146908_(),
                    yaksha ? 9.5 : 8.0,
                    42.0,
                    0.0,
                    0, yaksha ? 1.15F : 1.1F, 6);
            m_5496_(SoundEvents.f_11705_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11913_, 1.0F, 0.9F);
        }
    }

    private void teleportNear(ServerLevel level, @Nullable LivingEntity target) {
        // With no target he stays where he is and only the vanish and appear puffs play.
        if (target == null) {
            return;
        }
        // Offset 3 blocks opposite the target's look direction, i.e. behind it.
        Vec3 behind = Vec3.m_82498_(0, target.m_146908_()).m_82490_(-3.0);
        // Tried in order: behind, then the two sides at the same 3-block distance, then 3.9 blocks
        // in front; the first spot m_20984_ accepts is used.
        Vec3[] tries = {behind, new Vec3(behind.f_82481_, 0, -behind.f_82479_),
                new Vec3(-behind.f_82481_, 0, behind.f_82479_), behind.m_82490_(-1.3)};
        for (Vec3 offset : tries) {
            Vec3 spot = target.m_20182_().m_82549_(offset);
            if (m_20984_(spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, false)) {
                // Appear already facing the target.
                faceFoe(target);
                return;
            }
        }
    }

    private void cloneVolley(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        faceFoe(target);
        // First-form first summon gets 8 clones; the Yaksha form and later summons get 10.
        int count = getForm() != YAKSHA && volleys <= 1 ? 8 : 10;
        int first = 2;
        int gap = 3;
        // Clones appear one by one in a ring around him.
        if (t >= first && (t - first) % gap == 0 && (t - first) / gap < count) {
            // Clones appear at t = 2, 5, 8 and so on; ten clones are all out by t = 29, well
            // before the first launch at 30.
            int i = (t - first) / gap;
            // Ring spacing is 360 / count degrees: 36 degrees for 10 clones, 45 for 8, starting 90
            // degrees from his yaw at radius 3.6.
            double angle = Math.toRadians(m_146908_() + 90 + i * (360.0 / count));
            // Alternate heights with a little random jitter.
            double up = (i % 2 == 0 ? 1.2 : -0.6) + f_19796_.m_188500_() * 0.6;
            // Heights alternate between about 1.2 to 1.8 and -0.6 to 0 blocks relative to him,
            // because of the random 0 to 0.6 added.
            Vec3 at = m_20182_().m_82520_(-Math.sin(angle) * 3.6, up, Math.cos(angle) * 3.6);
            clones.add(RedBoyCloneEntity.spawn(level, this, at));
        }
        // Launch clones at their scheduled ticks.
        int due = 0;
        // CLONE_LAUNCH is non-decreasing, so due counts the scheduled launches at or before t. At
        // t = 60 the entries 30, 42, 52 and 60 qualify and due is 4; at t = 85 the last two
        // entries fire together.
        for (int i = 0; i < Math.min(clones.size(), CLONE_LAUNCH.length); i++) {
            if (t >= CLONE_LAUNCH[i]) {
                due = i + 1;
            }
        }
        fireClones(level, target, due);
        if (t % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.4), m_20189_(),
                    3, 0.3, 0.4, 0.3, 0.02);
        }
    }

    /**
     * Advances clonesFired up to upTo, so each clone is handled once even if this is called every
     * tick.
     */
    private void fireClones(ServerLevel level, @Nullable LivingEntity target, int upTo) {
        while (clonesFired < upTo && clonesFired < clones.size()) {
            RedBoyCloneEntity clone = clones.get(clonesFired++);
            // A dead clone, or one not waiting, is skipped but still counted, so the schedule does
            // not stall on it.
            if (clone.m_6084_() && clone.isWaiting()) {
                Vec3 mark;
                if (target != null) {
                    // Aim ahead of the target's motion.
                    Vec3 moving = target.m_20184_();
                    // Aims 8 ticks ahead along the target's horizontal motion: moving 0.25 per
                    // tick in x shifts the mark 2 blocks.
                    mark = target.m_20182_().m_82520_(moving.f_82479_ * 8, 0, moving.f_82481_ * 8);
                } else {
                    mark = clone.m_20182_().m_82549_(facing().m_82490_(5)).m_82492_(0, 8, 0);
                }
                clone.fireAt(mark);
            }
        }
    }

    /**
     * Keeps the fixed diveVelocity every tick with the floating flag on, so only the dive velocity
     * moves him until he lands or arrives.
     */
    private void cloneDive(ServerLevel level, int t) {
        m_21573_().m_26573_();
        m_20242_(true);
        Vec3 before = m_20182_();
        m_20256_(diveVelocity);
        this.f_19812_ = true;
        // The hit line stretches from his body middle to 1.6 velocity-steps ahead, covering ground
        // this tick will cross.
        hitLine(before.m_82520_(0, m_20206_() * 0.5, 0),
                before.m_82549_(diveVelocity.m_82490_(1.6)).m_82520_(0, m_20206_() * 0.5, 0),
                1.4, 1.0F, 1.0, 0.3, 5);
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(),
                8, 0.3, 0.5, 0.3, 0.03);
        // Reaching the aim point also ends the dive, not only landing or collision.
        boolean arrived = !diveTarget.equals(Vec3.f_82478_)
                && m_20182_().m_82554_(diveTarget) < 1.8;
        // The t > 1 check gives the dive two ticks to leave the hover before landing, either
        // collision flag or arrival can end it.
        if (t > 1 && (m_20096_() || this.f_19863_ || this.f_19862_ || arrived)) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            start(getForm() == YAKSHA && getAction() == YK_DIVE_DROP ? YK_SLAM : CLONE_IMPACT, 24);
        }
    }

    // =====================================================================
    // Transformation
    // =====================================================================

    private void transformation(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Keeps him still through all five stages; he turns to the target in every stage except
        // TF_DEFEATED.
        still();
        if (target != null && action != TF_DEFEATED) {
            faceFoe(target);
        }
        switch (action) {
            case TF_DEFEATED -> {
                if (t == 0) {
                    m_5496_(SoundEvents.f_12323_, 1.2F, 1.4F);
                }
                if (t == 12) {
                    dustBurst(level, m_20182_(), 1.0);
                }
            }
            case TF_STONE -> {
                Vec3 hand = bodyPoint(-0.35, 1.35, 0.5);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                            1, 0.1, 0.1, 0.1, 0.01);
                }
                if (t == 4) {
                    m_5496_(SoundEvents.f_276532_, 1.5F, 0.8F);
                }
            }
            case TF_CONSUME -> {
                if (t == 6) {
                    m_5496_(SoundEvents.f_11912_, 1.2F, 0.7F);
                    Vec3 mouth = bodyPoint(0, 1.5, 0.25);
                    level.m_8767_(ParticleTypes.f_123810_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                            20, 0.2, 0.2, 0.2, 0.08);
                }
                if (t == 12) {
                    m_5496_(SoundEvents.f_11701_, 1.5F, 0.6F);
                }
            }
            case TF_CHANGE -> {
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(),
                            14, m_20205_() * 0.6, m_20206_() * 0.4, m_20205_() * 0.6, 0.06);
                    level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20227_(0.8), m_20189_(),
                            3, 0.6, 0.6, 0.6, 0.02);
                }
                if (t % 6 == 0) {
                    m_5496_(SoundEvents.f_11936_, 2.0F, 0.5F);
                }
                // At t = 22 of TF_CHANGE one large burst of particles and sound marks the form
                // switch.
                if (t == 22) {
                    level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20227_(0.6), m_20189_(),
                            1, 0, 0, 0, 0);
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20227_(0.5), m_20189_(),
                            80, 1.2, 1.4, 1.2, 0.25);
                    m_5496_(SoundEvents.f_11913_, 1.5F, 0.5F);
                }
            }
            default -> {
                // The roar's flare at t = 6, with smoke every four ticks between t = 8 and t = 24.
                if (t == 6) {
                    m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
                    m_5496_(SoundEvents.f_215769_, 1.0F, 1.3F);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0),
                            new Vec3(0, 1, 0), 9.0, 0xFF5A1E, 0.5F, 18);
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                            100, 4.0, 0.2, 4.0, 0.1);
                }
                if (t > 6 && t < 26 && t % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20188_(), m_20189_(),
                            4, 0.4, 0.3, 0.4, 0.04);
                }
            }
        }
    }

    // =====================================================================
    // Yaksha King moves
    // =====================================================================

    private void yakshaSwing(ServerLevel level, @Nullable LivingEntity target, int t, int release,
                             boolean right) {
        if (t < release - 2) {
            faceFoe(target);
        }
        // Steps in only when more than 3 blocks away, a larger gap than the 2.2 of the first-form
        // swing.
        if (t >= release - 4 && t < release && target != null && m_20270_(target) > 3.0) {
            stepForward(0.22);
        } else {
            still();
        }
        if (t == release - 2) {
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.7F);
        }
        if (t == release || t == release + 1) {
            // Reach 4.3 with a 75-degree half-angle, on the release tick and the next.
            hit(4.3, 75, 0.6F, 0.7, 0.15, 3);
            if (t == release) {
                Vec3 front = bodyPoint(right ? 0.6 : -0.6, 1.6, 2.0);
                level.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_, front.f_82481_,
                        12, 0.8, 0.4, 0.8, 0.04);
            }
        }
    }

    private void yakshaGroundSwing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aims until t = 9, then strikes at t = 12, 2.6 blocks ahead.
        if (t < 9) {
            faceFoe(target);
        }
        still();
        if (t == 12) {
            Vec3 strike = bodyPoint(0, 0, 2.6);
            hitAround(strike, 2.6, 0.9F, 1.0, 0.5, 5, false);
            dustBurst(level, strike, 1.8);
            level.m_8767_(ParticleTypes.f_123756_, strike.f_82479_, strike.f_82480_ + 0.3, strike.f_82481_,
                    8, 0.6, 0.1, 0.6, 0.0);
            RedBoyFlameEntity.spawn(level, this, 1, strike, m_146908_(),
                    8.0, 25.0, 0.8, 0, 0.55F, 5);
            m_5496_(SoundEvents.f_11913_, 1.2F, 0.8F);
            m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
        }
    }

    private void bladeThrow(ServerLevel level, @Nullable LivingEntity target, int t, boolean left) {
        still();
        // Aims until t = 11 and throws at t = 12 of the 20-tick action.
        if (t < 11) {
            faceFoe(target);
        }
        if (t == 12) {
            Vec3 from = bodyPoint(left ? 0.8 : -0.8, 2.3, 0.6);
            Vec3 to;
            if (target != null) {
                Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                // Flight time estimated at 1.5 blocks per tick: a target 12 blocks away gives 8
                // ticks, so with 0.2 horizontal speed the aim is led 1.6 blocks.
                double ticks = aim.m_82554_(from) / 1.5;
                Vec3 moving = target.m_20184_();
                to = aim.m_82520_(moving.f_82479_ * ticks, 0, moving.f_82481_ * ticks);
            } else {
                to = from.m_82549_(facing().m_82490_(10.0));
            }
            RedBoyThrownBladeEntity.spawn(level, this, from, to, left, 0.7F);
        }
    }

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t, int release,
                       double reach, double arc, float damage, boolean sweeping) {
        // Stops turning three ticks before release; steps in only beyond 3.2 blocks.
        if (t < release - 3) {
            faceFoe(target);
        }
        if (t >= release - 4 && t < release && target != null && m_20270_(target) > 3.2) {
            stepForward(0.24);
        } else {
            still();
        }
        if (t == release - 2) {
            m_5496_(SoundEvents.f_12317_, 1.4F,
                    0.6F + f_19796_.m_188501_() * 0.2F);
        }
        if (t == release || t == release + 1) {
            // The sweeping blow pushes less (0.4 against 0.7) but lifts more (0.35 against 0.12).
            hit(reach, arc, damage, sweeping ? 0.4 : 0.7, sweeping ? 0.35 : 0.12, 2);
            if (t == release) {
                Vec3 front = bodyPoint(0, sweeping ? 0.4 : 1.7, 2.2);
                level.m_8767_(ParticleTypes.f_123797_, front.f_82479_, front.f_82480_, front.f_82481_,
                        10, 1.0, 0.3, 1.0, 0.2);
            }
        }
    }

    private void longSpin(ServerLevel level, int t) {
        still();
        if (t == 5) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        }
        // Strikes each tick from t = 7 to 16 in a 7.5-block circle limited to victims near ground
        // height; the struck set means each victim is hit at most once per spin.
        if (t >= 7 && t <= 16) {
            hitAround(m_20182_(), 7.5, 1.6F,
                    1.5, 0.5, 4, true);
            // A trail of blade streaks sweeping around him.
            double angle = Math.toRadians(m_146908_() + t * 40);
            for (int i = 1; i <= 7; i++) {
                level.m_8767_(ParticleTypes.f_123797_,
                        m_20185_() - Math.sin(angle) * i, m_20186_() + 0.6, m_20189_() + Math.cos(angle) * i,
                        1, 0.1, 0.1, 0.1, 0.05);
            }
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            }
        }
    }

    private void longSlash(ServerLevel level, @Nullable LivingEntity target, int t, boolean vertical) {
        still();
        // Aims until t = 9 and strikes at t = 12 and 13 with reach 7.5: a 20-degree half-angle
        // when vertical, 100 when horizontal.
        if (t < 9) {
            faceFoe(target);
        }
        if (t == 10) {
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.5F);
        }
        if (t == 12 || t == 13) {
            hit(7.5, vertical ? 20 : 100, 0.8F, 1.1, 0.3, 3);
        }
        // Vertical drives a line of rising spikes ahead.
        if (vertical && t == 12) {
            RedBoyThornsEntity.spawn(level, this, 1,
                    bodyPoint(0, 0, 1.2), m_146908_(), 1.8,
                    11.0, 5,
                    0.8F);
            dustBurst(level, bodyPoint(0, 0, 5.0), 1.4);
            m_5496_(SoundEvents.f_11668_, 0.8F, 0.6F);
        }
    }

    private void yakshaLeap(@Nullable LivingEntity target, int t) {
        if (t < 6) {
            still();
            faceFoe(target);
        } else {
            if (t == 6) {
                // At t = 6 an arc toward a point near the target (1.4 passed to landingNear) with
                // 3.5 passed as its height value, over 11 ticks, inside the 18-tick leap.
                beginArc(landingNear(target, 1.4), 3.5, 11);
                m_5496_(SoundEvents.f_12361_, 1.5F, 0.6F);
            }
            followArc(t - 6);
        }
    }

    /** The ground point just ahead of him where a slam lands. */
    private Vec3 slamPoint() {
        // Shared by the slam and YK_THORNS2, so both thorn spawns start at the same ground point.
        return bodyPoint(0, 0, 1.0);
    }

    private void yakshaSlam(ServerLevel level) {
        Vec3 strike = slamPoint();
        // Radius 2.5 with 0.7 damage and no fire; the thorns spawned afterwards use the larger
        // size when diveSlam is set.
        hitAround(strike, 2.5, 0.7F,
                0.8, 0.4, 0, false);
        dustBurst(level, strike, 2.0);
        m_5496_(SoundEvents.f_11913_, 1.3F, 0.7F);
        m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
        // Two beams of light rising from behind his shoulders.
        for (double side : new double[]{-0.45, 0.45}) {
            Vec3 from = bodyPoint(side, m_20206_() * 0.85, -0.3);
            // The beam end is the start plus the offset of a point 4 times wider, 18 up and 2.5
            // behind relative to his position, so each beam leans outward and back.
            Vec3 to = from.m_82549_(bodyPoint(side * 4, 18, -2.5).m_82546_(m_20182_()));
            DivineLightEntity.beam(level, from, to, 0xFFB01E, 0.22F, 16);
        }
        // Thorns around the strike point.
        RedBoyThornsEntity.spawn(level, this, 0, strike, m_146908_(),
                0, diveSlam ? 5.5 : 3.8,
                10, 1.0F);
    }

    private void yakshaDiveDrop(ServerLevel level, int t) {
        m_21573_().m_26573_();
        m_20242_(true);
        Vec3 before = m_20182_();
        m_20256_(diveVelocity);
        this.f_19812_ = true;
        hitLine(before.m_82520_(0, 1.4, 0),
                before.m_82549_(diveVelocity.m_82490_(1.5)).m_82520_(0, 1.4, 0),
                1.6, 0.9F, 0.8, 0.3, 0);
        // Same arrival check as the clone dive.
        boolean arrived = !diveTarget.equals(Vec3.f_82478_)
                && m_20182_().m_82554_(diveTarget) < 1.8;
        // Same ending tests as cloneDive; the locked point is cleared here so the next dive starts
        // unset.
        if (t > 1 && (m_20096_() || this.f_19863_ || this.f_19862_ || arrived)) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            diveTarget = Vec3.f_82478_;
            // Dive lands straight into the slam.
            start(YK_SLAM, 24);
        }
    }

    // =====================================================================
    // Grab
    // =====================================================================

    private void grabRush(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aims for 6 ticks, dashes from t = 6 to 16 at 0.95 per tick, then stands still for the
        // rest of the 20.
        if (t < 6) {
            still();
            faceFoe(target);
            aimDash(target);
            if (t == 2) {
                m_5496_(SoundEvents.f_12363_, 1.2F, 1.1F);
            }
            return;
        }
        if (t < 17) {
            // Steering continues only until t = 12; after that he keeps the last direction.
            if (target != null && t < 12) {
                aimDash(target);
                faceFoe(target);
            }
            m_20334_(dashDirection.f_82479_ * 0.95, m_20184_().f_82480_, dashDirection.f_82481_ * 0.95);
            this.f_19812_ = true;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(2.0, 1.0, 2.0), this::isFoe)) {
                Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0, victim.m_20189_() - m_20189_());
                // A foe is caught if within 2.4 blocks flat, either nearly on top of him (squared
                // distance under 0.5) or in front (dot product with facing above 0.3), shorter
                // than 3.5 and not grab-immune per FormLogic.
                if (to.m_82553_() < 2.4 && (to.m_82556_() < 0.5 || facing().m_82526_(to.m_82541_()) > 0.3)
                        && victim.m_20206_() < 3.5F && !FormLogic.grabImmune(victim)) {
                    grabbed = victim.m_20148_();
                    still();
                    // Hold lasts 44 ticks; on the first catch the loop returns, so only one victim
                    // is held.
                    start(YK_GRAB_HOLD, 44);
                    m_5496_(SoundEvents.f_12316_, 1.4F, 0.6F);
                    return;
                }
            }
        } else {
            still();
        }
    }

    private void grabHold(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbedEntity(level);
        if (victim == null) {
            // With no victim to hold, the action's remaining time is cut to one tick so
            // YK_GRAB_THROW follows at once.
            actionTicks = 1;
            return;
        }
        // Repeated blows while the victim is held, without knocking them loose.
        if (t >= 8 && t <= 32 && (t - 8) % 6 == 0) {
            // Blows at t = 8, 14, 20, 26 and 32, five in all during the 44-tick hold.
            victim.f_19802_ = 0;
            // The victim's motion is saved before the blow and restored after it, so no push or
            // lift from the hit carries over.
            Vec3 knock = victim.m_20184_();
            effectHit(victim, 0.2F, facing(), 0, 0, 0);
            victim.m_20256_(knock);
            level.m_8767_(ParticleTypes.f_123797_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    10, 0.3, 0.3, 0.3, 0.2);
            level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    6, 0.3, 0.3, 0.3, 0.05);
            m_5496_(SoundEvents.f_12313_, 1.2F, 0.6F + f_19796_.m_188501_() * 0.3F);
        }
    }

    /**
     * Pin the grabbed victim at his hand: motion and fall distance are cleared and
     * the victim is moved to the hand position every tick.
     */
    private void holdGrabbed() {
        // Server only; does nothing if the UUID no longer resolves to a live entity.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity victim = grabbedEntity(level);
        if (victim == null) {
            return;
        }
        // Hand point lowered by half the victim's height, so the victim's middle sits at the hand.
        Vec3 hand = bodyPoint(0.35, 1.55, 1.25).m_82492_(0, victim.m_20206_() * 0.5, 0);
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0;
        // Players are placed through their f_8906_ field, other entities through m_7678_; both
        // keep the victim's own rotation.
        if (victim instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(hand.f_82479_, hand.f_82480_, hand.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } else {
            victim.m_7678_(hand.f_82479_, hand.f_82480_, hand.f_82481_,
                    victim.m_146908_(), victim.m_146909_());
        }
        victim.f_19864_ = true;
    }

    @Nullable
    private LivingEntity grabbedEntity(ServerLevel level) {
        // Returns a victim only if the stored UUID resolves in this level to a living entity that
        // passes m_6084_.
        return grabbed != null && level.m_8791_(grabbed) instanceof LivingEntity victim && victim.m_6084_()
                ? victim : null;
    }

    private void releaseGrabbed() {
        // Forgets the UUID only; the victim is not moved, so the last hold position stands.
        grabbed = null;
    }

    // =====================================================================
    // Hit plumbing
    // =====================================================================

    /**
     * Strike every enemy inside a forward arc. {@code arcDegrees} at or above 180
     * is a full circle.
     */
    private int hit(double reach, double arcDegrees, float multiplier, double push, double lift, int fireSeconds) {
        Vec3 ahead = facing();
        int count = 0;
        // Query box is reach + 1 wide horizontally and 2.5 up and down, before the finer range,
        // height and angle tests below.
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            // Skips anyone already in the inherited struck set, which is how two-tick release
            // windows hit each victim once.
            if (struck.contains(victim.m_20148_())) {
                continue;
            }
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Flat distance minus half the victim's width must be within reach: reach 3.5 and
            // width 0.6 at 3.7 blocks gives 3.4, a hit. Vertical offset must be between -2.5 and
            // the m_20206_() value plus 1.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach
                    || to.f_82480_ > m_20206_() + 1.0 || to.f_82480_ < -2.5) {
                continue;
            }
            // The angle test is skipped for arcs of 180 or more and for victims nearly on top of
            // him (flat squared distance 0.5 or less).
            if (arcDegrees < 180 && flat.m_82556_() > 0.5) {
                // Angle between facing and the flat direction to the victim, with the dot product
                // clamped so acos stays defined.
                double angle = Math.toDegrees(Math.acos(
                        Mth.m_14008_(ahead.m_82526_(flat.m_82541_()), -1, 1)));
                if (angle > arcDegrees) {
                    continue;
                }
            }
            // Added to struck before effectHit, so a failed hit still counts as struck.
            struck.add(victim.m_20148_());
            if (effectHit(victim, multiplier, flat, push, lift, fireSeconds)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Strike enemies near a point (slams, bursts, impacts).
     *
     * @param groundOnly if set, only enemies near the ground level are struck.
     */
    private int hitAround(Vec3 center, double radius, float multiplier, double push, double lift,
                          int fireSeconds, boolean groundOnly) {
        int count = 0;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5), this::isFoe)) {
            double reach = radius + victim.m_20205_() * 0.5;
            // Horizontal distance only, using the victim's own y, compared against the squared
            // radius plus half its width.
            if (struck.contains(victim.m_20148_())
                    || victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) > reach * reach) {
                continue;
            }
            double above = victim.m_20186_() - center.f_82480_;
            // groundOnly keeps victims from 1.5 below to 0.8 above the centre; otherwise from 2.0
            // below to 2.5 above.
            if (groundOnly ? above > 0.8 || above < -1.5 : above > 2.5 || above < -2.0) {
                continue;
            }
            struck.add(victim.m_20148_());
            if (effectHit(victim, multiplier, victim.m_20182_().m_82546_(center), push, lift, fireSeconds)) {
                count++;
            }
        }
        return count;
    }

    /** Strike enemies along a line segment (thrusts, dashes). */
    private void hitLine(Vec3 from, Vec3 to, double width, float multiplier, double push, double lift, int fireSeconds) {
        Vec3 path = to.m_82546_(from);
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            AABB box = victim.m_20191_().m_82400_(width * 0.5);
            // Each victim's box is grown by half the width; it is hit if the segment clips that
            // box or either end lies inside it.
            if (struck.contains(victim.m_20148_())
                    || (!box.m_82371_(from, to).isPresent() && !box.m_82390_(from) && !box.m_82390_(to))) {
                continue;
            }
            struck.add(victim.m_20148_());
            effectHit(victim, multiplier, path, push, lift, fireSeconds);
        }
    }

    public boolean effectHit(LivingEntity victim, float multiplier, Vec3 away, double push,
                              double lift, int fireSeconds) {
        // Damage is the f_22281_ value times the multiplier: at the built value of 20, a 0.45
        // swing deals 9 and the 1.6 long spin deals 32.
        float damage = (float) m_21133_(Attributes.f_22281_) * multiplier;
        if (!hurtFoe(victim, damage, away, push, lift)) {
            return false;
        }
        // Fire is set only after hurtFoe reports success, and only for a positive number of
        // seconds.
        if (fireSeconds > 0) {
            victim.m_20254_(fireSeconds);
        }
        return true;
    }

    private void impactBurst(ServerLevel level, Vec3 at, double radius, float multiplier, int fireSeconds) {
        // Burst strike with push 1.2 and lift 0.6 at the given radius, plus cosmetic effects.
        hitAround(at, radius, multiplier, 1.2, 0.6, fireSeconds, false);
        level.m_8767_(ParticleTypes.f_123812_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                80, radius * 0.4, 0.5, radius * 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                10, 1.0, 0.3, 1.0, 0.0);
        dustBurst(level, at, radius * 0.6);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.8F);
    }

    private void puff(Vec3 at) {
        // Server only; the sound goes through the level as a hostile sound at the given point.
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.9, at.f_82481_,
                    30, 0.35, 0.7, 0.35, 0.06);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.9, at.f_82481_,
                    12, 0.35, 0.7, 0.35, 0.02);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11874_, SoundSource.HOSTILE, 1.0F, 1.3F);
        }
    }

    private void trailFire(ServerLevel level) {
        // Every other value of f_19797_, one random particle in front of him.
        if (f_19797_ % 2 == 0) {
            Vec3 front = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.0,
                    0.8 + f_19796_.m_188500_() * 0.8, 1.0 + f_19796_.m_188500_());
            level.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_, front.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.01);
        }
    }

    /**
     * Finds owned effects of one type within 96 blocks of his box and removes them.
     */
    private <E extends RedBoyEffectEntity> void discardMine(Class<E> type) {
        if (m_9236_() instanceof ServerLevel level) {
            for (E effect : level.m_6443_(type, m_20191_().m_82400_(96), e -> e.isOwnedBy(this))) {
                effect.m_146870_();
            }
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Let go of any held victim and remove all of his effects.
        releaseGrabbed();
        // Same owner search as discardMine but for every RedBoyEffectEntity type, after releasing
        // any held victim.
        for (RedBoyEffectEntity effect : level.m_6443_(RedBoyEffectEntity.class,
                m_20191_().m_82400_(96), e -> e.isOwnedBy(this))) {
            effect.m_146870_();
        }
        clones.clear();
    }

    // =====================================================================
    // Sound & misc
    // =====================================================================

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // Hurt and death sounds switch with the form.
        return getForm() == YAKSHA ? SoundEvents.f_12360_ : SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return getForm() == YAKSHA ? SoundEvents.f_12359_ : SoundEvents.f_12322_;
    }

    @Override
    public float m_6100_() {
        return getForm() == YAKSHA ? 0.7F : 1.35F;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only these two counters persist; the other cooldowns and move state start fresh on load.
        tag.m_128405_("CloneCooldown", cloneCooldown);
        tag.m_128405_("YakshaTicks", yakshaTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // The boss bar name is refreshed after the superclass has loaded the saved state, so a
        // saved Yaksha reloads under its own name.
        super.m_7378_(tag);
        this.cloneCooldown = tag.m_128451_("CloneCooldown");
        this.yakshaTicks = tag.m_128451_("YakshaTicks");
        // Restore the boss bar name for the saved form.
        this.bossEvent.m_6456_(m_5446_());
    }

    @Override
    public AABB m_6921_() {
        // Box grown by 2.5, 2.0 and 2.5 around his bounding box.
        return m_20191_().m_82377_(2.5, 2.0, 2.5);
    }

    /** He cannot be pushed while holding a grabbed victim. */
    @Override
    public boolean m_6094_() {
        return getAction() != YK_GRAB_HOLD && super.m_6094_();
    }

    /** He does not push other entities while holding a grabbed victim. */
    @Override
    protected void m_7324_(Entity entity) {
        if (getAction() != YK_GRAB_HOLD) {
            super.m_7324_(entity);
        }
    }
}

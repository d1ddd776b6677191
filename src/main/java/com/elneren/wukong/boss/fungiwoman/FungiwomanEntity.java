/*
 * Runs the Fungiwoman boss as a timed action machine on top of ChapterBossEntity. start(action,
 * ticks) sets the current action, whileActing runs that action's routine each tick with its age t,
 * and finishAction either chains into the next action or ends with a rest. She begins in HIDDEN,
 * with a small hitbox, no boss bar and no way to be hurt, and leaves it only through pick, which a
 * right-click or a hit triggers. chooseMove draws weighted ground moves by gap, while FLOAT_UP
 * chains into HANG, then SLAM or ORBS, then DESCEND. The hidden state is saved under "Hidden" and
 * reapplied through hidePending on the next AI step.
 */
package com.elneren.wukong.boss.fungiwoman;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Fungiwoman boss. She starts HIDDEN in a mound; a player has to right-click or hit
 * her to make her emerge before the fight begins. Her kit mixes staff melee with
 * floating attacks and flung spores.
 */
public class FungiwomanEntity extends ChapterBossEntity {
    public static final float WIDTH = 1.0f;
    public static final float HEIGHT = 2.5f;

    // actions
    public static final int HIDDEN = 1, EMERGE = HIDDEN + 1;
    /**
     * Action ids count up from HIDDEN = 1, so SWING is 3, FLOAT_UP is 6 and STAGGER is 12. The
     * value 0 is kept for being idle, which startMove, canStagger and m_6094_ test for.
     */
    public static final int SWING = EMERGE + 1, SPIN = SWING + 1, WINDMILL = SPIN + 1;
    public static final int FLOAT_UP = WINDMILL + 1, HANG = FLOAT_UP + 1, SLAM = HANG + 1;
    public static final int ORBS = SLAM + 1, DESCEND = ORBS + 1, THREADS = DESCEND + 1;
    public static final int STAGGER = THREADS + 1;
    /**
     * One past the highest action id, 13.
     */
    public static final int ACTION_COUNT = STAGGER + 1;

    /**
     * These are exactly the five moves startMove's switch accepts; HANG, SLAM, ORBS and DESCEND
     * are reached only by finishAction chaining from FLOAT_UP.
     */
    public static final int[] MOVES = {SWING, SPIN, WINDMILL, FLOAT_UP, THREADS};

    /**
     * When this runs out, finishAction restarts HIDDEN, so the wait repeats until pick; the value
     * only sets the period of that loop.
     */
    public static final int HIDDEN_TICKS = 200;
    public static final int EMERGE_TICKS = 50;
    /**
     * sunk maps ages 6 to 32 of EMERGE onto rise progress 0 to 1; earlier ticks only throw dust,
     * and the remaining 18 of the 50 ticks run after she is fully up.
     */
    public static final int EMERGE_RISE_FROM = 6, EMERGE_RISE_TO = 32;

    public static final int SWING_TICKS = 40;
    /**
     * Ticks of the two staff sweeps; swing steps her forward in the three ticks up to and
     * including each one.
     */
    public static final int SWING_1 = 14, SWING_2 = 26;
    public static final int SPIN_TICKS = 26, SPIN_AT = 11;
    /**
     * Strikes land when (t - 12) % 8 == 4 while t < 52, that is at 16, 24, 32, 40 and 48, which
     * gives five strikes, the count WINDMILL_TURNS holds.
     */
    public static final int WINDMILL_TICKS = 64, WINDMILL_FROM = 12, WINDMILL_EVERY = 8, WINDMILL_TURNS = 5, WINDMILL_END = 52;
    /**
     * The rise starts at tick 6 and its arc lasts 13 ticks, so it ends at tick 19 of the 20.
     */
    public static final int FLOAT_UP_TICKS = 20, FLOAT_LEAP = 6;
    public static final int HANG_TICKS = 16;
    /**
     * The drop arc set up in finishAction spans these 5 ticks, and the impact lands on tick 5.
     */
    public static final int SLAM_TICKS = 30, SLAM_AT = 5;
    public static final int ORBS_TICKS = 22;
    /**
     * One spore attempt on each listed tick, so four per ORBS, each skipped once MAX_SPORES are
     * out.
     */
    public static final int[] ORB_TICKS = {3, 7, 11, 15};
    public static final int DESCEND_TICKS = 26;
    public static final int THREADS_TICKS = 34;
    /**
     * The first entry also ends the wind-up, during which she keeps facing the target and her
     * frill glows.
     */
    public static final int[] THREAD_TICKS = {14, 18, 22};
    public static final int STAGGER_TICKS = 20;

    public static final double FLOAT_HEIGHT = 4.0, SLAM_RADIUS = 3.6, FOG_RADIUS = 3.2;
    public static final double WINDMILL_RADIUS = 3.8;
    /**
     * Compared against the squared distance, so against 16.
     */
    public static final double PROMPT_RANGE = 4.0;

    /**
     * spore refuses to fling past this count, and chooseMove weights THREADS only while fewer than
     * 4 spores (MAX_SPORES - 2) are out.
     */
    public static final int MAX_SPORES = 6;

    public static final int GOLD = 0xF6D040;
    private static final int DUST = 0xC8BFA0;
    /**
     * Colour is given as RGB floats from 0 to 1, followed by the particle scale.
     */
    public static final DustParticleOptions SPORE_DUST =
            new DustParticleOptions(new Vector3f(0.78f, 0.86f, 0.25f), 1.4f);
    public static final DustParticleOptions SPORE_GOLD =
            new DustParticleOptions(new Vector3f(1.0f, 0.84f, 0.24f), 1.0f);

    /**
     * lastMove is removed from the next chooseMove draw so no move repeats back to back;
     * movesSinceBreather counts moves toward the long rest in breather.
     */
    private int lastMove = -1, movesSinceBreather;
    /**
     * hidePending is set at spawn or by loading a hidden save and is consumed in m_8107_;
     * floatSlam decides whether HANG ends in SLAM or ORBS.
     */
    private boolean hidePending, floatSlam;
    /**
     * SLAM or ORBS after a float has ended, -1 before the first; startMove uses it to bias the
     * next floatSlam.
     */
    private int lastFloatEnd = -1;
    /**
     * Damage taken builds this up in reactToBlow and tickCooldowns drains it by 0.5 per call;
     * reaching 40 triggers a stagger.
     */
    private float poise;
    private net.minecraft.world.phys.Vec3 floatTo = net.minecraft.world.phys.Vec3.f_82478_;
    /**
     * The action seen on the previous m_8119_, so that changes into or out of HIDDEN can be
     * detected.
     */
    private int lastSeenAction = -1;

    public FungiwomanEntity(EntityType<? extends FungiwomanEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(WIDTH);
        f_21364_ = 140; // experience reward
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 380.0)
                .m_22268_(Attributes.f_22281_, 17.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22282_, 0.8);
    }

    @Override
    protected double configuredHealth() {
        return FungiwomanConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return FungiwomanConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 2.8;
    }

    @Override
    protected double walkSpeed() {
        return 0.9;
    }

    @Override
    protected double runSpeed() {
        return 1.15;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // The flag goes up before the superclass call and hide() clears it right after, so a
        // normal spawn ends in HIDDEN with nothing pending.
        hidePending = true; // she spawns down in her mound and has to be picked before the fight
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        hide();
        return result;
    }

    /** Sink her back into her mound. */
    public void hide() {
        hidePending = false;
        m_20242_(false);
        // HIDDEN must be the current action before m_6210_, because m_6972_ reads getAction to
        // pick the mound size.
        start(HIDDEN, HIDDEN_TICKS);
        m_6210_();
    }

    public boolean isHidden() {
        return getAction() == HIDDEN;
    }

    /** Whether her boss bar is visible; it stays hidden until she emerges. */
    public boolean bossBarShown() {
        // Reads the flag that m_8024_ sets from the current action on each call.
        return bossEvent.m_8323_();
    }

    // ---- the pick ----

    /** Make her PICK: emerge from the mound. */
    public void pick(@Nullable LivingEntity by) {
        // Only a hidden boss on the server can be picked, so a second click or hit during EMERGE
        // does nothing here.
        if (getAction() != HIDDEN || !(m_9236_() instanceof ServerLevel level)) return;
        // The picker becomes her target only if isFoe accepts it; she faces the picker anyway, or
        // her current target when the pick has no source.
        if (by != null && isFoe(by)) m_6710_(by);
        faceFoe(by != null ? by : m_5448_());
        // EMERGE is started before m_6210_ so the full-size dimensions from m_6972_ apply on the
        // same tick.
        start(EMERGE, EMERGE_TICKS);
        m_6210_(); // the hitbox switches the moment she stands
        earth(level, m_20182_(), 1.2);
        level.m_8767_(SPORE_DUST, m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 0.3, 0.3, 0.3, 0.0);
        m_5496_(SoundEvents.f_144206_, 2.0f, 0.7f);
        m_5496_(SoundEvents.f_12130_, 2.0f, 0.6f);
        tellNearby("message.wukong.fungiwoman.emerge", ChatFormatting.GOLD);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // While hidden, an interaction is turned into a pick on the server; on the client it only
        // builds the result from the same side flag.
        if (getAction() == HIDDEN) {
            if (!m_9236_().f_46443_) pick(player);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Mound-sized hitbox while hidden. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // 0.8 wide by 0.7 tall; every other action uses the superclass size.
        if (getAction() == HIDDEN)
            return EntityDimensions.m_20395_(0.8f, 0.7f);
        return super.m_6972_(pose);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // refresh the hitbox when entering or leaving the hidden state
        int action = getAction();
        // This runs on both sides; only a change into or out of HIDDEN touches m_6972_'s result,
        // so other action changes skip m_6210_.
        if (action != lastSeenAction) {
            if (action == HIDDEN || lastSeenAction == HIDDEN) m_6210_();
            lastSeenAction = action;
        }
    }

    @Override
    public void m_8107_() {
        // Runs before super so the AI step already sees HIDDEN; this is where a hidden state
        // loaded from a save is reapplied.
        if (hidePending && !m_9236_().f_46443_) hide(); // deferred from spawn or load
        super.m_8107_();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        bossEvent.m_8321_(getAction() != HIDDEN); // her bar appears only once she stands
    }

    // ---- sunk model ----

    /** How far below the ground her model sits for the given action and age. */
    public static float sunk(int action, float age) {
        // Worked example: at age 17.7, t = (17.7 - 6) / 26 = 0.45, eased = 0.35 and the depth is
        // 1.8 × 0.65 = 1.17; at age 32 the depth is 0.
        if (action == HIDDEN) return HIDDEN_DEPTH;
        if (action == EMERGE) {
            float t = Mth.m_14036_((age - EMERGE_RISE_FROM) / (float) (EMERGE_RISE_TO - EMERGE_RISE_FROM), 0, 1);
            // The rise is split into two smoothed phases: the first 45% of the time covers 35% of
            // the height and the rest covers 65%, so she pauses briefly near the 0.45 boundary
            // before the second burst.
            float eased = t < 0.45f ? 0.35f * smooth(t / 0.45f)
                    : 0.35f + 0.65f * smooth((t - 0.45f) / 0.55f);
            return HIDDEN_DEPTH * (1 - eased);
        }
        return 0;
    }

    /**
     * Clamped smoothstep 3t² − 2t³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
     * ends.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    // ---- behaviors ----

    public static final float HIDDEN_DEPTH = 1.8f;

    /**
     * Waiting in her mound: occasional particles, and nearby foes get a prompt on the
     * action bar.
     */
    private void waitHidden(ServerLevel level, int t) {
        still();
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        if (t % 30 == 0)
            level.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.1, m_20189_(), 1, 0.05, 0.3, 0.05, 0);
        if (t % 20 == 0) {
            Component prompt = Component.m_237115_("message.wukong.fungiwoman.pick_prompt").m_130940_(ChatFormatting.GOLD);
            // Every player within PROMPT_RANGE whom isFoe accepts gets the prompt, with true
            // passed to m_5661_.
            for (Player player : level.m_6907_())
                if (player.m_20280_(this) < PROMPT_RANGE * PROMPT_RANGE && isFoe(player))
                    player.m_5661_(prompt, true);
        }
    }

    /** Rising from the earth: dust columns, spore bloom at the surface, then she stands. */
    private void emerge(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t < EMERGE_RISE_FROM && t % 2 == 0)
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 8, 0.4, 0.1, 0.4, 0.08);
        if (t >= EMERGE_RISE_FROM && t < EMERGE_RISE_TO && t % 2 == 0) earth(level, m_20182_(), 1.0);
        if (t == EMERGE_RISE_FROM || t == EMERGE_RISE_FROM + 13) { // the ground bursts up twice
            m_5496_(SoundEvents.f_144206_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_12132_, 2.0f, 0.5f);
        }
        if (t == EMERGE_RISE_TO) {
            m_5496_(SoundEvents.f_12548_, 1.6f, 0.7f);
            level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 2.2, m_20189_(), 20, 0.6, 0.4, 0.6, 0);
        }
        if (t > EMERGE_RISE_TO && t < EMERGE_RISE_TO + 10 && t % 2 == 0)
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                    m_20185_(), m_20186_() + 1.5, m_20189_(), 10, 0.4, 0.6, 0.4, 0.1);
    }

    @Override
    protected void tickCooldowns() {
        // Starting from the stagger threshold of 40, poise empties after 80 calls.
        poise = Math.max(0, poise - 0.5f);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Covers both the wait and the rise, so nothing can land while her model is still below
        // ground.
        return action == HIDDEN || action == EMERGE;
    }

    /**
     * True when the flat direction to the foe is more than 110° away from the facing vector built
     * from f_20883_: a foe straight behind her is at 180° and counts, one at her side is at 90°
     * and does not, and one on the same spot returns false.
     */
    private boolean behind(LivingEntity foe) {
        net.minecraft.world.phys.Vec3 to =
                new net.minecraft.world.phys.Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) return false;
        net.minecraft.world.phys.Vec3 facing = net.minecraft.world.phys.Vec3.m_82498_(0, f_20883_);
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(to.m_82541_()), -1, 1))) > 110;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The gap is measured edge to edge: a distance of 4.0 with her width of 1.0 and a foe
        // width of 0.6 gives 4.0 − 0.8 = 3.2, which falls in the mid band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        boolean room = sporesOut() < MAX_SPORES - 2;

        List<int[]> options = new ArrayList<>(); // {action, weight}
        // Close band: mostly melee, and SPIN rises from 2 to 8 when the foe is behind her.
        if (gap < 3.0) {
            add(options, SWING, 3);
            add(options, SPIN, behind(target) ? 8 : 2); // punish foes standing behind her
            add(options, WINDMILL, 2);
            add(options, THREADS, room ? 1 : 0);
            add(options, FLOAT_UP, 1);
        } else if (gap < 7.0) {
            add(options, THREADS, room ? 3 : 0);
            add(options, FLOAT_UP, 3);
            add(options, WINDMILL, 1);
            add(options, SWING, gap < 4.0 ? 2 : 0);
            // A random roll can empty the mid-band list, so chooseMove returns false and she stays
            // idle this call; a gap of 16 or more adds nothing and behaves the same.
            if (f_19796_.m_188503_(5) < 2) options.clear(); // sometimes just wait
        } else if (gap < 16.0) {
            add(options, THREADS, room ? 3 : 0);
            add(options, FLOAT_UP, 2);
        }
        // Removes the previous move and every zero weight, so a full spore count or a gap of 4 or
        // more removes THREADS or SWING from the draw.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);

        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;
        // Weighted draw: the roll is reduced by each weight in list order until it goes negative.
        // For example, with SPIN 2, WINDMILL 2, THREADS 1 and FLOAT_UP 1 left, a roll of 3 goes 3
        // − 2 = 1, then 1 − 2 = −1, which selects WINDMILL.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /** Start a move directly, if she is free to act. */
    public boolean startMove(int move) {
        // Accepts a move only while idle (action 0) and on the server; any action in progress
        // blocks it.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case SWING -> start(SWING, SWING_TICKS);
            case SPIN -> start(SPIN, SPIN_TICKS);
            case WINDMILL -> start(WINDMILL, WINDMILL_TICKS);
            // The outcome of the float is rolled here, at the start, and finishAction reads it
            // when HANG ends.
            case FLOAT_UP -> {
                // after a slam, slam again 1 in 4; after orbs, slam 3 in 4; otherwise even
                floatSlam = lastFloatEnd == SLAM ? f_19796_.m_188503_(4) == 0
                        : lastFloatEnd == ORBS ? f_19796_.m_188503_(4) != 0
                        : f_19796_.m_188499_();
                start(FLOAT_UP, FLOAT_UP_TICKS);
            }
            case THREADS -> start(THREADS, THREADS_TICKS);
            default -> {
                return false;
            }
        }
        // Turns toward the target only after the action has started, once per move.
        faceFoe(target);
        return true;
    }

    /** Start a float-up with the slam outcome pre-decided. */
    public boolean startFloat(boolean slam) {
        // startMove has already rolled floatSlam, so it is overwritten here with the caller's
        // choice.
        if (!startMove(FLOAT_UP)) return false;
        floatSlam = slam;
        return true;
    }

    /** Keep her from starting a move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Can only lengthen a pending cooldown, never shorten it.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * Called when a ground action ends: every third move gets a 36-tick rest and resets the count,
     * and other moves rest 16 ticks plus a random roll.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36);
        } else {
            rest(16 + f_19796_.m_188503_(11));
        }
    }

    // ---- ticking ----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case HIDDEN -> waitHidden(level, t);
            case EMERGE -> emerge(level, target, t);
            case SWING -> swing(level, target, t);
            case SPIN -> spin(level, target, t);
            case WINDMILL -> windmill(level, target, t);
            case FLOAT_UP -> floatUp(level, target, t);
            case HANG -> hang(level, target, t);
            case SLAM -> slam(level, target, t);
            case ORBS -> orbs(level, target, t);
            case DESCEND -> {
                // Follows the arc that finishAction began when ORBS ended, down to the ground
                // below her.
                followArc(t);
                faceFoe(target);
                if (t % 3 == 0)
                    level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 2.6, m_20189_(), 2, 0.6, 0.1, 0.6, 0);
            }
            case THREADS -> threads(level, target, t);
            case STAGGER -> {
                // A stagger backs her off for the first 5 ticks and then holds her still.
                if (t < 5) stepForward(-0.06); else still();
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // Restarting HIDDEN keeps the wait going indefinitely, since only pick can end it.
            case HIDDEN -> start(HIDDEN, HIDDEN_TICKS); // stays hidden until picked
            case FLOAT_UP -> {
                // HANG follows the rise straight away, with hover applied first.
                hover();
                start(HANG, HANG_TICKS);
            }
            case HANG -> {
                if (floatSlam) {
                    // Recorded now so the next startMove(FLOAT_UP) can bias its slam roll.
                    lastFloatEnd = SLAM;
                    start(SLAM, SLAM_TICKS);
                    // the drop spot is fixed now, at most 2.5 blocks away
                    net.minecraft.world.phys.Vec3 drop = target == null ? m_20182_()
                            : new net.minecraft.world.phys.Vec3(target.m_20185_(), m_20186_(), target.m_20189_());
                    net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(
                            drop.f_82479_ - m_20185_(), 0, drop.f_82481_ - m_20189_());
                    // For example, a target 4 blocks away flat clamps the drop to 2.5 blocks along
                    // that line; the height stays hers until groundBelow finds the floor.
                    if (flat.m_82553_() > 2.5)
                        drop = m_20182_().m_82549_(flat.m_82541_().m_82490_(2.5));
                    net.minecraft.world.phys.Vec3 ground = groundBelow(drop);
                    // The arc takes SLAM_AT ticks, so slam applies the impact on the tick it
                    // arrives.
                    beginArc(ground, 0, SLAM_AT);
                    m_5496_(SoundEvents.f_12232_, 1.6f, 0.6f); // the dive
                } else {
                    lastFloatEnd = ORBS;
                    start(ORBS, ORBS_TICKS);
                }
            }
            case ORBS -> {
                start(DESCEND, DESCEND_TICKS);
                // The descent arc gets ORBS_TICKS, 22, of DESCEND's 26 ticks.
                beginArc(groundBelow(m_20182_()), 0, ORBS_TICKS);
            }
            // EMERGE, SWING, SPIN, WINDMILL, SLAM, DESCEND, THREADS and STAGGER all end here, so
            // each of them is followed by breather.
            default -> {
                // back on the ground, then rest before the next move
                m_20242_(false);
                breather();
            }
        }
    }

    // ---- moves ----

    private void swing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She tracks the target before the first sweep and again between ticks 17 and 21, so the
        // second sweep can be aimed at a foe who has moved.
        if (t < 10 || (t > SWING_1 + 2 && t < 22)) faceFoe(target);
        if ((t >= SWING_1 - 2 && t <= SWING_1) || (t >= SWING_2 - 2 && t <= SWING_2)) stepForward(0.12);
        else still();

        if (t == 3) croak(0.8f);
        // The first sweep comes from her right and the second from her left, each with a half
        // angle of 80°.
        if (t == SWING_1) staffSweep(level, 4.6, 80, 0.9f, true);
        else if (t == SWING_2) staffSweep(level, 4.4, 80, 0.9f, false);
    }

    private void spin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 2) croak(0.9f);
        if (t == SPIN_AT) {
            // A single strike all around her at tick 11, with a 4.2-block reach.
            strikeAround(m_20182_(), 4.2, 1.0f, 0.9, 0.15);
            ringTrail(level, 1.3, 3.8);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        }
    }

    /**
     * Windmill: after a wind-up she creeps toward the target, striking all around her
     * every few ticks.
     */
    private void windmill(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < WINDMILL_FROM) {
            still();
            faceFoe(target);
            if (t == 3) croak(0.7f);
            return;
        }
        if (t < WINDMILL_END) {
            // drift slowly toward the target while spinning
            Vec3 toward = target == null ? Vec3.f_82478_
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // She drifts at 0.12 per tick only while more than a block away flat, so she stops
            // creeping once she is on top of the target.
            if (toward.m_82556_() > 1.0) {
                toward = toward.m_82541_().m_82490_(0.12);
                m_20334_(toward.f_82479_, m_20184_().f_82480_, toward.f_82481_);
            } else still();
            int into = t - WINDMILL_FROM;
            if (into % WINDMILL_EVERY == WINDMILL_EVERY / 2) {
                strikeAround(m_20182_(), WINDMILL_RADIUS, 0.5f, 0.5, 0.08);
                ringTrail(level, 1.2, 3.4);
                // The pitch rises with each strike: into / 8 runs from 0 to 4, so the pitch goes
                // from 0.7 to 0.9.
                m_5496_(SoundEvents.f_12317_, 1.8f, 0.7f + 0.05f * (into / WINDMILL_EVERY));
            }
            if (t % 3 == 0)
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                        m_20185_(), m_20186_() + 0.1, m_20189_(), 6, 1.6, 0.05, 1.6, 0.1);
            return;
        }
        // From tick 52 to 64 she stands still to recover.
        still();
    }

    /** Float-up: after a wind-up she rises in an arc to a point above, toward the target. */
    private void floatUp(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < FLOAT_LEAP) {
            still();
            faceFoe(target);
            if (t == 1) croak(1.0f);
            return;
        }
        if (t == FLOAT_LEAP) {
            // With no target she aims 2 blocks ahead.
            net.minecraft.world.phys.Vec3 over = target == null ? m_20182_().m_82549_(facing().m_82490_(2)) : target.m_20182_();
            net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(over.f_82479_ - m_20185_(), 0, over.f_82481_ - m_20189_());
            // Example: a target 5 blocks away flat gives a reach of 3.5; one 10 blocks away gives
            // 8.5, which is capped to 6 below.
            double reach = Math.max(0, flat.m_82553_() - 1.5); // stop 1.5 blocks short of the target
            net.minecraft.world.phys.Vec3 above = flat.m_82556_() < 1.0E-4 ? m_20182_()
                    : m_20182_().m_82549_(flat.m_82541_().m_82490_(Math.min(reach, 6.0)));
            // The point is raised 4 blocks and passed through openTowards from a spot 1 block
            // above her, so blocks can shorten the rise.
            above = openTowards(m_20182_().m_82520_(0, 1, 0), above.m_82520_(0, 4, 0));
            floatTo = above;
            beginArc(above, 1.0, 13); // the rise
            dustBurst(level, m_20182_(), 1.2);
            m_5496_(SoundEvents.f_144167_, 1.6f, 0.5f);
            m_5496_(SoundEvents.f_11886_, 0.8f, 1.4f);
        }
        // The age is shifted so the arc starts at 0 on the leap tick.
        followArcOrHover(t - FLOAT_LEAP);
        faceFoe(target);
        if (t % 2 == 0)
            level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 2.4, m_20189_(), 3, 0.5, 0.2, 0.5, 0);
    }

    private void hang(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        faceFoe(target);
        // drift slowly so she hangs over the target
        if (target != null) {
            net.minecraft.world.phys.Vec3 want = new net.minecraft.world.phys.Vec3(
                    target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // She drifts 0.1 per tick toward the target while more than a block away flat; her
            // height is kept from m_20186_, so only x and z change.
            if (want.m_82553_() > 1.0) {
                net.minecraft.world.phys.Vec3 step = want.m_82541_().m_82490_(0.1);
                // never drift into blocks
                net.minecraft.world.phys.Vec3 next = openTowards(
                        m_20182_().m_82520_(0, 1, 0),
                        m_20182_().m_82549_(step).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                m_6034_(next.f_82479_, m_20186_(), next.f_82481_);
            }
        }
        if (t % 2 == 0) {
            level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 2.2, m_20189_(), 3, 0.7, 0.1, 0.7, 0);
            level.m_8767_(SPORE_DUST, m_20185_(), m_20186_() + 1.8, m_20189_(), 2, 0.6, 0.2, 0.6, 0);
        }
    }

    private void slam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 4 follow the drop arc; tick 5 is the impact.
        if (t < SLAM_AT) { followArc(t); return; } // the drop
        if (t == SLAM_AT) {
            followArc(t);
            m_20242_(false);
            strikeAround(m_20182_(), SLAM_RADIUS, 1.5f, 1.2, 0.4);
            dustBurst(level, m_20182_(), 2.6);
            earth(level, m_20182_(), 2.0);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.15, 0),
                    new net.minecraft.world.phys.Vec3(0, 1, 0), 4.0, DUST, 0.4f, 9);
            level.m_8767_(SPORE_DUST, m_20185_(), m_20186_() + 0.5, m_20189_(), 50, 1.6, 0.4, 1.6, 0);
            level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 0.8, m_20189_(), 30, 1.5, 0.6, 1.5, 0);
            // Fog spreads only when FungiwomanConfig.fogTicks() is positive.
            if (FungiwomanConfig.fogTicks() > 0)
                FungiwomanFogEntity.spread(level, this, m_20182_(), FOG_RADIUS, FungiwomanConfig.fogTicks());
            m_5496_(SoundEvents.f_11913_, 1.3f, 0.7f);
            m_5496_(SoundEvents.f_12130_, 2.0f, 0.5f);
            return;
        }
        // Recovery stillness runs from tick 6 until tick 30.
        still();
    }

    private void orbs(ServerLevel level, @Nullable LivingEntity target, int t) {
        hover();
        faceFoe(target);
        for (int at : ORB_TICKS)
            if (t == at) spore(level, target, t);
    }

    private void threads(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // She stops turning once the first thread flies, so the later spores leave from a fixed
        // facing.
        if (t < THREAD_TICKS[0]) faceFoe(target);
        if (t == 2) { croak(1.1f); m_5496_(SoundEvents.f_144243_, 1.6f, 0.5f); }
        // The frill glows on even ticks 6 to 12 as the wind-up tell.
        if (t > 4 && t < THREAD_TICKS[0] && t % 2 == 0) {
            net.minecraft.world.phys.Vec3 frill = frill();
            level.m_8767_(SPORE_GOLD, frill.f_82479_, frill.f_82480_, frill.f_82481_, 4, 0.5, 0.5, 0.5, 0);
        }
        for (int at : THREAD_TICKS)
            if (t == at) spore(level, target, t);
    }

    private void spore(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The cap is checked for each spore, so a burst can be cut short partway through.
        if (sporesOut() >= MAX_SPORES) return; // capped
        net.minecraft.world.phys.Vec3 from = frill();
        net.minecraft.world.phys.Vec3 aim = target == null ? facing()
                : target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0).m_82546_(from);
        aim = aim.m_82556_() < 1.0E-4 ? facing() : aim.m_82541_();
        // The sign alternates with t / 4: ORBS ticks 3, 7, 11 and 15 give +, −, +, −, and THREADS
        // ticks 14, 18 and 22 give −, +, −. The size is 0.5 plus a random part scaled by 0.4.
        float side = (t / 4 % 2 == 0 ? 1 : -1) * (0.5f + f_19796_.m_188501_() * 0.4f);
        // After turning by side through m_82524_ and lifting by 0.35, the vector is normalized and
        // scaled, so every launch has speed 0.42.
        net.minecraft.world.phys.Vec3 launch = aim.m_82524_(side).m_82520_(0, 0.35, 0).m_82541_().m_82490_(0.42);
        FungiwomanSporeEntity.fling(level, this, target, from, launch);
        m_5496_(SoundEvents.f_276532_, 1.2f, 1.4f + f_19796_.m_188501_() * 0.3f);
    }

    /** Her live spores within 40 blocks. */
    public int sporesOut() {
        // Counts only spores whose ownedBy accepts her; chooseMove and spore both rely on this
        // count.
        return m_9236_().m_6443_(FungiwomanSporeEntity.class,
                m_20191_().m_82400_(40), spore -> spore.ownedBy(this)).size();
    }

    public net.minecraft.world.phys.Vec3 frill() {
        // The point from which spores are flung and where the THREADS glow shows.
        return bodyPoint(0, m_20206_() * 0.86, -0.2);
    }

    // ---- effects ----

    /** A staff sweep across her front, with a light arc drawn from one side to the other. */
    private void staffSweep(ServerLevel level, double reach, double halfAngle, float strength, boolean fromRight) {
        strike(reach, halfAngle, strength, 0.8, 0.1);
        Vec3 forward = facing();
        Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        Vec3 side = fromRight ? left.m_82548_() : left;
        double half = Math.toRadians(halfAngle);
        // from and to are the forward vector turned by halfAngle to each side: at 80°, from ≈ 0.17
        // forward + 0.98 to the side, and to is its mirror, so the arc spans 160°.
        Vec3 from = forward.m_82490_(Math.cos(half)).m_82549_(side.m_82490_(Math.sin(half))).m_82541_();
        Vec3 to = forward.m_82490_(Math.cos(half)).m_82546_(side.m_82490_(Math.sin(half))).m_82541_();
        Vec3 normal = from.m_82537_(to);
        // The arc is skipped when from and to are parallel, as at a half angle of 0 or 180°, where
        // their cross product is zero.
        if (normal.m_82556_() > 1.0E-6)
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.1, 0), normal, from,
                    Math.acos(Mth.m_14008_(from.m_82526_(to), -1, 1)), reach * 0.88, 0.42f, GOLD, 7);
        Vec3 sparkAt = m_20182_().m_82520_(0, 1.1, 0).m_82549_(forward.m_82490_(reach * 0.6));
        level.m_8767_(ParticleTypes.f_123766_, sparkAt.f_82479_, sparkAt.f_82480_, sparkAt.f_82481_, 1, 0, 0, 0, 0);
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        m_5496_(SoundEvents.f_11745_, 1.4f, 0.7f);
    }

    /** A light ring around her, nine tenths of a full turn, plus sweep particles. */
    private void ringTrail(ServerLevel level, double height, double radius) {
        // The start direction is randomized each time, and 0.9 of a turn leaves a visible gap in
        // the ring.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, height, 0), new Vec3(0, -1, 0),
                facing().m_82524_(f_19796_.m_188501_() * 6.2831855f), 6.2831855f * 0.9, radius, 0.4f, GOLD, 7);
        // Six sparks at 60° steps, placed at 0.8 of the ring radius.
        for (int i = 0; i < 6; i++) {
            double angle = i * 6.2831855f / 6.0;
            Vec3 at = m_20182_().m_82520_(Math.cos(angle) * radius * 0.8, height, Math.sin(angle) * radius * 0.8);
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** Broken ground flying up at a spot, scaled by size. */
    private void earth(ServerLevel level, Vec3 at, double size) {
        // Counts scale with size and are truncated: size 1.2 gives 28 and 12 particles, size 2.0
        // gives 48 and 20.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(at)),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (24.0 * size), size * 0.5, 0.3, size * 0.5, 0.15);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (10.0 * size), size * 0.5, 0.3, size * 0.5, 0.15);
    }

    /** The block under a spot, or dirt if there is only air. */
    private BlockState groundBlock(Vec3 at) {
        // Samples the block half a block below the given spot.
        BlockState ground = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        return ground.m_60795_() ? Blocks.f_50493_.m_49966_() : ground;
    }

    /** The first standable floor below a spot, searching 9 blocks down. */
    private Vec3 groundBelow(Vec3 at) {
        // The scan starts from the block holding y + 0.5 and steps down; a floor is a position
        // whose own block fails the shape test while the block under it passes.
        BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_);
        for (int i = 0; i < 9; i++) {
            BlockPos below = pos.m_7495_();
            if (!m_9236_().m_8055_(below).m_60812_(m_9236_(), below).m_83281_()
                    && m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_())
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            pos = below;
        }
        // If no floor is found within 9 steps, it falls back to 4 blocks below her own height,
        // keeping the given x and z.
        return new Vec3(at.f_82479_, m_20186_() - 4.0, at.f_82481_);
    }

    private void croak(float pitch) {
        m_5496_(SoundEvents.f_12548_, 1.4f, pitch * 0.7f);
        m_5496_(SoundEvents.f_12131_, 1.4f, 0.6f);
    }

    /** Hit a victim with one of her effects; returns the health and absorption actually lost. */
    float effectStrike(LivingEntity victim, float strength, Vec3 away) {
        // The loss counts health plus absorption: for example, 20 + 4 before and 12 + 0 after
        // returns 12, and a rejected hit returns 0.
        float before = victim.m_21223_() + victim.m_6103_();
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this)
            victim.f_19802_ = 0;
        if (!hurtFoe(victim, damage, away, 0.15, 0.0)) return 0;
        return Math.max(0, before - victim.m_21223_() - victim.m_6103_());
    }

    /** A spore came back to her: heal by the given amount. */
    void sporeReturned(float heal) {
        // Heals only a positive amount, and only while m_6084_ holds; particles are shown on the
        // server only.
        if (heal > 0 && m_6084_()) {
            m_5634_(heal);
            if (m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.6, m_20189_(), 6, 0.4, 0.5, 0.4, 0);
                level.m_8767_(SPORE_GOLD, m_20185_(), m_20186_() + 1.6, m_20189_(), 8, 0.4, 0.5, 0.4, 0);
            }
            m_5496_(SoundEvents.f_144243_, 1.2f, 1.6f);
        }
    }

    // ---- damage ----

    // her own earlier hit doesn't leave the victim invulnerable to her next one
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage,
                              net.minecraft.world.phys.Vec3 away, double push, double lift) {
        // The invulnerability timer is reset only when her own hit caused it, so a recent hit from
        // someone else still protects the victim.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this)
            victim.f_19802_ = 0;
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_) {
            // While hidden on the server, any source without the f_268738_ tag is refused; if it
            // came from a living entity, that entity picks her.
            if (getAction() == HIDDEN && !source.m_269533_(DamageTypeTags.f_268738_)) {
                if (source.m_7639_() instanceof LivingEntity by) pick(by);
                return false; // a hit while hidden only makes her emerge
            }
        }
        // Example: 10 damage from a source tagged f_268745_ becomes 14.
        if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.4f;
        // Damage with no causing entity, of type f_268515_, is halved while she has effect
        // f_19614_.
        if (source.m_7639_() == null && source.m_276093_(DamageTypes.f_268515_) && m_21023_(MobEffects.f_19614_))
            amount *= 0.5f;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise keeps building during actions that cannot stagger, so the next hit during an
        // action that can will stagger her at once.
        poise += amount;
        if (poise >= 40 && canStagger(getAction())) {
            poise = 0;
            m_5496_(SoundEvents.f_12552_, 1.6f, 0.6f);
            m_20242_(false);
            // The stagger replaces the current action; gravity handling is reset first in case she
            // was mid-float.
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        // Only idle, SWING, THREADS and SPIN can be interrupted; floats, slams and WINDMILL
        // cannot.
        return action == 0 || action == SWING || action == THREADS || action == SPIN;
    }

    // ---- cleanup / odds ----

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards every spore and fog within 64 blocks whose ownedBy accepts her.
        for (FungiwomanSporeEntity spore : level.m_6443_(FungiwomanSporeEntity.class,
                m_20191_().m_82400_(64), spore -> spore.ownedBy(this)))
            spore.m_146870_();
        for (FungiwomanFogEntity fog : level.m_6443_(FungiwomanFogEntity.class,
                m_20191_().m_82400_(64), fog -> fog.ownedBy(this)))
            fog.m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Also true while a hide is still pending, so a save made before the next AI step still
        // reloads hidden.
        tag.m_128379_("Hidden", getAction() == HIDDEN || hidePending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Can only raise the flag; a save without Hidden leaves the current state alone.
        if (tag.m_128471_("Hidden")) hidePending = true; // hidden again on the next AI step
    }

    @Override
    protected SoundEvent m_7515_() {
        // Silent while hidden.
        return getAction() == HIDDEN ? null : SoundEvents.f_12548_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return getAction() == HIDDEN ? SoundEvents.f_12133_ : SoundEvents.f_12552_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12550_;
    }

    @Override
    public float m_6100_() {
        // 0.55 plus a random part scaled by 0.1.
        return 0.55f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12131_, 1.0f, 0.6f);
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    /** Only pushable while she is not acting. */
    @Override
    public boolean m_6094_() {
        // Both conditions must hold: she must be idle, and the superclass check must pass.
        return getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Ignores players in all cases, and every entity while she is hidden.
        if (!(entity instanceof Player) && getAction() != HIDDEN) super.m_7324_(entity);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }
}

/*
 * Drives a boss that fights through numbered, timed actions. chooseMove weighs moves by the
 * surface gap to the target and by the phase, startMove opens one, whileActing runs it tick by
 * tick with t counting from zero, and finishAction either chains a follow-up or calls breather to
 * rest. Several actions run in fixed sequences: a banked flash chain, GLOW_THRUST into LONG_PALM,
 * VOID_RETREAT into VOID_WAIT into reappear and VOID_PALM, and STORM_GATHER into STORM into
 * STORM_END. The damage override turns some hits into a ghost pass-through, a parry or a retreat,
 * while reactToBlow builds poise toward a STAGGER that cuts off the current action. A synced ghost
 * flag, the chain list, chainSide and the storm reference are shared across these paths, and the
 * server tick and cleanUp clear whatever is left over.
 */
package com.elneren.wukong.boss.nonvoid;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Non-Void boss: bare-handed palm and punch strikes, flash steps that leave a
 * {@link NonVoidAfterimageEntity} behind while he is a {@link #isGhost() ghost}, thrown
 * {@link NonVoidPageEntity pages}, and in the second phase the {@link NonVoidStormEntity storm}.
 *
 * <p>The second phase ({@link #secondPhase()}) starts at half health and opens with the storm.
 * Hits from close attackers are sometimes answered with a parry or a ghostly retreat
 * ({@link #VOID_RETREAT}) that ends in a palm strike.
 */
public class NonVoidEntity extends ChapterBossEntity {
    public static final float WIDTH = 0.9f;
    public static final float HEIGHT = 2.4f;

    /**
     * Action ids index LENGTH and are what getAction() reports. Zero means no action, which
     * startMove and forceReaction require before they open anything. ACTION_COUNT sits one past
     * STAGGER, so every id has a LENGTH slot.
     */
    public static final int SLAP = 1;
    public static final int PUSH = 2;
    public static final int PUNCH_COMBO = 3;
    public static final int GLOW_THRUST = 4;
    public static final int LONG_PALM = 5;
    public static final int FLASH_FAST = 6;
    public static final int FLASH_SLOW = 7;
    public static final int PARRY = 8;
    public static final int VOID_RETREAT = 9;
    public static final int VOID_WAIT = 10;
    public static final int VOID_PALM = 11;
    public static final int GATHER = 12;
    public static final int PAGE_VOLLEY = 13;
    public static final int STORM_GATHER = 14;
    public static final int STORM = 15;
    public static final int STORM_END = 16;
    public static final int STAGGER = 17;
    public static final int ACTION_COUNT = 18;

    /**
     * Run length of each action, passed to start as its second argument; slot 0 stays 0.
     * finishAction gives VOID_WAIT a random length of its own instead of its slot here.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[SLAP] = 34; LENGTH[PUSH] = 38; LENGTH[PUNCH_COMBO] = 62; LENGTH[GLOW_THRUST] = 32;
        LENGTH[LONG_PALM] = 40; LENGTH[FLASH_FAST] = 11; LENGTH[FLASH_SLOW] = 17; LENGTH[PARRY] = 30;
        LENGTH[VOID_RETREAT] = 12; LENGTH[VOID_WAIT] = 40; LENGTH[VOID_PALM] = 26; LENGTH[GATHER] = 34;
        LENGTH[PAGE_VOLLEY] = 30; LENGTH[STORM_GATHER] = 40; LENGTH[STORM] = 110; LENGTH[STORM_END] = 50;
        LENGTH[STAGGER] = 30;
    }

    public static final int[] MOVES = { SLAP, PUSH, PUNCH_COMBO, GLOW_THRUST, FLASH_FAST,
            GATHER, PAGE_VOLLEY, STORM_GATHER };

    // Flash steps: a wind-up "tell" before the dart, then the strike on arrival.
    public static final int FAST_TELL = 4;
    /**
     * A slow flash winds up for 10 ticks, against 4 for a fast one. The dart fires at t == tell
     * and the strike lands at tell + 3, so a fast flash hits at t 7 of its 11 ticks and a slow one
     * at t 13 of its 17.
     */
    public static final int SLOW_TELL = 10;
    public static final int DART = 3;
    /**
     * Wind-up of GLOW_THRUST. The boss darts at t 12, hits along its path at t 13 and 14, then
     * stands for the rest of its 32 ticks before LONG_PALM follows.
     */
    public static final int GLOW_TELL = 12;

    /**
     * The last move opened through startMove. chooseMove drops it from the pool, so no move is
     * chosen twice running. The value -1 matches no id, so nothing is excluded at the start or
     * after the phase change. Later flashes in a chain go through start rather than startMove, so
     * after a chain this stays FLASH_FAST.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest. breather resets it after the third call,
     * and a whole flash chain counts as one call.
     */
    private int movesSinceBreather;
    /**
     * Damage taken and not yet drained, at 0.35 per tickCooldowns call; reaching 50 can stagger. A
     * full 50 takes about 143 calls to drain.
     */
    private float poise;
    /**
     * Set to 80 by each reaction. The damage override only reacts while it is 0.
     */
    private int reactCooldown;
    /**
     * Set to 260 when the storm gather opens, and it keeps STORM_GATHER out of chooseMove's pool
     * until it counts back to 0. The phase change zeroes it.
     */
    private int stormCooldown;
    /**
     * Tick of the last wisp. Starting at -100 keeps the 4-tick gap in wisp from muting the first
     * one.
     */
    private int lastWisp = -100;
    /**
     * Set at the first startMove that has a target, so the greeting line plays only on that move.
     */
    private boolean greeted;
    /** True while the ghost state is held by {@link #filmGhost}, outside the normal flash pulses. */
    private boolean filmGhostHeld;
    /** Flashes still to fire back-to-back on the current chain. */
    private final List<Integer> chain = new ArrayList<>();
    /**
     * Its sign picks a side. It flips before each flash dart, so darts land on alternate sides of
     * the target. It also sets the circling direction in VOID_WAIT and the 65-degree turn in
     * reappear, and react sets it at random before a retreat.
     */
    private int chainSide = 1;
    /**
     * The storm this boss spawned. It is dropped when collapsed, when the server tick finds
     * m_6084_ false, when a new gather replaces it, or in cleanUp.
     */
    @Nullable
    private NonVoidStormEntity storm;

    /**
     * The ghost flag is kept in synced entity data so the client side of the tick method can read
     * it and draw ghost particles.
     */
    private static final EntityDataAccessor<Boolean> DATA_GHOST =
            SynchedEntityData.m_135353_(NonVoidEntity.class, EntityDataSerializers.f_135035_);

    public NonVoidEntity(EntityType<? extends NonVoidEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.1f);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 330.0)
                .m_22268_(Attributes.f_22281_, 15)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 0.8);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the ghost flag with false as its starting value, after the parent's own
        // entries.
        this.f_19804_.m_135372_(DATA_GHOST, false);
    }

    @Override
    protected double configuredHealth() {
        return NonVoidConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return NonVoidConfig.damage();
    }

    /** Ghost state: blows pass through him. Synced to the client. */
    public boolean isGhost() {
        return this.f_19804_.m_135370_(DATA_GHOST);
    }

    private void setGhost(boolean ghost) {
        this.f_19804_.m_135381_(DATA_GHOST, ghost);
    }

    public boolean secondPhase() {
        // Only bit 0 of phasesDone decides the phase here; any higher bits are ignored.
        return (this.phasesDone & 1) != 0;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Covers the two retreat actions, from the dash away until reappear.
        return action == VOID_RETREAT || action == VOID_WAIT;
    }

    @Override
    protected double keepDistance() {
        return 2.2;
    }

    @Override
    protected double runSpeed() {
        return 1.30;
    }

    @Override
    protected void tickCooldowns() {
        // Each call lowers poise by 0.35 and both counters by 1, clamping all of them at 0.
        this.poise = Math.max(0, this.poise - 0.35f);
        this.reactCooldown = Math.max(0, this.reactCooldown - 1);
        this.stormCooldown = Math.max(0, this.stormCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // At the half-health crossing the boss speaks and switches to form 1. It then resets the
        // breather count, the storm cooldown and lastMove so STORM_GATHER can open at once.
        if (this.crossed(0.5f, 1)) {
            say("message.wukong.non_void.karma");
            setForm(1);
            faceFoe(target);
            // The second phase opens with the storm.
            this.movesSinceBreather = 0;
            this.stormCooldown = 0;
            this.lastMove = -1;
            startMove(STORM_GATHER);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Surface-to-surface gap: the centre distance minus half of each width. At a centre
        // distance of 3.0 with two 0.9-wide bodies, the gap is 3.0 - 0.9 = 2.1, which falls in the
        // close band.
        double gap = gapTo(target);
        boolean two = secondPhase();
        // Each entry is {move id, weight}; a move's chance is its weight over the pool total.
        List<int[]> pool = new ArrayList<>();
        if (gap < 3.0) {
            // Close: melee strikes, flashes, the gather burst, the pages.
            add(pool, SLAP, 3); add(pool, PUSH, 2); add(pool, PUNCH_COMBO, 2); add(pool, GLOW_THRUST, 1);
            add(pool, FLASH_FAST, 2); add(pool, GATHER, 2); add(pool, PAGE_VOLLEY, two ? 2 : 1);
        } else if (gap < 8.0) {
            add(pool, FLASH_FAST, 3); add(pool, GLOW_THRUST, 3); add(pool, PAGE_VOLLEY, two ? 4 : 2);
            if (two && this.stormCooldown == 0) add(pool, STORM_GATHER, 2);
        } else {
            // Far: the pages, a flash or a glow dart to close in, or the storm.
            add(pool, PAGE_VOLLEY, two ? 4 : 3); add(pool, FLASH_FAST, 2); add(pool, GLOW_THRUST, 2);
            if (two && this.stormCooldown == 0) add(pool, STORM_GATHER, 3);
            // In the far band, one draw in four empties the pool, so the method returns false and
            // no move starts this time.
            if (this.f_19796_.m_188503_(4) == 0) pool.clear(); // sometimes just wait it out
        }
        // Removes the last move so it never repeats back to back. After a SLAP, the close
        // first-phase total drops from 13 to 10.
        pool.removeIf(m -> m[0] == this.lastMove || m[1] <= 0);
        int total = 0;
        for (int[] m : pool) total += m[1];
        if (total == 0) return false;
        // Weighted pick by subtraction. In the close band in phase one, the weights 3,2,2,1,2,2,1
        // sum to 13. A draw of 7 goes 7-3=4, 4-2=2, 2-2=0, 0-1=-1, so GLOW_THRUST starts. Draws 0
        // to 2 give SLAP, 3 to 4 PUSH, and 12 PAGE_VOLLEY.
        int pick = this.f_19796_.m_188503_(total);
        for (int[] m : pool) {
            pick -= m[1];
            if (pick < 0) return startMove(m[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) {
        pool.add(new int[] { move, weight });
    }

    /** Open an action, applying the small per-move setup (flash chains, the storm). */
    public boolean startMove(int move) {
        // Refuses while any action runs or when off the server; the pattern binding supplies the
        // ServerLevel used below.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel level)) return false;
        LivingEntity target = this.m_5448_();
        if (!this.greeted && target != null) {
            this.greeted = true;
            say("message.wukong.non_void.demon");
        }
        this.lastMove = move;
        this.movesSinceBreather++;
        faceFoe(target);

        if (move == FLASH_FAST) {
            // Bank the whole chain; each flash runs as its own action.
            this.chain.clear();
            // A chain is 3 or 4 flashes. Every flash but the last is slow with a chance of one in
            // three, and the last is always slow. nextFlash takes the first flash off the list at
            // once, so the list then holds only the flashes still to come.
            int count = 3 + this.f_19796_.m_188503_(2);
            for (int i = 0; i < count - 1; i++) this.chain.add(this.f_19796_.m_188503_(3) == 0 ? FLASH_SLOW : FLASH_FAST);
            this.chain.add(FLASH_SLOW); // the last one is always slow
            nextFlash(level, target);
            return true;
        }
        if (move == STORM_GATHER) {
            // The cooldown starts with the gather rather than the storm, and beginStorm spawns the
            // storm entity before the action opens.
            this.stormCooldown = 260;
            beginStorm(level);
        }
        start(move, LENGTH[move]);
        return true;
    }

    public void holdMoves(int ticks) {
        // Only ever lengthens the wait; a shorter request leaves a longer moveCooldown as it is.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather() {
        // Shorter rests in the second phase, and a longer one after every third move.
        int quickBreather = secondPhase() ? 10 : 16;
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(quickBreather + 16);
        } else {
            rest(quickBreather + this.f_19796_.m_188503_(10));
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick count within the action, from 0. Most cases face the target only during
        // the first ticks and fire their blow on one exact t.
        switch (action) {
            case SLAP -> {
                still();
                if (t < 9) faceFoe(target);
                if (t == 12) {
                    strike(3.0, 70, 0.9f, 0.6, 0.05);
                    trail(level, true, 2.6);
                    this.m_5496_(SoundEvents.f_12317_, 1.4f, 1.1f);
                    this.m_5496_(SoundEvents.f_12314_, 1.2f, 0.9f);
                }
            }
            case PUSH -> {
                if (t < 10) faceFoe(target);
                // Steps forward on t 8 through 13 and stands otherwise, so the push lands at t 14
                // just after the advance.
                if (t >= 8 && t <= 13) stepForward(0.20); else still();
                if (t == 14) {
                    strike(3.2, 50, 0.9f, 1.8, 0.2);
                    Vec3 palm = bodyPoint(0.0, 1.5, 1.0);
                    DivineLightEntity.burst(level, palm, facing(), 1.8, 0xE4F0FF, 0.16f, 7);
                    level.m_8767_(ParticleTypes.f_123796_, palm.f_82479_, palm.f_82480_, palm.f_82481_, 10, 0.3, 0.3, 0.3, 0.08);
                    this.m_5496_(SoundEvents.f_12314_, 1.6f, 0.7f);
                    voice(1.0f);
                }
            }
            case PUNCH_COMBO -> punches(level, target, t);
            case GLOW_THRUST -> glowThrust(level, target, t);
            // Reached from GLOW_THRUST's finish. It faces the target until t 18, voices at t 6 and
            // strikes at t 24.
            case LONG_PALM -> {
                still();
                if (t < 18) faceFoe(target);
                if (t == 6) voice(1.0f);
                if (t == 24) palm(level, 3.4, 50, 1.3f, 1.2);
            }
            case FLASH_FAST, FLASH_SLOW -> flashStep(level, target, t, action == FLASH_FAST ? FAST_TELL : SLOW_TELL);
            case PARRY -> {
                if (t < 11) {
                    // Hold after the parry, then dart back in and strike.
                    still(); faceFoe(target);
                } else if (t == 11) {
                    // Darts to 1.3 blocks short of the target with no sidestep and without turning
                    // ghost. The arc is followed at t 12 and 13, before the strike at t 14.
                    dart(level, target, 1.3, 0.0, false);
                } else if (t < 14) {
                    followArc(t - 11);
                } else if (t == 14) {
                    this.m_20242_(false);
                    strike(3.2, 45, 1.1f, 0.8, 0.1);
                    trail(level, false, 2.8);
                    this.m_5496_(SoundEvents.f_12316_, 1.4f, 0.9f);
                } else {
                    still();
                }
            }
            case VOID_RETREAT -> {
                // Follows the 8-tick arc that react began, then stands for the last 4 of its 12
                // ticks.
                if (t < 8) followArc(t); else still();
            }
            case VOID_WAIT -> {
                // Circle the target sideways, backing off while closer than 5 blocks.
                faceFoe(target);
                if (target != null) {
                    // Horizontal vector from the boss to the target. The sideways push is that
                    // vector turned a quarter and scaled to 0.07, signed by chainSide, plus 0.05
                    // straight back when nearer than 5 blocks. Vertical speed is kept, and the
                    // update is skipped when the two stand at the same spot.
                    Vec3 us = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
                    if (us.m_82556_() > 1.0E-4) {
                        Vec3 circle = new Vec3(-us.f_82481_, 0, us.f_82479_).m_82541_()
                                .m_82490_(0.07 * this.chainSide);
                        Vec3 nudge = us.m_82553_() < 5.0 ? us.m_82541_().m_82490_(-0.05) : Vec3.f_82478_;
                        this.m_20334_(circle.f_82479_ + nudge.f_82479_, this.m_20184_().f_82480_, circle.f_82481_ + nudge.f_82481_);
                        this.f_19812_ = true;
                    }
                }
            }
            case VOID_PALM -> {
                still();
                if (t < 8) faceFoe(target);
                // The void palm lands at t 10, with reach 3.0, cone 60 and damage factor 1.2.
                if (t == 10) palm(level, 3.0, 60, 1.2f, 1.0);
            }
            case GATHER -> gather(level, target, t);
            case PAGE_VOLLEY -> {
                still();
                if (t < 10) faceFoe(target);
                if (t == 4) this.m_5496_(SoundEvents.f_11713_, 1.6f, 0.8f);
                // Sound at t 4, pages thrown at t 12.
                if (t == 12) volley(level, target);
            }
            case STORM_GATHER -> {
                still(); faceFoe(target);
                // Every sixth tick the sound's pitch rises by 0.01 per tick of the gather: 0.6 at
                // t 0, 0.96 at t 36.
                if (t % 6 == 0) this.m_5496_(SoundEvents.f_11713_, 1.4f, 0.6f + t * 0.01f);
                if (t == 2) voice(1.2f);
            }
            case STORM -> {
                still(); faceFoe(target);
                // The storm spawned by beginStorm is released once, on the first tick, toward the
                // target, which may be null.
                if (t == 0 && this.storm != null) this.storm.release(target);
            }
            case STORM_END, STAGGER -> {
                // A stagger backs off for its first 6 ticks; STORM_END stands in place.
                if (action == STAGGER && t < 6) stepForward(-0.22); else still();
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case GLOW_THRUST -> {
                faceFoe(target);
                // LONG_PALM opens through start, not startMove, so it neither counts toward the
                // breather nor changes lastMove.
                start(LONG_PALM, LENGTH[LONG_PALM]);
            }
            case FLASH_FAST, FLASH_SLOW -> {
                // Each flash ends solid; go on with the chain or rest.
                setGhost(false);
                this.m_20242_(false);
                // An empty list means the chain is done, and the boss rests once for the whole
                // chain.
                if (this.chain.isEmpty()) breather();
                else nextFlash(level, target);
            }
            // VOID_WAIT runs 28 plus a draw below 29 ticks, so 28 to 56.
            case VOID_RETREAT -> start(VOID_WAIT, 28 + this.f_19796_.m_188503_(29));
            // reappear moves the boss and opens VOID_PALM itself.
            case VOID_WAIT -> reappear(level, target);
            case STORM_GATHER -> start(STORM, LENGTH[STORM]);
            case STORM -> {
                // The storm is collapsed and the reference dropped before STORM_END opens.
                if (this.storm != null) {
                    this.storm.collapse();
                    this.storm = null;
                }
                start(STORM_END, LENGTH[STORM_END]);
            }
            // PARRY, LONG_PALM, VOID_PALM, STORM_END, STAGGER and the single-step moves all rest
            // here.
            default -> breather();
        }
    }

    /** Ghost particles on the client; on the server, drops a ghost state left over outside the ghost actions. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client, a ghost gives off a particle on about half of its ticks, and nothing else
        // runs.
        if (this.m_9236_().f_46443_) {
            if (isGhost() && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.3,
                        this.m_20186_() + this.f_19796_.m_188500_() * this.m_20206_(),
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.3, 0.0, 0.01, 0.0);
            }
            return;
        }
        if (this.storm != null && !this.storm.m_6084_()) this.storm = null;
        // The ghost flag may stand only during the two flash and two retreat actions, or while
        // filmGhost holds it. At any other time, such as after a cut-off action, the server clears
        // it.
        if (isGhost() && !this.filmGhostHeld && getAction() != FLASH_FAST && getAction() != FLASH_SLOW
            && getAction() != VOID_RETREAT && getAction() != VOID_WAIT) {
            setGhost(false);
        }
    }

    /** Ticks elapsed in the current action. */
    public int actionTicksDone() {
        return this.stageTime;
    }

    private void punches(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three step windows, t 12 to 16, 26 to 30 and 40 to 44, close a gap over 1.4 before the
        // punches at t 18, 32 and 46. With no target the boss steps anyway.
        boolean stepping = (t >= 12 && t < 17) || (t >= 26 && t < 31) || (t >= 40 && t < 45);
        if (t < 16 || stepping) faceFoe(target);
        if (stepping && (target == null || gapTo(target) > 1.4)) stepForward(0.12); else still();
        if (t == 2) {
            Vec3 cock = bodyPoint(0.3, 1.9, 0.5);
            level.m_8767_(ParticleTypes.f_123810_, cock.f_82479_, cock.f_82480_, cock.f_82481_, 6, 0.1, 0.2, 0.1, 0.01);
            voice(0.9f);
        }
        if (t == 18 || t == 32 || t == 46) {
            strike(2.8, 45, 0.75f, 0.4, 0.0);
            // Pitch climbs with t: 0.972, 1.028 and 1.084 for the three punches.
            this.m_5496_(SoundEvents.f_12314_, 1.3f, 0.9f + t * 0.004f);
            Vec3 fist = bodyPoint(0.0, 1.5, 1.6);
            level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 4, 0.1, 0.1, 0.1, 0.04);
        }
    }

    private void glowThrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < GLOW_TELL) {
            still();
            faceFoe(target);
            if (t == 1) {
                Vec3 spear = this.m_20182_().m_82520_(0, this.m_20206_() - 0.2, 0);
                DivineLightEntity.star(level, spear, facing(), 2.2, 0xE4F0FF, 8);
                this.m_5496_(SoundEvents.f_12054_, 1.4f, 1.3f);
            }
        } else if (t == GLOW_TELL) {
            dart(level, target, 1.2, 0.0, false);
            this.m_5496_(SoundEvents.f_12052_, 1.4f, 1.2f);
        } else if (t < GLOW_TELL + 3) {
            followArc(t - GLOW_TELL);
            // Hits along the dash line while moving.
            Vec3 a = this.m_20182_().m_82520_(0, 1.4, 0);
            // On both follow ticks, hits along a segment running from 1 block behind to 1.4 blocks
            // ahead along dashDirection, 1.4 above the feet.
            strikeLine(a.m_82546_(this.dashDirection.m_82490_(1.0)),
                    a.m_82549_(this.dashDirection.m_82490_(1.4)), 1.4, 1.0f, 0.6);
        } else {
            this.m_20242_(false);
            still();
        }
    }

    // --- flash steps ---

    private void flashStep(ServerLevel level, @Nullable LivingEntity target, int t, int tell) {
        if (t < tell) {
            still();
            faceFoe(target);
            if (t == 0) {
                Vec3 head = this.m_20182_().m_82520_(0, this.m_20206_() - 0.15, 0);
                // The tell sets the star's size, 1.4 for fast and 2.2 for slow, and its last
                // argument, tell + 2.
                DivineLightEntity.star(level, head, facing(), tell == FAST_TELL ? 1.4 : 2.2, 0xE4F0FF, tell + 2);
                this.m_5496_(SoundEvents.f_12054_, 1.0f, tell == FAST_TELL ? 1.8f : 1.3f);
            }
        } else if (t == tell) {
            // Dart onto alternating sides of the target.
            this.chainSide = -this.chainSide;
            dart(level, target, 1.5, this.chainSide * 1.1, true);
        } else if (t < tell + 3) {
            followArc(t - tell);
        } else if (t == tell + 3) {
            // The ghost ends on the strike tick. The trail's arc side follows the chainSide just
            // used for the dart.
            setGhost(false);
            this.m_20242_(false);
            faceFoe(target);
            strike(2.8, 60, 0.7f, 0.4, 0.05);
            trail(level, this.chainSide > 0, 2.4);
            this.m_5496_(SoundEvents.f_12317_, 1.2f, 1.2f);
        } else {
            still();
        }
    }

    private void nextFlash(ServerLevel level, @Nullable LivingEntity target) {
        // Always called with a nonempty list: startMove banks at least three flashes, and
        // finishAction checks for empty first.
        int next = this.chain.remove(0);
        faceFoe(target);
        start(next, LENGTH[next]);
    }

    private void dart(ServerLevel level, @Nullable LivingEntity target, double shortOf, double side, boolean ghost) {
        // Lands short of the target by shortOf, then shifts sideways by side blocks, with the sign
        // choosing the side, perpendicular to the horizontal line of travel.
        Vec3 to = landingNear(target, shortOf);
        Vec3 flat = new Vec3(to.f_82479_ - this.m_20185_(), 0, to.f_82481_ - this.m_20189_());
        if (flat.m_82556_() > 1.0E-4) {
            Vec3 sidestep = new Vec3(-flat.f_82481_, 0, flat.f_82479_).m_82541_();
            to = to.m_82549_(sidestep.m_82490_(side));
        }
        // Caps the move at 6 blocks, measured before the sidestep. A capped point lies straight
        // along the unshifted direction at the boss's own height, so the sidestep is lost. A
        // landing 9 blocks off becomes a point 6 blocks toward it.
        if (flat.m_82553_() > 6.0) to = this.m_20182_().m_82549_(flat.m_82541_().m_82490_(6.0));
        // The landing goes through openTowards at one block up and is lowered back.
        to = openTowards(this.m_20182_().m_82520_(0, 1.0, 0), to.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
        aimDash(target);
        if (ghost) {
            // A ghost dart leaves an afterimage at the starting point before the flag is set.
            NonVoidAfterimageEntity.leave(level, this);
            setGhost(true);
        }
        // The arc lasts 3 ticks, matching the followArc ticks in flashStep, PARRY and glowThrust.
        beginArc(to, 0.25, 3);
    }

    // --- palm strike ---
    private void palm(ServerLevel level, double reach, double cone, float damage, double knockback) {
        // Shared by LONG_PALM and VOID_PALM, which pass their own reach, cone, damage and
        // knockback.
        strike(reach, cone, damage, knockback, 0.15);
        Vec3 at = bodyPoint(0.0, 1.5, 1.3);
        DivineLightEntity.burst(level, at, facing(), 2.2, 0xE4F0FF, 0.2f, 8);
        DivineLightEntity.star(level, at, facing(), 1.8, 0xFFEDB0, 6);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.3, 0.3, 0.1);
        this.m_5496_(SoundEvents.f_12316_, 1.6f, 0.7f);
        this.m_5496_(SoundEvents.f_11913_, 0.5f, 1.6f);
        voice(1.2f);
    }

    // --- gather ---
    private void gather(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) faceFoe(target);
        // Paper particles drawn in toward his hands.
        if (t < 16 && t % 2 == 0) {
            // Eight pulses, at t 0, 2, ... 14, with a sound on the pulses where t divides by 4.
            Vec3 hands = bodyPoint(0.0, 1.6, 0.4);
            var paper = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42516_));
            for (int i = 0; i < 3; i++) {
                Vec3 up = hands.m_82549_(randomDirection(-0.3).m_82490_(2.5));
                Vec3 v = hands.m_82546_(up).m_82490_(0.12);
                // A count of 0 makes the three offsets a velocity. Each particle starts 2.5 out
                // and moves along v, 0.12 of its way back, so it drifts toward the hands.
                level.m_8767_(paper, up.f_82479_, up.f_82480_, up.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
            if (t % 4 == 0) this.m_5496_(SoundEvents.f_11713_, 1.2f, 1.0f);
        }
        if (t == 18) {
            // At t 18 everything within 3.6 of the feet is hit at once, whatever the facing.
            strikeAround(this.m_20182_(), 3.6, 1.0f, 1.2, 0.3);
            Vec3 burst = this.m_20182_().m_82520_(0, 1.4, 0);
            DivineLightEntity.burst(level, burst, new Vec3(0, 1, 0), 4.0, 0xE4F0FF, 0.22f, 9);
            DivineLightEntity.burst(level, burst, new Vec3(0, 1, 0), 2.6, 0xFFEDB0, 0.12f, 7);
            var paper = new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42516_));
            level.m_8767_(paper, burst.f_82479_, burst.f_82480_, burst.f_82481_, 40, 0.6, 0.6, 0.6, 0.35);
            level.m_8767_(ParticleTypes.f_123796_, burst.f_82479_, burst.f_82480_ - 1.0, burst.f_82481_, 20, 1.2, 0.2, 1.2, 0.08);
            this.m_5496_(SoundEvents.f_11913_, 0.8f, 1.4f);
            this.m_5496_(SoundEvents.f_11713_, 2.0f, 0.6f);
            voice(1.2f);
        }
    }

    // --- page volley ---
    private void volley(ServerLevel level, @Nullable LivingEntity target) {
        // Three pages in phase one, five in phase two.
        int count = secondPhase() ? 5 : 3;
        Vec3 hand = bodyPoint(-0.4, 1.7, 0.6);
        // Page damage is 0.45 of the attribute value read here, taken once for the whole volley.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.45f;
        for (int i = 0; i < count; i++) {
            // Spreads the pages evenly about the facing. With 5 pages the sideways offsets are
            // -1.1, -0.55, 0, 0.55, 1.1, and with 3 they are -0.55, 0, 0.55. Each page gets a
            // random lift of 0.1 to 0.22.
            double spread = (i - (count - 1) / 2.0) * 0.55;
            Vec3 aim = facing()
                    .m_82549_(new Vec3(-facing().f_82481_, 0, facing().f_82479_).m_82490_(spread))
                    .m_82520_(0, 0.1 + f_19796_.m_188500_() * 0.12, 0);
            NonVoidPageEntity.fling(level, this, hand, aim, target, damage, i * 2);
        }
        this.m_5496_(SoundEvents.f_11713_, 2.0f, 1.2f);
        this.m_5496_(SoundEvents.f_12317_, 1.2f, 1.4f);
    }

    // --- storm ---
    private void beginStorm(ServerLevel level) {
        // Any older storm is discarded before a new one is gathered, so only one is tied to this
        // boss.
        if (this.storm != null) this.storm.m_146870_();
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.35f;
        this.storm = NonVoidStormEntity.gather(level, this, damage);
    }

    // --- reappear after the void retreat ---
    private void reappear(ServerLevel level, @Nullable LivingEntity target) {
        setGhost(false);
        if (target != null) {
            // Turns the target's facing by 65 degrees toward chainSide with a plane rotation and
            // stands 1.9 blocks out along it. With chainSide 1 and facing (0,0,1), the side is
            // (-0.906, 0, 0.423).
            Vec3 faceDir = Vec3.m_82498_(0.0f, target.m_146908_());
            // Beside the target, 65 degrees off its facing; otherwise near it, if there is room.
            double ang = Math.toRadians(this.chainSide * 65.0);
            Vec3 side = new Vec3(
                    faceDir.f_82479_ * Math.cos(ang) - faceDir.f_82481_ * Math.sin(ang), 0,
                    faceDir.f_82479_ * Math.sin(ang) + faceDir.f_82481_ * Math.cos(ang));
            Vec3 out = target.m_20182_().m_82549_(side.m_82490_(1.9));
            // Moves only if the bounding box shifted to the point is free of collisions. Otherwise
            // it tries landingNear at 1.9, and if that is blocked too, the boss reappears where it
            // stands.
            if (level.m_45756_(this, this.m_20191_().m_82383_(out.m_82546_(this.m_20182_())))) {
                this.m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
            } else {
                out = landingNear(target, 1.9);
                if (level.m_45756_(this, this.m_20191_().m_82383_(out.m_82546_(this.m_20182_()))))
                    this.m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
            }
        }
        faceFoe(target);
        Vec3 burst = this.m_20182_().m_82520_(0, 1.3, 0);
        DivineLightEntity.burst(level, burst, new Vec3(0, 1, 0), 1.8, 0xE4F0FF, 0.14f, 7);
        level.m_8767_(ParticleTypes.f_123810_, burst.f_82479_, burst.f_82480_, burst.f_82481_, 20, 0.3, 0.6, 0.3, 0.05);
        this.m_5496_(SoundEvents.f_12052_, 1.6f, 0.9f);
        // VOID_PALM opens through start, straight from the end of VOID_WAIT.
        start(VOID_PALM, LENGTH[VOID_PALM]);
    }

    // --- effects & sound ---

    /** A light trail along the arc of the strike. */
    private void trail(ServerLevel level, boolean upwardArc, double radius) {
        // edge is the facing turned 1.1 radians to one side. upwardArc picks that side and flips
        // the arc's axis between down and up.
        Vec3 face = facing();
        Vec3 side = new Vec3(face.f_82481_, 0, -face.f_82479_);
        Vec3 edge = face.m_82490_(Math.cos(1.1))
                .m_82549_((upwardArc ? side.m_82548_() : side).m_82490_(Math.sin(1.1)));
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 1.5, 0),
                new Vec3(0, upwardArc ? -1 : 1, 0), edge, 2.2, radius, 0.35f, 0xE4F0FF, 6);
    }

    private void voice(float volume) {
        // Pitch varies between 0.75 and 0.85.
        this.m_5496_(SoundEvents.f_11861_, volume, 0.75f + this.f_19796_.m_188501_() * 0.1f);
    }

    // --- damage ---
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ghost: blows pass through.
        if (!this.m_9236_().f_46443_ && !source.m_269533_(DamageTypeTags.f_268738_)
                && !source.m_276093_(DamageTypes.f_268612_)) {
            if (isGhost()) {
                // A ghost takes nothing, and the wisp shows the miss.
                wisp();
                return false;
            }
            // Sometimes answer a close attacker with a parry or a retreat instead of taking the hit.
            if (getAction() == 0 && this.reactCooldown == 0
                    && source.m_7639_() instanceof LivingEntity who && who != this
                    && this.m_20270_(who) < 5.0 && this.f_19796_.m_188501_() < NonVoidConfig.reactChance()) {
                // Requires the boss to be idle with the cooldown at 0, and a living attacker other
                // than itself within 5 blocks. Even then it reacts only if a random float falls
                // below the configured chance, and the hit is then dropped.
                react(who);
                return false;
            }
        }
        return super.m_6469_(source, amount);
    }

    /** Random reaction: parry or retreat on a coin flip. */
    private void react(LivingEntity attacker) {
        // A random boolean picks parry (true) or retreat (false).
        react(attacker, this.f_19796_.m_188499_());
    }

    /**
     * Starts a parry or a retreat on demand. Returns false when the reaction cannot start
     * (busy with another action, or not on the server).
     */
    public boolean forceReaction(LivingEntity who, boolean parry) {
        // Unlike the damage path, ignores reactCooldown and the random chance, though react still
        // sets the cooldown.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        react(who, parry);
        return true;
    }

    /**
     * Holds or releases the ghost state regardless of the current action.
     *
     * @param on true to hold the ghost state, false to release it
     */
    public void filmGhost(boolean on) {
        // While held, the server tick leaves the flag alone whatever the action.
        this.filmGhostHeld = on;
        setGhost(on);
    }

    private void react(LivingEntity attacker, boolean parry) {
        // The cast holds because both callers run only on the server.
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Both branches set the 80-tick cooldown.
        this.reactCooldown = 80;
        faceFoe(attacker);
        if (parry) {
            // Parry: slow and weaken the attacker and knock it back.
            Vec3 meeting = bodyPoint(0.2, 1.7, 0.6);
            level.m_8767_(ParticleTypes.f_123797_, meeting.f_82479_, meeting.f_82480_, meeting.f_82481_,
                    12, 0.2, 0.2, 0.2, 0.3);
            DivineLightEntity.star(level, meeting, facing(), 1.6, 0xE4F0FF, 6);
            this.m_5496_(SoundEvents.f_12346_, 1.4f, 1.2f);
            // Both effects last 16 ticks, with amplifiers 4 and 1.
            attacker.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 16, 4), this);
            attacker.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 16, 1), this);
            Vec3 out = attacker.m_20182_().m_82546_(this.m_20182_());
            // Knockback is skipped when the two stand at the same spot and have no direction
            // between them.
            if (out.m_165925_() > 1.0E-4)
                attacker.m_147240_(0.5, -out.f_82479_, -out.f_82481_);
            start(PARRY, LENGTH[PARRY]);
        } else {
            // Retreat as a ghost, away from the attacker and off to one side.
            NonVoidAfterimageEntity.leave(level, this);
            setGhost(true);
            Vec3 away = new Vec3(this.m_20185_() - attacker.m_20185_(), 0, this.m_20189_() - attacker.m_20189_());
            // With no horizontal offset, the boss backs off opposite its own facing.
            away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
            // The goal is 5 blocks away plus 2 blocks to a random side, checked one block up
            // through openTowards. The arc then takes 8 ticks at 0.6.
            Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(this.f_19796_.m_188499_() ? 2.0 : -2.0);
            Vec3 to = openTowards(this.m_20182_().m_82520_(0, 1.0, 0),
                    this.m_20182_().m_82549_(away.m_82490_(5.0)).m_82549_(side).m_82520_(0, 1.0, 0))
                    .m_82492_(0, 1.0, 0);
            // Drawn apart from the sidestep, so VOID_WAIT's circling and reappear's side do not
            // follow the retreat's side.
            this.chainSide = this.f_19796_.m_188499_() ? 1 : -1;
            start(VOID_RETREAT, LENGTH[VOID_RETREAT]);
            beginArc(to, 0.6, 8);
            this.m_5496_(SoundEvents.f_12054_, 1.4f, 0.8f);
        }
    }

    private void wisp() {
        // At most one wisp per 4 ticks of the counter. Hits at ticks 100, 102 and 104 give wisps
        // at 100 and 104.
        if (this.f_19797_ - this.lastWisp < 4) return;
        this.lastWisp = this.f_19797_;
        Vec3 at = this.m_20182_().m_82520_(0, this.m_20206_() * 0.6, 0);
        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123810_,
                at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.3, 0.4, 0.3, 0.03);
        this.m_5496_(SoundEvents.f_12052_, 0.6f, 1.6f);
    }

    /** Immune to immobilizing, except while staggered or ending the storm. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Effects of the immobilized kind are refused outside STAGGER and STORM_END; all other
        // effects go to the parent.
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get()
                && getAction() != STAGGER && getAction() != STORM_END) {
            if (!this.m_9236_().f_46443_) wisp();
            return false;
        }
        return super.m_147207_(effect, source);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise gains the full amount first and resets to 0 only when a stagger begins.
        this.poise += amount;
        // A heavy blow always breaks the storm gather; otherwise a heavy blow or broken poise
        // staggers him only during staggerable actions.
        boolean heavy = getAction() == STORM_GATHER && amount >= NonVoidConfig.staggerBlow();
        // Poise at 30 plus a 25 blow gives 55, so a SLAP is cut into STAGGER. The same blow during
        // a flash leaves 55 standing until it drains, so a later small blow in an open action can
        // still stagger.
        if (heavy || ((amount >= NonVoidConfig.staggerBlow() || this.poise >= 50.0f) && canStagger(getAction()))) {
            this.poise = 0.0f;
            // Staggering out of the gather collapses its storm, so STORM never opens.
            if (getAction() == STORM_GATHER && this.storm != null) {
                this.storm.collapse();
                this.storm = null;
            }
            setGhost(false);
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_11866_, 1.4f, 0.7f);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    private static boolean canStagger(int action) {
        // Idle, SLAP, PUSH, PUNCH_COMBO, LONG_PALM, VOID_PALM, GATHER, PAGE_VOLLEY, STORM_GATHER
        // and STORM_END can be staggered. Flashes, GLOW_THRUST, PARRY, the void retreat and wait,
        // STORM and STAGGER cannot, so a hit during a stagger never restarts it.
        return switch (action) {
            case 0, SLAP, PUSH, PUNCH_COMBO, LONG_PALM, VOID_PALM, GATHER, PAGE_VOLLEY,
                 STORM_GATHER, STORM_END -> true;
            default -> false;
        };
    }

    // --- strike plumbing ---
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 toward, double knockback, double lift) {
        // Clear the invulnerability left by his own earlier hit so quick follow-ups still land.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this)
            victim.f_19802_ = 0;
        return super.hurtFoe(victim, damage, toward, knockback, lift);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards the storm and clears the ghost flag, so neither outlasts the fight.
        if (this.storm != null) {
            this.storm.m_146870_();
            this.storm = null;
        }
        setGhost(false);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setGhost(false); // never re-enter ghosted
    }

    private double gapTo(LivingEntity target) {
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5;
    }

    // --- sound ---
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11861_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11866_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11864_;
    }

    @Override
    public float m_6100_() {
        // Same 0.75 to 0.85 pitch range as voice.
        return 0.75f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        return 260;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(state.m_60827_().m_56776_(), 0.4f, 1.1f);
    }
}

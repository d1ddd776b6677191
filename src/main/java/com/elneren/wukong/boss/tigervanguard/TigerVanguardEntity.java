/*
 * Runs a boss fight as a sequence of numbered actions, each lasting a fixed number of ticks.
 * chooseMove weighs candidate moves by the edge-to-edge gap to the target, and startMove records
 * the choice, sets per-move state and starts it with its LENGTH entry. Each tick whileActing runs
 * the current action. When an action's ticks run out, finishAction either chains straight into a
 * follow-up with start (charge into pounce into landing, roar into prowl into rising hook, draw
 * stance into dash into recover, stone drop into vanish into stone strike) or falls back to
 * breather. Sword state and leap side travel through synced data, cooldowns and poise drain in
 * tickCooldowns, and every spawned effect entity is kept in effects so cleanUp can remove it.
 */
package com.elneren.wukong.boss.tigervanguard;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Fills in the hooks of ChapterBossEntity: move choice, per-tick actions, action endings, blow
 * reactions and cleanup. The inherited fields stageTime, actionTicks, moveCooldown, phasesDone and
 * struck are read and written here as shared state.
 */
public class TigerVanguardEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.2F;
    public static final float HEIGHT = 3.8F;

    // Moves
    public static final int CHARGE = 1;
    public static final int LEAP_WIND = 2;
    public static final int POUNCE_AIR = 3;
    /**
     * POUNCE_AIR, POUNCE_LAND, PROWL, RISING_HOOK, DRAW_DASH, DRAW_RECOVER, TORNADO_WAVES,
     * IRON_COUNTER, IRON_RELEASE, VANISHED, STONE_STRIKE and STAGGER are not in the weighted lists
     * of chooseMove. They are reached through finishAction, pounce, land, reappear or reactToBlow.
     */
    public static final int POUNCE_LAND = 4;
    public static final int BACKSTEP = 5;
    public static final int SIDE_LEAP = 6;
    public static final int ROLL_CLAW = 7;
    public static final int PUNCHES = 8;
    public static final int STONE_FIST = 9;
    public static final int STANCE = 10;
    public static final int ROAR_WIND = 11;
    public static final int PROWL = 12;
    public static final int RISING_HOOK = 13;
    public static final int FORE_SLASHES = 14;
    public static final int BACK_SLASH = 15;
    public static final int BACK_TRIPLE = 16;
    public static final int DRAW_STANCE = 17;
    public static final int DRAW_DASH = 18;
    public static final int DRAW_RECOVER = 19;
    public static final int QI_SLASHES = 20;
    public static final int TORNADO = 21;
    public static final int TORNADO_WAVES = 22;
    public static final int IRON_GUARD = 23;
    public static final int IRON_COUNTER = 24;
    public static final int IRON_RELEASE = 25;
    public static final int STONE_DROP = 26;
    public static final int VANISHED = 27;
    public static final int STONE_STRIKE = 28;
    public static final int STAGGER = 29;
    /**
     * Ids run from 1 to 29 and ACTION_COUNT sizes LENGTH so every id is a valid index. Id 0 is
     * idle: startMove refuses to start while getAction() is non-zero, and canStagger treats 0 as
     * staggerable.
     */
    public static final int ACTION_COUNT = 30;

    /**
     * Ticks each action runs, handed to start. Index 0 stays 0. pounce does not use the POUNCE_AIR
     * entry here; it passes its own count of 16, 18 or 12 ticks.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[CHARGE] = 40;
        LENGTH[LEAP_WIND] = 12;
        LENGTH[POUNCE_AIR] = 18;
        LENGTH[POUNCE_LAND] = 26;
        LENGTH[BACKSTEP] = 22;
        LENGTH[SIDE_LEAP] = 30;
        LENGTH[ROLL_CLAW] = 50;
        LENGTH[PUNCHES] = 56;
        LENGTH[STONE_FIST] = 62;
        LENGTH[STANCE] = 40;
        LENGTH[ROAR_WIND] = 22;
        LENGTH[PROWL] = 26;
        LENGTH[RISING_HOOK] = 30;
        LENGTH[FORE_SLASHES] = 74;
        LENGTH[BACK_SLASH] = 48;
        LENGTH[BACK_TRIPLE] = 60;
        LENGTH[DRAW_STANCE] = 26;
        LENGTH[DRAW_DASH] = 6;
        LENGTH[DRAW_RECOVER] = 40;
        LENGTH[QI_SLASHES] = 64;
        LENGTH[TORNADO] = 52;
        LENGTH[TORNADO_WAVES] = 44;
        LENGTH[IRON_GUARD] = 40;
        LENGTH[IRON_COUNTER] = 28;
        LENGTH[IRON_RELEASE] = 30;
        LENGTH[STONE_DROP] = 26;
        LENGTH[VANISHED] = 36;
        LENGTH[STONE_STRIKE] = 34;
        LENGTH[STAGGER] = 26;
    }

    /**
     * Lists the moves chooseMove can pick. chooseMove builds its own weighted lists and does not
     * read this array; IRON_GUARD and STONE_DROP are only offered there in the second phase.
     */
    public static final int[] MOVES = {
            CHARGE, LEAP_WIND, SIDE_LEAP, ROLL_CLAW, PUNCHES, STONE_FIST, STANCE, ROAR_WIND,
            BACKSTEP, FORE_SLASHES, BACK_SLASH, BACK_TRIPLE, DRAW_STANCE, QI_SLASHES, TORNADO,
            IRON_GUARD, STONE_DROP
    };

    /**
     * Dust colour and scale for the large blood particle; BLOOD_FINE is a smaller, brighter red
     * used along dashes, blades and the vanish trail.
     */
    public static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.45F, 0.02F, 0.03F), 2.4F);
    public static final DustParticleOptions BLOOD_FINE = new DustParticleOptions(new Vector3f(0.6F, 0.03F, 0.04F), 1.2F);
    private static final DustParticleOptions STONE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.6F, 0.56F), 1.6F);
    /**
     * Block-break particles of one block's default state, sprayed by splashAt alongside the BLOOD
     * dust.
     */
    private static final BlockParticleOption BLOOD_CHUNKS =
            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50451_.m_49966_());
    /**
     * Block-break particles used for the stone arm, the iron guard, the stone drop and stoneBurst.
     */
    private static final BlockParticleOption STONE_CHIPS =
            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
    /**
     * Packed RGB colour passed to every DivineLightEntity arc and burst that marks a swing.
     */
    private static final int TRAIL = 0xE8EEF4;

    /**
     * Relies on ids 14 through 22 being contiguous. startMove sheathes the sword for any id
     * outside this range, so a non-sword move numbered inside the range would keep the blade
     * drawn.
     */
    public static boolean usesSword(int action) {
        return action >= FORE_SLASHES && action <= TORNADO_WAVES;
    }

    /**
     * Synced flag for the drawn blade, written by setSword and showSword and read through
     * isSwordDrawn.
     */
    private static final EntityDataAccessor<Boolean> DATA_SWORD =
            SynchedEntityData.m_135353_(TigerVanguardEntity.class, EntityDataSerializers.f_135035_);
    /** -1 or 1: which side the side leap and the roll claw move toward. */
    private static final EntityDataAccessor<Integer> DATA_SIDE =
            SynchedEntityData.m_135353_(TigerVanguardEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Id of the last move started; -1 means none. chooseMove removes it from its options, so
     * chooseMove never picks the same move twice running.
     */
    private int lastMove = -1;
    /**
     * Counts moves that ended through breather since the last long rest.
     */
    private int movesSinceBreather;
    /**
     * True once the opening CHARGE, or any move through startMove, has begun. It is saved as
     * "Opened" so a reloaded boss skips the opening charge.
     */
    private boolean opened;
    /**
     * Damage gathered from blows. reactToBlow staggers once it reaches 60, and tickCooldowns
     * drains 0.4 per call.
     */
    private float poise;

    /**
     * Tick counters set when a move starts (tornado 220, stone drop 320, draw dash 120) and
     * counted down to zero by tickCooldowns. A move is offered again only at zero.
     */
    private int tornadoCooldown;
    private int stoneCooldown;
    private int drawCooldown;

    /**
     * Either 1 or -1, scaling left() so the side leap and the roll go one way or the other. It is
     * mirrored into DATA_SIDE as an int.
     */
    private double sideDir = 1.0;
    /**
     * Strength stored by pounce for land, which runs on a later tick when the arc ends.
     */
    private float pounceStrength = 1.3F;
    /**
     * Cleared when IRON_GUARD starts and set by the first qualifying blow in m_6469_. It decides
     * between IRON_COUNTER and IRON_RELEASE when the guard ends.
     */
    private boolean ironStruck;
    /**
     * Start point and flat length of the draw dash. beginDrawDash fixes both so drawDash can split
     * the length into equal steps and draw its beam from the start.
     */
    private Vec3 dashFrom = Vec3.f_82478_;
    private double dashLength;

    /**
     * Reappear point picked by hidingSpot in vanish. vanished walks toward it, and reappear
     * teleports there if she is still more than 1.5 away.
     */
    private Vec3 vanishTo = Vec3.f_82478_;
    @Nullable
    private TigerVanguardStoneEntity decoy;

    /**
     * Effect entities spawned by moves. remember prunes dead entries on each add, and cleanUp
     * calls m_146870_ on everything left.
     */
    private final List<Entity> effects = new ArrayList<>();

    public TigerVanguardEntity(EntityType<? extends TigerVanguardEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.m_274367_(1.2F);
        this.f_21364_ = 160;
    }

    /**
     * Base attribute table. power multiplies the current f_22281_ value, listed here as 17, so a
     * strength of 1.3 gives 22.1 damage while that value holds.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 480.0D)
                .m_22268_(Attributes.f_22281_, 17.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /**
     * Health comes from TigerVanguardConfig rather than from the fixed attribute table.
     */
    @Override
    protected double configuredHealth() {
        return TigerVanguardConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return TigerVanguardConfig.damage();
    }

    /**
     * Calls super first so the base class registers its own entries, then defines both synced
     * values with their defaults: sword sheathed, side 1.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SWORD, false);
        this.f_19804_.m_135372_(DATA_SIDE, 1);
    }

    /**
     * Returns -1 or 1, set in startMove for SIDE_LEAP and ROLL_CLAW.
     */
    public int side() {
        return this.f_19804_.m_135370_(DATA_SIDE);
    }

    public boolean isSwordDrawn() {
        return this.f_19804_.m_135370_(DATA_SWORD);
    }

    /**
     * Writes the flag directly, without the sounds setSword plays.
     */
    public void showSword(boolean drawn) {
        this.f_19804_.m_135381_(DATA_SWORD, drawn);
    }

    /**
     * Acts only on a change, so the repeated calls from moves and breather play no sound when the
     * blade is already in the wanted state. Drawing plays two sounds and sheathing plays one.
     */
    private void setSword(boolean drawn) {
        if (drawn != isSwordDrawn()) {
            this.f_19804_.m_135381_(DATA_SWORD, drawn);
            if (drawn) {
                this.m_5496_(SoundEvents.f_11672_, 1.4F, 0.6F);
                this.m_5496_(SoundEvents.f_12317_, 0.8F, 1.6F);
            } else {
                this.m_5496_(SoundEvents.f_11677_, 1.4F, 0.6F);
            }
        }
    }

    /**
     * Tests bit 0 of the inherited phasesDone. The second phase makes long rests come every fourth
     * move instead of every third and shortens all rests. It also adds IRON_GUARD to the close
     * band and STONE_DROP to every band, and skips the chance of an empty mid-range pick.
     */
    public boolean secondPhase() {
        return (this.phasesDone & 1) != 0;
    }

    /** Hidden behind the stone decoy. */
    public boolean isVanished() {
        return this.getAction() == VANISHED;
    }

    /**
     * STONE_DROP, VANISHED and IRON_GUARD are the actions reported to the base class as
     * untouchable.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == STONE_DROP || action == VANISHED || action == IRON_GUARD;
    }

    @Override
    protected double keepDistance() {
        return 3.0D;
    }

    @Override
    protected double runSpeed() {
        return 1.45D;
    }

    /**
     * Scales the live f_22281_ attribute. For example, with 17 a claw swipe of 0.8 deals 13.6.
     */
    private float power(float strength) {
        return (float) this.m_21133_(Attributes.f_22281_) * strength;
    }

    /**
     * Each call removes 0.4 poise and one tick from each cooldown, floored at zero. A full 60
     * poise needs 150 calls to drain.
     */
    @Override
    protected void tickCooldowns() {
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        this.tornadoCooldown = Math.max(0, this.tornadoCooldown - 1);
        this.stoneCooldown = Math.max(0, this.stoneCooldown - 1);
        this.drawCooldown = Math.max(0, this.drawCooldown - 1);
    }

    /**
     * When crossed(0.5F, 1) reports true, it sheathes the sword, clears lastMove and forces
     * STONE_DROP. startMove then sets lastMove to STONE_DROP and stoneCooldown to 320. The result
     * is startMove's, so it is false while another action is still running.
     */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (crossed(0.5F, 1)) {
            setSword(false);
            lastMove = -1;
            return startMove(STONE_DROP);
        }
        return false;
    }

    /**
     * The first call opens with CHARGE whatever the distance. After that, each call builds a
     * weighted list for the gap band, strips out ineligible entries and draws one move at random.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (!opened) {
            opened = true;
            return startMove(CHARGE);
        }
        // Gap between the two bodies rather than between their centres: distance minus half the
        // sum of the two m_20205_ values. For example, distance 6 with values 2.2 and 0.6 gives 6
        // - 1.4 = 4.6, which falls in the middle band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;
        java.util.List<int[]> options = new java.util.ArrayList<>();
        // Under 3.5 the weights sum to 17, or 19 in the second phase. The middle band up to 8 sums
        // to 12, and anything farther sums to 12.
        if (gap < 3.5D) {
            add(options, PUNCHES, 3);
            add(options, STONE_FIST, 2);
            add(options, ROLL_CLAW, 2);
            add(options, STANCE, 2);
            add(options, FORE_SLASHES, 3);
            add(options, BACK_TRIPLE, 2);
            add(options, BACKSTEP, 2);
            add(options, SIDE_LEAP, 1);
            if (secondPhase()) add(options, IRON_GUARD, 2);
        } else if (gap < 8.0D) {
            add(options, STANCE, 2);
            add(options, ROAR_WIND, 2);
            add(options, BACK_SLASH, 3);
            add(options, LEAP_WIND, 2);
            add(options, SIDE_LEAP, 1);
            add(options, ROLL_CLAW, 1);
            add(options, DRAW_STANCE, 1);
            // In the first phase, past a gap of 5, one roll in four empties the list. STONE_DROP
            // is only added in the second phase, so the total is 0 and no move starts on this
            // call.
            if (gap > 5.0D && this.f_19796_.m_188503_(4) == 0 && !secondPhase()) {
                options.clear();
            }
        } else {
            add(options, CHARGE, 2);
            add(options, LEAP_WIND, 1);
            add(options, ROAR_WIND, 2);
            add(options, DRAW_STANCE, 2);
            add(options, QI_SLASHES, 3);
            add(options, TORNADO, 2);
        }
        // Added in every band in the second phase once its cooldown is zero, so it can join a
        // close, middle or far pick.
        if (this.secondPhase() && this.stoneCooldown == 0) add(options, STONE_DROP, 1);

        // Drops entries with zero weight, the last move, and moves still cooling down. This can
        // leave the list empty, for example when the only entries left were all on cooldown.
        options.removeIf(option -> option[1] <= 0
                || option[0] == this.lastMove
                || (option[0] == TORNADO && this.tornadoCooldown > 0)
                || (option[0] == DRAW_STANCE && this.drawCooldown > 0)
                || (option[0] == STONE_DROP && this.stoneCooldown > 0));
        int total = 0;
        for (int[] option : options) total += option[1];
        // Nothing eligible: returns false and no move starts.
        if (total == 0) return false;
        // The roll lies in [0, total) and the loop subtracts weights in list order. With the close
        // list, total 17 and roll 4: 4 - 3 = 1 for PUNCHES, then 1 - 2 = -1, so STONE_FIST starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(java.util.List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Refuses while any action runs, or when not on a server level, returning false so callers can
     * fall back. Otherwise it records the move, turns and aims at the current target (which may be
     * null) and sheathes the sword for non-sword moves. It then sets per-move state and starts the
     * move with its LENGTH entry.
     */
    public boolean startMove(int move) {
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = this.m_5448_();
        this.lastMove = move;
        this.opened = true;
        faceFoe(target);
        aimDash(target);
        if (!usesSword(move)) setSword(false);
        switch (move) {
            case SIDE_LEAP, ROLL_CLAW -> {
                // One random side per move, chosen before start and synced as -1 or 1 for the
                // whole leap or roll.
                this.sideDir = this.f_19796_.m_188499_() ? 1.0D : -1.0D;
                this.f_19804_.m_135381_(DATA_SIDE, (int) this.sideDir);
            }
            case DRAW_STANCE -> {
                // Cooldowns begin at the move's start, so time spent inside the move counts
                // against them.
                this.drawCooldown = 120;
                say("message.wukong.tiger_vanguard.take_this");
            }
            case TORNADO -> {
                this.tornadoCooldown = 220;
                say(this.f_19796_.m_188499_()
                        ? "message.wukong.tiger_vanguard.lay_waste"
                        : "message.wukong.tiger_vanguard.wreck");
            }
            // Each guard starts unstruck, so only blows during this guard lead to IRON_COUNTER.
            case IRON_GUARD -> this.ironStruck = false;
            case STONE_DROP -> this.stoneCooldown = 320;
            default -> {}
        }
        start(move, LENGTH[move]);
        return true;
    }

    /**
     * Raises the inherited moveCooldown to at least ticks and never lowers it.
     */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Called when most actions end without a chain. Every third finished move, or every fourth in
     * the second phase, gets a long rest of 34 ticks (26); the others get 16 to 26 ticks (10 to
     * 18). In the first phase the counter runs 1, 2 with short rests, then reaches 3, resets to 0
     * and gives 34.
     */
    private void breather() {
        setSword(false);
        int every = secondPhase() ? 4 : 3;
        if (++this.movesSinceBreather >= every) {
            this.movesSinceBreather = 0;
            rest(secondPhase() ? 26 : 34);
        } else {
            rest(secondPhase() ? 10 + this.f_19796_.m_188503_(9) : 16 + this.f_19796_.m_188503_(11));
        }
    }

    // --- Moves in motion -------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Dispatches on the action id with t, the tick within the current stage. Cases that only
        // stand call still(), and facing is refreshed only in the windows each move allows.
        switch (action) {
            case CHARGE -> charge(level, target, t);
            case LEAP_WIND -> {
                still();
                faceFoe(target);
                // Growls once at tick 1 and raises dust every third tick of the 12-tick wind-up;
                // finishAction then launches the higher 5.5 pounce.
                if (t == 1) growl(1.0F);
                if (t % 3 == 0) dustBurst(level, this.m_20182_(), 0.8D);
            }
            case POUNCE_AIR -> {
                // Moves along the arc set by pounce for each airborne tick, with fine blood every
                // other tick.
                followArc(t);
                if (t % 2 == 0) level.m_8767_(BLOOD_FINE, this.m_20185_(), this.m_20186_() + 0.6D,
                        this.m_20189_(), 3, 0.5D, 0.4D, 0.5D, 0.0D);
            }
            // All three stand still. DRAW_RECOVER sheathes at tick 32 of its 40, and IRON_GUARD
            // adds its stone effects.
            case POUNCE_LAND, DRAW_RECOVER, IRON_GUARD -> {
                still();
                if (action == DRAW_RECOVER && t == 32) setSword(false);
                if (action == IRON_GUARD) ironGuard(level, t);
            }
            case BACKSTEP -> backstep(target, t);
            case SIDE_LEAP -> sideLeap(level, target, t);
            case ROLL_CLAW -> rollClaw(level, target, t);
            case PUNCHES -> punches(level, target, t);
            case STONE_FIST -> stoneFist(level, target, t);
            case STANCE -> stance(level, target, t);
            case ROAR_WIND -> {
                still();
                // Turns toward the foe only before tick 8, roars at tick 8, and then finishAction
                // chains into PROWL.
                if (t < 8) faceFoe(target);
                if (t == 8) roar(level);
            }
            case PROWL -> prowl(level, target, t);
            case RISING_HOOK -> {
                // Steps forward on ticks 3 to 7 and lands the hook at 6: reach 4.2, half-angle
                // 50°, strength 1.4.
                if (t < 5) faceFoe(target);
                if (t >= 3 && t <= 7) stepForward(0.28D); else still();
                if (t == 6) punch(level, 4.2D, 50.0D, 1.4F, 1.2D, 0.2D, false);
            }
            case FORE_SLASHES -> foreSlashes(level, target, t);
            case BACK_SLASH -> backSlash(level, target, t);
            case BACK_TRIPLE -> backTriple(level, target, t);
            case DRAW_STANCE -> drawStance(level, target, t);
            case DRAW_DASH -> drawDash(level, t);
            case QI_SLASHES -> qiSlashes(level, target, t);
            case TORNADO -> tornado(level, target, t);
            case TORNADO_WAVES -> tornadoWaves(level, target, t);
            // Both open with a stone burst at tick 0. The counter hits at tick 6 with strength 1.4
            // and a stone sound; the release hits later, at 10, with 1.1 and less push.
            case IRON_COUNTER, IRON_RELEASE -> {
                still();
                if (t < 5) faceFoe(target);
                if (t == 0) stoneBurst(level, 1.0D);
                if (action == IRON_COUNTER && t == 6) punch(level, 3.8D, 70.0D, 1.4F, 1.3D, 0.25D, true);
                if (action == IRON_RELEASE && t == 10) punch(level, 3.6D, 50.0D, 1.1F, 0.8D, 0.1D, false);
            }
            case STONE_DROP -> {
                still();
                if (t < 6) faceFoe(target);
                if (t == 4) growl(0.8F);
                // Chips and a grinding sound on even ticks 6 to 18, with pitch rising 0.02 per
                // tick from 0.72 to 0.96.
                if (t >= 6 && t <= 18 && t % 2 == 0) {
                    level.m_8767_(STONE_CHIPS, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                            8, 0.9D, 0.6D, 0.9D, 0.05D);
                    this.m_5496_(SoundEvents.f_12447_, 0.8F, 0.6F + t * 0.02F);
                }
            }
            case VANISHED -> vanished(level, target, t);
            case STONE_STRIKE -> stoneStrike(level, target, t);
            case STAGGER -> {
                // Drifts back for the first five ticks of the stagger, then holds still for the
                // rest of its 26.
                if (t < 5) stepForward(-0.2D); else still();
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's ticks are used up. Chaining cases call start directly, which does
        // not go through startMove, so lastMove, opened and the cooldowns stay as they were. Every
        // case without its own branch ends in breather.
        switch (action) {
            // The charge ends in a pounce that peaks at 4.5 over 16 ticks, lands 1.5 short of the
            // foe and strikes with strength 1.3.
            case CHARGE -> pounce(level, target, 4.5D, 16, 1.5D, 1.3F);
            case LEAP_WIND -> pounce(level, target, 5.5D, 18, 1.5D, 1.3F);
            case POUNCE_AIR -> land(level);
            case BACKSTEP -> {
                // Half the time the backstep flows straight into a ranged sword move
                if (this.f_19796_.m_188503_(2) == 0) {
                    // If the tornado is off cooldown, a coin picks it; otherwise, if the draw dash
                    // is ready, a second coin picks it; anything else falls to QI_SLASHES. With
                    // both ready the odds are 1/2, 1/4 and 1/4.
                    int next = this.tornadoCooldown == 0 && this.f_19796_.m_188499_() ? TORNADO
                            : this.drawCooldown == 0 && this.f_19796_.m_188499_() ? DRAW_STANCE : QI_SLASHES;
                    // The backstep is still the current action here, and startMove refuses while
                    // an action is non-zero, so the action is cleared first. If startMove still
                    // fails, breather runs instead.
                    setAction(0);
                    if (startMove(next)) return;
                }
                breather();
            }
            case SIDE_LEAP -> pounce(level, target, 4.5D, 16, 1.5D, 1.3F);
            case STANCE -> pounce(level, target, 3.0D, 12, 1.2D, 1.2F);
            case ROAR_WIND -> {
                // Re-aims before the prowl so its first ticks head at the foe's current place.
                aimDash(target);
                start(PROWL, LENGTH[PROWL]);
            }
            case PROWL -> {
                faceFoe(target);
                start(RISING_HOOK, LENGTH[RISING_HOOK]);
            }
            case DRAW_STANCE -> beginDrawDash(target);
            case DRAW_DASH -> endDrawDash(level);
            case TORNADO -> start(TORNADO_WAVES, LENGTH[TORNADO_WAVES]);
            case IRON_GUARD -> {
                // A struck guard becomes the stronger counter; an unstruck one becomes the weaker
                // release. The stone sound plays either way.
                int next = this.ironStruck ? IRON_COUNTER : IRON_RELEASE;
                start(next, LENGTH[next]);
                this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.6F);
            }
            case STONE_DROP -> vanish(level, target);
            case VANISHED -> reappear(level, target);
            default -> breather();
        }
    }

    /**
     * Runs after the base tick, and only on the server. Setting actionTicks to 1 shortens the
     * current stage so its finishAction step comes early: the pounce after CHARGE, or RISING_HOOK
     * after PROWL.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        LivingEntity target = this.m_5448_();
        int action = this.getAction();
        // Cut the charge and the prowl short once she is close enough
        if (action == CHARGE && this.stageTime > 8 && target != null && gapTo(target) < 6.0D) {
            this.actionTicks = 1;
        }
        if (action == PROWL && this.stageTime > 3 && target != null && gapTo(target) < 3.0D) {
            this.actionTicks = 1;
        }
        // During the stone strike's dash window, ticks 10 to 16, the horizontal parts of m_20184_
        // are zeroed after the base tick once the gap is under 1. This matches stoneStrike's own
        // speed of 0 when close.
        if (action == STONE_STRIKE && this.stageTime >= 10 && this.stageTime <= 16 && target != null
                && gapTo(target) < 1.0D) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        }
    }

    private void charge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Ticks 0 to 5 are a standing wind-up with one growl and dust burst at tick 1. From tick 6
        // she runs at 0.55 along dashDirection, re-aiming every third tick, and strikeLine sweeps
        // 1.8 ahead of chest height.
        if (t < 6) {
            still();
            faceFoe(target);
            if (t == 1) {
                growl(1.1F);
                dustBurst(level, this.m_20182_(), 1.0D);
            }
            return;
        }
        if (target != null && t % 3 == 0) aimDash(target);
        faceTowards(this.m_20182_().m_82549_(this.dashDirection));
        this.m_20334_(this.dashDirection.f_82479_ * 0.55D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.55D);
        this.f_19812_ = true;
        Vec3 chestAt = this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        strikeLine(chestAt, chestAt.m_82549_(this.dashDirection.m_82490_(1.8D)), 2.0D, 0.6F, 0.8D);
        if (t % 3 == 0) {
            splashAt(level, this.m_20182_(), 0.6D);
            this.m_5496_(SoundEvents.f_12361_, 1.4F, 0.8F);
        }
    }

    // --- The ground move: leap high, land hard ---------------------------

    /** Lift off on an arc toward a landing spot near the foe. */
    private void pounce(ServerLevel level, @Nullable LivingEntity target,
                        double apex, int ticks, double shortOf, float strength) {
        // Stores strength for land and takes a landing point shortOf short of the foe from
        // landingNear. It then starts POUNCE_AIR for ticks and an arc of ticks - 1 steps; land
        // snaps to step arcTicks() - 1 when the action ends.
        this.pounceStrength = strength;
        Vec3 landing = landingNear(target, shortOf);
        faceFoe(target);
        start(POUNCE_AIR, ticks);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // Both ends are raised one block for the openTowards check and lowered again, so the arc
        // ends where that check stopped rather than at the requested landing.
        beginArc(openTowards(this.m_20182_().m_82549_(up), landing.m_82549_(up)).m_82546_(up), apex, ticks - 1);
        dustBurst(level, this.m_20182_(), 1.4D);
        splashAt(level, this.m_20182_(), 1.0D);
        this.m_5496_(SoundEvents.f_12363_, 1.2F, 1.1F);
    }

    /**
     * Finishes the arc, then strikes around a point 1.6 ahead of the body. That point is dropped
     * to ground height when groundAt finds solid footing within its scan, and kept where it is
     * otherwise. Strikes use the strength stored by pounce, with radius 3.6. POUNCE_LAND then
     * stands for 26 ticks before breather.
     */
    private void land(ServerLevel level) {
        followArc(arcTicks() - 1);
        this.m_20242_(false);
        Vec3 at = bodyPoint(0.0D, 0.0D, 1.6D);
        Vec3 ground = groundAt(at);
        Vec3 spot = ground == null ? at : ground;
        strikeAround(spot, 3.6D, this.pounceStrength, 0.8D, 0.45D);
        splashAt(level, spot, 3.0D);
        groundCrack(level, spot, 2.6D);
        DivineLightEntity.burst(level, spot.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                4.2D, 0xFF1E2E, 0.25F, 9);
        this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
        this.m_5496_(SoundEvents.f_11668_, 0.6F, 0.5F);
        this.m_5496_(SoundEvents.f_12278_, 1.4F, 0.6F);
        start(POUNCE_LAND, LENGTH[POUNCE_LAND]);
    }

    // --- Slip-steps ------------------------------------------------------

    private void backstep(@Nullable LivingEntity target, int t) {
        // Two hops, on ticks 2 to 7 and 11 to 16. On each hop's first tick she re-aims and gets a
        // vertical 0.38, and every hop tick sets the flat motion to -0.5 along dashDirection, away
        // from the foe. The other ticks of the 22 stand still.
        faceFoe(target);
        boolean hop = (t >= 2 && t <= 7) || (t >= 11 && t <= 16);
        if (hop) {
            if (t == 2 || t == 11) {
                aimDash(target);
                this.m_20334_(this.m_20184_().f_82479_, 0.38D, this.m_20184_().f_82481_);
                this.m_5496_(SoundEvents.f_12361_, 1.2F, 1.1F);
            }
            this.m_20334_(-this.dashDirection.f_82479_ * 0.5D, this.m_20184_().f_82480_,
                    -this.dashDirection.f_82481_ * 0.5D);
            this.f_19812_ = true;
        } else {
            still();
        }
    }

    private void sideLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Stands and faces before tick 8 and from tick 22. Ticks 8 to 13 do neither, so the swipe
        // at 9 keeps the direction she had at tick 7.
        if (t < 8 || t >= 22) {
            still();
            faceFoe(target);
        }
        // The claw swipe first, then the leap to the side
        if (t == 9) {
            // Claw with reach 3.6, half-angle 70° and strength 0.8; the extra impact sound plays
            // only when strike reports at least one hit.
            int hit = strike(3.6D, 70.0D, 0.8F, 0.5D, 0.1D);
            clawTrail(level, 0.7D, true);
            clawTrail(level, 0.9D, false);
            splashAt(level, bodyPoint(0.0D, 0.0D, 2.2D), 0.9D);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
            if (hit > 0) this.m_5496_(SoundEvents.f_12316_, 1.2F, 0.7F);
        }
        if (t >= 14 && t < 22) {
            // Sideways along left() scaled by sideDir at 0.42 per tick for ticks 14 to 21, with a
            // 0.36 lift on the first. She keeps facing the foe so the following pounce starts
            // turned toward them.
            Vec3 side = left().m_82490_(this.sideDir);
            if (t == 14) {
                this.m_20334_(this.m_20184_().f_82479_, 0.36D, this.m_20184_().f_82481_);
                this.m_5496_(SoundEvents.f_12361_, 1.2F, 1.0F);
            }
            this.m_20334_(side.f_82479_ * 0.42D, this.m_20184_().f_82480_, side.f_82481_ * 0.42D);
            this.f_19812_ = true;
            faceFoe(target);
        }
    }

    private void rollClaw(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The roll to her flank: curves a little toward the foe while still out of reach
        if (t >= 6 && t <= 14) {
            Vec3 side = left().m_82490_(this.sideDir);
            Vec3 in = target == null ? facing() : flatTo(target);
            // Sideways 0.32, plus 0.24 toward the foe while the gap is over 1.5. When the two
            // directions are at right angles that totals 0.4 per tick. Inside 1.5 only the
            // sideways part remains.
            Vec3 way = side.m_82490_(0.32D).m_82549_(in.m_82490_(target != null && gapTo(target) > 1.5D ? 0.24D : 0.0D));
            this.m_20334_(way.f_82479_, this.m_20184_().f_82480_, way.f_82481_);
            this.f_19812_ = true;
            if (t % 2 == 0) splashAt(level, this.m_20182_(), 0.5D);
            if (t == 6) this.m_5496_(SoundEvents.f_12361_, 1.3F, 0.9F);
        } else {
            still();
        }
        // She stops turning on ticks 15 to 18, 23 to 26 and from 34, so each swipe and the slam
        // keep the direction she faced just before them.
        if (t < 15 || (t > 18 && t < 23) || (t > 26 && t < 34)) faceFoe(target);
        // Two claw swipes, blood chasing the claws
        if (t == 16 || t == 24) {
            // The swipe at 16 comes from the right and growls; the one at 24 comes from the left.
            boolean right = t == 16;
            strike(3.6D, 75.0D, 0.8F, 0.4D, 0.1D);
            clawTrail(level, 1.5D, right);
            level.m_8767_(BLOOD, this.m_20185_() + facing().f_82479_ * 2.0D, this.m_20186_() + 1.4D,
                    this.m_20189_() + facing().f_82481_ * 2.0D, 14, 0.8D, 0.4D, 0.8D, 0.0D);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
            if (right) growl(1.3F);
        }
        if (t == 38) {
            // Closing slam 1.8 ahead with radius 2.8 and strength 1.0.
            Vec3 at = bodyPoint(0.0D, 0.0D, 1.8D);
            strikeAround(at, 2.8D, 1.0F, 0.6D, 0.35D);
            groundCrack(level, at, 1.8D);
            splashAt(level, at, 1.6D);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 0.8F);
            this.m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        }
    }

    // --- Close combat ----------------------------------------------------

    private void punches(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Jabs at 10 and 22, each after a four-tick step-in (8 to 11 and 20 to 23). A full-circle
        // sweep of radius 3.8 follows at 36. Ticks 42 to 48 hop back at 0.6 with a 0.42 lift on
        // the first tick.
        if (t < 10 || (t > 11 && t < 22) || (t > 23 && t < 34)) faceFoe(target);
        if ((t >= 8 && t <= 11) || (t >= 20 && t <= 23)) {
            stepForward(0.18D);
        } else if (t >= 42 && t <= 48) {
            if (t == 42) {
                aimDash(target);
                this.m_20334_(this.m_20184_().f_82479_, 0.42D, this.m_20184_().f_82481_);
                this.m_5496_(SoundEvents.f_12361_, 1.2F, 1.1F);
            }
            this.m_20334_(-this.dashDirection.f_82479_ * 0.6D, this.m_20184_().f_82480_, -this.dashDirection.f_82481_ * 0.6D);
            this.f_19812_ = true;
        } else {
            still();
        }
        if (t == 10) punch(level, 3.6D, 60.0D, 0.8F, 0.5D, 0.05D, false);
        else if (t == 22) punch(level, 3.6D, 60.0D, 0.8F, 0.5D, 0.05D, false);
        else if (t == 36) {
            strikeAround(this.m_20182_(), 3.8D, 0.9F, 0.6D, 0.25D);
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    facing(), Math.PI * 2.0D, 3.4D, 0.5F, TRAIL, 8);
            dustBurst(level, this.m_20182_(), 1.6D);
            splashAt(level, this.m_20182_(), 1.4D);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        }
    }

    private void stoneFist(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She coils the stone arm, then drives it forward in a short run; the last blow breaks the ground
        if (t < 10 || (t > 11 && t < 23) || (t > 31 && t < 42)) faceFoe(target);
        // Aim is fixed at tick 23, and ticks 24 to 30 run at 0.62 along it. The stone blow at 28
        // lands mid-run: reach 4.2, half-angle 45°, strength 1.4.
        if (t == 23) aimDash(target);
        if (t >= 24 && t <= 30) {
            this.m_20334_(this.dashDirection.f_82479_ * 0.62D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.62D);
            this.f_19812_ = true;
        } else if (t >= 8 && t <= 11) {
            stepForward(0.16D);
        } else {
            still();
        }
        if (t == 10) punch(level, 3.6D, 60.0D, 0.8F, 0.5D, 0.05D, false);
        // The stone arm while it's coiled: rock gathering then breaking loose
        if (t >= 12 && t <= 40 && t % 2 == 0) {
            Vec3 fist = bodyPoint(1.4D, 1.2D, 0.9D);
            level.m_8767_(STONE_DUST, fist.f_82479_, fist.f_82480_, fist.f_82481_,
                    3, 0.3D, 0.5D, 0.3D, 0.0D);
            if (t <= 22) level.m_8767_(STONE_CHIPS, fist.f_82479_, fist.f_82480_, fist.f_82481_,
                    3, 0.25D, 0.4D, 0.25D, 0.02D);
            if (t == 12) {
                this.m_5496_(SoundEvents.f_12447_, 1.6F, 0.5F);
                this.m_5496_(SoundEvents.f_11993_, 1.2F, 0.6F);
            }
        }
        if (t == 28) {
            punch(level, 4.2D, 45.0D, 1.4F, 1.3D, 0.2D, true);
            Vec3 fist = bodyPoint(0.6D, 1.4D, 2.8D);
            level.m_8767_(STONE_CHIPS, fist.f_82479_, fist.f_82480_, fist.f_82481_, 20, 0.5D, 0.5D, 0.5D, 0.1D);
        }
        // The ground blow at 44 strikes in a 55° cone and cracks the ground 2.6 ahead, using the
        // groundAt height when one is found.
        if (t == 44) {
            Vec3 at = bodyPoint(0.0D, 0.0D, 2.6D);
            Vec3 ground = groundAt(at);
            Vec3 spot = ground == null ? at : ground;
            strike(3.8D, 55.0D, 1.3F, 0.6D, 0.35D);
            groundCrack(level, spot, 2.0D);
            splashAt(level, spot, 2.0D);
            this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.7F);
            this.m_5496_(SoundEvents.f_11668_, 0.5F, 0.6F);
        }
    }

    private void stance(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A short dash into a wide sweep, then two punches while stepping in
        if (t < 10 || (t > 16 && t < 23) || t > 30) faceFoe(target);
        // Growl at 2. Aim is fixed at 10, then a dash runs on ticks 10 to 15 at 0.6. A 90°
        // half-angle sweep at 16 covers the whole front half. Ticks 17 to 30 step in at 0.1 with
        // punches at 24 and 30.
        if (t == 2) growl(1.2F);
        if (t == 10) aimDash(target);
        if (t >= 10 && t <= 15) {
            this.m_20334_(this.dashDirection.f_82479_ * 0.6D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.6D);
            this.f_19812_ = true;
            if (t % 2 == 0) splashAt(level, this.m_20182_(), 0.5D);
        } else if (t > 16 && t < 31) {
            stepForward(0.1D);
        } else {
            still();
        }
        if (t == 16) {
            strike(3.6D, 90.0D, 0.8F, 0.6D, 0.15D);
            swingTrail(level, 1.0D, true, 0.0D, 3.4D, 90.0D);
            this.m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
        } else if (t == 24 || t == 30) {
            punch(level, 3.4D, 50.0D, 0.7F, 0.4D, 0.05D, false);
        }
    }

    // --- Standing offense ------------------------------------------------

    private void prowl(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Homes every other tick and runs at 0.6, with strikeLine at 0.8 above the feet. m_8119_
        // ends it once the gap falls under 3, after which finishAction starts RISING_HOOK.
        if (target != null && t % 2 == 0) aimDash(target);
        faceTowards(this.m_20182_().m_82549_(this.dashDirection));
        this.m_20334_(this.dashDirection.f_82479_ * 0.6D, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.6D);
        this.f_19812_ = true;
        Vec3 at = this.m_20182_().m_82520_(0.0D, 0.8D, 0.0D);
        strikeLine(at, at.m_82549_(this.dashDirection.m_82490_(1.8D)), 1.8D, 0.6F, 0.6D);
        if (t % 2 == 0) splashAt(level, this.m_20182_(), 0.7D);
        if (t % 4 == 0) this.m_5496_(SoundEvents.f_12361_, 1.3F, 1.0F);
    }

    /**
     * Sound and effects only; the roar deals no damage itself.
     */
    private void roar(ServerLevel level) {
        this.m_5496_(SoundEvents.f_12363_, 2.2F, 0.85F);
        this.m_5496_(SoundEvents.f_12285_, 2.0F, 0.5F);
        Vec3 mouth = bodyPoint(0.0D, 2.0D, 1.8D);
        level.m_8767_(ParticleTypes.f_123796_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                20, 0.4D, 0.3D, 0.4D, 0.12D);
        DivineLightEntity.burst(level, this.m_20182_().m_82520_(0.0D, 0.2D, 0.0D),
                new Vec3(0.0D, 1.0D, 0.0D), 5.0D, TRAIL, 0.15F, 10);
        splashAt(level, this.m_20182_(), 2.0D);
    }

    // --- The drawn sword -------------------------------------------------

    private void foreSlashes(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Draws at 8 and thrusts at 15. The strokes at 30 and 36 mirror each other, +35° from the
        // right and -35° from the left. On half the runs she speaks at 48. The sweep at 54 has
        // radius 4.6 and strength 1.2, and she sheathes at 70 of 74.
        if (t < 8 || (t > 16 && t < 28) || (t > 31 && t < 35) || (t > 37 && t < 50)) faceFoe(target);
        if (t == 8) setSword(true);
        if ((t >= 28 && t <= 30) || (t >= 34 && t <= 36)) stepForward(0.2D);
        else if (t >= 52 && t <= 55) stepForward(0.15D);
        else still();
        // opener: a thrust
        if (t == 15) {
            strike(3.2D, 50.0D, 0.7F, 0.5D, 0.1D);
            this.m_5496_(SoundEvents.f_12314_, 1.4F, 0.7F);
        } else if (t == 19) {
            this.m_5496_(SoundEvents.f_12363_, 1.6F, 1.0F);
        } // two heavy strokes
        else if (t == 30) slash(level, 4.6D, 80.0D, 0.9F, true, 35.0D);
        else if (t == 36) slash(level, 4.6D, 80.0D, 0.9F, false, -35.0D);
        else if (t == 48 && this.f_19796_.m_188503_(2) == 0) {
            say("message.wukong.tiger_vanguard.slash");
        } // finisher: a full-circle sweep
        else if (t == 54) {
            strikeAround(this.m_20182_(), 4.6D, 1.2F, 0.8D, 0.2D);
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    facing(), Math.PI * 2.0D, 4.2D, 0.6F, TRAIL, 9);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12520_, 1.4F, 0.6F);
        } else if (t == 70) {
            setSword(false);
        }
    }

    private void backSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Close in while drawing, then one heavy sweep
        if (t <= 10) {
            if (t == 0) {
                aimDash(target);
                this.m_5496_(SoundEvents.f_12361_, 1.3F, 0.9F);
            }
            // dashDirection is fixed once at tick 0. Each tick up to 10 moves 0.5 along it, or
            // stays in place when the gap is under 2.
            double speed = (target != null && gapTo(target) < 2.0D) ? 0.0D : 0.5D;
            this.m_20334_(this.dashDirection.f_82479_ * speed, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * speed);
            this.f_19812_ = true;
            if (t % 2 == 0) splashAt(level, this.m_20182_(), 0.5D);
        } else if (t >= 21 && t <= 23) {
            stepForward(0.3D);
        } else {
            still();
        }
        if (t > 10 && t < 21) faceFoe(target);
        if (t == 8) setSword(true);
        else if (t == 22) slash(level, 4.8D, 85.0D, 1.3F, false, -10.0D);
        else if (t == 42) setSword(false);
    }

    private void backTriple(ServerLevel level, @Nullable LivingEntity target, int t) {
        // three cuts, the last one down into the ground
        if (t < 10 || (t > 13 && t < 18) || (t > 21 && t < 29)) faceFoe(target);
        if (t == 6) setSword(true);
        if ((t >= 11 && t <= 13) || (t >= 19 && t <= 21) || (t >= 31 && t <= 33)) stepForward(0.2D);
        else still();
        // Two mirrored cuts at 12 and 20, each after a three-tick step-in, then the downward blow
        // at 32.
        if (t == 12) slash(level, 4.4D, 75.0D, 0.9F, false, -20.0D);
        else if (t == 20) slash(level, 4.4D, 75.0D, 0.9F, true, 20.0D);
        // the drop swing into the ground split
        else if (t == 32) {
            strike(4.6D, 30.0D, 1.1F, 0.6D, 0.2D);
            Vec3 f = facing();
            // Facing turned a quarter in the flat plane, the same formula as left(). It is passed
            // as the arc's normal, with up leaning back by 0.2 of facing as the start, over 160°.
            Vec3 side = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
            DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D), side,
                    new Vec3(0.0D, 1.0D, 0.0D).m_82549_(f.m_82490_(-0.2D)), Math.toRadians(160.0D), 3.8D, 0.6F, TRAIL, 8);
            Vec3 at = bodyPoint(0.0D, 0.0D, 3.6D);
            groundCrack(level, at, 1.6D);
            splashAt(level, at, 1.6D);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12599_, 1.0F, 0.6F);
        } else if (t == 54) {
            setSword(false);
        }
    }

    // --- The draw dash ---------------------------------------------------

    private void drawStance(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A still gather before the dash
        still();
        // Faces the foe until tick 21 and fixes the dash aim on that tick; beginDrawDash later
        // uses that aim, not the foe's new position. Hilt particles rise on even ticks from 12.
        if (t < 21) faceFoe(target);
        if (t == 21) aimDash(target);
        if (t == 4) this.m_5496_(SoundEvents.f_11672_, 1.0F, 0.5F);
        // particles gathering at the hilt
        if (t >= 12 && t % 2 == 0) {
            Vec3 hilt = bodyPoint(-1.0D, 3.3D, -0.2D);
            level.m_8767_(ParticleTypes.f_123810_, hilt.f_82479_, hilt.f_82480_, hilt.f_82481_,
                    2, 0.1D, 0.1D, 0.1D, 0.01D);
            if (t == 18) this.m_5496_(SoundEvents.f_144243_, 2.0F, 1.6F);
        }
    }

    private void beginDrawDash(@Nullable LivingEntity target) {
        // Reach is the gap plus 4.5, held between 6 and 14, so the dash overshoots the foe. For
        // example, gap 3 gives 7.5, gap 12 gives 14, and no target gives 12.
        double reach = target == null ? 12.0D : Mth.m_14008_(gapTo(target) + 4.5D, 6.0D, 14.0D);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 end = openTowards(this.m_20182_().m_82549_(up),
                this.m_20182_().m_82549_(this.dashDirection.m_82490_(reach)).m_82549_(up)).m_82546_(up);
        this.dashFrom = this.m_20182_();
        // Only the flat distance to the openTowards end point counts, so an obstacle shortens the
        // dash before it starts.
        this.dashLength = Math.max(0.0D, end.m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82553_());
        setSword(true);
        start(DRAW_DASH, LENGTH[DRAW_DASH]);
        this.m_5496_(SoundEvents.f_12519_, 2.0F, 0.8F);
        this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
    }

    private void drawDash(ServerLevel level, int t) {
        // Splits the stored length over LENGTH - 1 = 5 steps; for example, a length of 7.5 gives
        // 1.5 per tick.
        double step = dashLength / (LENGTH[DRAW_DASH] - 1);
        Vec3 before = this.m_20182_();
        // Vertical motion is capped at 0 so the dash never rises.
        this.m_20334_(this.dashDirection.f_82479_ * step, Math.min(0.0D, this.m_20184_().f_82480_),
                this.dashDirection.f_82481_ * step);
        this.f_19812_ = true;
        // hit anything along the line of the dash
        Vec3 at = before.m_82520_(0.0D, 1.3D, 0.0D);
        // Each tick the hit line runs from 1 behind the pre-move position to step + 2.2 ahead,
        // with strength 2.0, so the ground covered is swept even at high step sizes.
        strikeLine(at.m_82546_(this.dashDirection.m_82490_(1.0D)),
                at.m_82549_(this.dashDirection.m_82490_(step + 2.2D)), 2.6D, 2.0F, 1.4D);
        level.m_8767_(ParticleTypes.f_123796_, before.f_82479_, before.f_82480_ + 0.4D, before.f_82481_,
                3, 0.3D, 0.2D, 0.3D, 0.02D);
        level.m_8767_(BLOOD_FINE, before.f_82479_, before.f_82480_ + 0.2D, before.f_82481_,
                4, 0.4D, 0.1D, 0.4D, 0.0D);
        // The beam is drawn once, on the first tick, from the stored start across the whole length
        // plus 2.5.
        if (t == 0) {
            Vec3 from = this.dashFrom.m_82520_(0.0D, 1.6D, 0.0D);
            DivineLightEntity.beam(level, from, from.m_82549_(this.dashDirection.m_82490_(this.dashLength + 2.5D)),
                    0xE4F0FF, 0.22F, 9);
        }
    }

    private void endDrawDash(ServerLevel level) {
        // Stops flat motion and sends a wave 1.5 ahead along the dash. remember tracks it, and
        // DRAW_RECOVER then stands for 40 ticks.
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        // The end of the dash sends a wave forward
        TigerVanguardWaveEntity wave = TigerVanguardWaveEntity.send(level, this,
                this.m_20182_().m_82549_(this.dashDirection.m_82490_(1.5D)), this.dashDirection, 1, 0.0F, 1.2F, 1.0F);
        remember(wave);
        Vec3 f = this.dashDirection;
        Vec3 left = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
        // The arc start is dashDirection turned 1.3 rad, about 74.5°, toward the left vector. The
        // span is 2.6 rad, about 149°, with a downward normal.
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 1.4D, 0.0D), new Vec3(0.0D, -1.0D, 0.0D),
                f.m_82490_(Math.cos(1.3D)).m_82549_(left.m_82490_(Math.sin(1.3D))), 2.6D, 3.6D, 0.6F, TRAIL, 9);
        splashAt(level, this.m_20182_().m_82549_(f.m_82490_(2.0D)), 1.4D);
        start(DRAW_RECOVER, LENGTH[DRAW_RECOVER]);
    }

    private void qiSlashes(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three blood waves sent toward the foe
        still();
        // Three waves come at 18, 30 and 42: tilt +25° from the right, -25° from the left, then 0°
        // at size 1.25. Facing pauses around each release, and she sheathes at 60 of 64.
        if (t < 17 || (t > 19 && t < 29) || (t > 31 && t < 41)) faceFoe(target);
        if (t == 6) setSword(true);
        if (t >= 8 && t <= 16 && t % 2 == 0) {
            Vec3 blade = bodyPoint(0.0D, 4.2D, 0.2D);
            level.m_8767_(BLOOD_FINE, blade.f_82479_, blade.f_82480_, blade.f_82481_, 4, 0.9D, 0.1D, 0.3D, 0.0D);
        }
        if (t == 18) bloodWave(level, target, 25.0F, 1.0F, 0.9F, true);
        else if (t == 30) bloodWave(level, target, -25.0F, 1.0F, 0.9F, false);
        else if (t == 42) bloodWave(level, target, 0.0F, 1.25F, 1.0F, true);
        else if (t == 60) setSword(false);
    }

    private void tornado(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A whirl of cuts, then two slashes that each raise a tornado
        still();
        if (t < 32 || (t > 35 && t < 42)) faceFoe(target);
        if (t == 6) setSword(true);
        // the inner whirl
        if (t == 14 || t == 20 || t == 26) {
            // Each whirl cut uses reach 3.4 with half-angle 80°. The cut at 20 comes from the
            // left, and the trail gets a random height from 1.3 up to 2.1 and a tilt between -35°
            // and +35°.
            strike(3.4D, 80.0D, 0.6F, 0.3D, 0.05D);
            boolean right = t != 20;
            swingTrail(level, 1.3D + this.f_19796_.m_188500_() * 0.8D, right,
                    (this.f_19796_.m_188500_() - 0.5D) * 70.0D, 3.6D, 80.0D);
            level.m_8767_(BLOOD, this.m_20185_(), this.m_20186_() + 1.4D, this.m_20189_(),
                    16, 1.6D, 0.5D, 1.6D, 0.0D);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F + this.f_19796_.m_188501_() * 0.3F);
        } // the tornadoes
        if (t == 34 || t == 44) {
            // The slashes at 34 and 44 each raise one tornado at mirrored bodyPoint offsets (+1.8
            // then -1.8 on the first argument, 2.6 on the third), aimed at the current target.
            boolean first = t == 34;
            slash(level, 4.2D, 70.0D, 0.8F, first, first ? 40.0D : -40.0D);
            Vec3 from = bodyPoint(first ? 1.8D : -1.8D, 0.0D, 2.6D);
            TigerVanguardTornadoEntity tornado = TigerVanguardTornadoEntity.raise(level, this, from, target);
            remember(tornado);
            splashAt(level, from, 2.0D);
            this.m_5496_(SoundEvents.f_12278_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12230_, 1.6F, 0.5F);
        }
    }

    private void tornadoWaves(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three blood waves after the tornadoes
        still();
        // Waves at 6, 16 and 26 with tilts +20°, -20° and 0°; she sheathes at 40 of 44.
        if (t < 5 || (t > 7 && t < 15) || (t > 17 && t < 25)) faceFoe(target);
        if (t == 6) bloodWave(level, target, 20.0F, 1.0F, 0.9F, true);
        else if (t == 16) bloodWave(level, target, -20.0F, 1.0F, 0.9F, false);
        else if (t == 26) bloodWave(level, target, 0.0F, 1.1F, 0.9F, true);
        else if (t == 40) setSword(false);
    }

    /** A blood wave sent toward the foe, with a swing trail. */
    private void bloodWave(ServerLevel level, @Nullable LivingEntity target, float tilt, float size,
                           float strength, boolean fromRight) {
        // With no target the wave goes along facing. It starts 1.6 ahead and is tracked by
        // remember so cleanUp removes it.
        Vec3 way = target == null ? facing() : flatTo(target);
        Vec3 from = this.m_20182_().m_82549_(way.m_82490_(1.6D));
        remember(TigerVanguardWaveEntity.send(level, this, from, way, 0, tilt, size, strength));
        swingTrail(level, 1.5D, fromRight, tilt, 3.4D, 75.0D);
        splashAt(level, from, 1.0D);
        this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
        this.m_5496_(SoundEvents.f_12277_, 1.4F, 0.6F);
    }

    // --- Iron guard ------------------------------------------------------

    private void ironGuard(ServerLevel level, int t) {
        // Sounds and a chip burst at tick 2, then dust on ticks 6, 12, 18, 24, 30 and 36 of the
        // 40-tick guard.
        if (t == 2) {
            this.m_5496_(SoundEvents.f_12447_, 1.8F, 0.5F);
            this.m_5496_(SoundEvents.f_11669_, 0.6F, 0.5F);
            level.m_8767_(STONE_CHIPS, this.m_20185_(), this.m_20186_() + 1.4D, this.m_20189_(),
                    30, 0.9D, 0.9D, 0.9D, 0.05D);
        }
        if (t > 4 && t % 6 == 0) level.m_8767_(STONE_DUST, this.m_20185_(), this.m_20186_() + 1.6D,
                this.m_20189_(), 4, 0.8D, 0.8D, 0.8D, 0.0D);
    }

    /**
     * During IRON_GUARD on the server, a blow from a living entity other than the boss, whose
     * source lacks DamageTypeTags.f_268738_, counts as a strike on the guard. Any source tagged
     * f_268745_ is then raised by a quarter in every action, so 8 becomes 10 before the base class
     * handles it.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_ && this.getAction() == IRON_GUARD
                && source.m_7639_() instanceof LivingEntity attacker
                && attacker != this && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // The first blow shortens the guard and turns it into a counter
            if (!this.ironStruck) {
                this.ironStruck = true;
                // Only the first counted blow shortens the guard, and only after stage tick 3
                // while more than 7 ticks remain. Capping actionTicks at 7 brings the counter
                // sooner; later blows only ring.
                if (this.stageTime >= 3 && this.actionTicks > 7) this.actionTicks = 7;
            }
            // Stone rings on the blow
            this.m_5496_(SoundEvents.f_11668_, 0.7F, 1.6F);
        }
        if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.25F;
        return super.m_6469_(source, amount);
    }

    // --- Vanish ----------------------------------------------------------

    private void vanish(ServerLevel level, @Nullable LivingEntity target) {
        // Discards any leftover decoy before leaving a new one, so the field holds at most one.
        // The new decoy also goes into effects for cleanUp.
        if (this.decoy != null) this.decoy.m_146870_();
        this.decoy = TigerVanguardStoneEntity.leave(level, this);
        remember(this.decoy);
        // The reappear point is chosen now, at the start of the vanish, from the foe's current
        // position.
        this.vanishTo = hidingSpot(target);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                24, 1.0D, 0.4D, 1.0D, 0.03D);
        this.m_5496_(SoundEvents.f_12442_, 1.4F, 0.5F);
        this.m_5496_(SoundEvents.f_12052_, 1.4F, 0.6F);
        start(VANISHED, LENGTH[VANISHED]);
    }

    /** Where to reappear: on solid ground around the foe, turned away from where she stands. */
    private Vec3 hidingSpot(@Nullable LivingEntity target) {
        // With no target: 6 blocks in a random flat direction from her own position, with no
        // ground check. Otherwise the search starts from the direction from the foe to the boss.
        // If they share a column it uses the reverse of facing instead.
        if (target == null) return this.m_20182_().m_82549_(randomFlat().m_82490_(6.0D));
        Vec3 from = new Vec3(this.m_20185_() - target.m_20185_(), 0.0D, this.m_20189_() - target.m_20189_());
        if (from.m_82556_() < 0.0001D) from = facing().m_82548_();
        // Try spots around the foe at a few turns and distances
        double sign = this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        // Tries reaches 7, 5.5 and 4.2, each with five turns: base (100° to 150°) either way, 60°
        // either way, then 180°. The turn of 180° lands on the far side of the foe from where she
        // stood. For example, with base 120 and sign +1 the order is 120, -120, 60, -60, 180, for
        // at most 15 probes.
        double base = 100.0D + this.f_19796_.m_188500_() * 50.0D;
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 best = null;
        for (double reach : new double[]{7.0D, 5.5D, 4.2D}) {
            for (double turnBy : new double[]{base * sign, base * -sign, 60.0D * sign, 60.0D * -sign, 180.0D}) {
                Vec3 way = from.m_82541_().m_82524_((float) Math.toRadians(turnBy));
                Vec3 want = target.m_20182_().m_82549_(way.m_82490_(reach));
                // Each probe runs openTowards from one block above the foe toward the wanted
                // point, so a blocked path cuts the spot short.
                Vec3 spot = openTowards(target.m_20182_().m_82549_(up), want.m_82549_(up)).m_82546_(up);
                Vec3 ground = groundAt(spot);
                if (ground == null) continue;
                // The first probe with ground is kept as the fallback. A probe is accepted at once
                // only if the opening reached within 0.9 of the wanted point and the ground is
                // within 1.1 of the foe's height. If no probe finds ground, she stays where she
                // is.
                if (best == null) best = ground;
                if (spot.m_82554_(want) < 0.9D && Math.abs(ground.f_82480_ - target.m_20186_()) < 1.1D) {
                    return ground;
                }
            }
        }
        return best != null ? best : this.m_20182_();
    }

    private void vanished(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Walks flat toward vanishTo at up to 0.5 per tick, or the remaining distance, and stops
        // within 0.6 to face the foe. Over 36 ticks that covers at most about 18 blocks, after
        // which reappear teleports her.
        Vec3 to = new Vec3(this.vanishTo.f_82479_ - this.m_20185_(), 0.0D,
                this.vanishTo.f_82481_ - this.m_20189_());
        if (to.m_82553_() > 0.6D) {
            Vec3 way = to.m_82541_().m_82490_(Math.min(0.5D, to.m_82553_()));
            this.m_20334_(way.f_82479_, this.m_20184_().f_82480_, way.f_82481_);
            this.f_19812_ = true;
            faceTowards(this.m_20182_().m_82549_(way));
            level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(),
                    6, 0.5D, 0.0D, 0.5D, 0.0D);
            if (t % 2 == 0) level.m_8767_(BLOOD_FINE, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(),
                    3, 0.6D, 0.0D, 0.6D, 0.0D);
        } else {
            still();
            faceFoe(target);
        }
        // At tick 26 the reappear point is marked with particles, and a sound is played at that
        // point rather than at her body.
        if (t == 26) {
            level.m_8767_(ParticleTypes.f_123796_, this.vanishTo.f_82479_, this.vanishTo.f_82480_ + 0.4D,
                    this.vanishTo.f_82481_, 30, 0.9D, 0.3D, 0.9D, 0.08D);
            level.m_8767_(ParticleTypes.f_123766_, this.vanishTo.f_82479_, this.vanishTo.f_82480_ + 1.2D,
                    this.vanishTo.f_82481_, 3, 0.6D, 0.4D, 0.6D, 0.0D);
            level.m_6263_(null, this.vanishTo.f_82479_, this.vanishTo.f_82480_, this.vanishTo.f_82481_,
                    SoundEvents.f_11893_, m_5720_(), 1.6F, 0.7F);
        }
    }

    private void reappear(ServerLevel level, @Nullable LivingEntity target) {
        // Teleports only when the walk fell more than 1.5 short, so a finished walk keeps her
        // exact position.
        if (this.m_20182_().m_82554_(this.vanishTo) > 1.5D) {
            this.m_6021_(this.vanishTo.f_82479_, this.vanishTo.f_82480_, this.vanishTo.f_82481_);
        }
        // The decoy is crumbled and forgotten here, so a later vanish does not discard it again.
        // It also stays in effects until pruned or cleaned up.
        if (this.decoy != null) {
            this.decoy.crumble();
            this.decoy = null;
        }
        faceFoe(target);
        start(STONE_STRIKE, LENGTH[STONE_STRIKE]);
        stoneBurst(level, 1.2D);
        dustBurst(level, this.m_20182_(), 1.6D);
        growl(0.9F);
    }

    /** A fast dash at the foe right after reappearing. */
    private void stoneStrike(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Holds and faces through tick 8, fixes the aim at 9, then dashes on ticks 10 to 16 at
        // 1.05 per tick, or 0 once the gap is under 1.
        if (t < 9) {
            still();
            faceFoe(target);
        }
        if (t == 9) {
            aimDash(target);
            faceTowards(this.m_20182_().m_82549_(this.dashDirection));
        }
        if (t >= 10 && t <= 16) {
            Vec3 before = this.m_20182_();
            boolean close = target != null && gapTo(target) < 1.0D;
            double speed = close ? 0.0D : 1.05D;
            this.m_20334_(this.dashDirection.f_82479_ * speed, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * speed);
            this.f_19812_ = true;
            Vec3 at = before.m_82520_(0.0D, 1.3D, 0.0D);
            // The line strike reaches speed + 2.4 ahead of the pre-move position each tick.
            // strikeOnce adds a 60° cone that, through struck, hits each victim at most once while
            // its entries last.
            strikeLine(at, at.m_82549_(this.dashDirection.m_82490_(speed + 2.4D)), 2.4D, 1.8F, 1.5D);
            strikeOnce(3.4D, 60.0D, 1.8F, 1.5D, 0.2D);
            splashAt(level, before, 0.6D);
            if (t == 12) {
                this.m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
                this.m_5496_(SoundEvents.f_12363_, 1.4F, 1.0F);
            }
        } else if (t > 16) {
            still();
        }
    }

    /**
     * Particle counts scale with size and are truncated; for example, size 1.2 gives 48 chips and
     * 19 dust.
     */
    private void stoneBurst(ServerLevel level, double size) {
        level.m_8767_(STONE_CHIPS, this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(),
                (int) (40 * size), 1.0D, 1.0D, 1.0D, 0.15D);
        level.m_8767_(STONE_DUST, this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(),
                (int) (16 * size), 1.0D, 1.0D, 1.0D, 0.0D);
        this.m_5496_(SoundEvents.f_12442_, 1.6F, 0.6F);
    }

    // --- Strike helpers ---------------------------------------------------

    private void strikeOnce(double reach, double halfAngle, float strength, double push, double lift) {
        // The search box is the hitbox grown by reach + 1 sideways and 2.5 up and down. A victim
        // counts if the flat edge gap is at most reach and the height offset lies between -2.5 and
        // the boss's m_20206_ + 1. It must also sit within halfAngle of facing, a check skipped
        // when m_82556_ of the flat offset is 0.5 or less. For example, a victim 3 ahead and 3
        // aside is at 45°, inside a 60° half-angle, and its edge gap 4.24 - 0.3 - 1.1 = 2.84 is
        // within 3.4.
        Vec3 f = facing();
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            if (flat.m_82553_() - victim.m_20205_() * 0.5D - this.m_20205_() * 0.5D > reach) continue;
            if (to.f_82480_ > this.m_20206_() + 1.0D || to.f_82480_ < -2.5D) continue;
            if (flat.m_82556_() > 0.5D && Math.toDegrees(Math.acos(
                    Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1.0D, 1.0D))) > halfAngle) continue;
            // Damage lands only when struck.add reports the victim's id as new.
            if (this.struck.add(victim.m_20148_())) hurtFoe(victim, power(strength), flat, push, lift);
        }
    }

    private void punch(ServerLevel level, double reach, double halfAngle, float strength,
                       double push, double lift, boolean stone) {
        // The puff appears at 0.7 of reach ahead, 2.52 for reach 3.6. The stone flag only swaps
        // the sound, and the extra impact sound needs at least one hit.
        int hit = strike(reach, halfAngle, strength, push, lift);
        Vec3 fist = bodyPoint(0.0D, 1.4D, reach * 0.7D);
        level.m_8767_(ParticleTypes.f_123766_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        this.m_5496_(stone ? SoundEvents.f_11669_ : SoundEvents.f_12316_,
                stone ? 0.6F : 1.4F, stone ? 0.5F : 0.6F);
        if (hit > 0) this.m_5496_(SoundEvents.f_12314_, 1.4F, 0.6F);
    }

    /** A sword cut: the strike and the trail it leaves. */
    private void slash(ServerLevel level, double reach, double halfAngle, float strength,
                       boolean fromRight, double tilt) {
        // Push 0.7 and lift 0.1 are fixed for every sword cut. The trail radius is 85% of reach,
        // 3.91 for a reach of 4.6.
        strike(reach, halfAngle, strength, 0.7D, 0.1D);
        swingTrail(level, 1.6D, fromRight, tilt, reach * 0.85D, halfAngle);
        this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        this.m_5496_(SoundEvents.f_12520_, 1.0F, 0.7F);
    }

    /** An arc of light hanging in the air where the blade went. */
    private void swingTrail(ServerLevel level, double height, boolean fromRight, double tilt,
                            double radius, double halfAngle) {
        // The normal is up tipped toward left by tilt, signed by side, then flipped whole when
        // fromRight is false. The start is facing turned by halfAngle to the right or left side,
        // projected flat onto the arc's plane and renormalised. The arc then spans twice the
        // half-angle. With tilt 0 from the right and halfAngle 90°, the normal is up and the start
        // is -left, so the sweep begins on the right.
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
        double tr = Math.toRadians(tilt);
        Vec3 normal = new Vec3(0.0D, Math.cos(tr), 0.0D)
                .m_82549_(left.m_82490_(Math.sin(tr) * (fromRight ? 1.0D : -1.0D)))
                .m_82541_().m_82490_(fromRight ? 1.0D : -1.0D);
        double h = Math.toRadians(halfAngle);
        Vec3 start = f.m_82490_(Math.cos(h))
                .m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        start = start.m_82546_(normal.m_82490_(start.m_82526_(normal))).m_82541_();
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, height, 0.0D), normal, start,
                2.0D * h, radius, 0.55F, TRAIL, 8);
    }

    /** Three parallel trails for one claw swipe. */
    private void clawTrail(ServerLevel level, double height, boolean fromRight) {
        // Three stacked trails 0.25 apart in height, with radii 2.8, 3.0 and 3.2, tilted 30° to
        // the swipe's side, each with a 60° half-angle.
        for (int i = 0; i < 3; i++) {
            swingTrail(level, height + i * 0.25D, fromRight, fromRight ? 30.0D : -30.0D,
                    2.8D + i * 0.2D, 60.0D);
        }
    }

    private void splashAt(ServerLevel level, Vec3 at, double size) {
        // Counts scale with size and are truncated to int. Size 3 gives 36 dust and 30 chunks;
        // size 0.5 gives 6 and 5.
        level.m_8767_(BLOOD, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                (int) (12 * size), size * 0.6D, 0.3D * size, size * 0.6D, 0.0D);
        level.m_8767_(BLOOD_CHUNKS, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_,
                (int) (10 * size), size * 0.5D, 0.2D, size * 0.5D, 0.25D);
    }

    private void growl(float pitch) {
        // Pitch is 0.55 times the argument, so growl(1.3F) plays at 0.715.
        this.m_5496_(SoundEvents.f_12285_, 1.6F, 0.55F * pitch);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // When the victim's f_19802_ is above 10 and its m_21225_ source entity is this boss,
        // f_19802_ is reset to 0 before the base hurtFoe runs.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    /** For the effect entities this boss throws and summons. */
    void effectStrike(LivingEntity victim, Vec3 away, float strength, double push, double lift) {
        // Package-level so the wave, tornado and stone entities can hit with the boss's live
        // power; for example, strength 1.0 with 17 deals 17.
        hurtFoe(victim, power(strength), away, push, lift);
    }

    private void remember(@Nullable Entity effect) {
        // Null results from spawn helpers are ignored. Entries whose m_6084_ is false are pruned
        // before each add, so the list holds only live effects plus the new one.
        if (effect != null) {
            this.effects.removeIf(e -> !e.m_6084_());
            this.effects.add(effect);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Calls m_146870_ on every tracked effect and on the decoy, then clears both so a second
        // call does nothing.
        this.effects.forEach(Entity::m_146870_);
        this.effects.clear();
        if (this.decoy != null) {
            this.decoy.m_146870_();
            this.decoy = null;
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise is only zeroed when a stagger actually happens. Blows taken during an action that
        // cannot stagger keep adding, so the first later blow in a staggerable action triggers it.
        // For example, three blows of 22 reach 66, and the third staggers if the action allows.
        this.poise += amount;
        if (amount >= TigerVanguardConfig.staggerBlow() || this.poise >= 60.0F) {
            if (canStagger(this.getAction())) {
                this.poise = 0.0F;
                this.m_20242_(false);
                this.m_5496_(SoundEvents.f_12283_, 2.0F, 0.5F);
                // start replaces the current action at once, cutting off whatever move was
                // running.
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    private static boolean canStagger(int action) {
        // Idle and most standing attacks can stagger. The charge, pounce flight, backstep, side
        // leap, prowl, back slash, draw stance and dash, iron guard and counter, stone drop,
        // vanish and the stagger itself cannot.
        return switch (action) {
            case 0, LEAP_WIND, POUNCE_LAND, ROLL_CLAW, PUNCHES, STONE_FIST, STANCE, ROAR_WIND,
                    RISING_HOOK, FORE_SLASHES, BACK_TRIPLE, DRAW_RECOVER, QI_SLASHES, TORNADO,
                    TORNADO_WAVES, IRON_RELEASE, STONE_STRIKE -> true;
            default -> false;
        };
    }

    // --- Small shared helpers --------------------------------------------

    private Vec3 left() {
        // Turns facing a quarter in the flat plane: (x, z) becomes (z, -x), so facing (0, 0, 1)
        // gives (1, 0, 0).
        Vec3 f = facing();
        return new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
    }

    private Vec3 flatTo(LivingEntity target) {
        // Flat unit vector to the target. Falls back to facing when they share a column, so
        // normalising never divides by zero.
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        return to.m_82556_() < 0.0001D ? facing() : to.m_82541_();
    }

    private double gapTo(LivingEntity target) {
        // Same edge gap as chooseMove computes: m_20270_ minus half the sum of both m_20205_
        // values.
        return this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D;
    }

    @Nullable
    private Vec3 groundAt(Vec3 at) {
        // Scans from 3 above to 4 below the given point and returns the first match from the top.
        // A match is a spot whose own block has an empty m_60812_ shape while the block under it
        // does not. It keeps x and z and uses the block's integer height. If nothing in those
        // eight heights matches it returns null, and callers then use the point unchanged.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // --- Persistence & sounds --------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the opening flag is stored here; the base class writes its own data first.
        super.m_7380_(tag);
        tag.m_128379_("Opened", this.opened);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.opened = tag.m_128471_("Opened");
    }

    protected SoundEvent m_7515_() {
        return SoundEvents.f_12280_;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12283_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12282_;
    }

    @Override
    public float m_6100_() {
        // Voice pitch varies between 0.55 and 0.65 per call.
        return 0.55F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Every footstep plays the same sound at volume 0.8 and pitch 1.0, whatever block is under
        // her.
        this.m_5496_(SoundEvents.f_12361_, 0.8F, 1.0F);
    }
}

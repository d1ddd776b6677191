/*
 * Runs a multi-form boss as a server-side state machine over numbered actions. chooseMove picks a
 * weighted opening move, whileActing runs the current action each tick against a paced clock, and
 * finishAction chains it into the next action or a rest. Blows that bring health to 1 in Forms 1
 * and 2, or blows from behind that break the last breakable arm, start a turn (RETREAT, RETURN,
 * SHED) into the next form. Three synced values hold the arm bitmask, the blades in hand and the
 * hidden flag for the client. clientTick only spawns particles; all other logic runs on the
 * server.
 */
package com.elneren.wukong.boss.venomdaoist;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Venom Daoist boss. He starts as a fixed cocoon that bursts open
 * into Form 1 with six arms, turns into Form 2 with only the top pair,
 * and sheds those to fight on in Form 3.
 *
 * <p>In Forms 1 and 2 his health never drops below 1 from ordinary
 * damage; reaching 1 starts the turn to the next form. Blows from
 * behind break his arms, each break costing a part of his health.
 */
public class VenomDaoistEntity extends ChapterBossEntity {

    // =========================================================
    //  geometry
    // =========================================================

    // standing hitbox
    public static final float WIDTH = 1.0F;
    /**
     * Used for every form after the cocoon; while he is a cocoon m_6972_ returns the parent
     * class's size instead.
     */
    public static final float HEIGHT = 2.5F;
    // cocoon size
    public static final float COCOON_WIDTH = 2.0F;
    public static final float COCOON_HEIGHT = 4.5F;

    // =========================================================
    //  forms
    // =========================================================

    public static final int COCOON = 0;
    /**
     * COCOON also serves as the "no action" value: getAction() == COCOON means he is idle,
     * setAction(COCOON) clears a running action, and startMove refuses to start unless the action
     * is COCOON.
     */
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;

    /** Form 3 speed multiplier on action timing, applied through
     *  {@link #actionAge}. */
    public static final float THIRD_PACE = 1.3F;

    // =========================================================
    //  limbs - six (three tiers × two sides); Form 2 keeps the top pair
    // =========================================================

    /** Arm bit indices: even bits are right arms, odd bits left arms,
     *  tiers from low to top. */
    public static final int ARM_LOW_R = 0, ARM_LOW_L = 1;
    /**
     * For any index, index >> 1 gives the tier (0 low, 1 mid, 2 top) and index & 1 the side (0
     * right, 1 left). hasArm tests bit 1 << index, so ARM_MID_L = 3 checks mask bit 0b001000.
     */
    public static final int ARM_MID_R = 2, ARM_MID_L = 3;
    public static final int ARM_TOP_R = 4, ARM_TOP_L = 5;
    /** All six limb bits — the mask a limb field carries before any breaks. */
    public static final int ALL_ARMS = 0b111111;
    /** The low and mid tiers: the spider arms that break in Form 1. */
    public static final int SPIDER_ARMS = 0b001111;
    /** The top pair: the arms Form 2 keeps. */
    public static final int TOP_ARMS = 0b110000;

    // =========================================================
    //  actions
    // =========================================================

    public static final int EMERGE = 1, // bursts out of the cocoon
            COMBO = 2, // two slashes, a claw rake and a wide slash
            COMBO_SMASH = 3, // combo finisher: blades driven into the ground
            COMBO_THRUST = 4, // combo finisher: lunging stab
            RECOVER = 5, // winded after the smash
            WHIRL = 6, // spinning advance, then a hop and two spins
            DASH = 7, // straight lunges, chained two or three times
            DASH_END = 8, // slowing out of the dash
            LEAP = 9, // leap onto the foe with a ground strike
            STUCK = 10, // blades stuck in the ground after the leap
            THROW = 11, // hops away and throws both blades
            FETCH = 12, // walks to a thrown blade
            PICK_UP = 13, // picks it up
            THROW_DASH = 14, // dash once both blades are back
            BLINK = 15, // vanishes and reappears above the foe
            BLINK_STRIKE = 16, // drops onto the foe
            ARM_BREAK = 17, // staggers back after losing an arm
            RETREAT = 18, // Form 1 -> 2: leaps away while the lower arms fall
            RETURN = 19, // Form 2 begins
            SHED = 20, // Form 2 -> 3: the top arms fall
            ACTION_COUNT = 21;

    /** Length of each action in paced ticks. */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        // MOVES is assigned here, above its declaration; Java allows a plain assignment to a
        // static field this way. LENGTH is in paced ticks, and begin converts it with realTicks:
        // COMBO's 34 becomes 34 / 1.3, about 26.2, in Form 3 before Mth.m_14167_ rounds it to
        // whole ticks.
        MOVES = new int[]{COMBO, WHIRL, DASH, LEAP, THROW, BLINK};
        LENGTH[EMERGE] = 60;
        LENGTH[COMBO] = 34;
        LENGTH[COMBO_SMASH] = 22;
        LENGTH[COMBO_THRUST] = 26;
        LENGTH[RECOVER] = 36;
        LENGTH[WHIRL] = 48;
        LENGTH[DASH] = 26;
        LENGTH[DASH_END] = 16;
        LENGTH[LEAP] = 30;
        LENGTH[STUCK] = 40;
        LENGTH[THROW] = 34;
        LENGTH[FETCH] = 110;
        LENGTH[PICK_UP] = 6;
        LENGTH[THROW_DASH] = 30;
        LENGTH[BLINK] = 22;
        LENGTH[BLINK_STRIKE] = 22;
        LENGTH[ARM_BREAK] = 22;
        LENGTH[RETREAT] = 56;
        LENGTH[RETURN] = 50;
        LENGTH[SHED] = 70;
    }

    /** The moves that open an attack. */
    public static final int[] MOVES;

    // timing anchors, in paced ticks
    /** Emerge tick at which the cocoon bursts. */
    public static final int BURST_AT = 10;
    /**
     * Same beat at which shed() switches him to Form 3.
     */
    public static final int SHED_FORM_AT = 40;
    /** THROW: hop away, then throw one blade after the other. */
    public static final int THROW_LEAP_AT = 8;
    /**
     * Both throws come after THROW_LEAP_AT, 4 and 9 beats into the hop away, so the blades usually
     * leave while he is still in the air.
     */
    public static final int THROW_FIRST_AT = 12;
    public static final int THROW_SECOND_AT = 17;
    /** THROW: about where the hop away lands. */
    public static final int THROW_LAND_AT = 26;
    /** BLINK: vanish and reappear ticks. */
    public static final int BLINK_VANISH_AT = 6, BLINK_APPEAR_AT = 13;

    // blade masks
    public static final int RIGHT_BLADE = 1, LEFT_BLADE = 2, BOTH_BLADES = 3;

    // cocoon: bursts once health falls to this fraction of max health
    public static final float COCOON_BURSTS_AT = 0.30F;

    // particles
    public static final DustParticleOptions ICHOR = VenomDaoistLimbEntity.ICHOR;
    /**
     * Dust colour given as RGB fractions with particle size 1.2. burst and the client's idle
     * cocoon both use it.
     */
    private static final DustParticleOptions GREEN_GLOW = new DustParticleOptions(
            new Vector3f(0.45F, 0.9F, 0.35F), 1.2F);
    /**
     * Block-break particles of a fixed block state. They serve as the cocoon's silk in emerge,
     * burst and cocoonStruck.
     */
    private static final BlockParticleOption SILK = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());

    // =========================================================
    //  synced state
    // =========================================================

    private static final EntityDataAccessor<Integer> DATA_ARMS =
            SynchedEntityData.m_135353_(VenomDaoistEntity.class, EntityDataSerializers.f_135028_);
    /**
     * These values are synced to clients, so the renderer and clientTick see the same arm mask,
     * blades in hand and hidden flag as the server. m_8097_ sets their starting values.
     */
    private static final EntityDataAccessor<Integer> DATA_BLADES =
            SynchedEntityData.m_135353_(VenomDaoistEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HIDDEN =
            SynchedEntityData.m_135353_(VenomDaoistEntity.class, EntityDataSerializers.f_135035_);

    // =========================================================
    //  fields
    // =========================================================

    /** Last opening move, so it never repeats. */
    private int lastMove = -1;
    /** Moves since the last long rest; at three he rests longer. */
    private int movesSinceBreather;
    /** Damage toward the next arm break. */
    private float armDamage;
    /**
     * Set the first time an arm breaks, so the first_break line is spoken only once. It is saved
     * with the entity.
     */
    private boolean firstBreakSaid;

    /**
     * cocoonSpoke marks that the waiting line has been said. cocoonStruck marks that the first-hit
     * line has been said. nextCocoonLine is the absolute tick count (f_19797_) before which no
     * further cocoon line is spoken.
     */
    private boolean cocoonSpoke;
    private boolean cocoonStruck;
    private int nextCocoonLine;

    /** Cooldowns of the recovery cues and the battle lines. */
    private int nextCue;
    /**
     * Both count down by one per tick in tickCooldowns; a line is only spoken while its counter is
     * 0.
     */
    private int nextBattleLine;

    /** Forced follow-up of the next combo; null rolls it. */
    @Nullable private Integer forcedFollow;
    /**
     * Set by startMove when a COMBO begins. finishAction reads it to pick COMBO_SMASH or
     * COMBO_THRUST.
     */
    private int comboFollow = COMBO_SMASH;
    /**
     * The forced counts are consumed and cleared by the next startMove of that move. dashesLeft
     * and blinksLeft count repeats still to come after the current one.
     */
    @Nullable private Integer forcedDashes;
    private int dashesLeft;
    @Nullable private Integer forcedBlinks;
    private int blinksLeft;

    /** Arc-leap state of the current action. */
    private boolean leaping;
    /**
     * leapStart is the action tick the arc began; followArc gets the tick offset from it. landed
     * tells finishAction whether a leap came down before the action ran out.
     */
    private int leapStart;
    private boolean landed;

    /**
     * Tracks whether the boss bar currently shows the cocoon name, so m_8119_ renames the bar only
     * when the state changes.
     */
    private boolean barNamedCocoon;

    /**
     * The last player the mourning line was said for. It stops the line repeating every tick while
     * that player stays dead.
     */
    @Nullable private Player mourned;
    /**
     * vNow and vPrev hold the paced clock for the current and previous tick, set at the top of
     * whileActing and read by at().
     */
    private float vNow, vPrev;

    /**
     * On the server the max health is replaced at once with the cocoon's configured health and
     * refilled. burst or toBar later swap in configuredHealth for the standing forms.
     */
    public VenomDaoistEntity(EntityType<? extends VenomDaoistEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.1F);
        this.f_21364_ = 150;
        if (!level.f_46443_) {
            m_21051_(Attributes.f_22276_).m_22100_(VenomDaoistConfig.cocoonHealth());
            m_21153_(m_21233_());
        }
    }

    /**
     * Base attribute values for the entity type; the constructor, burst and toBar overwrite max
     * health from config.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 480.0D)
                .m_22268_(Attributes.f_22281_, 19.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D);
    }

    @Override protected double configuredHealth() { return VenomDaoistConfig.health(); }
    @Override protected double configuredDamage() { return VenomDaoistConfig.damage(); }

    /**
     * Starts with all six arms, both blades in hand and visible. m_7378_ overwrites arms from the
     * save and resets blades and hidden.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_ARMS, ALL_ARMS);
        f_19804_.m_135372_(DATA_BLADES, BOTH_BLADES);
        f_19804_.m_135372_(DATA_HIDDEN, false);
    }

    // =========================================================
    //  queries
    // =========================================================

    public int blades() { return f_19804_.m_135370_(DATA_BLADES); }

    /**
     * Takes a blade mask, not a bit index: holdsBlade(LEFT_BLADE) tests value 2. hasArm, by
     * contrast, takes an index and shifts it.
     */
    public boolean holdsBlade(int index) { return (blades() & index) != 0; }

    public boolean isHidden() { return f_19804_.m_135370_(DATA_HIDDEN); }

    private void setHidden(boolean hidden) { f_19804_.m_135381_(DATA_HIDDEN, hidden); }

    public boolean isCocoon() { return getForm() == COCOON; }

    public int arms() { return f_19804_.m_135370_(DATA_ARMS); }

    public boolean hasArm(int index) { return (arms() & 1 << index) != 0; }

    /**
     * Counts set bits: after a Form 1 break of ARM_LOW_R, 0b111110 gives 5.
     */
    public int armsLeft() { return Integer.bitCount(arms()); }

    /** Arms that can still be broken: the spider arms in Form 1, the top
     *  pair in Form 2. */
    public int breakableArms() {
        // Example: Form 1 with arms 0b110101 gives 0b110101 & 0b001111 = 0b000101, so ARM_LOW_R
        // and ARM_MID_R can still break. Form 3 and the cocoon give 0, so no arm breaks there.
        return switch (getForm()) {
            case FIRST -> arms() & SPIDER_ARMS;
            case SECOND -> arms() & TOP_ARMS;
            default -> 0;
        };
    }

    /** Form 3 acts faster, except while shedding. */
    public float pace() { return getForm() == THIRD && getAction() != SHED ? THIRD_PACE : 1F; }

    /**
     * Scales the parent's action age by pace(), so animations in Form 3 run ahead: a base age of
     * 20 reads as 26.
     */
    @Override
    public float actionAge(float partialTicks) { return super.actionAge(partialTicks) * pace(); }

    /**
     * Switching form changes this result, and toBar calls m_6210_ afterwards so the size is
     * applied.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return isCocoon() ? super.m_6972_(pose) : EntityDimensions.m_20395_(WIDTH, HEIGHT);
    }

    /**
     * Returns a box widened 0.5 and raised 8 for the cocoon, or widened 2.2 sideways and 1.4
     * vertically for the standing forms.
     */
    @Override
    public AABB m_6921_() {
        // render culling: tall above the cocoon, wide enough for the limbs
        return isCocoon()
                ? m_20191_().m_82377_(0.5D, 0.0D, 0.5D).m_82363_(0.0D, 8.0D, 0.0D)
                : m_20191_().m_82377_(2.2D, 1.4D, 2.2D);
    }

    /**
     * Also answers true while he is a cocoon with no action running, which covers the whole wait
     * before EMERGE.
     */
    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || (isCocoon() && getAction() == COCOON);
    }

    /** Not pushable as a cocoon or while hidden. */
    @Override
    public boolean m_6094_() { return !isCocoon() && !isHidden() && super.m_6094_(); }

    @Override
    public boolean m_6087_() { return !isHidden() && super.m_6087_(); }

    /** The cocoon pushes nothing. */
    @Override
    protected void m_7324_(Entity other) { if (!isCocoon()) super.m_7324_(other); }

    /**
     * Form 3 walks at 1.2 and runs at 1.65; earlier forms use 1.0 and 1.35.
     */
    @Override protected double keepDistance() { return 2.4D; }
    @Override protected double walkSpeed() { return getForm() == THIRD ? 1.2D : 1.0D; }
    @Override protected double runSpeed() { return getForm() == THIRD ? 1.65D : 1.35D; }

    /**
     * BLINK counts only while he is hidden, which is from BLINK_VANISH_AT until appear runs.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == EMERGE || action == RETREAT || action == RETURN || action == SHED
                || (action == BLINK && isHidden());
    }

    /**
     * Only Form 3 is final; m_6667_ also uses this to decide whether the defeat line is spoken.
     */
    @Override protected boolean dropsRelicNow() { return getForm() == THIRD; }

    // =========================================================
    //  status immunity
    // =========================================================

    /** The cocoon cannot be immobilized. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // Every other effect, and the immobilize effect outside the cocoon, goes to the parent
        // check.
        if (isCocoon() && effect.m_19544_() == ModEffects.IMMOBILIZED.get()) return false;
        return super.m_147207_(effect, source);
    }

    // =========================================================
    //  the cocoon trick
    // =========================================================

    /** Skips the cocoon straight to Form 1. */
    public void skipCocoon() { toBar(FIRST); }

    /**
     * Puts him straight into the given form at full health, with that
     * form's arms and both blades in hand.
     */
    public void toBar(int form) {
        // Clears any running action first, then sets form, visibility and gravity. recallBlades
        // removes any thrown blades. The arm mask follows the form: ALL_ARMS for Form 1, TOP_ARMS
        // for Form 2, none otherwise. m_6210_ at the end applies the size for the new form.
        setAction(COCOON);
        setForm(form);
        setHidden(false);
        m_20242_(false);
        recallBlades();
        f_19804_.m_135381_(DATA_ARMS, form == FIRST ? ALL_ARMS : form == SECOND ? TOP_ARMS : 0);
        m_21051_(Attributes.f_22276_).m_22100_(configuredHealth());
        m_21153_(m_21233_());
        armDamage = 0F;
        bossEvent.m_6456_(m_5446_());
        barNamedCocoon = false;
        m_6210_();
    }

    // =========================================================
    //  control hooks
    // =========================================================

    /** Holds off new moves for at least the given ticks. */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /** And release it back to combat pacing. */
    public void freeMoves() { moveCooldown = 0; }

    /** Forces the action that follows the next combo. */
    public void setComboFollow(int follow) { forcedFollow = follow; }

    /** Force how many dashes the next DASH threads. */
    public void setDashes(int dashes) { forcedDashes = dashes; }

    /** Force how many blinks the next BLINK chains. */
    public void setBlinks(int blinks) { forcedBlinks = blinks; }

    public int stageTimeForTests() { return stageTime; }

    /** Converts paced ticks to real ticks, at least one. */
    public int realTicks(int beats) { return Math.max(1, Mth.m_14167_(beats / pace())); }

    /**
     * Only the cue and battle-line cooldowns tick here. The cocoon's line timer is an absolute
     * tick count compared in cocoonStruck.
     */
    @Override
    protected void tickCooldowns() {
        if (nextCue > 0) nextCue--;
        if (nextBattleLine > 0) nextBattleLine--;
    }

    /** At 1 HP Forms 1 and 2 turn into the next form. */
    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (isCocoon()) return true;
        // Before Form 3, m_6475_ keeps health at 1 rather than 0, so reaching 1 is the signal to
        // turn. reactToBlow and breakArm also check for it.
        if (m_21223_() <= 1F && (getForm() == FIRST || getForm() == SECOND)) {
            beginTurn();
            return true;
        }
        return false;
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        // The cocoon never walks toward a target.
        if (!isCocoon()) super.approach(target, distance);
    }

    // =========================================================
    //  decisions
    // =========================================================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (isCocoon()) return false;
        // Gap between body edges, not centres: at distance 4 with widths 1.0 and 0.6 the gap is 4
        // - 0.8 = 3.2, which falls in the second band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5D;
        // refined gates THROW and BLINK. startMove refuses both outside Form 3 too, so a weight of
        // 0 here and that check agree.
        boolean refined = getForm() == THIRD;
        List<int[]> pool = new ArrayList<>();
        // weighted by the gap between the bodies; THROW and BLINK are Form 3 only
        if (gap < 3D) {
            addMove(pool, COMBO, 3);
            addMove(pool, WHIRL, 1);
            addMove(pool, BLINK, refined ? 2 : 0);
        } else if (gap < 8D) {
            addMove(pool, WHIRL, 3);
            addMove(pool, LEAP, 2);
            addMove(pool, DASH, gap >= 4D ? 2 : 0);
            addMove(pool, COMBO, 1);
            addMove(pool, BLINK, refined ? 3 : 0);
            addMove(pool, THROW, refined && gap >= 4D ? 1 : 0);
        } else if (gap < 16D) {
            addMove(pool, DASH, 3);
            addMove(pool, LEAP, gap < 13D ? 2 : 0);
            addMove(pool, THROW, refined ? 2 : 0);
            addMove(pool, BLINK, refined ? 2 : 0);
        } else {
            return false; // too far: let them come
        }
        // Removing the last move and zero weights: point-blank in Form 1 with lastMove COMBO
        // leaves only WHIRL, total 1, so WHIRL is certain.
        pool.removeIf(entry -> entry[0] == lastMove || entry[1] <= 0);
        int total = 0;
        for (int[] entry : pool) total += entry[1];
        if (total == 0) return false;
        // Weighted pick by subtraction: with WHIRL 3, LEAP 2, DASH 2, COMBO 1 (total 8), rolls 0-2
        // pick WHIRL, 3-4 LEAP, 5-6 DASH and 7 COMBO.
        int roll = f_19796_.m_188503_(total);
        for (int[] entry : pool) {
            roll -= entry[1];
            if (roll < 0) return startMove(entry[0]);
        }
        return false;
    }

    private static void addMove(List<int[]> pool, int move, int weight) {
        pool.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Starts only when idle, out of the cocoon and on a server level. EMERGE and SHED clear
        // the action with setAction(COCOON) before calling this.
        if (getAction() != COCOON || isCocoon()
                || !(m_9236_() instanceof ServerLevel)) return false;
        if ((move == THROW || move == BLINK) && getForm() != THIRD) return false;

        LivingEntity target = m_5448_();
        // Forced starts from finishAction also set lastMove and count toward the breather. After
        // the opening COMBO from EMERGE, chooseMove cannot pick COMBO next.
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        aimDash(target);
        // Without a forced finisher, 55% of combos end in the smash and 45% in the thrust.
        if (move == COMBO) {
            comboFollow = forcedFollow != null ? forcedFollow
                    : f_19796_.m_188501_() < 0.55F ? COMBO_SMASH : COMBO_THRUST;
            forcedFollow = null;
        }
        if (move == DASH) {
            // The count includes the dash starting now: two or three in all when random, so
            // dashesLeft is 1 or 2. setDashes(1) gives a single dash with none left.
            dashesLeft = (forcedDashes != null ? forcedDashes : 2 + f_19796_.m_188503_(2)) - 1;
            forcedDashes = null;
        }
        if (move == BLINK) {
            blinksLeft = (forcedBlinks != null ? forcedBlinks : 2 + f_19796_.m_188503_(2)) - 1;
            forcedBlinks = null;
        }
        // Each started move has a chance at a battle line, limited by battleLine's own roll and
        // cooldown.
        begin(move);
        battleLine();
        return true;
    }

    /**
     * Clears arc state so an earlier action's leap cannot leak into the new one. The action length
     * is converted to real ticks at this moment, so it uses the pace in effect now.
     */
    private void begin(int move) {
        leaping = false;
        landed = false;
        start(move, realTicks(LENGTH[move]));
    }

    /**
     * Example: after the third move the rest is 36 ticks, or (int)(36 × 0.7) = 25 in Form 3. Other
     * rests are 14 to 26 ticks; in Form 3 a roll of 26 gives (int)18.2 = 18.
     */
    private void breather() {
        // Form 3's rests shorten to match his pace
        float rest = getForm() == THIRD ? 0.7F : 1F;
        // every third move earns a longer rest
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest((int) (36 * rest));
        } else {
            rest((int) ((14 + f_19796_.m_188503_(13)) * rest));
        }
    }

    /** True on the tick the paced clock crosses the given mark. */
    private boolean at(int beat) { return vPrev < beat && vNow >= beat; }

    // =========================================================
    //  the grounded set
    // =========================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int tick) {
        // Paced clock: at tick 7 in Form 3, vNow is 9.1 and vPrev 7.8, so at(8) fires on that
        // tick. Tick 0 sets vPrev to -1 so that at(0) fires on the first tick. Each mark fires at
        // most once per action.
        vNow = tick * pace();
        vPrev = tick == 0 ? -1 : (tick - 1) * pace();
        switch (action) {
            case EMERGE -> emerge(level, target, tick);
            case COMBO -> combo(level, target);
            case COMBO_SMASH -> comboSmash(level, target);
            case COMBO_THRUST -> comboThrust(level, target);
            case RECOVER -> {
                still();
                if (at(2)) recoveryCue();
                if (at(8)) {
                    groundCrack(level, bodyPoint(0, 0, 1.6D), 0.8D);
                    m_5496_(SoundEvents.f_11993_, 1.0F, 0.7F);
                }
                if (at(20)) m_5496_(SoundEvents.f_12320_, 1.0F, 0.6F);
            }
            case WHIRL -> whirl(level, target, tick);
            case DASH -> dash(level, target);
            // Bleeds horizontal speed by 60% each tick: 1.0, then 0.4, then 0.16, with vertical
            // speed left alone.
            case DASH_END -> { m_20256_(m_20184_().m_82542_(0.4D, 1D, 0.4D)); faceFoe(target); }
            case LEAP -> leap(level, target, tick);
            case STUCK -> {
                still();
                if (at(2)) recoveryCue();
                if (at(26)) { // the blades come out of the ground
                    Vec3 at = bodyPoint(0, 0, 1.2D);
                    groundCrack(level, at, 1.2D);
                    level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_, 10,
                            0.5D, 0.2D, 0.5D, 0.04D);
                    m_5496_(SoundEvents.f_11993_, 1.4F, 0.6F);
                    m_5496_(SoundEvents.f_11669_, 0.4F, 1.8F);
                }
            }
            case THROW -> throwBlades(level, target, tick);
            case FETCH -> fetch(level, target);
            case PICK_UP -> still();
            case THROW_DASH -> throwDash(level, target);
            case BLINK -> blink(level, target, tick);
            case BLINK_STRIKE -> blinkStrike(level, target, tick);
            case ARM_BREAK -> {
                // A negative step moves him backwards for the first 6 beats, then he stands.
                if (vNow < 6F) stepForward(-0.08D); else still(); // staggers back
            }
            case RETREAT -> retreat(level, target, tick);
            case RETURN -> returning(level, target);
            case SHED -> shed(level, target);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Chains actions: each case either begins the next step of a move or ends with a rest. Any
        // action without a case falls to the default breather.
        switch (action) {
            case EMERGE -> {
                // the first attack out of the cocoon is a combo ending in the smash
                setAction(COCOON);
                // The action was cleared above because startMove only starts from idle. If the
                // start fails, the forced smash is cleared so it cannot carry into a later combo.
                forcedFollow = COMBO_SMASH;
                if (target != null && startMove(COMBO)) return;
                forcedFollow = null;
                rest(10);
            }
            // Re-faces before the finisher so the smash or thrust aims at where the foe is now.
            case COMBO -> { faceFoe(target); begin(comboFollow); }
            // Only the smash leads into RECOVER; COMBO_THRUST ends in the default breather.
            case COMBO_SMASH -> begin(RECOVER);
            case DASH -> {
                // Example: dashesLeft 2 gives two more DASH actions, each re-aimed, then DASH_END.
                if (dashesLeft > 0) {
                    dashesLeft--;
                    faceFoe(target);
                    aimDash(target);
                    begin(DASH);
                } else {
                    begin(DASH_END);
                }
            }
            // LEAP always goes on to STUCK, whether or not the landing strike happened.
            case LEAP -> {
                if (!landed) m_20242_(false); // the leap ended mid-air: fall
                begin(STUCK);
            }
            // The hop away may still be in the air when THROW ends, so gravity is restored before
            // walking to the blades.
            case THROW -> { m_20242_(false); begin(FETCH); }
            case FETCH -> {
                // FETCH runs out after 110 paced ticks. Any blade not yet picked up is then
                // removed by recallBlades and the throw-dash begins anyway.
                recallBlades();
                faceFoe(target);
                aimDash(target);
                begin(THROW_DASH);
            }
            case PICK_UP -> {
                // One grab per PICK_UP. With one blade still out, FETCH starts again to reach it.
                if (blades() == BOTH_BLADES) {
                    faceFoe(target);
                    aimDash(target);
                    begin(THROW_DASH);
                } else {
                    begin(FETCH); // still one out: hunt the next
                }
            }
            case BLINK -> {
                // appear does nothing if beat 13 already revealed him, so calling it again here is
                // harmless.
                appear((ServerLevel) m_9236_());
                faceFoe(target);
                begin(BLINK_STRIKE);
            }
            case BLINK_STRIKE -> {
                m_20242_(false);
                // Chaining needs a live target; without one the blinks end early in a breather.
                if (blinksLeft > 0 && target != null) {
                    blinksLeft--;
                    faceFoe(target);
                    begin(BLINK);
                } else {
                    breather();
                }
            }
            case ARM_BREAK -> rest(6);
            case RETREAT -> begin(RETURN);
            case RETURN -> rest(8);
            case SHED -> {
                // Form 3 has begun by now, so startMove accepts THROW as his first Form 3 move.
                setAction(COCOON);
                if (target != null && startMove(THROW)) return;
                rest(6);
            }
            // Covers COMBO_THRUST, RECOVER, WHIRL, DASH_END, STUCK and THROW_DASH. Gravity is
            // restored because a whirl hop can end mid-air.
            default -> { m_20242_(false); breather(); }
        }
    }

    // ---- emerge ------------------------------------------------------------

    private void emerge(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // EMERGE runs on raw ticks, not beats; pace() is 1 outside Form 3 anyway. The shell point
        // sits 2.85 above his feet.
        still();
        Vec3 shell = m_20182_().m_82520_(0D, 2.85D, 0D);
        // the shell strains over the first beats
        if (tick < 10) {
            // Silk puffs on ticks 0, 3, 6 and 9, the pitch rising from 0.5 to 0.77.
            if (tick % 3 == 0) {
                level.m_8767_(SILK, shell.f_82479_, shell.f_82480_, shell.f_82481_, 6, 0.7D, 0.9D, 0.7D, 0.05D);
                m_5496_(SoundEvents.f_12641_, 1.2F, 0.5F + tick * 0.03F);
            }
            if (tick == 2) m_5496_(SoundEvents.f_12432_, 1.4F, 0.5F);
        }
        if (tick == BURST_AT) burst(level, shell);
        // Before the burst he keeps his cocoon facing; afterwards he turns toward the foe.
        if (tick > BURST_AT) faceFoe(target);
        if (tick == 14) say("message.wukong.venom_daoist.emerge_1");
        if (tick == 24) m_5496_(SoundEvents.f_12432_, 1.6F, 0.6F);
        if (tick == 30) say("message.wukong.venom_daoist.emerge_2");
        if (tick == 46) { say("message.wukong.venom_daoist.emerge_3"); m_5496_(SoundEvents.f_12317_, 1.4F, 0.7F); }
    }

    /** The cocoon bursts: Form 1 standing ready. */
    private void burst(ServerLevel level, Vec3 shell) {
        // Moves max health from the cocoon's value to the configured value and refills, so Form 1
        // starts at full health however low the cocoon was.
        setForm(FIRST);
        f_19804_.m_135381_(DATA_ARMS, ALL_ARMS);
        m_21051_(Attributes.f_22276_).m_22100_(configuredHealth());
        m_21153_(m_21233_());
        bossEvent.m_6456_(m_5446_());
        barNamedCocoon = false;
        // silk bursts out
        level.m_8767_(SILK, shell.f_82479_, shell.f_82480_, shell.f_82481_, 90, 0.9D, 1.2D, 0.9D, 0.2D);
        level.m_8767_(ParticleTypes.f_123759_, shell.f_82479_, shell.f_82480_, shell.f_82481_, 30, 0.8D, 1.0D, 0.8D, 0.08D);
        level.m_8767_(GREEN_GLOW, shell.f_82479_, shell.f_82480_ - 0.6D, shell.f_82481_, 40, 0.7D, 0.6D, 0.7D, 0D);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2D, m_20189_(), 20, 1D, 0.1D, 1D, 0.05D);
        DivineLightEntity.burst(level, shell, new Vec3(0, 1, 0), 3.0D, 0xE4F0FF, 0.25F, 10);
        m_5496_(SoundEvents.f_12639_, 2F, 0.5F);
        m_5496_(SoundEvents.f_12388_, 1.6F, 0.5F);
        m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
    }

    /** Starts the emergence, taking his attacker as target if he has none. */
    private void beginEmerge() {
        // Adopts his last attacker as target only if isFoe accepts it, so the cocoon faces whoever
        // broke it open.
        if (m_5448_() == null && m_21188_() != null && isFoe(m_21188_())) m_6710_(m_21188_());
        LivingEntity target = m_5448_();
        faceFoe(target);
        begin(EMERGE);
    }

    // ---- combo -------------------------------------------------------------

    private void combo(ServerLevel level, @Nullable LivingEntity target) {
        // Faces the foe until beat 22 and then holds the wide slash's direction. The steps come in
        // windows 5-8, 12-15 and 21-24, just before the slashes at 8, 15 and 24, at 0.2 × pace per
        // tick.
        if (vNow < 22F) faceFoe(target);
        // short steps before each slash, only while there is room
        boolean hasRoom = target == null || gapTo(target) > 1D;
        // A foe within 1 block of his edge stops the steps, so he does not shove into them.
        if (hasRoom && ((vNow >= 5F && vNow < 8F) || (vNow >= 12F && vNow < 15F) || (vNow >= 21F && vNow < 24F))) {
            stepForward(0.2D * pace());
        } else {
            still();
        }
        if (at(3)) m_5496_(SoundEvents.f_11677_, 0.8F, 1.4F);
        // The two opening slashes are tilted -40 and +40 degrees and drawn from opposite sides.
        // The finisher at beat 24 widens to 100 with two trails.
        if (at(8)) slash(level, 3.2D, 70D, 0.8F, -40D, true);
        if (at(15)) slash(level, 3.2D, 70D, 0.8F, 40D, false);
        if (at(19)) clawRake(level); // the spider arms rake between the slashes
        if (at(24)) {
            slash(level, 3.4D, 100D, 0.9F, 0D, true);
            slashTrail(level, 2.9D, 100D, 0D, false, 1.0D);
        }
    }

    /** The remaining spider arms rake in front of him; the more are
     *  left, the harder it hits. */
    private void clawRake(ServerLevel level) {
        // Strength scales with the spider arms left: four give force 0.2 + 0.4 = 0.6, one gives
        // 0.3, and none skips the rake.
        int mounts = Integer.bitCount(arms() & SPIDER_ARMS);
        if (mounts == 0) return;
        strike(3.0D, 80D, 0.2F + 0.1F * mounts, 0.3D, 0.05D);
        Vec3 toward = facing();
        for (int i = 0; i < mounts; i++) {
            // Sparks alternate sides and climb a tier every two arms: i = 0 sits at x -0.7, y 1.0;
            // i = 1 at +0.7; i = 2 at -1.0, y 1.3; i = 3 at +1.0.
            Vec3 at = bodyPoint((i % 2 == 0 ? -1D : 1D) * (0.7D + 0.3D * (i / 2)), 1D + 0.3D * (i / 2), 1.8D);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 5, 0.25D, 0.25D, 0.25D, 0.15D);
        }
        Vec3 claw = m_20182_().m_82520_(0D, 1.2D, 0D).m_82549_(toward.m_82490_(1.6D));
        level.m_8767_(ParticleTypes.f_123766_, claw.f_82479_, claw.f_82480_, claw.f_82481_, 2, 0.6D, 0.2D, 0.6D, 0D);
        m_5496_(SoundEvents.f_12434_, 1.2F, 0.6F);
        m_5496_(SoundEvents.f_12317_, 1.2F, 0.6F);
    }

    // ---- combo-smash -------------------------------------------------------

    /** COMBO's smash finish: planted, he drives both blades into the
     *  ground in front of him. */
    private void comboSmash(ServerLevel level, @Nullable LivingEntity target) {
        // Planted for the whole action, facing until beat 8. The one hit at beat 10 is a ring of
        // radius 2 at a ground point 1.9 ahead.
        still();
        if (vNow < 8F) faceFoe(target);
        if (at(2)) m_5496_(SoundEvents.f_12308_, 1.2F, 0.6F);
        if (at(10)) {
            Vec3 fist = ground(bodyPoint(0, 0, 1.9D));
            strikeAround(fist, 2.0D, 1.2F, 0.5D, 0.3D);
            bladesIntoGround(level, fist, 1.4D);
        }
    }

    // ---- combo-thrust ------------------------------------------------------

    /** COMBO's thrust finish: a short lunge ending in a long straight
     *  stab from his chest. */
    private void comboThrust(ServerLevel level, @Nullable LivingEntity target) {
        // Faces and holds until beat 10, stands at 10-12, lunges 0.55 × pace per tick at 12-16,
        // and strikes at 14. The stab runs 4.8 blocks from chest height 1.3.
        if (vNow < 10F) {
            faceFoe(target);
            still();
        } else if (vNow < 16F) {
            boolean hasRoom = target == null || gapTo(target) > 0.6D;
            if (hasRoom && vNow >= 12F) stepForward(0.55D * pace());
            else still();
        } else {
            still();
        }
        if (at(4)) m_5496_(SoundEvents.f_11677_, 0.9F, 1.2F);
        if (at(14)) {
            Vec3 from = m_20182_().m_82520_(0D, 1.3D, 0D);
            Vec3 to = from.m_82549_(facing().m_82490_(4.8D));
            strikeLine(from, to, 1.2D, 1.0F, 0.6D);
            DivineLightEntity.beam(level, from.m_82549_(facing().m_82490_(0.6D)), to, 0xE4F0FF, 0.1F, 6);
            level.m_8767_(ParticleTypes.f_123797_, to.f_82479_, to.f_82480_, to.f_82481_, 10, 0.2D, 0.2D, 0.2D, 0.2D);
            m_5496_(SoundEvents.f_12316_, 1.5F, 0.7F);
            m_5496_(SoundEvents.f_12520_, 1.2F, 0.8F);
        }
    }

    // ---- whirl -------------------------------------------------------------

    private void whirl(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Three phases: wind-up until beat 12, a marching spin from 12 to 18, then a hop with two
        // all-round spins at beats 21 and 28.
        if (vNow < 12F) {
            faceFoe(target);
            still();
            if (at(2)) m_5496_(SoundEvents.f_11677_, 1F, 1F);
            return;
        }
        if (vNow < 18F) {
            // the spin marches forward, cutting everything ahead
            boolean hasRoom = target == null || gapTo(target) > 1.2D;
            // At 0.75 × pace per tick for about 6 beats he can cover roughly 4.5 blocks, stopping
            // once within 1.2 of the foe.
            if (hasRoom) stepForward(0.75D * pace());
            else still();
            if (at(12)) m_5496_(SoundEvents.f_12317_, 1.2F, 1.3F);
            Vec3 span = m_20182_().m_82520_(0D, 1.1D, 0D);
            // Hits along a 1.8-block line ahead each tick of the march. The victim's cooldown,
            // partly reset in hurtFoe, limits repeat hits.
            strikeLine(span, span.m_82549_(facing().m_82490_(1.8D)), 1D, 0.7F, 0.4D);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1D, m_20189_(), 2, 0.2D, 0D, 0.2D, 0.01D);
            return;
        }
        if (at(18)) {
            Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(2D))
                    : landingNear(target, 1D);
            // the hop reaches at most 2.5 blocks sideways
            Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1D, 0D, 1D);
            // Clamps the hop horizontally but keeps the height difference: a landing 4 blocks away
            // becomes a point 2.5 blocks along the same direction.
            if (flat.m_82553_() > 2.5D) {
                to = m_20182_().m_82549_(flat.m_82541_().m_82490_(2.5D)).m_82520_(0D, to.f_82480_ - m_20186_(), 0D);
            }
            // Both ends are raised 1 block for the openTowards check, and the result is lowered
            // back to foot level.
            to = openTowards(m_20182_().m_82520_(0D, 1D, 0D), to.m_82520_(0D, 1D, 0D)).m_82492_(0D, 1D, 0D);
            leaping = true;
            leapStart = tick;
            beginArc(to, 1.6D, realTicks(14));
            m_5496_(SoundEvents.f_144167_, 1F, 0.8F);
        }
        // followArc moves him along the arc for the given tick offset and returns true on the
        // landing tick.
        if (leaping) {
            if (followArc(tick - leapStart)) {
                leaping = false;
                landed = true;
                dustBurst(level, m_20182_(), 0.8D);
                m_5496_(SoundEvents.f_11916_, 1.2F, 0.6F);
            }
        } else {
            still();
        }
        // two full spins, each hitting all around
        if (at(21) || at(28)) {
            // Each spin is a ring of radius 3 around his feet.
            strikeAround(m_20182_(), 3D, 0.75F, 0.6D, 0.2D);
            Vec3 centre = m_20182_().m_82520_(0D, 1D, 0D);
            DivineLightEntity.arc(level, centre, new Vec3(0, 1, 0), facing(),
                    Math.PI * 2D, 2.6D, 0.35F, 0xE4F0FF, 7);
            level.m_8767_(ParticleTypes.f_123766_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 4, 1.2D, 0.2D, 1.2D, 0D);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F);
        }
    }

    // ---- dash --------------------------------------------------------------

    private void dash(ServerLevel level, @Nullable LivingEntity target) {
        // Tracks the foe until beat 8, then the line stays locked for two beats before the lunge
        // at 10, which leaves a short window to sidestep.
        if (vNow < 10F) {
            // aims until shortly before the lunge, then the line is locked
            if (vNow < 8F) {
                faceFoe(target);
                aimDash(target);
            }
            still();
            if (at(2)) {
                m_5496_(SoundEvents.f_11669_, 0.35F, 2F);
                m_5496_(SoundEvents.f_11677_, 1F, 0.8F);
            }
            return;
        }
        if (vNow < 18F) {
            Vec3 from = m_20182_();
            // Velocity is set, not added, each tick: 1 block per tick, or 1.3 in Form 3. The hit
            // line reaches 1.8 + lunge ahead of where he stood at the start of the tick, so 3.1 in
            // Form 3.
            double lunge = 1D * pace();
            m_20334_(dashDirection.f_82479_ * lunge, m_20184_().f_82480_, dashDirection.f_82481_ * lunge);
            f_19812_ = true;
            m_21573_().m_26573_();
            if (at(10)) {
                m_5496_(SoundEvents.f_12317_, 1.4F, 1.4F);
                m_5496_(SoundEvents.f_12517_, 0.8F, 1.4F);
            }
            Vec3 span = from.m_82520_(0D, 1.2D, 0D);
            strikeLine(span, span.m_82549_(dashDirection.m_82490_(1.8D + lunge)), 1.2D, 0.9F, 0.5D);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1D, m_20189_(), 2, 0.2D, 0D, 0.2D, 0.01D);
            // Beams on every other game tick only.
            if ((f_19797_ & 1) == 0) {
                DivineLightEntity.beam(level, span.m_82549_(dashDirection.m_82490_(0.5D)),
                        span.m_82549_(dashDirection.m_82490_(2.2D)), 0xE4F0FF, 0.08F, 4);
            }
            return;
        }
        // slowing down after the lunge
        m_20256_(m_20184_().m_82542_(0.45D, 1D, 0.45D));
        // Re-faces only after beat 20, so the slowdown keeps the dash heading.
        if (vNow > 20F) faceFoe(target);
        if (at(18)) groundCrack(level, m_20182_(), 0.7D);
    }

    // ---- leap --------------------------------------------------------------

    private void leap(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Wind-up until beat 12, then an arc 3.5 high over realTicks(14) to a spot 0.8 from the
        // foe. The hit lands only if the arc completes before LEAP's 30 beats run out.
        if (vNow < 12F) {
            faceFoe(target);
            still();
            if (at(3)) m_5496_(SoundEvents.f_12307_, 1.4F, 0.6F);
            return;
        }
        if (at(12)) {
            Vec3 to = target == null ? m_20182_().m_82549_(facing().m_82490_(5D))
                    : landingNear(target, 0.8D);
            to = openTowards(m_20182_().m_82520_(0D, 1.5D, 0D), to.m_82520_(0D, 1.5D, 0D))
                    .m_82492_(0D, 1.5D, 0D);
            leaping = true;
            leapStart = tick;
            beginArc(to, 3.5D, realTicks(14));
            dustBurst(level, m_20182_(), 0.7D);
            m_5496_(SoundEvents.f_144167_, 1.4F, 0.6F);
        }
        if (leaping) {
            faceFoe(target);
            if (followArc(tick - leapStart)) {
                leaping = false;
                landed = true;
                // on landing both blades strike the ground ahead
                Vec3 mount = ground(bodyPoint(0, 0, 0.9D));
                strikeAround(mount, 2.6D, 1.3F, 0.5D, 0.3D);
                bladesIntoGround(level, mount, 1.8D);
            }
        } else {
            still();
        }
    }

    /** Effects of his blades driven into the ground. */
    private void bladesIntoGround(ServerLevel level, Vec3 at, double reach) {
        groundCrack(level, at, reach);
        dustBurst(level, at, reach * 0.8D);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                24, 0.5D, 0.2D, 0.5D, 0.35D);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_,
                12, 0.4D, 0.1D, 0.4D, 0.2D);
        DivineLightEntity.burst(level, at.m_82520_(0D, 0.1D, 0D), new Vec3(0, 1, 0),
                reach * 1.6D, 0xE4F0FF, 0.2F, 8);
        m_5496_(SoundEvents.f_11668_, 0.6F, 0.5F);
        m_5496_(SoundEvents.f_12600_, 1.2F, 0.6F);
        m_5496_(SoundEvents.f_11913_, 0.5F, 1.3F);
    }

    // ---- throw sequence: hop away -> throw RIGHT -> throw LEFT -------------

    private void throwBlades(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Holds until THROW_LEAP_AT, hops back 3.5 blocks with an arc 4.5 high over realTicks(18),
        // and throws the right blade then the left during the hop.
        if (vNow < THROW_LEAP_AT) {
            faceFoe(target);
            still();
            if (at(2)) m_5496_(SoundEvents.f_11677_, 1F, 0.9F);
            return;
        }
        if (at(THROW_LEAP_AT)) {
            Vec3 awayDir = target == null
                    ? facing().m_82548_()
                    : m_20182_().m_82546_(target.m_20182_()).m_82542_(1D, 0D, 1D);
            // A squared length under 1.0E-4 means the foe stands almost exactly on him.
            // Normalizing would fail there, so he hops backwards from his own facing instead.
            awayDir = awayDir.m_82556_() < 1.0E-4D
                    ? facing().m_82548_() : awayDir.m_82541_();
            Vec3 to = openTowards(m_20182_().m_82520_(0D, 1D, 0D),
                    m_20182_().m_82549_(awayDir.m_82490_(3.5D)).m_82520_(0D, 1D, 0D)).m_82492_(0D, 1D, 0D);
            leaping = true;
            leapStart = tick;
            beginArc(ground(to), 4.5D, realTicks(18));
            dustBurst(level, m_20182_(), 0.8D);
            m_5496_(SoundEvents.f_144167_, 1.4F, 0.7F);
        }
        if (leaping) {
            faceFoe(target);
            if (followArc(tick - leapStart)) {
                leaping = false;
                landed = true;
                dustBurst(level, m_20182_(), 0.7D);
                m_5496_(SoundEvents.f_11916_, 1.2F, 0.6F);
            }
        } else {
            still();
        }
        if (at(THROW_FIRST_AT)) {
            // the first blade leads the foe's movement
            Vec3 aim = target == null
                    ? m_20182_().m_82549_(facing().m_82490_(6D))
                    : target.m_20182_().m_82549_(target.m_20184_().m_82490_(4D));
            throwBlade(level, RIGHT_BLADE, ground(aim));
        }
        if (at(THROW_SECOND_AT)) {
            // the second lands off to a random side of the foe, a little past him
            Vec3 foe = target == null ? m_20182_().m_82549_(facing().m_82490_(6D)) : target.m_20182_();
            Vec3 towardHim = foe.m_82546_(m_20182_()).m_82542_(1D, 0D, 1D);
            Vec3 line = towardHim.m_82556_() < 1.0E-4D
                    ? facing() : towardHim.m_82541_();
            // Perpendicular to the line to the foe, with a coin-flip sign picking left or right.
            Vec3 side = new Vec3(-line.f_82481_, 0D, line.f_82479_)
                    .m_82490_(f_19796_.m_188499_() ? 1D : -1D);
            // Example: with the foe due east, the spot is 5.5 to the north or south and 1.5
            // further east, then clipped by openTowards from the foe.
            Vec3 spot = foe.m_82549_(side.m_82490_(5.5D)).m_82549_(line.m_82490_(1.5D));
            spot = openTowards(foe.m_82520_(0D, 0.5D, 0D), spot.m_82520_(0D, 0.5D, 0D)).m_82492_(0D, 0.5D, 0D);
            throwBlade(level, LEFT_BLADE, ground(spot));
        }
    }

    /**
     * Throws only a blade still in hand. Clearing its bit lets the m_8119_ recall rule hold it out
     * only during THROW, FETCH and PICK_UP.
     */
    private void throwBlade(ServerLevel level, int bit, Vec3 to) {
        if (!holdsBlade(bit)) return;
        Vec3 from = bodyPoint(bit == RIGHT_BLADE ? -0.5D : 0.5D, 1.9D, 0.4D);
        VenomDaoistBladeEntity.throwBlade(level, this, bit, from, to);
        f_19804_.m_135381_(DATA_BLADES, blades() & ~bit);
        m_5496_(SoundEvents.f_12520_, 1.6F, 0.7F);
        m_5496_(SoundEvents.f_12317_, 1.2F, 1.2F);
    }

    /** Called by a thrown blade when it hits. */
    void bladeHits(LivingEntity target, Vec3 toward) {
        // a blade hit ignores the victim's hurt cooldown
        target.f_19802_ = 0;
        // Deals 0.8 × the value of Attributes.f_22281_, with its own knockback values, through the
        // same hurtFoe path as melee.
        hurtFoe(target, (float) m_21133_(Attributes.f_22281_) * 0.8F, toward, 0.4D, 0.1D);
    }

    // ---- fetch -------------------------------------------------------------

    private void fetch(ServerLevel level, @Nullable LivingEntity target) {
        // If both blades are already back, FETCH is replaced at once by the throw-dash, without
        // waiting for its 110 beats.
        if (blades() == BOTH_BLADES) {
            faceFoe(target);
            aimDash(target);
            begin(THROW_DASH);
            return;
        }
        // With no stuck blade in range he stands until FETCH runs out, and finishAction then
        // recalls whatever is still out.
        VenomDaoistBladeEntity nearest = nearestStuckBlade();
        if (nearest == null) {
            still();
            return;
        }
        Vec3 toward = new Vec3(nearest.m_20185_() - m_20185_(), 0D,
                nearest.m_20189_() - m_20189_());
        double gap = toward.m_82553_();
        // Grabs within 1.3 blocks horizontally: ORs the blade's bit into the mask, removes the
        // blade entity and switches to PICK_UP.
        if (gap < 1.3D) {
            // grab:
            f_19804_.m_135381_(DATA_BLADES, blades() | nearest.blade());
            Vec3 at = nearest.m_20182_().m_82520_(0D, 0.6D, 0D);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.2D, 0.4D, 0.2D, 0.2D);
            groundCrack(level, nearest.m_20182_(), 0.6D);
            m_5496_(SoundEvents.f_11677_, 1.2F, 1.4F);
            m_5496_(SoundEvents.f_11993_, 1.0F, 0.8F);
            nearest.m_146870_();
            faceTowards(nearest.m_20182_());
            begin(PICK_UP);
            return;
        }
        // walk straight to it
        faceTowards(nearest.m_20182_());
        // Walks straight at 0.42 × pace per tick, setting velocity directly and stopping the
        // navigator so pathing does not fight it.
        double speed = Math.min(0.42D * pace(), gap);
        Vec3 step = toward.m_82541_().m_82490_(speed);
        m_21573_().m_26573_();
        m_20334_(step.f_82479_, m_20184_().f_82480_, step.f_82481_);
        f_19812_ = true;
        if ((f_19797_ % 3) == 0) {
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1D, m_20189_(), 1, 0.15D, 0D, 0.15D, 0.01D);
        }
    }

    /** The nearest of his stuck blades that is not already in hand. */
    @Nullable
    private VenomDaoistBladeEntity nearestStuckBlade() {
        // Searches 48 blocks sideways and 16 up and down, keeping only his own stuck blades not
        // already held, and compares squared distances.
        VenomDaoistBladeEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (VenomDaoistBladeEntity blade : m_9236_().m_6443_(
                VenomDaoistBladeEntity.class, m_20191_().m_82377_(48D, 16D, 48D),
                b -> b.ownedBy(this) && b.isStuck() && !holdsBlade(b.blade()))) {
            double d = blade.m_20280_(this);
            if (d < bestD) { bestD = d; best = blade; }
        }
        return best;
    }

    /** Removes his thrown blades and puts both back in hand. */
    private void recallBlades() {
        // Removes every blade he owns in the box, stuck or still flying. The mask is then reset to
        // BOTH_BLADES on either side.
        if (m_9236_() instanceof ServerLevel level) {
            for (VenomDaoistBladeEntity blade : level.m_6443_(VenomDaoistBladeEntity.class,
                    m_20191_().m_82377_(64D, 32D, 64D), b -> b.ownedBy(this))) {
                level.m_8767_(ParticleTypes.f_123759_, blade.m_20185_(), blade.m_20186_() + 0.5D,
                        blade.m_20189_(), 6, 0.2D, 0.3D, 0.2D, 0.02D);
                blade.m_146870_();
            }
        }
        f_19804_.m_135381_(DATA_BLADES, BOTH_BLADES);
    }

    // ---- throw-dash: a lunge once both blades are back ---------------------

    private void throwDash(ServerLevel level, @Nullable LivingEntity target) {
        // Aims until beat 6, lunges at 1.2 × pace per tick until 15, and stops pushing within 0.6
        // of the foe. The hit line reaches 2 + lunge ahead, so 3.56 in Form 3.
        if (vNow < 6F) {
            faceFoe(target);
            aimDash(target);
            still();
            if (at(1)) m_5496_(SoundEvents.f_11669_, 0.35F, 2F);
            return;
        }
        if (vNow < 15F) {
            Vec3 from = m_20182_();
            double lunge = 1.2D * pace();
            // stops short once at the foe
            boolean near = target != null && gapTo(target) < 0.6D;
            if (!near) {
                m_20334_(dashDirection.f_82479_ * lunge, m_20184_().f_82480_, dashDirection.f_82481_ * lunge);
                f_19812_ = true;
            } else {
                still();
            }
            m_21573_().m_26573_();
            if (at(6)) {
                m_5496_(SoundEvents.f_12317_, 1.5F, 1.3F);
                m_5496_(SoundEvents.f_12517_, 0.8F, 1.5F);
            }
            Vec3 span = from.m_82520_(0D, 1.2D, 0D);
            strikeLine(span, span.m_82549_(dashDirection.m_82490_(2D + lunge)), 1.2D, 1.1F, 0.6D);
            if ((f_19797_ & 1) == 0) {
                DivineLightEntity.beam(level, span.m_82549_(dashDirection.m_82490_(0.5D)),
                        span.m_82549_(dashDirection.m_82490_(2.4D)), 0xE4F0FF, 0.08F, 4);
            }
            if (at(13)) slashTrail(level, 2.6D, 80D, -20D, true, 1.2D);
            return;
        }
        // slowing down after the lunge
        m_20256_(m_20184_().m_82542_(0.45D, 1D, 0.45D));
        if (at(15)) groundCrack(level, m_20182_(), 0.7D);
        if (vNow > 20F) faceFoe(target);
    }

    // ---- blink: vanish -> reappear by the foe ------------------------------

    private void blink(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Stands for 6 beats while smoke gathers, vanishes at 6, is moved above the foe, and shows
        // again at 13, then hovers facing the foe.
        if (vNow < BLINK_VANISH_AT) {
            faceFoe(target);
            still();
            if (at(1)) {
                Vec3 at = m_20182_().m_82520_(0D, 1.2D, 0D);
                level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.4D, 0.6D, 0.4D, 0.01D);
                m_5496_(SoundEvents.f_11677_, 0.9F, 0.7F);
            }
            return;
        }
        // Hides, turns off gravity and zeroes velocity before the teleport, so he hangs at the new
        // spot instead of carrying old momentum.
        if (at(BLINK_VANISH_AT)) {
            // vanish and move, hidden, to a spot above the foe
            Vec3 at = m_20182_().m_82520_(0D, 1.2D, 0D);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.4D, 0.7D, 0.4D, 0.03D);
            level.m_8767_(ParticleTypes.f_123765_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.3D, 0.6D, 0.3D, 0.05D);
            DivineLightEntity.star(level, at, facing(), 1.6D, 0xE4F0FF, 5);
            m_5496_(SoundEvents.f_11852_, 1.2F, 0.6F);
            setHidden(true);
            m_20242_(true);
            m_20256_(Vec3.f_82478_);
            Vec3 spot = blinkSpot(target);
            m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        }
        // The hover starts while hidden and continues after beat 13, so BLINK_STRIKE begins from
        // mid-air.
        if (isHidden()) hover();
        if (at(BLINK_APPEAR_AT)) appear(level);
        if (vNow > 13F) {
            hover();
            faceFoe(target);
        }
    }

    /**
     * Returns early when already visible, so finishAction, the beat-13 mark and the m_8119_ check
     * can each call it safely.
     */
    private void appear(ServerLevel level) {
        if (!isHidden()) return;
        setHidden(false);
        Vec3 at = m_20182_().m_82520_(0D, 1.2D, 0D);
        DivineLightEntity.burst(level, at, facing(), 2.2D, 0xE4F0FF, 0.3F, 7);
        DivineLightEntity.star(level, at, facing(), 2.0D, 0xE4F0FF, 6);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.4D, 0.5D, 0.4D, 0.06D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.4D, 0.5D, 0.4D, 0.02D);
        m_5496_(SoundEvents.f_12052_, 1.6F, 0.9F);
        m_5496_(SoundEvents.f_11677_, 1.2F, 1.5F);
    }

    /** Where he reappears: above the foe, past him or to either side in
     *  random order, else straight above him; the first spot with room
     *  wins. */
    private Vec3 blinkSpot(@Nullable LivingEntity target) {
        // Without a target he reappears 3 blocks ahead and 2 up.
        if (target == null) return m_20182_().m_82549_(facing().m_82490_(3D)).m_82520_(0D, 2D, 0D);
        Vec3 foe = target.m_20182_();
        Vec3 toward = foe.m_82546_(m_20182_()).m_82542_(1D, 0D, 1D);
        Vec3 line = toward.m_82556_() < 1.0E-4D ? facing() : toward.m_82541_();
        Vec3 side = new Vec3(-line.f_82481_, 0D, line.f_82479_);
        List<Vec3> candidates = new ArrayList<>();
        candidates.add(foe.m_82549_(line.m_82490_(1.8D)).m_82520_(0D, 2.2D, 0D));
        boolean first = f_19796_.m_188499_();
        candidates.add(foe.m_82549_(side.m_82490_(first ? 1.8D : -1.8D)).m_82520_(0D, 2.2D, 0D));
        candidates.add(foe.m_82549_(side.m_82490_(first ? -1.8D : 1.8D)).m_82520_(0D, 2.2D, 0D));
        // For a target 1.8 high the last spot is 2.6 + 0.54 = 3.14 above the foe's feet.
        candidates.add(foe.m_82520_(0D, 2.6D + target.m_20206_() * 0.3D, 0D)); // straight above: the last resort
        // Rotates the first three spots: with offset 2 the order is past the foe, then the first
        // side, then the other side, and straight above stays last. Each side spot is 1.8 from the
        // foe and 2.2 up.
        int offset = f_19796_.m_188503_(3);
        for (int i = 0; i < candidates.size(); i++) {
            Vec3 candidate = candidates.get(i < 3 ? (offset + i) % 3 : i);
            // Places his standing box at the candidate and takes the first spot the level reports
            // as clear.
            if (m_9236_().m_45756_(this, m_6972_(Pose.STANDING).m_20393_(candidate))) return candidate;
        }
        // nowhere clear: stay in place
        return m_20182_();
    }

    // ---- blink-strike: drop onto the foe -----------------------------------

    private void blinkStrike(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Beat 0 fires on the first tick because vPrev starts at -1. The drop is a short 0.6-high
        // arc over realTicks(6) to a spot 0.7 from the foe, grounded before and after openTowards.
        if (at(0)) {
            Vec3 to = target == null
                    ? ground(m_20182_().m_82549_(facing().m_82490_(1.5D)))
                    : landingNear(target, 0.7D);
            to = ground(openTowards(m_20182_().m_82520_(0D, 0.5D, 0D), to.m_82520_(0D, 0.5D, 0D)).m_82492_(0D, 0.5D, 0D));
            leaping = true;
            leapStart = tick;
            beginArc(to, 0.6D, realTicks(6));
            m_5496_(SoundEvents.f_12317_, 1.4F, 1.4F);
        }
        if (leaping) {
            faceFoe(target);
            if (followArc(tick - leapStart)) {
                leaping = false;
                landed = true;
                Vec3 at = ground(bodyPoint(0, 0, 0.9D));
                strikeAround(at, 2.2D, 1.0F, 0.4D, 0.2D);
                groundCrack(level, at, 1D);
                level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                        14, 0.4D, 0.2D, 0.4D, 0.3D);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.5, 0),
                        new Vec3(facing().f_82481_, 0D, -facing().f_82479_),
                        new Vec3(0, 1, 0), Math.toRadians(130D), 1.9D, 0.3F, 0xE4F0FF, 6);
                m_5496_(SoundEvents.f_12316_, 1.5F, 0.8F);
                m_5496_(SoundEvents.f_11668_, 0.3F, 0.9F);
            }
        } else {
            still();
        }
    }

    // ---- the strikes -------------------------------------------------------

    /** One slash: a strike in front of him with a light trail. */
    private void slash(ServerLevel level, double range, double sweep, float force, double fan, boolean rightSide) {
        // The hit is the strike call. The trail is drawn at 85% of the reach, 1.3 up, with pitch
        // varied between 0.85 and 1.05.
        strike(range, sweep, force, 0.25D, 0.05D);
        slashTrail(level, range * 0.85D, sweep, fan, rightSide, 1.3D);
        m_5496_(SoundEvents.f_12317_, 1.5F, 0.85F + f_19796_.m_188501_() * 0.2F);
    }

    /**
     * The slash's edge trail: an arc over the swept angle, its plane
     * tilted sideways by the given angle. Pure visual - the hit itself
     * is nothing but the {@code strike} underneath.
     */
    private void slashTrail(ServerLevel level, double radius, double halfSweep, double fan, boolean rightSide, double height) {
        // left is the horizontal perpendicular (z, 0, -x) of the facing. fanUp is vertical tilted
        // toward left by fan degrees: at fan 40 it is about 0.77 up and 0.64 left. axis is the
        // chosen side made perpendicular to fanUp, and from starts the arc at halfSweep toward
        // that side.
        Vec3 toward = facing();
        Vec3 left = new Vec3(toward.f_82481_, 0D, -toward.f_82479_);
        double half = Math.toRadians(halfSweep);
        double lift = Math.toRadians(fan);
        Vec3 fanUp = new Vec3(0D, Math.cos(lift), 0D).m_82549_(left.m_82490_(Math.sin(lift)));
        Vec3 side = rightSide ? left.m_82548_() : left;
        // the side direction projected into the tilted plane
        Vec3 axis = side.m_82546_(fanUp.m_82490_(side.m_82526_(fanUp))).m_82541_();
        Vec3 from = toward.m_82490_(Math.cos(half)).m_82549_(axis.m_82490_(Math.sin(half)));
        Vec3 plane = rightSide ? fanUp : fanUp.m_82548_();
        // The arc spans 2 × halfSweep: slash passes its sweep of 70 here, so the trail covers 140
        // degrees.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0D, height, 0D).m_82549_(toward.m_82490_(0.3D)),
                plane, from, 2D * half, radius, 0.32F, 0xE4F0FF, 6);
    }

    @Override
    protected boolean hurtFoe(LivingEntity target, float amount, Vec3 toward, double horizontal, double vertical) {
        // his own earlier hit does not shield the victim from the next one
        if (target.f_19802_ > 10 && target.m_21225_() != null
                && target.m_21225_().m_7639_() == this) target.f_19802_ = 0;
        // After a landed hit, sparks appear at 60% of the victim's height, and a player killed by
        // the hit triggers the mourning line.
        boolean ok = super.hurtFoe(target, amount, toward, horizontal, vertical);
        if (ok && m_9236_() instanceof ServerLevel level) {
            Vec3 at = target.m_20182_().m_82520_(0D, target.m_20206_() * 0.6D, 0D);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2D, 0.3D, 0.2D, 0.2D);
        }
        if (ok && target instanceof Player slain && !slain.m_6084_()) mourn(slain);
        return ok;
    }

    // =========================================================
    //  limbs and the turns
    // =========================================================

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Cocoon blows only make effects and lines. After that the turn check runs before arm
        // damage, so a blow at 1 HP turns the form instead of breaking an arm.
        if (isCocoon()) {
            cocoonStruck(source);
            return;
        }
        // Untouchable actions are excluded so blows during RETREAT, RETURN or SHED do not restart
        // the turn.
        if ((getForm() == FIRST || getForm() == SECOND) && m_21223_() <= 1F && !isUntouchableAction(getAction())) {
            beginTurn();
            return;
        }
        // arms only break from blows behind him
        int limbs = breakableArms();
        // Damage from behind accumulates, and any excess over the threshold is dropped when the
        // counter resets. With a threshold of 30, blows of 12, 12 and 10 break an arm on the third
        // and leave 0, not 4.
        if (limbs != 0 && fromBehind(source)) {
            armDamage += amount;
            if (armDamage >= VenomDaoistConfig.armBreakBlow()) {
                armDamage = 0F;
                breakArm(pickArm(limbs, source));
            }
        }
    }

    /** Whether the blow came from behind his body's facing. */
    public boolean fromBehind(DamageSource source) {
        // Uses the blow's source position, else the attacker's position. With neither, or with a
        // point on his own centre, the blow counts as frontal.
        Vec3 strike = source.m_7270_();
        if (strike == null && source.m_7639_() != null) strike = source.m_7639_().m_20182_();
        if (strike == null) return false;
        Vec3 from = new Vec3(strike.f_82479_ - m_20185_(), 0D, strike.f_82481_ - m_20189_());
        if (from.m_82556_() < 1.0E-4D) return false;
        Vec3 front = Vec3.m_82498_(0F, f_20883_);
        // A dot product below -0.17 means the blow comes from more than about 100 degrees off his
        // facing, a rear sector about 160 degrees wide.
        return front.m_82526_(from.m_82541_()) < -0.17D;
    }

    /** Which arm breaks: the lowest remaining one on the struck side,
     *  else the lowest on the other side. */
    private int pickArm(int limbs, DamageSource source) {
        // Side test: a positive dot with the vector 90 degrees left of his body yaw means the
        // struck side is left. Without a source position he defaults to the right side.
        Vec3 from = source.m_7270_();
        boolean leftSide = false;
        if (from != null) {
            Vec3 left = Vec3.m_82498_(0F, f_20883_ - 90F);
            leftSide = left.m_82526_(new Vec3(from.f_82479_ - m_20185_(), 0D, from.f_82481_ - m_20189_())) > 0D;
        }
        int[] sweep = leftSide
                ? new int[]{ARM_LOW_L, ARM_MID_L, ARM_TOP_L, ARM_LOW_R, ARM_MID_R, ARM_TOP_R}
                : new int[]{ARM_LOW_R, ARM_MID_R, ARM_TOP_R, ARM_LOW_L, ARM_MID_L, ARM_TOP_L};
        // Example: Form 1 with ARM_LOW_L already gone and a blow from the left skips bit 1 and
        // returns ARM_MID_L (3).
        for (int index : sweep) if ((limbs & 1 << index) != 0) return index;
        return Integer.numberOfTrailingZeros(limbs);
    }

    private void breakArm(int index) {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        loseArm(level, index, 0.25D);
        // The cost is a fraction of max health and doubles in Form 2: a fraction of 0.1 on 600 max
        // health takes 60 in Form 1 and 120 in Form 2. Health never goes below 1 here.
        float cost = VenomDaoistConfig.armBreakDamage() * (getForm() == SECOND ? 2F : 1F);
        m_21153_(Math.max(1F, m_21223_() - m_21233_() * cost));
        // the last breakable arm always ends the form
        if (breakableArms() == 0) m_21153_(1F);
        bossEvent.m_142711_(m_21223_() / m_21233_());
        m_5496_(SoundEvents.f_12579_, 1.8F, 0.55F);
        if (!firstBreakSaid) {
            firstBreakSaid = true;
            say("message.wukong.venom_daoist.first_break");
        }
        // Breaking the last arm, or a cost that reaches 1 HP, starts the turn instead of the
        // ARM_BREAK stagger.
        if (m_21223_() <= 1F) {
            beginTurn();
            return;
        }
        // Restores gravity and drops arc state so a break mid-leap does not leave him floating.
        m_20242_(false);
        leaping = false;
        begin(ARM_BREAK);
    }

    private void loseArm(ServerLevel level, int index, double blowSpeed) {
        // An arm already gone is skipped, so repeated or overlapping calls never fling a second
        // limb or repeat the effects.
        if (!hasArm(index)) return;
        f_19804_.m_135381_(DATA_ARMS, arms() & ~(1 << index));
        // Example: ARM_MID_L = 3 is odd, so left side; 3 >> 1 = 1 is the mid row, so the socket is
        // at x +0.35, y 1.75.
        boolean rightSide = (index & 1) == 0;
        int row = index >> 1;
        Vec3 socket = bodyPoint(rightSide ? -0.35D : 0.35D, row == 2 ? 1.9D : row == 1 ? 1.75D : 1.6D, -0.3D);
        // The limb flies sideways from its own side and slightly backwards, and is given extra
        // upward speed of 0.3.
        Vec3 blow = Vec3.m_82498_(0F, f_20883_ + (rightSide ? 90F : -90F)).m_82549_(facing().m_82490_(-0.6D)).m_82541_();
        VenomDaoistLimbEntity.fling(level, index, socket.m_82549_(blow.m_82490_(0.5D)),
                blow.m_82490_(blowSpeed).m_82520_(0D, 0.3D, 0D), f_20883_ + (rightSide ? 90F : -90F));
        level.m_8767_(ICHOR, socket.f_82479_, socket.f_82480_, socket.f_82481_, 30, 0.2D, 0.3D, 0.2D, 0D);
        level.m_8767_(ParticleTypes.f_123797_, socket.f_82479_, socket.f_82480_, socket.f_82481_, 10, 0.2D, 0.2D, 0.2D, 0.3D);
        m_5496_(SoundEvents.f_12534_, 1.8F, 0.5F);
        m_5496_(SoundEvents.f_12381_, 1.2F, 0.5F);
        m_5496_(SoundEvents.f_12388_, 1.2F, 0.6F);
    }

    // =========================================================
    //  the turns between forms
    // =========================================================

    /** Starts the turn to the next form: RETREAT from Form 1, SHED from Form 2. */
    private void beginTurn() {
        // Every caller reaches this only in Form 1 or 2. Form 1 retreats; Form 2 sheds.
        m_20242_(false);
        leaping = false;
        LivingEntity target = m_5448_();
        faceFoe(target);
        begin(getForm() == FIRST ? RETREAT : SHED);
    }

    /** Form 1 -> 2: he leaps away from the foe and his low and mid arms
     *  fall off one after the other. */
    private void retreat(ServerLevel level, @Nullable LivingEntity target, int tick) {
        // Holds until beat 12, leaps 7 blocks away from the foe (arc 2.5 high over realTicks(16)),
        // then loses four arms at beats 30, 34, 38 and 42. He stays in Form 1 until RETURN.
        if (vNow < 12F) {
            still();
            faceFoe(target);
        }
        if (at(1)) m_5496_(SoundEvents.f_12579_, 1.8F, 0.5F);
        if (at(3)) say("message.wukong.venom_daoist.flee");
        if (at(12)) {
            Vec3 awayDir = target == null
                    ? facing().m_82548_()
                    : m_20182_().m_82546_(target.m_20182_()).m_82542_(1D, 0D, 1D);
            awayDir = awayDir.m_82556_() < 1.0E-4D
                    ? facing().m_82548_() : awayDir.m_82541_();
            Vec3 to = openTowards(m_20182_().m_82520_(0D, 1D, 0D),
                    m_20182_().m_82549_(awayDir.m_82490_(7D)).m_82520_(0D, 1D, 0D)).m_82492_(0D, 1D, 0D);
            leaping = true;
            leapStart = tick;
            beginArc(to, 2.5D, realTicks(16));
            dustBurst(level, m_20182_(), 0.8D);
            m_5496_(SoundEvents.f_144167_, 1.4F, 0.6F);
        }
        if (leaping) {
            faceFoe(target);
            if (followArc(tick - leapStart)) {
                leaping = false;
                landed = true;
                dustBurst(level, m_20182_(), 1D);
                m_5496_(SoundEvents.f_11916_, 1.2F, 0.6F);
            }
        } else if (vNow >= 12F) {
            still();
            faceFoe(target);
        }
        // Each entry pairs a beat with an arm: low right at 30, low left at 34, mid right at 38,
        // mid left at 42.
        int[] shed = {30, 34, 38, 42};
        int[] limb = {ARM_LOW_R, ARM_LOW_L, ARM_MID_R, ARM_MID_L};
        for (int i = 0; i < shed.length; i++) {
            if (at(shed[i])) loseArm(level, limb[i], 0.18D);
        }
    }

    /** Form 2 begins at full health with only the top arms. */
    private void returning(ServerLevel level, @Nullable LivingEntity target) {
        still();
        faceFoe(target);
        // Fires on the first tick of RETURN. Form 2 keeps Form 1's max health, refilled. Masking
        // to TOP_ARMS clears any lower arm the retreat did not fling.
        if (at(0)) {
            setForm(SECOND);
            f_19804_.m_135381_(DATA_ARMS, arms() & TOP_ARMS);
            armDamage = 0F;
            m_21153_(m_21233_());
            bossEvent.m_142711_(1F);
        }
        if (at(2)) say("message.wukong.venom_daoist.return_1");
        if (at(18)) say("message.wukong.venom_daoist.return_2");
        if (at(34)) {
            say("message.wukong.venom_daoist.return_3");
            m_5496_(SoundEvents.f_11669_, 0.4F, 1.7F);
            m_5496_(SoundEvents.f_12308_, 1.4F, 0.6F);
        }
    }

    /** Form 2 -> 3: the remaining arms fall and Form 3 begins at full health. */
    private void shed(ServerLevel level, @Nullable LivingEntity target) {
        // Timeline: lines at beats 4 and 16, right arms at 24, left arms at 28, Form 3 at 40, last
        // line at 54. loseArm skips missing arms, so in practice only the top pair falls.
        still();
        faceFoe(target);
        if (at(1)) m_5496_(SoundEvents.f_12579_, 1.8F, 0.5F);
        if (at(4)) say("message.wukong.venom_daoist.shed_1");
        if (at(16)) {
            say("message.wukong.venom_daoist.shed_2");
            m_5496_(SoundEvents.f_12308_, 1.6F, 0.5F);
        }
        // the right arms go, then the left
        if (at(24)) {
            loseArm(level, ARM_TOP_R, 0.35D);
            loseArm(level, ARM_MID_R, 0.35D);
            loseArm(level, ARM_LOW_R, 0.35D);
        }
        if (at(28)) {
            loseArm(level, ARM_TOP_L, 0.35D);
            loseArm(level, ARM_MID_L, 0.35D);
            loseArm(level, ARM_LOW_L, 0.35D);
        }
        // pace() stays 1 during SHED even after the form becomes THIRD. Beats 40 and 54 are
        // therefore real ticks, and SHED's length of 70 was fixed at begin while he was still in
        // Form 2.
        if (at(40)) {
            setForm(THIRD);
            f_19804_.m_135381_(DATA_ARMS, 0);
            m_21153_(m_21233_());
            bossEvent.m_142711_(1F);
            say("message.wukong.venom_daoist.shed_3");
        }
        if (at(54)) {
            say("message.wukong.venom_daoist.shed_4");
            m_5496_(SoundEvents.f_11669_, 0.4F, 1.8F);
        }
    }

    // =========================================================
    //  spoken lines
    // =========================================================

    /** A line while he recovers, on its own cooldown. */
    private void recoveryCue() {
        // At most one cue per 140 ticks. Form 3 picks from six lines, earlier forms from two.
        if (nextCue > 0) return;
        nextCue = 140;
        if (getForm() == THIRD) {
            String[] lines = {"third_water", "third_two", "third_iron",
                    "third_red", "third_head", "third_distracted"};
            say("message.wukong.venom_daoist." + lines[f_19796_.m_188503_(lines.length)]);
            return;
        }
        say(f_19796_.m_188499_() ? "message.wukong.venom_daoist.cue_swift" : "message.wukong.venom_daoist.cue_white");
    }

    /** Sometimes a line when a move starts, picked by form. */
    private void battleLine() {
        // One chance in three, and only with the 260-tick cooldown expired. The cooldown starts
        // only when a line is actually spoken.
        if (nextBattleLine > 0 || f_19796_.m_188503_(3) != 0) return;
        nextBattleLine = 260;
        String[] lines = switch (getForm()) {
            case FIRST -> new String[]{"battle_good", "battle_not_what", "battle_general", "battle_orders"};
            case SECOND -> new String[]{"battle_poison", "battle_not_what", "battle_good"};
            default -> new String[]{"third_water", "third_two",
                    "third_iron", "third_red", "third_head", "third_distracted"};
        };
        say("message.wukong.venom_daoist." + lines[f_19796_.m_188503_(lines.length)]);
    }

    private void cocoonStruck(DamageSource source) {
        if (m_9236_() instanceof ServerLevel level) {
            // Silk appears at shell height, moved 0.9 blocks toward the blow's horizontal
            // direction when the blow has a position.
            Vec3 at = m_20182_().m_82520_(0D, 2.85D, 0D);
            Vec3 strike = source.m_7270_();
            if (strike != null) {
                Vec3 toward = new Vec3(strike.f_82479_ - m_20185_(), 0D, strike.f_82481_ - m_20189_());
                if (toward.m_82556_() > 1.0E-4D) at = at.m_82549_(toward.m_82541_().m_82490_(0.9D));
            }
            level.m_8767_(SILK, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.3D, 0.4D, 0.3D, 0.1D);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2D, 0.3D, 0.2D, 0.3D);
        }
        // The first hit always speaks. After that a random line at most once per interval: 70
        // ticks after the first, then 90 after each following one.
        if (!cocoonStruck) {
            cocoonStruck = true;
            nextCocoonLine = f_19797_ + 70;
            say("message.wukong.venom_daoist.cocoon_stink");
        } else if (f_19797_ >= nextCocoonLine) {
            nextCocoonLine = f_19797_ + 90;
            String[] lines = {"cocoon_egg", "cocoon_brothers", "cocoon_ascend", "cocoon_know"};
            say("message.wukong.venom_daoist." + lines[f_19796_.m_188503_(lines.length)]);
        }
    }

    private void mourn(Player player) {
        // Compares by identity, so the line is said once per dead player until a different player
        // dies. The death of a mourned player is also caught each tick in m_8119_.
        if (mourned == player) return;
        mourned = player;
        say(getForm() == THIRD ? "message.wukong.venom_daoist.won_third" : "message.wukong.venom_daoist.won_first");
    }

    // =========================================================
    //  tick + client
    // =========================================================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only spawns particles; everything below is server logic.
        if (m_9236_().f_46443_) {
            clientTick();
            return;
        }
        if (isCocoon()) {
            // Horizontal motion is zeroed each tick so the cocoon cannot be shoved or slid, while
            // vertical speed stays so it can still fall.
            m_20334_(0D, m_20184_().f_82480_, 0D);
            if (!barNamedCocoon) {
                barNamedCocoon = true;
                bossEvent.m_6456_(Component.m_237115_("entity.wukong.venom_daoist.cocoon"));
            }
            // Waits 20 ticks after spawning, then speaks once when a player is within 24 blocks.
            if (!cocoonSpoke && f_19797_ > 20 && m_9236_().m_45930_(this, 24D) != null) {
                cocoonSpoke = true;
                say("message.wukong.venom_daoist.cocoon_waiting");
            }
            // Emerges only when idle: with cocoon health 200 the burst begins once health is at or
            // below 60. EMERGE then runs BURST_AT ticks before Form 1 starts.
            if (getAction() == COCOON && m_21223_() <= m_21233_() * COCOON_BURSTS_AT) beginEmerge();
        } else if (barNamedCocoon) {
            barNamedCocoon = false;
            bossEvent.m_6456_(m_5446_());
        }
        LivingEntity target = m_5448_();
        if (target instanceof Player slain && !slain.m_6084_()) mourn(slain);
        // thrown blades only stay out during the throw and the fetch
        int living = getAction();
        // Enforces that blades are only out during THROW, FETCH and PICK_UP. Any other action,
        // including an interrupting ARM_BREAK or turn, recalls them on the next tick.
        if (blades() != BOTH_BLADES && living != THROW && living != FETCH && living != PICK_UP) recallBlades();
        // hidden only while blinking
        if (isHidden() && living != BLINK && m_9236_() instanceof ServerLevel hiddenLevel) appear(hiddenLevel);
    }

    /**
     * Runs only for a living entity. The cocoon drifts green glow on about one tick in four;
     * standing forms drip ichor.
     */
    private void clientTick() {
        if (!m_6084_()) return;
        if (isCocoon()) {
            if (f_19796_.m_188503_(4) == 0) {
                m_9236_().m_7106_(GREEN_GLOW,
                        m_20185_() + f_19796_.m_188583_() * 0.35D,
                        m_20186_() + 1.2D + f_19796_.m_188500_() * 0.5D,
                        m_20189_() + f_19796_.m_188583_() * 0.35D, 0D, -0.01D, 0D);
            }
            return;
        }
        // ichor drips from the broken arms
        int lost = Integer.bitCount(ALL_ARMS & ~arms());
        // The chance grows with lost arms, 1 in max(2, 10 - 2 × lost): one lost arm gives 1 in 8,
        // four give 1 in 2, five or more stay at 1 in 2. Form 3 never drips.
        if (lost > 0 && getForm() != THIRD && f_19796_.m_188503_(Math.max(2, 10 - lost * 2)) == 0) {
            Vec3 at = bodyPoint((f_19796_.m_188499_() ? 1D : -1D) * 0.35D, 1.6D + f_19796_.m_188500_() * 0.3D, -0.35D);
            m_9236_().m_7106_(ICHOR, at.f_82479_, at.f_82480_, at.f_82481_, 0D, -0.02D, 0D);
        }
    }

    // =========================================================
    //  damage, sounds, death
    // =========================================================

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // before Form 3 only damage that bypasses invulnerability can kill him
        boolean cliff = getForm() != THIRD && !source.m_269533_(DamageTypeTags.f_268738_);
        // The floor is applied after the parent has taken the damage: health 5 hit for 20 ends at
        // 1, not 0, unless the damage carries the checked tag or he is in Form 3.
        super.m_6475_(source, amount);
        if (cliff && m_21223_() < 1F) m_21153_(1F);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // The cocoon uses its own hurt sound and has no ambient sound; the standing forms use the
        // other sounds and a slightly varied pitch.
        return isCocoon() ? SoundEvents.f_12641_ : SoundEvents.f_12579_;
    }

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        return isCocoon() ? null : SoundEvents.f_12307_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    @Override
    public float m_6100_() {
        return isCocoon() ? 0.6F : 0.6F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() { return 220; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12435_, 0.3F, 0.7F);
        super.m_7355_(pos, state);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The defeat line is server-only and only in Form 3, the form whose death drops the relic.
        if (!m_9236_().f_46443_ && dropsRelicNow()) say("message.wukong.venom_daoist.defeated");
        super.m_6667_(source);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Limbs are removed by type alone within 64 blocks sideways and 32 vertically; blades are
        // filtered to his own.
        for (VenomDaoistLimbEntity limb : level.m_45976_(VenomDaoistLimbEntity.class,
                m_20191_().m_82377_(64D, 32D, 64D))) {
            limb.m_146870_();
        }
        for (VenomDaoistBladeEntity blade : level.m_6443_(VenomDaoistBladeEntity.class,
                m_20191_().m_82377_(64D, 32D, 64D), b -> b.ownedBy(this))) {
            blade.m_146870_();
        }
    }

    /**
     * Distance between body edges, assuming both widths are measured across the centre: distance 2
     * with widths 1.0 and 0.6 gives 1.2.
     */
    private double gapTo(LivingEntity target) {
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5D;
    }

    /** Moves a point onto solid ground a few blocks above or below it,
     *  or keeps it if none is found. */
    private Vec3 ground(Vec3 at) {
        // Starts at the higher of the point and his own feet, then tests foot levels from 2 above
        // down to 4 below. It takes the first level with solid collision underneath and an empty
        // space at the feet. Example: base y 64 checks feet at 66 down to 60.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, m_20186_()), at.f_82481_);
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    // =========================================================
    //  persistence
    // =========================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        // Form, action and health are left to the parent's save. Blades and hidden are not saved,
        // because loading resets both.
        super.m_7380_(tag);
        tag.m_128405_("Arms", arms());
        tag.m_128350_("ArmDamage", armDamage);
        tag.m_128379_("FirstBreakSaid", firstBreakSaid);
        tag.m_128379_("CocoonSpoke", cocoonSpoke);
        tag.m_128379_("CocoonStruck", cocoonStruck);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save without Arms keeps the ALL_ARMS default. Blades reset to both in hand; any blade
        // entities still out are cleared by the recall rule on the next tick.
        if (tag.m_128441_("Arms")) f_19804_.m_135381_(DATA_ARMS, tag.m_128451_("Arms"));
        armDamage = tag.m_128457_("ArmDamage");
        firstBreakSaid = tag.m_128471_("FirstBreakSaid");
        cocoonSpoke = tag.m_128471_("CocoonSpoke");
        cocoonStruck = tag.m_128471_("CocoonStruck");
        barNamedCocoon = false; // the next tick renames the bar
        f_19804_.m_135381_(DATA_BLADES, BOTH_BLADES);
        setHidden(false);
    }

    public Component barName() {
        return bossEvent.m_18861_();
    }
}

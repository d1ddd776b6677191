/*
 * Runs a large boss fight. At each idle decision it picks a weighted attack by its distance to the
 * foe, then plays that attack as a chain of timed actions: whileActing handles every tick, and
 * finishAction either starts the next phase or calls a rest. Leaps, boulder throws, pounce-grabs,
 * dives and the knuckles-roar-flurry run are all built from the arc, facing and strike helpers of
 * ChapterBossEntity. Once enraged, a timer in tickCooldowns and both roars call falling rocks down
 * around the foe. Heavy blows build poise that can break many attacks into a stagger, and a
 * grabbed victim is held only while a grab action runs.
 */
package com.elneren.wukong.boss.madtiger;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MadTigerEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.4F;
    public static final float HEIGHT = 4.2F;

    /**
     * Action ids start at 1 because startMove treats getAction() == 0 as idle and canStagger lists
     * 0 beside the attacks. Each id also indexes LENGTH for its duration in ticks.
     */
    public static final int LEAP_WIND = 1, LEAP_RISE = 2, LEAP_HANG = 3, LEAP_FALL = 4,
            LEAP_SLAM = 5, DOUBLE_CLAW = 6, TRIPLE_CLAW = 7, KICK_COMBO = 8,
            BOULDER_GRAB = 9, BOULDER_RISE = 10, BOULDER_HANG = 11, BOULDER_FALL = 12,
            BOULDER_SLAM = 13, POUNCE_LEAP = 14, POUNCE_REACH = 15, GRAB_HOLD = 16,
            GRAB_THROW = 17, POUNCE_MISS = 18, DIVE_CROUCH = 19, DIVE_AIR = 20,
            DIVE_SLAM = 21, ECHO_ROAR = 22, KNUCKLES = 23, SHORT_ROAR = 24,
            FLURRY = 25, STAGGER = 26;
    /**
     * One more than the highest id, so LENGTH can be indexed directly by action id; slot 0 is
     * never filled and stays zero.
     */
    public static final int ACTION_COUNT = 27;
    public static final int[] LENGTH = new int[ACTION_COUNT];
    /**
     * Ticks within DOUBLE_CLAW on which a swing lands; clawCombo also derives its wind-up and step
     * windows from these values.
     */
    public static final int[] DOUBLE_TICKS = {12, 26};
    /**
     * In TRIPLE_CLAW the entry at index 2 is the two-claw finisher, and the first two alternate
     * exactly as in the double.
     */
    public static final int[] TRIPLE_TICKS = {8, 15, 33};
    /**
     * Ticks within FLURRY: the first four are alternating swipes and the fifth, at 46, is the
     * closing ground smash.
     */
    public static final int[] FLURRY_TICKS = {8, 15, 22, 30, 46};
    /**
     * Ticks within KICK_COMBO: the stomp lands at 10, a hop leaves at 16 and lands at 27, the
     * swipe comes at 38 and a second hop lands in a slam at 50. ROAR_AT and SHORT_ROAR_AT are the
     * shout tick of each roar. From BOULDER_UP onward, holdsBoulder reports the rock as lifted.
     */
    public static final int KICK_STOMP = 10, KICK_JUMP = 16, KICK_LAND = 27,
            KICK_SWIPE = 38, KICK_SLAM = 50, ROAR_AT = 26, SHORT_ROAR_AT = 6,
            BOULDER_UP = 12;

    /**
     * The nine actions that open a chain; they are the same ids that chooseMove weighs.
     */
    public static final int[] MOVES = {LEAP_WIND, DOUBLE_CLAW, TRIPLE_CLAW, KICK_COMBO,
            BOULDER_GRAB, POUNCE_LEAP, DIVE_CROUCH, ECHO_ROAR, KNUCKLES};

    /**
     * Threshold passed to crossed in checkPhases, together with index 1, to set off the phase
     * roar.
     */
    public static final float TURNING_POINT = 2F / 3F;
    /**
     * Value passed as the same argument to every claw and kick trail drawn with
     * DivineLightEntity.arc.
     */
    public static final int CLAW_TRAIL = 0xFFE2B0;

    /**
     * Default states of two blocks, used only to texture debris particles: ROCK for both the lift
     * and the shatter, STONE only for the shatter.
     */
    private static final BlockState ROCK = Blocks.f_50122_.m_49966_();
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();

    /**
     * Last chosen move. It is removed from the next roll, so the same attack is never drawn twice
     * in a row; -1 means nothing has been chosen yet.
     */
    private int lastMove = -1;
    /**
     * Moves started since the last long rest; breather resets it once it reaches three.
     */
    private int movesSinceBreather;
    /**
     * Recent damage taken. Each blow adds its amount in reactToBlow, and it drains by 0.4 per
     * tick, so a full 60 takes 150 ticks to clear.
     */
    private float poise;
    /**
     * Set on the first decision. While it is false, a foe more than 4 blocks away draws the
     * opening leap. It is saved to NBT so a reload does not replay the opening.
     */
    private boolean opened;
    /**
     * Ticks until the next enraged rock fall. It starts at 140, and the phase roar pushes it to
     * 160.
     */
    private int rockTimer = 140;
    /**
     * Ground point that the leap or boulder rise aims over; it is written in finishAction at the
     * moment the rise begins.
     */
    private Vec3 leapTo = Vec3.f_82478_;
    /**
     * Entity held by the grab. Only POUNCE_REACH sets it and release clears it, and the tick
     * override drops it whenever no grab action is running.
     */
    @Nullable
    private LivingEntity grabbed;
    /**
     * Set during LEAP_SLAM when the slam should flow straight into TRIPLE_CLAW. Each leap landing
     * and each stagger clear it.
     */
    private boolean chainTriple;

    public MadTigerEntity(EntityType<? extends MadTigerEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.5F);
        f_21364_ = 140;
    }

    static {
        // Durations in ticks per action id. A full leap runs 14+14+12+4+34 = 78 ticks unless the
        // slam chains early into the triple.
        LENGTH[LEAP_WIND] = 14; LENGTH[LEAP_RISE] = 14; LENGTH[LEAP_HANG] = 12;
        LENGTH[LEAP_FALL] = 4; LENGTH[LEAP_SLAM] = 34; LENGTH[DOUBLE_CLAW] = 46;
        LENGTH[TRIPLE_CLAW] = 60; LENGTH[KICK_COMBO] = 78; LENGTH[BOULDER_GRAB] = 30;
        LENGTH[BOULDER_RISE] = 14; LENGTH[BOULDER_HANG] = 12; LENGTH[BOULDER_FALL] = 4;
        LENGTH[BOULDER_SLAM] = 38; LENGTH[POUNCE_LEAP] = 16; LENGTH[POUNCE_REACH] = 10;
        LENGTH[GRAB_HOLD] = 44; LENGTH[GRAB_THROW] = 30; LENGTH[POUNCE_MISS] = 26;
        LENGTH[DIVE_CROUCH] = 12; LENGTH[DIVE_AIR] = 18; LENGTH[DIVE_SLAM] = 40;
        LENGTH[ECHO_ROAR] = 66; LENGTH[KNUCKLES] = 30; LENGTH[SHORT_ROAR] = 28;
        LENGTH[FLURRY] = 66; LENGTH[STAGGER] = 30;
    }

    /**
     * Builds on the standard monster attributes. The 320 and 15 entries are the health and damage
     * defaults, while configuredHealth and configuredDamage supply MadTigerConfig values to the
     * base class.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 320.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override protected double configuredHealth() { return MadTigerConfig.health(); }
    @Override protected double configuredDamage() { return MadTigerConfig.damage(); }
    @Override protected double keepDistance() { return 3.0D; }
    @Override protected double walkSpeed() { return 1.05D; }
    @Override protected double runSpeed() { return 1.50D; }

    /**
     * Enraged after an odd number of completed phases: phasesDone of 1 gives true and 2 gives
     * false.
     */
    public boolean isEnraged() {
        return (phasesDone & 1) != 0;
    }

    /**
     * True from tick 12 of BOULDER_GRAB through the rise, hang and fall. The rock has already
     * shattered when BOULDER_SLAM starts, so it returns false from then on.
     */
    public boolean holdsBoulder() {
        int action = getAction();
        return action == BOULDER_GRAB && actionAge(0) >= BOULDER_UP
                || action == BOULDER_RISE || action == BOULDER_HANG || action == BOULDER_FALL;
    }

    @Nullable
    public LivingEntity grabbed() {
        return grabbed;
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains every tick in every phase. The rock rain below runs only when enraged, on
        // the server, with a target.
        poise = Math.max(0, poise - 0.4F);
        if (!isEnraged() || m_5448_() == null || !(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (--rockTimer <= 0) {
            // The next fall comes after 110 to 179 ticks.
            rockTimer = 110 + f_19796_.m_188503_(70);
            LivingEntity target = m_5448_();
            // Two or three rocks per fall.
            int count = 2 + f_19796_.m_188503_(2);
            for (int i = 0; i < count; i++) {
                // The first rock lands within 1.5 blocks of the target and the others 1.5 to 5
                // blocks out. Each waits 6 ticks longer than the one before: 16, 22 and 28.
                Vec3 spot = target.m_20182_().m_82549_(randomFlat().m_82490_(
                        i == 0 ? f_19796_.m_188500_() * 1.5D : 1.5D + f_19796_.m_188500_() * 3.5D));
                dropRock(level, spot, 16 + i * 6);
            }
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // When the threshold is crossed, the boss faces the foe and starts the long roar at once.
        // lastMove is set so the next roll skips another ECHO_ROAR, and rockTimer is pushed to 160
        // so the ambient rocks hold off while the roar drops its own.
        if (crossed(TURNING_POINT, 1)) {
            faceFoe(target);
            lastMove = ECHO_ROAR;
            start(ECHO_ROAR, LENGTH[ECHO_ROAR]);
            rockTimer = 160;
            tellNearby("message.wukong.mad_tiger.roars", ChatFormatting.GOLD);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gapTo measures between hitbox edges, not between centres.
        double gap = gapTo(target);
        // The very first decision leaps in if the foe is more than 4 blocks away; opened is set on
        // both paths, so this can happen only once.
        if (!opened && gap > 4.0D) {
            opened = true;
            return startMove(LEAP_WIND);
        }
        opened = true;
        boolean enraged = isEnraged();

        // Each option is {move id, weight}. Zero weights are removed below, so the enraged-only
        // entries disappear while the boss is calm.
        List<int[]> options = new ArrayList<>();
        // Close range, under 3.2 blocks, favours the claw combos and the kick combo.
        if (gap < 3.2D) {
            add(options, DOUBLE_CLAW, 3);
            add(options, TRIPLE_CLAW, 3);
            add(options, KICK_COMBO, 2);
            add(options, KNUCKLES, enraged ? 2 : 0);
            add(options, ECHO_ROAR, enraged ? 1 : 0);
        } else if (gap < 9.0D) {
            add(options, POUNCE_LEAP, 3);
            add(options, DIVE_CROUCH, 2);
            add(options, BOULDER_GRAB, 2);
            add(options, LEAP_WIND, gap > 5.0D ? 2 : 0);
            add(options, ECHO_ROAR, enraged ? 1 : 0);
            // Clearing the list makes total zero, so the method returns false and the boss picks
            // nothing on this decision.
            if (gap < 5.0D && f_19796_.m_188503_(3) == 0) {
                options.clear();  // sometimes it waits close by
            }
        } else {
            // Beyond 9 blocks it closes the distance mostly with leaps and boulder throws.
            add(options, LEAP_WIND, 3);
            add(options, BOULDER_GRAB, 3);
            add(options, POUNCE_LEAP, 1);
        }
        // Drops the previous move and every zero-weight entry; an empty result reaches the total
        // == 0 exit.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);

        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. Example: gap 2, not enraged, last move DOUBLE_CLAW leaves TRIPLE_CLAW 3
        // and KICK_COMBO 2 for a total of 5. A roll of 0–2 picks the triple and 3–4 the kick
        // combo.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Refuses while another action runs or off the server. It records lastMove and counts
        // toward movesSinceBreather, so a move from any caller is skipped on the next roll and
        // counts toward the long rest.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        start(move, LENGTH[move]);
        return true;
    }

    public void holdMoves(int ticks) {
        // Raises moveCooldown to at least ticks and never shortens a longer wait already set.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // Called as each chain ends. Once three or more moves have run, the boss takes a 30-tick
        // rest and the count resets; otherwise it rests 10 to 19 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(30);   // a longer rest after a run of moves
        } else {
            rest(10 + f_19796_.m_188503_(10));
        }
    }

    // ---- the actions ----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Runs on each tick of the current action, with t counting up inside it. The airborne
        // phases only follow arcs planned by finishAction or by the move itself.
        switch (action) {
            // Wind-ups stand still and track the foe, with a growl at tick 4 and dust every third
            // tick after tick 6.
            case LEAP_WIND, DIVE_CROUCH -> {
                still();
                faceFoe(target);
                if (t == 4) {
                    m_5496_(SoundEvents.f_12285_, 1.6F, 0.6F);
                }
                if (t > 6 && t % 3 == 0) {
                    dustBurst(level, m_20182_(), 1.0D);
                }
            }
            case LEAP_RISE, BOULDER_RISE -> {
                followArc(t);
                faceFoe(target);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5D, m_20189_(),
                            3, 0.5D, 0.3D, 0.5D, 0.01D);
                }
            }
            case LEAP_HANG, BOULDER_HANG -> {
                hover();
                faceFoe(target);
                // drift onto the spot while hanging
                if (target != null) {
                    Vec3 over = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
                    // Aims for a point 1.2 blocks short of the foe horizontally, moving at most
                    // 0.2 per tick and stopping once within 0.2 of it. For example, 3.0 blocks
                    // away gives want 1.8 and a 0.2 step, while 1.35 away gives 0.15 and no step.
                    double want = over.m_82553_() - 1.2D;
                    if (want > 0.2D) {
                        Vec3 step = over.m_82541_().m_82490_(Math.min(0.2D, want));
                        m_6034_(m_20185_() + step.f_82479_, m_20186_(), m_20189_() + step.f_82481_);
                    }
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_12363_, 1.2F, 1.1F);
                }
            }
            case LEAP_FALL, BOULDER_FALL -> followArc(t);
            case LEAP_SLAM -> {
                still();
                // At tick 14 of the slam, with the foe within 4 blocks, a coin flip sets
                // actionTicks to 1 and chainTriple. finishAction for LEAP_SLAM then starts
                // TRIPLE_CLAW instead of a breather.
                if (t == 14 && target != null && gapTo(target) < 4.0D && f_19796_.m_188499_()) {
                    actionTicks = 1;
                    chainTriple = true;
                }
            }
            case DOUBLE_CLAW -> clawCombo(level, target, t, DOUBLE_TICKS);
            case TRIPLE_CLAW -> clawCombo(level, target, t, TRIPLE_TICKS);
            case KICK_COMBO -> kickCombo(level, target, t);
            case BOULDER_GRAB -> {
                still();
                faceFoe(target);
                // Two ground cracks while the hands dig in. At BOULDER_UP the rock comes up with
                // debris, and holdsBoulder turns true from that same tick.
                if (t == 6 || t == 9) {
                    Vec3 hands = bodyPoint(0, 0, 1.9D);
                    groundCrack(level, hands, 1.2D);
                    m_5496_(SoundEvents.f_144206_, 1.6F, 0.6F);
                }
                if (t == BOULDER_UP) {
                    Vec3 hands = bodyPoint(0, 0, 1.9D);
                    dustBurst(level, hands, 2.0D);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ROCK),
                            hands.f_82479_, hands.f_82480_ + 0.6D, hands.f_82481_, 40, 0.8D, 0.5D, 0.8D, 0.2D);
                    m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_12363_, 1.4F, 0.8F);
                }
            }
            case BOULDER_SLAM, GRAB_THROW, POUNCE_MISS, DIVE_SLAM, STAGGER -> {
                // Recovery poses share this case. A stagger slides back 0.18 per tick for its
                // first six ticks, and GRAB_THROW also carries the victim through grabThrow.
                if (action == STAGGER && t < 6) {
                    stepForward(-0.18D);
                } else {
                    still();
                }
                if (action == GRAB_THROW) {
                    grabThrow(level, t);
                }
            }
            case POUNCE_LEAP -> {
                // Three ticks of crouch come first. At tick 3 the arc is planned toward a point
                // 1.4 blocks from the foe, dropped onto ground when any is found, with 16 - 4 = 12
                // ticks of flight.
                if (t < 3) {
                    still();
                    faceFoe(target);
                    break;
                }
                if (t == 3) {
                    Vec3 landing = landingNear(target, 1.4D);
                    Vec3 ground = groundAt(landing);
                    Vec3 spot = ground != null ? ground : landing;
                    // openTowards gets both ends raised one block, and its result is lowered by
                    // the same block so the returned point stays at ground level.
                    beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), spot.m_82520_(0, 1.0D, 0))
                            .m_82492_(0, 1.0D, 0), 2.2D, LENGTH[POUNCE_LEAP] - 4);
                    dustBurst(level, m_20182_(), 1.4D);
                    m_5496_(SoundEvents.f_12285_, 1.6F, 0.7F);
                }
                // Passes ticks since take-off, so the arc starts from its first point on tick 3.
                followArc(t - 3);
                faceFoe(target);
            }
            case POUNCE_REACH -> {
                still();
                // catchFoe runs once, on the first tick. A catch sets actionTicks to 1, and
                // finishAction then picks GRAB_HOLD when grabbed is set and POUNCE_MISS otherwise.
                if (t == 1) {
                    grabbed = catchFoe(target);
                    if (grabbed != null) {
                        m_5496_(SoundEvents.f_12363_, 1.6F, 1.0F);
                        actionTicks = 1;
                    }
                }
            }
            case GRAB_HOLD -> grabHold(level, t);
            case DIVE_AIR -> {
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1.5D, m_20189_(),
                            2, 0.5D, 0.5D, 0.5D, 0.01D);
                }
            }
            // ECHO_ROAR shouts at tick 26 and drops 10 rocks, one every 3 ticks. SHORT_ROAR shouts
            // at tick 6 and drops 5, one every 4 ticks, with a weaker shock of 0.6.
            case ECHO_ROAR -> roar(level, target, t, ROAR_AT, 10, 3, 1.0F);
            case SHORT_ROAR -> roar(level, target, t, SHORT_ROAR_AT, 5, 4, 0.6F);
            case KNUCKLES -> {
                still();
                faceFoe(target);
                // Three knuckle cracks at ticks 8, 15 and 22, each pitched slightly higher: 0.68,
                // 0.75 and 0.82.
                if (t == 8 || t == 15 || t == 22) {
                    m_5496_(SoundEvents.f_11708_, 1.6F, 0.6F + t * 0.01F);
                    m_5496_(SoundEvents.f_12383_, 1.4F, 0.5F);
                    Vec3 hands = bodyPoint(0, 2.4D, 1.0D);
                    level.m_8767_(ParticleTypes.f_123797_, hands.f_82479_, hands.f_82480_, hands.f_82481_,
                            6, 0.3D, 0.3D, 0.3D, 0.1D);
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_12280_, 1.4F, 0.6F);
                }
            }
            case FLURRY -> flurry(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Called when an action's time runs out. Multi-phase moves start their next phase here;
        // single-phase moves fall to the default branch and rest.
        switch (action) {
            case LEAP_WIND, BOULDER_GRAB -> {
                // The landing point 1.6 blocks from the foe is kept in leapTo. The rise arcs
                // toward 6 blocks above it over 14 - 1 = 13 ticks, and the boulder takes the same
                // rise-hang-fall path.
                Vec3 landing = landingNear(target, 1.6D);
                Vec3 ground = groundAt(landing);
                leapTo = ground != null ? ground : landing;
                Vec3 up = openTowards(m_20182_().m_82520_(0, 1.0D, 0),
                        leapTo.m_82520_(0, 6.0D, 0)).m_82492_(0, 1.0D, 0);
                int rise = action == LEAP_WIND ? LEAP_RISE : BOULDER_RISE;
                start(rise, LENGTH[rise]);
                beginArc(up, 1.5D, LENGTH[rise] - 1);
                dustBurst(level, m_20182_(), 2.0D);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            }
            case LEAP_RISE, BOULDER_RISE -> {
                // Places the boss at the arc's end point before the hang begins.
                followArc(arcTicks() - 1);
                int hang = action == LEAP_RISE ? LEAP_HANG : BOULDER_HANG;
                start(hang, LENGTH[hang]);
                hover();
            }
            case LEAP_HANG, BOULDER_HANG -> {
                // The fall aims at a fresh point near the foe, or straight down with no foe.
                // Without ground, the target height is capped at the boss's own height so the
                // 3-tick fall never climbs.
                Vec3 at = target != null ? landingNear(target, 1.4D) : m_20182_();
                Vec3 ground = groundAt(at);
                Vec3 spot = ground != null ? ground : new Vec3(at.f_82479_, Math.min(at.f_82480_, m_20186_()), at.f_82481_);
                int fall = action == LEAP_HANG ? LEAP_FALL : BOULDER_FALL;
                start(fall, LENGTH[fall]);
                beginArc(openTowards(m_20182_().m_82520_(0, 0.5D, 0), spot.m_82520_(0, 0.5D, 0))
                        .m_82492_(0, 0.5D, 0), 0.0D, LENGTH[fall] - 1);
            }
            case LEAP_FALL -> {
                // On landing, gravity is switched back on and a 3.2-radius smash hits. chainTriple
                // is reset, so only the slam that follows can set it.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 point = bodyPoint(0, 0, 1.8D);
                smash(level, point, 3.2D, 1.4F, 0.7D, 0.4D);
                chainTriple = false;
                start(LEAP_SLAM, LENGTH[LEAP_SLAM]);
            }
            case BOULDER_FALL -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                boulderShatters(level);
                start(BOULDER_SLAM, LENGTH[BOULDER_SLAM]);
            }
            case POUNCE_LEAP -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                dustBurst(level, m_20182_(), 1.6D);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                start(POUNCE_REACH, LENGTH[POUNCE_REACH]);
            }
            case POUNCE_REACH -> {
                // A catch leads to the hold; an empty reach leads to the miss recovery.
                if (grabbed != null) {
                    start(GRAB_HOLD, LENGTH[GRAB_HOLD]);
                } else {
                    start(POUNCE_MISS, LENGTH[POUNCE_MISS]);
                }
            }
            case GRAB_HOLD -> {
                // The throw only follows if the victim is still alive; otherwise the grab is
                // dropped and the boss rests.
                if (grabbed != null && grabbed.m_6084_()) {
                    start(GRAB_THROW, LENGTH[GRAB_THROW]);
                } else {
                    release();
                    breather();
                }
            }
            case GRAB_THROW -> {
                release();
                breather();
            }
            case DIVE_CROUCH -> {
                // The dive lands 1.2 blocks from the foe on a higher arc, height 5, over 17 ticks.
                Vec3 landing = landingNear(target, 1.2D);
                Vec3 ground = groundAt(landing);
                Vec3 spot = ground != null ? ground : landing;
                start(DIVE_AIR, LENGTH[DIVE_AIR]);
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), spot.m_82520_(0, 1.0D, 0))
                        .m_82492_(0, 1.0D, 0), 5.0D, LENGTH[DIVE_AIR] - 1);
                dustBurst(level, m_20182_(), 1.6D);
                m_5496_(SoundEvents.f_12363_, 1.2F, 1.2F);
            }
            case DIVE_AIR -> {
                // Snaps to the arc's last point, restores gravity and smashes a 2.8 radius.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 point = bodyPoint(0, 0, 1.6D);
                smash(level, point, 2.8D, 1.5F, 0.8D, 0.45D);
                m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
                start(DIVE_SLAM, LENGTH[DIVE_SLAM]);
            }
            case LEAP_SLAM -> {
                if (chainTriple) {
                    chainTriple = false;
                    faceFoe(target);
                    start(TRIPLE_CLAW, LENGTH[TRIPLE_CLAW]);
                } else {
                    breather();
                }
            }
            // KNUCKLES leads into SHORT_ROAR, which leads into FLURRY, so the three always run in
            // that order.
            case KNUCKLES -> start(SHORT_ROAR, LENGTH[SHORT_ROAR]);
            case SHORT_ROAR -> {
                faceFoe(target);
                start(FLURRY, LENGTH[FLURRY]);
            }
            default -> breather();
        }
    }

    // ---- the swings ----

    private void clawCombo(ServerLevel level, @Nullable LivingEntity target, int t, int[] hits) {
        // hit becomes the index of the swing landing this tick, or stays -1.
        int hit = -1;
        for (int i = 0; i < hits.length; i++) {
            if (t == hits[i]) {
                hit = i;
            }
        }
        boolean winding = false;
        boolean stepping = false;
        // For each swing, the boss turns toward the foe from 7 to 3 ticks before it and steps
        // forward from 3 ticks before up to the hit tick. With DOUBLE_TICKS that means turning on
        // ticks 5–9 and 19–23 and stepping on 9–12 and 23–26.
        for (int at : hits) {
            if (t >= at - 7 && t < at - 2) winding = true;
            if (t >= at - 3 && t < at + 1) stepping = true;
        }
        if (winding) {
            faceFoe(target);
        }
        if (stepping) {
            stepForward(0.22D);
        } else {
            still();   // stands still outside the steps
        }
        if (hit < 0) {
            return;
        }
        Vec3 f = facing();
        // Horizontal vector at right angles to facing, built as (z, 0, -x); the swipe arcs mirror
        // across it.
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        if (hits.length == 3 && hit == 2) {
            // the finisher: a sweep with both claws
            strike(4.0D, 100.0D, 1.15F, 0.9D, 0.15D);
            for (int s = -1; s <= 1; s += 2) {
                Vec3 side = left.m_82490_(s);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 2.2D, 0).m_82549_(f.m_82490_(0.8D)),
                        new Vec3(0, -s, 0), f.m_82490_(0.3D).m_82549_(side.m_82490_(-0.2D)),
                        Math.toRadians(120), 3.0D, 0.55F, CLAW_TRAIL, 7);
            }
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.9F);
            return;
        }
        // Even-indexed swings use one arc and a crack on one side, and odd ones sweep back with a
        // crack on the other. The triple's index 2 is handled above, so both combos alternate 0
        // and then 1.
        boolean claw = hit % 2 == 0;
        if (claw) {
            strike(3.8D, 70.0D, 0.9F, 0.4D, 0.5D);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.8D, 0).m_82549_(f.m_82490_(0.6D)),
                    left.m_82548_().m_82549_(f.m_82490_(-0.2D)),
                    f.m_82490_(0.4D).m_82520_(0, -1.0D, 0).m_82549_(left.m_82490_(-0.4D)),
                    Math.toRadians(160), 2.8D, 0.55F, CLAW_TRAIL, 7);
            groundCrack(level, bodyPoint(-1.0D, 0, 2.0D), 0.8D);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
            m_5496_(SoundEvents.f_12357_, 1.4F, 1.0F);
        } else {
            strike(3.8D, 70.0D, 1.0F, 0.6D, 0.0D);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 2.0D, 0).m_82549_(f.m_82490_(0.6D)),
                    left.m_82549_(f.m_82490_(0.2D)),
                    f.m_82490_(0.3D).m_82520_(0, 1.0D, 0).m_82549_(left.m_82490_(0.4D)),
                    Math.toRadians(160), 2.8D, 0.55F, CLAW_TRAIL, 7);
            groundCrack(level, bodyPoint(0.8D, 0, 2.2D), 1.0D);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F);
            m_5496_(SoundEvents.f_12357_, 1.4F, 0.9F);
        }
    }

    private void kickCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracks the foe before the stomp, and again on ticks 28 to 34 before the swipe.
        if (t < 8 || t > KICK_LAND && t < 35) {
            faceFoe(target);
        }
        if (t == KICK_STOMP) {
            // the stomp
            Vec3 foot = bodyPoint(-0.6D, 0, 1.6D);
            strikeAround(foot, 2.4D, 0.8F, 0.5D, 0.3D);
            dustBurst(level, foot, 1.6D);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_11913_, 0.6F, 1.2F);
        }
        // The hop toward a point 1.4 blocks from the foe is planned to last exactly KICK_LAND -
        // KICK_JUMP = 11 ticks.
        if (t == KICK_JUMP) {
            Vec3 landing = landingNear(target, 1.4D);
            Vec3 ground = groundAt(landing);
            Vec3 spot = ground != null ? ground : landing;
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), spot.m_82520_(0, 1.0D, 0))
                    .m_82492_(0, 1.0D, 0), 2.6D, KICK_LAND - KICK_JUMP);
            dustBurst(level, m_20182_(), 1.0D);
        }
        if (t >= KICK_JUMP && t < KICK_LAND) {
            // followArc gets ticks since take-off; the landing tick passes 11, which puts the body
            // on the arc's last point.
            followArc(t - KICK_JUMP);
        } else if (t == KICK_LAND) {
            followArc(KICK_LAND - KICK_JUMP);
            m_20242_(false);
            Vec3 foot = bodyPoint(0, 0, 1.5D);
            strikeAround(foot, 2.6D, 1.0F, 0.6D, 0.2D);
            dustBurst(level, foot, 1.6D);
            groundCrack(level, foot, 1.4D);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
        } else if (t == KICK_SWIPE) {
            // The swipe then plans a 12-tick hop 1.4 blocks along facing, ending in the slam at
            // tick 50.
            strike(3.6D, 70.0D, 0.9F, 0.3D, 0.8D);
            Vec3 f = facing();
            Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.8D, 0).m_82549_(f.m_82490_(0.6D)),
                    left.m_82548_(), f.m_82490_(0.3D).m_82520_(0, -1.0D, 0),
                    Math.toRadians(170), 3.0D, 0.55F, CLAW_TRAIL, 8);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.7F);
            // and a short leap forward
            beginArc(m_20182_().m_82549_(f.m_82490_(1.4D)), 3.0D, KICK_SLAM - KICK_SWIPE);
        } else if (t > KICK_SWIPE && t < KICK_SLAM) {
            followArc(t - KICK_SWIPE);
        } else if (t == KICK_SLAM) {
            followArc(KICK_SLAM - KICK_SWIPE);
            m_20242_(false);
            Vec3 point = bodyPoint(0, 0, 1.8D);
            smash(level, point, 3.0D, 1.3F, 0.7D, 0.35D);
        } else if (t < KICK_JUMP || t > KICK_SLAM) {
            still();
        }
    }

    // ---- the roars ----

    private void roar(ServerLevel level, @Nullable LivingEntity target, int t, int at,
                      int rocks, int every, float shock) {
        // Shared by both roars: at is the shout tick, rocks the number that fall, every their
        // spacing in ticks, and shock scales the blast.
        still();
        if (t < at) {
            faceFoe(target);
        }
        if (t == 2) {
            m_5496_(SoundEvents.f_12285_, 1.8F, 0.5F);
        }
        if (t == at) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.55F);
            m_5496_(SoundEvents.f_11894_, 0.9F, 1.5F);
            // Blast reach grows with shock: 6.0 for ECHO_ROAR at shock 1.0 and 5.2 for SHORT_ROAR
            // at 0.6.
            strike(4.0D + shock * 2.0D, 70.0D, shock * 0.8F, 1.2D * shock, 0.2D);
            Vec3 mouth = bodyPoint(0, 3.0D, 1.6D);
            for (int i = 0; i < 3; i++) {
                DivineLightEntity.burst(level, mouth.m_82549_(facing().m_82490_(i * 0.8D)), facing(),
                        1.6D + i * 1.4D, 0xE8DCC8, 0.12F, 8 + i * 2);
            }
            dustBurst(level, m_20182_(), 3.0D);
        }
        // Lingering bursts every 4 ticks for 20 ticks after the shout.
        if (t > at && t < at + 20 && t % 4 == 0) {
            Vec3 mouth = bodyPoint(0, 3.0D, 1.6D);
            DivineLightEntity.burst(level, mouth.m_82549_(facing().m_82490_(1.0D)), facing(),
                    3.0D, 0xE8DCC8, 0.08F, 7);
            level.m_8767_(ParticleTypes.f_123759_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    4, 0.3D, 0.3D, 0.3D, 0.1D);
        }
        // k counts ticks since the shout. ECHO_ROAR drops at k = 0, 3, … 27, which is ticks 26 to
        // 53; SHORT_ROAR drops on ticks 6, 10, 14, 18 and 22.
        int k = t - at;
        if (k >= 0 && k % every == 0 && k / every < rocks) {
            Vec3 f = facing();
            Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
            Vec3 spot;
            // Three times in four, with a foe, the rock lands in a band 3 to 9.5 blocks ahead and
            // up to 3 to either side. On that branch the roar's second rock is placed on the foe's
            // position instead.
            if (f_19796_.m_188503_(4) != 0 && target != null) {
                // ahead of it and off to the side
                double ahead = 3.0D + f_19796_.m_188500_() * 6.5D;
                double side = (f_19796_.m_188500_() - 0.5D) * 6.0D;
                spot = m_20182_().m_82549_(f.m_82490_(ahead)).m_82549_(left.m_82490_(side));
                if (k / every == 1) {
                    spot = target.m_20182_();
                }
            } else {
                // Otherwise the rock lands in a ring 3.5 to 8.5 blocks around the boss.
                spot = m_20182_().m_82549_(randomFlat().m_82490_(3.5D + f_19796_.m_188500_() * 5.0D));
            }
            dropRock(level, spot, 14);
        }
    }

    // ---- the flurry ----

    private void flurry(ServerLevel level, @Nullable LivingEntity target, int t) {
        int hit = -1;
        for (int i = 0; i < FLURRY_TICKS.length; i++) {
            if (t == FLURRY_TICKS[i]) {
                hit = i;
            }
        }
        // Faces the foe before tick 5 and on ticks 32–39. It steps 0.14 per tick on ticks 4–30 and
        // 0.2 on ticks 41–44.
        if (t < 5 || t > 31 && t < 40) {
            faceFoe(target);
        }
        if (t >= 4 && t < 31 || t >= 41 && t < 45) {
            stepForward(t < 31 ? 0.14D : 0.2D);
        } else {
            still();
        }
        if (hit < 0) {
            return;
        }
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        if (hit < 4) {
            // Even hits come from one side with an upward-turning arc and odd hits mirror them.
            // Each successive arc starts 0.15 higher and each swing sound is pitched 0.05 higher.
            boolean right = hit % 2 == 0;
            strike(3.6D, 70.0D, 0.75F, 0.35D, 0.05D);
            Vec3 start = f.m_82490_(0.3D).m_82549_((right ? left.m_82548_() : left).m_82490_(0.95D));
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.8D + hit * 0.15D, 0),
                    new Vec3(0, right ? 1 : -1, 0), start, Math.toRadians(140), 3.0D,
                    0.5F, CLAW_TRAIL, 6);
            m_5496_(SoundEvents.f_12317_, 1.6F, 0.8F + hit * 0.05F);
            m_5496_(SoundEvents.f_12357_, 1.0F, 1.1F);
        } else {
            // the closing heavy blow
            smash(level, bodyPoint(0, 0, 2.2D), 3.0D, 1.4F, 0.8D, 0.4D);
        }
    }

    // ---- the slams ----

    private void smash(ServerLevel level, Vec3 at, double radius, float strength,
                       double push, double lift) {
        // Snaps to ground when it is found. One radius drives the hit area and the dust; the crack
        // is 80 percent and the burst 110 percent as wide, so a 3.2 radius gives 2.56 and 3.52.
        Vec3 ground = groundAt(at);
        Vec3 spot = ground != null ? ground : at;
        strikeAround(spot, radius, strength, push, lift);
        dustBurst(level, spot, radius);
        groundCrack(level, spot, radius * 0.8D);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15D, 0), new Vec3(0, 1, 0),
                radius * 1.1D, 0xE8D2B0, 0.25F, 9);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.4F, 0.8F);
    }

    private void boulderShatters(ServerLevel level) {
        // Lands 2 blocks ahead and is larger than any smash call in this class: 3.8 reach and 1.7
        // strength.
        Vec3 at = bodyPoint(0, 0, 2.0D);
        Vec3 ground = groundAt(at);
        Vec3 spot = ground != null ? ground : at;
        strikeAround(spot, 3.8D, 1.7F, 1.0D, 0.5D);
        dustBurst(level, spot, 3.5D);
        groundCrack(level, spot, 3.0D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ROCK), spot.f_82479_,
                spot.f_82480_ + 1.0D, spot.f_82481_, 120, 1.4D, 0.8D, 1.4D, 0.35D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, STONE), spot.f_82479_,
                spot.f_82480_ + 0.8D, spot.f_82481_, 60, 1.2D, 0.6D, 1.2D, 0.3D);
        level.m_8767_(ParticleTypes.f_123813_, spot.f_82479_, spot.f_82480_ + 0.8D, spot.f_82481_,
                3, 0.8D, 0.4D, 0.8D, 0.0D);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15D, 0), new Vec3(0, 1, 0),
                4.6D, 0xE8D2B0, 0.3F, 10);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12442_, 2.0F, 0.4F);
        m_5496_(SoundEvents.f_11668_, 1.0F, 0.4F);
    }

    // ---- the grab ----

    @Nullable
    private LivingEntity catchFoe(@Nullable LivingEntity target) {
        Vec3 f = facing();
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Candidates lie within the hitbox grown 3 blocks sideways and 1.5 vertically, filtered by
        // isFoe.
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(3.0D, 1.5D, 3.0D), this::isFoe)) {
            Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0, victim.m_20189_() - m_20189_());
            // Edge gap is the centre distance minus half of both widths. Anything more than 2
            // blocks away or taller than 3 blocks is skipped.
            double gap = to.m_82553_() - (m_20205_() + victim.m_20205_()) * 0.5D;
            if (gap > 2.0D || victim.m_20206_() > 3.0F) {
                continue;
            }
            // only what is in front of it
            if (to.m_82556_() > 1.0e-4D && f.m_82526_(to.m_82541_()) < 0.5D) {
                continue;
            }
            if (FormLogic.grabImmune(victim)) {
                continue;
            }
            // The current target scores -1, so it wins over any nearer bystander whenever it
            // qualifies; the others are ranked closest first.
            double d = (victim == target) ? -1.0D : to.m_82553_();
            if (d < bestDistance) {
                bestDistance = d;
                best = victim;
            }
        }
        return best;
    }

    public Vec3 holdPoint() {
        return bodyPoint(0, 2.1D, 2.0D);
    }

    private void grabHold(ServerLevel level, int t) {
        still();
        LivingEntity victim = grabbed;
        if (victim == null || !victim.m_6084_() || victim.m_213877_()) {
            release();
            actionTicks = 1;
            return;
        }
        // Lowers the hold point by half the victim's height so its middle sits there.
        Vec3 hold = holdPoint().m_82492_(0, victim.m_20206_() * 0.5D, 0);
        moveVictim(victim, hold);
        // Squeezes on ticks 12 and 26 for 0.55 times the attack damage.
        if (t == 12 || t == 26) {
            victim.f_19802_ = 0;   // clear hurt time so the squeeze lands
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 0.55F, Vec3.f_82478_, 0, 0);
            // Pinned again after the hit so the victim stays at the hold point.
            moveVictim(victim, hold);
            level.m_8767_(RED_SPARK, victim.m_20185_(), victim.m_20227_(0.5D), victim.m_20189_(),
                    10, 0.3D, 0.3D, 0.3D, 0.0D);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.8F);
            m_5496_(SoundEvents.f_12316_, 1.2F, 0.6F);
        }
        if (t == 4 || t == 20) {
            m_5496_(SoundEvents.f_12285_, 1.6F, 0.6F);
        }
    }

    private void grabThrow(ServerLevel level, int t) {
        LivingEntity victim = grabbed;
        if (victim == null) {
            return;
        }
        // For t 0 to 5 the victim rises 0.1 block per tick, from 2.6 to 3.1 above the body point.
        if (t < 6) {
            // hauling it up over its head...
            Vec3 high = bodyPoint(0, 2.6D + t * 0.1D, 1.6D).m_82492_(0, victim.m_20206_() * 0.5D, 0);
            moveVictim(victim, high);
        } else if (t == 6) {
            // ...and dashing it down onto the stone
            Vec3 down = bodyPoint(0, 0, 2.4D);
            Vec3 ground = groundAt(down);
            Vec3 spot = ground != null ? ground : down;
            moveVictim(victim, spot);
            victim.f_19802_ = 0;
            // Hits for 1.3 times the attack damage, pushing along facing, then releases on the
            // same tick, so later throw ticks find no victim and return.
            hurtFoe(victim, (float) m_21133_(Attributes.f_22281_) * 1.3F, facing(), 1.0D, 0.3D);
            dustBurst(level, spot, 2.2D);
            groundCrack(level, spot, 1.8D);
            m_5496_(SoundEvents.f_11913_, 1.0F, 0.8F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.7F);
            release();
        }
    }

    private static void moveVictim(LivingEntity victim, Vec3 to) {
        // Velocity and fall distance are zeroed so a carried victim builds up no fall damage. The
        // hurt mark lets the server send the changed motion to clients.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        } else {
            victim.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        victim.f_19864_ = true;
    }

    private void release() {
        grabbed = null;
    }

    // ---- the rocks ----

    private void dropRock(ServerLevel level, Vec3 spot, int wait) {
        // A rock only drops where ground is found within the scan; otherwise none falls.
        Vec3 ground = groundAt(spot);
        if (ground == null) {
            return;
        }
        // The last argument is a random 0.8 to 1.4.
        MadTigerRockEntity.drop(level, this, ground, wait, 0.8F + f_19796_.m_188501_() * 0.6F);
    }

    void rockHits(LivingEntity victim, float damage) {
        // Hurt time is cleared so every rock lands even right after another hit; the rock gives a
        // small lift and no push.
        victim.f_19802_ = 0;
        hurtFoe(victim, damage, Vec3.f_82478_, 0, 0.2D);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Drops any grab and removes rocks within 32 blocks horizontally and 24 vertically of the
        // hitbox.
        release();
        for (MadTigerRockEntity rock : level.m_45976_(MadTigerRockEntity.class,
                m_20191_().m_82377_(32.0D, 24.0D, 32.0D))) {
            rock.m_146870_();
        }
    }

    // ---- geometry ----

    private double gapTo(LivingEntity target) {
        // Example: centres 5 blocks apart, boss 2.4 wide and a foe 0.6 wide give 5 - 1.5 = 3.5.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5D;
    }

    @Nullable
    private Vec3 groundAt(Vec3 at) {
        // Scans from 3 above to 6 below the higher of the point and the boss's feet, and the first
        // cell that can be stood in wins. A point at y 70 with the boss at 64 checks 73 down to
        // 64; with nothing found the result is null.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, Math.max(at.f_82480_, m_20186_()), at.f_82481_);
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_() &&
                    m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                // Keeps the original x and z and takes the y of the free cell's floor.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // ---- hooks ----

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // If this boss's last hit still has the victim invulnerable for more than 10 ticks, the
        // timer is cleared so quick follow-up swings can land.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        if (hurt && m_9236_() instanceof ServerLevel level) {
            level.m_8767_(RED_SPARK, victim.m_20185_(), victim.m_20227_(0.6D), victim.m_20189_(),
                    6, 0.25D, 0.3D, 0.25D, 0.0D);
        }
        return hurt;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise adds every blow. A single blow at or above the configured threshold, or 60
        // accumulated, staggers the boss, but only during actions canStagger allows. Otherwise
        // poise keeps its value, so the next blow in a breakable action can set off the stagger.
        poise += amount;
        if (amount >= MadTigerConfig.staggerBlow() || poise >= 60.0F) {
            if (canStagger(getAction())) {
                poise = 0;
                // Gravity is restored and any pending triple chain is dropped.
                m_20242_(false);
                chainTriple = false;
                m_5496_(SoundEvents.f_12283_, 2.0F, 0.5F);
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    private static boolean canStagger(int action) {
        // Only the listed actions can be broken. Airborne phases, the grab chain, BOULDER_GRAB,
        // KICK_COMBO, both roars and STAGGER itself cannot.
        return switch (action) {
            case 0, LEAP_WIND, LEAP_SLAM, DOUBLE_CLAW, TRIPLE_CLAW, BOULDER_SLAM,
                    POUNCE_MISS, DIVE_CROUCH, DIVE_SLAM, KNUCKLES, FLURRY -> true;
            default -> false;
        };
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the server, a grab held outside reach, hold or throw is dropped, so grabbed never
        // outlasts those actions.
        if (m_9236_().f_46443_ || grabbed == null) {
            return;
        }
        if (getAction() != GRAB_HOLD && getAction() != GRAB_THROW && getAction() != POUNCE_REACH) {
            release();
        }
    }

    // ---- save, shape, sound ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the opening flag is written; poise, timers and the current move are not.
        tag.m_128379_("Opened", opened);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        opened = tag.m_128471_("Opened");
    }

    @Override public boolean m_6063_() { return false; }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12280_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12283_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }

    @Override
    public float m_6100_() {
        // Returns a low random value from 0.55 to 0.65.
        return 0.55F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.8F, 0.9F);
    }
}

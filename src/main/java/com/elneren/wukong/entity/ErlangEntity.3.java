package com.elneren.wukong.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

public class ErlangEntity extends Monster {

    /**
     * Each accessor is registered once for this class; client and server must define them in the
     * same order.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ACTION_SERIAL =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_SWORD =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_PACE =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_AWAKENED =
            SynchedEntityData.m_135353_(ErlangEntity.class, EntityDataSerializers.f_135035_);

    // ========================================================================
    // State
    // ========================================================================

    int actionTicks;
    int stageTime;
    private int combo;
    /**
     * Initial values delay the first move by 20 ticks and the first eye beam by 100.
     */
    private int moveCooldown = 20;
    /**
     * Indexed by move number, so every move in RULES must be below 37.
     */
    private final int[] cooldowns = new int[37];
    private int lastMove = -1;
    private int beamCooldown = 100;
    final Set<UUID> struck = new HashSet<>();
    final ErlangGreatMoves.State great = new ErlangGreatMoves.State();

    // ========================================================================
    // Mirroring
    // ========================================================================

    private boolean mirroring;
    private int actionStart;
    private int swordDrawnAt;

    /**
     * Copies the synced state of {@code standIn} onto this entity. With {@code null}, stops
     * mirroring and resets the action, sword and awakened flags.
     */
    public void mirror(@Nullable ErlangEntity standIn) {
        // A null call resets state only if mirroring was active, so repeated null calls leave a
        // non-mirroring entity untouched.
        if (standIn == null) {
            if (this.mirroring) {
                this.mirroring = false;
                setAction(0);
                this.f_19804_.m_135381_(DATA_SWORD, false);
                this.f_19804_.m_135381_(DATA_AWAKENED, false);
            }
            return;
        }

        this.mirroring = true;
        this.f_19804_.m_135381_(DATA_PACE, standIn.f_19804_.m_135370_(DATA_PACE));
        this.f_19804_.m_135381_(DATA_SWORD, standIn.isSwordDrawn());
        this.f_19804_.m_135381_(DATA_AWAKENED, standIn.isAwakened());

        // The action state is only rewritten when it differs from the stand-in's.
        if (getAction() != standIn.getAction() || getActionSerial() != standIn.getActionSerial()) {
            this.f_19804_.m_135381_(DATA_ACTION, standIn.getAction());
            this.f_19804_.m_135381_(DATA_ACTION_SERIAL, standIn.getActionSerial());
        }
        // Keep the same progress into the action as the stand-in.
        this.actionStart = this.f_19797_ - (standIn.f_19797_ - standIn.actionStart);
    }

    // A stand-in keeps passengers at its own position, has no controlling passenger and
    // allows no riding, pushing or collision handling of its own.

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (isStandIn()) move.m_20372_(passenger, m_20185_(), m_20186_(), m_20189_());
        else super.m_19956_(passenger, move);
    }

    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        return isStandIn() ? m_20182_() : super.m_7688_(passenger);
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() { return isStandIn() ? null : super.m_6688_(); }

    @Override
    public boolean shouldRiderSit() { return !isStandIn() && super.shouldRiderSit(); }

    @Override
    public boolean m_6087_() { return !isStandIn() && super.m_6087_(); }

    @Override
    public boolean m_6094_() { return !isStandIn() && super.m_6094_(); }

    @Override
    public boolean m_142391_() { return !isStandIn() && super.m_142391_(); }

    @Override
    protected boolean m_8028_() { return !isStandIn() && super.m_8028_(); }

    // ========================================================================
    // Commands
    // ========================================================================

    /**
     * Starts {@code move} at once. Returns false without a target, while acting, or in form 2.
     * Bypasses the AI's choice, range and cooldowns.
     */
    public boolean startMove(int move) {
        LivingEntity target = m_5448_();
        // The form check applies only here; startEyeBeam does not check the form.
        if (target == null || getAction() != 0 || getForm() == 2) return false;
        beginMove(move, target);
        return true;
    }

    /** Starts charging the eye beam. Returns false without a target or while acting. */
    public boolean startEyeBeam() {
        if (m_5448_() == null || getAction() != 0) return false;
        chargeBeam();
        return true;
    }

    // ========================================================================
    // AI states
    // ========================================================================

    void start(int action, int ticks) {
        setAction(action);
        this.actionTicks = ticks;
        // Each action starts its stage count from zero and stops any current pathing.
        this.stageTime = 0;
        this.m_21573_().m_26573_();
    }

    void rest(int ticks) {
        this.m_20242_(false);
        setAction(0);
        // Awakened, the lull lasts two-thirds as long.
        this.moveCooldown = Math.max(this.moveCooldown, isAwakened() ? ticks * 2 / 3 : ticks);
    }

    // ========================================================================
    // Move selection
    // ========================================================================

    /**
     * @param fromPhase first fight phase the move is used in
     * @param toPhase   last fight phase the move is used in
     * @param sword     0: only with the sword sheathed, 1: only with it drawn, -1: either
     */
    private record MoveRule(int move, int fromPhase, int toPhase,
                            double minDistance, double maxDistance, int weight, int cooldown, int sword) {}

    /**
     * Move numbers index cooldowns. List order changes which pick values map to a move, not how
     * likely it is. Phase bounds are inclusive.
     */
    private static final MoveRule[] RULES = {
            new MoveRule(0,  1, 4, 0.0, 4.6, 10, 70,  0),
            new MoveRule(1,  1, 4, 0.0, 4.2, 7,  90,  0),
            new MoveRule(2,  1, 4, 3.5, 9.0, 7,  130, 0),
            new MoveRule(3,  1, 4, 4.0, 11.0, 6, 220, 0),
            new MoveRule(4,  1, 4, 0.0, 3.8, 5,  150, 0),
            new MoveRule(5,  1, 2, 6.0, 18.0, 5, 420, 0),
            new MoveRule(6,  1, 2, 3.0, 9.0, 5,  170, 0),
            new MoveRule(7,  1, 4, 3.0, 7.5, 6,  150, 0),
            new MoveRule(8,  1, 4, 0.0, 5.0, 3,  200, -1),
            new MoveRule(9,  1, 2, 6.0, 14.0, 5, 150, 0),
            new MoveRule(10, 1, 4, 5.0, 14.0, 6, 170, 0),
            new MoveRule(11, 1, 4, 1.5, 6.0, 5,  150, 0),
            new MoveRule(12, 2, 2, 5.0, 16.0, 6, 700, 0),
            new MoveRule(13, 2, 2, 3.0, 9.0, 7,  420, 0),
            new MoveRule(14, 2, 3, 0.0, 4.5, 9,  50,  1),
            new MoveRule(15, 2, 3, 0.0, 4.5, 6,  110, 1),
            new MoveRule(16, 2, 3, 0.0, 4.5, 7,  90,  1),
            new MoveRule(17, 2, 3, 0.0, 5.0, 7,  110, 1),
            new MoveRule(18, 2, 3, 3.0, 10.0, 6, 150, 1),
            new MoveRule(34, 2, 3, 0.0, 5.0, 6,  160, 1),
            new MoveRule(36, 3, 3, 2.0, 8.0, 4,  900, 0),
            new MoveRule(33, 2, 4, 0.0, 4.5, 6,  160, 0),
            new MoveRule(35, 3, 4, 2.0, 9.0, 5,  240, 0),
            new MoveRule(19, 2, 4, 3.0, 8.0, 6,  130, -1),
            new MoveRule(20, 2, 4, 2.0, 5.5, 6,  110, -1),
            new MoveRule(21, 2, 4, 0.0, 4.0, 5,  150, -1),
            new MoveRule(28, 2, 4, 6.0, 32.0, 3, 220, -1),
            new MoveRule(22, 3, 4, 5.0, 14.0, 6, 170, 0),
            new MoveRule(23, 3, 4, 0.0, 6.0, 4,  220, 0),
            new MoveRule(24, 3, 3, 0.0, 6.0, 5,  320, 0),
            new MoveRule(25, 3, 4, 2.0, 6.0, 7,  130, 0),
            new MoveRule(26, 3, 4, 2.0, 7.0, 6,  170, 0),
            new MoveRule(27, 3, 4, 4.0, 12.0, 5, 320, 0),
            new MoveRule(29, 4, 4, 3.0, 20.0, 5, 520, 0),
            new MoveRule(30, 4, 4, 3.0, 9.0, 5,  170, 0),
            new MoveRule(31, 4, 4, 4.0, 14.0, 4, 420, 0),
            new MoveRule(32, 4, 4, 0.0, 6.0, 4,  260, 0),
    };
    private double leapSpeed;

    private boolean chooseMove(LivingEntity target, double distance, boolean inSight) {
        int phase = fightPhase();
        // The sword is sheathed again 500 ticks after it was drawn.
        if (isSwordDrawn() && this.f_19797_ - this.swordDrawnAt > 500) {
            setSwordDrawn(false);
            this.m_5496_(SoundEvents.f_11677_, 1.0f, 0.8f);
        }

        List<MoveRule> options = new ArrayList<>();
        int totalWeight = 0;
        for (MoveRule rule : RULES) {
            if (phase < rule.fromPhase || phase > rule.toPhase) continue;
            if (distance < rule.minDistance || distance > rule.maxDistance) continue;
            if (this.cooldowns[rule.move] > 0) continue;
            // A move never fires twice running.
            if (rule.move == this.lastMove) continue;
            // A rule with sword -1 passes both checks.
            if (rule.sword == 0 && isSwordDrawn()) continue;
            if (rule.sword == 1 && !isSwordDrawn()) continue;
            // Without line of sight only close-range moves are used.
            if (!inSight && rule.minDistance > 2.0) continue;
            // The eye beam waits for its own cooldown.
            if (rule.move == 28 && this.beamCooldown > 0) continue;
            options.add(rule);
            totalWeight += rule.weight;
        }
        // Also covers every rule being filtered out, which keeps the random bound above zero.
        if (options.isEmpty()) return false;

        // Weighted pick: with option weights 10, 7 and 5 (total 22), a pick of 12 becomes 2 after
        // the first rule and -5 after the second, so the second rule wins.
        int pick = this.f_19796_.m_188503_(totalWeight);
        for (MoveRule rule : options) {
            pick -= rule.weight;
            if (pick < 0) {
                // Cooldown and lastMove are set only here, so moves forced through startMove
                // neither start a cooldown nor block a repeat.
                this.cooldowns[rule.move] = rule.cooldown;
                this.lastMove = rule.move;
                beginMove(rule.move, target);
                return true;
            }
        }
        // Reached only if the pick is not below totalWeight, since subtracting every option's
        // weight otherwise always goes negative.
        return false;
    }

    private void beginMove(int move, LivingEntity target) {
        faceTowards(target.m_20182_());
        // Cleared so hits recorded in the previous move do not carry over into this one.
        this.struck.clear();
        aimDash(target);

        switch (move) {
            // Move 0 is the only move that sets a combo count.
            case 0 -> { this.combo = 6; start(10, 10); }
            case 1 -> start(16, 13);
            case 2 -> { start(18, 10); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.6f); }
            case 3 -> { start(22, 13); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.4f); }
            case 4 -> start(29, 6);
            case 5 -> start(33, 10);
            case 6 -> start(39, 7);
            case 7 -> start(43, 8);
            case 8 -> guard(36);
            case 9 -> { start(50, 22); houndRunsWith(target); }
            case 10 -> { start(52, 11); this.m_5496_(SoundEvents.f_12517_, 1.5f, 0.8f); }
            case 11 -> start(55, 6);
            case 12 -> start(70, 12);
            case 13 -> start(77, 10);
            case 14 -> start(82, 13);
            case 15 -> start(83, 13);
            case 16 -> start(84, 18);
            case 17 -> start(85, 10);
            case 18 -> start(87, 26);
            case 19 -> start(88, 8);
            case 20 -> { start(91, 15); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.2f); }
            case 21 -> start(92, 15);
            case 22 -> { this.great.beamsDash = false; start(103, 18); }
            case 23 -> start(105, 22);
            case 24 -> start(107, 16);
            case 25 -> { start(114, 11); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.5f); }
            case 26 -> start(117, 12);
            case 27 -> start(121, 26);
            case 28 -> chargeBeam();
            case 29 -> start(151, 50);
            case 30 -> start(155, 17);
            case 31 -> start(156, 22);
            case 32 -> start(165, 15);
            case 33 -> start(130, 10);
            case 34 -> { start(135, 16); this.m_5496_(SoundEvents.f_144243_, 1.5f, 1.3f); }
            case 35 -> start(137, 18);
            case 36 -> start(81, 16);
            // Any number outside 0 to 36, for example from startMove, ends in a 10-tick rest and
            // still reaches sayLine below.
            default -> rest(10);
        }

        // The eye beam never gets a spoken line, whether it comes from the AI or from
        // startEyeBeam.
        if (move != 28) ErlangGreatMoves.sayLine(this, move);
    }

}

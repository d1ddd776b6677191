/*
 * Runs a large chapter boss that chooses weighted moves from its surface gap and facing angle to
 * the target, then plays each move as a numbered action. Per-tick move bodies are dispatched from
 * whileActing, and finishAction chains follow-ups: 2 to 3 to 4 to 5 for the charge-and-leap, 6 to
 * 7 to 8 for the pillar set. Pillar moves queue Pending entries that spawnPending turns into
 * ShigandangPillarEntity instances kept in pillars, and pillarSlam schedules Blast entries that
 * set them off by distance. startMove writes lastMove, movesSinceBreather, opened and the sweep
 * arc fields, which chooseMove, breather and sweep read back later.
 */
package com.elneren.wukong.boss.shigandang;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Action numbers index ShigandangActions.LENGTH, and 0 is treated as idle, since startMove refuses
 * to begin a move unless getAction() returns 0.
 */
public class ShigandangEntity extends ChapterBossEntity {
    public static final float WIDTH = 3.4F;
    public static final float HEIGHT = 4.2F;

    /**
     * Packed int passed to DivineLightEntity.burst for the rising column at the end of the big
     * quake.
     */
    public static final int MOLTEN = 0xFF8A2A;

    /**
     * Starts at -1, which matches no move number, so the first weighted choice excludes nothing as
     * a repeat.
     */
    private int lastMove = -1;
    /**
     * Counts only moves begun through startMove; follow-up actions started directly with start()
     * in finishAction do not add to it.
     */
    private int movesSinceBreather;
    /** Whether the opening move of the fight has been chosen. */
    private boolean opened;
    /** Arc the body is turning through for an about-face strike. */
    private float turnFrom;
    /**
     * Written only when move 9 starts and read only by sweep, which eases the yaw from turnFrom to
     * turnTo.
     */
    private float turnTo;

    /** Raised pillars, pillars still to be raised, and queued pillar blasts. */
    private final List<ShigandangPillarEntity> pillars = new ArrayList<>();
    /**
     * Entries are removed as they come due; each pillar-laying move clears the list before
     * queuing, so leftovers from an earlier move never surface.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Rebuilt at tick 4 of the pillar slam and cleared when action 8 ends.
     */
    private final List<Blast> blasts = new ArrayList<>();

    /** A pillar waiting in the ground: the tick it surfaces, where, and which kind. */
    private record Pending(int at, Vec3 where, int kind) {}

    /** A standing pillar due to explode; {@code at} is the action tick it goes off. */
    private record Blast(ShigandangPillarEntity pillar, int at) {}

    public ShigandangEntity(EntityType<? extends ShigandangEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.6F);
        this.f_21364_ = 300;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The value 16.0 given to Attributes.f_22281_ is the base that power() multiplies, so with
        // it unchanged power(0.6F) yields 9.6.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 460.0)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override protected double configuredHealth() { return ShigandangConfig.health(); }
    @Override protected double configuredDamage() { return ShigandangConfig.damage(); }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Every spawn that goes through this path starts in the intro action, the only action
        // isUntouchableAction reports as untouchable.
        beginIntro();
        return result;
    }

    /** Starts the intro action. */
    public void beginIntro() {
        start(1, ShigandangActions.LENGTH[1]);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == 1;
    }

    @Override protected double keepDistance() { return 3.6; }
    @Override protected double walkSpeed() { return 1.0; }
    @Override protected double runSpeed() { return 1.25; }

    /** Glow strength of the limbs for rendering; none while dying. */
    public float limbGlow(float partialTick) {
        if (this.f_20919_ > 0) return 0.0F;
        // Uses the interpolated action age so the glow changes smoothly between ticks.
        return ShigandangActions.limbGlow(getAction(), actionAge(partialTick));
    }

    // === brain ===

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Gap is the edge-to-edge distance from gapTo, and angle runs from 0 (target straight
        // ahead) to 180 (directly behind).
        double gap = gapTo(target);
        double angle = angleTo(target);

        // first move of the fight closes the distance when the target is not already close
        if (!opened) {
            // Set before the gap test, so the opening check runs once, until the intro ends and
            // resets it. With a gap of 8 the boss opens with move 2; with a gap of 2 it falls
            // through to the weighted choice.
            opened = true;
            if (gap > 3.0) {
                return startMove(2);
            }
        }

        // Each entry is a two-int array holding {move, weight}; the branches below are tested in
        // order, so a target that is behind or beside within 5 blocks never gets the front-facing
        // list.
        List<int[]> options = new ArrayList<>();
        // move, weight
        if (gap < 5.0 && angle > 115.0) {
            add(options, 11, 8);
        } else if (gap < 5.0 && angle > 55.0) {
            add(options, 9, 8);
        } else if (gap < 4.0) {
            add(options, 13, 3);
            add(options, 12, 2);
            add(options, 10, 2);
            add(options, 14, 1);
            add(options, 6, 1);
        } else if (gap < 11.0) {
            add(options, 14, 3);
            add(options, 6, 3);
            add(options, 10, 2);
            add(options, 2, 2);
            add(options, 12, 1);
            // Between gaps 4 and 7 there is a one-in-four chance of emptying the list, which makes
            // total zero and returns false, so no move starts this time.
            if (gap < 7.0 && this.f_19796_.m_188503_(4) == 0) options.clear();
        } else {
            add(options, 2, 4);
            add(options, 6, 2);
        }
        // Repeats of the last move are dropped, but 9 and 11 are exempt: each is the only option
        // in its branch, and dropping it would leave nothing to pick.
        options.removeIf(option -> (option[0] == lastMove && option[0] != 9
                && option[0] != 11) || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;
        // Weighted pick: at close range with lastMove 13 the options are 12(2), 10(2), 14(1),
        // 6(1), total 6. A roll of 3 gives 3-2=1 after move 12, then 1-2=-1 after move 10, so move
        // 10 starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /** Angle off the flat facing between the boss and the player, 0 head on to 180 behind. */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        // A target standing on the boss's centre would give a zero-length vector that cannot be
        // normalised, so that case reports head-on.
        if (to.m_82556_() < 0.0001) return 0.0;
        // The dot product is clamped to [-1, 1] because rounding can push it just outside that
        // range, where acos returns NaN.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    private double gapTo(LivingEntity target) {
        // Subtracts half the summed m_20205_() values: a centre distance of 6.0 with values 3.4
        // and 0.6 gives a gap of 4.0.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    public boolean startMove(int move) {
        // Returns false without touching any state while another action runs or on the client, so
        // callers can tell that nothing started.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        this.lastMove = move;
        this.movesSinceBreather++;
        // Set here as well, so a move started from outside chooseMove also skips the opening
        // gap-closer.
        this.opened = true;
        if (move == 9) {
            this.turnFrom = m_146908_();
            boolean toRight = target != null && sideOf(target) < 0.0;
            // The turn heads toward the target's side: from a yaw of 30 with the target on the
            // right, turnTo is -150; with no target it turns +180.
            this.turnTo = this.turnFrom + (toRight ? -180.0F : 180.0F);
        } else if (move != 11) {
            faceFoe(target);
        }
        start(move, ShigandangActions.LENGTH[move]);
        return true;
    }

    /** Positive when the player is to the left of the facing, negative to the right. */
    private double sideOf(LivingEntity target) {
        Vec3 f = facing();
        // Perpendicular to the facing on the flat plane, made by swapping x and z and negating
        // one; only the sign of the dot product is used, because its size grows with distance.
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        return left.m_82526_(new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_()));
    }

    public void holdMoves(int ticks) {
        // Only ever lengthens the wait, never shortens a longer cooldown already set.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    private void breather() {
        // After three or more counted moves the counter resets and the boss takes the long 40-tick
        // rest; otherwise it rests 18 ticks plus a random extra.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(40);
        } else {
            rest(18 + this.f_19796_.m_188503_(12));
        }
    }

    // === the moves ===

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Unknown action numbers fall to the default and simply hold still.
        switch (action) {
            case 1 -> intro(level, t);
            case 2 -> {
                still();
                faceFoe(target);
                // The opening gap-closer: two ground pounds with a roar just before the second,
                // after which finishAction chains into the charge.
                if (t == 7 || t == 14) pound(level, 1.0);
                if (t == 13) roar(1.0F);
            }
            case 3 -> {
                // Re-aims every fourth tick, so the charge bends toward a target that moves aside.
                if (target != null && t % 4 == 0) aimDash(target);
                faceTowards(m_20182_().m_82549_(this.dashDirection));
                // Only horizontal speed is replaced, 0.46 along dashDirection each tick; vertical
                // speed is kept so gravity still applies.
                this.m_20334_(this.dashDirection.f_82479_ * 0.46, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.46);
                this.f_19812_ = true;
                Vec3 from = m_20182_().m_82520_(0.0, 1.0, 0.0);
                // The hit line runs from one block above the feet to 3.2 blocks ahead along the
                // charge.
                strikeLine(from, from.m_82549_(this.dashDirection.m_82490_(3.2)), 3.2, 0.8F, 1.0);
                // A fist crack, dust and sounds land on ticks 3, 7, 11 and so on.
                if (t % 4 == 3) {
                    Vec3 fists = bodyPoint(0.0, 0.0, 2.4);
                    groundCrack(level, fists, 1.2);
                    level.m_8767_(ParticleTypes.f_123796_, fists.f_82479_, fists.f_82480_ + 0.3, fists.f_82481_,
                            6, 1.2, 0.2, 0.6, 0.03);
                    m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_144108_, 1.2F, 0.6F);
                }
            }
            case 4 -> {
                // Moves the body along the arc that finishAction set up when the charge ended.
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                            3, 0.8, 0.4, 0.8, 0.01);
                }
            }
            case 5 -> {
                still();
                if (t == 22 || t == 30) {
                    dustBurst(level, m_20182_(), 1.6);
                    m_5496_(SoundEvents.f_144108_, 1.4F, 0.5F);
                }
            }
            case 6 -> pillarHop(level, target, t);
            case 7 -> pillarCharge(level, target, t);
            case 8 -> pillarSlam(level, t);
            case 9 -> sweep(level, t);
            case 10 -> quake(level, target, t);
            case 11 -> shellSlam(level, t);
            case 12 -> stomp(level, target, t);
            case 13 -> backhand(level, target, t);
            case 14 -> lunge(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case 1 -> {
                this.opened = false;
                rest(10);
            }
            case 2 -> {
                // Action 3 is started directly, so it neither counts toward a breather nor changes
                // lastMove; aimDash runs first so the charge has a direction on its first tick.
                aimDash(target);
                start(3, ShigandangActions.LENGTH[3]);
            }
            case 3 -> {
                Vec3 landing = landingNear(target, 1.4);
                start(4, ShigandangActions.LENGTH[4]);
                // The arc runs from one block above the current position toward a landing point
                // near the target, and lasts one tick less than action 4, so it is finished before
                // finishAction(4) snaps to its end.
                beginArc(openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0),
                        3.5, ShigandangActions.LENGTH[4] - 1);
                dustBurst(level, m_20182_(), 2.0);
                m_5496_(SoundEvents.f_12363_, 2.0F, 0.5F);
            }
            case 4 -> {
                // Snaps to the last arc tick before sampling the ground, so the slam and quake are
                // placed at the landing spot rather than mid-air.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = groundOr(m_20182_());
                strikeAround(bodyPoint(0.0, 0.0, 1.0), 3.6, 1.4F, 0.9, 0.5);
                ShigandangQuakeEntity.spread(level, this, spot, 10.0, power(0.8F));
                slamEffects(level, spot, 3.2);
                // Action 5 is the recovery; when it ends the default branch applies the breather.
                start(5, ShigandangActions.LENGTH[5]);
            }
            case 6 -> {
                for (ShigandangPillarEntity pillar : this.pillars) {
                    // Only kind-0 pillars glow; the kind-1 pillars thrown by the shell slam are
                    // left as they are.
                    if (pillar.m_6084_() && pillar.kind() == 0) pillar.glow();
                }
                start(7, ShigandangActions.LENGTH[7]);
            }
            case 7 -> start(8, ShigandangActions.LENGTH[8]);
            case 8 -> {
                for (ShigandangPillarEntity pillar : this.pillars) {
                    // Any pillar still standing explodes here even if its scheduled blast had not
                    // come before the action ended.
                    if (pillar.m_6084_()) pillar.explode();
                }
                this.pillars.clear();
                this.blasts.clear();
                breather();
            }
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        LivingEntity target = m_5448_();

        // cut the charge short on hitting a wall or once the player is close
        if (getAction() == 3 && this.stageTime > 4
                && (this.f_19862_ || (target != null && gapTo(target) < 5.5))) {
            this.actionTicks = 1;
        }

        // Removes pillars for which m_6084_() is false, so later loops and the final explosion
        // deal only with live ones.
        this.pillars.removeIf(pillar -> !pillar.m_6084_());
    }

    // === move bodies ===

    private void intro(ServerLevel level, int t) {
        still();
        // the three fissures opening in sequence
        if (t == 10 || t == 22 || t == 30) {
            dustBurst(level, m_20182_(), 1.6);
            groundCrack(level, m_20182_(), 2.0);
            m_5496_(SoundEvents.f_144108_, 1.8F, 0.5F);
            m_5496_(SoundEvents.f_12361_, 1.6F, 0.4F);
        }
        if (t == 40) {
            dustBurst(level, m_20182_(), 3.0);
            m_5496_(SoundEvents.f_11668_, 0.8F, 0.4F);
        }
        if (t == 50) roar(2.4F);
        // Breath puffs on ticks 51, 54, 57 and 60, just after the roar at 50.
        if (t >= 50 && t <= 62 && t % 3 == 0) {
            Vec3 head = bodyPoint(0.0, 3.0, 2.0);
            level.m_8767_(ParticleTypes.f_123796_, head.f_82479_, head.f_82480_, head.f_82481_, 4, 0.6, 0.4, 0.6, 0.05);
        }
    }

    /** Hops and slams, raising three lines of pillars ahead and one under the player. */
    private void pillarHop(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8) {
            still();
            faceFoe(target);
        }
        if (t == 8) {
            // A small upward push at tick 8, with the landing slam four ticks later.
            this.m_20334_(0.0, 0.42, 0.0);
            this.f_19812_ = true;
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.5F);
        }
        if (t == 12) {
            still();
            Vec3 fists = groundOr(bodyPoint(0.0, 0.0, 2.6));
            slamEffects(level, fists, 2.0);
            // three lines of pillars fanning out ahead
            this.pending.clear();
            Vec3 f = facing();
            for (double angle : new double[]{-26.0, 0.0, 26.0}) {
                Vec3 way = f.m_82524_((float) Math.toRadians(angle));
                int n = 0;
                // Pillars start 4 blocks out, 2.6 apart: the centre line reaches 11.5 and gets
                // pillars at 4, 6.6 and 9.2; each side line stops at 9 and gets 4 and 6.6, so
                // seven in all. With t = 12, they surface at ticks 13, 16 and 19 outward.
                for (double d = 4.0; d <= (angle == 0.0 ? 11.5 : 9.0); d += 2.6) {
                    Vec3 where = fists.m_82549_(way.m_82490_(d));
                    pending.add(new Pending(t + 1 + n * 3, where, 0));
                    n++;
                }
            }
            // plus one under the player when at mid range
            if (target != null && m_20270_(target) < 16.0 && m_20270_(target) > 5.0) {
                // Uses the target's position at tick 12, so a target that moves in the next nine
                // ticks can escape the pillar that rises at tick 21.
                pending.add(new Pending(t + 9, target.m_20182_(), 0));
            }
        }
        if (t >= 12) {
            still();
            // The queue is filled at tick 12 with entries due at 13 or later, so nothing is raised
            // on the slam tick itself.
            spawnPending(level, t, power(0.6F));
        }
    }

    /** Charges up the raised pillars with embers and a roar. */
    private void pillarCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) faceFoe(target);
        // Every fourth tick plays the charge sound and adds one ember above each tracked pillar.
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_11715_, 2.0F, 0.6F);
            for (ShigandangPillarEntity pillar : this.pillars) {
                level.m_8767_(ParticleTypes.f_123756_, pillar.m_20185_(), pillar.m_20186_() + 1.5, pillar.m_20189_(),
                        1, 0.4, 0.8, 0.4, 0.0);
            }
        }
        if (t == 6) roar(1.8F);
        if (t % 3 == 0) limbEmbers(level, 1);
    }

    /** Slams the ground and sets off the standing pillars one after another. */
    private void pillarSlam(ServerLevel level, int t) {
        still();
        if (t == 4) {
            Vec3 spot = groundOr(bodyPoint(0.0, 0.0, 2.4));
            strikeAround(spot, 3.0, 1.0F, 0.8, 0.3);
            ShigandangQuakeEntity.spread(level, this, spot, 6.0, power(0.6F));
            slamEffects(level, spot, 2.6);
            // nearer pillars go first
            this.blasts.clear();
            for (ShigandangPillarEntity pillar : this.pillars) {
                // Nearer pillars go off sooner: a pillar 5 blocks from the slam gets 2 +
                // round(3.5) = 6 and goes off at tick 10; one 10 blocks away gets 9 and goes off
                // at tick 13.
                int delay = 2 + (int) Math.round(pillar.m_20182_().m_82554_(spot) * 0.7);
                this.blasts.add(new Blast(pillar, t + delay));
            }
        }
        if (t > 4) {
            for (Blast blast : this.blasts) {
                // Exact tick equality fires each blast once; a pillar removed in the meantime is
                // skipped.
                if (blast.at() == t && blast.pillar().m_6084_()) blast.pillar().explode();
            }
        }
    }

    /** Turns through 180 degrees, sweeping an arm round and striking everything nearby. */
    private void sweep(ServerLevel level, int t) {
        still();
        // two fist plants as it winds up
        if (t == 6 || t == 13) {
            // The two fist plants are placed at mirrored side offsets, the first on tick 6 and the
            // second on tick 13.
            Vec3 fist = groundOr(bodyPoint(t == 6 ? -1.7 : 1.7, 0.0, 2.2));
            groundCrack(level, fist, 1.0);
            level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_ + 0.3, fist.f_82481_,
                    6, 0.5, 0.2, 0.5, 0.02);
            m_5496_(SoundEvents.f_144108_, 1.6F, 0.5F);
            m_5496_(SoundEvents.f_12361_, 1.4F, 0.6F);
        }
        // the turn itself, eased at both ends
        if (t >= 17 && t <= 28) {
            float f = (t - 17) / 11.0F;
            // Smoothstep easing, 3f² - 2f³: at t = 20, f is 3/11 ≈ 0.27 and eases to about 0.18,
            // so the boss has turned about 33 of its 180 degrees.
            f = f * f * (3.0F - 2.0F * f);
            float yaw = this.turnFrom + (this.turnTo - this.turnFrom) * f;
            m_146922_(yaw);
            this.f_20883_ = yaw;
            // All three yaw values are set so the body and head turn together with the entity.
            this.f_20885_ = yaw;
            Vec3 arm = bodyPoint(-2.8, 1.2, 0.8);
            level.m_8767_(ParticleTypes.f_123796_, arm.f_82479_, arm.f_82480_, arm.f_82481_, 3, 0.4, 0.4, 0.4, 0.02);
            groundCrack(level, bodyPoint(-3.0, 0.0, 1.0), 0.5);
        }
        if (t == 18) m_5496_(SoundEvents.f_12357_, 2.0F, 0.5F);
        // the hit lands partway through the turn
        if (t == 23) {
            // Struck at t = 23, about 57 percent of the way through the eased turn, and it hits
            // everything within 5.2 regardless of facing.
            strikeAround(m_20182_(), 5.2, 1.1F, 1.4, 0.35);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
            for (int i = 0; i < 24; i++) {
                // Twenty-four evenly spaced dust puffs on a ring of radius 4 mark the reach of the
                // sweep.
                double a = i * 6.2831855F / 24.0;
                Vec3 p = m_20182_().m_82520_(Math.cos(a) * 4.0, 0.3, Math.sin(a) * 4.0);
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2, 0.1, 0.2, 0.04);
            }
        }
    }

    /** Two slams, a long charge-up, then a big quake from all four limbs. */
    private void quake(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 15) faceFoe(target);
        if (t == 6) m_5496_(SoundEvents.f_12363_, 1.6F, 0.5F);
        // two opening slams
        if (t == 18) {
            Vec3 at = groundOr(bodyPoint(1.9, 0.0, 2.2));
            strikeAround(at, 2.2, 0.9F, 0.6, 0.3);
            ShigandangQuakeEntity.spread(level, this, at, 9.0, power(0.8F));
            slamEffects(level, at, 1.8);
        }
        if (t == 25) {
            Vec3 at = groundOr(bodyPoint(1.4, 0.0, -0.6));
            ShigandangQuakeEntity.spread(level, this, at, 9.0, power(0.8F));
            slamEffects(level, at, 1.6);
        }
        // charging up, with growing embers at the limbs
        if (t >= 28 && t < 54) {
            // The ember count grows as the charge goes on: 1 at tick 30, 2 at tick 39, 3 at tick
            // 48.
            if (t % 3 == 0) limbEmbers(level, 1 + (t - 28) / 10);
            if (t % 6 == 0) {
                m_5496_(SoundEvents.f_11715_, 2.0F, 0.5F);
                groundCrack(level, m_20182_(), 1.0);
            }
        }
        if (t == 54) {
            Vec3 spot = groundOr(m_20182_());
            // The finale has the widest reach of these quake moves: a 4.5 strike and a quake of 13
            // at full power.
            strikeAround(spot, 4.5, 1.3F, 1.0, 0.6);
            ShigandangQuakeEntity.spread(level, this, spot, 13.0, power(1.0F));
            slamEffects(level, spot, 3.4);
            // fire bursts from all four limbs, then a column of light rises through the middle
            for (Vec3 limb : limbs()) {
                level.m_8767_(ParticleTypes.f_123813_, limb.f_82479_, limb.f_82480_ + 0.4, limb.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
                level.m_8767_(ParticleTypes.f_123744_, limb.f_82479_, limb.f_82480_ + 0.3, limb.f_82481_,
                        14, 0.5, 0.3, 0.5, 0.08);
                level.m_8767_(ParticleTypes.f_123756_, limb.f_82479_, limb.f_82480_ + 0.3, limb.f_82481_,
                        5, 0.4, 0.2, 0.4, 0.0);
            }
            DivineLightEntity.burst(level, spot.m_82520_(0, 0.3, 0),
                    new Vec3(0, 1, 0), 6.0, MOLTEN, 0.5F, 12);
            level.m_8767_(ParticleTypes.f_123747_, spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 1, 0.0, 0, 0.0, 0);
            m_5496_(SoundEvents.f_11913_, 2.4F, 0.6F);
        }
    }

    /** Slams down behind itself and throws small pillars out to the rear. */
    private void shellSlam(ServerLevel level, int t) {
        still();
        if (t == 4) m_5496_(SoundEvents.f_12363_, 1.6F, 0.6F);
        if (t == 20) {
            Vec3 behind = groundOr(bodyPoint(0.0, 0.0, -3.0));
            strikeAround(behind, 3.8, 1.3F, 0.9, 0.4);
            slamEffects(level, behind, 3.0);
            // small pillars fan out behind it, farther ones later
            this.pending.clear();
            Vec3 back = facing().m_82548_();
            for (int i = 0; i < 9; i++) {
                // Nine pillars are spread from -65 to +65 degrees in 16.25-degree steps around the
                // rear direction, each jittered by up to 5 degrees either way.
                double angle = -65.0 + i * 130.0 / 8.0 + (this.f_19796_.m_188500_() - 0.5) * 10.0;
                double distance = 2.6 + this.f_19796_.m_188500_() * 3.6;
                Vec3 where = behind.m_82549_(back.m_82524_((float) Math.toRadians(angle)).m_82490_(distance - 1.0));
                // Farther pillars rise later: a distance of 2.6 rises at t + 1 = 21, and a
                // distance of 5.9 rises at t + 1 + 3 = 24.
                this.pending.add(new Pending(t + 1 + (int) (distance - 2.0), where, 1));
            }
        }
        if (t > 20) spawnPending(level, t, power(0.6F));
        if (t == 44) {
            dustBurst(level, m_20182_(), 1.8);
            m_5496_(SoundEvents.f_144108_, 1.6F, 0.5F);
        }
    }

    /** A foot stomp that sends out a quake, then the fists settle. */
    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) faceFoe(target);
        if (t == 6) roar(1.4F);
        if (t == 20) {
            Vec3 foot = groundOr(bodyPoint(-0.6, 0.0, 0.8));
            strikeAround(foot, 3.2, 1.2F, 0.8, 0.4);
            // The stomp's quake, 11 wide at 0.9 power, sits between the pound's 0.8 and the big
            // quake's 1.0.
            ShigandangQuakeEntity.spread(level, this, foot, 11.0, power(0.9F));
            slamEffects(level, foot, 2.6);
        }
        if (t == 24) {
            Vec3 fists = groundOr(bodyPoint(0.0, 0.0, 2.4));
            dustBurst(level, fists, 1.4);
            m_5496_(SoundEvents.f_12361_, 1.8F, 0.5F);
        }
    }

    /** Two backhand swings that mirror one another. */
    private void backhand(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Faces the target before the first swing and again between ticks 19 and 25, so the second
        // swing re-aims.
        if (t < 8 || (t > 18 && t < 26)) faceFoe(target);
        if (t == 13 || t == 31) {
            boolean right = t == 13;
            strike(5.2, 75.0, 0.9F, 1.2, 0.15);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.4F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.6F);
            for (int i = 0; i <= 10; i++) {
                // Eleven puffs trace a 150-degree arc 3.8 blocks out, mirrored for the second
                // swing, with cracks at every other puff.
                double a = Math.toRadians(-75.0 + i * 15.0) * (right ? 1 : -1);
                Vec3 way = facing().m_82524_((float) a);
                Vec3 p = m_20182_().m_82549_(way.m_82490_(3.8));
                level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 2, 0.2, 0.2, 0.2, 0.03);
                if (i % 2 == 0) groundCrack(level, p, 0.4);
            }
        }
    }

    /** A step in with a quick punch, then a downward finisher. */
    private void lunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // wind up facing the player, then lock the direction
        if (t < 10) {
            still();
            faceFoe(target);
        } else if (t == 10) {
            // The direction is fixed at tick 10, so the dash does not follow a target that
            // sidesteps during it.
            this.dashDirection = facing();
            m_5496_(SoundEvents.f_12363_, 1.4F, 0.7F);
        }
        if (t >= 12 && t < 19) {
            // Drives 0.6 per tick on ticks 12 through 18; the quick punch at tick 15 lands
            // mid-dash.
            this.m_20334_(this.dashDirection.f_82479_ * 0.6, this.m_20184_().f_82480_, this.dashDirection.f_82481_ * 0.6);
            this.f_19812_ = true;
            if (t % 2 == 0) {
                dustBurst(level, m_20182_(), 0.8);
            }
        } else if (t >= 10) {
            still();
        }
        // the quick one
        if (t == 15) {
            strike(5.0, 40.0, 1.2F, 1.2, 0.2);
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.6F);
            Vec3 fist = bodyPoint(-0.8, 2.0, 4.0);
            level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 10, 0.4, 0.4, 0.4, 0.06);
        }
        // the downward finisher
        if (t == 31) {
            Vec3 spot = groundOr(bodyPoint(0.0, 0.0, 2.8));
            strike(4.8, 55.0, 1.1F, 0.8, 0.35);
            slamEffects(level, spot, 2.2);
        }
    }

    // === shared staging ===

    private float power(float strength) {
        // Scales the live attack attribute value, so changes made to that attribute at run time
        // carry into pillar, quake and slam damage.
        return (float) m_21133_(Attributes.f_22281_) * strength;
    }

    /** Raises every queued pillar that is due by tick {@code t}. */
    private void spawnPending(ServerLevel level, int t, float damage) {
        // An entry is removed as soon as it is due, even when raise returns null, so a pillar that
        // fails to rise is never retried.
        this.pending.removeIf(p -> {
            if (p.at() > t) return false;
            Vec3 ground = groundOr(p.where());
            ShigandangPillarEntity pillar = ShigandangPillarEntity.raise(level, this, ground, p.kind(),
                    damage, this.f_19796_.m_188501_() * 360.0F);
            if (pillar != null) this.pillars.add(pillar);
            return true;
        });
    }

    private List<Vec3> limbs() {
        // The front pair sits 2.2 ahead at ±1.9 to the sides and the rear pair 0.6 behind at ±1.4,
        // all at ground level.
        return List.of(bodyPoint(-1.9, 0.0, 2.2), bodyPoint(1.9, 0.0, 2.2),
                bodyPoint(-1.4, 0.0, -0.6), bodyPoint(1.4, 0.0, -0.6));
    }

    private void limbEmbers(ServerLevel level, int count) {
        for (Vec3 limb : limbs()) {
            level.m_8767_(ParticleTypes.f_123756_, limb.f_82479_, limb.f_82480_ + 0.6, limb.f_82481_,
                    count, 0.4, 0.3, 0.4, 0.0);
            level.m_8767_(ParticleTypes.f_175834_, limb.f_82479_, limb.f_82480_ + 0.8, limb.f_82481_,
                    count * 2, 0.4, 0.4, 0.4, 0.01);
        }
    }

    private void pound(ServerLevel level, double size) {
        Vec3 fists = groundOr(bodyPoint(0.0, 0.0, 2.4));
        groundCrack(level, fists, size * 1.4);
        dustBurst(level, fists, size);
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_144108_, 1.6F, 0.5F);
    }

    private void roar(float volume) {
        m_5496_(SoundEvents.f_12363_, volume, 0.45F);
        // The second sound plays at 60 percent of the given volume.
        m_5496_(SoundEvents.f_12285_, volume * 0.6F, 0.4F);
    }

    /** Dust, cracks and debris of the block underneath (stone over air), with impact sounds. */
    private void slamEffects(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size);
        groundCrack(level, at, size * 1.2);
        // Samples the block half a block below the impact point to choose the debris particles.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (ground.m_60795_()) ground = Blocks.f_50069_.m_49966_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (25.0 * size), size * 0.6, 0.4, size * 0.6, 0.3);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.5F);
        m_5496_(SoundEvents.f_11668_, 0.7F, 0.4F);
        m_5496_(SoundEvents.f_144108_, 2.0F, 0.5F);
    }

    /** Standing height at {@code at}, searched a few blocks around the boss's own height, else that height. */
    Vec3 groundOr(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Scans from 3 above the boss's own height down to 5 below, nine positions, taking the
        // first where the block below has collision and the feet block has none, so the highest
        // floor in that window wins.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                // The result uses the whole-block height of the standing position, not the height
                // of the point passed in.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // With no floor found in the window, the boss's own height is used.
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Runs before the parent's damage, so an earlier hit from this boss does not block this
        // one.
        readyFor(victim);
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    /** Closes the invulnerability window a hit opened on its own target. */
    void readyFor(LivingEntity victim) {
        // Only resets when the window is above 10 and the last recorded damage came from this
        // boss, so cooldowns from other attackers are left alone.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
    }

    // === plumbing ===

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // These two effects are always refused; every other effect goes to the parent's check.
        if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19615_) return false;
        return super.m_7301_(effect);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity other) {
        if (other instanceof ShigandangPillarEntity) return false;
        return super.m_7337_(other);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Each tracked pillar is removed from the world before the lists are emptied, so none
        // remains once the boss is cleaned up.
        for (ShigandangPillarEntity pillar : this.pillars) pillar.m_146870_();
        this.pillars.clear();
        this.pending.clear();
    }

    @Override
    protected void m_6153_() {
        super.m_6153_();
        // Runs only on the server, and only on every second value of f_20919_; the sound plays on
        // every sixth.
        if (!(m_9236_() instanceof ServerLevel level) || this.f_20919_ % 2 != 0) return;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                m_20185_(), m_20186_() + 1.5, m_20189_(), 12, 1.2, 1.0, 1.2, 0.1);
        if (this.f_20919_ % 6 == 0) m_5496_(SoundEvents.f_144108_, 1.6F, 0.5F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only opened is written, so lastMove, the breather count, pillars and queued pillars
        // start fresh after a reload.
        tag.m_128379_("Opened", this.opened);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.opened = tag.m_128471_("Opened");
        // an intro interrupted by a reload is dropped and the boss resumes idle
        if (getAction() == 1) setAction(0);
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144108_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
    @Override public float m_6100_() { return 0.45F + this.f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 260; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Every step plays the same heavy impact sound.
        m_5496_(SoundEvents.f_12361_, 1.4F, 0.5F);
    }
}

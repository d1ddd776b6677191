/*
 * Runs a large stone boss on a shared chapter-boss base. A server-side picker chooses one of four
 * moves by distance and weight, and each move runs as a chain of numbered actions where
 * finishAction hands off to the next step and ends in a rest. Frontal damage wears down a skeleton
 * value; when it runs out, the skeleton shatters and a grieve-then-rage sequence follows that
 * switches to the berserk form. All damage also builds poise, which can force a knockdown. Berserk
 * form speeds most actions through pace, and stage, at and clipTime keep animation moments in line
 * with it.
 */
package com.elneren.wukong.boss.fatherofstones;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FatherOfStonesEntity extends ChapterBossEntity {

    public static final float WIDTH = 3.0F;
    public static final float HEIGHT = 4.4F;
    /**
     * The same four move ids that startMove accepts; any other id makes startMove return false.
     */
    public static final int[] MOVES = {3, 5, 6, 9};

    /**
     * Orange dust used for the glowing eyes, both in the berserk trail and in each roar of rage.
     */
    public static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.00F, 0.32F, 0.08F), 1.0F);

    /**
     * Pale dust released only when the skeleton shatters.
     */
    private static final DustParticleOptions BONE_DUST = new DustParticleOptions(new Vector3f(0.88F, 0.84F, 0.74F), 1.3F);

    /**
     * Synced boolean that is registered with false in m_8097_, set by smashSkeleton and
     * becomeBerserkNow, and written to and read back from the tag.
     */
    private static final EntityDataAccessor<Boolean> DATA_BONES_BROKEN =
            SynchedEntityData.m_135353_(FatherOfStonesEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Id of the last move started, or -1. chooseMove drops it from the options so the same move
     * never comes twice in a row; landing, rage and knockdown reset it.
     */
    private int lastMove = -1;
    /**
     * Counts moves since the last long rest; breather forces a long rest at 3, and the end of a
     * dive (action 11) also clears it.
     */
    private int movesSinceBreather;
    /**
     * Damage-driven meter that decays by 0.5 per tickCooldowns call; reaching 70 can trigger a
     * knockdown.
     */
    private float poise;
    /**
     * Frontal damage still needed to break the skeleton, starting at the configured toughness and
     * clamped to 0 once broken.
     */
    private float skeletonLeft;
    /**
     * Set when the skeleton breaks during an action that can't be cut short, so grieve (action 12)
     * waits until the current action allows it.
     */
    private boolean shatterPending;
    private boolean introPending;
    /**
     * Spot the intro arc lands on, captured before the boss is moved up and back.
     */
    private Vec3 introTo = Vec3.f_82478_;
    private Vec3 diveDirection = Vec3.f_82478_;
    /**
     * Blocks of dive travel left, spent up to 0.75 per tick by dive.
     */
    private double diveLeft;

    public FatherOfStonesEntity(EntityType<? extends FatherOfStonesEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.5F);
        this.f_21364_ = 220;
        // Read once here; a saved SkeletonLeft value overrides it on load.
        this.skeletonLeft = (float) FatherOfStonesConfig.skeletonToughness();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 460.0D)
                .m_22268_(Attributes.f_22281_, 19.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.2D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BONES_BROKEN, false);
    }

    @Override protected double configuredHealth() { return FatherOfStonesConfig.health(); }
    @Override protected double configuredDamage() { return FatherOfStonesConfig.damage(); }

    /**
     * Form 1 is set only by rage's first roar and by becomeBerserkNow.
     */
    public boolean isBerserk() { return getForm() == 1; }
    public boolean bonesBroken() { return this.f_19804_.m_135370_(DATA_BONES_BROKEN); }

    // Berserk form speeds up every action except the intro, its landing and the grieve/rage sequence.
    public float pace(int action) {
        // Actions 1 and 2 (intro flight and landing) and 12 and 13 (grieve and rage) keep normal
        // timing in both forms.
        if (isBerserk() && action != 12 && action != 13
                && action != 1 && action != 2) {
            return 1.25F;
        }
        return 1.0F;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // The intro flight, its landing and the rage sequence.
        return action == 1 || action == 2 || action == 13;
    }

    @Override protected double keepDistance() { return 3.4D; }
    @Override protected double walkSpeed() { return isBerserk() ? 1.35D : 0.9D; }
    @Override protected double runSpeed() { return isBerserk() ? 1.7D : 1.15D; }
    @Override public int m_8085_() { return 30; }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // Flags the drop-in intro; m_8024_ or chooseMove starts it on the first chance while the
        // boss is idle.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    public void skipIntro() { this.introPending = false; }

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.5 per call, so 70 poise with no new hits takes 140 calls to clear.
        poise = Math.max(0.0F, poise - 0.5F);
        // Runs a deferred skeleton break as soon as the running action is one that canBeCutShort
        // allows.
        if (shatterPending && canBeCutShort(getAction())) {
            shatterPending = false;
            start(12, 50);
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Action 0 means idle, so the intro never replaces a running action.
        if (introPending && getAction() == 0 && m_9236_() instanceof ServerLevel) {
            introPending = false;
            beginIntro();
        }
        // Every third tick in berserk form, one ember is emitted at eye height, 1.3 blocks
        // forward.
        if (isBerserk() && f_19797_ % 3 == 0 && m_9236_() instanceof ServerLevel level) {
            Vec3 eyes = bodyPoint(0.0D, m_20206_() * 0.86D, 1.3D);
            level.m_8767_(EMBER, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_,
                    1, 0.25D, 0.1D, 0.25D, 0.0D);
        }
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // A pending intro takes priority over any move and counts as a successful choice.
        if (introPending) {
            introPending = false;
            beginIntro();
            return true;
        }
        // Edge-to-edge gap between the hitboxes. For example, distance 5 with a target of width
        // 0.6 gives 5 - (3.0 + 0.6) / 2 = 3.2, which falls into the middle band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5D;
        // Each option is {move, weight}; one is picked at random by weight.
        List<int[]> options = new ArrayList<>();
        // Close range: moves 3, 5 and 9 weighted 3:3:1. If the last move was 3, the total is 4,
        // and rolls 0–2 give move 5 while roll 3 gives move 9.
        if (gap < 3.2D) {
            add(options, 3, 3);
            add(options, 5, 3);
            add(options, 9, 1);
        } else if (gap < 9.0D) {
            // The dive (move 9) is offered only below a 7-block gap; between 7 and 9 its weight is
            // 0 and it is removed below.
            add(options, 9, gap < 7.0D ? 3 : 0);
            add(options, 6, 3);
            // Half the time the middle band offers nothing, so the boss keeps walking instead of
            // acting.
            if (f_19796_.m_188503_(2) == 0) options.clear();
        } else if (gap < 13.0D) {
            add(options, 6, 2);
            // Two in three times the leap is offered at 9–13 blocks; beyond 13 no move is ever
            // picked.
            if (f_19796_.m_188503_(3) == 0) options.clear();
        }
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        // Returning false lets the base class carry on without a move, for example when the only
        // option was the last move used.
        if (total == 0) return false;
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            // Subtract weights until the roll goes negative; with weights 3,3,1 a roll of 6 skips
            // past the first two and lands on the third.
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    public boolean startMove(int move) {
        // Moves start only when idle and only on the server.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            // Each move begins with its windup action; finishAction chains the rest. In berserk
            // form, pace 1.25 turns 20 ticks into round(16.0) = 16.
            case 3: stage(3, 20); break;
            case 5: stage(5, 54); break;
            case 6: stage(6, 18); break;
            case 9: stage(9, 14); break;
            default: return false;
        }
        faceFoe(m_5448_());
        return true;
    }

    /**
     * Only raises the move cooldown, so a shorter hold never cuts an existing one.
     */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    private void stage(int action, int ticks) {
        // Scales the duration by pace, with a floor of 1 tick. For example, 54 ticks in berserk
        // form becomes round(43.2) = 43.
        start(action, Math.max(1, Math.round(ticks / pace(action))));
    }

    // True on the tick that corresponds to the given moment of the unscaled animation.
    private boolean at(int t, int moment) {
        // Maps tick t to the span [t·pace, (t+1)·pace). At pace 1.25, moment 6 falls on t = 4,
        // since 5 ≤ 6 < 6.25. At pace 1.0 it falls on t = 6, so each moment fires exactly once.
        float pace = pace(getAction());
        return moment >= t * pace && moment < (t + 1) * pace;
    }

    /**
     * Converts a scaled tick back to unscaled animation time; at pace 1.25, tick 10 is moment
     * 12.5.
     */
    private float clipTime(int t) { return t * pace(getAction()); }

    private void breather() {
        // Every third move since the last long rest earns a fixed long rest (45 ticks, or 24 in
        // berserk form); otherwise the rest is random, 22–34 ticks (8–14 in berserk form).
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(isBerserk() ? 24 : 45);
        } else {
            rest(isBerserk() ? 8 + f_19796_.m_188503_(7) : 22 + f_19796_.m_188503_(13));
        }
    }

    /**
     * Actions that a skeleton break may interrupt. Flight, landing, the leap arc, the dive itself,
     * grieve and rage are excluded.
     */
    private static boolean canBeCutShort(int action) {
        return switch (action) {
            case 0, 3, 4, 5, 6, 8, 9, 11, 14 -> true;
            default -> false;
        };
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case 1 -> {
                followArc(t);
                if (t % 2 == 0) {
                    // Stone debris trails the intro flight every other tick.
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                            m_20185_(), m_20186_() + 1.5D, m_20189_(), 3, 0.8D, 0.8D, 0.8D, 0.05D);
                }
            }
            case 2 -> {
                still();
                // Ticks 12 and 26 of the 40-tick landing pose are unscaled, because pace leaves
                // action 2 at 1.0.
                if (t == 12) {
                    dustBurst(level, m_20182_(), 2.5D);
                    m_5496_(SoundEvents.f_11993_, 2.0F, 0.5F);
                }
                if (t == 26) m_5496_(SoundEvents.f_12356_, 2.0F, 0.45F);
            }
            case 3 -> {
                still();
                // Tracks the target only until moment 16 of the windup, so a late dodge is not
                // followed.
                if (clipTime(t) < 16.0F) faceFoe(target);
                if (at(t, 6)) m_5496_(SoundEvents.f_12363_, 1.4F, 0.5F);
            }
            case 4 -> {
                still();
                if (at(t, 4)) {
                    // The actual hit for move 3 lands at moment 4 of action 4, which stage(4, 28)
                    // started when action 3 finished.
                    strike(4.6D, 55.0D, 1.25F, 0.9D, 0.2D);
                    Vec3 claw = bodyPoint(1.2D, 0.0D, 3.4D);
                    dustBurst(level, claw, 1.8D);
                    level.m_8767_(ParticleTypes.f_123766_, claw.f_82479_, claw.f_82480_ + 1.2D,
                            claw.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                    m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
                    m_5496_(SoundEvents.f_12057_, 2.0F, 0.55F);
                }
            }
            case 5 -> doubleSwipe(level, target, t);
            case 6 -> {
                still();
                faceFoe(target);
                if (at(t, 4)) m_5496_(SoundEvents.f_12363_, 1.6F, 0.55F);
                // Cracks the ground under the boss every third tick while it crouches before the
                // leap.
                if (t % 3 == 0) groundCrack(level, m_20182_(), 1.4D);
            }
            case 7 -> {
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.0D, m_20189_(),
                            2, 0.8D, 0.6D, 0.8D, 0.01D);
                }
            }
            // Recovery after the leap, the dive and a knockdown: the boss only stands still.
            case 8, 11, 14 -> still();
            case 9 -> {
                still();
                faceFoe(target);
                if (at(t, 3)) m_5496_(SoundEvents.f_12356_, 2.0F, 0.5F);
            }
            case 10 -> dive(level, t);
            case 12 -> grieve(level, t);
            case 13 -> rage(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case 1 -> land(level);
            case 2 -> {
                lastMove = -1;
                rest(16);
            }
            case 3 -> stage(4, 28);
            case 6 -> {
                // Leap target near the foe; the hop vector is taken from the current position.
                Vec3 landing = landingNear(target, 2.2D);
                Vec3 hop = landing.m_82546_(m_20182_());
                // Limit the leap to 12 blocks horizontally.
                if (hop.m_165924_() > 12.0D) {
                    // Keeps the climb or drop but shortens the horizontal part to 12. For example,
                    // a hop of (16, 2, 12) has a horizontal length of 20 and becomes (9.6, 2,
                    // 7.2).
                    landing = m_20182_().m_82549_(new Vec3(hop.f_82479_, 0.0D, hop.f_82481_)
                            .m_82541_().m_82490_(12.0D)).m_82520_(0.0D, hop.f_82480_, 0.0D);
                }
                m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);
                dustBurst(level, m_20182_(), 2.0D);
                // The flight length is scaled by pace(7), so it gives 14 ticks normally and
                // round(11.2) = 11 in berserk form.
                int ticks = Math.max(1, Math.round(14.0F / pace(7)));
                start(7, ticks);
                // Arc steps are one fewer than the action ticks, so the arc's final point is
                // reached on the last tick; case 7 snaps to it again.
                beginArc(openTowards(m_20182_().m_82520_(0.0D, 1.0D, 0.0D), landing.m_82520_(0.0D, 1.0D, 0.0D))
                        .m_82492_(0.0D, 1.0D, 0.0D), 4.0D, ticks - 1);
                faceTowards(landing);
            }
            case 7 -> {
                // Snaps to the arc's end before the crash, so the impact uses the exact landing
                // point.
                followArc(arcTicks() - 1);
                m_20242_(false);
                crash(level, m_20182_(), 3.4D, 1.4F);
                stage(8, 30);
            }
            case 9 -> {
                aimDash(target);
                // dashDirection comes from aimDash on the base class and is stored so every dive
                // tick uses the same heading.
                diveDirection = dashDirection;
                // Dive length is the distance minus 0.5, clamped to 3–7 blocks; for example, a foe
                // 10 away gives 7, and one 2 away gives 3.
                double distance = target == null ? 5.0D : Math.sqrt(m_20280_(target));
                diveLeft = Mth.m_14008_(distance - 0.5D, 3.0D, 7.0D);
                faceTowards(m_20182_().m_82549_(diveDirection));
                m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);
                stage(10, 10);
            }
            case 10 -> {
                still();
                Vec3 front = m_20182_().m_82549_(diveDirection.m_82490_(1.6D));
                dustBurst(level, front, 3.0D);
                groundCrack(level, front, 2.4D);
                m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
                m_5496_(SoundEvents.f_11913_, 1.2F, 0.6F);
                stage(11, 44);
            }
            case 11 -> {
                movesSinceBreather = 0;
                rest(isBerserk() ? 6 : 12);
            }
            // Grieve always flows into rage; neither is scaled by pace.
            case 12 -> start(13, 52);
            // Rage end and knockdown end both allow any move next and rest only 10 ticks.
            case 13, 14 -> {
                lastMove = -1;
                rest(10);
            }
            // Reached by actions 4, 5 and 8, among others, and picks a short or long rest through
            // breather.
            default -> breather();
        }
    }

    private void beginIntro() {
        // The spawn point becomes the landing point; the boss starts 7 blocks behind its facing
        // and 5 blocks up.
        introTo = m_20182_();
        Vec3 back = facing().m_82548_().m_82490_(7.0D);
        Vec3 from = introTo.m_82549_(back).m_82520_(0.0D, 5.0D, 0.0D);
        m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        // f_19794_ stays set for the flight and is cleared in land and again on load, so a save
        // taken mid-flight can't leave it set.
        this.f_19794_ = true;
        start(1, 18);
        // 17 arc steps for an 18-tick action, so the last tick sits on the landing point.
        beginArc(introTo, 3.0D, 17);
        faceTowards(introTo.m_82549_(facing().m_82490_(4.0D)));
    }

    private void land(ServerLevel level) {
        followArc(arcTicks() - 1);
        this.f_19794_ = false;
        m_20242_(false);
        // Places the boss exactly on the captured spot, whatever the arc ended at.
        m_6034_(introTo.f_82479_, introTo.f_82480_, introTo.f_82481_);
        m_20256_(Vec3.f_82478_);
        BlockState ground = groundBlock(m_20182_());
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                m_20185_(), m_20186_() + 0.4D, m_20189_(), 90, 1.8D, 0.3D, 1.8D, 0.25D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                m_20185_(), m_20186_() + 0.6D, m_20189_(), 40, 1.4D, 0.4D, 1.4D, 0.3D);
        dustBurst(level, m_20182_(), 4.0D);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.45F);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.5F);
        m_5496_(SoundEvents.f_12442_, 2.5F, 0.45F);
        start(2, 40);
    }

    private void doubleSwipe(ServerLevel level, @Nullable LivingEntity target, int t) {
        float ct = clipTime(t);
        // Turns to the foe before the first swipe and again between swipes, but not during them.
        if (ct < 12.0F || (ct > 20.0F && ct < 28.0F)) faceFoe(target);
        boolean stepping = (ct > 12.0F && ct < 17.0F) || (ct > 28.0F && ct < 33.0F);
        // Steps forward 0.12 per tick in the two stepping windows only while the hitbox gap
        // exceeds 1 block; with no target it always steps.
        if (stepping && (target == null || m_20270_(target)
                - (m_20205_() + target.m_20205_()) * 0.5D > 1.0D)) stepForward(0.12D);
        else still();
        if (at(t, 10) || at(t, 26)) m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
        // The first sweep pushes less (0.6) and arcs from one side; the second pushes 1.0 and arcs
        // mirrored.
        if (at(t, 16)) sweep(level, 0.6D, -1.0D);
        if (at(t, 32)) sweep(level, 1.0D, 1.0D);
    }

    private void sweep(ServerLevel level, double push, double side) {
        strike(4.4D, 75.0D, 0.95F, push, 0.15D);
        for (int i = 0; i < 7; i++) {
            // Seven points from -60° to +60° in 20° steps, 3.4 blocks out at height 2; side = -1
            // mirrors the arc.
            double a = Math.toRadians(-60.0D + i * 20.0D) * side;
            Vec3 p = bodyPoint(Math.sin(a) * 3.4D, 2.0D, Math.cos(a) * 3.4D);
            level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_,
                    2, 0.15D, 0.15D, 0.15D, 0.02D);
        }
        Vec3 mid = bodyPoint(0.0D, 2.0D, 3.2D);
        level.m_8767_(ParticleTypes.f_123766_, mid.f_82479_, mid.f_82480_, mid.f_82481_,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        m_5496_(SoundEvents.f_12316_, 2.0F, 0.55F);
        m_5496_(SoundEvents.f_12057_, 1.8F, 0.6F);
    }

    private void crash(ServerLevel level, Vec3 at, double radius, float strength) {
        strikeAround(at, radius, strength, 1.0D, 0.4D);
        BlockState ground = groundBlock(at);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 70, radius * 0.5D, 0.3D, radius * 0.5D, 0.25D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50652_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.5D, at.f_82481_, 30, radius * 0.4D, 0.4D, radius * 0.4D, 0.3D);
        dustBurst(level, at, radius);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.45F);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.55F);
    }

    private void dive(ServerLevel level, int t) {
        Vec3 before = m_20182_();
        // Moves at most 0.75 per tick. For example, 7 blocks takes nine full steps (6.75 blocks),
        // then one step of 0.25 that leaves 0.
        double speed = Math.min(0.75D, diveLeft);
        m_20334_(diveDirection.f_82479_ * speed, m_20184_().f_82480_, diveDirection.f_82481_ * speed);
        this.f_19812_ = true;
        faceTowards(m_20182_().m_82549_(diveDirection));
        diveLeft -= speed;
        Vec3 front = before.m_82549_(diveDirection.m_82490_(1.4D));
        // The hit line runs from the body to 1.4 blocks ahead plus this tick's travel and 0.6
        // more, at height 1, so it covers the ground just crossed.
        strikeLine(before.m_82520_(0.0D, 1.0D, 0.0D), front.m_82549_(diveDirection.m_82490_(speed + 0.6D))
                .m_82520_(0.0D, 1.0D, 0.0D), 2.8D, 1.3F, 1.2D);
        if (t % 2 == 0) dustBurst(level, before, 0.8D);
        // Stop once the distance is used up or a wall is hit.
        if (diveLeft <= 0.05D || (t > 1 && this.f_19862_)) {
            diveLeft = 0.0D;
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        }
    }

    private void grieve(ServerLevel level, int t) {
        still();
        if (t == 2) m_5496_(SoundEvents.f_12360_, 2.0F, 0.45F);
        // Pounds the ground every 6 ticks from tick 12, alternating hands: the -1.2 side at ticks
        // 12, 24, 36 and 48, the other side at 18, 30 and 42.
        if (t >= 12 && (t - 12) % 6 == 0) {
            boolean right = ((t - 12) / 6) % 2 == 0;
            Vec3 hand = bodyPoint(right ? -1.2D : 1.2D, 0.0D, 2.4D);
            groundCrack(level, hand, 1.0D);
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42500_)),
                    hand.f_82479_, hand.f_82480_ + 0.3D, hand.f_82481_, 3, 0.4D, 0.1D, 0.4D, 0.05D);
            m_5496_(SoundEvents.f_11993_, 1.4F, 0.6F);
        }
    }

    private void rage(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Two roars, at ticks 16 and 34; only the first switches form, and the second pushes
        // harder (1.8 versus 1.2).
        if (t == 16 || t == 34) {
            if (t == 16) setForm(1);
            strikeAround(m_20182_(), 6.0D, 0.5F, t == 16 ? 1.2D : 1.8D, 0.3D);
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.42F);
            m_5496_(SoundEvents.f_12285_, 2.0F, 0.45F);
            Vec3 eyes = bodyPoint(0.0D, m_20206_() * 0.86D, 1.3D);
            level.m_8767_(EMBER, eyes.f_82479_, eyes.f_82480_, eyes.f_82481_,
                    12, 0.3D, 0.15D, 0.3D, 0.02D);
        }
        // Expanding shockwave rings after each roar.
        if (((t >= 16 && t <= 26) || (t >= 34 && t <= 44)) && t % 2 == 0) {
            // Rings grow 0.5 per tick from radius 1.8, reaching 6.8 by tick 10 after each roar; 20
            // particles sit 18° apart.
            int since = t >= 34 ? t - 34 : t - 16;
            double radius = 1.8D + since * 0.5D;
            for (int i = 0; i < 20; i++) {
                double angle = i * 6.2831855F / 20.0;
                level.m_8767_(ParticleTypes.f_123796_,
                        m_20185_() + Math.cos(angle) * radius, m_20186_() + 0.2D,
                        m_20189_() + Math.sin(angle) * radius, 1, 0.1D, 0.05D, 0.1D, 0.03D);
            }
        }
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Only hits from the front wear down the skeleton, and only until it breaks.
        if (!bonesBroken() && frontal(source)) {
            skeletonLeft -= amount;
            if (skeletonLeft <= 0.0F && m_9236_() instanceof ServerLevel level) {
                smashSkeleton(level);
                // The breaking blow adds no poise, so a break and a knockdown never come from the
                // same hit.
                return;
            }
        }
        poise += amount;
        // Knockdown needs 70 poise and an action from canBeKnockedDown; otherwise poise keeps
        // building until the next hit that lands in such an action.
        if (poise >= 70.0F && canBeKnockedDown(getAction())) {
            poise = 0.0F;
            m_5496_(SoundEvents.f_12058_, 2.5F, 0.45F);
            m_20242_(false);
            stage(14, 50);
        }
    }

    private static boolean canBeKnockedDown(int action) {
        return switch (action) {
            case 0, 3, 4, 5, 8, 9 -> true;
            default -> false;
        };
    }

    // Whether the blow came from within 45 degrees of where the boss is facing.
    private boolean frontal(DamageSource source) {
        Vec3 from = source.m_7270_();
        // Falls back to the attacker's position when the source has no position of its own; with
        // neither, the hit counts as not frontal.
        if (from == null && source.m_7639_() != null) from = source.m_7639_().m_20182_();
        if (from == null) return false;
        Vec3 to = new Vec3(from.f_82479_ - m_20185_(), 0.0D, from.f_82481_ - m_20189_());
        // A hit from almost directly overhead has no horizontal direction, so it is treated as
        // frontal.
        if (to.m_82556_() < 0.0001D) return true;
        // cos 45° ≈ 0.707, so only hits within a 90° cone ahead pass this test.
        return facing().m_82526_(to.m_82541_()) > Math.cos(Math.toRadians(45.0D));
    }

    public void smashSkeleton(ServerLevel level) {
        // Breaking happens once; repeated calls do nothing.
        if (bonesBroken()) return;
        this.f_19804_.m_135381_(DATA_BONES_BROKEN, true);
        skeletonLeft = 0.0F;
        Vec3 at = bodyPoint(-0.3D, 1.5D, 1.6D);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42500_)),
                at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.4D, 0.6D, 0.4D, 0.18D);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 40, 0.4D, 0.6D, 0.4D, 0.2D);
        level.m_8767_(BONE_DUST, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.5D, 0.6D, 0.5D, 0.0D);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.4D, 0.4D, 0.4D, 0.04D);
        m_5496_(SoundEvents.f_12424_, 2.0F, 0.8F);
        m_5496_(SoundEvents.f_11708_, 2.0F, 0.6F);
        // The grieve sequence starts now if the current action allows it; otherwise tickCooldowns
        // starts it later through shatterPending.
        if (canBeCutShort(getAction())) {
            m_20242_(false);
            start(12, 50);
        } else {
            shatterPending = true;
        }
    }

    private BlockState groundBlock(Vec3 at) {
        BlockState state = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        // If the block half a block below is air, a fixed stone-like block is used instead, so the
        // debris particles always have a block to show.
        return state.m_60795_() ? Blocks.f_50069_.m_49966_() : state;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            m_5496_(SoundEvents.f_12359_, 2.0F, 0.45F);
        }
    }

    @Override
    protected void m_6153_() {
        super.m_6153_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // Death debris begins at tick 10 and falls every second tick, with a sound every fourth.
        if (f_20919_ < 10 || f_20919_ % 2 != 0) return;
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                m_20185_(), m_20186_() + 1.0D, m_20189_(), 30, 1.0D, 0.8D, 1.0D, 0.15D);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6D,
                m_20189_(), 6, 1.0D, 0.4D, 1.0D, 0.02D);
        if (f_20919_ % 4 == 0) m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the broken flag, remaining toughness and pending intro so a reload resumes the
        // fight in the same state.
        tag.m_128379_("BonesBroken", bonesBroken());
        tag.m_128350_("SkeletonLeft", skeletonLeft);
        tag.m_128379_("IntroPending", introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_BONES_BROKEN, tag.m_128471_("BonesBroken"));
        // Older saves without SkeletonLeft keep the configured toughness set in the constructor.
        if (tag.m_128441_("SkeletonLeft")) skeletonLeft = tag.m_128457_("SkeletonLeft");
        introPending = tag.m_128471_("IntroPending");
        this.f_19794_ = false;
        // A skeleton broken before the berserk switch replays the grieve and rage sequence after
        // loading.
        if (bonesBroken() && !isBerserk()) shatterPending = true;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12058_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }

    /**
     * Pitch is random, between 0.45 and 0.55.
     */
    @Override
    public float m_6100_() { return 0.45F + this.f_19796_.m_188501_() * 0.10F; }

    @Override
    protected float m_6121_() { return 2.0F; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12010_, 1.3F, 0.55F);
    }

    @Override public int m_8100_() { return 220; }

    public float skeletonLeft() { return skeletonLeft; }

    /**
     * Skips grieve and rage: marks the skeleton broken, cancels any deferred break and enters
     * berserk form at once.
     */
    public void becomeBerserkNow() {
        this.f_19804_.m_135381_(DATA_BONES_BROKEN, true);
        skeletonLeft = 0.0F;
        shatterPending = false;
        setForm(1);
    }

    @Override
    public boolean m_6094_() {
        // Returns false during the intro flight (action 1); otherwise it defers to the base class.
        return getAction() != 1 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Pushing of others is likewise skipped during the intro flight.
        if (getAction() != 1) super.m_7324_(entity);
    }
}

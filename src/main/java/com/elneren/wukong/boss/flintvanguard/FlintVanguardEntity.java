/*
 * Runs a large boss that spawns dormant and, once woken, picks weighted moves by range and plays
 * each one as a chain of numbered, timed actions. chooseMove or startMove calls begin, which
 * updates the repeat guard and starts the first action; whileActing then runs every tick of the
 * current action with its tick count, and finishAction starts the follow-up action or ends the
 * chain through breather. The strike helpers share one area-damage pattern through hurtFoe, and
 * groundAt places geysers, lava pools and stone-men on standable floor. heat turns the current
 * action and its age into a glow value, and cleanUp removes his geysers, bombs, pools and
 * stone-men within 64 blocks.
 */
package com.elneren.wukong.boss.flintvanguard;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Flint Vanguard boss. Spawns dormant and wakes when a foe comes close or hits
 * him, then fights with fist slams, a leap, geysers, lava bombs and stone-man
 * minions.
 */
public class FlintVanguardEntity extends ChapterBossEntity {

    // ─── Shape ───────────────────────────────────────────
    public static final float WIDTH = 3.9F;
    public static final float HEIGHT = 5.3F;

    /**
     * checkPhases wakes him once the target is closer than this, measured with m_20270_ and
     * without subtracting body sizes.
     */
    public static final double WAKE_DISTANCE = 12.0;

    // ─── Moves ────────────────────────────────────────
    public static final int[] MOVES = {2, 3, 5, 9, 13};

    /**
     * Tint passed to the DivineLightEntity burst and dome effects in the strikes; the two domes in
     * land and buttLand use their own literal values.
     */
    public static final int MOLTEN = 0xFF7A26;
    /**
     * Dust used for sparks on the arms, the geyser ring, the leap trail and lava bombs leaving the
     * body.
     */
    public static final DustParticleOptions SPARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.45F, 0.12F), 1.4F);
    /**
     * Used only under the final combo slam, together with its ground cracks.
     */
    public static final DustParticleOptions FLINT_DUST =
            new DustParticleOptions(new Vector3f(0.55F, 0.55F, 0.57F), 1.8F);

    /** Repeat guard: a move used twice in a row is left out of the next pick. */
    private int lastMove = -1, sameMove;
    /** Every third move earns a longer rest. */
    private int movesSinceBreather;
    /** Ticks until the summon move can be picked again. */
    private int summonCooldown = 120;
    /** Where the leap lands. */
    private Vec3 leapTarget = Vec3.f_82478_;
    /** Heading latched for the lunge. */
    private Vec3 lungeDirection = Vec3.f_82478_;
    /** Set when hit while dormant; wakes him on the next phase check. */
    private boolean wakeNow;
    /** Combo-slam chain state. */
    private int comboSingles, comboStage, comboSlams;
    /** When positive, fixes the length of the next combo chain. */
    private int forcedCombo;

    /**
     * Hands a yellow boss bar to the chapter-boss base.
     */
    public FlintVanguardEntity(EntityType<? extends FlintVanguardEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.m_274367_(1.5F); // step-up height
        this.f_21364_ = 200;
    }

    /**
     * Starts from the Monster default builder and sets eight attribute values; the base damage
     * read later through m_21133_ comes from one of them.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 540.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.21)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * Health and damage are read from FlintVanguardConfig instead of the constants above.
     */
    @Override protected double configuredHealth() { return FlintVanguardConfig.health(); }
    @Override protected double configuredDamage() { return FlintVanguardConfig.damage(); }

    /** Form 1 is the dormant form. */
    public boolean isDormant() { return getForm() == 1; }

    /**
     * Action 1 is the wake sequence started in checkPhases, so he counts as untouchable while
     * waking and for every action while dormant.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == 1 || isDormant();
    }

    /**
     * The two listed effects are refused outright; every other effect goes to the base rule.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // These two effects never take hold on him.
        if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19597_) return false;
        return super.m_7301_(effect);
    }

    /**
     * Tuning values for the base class's approach: keep 5 blocks off and move at 1.2 when running.
     */
    @Override protected double keepDistance() { return 5.0; }
    @Override protected double runSpeed() { return 1.2; }

    @Override public int m_8085_() { return 0; }
    @Override public int m_8132_() { return 0; }

    // ─── Render ──────────────────────────────────────────
    /** Glow strength of the molten seams, roughly 0..1, for rendering. */
    public float heat(float partialTick) {
        // The partial tick keeps the glow smooth between server ticks. For action 1 the glow rises
        // from 0.5 to 1.0 between ages 14 and 34, then dims by 0.3 between ages 58 and 74, ending
        // at 0.7. For action 3 at age 10, smooth(0.5) is 0.5, giving 0.65 + 0.15 = 0.8.
        float a = actionAge(partialTick);
        return switch (getAction()) {
            case 1 -> 0.5F + 0.5F * smooth((a - 14) / 20F) - 0.3F * smooth((a - 52 - 6) / 16F);
            case 3 -> 0.65F + 0.3F * smooth(a / 20F);
            case 4 -> 0.95F - 0.3F * smooth((a - 6) / 20F);
            case 7 -> 0.9F - 0.25F * smooth((a - 4) / 20F);
            case 9 -> 0.65F + 0.35F * smooth(a / 16F);
            // Action 10 holds full glow for 28 ticks, then fades to 0.65 over the next 10.
            case 10 -> a < 28 ? 1F : 1F - 0.35F * smooth((a - 28) / 10F);
            // Action 12 climbs to 0.95 by its impact tick 16 and cools back to 0.65 by tick 32.
            case 12 -> a < 16 ? 0.65F + 0.3F * smooth(a / 16F) : 0.95F - 0.3F * smooth((a - 16) / 16F);
            case 15 -> 1F - 0.35F * smooth((a - 4) / 18F);
            default -> isDormant() ? 0.55F : 0.65F;
        };
    }

    /**
     * Clamps t to 0..1, then applies 3t² − 2t³, so the curve is flat at both ends; t = 0.25 gives
     * 0.15625 and t = 0.5 gives 0.5.
     */
    static float smooth(float t) { t = Mth.m_14036_(t, 0F, 1F); return t * t * (3F - 2F * t); }

    // ─── Sleep, wake, move timeline ──────────────────────
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Each spawn that goes through this path begins in form 1, the dormant form, before the
        // base spawn setup runs.
        setForm(1);
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Puts him back into the dormant form. */
    public void becomeDormant() {
        // Form 1 makes isDormant true, which blocks startMove, pins him in m_8024_ and waits in
        // checkPhases for a new wake.
        setForm(1);
        rest(0);
    }

    /**
     * Only the summon cooldown ticks down here, stopping at 0; it starts at 120 and begin sets it
     * to 400 each time the summon move is used.
     */
    @Override protected void tickCooldowns() { summonCooldown = Math.max(0, summonCooldown - 1); }

    @Override
    protected void m_8024_() {
        // The base tick runs first so the dormant pinning below overrides any movement it set up.
        super.m_8024_();
        if (isDormant()) {
            this.m_21573_().m_26573_();
            this.m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0);
            // no horizontal drift while dormant; gravity still applies
            m_20256_(m_20184_().m_82542_(0, 1, 0));
        }
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // While dormant he wakes on either a hit from a foe (wakeNow, set in m_6469_) or a target
        // inside WAKE_DISTANCE. Waking switches to form 0 and starts action 1 for 76 ticks, which
        // assemble plays out.
        if (isDormant()) {
            if (wakeNow || m_20270_(target) < WAKE_DISTANCE) {
                // Cleared here so an old hit cannot wake him again right after a later
                // becomeDormant.
                wakeNow = false;
                faceFoe(target);
                setForm(0);
                start(1, 76);
            }
            return true; // dormant: nothing else to do this tick
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Subtracts half of both bodies' m_20205_ sizes from the distance. For example, at
        // distance 7 with sizes 3.9 and 0.6, reach is 7 − 2.25 = 4.75: mid band, where move 2 gets
        // weight 1 because reach is under 5.
        double reach = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // Weighted shortlist by range band.
        List<int[]> shortlist = new ArrayList<>();
        boolean canSummon = summonCooldown == 0;
        // A target under or behind him takes priority over range and favours move 13, weight 6
        // against at most 1 for summoning. At a reach of 16 or more no band matches, and the empty
        // list returns false.
        if (underOrBehind(target)) {
            add(shortlist, 13, 6);
            add(shortlist, 9, canSummon ? 1 : 0);
        } else if (reach < 3.5) {
            add(shortlist, 2, 3);
            add(shortlist, 3, 2);
            add(shortlist, 9, canSummon ? 1 : 0);
        } else if (reach < 8) {
            add(shortlist, 3, 2);
            add(shortlist, 5, 2);
            add(shortlist, 2, reach < 5 ? 1 : 0);
            add(shortlist, 9, canSummon ? 2 : 0);
            // At the far end of mid range, sometimes pick nothing this time.
            if (reach > 5 && f_19796_.m_188503_(3) == 0) shortlist.clear();
        } else if (reach < 16) {
            add(shortlist, 5, 3);
            add(shortlist, 9, canSummon ? 2 : 0);
        }
        // sameMove is at least 1 only after the same move began twice in a row, so that move sits
        // out this pick and the choice rotates.
        if (sameMove >= 1) shortlist.removeIf(m -> m[0] == lastMove);
        // Drops zero weights, such as summoning during its cooldown or move 2 beyond a reach of 5.
        shortlist.removeIf(m -> m[1] <= 0);
        int total = 0;
        for (int[] m : shortlist) total += m[1];
        // With nothing left to pick, false leaves the tick to the base class.
        if (total == 0) return false;
        // Weighted pick: with weights 3, 2, 1 and a roll of 4, subtracting gives 1 and then −1, so
        // the second entry wins.
        int roll = f_19796_.m_188503_(total);
        for (int[] m : shortlist) {
            roll -= m[1];
            if (roll < 0) return begin(m[0], target);
        }
        return false;
    }

    /**
     * Each entry is {move, weight}.
     */
    private static void add(List<int[]> shortlist, int move, int weight) {
        shortlist.add(new int[]{move, weight});
    }

    /** True when the target is right under him or close behind his back. */
    public boolean underOrBehind(LivingEntity target) {
        // Flat offset; height differences are ignored.
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        double distance = to.m_82553_();
        // Within 2.2 blocks he counts the target as underneath, whichever way he faces.
        if (distance < 2.2) return true;
        // A dot product below −0.35 means the target is more than about 110 degrees away from his
        // facing, inside 5 blocks.
        return distance < 5.0 && facing().m_82526_(to.m_82541_()) < -0.35;
    }

    /**
     * Outside entry point that skips the range shortlist and the summon cooldown check; it is
     * refused during any action, while dormant, or off the server, and aims at the current m_5448_
     * target, which may be null.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || isDormant() || !(m_9236_() instanceof ServerLevel)) return false;
        return begin(move, m_5448_());
    }

    private boolean begin(int move, @Nullable LivingEntity target) {
        if (move == lastMove) sameMove++; else sameMove = 0;
        lastMove = move;
        movesSinceBreather++;
        switch (move) {
            case 2 -> {
                // chain length from a weighted table unless forced
                int n = forcedCombo > 0 ? forcedCombo : new int[]{1, 2, 2, 3, 3, 4, 4, 5}[f_19796_.m_188503_(8)];
                comboSingles = Math.max(0, Math.min(5, n) - 1);
                comboStage = 0;
                comboSlams = 0;
                // Starts the first slam itself; each later step starts from finishAction.
                nextComboSlam();
            }
            case 3 -> start(3, 26);
            case 5 -> start(5, 20);
            case 9 -> {
                // Summoning locks out for 400 ticks, counted down by tickCooldowns.
                summonCooldown = 400;
                start(9, 20);
            }
            case 13 -> {
                start(13, 14);
                // Returns before faceFoe because move 13 is chosen for a target under or behind
                // him.
                return true; // keeps its current facing
            }
            default -> { return false; }
        }
        // The target may be null when the move came through startMove.
        faceFoe(target);
        return true;
    }

    /**
     * Can only lengthen the current move cooldown, never shorten it.
     */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /**
     * A length of 0 or less brings back the random table; lengths above 5 are capped at 5 in
     * begin.
     */
    public void forceCombo(int length) { this.forcedCombo = length; }
    /**
     * Counts slam impacts in the current chain, including the final one; begin resets it.
     */
    public int comboSlams() { return comboSlams; }

    /** Alternating single slams, then the final slam. */
    private void nextComboSlam() {
        // Singles alternate between actions 2 and 11, 14 ticks each, with comboStage counting the
        // singles started. Once none remain, the 58-tick final action 12 runs, and its finish
        // falls through to breather.
        if (comboSingles > 0) {
            comboSingles--;
            start(comboStage % 2 == 0 ? 2 : 11, 14);
            comboStage++;
        } else {
            start(12, 58);
        }
    }

    // ─── Recovery ────────────────────────────────────────
    private void breather() {
        // movesSinceBreather goes up once per begin, not once per action, so every third chosen
        // move earns a fixed 36-tick rest. Otherwise the rest is 18 to 30 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36);
        } else {
            rest(18 + f_19796_.m_188503_(13));
        }
    }

    // ─── The dance ────────────────────────────────────────
    @Override
    protected void whileActing(ServerLevel level, int move, @Nullable LivingEntity target, int t) {
        // t is the tick count within the current action; the tick that matches an action's length
        // goes to finishAction instead.
        switch (move) {
            case 1 -> assemble(level, target, t);

            case 2, 11 -> comboSlam(level, target, t, move == 2);

            case 12 -> comboFinal(level, target, t);

            case 3 -> {
                still();
                // Stops turning 8 ticks before the wind-up ends, so the smash in action 4 lands
                // where he last aimed.
                if (t < 18) faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_12363_, 2.0F, 0.45F);
                if (t > 8 && t % 3 == 0) sparksOnArms(level, 2);
            }
            case 4 -> {
                still();
                // The fists land on tick 3 of the 40-tick action 4; the rest of the action is
                // recovery.
                if (t == 3) smash(level, target);
            }
            case 5 -> {
                still();
                faceFoe(target);
                // Cracks the ground every 4 ticks of the 20-tick crouch before the leap.
                if (t % 4 == 0) groundCrack(level, m_20182_(), 1.8);
                if (t == 6) m_5496_(SoundEvents.f_12363_, 2.0F, 0.50F);
            }
            case 6 -> {
                // Follows the arc set up when action 5 finished.
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(SPARK, m_20185_(), m_20186_() + 1.5, m_20189_(), 3, 1.0, 0.8, 1.0, 0);
                    level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 2.5, m_20189_(), 2, 0.8, 0.4, 0.8, 0.01);
                }
            }
            case 7 -> {
                still();
                for (int i = 0; i < 6; i++) {
                    // Geysers at ticks 6, 9, …, 21, each 60 degrees further round from his yaw
                    // plus 90, at radius 5.4 with delay 9.
                    if (t == 6 + i * 3) {
                        // six geysers around him, one every three ticks
                        double a = Math.toRadians(m_146908_() + 90.0 + i * 360.0 / 6);
                        Vec3 at = m_20182_().m_82520_(Math.cos(a) * 5.4, 0, Math.sin(a) * 5.4);
                        geyserAt(level, at, 9);
                    }
                }
            }
            case 8 -> lunge(level, target, t);
            case 10 -> summon(level, target, t);
            case 9 -> {
                still();
                faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12363_, 2.2F, 0.4F);
                // One-time burst of the ring on tick 6 of the 20-tick wind-up before action 10.
                if (t == 6) {
                    // a loose ring of geysers around him
                    int delay = 18;
                    for (int i = 0; i < 7; i++) {
                        // Seven slots about 51.4 degrees apart, each nudged by up to 18 degrees,
                        // at radius 3.3 to 4.1, with delays of 18 to 20 ticks and power 0.6.
                        double a = Math.toRadians(m_146908_() + i * 360.0 / 7.0 + f_19796_.m_188500_() * 18.0);
                        double r = 3.3 + f_19796_.m_188500_() * 0.8;
                        geyserAt(level, m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r),
                                delay + f_19796_.m_188503_(3), 0.6F);
                    }
                    m_5496_(SoundEvents.f_11726_, 2.0F, 0.4F);
                }
                if (t > 6 && t % 2 == 0) {
                    Vec3 at = m_20182_().m_82549_(randomFlat().m_82490_(2.0 + f_19796_.m_188500_() * 2.5));
                    level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 1, 0.2, 0, 0.2, 0);
                    level.m_8767_(SPARK, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 3, 0.4, 0.05, 0.4, 0);
                }
                if (t > 6 && t % 2 == 0) {
                    Vec3 back = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.8, 3.8 + f_19796_.m_188500_(),
                            -0.6 + (f_19796_.m_188500_() - 0.5) * 1.8);
                    level.m_8767_(SPARK, back.f_82479_, back.f_82480_, back.f_82481_, 2, 0.3, 0.2, 0.3, 0);
                    level.m_8767_(ParticleTypes.f_123762_, back.f_82479_, back.f_82480_ + 0.4, back.f_82481_, 1, 0.2, 0.1, 0.2, 0.02);
                }
            }
            case 13 -> {
                still();
                if (t == 2) m_5496_(SoundEvents.f_12363_, 2.0F, 0.5F);
                if (t > 6 && t % 3 == 0) sparksOnArms(level, 2);
            }
            case 14 -> buttDrop(level, t);
            case 15 -> {
                still();
                if (t == 0) buttLand(level);
            }
            default -> still();
        }
    }

    /**
     * The chains run 3→4, 5→6→7→8, 9→10 and 13→14→15, and 2/11 loop through nextComboSlam. Actions
     * 4, 8, 10, 12, 15 and any unlisted number end in breather, and the wake action 1 ends with a
     * fixed 14-tick rest.
     */
    @Override
    protected void finishAction(ServerLevel level, int move, @Nullable LivingEntity target) {
        switch (move) {
            case 1 -> rest(14);
            case 2, 11 -> nextComboSlam();
            case 3 -> start(4, 40);
            case 5 -> {
                // jump toward the target and land near it
                leapTarget = landingNear(target, 3.4);
                m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);
                m_5496_(SoundEvents.f_11913_, 1.0F, 0.5F);
                dustBurst(level, m_20182_(), 2.6);
                start(6, 16);
                // The start and end points are raised one block for openTowards and the result is
                // lowered back. 15 arc ticks fit inside the 16-tick action 6.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 7.0, 15);
                faceTowards(leapTarget);
            }
            case 6 -> {
                // Puts him on the arc's last point even if the action's ticks did not reach it,
                // before landing damage is measured from his position.
                followArc(arcTicks() - 1); // snap to the arc's final pose
                this.m_20242_(false);
                land(level);
                start(7, 34);
            }
            case 7 -> {
                // aimDash fills dashDirection, which is copied into lungeDirection so the lunge
                // keeps one heading for all of action 8.
                aimDash(target);
                lungeDirection = dashDirection;
                faceTowards(m_20182_().m_82549_(lungeDirection));
                start(8, 24);
            }
            case 9 -> start(10, 40);
            case 13 -> start(14, 18);
            case 14 -> {
                followArc(arcTicks() - 1);
                this.m_20242_(false);
                start(15, 28);
            }
            default -> breather();
        }
    }

    /**
     * Plays the 76-tick wake: rivet sparks every 3 ticks before tick 14, debris every 2 ticks from
     * 14 to 37, a burst at 38, a roar at 44, and at 52 the geyser wall and the stone-men. He
     * tracks the target only until tick 52.
     */
    private void assemble(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (target != null && t < 52) faceFoe(target);
        if (t < 14 && t % 3 == 0) {
            Vec3 rivet = m_20182_().m_82549_(randomFlat().m_82490_(1.0 + f_19796_.m_188500_() * 4.0));
            level.m_8767_(SPARK, rivet.f_82479_, rivet.f_82480_ + 0.4, rivet.f_82481_, 3, 0.3, 0.2, 0.3, 0);
            m_5496_(SoundEvents.f_11993_, 1.6F, 0.5F + f_19796_.m_188501_() * 0.2F);
        }
        if (t >= 14 && t < 38 && t % 2 == 0) {
            Vec3 gut = m_20182_().m_82520_(0, 1.0, 0);
            for (int i = 0; i < 2; i++) {
                Vec3 slab = gut.m_82549_(randomFlat().m_82490_(1.5 + f_19796_.m_188500_() * 3.5)).m_82520_(0, -0.6, 0);
                level.m_8767_(ParticleTypes.f_123744_, slab.f_82479_, slab.f_82480_, slab.f_82481_, 2, 0.2, 0.1, 0.2, 0.01);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_152496_.m_49966_()), slab.f_82479_, slab.f_82480_, slab.f_82481_, 3, 0.3, 0.1, 0.3, 0.1);
            }
            if (t % 4 == 0) m_5496_(SoundEvents.f_12442_, 1.8F, 0.5F + f_19796_.m_188501_() * 0.2F);
        }
        if (t == 38) {
            m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
            m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
            Vec3 gut = m_20182_().m_82520_(0, 2.0, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_152496_.m_49966_()), gut.f_82479_, gut.f_82480_, gut.f_82481_, 50, 1.2, 1.0, 1.2, 0.2);
            level.m_8767_(SPARK, gut.f_82479_, gut.f_82480_, gut.f_82481_, 30, 1.2, 1.2, 1.2, 0);
            dustBurst(level, m_20182_(), 3.0);
        }
        if (t == 44) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.42F);
        }
        if (t == 52) {
            // a line of geysers ahead of him, then the stone-men rise around him
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.5F);
            dustBurst(level, bodyPoint(0, 0, 4.6), 2.6);
            Vec3 fwd = facing();
            // A horizontal vector at right angles to his facing, used for the sideways jitter.
            Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            for (int i = 0; i < 5; i++) {
                // Geysers at 5.0, 6.8, 8.6, 10.4 and 12.2 blocks ahead, each up to 0.6 to the
                // side, erupting in turn after 14 to 26 ticks.
                double reach = 5.0 + i * 1.8;
                Vec3 wall = m_20182_().m_82549_(fwd.m_82490_(reach)).m_82549_(right.m_82490_((f_19796_.m_188500_() - 0.5) * 1.2));
                geyserAt(level, wall, 14 + i * 3);
            }
            // A configured count of 0 raises none.
            int open = FlintVanguardConfig.stoneMen();
            for (int i = 0; i < open; i++) {
                // Spreads the stone-men over 210 degrees, starting 75 degrees past his yaw plus
                // 90. With 3 they sit at offsets 75, 180 and 285. A count of 1 takes 180 directly,
                // which also keeps open − 1 from being zero.
                double a = Math.toRadians(m_146908_() + 90.0 + (open == 1 ? 180 : 75 + i * 210.0 / (open - 1)));
                raiseStoneMan(level, m_20182_().m_82520_(Math.cos(a) * 5.4, 0, Math.sin(a) * 5.4));
            }
        }
    }

    private void comboSlam(ServerLevel level, @Nullable LivingEntity target, int t, boolean right) {
        // Later slams in the chain creep toward a foe that backs off.
        if (t < 5 && target != null) {
            faceFoe(target);
            // The same reach measure as chooseMove. comboStage has already been incremented at the
            // start of a single, so the creep applies from the second single onward.
            double reach = m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
            if (comboStage > 1 && reach > 2.2 && t >= 1) stepForward(0.15);
            else still();
        } else still();
        if (t == 2) m_5496_(SoundEvents.f_12357_, 1.6F, 0.6F);
        // Impact on tick 9 of the 14-tick single: a fist 4.2 ahead, radius 2.6, at 0.8 times base
        // damage.
        if (t == 9) {
            slam(level, fist(right, 4.2), 2.6, 0.8F, 0.25);
            comboSlams++;
        }
    }

    /**
     * The final slam hits 4.7 ahead on tick 16 at 1.2 times damage with radius 3.0, grinds the
     * ground every 4 ticks until tick 44, then throws debris of whatever block lies under that
     * spot.
     */
    private void comboFinal(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10 && target != null) faceFoe(target);
        if (t == 3) m_5496_(SoundEvents.f_12363_, 1.8F, 0.5F);
        if (t == 16) {
            slam(level, bodyPoint(0, 0, 4.7), 3.0, 1.2F, 0.4);
            m_5496_(SoundEvents.f_11913_, 1.8F, 0.5F);
            comboSlams++;
        }
        if (t > 16 && t < 44) {
            if (t % 4 == 0) {
                Vec3 beneath = bodyPoint(0, 0, 2.6);
                groundCrack(level, beneath, 1.2);
                level.m_8767_(FLINT_DUST, beneath.f_82479_, beneath.f_82480_ + 0.3, beneath.f_82481_,
                        4, 0.8, 0.2, 0.8, 0);
            }
            if (t % 10 == 0) {
                m_5496_(SoundEvents.f_11993_, 1.6F, 0.5F);
                m_5496_(SoundEvents.f_12362_, 1.2F, 0.5F);
            }
        }
        if (t == 44) {
            Vec3 beneath = bodyPoint(0, 0, 2.6);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(beneath)),
                    beneath.f_82479_, beneath.f_82480_ + 0.4, beneath.f_82481_,
                    40, 1.0, 0.4, 1.0, 0.25);
            m_5496_(SoundEvents.f_12442_, 2.0F, 0.5F);
        }
    }

    /** Slam in place, then a short hop that ends in {@link #buttLand}. */
    private void buttDrop(ServerLevel level, int t) {
        // Over an 18-tick action: slam on tick 2, stand still until tick 7, then ride a 10-tick
        // hop; finishAction snaps to the hop's end, and action 15 calls buttLand on its first
        // tick.
        if (t < 7) still();
        if (t == 2) {
            slam(level, m_20182_(), 3.0, 1.0F, 0.3);
            m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
        }
        if (t == 7) {
            beginArc(m_20182_(), 1.5, 10);
            m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
            dustBurst(level, m_20182_(), 2.6);
        }
        if (t >= 7) followArc(t - 7);
    }

    /**
     * Velocity is zeroed first so the landing does not slide him.
     */
    private void buttLand(ServerLevel level) {
        m_20256_(Vec3.f_82478_);
        Vec3 at = groundOr(m_20182_());
        float dmg = (float) m_21133_(Attributes.f_22281_) * 1.2F;
        for (LivingEntity living : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(4.6, 2.0, 4.6), this::isFoe)) {
            double reach = 4.0 + living.m_20205_() * 0.5;
            // The victim's own height is passed as the Y, so only horizontal distance is compared:
            // with width 0.6, reach is 4.3 and the squared limit 18.49. Foes 3.5 or more above his
            // feet are skipped, and each hit sets 3 of fire.
            if (living.m_20275_(m_20185_(), living.m_20186_(), m_20189_()) <= reach * reach
                    && living.m_20186_() < m_20186_() + 3.5
                    && hurtFoe(living, dmg, living.m_20182_().m_82546_(m_20182_()), 1.0, 0.45)) {
                living.m_20254_(3);
            }
        }
        DivineLightEntity.burst(level,
                at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4.6, MOLTEN, 0.8F, 12);
        DivineLightEntity.dome(level, at, 3.6, 0xFF5A14, 10);
        level.m_8767_(ParticleTypes.f_123813_,
                m_20185_(), m_20186_() + 1.0, m_20189_(), 2, 1.0, 0.5, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123744_,
                m_20185_(), m_20186_() + 0.6, m_20189_(), 80, 2.0, 0.8, 2.0, 0.12);
        level.m_8767_(ParticleTypes.f_123756_,
                m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 1.8, 0.4, 1.8, 0);
        dustBurst(level, m_20182_(), 3.6);
        m_5496_(SoundEvents.f_11913_, 2.6F, 0.55F);
        m_5496_(SoundEvents.f_12037_, 2.6F, 0.45F);
    }

    // ─── Strikes ─────────────────────────────────────────

    private void smash(ServerLevel level, @Nullable LivingEntity target) {
        // Both fists land 4.7 ahead with radius 3.2 and 1.2 times damage. The lava pool spills
        // only where groundAt finds floor, while the slam itself falls back to the raw point.
        Vec3 at = bodyPoint(0, 0, 4.7);
        slam(level, at, 3.2, 1.2F, 0.45);
        m_5496_(SoundEvents.f_11913_, 2.4F, 0.45F);
        DivineLightEntity.dome(level, groundOr(at), 3.0, MOLTEN, 8);
        // leaves a lava pool where the fists land
        Vec3 floor = groundAt(at);
        if (floor != null) FlintVanguardLavaPool.spill(level, this, floor, 2.6F, 80);
        m_5496_(SoundEvents.f_12032_, 2.0F, 0.5F);
    }

    /**
     * Same pattern as buttLand at 1.3 times damage over a wider 4.6 reach, skipping foes 3.0 or
     * more above him.
     */
    private void land(ServerLevel level) {
        m_20256_(Vec3.f_82478_);
        Vec3 at = groundOr(m_20182_());
        float dmg = (float) m_21133_(Attributes.f_22281_) * 1.3F;
        for (LivingEntity living : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(5.2, 2.0, 5.2), this::isFoe)) {
            double reach = 4.6 + living.m_20205_() * 0.5;
            if (living.m_20275_(m_20185_(), living.m_20186_(), m_20189_()) > reach * reach) continue;
            if (living.m_20186_() >= m_20186_() + 3.0) continue;
            if (hurtFoe(living, dmg, living.m_20182_().m_82546_(m_20182_()), 1.0, 0.5)) {
                living.m_20254_(3);
            }
        }
        DivineLightEntity.burst(level,
                at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 5.5, MOLTEN, 0.7F, 12);
        DivineLightEntity.dome(level, at, 4.0, 0xFF7A1A, 10);
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                70, 2.2, 0.6, 2.2, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                12, 2.0, 0.4, 2.0, 0);
        dustBurst(level, m_20182_(), 4.0);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.45F);
        m_5496_(SoundEvents.f_11913_, 2.4F, 0.5F);
    }

    /**
     * Ticks 0–7 wind up, ticks 8–13 push him 0.75 per tick along the latched heading while keeping
     * his vertical speed, and the strike lands on tick 12 of 24.
     */
    private void lunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8) {
            still();
            if (t == 2) m_5496_(SoundEvents.f_12363_, 1.8F, 0.55F);
        } else if (t < 14) {
            boolean passthrough = target != null
                    && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 1.2;
            if (!passthrough) {
                m_20334_(lungeDirection.f_82479_ * 0.75, m_20184_().f_82480_, lungeDirection.f_82481_ * 0.75);
                this.f_19812_ = true;
            } else still(); // stop once in contact
            dustBurst(level, m_20182_(), 1.0);
        } else still();
        if (t == 12) {
            strike(4.6, 60, 1.0F, 1.0, 0.3);
            Vec3 dome = bodyPoint(0, 0.5, 4.4);
            level.m_8767_(ParticleTypes.f_123744_, dome.f_82479_, dome.f_82480_, dome.f_82481_, 20, 0.6, 0.4, 0.6, 0.05);
            level.m_8767_(ParticleTypes.f_123766_, dome.f_82479_, dome.f_82480_ + 0.5, dome.f_82481_, 1, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_12357_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        }
    }

    // ─── Effects ─────────────────────────────────────────

    private void summon(ServerLevel level, @Nullable LivingEntity target, int t) {
        // From tick 4 to 28 each tick has a 7 in 10 chance to throw a bomb from a random point
        // across the upper back, at 0.4 times base damage. A geyser line fires on tick 12, and
        // stone-men refill on tick 20.
        still();
        if (t == 4) {
            m_5496_(SoundEvents.f_11913_, 1.6F, 0.7F);
            m_5496_(SoundEvents.f_12031_, 2.0F, 0.6F);
        }
        if (t >= 4 && t <= 28 && f_19796_.m_188503_(10) < 7) {
            Vec3 mouth = bodyPoint((f_19796_.m_188500_() - 0.5) * 2.4, 4.4, -0.4);
            Vec3 v;
            if (target != null && t % 5 == 0) {
                // aimed arc that lands near the target
                Vec3 aim = target.m_20182_().m_82549_(randomFlat().m_82490_(f_19796_.m_188500_() * 2.5));
                Vec3 d = aim.m_82546_(mouth);
                double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
                // The flight time is the flat distance divided by 0.45, clamped to 10..30 ticks.
                // For a flat distance of 9 and a drop of 4, air is 20, giving 0.45 horizontal and
                // (−4 + 10) / 20 = 0.3 upward per tick.
                double air = Mth.m_14008_(flat / 0.45, 10, 30);
                v = new Vec3(d.f_82479_ / air, (d.f_82480_ + 0.025 * air * air) / air, d.f_82481_ / air);
            } else {
                Vec3 dir = randomFlat();
                // Bombs that are not aimed fly outward 0.22–0.58 and upward 0.6–0.85 in a random
                // flat direction.
                v = dir.m_82490_(0.22 + f_19796_.m_188500_() * 0.36).m_82520_(0, 0.6 + f_19796_.m_188500_() * 0.25, 0);
            }
            FlintVanguardLavaBomb.burst(level, this, mouth, v,
                    (float) m_21133_(Attributes.f_22281_) * 0.4F);
            level.m_8767_(ParticleTypes.f_123756_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0.3, 0.1, 0.3, 0);
            if (t % 3 == 0) m_5496_(SoundEvents.f_12032_, 2.0F, 0.6F + f_19796_.m_188501_() * 0.3F);
        }
        if (t == 12) {
            Vec3 aim = target == null ? facing()
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // A target straight above him leaves almost no flat offset, so he falls back to his
            // facing.
            aim = aim.m_82556_() < 1.0E-4 ? facing() : aim.m_82541_();
            fireLine(level, aim);
            // Half the time a second line fires, turned 70 to 150 degrees to a random side.
            if (f_19796_.m_188499_()) fireLine(level, aim.m_82524_((float) Math.toRadians((f_19796_.m_188499_() ? 1 : -1) * (70 + f_19796_.m_188500_() * 80))));
            m_5496_(SoundEvents.f_11726_, 2.2F, 0.4F);
        }
        if (t == 20) {
            // refill up to the configured number of stone-men, at most two at a time
            int free = FlintVanguardConfig.stoneMen() - stoneMen(level).size();
            for (int i = 0; i < Math.min(2, free); i++) {
                Vec3 at = m_20182_().m_82549_(randomFlat().m_82490_(4.6 + f_19796_.m_188500_() * 2.5));
                raiseStoneMan(level, at);
            }
        }
    }

    /** Living stone-men that serve this boss. */
    public List<FlintVanguardStoneMan> stoneMen(ServerLevel level) {
        // Counts only living stone-men inside a 48-block margin whose servedBy matches this boss.
        return level.m_6443_(FlintVanguardStoneMan.class, m_20191_().m_82400_(48), man -> man.m_6084_() && man.servedBy(this));
    }

    /**
     * Up to 12 tries: the exact point, then five tries within 1–3 blocks of it, then six within
     * 3.8–6.3 blocks of him. A spot needs floor, a free 1.3-wide and 2.2-tall box, and more than 3
     * flat blocks between it and him. If every try fails, nothing rises.
     */
    private void raiseStoneMan(ServerLevel level, Vec3 at) {
        for (int attempt = 0; attempt < 12; attempt++) {
            Vec3 spot = attempt == 0 ? at
                    : attempt < 6 ? at.m_82549_(randomFlat().m_82490_(1.0 + f_19796_.m_188500_() * 2.0))
                    : m_20182_().m_82549_(randomFlat().m_82490_(3.8 + f_19796_.m_188500_() * 2.5));
            // needs solid ground, free room for the body, and some distance from the boss
            Vec3 ground = groundAt(spot);
            if (ground != null && level.m_45772_(
                    new AABB(ground, ground).m_82377_(0.65, 0, 0.65).m_82363_(0, 2.2, 0))
                    && ground.m_82531_(m_20185_(), ground.f_82480_, m_20189_()) > 9) {
                FlintVanguardStoneMan.rise(level, this, ground);
                return;
            }
        }
    }

    /** Fist position beside the body at the given forward offset. */
    private Vec3 fist(boolean right, double z) {
        // The right fist passes −0.6 as bodyPoint's first offset and the left +0.6.
        return bodyPoint(right ? -0.6 : 0.6, 0, z);
    }

    /**
     * A coarse box around the floor point, then a flat circle check of radius plus half the
     * victim's width. With radius 2.6 and width 0.6 the reach is 2.9. Victims 3 or more above the
     * floor are left out, and each hit sets 2 of fire.
     */
    private void slam(ServerLevel level, Vec3 at, double radius, float power, double knock) {
        Vec3 ground = groundOr(at);
        float dmg = (float) m_21133_(Attributes.f_22281_) * power;
        for (LivingEntity living : level.m_6443_(LivingEntity.class,
                new AABB(ground, ground).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                this::isFoe)) {
            double reach = radius + living.m_20205_() * 0.5;
            if (living.m_20275_(ground.f_82479_, living.m_20186_(), ground.f_82481_) > reach * reach) continue;
            if (living.m_20186_() >= ground.f_82480_ + 3) continue;
            if (hurtFoe(living, dmg, living.m_20182_().m_82546_(ground), 0.6, knock)) {
                living.m_20254_(2);
            }
        }
        dustBurst(level, ground, radius * 0.8);
        groundCrack(level, ground, radius);
        DivineLightEntity.burst(level,
                ground.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), radius * 1.2, MOLTEN, 0.5F, 9);
        level.m_8767_(ParticleTypes.f_123744_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_,
                30, radius * 0.45, 0.3, radius * 0.45, 0.06);
        level.m_8767_(ParticleTypes.f_123756_, ground.f_82479_, ground.f_82480_ + 0.2, ground.f_82481_,
                5, radius * 0.3, 0.1, radius * 0.3, 0);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.55F);
        m_5496_(SoundEvents.f_12057_, 2.0F, 0.5F);
    }

    /** Geyser on the floor under the given point, if any. */
    private void geyserAt(ServerLevel level, Vec3 at, int delay) {
        geyserAt(level, at, delay, 0.7F);
    }

    private void geyserAt(ServerLevel level, Vec3 at, int delay, float power) {
        Vec3 ground = groundAt(at);
        if (ground != null) {
            FlintVanguardGeyser.erupt(level, this, ground,
                    delay, (float) m_21133_(Attributes.f_22281_) * power);
        }
    }

    /** Six geysers rolling away from him along a line. */
    private void fireLine(ServerLevel level, Vec3 dir) {
        // Geysers at 4.5, 6.1, …, 12.5 blocks along dir, delays 6 to 16, so the eruptions roll
        // outward.
        for (int i = 0; i < 6; i++) {
            Vec3 at = m_20182_().m_82549_(dir.m_82490_(4.5 + i * 1.6));
            geyserAt(level, at, 6 + i * 2, 0.6F);
        }
    }

    private void sparksOnArms(ServerLevel level, int n) {
        for (int side = -1; side <= 1; side += 2) {
            Vec3 arm = bodyPoint(side * 2.0, 5.0, 0.6);
            level.m_8767_(SPARK, arm.f_82479_, arm.f_82480_, arm.f_82481_, n, 0.3, 0.5, 0.3, 0);
        }
    }

    /** Hurts a foe from a fire source and optionally sets it alight. */
    boolean burn(LivingEntity living, float damage, Vec3 from, int fire) {
        if (!m_6084_() || !isFoe(living)) return false;
        Vec3 push = living.m_20182_().m_82546_(from);
        boolean hit = hurtFoe(living, damage, push, 0.35, 0.35);
        if (hit && fire > 0) living.m_20254_(fire);
        return hit;
    }

    /**
     * Falls back to the given point when no floor is found.
     */
    Vec3 groundOr(Vec3 at) { Vec3 g = groundAt(at); return g == null ? at : g; }

    /** Standing spot on solid ground near his own height under {@code at}, or null. */
    @Nullable
    Vec3 groundAt(Vec3 at) {
        BlockPos start = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = start.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    private BlockState groundBlock(Vec3 at) {
        // Samples the block half a block below the point; air falls back to the same fixed block
        // used for the other debris effects.
        BlockState under = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        return under.m_60795_() ? Blocks.f_152496_.m_49966_() : under;
    }

    // ─── Wake & bookkeeping ──────────────────────────────

    /** Being hit by a foe while dormant wakes him and makes it his target. */
    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        // Only on the server, and only when the attacking entity is a living foe: it becomes the
        // target and wakeNow wakes him on the next phase check. The damage still goes to the base
        // method.
        if (isDormant() && !m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity by && isFoe(by)) {
            m_6710_(by);
            wakeNow = true;
        }
        return super.m_6469_(source, damage);
    }

    /** Lets his own back-to-back hits land through the victim's invulnerability time. */
    @Override
    protected boolean hurtFoe(LivingEntity living, float dmg, Vec3 push, double stun, double knockUp) {
        // When the victim's counter is above 10 and its last hurt came from him, it is zeroed, so
        // his fast repeat hits are not swallowed.
        if (living.f_19802_ > 10 && living.m_21225_() != null
                && living.m_21225_().m_7639_() == this) living.f_19802_ = 0;
        return super.hurtFoe(living, dmg, push, stun, knockUp);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // The search box is centred on his block position with a 64-block margin on every side, so
        // effects farther away are left alone.
        AABB zone = new AABB(m_20183_()).m_82400_(64);
        for (var geyser : level.m_6443_(FlintVanguardGeyser.class, zone, g -> g.ownedBy(this))) {
            geyser.m_146870_();
        }
        for (var bomb : level.m_6443_(FlintVanguardLavaBomb.class, zone,
                b -> b.m_19749_() == this)) {
            bomb.m_146870_();
        }
        for (var pool : level.m_6443_(FlintVanguardLavaPool.class, zone, p -> p.ownedBy(this))) {
            pool.m_146870_();
        }
        // his stone-men crumble with him
        for (var man : level.m_6443_(FlintVanguardStoneMan.class, zone, m -> m.servedBy(this))) {
            man.crumble();
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The base death handling runs first; the debris burst is spawned only on the server.
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 gut = m_20182_().m_82520_(0, 2.0, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_152496_.m_49966_()), gut.f_82479_, gut.f_82480_, gut.f_82481_,
                    120, 1.6, 1.4, 1.6, 0.2);
            level.m_8767_(ParticleTypes.f_123755_, gut.f_82479_, gut.f_82480_, gut.f_82481_,
                    30, 1.4, 1.0, 1.4, 0.02);
            dustBurst(level, m_20182_(), 4.0);
            m_5496_(SoundEvents.f_12442_, 2.5F, 0.4F);
            m_5496_(SoundEvents.f_12031_, 2.0F, 0.5F);
        }
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Silent while dormant.
        return isDormant() ? null : SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12058_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    /** Heavy stomp instead of the usual footstep. */
    @Override
    protected void m_7355_(BlockPos pos, BlockState block) {
        m_5496_(SoundEvents.f_12010_, 1.4F, 0.55F);
    }

    /**
     * Pitch varies between 0.45 and 0.55.
     */
    @Override public float m_6100_() { return 0.45F + f_19796_.m_188501_() * 0.1F; }
    @Override protected float m_6121_() { return 2.2F; }

    @Override
    public int m_8100_() {
        return 240;
    }
}

/*
 * Runs a sand-burrowing boss as a tick-driven state machine built on the hooks of
 * ChapterBossEntity. checkPhases, chooseMove and startMove begin timed actions, whileActing runs
 * each tick of an action with its elapsed tick t, and finishAction either chains the next action
 * or rests through breather. A scripted sand-sea sequence walks the SAND_SEA array through
 * seaStep. After its WAKE step the form becomes WITH_SAGE and a FubanSageEntity is summoned, its
 * id kept in sageId and saved with the boss. depth maps an action and its age to a depth below
 * ground, and that depth gates targeting, pushing and knockdowns, while blows from outside his
 * front cone are cut to SHELL_FACTOR.
 */
package com.elneren.wukong.boss.fuban;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A sand-dwelling boss that dives, burrows, erupts and strikes with horn and
 * claws. In the first form he fights alone; after the sand-sea sequence he
 * evolves and is joined by his sage.
 *
 * <p>Blows from outside the cone in front of him hit his {@link #hitsShell shell}
 * and deal only {@link #SHELL_FACTOR} of their damage.
 */
public class FubanEntity extends ChapterBossEntity {

    public static final float WIDTH = 5.0F;
    public static final float HEIGHT = 4.8F;

    /** Which boss this is (the saved form). */
    public static final int ALONE = 0;
    public static final int WITH_SAGE = 1;

    // Action ids.
    public static final int INTRO = 1;
    public static final int DIVE = 2;
    public static final int BURROW = 3;
    public static final int ERUPT = 4;
    public static final int FLOP = 5;
    public static final int DIVE_LUNGE = 6;
    public static final int CLAW_R = 7;
    public static final int CLAW_L = 8;
    public static final int SLAM_R = 9;
    public static final int SLAM_L = 10;
    public static final int TRIPLE = 11;
    public static final int ADVANCE = 12;
    public static final int SHAKE = 13;
    public static final int SWIM = 14;
    public static final int IMPALE = 15;
    public static final int HAMMER = 16;
    public static final int STRIKE = 17;
    public static final int DRUM = 18;
    public static final int FORCED_OUT = 19;
    public static final int STUNNED = 20;
    public static final int WAKE = 21;
    public static final int KNOCKDOWN = 22;
    public static final int RISE = 23;
    /**
     * One past the highest id, RISE = 23. Id 0 is never assigned to a move here, and startMove and
     * startSandSea treat getAction() == 0 as idle.
     */
    public static final int ACTION_COUNT = 24;

    /** Attack vocabulary by phase. */
    public static final int[] MOVES = {DIVE, CLAW_R, CLAW_L, SLAM_R, SLAM_L, TRIPLE, SHAKE};
    /** Extra moves unlocked by the second phase. */
    public static final int[] EVOLVED_MOVES = {ADVANCE, STRIKE, HAMMER};

    // Move durations (ticks).
    public static final int INTRO_TICKS = 80;
    public static final int DIVE_TICKS = 20;
    /**
     * Upper bound only: burrow ends early by dropping actionTicks to 1 once he is within reach and
     * at least 14 ticks have passed. SWIM_MAX works the same way after 10 ticks.
     */
    public static final int BURROW_MAX = 60;
    public static final int ERUPT_TICKS = 26;
    public static final int FLOP_TICKS = 40;
    /**
     * Flop length used while divesLeft is still above zero, so a chain of dive lunges keeps its
     * pace. The last flop of a chain uses the full FLOP_TICKS.
     */
    public static final int FLOP_CHAIN_TICKS = 20;
    public static final int DIVE_LUNGE_TICKS = 22;
    public static final int CLAW_TICKS = 44;
    public static final int SLAM_TICKS = 52;
    public static final int TRIPLE_TICKS = 70;
    public static final int ADVANCE_TICKS = 66;
    public static final int SHAKE_TICKS = 36;
    public static final int SWIM_MAX = 60;
    public static final int IMPALE_TICKS = 42;
    public static final int HAMMER_TICKS = 52;
    public static final int STRIKE_TICKS = 72;
    public static final int DRUM_TICKS = 76;
    public static final int FORCED_OUT_TICKS = 40;
    /**
     * Nominal stun length; takeTreasure caps the remaining ticks at 30, so robbing him ends the
     * stun early.
     */
    public static final int STUNNED_TICKS = 200;
    public static final int WAKE_TICKS = 44;
    public static final int KNOCKDOWN_TICKS = 44;
    public static final int RISE_TICKS = 26;
    public static final int DEATH_TICKS = 50;

    // Hit frames.
    public static final int CLAW_HIT = 24;
    /**
     * Hit frames are elapsed-tick values compared against t in whileActing, not remaining ticks.
     * For example, a claw lands on t == 24 of its 44 ticks.
     */
    public static final int SLAM_HIT = 30;
    public static final int IMPALE_BURST = 20;
    public static final int HAMMER_HIT = 30;
    public static final int STRIKE_HIT = 30;
    /**
     * Between STRIKE_HIT and STRIKE_FREE the horn stays in the ground, so groundStrike throws
     * debris on every fifth tick in that window, at t = 35, 40, 45, 50 and 55.
     */
    public static final int STRIKE_FREE = 56;

    // Depth-below-ground thresholds (depth() measures this; > 4.5 reads buried).
    public static final float HIDDEN = 9.0F;
    /**
     * Still above the 4.5 burial line, so swimming with only the horn showing counts as buried and
     * untargetable.
     */
    public static final float HORN_ONLY = 6.2F;

    /** Sand-sea sequence: dive, swim and impale, hammer, two burrow-eruptions,
     *  then the drum, forced out, stunned and awake. */
    private static final int[] SAND_SEA = {
            DIVE, SWIM, IMPALE, SWIM, IMPALE, SWIM,
            HAMMER, BURROW, ERUPT, FLOP, DIVE, BURROW, ERUPT, FLOP, DIVE,
            DRUM, FORCED_OUT, STUNNED, WAKE
    };

    /**
     * Gold dust spawned by sandFountain with a particle scale of 2.0; EMBER is a smaller orange
     * dust.
     */
    public static final DustParticleOptions SAND_GOLD = new DustParticleOptions(new Vector3f(0.95F, 0.78F, 0.42F), 2.0F);
    public static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(1.0F, 0.55F, 0.15F), 1.2F);

    /**
     * Synced to clients so both sides agree on treasureTaken(). It is written to and read from the
     * "TreasureTaken" save key.
     */
    private static final EntityDataAccessor<Boolean> DATA_TREASURE_TAKEN =
            SynchedEntityData.m_135353_(FubanEntity.class, EntityDataSerializers.f_135035_);

    /** What a dive leads to. */
    private static final int PLAN_LEAP = 0;
    /**
     * Chooses where a DIVE leads: PLAN_LEAP goes to burrow and erupt, PLAN_HAMMER goes to swim and
     * hammer.
     */
    private static final int PLAN_HAMMER = 1;

    /**
     * Read by swim to pick its stop distance, and by finishAction after a DIVE outside the sand
     * sea to pick SWIM or BURROW. startMove resets it, and startSeaStep sets it per step.
     */
    private int plan = PLAN_LEAP;
    /**
     * Index into SAND_SEA while the scripted sequence runs, otherwise -1. startMove, a knockdown,
     * breather and awaken all reset it, and it is not saved, so reloads rely on resumeAtDrum
     * instead.
     */
    private int seaStep = -1;
    /**
     * Extra dive lunges still queued after the current flop. It is only set above zero by an
     * evolved DIVE in startMove.
     */
    private int divesLeft;
    /**
     * The move picked last; chooseMove drops it from the next roll so no move repeats twice
     * running. -1 means no move is excluded.
     */
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest; breather gives the long rest once it reaches
     * 3 and then resets it.
     */
    private int movesSinceBreather;

    /**
     * Set only when the spawn is finalized and not saved. The first checkPhases after spawning
     * plays the intro, and a reloaded boss does not.
     */
    private boolean introPending;
    /**
     * Ground point of the impale, pinned while t <= 6 and used for the warning debris, the
     * reposition and the burst.
     */
    private Vec3 impaleAt = Vec3.f_82478_;
    private Vec3 leapFrom = Vec3.f_82478_;
    private Vec3 leapTo = Vec3.f_82478_;
    private double leapHeight;
    /**
     * Starts at 1 so erupt divides by a non-zero count even before beginErupt has set the arc.
     */
    private int leapTicks = 1;
    /**
     * Ticks before another sage blow can knock him down; it is set to 120 on a knockdown and
     * counted down in tickCooldowns.
     */
    private int knockdownCooldown;
    /**
     * Id of the summoned sage, saved under "Sage". sage() resolves it each call instead of holding
     * the entity.
     */
    @Nullable private UUID sageId;
    /**
     * Set on load when bit 1 of phasesDone is done but the form is still ALONE. checkPhases then
     * restarts the sand sea at DRUM.
     */
    private boolean resumeAtDrum;
    /**
     * Set by becomeEvolved(false) so tickCooldowns does not keep calling the sage back.
     */
    private boolean noSage;
    /**
     * Makes the sage's dodge warning certain on the first eruption; later eruptions warn one time
     * in three.
     */
    private boolean warnedOfLeap;

    /** Damage multiplier for blows that hit the shell. */
    public static final float SHELL_FACTOR = 0.3F;

    /**
     * Step height 1.6 lets the wide body climb over ledges, and the kill reward is 300 experience.
     */
    public FubanEntity(EntityType<? extends FubanEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.m_274367_(1.6F);
        this.f_21364_ = 300;
    }

    /**
     * Default attributes: 600 health, 20 attack damage, 8 armor with 2 toughness, full knockback
     * resistance and a 64-block follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600.0)
                .m_22268_(Attributes.f_22281_, 20.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * Registers the treasure flag with a false default, which must happen before the synced value
     * can be read or set.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TREASURE_TAKEN, false);
    }

    protected double configuredHealth() {
        return FubanConfig.health();
    }

    protected double configuredDamage() {
        return FubanConfig.damage();
    }

    /**
     * True once the form is WITH_SAGE, whether through awaken or becomeEvolved. Most evolved-only
     * moves and timings key off this.
     */
    public boolean evolved() {
        return this.getForm() == WITH_SAGE;
    }

    public boolean treasureTaken() {
        return this.f_19804_.m_135370_(DATA_TREASURE_TAKEN);
    }

    public int seaStep() {
        return this.seaStep;
    }

    /**
     * Beyond whatever the base class does with it, an action in this set also means full damage in
     * hitsShell and no knockdown in canBeKnockedDown.
     */
    protected boolean isUntouchableAction(int action) {
        return action == INTRO || action == BURROW || action == SWIM || action == IMPALE
                || action == DRUM || action == FORCED_OUT || action == WAKE;
    }

    /** How far below the ground he sits for a given move and age. Above 4.5 he
     *  counts as buried. */
    public static float depth(int action, float age) {
        // Actions not listed stand on the surface at depth 0. Every curve stays between 0 and
        // HIDDEN.
        return switch (action) {
            // Hidden for two ticks, then rises smoothly over twelve: at age 8 the input is 0.5,
            // ease gives 0.5, and the depth is 4.5, right at the burial line.
            case INTRO -> age < 2.0F ? HIDDEN : HIDDEN * (1.0F - ease(Mth.m_14036_((age - 2.0F) / 12.0F, 0.0F, 1.0F)));
            // Sinks from tick 8 on a power curve: at age 14, 9 × 0.5^1.6 ≈ 2.97. The depth passes
            // 4.5 only near age 15.8 and reaches HIDDEN at age 20, when the dive ends.
            case DIVE -> age < 8.0F ? 0.0F : HIDDEN * (float) Math.pow(Math.min(1.0F, (age - 8.0F) / 12.0F), 1.6F);
            case BURROW, DRUM -> HIDDEN;
            // The depth drops from 6 to 0 over four ticks, so an erupting boss is buried only at
            // age 0: at age 1 the depth is exactly 4.5, which does not exceed the line.
            case ERUPT -> Math.max(0.0F, 6.0F * (1.0F - age / 4.0F));
            case DIVE_LUNGE -> age < 10.0F ? 0.0F : HIDDEN * (float) Math.pow(Math.min(1.0F, (age - 10.0F) / 12.0F), 1.6F);
            // Slides from HIDDEN up to HORN_ONLY over six ticks, so he stays buried throughout the
            // swim.
            case SWIM -> HIDDEN - (HIDDEN - HORN_ONLY) * Math.min(1.0F, age / 6.0F);
            // Goes down to HIDDEN over four ticks and stays there, rises to 3.2 between ages 18
            // and 21, holds there until 30, then sinks back to 9 by age 42, the end of
            // IMPALE_TICKS.
            case IMPALE -> age < 18.0F ? HORN_ONLY + (HIDDEN - HORN_ONLY) * Math.min(1.0F, age / 4.0F)
                    : age < 21.0F ? HIDDEN - 5.8F * ease((age - 20.0F + 2.0F) / 3.0F)
                    : age < 30.0F ? 3.2F
                    : 3.2F + 5.8F * ease(Math.min(1.0F, (age - 30.0F) / 12.0F));
            // Rises from 6.2 to 2.2 over 14 ticks, holds through the blow at HAMMER_HIT 30, then
            // sinks to 9 by age 52, which matches HAMMER_TICKS.
            case HAMMER -> age < 14.0F ? HORN_ONLY - (HORN_ONLY - 2.2F) * ease(age / 14.0F)
                    : age < 38.0F ? 2.2F
                    : 2.2F + 6.8F * ease(Math.min(1.0F, (age - 38.0F) / 14.0F));
            case FORCED_OUT -> HIDDEN * (1.0F - ease(Math.min(1.0F, age / 6.0F)));
            case RISE -> HIDDEN * (1.0F - ease(Math.min(1.0F, age / 12.0F)));
            default -> 0.0F;
        };
    }

    /**
     * Smoothstep 3t² − 2t³ on an input clamped to 0..1. For example, ease(0.25) = 0.0625 × 2.5 ≈
     * 0.156, and ease(0.5) = 0.5.
     */
    private static float ease(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Server-side depth from the whole-tick stageTime; isBuried uses a client age instead when run
     * on the client.
     */
    public float depthNow() {
        return depth(this.getAction(), this.stageTime);
    }

    /** Whether he is deep enough in the sand to be untargetable. */
    public boolean isBuried() {
        // The client reads the action age through actionAge(0.0F) and the server reads stageTime,
        // so both sides apply the same depth curve to the same 4.5 line.
        return depth(this.getAction(), this.m_9236_().f_46443_ ? this.actionAge(0.0F) : this.stageTime) > 4.5F;
    }

    /**
     * Drops him from the pickable set while buried, so he cannot be aimed at under the sand.
     */
    public boolean m_6087_() {
        return super.m_6087_() && !isBuried();
    }

    public boolean m_6094_() {
        return false;
    }

    /**
     * Entity pushing is skipped while buried, so a hidden boss does not shove players on the
     * surface.
     */
    protected void m_6138_() {
        // No pushing while buried.
        if (!isBuried()) {
            super.m_6138_();
        }
    }

    public boolean m_5829_() {
        return false;
    }

    protected double keepDistance() {
        return 4.6;
    }

    protected double walkSpeed() {
        return 1.0;
    }

    protected double runSpeed() {
        return 1.25;
    }

    /**
     * Grows the box by 3.5 sideways and 5 vertically on each side.
     */
    public AABB m_6921_() {
        // Larger render box so the horn and claws are not culled.
        return this.m_20191_().m_82377_(3.5, 5.0, 3.5);
    }

    // ============================================================ Spawning ===

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable net.minecraft.nbt.CompoundTag tag) {
        // Flags the intro so the first checkPhases call plays it before any move is chosen.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ============================================================ The sage ===

    @Nullable
    public FubanSageEntity sage() {
        // Resolves the id through the server level and returns the sage only while it is alive, so
        // it returns null on the client, for a dead sage, or when no id is set.
        if (this.sageId != null && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(this.sageId) instanceof FubanSageEntity sage && sage.m_6084_()) {
            return sage;
        }
        return null;
    }

    /** Calls the sage up if he is not on the field: tries free spots to either
     *  side, preferring ones level with the boss, and falls back to a plain
     *  offset spot when none is free. */
    private FubanSageEntity callSage(ServerLevel level, @Nullable LivingEntity foe) {
        // A living sage is reused, so repeated calls never spawn a second one.
        FubanSageEntity sage = sage();
        if (sage != null) {
            return sage;
        }
        // Measures the direction to the foe on the horizontal plane only; with no foe, or a foe
        // straight above, it falls back to his facing.
        Vec3 toFoe = foe == null ? facing() : new Vec3(foe.m_20185_() - this.m_20185_(), 0.0,
                foe.m_20189_() - this.m_20189_());
        toFoe = toFoe.m_82556_() < 1.0E-4 ? facing() : toFoe.m_82541_();
        // Horizontal perpendicular to toFoe. For toFoe = (1, 0, 0) it is (0, 0, 1), so candidates
        // sit to his side and 2.5 blocks toward the foe.
        Vec3 side = new Vec3(-toFoe.f_82481_, 0.0, toFoe.f_82479_);
        Vec3 chosen = null;
        Vec3 fallback = null;
        // Tries the distances in order of 9, 7, 5.5 and 4.2, first on the +side and then on the
        // −side. The first spot with room for the sage's box becomes the fallback, and the first
        // one within 1.01 blocks of his height wins at once.
        search:
        for (double dist : new double[] {9.0, 7.0, 5.5, 4.2}) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                Vec3 ground = this.groundNear(level, this.m_20182_().m_82549_(side.m_82490_(sign * dist))
                        .m_82549_(toFoe.m_82490_(2.5)));
                var box = FubanRegistry.SAGE.get().m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
                if (!level.m_45772_(box)) {
                    continue;
                }
                if (fallback == null) {
                    fallback = ground;
                }
                if (Math.abs(ground.f_82480_ - this.m_20186_()) <= 1.01) {
                    chosen = ground;
                    break search;
                }
            }
        }
        // If no spot had room, he raises the sage six blocks to the +side regardless of blocks in
        // the way.
        if (chosen == null) {
            chosen = fallback != null ? fallback : this.m_20182_().m_82549_(side.m_82490_(6.0));
        }
        sage = FubanSageEntity.rise(level, this, chosen);
        this.sageId = sage.m_20148_();
        return sage;
    }

    // ============================================================== Armor ===

    public boolean m_6469_(DamageSource source, float amount) {
        // The name aside, this is true only on the server when hitsShell judges the blow to strike
        // the shell. Such blows pass only SHELL_FACTOR onward, so 10 damage becomes 3.
        boolean fromPlayer = !this.m_9236_().f_46443_ && hitsShell(source);
        boolean hurt = super.m_6469_(source, fromPlayer ? amount * SHELL_FACTOR : amount);
        // Sparks and a clang play only when the reduced blow actually hurt him.
        if (hurt && fromPlayer && this.m_9236_() instanceof ServerLevel level) {
            // Sparks and a clang on the flank that caught the blow.
            Vec3 at = this.m_20182_().m_82520_(0, 2.6, 0);
            Vec3 from = source.m_7270_();
            if (from != null) {
                Vec3 toward = new Vec3(from.f_82479_ - this.m_20185_(), 0.0,
                        from.f_82481_ - this.m_20189_());
                if (toward.m_82556_() > 1.0E-4) {
                    at = at.m_82549_(toward.m_82541_().m_82490_(2.2));
                }
            }
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.3, 0.3, 0.3);
            this.m_5496_(SoundEvents.f_11669_, 0.6F, 1.6F);
        }
        return hurt;
    }

    /** Strikes from outside a 70° cone around his facing glance off his armored
     *  shell. Strikes from the front — or from his own sage — always land. */
    public boolean hitsShell(DamageSource source) {
        // Blows carrying the checked damage-type tag, blows caused by the sage, and any blow once
        // his death counter has started all deal full damage.
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_7639_() instanceof FubanSageEntity
                || this.f_20919_ > 0) {
            return false;
        }
        int action = this.getAction();
        // Exposed or untouchable states take full damage, so the stun, flop and knockdown windows
        // are the times to hit him hard.
        if (action == FLOP || action == STUNNED || action == KNOCKDOWN
                || action == FORCED_OUT || isUntouchableAction(action)) {
            return false;
        }
        Vec3 from = source.m_7270_();
        if (from == null) {
            return false; // no source position: full damage
        }
        Vec3 to = new Vec3(from.f_82479_ - this.m_20185_(), 0.0, from.f_82481_ - this.m_20189_());
        if (to.m_82556_() < 1.0E-4) {
            return false; // source at his center: no direction to judge
        }
        // A blow lands on the shell when the angle between his facing and the source is more than
        // 70°. A source straight to his side gives cos 0, which is below cos 70° ≈ 0.342, so it is
        // a shell hit.
        double cos = this.facing().m_82526_(to.m_82541_());
        return cos < Math.cos(Math.toRadians(70.0));
    }

    /**
     * Sends the sage's line to players within 64 blocks, comparing squared distance against 4096,
     * and does nothing on the client.
     */
    private void sageSays(String key) {
        if (this.m_9236_() instanceof ServerLevel level) {
            Component line = Component.m_237110_("message.wukong.boss.says",
                            Component.m_237115_("entity.wukong.fuban_yellow_wind_sage"), Component.m_237115_(key))
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC);
            level.m_6907_().stream().filter(player -> player.m_20280_(this) < 64 * 64)
                    .forEach(player -> player.m_5661_(line, false));
        }
    }

    /**
     * Not recording the sage as the last attacker keeps his target on the players even though the
     * sage's blows damage him.
     */
    public void m_6703_(@Nullable LivingEntity attacker) {
        // Blows from the sage never make him retarget.
        if (!(attacker instanceof FubanSageEntity)) {
            super.m_6703_(attacker);
        }
    }

    /**
     * Refuses the sage as a target, while other targets still go through the base check.
     */
    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof FubanSageEntity) && super.m_6779_(target);
    }

    /** A blow from the sage knocks him down when he is exposed. */
    protected void reactToBlow(DamageSource source, float amount) {
        // A sage blow while he is exposed and off cooldown knocks him down. Clearing seaStep and
        // divesLeft abandons any scripted sequence or dive chain, and gravity comes back in case
        // he was mid-leap.
        if (source.m_7639_() instanceof FubanSageEntity && canBeKnockedDown()) {
            this.knockdownCooldown = 120;
            this.seaStep = -1;
            this.divesLeft = 0;
            this.m_20242_(false);
            start(KNOCKDOWN, KNOCKDOWN_TICKS);
            this.m_5496_(SoundEvents.f_12362_, 2.5F, 0.5F);
            // The sage's taunt plays on half of the knockdowns.
            if (this.f_19796_.m_188499_()) {
                sageSays("message.wukong.fuban.sage.monkey");
            }
            if (this.m_9236_() instanceof ServerLevel level) {
                dustBurst(level, this.m_20182_(), 3.0);
            }
        }
    }

    /**
     * Allowed only when he is on the ground, no deeper than 0.5, off cooldown, and in none of the
     * listed action states, so neither a burrow nor a leap can be interrupted.
     */
    private boolean canBeKnockedDown() {
        int action = this.getAction();
        return this.knockdownCooldown <= 0 && this.m_20096_() && !isUntouchableAction(action)
                && !(depthNow() > 0.5F)
                && action != STUNNED && action != KNOCKDOWN && action != ERUPT && action != INTRO
                && action != WAKE;
    }

    // =============================================================== Treasure ===

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A right-click during the stun takes the treasure on the server, and it is reported as
        // handled on both sides. After the treasure is gone, clicks fall through to the base
        // behaviour.
        if (this.getAction() == STUNNED && !treasureTaken()) {
            if (!this.m_9236_().f_46443_) {
                takeTreasure(player);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /** Takes the treasure from the stunned boss and cuts the stun short. */
    public boolean takeTreasure(Player player) {
        // Works only once per stun: the action must be STUNNED, the flag unset and the call made
        // on the server; otherwise it returns false with no effect.
        if (this.getAction() != STUNNED || treasureTaken() || !(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        this.f_19804_.m_135381_(DATA_TREASURE_TAKEN, true);
        // The light effects run from the Buddha head to a point 0.4 below the player's eyes.
        Vec3 head = buddhaHead();
        Vec3 to = player.m_146892_().m_82492_(0, 0.4, 0);
        DivineLightEntity.burst(level, head, new Vec3(0, 1, 0), 3.5, 0xFFC23D, 0.4F, 16);
        DivineLightEntity.star(level, head, to.m_82546_(head), 3.0, 0xFFEDB0, 14);
        DivineLightEntity.beam(level, head, to, 0xFFC23D, 0.25F, 12);
        level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_, head.f_82481_, 30, 0.6, 0.6, 0.6, 0.12);
        level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, SoundEvents.f_276532_,
                SoundSource.PLAYERS, 2.0F, 0.8F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.m_5661_(Component.m_237115_("message.wukong.fuban.treasure_taken")
                .m_130940_(ChatFormatting.GOLD), false);
        // Cut the stun short.
        this.actionTicks = Math.min(this.actionTicks, 30);
        return true;
    }

    /** Where the Buddha's head sits on his body. */
    public Vec3 buddhaHead() {
        // A point 2.6 up and 3.4 along the negative of the axis that bodyPoint uses for his front
        // elsewhere, which places it on his back.
        return bodyPoint(0.0, 2.6, -3.4);
    }

    // ================================================ The boss loop ========

    protected void tickCooldowns() {
        // Never drops below zero, so the cooldown check in canBeKnockedDown reads it directly.
        this.knockdownCooldown = Math.max(0, this.knockdownCooldown - 1);
        // If the sage should be with us but is not on the field, quietly call him.
        if (this.evolved() && !this.noSage && this.f_19797_ % 40 == 0 && this.m_9236_() instanceof ServerLevel level
                && sage() == null && m_6084_()) {
            // Once every 40 ticks, an evolved boss whose sage is missing summons a new one, unless
            // becomeEvolved(false) opted out. callSage returns an existing sage, but sage() has
            // already confirmed there is none here.
            callSage(level, m_5448_()).join();
        }
    }

    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro has first claim, then a pending resume, then the sand-sea trigger; each
        // returns true so that no move is chosen on the same call.
        if (this.introPending) {
            this.introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        if (this.resumeAtDrum) {
            this.resumeAtDrum = false;
            // indexOf(DRUM) is 15, so the resumed sequence runs DRUM, FORCED_OUT, STUNNED and WAKE
            // and skips the dives before them.
            this.seaStep = indexOf(DRUM);
            startSeaStep(level, target);
            return true;
        }
        // The sand sea begins only in the first form, when the base crossed check passes with 0.6
        // and phase bit 1.
        if (this.getForm() == ALONE && crossed(0.6F, 1)) {
            beginSandSea(level, target);
            return true;
        }
        return false;
    }

    public boolean startSandSea() {
        // Starts the sand sea on demand, but only from idle on the server, and marks phase bit 1
        // done so the automatic trigger does not run it again.
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        this.phasesDone |= 1;
        beginSandSea(level, this.m_5448_());
        return true;
    }

    private void beginSandSea(ServerLevel level, @Nullable LivingEntity target) {
        tellNearby("message.wukong.fuban.sand_sea", ChatFormatting.GOLD);
        // Always starts from the first step, a DIVE, whichever way it was triggered.
        this.seaStep = 0;
        startSeaStep(level, target);
    }

    private static int indexOf(int action) {
        // Returns the first index holding the action, or 0 when it is absent; DIVE, which appears
        // three times, maps to 0.
        for (int i = 0; i < SAND_SEA.length; i++) {
            if (SAND_SEA[i] == action) {
                return i;
            }
        }
        return 0;
    }

    private void startSeaStep(ServerLevel level, @Nullable LivingEntity target) {
        int action = SAND_SEA[this.seaStep];
        // True only for index 5, the SWIM right before HAMMER. That swim gets PLAN_HAMMER, so it
        // stops six blocks off instead of going under the target.
        boolean beforeHammer = this.seaStep + 1 < SAND_SEA.length && SAND_SEA[this.seaStep + 1] == HAMMER;
        switch (action) {
            case DIVE -> start(DIVE, DIVE_TICKS);
            case BURROW -> start(BURROW, BURROW_MAX);
            case ERUPT -> beginErupt(level, target);
            // Inside the sequence a flop lasts ERUPT_TICKS (26), not FLOP_TICKS.
            case FLOP -> start(FLOP, ERUPT_TICKS);
            case SWIM -> start(SWIM, SWIM_MAX);
            case IMPALE -> start(IMPALE, IMPALE_TICKS);
            case HAMMER -> start(HAMMER, HAMMER_TICKS);
            case DRUM -> {
                start(DRUM, DRUM_TICKS);
                // The drum step summons the sage if needed and has it play the drum; the sequence
                // then continues through the forced exit, the stun and the waking.
                callSage(level, target).drum(this);
                sageSays("message.wukong.fuban.sage.flush");
            }
            case FORCED_OUT -> start(FORCED_OUT, FORCED_OUT_TICKS);
            case STUNNED -> start(STUNNED, STUNNED_TICKS);
            case WAKE -> start(WAKE, WAKE_TICKS);
            default -> start(action, 20);
        }
        // The plan is set after the action starts and before the next tick reaches swim.
        this.plan = beforeHammer ? PLAN_HAMMER : PLAN_LEAP;
    }

    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Measures the gap between the edges of the two bodies: for a target 8 blocks away with
        // widths 5 and 0.6, the gap is 8 − 2.8 = 5.2, which falls in the mid-range band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> options = new ArrayList<>();
        boolean evolved = this.evolved();
        // The four bands are above 12, below 1.2, below 5.5, and everything else. Each band adds
        // weighted options, and evolved-only moves are added only when evolved.
        if (gap > 12.0) {
            add(options, DIVE, 6);
            if (evolved) {
                add(options, HAMMER, 2);
            }
        } else if (gap < 1.2) {
            add(options, SHAKE, 3);
            add(options, CLAW_R, 2);
            add(options, CLAW_L, 2);
            add(options, SLAM_R, 2);
            add(options, SLAM_L, 2);
            if (evolved) {
                add(options, STRIKE, 1);
            }
        } else if (gap < 5.5) {
            add(options, CLAW_R, 2);
            add(options, CLAW_L, 2);
            add(options, SLAM_R, 1);
            add(options, SLAM_L, 1);
            add(options, evolved ? ADVANCE : TRIPLE, 3);
            add(options, DIVE, 1);
            if (evolved) {
                add(options, STRIKE, 2);
                add(options, HAMMER, 1);
            }
        } else {
            add(options, DIVE, 3);
            if (evolved) {
                add(options, HAMMER, 2);
                add(options, STRIKE, 1);
                add(options, ADVANCE, 1);
            }
            // In the far band (5.5 to 12), one roll in three clears every option, so the method
            // returns false and he waits.
            if (this.f_19796_.m_188503_(3) == 0) {
                options.clear(); // sometimes he just waits
            }
        }
        // Dropping the last move can empty the list: an unevolved boss more than 12 blocks away
        // that just dived has nothing left to choose.
        options.removeIf(option -> option[0] == this.lastMove);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick over the summed weights. Evolved and close, without SHAKE, the total is 9;
        // a roll of 3 passes CLAW_R (3 − 2 = 1) and then CLAW_L (1 − 2 = −1), which is chosen.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[] {move, weight});
    }

    public boolean startMove(int move) {
        // Moves start only from idle on the server; a refusal leaves lastMove and every other
        // counter untouched.
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        // Any chosen move ends a running sand sea or dive chain and returns the plan to its
        // default.
        this.lastMove = move;
        this.movesSinceBreather++;
        this.seaStep = -1;
        this.divesLeft = 0;
        this.plan = PLAN_LEAP;
        switch (move) {
            case DIVE -> {
                // Evolved, he chains one or two extra dive lunges.
                if (this.evolved()) {
                    // One or two extra lunges, each run as FLOP, DIVE_LUNGE, BURROW, ERUPT and
                    // FLOP again.
                    this.divesLeft = 1 + this.f_19796_.m_188503_(2);
                }
                start(DIVE, DIVE_TICKS);
            }
            case CLAW_R, CLAW_L -> start(move, CLAW_TICKS);
            case SLAM_R, SLAM_L -> start(move, SLAM_TICKS);
            case TRIPLE -> start(TRIPLE, TRIPLE_TICKS);
            case ADVANCE -> start(ADVANCE, ADVANCE_TICKS);
            case SHAKE -> start(SHAKE, SHAKE_TICKS);
            // The recorded move is HAMMER, but the action started is DIVE with PLAN_HAMMER.
            // finishAction then runs SWIM, HAMMER and RISE before the breather.
            case HAMMER -> { // dives first, then swims in and hammers
                this.plan = PLAN_HAMMER;
                start(DIVE, DIVE_TICKS);
            }
            case STRIKE -> start(STRIKE, STRIKE_TICKS);
            default -> {
                return false;
            }
        }
        faceFoe(target);
        return true;
    }

    // ============================================================== Commands ===

    /** Force the second phase (with the sage joining). */
    public void becomeEvolved() {
        becomeEvolved(true);
    }

    /** Force the second phase, with or without the sage. */
    public void becomeEvolved(boolean withSage) {
        // Also marks the treasure as taken, so no stunned treasure prompt appears after a forced
        // evolution.
        this.phasesDone |= 1;
        this.setForm(WITH_SAGE);
        this.f_19804_.m_135381_(DATA_TREASURE_TAKEN, true);
        this.noSage = !withSage;
        if (withSage && this.m_9236_() instanceof ServerLevel level) {
            callSage(level, this.m_5448_()).join();
        }
    }

    public void holdMoves(int ticks) {
        // Only lengthens the move cooldown and never shortens one already running.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Ends any sequence or chain and gives gravity back before resting. The third move since the
     * last long rest earns a fixed long rest of 26 ticks evolved or 34 alone; other rests are
     * 10–19 evolved or 14–27 alone.
     */
    private void breather() {
        this.seaStep = -1;
        this.divesLeft = 0;
        this.m_20242_(false);
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(this.evolved() ? 26 : 34);
        } else {
            rest(this.evolved() ? 10 + this.f_19796_.m_188503_(10) : 14 + this.f_19796_.m_188503_(14));
        }
    }

    // ============================================= Per-action behavior ======

    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Called each tick of an action with t, the elapsed ticks, and routes to the per-action
        // method.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case DIVE -> dive(level, target, t);
            case BURROW -> burrow(level, target, t);
            case ERUPT -> erupt(level, t);
            case FLOP -> {
                still();
                // Compares the remaining actionTicks, not t, so the thud lands 12 ticks before the
                // flop ends whatever its length.
                if (this.actionTicks == 12) {
                    this.m_5496_(SoundEvents.f_12435_, 2.0F, 0.4F);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                            this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 40, 2.0, 1.0, 2.0, 0.0);
                }
            }
            case DIVE_LUNGE -> diveLunge(level, target, t);
            case CLAW_R, CLAW_L -> claw(level, target, t, action == CLAW_R);
            case SLAM_R, SLAM_L -> slam(level, target, t, action == SLAM_R);
            case TRIPLE -> triple(level, target, t);
            case ADVANCE -> advance(level, target, t);
            case SHAKE -> shake(level, target, t);
            case SWIM -> swim(level, target, t);
            case IMPALE -> impale(level, target, t);
            case HAMMER -> hammer(level, target, t);
            case STRIKE -> groundStrike(level, target, t);
            case DRUM -> {
                still();
                // The drum rumbles on t = 6, 20, 34, 48 and 62, and the sage speaks on t = 40.
                if (t == 40) {
                    sageSays("message.wukong.fuban.sage.drum");
                }
                if (t % 14 == 6) {
                    rumble(level, this.m_20182_(), 2.5);
                }
            }
            case FORCED_OUT -> forcedOut(level, target, t);
            case STUNNED -> stunned(level, t);
            case WAKE -> {
                still();
                // He turns toward the foe until t = 24, roaring at 22 just before the facing
                // locks.
                if (t < 24) {
                    faceFoe(target);
                }
                if (t == 22) {
                    roar(level);
                }
            }
            case KNOCKDOWN -> {
                still();
                if (t == 2) {
                    groundCrack(level, this.m_20182_(), 3.0);
                    this.m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
                }
                // Dragging sounds play on t = 10, 15, 20 and 25 while he lies knocked down.
                if (t > 6 && t < 30 && t % 5 == 0) {
                    this.m_5496_(SoundEvents.f_12435_, 1.8F, 0.5F);
                }
            }
            case RISE -> {
                still();
                if (t == 0) {
                    sandFountain(level, this.m_20182_(), 2.5);
                    this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.5F);
                }
                if (t < 12) {
                    faceFoe(target);
                }
            }
            default -> still();
        }
    }

    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Each finished action clears no-gravity, so a leap cut off by its end timer never leaves
        // him floating.
        this.m_20242_(false);
        // Inside the sand sea, the array decides what comes next: an ERUPT still lands with
        // landFlop, WAKE hands over to awaken, and running past the last index rests.
        if (this.seaStep >= 0) {
            if (action == ERUPT) {
                landFlop(level);
            }
            if (action == WAKE) {
                awaken(level, target);
                return;
            }
            this.seaStep++;
            if (this.seaStep >= SAND_SEA.length) {
                breather();
                return;
            }
            startSeaStep(level, target);
            return;
        }
        switch (action) {
            case INTRO -> {
                // Counting the intro's dive as the last move keeps the first chooseMove from
                // rolling DIVE again.
                this.lastMove = DIVE;
                this.plan = PLAN_LEAP;
                start(DIVE, DIVE_TICKS);
            }
            case DIVE -> {
                if (this.plan == PLAN_HAMMER) {
                    start(SWIM, SWIM_MAX);
                } else {
                    start(BURROW, BURROW_MAX);
                }
            }
            case BURROW -> beginErupt(level, target);
            case ERUPT -> {
                landFlop(level);
                // The chain flop is shorter while lunges remain; the final flop uses the full
                // FLOP_TICKS.
                start(FLOP, this.divesLeft > 0 ? FLOP_CHAIN_TICKS : FLOP_TICKS);
            }
            case FLOP -> {
                if (this.divesLeft > 0) {
                    this.divesLeft--;
                    faceFoe(target); // re-aim the next dive
                    start(DIVE_LUNGE, DIVE_LUNGE_TICKS);
                } else {
                    breather();
                }
            }
            // A lunge's burrow is capped at 30 ticks instead of 60.
            case DIVE_LUNGE -> start(BURROW, BURROW_MAX - 30);
            case SWIM -> start(HAMMER, HAMMER_TICKS);
            // The hammer ends buried at depth 9, so RISE brings him back up before the breather.
            case HAMMER -> start(RISE, RISE_TICKS);
            default -> breather();
        }
    }

    /**
     * At t = 0 the sage speaks, at t = 2 he bursts up with further fountains on even ticks up to
     * 14, at t = 30 he roars, at t = 58 the sage warns of the pincers, and at t = 62 he slams.
     */
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 0) {
            sageSays("message.wukong.fuban.sage.dust");
        }
        if (t == INTRO_TICKS - 22) {
            sageSays("message.wukong.fuban.sage.pincers");
        }
        // He bursts up out of the sand.
        if (t == 2) {
            sandFountain(level, this.m_20182_(), 4.0);
            this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.4F);
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.5F);
        }
        if (t > 2 && t < 16 && t % 2 == 0) {
            sandFountain(level, this.m_20182_(), 2.0);
        }
        if (t == 30) {
            roar(level);
        }
        if (t == INTRO_TICKS - 18) {
            this.m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
            dustBurst(level, bodyPoint(0.0, 0, 3.5), 2.5);
        }
    }

    /**
     * The roar's particles come from a head point 3 up and 3 forward, while the dust cloud centres
     * on his body 3 up.
     */
    private void roar(ServerLevel level) {
        this.m_5496_(SoundEvents.f_12363_, 3.0F, 0.45F);
        this.m_5496_(SoundEvents.f_12432_, 3.0F, 0.3F);
        Vec3 head = bodyPoint(0.0, 3.0, 3.0);
        level.m_8767_(ParticleTypes.f_123796_, head.f_82479_, head.f_82480_, head.f_82481_, 20, 1.5, 1.0, 1.5, 0.12);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 60, 2.5, 2.0, 2.5, 0.0);
    }

    /**
     * He aims for six ticks and stands still until tick 8, when the sink starts. An evolved boss
     * also lunges 0.35 per tick through ticks 8–12, hitting along a line out to 5 blocks ahead.
     */
    private void dive(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 6) {
            still();
            faceFoe(target);
        } else if (this.evolved() && t >= 8 && t <= 12) {
            // Evolved, he lunges forward as he dives, hitting what is in front.
            stepForward(0.35);
            strikeLine(this.m_20182_(), bodyPoint(0, 1, 5), 2.6, 0.9F, 0.8);
        } else {
            still();
        }
        if (t == 8) {
            this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12357_, 2.0F, 0.5F);
        }
        if (t >= 8 && t % 2 == 0) {
            sandFountain(level, bodyPoint(0, 0, 2.0), 1.6);
        }
    }

    /**
     * Aims for six ticks, then drives forward 0.45 per tick through tick 14 while striking ahead,
     * and sinks from tick 10 to match depth(DIVE_LUNGE).
     */
    private void diveLunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 6) {
            still();
            faceFoe(target);
        } else if (t <= 14) {
            stepForward(0.45);
            strikeLine(this.m_20182_(), bodyPoint(0, 1, 4.5), 2.6, 0.9F, 0.9);
        } else {
            still();
        }
        if (t == 6) {
            this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.7F);
        }
        if (t >= 10 && t % 2 == 0) {
            sandFountain(level, bodyPoint(0, 0, 2.0), 1.6);
            if (t == 10) {
                this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.5F);
            }
        }
    }

    /**
     * Steps at most 0.42 per tick toward the target, and the length is capped at distance − 2.0 so
     * he halts about two blocks short. From 2.8 blocks away he steps 0.42; within 2.5 blocks he
     * stops, and after tick 14 the burrow ends.
     */
    private void burrow(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 spot = target == null ? this.m_20182_() : target.m_20182_();
        Vec3 flat = new Vec3(spot.f_82479_ - this.m_20185_(), 0.0, spot.f_82481_ - this.m_20189_());
        double distance = flat.m_82553_();
        if (distance > 2.5 && t < BURROW_MAX - 2) {
            // The vertical motion is kept as is; only the horizontal motion is replaced.
            Vec3 move = flat.m_82541_().m_82490_(Math.min(0.42, distance - 2.0));
            this.m_20334_(move.f_82479_, this.m_20184_().f_82480_, move.f_82481_);
            faceTowards(spot);
        } else {
            still();
            if (t >= 14) {
                this.actionTicks = 1;
            }
        }
        // Under the sand he shows only as a rumble.
        if (t % 2 == 0) {
            rumble(level, this.m_20182_(), 1.6);
        }
        if (t % 8 == 0) {
            this.m_5496_(SoundEvents.f_11993_, 2.0F, 0.4F);
        }
    }

    private void beginErupt(ServerLevel level, @Nullable LivingEntity target) {
        // Only the first form hears the warning, and awaken has already switched the form before
        // any later eruption.
        if (this.getForm() == ALONE && (!this.warnedOfLeap || this.f_19796_.m_188503_(3) == 0)) {
            // The sage warns the first time, then now and again.
            this.warnedOfLeap = true;
            this.sageSays("message.wukong.fuban.sage.dodge");
        }
        // With no target he leaps three blocks along his facing; either way the landing is snapped
        // to ground by groundNear.
        Vec3 to = target == null ? this.m_20182_().m_82549_(this.facing().m_82490_(3.0)) : target.m_20182_();
        faceTowards(to);
        this.leapFrom = this.m_20182_();
        this.leapTo = groundNear(level, to);
        // A 25-tick arc peaking 7.5 blocks up, one tick shorter than ERUPT_TICKS, so the last tick
        // of the action sits on the landing point.
        this.leapHeight = 7.5;
        this.leapTicks = 25;
        // The arc is flown by setting motion each tick, so gravity and pathing stay off.
        this.m_20242_(true);
        // Stops any path so navigation does not fight the arc.
        this.m_21573_().m_26573_();
        start(ERUPT, ERUPT_TICKS);
        sandFountain(level, this.m_20182_(), 4.0);
        this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.4F);
        this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
        this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.6F);
    }

    private void erupt(ServerLevel level, int t) {
        // progress reaches 1 on t = 24, since (24 + 1) / 25 = 1. The power ease starts and ends
        // slowly, and at progress 0.52 it gives about 0.502.
        float progress = Math.min(1.0F, (float) (t + 1) / this.leapTicks);
        // Eased horizontally too (ease-in-out).
        float eased = progress < 0.5F ? 0.5F - 0.5F * (float) Math.pow(1.0F - 2.0F * progress, 1.7F)
                : 0.5F + 0.5F * (float) Math.pow(2.0F * progress - 1.0F, 1.7F);
        // The height term 4e(1 − e) peaks at 1 when e = 0.5, so the arc tops out at leapHeight and
        // meets the ground again at both ends.
        Vec3 point = this.leapFrom.m_165921_(this.leapTo, eased)
                .m_82520_(0, this.leapHeight * 4.0 * eased * (1.0 - eased), 0);
        // Motion is set to the exact gap to this tick's arc point, so the path does not drift with
        // speed or collisions between ticks.
        this.m_20256_(point.m_82546_(this.m_20182_()));
        this.f_19812_ = true;
        // He faces a point 10% of the leap's length past the landing, so he looks down the
        // direction of travel.
        faceTowards(this.leapTo.m_82549_(this.leapTo.m_82546_(this.leapFrom).m_82490_(0.1))); // nose down the arc
        if (t < 4) {
            sandFountain(level, this.leapFrom, 3.0);
        }
        if (t % 3 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 16, 2.0, 1.5, 2.0, 0.0);
        }
        // With integer division, the mid-air cry plays on t = 12.
        if (t == this.leapTicks / 2) {
            this.m_5496_(SoundEvents.f_12230_, 2.5F, 0.4F);
        }
    }

    /**
     * Clears the leap motion and hits everything within 4.6 of the landing, then plays the landing
     * effects.
     */
    private void landFlop(ServerLevel level) {
        this.m_20242_(false);
        this.m_20256_(Vec3.f_82478_);
        strikeAround(this.m_20182_(), 4.6, 1.5F, 1.0, 0.5);
        sandFountain(level, this.m_20182_(), 4.5);
        dustBurst(level, this.m_20182_(), 4.0);
        groundCrack(level, this.m_20182_(), 4.0);
        this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.4F);
        this.m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
        this.m_5496_(SoundEvents.f_11913_, 1.5F, 0.6F);
    }

    /**
     * The claw stops tracking the foe eight ticks before the hit, on t = 16, which gives a window
     * to dodge. strike returns a positive count when it hits something, and only then does the
     * impact sound play.
     */
    private void claw(ServerLevel level, @Nullable LivingEntity target, int t, boolean right) {
        still();
        if (t < CLAW_HIT - 8) {
            faceFoe(target);
        }
        if (t == 4) {
            m_5496_(SoundEvents.f_12432_, 2.0F, 0.4F);
        }
        if (t == CLAW_HIT - 2) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        }
        if (t == CLAW_HIT) {
            if (strike(6.0, 80.0, 1.0F, 0.9, 0.2) > 0) {
                m_5496_(SoundEvents.f_12357_, 2.0F, 0.7F);
            }
            sweepTrail(level, right, 5.0, 1.2);
        }
    }

    private void slam(ServerLevel level, @Nullable LivingEntity target, int t, boolean right) {
        still();
        if (t < 12) {
            faceFoe(target);
        }
        // The windup cry plays at t = 14 and the slam lands at t = 30, on a point 1.8 to the side
        // and 1.2 forward.
        if (t == SLAM_HIT - 16) {
            this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.35F);
        }
        if (t == SLAM_HIT) {
            Vec3 side = bodyPoint(right ? -1.8 : 1.8, 0, 1.2);
            strikeAround(side, 4.6, 1.3F, 1.0, 0.45);
            dustBurst(level, side, 3.0);
            groundCrack(level, side, 3.0);
            sandFountain(level, side, 2.0);
            this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.45F);
            this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.4F);
        }
    }

    private void triple(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He re-aims before the first swing and in short windows between the blows: t = 25–28 and
        // 43–48.
        if (t < 12 || (t > 24 && t < 29) || (t > 42 && t < 49)) {
            faceFoe(target); // re-aims between the swings
        }
        // Two sweeps, at t = 18 and 32, run in opposite directions, with a higher pitch on the
        // second.
        if (t == 18 || t == 32) {
            this.m_5496_(SoundEvents.f_12317_, 2.0F, t == 18 ? 0.5F : 0.6F);
            strike(5.5, 75.0, 0.8F, 0.6, 0.15);
            sweepTrail(level, t == 18, 4.5, 1.0);
        }
        if (t == 40) {
            this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.45F);
        }
        if (t == 54) { // the finishing slam in front of him
            Vec3 at = bodyPoint(-0.8, 0, 4.6);
            strikeAround(at, 2.6, 1.2F, 0.5, 0.5);
            dustBurst(level, at, 2.0);
            groundCrack(level, at, 2.0);
            this.m_5496_(SoundEvents.f_12037_, 2.5F, 0.6F);
        }
    }

    private void advance(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 4) {
            still();
            faceFoe(target);
        } else if (t >= 8 && t <= ADVANCE_TICKS - 16) {
            stepForward(0.13); // he gains ground with each stroke
        } else {
            still();
        }
        if (t == 16 || t == 30 || t == 44) {
            // The pitch varies with t % 3: stroke 16 gives 0.55, stroke 30 gives 0.5, and stroke
            // 44 gives 0.6.
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F + t % 3 * 0.05F);
            strike(5.6, 80.0, 0.8F, 0.6, 0.15);
            sweepTrail(level, t != 30, 4.6, 1.0); // the middle stroke sweeps the other way
        }
        if (t % 6 == 0 && t >= 8 && t <= ADVANCE_TICKS - 16) {
            this.m_5496_(SoundEvents.f_12435_, 1.6F, 0.5F);
        }
    }

    private void shake(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 6) {
            faceFoe(target);
        }
        if (t == 6) {
            this.m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
        }
        // Two short-ranged, wide blows at t = 12 and 20 knock back harder than his other swings.
        if (t == 12 || t == 20) {
            strike(4.6, 85.0, 0.6F, 1.3, 0.25);
            Vec3 head = bodyPoint(0, 1.5, 3.2);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    head.f_82479_, head.f_82480_, head.f_82481_, 30, 1.5, 0.6, 1.5, 0.0);
            this.m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
        }
    }

    private void swim(ServerLevel level, @Nullable LivingEntity target, int t) {
        boolean hammerNext = this.plan == PLAN_HAMMER;
        // Before a hammer he stops six blocks off; otherwise he swims right under the target.
        Vec3 spot = target == null ? this.m_20182_() : target.m_20182_();
        Vec3 flat = new Vec3(spot.f_82479_ - this.m_20185_(), 0.0, spot.f_82481_ - this.m_20189_());
        double distance = flat.m_82553_();
        // Stops at 6 blocks when a hammer follows, otherwise at 0.8. The step is min(0.36,
        // distance − stopAt + 0.05), so from 6.2 he moves 0.25 and ends at 5.95, just inside the
        // stop, which halts him on the next tick.
        double stopAt = hammerNext ? 6.0 : 0.8;
        if (distance > stopAt && t < SWIM_MAX - 2) {
            Vec3 move = flat.m_82541_().m_82490_(Math.min(0.36, distance - stopAt + 0.05));
            this.m_20334_(move.f_82479_, this.m_20184_().f_82480_, move.f_82481_);
            faceTowards(spot);
        } else {
            still();
            if (t >= 10) {
                this.actionTicks = 1; // in place: end the swim
            }
        }
        // His horn cuts a wake through the sand the whole way.
        Vec3 horn = bodyPoint(0, 0, 2.0);
        if (t % 2 == 0) {
            sandWake(level, horn);
        }
        if (t % 6 == 0) {
            this.m_5496_(SoundEvents.f_12335_, 2.5F, 0.5F);
        }
    }

    private void impale(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The pin follows the target only through t = 6; after that it is frozen, so moving away
        // from the debris dodges the burst.
        if (t <= 6 && target != null) {
            // Pin where the target stands early in the windup.
            this.impaleAt = groundNear(level, target.m_20182_());
        }
        // Ground debris springs up around the pin as a warning.
        if (t > 4 && t < IMPALE_BURST) {
            for (int i = 0; i < 6; i++) {
                double angle = this.f_19796_.m_188500_() * 6.2831855F;
                double radius = 0.6 + this.f_19796_.m_188500_() * 1.6;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState(level, this.impaleAt)),
                        this.impaleAt.f_82479_ + Math.cos(angle) * radius, this.impaleAt.f_82480_ + 0.1,
                        this.impaleAt.f_82481_ + Math.sin(angle) * radius, 2, 0.05, 0.05, 0.05, 0.15);
            }
            if (t % 4 == 0) {
                this.m_5496_(SoundEvents.f_11993_, 2.0F, 0.5F);
            }
        }
        // On t = 19 he is moved so the pin lies two blocks ahead of him along his facing, which
        // puts the emerging horn over the marked spot.
        if (t == IMPALE_BURST - 1) {
            // Move under the pin just before the burst.
            Vec3 under = this.impaleAt.m_82546_(this.facing().m_82490_(2.0));
            this.m_7678_(under.f_82479_, this.impaleAt.f_82480_, under.f_82481_, this.m_146908_(), this.m_146909_());
        }
        if (t == IMPALE_BURST) {
            // Hits within 2.3 of the pin with strong upward launch and little horizontal push.
            strikeAround(this.impaleAt, 2.3, 1.2F, 0.3, 1.0);
            sandFountain(level, this.impaleAt, 3.5);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                    this.impaleAt.f_82479_, this.impaleAt.f_82480_ + 1.0, this.impaleAt.f_82481_, 60, 0.8, 2.0, 0.8, 0.4);
            this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.6F);
            this.m_5496_(SoundEvents.f_12515_, 2.5F, 0.4F);
            this.m_5496_(SoundEvents.f_12363_, 1.5F, 0.8F);
        }
    }

    private void hammer(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Aims until t = 22, then commits; the blow strikes a line from 1.5 to 9.5 blocks ahead at
        // t = 30.
        if (t < HAMMER_HIT - 8) {
            faceFoe(target);
        }
        if (t == 0) {
            sandFountain(level, this.m_20182_(), 3.0);
            this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.5F);
        }
        if (t == HAMMER_HIT - 14) {
            this.m_5496_(SoundEvents.f_12363_, 2.0F, 0.55F);
        }
        if (t == HAMMER_HIT) {
            Vec3 from = bodyPoint(0, 0.5, 1.5);
            Vec3 to = bodyPoint(0, 0.5, 9.5);
            strikeLine(from, to, 2.6, 1.4F, 0.9);
            // Effects are placed about every 1.4 blocks from 2.5 outward along the line.
            for (double dist = 2.5; dist <= 9.5; dist += 1.4) {
                Vec3 p = bodyPoint(0, 0, dist);
                sandFountain(level, p, 1.4);
                groundCrack(level, p, 1.2);
            }
            this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.4F);
            this.m_5496_(SoundEvents.f_11668_, 1.5F, 0.35F);
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        }
    }

    private void groundStrike(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Locks his aim 12 ticks before the hit. At t = 30 the horn point 6.5 ahead takes a close
        // strike and a shockwave ring of radius 10 dealing 0.6 of his attack-damage attribute.
        if (t < STRIKE_HIT - 12) {
            faceFoe(target);
        }
        if (t == STRIKE_HIT - 24) {
            this.m_5496_(SoundEvents.f_12363_, 2.5F, 0.5F);
        }
        if (t == STRIKE_HIT) {
            Vec3 horn = bodyPoint(0, 0, 6.5);
            strikeAround(horn, 3.0, 1.4F, 0.6, 0.6);
            ShockwaveEntity.ring(level, this, horn, 10.0, (float) this.m_21133_(Attributes.f_22281_) * 0.6F);
            DivineLightEntity.dome(level, horn, 3.5, 0xF0C070, 10);
            sandFountain(level, horn, 4.0);
            groundCrack(level, horn, 3.5);
            this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.35F);
            this.m_5496_(SoundEvents.f_11668_, 1.5F, 0.3F);
            this.m_5496_(SoundEvents.f_11913_, 1.6F, 0.6F);
        }
        if (t > STRIKE_HIT && t < STRIKE_FREE && t % 5 == 0) {
            Vec3 horn = bodyPoint(0, 0, 6.5);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState(level, horn)),
                    horn.f_82479_, horn.f_82480_ + 0.2, horn.f_82481_, 10, 0.4, 0.1, 0.4, 0.15);
            this.m_5496_(SoundEvents.f_12435_, 1.8F, 0.4F);
        }
        if (t == STRIKE_FREE) {
            Vec3 horn = bodyPoint(0, 0, 6.5);
            sandFountain(level, horn, 1.8);
            this.m_5496_(SoundEvents.f_11993_, 2.5F, 0.5F);
        }
    }

    /**
     * At t = 30, ten ticks before the end, he slams down and players are told to take the
     * treasure, just before the STUNNED step starts.
     */
    private void forcedOut(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 0) {
            sandFountain(level, this.m_20182_(), 4.5);
            this.m_5496_(SoundEvents.f_12331_, 3.0F, 0.4F);
            this.m_5496_(SoundEvents.f_12360_, 3.0F, 0.4F);
        }
        if (t == 12) {
            this.m_5496_(SoundEvents.f_12363_, 3.0F, 0.35F);
        }
        if (t == FORCED_OUT_TICKS - 10) {
            dustBurst(level, this.m_20182_(), 4.0);
            groundCrack(level, this.m_20182_(), 4.0);
            this.m_5496_(SoundEvents.f_12037_, 3.0F, 0.4F);
            sageSays("message.wukong.fuban.sage.now");
            tellNearby("message.wukong.fuban.take_treasure", ChatFormatting.GOLD);
        }
    }

    private void stunned(ServerLevel level, int t) {
        still();
        // The sparkles and the repeated prompt, at t = 30, 90, 150 and so on, stop once the
        // treasure is taken; the low breathing sound plays either way.
        if (!treasureTaken()) {
            Vec3 head = buddhaHead();
            if (t % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, head.f_82479_, head.f_82480_ + 0.3, head.f_82481_, 1, 0.3, 0.2, 0.3, 0.02);
                level.m_8767_(GOLD_SPARK, head.f_82479_, head.f_82480_ + 0.2, head.f_82481_, 2, 0.4, 0.3, 0.4, 0.0);
            }
            if (t % 60 == 30) {
                tellNearby("message.wukong.fuban.take_treasure", ChatFormatting.GOLD);
            }
        }
        if (t % 20 == 10) {
            this.m_5496_(SoundEvents.f_12435_, 1.0F, 0.4F);
        }
    }

    /**
     * Ends the sequence, switches to WITH_SAGE, summons or reuses the sage, clears the repeat ban
     * and the long-rest count, and rests 16 ticks before the first evolved move.
     */
    private void awaken(ServerLevel level, @Nullable LivingEntity target) {
        this.seaStep = -1;
        this.setForm(WITH_SAGE);
        callSage(level, target).join();
        sageSays("message.wukong.fuban.sage.help");
        tellNearby("message.wukong.fuban.sage_joins", ChatFormatting.GOLD);
        this.lastMove = -1;
        this.movesSinceBreather = 0;
        rest(16);
    }

    // ============================================================== Sand FX ===

    /** First standing spot near a point, searching down from three blocks above it. */
    public Vec3 groundNear(ServerLevel level, Vec3 at) {
        // Scans ten blocks down from 3 above and returns the first block with an empty collision
        // shape over a non-empty one, keeping x and z. From y = 64.2 over a solid block at 63, the
        // scan starts at 67 and returns y = 64; with no such block it returns the point unchanged.
        BlockPos.MutableBlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 3.0, at.f_82481_).m_122032_();
        for (int i = 0; i < 10; i++) {
            BlockState state = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            if (state.m_60812_(level, pos).m_83281_() && !below.m_60812_(level, pos.m_7495_()).m_83281_()) {
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            }
            pos.m_122184_(0, -1, 0);
        }
        return at;
    }

    /**
     * Reads the block half a block below the point; for air it falls back to the fixed block state
     * used for the dust clouds.
     */
    private BlockState groundState(ServerLevel level, Vec3 at) {
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        return ground.m_60795_() ? Blocks.f_49992_.m_49966_() : ground;
    }

    /**
     * Particle counts scale with size: size 4 gives 100 ground chips, 72 cloud, 40 gold and 24 of
     * the last kind, truncated to whole numbers.
     */
    private void sandFountain(ServerLevel level, Vec3 at, double size) {
        BlockState ground = groundState(level, at);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (25 * size), 0.45 * size, 0.6, 0.45 * size, 0.35);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 1.0 + 0.4 * size, at.f_82481_, (int) (18 * size), 0.5 * size, 0.5 * size, 0.5 * size, 0.0);
        level.m_8767_(SAND_GOLD, at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, (int) (10 * size), 0.5 * size, 0.4 * size, 0.5 * size, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (6 * size), 0.4 * size, 0.3, 0.4 * size, 0.05);
    }

    private void rumble(ServerLevel level, Vec3 at, double size) {
        BlockState ground = groundState(level, at);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.15, at.f_82481_, (int) (10 * size), 0.6 * size, 0.05, 0.6 * size, 0.12);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, (int) (5 * size), 0.6 * size, 0.3, 0.6 * size, 0.0);
    }

    private void sandWake(ServerLevel level, Vec3 at) {
        BlockState ground = groundState(level, at);
        // The wake throws chips to both sides, 0.9 blocks out along the horizontal perpendicular
        // of his facing.
        Vec3 side = new Vec3(-facing().f_82481_, 0, facing().f_82479_);
        for (int sign = -1; sign <= 1; sign += 2) {
            Vec3 p = at.m_82549_(side.m_82490_(0.9 * sign));
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    p.f_82479_, at.f_82480_ + 0.2, p.f_82481_, 6, 0.2, 0.1, 0.2, 0.2);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.8, at.f_82481_, 4, 0.5, 0.4, 0.5, 0.0);
    }

    private void sweepTrail(ServerLevel level, boolean rightToLeft, double radius, double up) {
        for (int i = 0; i <= 8; i++) {
            // Nine points every 17.5° from −70° to +70° at the given radius; the sign flip mirrors
            // the sweep between the two sides.
            double angle = Math.toRadians(-70 + i * 17.5) * (rightToLeft ? 1 : -1);
            Vec3 p = bodyPoint(Math.sin(angle) * radius, up, Math.cos(angle) * radius);
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                    p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.2, 0.2, 0.2, 0.0);
        }
    }

    // ============================================================ Death / NBT ===

    public void m_6667_(DamageSource source) {
        // Only on the server and before the dead flag is set does the sage speak his grateful
        // line.
        if (!this.m_9236_().f_46443_ && !this.f_20890_) {
            sageSays("message.wukong.fuban.sage.grateful");
        }
        super.m_6667_(source);
    }

    /**
     * Replaces the usual death tick: the counter also turns off shell hits in hitsShell, there is
     * a rumble every 3 ticks and a deep sound every 9, and at 50 ticks entity event 60 is
     * broadcast and he is removed as killed.
     */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.m_9236_() instanceof ServerLevel level && this.f_20919_ % 3 == 0) {
            rumble(level, this.m_20182_(), 3.0);
            if (this.f_20919_ % 9 == 0) {
                this.m_5496_(SoundEvents.f_12331_, 2.0F, 0.4F);
            }
        }
        // The removal check is guarded so it runs on the server and only for a boss not yet
        // removed.
        if (this.f_20919_ >= DEATH_TICKS && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * The sage outlives a killed boss and leaves on his own; any other clean-up, such as a
     * despawn, discards him directly.
     */
    protected void cleanUp(ServerLevel level) {
        FubanSageEntity sage = sage();
        if (sage != null) {
            if (this.m_21224_()) {
                sage.leave(); // the boss died: the sage leaves on his own
            } else {
                sage.m_146870_(); // otherwise remove him outright
            }
        }
    }

    /**
     * The treasure flag and the sage id are saved; seaStep, plan and the dive chain are not, so
     * loading relies on resumeAtDrum.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("TreasureTaken", treasureTaken());
        if (this.sageId != null) {
            tag.m_128362_("Sage", this.sageId);
        }
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_TREASURE_TAKEN, tag.m_128471_("TreasureTaken"));
        // The sage id is restored only when present, so a boss saved before any summon keeps a
        // null id until callSage runs.
        if (tag.m_128403_("Sage")) {
            this.sageId = tag.m_128342_("Sage");
        }
        // Saved during the sand sea before evolving: resume at the drum.
        this.resumeAtDrum = (this.phasesDone & 1) != 0 && this.getForm() == ALONE;
    }
}

/*
 * Runs the Man-in-Stone's fight as a set of numbered actions. chooseMove picks an opening move by
 * weighted chance from the gap to the target and starts it through startMove. whileActing plays
 * each tick of the running action, and finishAction chains it into a follow-on action or a rest.
 * Swings run SWING1, SWING2 and SWING3; a gather leads to RUN and then SKID; a crouch leads to AIR
 * and then LAND. The intro is flagged at spawn and taken once by checkPhases before any move. On
 * death he plays a 50-tick dust animation before he is removed.
 */
package com.elneren.wukong.boss.maninstone;

import com.elneren.wukong.entity.ShockwaveEntity;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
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
 * Man-in-Stone, the Chapter 2 boss: he rises out of the ground, swings his stone three
 * times in a row, gathers himself for a charge, and crouches to leap and crash down
 * near his target.
 */
public class ManInStoneEntity extends ChapterBossEntity {

    /**
     * ManInStoneRegistry uses these as the entity type's size.
     */
    public static final float WIDTH = 2.4f;
    public static final float HEIGHT = 4.2f;

    /**
     * Action ids start at 1, because startMove treats a getAction() of 0 as "no action running".
     */
    public static final int INTRO = 1;
    public static final int SWING1 = 2;
    public static final int SWING2 = 3;
    public static final int SWING3 = 4;
    public static final int GATHER = 5;
    public static final int GATHER_LONG = 6;
    public static final int RUN = 7;
    public static final int SKID = 8;
    public static final int CROUCH = 9;
    public static final int AIR = 10;
    public static final int LAND = 11;
    /**
     * One past the highest id, LAND = 11.
     */
    public static final int ACTION_COUNT = 12;

    /**
     * The four actions startMove accepts. SWING2, SWING3, RUN, SKID, AIR and LAND are entered only
     * from finishAction.
     */
    public static final int[] MOVES = {SWING1, GATHER, GATHER_LONG, CROUCH};

    public static final int INTRO_TICKS = 70;
    public static final int SWING1_TICKS = 34;
    public static final int SWING2_TICKS = 30;
    public static final int SWING3_TICKS = 44;
    public static final int GATHER_TICKS = 24;
    public static final int GATHER_LONG_TICKS = 46;
    public static final int RUN_TICKS = 14;
    /**
     * RUN lasts this long instead of RUN_TICKS after a GATHER_LONG.
     */
    public static final int RUN_LONG_TICKS = 24;
    public static final int SKID_TICKS = 22;
    public static final int CROUCH_TICKS = 22;
    public static final int AIR_TICKS = 20;
    public static final int LAND_TICKS = 30;
    public static final int DEATH_TICKS = 50;

    /**
     * Tick within each swing on which its damage lands. Each stays below its action's length, for
     * example 26 of SWING3's 44.
     */
    public static final int SWING1_HIT = 20;
    public static final int SWING2_HIT = 16;
    public static final int SWING3_HIT = 26;

    /** How deep he is buried at the start of his intro, in blocks. */
    public static final float BURIED = 4.6f;

    /**
     * Pale blue dust of size 1.3, drawn by crystalGlints.
     */
    public static final DustParticleOptions CRYSTAL =
            new DustParticleOptions(new Vector3f(0.35f, 0.55f, 1.0f), 1.3f);

    /**
     * Set in m_6518_ and cleared by the first checkPhases call, so the intro plays once per spawn.
     */
    private boolean introPending;
    /**
     * Last action passed to startMove, or -1 before any. chooseMove drops it from the next pick
     * unless it is SWING1.
     */
    private int lastMove = -1;
    /**
     * Chosen when a gather ends. It sets the RUN length and the strike factor used while running.
     */
    private boolean longRun;
    private Vec3 runFrom = Vec3.f_82478_;

    public ManInStoneEntity(EntityType<? extends ManInStoneEntity> type, Level level) {
        // Gives the boss bar a blue colour.
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.2f);
        this.f_21364_ = 160;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The 380 and 15 here match ManInStoneConfig's defaults. configuredHealth and
        // configuredDamage pass the configured values to the superclass.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 380.0)
                .m_22268_(Attributes.f_22281_, 15.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 3.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override protected double configuredHealth() { return ManInStoneConfig.health(); }
    @Override protected double configuredDamage() { return ManInStoneConfig.damage(); }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only the intro counts as untouchable, while he is still coming up out of the ground.
        return action == INTRO;
    }

    /** Client hook: how deep he is buried right now, in blocks. */
    public static float depth(int action, float age) {
        if (action == INTRO) {
            // Smoothstep over ages 2 to 24. At age 2 r = 0 and the depth is 4.6. At age 13 r =
            // 0.5, eased = 0.5 and the depth is 2.3. From age 24 on r = 1 and the depth is 0. The
            // ground particles of intro() stop at tick 24 to match.
            float r = Mth.m_14036_((age - 2f) / 22f, 0f, 1f);
            float eased = r * r * (3f - 2f * r);
            return BURIED * (1f - eased);
        }
        return 0f;
    }

    @Override protected double keepDistance() { return 3.0; }
    @Override protected double walkSpeed() { return 1.00; }
    @Override protected double runSpeed() { return 1.20; }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType spawnType, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag tag) {
        // Flags the intro, which checkPhases picks up on the first fight tick.
        introPending = true;
        return super.m_6518_(level, diff, spawnType, spawnData, tag);
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Refuses these two effects and leaves every other effect to the superclass.
        if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19615_) {
            return false;
        }
        return super.m_7301_(effect);
    }

    @Override public boolean m_142079_() { return false; }
    /**
     * An empty override, so the superclass's reaction to a LightningBolt never runs for him.
     */
    @Override public void m_8038_(ServerLevel level, LightningBolt bolt) {}

    @Override protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11729_;
    }

    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12442_; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12450_, 1.2f, 0.5f);
    }

    // --- The fight ---------------------------------------------------------------------------

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Returning true tells the caller a phase action was started, so no move is chosen on this
        // tick.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            this.start(INTRO, INTRO_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Weighted pick by the gap between the two bodies
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        List<int[]> options = new ArrayList<>();
        // Example: distance 5 with the two m_20205_ values summing to 3.0 gives a gap of 3.5. That
        // is mid range, with GATHER 3, CROUCH 2 and, since the gap is under 4, SWING1 2.
        if (gap < 2.4) {
            add(options, SWING1, 6);
            add(options, CROUCH, 1);
            add(options, GATHER, 1);
        } else if (gap < 9.0) {
            add(options, GATHER, 3);
            add(options, CROUCH, 2);
            if (gap < 4.0) add(options, SWING1, 2);
            if (this.f_19796_.m_188503_(4) == 0) options.clear(); // one time in four, no move at mid range
        } else {
            add(options, GATHER_LONG, 3);
            add(options, CROUCH, 2);
        }
        options.removeIf(o -> o[0] == lastMove && o[0] != SWING1); // no move twice in a row, except the swing
        int total = 0;
        for (int[] o : options) total += o[1];
        // Total is zero only after the mid-range clear. Each action is added at most once, so
        // removeIf drops at most one entry.
        if (total == 0) return false;
        // The roll walks the options, subtracting weights until it goes negative. With SWING1 6
        // and CROUCH 1, rolls 0 to 5 pick SWING1 and a roll of 6 picks CROUCH.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) return startMove(o[0]);
        }
        return false;
    }

    private static void add(List<int[]> out, int action, int weight) { out.add(new int[]{action, weight}); }

    public boolean startMove(int action) {
        // Refuses while another action is running or off the server.
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        // Recorded before the switch, so chooseMove's repeat filter sees it next time.
        this.lastMove = action;
        switch (action) {
            case SWING1 -> this.start(SWING1, SWING1_TICKS);
            case GATHER -> this.start(GATHER, GATHER_TICKS);
            case GATHER_LONG -> this.start(GATHER_LONG, GATHER_LONG_TICKS);
            case CROUCH -> this.start(CROUCH, CROUCH_TICKS);
            default -> { return false; }
        }
        // Turns toward m_5448_() once the action has begun.
        this.faceFoe(this.m_5448_());
        return true;
    }

    /** Keeps him from starting another move for at least the given ticks. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    /**
     * t counts ticks since the action began, as the hit ticks and aim windows here assume.
     */
    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case INTRO -> intro(level, target, t);
            // SWING1 aims until tick 14 and hits on tick 20. SWING2 aims until 10, hits on 16, and
            // mirrors the debris arc.
            case SWING1 -> swing(level, target, t, SWING1_HIT, 14, 0.8f, true);
            case SWING2 -> swing(level, target, t, SWING2_HIT, 10, 1.0f, false);
            case SWING3 -> slam(level, target, t);
            case GATHER, GATHER_LONG -> gather(level, target, t, action == GATHER_LONG);
            case RUN -> run(level, t);
            case SKID -> {
                // For the first 8 ticks he slides to a halt with dust every other tick, then
                // stands still.
                if (t < 8) {
                    this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0, 0.6));
                    if (t % 2 == 0) dustBurst(level, this.m_20182_(), 1.0);
                } else {
                    still();
                }
            }
            case CROUCH -> {
                still();
                faceFoe(target);
                if (t == 4) this.m_5496_(SoundEvents.f_144108_, 1.6f, 0.5f);
                // Glints every fourth tick while he crouches.
                if (t % 4 == 0) crystalGlints(level, 3);
            }
            case AIR -> {
                followArc(t);
                // Stone debris every third tick, from 2 blocks above his position.
                if (t % 3 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                                    Blocks.f_50069_.m_49966_()),
                            this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 6,
                            0.8, 0.8, 0.8, 0);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        this.m_20242_(false);
        switch (action) {
            // The intro ends in a 10-tick rest instead of the longer breather.
            case INTRO -> rest(10);
            // The three swings form one combo. SWING3 then falls through to the default breather.
            case SWING1 -> this.start(SWING2, SWING2_TICKS);
            case SWING2 -> this.start(SWING3, SWING3_TICKS);
            case GATHER, GATHER_LONG -> {
                this.longRun = action == GATHER_LONG;
                // aimDash comes before dashDirection is read here and on every RUN tick.
                aimDash(target);
                faceTowards(this.m_20182_().m_82549_(dashDirection));
                this.runFrom = this.m_20182_();
                // The run lasts 14 ticks after a GATHER, or 24 after a GATHER_LONG.
                this.start(RUN, this.longRun ? RUN_LONG_TICKS : RUN_TICKS);
                this.m_5496_(SoundEvents.f_12363_, 1.4f, 1.4f);
                dustBurst(level, this.m_20182_(), 1.6);
            }
            case RUN -> this.start(SKID, SKID_TICKS);
            case CROUCH -> {
                this.start(AIR, AIR_TICKS);
                // With no target he leaps 4 blocks along facing(); otherwise he leaps to
                // landingNear(target, 0.4).
                Vec3 to = target == null
                        ? this.m_20182_().m_82549_(facing().m_82490_(4.0)) : landingNear(target, 0.4);
                // The arc is given AIR_TICKS - 1, that is 19, as its span. whileActing follows it
                // each AIR tick.
                beginArc(to, 6.5, AIR_TICKS - 1);
                this.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
                dustBurst(level, this.m_20182_(), 1.8);
                groundCrack(level, this.m_20182_(), 1.5);
            }
            case AIR -> {
                // The landing hit happens as AIR ends. LAND is then only recovery, and it ends in
                // a breather.
                land(level);
                this.start(LAND, LAND_TICKS);
            }
            // SWING3, SKID, LAND and any other action end in a breather.
            default -> breather();
        }
    }

    /**
     * A rest of 26 ticks plus a random m_188503_(16) draw.
     */
    private void breather() { rest(26 + this.f_19796_.m_188503_(16)); }

    // --- Moves -------------------------------------------------------------------------------

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // Even ticks before 24 throw ground particles, twelve bursts in all. Of those ticks, 0, 6,
        // 12 and 18 also play the rumble sounds.
        if (t < 24 && t % 2 == 0) {
            // The ground breaks up as he rises
            var state = groundState(level, this.m_20182_());
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 24, 1.2, 0.3, 1.2, 0.2);
            level.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.2,
                    this.m_20189_(), 2, 1.0, 0.1, 1.0, 0.01);
            if (t % 6 == 0) {
                this.m_5496_(SoundEvents.f_144206_, 2.0f, 0.5f);
                this.m_5496_(SoundEvents.f_12442_, 1.5f, 0.5f);
            }
        }
        // Three crashes, four ticks apart, after he has fully risen at tick 24.
        if (t == 30 || t == 34 || t == 38) {
            // Three crashes, with debris falling from above him
            this.m_5496_(SoundEvents.f_12446_, 1.8f, 0.6f);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50493_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 30, 1.0, 0.8, 1.0, 0);
        }
        // The taunt comes at tick 42, leaving 28 ticks of the 70-tick intro before the first move.
        if (t == 42) {
            say("message.wukong.man_in_stone.taunt");
            crystalGlints(level, 12);
            this.m_5496_(SoundEvents.f_276532_, 2.0f, 0.6f);
        }
    }

    /** A sweeping swing of his stone that hits on hitTick. */
    private void swing(ServerLevel level, @Nullable LivingEntity target, int t,
                       int hitTick, int aimUntil, float crit, boolean foreswing) {
        // He stops turning a few ticks before the hit, 6 ticks early for both swings, so the swing
        // can be dodged.
        if (t < aimUntil) faceFoe(target);
        // Plant the weight behind the swing
        if (t >= hitTick - 4 && t <= hitTick) stepForward(0.10); else still();
        // A warning sound 6 ticks before the hit: tick 14 for SWING1, tick 10 for SWING2.
        if (t == hitTick - 6) this.m_5496_(SoundEvents.f_144108_, 1.4f, 0.5f);
        if (t == hitTick) {
            this.m_5496_(SoundEvents.f_12317_, 1.6f, 0.5f);
            // strike returns how many it hit. The impact sound plays only when that count is above
            // zero.
            int hits = strike(4.4, 75.0, crit, 0.8, 0.15);
            if (hits > 0) this.m_5496_(SoundEvents.f_12057_, 2.0f, 0.6f);
            // Stone debris along the arc of the swing
            for (int s = 0; s <= 6; s++) {
                // Seven points at -60, -40, ... up to +60 degrees. The angles are negated for the
                // backswing, so SWING2's debris runs the other way.
                double a = Math.toRadians(-60.0 + s * 20.0) * (foreswing ? 1.0 : -1.0);
                // Each point lies 3 blocks out at a height of 2.4, where sin(a) and cos(a) give
                // the sideways and forward offsets.
                Vec3 p = bodyPoint(Math.sin(a) * 3.0, 2.4, Math.cos(a) * 3.0);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50069_.m_49966_()), p.f_82479_, p.f_82480_, p.f_82481_,
                        3, 0.15, 0.15, 0.15, 0.1);
            }
            crystalGlints(level, 4);
        }
    }

    /** Raise the stone, then bring it down in front of him. */
    private void slam(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He aims until tick 16 and then commits for the last 10 ticks before impact.
        if (t < 16) faceFoe(target);
        if (t == 10) this.m_5496_(SoundEvents.f_12446_, 2.0f, 0.4f);
        // The impact tick 26 equals SWING3_HIT. The remaining ticks up to 44 are recovery.
        if (t == 26) {
            Vec3 impact = bodyPoint(0, 0, 3.0);
            // The hit is centred 3 blocks in front of him, not on his body.
            strikeAround(impact, 2.6, 1.4f, 0.7, 0.55);
            groundCrack(level, impact, 2.2);
            dustBurst(level, impact, 2.0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                    impact.f_82479_, impact.f_82480_ + 0.5, impact.f_82481_, 40, 0.8, 0.4, 0.8, 0.3);
            crystalGlints(level, 10);
            this.m_5496_(SoundEvents.f_11668_, 1.3f, 0.45f);
            this.m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
            this.m_5496_(SoundEvents.f_12600_, 1.5f, 0.5f);
        }
    }

    /** Wind-up before a charge; the long gather leads to a longer charge. */
    private void gather(ServerLevel level, @Nullable LivingEntity target, int t, boolean full) {
        still();
        faceFoe(target);
        // A heel stamp with a crack on ticks 4, 12, 20 and so on.
        if (t % 8 == 4) {
            this.m_5496_(SoundEvents.f_144210_, 1.8f, 0.5f);
            Vec3 heel = bodyPoint(-0.6, 0, -0.8);
            groundCrack(level, heel, 0.6);
        }
        // The long gather's glints grow with time: 2 at tick 0, 4 at tick 20, 6 at tick 40.
        if (full && t % 2 == 0) crystalGlints(level, 2 + t / 10);
        // Tick 30 falls only inside the 46-tick long gather.
        if (full && t == 30) this.m_5496_(SoundEvents.f_276532_, 2.0f, 0.5f);
    }

    private void run(ServerLevel level, int t) {
        // The horizontal speed along the dash is fixed at 0.62. The vertical part of his motion is
        // kept.
        double speed = 0.62;
        this.m_20334_(dashDirection.f_82479_ * speed, this.m_20184_().f_82480_,
                dashDirection.f_82481_ * speed);
        // The strike line runs from 1 block above him to a point 1.6 blocks ahead along the dash.
        Vec3 ahead = this.m_20182_().m_82549_(dashDirection.m_82490_(1.6)).m_82520_(0, 1, 0);
        // Everything on the line in front of him is hit
        strikeLine(this.m_20182_().m_82520_(0, 1, 0), ahead, 2.6,
                this.longRun ? 1.5f : 1.2f, 1.4);
        if (t % 2 == 0) {
            dustBurst(level, this.m_20182_(), 0.9);
            this.m_5496_(SoundEvents.f_12361_, 1.5f, 0.7f);
        }
        // The t > 2 guard keeps the first ticks of a run from being cut short.
        if (t > 2 && this.f_19862_) {
            // Hitting a wall cuts the run short
            groundCrack(level, ahead, 1.5);
            this.m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
            // Setting actionTicks to 1 ends the run early, so finishAction still moves it into
            // SKID.
            this.actionTicks = 1;
        }
    }

    /** The landing of his leap. */
    private void land(ServerLevel level) {
        // Clears his motion before the landing hit.
        this.m_20256_(Vec3.f_82478_);
        strikeAround(this.m_20182_(), 4.5, 1.5f, 0.9, 0.5);
        // The ring deals 0.6 of the attack attribute, so 9 at the default 15.
        ShockwaveEntity.ring(level, this, this.m_20182_(), 8.0,
                (float) this.m_21133_(Attributes.f_22281_) * 0.6f);
        groundCrack(level, this.m_20182_(), 3.5);
        dustBurst(level, this.m_20182_(), 3.0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 80, 1.6, 0.6, 1.6, 0.45);
        crystalGlints(level, 16);
        this.m_5496_(SoundEvents.f_11913_, 1.4f, 0.6f);
        this.m_5496_(SoundEvents.f_11668_, 1.6f, 0.4f);
        this.m_5496_(SoundEvents.f_12037_, 3.0f, 0.5f);
    }

    /** Blue crystal sparkles around his chest. */
    private void crystalGlints(ServerLevel level, int count) {
        // Particles are centred 2.6 blocks above his position.
        Vec3 chest = this.m_20182_().m_82520_(0, 2.6, 0);
        level.m_8767_(CRYSTAL, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                count, 0.8, 0.8, 0.8, 0);
        // Big bursts add a second particle type at a quarter of the count. For example, 16 adds 4
        // and 10 adds 2.
        if (count > 6) {
            level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                    count / 4, 0.7, 0.7, 0.7, 0.03);
        }
    }

    private BlockState groundState(ServerLevel level, Vec3 at) {
        // Samples the block half a block below the point.
        var state = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // Falls back to a fixed block state when m_60795_ holds, so the particle always has a
        // state to show.
        return state.m_60795_() ? Blocks.f_50493_.m_49966_() : state;
    }

    // --- Death: mercy ------------------------------------------------------------------------

    @Override
    public void m_6667_(DamageSource source) {
        // The mercy line is sent on the server, before super runs, and is guarded by f_20890_.
        if (!this.m_9236_().f_46443_ && !this.f_20890_) say("message.wukong.man_in_stone.mercy");
        super.m_6667_(source);
    }

    @Override
    protected void m_6153_() {
        // Counts every tick, on both sides.
        this.f_20919_++;
        // Ground dust every third tick and a rumble every ninth, on the server only.
        if (this.m_9236_() instanceof ServerLevel level && this.f_20919_ % 3 == 0) {
            // Dust of the ground under him while he dies
            var state = groundState(level, this.m_20182_());
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 14, 1.0, 0.2, 1.0, 0.1);
            if (this.f_20919_ % 9 == 0) this.m_5496_(SoundEvents.f_144206_, 1.5f, 0.5f);
        }
        // At 50 ticks the server sends event 60 and removes him as KILLED. The m_213877_ check
        // keeps this from repeating.
        if (this.f_20919_ >= DEATH_TICKS && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public AABB m_6921_() {
        // Returns the m_20191_ box grown by 1.5 blocks on every side.
        return this.m_20191_().m_82377_(1.5, 1.5, 1.5);
    }
}

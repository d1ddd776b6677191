/*
 * Runs a two-stage boss fight on the server as a timed move machine. Moves begin in one place,
 * beginMove, which sets the per-move cooldown and lastMove, aims him and starts the move with its
 * LENGTH. whileActing then calls the move's routine with the elapsed tick t, and each routine
 * fires its hits and effects on fixed ticks. When a move ends, finishAction applies its lasting
 * results (flail, golden body, final fight, teleport follow-up) and then rests. The three synced
 * values (flail, gold, hidden) carry state the client reads, while the timers, the held victim and
 * the chosen spots stay on the server.
 */
package com.elneren.wukong.boss.yellowbrow;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Yellowbrow, a two-stage chapter boss. He fights with a thunder mace and later
 * a flail; the seed sack carries him into the final fight, where he can turn
 * his body to gold until enough hits break it.
 */
public class YellowbrowEntity extends ChapterBossEntity {

    // ---------- moves ----------
    public static final int ARRIVE = 1, THRUST = 2, SLAM = 3, SLAM_DOUBLE = 4, SWEEPS = 5, STOMP = 6;
    public static final int THUNDER_WAVES = 7, WISPS = 8, SHOCKWAVE = 9;
    public static final int MACE_EXPLOSION = 10, THUNDERBOLTS = 11, TELEPORT = 12, ELECTRIC_EXPLOSION = 13;
    public static final int FLAIL_COMBO = 14, VOLLEY = 15, THUNDERSTORM = 16, SEED_SACK = 17;
    public static final int GOLDEN_BODY = 18, GOLD_BROKEN = 19, GOLD_BLAST = 20;
    public static final int THUNDER_SWORD = 21, LIGHTNING_LINE = 22, LIGHTNING_CAGE = 23, PROTECT_CIRCLE = 24;
    public static final int SHOCK_AOE = 25, TELEPORT_GRAPPLE = 26, SLAM_COMBO = 27, EARTHQUAKE = 28, ROAR = 29;
    /**
     * Move ids run from 1 to ACTION_COUNT - 1 and index LENGTH and cooldown directly, so any new
     * id must stay below this count. Id 0 is never assigned a move, and the code treats
     * getAction() == 0 as idle in startMove and in the gold-blast check.
     */
    public static final int ACTION_COUNT = 30;

    /**
     * Length of each move in ticks, passed to start. Every id from 1 to 29 is set, and index 0
     * stays 0. Each routine fires on fixed ticks, so shortening a length below its last key tick
     * drops that step. For example, ROAR strikes at t == 58 of 90, and SEED_SACK enters the final
     * fight at t == 100 of 120.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[ARRIVE] = 50; LENGTH[THRUST] = 46; LENGTH[SLAM] = 40; LENGTH[SLAM_DOUBLE] = 62;
        LENGTH[SWEEPS] = 52; LENGTH[STOMP] = 36; LENGTH[THUNDER_WAVES] = 56; LENGTH[WISPS] = 60;
        LENGTH[SHOCKWAVE] = 58; LENGTH[MACE_EXPLOSION] = 64; LENGTH[THUNDERBOLTS] = 70; LENGTH[TELEPORT] = 30;
        LENGTH[ELECTRIC_EXPLOSION] = 110; LENGTH[FLAIL_COMBO] = 100; LENGTH[VOLLEY] = 60;
        LENGTH[THUNDERSTORM] = 100; LENGTH[SEED_SACK] = 120; LENGTH[GOLDEN_BODY] = 30;
        LENGTH[GOLD_BROKEN] = 60; LENGTH[GOLD_BLAST] = 50; LENGTH[THUNDER_SWORD] = 76;
        LENGTH[LIGHTNING_LINE] = 64; LENGTH[LIGHTNING_CAGE] = 90; LENGTH[PROTECT_CIRCLE] = 80;
        LENGTH[SHOCK_AOE] = 46; LENGTH[TELEPORT_GRAPPLE] = 70; LENGTH[SLAM_COMBO] = 84;
        LENGTH[EARTHQUAKE] = 80; LENGTH[ROAR] = 90;
    }

    // ---------- model palette ----------
    public static final int LIGHTNING = 0x94B6FF;
    public static final int LIGHTNING_DEEP = 0x7C9CFF;
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.80F, 0.30F), 1.1F);

    // phase bits
    private static final int P_CHARGED = 1, P_SACK = 1 << 1, P_ROAR_1 = 1 << 2, P_ROAR_2 = 1 << 3;

    /**
     * These three values are synced to the client. Gold is stored as an integer percent from 0 to
     * 100 and read back as 0.0 to 1.0 by goldness().
     */
    private static final EntityDataAccessor<Boolean> DATA_FLAIL =
            SynchedEntityData.m_135353_(YellowbrowEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_GOLD =
            SynchedEntityData.m_135353_(YellowbrowEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_HIDDEN =
            SynchedEntityData.m_135353_(YellowbrowEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Spawn position. finalizeSpawn sets it, or the first server tick if it is still null. It is
     * saved to and loaded from NBT. The electric explosion uses it as the point to return to when
     * the target is within 22 blocks of it.
     */
    @Nullable private Vec3 home;
    /**
     * Ticks left before each move may be offered again. tickCooldowns counts every entry down by
     * one per tick, and offer skips any move whose entry is not zero.
     */
    private final int[] cooldown = new int[ACTION_COUNT];
    /**
     * Last move started through beginMove, or -1 before any. offer refuses to pick it again, so
     * random picks never repeat back to back.
     */
    private int lastMove = -1;
    /**
     * Move to chain after a TELEPORT ends. beginMove picks it and finishAction reads it and resets
     * it to -1.
     */
    private int followUp = -1;
    /**
     * Remaining golden-body time, counted down in tickCooldowns. It holds at 1 instead of reaching
     * 0 so that isGilded stays true until the gold blast has played.
     */
    private int gildedTicks;
    /**
     * Hits taken on the golden body. goldStruck adds 1 or 3 per hit and breaks the gold at 6. It
     * is reset when the body forms and when it breaks.
     */
    private int goldPoints;
    /**
     * Set when the golden body runs out. tickCooldowns starts GOLD_BLAST from it at the first idle
     * tick.
     */
    private boolean blastPending;
    /**
     * Entity carried by SEED_SACK or TELEPORT_GRAPPLE. holdHeld pins it every tick and drops it as
     * soon as the action changes or it dies.
     */
    @Nullable private LivingEntity held;
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Destination shared by the teleport moves and the lightning cage. It is written on one tick
     * and read on a later tick of the same move, and it keeps its last value between moves.
     */
    private Vec3 spot = Vec3.f_82478_;

    public YellowbrowEntity(EntityType<? extends YellowbrowEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.f_21364_ = 300;
        this.m_274367_(1.1F);
    }

    /**
     * Base monster attributes with this boss's values. The attack-damage attribute set here is the
     * one power() multiplies.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 700.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 9.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.24D);
    }

    @Override public Relic relic() { return Relic.HUBRIS_NOSE; }
    @Override protected double configuredHealth() { return YellowbrowConfig.health(); }
    @Override protected double configuredDamage() { return YellowbrowConfig.damage(); }

    /**
     * Registers the three synced values with their defaults after the parent's own values. The
     * getters and setters below read and write these entries.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FLAIL, false);
        this.f_19804_.m_135372_(DATA_GOLD, 0);
        this.f_19804_.m_135372_(DATA_HIDDEN, false);
    }

    public boolean isFlail() { return this.f_19804_.m_135370_(DATA_FLAIL); }
    /**
     * Turns the stored percent back into a fraction. For example, a stored 50 reads as 0.5.
     */
    public float goldness() { return this.f_19804_.m_135370_(DATA_GOLD) / 100.0F; }
    public boolean isHidden() { return this.f_19804_.m_135370_(DATA_HIDDEN); }
    public boolean isGilded() { return gildedTicks > 0; }
    public boolean isFinalFight() { return getForm() == 1; }
    private void setFlail(boolean v) { this.f_19804_.m_135381_(DATA_FLAIL, v); }
    /**
     * Scales to a percent, rounds and clamps it. For example, 0.333 becomes 33, and 1.4 or any
     * larger value becomes 100. The write is skipped when the stored value already matches, which
     * is why per-tick calls such as setGold(1.0F) in tickCooldowns cost nothing once set.
     */
    private void setGold(float v) {
        int n = Mth.m_14045_(Math.round(v * 100), 0, 100);
        if (this.f_19804_.m_135370_(DATA_GOLD) != n) this.f_19804_.m_135381_(DATA_GOLD, n);
    }
    private void setHidden(boolean v) { this.f_19804_.m_135381_(DATA_HIDDEN, v); }

    @Override protected double keepDistance() { return 3.6D; }
    @Override protected double runSpeed() { return 1.4D; }
    /**
     * Inside this file, these four moves also stop hits from counting against the golden body and
     * stop immobilization from starting GOLDEN_BODY.
     */
    @Override protected boolean isUntouchableAction(int action) {
        return action == ARRIVE || action == SEED_SACK || action == GOLDEN_BODY || action == ROAR;
    }
    /**
     * The relic is due only once he is in the final fight, or at once when the config turns the
     * final fight off.
     */
    @Override protected boolean dropsRelicNow() {
        return isFinalFight() || !YellowbrowConfig.finalFight();
    }

    /**
     * Scales the attack-damage attribute. For example, with the attribute at 18, power(0.7F) gives
     * 12.6.
     */
    private float power(float mult) {
        return (float) m_21133_(Attributes.f_22281_) * mult;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Records the spawn point as home and opens with ARRIVE through start, not beginMove. So
        // neither ARRIVE's cooldown nor lastMove is set here, and the kneel line, bolt and sound
        // that beginMove plays for ARRIVE are not played either.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        this.home = this.m_20182_();
        start(ARRIVE, LENGTH[ARRIVE]);
        return result;
    }

    // ------------------------------------------------------------------
    // armour
    // ------------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is only applied on the server; client-side calls always report no hit.
        if (this.m_9236_().f_46443_) return false;
        // Damage with this tag skips the hidden check, the gold redirect and the one-health clamp
        // below, and goes straight to the parent.
        boolean holy = source.m_269533_(DamageTypeTags.f_268738_);
        // While vanished mid-teleport, he ignores any other damage.
        if (!holy && isHidden()) return false;
        // While gilded, hits only count toward breaking the gold and never reach health. During
        // the untouchable moves or GOLD_BROKEN, this branch is skipped and the hit goes to the
        // parent's normal handling.
        if (!holy && isGilded() && !isUntouchableAction(getAction())
                && getAction() != GOLD_BROKEN) {
            goldStruck(source, amount);
            return false;
        }
        // with a final fight ahead, a lethal hit leaves him at one health
        if (!holy && !isFinalFight() && YellowbrowConfig.finalFight() && amount >= this.m_21223_())
            amount = Math.max(0.0F, this.m_21223_() - 1.0F);
        return super.m_6469_(source, amount);
    }

    /** Counts hits on the golden body; enough of them break it. */
    private void goldStruck(DamageSource source, float amount) {
        // A source whose m_7639_ entity is null counts only when it carries the tag checked here;
        // otherwise the hit is ignored.
        if (source.m_7639_() == null && !source.m_269533_(DamageTypeTags.f_268415_)) return;
        // A hit of 24 or more counts 3 points, and any smaller hit counts 1. So 6 points can come
        // from two heavy hits, from one heavy hit and three light ones, or from six light ones.
        goldPoints += amount >= 24.0F ? 3 : 1;
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Effects appear at 55% of his height, moved 1.1 blocks horizontally toward where the hit
        // came from. The length check keeps a zero vector from being normalized when the source
        // stands at his centre.
        Vec3 at = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D);
        Vec3 source_pos = source.m_7270_();
        if (source_pos != null) {
            Vec3 away = new Vec3(source_pos.f_82479_ - this.m_20185_(), 0.0D,
                    source_pos.f_82481_ - this.m_20189_());
            if (away.m_82556_() > 1.0E-4D)
                at = at.m_82549_(away.m_82541_().m_82490_(1.1D));
        }
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.2D, 0.3D, 0.2D, 0.3D);
        level.m_8767_(new BlockParticleOption(
                ParticleTypes.f_123794_, Blocks.f_50074_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2D, 0.3D, 0.2D, 0.1D);
        this.m_5496_(SoundEvents.f_11668_, 0.6F, 1.6F + this.f_19796_.m_188501_() * 0.3F);
        // Breaking the gold clears every gold timer, including a pending blast, and drops any held
        // victim. It then starts GOLD_BROKEN through start, so no cooldown is set and lastMove is
        // not changed.
        if (goldPoints >= 6) {
            gildedTicks = 0;
            goldPoints = 0;
            blastPending = false;
            this.m_20242_(false);
            releaseHeld();
            start(GOLD_BROKEN, LENGTH[GOLD_BROKEN]);
            tellNearby("message.wukong.yellowbrow.gold_broken", ChatFormatting.GOLD);
        }
    }

    /**
     * In the final fight on the server, the immobilized effect is always refused. If he is free to
     * change, it sends him into GOLDEN_BODY instead. Every other effect, and any effect before the
     * final fight, goes to the parent.
     */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // in the final fight, immobilizing him turns him to gold instead
        if (effect.m_19544_() == ModEffects.IMMOBILIZED.get() && isFinalFight()
                && !m_9236_().f_46443_) {
            if (!isGilded() && !isUntouchableAction(getAction())
                    && getAction() != GOLD_BLAST && getAction() != GOLD_BROKEN) {
                // A teleport or grapple could be under way, so its victim is dropped and he is
                // made visible before the new move starts.
                releaseHeld();
                setHidden(false);
                // This goes through beginMove, so GOLDEN_BODY takes its 420-tick cooldown and
                // becomes lastMove just as a random pick would.
                beginMove(GOLDEN_BODY, this.m_5448_());
            }
            return false;
        }
        return super.m_147207_(effect, source);
    }

    // ------------------------------------------------------------------
    // ticks
    // ------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Covers an entity that neither came through finalizeSpawn nor loaded a saved home.
        if (this.home == null) this.home = this.m_20182_();
        ambient((ServerLevel) this.m_9236_());
    }

    /**
     * Gold dust spawns every third tick at a random flat offset of 1 to 3.5 blocks, but not while
     * he is hidden. The extra particles while gilded spawn every fourth tick.
     */
    private void ambient(ServerLevel level) {
        // gold dust drifts around him in the final fight
        if (isFinalFight() && this.f_19797_ % 3 == 0 && !isHidden()) {
            Vec3 at = this.m_20182_().m_82549_(randomFlat()
                    .m_82490_(1.0D + this.f_19796_.m_188500_() * 2.5D));
            level.m_8767_(GOLD_DUST, at.f_82479_, at.f_82480_ + 0.1D, at.f_82481_, 1,
                    0.1D, 0.05D, 0.1D, 0.0D);
        }
        if (isGilded() && this.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175829_, this.m_20185_(),
                    this.m_20186_() + this.m_20206_() * 0.6D, this.m_20189_(), 2,
                    0.8D, 1.2D, 0.8D, 0.0D);
        }
    }

    @Override
    protected void tickCooldowns() {
        // Every cooldown counts down by one per tick and stops at zero.
        for (int i = 0; i < ACTION_COUNT; i++) if (cooldown[i] > 0) cooldown[i]--;
        if (gildedTicks > 0) {
            int action = getAction();
            // The golden-body timer is paused while the body is forming and while the blast plays.
            // Once it would reach 0, it is held at 1 and the blast is queued. For example, with
            // goldBodyTicks at 200, the blast is queued 200 ticks after GOLDEN_BODY ends.
            if (action != GOLDEN_BODY && action != GOLD_BLAST) {
                gildedTicks--;
                if (gildedTicks == 0) {
                    gildedTicks = 1;
                    blastPending = true;
                }
            }
            // Gold is held at full here except during the two moves whose routines fade it.
            if (action != GOLD_BLAST && action != GOLD_BROKEN) setGold(1.0F);
        }
        // The queued blast waits for an idle tick, so the move in progress is never cut short. The
        // blast clears gildedTicks when it finishes.
        if (blastPending && getAction() == 0) {
            blastPending = false;
            beginMove(GOLD_BLAST, this.m_5448_());
        }
        holdHeld();
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // In the first fight, the 70% threshold triggers the electric explosion, which ends by
        // switching him to the flail. The configured threshold then triggers the seed sack, but
        // only when the final fight is enabled. It returns true only after starting a move.
        if (!isFinalFight()) {
            if (crossed(0.70F, P_CHARGED)) {
                beginMove(ELECTRIC_EXPLOSION, target);
                return true;
            }
            if (YellowbrowConfig.finalFight() && crossed(YellowbrowConfig.firstFightEnds(), P_SACK)) {
                beginMove(SEED_SACK, target);
                return true;
            }
            return false;
        }
        // In the final fight there are roars at 66% and 33%. Because of the short-circuit, the 33%
        // check only runs on a tick where the 66% one did not start a roar.
        if (YellowbrowConfig.cinematicRoars()
                && (crossed(0.66F, P_ROAR_1) || crossed(0.33F, P_ROAR_2))) {
            beginMove(ROAR, target);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Builds parallel lists of move ids and weights, then picks one at random in proportion to
        // its weight.
        List<Integer> names = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        boolean finalFight = isFinalFight();
        boolean flail = isFlail();
        float health = this.m_21223_() / this.m_21233_();

        offer(names, weights, THRUST, distance <= 6.5D, 10);
        offer(names, weights, SLAM, distance <= 5.0D, 9);
        offer(names, weights, SLAM_DOUBLE, distance <= 5.0D, 6);
        offer(names, weights, SWEEPS, distance <= 5.5D, 8);
        offer(names, weights, STOMP, distance <= 3.8D, 9);
        offer(names, weights, MACE_EXPLOSION, distance <= 5.0D, 5);
        offer(names, weights, SHOCKWAVE, distance <= 12.0D, 6);
        offer(names, weights, THUNDERBOLTS, distance <= 24.0D, 5);
        offer(names, weights, THUNDER_WAVES, distance >= 5.0D && distance <= 22.0D, 8);
        offer(names, weights, WISPS, distance >= 5.0D && distance <= 20.0D, 6);
        // Teleport is always offered at 9 blocks or more. Nearer than that, it is offered with a
        // one-in-six chance that is rolled fresh on every call.
        offer(names, weights, TELEPORT, distance >= 9.0D || this.f_19796_.m_188503_(6) == 0, 4);

        if (flail) {
            offer(names, weights, FLAIL_COMBO, distance <= 7.5D, 11);
            offer(names, weights, VOLLEY, distance >= 6.0D && distance <= 22.0D, 6);
        }
        // The thunderstorm needs the flail, plus either the final fight or health at or below 55%.
        if (flail && (finalFight || health <= 0.55F))
            offer(names, weights, THUNDERSTORM, distance <= 24.0D, 3);

        if (finalFight) {
            // The golden body is offered only while he is not already gilded.
            offer(names, weights, GOLDEN_BODY, !isGilded(), 7);
            offer(names, weights, THUNDER_SWORD, distance <= 11.0D, 7);
            offer(names, weights, SLAM_COMBO, distance <= 6.0D, 8);
            offer(names, weights, LIGHTNING_CAGE, distance >= 3.0D && distance <= 16.0D, 5);
            offer(names, weights, PROTECT_CIRCLE, distance <= 4.5D, 4);
            offer(names, weights, SHOCK_AOE, distance <= 5.0D, 6);
            offer(names, weights, EARTHQUAKE, distance <= 10.0D, 4);
            offer(names, weights, ELECTRIC_EXPLOSION, distance <= 24.0D, 2);
            offer(names, weights, TELEPORT_GRAPPLE, health <= 0.5F && distance >= 3.0D && distance <= 20.0D, 6);
            offer(names, weights, LIGHTNING_LINE, health <= 0.33F && distance <= 16.0D, 8);
        }

        int total = 0;
        for (int w : weights) total += w;
        // With no usable move, nothing starts and false is returned.
        if (total == 0) return false;
        // For example, with THRUST at weight 10 and SLAM at 9 the total is 19. A roll of 12
        // becomes 2 after THRUST, which is not below 0, then -7 after SLAM, so SLAM is chosen.
        int roll = this.f_19796_.m_188503_(total);
        for (int i = 0; i < names.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) return beginMove(names.get(i), target);
        }
        return false;
    }

    /**
     * A move is listed only when its range test passed, its cooldown is zero and it is not the
     * last move begun.
     */
    private void offer(List<Integer> names, List<Integer> weights, int action, boolean usable, int weight) {
        if (usable && cooldown[action] == 0 && action != lastMove) {
            names.add(action);
            weights.add(weight);
        }
    }

    /**
     * Rest ticks between moves: 24 to 39 in the first fight, 12 to 21 in the final fight, and 5 to
     * 10 once health drops below a fifth.
     */
    private int breather() {
        if (!isFinalFight()) return 24 + this.f_19796_.m_188503_(16);
        // shorter pauses below a fifth of his health
        if (this.m_21223_() < this.m_21233_() * 0.2F) return 5 + this.f_19796_.m_188503_(6);
        return 12 + this.f_19796_.m_188503_(10);
    }

    public boolean startMove(int action) {
        // Starts a move only when idle and only for ids from 1 to 29. Otherwise it returns false
        // and changes nothing.
        if (getAction() == 0 && action > 0 && action < ACTION_COUNT) return beginMove(action, this.m_5448_());
        return false;
    }

    private boolean beginMove(int action, @Nullable LivingEntity target) {
        // Cooldown and lastMove are set before start, so a move chained from finishAction also
        // counts as the last move.
        lastMove = action;
        cooldown[action] = switch (action) {
            // These scripted moves get no cooldown because checkPhases, the gold timers or spawn
            // start them rather than a random pick.
            case ARRIVE, SEED_SACK, GOLD_BLAST, GOLD_BROKEN, ROAR -> 0;
            case THUNDER_SWORD, LIGHTNING_CAGE, TELEPORT_GRAPPLE -> 240;
            case GOLDEN_BODY -> 420;
            case ELECTRIC_EXPLOSION -> 900;
            case THUNDERSTORM -> 600;
            case TELEPORT -> 140;
            case PROTECT_CIRCLE, EARTHQUAKE -> 360;
            case WISPS, SHOCKWAVE, MACE_EXPLOSION, THUNDERBOLTS, VOLLEY, LIGHTNING_LINE, SHOCK_AOE -> 160;
            default -> 60;
        };
        // aim falls back to a point 4 blocks ahead of him when there is no target.
        faceFoe(target);
        aimDash(target);
        aim = target != null ? target.m_20182_() : this.m_20182_().m_82549_(facing().m_82490_(4.0D));
        start(action, LENGTH[action]);
        ServerLevel level = (ServerLevel) this.m_9236_();
        switch (action) {
            case ARRIVE -> {
                say("message.wukong.yellowbrow.say.kneel");
                DivineLightEntity.bolt(level, this.m_20182_().m_82520_(0, 18, 0),
                        this.m_20182_().m_82520_(0, 2, 0), LIGHTNING, 0.8F, 10);
                this.m_5496_(SoundEvents.f_12090_, 2.0F, 0.8F);
            }
            case SEED_SACK -> {
                say("message.wukong.yellowbrow.say.insolent");
                tellNearby("message.wukong.yellowbrow.seed_sack", ChatFormatting.GOLD);
            }
            // Plays the dream line once P_ROAR_2 is marked in phasesDone, and the karma line
            // otherwise.
            case ROAR -> say((phasesDone & P_ROAR_2) != 0
                    ? "message.wukong.yellowbrow.say.dream" : "message.wukong.yellowbrow.say.karma");
            case ELECTRIC_EXPLOSION -> tellNearby("message.wukong.yellowbrow.electric_explosion", ChatFormatting.AQUA);
            case THUNDERSTORM -> tellNearby("message.wukong.yellowbrow.thunderstorm", ChatFormatting.AQUA);
            case GOLDEN_BODY -> {
                tellNearby("message.wukong.yellowbrow.golden_body", ChatFormatting.GOLD);
                this.m_5496_(SoundEvents.f_11700_, 2.0F, 0.7F);
            }
            // Picks the move to chain after the teleport. Shockwave comes one time in three;
            // otherwise, with the flail, volley and thunder waves are equally likely, and without
            // it, thunder waves. A chained move goes straight through beginMove, so its cooldown
            // and range are not checked.
            case TELEPORT -> followUp = this.f_19796_.m_188503_(3) == 0 ? SHOCKWAVE
                    : (isFlail() && this.f_19796_.m_188499_() ? VOLLEY : THUNDER_WAVES);
            default -> { }
        }
        return true;
    }

    // ------------------------------------------------------------------
    // choreography
    // ------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Runs the routine for the current move on each acting tick. Moves built from shared
        // pieces pass an offset, so each piece counts its own ticks from t minus that offset.
        switch (action) {
            case ARRIVE -> arrive(level, t);
            case THRUST -> thrust(level, target, t, 0);
            case SLAM -> slam(level, target, t, 0);
            // The second slam starts at t = 20, so its strike lands at t = 41 after the first at t
            // = 21.
            case SLAM_DOUBLE -> { slam(level, target, t, 0); slam(level, target, t, 20); }
            case SWEEPS -> sweeps(level, target, t);
            case STOMP -> stomp(level, target, t);
            case THUNDER_WAVES -> thunderWaves(level, target, t);
            case WISPS -> wisps(level, target, t);
            case SHOCKWAVE -> shockwave(level, target, t);
            case MACE_EXPLOSION -> maceExplosion(level, target, t);
            case THUNDERBOLTS -> thunderbolts(level, target, t);
            case TELEPORT -> teleport(level, target, t);
            case ELECTRIC_EXPLOSION -> electricExplosion(level, target, t);
            case FLAIL_COMBO -> flailCombo(level, target, t);
            case VOLLEY -> volley(level, target, t);
            case THUNDERSTORM -> thunderstorm(level, target, t);
            case SEED_SACK -> seedSack(level, target, t);
            case GOLDEN_BODY -> goldenBody(level, t);
            case GOLD_BROKEN -> goldBroken(level, t);
            case GOLD_BLAST -> goldBlast(level, t);
            case THUNDER_SWORD -> thunderSword(level, target, t);
            case LIGHTNING_LINE -> lightningLine(level, target, t);
            case LIGHTNING_CAGE -> lightningCage(level, target, t);
            case PROTECT_CIRCLE -> protectCircle(level, t);
            case SHOCK_AOE -> shockAoe(level, target, t);
            case TELEPORT_GRAPPLE -> teleportGrapple(level, target, t);
            // The thrust uses an offset of -3, so its strike lands at t = 22 and its tip burst at
            // t = 23. The slams strike at t = 44 and t = 64.
            case SLAM_COMBO -> {
                thrust(level, target, t, -3);
                slam(level, target, t, 23);
                slam(level, target, t, 43);
            }
            case EARTHQUAKE -> earthquake(level, target, t);
            case ROAR -> roar(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // He is always made visible first, so an interrupted vanish never leaves him hidden.
        setHidden(false);
        switch (action) {
            case ELECTRIC_EXPLOSION -> setFlail(true);
            case TELEPORT -> {
                // After a teleport, the chosen follow-up starts at once and the return skips the
                // rest below. If the target is gone or dead, he rests as usual.
                int next = followUp;
                followUp = -1;
                if (next > 0 && target != null && target.m_6084_()) {
                    beginMove(next, target);
                    return;
                }
            }
            case SEED_SACK -> {
                // riseForFinalFight does nothing if tick 100 of the sack already entered the final
                // fight. It acts only when the sack ended without reaching that tick.
                releaseHeld();
                riseForFinalFight(level);
            }
            case TELEPORT_GRAPPLE -> releaseHeld();
            case GOLDEN_BODY -> {
                // The golden body lasts the configured tick count, and the hit count starts over.
                gildedTicks = YellowbrowConfig.goldenBodyTicks();
                goldPoints = 0;
                setGold(1.0F);
            }
            case GOLD_BLAST, GOLD_BROKEN -> {
                gildedTicks = 0;
                setGold(0.0F);
            }
            default -> { }
        }
        // Breaking the gold always gives a fixed 16-tick rest; every other move uses breather().
        rest(action == GOLD_BROKEN ? 16 : breather());
    }

    /**
     * Faces and aims at the target only while t is below until; a negative until never tracks. He
     * is held still on every tick either way.
     */
    private void track(@Nullable LivingEntity target, int t, int until) {
        if (t < until && target != null) {
            faceFoe(target);
            aim = target.m_20182_();
        }
        still();
    }

    private void arrive(ServerLevel level, int t) {
        still();
        // At t = 24 the mace hits the ground beside him. After that, sparks play every third tick
        // until the move ends.
        if (t == 24) {
            Vec3 at = bodyPoint(-1.3D, 0.0D, 1.6D);
            groundCrack(level, at, 1.5D);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.1D, 0),
                    new Vec3(0, 1, 0), 4.0D, LIGHTNING, 0.4F, 12);
            this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.5F);
        }
        if (t > 24 && t % 3 == 0) sparksAt(level, maceTip(), 3);
    }

    private Vec3 maceTip() { return bodyPoint(-1.2D, 3.4D, 1.4D); }

    private void sparksAt(ServerLevel level, Vec3 at, int count) {
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                count, 0.3D, 0.3D, 0.3D, 0.2D);
    }

    /**
     * Only particles, sound and ground cracks; nothing is damaged here. The spark count is 14 per
     * block of radius, truncated, so a radius of 1.8 gives 25.
     */
    private void electricBurst(ServerLevel level, Vec3 at, double radius) {
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15D, 0),
                new Vec3(0, 1, 0), radius, LIGHTNING, 0.45F, 10);
        DivineLightEntity.star(level, at.m_82520_(0, 0.6D, 0), facing(), radius * 0.9D, LIGHTNING, 8);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                (int) (14 * radius), radius * 0.4D, 0.4D, radius * 0.4D, 0.3D);
        groundCrack(level, at, radius * 0.6D);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_,
                SoundSource.HOSTILE, 1.4F, 1.0F + this.f_19796_.m_188501_() * 0.3F);
    }

    /** Hurts the victim and shocks it if the hit landed. */
    public void zap(LivingEntity victim, float damage, Vec3 away, double pushback, double uplift) {
        // The slow is applied only when hurtFoe reports that the hit landed.
        if (hurtFoe(victim, damage, away, pushback, uplift)) shock(victim);
    }

    /** Slows the victim unless it is immune to thunder. */
    private static void shock(LivingEntity victim) {
        if (!FormLogic.thunderImmune(victim))
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));
    }

    /**
     * Tests each foe's hitbox, grown by half the width, against points spaced about 0.4 blocks
     * along the segment. For example, a 7.5-block line uses 19 steps and tests 20 points. The
     * struck set allows one hit per entity until it is cleared, and testing stops at the first
     * point inside.
     */
    private void lineStrike(Vec3 from, Vec3 to, double width, float mult, double push) {
        Vec3 span = to.m_82546_(from);
        int samples = Math.max(1, (int) Math.ceil(span.m_82553_() / 0.4D));
        // The broad search box is padded by width + 1, so foes near the ends of a wide line are
        // still found.
        AABB box = new AABB(from, to).m_82400_(width + 1.0D);
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box, this::isFoe)) {
            AABB body = e.m_20191_().m_82400_(width * 0.5D);
            for (int i = 0; i <= samples; i++) {
                if (body.m_82390_(from.m_82549_(span.m_82490_((double) i / samples)))) {
                    if (struck.add(e.m_20148_())) zap(e, power(mult), span, push, 0.15D);
                    break;
                }
            }
        }
    }

    /**
     * Hits foes within reach, measured horizontally to the edge of their hitbox, and from 2.5
     * below his feet to 1 above his height. arc is the half-angle from his facing: 28 allows ±28°,
     * and 180 or more skips the angle test. Foes within about 0.7 blocks horizontally also skip
     * it. It returns how many were hurt.
     */
    private int shockStrike(double reach, double arc, float mult, double push, double uplift) {
        int hits = 0;
        Vec3 facing = facing();
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(reach + 1.0D, 2.5D, reach + 1.0D), this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82553_() - e.m_20205_() * 0.5D > reach) continue;
            if (to.f_82480_ > this.m_20206_() + 1.0D || to.f_82480_ < -2.5D) continue;
            // For example, with arc 28 a foe 45° off his facing is skipped, but with arc 100 the
            // same foe is hit.
            if (arc < 180.0D && flat.m_82556_() > 0.5D) {
                double angle = Math.toDegrees(Math.acos(Mth.m_14008_(
                        facing.m_82526_(flat.m_82541_()), -1.0D, 1.0D)));
                if (angle > arc) continue;
            }
            if (hurtFoe(e, power(mult), flat, push, uplift)) { shock(e); hits++; }
        }
        return hits;
    }

    /**
     * Hits foes whose horizontal distance to center is within radius plus half their width; the
     * search box reaches 3 blocks up and down. Each foe is pushed directly away from center.
     */
    private void shockAround(Vec3 center, double radius, float mult, double push, double uplift) {
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5D, 3.0D, radius + 0.5D), this::isFoe)) {
            double r = radius + e.m_20205_() * 0.5D;
            if (e.m_20275_(center.f_82479_, e.m_20186_(), center.f_82481_) > r * r) continue;
            zap(e, power(mult), e.m_20182_().m_82546_(center), push, uplift);
        }
    }

    // ------------------------------------------------------------------
    // moves
    // ------------------------------------------------------------------

    private void thrust(ServerLevel level, @Nullable LivingEntity target, int t, int offset) {
        // s is the move's own tick. Tracking runs up to s = 20 and sparks build from s = 9. He
        // lunges forward on s = 22 to 26, the narrow ±28° strike lands at s = 25, and the burst at
        // the tip 5.2 blocks ahead follows at s = 26.
        int s = t - offset;
        if (s < 0 || s > 45) return;
        if (s < 22) {
            track(target, s, 20);
            if (s > 6 && s % 3 == 0) sparksAt(level, bodyPoint(-1.3D, 2.4D, -0.6D), 3);
        } else if (s < 27) {
            stepForward(0.32D);
        } else {
            still();
        }
        if (s == 25) {
            shockStrike(5.6D, 28.0D, 1.0F, 0.9D, 0.2D);
            this.m_5496_(SoundEvents.f_12316_, 1.5F, 0.5F);
        }
        if (s == 26) {
            Vec3 tip = bodyPoint(0, 0.6D, 5.2D);
            electricBurst(level, tip, 1.8D);
            shockAround(tip, 1.8D, 0.6F, 0.6D, 0.2D);
        }
    }

    private void slam(ServerLevel level, @Nullable LivingEntity target, int t, int offset) {
        int s = t - offset;
        if (s < 0 || s > 39) return;
        // In SLAM_DOUBLE, the first slam stops after s = 22 so it no longer tracks or stills while
        // the second slam is running.
        if (getAction() == SLAM_DOUBLE && offset == 0 && s > 22) return;
        track(target, s, 16);
        if (s == 21) {
            Vec3 at = bodyPoint(-0.4D, 0, 3.8D);
            shockAround(at, 2.2D, 1.1F, 0.8D, 0.3D);
            electricBurst(level, at, 2.2D);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.55F);
        }
    }

    private void sweeps(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracking runs until t = 12 before the first sweep, and again from t = 20 to 28 before
        // the second.
        track(target, t, t < 20 ? 12 : 28);
        if (t == 18 || t == 34) {
            // Each sweep covers ±100° around his facing. The visual arc starts 95° to one side and
            // turns 190°, mirrored for the second sweep.
            shockStrike(5.0D, 100.0D, 0.9F, 1.0D, 0.25D);
            Vec3 center = this.m_20182_().m_82520_(0, 1.5D, 0);
            Vec3 start = Vec3.m_82498_(0, this.m_146908_() + (t == 18 ? -95.0F : 95.0F));
            DivineLightEntity.arc(level, center, new Vec3(0, t == 18 ? -1 : 1, 0),
                    start, Math.toRadians(190.0D), 4.6D, 0.6F, LIGHTNING, 8);
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F);
        }
    }

    private void stomp(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 10);
        if (t > 4 && t < 15 && t % 2 == 0) sparksAt(level, bodyPoint(0.4D, 0.8D, 0.2D), 2);
        if (t == 15) {
            // The stomp hits at t = 15 in a 3.6-block radius around his own feet, with the highest
            // uplift of the melee moves.
            shockAround(this.m_20182_(), 3.6D, 0.8F, 0.9D, 0.45D);
            electricBurst(level, this.m_20182_(), 3.6D);
            dustBurst(level, this.m_20182_(), 2.0D);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.4F);
        }
    }

    private void thunderWaves(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 28);
        if (t < 18 && t % 3 == 0) sparksAt(level, bodyPoint(-0.8D, 4.6D, 0.6D), 3);
        if (t == 20 || t == 30) {
            // Aims at the target's current direction, flattened. It falls back to his facing when
            // there is no target or the target is straight above or below.
            Vec3 to = target != null ? target.m_20182_().m_82546_(this.m_20182_()) : facing();
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82556_() < 1.0E-4D) flat = facing();
            else flat = flat.m_82541_();
            // the second wave is turned the other way
            double turn = Math.toRadians(t == 20 ? -16.0D : 16.0D);
            // Turns the flat direction about the vertical axis. The first wave at t = 20 goes 16°
            // one way and the second at t = 30 goes 16° the other, so the two cross near the
            // target.
            flat = new Vec3(flat.f_82479_ * Math.cos(turn) - flat.f_82481_ * Math.sin(turn), 0,
                    flat.f_82479_ * Math.sin(turn) + flat.f_82481_ * Math.cos(turn));
            // each wave starts a little in front of him
            Vec3 from = this.m_20182_().m_82549_(flat.m_82490_(2.2D));
            YellowbrowThunderEntity.wave(this, YellowbrowThunderEntity.ground(level, from),
                    flat, target, power(0.7F));
            electricBurst(level, from, 1.4D);
            this.m_5496_(SoundEvents.f_12521_, 1.0F, 1.4F);
        }
    }

    private void wisps(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 34);
        // Only ticks 6, 10, 14, 18, 22 and 26 spawn a wisp, six in all, with i running from 0 to
        // 5.
        if (t < 6 || t > 26 || t % 4 != 2) return;
        int i = (t - 6) / 4;
        // Spaces the wisps 60° apart around his yaw, converted to radians, 2.4 blocks out and
        // alternating between 4.4 and 5.0 high. The count passed is (34 - t) + 3i, which is 28 for
        // the first and 23 for the last.
        double angle = this.m_146908_() * 0.017453292F + i * 6.2831855F / 6.0D;
        Vec3 at = this.m_20182_().m_82520_(Math.cos(angle) * 2.4D, 4.4D + i % 2 * 0.6D,
                Math.sin(angle) * 2.4D);
        YellowbrowThunderEntity.wisp(this, at, Vec3.f_82478_, target,
                (34 - t) + i * 3, power(0.45F));
        sparksAt(level, at, 4);
        this.m_5496_(SoundEvents.f_11736_, 0.6F, 1.8F);
    }

    private void shockwave(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 14);
        Vec3 at = bodyPoint(-0.3D, 0, 3.0D);
        // A small hit at t = 19 is followed by a charge. The ring at t = 37 spreads out to 11
        // blocks from the same point in front of him.
        if (t == 19) {
            shockAround(at, 2.0D, 0.6F, 0.4D, 0.2D);
            electricBurst(level, at, 2.0D);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
        }
        if (t > 19 && t < 37 && t % 3 == 0) sparksAt(level, at.m_82520_(0, 0.4D, 0), 4);
        if (t == 37) {
            ShockwaveEntity.ring(level, this, at, 11.0D, power(0.8F));
            DivineLightEntity.burst(level, at.m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 11.0D, LIGHTNING, 0.5F, 18);
            dustBurst(level, at, 2.0D);
            this.m_5496_(SoundEvents.f_11913_, 1.0F, 0.9F);
        }
    }

    private void maceExplosion(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 14);
        Vec3 at = bodyPoint(-0.3D, 0, 2.6D);
        if (t == 18) {
            groundCrack(level, at, 1.2D);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.6F);
        }
        if (t > 18 && t < 42) {
            // the mace charges up
            if (t % 2 == 0) sparksAt(level, at.m_82520_(0, 0.3D, 0), 2 + (t - 18) / 4);
            if (t % 6 == 0) {
                Vec3 out = at.m_82549_(randomFlat()
                        .m_82490_(1.5D + this.f_19796_.m_188500_() * 2.0D));
                DivineLightEntity.bolt(level, at.m_82520_(0, 0.3D, 0), out.m_82520_(0, 0.2D, 0),
                        LIGHTNING, 0.18F, 4);
            }
        }
        if (t == 42) {
            shockAround(at, 4.5D, 1.3F, 1.2D, 0.5D);
            electricBurst(level, at, 4.5D);
            DivineLightEntity.dome(level, at, 4.5D, LIGHTNING, 12);
            this.m_5496_(SoundEvents.f_11913_, 1.6F, 1.1F);
        }
    }

    private void thunderbolts(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 60);
        if (t < 14 && t % 3 == 0) sparksAt(level, bodyPoint(-0.8D, 5.2D, 0.4D), 3);
        // Four marks land at t = 14, 26, 38 and 50, each placed on the target's position at that
        // moment. None is placed if there is no target.
        if ((t == 14 || t == 26 || t == 38 || t == 50) && target != null)
            YellowbrowThunderEntity.mark(this, target.m_20182_(), 1.6D, 16, power(0.8F));
    }

    private void teleport(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He vanishes at t = 6 and picks a landing spot 9 to 13 blocks from the target. He
        // reappears at t = 20, and finishAction then chains the follow-up.
        if (t == 6) {
            vanish(level);
            spot = findSpotAround(target, 9.0D, 13.0D);
        }
        if (t == 20) {
            appear(level, spot, target);
        }
    }

    private void vanish(ServerLevel level) {
        setHidden(true);
        Vec3 at = this.m_20182_().m_82520_(0, 1.8D, 0);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                40, 0.8D, 1.4D, 0.8D, 0.25D);
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.15D, 0),
                new Vec3(0, 1, 0), 2.5D, LIGHTNING, 0.4F, 10);
        this.m_5496_(SoundEvents.f_11852_, 1.2F, 0.5F);
    }

    private void appear(ServerLevel level, Vec3 at, @Nullable LivingEntity target) {
        this.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        faceFoe(target);
        setHidden(false);
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 1.8D, at.f_82481_,
                40, 0.8D, 1.4D, 0.8D, 0.25D);
        DivineLightEntity.bolt(level, at.m_82520_(0, 12, 0), at.m_82520_(0, 0.5D, 0),
                LIGHTNING, 0.5F, 6);
        this.m_5496_(SoundEvents.f_11852_, 1.2F, 0.7F);
    }

    private Vec3 findSpotAround(@Nullable LivingEntity target, double nearest, double farthest) {
        // Without a target, he stays where he is.
        if (target == null) return this.m_20182_();
        Level level = this.m_9236_();
        // Tries up to 24 random flat offsets between nearest and farthest from the target, each
        // dropped to the ground. A spot is kept only if it is within 4 blocks of the target's
        // height and the level has room for his hitbox there. If none passes, he stays where he
        // is.
        for (int i = 0; i < 24; i++) {
            Vec3 at = target.m_20182_().m_82549_(randomFlat()
                    .m_82490_(nearest + this.f_19796_.m_188500_() * (farthest - nearest)));
            at = YellowbrowThunderEntity.ground(level, at);
            if (Math.abs(at.f_82480_ - target.m_20186_()) > 4.0D) continue;
            if (!level.m_45756_(this, this.m_6095_().m_20585_(at.f_82479_, at.f_82480_, at.f_82481_))) continue;
            return at;
        }
        return this.m_20182_();
    }

    private void electricExplosion(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // He vanishes at t = 2, reappears at t = 10, gathers orbs from t = 12 to 44, sparks until
        // t = 79, and the blast at t = 88 covers 9 blocks around him.
        if (t == 2) {
            vanish(level);
            // back to his home spot if the target is near it and there is room
            Vec3 middle = home != null && target != null && home.m_82554_(target.m_20182_()) < 22
                    && level.m_45756_(this, this.m_6095_().m_20585_(home.f_82479_, home.f_82480_, home.f_82481_))
                    ? home : findSpotAround(target, 6.0D, 8.0D);
            spot = middle;
        }
        if (t == 10) {
            appear(level, spot, target);
            // In the first fight this move comes only from the 70% phase, before the flail is set,
            // so the relics line plays there. In the final fight the flail is always already set,
            // so it does not.
            if ((phasesDone & P_CHARGED) != 0 && !isFlail())
                say("message.wukong.yellowbrow.say.relics");
        }
        Vec3 head = bodyPoint(-0.9D, 6.0D, 0.6D);
        // orbs gather toward the point above his head
        if (t >= 12 && t <= 44) {
            // Each orb starts 6 to 10 blocks from the point above his head and flies to it. The
            // last argument shrinks from 68 at t = 12 to 36 at t = 44.
            Vec3 from = head.m_82549_(randomDirection(-0.3D)
                    .m_82490_(6 + this.f_19796_.m_188500_() * 4));
            YellowbrowThunderEntity.orb(this, from, head, 80 - t);
        }
        if (t > 40 && t < 80 && t % 4 == 0) {
            sparksAt(level, head, 6);
            DivineLightEntity.bolt(level, head, head.m_82549_(
                    randomDirection(-0.5D).m_82490_(2.5D)),
                    LIGHTNING, 0.2F, 3);
        }
        if (t == 60) this.m_5496_(SoundEvents.f_11739_, 2.0F, 0.6F);
        if (t == 88) {
            Vec3 at = bodyPoint(-0.2D, 0, 2.0D);
            shockAround(this.m_20182_(), 9.0D, 1.8F, 1.6D, 0.6D);
            DivineLightEntity.dome(level, this.m_20182_(), 9.0D, LIGHTNING, 16);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 10.0D, LIGHTNING, 0.7F, 16);
            // Ten outward bolts, 36° apart, reach 8 to 10 blocks from him.
            for (int i = 0; i < 10; i++) {
                Vec3 out = this.m_20182_().m_82549_(
                        Vec3.m_82498_(0, i * 36.0F).m_82490_(8.0D + this.f_19796_.m_188500_() * 2.0D));
                DivineLightEntity.bolt(level, at.m_82520_(0, 0.5D, 0),
                        out.m_82520_(0, 0.3D, 0), LIGHTNING, 0.35F, 8);
            }
            dustBurst(level, at, 3.0D);
            this.m_5496_(SoundEvents.f_11913_, 3.0F, 0.7F);
            this.m_5496_(SoundEvents.f_12090_, 3.0F, 1.0F);
        }
    }

    private void flailCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Strike ticks of the combo. end is the first mark at or after t, or 99 after the last
        // mark. For example, at t = 30 end is 42: he tracks until 38 and steps forward at 40.
        int[] marks = {14, 28, 42, 56, 70, 82};
        int end = 99;
        for (int m : marks) if (m >= t) { end = m; break; }
        track(target, t, end - 4 > t ? end - 4 : -1);
        if (t == end - 2 && t < 82) stepForward(0.18D);
        switch (t) {
            // Two wide sweeps of ±100°, mirrored like the mace sweeps.
            case 14, 28 -> {
                shockStrike(6.5D, 100.0D, 0.7F, 0.9D, 0.2D);
                Vec3 start = Vec3.m_82498_(0, this.m_146908_() + (t == 14 ? -95.0F : 95.0F));
                DivineLightEntity.arc(level, this.m_20182_().m_82520_(0, 1.6D, 0),
                        new Vec3(0, t == 14 ? -1 : 1, 0), start, Math.toRadians(190.0D),
                        6.0D, 0.5F, LIGHTNING, 7);
                this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.7F);
            }
            case 42 -> {
                // A 7.5-block thrust along his facing. lineStrike's struck set lets each foe be
                // hit only once here.
                lineStrike(this.m_20182_().m_82520_(0, 0.6D, 0),
                        this.m_20182_().m_82549_(facing().m_82490_(7.5D)).m_82520_(0, 0.6D, 0),
                        1.6D, 1.0F, 1.0D);
                electricBurst(level, bodyPoint(0, 0, 6.5D), 1.8D);
            }
            case 56 -> {
                shockStrike(6.0D, 180.0D, 0.7F, 1.0D, 0.3D);
                DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 1.2D, 0),
                        new Vec3(0, 1, 0), 6.0D, LIGHTNING, 0.5F, 8);
                this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
            }
            case 70 -> {
                // Clearing struck lets foes already hit by the line at t = 42 be hit again by this
                // one.
                struck.clear();
                lineStrike(this.m_20182_().m_82520_(0, 1.2D, 0),
                        this.m_20182_().m_82549_(facing().m_82490_(8.0D)).m_82520_(0, 1.2D, 0),
                        1.4D, 0.7F, 0.8D);
                DivineLightEntity.bolt(level, bodyPoint(0, 1.6D, 1.0D),
                        bodyPoint(0, 1.2D, 8.0D), LIGHTNING, 0.3F, 5);
            }
            case 82 -> {
                Vec3 at = bodyPoint(-0.3D, 0, 5.5D);
                shockAround(at, 2.6D, 1.0F, 1.0D, 0.4D);
                electricBurst(level, at, 2.6D);
                this.m_5496_(SoundEvents.f_11668_, 1.2F, 0.5F);
            }
            default -> { }
        }
    }

    private void volley(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 44);
        if (t == 16 || t == 28 || t == 40) {
            Vec3 from = bodyPoint(-1.0D, 3.4D, 1.8D);
            // Without a target, the volley aims 10 blocks along his facing.
            Vec3 to = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5D, 0)
                    : from.m_82549_(facing().m_82490_(10.0D));
            Vec3 base = to.m_82546_(from).m_82541_();
            // Fires three sparks turned -9°, 0° and +9° about the vertical axis. Each keeps the
            // base direction's vertical part, so all three climb or drop alike.
            for (int i = -1; i <= 1; i++) {
                double rot = Math.toRadians(i * 9.0D);
                Vec3 dir = new Vec3(base.f_82479_ * Math.cos(rot) - base.f_82481_ * Math.sin(rot),
                        base.f_82480_, base.f_82479_ * Math.sin(rot) + base.f_82481_ * Math.cos(rot));
                YellowbrowThunderEntity.spark(this, from, dir, power(0.5F));
            }
            sparksAt(level, from, 8);
            this.m_5496_(SoundEvents.f_12521_, 0.8F, 1.8F);
        }
    }

    private void thunderstorm(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 90);
        if (t < 16 && t % 2 == 0) sparksAt(level, bodyPoint(-0.8D, 5.6D, 0.4D), 4);
        if (t == 16) {
            DivineLightEntity.bolt(level, bodyPoint(-0.8D, 5.6D, 0.4D),
                    bodyPoint(-0.8D, 22, 0.4D), LIGHTNING, 0.6F, 10);
            this.m_5496_(SoundEvents.f_12090_, 2.0F, 0.8F);
        }
        // A mark lands every third tick from t = 16 to 85, 24 in all. When t % 12 == 1 (25, 37,
        // 49, 61, 73, 85) and there is a target, the mark lands on the target. All others land 3
        // to 14 blocks around him.
        if (t >= 16 && t <= 86 && t % 3 == 1) {
            Vec3 at = target != null && t % 12 == 1
                    ? target.m_20182_()
                    : this.m_20182_().m_82549_(randomFlat().m_82490_(3 + this.f_19796_.m_188500_() * 11));
            YellowbrowThunderEntity.mark(this, at, 1.4D, 14, power(0.7F));
        }
    }

    private void seedSack(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He tracks the target only while nothing is held, so he keeps the pose he had when the
        // swallow happened.
        track(held == null ? target : null, t, 50);
        Vec3 mouth = bodyPoint(1.2D, 2.6D, 3.8D);

        // the great inhale
        if (t >= 20 && t < 56 && held == null) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(14.0D, 4.0D, 14.0D), this::isFoe)) {
                Vec3 pull = mouth.m_82546_(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5D, 0));
                double dist = pull.m_82553_();
                // Only the current target can be swallowed: when within 2.4 blocks of the mouth,
                // or on the last inhale tick whatever the distance, unless grabImmune excludes it.
                // The break skips pulling the remaining foes for that tick.
                boolean swallow = e == target && (dist < 2.4D || t == 55);
                if (swallow && !FormLogic.grabImmune(e)) {
                    held = e;
                    level.m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                            SoundEvents.f_184215_, SoundSource.HOSTILE, 2.0F, 0.5F);
                    level.m_8767_(ParticleTypes.f_123759_, mouth.f_82479_, mouth.f_82480_,
                            mouth.f_82481_, 30, 0.5D, 0.5D, 0.5D, 0.1D);
                    break;
                }
                // drag foes toward the sack, harder as the inhale goes on
                double pressure = Math.min(0.75D, 0.25D + (t - 20) * 0.015D);
                Vec3 v = pull.m_82541_().m_82490_(pressure);
                // Velocity is replaced outright, with at least 0.05 upward so foes lift off the
                // ground while drawn in.
                e.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.05D), v.f_82481_);
                e.f_19864_ = true;
                if (t % 2 == 0) {
                    Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5D, 0);
                    level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_,
                            2, 0.3D, 0.3D, 0.3D, 0.02D);
                }
            }
            if (t % 2 == 0) {
                Vec3 from = mouth.m_82549_(facing()
                        .m_82490_(4.0D + this.f_19796_.m_188500_() * 4.0D))
                        .m_82549_(randomDirection(-1.0D).m_82490_(1.5D));
                Vec3 vel = mouth.m_82546_(from).m_82490_(0.15D);
                // With a count of 0, the three spread values act as the particle's motion, so
                // these particles fly toward the mouth.
                level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_,
                        0, vel.f_82479_, vel.f_82480_, vel.f_82481_, 1.0D);
            }
            if (t % 8 == 0) this.m_5496_(SoundEvents.f_11886_, 0.6F, 0.6F);
        }

        // particles at the sack while someone is inside
        if (held != null && t >= 56 && t < 95 && t % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123759_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    4, 0.4D, 0.4D, 0.4D, 0.02D);
        }

        // spit the victim out with a hit
        if (t == 95 && held != null) {
            LivingEntity victim = held;
            releaseHeld();
            Vec3 out = mouth.m_82549_(facing().m_82490_(1.5D));
            victim.m_6021_(out.f_82479_, Math.max(out.f_82480_ - 1.0D, this.m_20186_()), out.f_82481_);
            hurtFoe(victim, power(0.6F), facing(), 1.6D, 0.5D);
            level.m_8767_(ParticleTypes.f_123759_, out.f_82479_, out.f_82480_, out.f_82481_,
                    30, 0.5D, 0.5D, 0.5D, 0.15D);
            this.m_5496_(SoundEvents.f_184214_, 2.0F, 0.5F);
        }

        // Enters the final fight: form 1, full health, a full boss bar and the flail. Because this
        // happens here, finishAction's riseForFinalFight has nothing left to do.
        if (t == 100) {
            setForm(1);
            this.m_21153_(this.m_21233_());
            bossEvent.m_142711_(1.0F);
            setFlail(true);
            DivineLightEntity.dome(level, this.m_20182_(), 5.0D, 0xFFC23D, 20);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 9.0D, 0xFFC23D, 0.6F, 20);
            level.m_8767_(GOLD_DUST, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                    120, 3.0D, 1.0D, 3.0D, 0.0D);
            this.m_5496_(SoundEvents.f_11700_, 3.0F, 0.5F);
            tellNearby("message.wukong.yellowbrow.final_fight", ChatFormatting.GOLD);
        }
    }

    /** Enters the final fight if the seed sack has not already done so. */
    private void riseForFinalFight(ServerLevel level) {
        if (isFinalFight()) return;
        setForm(1);
        this.m_21153_(this.m_21233_());
        setFlail(true);
        bossEvent.m_142711_(1.0F);
    }

    private void holdHeld() {
        // Drops the victim if it has died or if the current action no longer carries anyone.
        if (held == null) return;
        int action = getAction();
        if (!held.m_6084_() || (action != SEED_SACK && action != TELEPORT_GRAPPLE)) {
            releaseHeld();
            return;
        }
        // In the sack the victim sits at a fixed point. In the grapple it rises 0.05 per tick of
        // stageTime, up to 1.2; for example, stageTime 10 lifts it 0.5.
        Vec3 at = action == SEED_SACK
                ? bodyPoint(1.2D, 2.0D, 3.2D)
                : bodyPoint(0, 2.2D + Math.min(1.2D, stageTime * 0.05D), 1.9D);
        held.m_20256_(Vec3.f_82478_);
        held.f_19789_ = 0.0F;
        // The victim is moved only when it is more than 0.2 blocks from the hold point (0.04
        // squared), so small drifts are left alone.
        if (held.m_20182_().m_82557_(at) > 0.04D)
            held.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        // inside the sack the victim is hidden and cannot see
        if (action == SEED_SACK) {
            // Both effects are reapplied every tick, so they run out soon after release: 4 ticks
            // for one, 30 for the other.
            held.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 4, 0, false, false));
            held.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
        }
    }

    /**
     * Motion is cleared before the reference is dropped, so the victim does not keep the velocity
     * it had while carried.
     */
    private void releaseHeld() {
        if (held != null) {
            held.m_20256_(Vec3.f_82478_);
            held.f_19789_ = 0.0F;
        }
        held = null;
    }

    private void goldenBody(ServerLevel level, int t) {
        still();
        // Gold rises from 0 to full over 24 ticks; for example, t = 12 gives 0.5. The dust climbs
        // 0.13 blocks per tick.
        setGold(Math.min(1.0F, t / 24.0F));
        if (t % 3 == 0)
            level.m_8767_(GOLD_DUST, this.m_20185_(), this.m_20186_() + t * 0.13D, this.m_20189_(),
                    12, 1.0D, 0.3D, 1.0D, 0.0D);
        if (t == 22) {
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 2.0D, 0),
                    new Vec3(0, 1, 0), 3.5D, 0xFFC23D, 0.5F, 10);
            this.m_5496_(SoundEvents.f_11671_, 1.0F, 0.6F);
        }
    }

    private void goldBroken(ServerLevel level, int t) {
        still();
        // Gold drops to nothing over 8 ticks; for example, t = 4 gives 0.5.
        setGold(Math.max(0.0F, 1.0F - t / 8.0F));
        if (t == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_50074_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
                    120, 1.0D, 1.6D, 1.0D, 0.3D);
            DivineLightEntity.star(level, this.m_20182_().m_82520_(0, 2.2D, 0),
                    facing(), 4.0D, 0xFFC23D, 10);
            this.m_5496_(SoundEvents.f_11983_, 2.0F, 0.6F);
            this.m_5496_(SoundEvents.f_11664_, 1.5F, 0.8F);
        }
    }

    private void goldBlast(ServerLevel level, int t) {
        still();
        // charge-up bolts before the blast
        if (t < 30 && t % 2 == 0) {
            Vec3 at = this.m_20182_().m_82520_(0, 1.0D + this.f_19796_.m_188500_() * 3.0D, 0)
                    .m_82549_(randomFlat().m_82490_(1.0D));
            DivineLightEntity.bolt(level, at, at.m_82549_(randomDirection(-0.2D)
                    .m_82490_(2.0D + t * 0.06D)), LIGHTNING, 0.2F, 3);
            sparksAt(level, at, 4);
        }
        if (t == 30) {
            shockAround(this.m_20182_(), 8.0D, 1.6F, 1.6D, 0.6D);
            DivineLightEntity.dome(level, this.m_20182_(), 8.0D, LIGHTNING, 14);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 9.0D, LIGHTNING, 0.7F, 14);
            this.m_5496_(SoundEvents.f_11913_, 2.5F, 0.8F);
            this.m_5496_(SoundEvents.f_12090_, 2.0F, 1.2F);
        }
        // After the blast at t = 30, gold fades over 16 ticks: 0.5 at t = 38 and 0 from t = 46 on.
        if (t >= 30) setGold(Math.max(0.0F, 1.0F - (t - 30) / 16.0F));
    }

    private void thunderSword(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 32);
        Vec3 head = bodyPoint(-0.6D, 6.6D, 0.4D);
        // bolts from above charge the sword
        if (t == 12 || t == 22 || t == 30) {
            DivineLightEntity.bolt(level, head.m_82549_(randomFlat().m_82490_(2.0D))
                    .m_82520_(0, 16, 0), head, LIGHTNING, 0.5F, 6);
            this.m_5496_(SoundEvents.f_12089_, 1.4F, 1.3F);
        }
        if (t > 12 && t < 38 && t % 2 == 0) sparksAt(level, head, 4);
        if (t == 40) {
            // The sword cuts a line from 1.5 to 12 blocks along his facing and leaves a lingering
            // line on the ground along the same path.
            Vec3 from = this.m_20182_().m_82549_(facing().m_82490_(1.5D)).m_82520_(0, 0.6D, 0);
            Vec3 to = this.m_20182_().m_82549_(facing().m_82490_(12.0D)).m_82520_(0, 0.6D, 0);
            lineStrike(from, to, 2.6D, 1.4F, 1.2D);
            DivineLightEntity.lance(level, from, to, LIGHTNING, 1.4F, 10);
            YellowbrowThunderEntity.line(this, YellowbrowThunderEntity.ground(level, from),
                    YellowbrowThunderEntity.ground(level, to), 40, power(0.3F));
            electricBurst(level, bodyPoint(0, 0, 5.0D), 2.4D);
            dustBurst(level, bodyPoint(0, 0, 4.0D), 2.0D);
            this.m_5496_(SoundEvents.f_12521_, 2.0F, 0.7F);
            this.m_5496_(SoundEvents.f_11913_, 1.2F, 1.2F);
        }
    }

    private void lightningLine(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 16);
        Vec3 at = bodyPoint(-0.3D, 0, 2.6D);
        if (t < 18 && t % 3 == 0) sparksAt(level, bodyPoint(-1.0D, 3.0D, 0.6D), 3);
        if (t == 18) {
            electricBurst(level, at, 1.4D);
            this.m_5496_(SoundEvents.f_11668_, 1.0F, 0.6F);
        }
        // The line runs 16 blocks from a point 2.6 ahead of him. Both ends are dropped to the
        // ground before the strike and the lingering line.
        if (t == 34) {
            Vec3 end = at.m_82549_(facing().m_82490_(16.0D));
            Vec3 from = YellowbrowThunderEntity.ground(level, at);
            Vec3 to = YellowbrowThunderEntity.ground(level, end);
            lineStrike(from.m_82520_(0, 0.5D, 0), to.m_82520_(0, 0.5D, 0), 1.6D, 0.9F, 0.6D);
            DivineLightEntity.bolt(level, from.m_82520_(0, 0.3D, 0), to.m_82520_(0, 0.3D, 0),
                    LIGHTNING, 0.5F, 8);
            YellowbrowThunderEntity.line(this, from, to, 160, power(0.25F));
            this.m_5496_(SoundEvents.f_12521_, 1.6F, 1.0F);
        }
    }

    private void lightningCage(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 80);
        // The cage is placed only if there is a target at t = 14; its centre is stored in spot for
        // the wisp waves.
        if (t == 14 && target != null) {
            spot = target.m_20182_();
            YellowbrowThunderEntity.cage(this, spot, 4.0D, 100, power(0.5F));
            DivineLightEntity.burst(level, spot.m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 4.0D, LIGHTNING, 0.4F, 10);
            this.m_5496_(SoundEvents.f_11736_, 1.5F, 1.4F);
        }
        // spot keeps whatever an earlier move stored, so this check only skips the wisps when spot
        // holds the zero vector.
        if ((t == 40 || t == 56 || t == 72) && !spot.equals(Vec3.f_82478_)) {
            // four wisps spawn around the cage
            for (int i = 0; i < 4; i++) {
                // Four wisps sit 90° apart, 4 blocks from the cage centre. The ring turns by t ×
                // 0.1 radians from one wave to the next.
                double angle = i * 1.5707964F + t * 0.1D;
                Vec3 at = spot.m_82520_(Math.cos(angle) * 4.0D, 1.2D, Math.sin(angle) * 4.0D);
                YellowbrowThunderEntity.wisp(this, at, Vec3.f_82478_, target, 4, power(0.45F));
            }
            sparksAt(level, bodyPoint(-1.0D, 4.4D, 0.6D), 6);
            this.m_5496_(SoundEvents.f_11736_, 0.8F, 1.9F);
        }
    }

    private void protectCircle(ServerLevel level, int t) {
        still();
        if (t == 10) {
            // At t = 10 a protective circle of radius 3.4 forms around him.
            YellowbrowThunderEntity.circle(this, 3.4D, 66, power(0.4F));
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 3.4D, LIGHTNING, 0.4F, 10);
            this.m_5496_(SoundEvents.f_11739_, 1.5F, 1.5F);
        }
    }

    private void shockAoe(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 20);
        // Charge bolts and sparks build up until t = 30. The blast then covers 5 blocks around
        // him.
        if (t < 30 && t % 2 == 0) {
            Vec3 at = this.m_20182_().m_82520_(0, 1.0D + this.f_19796_.m_188500_() * 2.5D, 0)
                    .m_82549_(randomFlat().m_82490_(1.0D));
            DivineLightEntity.bolt(level, at, at.m_82549_(randomDirection(-0.3D)
                    .m_82490_(1.0D + t * 0.05D)), LIGHTNING, 0.15F, 3);
            sparksAt(level, at, 2 + t / 6);
        }
        if (t == 30) {
            shockAround(this.m_20182_(), 5.0D, 1.2F, 1.4D, 0.5D);
            DivineLightEntity.dome(level, this.m_20182_(), 5.0D, LIGHTNING, 12);
            electricBurst(level, this.m_20182_(), 5.0D);
            this.m_5496_(SoundEvents.f_11913_, 1.6F, 1.2F);
        }
    }

    private void teleportGrapple(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 6) {
            vanish(level);
            if (target != null) {
                // The landing spot is 2.3 blocks from the target on the side he was standing, or
                // opposite his facing if he was right on top of it. If there is no room there, he
                // tries 2 to 3 blocks around the target instead.
                Vec3 back = new Vec3(this.m_20185_() - target.m_20185_(), 0.0D,
                        this.m_20189_() - target.m_20189_());
                if (back.m_82556_() < 1.0E-4D) back = facing().m_82548_();
                else back = back.m_82541_();
                Vec3 at = YellowbrowThunderEntity.ground(level, target.m_20182_().m_82549_(back.m_82490_(2.3D)));
                spot = level.m_45756_(this, this.m_6095_().m_20585_(at.f_82479_, at.f_82480_, at.f_82481_))
                        ? at : findSpotAround(target, 2.0D, 3.0D);
            } else spot = this.m_20182_();
        }
        if (t == 16) appear(level, spot, target);
        if (t > 16 && t < 24) faceFoe(target);
        if (t == 24 && target != null && target.m_6084_()) {
            Vec3 toIt = target.m_20182_().m_82546_(this.m_20182_());
            Vec3 flat = new Vec3(toIt.f_82479_, 0, toIt.f_82481_);
            // The grab needs the target within 3 blocks of its hitbox edge, within 2.5 blocks in
            // height, and in front of him: a facing dot product above 0.4, or almost on top of
            // him.
            boolean inFront = flat.m_82556_() < 0.5D || facing().m_82526_(flat.m_82541_()) > 0.4D;
            if (flat.m_82553_() - target.m_20205_() * 0.5D < 3.0D && inFront
                    && Math.abs(toIt.f_82480_) < 2.5D && isFoe(target) && !FormLogic.grabImmune(target)) {
                held = target;
                this.m_5496_(SoundEvents.f_12314_, 1.5F, 0.5F);
            }
        }
        // At t = 50 the held victim is dropped 2.2 blocks in front of him and hit for 1.5 times
        // his power.
        if (t == 50 && held != null) {
            LivingEntity victim = held;
            releaseHeld();
            Vec3 down = bodyPoint(0, 0, 2.2D);
            victim.m_6021_(down.f_82479_, down.f_82480_ + 0.2D, down.f_82481_);
            zap(victim, power(1.5F), facing(), 0.6D, 0.0D);
            electricBurst(level, down, 1.8D);
            dustBurst(level, down, 1.5D);
            this.m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
        }
    }

    private void earthquake(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 18);
        Vec3 at = bodyPoint(-0.3D, 0, 1.8D);
        if (t == 22) {
            electricBurst(level, at, 2.0D);
            this.m_5496_(SoundEvents.f_11668_, 1.5F, 0.4F);
        }
        if (t > 22 && t < 50) {
            // Ground cracks multiply as the quake builds: 1 + (t - 22) / 5 per tick, so t = 23
            // gives 1 and t = 49 gives 6.
            for (int i = 0; i < 1 + (t - 22) / 5; i++) {
                Vec3 p = YellowbrowThunderEntity.ground(level, this.m_20182_().m_82549_(randomFlat()
                        .m_82490_(this.f_19796_.m_188500_() * 10.0D)));
                groundCrack(level, p, 0.4D);
            }
            if (t % 8 == 0) this.m_5496_(SoundEvents.f_11668_, 0.4F, 0.3F);
        }
        if (t == 50) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(10.0D, 3.0D, 10.0D), this::isFoe)) {
                // Only foes on the ground, or less than 0.6 above his feet, are hit, and only
                // within 10 blocks horizontally (squared distance below 100).
                boolean grounded = e.m_20096_() || e.m_20186_() - this.m_20186_() < 0.6D;
                if (!grounded || e.m_20275_(this.m_20185_(), e.m_20186_(), this.m_20189_()) >= 100.0D) continue;
                zap(e, power(1.2F), e.m_20182_().m_82546_(this.m_20182_()), 0.4D, 0.75D);
            }
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 10.0D, LIGHTNING, 0.6F, 14);
            for (int i = 0; i < 16; i++) {
                Vec3 p = YellowbrowThunderEntity.ground(level, this.m_20182_().m_82549_(randomFlat()
                        .m_82490_(2.0D + this.f_19796_.m_188500_() * 8.0D)));
                dustBurst(level, p, 1.0D);
            }
            this.m_5496_(SoundEvents.f_11913_, 2.5F, 0.5F);
        }
    }

    private void roar(ServerLevel level, @Nullable LivingEntity target, int t) {
        track(target, t, 56);
        if (t == 20) {
            this.m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 2.6D, 0),
                    new Vec3(0, 1, 0), 10.0D, 0xFFC23D, 0.6F, 14);
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 2.6D, 0),
                    facing(), 6.0D, 0xFFEDB0, 0.5F, 12);
            // At t = 20 a target within 24 blocks is immobilized and heavily slowed for 42 ticks.
            if (target != null && target.m_20270_(this) < 24.0F && isFoe(target)) {
                target.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), 42, 0, false, true), this);
                target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 42, 6, false, false), this);
            }
        }
        if (t > 30 && t < 56 && t % 3 == 0) sparksAt(level, bodyPoint(-0.8D, 5.6D, 0.4D), 5);
        if (t == 58) {
            Vec3 head = bodyPoint(-0.4D, 1.0D, 2.6D);
            // fourteen bolts fan out around him
            for (int i = 0; i < 14; i++) {
                // Fourteen bolts about 25.7° apart reach 12 to 16 blocks out. A target within 24
                // blocks also takes a direct bolt and a hit of 1.6 times his power.
                Vec3 out = this.m_20182_().m_82549_(Vec3.m_82498_(0, i * (360.0F / 14))
                        .m_82490_(12 + this.f_19796_.m_188500_() * 4.0D));
                DivineLightEntity.bolt(level, head, YellowbrowThunderEntity.ground(level, out)
                        .m_82520_(0, 0.3D, 0), LIGHTNING, 0.4F, 10);
            }
            DivineLightEntity.burst(level, this.m_20182_().m_82520_(0, 0.2D, 0),
                    new Vec3(0, 1, 0), 12.0D, LIGHTNING, 0.7F, 14);
            if (target != null && target.m_20270_(this) < 24.0F && isFoe(target)) {
                Vec3 at = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5D, 0);
                DivineLightEntity.bolt(level, head, at, LIGHTNING, 0.6F, 10);
                zap(target, power(1.6F), target.m_20182_().m_82546_(this.m_20182_()), 1.2D, 0.4D);
            }
            this.m_5496_(SoundEvents.f_12090_, 3.0F, 0.9F);
            this.m_5496_(SoundEvents.f_11913_, 2.0F, 0.8F);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Discards every YellowbrowThunderEntity within 48 blocks of his hitbox, whichever boss
        // spawned it.
        releaseHeld();
        for (com.elneren.wukong.boss.yellowbrow.YellowbrowThunderEntity t : level.m_45976_(
                com.elneren.wukong.boss.yellowbrow.YellowbrowThunderEntity.class,
                this.m_20191_().m_82400_(48.0D)))
            t.m_146870_();
    }

    // ------------------------------------------------------------------
    // sounds, persistence, debug hooks
    // ------------------------------------------------------------------

    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12360_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
    @Override protected float m_6121_() { return 1.6F; }
    @Override public float m_6100_() { return 0.6F; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the flail flag, the golden-body timer and home are saved. Cooldowns, gold points,
        // the queued blast and the follow-up start fresh after loading.
        tag.m_128379_("Flail", isFlail());
        tag.m_128405_("Gilded", gildedTicks);
        if (home != null) {
            tag.m_128347_("HomeX", home.f_82479_);
            tag.m_128347_("HomeY", home.f_82480_);
            tag.m_128347_("HomeZ", home.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setFlail(tag.m_128471_("Flail"));
        gildedTicks = tag.m_128451_("Gilded");
        // Gold is restored as full or empty from the saved timer, and the hidden state is always
        // cleared. If no home was saved, the first tick sets it.
        setGold(gildedTicks > 0 ? 1.0F : 0.0F);
        setHidden(false);
        if (tag.m_128441_("HomeX"))
            home = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
    }

    public int goldPoints() { return goldPoints; }
    @Nullable public LivingEntity held() { return held; }

    /** Starts any move at once; false if the move id is out of range. */
    public boolean forceMove(int action) {
        if (action <= 0 || action >= ACTION_COUNT) return false;
        releaseHeld();
        setHidden(false);
        this.m_20242_(false);
        followUp = -1;
        return beginMove(action, this.m_5448_());
    }

    /**
     * Can only lengthen the pause before the next move, never shorten it.
     */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /** Puts him straight into the final fight at full health. */
    public void enterFinalFightForTest() {
        setForm(1);
        setFlail(true);
        this.phasesDone |= P_CHARGED | P_SACK;
        this.m_21153_(this.m_21233_());
    }

    // ------------------------------------------------------------------
    // interaction
    // ------------------------------------------------------------------

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) { }

    /**
     * Both overrides check the hidden flag, so while vanished both give the hidden result
     * regardless of the parent.
     */
    @Override
    public boolean m_6087_() { return !isHidden() && super.m_6087_(); }

    @Override
    public boolean m_20145_() { return isHidden() || super.m_20145_(); }
}

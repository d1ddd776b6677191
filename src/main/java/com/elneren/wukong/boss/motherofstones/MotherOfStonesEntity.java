/*
 * A boss that stays rooted in place, sleeps until a foe's hit wakes her, and then fights only by
 * raising waves of stone guards. Her behaviour runs through the action numbers of
 * ChapterBossEntity. start(action, length) begins an action, whileActing runs each of its ticks,
 * and finishAction picks what comes next. Sleep (1) restarts itself, the wake-up (2) leads into
 * the first summon, and summoning (3) raises guards partway through. The waves counter is shared
 * by chooseMove, checkPhases and summon. It is saved together with her rest yaw and sleep flag.
 */
package com.elneren.wukong.boss.motherofstones;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Mother of Stones: a stationary boss that sleeps until a foe strikes her,
 * then fights by summoning waves of stone guards.
 */
public class MotherOfStonesEntity extends ChapterBossEntity {
    /**
     * Read by MotherOfStonesRegistry as the hitbox size of the BOSS entity type.
     */
    public static final float WIDTH = 4.4F;
    public static final float HEIGHT = 3.2F;

    /**
     * Passed as the colour argument to every DivineLightEntity beam, burst and star she makes.
     */
    public static final int QUARTZ = 0x7FE8FF;
    /**
     * Shared dust particle for all of her shimmers and bursts: the vector is its colour and 1.3
     * its size.
     */
    public static final DustParticleOptions QUARTZ_DUST = new DustParticleOptions(
            new Vector3f(0.55F, 0.95F, 1.0F), 1.3F);

    /**
     * Count of summon waves already started; 0 means the fight has not begun, and the value is
     * also the WAVE_SIZE index of the next wave.
     */
    private int waves;
    /**
     * Guard count of the wave in progress: summon sets it, and tick 14 of the summoning action
     * uses it and then resets it to 0.
     */
    private int toSummon;
    /**
     * Guards raised by this instance. The list is not written to the tag, so cleanUp also looks up
     * guards within 48 blocks through servesMother.
     */
    private final List<MotherOfStonesGuardEntity> guards = new ArrayList<>();
    /**
     * NaN marks "not yet set"; it is tested with Float.isNaN because NaN never equals itself.
     */
    private float restYaw = Float.NaN;

    public MotherOfStonesEntity(EntityType<? extends MotherOfStonesEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.f_21364_ = 150;
    }

    /**
     * Default attribute set that MotherOfStonesRegistry registers for BOSS; configuredHealth and
     * configuredDamage below hand config values to ChapterBossEntity.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22281_, 13.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override protected double configuredHealth() { return MotherOfStonesConfig.health(); }
    @Override protected double configuredDamage() { return MotherOfStonesConfig.damage(); }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Runs after the superclass has added its goals, then filters out any random-stroll or
        // random-look-around goals with this predicate.
        this.f_21345_.m_262460_(g -> g instanceof WaterAvoidingRandomStrollGoal || g instanceof RandomLookAroundGoal);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Runs after the superclass call returns, so every spawn that passes through here ends
        // asleep with her bar hidden.
        sleep();
        return result;
    }

    /** Puts her to sleep and hides the boss bar; a hit from a foe wakes her. */
    public void sleep() {
        // finishAction restarts action 1 each time it runs out, so sleep only ends when a hit
        // starts the wake-up.
        start(1, MotherOfStonesActions.LENGTH[1]);
        this.bossEvent.m_8321_(false);
    }

    public boolean isDormant() {
        return getAction() == 1;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Action 2 is the wake-up started in m_6469_; it is the only action reported as
        // untouchable.
        return action == 2;
    }

    /** Guards she has summoned. Dead entries get culled every call. */
    public List<MotherOfStonesGuardEntity> guards() {
        // Culling happens in place, and the returned list is the field itself, so callers see and
        // change the same list.
        guards.removeIf(g -> !g.m_6084_());
        return guards;
    }

    public int waves() {
        return waves;
    }

    // --- movement: she never leaves her place ---

    @Override
    protected void approach(LivingEntity target, double distance) {
        // The distance is ignored and no path toward the target is requested; she only halts
        // whatever navigation is running.
        this.m_21573_().m_26573_();
    }

    @Override
    public void m_7023_(Vec3 travel) {
        // The first and third velocity components become 0 and the middle one is kept, so she can
        // still drop but never drifts sideways; the travel input is replaced too.
        m_20334_(0, m_20184_().f_82480_, 0);
        super.m_7023_(Vec3.f_82478_);
    }

    @Override
    public void m_8119_() {
        // The yaw at the first call becomes her fixed body direction, unless m_7378_ has already
        // loaded one from the tag.
        if (Float.isNaN(restYaw)) {
            restYaw = m_146908_();
        }
        super.m_8119_();
        // body stays at its resting yaw; the head may turn up to 30 degrees either way
        m_146922_(restYaw);
        this.f_19859_ = restYaw;
        this.f_20883_ = restYaw;
        this.f_20884_ = restYaw;
        // Example: restYaw 90 with the head at 150 gives an offset of 60, which is clamped to 30,
        // so the head ends at 120; a head at 70 keeps its offset of -20.
        this.f_20885_ = restYaw + Mth.m_14036_(Mth.m_14177_(this.f_20885_ - restYaw), -30.0F, 30.0F);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * These empty overrides leave her unaffected by the calls that reach them, whatever entity or
     * strength is passed.
     */
    @Override
    public void m_7334_(Entity other) {
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    // --- summon waves ---

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Only the opening wave comes from here; once waves is non-zero, chooseMove never starts
        // anything and later waves come from checkPhases.
        if (waves == 0) {
            return summon(level, target);
        }
        return false;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        if (waves == 0) {
            return false; // the first wave is started by chooseMove
        }
        // Later waves are tied to health thresholds through crossed; the || stops at the first
        // true check, so at most one summon begins per call.
        if (crossed(0.75F, 1) || crossed(0.5F, 2) || crossed(0.25F, 4)) {
            return summon(level, target);
        }
        return false;
    }

    private boolean summon(ServerLevel level, @Nullable LivingEntity target) {
        // Once every WAVE_SIZE entry has been used, nothing starts, and false tells the caller no
        // move began.
        if (waves >= MotherOfStonesActions.WAVE_SIZE.length) {
            return false;
        }
        // The size is read before the increment, so the first summon uses WAVE_SIZE[0] and leaves
        // waves at 1.
        this.toSummon = MotherOfStonesActions.WAVE_SIZE[waves];
        this.waves++;
        start(3, MotherOfStonesActions.LENGTH[3]);
        return true;
    }

    /** Starts the next summon wave if she is idle. */
    public boolean startSummon() {
        // Only from action 0 and only on the server; m_5448_ may be null, which guardSpot handles
        // by using facing().
        if (getAction() == 0 && m_9236_() instanceof ServerLevel level) {
            return summon(level, m_5448_());
        }
        return false;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        still();
        switch (action) {
            case 1 -> {
                // While asleep, a small two-particle shimmer plays whenever t is a multiple of 20.
                if (t % 20 == 0) {
                    crystalShimmer(level, 2);
                }
            }
            case 2 -> {
                // The wake-up runs on a fixed timeline: the bar and a burst of block particles at
                // t 2, a dust burst at 12, the cry at 30, and a shimmer on every third tick.
                if (t == 2) {
                    this.bossEvent.m_8321_(true);
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                            m_20185_(), m_20186_() + 2.5, m_20189_(), 40, 1.6, 0.6, 1.6, 0.1);
                    m_5496_(SoundEvents.f_144108_, 1.6F, 0.6F);
                }
                if (t == 12) {
                    dustBurst(level, crystalsAt(), 1.6);
                    m_5496_(SoundEvents.f_276532_, 2.0F, 0.6F);
                }
                if (t == 30) {
                    cry(level);
                }
                if (t % 3 == 0) {
                    crystalShimmer(level, 3);
                }
            }
            case 3 -> summoning(level, target, t);
            default -> { }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // sleep keeps going until something wakes her
            case 1 -> start(1, MotherOfStonesActions.LENGTH[1]);
            case 2 -> {
                // Calling summon straight after rest(4) starts the first wave at once, so waves is
                // already 1 before chooseMove could start it.
                rest(4);
                summon(level, target);
            }
            // Summoning and any other action end with a rest of 20.
            default -> rest(20);
        }
    }

    private void summoning(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 8) {
            cry(level);
        }
        // Even ticks from 8 to 22 shimmer, which is eight times per summon.
        if (t >= 8 && t < 24 && t % 2 == 0) {
            crystalShimmer(level, 4);
        }
        if (t == 14) {
            for (int i = 0; i < toSummon; i++) {
                // waves was incremented when this summon started, so from the third wave on, the
                // second guard raised gets 1 instead of 0.
                boolean poise = waves >= 3 && i == 1;
                Vec3 spot = guardSpot(level, target, i, toSummon);
                MotherOfStonesGuardEntity guard = MotherOfStonesGuardEntity.raise(level, this, spot,
                        poise ? 1 : 0);
                // raise may return null; that guard is skipped with no list entry or effects, and
                // the loop goes on with the rest.
                if (guard != null) {
                    guards.add(guard);
                    Vec3 from = crystalsAt();
                    DivineLightEntity.beam(level, from, spot.m_82520_(0, 0.2, 0), QUARTZ, 0.18F, 14);
                    DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 2.2, QUARTZ, 0.25F, 14);
                    level.m_8767_(QUARTZ_DUST, spot.f_82479_, spot.f_82480_ + 0.6, spot.f_82481_, 20, 0.5, 0.5, 0.5, 0);
                }
            }
            this.toSummon = 0;
        }
    }

    /**
     * A spot on the ground 4.5 to 7 blocks from her, toward the target, where a guard fits.
     * Falls back to four blocks ahead if no such spot is found.
     */
    private Vec3 guardSpot(ServerLevel level, @Nullable LivingEntity target, int index, int count) {
        // Only the horizontal offset to the target counts; height differences are dropped by the 0
        // in the middle.
        Vec3 toward = target != null
                ? new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_())
                : facing();
        // A target almost straight above or below gives a near-zero vector, which cannot be
        // normalised, so facing() is used instead.
        toward = toward.m_82556_() < 0.0001 ? facing() : toward.m_82541_();
        // With two or more guards, index 0 aims 35 degrees to one side and every other index 35
        // degrees to the other; a lone guard aims straight. Example: count 3 puts indexes 1 and 2
        // on the same side.
        double spread = count > 1 ? (index == 0 ? -35.0 : 35.0) : 0.0;

        for (int tries = 0; tries < 8; tries++) {
            // Each try adds a random offset of up to 25 degrees either way and picks a distance
            // from 4.5 up to 7.
            double angle = spread + (f_19796_.m_188500_() - 0.5) * 50.0;
            double distance = 4.5 + f_19796_.m_188500_() * 2.5;
            Vec3 at = m_20182_().m_82549_(toward.m_82524_((float) Math.toRadians(angle)).m_82490_(distance));
            Vec3 ground = groundAt(level, at);
            // A ground point is accepted only if the GUARD type's box, placed there, passes the
            // level's m_45772_ check.
            if (ground != null && level.m_45772_(MotherOfStonesRegistry.GUARD.get()
                    .m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_))) {
                return ground;
            }
        }
        // After eight failed tries the spot is four blocks along toward, at her own height, with
        // no ground or space check.
        return m_20182_().m_82549_(toward.m_82490_(4.0));
    }

    /** The highest standing spot in {@code at}'s column, from three blocks above her feet to four below. */
    @Nullable
    private Vec3 groundAt(ServerLevel level, Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Eight heights are checked from the top down, so the first match is the highest. Example:
        // she stands at y 64 on ground whose top block is at 63; dy 3 to 1 find air below, and dy
        // 0 returns y 64.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = level.m_8055_(feet.m_7495_());
            if (!below.m_60812_(level, feet.m_7495_()).m_83281_() && level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                // The returned y is the whole-block height of the feet block, while x and z keep
                // their fractions.
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    /** The summoning cry: sounds, light at her crystals and a message to nearby players. */
    private void cry(ServerLevel level) {
        // Used at tick 30 of the wake-up and at tick 8 of every summoning action.
        Vec3 at = crystalsAt();
        m_5496_(SoundEvents.f_215769_, 1.6F, 1.4F);
        m_5496_(SoundEvents.f_276532_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_144050_, 1.6F, 0.6F);
        DivineLightEntity.burst(level, at, new Vec3(0, 1, 0), 3.0, QUARTZ, 0.2F, 12);
        DivineLightEntity.star(level, at, facing(), 2.4, QUARTZ, 8);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.8, 0.6, 0.8, 0.08);
        tellNearby("message.wukong.mother_of_stones.summons", ChatFormatting.AQUA);
    }

    // --- crystals ---

    private void crystalShimmer(ServerLevel level, int count) {
        Vec3 at = crystalsAt();
        level.m_8767_(QUARTZ_DUST, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.9, 0.5, 0.9, 0);
        // The second particle gets half the count, but at least one; count 3 gives 1.
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, Math.max(1, count / 2), 0.7, 0.4, 0.7, 0.01);
    }

    /** The point on her body where the crystals sit. */
    public Vec3 crystalsAt() {
        return bodyPoint(0, 2.4, 1.0);
    }

    // --- damage & effects ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A hit is swallowed only if she is asleep, the level is not the client one, the damage is
        // not of type DamageTypes.f_268612_, and the source is a living foe.
        if (getAction() == 1 && !m_9236_().f_46443_
                && !source.m_276093_(DamageTypes.f_268612_)
                && source.m_7639_() instanceof LivingEntity attacker && isFoe(attacker)) {
            // a foe's hit while she sleeps wakes her instead of hurting her
            m_6710_(attacker);
            // Returning false afterwards means the waking hit deals no damage; the ServerLevel
            // cast relies on the f_46443_ check above.
            start(2, MotherOfStonesActions.LENGTH[2]);
            ((ServerLevel) m_9236_()).m_8767_(QUARTZ_DUST, m_20185_(), m_20186_() + 2.5, m_20189_(), 30, 1.0, 0.6, 1.0, 0);
            m_5496_(SoundEvents.f_144242_, 2.0F, 0.6F);
            return false;
        }
        // Particles appear only when the normal handling reports a hit, and only on the server.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && m_9236_() instanceof ServerLevel level) {
            // quartz flecks fly when she is hurt
            Vec3 at = m_20182_().m_82520_(0, 1.5, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                    at.f_82479_, at.f_82480_, at.f_82481_, 12, 1.0, 0.6, 1.0, 0.1);
            level.m_8767_(QUARTZ_DUST, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 4, 0.8, 0.4, 0.8, 0);
        }
        return hurt;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // immune to poison and wither
        if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19615_) {
            return false;
        }
        return super.m_7301_(effect);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    // --- death & persistence ---

    @Override
    protected void cleanUp(ServerLevel level) {
        // guards() drops dead entries first; the area search then also finds guards that serve her
        // but are not in the list, such as those from before a reload.
        for (MotherOfStonesGuardEntity g : guards()) {
            g.crumbleAway();
        }
        guards.clear();
        for (MotherOfStonesGuardEntity g : level.m_6443_(MotherOfStonesGuardEntity.class,
                m_20191_().m_82400_(48.0), g -> g.servesMother(this))) {
            g.crumbleAway();
        }
    }

    @Override
    protected void m_6153_() {
        super.m_6153_();
        // Particles only on every third value of f_20919_.
        if (m_9236_() instanceof ServerLevel level && this.f_20919_ % 3 == 0) {
            level.m_8767_(QUARTZ_DUST, m_20185_(), m_20186_() + 2.4, m_20189_(), 6, 1.0, 0.4, 1.0, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 1.6, 0.8, 1.6, 0.1);
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // The bar is hidden again whenever a player is added while she sleeps, and that player
        // gets the dormant message.
        if (isDormant()) {
            this.bossEvent.m_8321_(false); // no boss bar while she sleeps
            player.m_5661_(Component.m_237115_("message.wukong.mother_of_stones.dormant")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Waves", waves);
        // If restYaw was never set, her current yaw is saved so a reload still has a fixed
        // direction.
        tag.m_128350_("RestYaw", Float.isNaN(restYaw) ? m_146908_() : restYaw);
        tag.m_128379_("Asleep", isDormant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.waves = tag.m_128451_("Waves");
        if (tag.m_128441_("RestYaw")) {
            this.restYaw = tag.m_128457_("RestYaw");
        }
        // A sleeping boss restarts sleep from its start; otherwise action 0 is set and the bar
        // shown, so a wake-up or summon in progress at save time is not resumed.
        if (tag.m_128471_("Asleep")) {
            sleep();
        } else {
            setAction(0);
            this.bossEvent.m_8321_(true);
        }
    }

    /**
     * No ambient sound while she sleeps.
     */
    @Override protected SoundEvent m_7515_() { return isDormant() ? null : SoundEvents.f_144243_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144233_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_144050_; }
    @Override public float m_6100_() { return 0.6F + f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 200; }
}

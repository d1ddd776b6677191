/*
 * Runs a short-lived, stationary boss minion almost entirely from its server tick. After spawning
 * it rises over a fixed window, turns toward whatever its boss is targeting and spits venom on a
 * fixed cadence. When its lifetime ends it starts sinking and is removed once the sink finishes.
 * Only erupt sets the boss link, and a snake without a living boss removes itself on its next
 * server tick. The sinking flag and the last-spit tick are synced so the client can compute the
 * same height through risen.
 */
package com.elneren.wukong.boss.guangmou;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Guangmou's rising serpents: a stationary hazard that erupts out of the ground, turns to face the
 * boss's target and spits venom at it, then sinks back after its lifetime. Any hit from outside the
 * boss's side kills it, unless it has already sunk most of the way.
 */
public class GuangmouSnakeEntity extends Monster {

    /**
     * All timings are in ticks. A snake that is never hit starts sinking at tick 240 and is
     * removed at tick 256.
     */
    public static final int RISE_TICKS = 14;
    public static final int SINK_TICKS = 16;
    public static final int LIFE_TICKS = 240;
    /**
     * A spit falls on each tick where (tick - RISE_TICKS) % 34 == 6, that is ticks 20, 54, 88 and
     * so on up to 224, so a snake spits at most seven times.
     */
    public static final int SPIT_EVERY = 34;

    /**
     * Synced so clients also see the sink begin. It starts false.
     */
    private static final EntityDataAccessor<Boolean> DATA_SINKING =
            SynchedEntityData.m_135353_(GuangmouSnakeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the tick of the last spit. It starts at -100, well before any real tick.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAT =
            SynchedEntityData.m_135353_(GuangmouSnakeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Only erupt sets this. The tick removes the snake whenever it is null or fails the boss's
     * liveness check.
     */
    @Nullable
    private GuangmouEntity boss;
    /** UUID of the boss that raised it, checked by {@link #ownedBy}. */
    @Nullable
    private UUID bossId;
    /**
     * A value of -1 means the sink start is not known yet. The server sets it when the lifetime
     * ends, and clients set it when the synced sinking flag arrives.
     */
    private int sinkStart = -1;

    public GuangmouSnakeEntity(EntityType<? extends GuangmouSnakeEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_20242_(true);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Erupt a snake at {@code at}, with a burst of ground particles and a growl at the spot.
     */
    public static GuangmouSnakeEntity erupt(ServerLevel level, GuangmouEntity boss, Vec3 at, float yaw) {
        // Boss, id and enlistment are all set before the snake is added to the level, so its first
        // tick already has a boss.
        GuangmouSnakeEntity snake = new GuangmouSnakeEntity(GuangmouRegistry.SNAKE.get(), level);
        snake.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        snake.m_5616_(yaw);
        snake.m_5618_(yaw);
        snake.boss = boss;
        snake.bossId = boss.m_20148_();
        ChapterBossEntity.enlist(snake, boss);
        level.m_7967_(snake);
        // The ground cracking open: ground-tone burst at the heave point.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 30, 0.5, 0.2, 0.5, 0.15);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144206_,
                snake.m_5720_(), 1.6F, 0.6F);
        return snake;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SINKING, false);
        this.f_19804_.m_135372_(DATA_SPAT, -100);
    }

    @Override
    protected void m_8099_() {
        // No AI goals: facing and spitting are handled in the tick.
    }

    /**
     * Reads synced data, so it gives the same answer on client and server.
     */
    public boolean sinking() {
        return this.f_19804_.m_135370_(DATA_SINKING);
    }

    public int lastSpat() {
        return this.f_19804_.m_135370_(DATA_SPAT);
    }

    /**
     * Compares by UUID. It is false while bossId is null.
     */
    public boolean ownedBy(GuangmouEntity guangmou) {
        return guangmou.m_20148_().equals(this.bossId);
    }

    /**
     * 0 = fully below ground … 1 = fully raised: grows over {@link #RISE_TICKS} from spawn and,
     * once sinking, shrinks over {@link #SINK_TICKS} from {@link #sinkStart}.
     */
    public float risen(float partialTick) {
        // For example, at age 7 the snake is 7/14 = 0.5 risen.
        float age = this.f_19797_ + partialTick;
        float up = Mth.m_14036_(age / RISE_TICKS, 0.0F, 1.0F);
        if (sinking()) {
            // If a client has not yet recorded the start, the current tick is used, so the shrink
            // begins from fully risen.
            int start = sinkStart >= 0 ? sinkStart : this.f_19797_;
            // With the sink starting at 240, at age 248 this gives 1 - 8/16 = 0.5. The min keeps a
            // snake that sinks early from popping above its rise height.
            up = Math.min(up, 1.0F - Mth.m_14036_((age - start) / SINK_TICKS, 0.0F, 1.0F));
        }
        return up;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The sinkStart < 0 guard keeps only the first sinking update, so later updates never move
        // the start.
        if (DATA_SINKING.equals(key) && sinking() && sinkStart < 0) {
            sinkStart = f_19797_;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is reset every tick, so nothing can carry the snake away.
        this.m_20256_(Vec3.f_82478_);
        // Everything below runs on the server only. Clients just run the base tick and read the
        // synced state.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (this.boss == null || !this.boss.m_6084_()) {
            // Boss gone: don't leave the snake behind.
            this.m_146870_();
            return;
        }
        // The !sinking() guard starts the sink only once.
        if (!sinking() && this.f_19797_ >= LIFE_TICKS) {
            this.f_19804_.m_135381_(DATA_SINKING, true);
            this.sinkStart = this.f_19797_;
            this.m_5496_(SoundEvents.f_144206_, 1.2F, 0.7F);
        }
        // While sinking it neither turns nor spits.
        if (sinking()) {
            if (this.f_19797_ - sinkStart >= SINK_TICKS) {
                this.m_146870_();
            }
            return;
        }
        // It aims at the boss's target rather than choosing one of its own.
        LivingEntity foe = this.boss.m_5448_();
        if (foe == null || !foe.m_6084_()) {
            return;
        }
        // Turn to face the foe.
        Vec3 to = foe.m_20182_().m_82546_(this.m_20182_());
        // This turns atan2(z, x) into yaw. A foe due +z gives atan2(1, 0) = 90°, minus 90 gives
        // yaw 0.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        // It turns at most 12 degrees a tick, so a full about-face takes 15 ticks.
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 12.0F));
        // Body and head yaw follow the turned yaw so all three agree.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
        // Spit cadence once it's up.
        int since = this.f_19797_ - RISE_TICKS;
        // The range check compares squared distance against 24 squared, so the snake only spits at
        // foes within 24 blocks.
        if (since >= 6 && since % SPIT_EVERY == 6 && this.m_20280_(foe) < 24.0 * 24.0) {
            this.spit(level, foe);
        }
    }

    private void spit(ServerLevel level, LivingEntity foe) {
        // Stamps the tick first so clients learn when the spit happened.
        this.f_19804_.m_135381_(DATA_SPAT, this.f_19797_);
        // The venom leaves 2 blocks above the feet and 0.8 blocks forward along the current
        // facing.
        Vec3 mouth = this.m_20182_().m_82520_(0, 2.0, 0)
                .m_82549_(Vec3.m_82498_(0, this.m_146908_()).m_82490_(0.8));
        GuangmouSpellEntity.venom(level, this.boss, mouth, foe, 0.35F);
        this.m_5496_(SoundEvents.f_11789_, 1.2F, 0.6F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (ChapterBossEntity.isBossSide(source.m_7639_())) {
            return false; // the boss's side can't hurt it
        }
        // Half-sunk serpents are out of reach.
        if (sinking() && risen(0.0F) < 0.3F) {
            return false;
        }
        // Raising the amount to at least max health plus one makes every accepted hit lethal.
        // Larger amounts pass through unchanged.
        return super.m_6469_(source, Math.max(amount, this.m_21233_() + 1.0F));
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    16, 0.3, 0.6, 0.3, 0.05);
        }
    }

    // No death animation: the body is removed at once.
    @Override
    protected void m_6153_() {
        // Removal runs on the server only, and only while the snake has not already been removed,
        // so it happens once.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public void m_5997_(double x, double y, double z) {
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11789_;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12467_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12468_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }
}

/*
 * Moves a purely visual head entity on the server in one of two ways chosen at spawn: toss sends
 * it up from a point, spinning, and fall drops it from HEIGHT above a point on the sage's body.
 * The mode is synced; the start point and the sage link are kept only on the server, which sets
 * the position every tick. Both modes remove the entity when their timed motion ends, and a
 * falling head is also removed once its sage is missing or dead.
 */
package com.elneren.wukong.boss.yellowwind;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Lingji's head, a visual-only entity with two modes: tossed up from a point,
 * spinning, until it vanishes; or dropping from high above into the sage's hand.
 */
public class LingjiHeadEntity extends Entity {

    public static final int TOSSED = 0;
    public static final int FALLING = 1;

    public static final int TOSS_TICKS = 40;
    public static final double HEIGHT = 22.0;

    /**
     * Synced mode value, either TOSSED or FALLING.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.<Integer>m_135353_(LingjiHeadEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Start point of a toss; fall does not use it.
     */
    private Vec3 from = Vec3.f_82478_;
    @Nullable
    private UUID sageId;
    /**
     * Ticks the fall should take; tick treats values below 1 as 1.
     */
    private int arrival;

    public LingjiHeadEntity(EntityType<? extends LingjiHeadEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity, so only the positions set in tick move the entity.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Tosses the head up from the given point, spinning, until it vanishes. */
    public static void toss(ServerLevel level, Vec3 from) {
        LingjiHeadEntity head = (LingjiHeadEntity) YellowWindRegistry.LINGJI_HEAD.get().m_20615_(level);
        head.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        head.from = from;
        head.f_19804_.m_135381_(DATA_MODE, TOSSED);
        level.m_7967_(head);
    }

    /** Drops the head from high above into the sage's hand, arriving after the given ticks. */
    public static void fall(ServerLevel level, YellowWindSageEntity sage, int ticks) {
        LingjiHeadEntity head = (LingjiHeadEntity) YellowWindRegistry.LINGJI_HEAD.get().m_20615_(level);
        Vec3 hand = arm(sage);
        // It starts HEIGHT above the hand point, facing the sage's way.
        head.m_7678_(hand.f_82479_, hand.f_82480_ + HEIGHT, hand.f_82481_, sage.m_146908_(), 0.0F);
        head.sageId = sage.m_20148_();
        head.arrival = ticks;
        head.f_19804_.m_135381_(DATA_MODE, FALLING);
        level.m_7967_(head);
    }

    /** The point on the sage's body where the head settles. */
    private static Vec3 arm(YellowWindSageEntity sage) {
        // The same offsets are used at spawn and on every tick, so the landing point follows the
        // sage as it moves.
        return sage.bodyPoint(1.3, 2.2, 0.9);
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients stop here; only the server moves the head.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        if (mode() == TOSSED) {
            // Height is HEIGHT × (0.7t + 0.3t²): at tick 20, t is 0.5 and the head is 22 × 0.425 =
            // 9.35 above its start; at tick 40 it is a full 22 above.
            double t = Math.min(1.0, this.f_19797_ / (double) TOSS_TICKS);
            // Rises to HEIGHT over the toss, speeding up slightly.
            Vec3 pos = from.m_82520_(0, HEIGHT * (t * 0.7 + t * t * 0.3), 0);
            this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Turns 14 degrees per tick, 560 degrees over the 40-tick toss.
            this.m_146922_(this.m_146908_() + 14.0F);
            if (this.f_19797_ % 2 == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                        Blocks.f_49992_.m_49966_()), this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 4, 0.4, 0.4, 0.4, 0.0);
            }
            if (this.f_19797_ >= TOSS_TICKS) {
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 20, 0.8, 0.8, 0.8, 0.05);
                this.m_146870_();
            }
            return;
        }

        // A missing or dead sage removes the head, since it has nowhere to land.
        Entity entity = sageId == null ? null : level.m_8791_(sageId);
        if (!(entity instanceof YellowWindSageEntity sage) || !sage.m_6084_()) {
            this.m_146870_();
            return;
        }
        Vec3 hand = arm(sage);
        // With arrival 20, tick 9 gives t = 0.5, so the head is 22 × 0.75 = 16.5 above the hand;
        // an arrival of 0 or less acts as 1, so t reaches 1 on the first tick and the head is
        // removed right away.
        double t = Math.min(1.0, (this.f_19797_ + 1.0) / Math.max(1, arrival));
        // Slow at first, speeding up as it comes down to the hand.
        Vec3 pos = hand.m_82520_(0, HEIGHT * (1 - t * t), 0);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Spins down until it faces the sage's way on arrival.
        this.m_146922_(sage.m_146908_() + (float) ((1 - t) * 540.0));

        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                    Blocks.f_49992_.m_49966_()), this.m_20185_(), this.m_20186_() + 0.5,
                    this.m_20189_(), 4, 0.4, 0.4, 0.4, 0.0);
        }
        // At t 1 the head sits at the hand and is removed after a final burst.
        if (t >= 1.0) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), 12, 0.5, 0.5, 0.5, 0.03);
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        // New heads default to the toss mode; toss and fall both set the mode before the entity is
        // added.
        this.f_19804_.m_135372_(DATA_MODE, TOSSED);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        // Not pickable, so it cannot be targeted or hit directly.
        return false;
    }
}

/*
 * Runs the stones the boss raises: spikes that burst up under foes and a slab that flips over and
 * lands. The spike and slab factories go through make, which snaps the stone to the floor with
 * groundAt and binds it to its boss, then store mode, delay, height and heading in synced data for
 * the client. The client only animates, using age, spikeUp and slabPose with the same tick
 * constants. The server counts its own age, removes the stone once its boss is dead or gone,
 * strikes foes on one fixed tick and removes the stone when its run ends. Spikes from one group
 * share a set of struck UUIDs, so each foe is hit once per group.
 */
package com.elneren.wukong.boss.langbawbaw;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The stones Lang-Baw-Baw raises from the ground: spike stones that come up under
 * its foes, and a slab it tears up and flips over. Each stone comes up after a
 * windup, strikes the boss's foes it catches (a spike group strikes each foe only
 * once), and sinks away a moment after. It vanishes as soon as its boss is gone.
 */
public class LangBawBawRockEntity extends Entity {

    /** The kind of stone. */
    public static final int SPIKE = 0;
    /**
     * Stored in DATA_MODE; tick runs the slab path for any mode other than SPIKE.
     */
    public static final int SLAB = 1;

    // Spike windup and run, in ticks.
    public static final int SPIKE_RISE = 3;
    /**
     * A spike lives delay + 3 + 40 + 10 ticks; with delay 6 it is removed once age passes 59.
     */
    public static final int SPIKE_STAND = 40;
    public static final int SPIKE_SINK = 10;

    // Slab: the earth giving way, the flip, the lie of the land.
    public static final int SLAB_TEAR = 6;
    /**
     * The slab strikes on tick SLAB_FLIP, starts sinking at SLAB_LIE and is removed once age
     * passes SLAB_LIE + 10, which is 56.
     */
    public static final int SLAB_FLIP = 16;
    public static final int SLAB_LIE = 46;

    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(
            LangBawBawRockEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY = SynchedEntityData.m_135353_(
            LangBawBawRockEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Spikes keep their height here; slabs reuse it for their reach.
     */
    private static final EntityDataAccessor<Float> DATA_HEIGHT = SynchedEntityData.m_135353_(
            LangBawBawRockEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEADING = SynchedEntityData.m_135353_(
            LangBawBawRockEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Set only in make and never saved, so a stone loaded from disk has no boss and removes itself
     * on its first server tick.
     */
    @Nullable
    private LangBawBawEntity boss;
    /**
     * Server-side counter, raised only after the boss check; the client goes by a different
     * counter in age(partialTick).
     */
    private int age;
    /**
     * spike replaces this with the caller's set, so every spike in a group shares it; slabs never
     * read it.
     */
    private Set<UUID> struck = new HashSet<>();

    public LangBawBawRockEntity(EntityType<? extends LangBawBawRockEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Probes from 1.5 above the target so a floor slightly above the target's feet is still found.
     * The stone gets a random yaw but is not added to the level here; spike and slab do that after
     * setting their own data.
     */
    @Nullable
    private static LangBawBawRockEntity make(ServerLevel level, LangBawBawEntity boss,
                                             Vec3 at, int mode) {
        // Snap to the floor under there; with no floor close below, or a wall in
        // the way, no stone is made.
        Vec3 ground = groundAt(level, at.m_82520_(0.0D, 1.5D, 0.0D));
        // No solid block within eight blocks below the probe, or the probe point itself sits
        // inside a solid block.
        if (ground == null) {
            return null;
        }
        LangBawBawRockEntity rock = LangBawBawRegistry.ROCK.get().m_20615_(level);
        if (rock == null) {
            return null;
        }
        rock.boss = boss;
        rock.f_19804_.m_135381_(DATA_MODE, mode);
        rock.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        ChapterBossEntity.enlist(rock, boss);
        return rock;
    }

    /** Raises one spike stone that comes up under the feet at {@code at}. */
    @Nullable
    public static LangBawBawRockEntity spike(ServerLevel level, LangBawBawEntity boss, Vec3 at,
                                             int delay, float height, Set<UUID> group) {
        LangBawBawRockEntity rock = make(level, boss, at, SPIKE);
        if (rock == null) {
            return null;
        }
        // Clamped to at least 1 because age is raised to 1 before the first spikeTick, so a delay
        // of 0 would never match the strike tick.
        rock.f_19804_.m_135381_(DATA_DELAY, Math.max(1, delay));
        rock.f_19804_.m_135381_(DATA_HEIGHT, height);
        rock.struck = group;
        level.m_7967_(rock);
        return rock;
    }

    /**
     * Tears up a slab at {@code at} that flips over and lands {@code reach} blocks
     * along {@code yaw}, striking whoever is where it lands.
     */
    @Nullable
    public static LangBawBawRockEntity slab(ServerLevel level, LangBawBawEntity boss, Vec3 at,
                                            float yaw, float reach) {
        LangBawBawRockEntity rock = make(level, boss, at, SLAB);
        if (rock == null) {
            return null;
        }
        // The slab stores its heading, and in DATA_HEIGHT its reach.
        rock.f_19804_.m_135381_(DATA_HEADING, yaw);
        rock.f_19804_.m_135381_(DATA_HEIGHT, reach);
        level.m_7967_(rock);
        return rock;
    }

    /** The ground top at {@code from}'s column, or null if there is nothing to stand on. */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 from) {
        // Steps down at most eight blocks from the block holding from and stops at the first block
        // with a non-empty shape. Its top is the block's y plus the shape's top. From y 65.5 over
        // air at 65 and a full block at 64, the top is 65.0 and is returned. If block 65 were
        // full, the top 66 lies above 65.51, so the result is null.
        BlockPos.MutableBlockPos pos = BlockPos.m_274446_(from).m_122032_();
        for (int i = 0; i < 8; i++) {
            BlockState state = level.m_8055_(pos);
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_()) {
                double top = pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                if (top > from.f_82480_ + 0.01) {
                    return null;
                }
                return new Vec3(from.f_82479_, top, from.f_82481_);
            }
            pos.m_122184_(0, -1, 0);
        }
        return null;
    }

    public boolean ownedBy(LangBawBawEntity of) {
        return this.boss == of;
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public int delay() {
        return this.f_19804_.m_135370_(DATA_DELAY);
    }

    public float height() {
        return this.f_19804_.m_135370_(DATA_HEIGHT);
    }

    public float heading() {
        return this.f_19804_.m_135370_(DATA_HEADING);
    }

    /**
     * Adds the partial tick so the renderer's pose moves smoothly between ticks.
     */
    public float age(float partialTick) {
        return this.m_9236_().f_46443_ ? this.f_19797_ + partialTick : this.age + partialTick;
    }

    /** Spike stone rise-and-sink: 0 under the earth, 1 standing. */
    public static float spikeUp(float age, int delay) {
        if (age < delay) {
            return 0.0F;
        }
        float up = Mth.m_14036_((age - delay) / SPIKE_RISE, 0.0F, 1.0F);
        float down = Mth.m_14036_((age - delay - SPIKE_RISE - SPIKE_STAND) / SPIKE_SINK, 0.0F,
                1.0F);
        return up * (1.0F - down);
    }

    /**
     * Slab pose: { axial tilt, end-over-end flip in degrees, distance along
     * heading }.
     */
    public static float[] slabPose(float age, float reach) {
        if (age < SLAB_TEAR) {
            float f = age / SLAB_TEAR;
            return new float[]{0.4F * f, 35.0F * f, 0.0F};
        }
        if (age < SLAB_FLIP) {
            float f = (age - SLAB_TEAR) / (SLAB_FLIP - (float) SLAB_TEAR);
            float g = f * f;
            return new float[]{0.4F + 2.2F * (float) Math.sin(Math.PI * f), 35.0F + 145.0F * g
                    , reach * g};
        }
        // The divisor works out to 10, the span from SLAB_LIE to removal.
        float sink = Mth.m_14036_((age - SLAB_LIE) / (SLAB_LIE + 10 - (float) SLAB_LIE),
                0.0F, 1.0F);
        return new float[]{-0.6F * sink, 180.0F, reach};
    }

    @Override
    protected void m_8097_() {
        // Defaults until spike or slab overwrite them.
        this.f_19804_.m_135372_(DATA_MODE, SPIKE);
        this.f_19804_.m_135372_(DATA_DELAY, 6);
        this.f_19804_.m_135372_(DATA_HEIGHT, 2.0F);
        this.f_19804_.m_135372_(DATA_HEADING, 0.0F);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Compares the squared distance against 96 squared.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < 96.0D * 96.0D;
    }

    /**
     * The client only makes effects and returns; all striking and removal happen on the server.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // A spike stone kicks up grit before it rises.
            if (mode() == SPIKE && this.f_19797_ < delay() && this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_,
                                groundBlock()), this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D)
                                * 1.2D, this.m_20186_() + 0.1D, this.m_20189_()
                                + (this.f_19796_.m_188500_() - 0.5D) * 1.2D, 0.0D, 0.1D, 0.0D);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        // Checked before age is raised, so a stone outliving its boss never strikes.
        if (this.boss == null || !this.boss.m_6084_() || this.boss.m_213877_()) {
            this.m_146870_();
            return;
        }
        this.age++;

        if (mode() == SPIKE) {
            spikeTick(level);
        } else {
            slabTick(level);
        }
    }

    /**
     * Reads the block half a block below; over air it falls back to one fixed block's default
     * state, so the particles always have a block.
     */
    private BlockState groundBlock() {
        BlockState state = this.m_9236_().m_8055_(BlockPos.m_274561_(this.m_20185_(),
                this.m_20186_() - 0.5D, this.m_20189_()));
        return state.m_60795_() ? Blocks.f_50069_.m_49966_() : state;
    }

    private void spikeTick(ServerLevel level) {
        int delay = delay();
        // Strikes on a single tick, when the spike breaks the surface; with delay 6 that is the
        // sixth server tick.
        if (this.age == delay && this.boss != null) {
            float height = height();
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12442_, SoundSource.HOSTILE, 1.4F,
                    0.5F + this.f_19796_.m_188501_() * 0.3F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock()),
                    this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 20, 0.5D, 0.4D,
                    0.5D, 0.2D);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3D,
                    this.m_20189_(), 4, 0.4D, 0.2D, 0.4D, 0.02D);
            // Strike each foe inside the spike's column, once per spike group.
            double radius = 0.75D + height * 0.08D;
            List<LivingEntity> victims = level.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(radius + 0.6D, height,
                            radius + 0.6D), this.boss::isFoe);
            for (LivingEntity victim : victims) {
                double r = radius + victim.m_20205_() * 0.5D;
                // Measured at the victim's own y, so only horizontal distance counts. The victim
                // is skipped if its feet are above the spike's tip or its head is more than half a
                // block below the base.
                if (victim.m_20275_(this.m_20185_(), victim.m_20186_(), this.m_20189_()) > r * r
                        || victim.m_20186_() > this.m_20186_() + height
                        || victim.m_20186_() + victim.m_20206_() < this.m_20186_() - 0.5D) {
                    continue;
                }
                // add returns false for a UUID a sibling spike already added, so the foe is not
                // hit twice.
                if (this.struck.add(victim.m_20148_())) {
                    // The push direction runs from the spike to the victim.
                    this.boss.rockHit(victim, 0.9F, victim.m_20182_().m_82546_(this.m_20182_()),
                            0.5D, 0.3D);
                }
            }
        }
        if (this.age > delay + SPIKE_RISE + SPIKE_STAND + SPIKE_SINK) {
            this.m_146870_();
        }
    }

    private void slabTick(ServerLevel level) {
        // Strikes on the tick slabPose finishes its flip, at reach blocks along the heading, so
        // the hit matches where the slab is drawn landing.
        if (this.age == SLAB_FLIP && this.boss != null) {
            Vec3 dir = Vec3.m_82498_(0.0F, heading());
            Vec3 at = this.m_20182_().m_82549_(dir.m_82490_(height()));
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4F, 0.6F);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12442_, SoundSource.HOSTILE, 2.5F, 0.4F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock()),
                    at.f_82479_, at.f_82480_ + 0.4D, at.f_82481_, 60, 1.4D, 0.4D, 1.4D, 0.25D);
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                    20, 1.5D, 0.3D, 1.5D, 0.05D);
            // No struck set is needed, because this branch runs on one tick only; each foe within
            // 2 blocks across and 2.5 up or down of the landing point is hit once.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82377_(2.0D, 2.5D, 2.0D), this.boss::isFoe)) {
                this.boss.rockHit(victim, 1.2F, dir, 1.4D, 0.4D);
            }
        }
        // Removed when the sinking pose reaches its end.
        if (this.age > SLAB_LIE + 10) {
            this.m_146870_();
        }
    }

    /**
     * Nothing is loaded or saved; a reloaded stone has no boss and removes itself.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

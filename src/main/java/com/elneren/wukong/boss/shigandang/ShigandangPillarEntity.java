/*
 * Spawns and runs the boss's ground columns: raise creates one, sets its kind, owner and damage,
 * and breaks the ground with particles and sound. Each server tick first checks the owner, strikes
 * foes inside the column once at tick 2, then moves the life cycle on: a spike starts sinking and
 * is discarded ten ticks later, while a pillar crumbles once its life runs out. Glow and sink
 * start ticks are synced entity data, so clients work out the risen height, glow level and glow
 * sparks from them and the tick count. explode ends a column early with a wider, stronger blast.
 */
package com.elneren.wukong.boss.shigandang;

import com.elneren.wukong.entity.DivineLightEntity;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ground attacks Shigandang raises out of the earth. Each one strikes whatever stands in it
 * shortly after rising.
 * <ul>
 *   <li>{@link #PILLAR} — a stone post that becomes solid once risen, stands for
 *       {@value #PILLAR_LIFE} ticks and then crumbles, unless it is detonated earlier.</li>
 *   <li>{@link #SPIKE} — a needle. Rises, stands {@link #SPIKE_STANDS} ticks, then sinks back
 *       into the earth.</li>
 * </ul>
 */
public class ShigandangPillarEntity extends Entity {

    /**
     * Kind codes stored in DATA_KIND; the dimensions give the pillar size to every value but
     * SPIKE, while solidity and the age limit apply only to PILLAR.
     */
    public static final int PILLAR = 0;
    public static final int SPIKE = 1;

    /**
     * Drives both the eased rise in risen and the tick from which a pillar becomes solid.
     */
    public static final int RISE_TICKS = 5;
    /**
     * A spike starts sinking on the first tick past this, tick 35, and with SINK_TICKS is
     * discarded at tick 45.
     */
    private static final int SPIKE_STANDS = 34;
    private static final int SINK_TICKS = 10;
    /**
     * Checked with >, so a pillar that is never detonated crumbles on tick 301.
     */
    private static final int PILLAR_LIFE = 300;
    /**
     * Horizontal reach of explode, measured from the pillar's axis and widened by half of each
     * victim's width.
     */
    public static final double BLAST_RADIUS = 2.4;

    /**
     * Synced so clients can size the entity by its kind; defaults to PILLAR.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(ShigandangPillarEntity.class, EntityDataSerializers.f_135028_);
    /** Tick count at which the pillar started glowing, or -1 while inert. */
    private static final EntityDataAccessor<Integer> DATA_GLOW_AT =
            SynchedEntityData.m_135353_(ShigandangPillarEntity.class, EntityDataSerializers.f_135028_);
    /** Tick count at which the spike started to sink, or -1 while it still stands. */
    private static final EntityDataAccessor<Integer> DATA_SINK_AT =
            SynchedEntityData.m_135353_(ShigandangPillarEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Kept beside the owner reference so owner() can look the boss up again by UUID once the
     * reference is dropped.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private ShigandangEntity owner;
    private float damage;
    /**
     * Keeps the column to a single strike; it is neither synced nor saved.
     */
    private boolean struck;

    public ShigandangPillarEntity(EntityType<? extends ShigandangPillarEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    /**
     * Raise one pillar or spike at {@code at}, charged with the given damage, and break the
     * ground there with particles and sound.
     */
    @Nullable
    public static ShigandangPillarEntity raise(ServerLevel level, ShigandangEntity owner, Vec3 at,
                                               int kind, float damage, float yawDegrees) {
        ShigandangPillarEntity pillar = ShigandangRegistry.PILLAR.get().m_20615_(level);
        if (pillar == null) return null;
        // Kind must be set before the dimensions are refreshed, or the server would keep the
        // registered 1.4 by 3.0 box for a spike.
        pillar.f_19804_.m_135381_(DATA_KIND, kind);
        pillar.m_6210_();
        pillar.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yawDegrees, 0.0F);
        // Owner and damage are set before the entity joins the level, so its first tick already
        // has them.
        pillar.owner = owner;
        pillar.ownerId = owner.m_20148_();
        pillar.damage = damage;
        level.m_7967_(pillar);

        // Break the ground where it stands.
        BlockState ground = ShigandangPillarEntity.groundBlock(level, at);
        // Pillars throw larger, wider bursts than spikes: 40 block-crack particles spread 0.8
        // against 18 spread 0.4.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                kind == PILLAR ? 40 : 18, kind == PILLAR ? 0.8 : 0.4, 0.3,
                kind == PILLAR ? 0.8 : 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                kind == PILLAR ? 8 : 3, 0.6, 0.2, 0.6, 0.03);
        // Pillars sound louder and deeper, volume 1.6 at pitch 0.5 against 1.0 at 0.8, with a
        // second sound on top.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144108_,
                owner.m_5720_(), kind == PILLAR ? 1.6F : 1.0F,
                kind == PILLAR ? 0.5F : 0.8F);
        if (kind == PILLAR) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_12361_, owner.m_5720_(), 1.2F, 0.5F);
        }
        return pillar;
    }

    /**
     * The block just below {@code at}, falling back to stone where there is only air, so the
     * particles always have a texture.
     */
    static BlockState groundBlock(Level level, Vec3 at) {
        // Samples half a block below the point, so a position on a block's top surface reads that
        // block.
        BlockState ground = level.m_8055_(
                BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        return ground.m_60795_() ? Blocks.f_50069_.m_49966_() : ground;
    }

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    /** Start the detonation tell. */
    public void glow() {
        // Only the first call records a start tick, so later calls do not restart the glow ramp.
        if (f_19804_.m_135370_(DATA_GLOW_AT) < 0) {
            f_19804_.m_135381_(DATA_GLOW_AT, f_19797_);
        }
    }

    /** 0 = dull stone, 1 = fully glowing. */
    public float glowAmount(float partialTick) {
        // Ramps linearly to full over 14 ticks and is scaled by a flicker between 0.7 and 1.0;
        // seven ticks after glow() it is 0.5 times the flicker.
        int at = f_19804_.m_135370_(DATA_GLOW_AT);
        if (at < 0) return 0.0F;
        float age = (f_19797_ - at) + partialTick;
        float flicker = 0.85F + 0.15F * Mth.m_14031_((f_19797_ + partialTick) * 1.7F);
        return Mth.m_14036_(age / 14.0F, 0.0F, 1.0F) * flicker;
    }

    /** How far up the column stands, 0 (buried) to 1 (full height). */
    public float risen(float partialTick) {
        // Linear progress over RISE_TICKS, clamped, then eased out: at tick 2 the linear 0.4
        // becomes 1 - 0.6 * 0.6 = 0.64.
        float rise = Mth.m_14036_((f_19797_ + partialTick) / RISE_TICKS, 0.0F, 1.0F);
        rise = 1.0F - (1.0F - rise) * (1.0F - rise);
        int sink = f_19804_.m_135370_(DATA_SINK_AT);
        // Once sinking, the height shrinks linearly over SINK_TICKS, reaching half of it five
        // ticks after the sink tick.
        if (sink >= 0) {
            rise *= 1.0F - Mth.m_14036_((f_19797_ - sink + partialTick) / SINK_TICKS, 0.0F, 1.0F);
        }
        return rise;
    }

    @Nullable
    private ShigandangEntity owner() {
        // Drops a removed owner, then on the server resolves the UUID again; the result is null
        // when no ShigandangEntity with that UUID is in the level.
        if (owner != null && owner.m_213877_()) owner = null;
        if (owner == null && ownerId != null
                && m_9236_() instanceof ServerLevel level
                && level.m_8791_(ownerId) instanceof ShigandangEntity boss) {
            owner = boss;
        }
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client side only spawns sparks, on about one tick in three while glowing, scattered
        // over the column's width and height; all game logic below runs on the server.
        if (!(m_9236_() instanceof ServerLevel level)) {
            if (f_19804_.m_135370_(DATA_GLOW_AT) >= 0 && f_19796_.m_188503_(3) == 0) {
                m_9236_().m_7106_(ParticleTypes.f_175834_,
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * m_20205_(),
                        m_20186_() + f_19796_.m_188500_() * m_20206_(),
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * m_20205_(),
                        0.0, 0.02, 0.0);
            }
            return;
        }
        ShigandangEntity boss = owner();
        // The owner supplies the foe filter and the damage source, so a column without a live
        // owner cannot strike and crumbles instead.
        if (boss == null || !boss.m_6084_()) {
            // The owner is gone or dead: the pillar crumbles.
            crumble(level);
            return;
        }

        // The strike waits until tick 2, when risen is already 0.64, and the struck flag limits
        // each column to one strike.
        if (!struck && f_19797_ >= 2) {
            struck = true;
            // Hit what stands in the column, slightly widened and reaching a little above it.
            AABB box = m_20191_().m_82377_(0.3, 0.0, 0.3).m_82363_(0.0, 0.5, 0.0);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, boss::isFoe)) {
                boss.readyFor(victim);
                // Only a hit that lands launches the victim: horizontal speed drops to 30 percent
                // and vertical speed is set to 0.7 for a pillar or 0.6 for a spike; the flag sends
                // the new velocity to the client.
                if (victim.m_6469_(boss.blowSource(), damage)) {
                    victim.m_20334_(victim.m_20184_().f_82479_ * 0.3,
                            kind() == PILLAR ? 0.7 : 0.6,
                            victim.m_20184_().f_82481_ * 0.3);
                    victim.f_19864_ = true;
                }
            }
        }

        int sink = f_19804_.m_135370_(DATA_SINK_AT);
        // Only one branch runs per tick; the sink tick is set only for spikes, so the second
        // branch discards only spikes and the third crumbles only pillars.
        if (kind() == SPIKE && sink < 0 && f_19797_ > SPIKE_STANDS) {
            f_19804_.m_135381_(DATA_SINK_AT, f_19797_);
        } else if (sink >= 0 && f_19797_ - sink >= SINK_TICKS) {
            m_146870_();
        } else if (kind() == PILLAR && f_19797_ > PILLAR_LIFE) {
            crumble(level);
        }
    }

    /**
     * Detonate the pillar: damages and knocks back foes within {@link #BLAST_RADIUS}, then
     * removes it.
     */
    public void explode() {
        // Does nothing on the client or once removed, so a second call on the same column has no
        // effect.
        if (!(m_9236_() instanceof ServerLevel level) || m_213877_()) return;
        // When owner() returns null no one is hurt, but the effects still play and the column is
        // still removed.
        ShigandangEntity boss = owner();
        Vec3 center = m_20182_().m_82520_(0.0, 1.2, 0.0);
        if (boss != null) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(BLAST_RADIUS, 1.0, BLAST_RADIUS), boss::isFoe)) {
                // Distance is horizontal only, since the victim's own height is used; with
                // BLAST_RADIUS 2.4 a victim 0.6 wide is hit up to 2.7 from the axis.
                double distance = Math.sqrt(victim.m_20275_(m_20185_(), victim.m_20186_(), m_20189_()));
                if (distance <= BLAST_RADIUS + victim.m_20205_() * 0.5) {
                    boss.readyFor(victim);
                    if (victim.m_6469_(boss.blowSource(), damage * 1.5F)) {
                        // The negated outward direction pushes the victim away from the pillar; a
                        // victim standing on the axis gets no horizontal push, only the 0.4 upward
                        // boost.
                        Vec3 away = new Vec3(victim.m_20185_() - m_20185_(), 0.0,
                                victim.m_20189_() - m_20189_());
                        if (away.m_82556_() > 1.0e-4) {
                            away = away.m_82541_();
                            victim.m_147240_(1.0, -away.f_82479_, -away.f_82481_);
                        }
                        victim.m_20256_(victim.m_20184_().m_82520_(0.0, 0.4, 0.0));
                        victim.f_19864_ = true;
                    }
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                2, 0.4, 0.6, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                24, 0.6, 1.0, 0.6, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_, center.f_82481_,
                8, 0.5, 0.8, 0.5, 0.0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                center.f_82479_, center.f_82480_, center.f_82481_,
                60, 0.7, 1.2, 0.7, 0.4);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_,
                8, 0.6, 0.8, 0.6, 0.04);
        // Cosmetic burst of light rising from the base.
        DivineLightEntity.burst(level, m_20182_().m_82520_(0.0, 0.3, 0.0),
                new Vec3(0.0, 1.0, 0.0), 3.0, 0xFF8A2A, 0.4F, 9);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, m_5720_(), 1.4F, 0.8F + f_19796_.m_188501_() * 0.2F);
        m_146870_();
    }

    /**
     * Removes the column with block-crack particles scaled to its size, dealing no damage.
     */
    private void crumble(ServerLevel level) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                m_20185_(), m_20186_() + m_20206_() * 0.5, m_20189_(),
                30, m_20205_() * 0.4, m_20206_() * 0.4, m_20205_() * 0.4, 0.1);
        m_146870_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // A spike gets a 0.8 by 1.9 box; every other kind keeps the registered pillar size.
        return kind() == SPIKE
                ? EntityDimensions.m_20395_(0.8F, 1.9F)
                : EntityDimensions.m_20395_(1.4F, 3.0F);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Clients receive the kind after the entity exists, so its box is refreshed when the value
        // arrives.
        if (DATA_KIND.equals(key)) {
            m_6210_();
        }
    }

    /** Only a pillar is solid, and only once it has fully risen. */
    @Override
    public boolean m_5829_() {
        // Spikes and pillars still rising are never solid.
        return kind() == PILLAR && f_19797_ >= RISE_TICKS;
    }

    @Override
    protected void m_8097_() {
        // Glow and sink start at -1, meaning not started; any value of zero or more is a tick
        // count.
        f_19804_.m_135372_(DATA_KIND, 0);
        f_19804_.m_135372_(DATA_GLOW_AT, -1);
        f_19804_.m_135372_(DATA_SINK_AT, -1);
    }

    /**
     * Nothing is written or read, so owner, damage and strike state are not kept in saved data.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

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
}

/*
 * A rock is set up once through tearUp and then moved only on the server, one step per tick,
 * through three phases. It eases up out of the ground for RISE_TICKS ticks, hangs with a small
 * tremble until age reaches fallAt, then falls faster each tick until it would pass groundY. At
 * that point land reports the spot to the owner, plays particles and a sound, and calls m_146870_.
 * The block and size are synched data that both sides read through block() and size(). The two
 * CompoundTag overrides write and read nothing, so owner is null after loading and the rock then
 * ends on its next server tick.
 */
package com.elneren.wukong.boss.jinchi;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A rock the Elder Jinchi tears up out of the ground: a lump of the block
 * under it rises out of the floor, hangs in the air a while, then drops.
 * When it lands, its owner is told where, so he can strike around the spot.
 */
public class JinchiRockEntity extends Entity {

    /**
     * The block state is stored as the int from Block.m_49956_, and block() turns it back into a
     * state.
     */
    private static final EntityDataAccessor<Integer> DATA_BLOCK =
            SynchedEntityData.m_135353_(JinchiRockEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(JinchiRockEntity.class, EntityDataSerializers.f_135029_);

    /**
     * With 8 ticks, the rise progress p grows by 1/8 each tick.
     */
    private static final int RISE_TICKS = 8;

    @Nullable
    private ElderJinchiEntity owner;
    /**
     * This is the y of the tear-up point. The rock starts 0.4 below it and lands once its next y
     * would be at or below it.
     */
    private double groundY;
    private double hangHeight;
    /**
     * This is the age at which the fall starts. tearUp makes it at least 10, so the rock hangs at
     * least during age 9.
     */
    private int fallAt;
    private int age;
    /**
     * Starts at 0 and grows by 0.09 on each falling tick, so the first three drops are 0.09, 0.18
     * and 0.27 (0.54 in all).
     */
    private double fallSpeed;

    public JinchiRockEntity(EntityType<? extends JinchiRockEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void tearUp(ServerLevel level, ElderJinchiEntity owner, Vec3 at,
                              BlockState ground, float size, double hangHeight, int fallAt) {
        // If the entity can't be created, the method returns and nothing is spawned.
        JinchiRockEntity rock = JinchiRegistry.ROCK.get().m_20615_(level);
        if (rock == null) return;
        // When m_60795_ is true or the block doesn't render as MODEL, the synched block becomes
        // the default state of Blocks.f_50652_.
        if (ground.m_60795_() || ground.m_60799_() != RenderShape.MODEL) {
            ground = Blocks.f_50652_.m_49966_();
        }
        rock.owner = owner;
        rock.groundY = at.f_82480_;
        rock.hangHeight = hangHeight;
        rock.fallAt = Math.max(10, fallAt);
        rock.f_19804_.m_135381_(DATA_BLOCK, Block.m_49956_(ground));
        rock.f_19804_.m_135381_(DATA_SIZE, size);
        // The rock starts 0.4 below the spot, which is where the rise formula puts it at p = 0.
        // Its yaw is random, from 0 to 360.
        rock.m_7678_(at.f_82479_, at.f_82480_ - 0.4, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(rock);
    }

    public BlockState block() {
        return Block.m_49803_(this.f_19804_.m_135370_(DATA_BLOCK));
    }

    public float size() {
        return this.f_19804_.m_135370_(DATA_SIZE);
    }

    public boolean ownedBy(ElderJinchiEntity boss) {
        return owner == boss;
    }

    @Override
    protected void m_8097_() {
        // These are placeholders that tearUp overwrites.
        this.f_19804_.m_135372_(DATA_BLOCK, Block.m_49956_(Blocks.f_50652_.m_49966_()));
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        age++;
        // The 200-tick cap ends a rock without landing. For example, with fallAt 250 the rock is
        // still hanging at age 201.
        if (owner == null || !owner.m_6084_() || age > 200) {
            m_146870_();
            return;
        }
        double y;
        if (age <= RISE_TICKS) {
            double p = age / (double) RISE_TICKS;
            // Ease-out: at age 4, p = 0.5 becomes 0.75, and at age 8 the rock reaches groundY +
            // hangHeight.
            p = 1 - (1 - p) * (1 - p);                // ease out of the ground
            y = groundY - 0.4 + (hangHeight + 0.4) * p;
        } else if (age < fallAt) {
            y = groundY + hangHeight + Math.sin((age + m_19879_()) * 0.25) * 0.08; // hang, trembling
        } else {
            fallSpeed += 0.09;
            // The fall works from the current y, so it continues on from wherever the tremble left
            // the rock.
            y = m_20186_() - fallSpeed;
            if (y <= groundY) {
                // The rock lands at groundY rather than at y, and the return skips the position
                // update below.
                land(level);
                return;
            }
        }
        m_6034_(m_20185_(), y, m_20189_());
    }

    private void land(ServerLevel level) {
        Vec3 at = new Vec3(m_20185_(), groundY, m_20189_());
        // The strike radius grows with size: size 2 gives 1.2 + 0.6 = 1.8.
        if (owner != null) owner.rockLands(at, 1.2 + size() * 0.3);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, block()),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 26, 0.5, 0.3, 0.5, 0.15);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 6, 0.4, 0.1, 0.4, 0.04);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12442_,
                SoundSource.HOSTILE, 1.2F, 0.6F);
        m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with a squared value, giving a 96-block range.
        return distance < 96.0 * 96.0;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Reads the block half a block below at. A spot at y = 64.0 reads the block whose y is 63.
     */
    public static BlockState groundBlock(Level level, Vec3 at) {
        return level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
    }
}

package com.elneren.wukong.boss.monkfromthesea;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An ice lump held by, or thrown by, the Monk from the Sea. Two kinds:
 * <ul>
 *   <li>{@link #CHUNK} — a chunk of ice he lifts over his head and hurls; it bursts where it lands.</li>
 *   <li>{@link #SNOWBALL} — a ball of snow he flings at you: arcing along the baked velocity,
 *       breaking on the first block or body and chilling whoever it hits.</li>
 * </ul>
 */
public class MonkFromTheSeaIceEntity extends Entity {

    /**
     * Kind values are synced to clients. Clients use them to tell a snowball from a chunk.
     */
    public static final int CHUNK = 0;
    public static final int SNOWBALL = 1;

    /**
     * Gravity is taken off the velocity once per flying tick. The same value lifts the arc in
     * hurl() and snowball(), so the two must stay equal.
     */
    private static final double GRAVITY_CHUNK = 0.05D;
    private static final double GRAVITY_SNOW = 0.02D;

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(MonkFromTheSeaIceEntity.class, EntityDataSerializers.f_135028_);
    /** While true the chunk rides along at the Monk's hand instead of flying. */
    private static final EntityDataAccessor<Boolean> DATA_HELD =
            SynchedEntityData.m_135353_(MonkFromTheSeaIceEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private MonkFromTheSeaEntity owner;
    /** The living thing a snowball is aimed at, or null. */
    @Nullable
    private LivingEntity mark;
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;
    private int flying;

    public MonkFromTheSeaIceEntity(EntityType<? extends MonkFromTheSeaIceEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** A chunk of ice, held out ahead of him. */
    public static MonkFromTheSeaIceEntity hold(ServerLevel level, MonkFromTheSeaEntity owner) {
        MonkFromTheSeaIceEntity ice = (MonkFromTheSeaIceEntity) MonkFromTheSeaRegistry.ICE.get().m_20615_(level);
        ice.owner = owner;
        ice.f_19804_.m_135381_(DATA_KIND, CHUNK);
        ice.f_19804_.m_135381_(DATA_HELD, true);
        Vec3 at = owner.bodyPoint(0.0D, 1.0D, 1.4D);
        ice.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_146908_(), 0.0F);
        level.m_7967_(ice);
        return ice;
    }

    /** Fling a snowball from {@code from} at {@code target}, or straight ahead of him if there is none. */
    public static void snowball(ServerLevel level, MonkFromTheSeaEntity owner, Vec3 from,
                                @Nullable LivingEntity target, float damage) {
        MonkFromTheSeaIceEntity ice = (MonkFromTheSeaIceEntity) MonkFromTheSeaRegistry.ICE.get().m_20615_(level);
        ice.owner = owner;
        ice.mark = target;
        ice.damage = damage;
        ice.f_19804_.m_135381_(DATA_KIND, SNOWBALL);
        ice.f_19804_.m_135381_(DATA_HELD, false);
        // With no target, the snowball aims 10 blocks ahead along his facing. Otherwise it aims at
        // 0.6 of the target's height.
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.6D, 0.0D)
                : from.m_82549_(owner.facing().m_82490_(10.0D));
        Vec3 to = aim.m_82546_(from);
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // A snowball carries weight; lift the arc so gravity brings it down onto the aim point.
        int ticks = Mth.m_14045_((int) (flat / 0.9D), 4, 30);
        ice.velocity = new Vec3(to.f_82479_ / ticks, to.f_82480_ / ticks + 0.5D * GRAVITY_SNOW * ticks, to.f_82481_ / ticks);
        ice.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0.0F, 0.0F);
        level.m_7967_(ice);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public boolean held() {
        return this.f_19804_.m_135370_(DATA_HELD);
    }

    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    /** Let fly at {@code target} along a baked arc. */
    public void hurl(Vec3 target, float damage) {
        this.damage = damage;
        this.f_19804_.m_135381_(DATA_HELD, false);
        Vec3 to = target.m_82546_(this.m_20182_());
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // A chunk is slower, about 0.6 blocks per tick over 8–24 ticks. Example: 6 blocks flat
        // gives 10 ticks, and lift 0.5 × 0.05 × 10 = 0.25.
        int ticks = Mth.m_14045_((int) (flat / 0.6D), 8, 24);
        this.velocity = new Vec3(to.f_82479_ / ticks, to.f_82480_ / ticks + 0.5D * GRAVITY_CHUNK * ticks, to.f_82481_ / ticks);
        this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.4F);
    }

    /** Crumble where it stands, without doing any harm. */
    public void crumble() {
        // Particles and sound are made only on the server, which sends them out. The removal below
        // happens on both sides.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 20, 0.4D, 0.4D, 0.4D, 0.1D);
            this.m_5496_(SoundEvents.f_11983_, 1.0F, 0.8F);
        }
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            // A chunk still held shows no motes. Thrown chunks and snowballs trail one mote per
            // tick.
            if (this.kind() == SNOWBALL || !this.held()) {
                this.m_9236_().m_7106_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }
        // The 200-tick cap applies to held lumps too. A chunk never thrown still goes away after
        // 10 s.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > 200) {
            this.m_146870_();
            return;
        }

        if (this.held()) {
            // Ride at his hand, rising smoothly over his head during the first half second.
            float lift = Math.min(1.0F, this.f_19797_ / 10.0F);
            Vec3 palm = this.owner.bodyPoint(0.0D, 1.0D, 1.4D);
            Vec3 rest = this.owner.bodyPoint(0.0D, this.owner.m_20206_() + 1.2D, -0.2D);
            Vec3 at = palm.m_165921_(rest, lift * lift * (3.0F - 2.0F * lift));
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            this.m_146922_(this.m_146908_() + 6.0F);
            return;
        }

        this.flying++;
        // Gravity is applied before the step, matching the lift built into the aimed velocity.
        this.velocity = this.velocity.m_82520_(0.0D, -(this.kind() == CHUNK ? GRAVITY_CHUNK : GRAVITY_SNOW), 0.0D);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(this.velocity);
        this.m_20256_(this.velocity);

        double size = this.kind() == CHUNK ? 0.7D : 0.25D;
        // The sweep is padded by 0.5 beyond the lump's size to find candidates. Each foe's box is
        // then grown by the lump's size, so a near miss by its edge still counts.
        AABB sweep = new AABB(from, to).m_82400_(size + 0.5D);
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, sweep, this.owner::isFoe)) {
            AABB box = living.m_20191_().m_82400_(size);
            if (box.m_82371_(from, to).isPresent() || box.m_82390_(to)) {
                // Only the first foe found is struck, and nothing moves further this tick.
                this.hit(level, to, living);
                return;
            }
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        this.m_146922_(this.m_146908_() + 14.0F);
        BlockPos pos = BlockPos.m_274446_(to);
        BlockState state = level.m_8055_(pos);
        // Any block with a non-empty shape at the new spot breaks the lump. After 60 flying ticks
        // it breaks anyway, even in open air.
        if (!state.m_60812_(level, pos).m_83281_() || this.flying > 60) {
            this.hit(level, to, null);
        }
    }

    /** Break where it struck — the chunk bursts, the snowball hits and chills its victim — and leave. */
    private void hit(ServerLevel level, Vec3 at, @Nullable LivingEntity victim) {
        // Only ever called from the server tick after the owner check, so owner is not null here.
        if (this.kind() == CHUNK) {
            this.owner.iceBurst(level, at, 2.6D, 1.3F, 80);
        } else {
            if (victim != null) {
                // Let the snowball land even right after one of his own blows.
                if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this.owner) {
                    victim.f_19802_ = 0;
                }
                // Knockback and chill follow only when this call returns true.
                if (victim.m_6469_(this.owner.blowSource(), this.damage)) {
                    victim.m_147240_(0.3D, -this.velocity.f_82479_, -this.velocity.f_82481_);
                    MonkFromTheSeaEntity.chill(victim, 30);
                }
            }
            level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42452_)),
                    at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.15D, 0.15D, 0.15D, 0.1D);
            level.m_8767_(ParticleTypes.f_175821_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2D, 0.2D, 0.2D, 0.05D);
            this.m_5496_(SoundEvents.f_12474_, 1.2F, 0.8F);
        }
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        // Both factories overwrite these, so these defaults only show until then.
        this.f_19804_.m_135372_(DATA_KIND, CHUNK);
        this.f_19804_.m_135372_(DATA_HELD, false);
    }

    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6783_(double distance) { return distance < 9216.0D; }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
}

/*
 * Drives the Squire's two sand attacks as one entity type whose synched kind picks the behaviour.
 * wave and cloud are the only places that set the owner, damage and path and that add the entity
 * to the level, overwriting the synched defaults from m_8097_. Each server tick removes the sand
 * once it has no owner, the owner's m_6084_ returns false or its life is spent; a wave then moves
 * and hits through rollOn, while a cloud deals its single blow inside cloud itself. On clients
 * only clientTick runs, drawing cloud particles from the synched kind, radius and life.
 */
package com.elneren.wukong.boss.yellowrobedsquire;

import java.util.HashSet;
import java.util.Set;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sand of the Yellow-Robed Squire: either a wave that rolls along the ground<br>
 * in a straight line, widening as it goes and hitting each foe once, or a<br>
 * cloud that strikes the foes around it when it rises and then lingers.
 */
public class YellowRobedSquireSandEntity extends Entity {

    public static final int WAVE = 0;
    public static final int CLOUD = 1;

    private static final double WAVE_SPEED = 0.55;

    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(
            YellowRobedSquireSandEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            YellowRobedSquireSandEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            YellowRobedSquireSandEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private YellowRobedSquireEntity owner;
    private Vec3 direction = Vec3.f_82478_;
    private double reach;
    private double travelled;
    private float damage;
    /**
     * UUIDs of entities this wave has already struck; Set.add returning false is what limits each
     * victim to one hit.
     */
    private final Set<UUID> hit = new HashSet<>();

    public YellowRobedSquireSandEntity(EntityType<? extends YellowRobedSquireSandEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** A rolling wave of sand along the ground. */
    public static void wave(ServerLevel level, YellowRobedSquireEntity owner, Vec3 from, Vec3 toward,
            double reach, float damage) {
        YellowRobedSquireSandEntity sand = YellowRobedSquireRegistry.SAND.get().m_20615_(level);
        if (sand == null) return;
        sand.owner = owner;
        // The y component is dropped before m_82541_, so the wave's heading uses only the
        // horizontal offset of toward.
        sand.direction = new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_();
        sand.reach = reach;
        sand.damage = damage;
        sand.f_19804_.m_135381_(DATA_KIND, WAVE);
        sand.f_19804_.m_135381_(DATA_RADIUS, 1.1f);
        // Life is the number of steps needed to cover reach, plus two. For reach 8: 8 / 0.55 =
        // 14.55, rounded up to 15, giving 17. rollOn ends the wave by distance at its fifteenth
        // step, when travelled reaches 8.25.
        sand.f_19804_.m_135381_(DATA_LIFE, (int) Math.ceil(reach / WAVE_SPEED) + 2);
        sand.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                (float) (Mth.m_14136_(toward.f_82481_, toward.f_82479_) * 57.2957763671875) - 90f, 0);
        level.m_7967_(sand);
    }

    /** A cloud of sand that strikes the foes around it once and then lingers. */
    public static void cloud(ServerLevel level, YellowRobedSquireEntity owner, Vec3 at,
            float radius, int life, float damage) {
        YellowRobedSquireSandEntity sand = YellowRobedSquireRegistry.SAND.get().m_20615_(level);
        if (sand == null) return;
        sand.owner = owner;
        sand.f_19804_.m_135381_(DATA_KIND, CLOUD);
        sand.f_19804_.m_135381_(DATA_RADIUS, radius);
        sand.f_19804_.m_135381_(DATA_LIFE, life);
        sand.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(sand);

        for (LivingEntity victim : level.m_6443_(
                LivingEntity.class, new AABB(at, at).m_82377_(radius * 0.8, 2.5, radius * 0.8), owner::isFoe)) {
            // Distance is measured at the victim's own height, so only the horizontal offset is
            // compared with radius² × 0.64, that is (0.8 × radius)², trimming the square search
            // box to a circle. For radius 5 the bound is 16, so a victim at offset (3.5, 3.5) lies
            // inside the ±4 box but gives 24.5 and is skipped.
            if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) >= radius * radius * 0.64) continue;
            if (victim.m_6469_(owner.blowSource(), damage)) {
                Vec3 away = victim.m_20182_().m_82546_(at);
                // Skips the push when the victim stands at the cloud's centre, where away has no
                // usable direction.
                if (away.m_82556_() > 1.0E-4) {
                    victim.m_147240_(0.6, -away.f_82479_, -away.f_82481_);
                }
            }
        }
        level.m_8767_(YellowRobedSquireEntity.SAND, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_,
                160, radius * 0.5, 1.2, radius * 0.5, 0.08);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /** Whether this cloud or wave was made by {@code boss}. */
    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        // owner is never saved, so sand loaded back from disk, or made other than through wave or
        // cloud, has a null owner and is removed on its first server tick.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > this.f_19804_.m_135370_(DATA_LIFE)) {
            this.m_146870_();
            return;
        }
        if (kind() == WAVE) {
            rollOn(level);
        }
    }

    private void rollOn(ServerLevel level) {
        travelled += WAVE_SPEED;
        if (travelled > reach) {
            this.m_146870_();
            return;
        }
        Vec3 next = this.m_20182_().m_82549_(direction.m_82490_(WAVE_SPEED));
        // Ground is searched at every step, letting the wave climb up to two blocks or drop up to
        // three between steps.
        Vec3 ground = groundAt(level, next);
        if (ground == null) {
            // The wave hit a wall or found no step, and ends at it.
            this.m_146870_();
            return;
        }
        this.m_6034_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        // Width grows by 0.18 per block travelled, starting from 1.1. After ten steps travelled is
        // 5.5, so width is 1.1 + 0.99 = 2.09.
        float width = (float) (1.1 + travelled * 0.18);
        this.f_19804_.m_135381_(DATA_RADIUS, width);

        // side is direction turned a quarter turn in the horizontal plane. Dot products with
        // direction and side split a victim's offset into distance ahead and distance across.
        Vec3 side = new Vec3(direction.f_82481_, 0, -direction.f_82479_);
        for (LivingEntity victim : level.m_6443_(
                LivingEntity.class, this.m_20191_().m_82377_(width + 0.8, 2.0, width + 0.8), owner::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(this.m_20182_());
            double ahead = to.f_82479_ * direction.f_82479_ + to.f_82481_ * direction.f_82481_;
            double aside = Math.abs(to.f_82479_ * side.f_82479_ + to.f_82481_ * side.f_82481_);
            // A victim is hit only within a band running from 1 block behind to 1 plus half its
            // width ahead, reaching width plus half its width to either side, and lying between
            // 1.5 below and 2 above the sand. With width 2.09, a victim of width 0.6 counts up to
            // 2.39 to the side.
            if (ahead <= -1 || ahead >= 1.0 + victim.m_20205_() * 0.5
                    || aside >= width + victim.m_20205_() * 0.5) continue;
            if (to.f_82480_ <= -1.5 || to.f_82480_ >= 2.0) continue;
            // The UUID is recorded before m_6469_, so a victim whose hit is refused is still not
            // tried again by this wave.
            if (!hit.add(victim.m_20148_())) continue;
            if (victim.m_6469_(owner.blowSource(), damage)) {
                victim.m_147240_(0.5, -direction.f_82479_, -direction.f_82481_);
                victim.m_20256_(victim.m_20184_().m_82520_(0, 0.25, 0));
                victim.f_19864_ = true;
            }
        }

        // Sand pelts up along the breadth of the wave.
        for (int i = -2; i <= 2; i++) {
            // Five puffs at offsets from −0.9 to 0.9 times width, spaced 0.45 × width apart across
            // the wave.
            Vec3 p = this.m_20182_().m_82549_(side.m_82490_(i * width * 0.45));
            level.m_8767_(YellowRobedSquireEntity.SAND, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 3, 0.25, 0.35, 0.25,
                    0.02);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_()),
                    p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 2, 0.2, 0.2, 0.2, 0.15);
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_,
                        Blocks.f_49992_.m_49966_()), m_20185_(), m_20186_() + 1.0, m_20189_(),
                6, width * 0.5, 0.6, width * 0.5, 0.0);
        if (this.f_19797_ % 3 == 0) {
            this.m_5496_(SoundEvents.f_12335_, 1.4f, 0.6f);
        }
    }

    /** A free spot above solid ground near {@code at}, from two blocks up to three down. */
    @Nullable
    private static Vec3 groundAt(Level level, Vec3 at) {
        BlockPos base = BlockPos.m_274446_(at);
        // Scanning from the top down returns the highest position whose own block has an empty
        // shape over a block whose shape is not empty, so on a ledge the wave keeps the upper
        // floor. On flat ground with feet level 64, dy 2 and 1 fail because the blocks below them
        // are empty, and dy 0 returns y 64.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()) continue;
            if (level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    private void clientTick() {
        if (kind() != CLOUD) return;
        // Thins out over its last 15 ticks.
        int life = this.f_19804_.m_135370_(DATA_LIFE);
        // left falls from 1 to 0 over the final 15 ticks of life, so count drops from 16 particles
        // to 2; with 6 ticks left, left is 0.4 and count is 7.
        float left = Mth.m_14036_((life - this.f_19797_) / 15f, 0f, 1f);
        float r = radius();
        int count = (int) (14 * left) + 2;
        for (int i = 0; i < count; i++) {
            double a = this.f_19796_.m_188500_() * 6.2831854820251465;
            // The square root spreads points evenly over the disc instead of crowding the centre,
            // and the velocity is at right angles to the radius, so the sand swirls around the
            // cloud.
            double d = Math.sqrt(this.f_19796_.m_188500_()) * r;
            double y = this.f_19796_.m_188500_() * 3.2;
            this.m_9236_().m_7106_(i % 3 == 0 ? YellowRobedSquireEntity.SAND_DARK : YellowRobedSquireEntity.SAND,
                    m_20185_() + Math.cos(a) * d, m_20186_() + y, m_20189_() + Math.sin(a) * d,
                    -Math.sin(a) * 0.05, 0.01, Math.cos(a) * 0.05);
        }
        if (this.f_19796_.m_188503_(2) == 0) {
            this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123814_,
                            Blocks.f_49992_.m_49966_()),
                    m_20185_() + this.f_19796_.m_188583_() * r * 0.5, m_20186_() + 2.5,
                    m_20189_() + this.f_19796_.m_188583_() * r * 0.5, 0, 0, 0);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, WAVE);
        this.f_19804_.m_135372_(DATA_RADIUS, 1f);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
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
}

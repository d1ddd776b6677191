package com.elneren.wukong.boss.goreeyedaoist;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * One piece of the Gore-Eye Daoist's blood: a dart he fires, a ball he hurls, or a drop that falls
 * from above. Darts home on their mark, balls fly a gravity arc, drops wait above their spot and then
 * fall onto it. A foe it meets takes damage and poison (and burns, unless it is a dart); balls and
 * drops leave a pool where they hit or land, darts only sometimes.
 */
public class GoreEyeDaoistBloodEntity extends Entity {
    public static final int DART = 0;
    public static final int BALL = 1;
    public static final int DROP = 2;

    /**
     * Synced so the client can tell a waiting drop from a flying dart or ball when it draws the
     * ring and the trail. It starts as DART until create sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(GoreEyeDaoistBloodEntity.class, EntityDataSerializers.f_135028_);
    /** For a DROP: the tick until which it waits above its spot before falling. */
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(GoreEyeDaoistBloodEntity.class, EntityDataSerializers.f_135028_);
    /** For a DROP: the exact spot it lands on. */
    private static final EntityDataAccessor<Vector3f> DATA_SPOT =
            SynchedEntityData.m_135353_(GoreEyeDaoistBloodEntity.class, EntityDataSerializers.f_268676_);

    /**
     * For its first 6 ticks a dart ignores its mark and only speeds up, from 0.45 to about 0.57
     * (0.45 × 1.04^6). After that every branch sets its speed to DART_SPEED.
     */
    private static final int DART_RISE = 6;
    private static final double DART_SPEED = 0.62;

    /**
     * Set only by create, on the server, and never saved. A client copy, or one loaded from a
     * save, has no owner, and the server tick discards the latter at once.
     */
    @Nullable private GoreEyeDaoistEntity owner;
    @Nullable private LivingEntity mark;    // the DART's quarry
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;

    public GoreEyeDaoistBloodEntity(EntityType<? extends GoreEyeDaoistBloodEntity> type, Level level) {
        super(type, level);
        // All motion is done by hand in the tick from the velocity field, so the engine's own
        // movement and gravity are switched off.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private static GoreEyeDaoistBloodEntity create(ServerLevel level, GoreEyeDaoistEntity owner,
                                                   int kind, Vec3 at, Vec3 velocity, float damage) {
        GoreEyeDaoistBloodEntity blood = GoreEyeDaoistRegistry.BLOOD.get().m_20615_(level);
        blood.owner = owner;
        blood.f_19804_.m_135381_(DATA_KIND, kind);
        blood.velocity = velocity;
        blood.damage = damage;
        blood.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        // The velocity field drives the motion. Delta movement mirrors it so the client can draw
        // the trail behind the entity.
        blood.m_20256_(velocity);
        return blood;
    }

    /** Fires a dart from {@code from} along {@code dir}, homing on {@code mark} if there is one. */
    public static void dart(ServerLevel level, GoreEyeDaoistEntity owner, Vec3 from, Vec3 dir,
                            @Nullable LivingEntity mark, float damage) {
        GoreEyeDaoistBloodEntity blood = create(level, owner, DART, from, dir.m_82541_().m_82490_(0.45), damage);
        blood.mark = mark;
        level.m_7967_(blood);
    }

    /** Hurls a ball on a gravity arc that comes down at {@code target}. */
    public static void ball(ServerLevel level, GoreEyeDaoistEntity owner, Vec3 from, Vec3 target, float damage) {
        Vec3 flat = new Vec3(target.f_82479_ - from.f_82479_, 0.0, target.f_82481_ - from.f_82481_);
        double distance = Math.max(1.0, flat.m_82553_());
        // Example: a target 12 blocks away flat gives 16 ticks at 0.75 blocks per tick. Anything
        // under 6 blocks takes 8 ticks, and anything over 22.5 takes 30.
        int ticks = Mth.m_14045_((int) (distance / 0.75), 8, 30);
        double gravity = 0.04;
        // The 0.04 here must match the BALL case in the tick, or the arc misses. For the
        // same-height example, vy = 0.5 × 0.04 × 16 = 0.32.
        double vy = (target.f_82480_ - from.f_82480_) / ticks + 0.5 * gravity * ticks;
        Vec3 v = flat.m_82541_().m_82490_(distance / ticks).m_82520_(0.0, vy, 0.0);
        level.m_7967_(create(level, owner, BALL, from, v, damage));
    }

    /**
     * Places a drop of blood ten blocks above {@code spot}; it waits there for {@code delay} ticks and
     * then falls onto the spot. Delay and spot are synced so the client can show the ring it falls into.
     */
    public static void drop(ServerLevel level, GoreEyeDaoistEntity owner, Vec3 spot, int delay, float damage) {
        // Falling from 10 blocks at 0.35 plus 0.06 more each tick, a drop reaches its spot about
        // 13 ticks after its delay ends. The 140-tick lifetime also runs while it waits, so a
        // delay above about 125 ticks never lands.
        GoreEyeDaoistBloodEntity blood = create(level, owner, DROP, spot.m_82520_(0.0, 10.0, 0.0),
                new Vec3(0, -0.35, 0), damage);
        blood.f_19804_.m_135381_(DATA_DELAY, delay);
        blood.f_19804_.m_135381_(DATA_SPOT, spot.m_252839_());
        level.m_7967_(blood);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    /** A DROP still waiting above its spot. */
    public boolean waiting() {
        // The delay is compared with the entity's age, so it counts from spawn.
        return kind() == DROP && this.f_19797_ < this.f_19804_.m_135370_(DATA_DELAY);
    }

    public Vec3 spot() {
        return new Vec3(this.f_19804_.m_135370_(DATA_SPOT));
    }

    /** Whether this blood belongs to {@code boss}. */
    public boolean ownedBy(Entity boss) {
        return this.owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This check comes before the owner check because owner is never set on the client. The
        // client runs only visuals.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        // The 140-tick limit includes a drop's waiting time.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > 140) {
            this.m_146870_();
            return;
        }
        if (waiting()) return;   // hanging above its spot, nothing to do until it falls

        // Steer / accelerate by what it is.
        switch (kind()) {
            case DART -> {
                if (this.f_19797_ <= DART_RISE) {
                    velocity = velocity.m_82490_(1.04).m_82520_(0.0, -0.02, 0.0);   // speeds up, sagging slightly
                } else if (mark != null && mark.m_6084_()) {
                    // Bend towards the mark, sharply early in flight and gently later.
                    Vec3 want = mark.m_20182_().m_82520_(0.0, mark.m_20206_() * 0.55, 0.0)
                            .m_82546_(this.m_20182_()).m_82541_();
                    Vec3 now = velocity.m_82541_();
                    // The lerp factor decides how fast the heading turns toward the mark.
                    // Renormalising keeps the dart at DART_SPEED whatever the blend.
                    double t = this.f_19797_ < 30 ? 0.16 : 0.05;
                    velocity = now.m_165921_(want, t).m_82541_().m_82490_(DART_SPEED);
                } else {
                    velocity = velocity.m_82541_().m_82490_(DART_SPEED);   // nothing to track — on it flies
                }
            }
            case BALL -> velocity = velocity.m_82520_(0.0, -0.04, 0.0);
            default   -> velocity = velocity.m_82520_(0.0, -0.06, 0.0);
        }

        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(velocity);
        this.m_20256_(velocity);

        // Hits the first foe along this tick's path; balls are wider than darts and drops.
        double size = kind() == BALL ? 0.45 : 0.3;
        // The search box is half a block wider than the hit margin, so foes near the segment are
        // all found. Only foes the owner accepts are tested.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(size + 0.5), owner::isFoe)) {
            AABB hit = victim.m_20191_().m_82400_(size);
            // A foe counts as hit if this tick's segment crosses its widened box or ends inside
            // it. The first match ends the tick, and the position is not advanced.
            if (hit.m_82371_(from, to).isPresent() || hit.m_82390_(to)) {
                hitFoe(level, victim);
                return;
            }
        }

        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // A drop lands by height alone, ignoring blocks, and its pool goes on the exact synced
        // spot. The others land when they enter a block with collision.
        boolean ground = kind() == DROP ? to.f_82480_ <= spot().f_82480_ + 0.1
                : touchesGround(level, to);
        if (ground) land(level, kind() == DROP ? spot() : to);
    }

    private boolean touchesGround(ServerLevel level, Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private void hitFoe(ServerLevel level, LivingEntity victim) {
        // If the victim is still invulnerable from one of the owner's own hits, clear it so the blood lands.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this.owner) {
            victim.f_19802_ = 0;
        }
        // Poison and fire follow only if the damage was accepted. The splash and pool happen
        // either way.
        if (victim.m_6469_(this.owner.blowSource(), this.damage)) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 50, 0), this.owner);
            if (kind() != DART) victim.m_20254_(2);   // a thrown hand of blood catches at the skin
        }
        splash(level, this.m_20182_(), kind() == BALL ? 1.0 : 0.5);
        // Balls and drops leave their blood as a pool at the victim's feet.
        if (kind() == BALL || kind() == DROP) {
            GoreEyeDaoistPoolEntity.spill(level, this.owner, victim.m_20182_(), kind() == BALL ? 1.7f : 1.1f);
        }
        this.m_146870_();
    }

    private void land(ServerLevel level, Vec3 at) {
        switch (kind()) {
            case BALL -> {
                // The ball bursts where it lands and leaves a pool.
                owner.splashAround(level, at, 1.5, (float) owner.m_21133_(Attributes.f_22281_) * 0.6F);
                GoreEyeDaoistPoolEntity.spill(level, owner, at, 1.7f);
            }
            case DROP -> {
                // The drop splashes whoever stands at its spot and leaves a pool.
                owner.splashAround(level, at, 1.3, this.damage);
                GoreEyeDaoistPoolEntity.spill(level, owner, at, 1.1f);
            }
            default -> {
                // Darts leave a pool only once in a while.
                if (this.f_19796_.m_188503_(3) == 0) {
                    GoreEyeDaoistPoolEntity.spill(level, owner, at, 0.9f);
                }
            }
        }
        // Landings use size 1.2, so only a landing ball or drop plays the second sound. A ball's
        // hit uses exactly 1.0.
        splash(level, at, kind() == DART ? 0.5 : 1.2);
        this.m_146870_();
    }

    private void splash(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(GoreEyeDaoistPoolEntity.BLOOD, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (16 * size), size * 0.4, size * 0.2, size * 0.4, 0.05);
        level.m_8767_(GoreEyeDaoistPoolEntity.EMBER, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (8 * size), size * 0.3, size * 0.2, size * 0.3, 0.08);
        this.m_5496_(SoundEvents.f_11964_, 0.8f + (float) size * 0.4f, 0.7f);
        if (size > 1.0) this.m_5496_(SoundEvents.f_11917_, 0.6f, 0.6f);
    }

    private void clientTick() {
        // Works on the client from the synced delay and kind alone.
        if (waiting()) {
            // The telegraph: a ring of embers it falls into.
            Vec3 spot = spot();
            if (this.f_19797_ % 2 == 0) {
                for (int i = 0; i < 6; i++) {
                    double a = this.f_19796_.m_188500_() * 6.2831854820251465;
                    this.m_9236_().m_7106_(GoreEyeDaoistPoolEntity.EMBER,
                            spot.f_82479_ + Math.cos(a) * 1.0, spot.f_82480_ + 0.1,
                            spot.f_82481_ + Math.sin(a) * 1.0, 0.0, 0.01, 0.0);
                }
            }
            return;
        }
        Vec3 v = this.m_20184_();
        this.m_9236_().m_7106_(GoreEyeDaoistPoolEntity.BLOOD,
                this.m_20185_() - v.f_82479_ * 0.5, this.m_20186_() - v.f_82480_ * 0.5,
                this.m_20189_() - v.f_82481_ * 0.5, 0.0, 0.0, 0.0);
        // Darts emit the second particle on only one tick in three.
        if (kind() != DART || this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123801_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_KIND, DART);
        this.f_19804_.m_135372_(DATA_DELAY, 0);
        this.f_19804_.m_135372_(DATA_SPOT, new Vector3f());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /** Rendered out to 96 blocks. */
    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, hence 96 × 96.
        return distance < 96 * 96;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}

/*
 * Runs every Duskveil blade as one entity type whose synced kind picks the behaviour: thrown
 * blades sweep their path for a foe and stick on walls, falling blades wait out a delay and then
 * strike a small circle, and stakes just stand. The fling, rain and stake factories all go through
 * make(), set a life in ticks and register the blade with its owner. Each server tick removes the
 * blade once its owner is gone or its life reaches zero, idles stuck blades, and otherwise
 * dispatches on kind. Clients read only the synced fields and draw a landing ring. Hits go to the
 * owner's bladeHits.
 */
package com.elneren.wukong.boss.duskveil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A blade of the Duskveil. One entity, told apart by its kind:
 *
 * <ul>
 *   <li><b>FLY</b>: a thrown blade that hits the first foe in its path or sticks where it meets a wall;
 *   <li><b>FALL</b>: one that drops onto a marked spot once its delay is over;
 *   <li><b>STAKE</b>: one standing in the ground until its life runs out.
 * </ul>
 *
 * <p>Thrown and fallen blades that have stuck vanish shortly after; all of them vanish when their
 * owner is gone.
 */
public class DuskveilBlade extends Entity {

    public static final int FLY = 0;
    public static final int FALL = 1;
    public static final int STAKE = 2;

    /** Ticks a falling blade takes to drop once its delay is over. */
    public static final int FALL_DROP = 5;
    /** How high above its spot a falling blade starts. */
    public static final float FALL_HEIGHT = 11f;

    /** Deep crimson dust for blood and the trails of red blades. */
    public static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.75f, 0.05f, 0.05f), 1.3f);

    /**
     * Synced so clients can read kind, colour, stuck state, drop delay and direction; the plain
     * fields below live only on the server copy.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(DuskveilBlade.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_RED =
            SynchedEntityData.m_135353_(DuskveilBlade.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.m_135353_(DuskveilBlade.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(DuskveilBlade.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Vector3f> DATA_DIR =
            SynchedEntityData.m_135353_(DuskveilBlade.class, EntityDataSerializers.f_268676_);

    /**
     * Direct reference set only by make(); on clients it stays null, and the client tick never
     * reads it.
     */
    @Nullable
    private DuskveilEntity owner;
    private float damage;
    /**
     * Ticks left; decremented first thing each server tick, and the blade is removed when it
     * reaches 0.
     */
    private int life;
    /**
     * Ticks spent stuck, counted for FLY and FALL blades; reset by stick().
     */
    private int stuckFor;
    /**
     * Landing spot of a FALL blade; the other kinds leave it at zero.
     */
    private Vec3 target = Vec3.f_82478_;

    public DuskveilBlade(EntityType<? extends DuskveilBlade> type, Level level) {
        super(type, level);
        // Collision physics and gravity are off; fly() moves the blade and bends it downward by
        // hand.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    // ---- spawning -------------------------------------------------------------------------

    private static DuskveilBlade make(ServerLevel level, DuskveilEntity owner, int kind, Vec3 at, float damage) {
        DuskveilBlade blade = DuskveilRegistry.BLADE.get().m_20615_(level);
        if (blade == null) {
            return null;
        }
        blade.owner = owner;
        blade.damage = damage;
        blade.f_19804_.m_135381_(DATA_KIND, kind);
        // Blades made during the owner's second phase are red, which adds a blood trail in fly().
        blade.f_19804_.m_135381_(DATA_RED, owner.isSecondPhase());
        blade.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        return blade;
    }

    @Nullable
    static DuskveilBlade fling(ServerLevel level, DuskveilEntity owner, Vec3 from, Vec3 dir, double speed, float damage) {
        DuskveilBlade blade = make(level, owner, FLY, from, damage);
        if (blade == null) {
            return null;
        }
        // The velocity is scaled to speed, while DATA_DIR keeps only the unit throw direction and
        // is not changed later when fly() bends the velocity or stick() zeroes it.
        Vec3 v = dir.m_82541_().m_82490_(speed);
        blade.m_20256_(v);
        blade.f_19804_.m_135381_(DATA_DIR, dir.m_82541_().m_252839_());
        // At most 34 ticks of flight, e.g. about 34 blocks at speed 1.0, unless a foe or wall ends
        // it first.
        blade.life = 34;
        level.m_7967_(blade);
        owner.addEffectEntity(blade);
        return blade;
    }

    @Nullable
    static DuskveilBlade rain(ServerLevel level, DuskveilEntity owner, Vec3 spot, int delay, float damage) {
        DuskveilBlade blade = make(level, owner, FALL, spot, damage);
        if (blade == null) {
            return null;
        }
        blade.target = spot;
        blade.f_19804_.m_135381_(DATA_DELAY, delay);
        blade.f_19804_.m_135381_(DATA_DIR, new Vector3f(0f, -1f, 0f));
        // One tick past the drop keeps the blade alive through its landing tick, e.g. delay 10
        // gives life 16; stick() then raises it to at least 26.
        blade.life = delay + FALL_DROP + 1;
        level.m_7967_(blade);
        owner.addEffectEntity(blade);
        return blade;
    }

    @Nullable
    static DuskveilBlade stake(ServerLevel level, DuskveilEntity owner, Vec3 spot, float yaw) {
        DuskveilBlade blade = make(level, owner, STAKE, spot, 0f);
        if (blade == null) {
            return null;
        }
        blade.m_146922_(yaw);
        blade.f_19804_.m_135381_(DATA_STUCK, true);
        // 400 ticks, or 20 seconds at 20 ticks per second; stakes start stuck with no damage, so
        // only their life or the owner's death removes them.
        blade.life = 20 * 20;
        level.m_7967_(blade);
        owner.addEffectEntity(blade);
        return blade;
    }

    // ---- state ----------------------------------------------------------------------------

    public int kind() {
        return f_19804_.m_135370_(DATA_KIND);
    }

    public boolean isRed() {
        return f_19804_.m_135370_(DATA_RED);
    }

    public boolean isStuck() {
        return f_19804_.m_135370_(DATA_STUCK);
    }

    public int delay() {
        return f_19804_.m_135370_(DATA_DELAY);
    }

    public Vec3 pointing() {
        return new Vec3(f_19804_.m_135370_(DATA_DIR));
    }

    /** Client: how far down a falling blade has dropped, from 0 when the drop starts to 1 once it is
     *  all the way down; -1 before it starts. */
    public float drop(float partialTick) {
        // Example: delay 10 at tickCount 12 and partialTick 0.5 gives since 2.5 and a drop of 2.5
        // / 5 = 0.5.
        float since = f_19797_ + partialTick - delay();
        return since < 0 ? -1f : Mth.m_14036_(since / FALL_DROP, 0f, 1f);
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    // ---- simulation -----------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server simulates; the client copy only draws its landing ring.
        if (m_9236_() instanceof ServerLevel level) {
            // Blades are never saved and the owner reference is set only at spawn, so once the
            // owner is missing or dead the blade is removed at once.
            if (owner == null || !owner.m_6084_()) {
                m_146870_();
                return;
            }
            if (--life <= 0) {
                m_146870_();
                return;
            }
            if (isStuck()) {
                // Stuck FLY and FALL blades go after 25 ticks; stick() gave them at least 26 ticks
                // of life, so this count ends them before life does. Stakes wait for life to run
                // out.
                if (kind() != STAKE && ++stuckFor > 24) {
                    m_146870_();
                }
                return;
            }
            switch (kind()) {
                case FLY -> fly(level);
                case FALL -> fall(level);
                // STAKE needs no case: it is stuck from spawn and has already returned above.
                default -> {
                }
            }
        } else {
            clientTick();
        }
    }

    private void fly(ServerLevel level) {
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());

        // Coarse query over the step grown by 0.6, then an exact test: the victim's box grown by
        // 0.4 must be crossed by the from→to segment or contain from. The first foe in query order
        // that passes takes the hit and the blade is removed, so each thrown blade hits at most
        // one foe.
        AABB sweep = new AABB(from, to).m_82400_(0.6);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, owner::isFoe)) {
            if (victim.m_20191_().m_82400_(0.4).m_82371_(from, to).isEmpty()
                    && !victim.m_20191_().m_82400_(0.4).m_82390_(from)) {
                continue;
            }
            owner.bladeHits(victim, damage, m_20184_());
            level.m_8767_(BLOOD, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5,
                    victim.m_20189_(), 8, 0.2, 0.3, 0.2, 0.05);
            m_146870_();
            return;
        }
        // Foes are tested before walls; only a step that hit no foe reaches this raycast.
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            // Stop just short of the wall and stick there.
            m_146884_(hit.m_82450_().m_82546_(m_20184_().m_82541_().m_82490_(0.3)));
            stick(level);
            return;
        }
        m_146884_(to);
        // Sinks only when there is open air beneath it.
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 1.6, m_20189_());
        if (level.m_8055_(below).m_60795_() && level.m_8055_(below.m_7495_()).m_60795_()) {
            m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        }
        // Red blades leave one blood particle every other tick.
        if (isRed() && f_19797_ % 2 == 0) {
            level.m_8767_(BLOOD, m_20185_(), m_20186_(), m_20189_(), 1, 0.05, 0.05, 0.05, 0);
        }
    }

    private void fall(ServerLevel level) {
        // t counts ticks since the delay ended: a sound plays at the spot at t 0, and the strike
        // waits until t reaches FALL_DROP, e.g. tickCount 15 for delay 10.
        int t = f_19797_ - delay();
        if (t < 0) {
            return;
        }
        if (t == 0) {
            level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_12520_,
                    SoundSource.HOSTILE, 1f, 0.6f);
        }
        if (t < FALL_DROP) {
            return;
        }
        // The box reaches 1.4 across and 2.5 up and down; the distance test uses each victim's own
        // y, so the hit area is a horizontal circle of radius 1.4 within that height.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(target, target).m_82377_(1.4, 2.5, 1.4), owner::isFoe)) {
            if (victim.m_20275_(target.f_82479_, victim.m_20186_(), target.f_82481_) < 1.4 * 1.4) {
                owner.bladeHits(victim, damage, Vec3.f_82478_);
            }
        }
        level.m_8767_(BLOOD, target.f_82479_, target.f_82480_ + 0.3, target.f_82481_, 10, 0.4, 0.2, 0.4, 0.05);
        level.m_8767_(ParticleTypes.f_123797_, target.f_82479_, target.f_82480_ + 0.3, target.f_82481_, 6, 0.3, 0.1,
                0.3, 0.2);
        level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_12515_,
                SoundSource.HOSTILE, 1.4f, 0.7f);
        // Snapping to the spot and sticking makes isStuck() true, so this strike runs only once.
        m_146884_(target);
        stick(level);
    }

    private void stick(ServerLevel level) {
        m_20256_(Vec3.f_82478_);
        f_19804_.m_135381_(DATA_STUCK, true);
        stuckFor = 0;
        // Gives the stuck phase its full 25 ticks, since a falling blade may land with only one
        // tick of life left.
        life = Math.max(life, 26);
        level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_(), m_20189_(), 4, 0.1, 0.1, 0.1, 0.1);
    }

    private void clientTick() {
        // Before landing, about one tick in three, a particle appears at radius 0.9 around the
        // blade's position, rising at 0.02.
        if (kind() == FALL && f_19797_ < delay() && f_19796_.m_188503_(3) == 0) {
            // A ring of blood marks where the blade is going to land.
            double a = f_19796_.m_188500_() * (float) (Math.PI * 2);
            m_9236_().m_7106_(BLOOD, m_20185_() + Math.cos(a) * 0.9, m_20186_() + 0.1,
                    m_20189_() + Math.sin(a) * 0.9, 0, 0.02, 0);
        }
    }

    // ---- boilerplate ----------------------------------------------------------------------

    @Override
    protected void m_8097_() {
        // Defaults until make() and the factories set real values: a flying, non-red, unstuck
        // blade pointing +z with no delay.
        f_19804_.m_135372_(DATA_KIND, FLY);
        f_19804_.m_135372_(DATA_RED, false);
        f_19804_.m_135372_(DATA_STUCK, false);
        f_19804_.m_135372_(DATA_DELAY, 0);
        f_19804_.m_135372_(DATA_DIR, new Vector3f(0f, 0f, 1f));
    }

    /** Never written to disk. */
    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so blades render within 96 blocks.
        return distance < 96 * 96;
    }

    @Override
    public AABB m_6921_() {
        // FALL boxes reach FALL_HEIGHT up and down to take in the height the blade drops from;
        // stakes get 6 blocks of margin, thrown blades 2.
        return kind() == FALL ? m_20191_().m_82377_(1.5, FALL_HEIGHT, 1.5)
                : m_20191_().m_82400_(kind() == STAKE ? 6.0 : 2.0);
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
}

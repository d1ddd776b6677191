/*
 * Runs a spat web as a small state machine kept in synced data. spit launches it in FLYING. wrap
 * moves it to WRAPPED when its swept path meets a foe, and tear switches it to TORN shortly before
 * removal. In flight the server sweeps each tick's movement for the nearest foe, then for blocks,
 * and bursts on a wall, on timeout or when the worm is gone; clients only step it along its
 * velocity. While wrapped it rides on its victim, pinning mobs to the capture point and stopping
 * player motion. Mode, victim and owner ids are synced so clients can follow the victim and time
 * effects through modeAge.
 */
package com.elneren.wukong.boss.elderamourworm;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Web spat by the worm. It flies until it hits a foe, which it then wraps and holds in
 * place for a while, or a wall, where it bursts.
 */
public class ElderAmourwormWebEntity extends Entity
{

    /** In flight. */
    public static final int FLYING = 0;
    /** Holding a victim. */
    public static final int WRAPPED = 1;
    /** Torn apart and about to vanish. */
    public static final int TORN = 2;

    /** Ticks in flight before the web bursts. */
    public static final int FLIGHT_TICKS = 30;
    /** Ticks a torn web lingers before it is removed. */
    public static final int TEAR_TICKS = 8;

    private static final BlockParticleOption SILK = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50033_.m_49966_());

    /**
     * One of FLYING, WRAPPED or TORN; any change restarts modeAge.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(ElderAmourwormWebEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the wrapped entity, -1 until wrap sets it; holds() and the client branch of
     * the tick read it.
     */
    private static final EntityDataAccessor<Integer> DATA_VICTIM = SynchedEntityData.m_135353_(ElderAmourwormWebEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the worm, set by spit, giving clients the owner even though owner() has
     * nothing to look up there.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(ElderAmourwormWebEntity.class, EntityDataSerializers.f_135028_);

    @Nullable
    private ElderAmourwormEntity owner;
    @Nullable
    private UUID ownerId;
    /**
     * Own tick counter, separate from the entity's: it counts flight time, then restarts at 0 on
     * wrap and again on tear. FLIGHT_TICKS, holdTicks and the torn delay each measure from their
     * own start.
     */
    private int age;
    /** Ticks the web holds its victim before it tears. */
    private int holdTicks = 26;
    /**
     * Share of the worm's attack damage dealt once on wrap; spit overwrites this default.
     */
    private float strength = 0.3f;
    /** Where a wrapped victim is held. */
    private Vec3 anchor = Vec3.f_82478_;
    /** Tick at which the current mode started. */
    private int modeStart;

    public ElderAmourwormWebEntity(EntityType<? extends ElderAmourwormWebEntity> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Builds and spawns a web heading from from toward at at the given speed. hold sets how long
     * it keeps a victim and strength its share of the worm's attack damage.
     */
    public static ElderAmourwormWebEntity spit(ServerLevel level, ElderAmourwormEntity worm, Vec3 from, Vec3 at, double speed, int hold, float strength)
    {
        ElderAmourwormWebEntity web = new ElderAmourwormWebEntity(ElderAmourwormRegistry.WEB.get(), level);

        // If start and target almost coincide (squared length under 0.0001), the worm's facing is
        // used instead of normalising a near-zero vector.
        Vec3 dir = at.m_82546_(from);
        dir = dir.m_82556_() < 1.0E-4 ? worm.facing() : dir.m_82541_();

        // Starts 0.3 below the given point, with the worm's yaw.
        web.m_7678_(from.f_82479_, from.f_82480_ - 0.3, from.f_82481_, worm.m_146908_(), 0);
        web.m_20256_(dir.m_82490_(speed));
        web.owner = worm;
        web.ownerId = worm.m_20148_();
        // Clamped to at least 1, so a zero or negative hold still leaves the wrap a tick before it
        // tears.
        web.holdTicks = Math.max(1, hold);
        web.strength = strength;
        web.f_19804_.m_135381_(DATA_OWNER, worm.m_19879_());
        level.m_7967_(web);
        return web;
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_MODE, FLYING);
        this.f_19804_.m_135372_(DATA_VICTIM, -1);
        this.f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key)
    {
        super.m_7350_(key);
        // Only a DATA_MODE change restarts the mode clock; victim and owner changes don't.
        if (DATA_MODE.equals(key))
        {
            this.modeStart = this.f_19797_;
        }
    }

    public int getMode()
    {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public int victimId()
    {
        return this.f_19804_.m_135370_(DATA_VICTIM);
    }

    public int ownerEntityId()
    {
        return this.f_19804_.m_135370_(DATA_OWNER);
    }

    /** Ticks since the current mode started, never negative. */
    public float modeAge(float partialTick)
    {
        // With modeStart 40, tick 45 and partial 0.5 this gives 5.5; the clamp keeps it at 0 if
        // modeStart is ahead of the tick counter.
        return Math.max(0.0f, this.f_19797_ - this.modeStart + partialTick);
    }

    @Nullable
    public ElderAmourwormEntity owner()
    {
        // Same caching as the pool: the reference is kept until it is removed, then the UUID is
        // looked up on the server level. On a client only an existing cached reference is
        // returned.
        if (this.owner != null && !this.owner.m_213877_())
        {
            return this.owner;
        }
        if (this.ownerId != null && this.m_9236_() instanceof ServerLevel level
            && level.m_8791_(this.ownerId) instanceof ElderAmourwormEntity worm)
        {
            this.owner = worm;
            return worm;
        }
        return null;
    }

    public boolean ownedBy(ElderAmourwormEntity worm)
    {
        return worm.m_20148_().equals(this.ownerId);
    }

    /** True if a nearby web is currently wrapping this entity. */
    public static boolean holds(Entity entity)
    {
        // Searches 3 blocks around the entity's box in every direction. Mode and victim id are
        // synced, so this works on either side.
        AABB around = entity.m_20191_().m_82400_(3.0);
        return !entity.m_9236_().m_6443_(ElderAmourwormWebEntity.class, around,
            web -> web.getMode() == WRAPPED && web.victimId() == entity.m_19879_()).isEmpty();
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Incremented before any check, so a web spat this tick reads age 1 on its first tick.
        this.age++;
        int mode = this.getMode();

        if (mode == FLYING)
        {
            Vec3 from = this.m_20182_();
            Vec3 to = from.m_82549_(this.m_20184_());
            // Clients only step the web along its velocity; hits are decided on the server.
            if (!(this.m_9236_() instanceof ServerLevel level))
            {
                this.m_146884_(to);
                return;
            }

            ElderAmourwormEntity worm = this.owner();
            // Bursts and is removed on its 31st tick in flight, or as soon as the worm is gone or
            // dead.
            if (worm == null || !worm.m_6084_() || this.age > FLIGHT_TICKS)
            {
                this.burst(level);
                this.m_146870_();
                return;
            }

            // Foes are tested before blocks, so a foe anywhere on this tick's segment is wrapped
            // even when the segment also meets a block.
            LivingEntity victim = this.firstFoe(worm, from, to);
            if (victim != null)
            {
                this.wrap(level, worm, victim);
                return;
            }

            HitResult wall = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (wall.m_6662_() != HitResult.Type.MISS)
            {
                // The web is moved to the hit point before bursting, so the particles appear at
                // the wall.
                this.m_146884_(wall.m_82450_());
                this.burst(level);
                this.m_146870_();
                return;
            }

            // Silk trail on every second tick of flight.
            if (this.age % 2 == 0)
            {
                level.m_8767_(SILK, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 3, 0.15, 0.15, 0.15, 0.0);
            }
            // Movement is a direct position step by the current velocity each tick.
            this.m_146884_(to);
            return;
        }

        // Wrapped or torn: while wrapped, the web follows its victim.
        if (!(this.m_9236_() instanceof ServerLevel level))
        {
            // Client side: looks the victim up by its synced id and snaps onto it while WRAPPED; a
            // TORN web stays where it is.
            Entity v = this.m_9236_().m_6815_(this.victimId());
            if (v != null && mode == WRAPPED)
            {
                this.m_6034_(v.m_20185_(), v.m_20186_(), v.m_20189_());
            }
            return;
        }

        Entity victim = level.m_6815_(this.victimId());
        if (mode == WRAPPED)
        {
            ElderAmourwormEntity worm = this.owner();
            // Tears once the victim is missing, not living or dead, the worm is gone or dead, or
            // age passes holdTicks. With the default 26, the tear comes on the 27th tick after
            // wrap.
            if (!(victim instanceof LivingEntity living) || !living.m_6084_() || worm == null || !worm.m_6084_() || this.age > this.holdTicks)
            {
                this.tear(level);
                return;
            }

            this.m_6034_(living.m_20185_(), living.m_20186_(), living.m_20189_());
            if (!(living instanceof Player))
            {
                // Pin mobs to the anchor and stop their pathing.
                living.m_6034_(this.anchor.f_82479_, living.m_20186_(), this.anchor.f_82481_);
                // Horizontal motion is zeroed and upward motion cut, while downward motion is
                // kept.
                living.m_20334_(0.0, Math.min(0.0, living.m_20184_().f_82480_), 0.0);
                if (living instanceof Mob mob)
                {
                    mob.m_21573_().m_26573_();
                }
            } else {
                // Players only have their motion stopped; they may still fall.
                living.m_20334_(0.0, Math.min(0.0, living.m_20184_().f_82480_), 0.0);
            }

            // Silk at the victim's mid-height every fifth tick of the hold.
            if (this.age % 5 == 0)
            {
                level.m_8767_(SILK, this.m_20185_(), this.m_20186_() + living.m_20206_() * 0.5, this.m_20189_(), 4, 0.3, 0.5, 0.3, 0.0);
            }
            return;
        }
        else if (this.age > 8)
        {
            // Reached in TORN mode once age passes 8. tear reset age to 0, so the web stays nine
            // ticks after tearing.
            this.m_146870_();
        }
    }

    @Nullable
    private LivingEntity firstFoe(ElderAmourwormEntity worm, Vec3 from, Vec3 to)
    {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Candidates are foes inside the segment's bounds grown by 1. Each foe box is then grown
        // by 0.35 and clipped against the segment itself.
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(1.0), worm::isFoe))
        {
            AABB box = candidate.m_20191_().m_82400_(0.35);
            Optional<Vec3> hit = box.m_82371_(from, to);
            // A foe counts if the segment enters its grown box or starts inside it.
            if (!hit.isPresent() && !box.m_82390_(from))
            {
                continue;
            }
            // Ranks by squared distance from the start to the entry point; with no entry point but
            // a start inside the box, the distance is 0. Entries 0.5 and 1.2 blocks out compare as
            // 0.25 and 1.44, so the first is picked.
            double d = hit.map(from::m_82557_).orElse(0.0);
            if (d < bestDistance)
            {
                bestDistance = d;
                best = candidate;
            }
        }
        return best;
    }

    private void wrap(ServerLevel level, ElderAmourwormEntity worm, LivingEntity victim)
    {
        // The worm's attack attribute times strength: 20 attack and the default 0.3 give 6.
        float damage = (float)worm.m_21133_(Attributes.f_22281_) * this.strength;
        if (victim.f_19802_ > 10)
        {
            victim.f_19802_ = 0;
        }
        victim.m_6469_(worm.blowSource(), damage);
        // Capture point used to pin mobs during the hold; age restarts so holdTicks counts from
        // this moment.
        this.anchor = victim.m_20182_();
        this.age = 0;

        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_());
        // Both holds() and the client branch of the tick look the victim up by this id.
        this.f_19804_.m_135381_(DATA_VICTIM, victim.m_19879_());
        this.f_19804_.m_135381_(DATA_MODE, WRAPPED);

        level.m_8767_(SILK, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 30, 0.4, 0.6, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123796_, victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.5, victim.m_20189_(), 8, 0.3, 0.5, 0.3, 0.02);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_12642_, SoundSource.HOSTILE, 1.6f, 0.6f);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), SoundEvents.f_11968_, SoundSource.HOSTILE, 1.4f, 0.8f);
        // Players also receive the translated webbed message; other victims only get the particles
        // and sounds.
        if (victim instanceof Player player)
        {
            player.m_5661_(Component.m_237115_("message.wukong.elder_amourworm.webbed").m_130940_(ChatFormatting.WHITE), true);
        }
        // The worm is told last, after the web is already WRAPPED on this victim.
        worm.webCaught(victim);
    }

    private void tear(ServerLevel level)
    {
        // Effects only play when leaving WRAPPED.
        if (this.getMode() == WRAPPED)
        {
            level.m_8767_(SILK, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 24, 0.5, 0.7, 0.5, 0.05);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12639_, SoundSource.HOSTILE, 1.4f, 0.7f);
        }
        // Restarts age for the TORN removal delay checked in the tick.
        this.age = 0;
        this.f_19804_.m_135381_(DATA_MODE, TORN);
    }

    private void burst(ServerLevel level)
    {
        // Only effects; both callers remove the web right after.
        level.m_8767_(SILK, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 16, 0.3, 0.3, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 3, 0.1, 0.1, 0.1, 0.01);
    }

    /** Tears the web if it holds a victim, then removes it. */
    public void release()
    {
        // Tear effects play on the server when wrapped, but the web is removed straight away and
        // so never lingers as TORN.
        if (this.m_9236_() instanceof ServerLevel level && this.getMode() == WRAPPED)
        {
            this.tear(level);
        }
        this.m_146870_();
    }

    /**
     * Neither tag hook stores anything, so mode, owner and victim are not saved. A loaded web has
     * no ownerId, so it bursts and is removed on its first server tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }

    @Override
    public boolean m_142391_()
    {
        return false;
    }

    @Override
    public boolean m_6087_()
    {
        return false;
    }

    @Override
    public boolean m_6094_()
    {
        return false;
    }

    /**
     * Compared with 96 squared, so the web is drawn up to 96 blocks away.
     */
    @Override
    public boolean m_6783_(double distance)
    {
        return distance < 96 * 96;
    }
}

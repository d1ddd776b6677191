/*
 * Spawns and drives a helper entity that rises beside a Zhu Bajie boss, keeps to a numbered slot
 * behind it and hits the boss's foes during a charge. rise places it with place, stores the
 * owner's UUID for server lookups, and stores the owner's network id and the slot in synced data
 * so clients can resolve owner() and slot(). On each server tick it resolves the owner, removes
 * the rhino when the sink has finished or the owner is gone, starts sinking when the boss leaves
 * action 49 or 50, steps toward the slot, and during a charge strikes each foe once per charge
 * index. risen combines the age with the synced sink tick into a 0..1 emergence value.
 */
package com.elneren.wukong.boss.zhubajie;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A rhinoceros raised beside Zhu Bajie. It rises out of the ground, follows its slot
 * behind the boss, strikes foes it touches while the boss charges, and sinks back
 * under once the boss's action ends.
 */
public class ZhuBajieRhinoEntity extends Entity {

    /** Ticks to rise to full size. */
    public static final int RISE_TICKS = 14;
    /** Ticks to melt away. */
    public static final int SINK_TICKS = 14;
    /** Distance behind the owner per slot. */
    public static final double SPACING = 3.6;

    /**
     * Synced entity id of the owner, read by owner() on either side; it stays -1 until rise sets
     * it.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(ZhuBajieRhinoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SLOT =
            SynchedEntityData.m_135353_(ZhuBajieRhinoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick count at which sinking began, or -1 while not sinking; it is synced so that risen()
     * fades on the client too.
     */
    private static final EntityDataAccessor<Integer> DATA_SINK =
            SynchedEntityData.m_135353_(ZhuBajieRhinoEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side owner key used by tick; it is set only in rise, and while it is null the rhino
     * is removed once its age passes 2.
     */
    @Nullable
    private UUID ownerId;
    /**
     * Charge index currently being hit, or -1 outside a charge; whenever it changes, struck is
     * cleared.
     */
    private int charge = -1;
    /**
     * UUIDs already struck during the current charge index; a set add that returns false skips the
     * repeat hit.
     */
    private final Set<UUID> struck = new HashSet<>();

    public ZhuBajieRhinoEntity(EntityType<? extends ZhuBajieRhinoEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Raise a rhino in the given slot beside the owner. */
    @Nullable
    public static ZhuBajieRhinoEntity rise(ServerLevel level, ZhuBajieEntity owner, int slot) {
        // If entity creation returns null, nothing is spawned and the caller gets null.
        ZhuBajieRhinoEntity rhino = ZhuBajieRegistry.RHINO.get().m_20615_(level);
        if (rhino == null) {
            return null;
        }
        Vec3 at = place(owner, slot);
        rhino.m_7678_(at.f_82479_, owner.m_20186_(), at.f_82481_, owner.m_146908_(), 0.0F);
        rhino.ownerId = owner.m_20148_();
        rhino.f_19804_.m_135381_(DATA_OWNER, owner.m_19879_());
        rhino.f_19804_.m_135381_(DATA_SLOT, slot);
        level.m_7967_(rhino);
        // The splash is centred on the slot point, not on the owner.
        owner.tarSplash(level, at, 1.8);
        return rhino;
    }

    /** Slot position: behind the owner by SPACING per slot, shifted sideways by slot. */
    static Vec3 place(ZhuBajieEntity owner, int slot) {
        // ahead is the owner's horizontal heading taken from its yaw alone; side is that heading
        // turned a quarter turn in the ground plane.
        Vec3 ahead = Vec3.m_82498_(0.0F, owner.m_146908_());
        Vec3 side = new Vec3(-ahead.f_82481_, 0.0, ahead.f_82479_);
        // Example: slot 1 sits 3.6 blocks behind the owner and 0.7 to the positive side; slot 2
        // sits 2 × 3.6 = 7.2 behind and 0.7 to the negative side, so consecutive slots stagger
        // left and right.
        return owner.m_20182_().m_82546_(ahead.m_82490_(SPACING * slot))
                .m_82549_(side.m_82490_(slot == 1 ? 0.7 : -0.7));
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until rise overwrites them: no owner, slot 1, not sinking.
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_SLOT, 1);
        this.f_19804_.m_135372_(DATA_SINK, -1);
    }

    public boolean ownedBy(Entity entity) {
        // Returns false while ownerId is null, because a real UUID never equals null.
        return entity.m_20148_().equals(this.ownerId);
    }

    @Nullable
    public ZhuBajieEntity owner() {
        // Looks the owner up by the synced numeric id, so this works on clients, where ownerId is
        // never set; it returns null if the id is stale or names another kind of entity.
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER));
        return entity instanceof ZhuBajieEntity boss ? boss : null;
    }

    public int slot() {
        return this.f_19804_.m_135370_(DATA_SLOT);
    }

    /** Emergence 0..1: rising at the start, melting at the end. */
    public float risen(float partialTick) {
        // Example: at age 7, up = 7/14 = 0.5; if sinking began at tick 30, then at age 37 the melt
        // term is 1 - 7/14 = 0.5, and the smaller of the two wins, so a rhino that starts sinking
        // before it has fully risen never jumps up.
        float age = this.f_19797_ + partialTick;
        float up = Mth.m_14036_(age / (float) RISE_TICKS, 0.0F, 1.0F);
        int sink = this.f_19804_.m_135370_(DATA_SINK);
        if (sink >= 0) {
            up = Math.min(up, 1.0F - Mth.m_14036_((age - sink) / (float) SINK_TICKS, 0.0F, 1.0F));
        }
        return up;
    }

    public boolean isSinking() {
        return this.f_19804_.m_135370_(DATA_SINK) >= 0;
    }

    /** Begin sinking back under the ground. */
    public void dissolve() {
        // Repeated calls keep the first start tick, which matters because tick calls this on every
        // tick outside the holding actions.
        if (isSinking()) {
            return;
        }
        this.f_19804_.m_135381_(DATA_SINK, this.f_19797_);
        // Particles and sound are produced only on the server; the synced sink tick carries the
        // fade to clients.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ZhuBajieEntity.TAR_DUST, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    40, 1.0, 0.8, 1.0, 0.0);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12388_,
                    this.m_5720_(), 1.6F, 0.4F);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Movement and striking run only on the server.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The owner counts only if it is found by UUID, is a ZhuBajieEntity and is still alive.
        ZhuBajieEntity owner = this.ownerId != null
                && level.m_8791_(this.ownerId) instanceof ZhuBajieEntity boss && boss.m_6084_() ? boss : null;
        int sink = this.f_19804_.m_135370_(DATA_SINK);
        // Removal needs either a finished sink, more than SINK_TICKS after it began, or an owner
        // still missing after age 2.
        if ((sink >= 0 && this.f_19797_ - sink > SINK_TICKS) || (owner == null && this.f_19797_ > 2)) {
            this.m_146870_();
            return;
        }
        if (owner == null) {
            return;
        }
        // Sink once the owner leaves the actions that keep rhinos up.
        int action = owner.getAction();
        // A sinking rhino keeps following and turning until it is removed, so it melts in its
        // slot.
        if (action != 49 && action != 50) {
            dissolve();
        }
        Vec3 want = place(owner, slot());
        Vec3 to = new Vec3(want.f_82479_ - this.m_20185_(), 0.0, want.f_82481_ - this.m_20189_());
        double d = to.m_82553_();
        if (d > 0.001) {
            // Each tick covers half of the remaining gap, capped at 1.2 blocks: from 4 blocks away
            // the rhino moves 1.2, from 1 block away it moves 0.5.
            Vec3 step = to.m_82541_().m_82490_(Math.min(1.2, d * 0.5));
            // The height is pinned to the owner's feet on every tick, whether or not the rhino
            // moves.
            this.m_6034_(this.m_20185_() + step.f_82479_, owner.m_20186_(), this.m_20189_() + step.f_82481_);
        } else {
            this.m_6034_(this.m_20185_(), owner.m_20186_(), this.m_20189_());
        }
        // Turn toward the owner's heading.
        float yaw = owner.m_146908_();
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 20.0F));
        // Outside action 49, now is -1, which clears struck once and disables strikes.
        int now = action == 49 ? ZhuBajieMudMoves.chargeAt(owner.stage()) : -1;
        if (now != this.charge) {
            this.charge = now;
            this.struck.clear();
        }
        // Strikes wait until the rhino is fully risen, at age 14 or more, and stop as soon as
        // sinking starts.
        if (now >= 0 && !isSinking() && risen(0.0F) >= 1.0F) {
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(0.4, 0.5, 0.4), owner::isFoe)) {
                if (this.struck.add(victim.m_20148_())) {
                    Vec3 away = Vec3.m_82498_(0.0F, this.m_146908_());
                    // The knockback direction is the rhino's own heading, not the line from the
                    // rhino to the victim.
                    owner.effectStrike(victim, 0.95F, away, 1.1, 0.3);
                }
            }
            // While striking, the tar splash comes every third tick.
            if (this.f_19797_ % 3 == 0) {
                owner.tarSplash(level, this.m_20182_(), 0.7);
            }
        }
    }

    @Override
    public AABB m_6921_() {
        // The box reported here is the hitbox grown by 3 blocks sideways and 1.5 blocks
        // vertically.
        return this.m_20191_().m_82377_(3.0, 1.5, 3.0);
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

/*
 * Flies a thrown mace out from a start point to a target point and then back to its owner's hand,
 * all positions derived from a tick counter. hurl stores owner, endpoints and the owner's numeric
 * id, and spawns it. The server update checks that the owner is alive and still in action 14,
 * moves the mace along an eased, arched path, hits each foe once per leg and shatters the owner's
 * pillars on the way. On reaching the hand it calls caughtMace and disappears. Clients learn the
 * owner only through the synced numeric id.
 */
package com.elneren.wukong.boss.kingofflowingsands;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 王子掷出的石锤，分两段：
 * <ul>
 *   <li>掷出段（1~13 tick）：从起点飞向目标点；</li>
 *   <li>收回段（14~26 tick）：从目标点飞回王子手中，到手后由王子接住并消失。</li>
 * </ul>
 * 每段中每个敌人最多被击中一次，沿途打碎属于王子的石柱。
 */
public class KingOfFlowingSandsMaceEntity extends Entity {

    public static final int OUT_TICKS = 13;
    public static final int BACK_TICKS = 13;
    /**
     * Synced owner entity id that lets clients resolve the owner through ownerOnClient, since
     * ownerId exists only on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.m_135353_(KingOfFlowingSandsMaceEntity.class, EntityDataSerializers.f_135028_);

    @Nullable private UUID ownerId;
    private Vec3 from = Vec3.f_82478_;
    private Vec3 to = Vec3.f_82478_;
    private int age;
    /**
     * Separate sets per leg let one target be hit once going out and once coming back.
     */
    private final Set<UUID> hitOut = new HashSet<>();
    private final Set<UUID> hitBack = new HashSet<>();

    public KingOfFlowingSandsMaceEntity(EntityType<? extends KingOfFlowingSandsMaceEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static KingOfFlowingSandsMaceEntity hurl(ServerLevel level, KingOfFlowingSandsSonEntity father,
                                                    Vec3 from, Vec3 to) {
        KingOfFlowingSandsMaceEntity mace = new KingOfFlowingSandsMaceEntity(KingOfFlowingSandsRegistry.MACE.get(), level);
        mace.ownerId = father.m_20148_();
        mace.f_19804_.m_135381_(DATA_OWNER, father.m_19879_());
        mace.from = from;
        mace.to = to;
        mace.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, father.m_146908_(), 0);
        level.m_7967_(mace);
        return mace;
    }

    /**
     * Searches 32 blocks around the owner's bounding box and returns any one match, or null when
     * the mace has left that range.
     */
    @Nullable
    public static KingOfFlowingSandsMaceEntity of(KingOfFlowingSandsSonEntity father) {
        return father.m_9236_().m_6443_(KingOfFlowingSandsMaceEntity.class,
                        father.m_20191_().m_82400_(32), m -> m.isOwnedBy(father)).stream()
                .findFirst()
                .orElse(null);
    }

    public boolean isOwnedBy(Entity entity) {
        // False while ownerId is null.
        return entity.m_20148_().equals(ownerId);
    }

    @Nullable
    public Entity ownerOnClient() {
        return m_9236_().m_6815_(f_19804_.m_135370_(DATA_OWNER));
    }

    /**
     * Non-null only on a server level, with the owner loaded, alive and a
     * KingOfFlowingSandsSonEntity.
     */
    @Nullable
    private KingOfFlowingSandsSonEntity owner() {
        return ownerId != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(ownerId) instanceof KingOfFlowingSandsSonEntity f && f.m_6084_() ? f : null;
    }

    @Override
    protected void m_8097_() {
        // -1 until hurl writes the owner's id.
        f_19804_.m_135372_(DATA_OWNER, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) return;
        KingOfFlowingSandsSonEntity father = owner();
        // 王子的动作 14 为掷锤动作；前两 tick 内不检查动作
        if (father == null || (father.getAction() != 14 && age > 2)) {
            m_146870_();
            return;
        }
        // age is raised after the action check, so the updates seen at age 0, 1 and 2 are exempt
        // from it.
        age++;

        Vec3 pos;
        boolean out = age <= OUT_TICKS;
        if (out) {
            // Ease-out plus a sine lift of at most 0.6; e.g. age 4 gives t about 0.31 and eased
            // about 0.52, so it is past halfway already. At age 13 it sits exactly on to.
            double t = (double) age / OUT_TICKS;
            double eased = 1 - (1 - t) * (1 - t);
            pos = from.m_165921_(to, eased).m_82520_(0, Math.sin(t * Math.PI) * 0.6, 0);
        } else {
            // The hand point is recomputed every tick, so the return tracks a moving owner. The t
            // squared easing starts slow; e.g. age 20 gives t about 0.54 and eased about 0.29.
            double t = Math.min(1.0, (double) (age - OUT_TICKS) / BACK_TICKS);
            Vec3 hand = father.bodyPoint(-1.2, 2.0, 0.6);
            double eased = t * t;
            pos = to.m_165921_(hand, eased).m_82520_(0, Math.sin(t * Math.PI) * 0.6, 0);
            // Catching ends the update before any hit checks, so the catching tick deals no
            // damage. Catching happens at age 26 at the latest.
            if (t >= 1.0 || pos.m_82554_(hand) < 0.8) {
                father.caughtMace();
                m_5496_(SoundEvents.f_11667_, 1.4F, 0.6F);
                m_146870_();
                return;
            }
        }
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Set<UUID> hit = out ? hitOut : hitBack;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(1.3), father::isFoe)) {
            if (hit.add(target.m_20148_())) {
                // Knockback points from the mace to the target, with a fixed 0.9 passed as the
                // damage value.
                father.hitFromAfar(target, 0.9f, target.m_20182_().m_82546_(pos), 0.7, 0.25);
            }
        }
        // 打碎路径上属于王子的石柱
        for (KingOfFlowingSandsPillarEntity pillar : level.m_45976_(KingOfFlowingSandsPillarEntity.class,
                new AABB(pos, pos).m_82400_(1.0))) {
            // Pillars of other owners are left standing.
            if (pillar.belongsTo(father.m_20148_())) {
                pillar.shatter();
            }
        }
        if (age % 3 == 0) {
            // Pitch rises with age, from 0.53 at age 3 to 0.74 at age 24.
            m_5496_(SoundEvents.f_11676_, 1.4F, 0.5F + age * 0.01F);
        }
        level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.3, 0.3, 0.3, 0.01);
    }

    /**
     * Nothing is read back, so after a reload ownerId is null and the mace removes itself on its
     * first server update.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * The owner, endpoints, age and hit sets are not saved.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}

/*
 * cast spawns a blade: it flattens the given direction, faces the blade along it and stores the
 * damage in synced data. Each tick re-flattens the velocity, rescales it to SPEED, tests the box
 * one step ahead for a wall, and then moves. On the server only, it also sheds particles, cuts new
 * targets found in a slightly grown box, and removes itself once blocked or LIFE ticks old. The
 * cut set stops one blade from hurting the same entity twice, and canCut picks targets according
 * to whether the owner is on the boss side.
 */
package com.elneren.wukong.boss.emeraldmantis;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One flying blade of the mantis's sword qi: it flies flat at a constant
 * speed, cuts each living thing it passes once, and breaks on a wall or after
 * {@link #LIFE} ticks.
 */
public class EmeraldMantisSwordQiEntity extends Projectile {

    /**
     * Blocks moved per tick; with LIFE at 24, a blade travels about 0.8 × 24 = 19.2 blocks before
     * it breaks.
     */
    public static final double SPEED = 0.8;
    public static final int LIFE = 24;

    /**
     * The blade's damage, synced to clients; m_8097_ sets 8 as its starting value until cast
     * overwrites it.
     */
    private static final EntityDataAccessor<Float> DATA_DAMAGE =
            SynchedEntityData.m_135353_(EmeraldMantisSwordQiEntity.class, EntityDataSerializers.f_135029_);

    // who this blade has already cut: each is hit once
    private final Set<UUID> cut = new HashSet<>();

    public EmeraldMantisSwordQiEntity(EntityType<? extends EmeraldMantisSwordQiEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Cast one blade from {@code from}, flying flat along {@code direction}. */
    @Nullable
    public static EmeraldMantisSwordQiEntity cast(ServerLevel level, EmeraldMantisEntity owner,
                                                  Vec3 from, Vec3 direction, float damage) {
        // Returns null when the type yields no entity, so callers of cast must handle a null
        // result.
        EmeraldMantisSwordQiEntity qi = EmeraldMantisRegistry.SWORD_QI.get().m_20615_(level);
        if (qi == null) {
            return null;
        }
        // y is dropped before normalising, so the blade flies level whatever the aim's pitch. A
        // straight-up or zero direction normalises to zero length, and tick then replaces it with
        // +z.
        Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        qi.m_5602_(owner);
        // The yaw is atan2(z, x) in degrees minus 90. Aiming along +z gives 90 − 90 = 0; aiming
        // along +x gives 0 − 90 = −90.
        float yaw = (float) (Mth.m_14136_(flat.f_82481_, flat.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        qi.m_7678_(from.f_82479_, from.f_82480_ + 0.1, from.f_82481_, yaw, 0.0F);
        qi.m_20256_(flat.m_82490_(SPEED));
        qi.f_19804_.m_135381_(DATA_DAMAGE, damage);
        level.m_7967_(qi);
        return qi;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 velocity = this.m_20184_();
        Vec3 flat = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_);
        // A horizontal velocity whose squared length is below 1e-6 cannot be normalised, so the
        // blade falls back to flying along +z instead of stalling.
        if (flat.m_82556_() < 1.0e-6) {
            flat = new Vec3(0.0, 0.0, 1.0);
        }
        // keep a perfectly flat flight at constant speed
        flat = flat.m_82541_().m_82490_(SPEED);
        m_20256_(flat);
        Vec3 next = this.m_20182_().m_82549_(flat);
        // The wall test uses the box moved one step ahead, shrunk by 0.1 on each horizontal side
        // and lifted by 0.3. Grazing a wall edge, or anything lower than 0.3 under the blade,
        // therefore does not stop it.
        boolean blocked = !this.m_9236_().m_45756_(this,
                this.m_20191_().m_82383_(flat).m_165897_(0.1, 0.0, 0.1).m_82386_(0.0, 0.3, 0.0));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        float yaw = (float) (Mth.m_14136_(flat.f_82481_, flat.f_82479_) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);

        // Damage, particles and removal are decided only on the server; the client just moves and
        // turns the blade.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (f_19797_ % 2 == 0) {
            level.m_8767_(EmeraldMantisEntity.BLOOD_DUST,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 3, 0.6, 0.3, 0.6, 0.0);
            level.m_8767_(ParticleTypes.f_123769_,
                    m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.5, 0.05, 0.5, 0.05);
        }
        float damage = this.f_19804_.m_135370_(DATA_DAMAGE);
        // The search box is the blade's box grown by 0.4 on every side, and canCut filters the
        // candidates before the cut set is checked.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(0.4), this::canCut)) {
            // Set.add returns false for a UUID already present. An entity that stays inside the
            // box for several ticks is therefore cut only once in the blade's life.
            if (!cut.add(victim.m_20148_())) {
                continue;
            }
            victim.f_19802_ = 0;
            Entity owner = this.m_19749_();
            // a blade cast by the mantis hurts as its own blow
            boolean hit = owner instanceof EmeraldMantisEntity mantis
                    ? victim.m_6469_(mantis.blowSource(), damage)
                    : victim.m_6469_(this.m_269291_().m_269390_(this, owner), damage);
            // Knockback and sound follow only if the hurt call reports success. Passing the
            // negated flight vector pushes the victim along the blade's line of travel.
            if (hit) {
                victim.m_147240_(0.4, -flat.f_82479_, -flat.f_82481_);
                level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 1.4F);
            }
        }
        // blocked was measured before this tick's move, so the blade still cuts at its new
        // position before it breaks. Reaching the LIFE age also ends it, with a 12-dust burst.
        if (blocked || f_19797_ >= LIFE) {
            level.m_8767_(EmeraldMantisEntity.BLOOD_DUST,
                    m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 0.6, 0.4, 0.6, 0.0);
            this.m_146870_();
        }
    }

    /** Who the blade cuts: a boss-side owner's foes, otherwise anything living
     *  but its owner and armor stands. */
    private boolean canCut(LivingEntity victim) {
        // When the owner is a boss-side ChapterBossEntity, its isFoe decides the target. Any other
        // owner, or none at all, lets the blade cut anything living except the owner and armor
        // stands.
        Entity owner = this.m_19749_();
        if (owner instanceof ChapterBossEntity boss
                && ChapterBossEntity.isBossSide(owner)) {
            return boss.isFoe(victim);
        }
        return victim != owner && victim.m_6084_() && !(victim instanceof ArmorStand);
    }

    /** 0..1 across the blade's life, for the render to dissolve it out. */
    public float age(float partialTick) {
        // Capped at 1 so that frames after LIFE still read as fully dissolved. For example, tick
        // 12 with a partial tick of 0.5 gives 12.5 / 24 ≈ 0.52.
        return Math.min(1.0F, (f_19797_ + partialTick) / LIFE);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_DAMAGE, 8.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}

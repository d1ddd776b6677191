/*
 * A short-lived bud that floats without gravity and does not collide; a LingzhiGuaiEntity places
 * it with setup(), which records the owner's UUID and a synced radius. Each server tick it looks
 * up the owner by that UUID. While growing it emits particles every fourth tick, and it plays a
 * sound on tick 2. On tick FUSE it calls burst, which knocks back and poisons the owner's foes
 * within the radius. It discards itself once the owner is missing or dead or its age passes LIFE,
 * so the bud lingers a few ticks after bursting.
 */
package com.elneren.wukong.boss.lingzhiguai;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 九顶灵芝怪放出的孢子芽：原地生长，到 {@link #FUSE} 时向四周炸开孢子（击退 + 中毒）。
 * 放出它的灵芝怪不在或已死，或存在超过 {@link #LIFE}，即移除。
 */
public class LingzhiGuaiSproutEntity extends Entity {

    public static final int GROW = 14;
    /** 炸开孢子的时刻（tick）。 */
    public static final int FUSE = 26;
    /** 存在时长上限（tick）。 */
    public static final int LIFE = 32;

    /**
     * Radius is synced data, so clients share the value set in setup. It reads 1.5 until setup
     * runs.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            LingzhiGuaiSproutEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Owner UUID, held in memory only because the save methods write nothing. A bud without it
     * removes itself on its next server tick.
     */
    @Nullable private UUID fromId;

    public LingzhiGuaiSproutEntity(EntityType<? extends LingzhiGuaiSproutEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void setup(LingzhiGuaiEntity owner, Vec3 pos, float radius) {
        this.fromId = owner.m_20148_();
        // Places the bud at pos with a random yaw taken from the owner's random source.
        this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_217043_().m_188501_() * 360.0F, 0.0F);
        this.f_19804_.m_135381_(DATA_RADIUS, radius);
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    /** 是否由该灵芝怪放出。 */
    public boolean isFrom(LingzhiGuaiEntity owner) {
        return owner.m_20148_().equals(this.fromId);
    }

    @Nullable
    private LingzhiGuaiEntity from(ServerLevel level) {
        // Resolves the owner by UUID on every call. Returns null when there is no id, no entity
        // with it, or the entity is not a LingzhiGuaiEntity.
        return this.fromId != null && level.m_8791_(this.fromId) instanceof LingzhiGuaiEntity g ? g : null;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 1.5F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        LingzhiGuaiEntity owner = this.from(level);
        // Age must exceed LIFE, so removal comes on tick 33, after the burst on tick 26.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > LIFE) { this.m_146870_(); return; }
        float r = this.radius();

        // Growth particles appear on ticks 0, 4, up to 24, with counts that scale with the radius.
        // For example, r 1.5 gives 3 + 3 = 6 and 2 + 1 = 3 particles.
        if (this.f_19797_ < FUSE && this.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123784_,
                    m_20185_(), m_20186_() + 0.3, m_20189_(), 3 + (int) (r * 2.0F), r * 0.5, 0.1, r * 0.5, 0.01);
            level.m_8767_(LingzhiGuaiEntity.SPORE_RED,
                    m_20185_(), m_20186_() + 0.2, m_20189_(), 2 + (int) r, r * 0.45, 0.05, r * 0.45, 0);
        }
        if (this.f_19797_ == 2) {
            this.m_5496_(SoundEvents.f_12132_, 1.0F, 0.8F + this.f_19796_.m_188501_() * 0.3F);
        }

        // Fires once, on exactly tick FUSE, with the owner already checked alive above.
        if (this.f_19797_ == FUSE) burst(level, owner, r);
    }

    /** 以自身为中心炸开一轮孢子：范围内的敌对目标被击退，命中者中毒。 */
    private void burst(ServerLevel level, LingzhiGuaiEntity owner, float r) {
        Vec3 c = this.m_20182_();
        // Candidates come from a box reaching r + 0.5 to each side and 1.6 up and down. The
        // distance test then uses the target's own y, so only x and z count. A target is hit when
        // its centre is within r plus half its width; r 1.5 and width 0.6 give a limit of 1.8
        // blocks.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82377_(r + 0.5, 1.6, r + 0.5),
                e -> e.m_6084_() && owner.isFoe(e)
                        && e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) <= (r + e.m_20205_() * 0.5) * (r + e.m_20205_() * 0.5))) {
            // Pushes each target along its offset from the centre. Poison is added only when
            // sporeBlow returns true.
            if (owner.sporeBlow(e, 0.5F, e.m_20182_().m_82546_(c), 0.30, 0.25)) {
                poison(e);
            }
        }
        // Burst particle counts scale with r as well; at 1.5 they are 45, 36 and 9.
        level.m_8767_(LingzhiGuaiEntity.SPORE_RED, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, (int) (30 * r), r * 0.6, 0.5, r * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123784_, c.f_82479_, c.f_82480_ + 0.6, c.f_82481_, (int) (24 * r), r * 0.7, 0.6, r * 0.7, 0.02);
        level.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, (int) (6 * r), r * 0.5, 0.2, r * 0.5, 0.03);
        this.m_5496_(SoundEvents.f_12291_, 1.0F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
        this.m_5496_(SoundEvents.f_12130_, 1.4F, 0.7F);
    }

    /** 中毒叠加：已中毒时时长追加（最多加 120 tick），原有剩余超过 40 tick 则升为 2 级。 */
    static void poison(LivingEntity e) {
        MobEffectInstance old = e.m_21124_(MobEffects.f_19614_);
        int dur = 80 + (old == null ? 0 : Math.min(old.m_19557_(), 120));
        int amp = old != null && old.m_19557_() > 40 ? 1 : 0;
        e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, dur, amp));
    }
}

/*
 * Keeps one stationary, synced frost sheet per owning player. spread() drops any sheet the owner
 * already has, spawns a new one at the owner's feet with the given radius and life, and records it
 * in BY_OWNER. Radius and life are synced entity data, so the client can scatter snow particles
 * over the growing area while the server applies frost. On the server, each update resolves the
 * owner; once the owner is gone, dead or out of HOARFROST, life is cut to at most FADE ticks ahead
 * and effects stop. Until then, every tenth tick of age applies frost to each foe that covers()
 * accepts.
 */
package com.elneren.wukong.spell.form.hoarfrost;

import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.group1.FormsGroup1Registry;
import com.elneren.wukong.spell.form.group1.FrostBane;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 冻结 — 霜陨走王脚下的一张冰毯。
 * <p>
 * 由 {@link #spread(ServerPlayer, double, int)} 生成；{@link #BY_OWNER} 保证每位走王同一时间只有一张，
 * 旧的会被直接移除。实体本身静止，效果分三段：
 * <ul>
 *   <li><b>扩散</b>：出生 {@link #SPREAD} tick 内半径从 0 扩到 DATA_RADIUS；客户端在范围内散出雪花粒子；</li>
 *   <li><b>消融</b>：寿命最后 {@link #FADE} tick 内 {@link #strength(float)} 从 1 渐减到 0；</li>
 *   <li><b>触发</b>：每半秒（10 tick）对位于冰毯内的敌方施加 {@link #FROST_PER_HALF_SECOND} 霜冻。</li>
 * </ul>
 * owner 不在场、死亡或脱离 HOARFROST 形态时冰毯立即进入消融，不再触发效果。
 */
public class HoarfrostIceSheetEntity extends Entity {

    /** 冰面扩散到最大半径的 tick 数。 */
    public static final int SPREAD = 10;
    /** 结束时的消融 tick 数。 */
    public static final int FADE = 20;
    /** 每半秒对位于冰毯内的敌人施加的霜冻值。 */
    public static final float FROST_PER_HALF_SECOND = 2.5F;
    /**
     * Full radius only; every reach check multiplies it by spreadFactor, so a fresh sheet starts
     * at zero reach.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(HoarfrostIceSheetEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The age in f_19797_ at which the sheet is discarded; thawing rewrites it, which also moves
     * the window that strength() fades over.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(HoarfrostIceSheetEntity.class, EntityDataSerializers.f_135028_);

    /** 服务端索引：每位走王同一时间只能立一张冰毯。 */
    private static final Map<UUID, HoarfrostIceSheetEntity> BY_OWNER = new ConcurrentHashMap<>();

    /**
     * Set only by spread(); an instance created any other way has no owner, thaws on its first
     * server update and never applies frost.
     */
    @Nullable
    private UUID ownerId;
    /** 是否已进入消融尾段，防止重复缩短寿命。 */
    private boolean thawing;

    public HoarfrostIceSheetEntity(EntityType<? extends HoarfrostIceSheetEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * 在走王脚下生成一张冰毯；同一走王已有的旧冰毯会被立即移除。
     */
    public static HoarfrostIceSheetEntity spread(ServerPlayer owner, double radius, int life) {
        // Dropping the old entry and discarding the old sheet before spawning keeps at most one
        // map entry per owner UUID.
        HoarfrostIceSheetEntity old = BY_OWNER.remove(owner.m_20148_());
        if (old != null) old.m_146870_();
        ServerLevel level = owner.m_284548_();
        HoarfrostIceSheetEntity sheet = FormsGroup1Registry.HOARFROST_ICE.get().m_20615_(level);
        sheet.ownerId = owner.m_20148_();
        // Radius and life are written before the level call that spawns the sheet, so it enters
        // the world with them.
        sheet.f_19804_.m_135381_(DATA_RADIUS, (float) radius);
        sheet.f_19804_.m_135381_(DATA_LIFE, life);
        sheet.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 0);
        level.m_7967_(sheet);
        // The new sheet replaces the entry for this UUID even if another sheet was stored
        // meanwhile.
        BY_OWNER.put(owner.m_20148_(), sheet);
        return sheet;
    }

    /**
     * 查询与玩家绑定的当前冰毯。
     * 冰毯已失效或与玩家不在同一维度时返回 null。
     */
    @Nullable
    public static HoarfrostIceSheetEntity of(ServerPlayer owner) {
        HoarfrostIceSheetEntity sheet = BY_OWNER.get(owner.m_20148_());
        if (sheet == null) return null;
        // The map can still hold a sheet that is no longer m_6084_ or that sits in another level
        // than the owner; both count as no sheet.
        if (!sheet.m_6084_() || sheet.m_9236_() != owner.m_9236_()) return null;
        return sheet;
    }

    public float radius() {
        return f_19804_.m_135370_(DATA_RADIUS);
    }

    public int life() {
        return f_19804_.m_135370_(DATA_LIFE);
    }

    /** 扩散期 0 → 1，完全展开后恒为 1。 */
    public float spreadFactor(float partialTick) {
        // Example: at age 4 with partialTick 0.5, (4 + 0.5) / 10 = 0.45; from age 10 on the result
        // is clamped to 1.
        return Math.min(1f, (f_19797_ + partialTick) / (float) SPREAD);
    }

    /** 消融期 1 → 0，未到消融期恒为 1。 */
    public float strength(float partialTick) {
        // Example with life 300: at age 290, (300 - 290) / 20 = 0.5; at age 280 or earlier t is at
        // least 1 and clamps to 1; past life t goes negative and clamps to 0.
        float t = (life() - f_19797_ - partialTick) / (float) FADE;
        return Math.max(0f, Math.min(1f, t));
    }

    /**
     * The distance check passes the entity's own Y, so only horizontal offset counts. Example:
     * radius 4 at age 5 gives r = 2, so an entity 1.5 blocks away sideways passes if its Y is also
     * inside the vertical band.
     */
    public boolean covers(Entity e) {
        // 当前帧的"视作立足范围"：扩散期内半径按时间增长
        double r = radius() * spreadFactor(0f);
        // 只覆盖冰毯下方 1.5 格到上方 2.5 格之间
        return e.m_20275_(this.m_20185_(), e.m_20186_(), this.m_20189_()) <= r * r
                && e.m_20186_() > this.m_20186_() - 1.5 && e.m_20186_() < this.m_20186_() + 2.5;
    }

    @Override
    protected void m_8097_() {
        // Fallback values; spread() overwrites both before spawning.
        f_19804_.m_135372_(DATA_RADIUS, 4.0f);
        f_19804_.m_135372_(DATA_LIFE, 300);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything after this branch is server-only.
        if (m_9236_().f_46443_) {
            // ┄┄ 客户端视觉 ┄┄
            float r = radius() * spreadFactor(0f);
            // Roughly one update in three emits a particle, and none while reach is still 0.5 or
            // less.
            if (f_19796_.m_188503_(3) == 0 && r > 0.5f) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of bunching them at the centre.
                double d = Math.sqrt(f_19796_.m_188500_()) * r;
                m_9236_().m_7106_(ParticleTypes.f_175821_,
                        this.m_20185_() + Math.cos(a) * d,
                        this.m_20186_() + 0.15,
                        this.m_20189_() + Math.sin(a) * d,
                        0, 0.01, 0);
            }
            return;
        }
        ServerLevel sl = (ServerLevel) m_9236_();
        // The owner is looked up by UUID on every update; an unknown UUID or a non-ServerPlayer
        // result counts as no owner.
        ServerPlayer owner = ownerId != null && sl.m_46003_(ownerId) instanceof ServerPlayer p ? p : null;
        FormState state = owner == null ? null : FormState.get(owner);
        if (!thawing && (owner == null || !owner.m_6084_()
                || state == null || state.form() != GameForm.HOARFROST)) {
            thawing = true;
            // Example with life 300: at age 100, remain = min(200, 20) = 20 and life becomes 120;
            // at age 295 it stays 300; at or past life, remain is clamped to 1 so the sheet goes
            // on the next update.
            int remain = Math.min(life() - f_19797_, FADE);
            f_19804_.m_135381_(DATA_LIFE, f_19797_ + Math.max(1, remain));
        }
        if (f_19797_ >= life()) {
            m_146870_();
            return;
        }
        // A missing owner always sets thawing above; the owner check also lets the lambda below
        // use owner as non-null.
        if (thawing || owner == null) return;
        // ┄┄ 半秒敌对效果 ┄┄
        if (f_19797_ % 10 == 0) {
            double r = radius() * spreadFactor(0f);
            // The box is a coarse prefilter, 0.5 wider than the reach and 2.5 high each way;
            // covers() applies the exact disc and vertical band.
            AABB box = new AABB(this.m_20182_(), this.m_20182_())
                    .m_82377_(r + 0.5, 2.5, r + 0.5);
            List<LivingEntity> targets = sl.m_6443_(LivingEntity.class, box,
                    e -> covers(e) && FormHits.foe(owner, e));
            for (LivingEntity e : targets) {
                FrostBane.build(owner, e, FROST_PER_HALF_SECOND);
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // 任何移除路径都要保证索引中清理，防止 ref-leak
        if (ownerId != null && BY_OWNER.get(ownerId) == this) BY_OWNER.remove(ownerId);
        super.m_142687_(reason);
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    public boolean m_6097_() { return false; }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 128 * 128;
    }

    @Override
    public MovementEmission m_142319_() { return MovementEmission.NONE; }
}

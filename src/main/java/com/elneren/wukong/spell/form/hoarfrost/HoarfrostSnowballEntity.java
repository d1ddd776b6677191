/*
 * Implements both snowball kinds as one projectile class; giant() tells them apart by entity type.
 * throwSmall() launches a small ball right away, while raise() spawns a giant ball in held mode.
 * In held mode the server moves the ball along heldAt() each update until hurl() clears the flag
 * and gives it a velocity that reaches a target point in FLIGHT ticks, or until the owner is lost
 * or the hold runs too long. m_5603_ limits a player-owned ball to foes. Small balls deal damage
 * on entity contact, giant balls on landing, and all damage goes through strike(), which credits
 * the owner.
 */
package com.elneren.wukong.spell.form.hoarfrost;

import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.group1.FormsGroup1Registry;
import com.elneren.wukong.spell.form.group1.FrostBane;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 冻结 — 霜陨走王捏雪弹。两种形态共用本类：
 * <ul>
 *   <li><b>雪球</b>：像普通雪球一样抛出，命中敌人时造成伤害并叠加霜冻；落地播放雪花粒子。</li>
 *   <li><b>巨雪球</b>：落地时在 {@link #BURST} 半径内爆裂，对每个敌人造成伤害；
 *       能被 {@link FrostBane#shatter} 碎冰的敌人追加碎冰伤害。</li>
 * </ul>
 * 巨雪球出生时处于 {@link #held} 状态——跟随在走王身前并逐渐举过头顶；
 * 调用 {@link #hurl(Vec3)} 后沿抛物线飞向目标点；持球超过 40 tick 则自行消失。
 */
public class HoarfrostSnowballEntity extends ThrowableItemProjectile {

    /**
     * Synced so the client also skips the normal projectile update while the ball is held.
     */
    private static final EntityDataAccessor<Boolean> DATA_HELD =
            SynchedEntityData.m_135353_(HoarfrostSnowballEntity.class, EntityDataSerializers.f_135035_);

    /** 巨雪球落地时的爆裂半径。 */
    public static final double BURST = 2.4;
    /** 巨雪球抛出后飞到目标点所用的 tick 数。 */
    static final int FLIGHT = 12;

    // ┄┄ 两形态共享的打击参数（仅服务端使用，不同步） ┄┄
    private float damage;
    /**
     * Read only by the giant burst, as extra damage for enemies that FrostBane.shatter accepts.
     */
    private float shatter;
    /**
     * Zero or less turns off frost stacking in strike().
     */
    private float frost;
    /** 持球状态累计 tick，超过 40 后雪球消失。 */
    private int heldTicks;

    public HoarfrostSnowballEntity(EntityType<? extends HoarfrostSnowballEntity> type, Level level) {
        super(type, level);
    }

    // ┄┄ 工厂：召唤雪球 ┄┄
    public static HoarfrostSnowballEntity throwSmall(ServerPlayer owner, Vec3 from, Vec3 aim,
                                                     float damage, float frost) {
        ServerLevel level = owner.m_284548_();
        HoarfrostSnowballEntity ball = new HoarfrostSnowballEntity(FormsGroup1Registry.HOARFROST_SNOWBALL.get(), level);
        ball.m_5602_(owner);
        ball.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        ball.damage = damage;
        ball.frost = frost;
        // The upward bias scales with horizontal aim length. Example: aim (1, 0, 0) gives flat 1
        // and y 0.05.
        double flat = Math.sqrt(aim.f_82479_ * aim.f_82479_ + aim.f_82481_ * aim.f_82481_);
        ball.m_6686_(aim.f_82479_, aim.f_82480_ + flat * 0.05, aim.f_82481_, 1.7f, 0.4f);
        level.m_7967_(ball);
        return ball;
    }

    // ┄┄ 工厂：召唤巨雪球（起势姿势 held） ┄┄
    public static HoarfrostSnowballEntity raise(ServerPlayer owner, float damage, float shatter, float frost) {
        ServerLevel level = owner.m_284548_();
        HoarfrostSnowballEntity ball = new HoarfrostSnowballEntity(FormsGroup1Registry.HOARFROST_GIANT_SNOWBALL.get(), level);
        ball.m_5602_(owner);
        ball.damage = damage;
        ball.shatter = shatter;
        ball.frost = frost;
        // The held flag is set and the ball placed at lift 0 before spawning, so it never appears
        // at a default position.
        ball.f_19804_.m_135381_(DATA_HELD, true);
        ball.m_20242_(true);
        Vec3 at = heldAt(owner, 0f);
        ball.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_7967_(ball);
        return ball;
    }

    /** 持雪球的位置：lift 为 0 时在走王前方 1.4 格，为 1 时举到头顶上方（略偏后）。 */
    static Vec3 heldAt(net.minecraft.world.entity.Entity owner, float lift) {
        // Example: lift 0 puts the ball 1.4 ahead and 0.3 up; lift 0.5 gives 0.55 ahead and 1.35
        // up; lift 1 gives 0.3 behind and 2.4 up. Lift is clamped only above 1.
        Vec3 ahead = Vec3.m_82498_(0, owner.m_146908_());
        float l = Math.min(1f, lift);
        return owner.m_20182_()
                .m_82549_(ahead.m_82490_(1.4 * (1 - l) - 0.3 * l))
                .m_82520_(0, 0.3 + 2.1 * l, 0);
    }

    /** 解除持球，按固定飞行时长算出抛物线速度抛向 at。 */
    public void hurl(Vec3 at) {
        this.f_19804_.m_135381_(DATA_HELD, false);
        this.m_20242_(false);
        // The ball is aimed 0.5 above the given point.
        Vec3 to = at.m_82520_(0, 0.5, 0).m_82546_(this.m_20182_());
        double g = this.m_7139_();
        double t = FLIGHT;
        // 竖直分量补偿重力，形成抛物线。
        this.m_20334_(to.f_82479_ / t, (to.f_82480_ + 0.5 * g * t * t) / t, to.f_82481_ / t);
        this.f_19812_ = true;
    }

    public boolean giant() {
        // Both factories use this class and differ only in the entity type they pass, so this
        // comparison is the only thing that selects giant behaviour.
        return this.m_6095_() == FormsGroup1Registry.HOARFROST_GIANT_SNOWBALL.get();
    }

    public boolean held() {
        return this.f_19804_.m_135370_(DATA_HELD);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HELD, false);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42452_;
    }

    @Override
    public void m_8119_() {
        if (held()) {
            // ┄┄ 持球模式：由服务端每 tick 把雪球摆到走王身前 ┄┄
            this.m_6075_();
            Entity owner = this.m_19749_();
            if (!m_9236_().f_46443_) {
                // heldTicks is compared before it is incremented, so the check fails when it reads
                // 41 and the ball is discarded on its 42nd held server update.
                if (owner == null || !owner.m_6084_() || heldTicks++ > 40) {
                    this.m_146870_();
                    return;
                }
                // Lift reaches 1 after six held updates, so the ball rises over about a third of a
                // second and then stays overhead.
                Vec3 at = heldAt(owner, heldTicks / 6f);
                this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                // Motion is zeroed so nothing carries over into flight except what hurl() sets.
                this.m_20256_(Vec3.f_82478_);
            }
            return;
        }
        super.m_8119_();
        // On the client, a giant ball in flight leaves snow particles on about half of its
        // updates.
        if (m_9236_().f_46443_ && giant() && f_19796_.m_188503_(2) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                    this.m_20185_() + (f_19796_.m_188500_() - 0.5),
                    this.m_20186_() + 0.5 + (f_19796_.m_188500_() - 0.5),
                    this.m_20189_() + (f_19796_.m_188500_() - 0.5),
                    0, 0, 0);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        if (!super.m_5603_(entity)) return false;
        // A ball can never hit its own owner; with a non-player owner, the base rule decides
        // everything else.
        if (entity == this.m_19749_()) return false;
        // owner 是玩家时只打得到敌人
        return !(this.m_19749_() instanceof ServerPlayer p)
                || (entity instanceof LivingEntity le && FormHits.foe(p, le));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Giant balls do all their damage in the landing handler below, so they skip single-target
        // damage here.
        if (m_9236_().f_46443_ || giant()) return;
        // 普通雪球：单体伤害 + FROST 累加
        if (!(this.m_19749_() instanceof ServerPlayer owner)) return;
        if (!(result.m_82443_() instanceof LivingEntity le)) return;
        strike(owner, le, damage, true);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Vec3 at = result.m_82450_();
        if (giant() && this.m_19749_() instanceof ServerPlayer owner) {
            // 巨球：范围爆裂，每个敌人只结算一次；能碎冰的敌人追加碎冰伤害且不再叠霜。
            Set<UUID> struck = new HashSet<>();
            // The box (3.4 across, 2 high) only prefilters. Each foe must lie within BURST plus
            // half its width, plus 1 of slack on the squared value. Example: width 0.6 gives (2.4
            // + 0.3)² + 1 = 8.29, about 2.88 blocks.
            for (LivingEntity le : sl.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(3.4, 2.0, 3.4),
                    e -> FormHits.foe(owner, e)
                            && e.m_20238_(at) <= (BURST + e.m_20205_() * 0.5) * (BURST + e.m_20205_() * 0.5) + 1.0)) {
                // The UUID set lets each entity be damaged at most once per burst.
                if (!struck.add(le.m_20148_())) continue;
                boolean shattered = FrostBane.shatter(le);
                // A shattered enemy takes damage plus shatter and no new frost; any other foe
                // takes plain damage and frost.
                strike(owner, le, damage + (shattered ? shatter : 0f), !shattered);
            }
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50127_.m_49966_()),
                    at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 60, 1.0, 0.6, 1.0, 0.2);
            sl.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 50, 1.2, 0.6, 1.2, 0.1);
            sl.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 16, 1.0, 0.3, 1.0, 0.05);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12474_, SoundSource.PLAYERS, 2.0f, 0.5f);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.5f);
        } else {
            // 普通雪球落地：只播放粒子，不破坏地形
            sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42452_)),
                    at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.1, 0.1, 0.1, 0.1);
            sl.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.03);
        }
        // Both kinds are discarded after any impact on the server, so a ball hits only once.
        this.m_146870_();
    }

    /**
     * 统一打击结算 —— 两形态共用：
     * <ol>
     *   <li>重置 invulnerableTime 让每次命中都挨伤（否则无敌帧会吃掉紧接着的第二击）；</li>
     *   <li>以投掷伤害来源结算，伤害归于走王；</li>
     *   <li>命中后记录走王的最近攻击目标，并按需叠加 FROST（若 addFrost）。</li>
     * </ol>
     */
    private void strike(ServerPlayer owner, LivingEntity le, float amount, boolean addFrost) {
        le.f_19802_ = 0;
        if (le.m_6469_(this.m_269291_().m_269390_(this, owner), amount)) {
            owner.m_21335_(le);
            // Frost is added only when the hit is accepted, so a blocked or ignored hit stacks
            // nothing.
            if (addFrost && frost > 0) FrostBane.build(owner, le, frost);
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}

package com.elneren.wukong.boss.fungiwoman;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Fungiwoman's poison spore. Thrown by {@link #fling}, it homes in on its target with a turn
 * rate that ramps up over its flight. A foe it strikes takes Poison; if the strike banks any
 * healing ({@link FungiwomanConfig#sporeHeal}), the spore flies back to her to deliver it,
 * otherwise it pops. Batted off course, it hits no one any more and pops shortly after; any hit
 * from outside the boss's side pops it at once.
 */
public class FungiwomanSporeEntity extends Projectile {

    /** Flight before it pops on its own. */
    public static final int LIFE = 80;
    /** Homing speed, blocks per tick. */
    public static final double SPEED = 0.42;
    /** Speed on the way back to her. */
    public static final double BACK_SPEED = 0.6;
    /** Starting turn blend of the homing. */
    public static final double TURN = 0.12;
    /** Cap on the turn blend as it ramps up. */
    public static final double MAX_TURN = 0.35;
    /** Strength handed to her strike when the spore hits. */
    public static final float STRENGTH = 0.35F;
    /** Poison I, 4 s. */
    public static final int POISON_TICKS = 80;
    /** Ticks a batted spore drifts before it pops. */
    public static final int DEFLECTED_LIFE = 14;

    private static final EntityDataAccessor<Boolean> DATA_BACK =
            SynchedEntityData.m_135353_(FungiwomanSporeEntity.class, EntityDataSerializers.f_135035_);

    @Nullable
    private FungiwomanEntity boss;
    @Nullable
    private UUID targetId;
    /** Cached target, so the id is only looked up once the cache is gone. */
    @Nullable
    private LivingEntity targetCache;
    /** Healing banked on a hit, delivered when the spore reaches Fungiwoman. */
    private float heal;
    /** Age, for the steering ramp-in. */
    private int flying;
    private boolean deflected;
    private int deflectedFor;
    /** Last planned motion: a motion turned well away from it means the spore was batted. */
    private Vec3 steered = Vec3.f_82478_;

    public FungiwomanSporeEntity(EntityType<? extends FungiwomanSporeEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    /** A thrown spore, homing on {@code target} if there is one. */
    @Nullable
    public static FungiwomanSporeEntity fling(ServerLevel level, FungiwomanEntity boss,
                                              @Nullable LivingEntity target, Vec3 from, Vec3 velocity) {
        FungiwomanSporeEntity spore = FungiwomanRegistry.SPORE.get().m_20615_(level);
        if (spore == null) return null;
        spore.m_5602_(boss);
        spore.boss = boss;
        if (target != null) {
            spore.targetId = target.m_20148_();
            spore.targetCache = target;
        }
        spore.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        spore.m_20256_(velocity);
        // steered starts as the thrown motion, so the first batting test has a plan to compare
        // against.
        spore.steered = velocity;
        ChapterBossEntity.enlist(spore, boss);
        level.m_7967_(spore);
        return spore;
    }

    public boolean ownedBy(FungiwomanEntity of) { return boss == of; }

    /** Flying back to her to deliver its healing. */
    public boolean isReturning() { return f_19804_.m_135370_(DATA_BACK); }

    /** Batted off course: it hits no one any more and pops soon. */
    public boolean isDeflected() { return deflected; }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_BACK, false);
    }

    @Nullable
    private LivingEntity target() {
        // A dead cached target falls through to the id lookup, which also rejects dead entities.
        // Homing stops once the target dies.
        if (targetCache != null && targetCache.m_6084_()) return targetCache;
        if (targetId != null && m_9236_() instanceof ServerLevel s
                && s.m_8791_(targetId) instanceof LivingEntity living && living.m_6084_()) {
            targetCache = living;
            return living;
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 velocity = m_20184_();
        if (m_9236_().f_46443_) {
            m_146884_(m_20182_().m_82549_(velocity));
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(FungiwomanEntity.SPORE_GOLD, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) m_9236_();
        flying++;
        // A returning spore gets 60 extra ticks: LIFE 80 plus 60 gives 140 ticks to reach her.
        if (boss == null || !boss.m_6084_() || flying > LIFE + (isReturning() ? 60 : 0)) {
            pop(level);
            return;
        }
        // a new owner, or a motion turned well away from the last plan, means it was batted
        if (!deflected && (m_19749_() != boss || (steered.m_82556_() > 1.0e-6 && velocity.m_82556_() > 1.0e-6
                && velocity.m_82541_().m_82526_(steered.m_82541_()) < 0.2))) {
            deflected = true;
            // A batted spore drops its banked healing and stops returning, so it can never feed
            // her.
            heal = 0;
            f_19804_.m_135381_(DATA_BACK, false);
        }
        if (deflected) {
            // a batted spore slows down and pops
            if (++deflectedFor > DEFLECTED_LIFE) {
                pop(level);
                return;
            }
            // It loses 8% of its speed per tick and keeps about 0.31 of it over the 14 drift
            // ticks.
            velocity = velocity.m_82490_(0.92);
        } else if (isReturning()) {
            Vec3 home = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.6, 0);
            Vec3 to = home.m_82546_(m_20182_());
            // The step of 0.6 is shorter than the 0.9 arrival radius, so a straight approach lands
            // inside instead of stepping past.
            if (to.m_82553_() < 0.9) {
                boss.sporeReturned(heal);
                m_146870_();
                return;
            }
            velocity = to.m_82541_().m_82490_(BACK_SPEED);
        } else {
            LivingEntity target = target();
            // For the first 4 ticks the flung motion shrinks by 10% a tick before homing begins.
            // With no live target the spore flies straight on.
            if (target == null || flying <= 4) {
                velocity = flying <= 4 ? velocity.m_82490_(0.9) : velocity; // slows at first, then homes
            } else {
                Vec3 want = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0).m_82546_(m_20182_());
                // No steering happens at the aim point itself, where want cannot be normalized.
                if (want.m_82556_() > 1.0E-4) {
                    // The blend grows by 0.008 a tick after tick 4: 0.128 at tick 5, reaching the
                    // 0.35 cap from tick 33.
                    double turn = Math.min(MAX_TURN, TURN + 0.008 * (flying - 4));
                    // A zero motion cannot be normalized, so the turn starts from the wanted
                    // direction.
                    Vec3 dir = velocity.m_82556_() < 1.0E-6 ? want.m_82541_() : velocity.m_82541_();
                    // The heading moves a fraction turn of the way toward the target and is
                    // renormalized, so speed stays SPEED however sharp the turn.
                    dir = dir.m_82549_(want.m_82541_().m_82546_(dir).m_82490_(turn)).m_82541_();
                    velocity = dir.m_82490_(SPEED);
                }
            }
        }
        m_20256_(velocity);
        // This records the plan that next tick's batting test compares the motion with.
        steered = velocity;
        // A returning spore checks no hits and passes through everything on its way home.
        if (!isReturning()) {
            HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
            if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
                this.m_6532_(hit);
                if (m_213877_() || isReturning()) return; // popped, or turned home after a strike
            }
        }
        // The move comes after the hit check, so the check runs from the position before the move.
        m_146884_(m_20182_().m_82549_(velocity));
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // It hits only living foes of a present boss, and never while batted or returning.
        return !deflected && !isReturning() && entity instanceof LivingEntity living && boss != null
                && boss.isFoe(living) && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!(this.m_9236_() instanceof ServerLevel level) || boss == null) {
            return;
        }
        if (result.m_82443_() instanceof LivingEntity hit) {
            // The return of effectStrike is used as the damage dealt. Poison and healing follow
            // only when it is above 0; otherwise the spore pops.
            float took = boss.effectStrike(hit, STRENGTH, m_20184_());
            if (took > 0.0F) {
                hit.m_147207_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0), boss);
                // healing is banked on a hit and delivered when the spore gets back to her
                heal = (float) (took * FungiwomanConfig.sporeHeal());
                level.m_8767_(FungiwomanEntity.SPORE_DUST, hit.m_20185_(), hit.m_20186_() + hit.m_20206_() * 0.6, hit.m_20189_(),
                        8, 0.2, 0.3, 0.2, 0.0);
                level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144242_, SoundSource.HOSTILE, 1.0F, 1.6F);
                if (heal > 0.0F) {
                    f_19804_.m_135381_(DATA_BACK, true);
                    // Resetting the counter gives the return trip its own LIFE plus 60 ticks.
                    flying = 0;
                    return;
                }
            }
            pop(level);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (this.m_9236_() instanceof ServerLevel level) {
            m_146884_(result.m_82450_());
            pop(level);
        }
    }

    private void pop(ServerLevel level) {
        level.m_8767_(FungiwomanEntity.SPORE_GOLD, m_20185_(), m_20186_(), m_20189_(), 8, 0.15, 0.15, 0.15, 0);
        level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(), 2, 0.05, 0.05, 0.05, 0.01);
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A returning spore ignores this and stays unpopped, so its banked healing still reaches
        // her.
        if (this.m_6673_(source) || isReturning()) return false;
        // anything not on the boss's side pops it with one hit
        if (!this.m_9236_().f_46443_ && source.m_7639_() != null && !ChapterBossEntity.isBossSide(source.m_7639_())) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144245_,
                    SoundSource.HOSTILE, 1.0F, 1.2F);
            pop((ServerLevel) this.m_9236_());
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6087_() {
        return !isReturning();
    }

    @Override
    public boolean m_6097_() { return !isReturning(); }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6783_(double distance) { return distance < 80.0 * 80.0; }

    @Override
    public MovementEmission m_142319_() { return MovementEmission.NONE; }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}
}

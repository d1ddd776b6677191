/*
 * Drives a thrown spear through the four phases held in DATA_PHASE. In OUT it flies toward mark;
 * in SPIN it drifts toward the owner's target while hurting nearby foes in pulses; in FINAL it
 * rises, drives down and deals one area hit; in BACK it flies to owner.spearCatchPoint() and calls
 * spearReturned() on arrival. All movement and damage run on the server: phase(int) resets the
 * per-phase counter and syncs the phase, and clients record the tick of each change in phaseStart.
 * The spear is removed early, without calling spearReturned(), if the owner is missing or dead or
 * after 200 ticks.
 */
package com.elneren.wukong.boss.redboy;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 投出的长枪：先飞向落点，随后原地旋舞、缓慢跟向目标并周期性伤害周围；
 * 旋舞结束后升起再下插，落地时造成范围伤害（燃烧阶段还会留下火焰区域）；最后飞回主人手中。
 */
public class RedBoyThrownSpearEntity extends RedBoyEffectEntity {

    /* ---- 全程阶段 ---- */
    /** 出枪：飞向落点。 */
    public static final int OUT = 0;
    /** 旋舞：跟向目标，周期判伤。 */
    public static final int SPIN = 1;
    /** 升起后下插。 */
    public static final int FINAL = 2;
    /** 飞回主人手中。 */
    public static final int BACK = 3;

    /** 旋舞持续刻数。 */
    public static final int SPIN_TICKS = 44;
    /** 下插阶段持续刻数。 */
    public static final int FINAL_TICKS = 12;

    /** 旋舞判伤半径。 */
    private static final double REACH = 2.4;

    /**
     * Only the phase is synced; mark and phaseTicks exist only on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(RedBoyThrownSpearEntity.class, EntityDataSerializers.f_135028_);

    /** 出枪阶段飞向的落点。 */
    private Vec3 mark = Vec3.f_82478_;
    /**
     * Ticks since the last phase change; it is incremented before the switch, so the first tick of
     * a phase sees 1.
     */
    private int phaseTicks;

    /** 客户端：当前阶段的起始游戏刻（收到同步数据后置位）。 */
    public int phaseStart;

    public RedBoyThrownSpearEntity(EntityType<? extends RedBoyThrownSpearEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static RedBoyThrownSpearEntity spawn(ServerLevel level, RedBoyEntity owner, Vec3 from, Vec3 mark) {
        RedBoyThrownSpearEntity e = new RedBoyThrownSpearEntity(RedBoyRegistry.THROWN_SPEAR.get(), level);
        e.setOwner(owner);
        e.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, owner.m_146908_(), 0);
        e.mark = mark;
        level.m_7967_(e);
        level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                SoundEvents.f_12520_, SoundSource.HOSTILE, 1.4f, 0.8f);
        return e;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, OUT);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Every phase change received from the server records the local tick count.
        if (DATA_PHASE.equals(key)) this.phaseStart = this.f_19797_;
    }

    public int phase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    private void phase(int p) {
        this.phaseTicks = 0;
        this.f_19804_.m_135381_(DATA_PHASE, p);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        RedBoyEntity owner = owner();
        // Any of these conditions removes the spear outright, so the owner is never told it
        // returned.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > 200) { this.m_146870_(); return; }
        this.phaseTicks++;
        switch (phase()) {
            case OUT -> {
                Vec3 target = mark.m_82546_(this.m_20182_());
                // OUT ends within 1.2 blocks of mark or after 16 ticks, whichever comes first, so
                // an unreachable mark cannot stall it. Otherwise the spear steps 1.1 per tick
                // straight at mark.
                if (target.m_82553_() < 1.2 || phaseTicks > 16) {
                    phase(SPIN);
                    break;
                }
                move(target.m_82541_().m_82490_(1.1));
            }
            case SPIN -> {
                // 缓慢跟向主人的目标
                LivingEntity foe = owner.m_5448_();
                if (foe != null) {
                    Vec3 want = new Vec3(foe.m_20185_() - this.m_20185_(),
                            foe.m_20186_() + 0.9 - this.m_20186_(), foe.m_20189_() - this.m_20189_());
                    if (want.m_82556_() > 0.25) move(want.m_82541_().m_82490_(0.07));
                }
                // Pulses land when phaseTicks is 4, 12, 20, 28, 36 and 44, six hits in total; the
                // last one falls on the same tick the phase switches.
                if (phaseTicks % 8 == 4) {
                    hurtAround(owner, REACH, 0.35f, 3);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12317_, SoundSource.HOSTILE, 0.9f, 0.7f);
                }
                // A ring of flames of radius 2.16 appears on even ticks, and a sound plays every
                // 10 ticks.
                if (phaseTicks % 2 == 0) flamesRound(sl, 2.16, 3);
                if (phaseTicks % 10 == 0) sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_11705_, SoundSource.HOSTILE, 0.5f, 1.5f);
                if (phaseTicks >= SPIN_TICKS) phase(FINAL);
            }
            case FINAL -> {
                // 先升起，再急坠，落地那一刻判伤
                if (phaseTicks < 7) move(new Vec3(0, 0.18, 0));
                else if (phaseTicks < 10) move(new Vec3(0, -0.55, 0));
                else if (phaseTicks == 10) {
                    // The impact hit is wider and stronger than the spin pulses, using radius 3,
                    // strength 0.6 and fire 5.
                    hurtAround(owner, 3.0, 0.6f, 5);
                    sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            40, 1.2, 0.3, 1.2, 0.08);
                    sl.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            6, 0.6, 0.1, 0.6, 0);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_11913_, SoundSource.HOSTILE, 0.8f, 1.4f);
                    // During the owner's burning phase, a fire patch is spawned at a block-aligned
                    // height computed from the spear's y, with the arguments 1.6 and 80.
                    if (owner.isBurningPhase()) {
                        RedBoyFirePatchEntity.spawn(sl, owner, new Vec3(this.m_20185_(),
                                Math.floor(this.m_20186_() - 0.5) + 1, this.m_20189_()), 1.6, 80);
                    }
                }
                // Ticks 11 and 12 are idle before BACK starts.
                if (phaseTicks >= FINAL_TICKS) {
                    phase(BACK);
                    sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12516_, SoundSource.HOSTILE, 1.2f, 0.8f);
                }
            }
            default -> {
                // The catch point is read every tick so the spear follows a moving owner. The step
                // is capped at 1.5 and shrinks to the remaining distance.
                Vec3 hand = owner.spearCatchPoint();
                Vec3 to = hand.m_82546_(this.m_20182_());
                // Arriving within 1.4 blocks notifies the owner and removes the spear.
                if (to.m_82553_() < 1.4) { owner.spearReturned(); this.m_146870_(); break; }
                move(to.m_82541_().m_82490_(Math.min(1.5, to.m_82553_())));
            }
        }
    }

    /**
     * Sets motion to the step and moves the position by it directly; this method makes no block
     * check.
     */
    private void move(Vec3 step) {
        this.m_20256_(step);
        this.m_6034_(this.m_20185_() + step.f_82479_, this.m_20186_() + step.f_82480_,
                this.m_20189_() + step.f_82481_);
    }

    /** 枪身处判伤：水平距心 reach 内且高差 2.2 内。 */
    private void hurtAround(RedBoyEntity owner, double reach, float s, int fire) {
        // The search box extends reach + 0.5 horizontally and 2 vertically around the spear. The
        // distance test uses the target's own y, so only horizontal distance counts. The height
        // test compares t.m_20186_() plus half of t.m_20206_() with the spear's y.
        for (LivingEntity t : foesIn(owner, this.m_20191_().m_82377_(reach + 0.5, 2.0, reach + 0.5))) {
            if (t.m_20275_(this.m_20185_(), t.m_20186_(), this.m_20189_()) < reach * reach
                    && Math.abs(t.m_20186_() + t.m_20206_() * 0.5 - this.m_20186_()) < 2.2) {
                // The knockback direction runs from the spear to the target.
                owner.effectHit(t, s, t.m_20182_().m_82546_(this.m_20182_()), 0.5, 0.2, fire);
            }
        }
    }

    /**
     * Scatters n flame particles at random angles on a circle of radius r at the spear's height.
     */
    private void flamesRound(ServerLevel sl, double r, int n) {
        for (int i = 0; i < n; i++) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2;
            sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_() + Math.cos(a) * r, this.m_20186_(),
                    this.m_20189_() + Math.sin(a) * r, 1, 0.05, 0.05, 0.05, 0.02);
        }
    }

    @Override
    public AABB m_6921_() {
        // Render bounds are the entity box grown by 3 on every side.
        return this.m_20191_().m_82400_(3.0);
    }
}

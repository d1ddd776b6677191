package com.elneren.wukong.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 哮天犬 — Erlang's hound. Leaps or charges at a foe on command, biting once on
 * contact, and vanishes when no real Erlang is nearby.
 */
public class XiaotianEntity extends Monster {

    /** Range in which a living Erlang keeps the hound around. */
    private static final double MASTER_RANGE = 64.0;

    /** Gold dust trailing a leap or charge. */
    private static final DustParticleOptions GOLD_STREAK = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.3F), 1.1F);

    /**
     * Ticks left in the current attack window; the tick logic steers, trails dust and can bite
     * only while this is above zero.
     */
    private int leapTicks;
    /**
     * Chooses how the window is used: true re-paths toward leapAt each tick, false steers the
     * airborne leap.
     */
    private boolean charging;
    /** Target of the current leap or charge. */
    @Nullable private LivingEntity leapAt;
    /**
     * Latches after the first bite so one leap or charge deals damage once; each pounceAt or
     * chargeAt call clears it.
     */
    private boolean leapHit;

    public XiaotianEntity(EntityType<? extends XiaotianEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
        this.m_21530_();
    }

    /**
     * The 8.0 entry is the value the bite in the tick logic reads and multiplies by 1.2.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.4)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.5);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Leaping ranks above the melee goal.
        this.f_21345_.m_25352_(2, new LeapAtTargetGoal(this, 0.45F));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.3, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Hits from ErlangEntity are excluded, so being struck by its master does not make the
        // hound retaliate.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, ErlangEntity.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /**
     * Leaps toward the foe. The horizontal speed follows from the gap over a fixed
     * flight time; a leap from above flies higher and longer.
     */
    public void pounceAt(LivingEntity foe, boolean fromAbove) {
        Vec3 toward = new Vec3(foe.m_20185_() - this.m_20185_(), 0.0, foe.m_20189_() - this.m_20189_());
        double distance = toward.m_82553_();
        // With a horizontal gap under 0.001 the normalized vector would have no usable direction,
        // so the direction is built from the hound's own rotation instead.
        Vec3 direction = distance < 0.001 ? Vec3.m_82498_(0.0F, this.m_146908_()) : toward.m_82541_();

        double flight = fromAbove ? 24.0 : 16.0;
        // Speed is the gap spread over the flight time, clamped to 0.2..1.2: a gap of 8 on a
        // normal leap gives 8/16 = 0.5; a gap of 30 from above gives 1.25, cut to 1.2; a gap of 2
        // gives 0.125, raised to 0.2.
        double speed = Mth.m_14008_(distance / flight, 0.2, 1.2);
        this.m_20334_(direction.f_82479_ * speed, fromAbove ? 1.05 : 0.72, direction.f_82481_ * speed);
        this.f_19812_ = true;
        // The window outlasts the flight by four ticks, giving 20 for a normal leap and 28 from
        // above, so contact just after the flight can still bite.
        this.leapTicks = (int) flight + 4;
        this.leapAt = foe;
        this.leapHit = false;
        // Clearing charging makes the tick logic steer this leap in the air instead of re-pathing.
        this.charging = false;
        this.m_6710_(foe);
        this.m_5496_(SoundEvents.f_12619_, 2.0F, 0.7F);
    }

    /**
     * Runs the foe down for a short while, biting once on contact.
     */
    public void chargeAt(LivingEntity foe) {
        // A charge lasts 24 ticks and, unlike pounceAt, sets no velocity; it relies on re-pathing
        // each tick.
        this.leapTicks = 24;
        this.leapAt = foe;
        this.leapHit = false;
        this.charging = true;
        this.m_6710_(foe);
        this.m_5496_(SoundEvents.f_12619_, 2.0F, 0.8F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side only; the ServerLevel casts below depend on this check.
        if (!m_9236_().f_46443_ && this.leapTicks > 0) {
            this.leapTicks--;
            ((ServerLevel) m_9236_()).m_8767_(GOLD_STREAK, m_20185_(), m_20227_(0.6), m_20189_(), 3, 0.2, 0.2, 0.2, 0.0);

            LivingEntity foe = this.leapAt;
            // A dead or missing foe stops steering and biting, but the countdown and dust continue
            // until leapTicks reaches zero.
            if (foe != null && foe.m_6084_()) {
                if (this.charging) {
                    // Re-path to the foe every tick while charging.
                    this.m_21573_().m_5624_(foe, 2.2);
                } else if (!this.m_20096_()) {
                    // Steer the airborne leap toward the foe, keeping its horizontal speed.
                    Vec3 toward = new Vec3(foe.m_20185_() - m_20185_(), 0.0, foe.m_20189_() - m_20189_());
                    Vec3 motion = this.m_20184_();
                    if (toward.m_82556_() > 0.25) {
                        // Horizontal speed keeps its size, floored at 0.2: motion of (0.3, 0.4)
                        // keeps speed 0.5 while turning toward the foe, and vertical motion is
                        // untouched.
                        double speed = Math.max(0.2, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_));
                        Vec3 steered = toward.m_82541_().m_82490_(speed);
                        this.m_20334_(steered.f_82479_, motion.f_82480_, steered.f_82481_);
                    }
                }
                // Contact is tested against the hound's box widened by 0.6; damage is the 8.0
                // attack value times 1.2, so 9.6 unless modified.
                if (!this.leapHit && this.m_20191_().m_82400_(0.6).m_82381_(foe.m_20191_())) {
                    this.leapHit = true;
                    foe.m_6469_(m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_) * 1.2f);
                    ((ServerLevel) m_9236_()).m_8767_(GOLD_STREAK, foe.m_20185_(), foe.m_20227_(0.5), foe.m_20189_(), 12, 0.4, 0.4, 0.4, 0.0);
                }
            }
        }

        // Once a second: without a real, living Erlang in range the hound vanishes.
        if (!m_9236_().f_46443_ && this.f_19797_ % 20 == 0 && m_9236_()
                .m_6443_(ErlangEntity.class, m_20191_().m_82400_(MASTER_RANGE),
                        erlang -> erlang.m_6084_() && !erlang.isStandIn()).isEmpty()) {
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20227_(0.5), m_20189_(), 15, 0.3, 0.3, 0.3, 0.02);
            m_146870_();
        }
    }

    /** Erlang is his master. */
    @Override
    public boolean m_7307_(Entity entity) {
        return entity instanceof ErlangEntity || super.m_7307_(entity);
    }

    /** Never despawns by distance. */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    /** Takes no fall damage. */
    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    // --- Sounds ---

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12619_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12621_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12618_; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12624_, 0.15F, 1.0F);
    }

    @Override
    public float m_6100_() {
        return super.m_6100_() * 0.8f; // a lower voice
    }
}

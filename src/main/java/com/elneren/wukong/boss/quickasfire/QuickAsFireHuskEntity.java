/*
 * Keeps a body in the world after Quick as Fire falls that its own hit handling never damages,
 * linked by id to the fallen boss and to Fast as Wind. leave() spawns it at the body with a
 * tip-over flag and a burst of particles. Heavy direct blows call knock(), which sets a direction,
 * a knocker id and an 18-tick roll. On the server, each tick drives the slowing roll and passes
 * any contact with a standing Fast as Wind to hitByHead. Once a second it counts checks without a
 * living Fast as Wind and removes itself after two. On the client the tick only turns the distance
 * rolled into the angle read by spin().
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The body Quick as Fire leaves behind. Ordinary blows only spark off it; a heavy
 * blow sends it rolling, and if it rolls into Fast as Wind it hits him. It removes
 * itself once Fast as Wind is gone.
 */
public class QuickAsFireHuskEntity extends LivingEntity {

    /**
     * Synced to clients so tip() knows whether to play the fall. It starts false in m_8097_, and
     * leave() sets it true only when the body was upright.
     */
    private static final EntityDataAccessor<Boolean> DATA_FELL_OVER =
            SynchedEntityData.m_135353_(QuickAsFireHuskEntity.class, EntityDataSerializers.f_135035_);

    /** Initial horizontal speed of a knock roll. */
    private static final double KNOCK_SPEED = 0.95;

    /** Ticks the tip-over animation takes. */
    public static final int FALL_TICKS = 12;

    @Nullable private UUID fireId;
    @Nullable private UUID windId;

    /** Whoever knocked the husk, passed on when it rolls into Fast as Wind. */
    @Nullable private UUID knockerId;
    /**
     * Unit horizontal direction of the current roll. knock() sets it, and a hit on Fast as Wind
     * reverses it at 30% length.
     */
    private Vec3 knockDir = Vec3.f_82478_;
    /**
     * Ticks of roll left. Above zero means rolling, and heavy blows do not start a new knock until
     * it reaches zero.
     */
    private int knockTicks;
    /**
     * Ticks since the last knock, used as the exponent of the 0.93 speed decay.
     */
    private int knockAge;

    /** Consecutive once-a-second checks without a living Fast as Wind. */
    private int lonely;

    /** Last age a spark was shown, so repeated light hits do not shower it. */
    private int lastSpark = -10;

    /**
     * Client-only roll angle in radians and its previous-tick value, interpolated by spin().
     */
    private float spin, spinO;

    public QuickAsFireHuskEntity(EntityType<? extends QuickAsFireHuskEntity> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Leaves the husk where the body fell, facing the same way.
     */
    public static QuickAsFireHuskEntity leave(
            ServerLevel level, QuickAsFireEntity fallen, QuickAsFireWindEntity wind) {
        var husk = new QuickAsFireHuskEntity(QuickAsFireRegistry.HUSK.get(), level);
        husk.fireId = fallen.m_20148_();
        husk.windId = wind.m_20148_();
        husk.m_7678_(fallen.m_20185_(), fallen.m_20186_(), fallen.m_20189_(), fallen.m_146908_(), 0);
        husk.m_5618_(fallen.m_146908_());
        // Only animate the tip-over if the body was not already on its side.
        husk.f_19804_.m_135381_(DATA_FELL_OVER, !fallen.isOnHisSide());
        ChapterBossEntity.enlist(husk, wind);
        level.m_7967_(husk);

        Vec3 c = fallen.center();
        level.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_, c.f_82481_,
                40, 1, 1, 1, 0.03);
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_,
                30, 1, 1, 1, 0.06);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                SoundEvents.f_11937_, SoundSource.HOSTILE, 2f, 0.6f);
        return husk;
    }

    /** Test shortcut. */
    public static QuickAsFireHuskEntity forTests(
            ServerLevel level, QuickAsFireWindEntity wind, Vec3 at) {
        // Unlike leave(), this sets no fallen-boss id and leaves the fall flag false, so tip()
        // reports the husk fully down at once.
        var husk = new QuickAsFireHuskEntity(QuickAsFireRegistry.HUSK.get(), level);
        husk.windId = wind.m_20148_();
        husk.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        ChapterBossEntity.enlist(husk, wind);
        level.m_7967_(husk);
        return husk;
    }

    public boolean belongsTo(UUID id) {
        // Matches either the fallen body's id or Fast as Wind's; an id field that was never set
        // matches nothing.
        return id.equals(fireId) || id.equals(windId);
    }

    public boolean isBesides(QuickAsFireWindEntity wind) {
        return wind.m_20148_().equals(windId);
    }

    /** 0 just started to fall, 1 fully down. */
    public float tip(float partialTick) {
        // Without the flag the husk is drawn already down.
        if (!f_19804_.m_135370_(DATA_FELL_OVER)) return 1;
        // Eases in: at age 6 with partialTick 0, f is 0.5 and the result is 0.25. From age 12 on
        // it stays at 1.
        float f = Mth.m_14036_(
                ((float) this.f_19797_ + partialTick) / FALL_TICKS, 0, 1);
        return f < 1 ? f * f : 1;
    }

    public float spin(float partialTick) {
        return Mth.m_14179_(partialTick, spinO, spin);
    }

    /** {@code true} while the most recent blow is still carrying it. */
    public boolean isRolling() {
        return knockTicks > 0;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_FELL_OVER, false);
    }

    @Nullable
    private QuickAsFireWindEntity wind() {
        if (windId == null) return null;
        if (!(this.m_9236_() instanceof ServerLevel level)) return null;
        // Null when no id is set, on the client, or when the id resolves to nothing, to another
        // type or to a dead entity. Callers treat all of these as gone.
        return level.m_8791_(windId) instanceof QuickAsFireWindEntity w && w.m_6084_()
                ? w : null;
    }

    @Override
    public void m_8119_() {
        // Keep the knock roll moving, slowing down each tick.
        if (!this.m_9236_().f_46443_ && knockTicks > 0) {
            // Reapplied every tick so the roll follows its own decay instead of ordinary slowing.
            // At knockAge 10 the speed is 0.95 × 0.93^10 ≈ 0.46. Vertical velocity is kept, so
            // gravity still acts.
            double speed = KNOCK_SPEED * Math.pow(0.93, knockAge);
            m_20334_(knockDir.f_82479_ * speed, m_20184_().f_82480_, knockDir.f_82481_ * speed);
            this.f_19812_ = true;
        }

        super.m_8119_();

        // The client stops here after updating the spin, so the roll, hit and crumble logic below
        // runs only on the server.
        if (this.m_9236_().f_46443_) {
            spinO = spin;
            // Roll by the distance moved along the facing.
            Vec3 f = Vec3.m_82498_(0, m_146908_());
            // Projects this tick's horizontal move onto the facing, which knock() turned toward
            // the roll. Forward travel turns the spin one way and a bounce back turns it the
            // other.
            double along = (m_20185_() - this.f_19854_) * f.f_82479_
                         + (m_20189_() - this.f_19856_) * f.f_82481_;
            spin += (float) (along / 1.25);
            if (Math.abs(along) < 0.01) {
                // Settle on a face, don't stop mid-roll.
                float target = Math.round(spin / (float) (Math.PI * 2)) * (float) (Math.PI * 2);
                // With spin 7.0 the nearest whole turn is 2π ≈ 6.28, so each still tick closes 15%
                // of the gap, about -0.11 at first.
                spin += (target - spin) * 0.15f;
            }
            return;
        }

        var level = (ServerLevel) this.m_9236_();

        if (knockTicks > 0) {
            // knockAge is 1 on the first rolling tick, so the wall check below skips that tick.
            knockAge++;
            knockTicks--;
            if (knockAge % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                        2, 0.6, 0.05, 0.6, 0.01);
            }
            var wind = wind();
            if (wind != null && !wind.isDowned()
                    && m_20191_().m_82400_(0.6).m_82381_(wind.m_20191_())) {
                // The knocker may have left the level, in which case null is passed on.
                var knocker = knockerId == null ? null : level.m_8791_(knockerId);
                wind.hitByHead(this, knocker);
                // Bounce off so it does not hit every tick it touches.
                knockDir = knockDir.m_82490_(-0.3);
                // Limits the rebound to at most five more ticks.
                knockTicks = Math.min(knockTicks, 5);
            } else if (this.f_19862_ && knockAge > 1) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1, m_20189_(),
                        16, 1, 0.6, 1, 0.04);
                this.m_5496_(SoundEvents.f_11668_, 0.8f, 0.4f);
                knockTicks = 0;
            }
        }

        // Runs when the tick count is a multiple of 20. Any check that finds Fast as Wind resets
        // the count, so the husk goes 20 to 40 ticks after he is gone.
        if (this.f_19797_ % 20 == 0) {
            // Crumble once Fast as Wind has been gone for two checks in a row.
            lonely = wind() == null ? lonely + 1 : 0;
            if (lonely >= 2) {
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                        30, 1, 0.8, 1, 0.03);
                level.m_8767_(ParticleTypes.f_123783_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                        40, 1, 0.8, 1, 0.03);
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage with this tag takes the normal LivingEntity path. Everything else is handled
        // below and never lowers health.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        if (this.m_9236_().f_46443_ || m_213877_()) return false;
        Entity attacker = source.m_7639_();
        // Blows with no attacker, from the boss side, or whose direct source differs from the
        // attacker (such as a projectile) are refused with false.
        if (attacker == null || ChapterBossEntity.isBossSide(attacker)) return false;
        if (source.m_7640_() != attacker) return false;
        // A heavy blow while still rolling falls through to the spark branch instead of restarting
        // the roll.
        if (QuickAsFireEntity.isHeavyBlow(source, amount) && knockTicks <= 0) {
            knock(attacker);
        } else if (this.f_19797_ - lastSpark > 4
                && this.m_9236_() instanceof ServerLevel level) {
            lastSpark = this.f_19797_;
            // Show that the blow landed; it does no damage.
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.3, m_20189_(),
                    6, .6, .6, .6, 0.2);
            this.m_5496_(SoundEvents.f_12599_, 0.6f, 0.7f);
        }
        // Reports handled blows as landed even though no damage is done.
        return true;
    }

    public void knock(Entity attacker) {
        // Points from the attacker to the husk on the horizontal plane. An attacker closer than
        // 0.01 falls back to the current facing, so a zero vector is never normalised.
        Vec3 away = new Vec3(m_20185_() - attacker.m_20185_(), 0, m_20189_() - attacker.m_20189_());
        knockDir = away.m_82556_() < 1e-4
                ? Vec3.m_82498_(0, m_146908_())
                : away.m_82541_();
        knockerId = attacker.m_20148_();
        // Restarts a full 18-tick roll and its speed decay.
        knockTicks = 18;
        knockAge = 0;

        // Turns the direction into a yaw. For knockDir (0, 0, 1), atan2 gives 90 degrees, minus 90
        // gives 0, and m_8119_ reads that yaw back as the same direction when spinning.
        float yaw = (float) (Mth.m_14136_(knockDir.f_82481_, knockDir.f_82479_) * 57.29577951308232) - 90;
        m_146922_(yaw);
        m_5618_(yaw);
        // Only this first push lifts it, with 0.5 upward speed; later ticks replace only the
        // horizontal part.
        m_20334_(knockDir.f_82479_ * KNOCK_SPEED, 0.5, knockDir.f_82481_ * KNOCK_SPEED);
        this.f_19812_ = true;

        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.3, m_20189_(),
                    20, .8, .8, .8, 0.4);
        }
        this.m_5496_(SoundEvents.f_11668_, 0.9f, 0.6f);
        this.m_5496_(SoundEvents.f_12599_, 1.4f, 0.5f);
    }

    // -- Being an object, mostly --------------------------------------------------

    @Override
    public void m_147240_(double strength, double x, double z) {
        // Ignores ordinary knockback; only knock() moves it.
    }

    @Override public boolean m_6094_() { return false; }

    @Override protected void m_7324_(Entity entity) { }

    @Override public boolean m_5829_() { return true; }

    @Override public boolean m_142391_() { return false; }

    @Override public boolean m_5825_() { return true; }

    @Override public boolean m_5801_() { return false; }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override public boolean m_6052_() { return false; }

    @Override protected int m_5639_(float distance, float multiplier) { return 0; }

    @Override
    public boolean m_6783_(double distance) {
        // Compared against 128 squared, so the argument is a squared distance and the husk renders
        // within 128 blocks.
        return distance < 128 * 128;
    }

    /** Culling box with a margin around the lying model. */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(1);
    }

    // -- Equipment: none -------------------------------------------------------

    private static final NonNullList<ItemStack> NOTHING = NonNullList.m_122780_(4, ItemStack.f_41583_);

    /**
     * Four empty stacks, so loops over equipment see slots with nothing in them.
     */
    @Override public Iterable<ItemStack> m_6168_() { return NOTHING; }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return ItemStack.f_41583_; }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        // Discard.
    }

    @Override public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    @Override public void m_7378_(CompoundTag tag) { }
    @Override public void m_7380_(CompoundTag tag) { }
}

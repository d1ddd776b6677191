package com.elneren.wukong.boss.lingzhiguai;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * LingzhiGuaiCapEntity flies the Nine-Capped Lingzhi Guai's cap, outward then
 * back, spreading spores on whatever foe is in the way.
 * <p>
 * The outward leg curves to one side of the straight line from thrower to aim,
 * the sideways pull fading and turning as it goes. The return follows the
 * guai's head, so it always arrives.
 * <p>
 * A player who deflects it takes ownership: it then strikes anyone but that
 * player, and after a short while heads home again.
 */
public class LingzhiGuaiCapEntity extends Projectile {

    /**
     * OUT flies toward outTo, BACK homes on the guai's head, and DEFLECTED keeps the velocity it
     * was sent back with. Both OUT and DEFLECTED end in BACK, and BACK never changes again unless
     * the owner changes.
     */
    private static final int OUT = 0;
    private static final int BACK = 1;
    private static final int DEFLECTED = 2;

    public static final double OUT_SPEED = 0.75;
    public static final double BACK_SPEED = 0.70;
    /** Most ticks the outward arc takes. */
    public static final int OUT_TICKS = 26;
    /** Metres it can be sent. */
    public static final double MAX_OUT = 19.0;
    /** Ticks the cap lives. */
    public static final int LIFE = 160;

    @Nullable private UUID throwerId;
    private Vec3 outFrom = Vec3.f_82478_;
    private Vec3 outTo = Vec3.f_82478_;
    private double curve = 1.0;
    private int phase = OUT;
    private int age;
    private int deflectedFor;
    /**
     * Holds the UUIDs already hit on the current leg. It is cleared on every phase change, so each
     * leg can hit the same foe once.
     */
    private final Set<UUID> struck = new HashSet<>();

    public LingzhiGuaiCapEntity(EntityType<? extends LingzhiGuaiCapEntity> type, Level level) {
        super((EntityType<? extends Projectile>) type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Creates and fires the cap from the guai's hands, toward the target when
     * there is one, otherwise the way the guai is facing.
     */
    @Nullable
    public static LingzhiGuaiCapEntity thrown(ServerLevel level, LingzhiGuaiEntity guai,
                                              Vec3 from, @Nullable LivingEntity target) {
        LingzhiGuaiCapEntity cap = LingzhiGuaiRegistry.CAP.get().m_20615_(level);
        // When no cap can be created, nothing is thrown and the caller gets null.
        if (cap == null) {
            return null;
        }
        // Aims at the target's mid-height.
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0)
                : from.m_82549_(guai.facing().m_82490_(8.0));
        Vec3 dir = aim.m_82546_(from);
        // If the aim sits on the start point there is no usable direction, so it falls back to the
        // guai's facing.
        if (dir.m_82556_() < 1.0e-4) {
            dir = guai.facing();
        }
        // The cap overshoots the aim by 2.5, with the distance kept between 5 and MAX_OUT. A
        // target 10 away sends it 12.5, one 1 away sends it 5, and one 30 away sends it 19.
        double distance = Mth.m_14008_(dir.m_82553_() + 2.5, 5.0, MAX_OUT);

        cap.throwerId = guai.m_20148_();
        cap.m_5602_(guai);
        cap.outFrom = from;
        cap.outTo = from.m_82549_(dir.m_82541_().m_82490_(distance));
        // Picks the side of the curve at random; the sign multiplies the sideways vector.
        cap.curve = guai.m_217043_().m_188499_() ? 1.0 : -1.0;
        cap.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, guai.m_146908_(), 0.0F);
        cap.m_20256_(dir.m_82541_().m_82490_(OUT_SPEED));
        level.m_7967_(cap);
        return cap;
    }

    @Nullable
    public LingzhiGuaiEntity thrower() {
        if (throwerId != null
                && this.m_9236_() instanceof ServerLevel level
                && level.m_8791_(throwerId) instanceof LingzhiGuaiEntity guai) {
            return guai;
        }
        return null;
    }

    /** Whether someone other than the guai has sent it back. */
    public boolean isDeflected() {
        return phase == DEFLECTED;
    }

    public boolean isComingBack() {
        return phase == BACK;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            Vec3 v = this.m_20184_();
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123784_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        LingzhiGuaiEntity guai = thrower();
        // The cap goes when its guai is missing or dead, or after LIFE (160) server ticks, which
        // is 8 seconds, whatever its phase.
        if (guai == null || !guai.m_6084_() || ++this.age > LIFE) {
            this.m_146870_();
            return;
        }

        Entity owner = this.m_19749_();
        // The only deflection test is an owner other than the guai. The cap sets the owner back to
        // the guai itself before turning back, which keeps this check from firing again.
        if (phase != DEFLECTED && owner != guai) {
            // Someone else now owns it: it has been sent back.
            phase = DEFLECTED;
            deflectedFor = 0;
            struck.clear();
        }

        Vec3 velocity;
        if (phase == OUT) {
            Vec3 to = outTo.m_82546_(this.m_20182_());
            double left = to.m_82553_();
            // The 0.8 reach and the OUT_TICKS limit both end the outward leg, so an arc that never
            // gets there still turns back.
            if (left < 0.8 || age >= OUT_TICKS) {
                turnBack();
                velocity = homeward(guai);
            } else {
                // Head for the end point, pulled sideways by a cosine of the way covered.
                Vec3 straight = outTo.m_82546_(outFrom);
                // This is a horizontal unit vector at right angles to the throw line; curve picks
                // which side.
                Vec3 side = new Vec3(-straight.f_82481_, 0.0, straight.f_82479_).m_82541_().m_82490_(curve);
                // f is 0 at the start and 1 at the end point, so the cosine runs from 1 to -1. On
                // a 10 m throw with 5 m left, f = 0.5 and the sideways push is zero. Early on the
                // push is 0.12 to one side, and near the end it is 0.12 the other way. The max(1,
                // ...) keeps the division away from zero.
                double f = 1.0 - left / Math.max(1.0, straight.m_82553_());
                // Capping the step at the distance left keeps the last step from overshooting the
                // end point.
                velocity = to.m_82541_().m_82490_(Math.min(OUT_SPEED, left))
                        .m_82549_(side.m_82490_(0.12 * Math.cos(f * Math.PI)));
            }
        } else if (phase == BACK) {
            Vec3 home = head(guai);
            // It counts as caught within 1.1 of the point just above the guai's head.
            if (home.m_82554_(this.m_20182_()) < 1.1) {
                guai.catchCap();
                this.m_146870_();
                return;
            }
            velocity = homeward(guai);
        } else {
            // Keeps the velocity it was sent back with.
            velocity = this.m_20184_();
            deflectedFor++;
            // After 12 ticks, 0.6 seconds, the guai reclaims it.
            if (deflectedFor > 12) {
                // After a moment the guai takes it back and it heads home.
                this.m_5602_(guai);
                turnBack();
                velocity = homeward(guai);
            }
        }

        // Walls turn it around rather than killing it.
        if (phase != BACK) {
            // The cast spans this tick's whole move. The BACK phase skips it, so the return
            // reaches the guai even through blocks.
            HitResult wall = level.m_45547_(new ClipContext(this.m_20182_(),
                    this.m_20182_().m_82549_(velocity), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (wall.m_6662_() != HitResult.Type.MISS) {
                level.m_8767_(ParticleTypes.f_123784_, this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
                // A deflected cap that hits a wall goes back to the guai as well.
                if (phase == DEFLECTED) {
                    this.m_5602_(guai);
                }
                turnBack();
                velocity = homeward(guai);
            }
        }

        this.m_20256_(velocity);
        this.m_6034_(this.m_20185_() + velocity.f_82479_, this.m_20186_() + velocity.f_82480_, this.m_20189_() + velocity.f_82481_);
        this.f_19812_ = true;

        strikeAlong(level, guai, velocity);
        if (age % 3 == 0) {
            level.m_8767_(LingzhiGuaiEntity.SPORE_RED, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.25, 0.05, 0.25, 0.0);
        }
        if (age % 5 == 0) {
            this.m_5496_(SoundEvents.f_12317_, 0.6F, 1.6F);
        }
    }

    private void turnBack() {
        phase = BACK;
        struck.clear();
    }

    private static Vec3 head(LingzhiGuaiEntity guai) {
        return guai.m_20182_().m_82520_(0.0, guai.m_20206_() + 0.1, 0.0);
    }

    private Vec3 homeward(LingzhiGuaiEntity guai) {
        Vec3 to = head(guai).m_82546_(this.m_20182_());
        return to.m_82541_().m_82490_(Math.min(BACK_SPEED, to.m_82553_()));
    }

    /** Strikes whatever the cap passes through; once per entity per leg. */
    private void strikeAlong(ServerLevel level, LingzhiGuaiEntity guai, Vec3 velocity) {
        // The box reaches back over the move just made, plus 0.25, so anything passed this tick is
        // checked.
        AABB sweep = this.m_20191_().m_82369_(velocity.m_82548_()).m_82400_(0.25);
        Entity owner = this.m_19749_();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, sweep, LivingEntity::m_6084_)) {
            // The UUID is added before any other check, so a skipped owner or non-foe also counts
            // as struck for this leg.
            if (!struck.add(victim.m_20148_())) {
                continue;
            }
            if (phase == DEFLECTED) {
                if (victim == owner) {
                    continue;
                }
                // Sent back: it hits anyone but the one who deflected it.
                float damage = (float) guai.m_21133_(Attributes.f_22281_) * 0.7F;
                victim.m_6469_(this.m_269291_().m_269390_(this, owner), damage);
                continue;
            }
            // Only the guai's foes are hit, and a growth starts only when sporeBlow reports a hit.
            if (victim != guai && guai.isFoe(victim)
                    && guai.sporeBlow(victim, 0.7F,
                    velocity, 0.40, 0.10)) {
                LingzhiGuaiGrowthEntity.infect(guai, victim);
                level.m_8767_(LingzhiGuaiEntity.SPORE_RED, victim.m_20185_(),
                        victim.m_20186_() + victim.m_20206_() * 0.6, victim.m_20189_(),
                        16, 0.3, 0.4, 0.3, 0.0);
                this.m_5496_(SoundEvents.f_12130_, 1.2F, 0.8F);
            }
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return false;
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
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
    }

    public boolean deflectedBy(Player player) {
        // True only while the cap is deflected and owned by that player.
        return phase == DEFLECTED && this.m_19749_() == player;
    }
}

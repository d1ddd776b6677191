package com.elneren.wukong.entity;

import com.elneren.wukong.WukongConfig;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A monster whose attacks are built from the helpers here: landing points, area hits, light and
 * particle effects, and the third-eye beam.
 */
public class ErlangEntity extends Monster {

    static final DustParticleOptions GOLD_SPARK = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.22F), 1.4F);

    /**
     * Compared against 9, 8, 6 and 4 in the beam ticks.
     */
    int actionTicks;
    Vec3 dashDirection = Vec3.f_82478_;
    final Set<UUID> struck = new HashSet<>();        // who this attack has already wounded
    // The beam's aim between charging and firing, and where the last beam ended.
    @Nullable private Vec3 beamAim;
    @Nullable private Vec3 beamTo;

    // ----- landing points -----

    /** A spot on his side of the target, up to {@code shortOf} blocks before it. */
    Vec3 landingNear(@Nullable LivingEntity target, double shortOf) {
        if (target == null) {
            // With no target, 3 blocks along dashDirection from him.
            return m_20182_().m_82549_(dashDirection.m_82490_(3.0));
        }
        Vec3 toMe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // When he stands on the target (under 0.01 blocks flat) the bearing can't be normalised,
        // so his facing is used.
        Vec3 toward = toMe.m_82556_() < 1.0E-4 ? facing() : toMe.m_82541_();
        // The distance is capped at how far he is from the target, so the spot never lies behind
        // him. With the target 5 blocks away and shortOf 3 the spot is 2 blocks from him; with it
        // 2 away, the spot is his own x and z at the target's height.
        return target.m_20182_().m_82546_(toward.m_82490_(Math.min(shortOf, toMe.m_82553_())));
    }

    /** A spot {@code past} blocks beyond the target, on the far side from him. */
    Vec3 landingPast(@Nullable LivingEntity target, double past) {
        if (target == null) {
            // With no target, past + 2 blocks along dashDirection, with no wall check.
            return m_20182_().m_82549_(dashDirection.m_82490_(past + 2.0));
        }
        Vec3 toMe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        Vec3 toward = toMe.m_82556_() < 1.0E-4 ? facing() : toMe.m_82541_();
        // Stop short of any wall between the target and the spot beyond it.
        Vec3 deep = target.m_20182_().m_82549_(toward.m_82490_(past));
        // The ray runs 0.6 above both points so the floor under the feet doesn't stop it, and the
        // 0.6 is taken back off the result.
        Vec3 at = openTowards(target.m_20182_().m_82520_(0, 0.6, 0), deep.m_82520_(0, 0.6, 0)).m_82492_(0, 0.6, 0);
        return at;
    }

    /**
     * A raised spot near the target where he fits and can see the target from, scored by height and by how
     * close it is to nine blocks from him. Null if none is found.
     */
    @Nullable
    Vec3 findPerch(@Nullable LivingEntity target) {
        Level level = m_9236_();
        Vec3 best = null;
        double bestScore = -1;
        Vec3 centre = target != null ? target.m_20182_() : m_20182_();
        // 48 random tries, 5 to 14 blocks out from the target, or from him without one. Only the
        // topmost sturdy block of each column between 3 and 10 above his feet is judged.
        for (int i = 0; i < 48; i++) {
            double angle = f_19796_.m_188500_() * 6.2831855F;
            double dist = 5 + f_19796_.m_188500_() * 9;
            int x = Mth.m_14107_(centre.f_82479_ + Math.cos(angle) * dist);
            int z = Mth.m_14107_(centre.f_82481_ + Math.sin(angle) * dist);
            // Scan down from ten blocks above his feet to three above, for the first sturdy top.
            int y = Mth.m_14107_(m_20186_()) + 10;
            while (y >= Mth.m_14107_(m_20186_()) + 3) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState at = level.m_8055_(pos);
                if (at.m_60795_() || !at.m_60783_(level, pos, Direction.UP)) {
                    y--;
                    continue;
                }
                Vec3 roof = new Vec3(x + 0.5, y + 1.0, z + 0.5);
                // A perch counts only if his own box, moved onto the roof, collides with nothing.
                // A column whose first sturdy top he can't fit on is dropped, not scanned lower.
                if (!level.m_45756_(this, m_20191_().m_82383_(roof.m_82546_(m_20182_())))) {
                    break;
                }
                // The sight line starts 2 blocks above the roof and must reach the target's eyes
                // through no colliding block.
                boolean seen = target == null || level.m_45547_(new ClipContext(roof.m_82520_(0, 2, 0),
                        target.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                        .m_6662_() == HitResult.Type.MISS;
                double buildable = m_20182_().m_82554_(roof);
                // Higher is better; best at about nine blocks from him.
                if (seen && buildable < 18) {
                    // Example: a roof 6 blocks above him and 12 away scores 6 - 3 * 0.2 = 5.4; one
                    // 5 above and 9 away scores 5.
                    double score = roof.f_82480_ - m_20186_() - Math.abs(buildable - 9) * 0.2;
                    if (score > bestScore) {
                        bestScore = score;
                        best = roof;
                    }
                }
                break;
            }
        }
        return best;
    }

    /** The nearest unblocked point to {@code to} along the way from {@code from}. */
    Vec3 openTowards(Vec3 from, Vec3 to) {
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // On a hit the point is moved 0.8 blocks back toward from, off the face of the block.
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_().m_82549_(from.m_82546_(to).m_82541_().m_82490_(0.8));
    }

    void faceTowards(Vec3 at) {
        // Within 0.01 blocks flat the bearing is undefined, so he keeps his current yaw.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) {
            return;
        }
        // Turn head and body to face the spot at once.
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1, at.f_82481_, 60.0F, 60.0F);
        float yaw = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180F / Math.PI)) - 90;
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    Vec3 randomFlat() {
        double angle = f_19796_.m_188500_() * 6.2831855F;
        return new Vec3(Math.cos(angle), 0, Math.sin(angle));
    }

    // ----- hits -----

    /**
     * Hit every foe within reach and within {@code arcDegrees} of his facing. Returns how many were hurt.
     */
    int strike(double reach, double arcDegrees, float strength, double knockback, double lift) {
        Vec3 facing = facing();
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int struck = 0;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0), this::isFoe)) {
            Vec3 rel = entity.m_20182_().m_82546_(m_20182_());
            Vec3 horizontal = new Vec3(rel.f_82479_, 0, rel.f_82481_);
            // Half the foe's width is taken off, so a wide foe counts once its edge is in reach:
            // reach 3 hits a foe of width 1.4 centred 3.7 blocks away.
            if (horizontal.m_82553_() - entity.m_20205_() * 0.5 > reach) {
                continue;
            }
            if (rel.f_82480_ > 3 || rel.f_82480_ < -2.5) {
                continue;                               // too far above or below
            }
            // Foes closer than about 0.7 blocks flat skip the arc test and are always hit; an arc
            // of 180 or more skips it for everyone.
            if (arcDegrees < 180 && horizontal.m_82556_() > 0.5) {
                // The clamp keeps rounding from pushing the dot product past ±1, where acos gives
                // NaN. arcDegrees is measured to each side of his facing, so 60 covers a
                // 120-degree wedge.
                double off = Math.toDegrees(Math.acos(Mth.m_14008_(facing.m_82526_(horizontal.m_82541_()), -1, 1)));
                if (off > arcDegrees) {
                    continue;
                }
            }
            if (hurtFoe(entity, damage, horizontal, knockback, lift)) {
                struck++;
            }
        }
        return struck;
    }

    /** Hit every foe within {@code radius} of the centre, measured flat. Returns how many were hurt. */
    int strikeAround(Vec3 centre, double radius, float strength, double knockback, double lift) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        int struck = 0;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                new AABB(centre, centre).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                e -> isFoe(e) && e.m_20275_(centre.f_82479_, e.m_20186_(), centre.f_82481_) <= (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5))) {
            Vec3 rel = entity.m_20182_().m_82546_(centre);
            if (hurtFoe(entity, damage, rel, knockback, lift)) {
                struck++;
            }
        }
        return struck;
    }

    /**
     * Hits every foe touching his box grown by size, pushing it away from him with a lift of 0.2.
     */
    private void strikeOnce(double size, float strength, double knockback) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity entity : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82400_(size), this::isFoe)) {
            // A foe already in struck is skipped, so repeated calls during one attack hurt each
            // foe once. It is added even if the damage is refused.
            if (struck.add(entity.m_20148_())) {
                hurtFoe(entity, damage, entity.m_20182_().m_82546_(m_20182_()), knockback, 0.2);
            }
        }
    }

    /** Hit each foe on the line from {@code from} to {@code to}, once per attack. */
    void strikeLine(ServerLevel level, Vec3 from, Vec3 to, double width, float strength, double knockback) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        Vec3 line = to.m_82546_(from);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0), this::isFoe)) {
            // Only catch what lies along the shot, not whatever stands in the rectangle.
            boolean onTheLine = !struck.contains(entity.m_20148_())
                    && (entity.m_20191_().m_82400_(width * 0.5).m_82371_(from, to).isPresent()
                    || entity.m_20191_().m_82400_(width * 0.5).m_82390_(to));
            if (!onTheLine) {
                continue;
            }
            if (struck.add(entity.m_20148_())) {
                // The push follows the whole line from from to to, not the bearing from him.
                hurtFoe(entity, damage, line, knockback, 0.15);
            }
        }
    }

    /** Hurt a foe, then push it along the flat bearing and lift it. False if the hit did not land. */
    boolean hurtFoe(LivingEntity entity, float damage, Vec3 fromMe, double knockback, double lift) {
        // A refused hit gets no push or lift and is not counted.
        if (!entity.m_6469_(blowSource(), damage)) {
            return false;
        }
        Vec3 away = new Vec3(fromMe.f_82479_, 0, fromMe.f_82481_);
        // Only the flat part of fromMe sets the push; under 0.01 blocks flat there is none, as it
        // can't be normalised.
        if (knockback > 0 && away.m_82556_() > 1.0E-4) {
            away = away.m_82541_();
            entity.m_147240_(knockback, -away.f_82479_, -away.f_82481_);
        }
        if (lift > 0) {
            // Lift adds to the foe's current vertical speed rather than replacing it.
            entity.m_20256_(entity.m_20184_().m_82520_(0, lift, 0));
            entity.f_19864_ = true;
        }
        return true;
    }

    /** Hurt and set on fire every foe the line touches. */
    void burnAlong(ServerLevel level, Vec3 from, Vec3 to, double radius, float damage, int seconds) {
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(1.0 + radius), this::isFoe)) {
            Optional<Vec3> touched = entity.m_20191_().m_82400_(radius).m_82371_(from, to);
            // Fire is set only when the damage lands. With radius 0.6 a foe is caught if the line
            // passes within 0.6 blocks of its box.
            if (touched.isPresent() && entity.m_6469_(blowSource(), damage)) {
                entity.m_20254_(seconds);
            }
        }
    }

    /** A landing blow: hits foes around him and sends out a shockwave ring. */
    private void smash(double ringRadius, double impactRadius, float strength) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }
        strikeAround(m_20182_(), impactRadius, strength, 1.5, 0);
        // Ring damage is the configured shockwave damage times strength.
        ShockwaveEntity.ring(level, this, m_20182_(), ringRadius, shockwaveDamage() * strength);
        level.m_8767_(ParticleTypes.f_123812_, m_20185_(), m_20186_(), m_20189_(), 1, 0, 0, 0, 0);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 0.7F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11668_, SoundSource.HOSTILE, 1.5F, 0.5F);
    }

    float shockwaveDamage() {
        // Read from the config on each call.
        return ((Double) WukongConfig.ERLANG_SHOCKWAVE_DAMAGE.get()).floatValue();
    }

    /** A star of divine light with gold sparks. */
    void goldStar(ServerLevel level, Vec3 centre, Vec3 outward, double radius) {
        DivineLightEntity.star(level, centre, outward, radius, 0xFFB01E, 8);
        level.m_8767_(GOLD_SPARK, centre.f_82479_, centre.f_82480_, centre.f_82481_, 8, 0.3, 0.3, 0.3, 0);
    }

    /** A glint at the tip of his weapon, in front of him. */
    private void tipGlint(ServerLevel level) {
        // The tip is 2.2 blocks out along his facing, 1.1 above his feet.
        Vec3 tip = m_20182_().m_82520_(0, 1.1, 0).m_82549_(facing().m_82490_(2.2));
        level.m_8767_(ParticleTypes.f_175828_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.1, 0.1, 0.1, 0);
        level.m_8767_(GOLD_SPARK, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.05, 0.05, 0.05, 0);
    }

    /** A burst of particles at a spot, with a crack in the ground under it. */
    void snowBurst(ServerLevel level, Vec3 at, double radius) {
        // Counts scale with radius and are truncated: radius 2 gives 50, 20 and 40 particles. The
        // crack uses 0.6 of the radius.
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (25 * radius), radius * 0.5, 0.3 * radius, radius * 0.5, 0.06);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * radius), radius * 0.4, 0.2 * radius, radius * 0.4, 0.08);
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_,
                (int) (20 * radius), radius * 0.5, 0.5 * radius, radius * 0.5, 0.05);
        groundCrack(level, at, radius * 0.6);
    }

    /** Throw up particles of the block under the spot, if it is not air. */
    void groundCrack(ServerLevel level, Vec3 at, double radius) {
        // The block sampled is half a block under the spot.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, (int) (30 * radius), radius, 0.2, radius, 0.2);
        }
    }

    // ----- smoke and the beam -----

    private void inkSmoke(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123765_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                10, 0.4, 0.5, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                6, 0.3, 0.3, 0.3, 0.01);
    }

    /** Start charging the third-eye beam, with two rings of light in front of the eye. */
    void chargeBeam() {
        // Awakened he charges for 22 ticks, otherwise 32; the rings last two ticks longer than the
        // charge.
        int charge = isAwakened() ? 22 : 32;
        start(180, charge);
        // Aim at the target's eyes for now; the charge keeps following it.
        LivingEntity target = m_5448_();
        Vec3 from = thirdEye();
        Vec3 dir = target != null ? target.m_146892_().m_82546_(from) : m_20154_();
        // With no target beamAim stays null and the beam later fires along his look.
        beamAim = target != null ? target.m_146892_() : null;
        Vec3 aim = dir.m_82556_() < 1.0E-4 ? m_20154_() : dir.m_82541_();
        // When getForm() is 2 the rings are larger and sit further in front of the eye.
        boolean giant = getForm() == 2;
        Vec3 mouth = from.m_82549_(aim.m_82490_(giant ? 0.8 : 0.5));
        DivineLightEntity.ring(m_9236_(), mouth, aim, giant ? 2.0 : 1.45, 0xFFB01E, 0.07F, charge + 2);
        DivineLightEntity.ring(m_9236_(), mouth.m_82549_(aim.m_82490_(0.15)), aim, giant ? 1.35 : 0.95, 0xFFB01E, 0.06F, charge + 2);
        m_5496_(SoundEvents.f_11736_, 2.0F, 1.6F);
        m_5496_(SoundEvents.f_276532_, 2.0F, 0.8F);
    }

    /** One tick of the charge: stand still, watch the target and draw light into the eye. */
    private void beamChargeTick(ServerLevel level, @Nullable LivingEntity target) {
        m_21573_().m_26573_();
        if (target != null) {
            m_21563_().m_24960_(target, 60.0F, 60.0F);
        }
        Vec3 from = thirdEye();
        Vec3 dir = (beamAim != null ? beamAim.m_82546_(from) : m_20154_()).m_82541_();
        // Side and up form a frame square to the beam. When the beam points straight up or down
        // the cross product is zero, so the x axis stands in for side.
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        // Particles drawn in toward the eye from a ring around it.
        for (int i = 0; i < 3; i++) {
            double spin = f_19796_.m_188500_() * 6.2831855F;
            Vec3 ray = side.m_82490_(Math.cos(spin)).m_82549_(up.m_82490_(Math.sin(spin)));
            Vec3 distance = ray.m_82490_(1.6 + f_19796_.m_188500_() * 0.8);
            Vec3 fallFrom = from.m_82549_(distance);
            // With a count of 0 the three offsets act as a direction scaled by the last value, so
            // each particle is sent from its spot on the ring back toward the eye instead of
            // scattering.
            level.m_8767_(ParticleTypes.f_123810_, fallFrom.f_82479_, fallFrom.f_82480_, fallFrom.f_82481_,
                    0, -distance.f_82479_, -distance.f_82480_, -distance.f_82481_, 0.12);
        }
        level.m_8767_(GOLD_SPARK, from.f_82479_, from.f_82480_, from.f_82481_, 2, 0.15, 0.15, 0.15, 0);
        // At tick nine, a ring of short rays around the eye.
        if (actionTicks == 9) {
            for (int i = 0; i < 10; i++) {
                double spin = i * 6.2831855F / 10.0 + f_19796_.m_188500_() * 0.3;
                Vec3 ray = side.m_82490_(Math.cos(spin)).m_82549_(up.m_82490_(Math.sin(spin)));
                DivineLightEntity.beam(level,
                        from.m_82549_(ray.m_82490_(0.3)),
                        from.m_82549_(ray.m_82490_(1.6 + f_19796_.m_188500_() * 0.8)), 0xFFC23D, 0.10F, 8);
            }
            m_5496_(SoundEvents.f_144243_, 3.0F, 1.6F);
        }
        // At 6 or fewer the aim stops updating; without a target it keeps its last value.
        if (target != null && actionTicks > 6) {
            beamAim = target.m_146892_();   // follow the target until the last few ticks
        }
    }

    /** Sparks at the eye and along the last beam while it fires. */
    private void beamFireTick(ServerLevel level) {
        Vec3 from = thirdEye();
        // Eye sparks show while actionTicks is above 4; sparks along the beam while above 8 and a
        // beam has been fired.
        if (actionTicks > 4) {
            level.m_8767_(GOLD_SPARK, from.f_82479_, from.f_82480_, from.f_82481_, 6, 0.5, 0.5, 0.5, 0);
        }
        if (beamTo != null && actionTicks > 8) {
            for (int i = 0; i < 6; i++) {
                // Sparks fall only on the first 60% of the beam, from the eye outward.
                Vec3 along = from.m_165921_(beamTo, f_19796_.m_188500_() * 0.6);
                level.m_8767_(GOLD_SPARK, along.f_82479_, along.f_82480_, along.f_82481_, 1, 0.5, 0.5, 0.5, 0);
            }
        }
    }

    /** Fire the beam from the third eye toward the aim, up to 32 blocks or the first block hit. */
    private void fireBeam() {
        // The cast fails off the server, so this may only run on a ServerLevel.
        ServerLevel level = (ServerLevel) m_9236_();
        Vec3 from = thirdEye();
        // With no aim the beam goes along his look.
        Vec3 aim = beamAim != null ? beamAim : from.m_82549_(m_20154_());
        Vec3 dir = aim.m_82546_(from).m_82541_();
        Vec3 to = from.m_82549_(dir.m_82490_(32));
        BlockHitResult wall = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            to = wall.m_82450_();      // stop at the first block
        }
        float damage = ((Double) WukongConfig.ERLANG_BEAM_DAMAGE.get()).floatValue();
        burnAlong(level, from, to, 0.6, damage, 4);
        DivineLightEntity.lance(level, from, to, 0xFFB01E, getForm() == 2 ? 1.6F : 1.2F, 16);
        // A flash and short rays at the eye.
        level.m_8767_(ParticleTypes.f_123747_, from.f_82479_, from.f_82480_, from.f_82481_, 1, 0, 0, 0, 0);
        for (int i = 0; i < 9; i++) {
            Vec3 ray = randomDirection(-1).m_82549_(dir.m_82490_(-0.4)).m_82541_();
            DivineLightEntity.beam(level, from, from.m_82549_(ray.m_82490_(0.8 + f_19796_.m_188500_() * 1.0)), 0xE4F0FF, 0.09F, 5);
        }
        level.m_8767_(ParticleTypes.f_123815_, from.f_82479_, from.f_82480_, from.f_82481_, 20, 0.2, 0.2, 0.2, 0.25);
        level.m_8767_(ParticleTypes.f_123747_, to.f_82479_, to.f_82480_, to.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(GOLD_SPARK, to.f_82479_, to.f_82480_, to.f_82481_, 30, 0.8, 0.8, 0.8, 0);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_215771_, SoundSource.HOSTILE, 2.0F, 1.4F);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12090_, SoundSource.HOSTILE, 1.5F, 1.6F);
        // The end point is kept for beamFireTick, and the aim is cleared.
        beamTo = to;
        beamAim = null;
    }

}

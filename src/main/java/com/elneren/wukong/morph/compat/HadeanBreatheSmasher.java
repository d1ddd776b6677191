/*
 * Runs the six Hadean Smasher morph powers, each one a timed sequence. use picks a power by name.
 * Each power hands HadeanBreatheCompat.start a per-tick callback that gets the caster, the morph
 * mob and the power's age, plus an optional end callback. The callbacks act only at fixed ages or
 * age ranges. blocked reuses the same age counters through between, so a power's frames decide
 * when frontal hits are blocked.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.entity.misc.ShootingFlameEntity;
import vzling.hadean.breathe.entity.mob.boss.HadeanSmasherEntity;
import vzling.hadean.breathe.entity.mob.monster.FlamedHuskEntity;
import vzling.hadean.breathe.init.ModItem;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.particle.VerticalRippleParticleOptions;
import vzling.lib.util.VecUtil;

/**
 * Powers of the Hadean Smasher morph.
 */
final class HadeanBreatheSmasher {
    /**
     * Power names: use switches on them, and HadeanBreatheCompat.age and start key each power's
     * timer by them.
     */
    static final String FIST = "hb_smasher_fist";
    static final String SHIELD = "hb_smasher_shield";
    static final String SPRINT = "hb_smasher_sprint";
    static final String EARTHQUAKE = "hb_smasher_earthquake";
    static final String SUMMON = "hb_smasher_summon";
    static final String JUMP = "hb_smasher_jump";

    /**
     * SHIELD appears here as a power of its own, while the ASH_SHIELD item given in prepare is
     * only equipment.
     */
    static final List<String> POWERS = List.of(FIST, SHIELD, SPRINT, EARTHQUAKE, SUMMON, JUMP);

    private HadeanBreatheSmasher() {}

    /**
     * A HadeanSmasherEntity is marked spawned before the ASH_SHIELD is put in its off hand; other
     * creature types only get the shield.
     */
    static void prepare(LivingEntity creature) {
        if (creature instanceof HadeanSmasherEntity smasher) smasher.setSpawned(true);
        creature.m_21008_(InteractionHand.OFF_HAND, ModItem.ASH_SHIELD.get().m_7968_());
    }

    /**
     * Unknown power names return 0 and start nothing.
     */
    static int use(String power, ServerPlayer player, LivingEntity creature) {
        return switch (power) {
            case FIST -> fist(player);
            case SHIELD -> shield(player);
            case SPRINT -> sprint(player);
            case EARTHQUAKE -> earthquake(player);
            case SUMMON -> summon(player);
            case JUMP -> jump(player);
            default -> 0;
        };
    }

    /**
     * Returns true only when some power's age falls in its window and
     * HadeanBreatheCompat.frontBlow accepts the hit. For example, FIST at age 20 is inside 16 to
     * 29, so a frontal hit is blocked, plays the sound and flips the 0x4000 look bit; a hit at age
     * 30 is not blocked.
     */
    static boolean blocked(ServerPlayer player, DamageSource source) {
        boolean blocking = between(player, FIST, 16, 30)
                || between(player, SHIELD, 10, 20)
                || between(player, SPRINT, 16, 68)
                || between(player, EARTHQUAKE, 11, 26);
        if (blocking && HadeanBreatheCompat.frontBlow(player, source)) {
            MorphTools.sound(player, SoundEvents.f_12346_, 1, 1);
            // Toggles the block flag of the look
            HadeanBreatheCompat.look(player, look -> look ^ 0x4000);
            return true;
        }
        return false;
    }

    /**
     * Half-open range: from counts, until does not.
     */
    private static boolean between(ServerPlayer player, String power, int from, int until) {
        int age = HadeanBreatheCompat.age(player, power);
        return age >= from && age < until;
    }

    private static int fist(ServerPlayer player) {
        // Two punches, at ages 9 and 17; each looks up its own target within 8 and is skipped if
        // none is found.
        return HadeanBreatheCompat.start(player, FIST, 36, 0, (caster, mob, age) -> {
            if (age != 9 && age != 17) return;
            LivingEntity target = HadeanBreatheCompat.quietTarget(caster, 8);
            if (target == null) return;
            target.f_19802_ = 0;
            caster.m_21011_(InteractionHand.MAIN_HAND, true);
            HadeanBreatheCompat.forcedBlow(caster, mob, target, 1.3F, 5F);
            HadeanBreatheCompat.crit(caster, target);
            MorphTools.sound(caster, SoundEvents.f_12313_, 1, 1);
            HadeanBreatheCompat.shake(caster, 2, 5);
            // The two punches use different sounds, chosen by age.
            MorphTools.sound(caster, age == 9 ? SoundEvents.f_12520_ : SoundEvents.f_12317_, 1,
                    Mth.m_216267_(caster.m_217043_(), 0.5F, 0.75F));
            // The nudge points from the caster toward the target with length 0.25, and its
            // vertical part is dropped so the caster only slides sideways.
            Vec3 way = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_().m_82490_(0.25);
            HadeanBreatheCompat.move(caster, new Vec3(way.f_82479_, 0, way.f_82481_));
            Vec3 at = VecUtil.offsetForward(caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.5, 0), 0, caster.m_146908_(), 1);
            HadeanBreatheCompat.particle(caster, new VerticalRippleParticleOptions(0, -caster.m_146908_(), 0, 1, 10),
                    at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0, 1);
        }, null);
    }

    private static int shield(ServerPlayer player) {
        // A single burst at age 11 against foes in the caster's box widened by 2 on x and z.
        return HadeanBreatheCompat.start(player, SHIELD, 26, 0, (caster, mob, age) -> {
            if (age != 11) return;
            for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(2, 0, 2))) {
                if (caster.m_20280_(foe) > 8) continue;
                // Vertigo is given only when forcedBlow reports true, but knockback and the sound
                // reach every foe that passes the distance check.
                if (HadeanBreatheCompat.forcedBlow(caster, mob, foe, 0.5F, 2F)) HadeanBreatheCompat.forceVertigo(foe, 100);
                HadeanBreatheCompat.knockAway(caster, foe, 1.5);
                MorphTools.sound(caster, SoundEvents.f_12346_, 1, 1);
            }
            MorphTools.sound(caster, SoundEvents.f_12317_, 1, 0.8F);
        }, null);
    }

    /**
     * With no target from HadeanBreatheCompat.target(player, 512) the power returns 0 and never
     * starts.
     */
    private static int sprint(ServerPlayer player) {
        LivingEntity target = HadeanBreatheCompat.target(player, 512);
        if (target == null) return 0;
        // A one-slot array lets the tick callback store the heading; each sprint gets a new one.
        Vec3[] heading = new Vec3[1];
        return HadeanBreatheCompat.start(player, SPRINT, 86, 100, (caster, mob, age) -> {
            // Heading is the flat direction to the target taken at age 1, or whenever it is still
            // missing. If the flat distance is almost zero (squared length at most 1.0E-6, such as
            // a target straight overhead), normalizing is avoided and the caster's forward
            // direction is used.
            if (age == 1 || heading[0] == null) {
                Vec3 way = target.m_20182_().m_82546_(caster.m_20182_());
                heading[0] = new Vec3(way.f_82479_, 0, way.f_82481_).m_82556_() > 1.0E-6
                        ? new Vec3(way.f_82479_, 0, way.f_82481_).m_82541_()
                        : HadeanBreatheCompat.forward(caster);
            }
            // Movement runs for ages 16 to 59, which is 44 ticks at a step of 0.625.
            if (age < 16 || age >= 60) return;
            HadeanBreatheCompat.move(caster, heading[0].m_82490_(0.625));
            for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(1.5, 0, 1.5))) {
                if (HadeanBreatheCompat.forcedBlow(caster, mob, foe, 1.5F, 3F)) {
                    HadeanBreatheCompat.forceVertigo(foe, 120);
                    MorphTools.sound(caster, SoundEvents.f_12346_, 1, 1);
                    HadeanBreatheCompat.knockAway(caster, foe, 2);
                }
            }
            HadeanBreatheCompat.breakAround(caster);
            // Keyed to the caster's own tick count, not the power's age, so ripples, sound and
            // shake come about every fifth tick of the charge.
            if (caster.f_19797_ % 5 == 0) {
                HadeanBreatheCompat.particle(caster, new VerticalRippleParticleOptions(0, -caster.m_146908_(), 0, 1.5F, 10),
                        caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.5, caster.m_20189_(), 0, 0, 0, 0);
                MorphTools.sound(caster, SoundEvents.f_12009_, 1, 1);
                HadeanBreatheCompat.shake(caster, 1, 5);
            }
        }, null);
    }

    private static int earthquake(ServerPlayer player) {
        // Everything happens at age 13: a blow on foes within the box widened by 2.5, then flames
        // and effects.
        return HadeanBreatheCompat.start(player, EARTHQUAKE, 31, 100, (caster, mob, age) -> {
            if (age != 13) return;
            for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(2.5, 0, 2.5))) {
                if (HadeanBreatheCompat.forcedBlow(caster, mob, foe, 1.5F, 7F)) HadeanBreatheCompat.forceVertigo(foe, 60);
            }
            ServerLevel level = caster.m_284548_();
            // Three to five flames, each put at a random x and z offset in [-6, 6) from the caster
            // at the caster's height.
            int flames = Mth.m_216271_(caster.m_217043_(), 3, 5);
            for (int i = 0; i < flames; i++) {
                ShootingFlameEntity flame = new ShootingFlameEntity(level, caster);
                flame.m_146884_(caster.m_20182_().m_82520_(caster.m_217043_().m_188500_() * 12 - 6, 0,
                        caster.m_217043_().m_188500_() * 12 - 6));
                level.m_7967_(flame);
            }
            Vec3 at = VecUtil.offsetForward(caster.m_20182_(), 0, caster.m_146908_(), 1);
            HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(8, 10), at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0, 0);
            MorphTools.sound(caster, SoundEvents.f_12513_, 1, 1);
            HadeanBreatheCompat.shake(caster, 4, 15);
        }, null);
    }

    private static int summon(ServerPlayer player) {
        // At age 20 it calls two to four flamed husks within [-6, 6) on x and z of the caster,
        // facing the caster's yaw and pitch.
        return HadeanBreatheCompat.start(player, SUMMON, 41, 80, (caster, mob, age) -> {
            if (age != 20) return;
            ServerLevel level = caster.m_284548_();
            int count = Mth.m_216271_(caster.m_217043_(), 2, 4);
            for (int i = 0; i < count; i++) {
                FlamedHuskEntity husk = new FlamedHuskEntity(level, caster);
                husk.m_7678_(caster.m_20185_() + (caster.m_217043_().m_188500_() * 12 - 6), caster.m_20186_(),
                        caster.m_20189_() + (caster.m_217043_().m_188500_() * 12 - 6), caster.m_146908_(), caster.m_146909_());
                // Initialised as MOB_SUMMONED before being added to the level; MorphTools.enlist
                // then ties each husk to the caster.
                husk.m_6518_(level, level.m_6436_(husk.m_20183_()),
                        MobSpawnType.MOB_SUMMONED, null, null);
                level.m_7967_(husk);
                MorphTools.enlist(caster, husk);
                // 25 particles per husk, spread over a box 1.2 wide and 3.6 tall centred on it.
                for (int j = 0; j < 25; j++) {
                    level.m_8767_(ParticleTypes.f_123744_,
                            husk.m_20185_() + (caster.m_217043_().m_188500_() * 1.2 - 0.6),
                            husk.m_20186_() + (caster.m_217043_().m_188500_() * 3.6 - 1.8),
                            husk.m_20189_() + (caster.m_217043_().m_188500_() * 1.2 - 0.6), 0, 0, 0, 0, 0);
                }
            }
            MorphTools.sound(caster, SoundEvents.f_11880_, 1, 1);
            HadeanBreatheCompat.shake(caster, 1.5F, 10);
        }, null);
    }

    private static int jump(ServerPlayer player) {
        // Ages 14 to 29 hold the caster at a point 0.5 above where it is each tick, 30 to 49 hold
        // it where it is, and at 50 it is released and pushed down by 0.2. The end callback
        // releases the player too, so a power that ends before age 50 does not leave the hold on.
        return HadeanBreatheCompat.start(player, JUMP, 86, 0, (caster, mob, age) -> {
            if (age >= 14 && age < 30) HadeanBreatheCompat.hold(caster, caster.m_20182_().m_82520_(0, 0.5, 0));
            else if (age >= 30 && age < 50) HadeanBreatheCompat.hold(caster, caster.m_20182_());
            if (age == 50) {
                HadeanBreatheCompat.release(caster);
                HadeanBreatheCompat.move(caster, new Vec3(0, -0.2, 0));
            }
            // Ground ripples at ages 54, 57 and 60.
            if (age >= 53 && age < 63 && age % 3 == 0) {
                caster.m_284548_().m_8767_(new HorizontalRippleParticleOptions(6, 10),
                        caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 1, 0, 0, 0, 0);
            }
        }, () -> HadeanBreatheCompat.release(player));
    }
}

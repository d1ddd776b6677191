/*
 * Runs eight monster attack powers for a morphed player: five beast ids and three guard ids. `use`
 * looks up the routine for an id. Each routine calls `HadeanBreatheCompat.start` with its id, two
 * numbers and a callback. The callback receives the player `p`, the source `s` and an `age`, and
 * returns early except at the ages it handles, where it finds foes, applies effects and plays
 * particles, sound and shake. The sprint routine is the only one that keeps state between calls of
 * its callback: a one-slot array captured by the lambda.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.entity.projectile.SoulFlashEntity;
import vzling.lib.particle.FlashParticleOptions;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.particle.VerticalRippleParticleOptions;
import vzling.lib.util.VecUtil;

/**
 * Not instantiable; holds only the power ids, the two id lists and the static routines.
 */
final class HadeanBreatheMonsters {
    static final String BEAST_CLAP = "hb_beast_clap";
    static final String BEAST_ROAR = "hb_beast_roar";
    static final String BEAST_STEP = "hb_beast_step";
    static final String BEAST_SPRINT = "hb_beast_sprint";
    static final String BEAST_SHOOT = "hb_beast_shoot";
    static final String GUARD_HEAVY = "hb_guard_heavy";
    static final String GUARD_SWEEP = "hb_guard_sweep";
    static final String GUARD_STEP = "hb_guard_step";
    /**
     * Declaration order matches the constants, and the two lists together hold each of the eight
     * ids once.
     */
    static final List<String> BEAST_POWERS = List.of(BEAST_CLAP, BEAST_ROAR, BEAST_STEP, BEAST_SPRINT, BEAST_SHOOT);
    static final List<String> GUARD_POWERS = List.of(GUARD_HEAVY, GUARD_SWEEP, GUARD_STEP);

    private HadeanBreatheMonsters() {
    }

    /**
     * Returns whatever `start` returns for the matched routine. An id in neither list gives 0, and
     * a null id makes the String switch throw NullPointerException.
     */
    static int use(String id, ServerPlayer player, LivingEntity source) {
        return switch (id) {
            case BEAST_CLAP -> clap(player, source);
            case BEAST_ROAR -> roar(player, source);
            case BEAST_STEP -> beastStep(player, source);
            case BEAST_SPRINT -> sprint(player, source);
            case BEAST_SHOOT -> shoot(player, source);
            case GUARD_HEAVY -> heavy(player, source);
            case GUARD_SWEEP -> guardSweep(player, source);
            case GUARD_STEP -> guardStep(player, source);
            default -> 0;
        };
    }

    private static int clap(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, BEAST_CLAP, 36, 0, (p, s, age) -> {
            // Acts at three ages (13, 15, 17). Damage, sound and shake happen only at 15, and the
            // forward ripple is emitted at all three.
            if (age != 13 && age != 15 && age != 17) {
                return;
            }
            // Recomputed on each acting call from the player's current state, so the hit point
            // follows the player between ages 13 and 17.
            Vec3 center = p.m_20182_().m_82520_(0.0, 1.45, 0.0).m_82549_(HadeanBreatheCompat.forward(p).m_82490_(1.45));
            if (age == 15) {
                for (LivingEntity target : HadeanBreatheCompat.foesIn(p, new AABB(center, center).m_82400_(2.0))) {
                    // Vertigo is applied only to targets for which `blow` reports true.
                    if (HadeanBreatheCompat.blow(p, s, target, 0.0F, 3.0F)) {
                        HadeanBreatheCompat.vertigo(target, 40);
                    }
                }
                HadeanBreatheCompat.particle(p, new FlashParticleOptions(255, 147, 151, 2.0F), center.f_82479_, center.f_82480_, center.f_82481_, 0.0, 0.0, 0.0, 0.0);
                MorphTools.sound(p, SoundEvents.f_215771_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(p, 2.0F, 10);
            }
            Vec3 push = HadeanBreatheCompat.forward(p).m_82490_(0.25);
            HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0.0F, -p.m_146908_(), 0.0F, 1.5F, 10), center.f_82479_, center.f_82480_, center.f_82481_, push.f_82479_, push.f_82480_, push.f_82481_, 1.0);
        }, null);
    }

    private static int roar(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, BEAST_ROAR, 56, 80, (p, s, age) -> {
            // Sound and shake fire once, at age 18. The area effect then runs for ages 18 through
            // 54 inclusive, which is 54 - 18 + 1 = 37 calls, the same as the shake's second
            // argument.
            if (age == 18) {
                MorphTools.sound(p, SoundEvents.f_215769_, 1.0F, 0.9F);
                HadeanBreatheCompat.shake(p, 3.0F, 37);
            }
            if (age >= 18 && age <= 54) {
                // The box is centred on the player and grown by 6.0, and vertigo is reapplied to
                // every foe inside it on each call in the range.
                for (LivingEntity target : HadeanBreatheCompat.foesIn(p, new AABB(p.m_20182_(), p.m_20182_()).m_82400_(6.0))) {
                    HadeanBreatheCompat.vertigo(target, 40);
                }
                // Keyed on the player's `f_19797_` counter rather than on `age`, so which ages
                // emit a ripple depends on that counter's phase when the roar starts.
                if (p.f_19797_ % 5 == 0) {
                    Vec3 center = VecUtil.offsetForward(p.m_20182_().m_82520_(0.0, 1.25, 0.0), 0.0F, p.m_6080_(), 1.45);
                    Vec3 push = p.m_20154_().m_82490_(0.25);
                    HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0.0F, -p.m_6080_(), 0.0F, 2.0F, 10), center.f_82479_, center.f_82480_, center.f_82481_, push.f_82479_, push.f_82480_, push.f_82481_, 1.0);
                }
            }
        }, null);
    }

    private static int beastStep(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, BEAST_STEP, 36, 60, (p, s, age) -> {
            // A single moment at age 10: `m_5634_` with 7.0, vertigo of 80 on foes within 4.0,
            // then the ground ripple, sound and shake.
            if (age != 10) {
                return;
            }
            p.m_5634_(7.0F);
            for (LivingEntity target : HadeanBreatheCompat.foesIn(p, new AABB(p.m_20182_(), p.m_20182_()).m_82400_(4.0))) {
                HadeanBreatheCompat.vertigo(target, 80);
            }
            Vec3 center = VecUtil.offsetSide(VecUtil.offsetForward(p.m_20182_(), 0.0F, p.m_146908_(), 1.75), p.m_146908_(), 1.0);
            HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(4.0F, 10), center.f_82479_, center.f_82480_, center.f_82481_, 0.0, 0.0, 0.0, 0.0);
            MorphTools.sound(p, SoundEvents.f_11913_, 1.0F, 0.9F);
            HadeanBreatheCompat.shake(p, 5.0F, 10);
        }, null);
    }

    private static int sprint(ServerPlayer player, LivingEntity source) {
        // The charge direction is locked in when the charge begins.
        Vec3[] direction = new Vec3[1];
        return HadeanBreatheCompat.start(player, BEAST_SPRINT, 66, 100, (p, s, age) -> {
            if (age == 22) {
                direction[0] = HadeanBreatheCompat.forward(p);
            }
            // Active for ages 22 to 49 inclusive, which is 28 calls.
            if (age < 22 || age > 49) {
                return;
            }
            // Built from the stored direction, not the current facing, so turning during the
            // charge does not steer it.
            Vec3 push = direction[0].m_82490_(0.75);
            p.m_20334_(push.f_82479_, 0.0, push.f_82481_);
            p.f_19864_ = true;
            // Runs on every active age, so a foe still in the box can be hit again on later ages
            // whenever `MorphTools.hurt` returns true. Each successful hit also calls `m_5634_`
            // with 1.0 and applies vertigo, knock-away and burn.
            for (LivingEntity target : HadeanBreatheCompat.foesIn(p, p.m_20191_().m_82377_(1.5, 0.0, 1.5))) {
                if (MorphTools.hurt(p, target, 10.0F)) {
                    p.m_5634_(1.0F);
                    HadeanBreatheCompat.vertigo(target, 40);
                    HadeanBreatheCompat.knockAway(p, target, 1.5);
                    HadeanBreatheCompat.burn(target, 100);
                }
            }
            HadeanBreatheCompat.breakAround(p);
            Vec3 flame = p.m_20182_().m_82520_(0.0, p.m_20206_() / 2.0F, 0.0).m_272010_(p.m_217043_(), p.m_20205_());
            HadeanBreatheCompat.particle(p, ParticleTypes.f_123744_, flame.f_82479_, flame.f_82480_, flame.f_82481_, 0.0, 0.0, 0.0, 0.0);
            if (p.f_19797_ % 5 == 0) {
                HadeanBreatheCompat.particle(p, new VerticalRippleParticleOptions(0.0F, -p.m_146908_(), 0.0F, 2.0F, 10), p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(), 0.0, 0.0, 0.0, 0.0);
                MorphTools.sound(p, SoundEvents.f_12361_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(p, 0.75F, 5);
            }
        }, null);
    }

    private static int shoot(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, BEAST_SHOOT, 71, 140, (p, s, age) -> {
            // Three volleys, ten ages apart: 28, 38 and 48.
            if (age != 28 && age != 38 && age != 48) {
                return;
            }
            // Chosen once per volley, so every flash in that volley shares the same target. If
            // nothing is found within 16.0, `MorphTools.foe` is used instead.
            LivingEntity target = MorphTools.target(p, 16.0);
            if (target == null) {
                target = MorphTools.foe(p);
            }
            ServerLevel level = p.m_284548_();
            RandomSource random = p.m_217043_();
            float yaw = p.m_146908_();
            Vec3 center = p.m_20182_().m_82520_(0.0, 1.5, 0.0).m_82549_(Vec3.m_82498_(0.0F, yaw).m_82490_(0.5));
            // The count is drawn once per volley, before the loop runs.
            for (int i = 0, count = random.m_216339_(3, 6); i < count; ++i) {
                SoulFlashEntity flash = new SoulFlashEntity(level, s);
                flash.m_146884_(center.m_272010_(random, 1.5F));
                flash.m_20256_(Vec3.m_82498_(0.0F, yaw).m_82490_(Mth.m_216263_(random, 0.1, 0.25)).m_272010_(random, 0.25F));
                LivingEntity fixed = target;
                // The flash is added to the level inside `asShooter` before
                // `HadeanBreatheCompat.flash` is handed the entity and its target, so that call
                // sees an already spawned entity.
                MorphTools.asShooter(p, s, () -> level.m_7967_(flash));
                HadeanBreatheCompat.flash(p, flash, fixed);
            }
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 0, 0.0, 0.0, 0.0, 0.0);
            MorphTools.sound(p, SoundEvents.f_11880_, 1.0F, 1.2F);
            HadeanBreatheCompat.shake(p, 1.0F, 5);
        }, null);
    }

    private static int heavy(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, GUARD_HEAVY, 46, 0, (p, s, age) -> {
            // One strike at age 17, against only the nearest foe within 1.5. The null check keeps
            // `blow` from being called with no target.
            if (age != 17) {
                return;
            }
            LivingEntity target = HadeanBreatheCompat.nearest(p, 1.5);
            // Vertigo and burn follow only when `blow` reports true. Its two numbers here are 8.0
            // and 0.0, compared with 0.0 and 3.0 in the clap.
            if (target != null && HadeanBreatheCompat.blow(p, s, target, 8.0F, 0.0F)) {
                HadeanBreatheCompat.vertigo(target, 40);
                HadeanBreatheCompat.burn(target, 80);
            }
            Vec3 center = VecUtil.offsetForward(p.m_20182_(), 0.0F, p.m_146908_(), 1.0);
            HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(8.0F, 10), center.f_82479_, center.f_82480_, center.f_82481_, 0.0, 0.0, 0.0, 0.0);
            MorphTools.sound(p, SoundEvents.f_12601_, 1.0F, 1.0F);
            HadeanBreatheCompat.shake(p, 4.5F, 10);
        }, null);
    }

    private static int guardSweep(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, GUARD_SWEEP, 46, 0, (p, s, age) -> {
            if (age != 17) {
                return;
            }
            // The sweep is centred 1.5 along `forward(p)`, and the box reaches 1.5 each way
            // horizontally and 2.0 vertically around that point, so it can hit several foes at
            // once.
            Vec3 center = p.m_20182_().m_82549_(HadeanBreatheCompat.forward(p).m_82490_(1.5));
            AABB area = new AABB(center, center).m_82377_(1.5, 2.0, 1.5);
            for (LivingEntity target : HadeanBreatheCompat.foesIn(p, area)) {
                // `blow` is given -3.0 and 0.0. Knock-away, vertigo and burn are applied only to
                // foes it reports as hit.
                if (HadeanBreatheCompat.blow(p, s, target, -3.0F, 0.0F)) {
                    HadeanBreatheCompat.knockAway(p, target, 1.5);
                    HadeanBreatheCompat.vertigo(target, 40);
                    HadeanBreatheCompat.burn(target, 80);
                }
            }
            MorphTools.sound(p, SoundEvents.f_12317_, 1.0F, 1.0F);
        }, null);
    }

    private static int guardStep(ServerPlayer player, LivingEntity source) {
        return HadeanBreatheCompat.start(player, GUARD_STEP, 36, 80, (p, s, age) -> {
            // A single stomp at age 18, affecting foes in the player's `m_20191_` box grown by
            // 2.0, 0.0, 2.0.
            if (age != 18) {
                return;
            }
            for (LivingEntity target : HadeanBreatheCompat.foesIn(p, p.m_20191_().m_82377_(2.0, 0.0, 2.0))) {
                // Each foe for which `hurt` succeeds triggers its own `m_5634_` call with 5.0, so
                // the amount grows with the number of foes hit. That foe then gets vertigo of 60,
                // `m_20334_(0, 0.5, 0)` and its `f_19864_` flag set.
                if (MorphTools.hurt(p, target, 6.0F)) {
                    p.m_5634_(5.0F);
                    HadeanBreatheCompat.vertigo(target, 60);
                    target.m_20334_(0.0, 0.5, 0.0);
                    target.f_19864_ = true;
                }
            }
            Vec3 center = VecUtil.offsetForward(p.m_20182_(), 0.0F, p.m_146908_(), 1.0);
            HadeanBreatheCompat.particle(p, new HorizontalRippleParticleOptions(8.0F, 10), center.f_82479_, center.f_82480_, center.f_82481_, 0.0, 0.0, 0.0, 0.0);
            MorphTools.sound(p, SoundEvents.f_12513_, 1.0F, 1.0F);
            HadeanBreatheCompat.shake(p, 4.0F, 20);
        }, null);
    }
}

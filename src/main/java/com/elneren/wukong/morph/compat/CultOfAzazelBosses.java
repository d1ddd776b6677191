/*
 * Routes an Azazel power id to a local method or to the chariot and throne classes, and reports
 * how many ticks the power lasts, with 0 meaning nothing was started. Each local power plays its
 * opening sound and reads its numbers from the config, then hands CultOfAzazelCompat.go a per-tick
 * callback that receives a tick index t counted from 0. Some powers also root the caster when they
 * start and free it on the last tick of their job. Two weak-keyed collections hold state that
 * other code reads: the defence deadline per player and the arrows spawned by the shower. reset
 * clears these and the chariot and throne state.
 */
package com.elneren.wukong.morph.compat;

import com.benji.netherman.ModSounds;
import com.benji.netherman.NetherExp;
import com.benji.netherman.config.AzazelConfig;
import com.elneren.wukong.morph.MorphTools;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * The Cult of Azazel boss powers: the divine and human power lists, and a dispatcher that runs
 * each power here or on {@link CultOfAzazelChariot} / {@link CultOfAzazelThrone}.
 *
 * <p>The combat numbers read live from {@link AzazelConfig}. Duration powers run as jobs on
 * {@link CultOfAzazelCompat}.
 */
final class CultOfAzazelBosses {

    private CultOfAzazelBosses() {}

    /**
     * Twelve ids, each with its own case in use; unlike the human list, these still dispatch while
     * the throne is held.
     */
    static final List<String> DIVINE_POWERS = List.of(
            "azazel_wind", "azazel_wheel", "azazel_arrows", "azazel_pull", "azazel_launch",
            "azazel_defence", "azazel_fangs", "azazel_lasers", "azazel_midas", "azazel_prison",
            "azazel_pray", "azazel_summon");
    /**
     * Fifteen ids, each with a case in use; membership here is what the throne check in use tests.
     */
    static final List<String> HUMAN_POWERS = List.of(
            "azazel_human_stomp", "azazel_human_scythe", "azazel_human_spear", "azazel_human_pull",
            "azazel_human_smoke", "azazel_human_push", "azazel_human_splash", "azazel_human_spikes",
            "azazel_human_orbit", "azazel_human_burst", "azazel_human_defence", "azazel_human_charge",
            "azazel_human_jump", "azazel_human_quake", "azazel_human_guard");

    /** Dispatches a power by id; the human powers do nothing while the throne is held. */
    static int use(String id, ServerPlayer caster, LivingEntity marker) {
        // This check runs before the switch, so a held throne blocks every id in HUMAN_POWERS,
        // including those that would otherwise go to CultOfAzazelThrone.
        if (HUMAN_POWERS.contains(id) && CultOfAzazelThrone.held(caster)) return 0;
        // Each local case returns its job length in ticks, for example 60 for wind, or 0 when it
        // found no target.
        return switch (id) {
            case "azazel_wind" -> wind(caster);
            case "azazel_wheel" -> wheel(caster);
            case "azazel_arrows" -> arrows(caster, marker);
            case "azazel_pull" -> chariotPull(caster);
            case "azazel_launch" -> launch(caster);
            case "azazel_defence" -> defence(caster);
            case "azazel_human_stomp" -> stomp(caster);
            case "azazel_human_scythe" -> scythe(caster);
            case "azazel_human_spear" -> spear(caster);
            case "azazel_human_pull" -> humanPull(caster);
            case "azazel_human_smoke" -> smoke(caster);
            case "azazel_fangs" -> CultOfAzazelChariot.fangs(caster);
            case "azazel_lasers" -> CultOfAzazelChariot.lasers(caster);
            case "azazel_midas" -> CultOfAzazelChariot.midas(caster);
            case "azazel_prison" -> CultOfAzazelChariot.prison(caster);
            case "azazel_pray" -> CultOfAzazelChariot.pray(caster);
            case "azazel_summon" -> CultOfAzazelChariot.summon(caster);
            case "azazel_human_push" -> CultOfAzazelThrone.push(caster);
            case "azazel_human_splash" -> CultOfAzazelThrone.splash(caster);
            case "azazel_human_spikes" -> CultOfAzazelThrone.spikes(caster);
            case "azazel_human_orbit" -> CultOfAzazelThrone.orbit(caster);
            case "azazel_human_burst" -> CultOfAzazelThrone.burst(caster);
            case "azazel_human_defence" -> CultOfAzazelThrone.defence(caster);
            case "azazel_human_charge" -> CultOfAzazelThrone.charge(caster);
            case "azazel_human_jump" -> CultOfAzazelThrone.jump(caster);
            case "azazel_human_quake" -> CultOfAzazelThrone.quake(caster);
            case "azazel_human_guard" -> CultOfAzazelThrone.guard(caster);
            // An id that is in neither list falls through to here and starts nothing.
            default -> 0;
        };
    }

    /** Clears the power state. */
    static void reset(ServerPlayer p) {
        // The WeakHashMap entry would otherwise keep the shield active until its deadline even
        // after a reset.
        DEFENDED.remove(p);
        CultOfAzazelChariot.reset(p);
        CultOfAzazelThrone.reset(p);
    }

    // --- shared state ------------------------------------------------------------------------

    /** Game time until which the divine defence shield lasts. */
    private static final Map<ServerPlayer, Long> DEFENDED = new WeakHashMap<>();

    /**
     * True only while the current game time is strictly below the stored deadline, so a player
     * with no entry is never defended.
     */
    static boolean defended(ServerPlayer p) {
        Long until = DEFENDED.get(p);
        return until != null && p.m_9236_().m_46467_() < until;
    }

    /** Arrows fired by the arrow shower, so other code can recognise them. */
    private static final Set<Projectile> ARROWS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Membership is by identity in a weak set, so an arrow that is no longer referenced elsewhere
     * drops out on its own.
     */
    static boolean isOwnArrow(Projectile arrow) {
        return ARROWS.contains(arrow);
    }

    // ==== Chariot ====------------------------------------------------------------------------

    /** 1 - storm wind: pushes foes outward for three seconds and hurts them once midway. */
    private static int wind(ServerPlayer type) {
        MorphTools.sound(type, SoundEvents.f_12232_, 2.0F, 0.5F);
        float damage = AzazelConfig.WIND_ATTACK_DAMAGE.get().floatValue();
        // Over 60 ticks the callback pushes foes within 20 every tick and returns true every time,
        // so the job runs its full length.
        CultOfAzazelCompat.go(type, "azazel_wind", 60, t -> {
            for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 20)) {
                // This gives a unit vector from the caster to the foe scaled to 0.8, and it is
                // added to the foe's motion each tick with a fixed 0.2 lift.
                Vec3 out = foe.m_20182_().m_82546_(type.m_20182_()).m_82541_().m_82490_(0.8);
                foe.m_20256_(foe.m_20184_().m_82520_(out.f_82479_, 0.2, out.f_82481_));
                foe.f_19864_ = true;
                // t runs 0 to 59, so tick 29 is the midpoint and each foe in range then takes the
                // single hit.
                if (t == 29) MorphTools.hurt(type, foe, damage);
            }
            // The radius swings between 1 and 5 blocks (3 ± 2) while the angle advances 0.4
            // radians per tick of f_19797_, which traces a wobbling ring 2 blocks above the
            // caster.
            double movement = 3 + Math.sin(type.f_19797_ * 0.5) * 2;
            double swirl = type.f_19797_ * 0.4;
            type.m_284548_().m_8767_(ParticleTypes.f_123744_,
                    type.m_20185_() + Math.cos(swirl) * movement, type.m_20186_() + 2,
                    type.m_20189_() + Math.sin(swirl) * movement, 5, 0.1, 0.1, 0.1, 0.05);
            return true;
        });
        return 60;
    }

    /** 2 - rolling wheel: after a wind-up, dash at the target and batter foes in touch. */
    private static int wheel(ServerPlayer type) {
        // A missing target cancels the power and returns 0 before the sound plays or a job is
        // queued.
        LivingEntity victim = CultOfAzazelCompat.foeOrTarget(type);
        if (victim == null) return 0;
        MorphTools.sound(type, ModSounds.WHEEL_ATTACK.get(), 1.0F, 1.0F);
        float damage = AzazelConfig.WHEEL_ATTACK_DAMAGE.get().floatValue();
        CultOfAzazelCompat.go(type, "azazel_wheel", 90, t -> {
            // The job ends at once if the victim stops being alive, during the wind-up or during
            // the dash.
            if (!victim.m_6084_()) return false;
            // Ticks 0 to 38 are the wind-up and do nothing.
            if (t < 39) return true;
            // Each dash tick re-aims at the victim's current position at 1.2 blocks per tick and
            // keeps the caster's own vertical speed.
            Vec3 toward = victim.m_20182_().m_82546_(type.m_20182_()).m_82541_().m_82490_(1.2);
            type.m_20334_(toward.f_82479_, type.m_20184_().f_82480_, toward.f_82481_);
            type.f_19864_ = true;
            // Contact damage lands on ticks 39, 42, 45 and so on up to 87, which gives foes within
            // 1 block a hit every third tick. Each hit sets their motion to the dash direction
            // times 1.5, which is 1.8 per tick.
            if (t % 3 == 0) {
                for (LivingEntity near : CultOfAzazelCompat.foesIn(type, 1)) {
                    MorphTools.hurt(type, near, damage);
                    near.m_20256_(toward.m_82490_(1.5));
                    near.f_19864_ = true;
                }
            }
            return t < 89;
        });
        return 90;
    }

    /** 3 - the arrow shower: after a delay, a shower of arrows rains down on the foe. */
    private static int arrows(ServerPlayer type, LivingEntity marker) {
        // With no target, nothing is scheduled and 0 is returned.
        LivingEntity victim = CultOfAzazelCompat.foeOrTarget(type);
        if (victim == null) return 0;
        MorphTools.sound(type, ModSounds.ARROW_ATTACK.get(), 1.0F, 1.0F);
        CultOfAzazelCompat.go(type, "azazel_arrows", 120, t -> {
            // The volley fires once, at tick 19, and only if the victim is still alive then.
            // Otherwise the job runs out its 120 ticks and spawns nothing.
            if (t == 19 && victim.m_6084_()) {
                ServerLevel level = type.m_284548_();
                MorphTools.asShooter(type, marker, () -> {
                    // Each of the 30 arrows gets a random offset in [-5, 5) on x and z, which
                    // scatters them over a 10 by 10 square centred on the victim, 10 blocks above
                    // its feet.
                    for (int i = 0; i < 30; i++) {
                        double x = victim.m_20185_() + (type.m_217043_().m_188500_() - 0.5) * 10;
                        double z = victim.m_20189_() + (type.m_217043_().m_188500_() - 0.5) * 10;
                        Arrow arrow = new Arrow(level, x, victim.m_20186_() + 10, z);
                        // The arrows start straight down at 1.5 blocks per tick, with no sideways
                        // drift.
                        arrow.m_20334_(0, -1.5, 0);
                        // the arrow is owned by the player
                        arrow.m_5602_(type);
                        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                        level.m_7967_(arrow);
                        // Registering the arrow here is what lets isOwnArrow recognise it later.
                        ARROWS.add(arrow);
                    }
                });
            }
            return t < 119;
        });
        return 120;
    }

    /** 4 - the magnetic pull: draws foes in, then flings them up with a hit. */
    private static int chariotPull(ServerPlayer type) {
        MorphTools.sound(type, SoundEvents.f_12232_, 2.0F, 0.5F);
        float damage = AzazelConfig.PULL_ATTACK_DAMAGE.get().floatValue();
        // The caster is rooted for the whole pull and released in the callback once t reaches 59.
        CultOfAzazelCompat.root(type, "azazel_pull", true);
        CultOfAzazelCompat.go(type, "azazel_pull", 60, t -> {
            // For ticks 0 to 43, every foe within 20 gains 0.6 per tick of horizontal motion
            // toward the caster, and these pushes pile up from tick to tick.
            if (t < 44) {
                for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 20)) {
                    Vec3 toward = type.m_20182_().m_82546_(foe.m_20182_()).m_82541_().m_82490_(0.6);
                    foe.m_20256_(foe.m_20184_().m_82520_(toward.f_82479_, 0.0, toward.f_82481_));
                    foe.f_19864_ = true;
                }
            } else if (t == 44) {
                for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 20)) {
                    foe.m_20334_(foe.m_20184_().f_82479_, 1.5, foe.m_20184_().f_82481_);
                    foe.f_19864_ = true;
                    MorphTools.hurt(type, foe, damage);
                }
            }
            // wind wisps drawn in toward the caster
            ServerLevel level = type.m_284548_();
            // Five wisps start at random points on a circle of radius 4. Their motion arguments of
            // -x*0.1 and -z*0.1 aim at the caster, so a wisp at x = 4 moves with -0.4.
            for (int i = 0; i < 5; i++) {
                double angle = type.m_217043_().m_188500_() * 2 * Math.PI;
                double x = Math.cos(angle) * 4, z = Math.sin(angle) * 4;
                level.m_8767_(ParticleTypes.f_123744_, type.m_20185_() + x, type.m_20186_() + 1,
                        type.m_20189_() + z, 0, -x * 0.1, (type.m_217043_().m_188500_() - 0.5) * 0.1, -z * 0.1, 1.0);
            }
            boolean again = t < 59;
            // The root is lifted on the same tick that the callback returns false.
            if (!again) CultOfAzazelCompat.root(type, "azazel_pull", false);
            return again;
        });
        return 60;
    }

    /** 5 - the divine launch: hurts nearby foes and throws them high into the air. */
    private static int launch(ServerPlayer type) {
        MorphTools.sound(type, ModSounds.AZAZEL_PRAY.get(), 1.0F, 1.5F);
        float damage = AzazelConfig.LAUNCH_ATTACK_DAMAGE.get().floatValue();
        // As with the pull, the root starts here and is lifted on the last tick of the 80-tick
        // job.
        CultOfAzazelCompat.root(type, "azazel_launch", true);
        CultOfAzazelCompat.go(type, "azazel_launch", 80, t -> {
            if (t >= 79) CultOfAzazelCompat.root(type, "azazel_launch", false);
            // The launch fires once, halfway through at tick 39. It hits foes within 5 blocks,
            // sets their vertical speed to 2.5, and gives each a burst of particles and its own
            // sound.
            if (t == 39) {
                ServerLevel level = type.m_284548_();
                for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 5)) {
                    MorphTools.hurt(type, foe, damage);
                    foe.m_20334_(foe.m_20184_().f_82479_, 2.5, foe.m_20184_().f_82481_);
                    foe.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123813_, foe.m_20185_(), foe.m_20186_(),
                            foe.m_20189_(), 2, 0.5, 0.5, 0.5, 0.1);
                    level.m_5594_(null, foe.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.2F);
                }
            }
            return t < 79;
        });
        return 80;
    }

    /** 6 - defence: a shielded window and a heal, while the caster stays rooted. */
    private static int defence(ServerPlayer type) {
        // The deadline is now plus 100 ticks, which matches the 100-tick job, so defended turns
        // false around the time the root is lifted.
        DEFENDED.put(type, type.m_9236_().m_46467_() + 100);
        MorphTools.sound(type, ModSounds.DEFENCE.get(), 1.0F, 1.0F);
        // The heal of 20 is applied at once, not spread over the window.
        type.m_5634_(20.0F);
        CultOfAzazelCompat.root(type, "azazel_defence", true);
        // The job only holds the root and then frees it at t = 99. The shield itself depends
        // solely on the deadline stored above.
        CultOfAzazelCompat.go(type, "azazel_defence", 100, t -> {
            if (t >= 99) CultOfAzazelCompat.root(type, "azazel_defence", false);
            return t < 99;
        });
        return 100;
    }

    // ==== Throne ====-------------------------------------------------------------------------

    /** 1 - the stomp: hurts foes around the caster and knocks them away and up. */
    private static int stomp(ServerPlayer type) {
        float damage = AzazelConfig.HUMAN_STOMP_DAMAGE.get().floatValue();
        double knockback = AzazelConfig.HUMAN_STOMP_KNOCKBACK.get();
        // The sound, particles and hit all come on tick 14 of 38, and the remaining ticks only
        // keep the job alive.
        CultOfAzazelCompat.go(type, "azazel_human_stomp", 38, t -> {
            if (t == 14) {
                MorphTools.sound(type, ModSounds.STOMP.get(), 3.0F, 0.8F);
                type.m_284548_().m_8767_(ParticleTypes.f_123777_, type.m_20185_(),
                        type.m_20186_() + 0.5, type.m_20189_(), 50, 2, 0.2, 2, 0.1);
                for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 15)) {
                    Vec3 out = foe.m_20182_().m_82546_(type.m_20182_()).m_82541_();
                    // This replaces the foe's motion instead of adding to it. With a knockback of
                    // 2, a foe due east ends up at 2 east and 3 up.
                    foe.m_20334_(out.f_82479_ * knockback, knockback * 1.5, out.f_82481_ * knockback);
                    MorphTools.hurt(type, foe, damage);
                    foe.f_19864_ = true;
                }
            }
            return t < 37;
        });
        return 38;
    }

    /** 2 - the two-stroke scythe: two swings, each with its own damage and knockback. */
    private static int scythe(ServerPlayer type) {
        MorphTools.sound(type, ModSounds.GRUNT_2.get(), 2.0F, 1.0F);
        // The two strokes land at ticks 4 and 14. Each reads its own damage and knockback from the
        // config at the moment it fires.
        CultOfAzazelCompat.go(type, "azazel_human_scythe", 60, t -> {
            if (t == 4) {
                MorphTools.sound(type, ModSounds.SWING_1.get(), 2.0F, 1.0F);
                swing(type, AzazelConfig.HUMAN_SCYTHE_1_DAMAGE.get().floatValue(),
                        AzazelConfig.HUMAN_SCYTHE_1_KNOCKBACK.get());
            } else if (t == 14) {
                MorphTools.sound(type, ModSounds.SWING_2.get(), 2.0F, 1.0F);
                swing(type, AzazelConfig.HUMAN_SCYTHE_2_DAMAGE.get().floatValue(),
                        AzazelConfig.HUMAN_SCYTHE_2_KNOCKBACK.get());
            }
            return t < 59;
        });
        return 60;
    }

    /** A wide swing that hits foes in front and to the sides; foes at the centre are popped up. */
    private static void swing(ServerPlayer type, float damage, double knockback) {
        Vec3 look = type.m_20154_();
        // Pitch is dropped and the vector is renormalised, so looking up or down does not narrow
        // the arc.
        Vec3 facing = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 12)) {
            Vec3 toward = foe.m_20182_().m_82546_(type.m_20182_());
            Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_();
            // A foe with almost no horizontal offset, directly above or below the caster, has no
            // usable direction. It is hurt and then popped straight up with motion 0.4.
            if (flat.m_82556_() < 0.01) {
                MorphTools.hurt(type, foe, damage);
                foe.m_20334_(0, 0.4, 0);
                foe.f_19864_ = true;
            } else if (facing.m_82526_(flat) > -0.2) {
                MorphTools.hurt(type, foe, damage);
                foe.m_20256_(foe.m_20184_().m_82520_(flat.f_82479_ * knockback, 0.4, flat.f_82481_ * knockback));
                foe.f_19864_ = true;
            }
        }
    }

    /** 3 - the spear thrust: pierces foes ahead and throws them on. */
    private static int spear(ServerPlayer type) {
        CultOfAzazelThrone.grunt(type);
        CultOfAzazelCompat.go(type, "azazel_human_spear", 24, t -> {
            // The thrust fires once at tick 7 of the 24-tick job and pushes foes forward (pull =
            // false).
            if (t == 7) {
                MorphTools.sound(type, ModSounds.SWING_1.get(), 2.0F, 1.0F);
                thrust(type, AzazelConfig.HUMAN_SPEAR_MELEE_DAMAGE.get().floatValue(),
                        AzazelConfig.HUMAN_SPEAR_MELEE_KNOCKBACK.get(), false);
            }
            return t < 23;
        });
        return 24;
    }

    /** 4 - the spear-pulling swing: hooks targets in front toward the caster. */
    private static int humanPull(ServerPlayer type) {
        CultOfAzazelThrone.grunt(type);
        CultOfAzazelCompat.go(type, "azazel_human_pull", 40, t -> {
            // At tick 9 of 40 the same thrust runs with pull set, which drags foes toward the
            // caster.
            if (t == 9) {
                MorphTools.sound(type, ModSounds.SWING_2.get(), 2.0F, 1.0F);
                thrust(type, AzazelConfig.HUMAN_SPEAR_MID_PULL_DAMAGE.get().floatValue(),
                        AzazelConfig.HUMAN_SPEAR_MID_PULL_KNOCKBACK.get(), true);
            }
            return t < 39;
        });
        return 40;
    }

    /** A forward thrust: foes ahead are pierced, and yanked in (pull) or thrown on (else). */
    static void thrust(ServerPlayer type, float damage, double knockback, boolean pull) {
        Vec3 look = type.m_20154_();
        Vec3 facing = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 12)) {
            Vec3 toward = foe.m_20182_().m_82546_(type.m_20182_());
            Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_();
            // A dot product above 0 keeps only foes in the half-plane ahead. A foe straight above
            // the caster gives a zero flat vector and a dot of 0, so it is not hit.
            if (facing.m_82526_(flat) > 0.0) {
                MorphTools.hurt(type, foe, damage);
                foe.f_19864_ = true;
                // When pulling, the reversed direction times knockback is added with a 0.3 lift.
                // Otherwise the foe is pushed away with a 0.5 lift. In both cases the result is
                // added to the foe's current motion.
                if (pull) {
                    foe.m_20256_(foe.m_20184_().m_82520_(-flat.f_82479_ * knockback, 0.3, -flat.f_82481_ * knockback));
                } else {
                    foe.m_20256_(foe.m_20184_().m_82520_(flat.f_82479_ * knockback, 0.5, flat.f_82481_ * knockback));
                }
            }
        }
    }

    /** 5 - the smoke breath: a falling cloud of smoke, then lingering effects on nearby foes. */
    private static int smoke(ServerPlayer type) {
        CultOfAzazelCompat.go(type, "azazel_human_smoke", 120, t -> {
            // ticks counted from one
            int ts = t + 1;
            if (ts == 15) MorphTools.sound(type, ModSounds.SMOKE_BREATH.get(), 3.0F, 1.0F);
            // Smoke falls on even ticks from 20 to 80, which is 31 puffs of 15 particles each.
            // They appear 7.5 blocks up, centred 3 blocks along the look direction and spread ±3
            // blocks.
            if (ts >= 20 && ts <= 80 && ts % 2 == 0) {
                Vec3 look = type.m_20154_();
                for (int i = 0; i < 15; i++) {
                    type.m_284548_().m_8767_(ParticleTypes.f_123755_,
                            type.m_20185_() + look.f_82479_ * 3 + (type.m_217043_().m_188500_() - 0.5) * 6,
                            type.m_20186_() + 7.5,
                            type.m_20189_() + look.f_82481_ * 3 + (type.m_217043_().m_188500_() - 0.5) * 6,
                            0, 0.0, -0.5, 0.0, 0.5);
                }
            }
            // This check uses the zero-based t, so the effects land on counted tick 40, while the
            // smoke is still falling. They reach every foe within 20 blocks.
            if (t == 39) {
                for (LivingEntity foe : CultOfAzazelCompat.foesIn(type, 20)) {
                    // The first effect lasts 600 ticks at amplifier 1, which is level II. The next
                    // lasts 600 ticks at level I, and the manipulation effect lasts 400 ticks.
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 600, 1));
                    foe.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 600, 0));
                    foe.m_7292_(new MobEffectInstance(NetherExp.MANIPULATION_EFFECT.get(), 400, 0));
                }
            }
            return t < 119;
        });
        return 120;
    }
}

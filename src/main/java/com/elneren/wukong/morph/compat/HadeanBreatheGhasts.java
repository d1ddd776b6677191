/*
 * Fires the ghast morphs' two powers and their death blast, each as a timed HadeanBreatheCompat
 * action or a delayed task. The use method sends a power key to its routine and passes on the
 * value from start, or 0 for an unknown key. Fireballs are owned by the creature and spawned
 * inside MorphTools.asShooter. The death blast explodes and summons five mini ghasts that are
 * enlisted to the player.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.entity.mob.monster.MiniHadeanGhastEntity;
import vzling.hadean.breathe.entity.projectile.EmpoweredHadeanFireballEntity;
import vzling.hadean.breathe.entity.projectile.HadeanFireballEntity;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.util.CameraUtil;

/** Powers and death blast of the Hadean ghast morphs. */
final class HadeanBreatheGhasts {
    static final String MINI_FIREBALL = "hb_mini_ghast_fireball";
    static final String GHAST_BARRAGE = "hb_ghast_barrage";
    /**
     * Power keys each morph offers, with one power per morph.
     */
    static final List<String> MINI_POWERS = List.of(MINI_FIREBALL);
    static final List<String> GHAST_POWERS = List.of(GHAST_BARRAGE);
    /**
     * Ticks of firing in the barrage. The heal comes five ticks later, at GHAST_CHARGE + 5.
     */
    static final int GHAST_CHARGE = 60;

    private HadeanBreatheGhasts() {}

    /**
     * Unknown keys do nothing and give 0.
     */
    static int use(String power, ServerPlayer player, LivingEntity creature) {
        return switch (power) {
            case MINI_FIREBALL -> miniFireball(player);
            case GHAST_BARRAGE -> barrage(player);
            default -> 0;
        };
    }

    private static int miniFireball(ServerPlayer player) {
        return HadeanBreatheCompat.start(player, MINI_FIREBALL, 21, 39,
                (actor, creature, age) -> {
                    // The sound plays at age 10 and the fireball is fired at age 20. Every other
                    // tick returns early.
                    if (age == 10) MorphTools.sound(actor, SoundEvents.f_11924_, 1.0F, 1.5F);
                    if (age != 20) return;
                    ServerLevel level = actor.m_284548_();
                    level.m_5898_(null, 1016, actor.m_20183_(), 0);
                    // The spawn point is a quarter of the body height up and 0.25 ahead along the
                    // yaw from m_6080_.
                    Vec3 from = actor.m_20182_().m_82520_(0.0, actor.m_20206_() * 0.25, 0.0)
                            .m_82549_(Vec3.m_82498_(0.0F, actor.m_6080_()).m_82490_(0.25));
                    Vec3 look = actor.m_20154_();
                    HadeanFireballEntity fireball = new HadeanFireballEntity(creature,
                            level, false);
                    fireball.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                    // The shot travels along the look vector at speed 1.0 with no spread.
                    fireball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, 0.0F);
                    MorphTools.asShooter(actor, creature, () -> level.m_7967_(fireball));
                }, null);
    }

    private static int barrage(ServerPlayer player) {
        return HadeanBreatheCompat.start(player, GHAST_BARRAGE, 66, 34,
                (actor, creature, age) -> {
                    // One fireball each tick for ages 0 through 59, with even ages empowered,
                    // which gives 30 of each kind.
                    if (age < GHAST_CHARGE) {
                        boolean hell = age % 2 == 0;
                        ServerLevel level = actor.m_284548_();
                        RandomSource rng = actor.m_217043_();
                        double spread = hell ? 0.5 : 1.0;
                        // Each axis is jittered by up to ±0.05, scaled by spread, so ±0.025 for
                        // empowered shots. The result is then renormalized to unit length.
                        Vec3 direction = actor.m_20154_().m_82541_().m_82549_(new Vec3(
                                (rng.m_188500_() - 0.5) * 0.1,
                                (rng.m_188500_() - 0.5) * 0.1,
                                (rng.m_188500_() - 0.5) * 0.1)
                                .m_82490_(spread)).m_82541_();
                        Vec3 from = actor.m_20182_().m_82520_(0.0, actor.m_20206_() / 2.0, 0.0);
                        ThrowableProjectile fireball = hell
                                ? new EmpoweredHadeanFireballEntity(creature, level, false)
                                : new HadeanFireballEntity(creature, level, false);
                        fireball.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                        fireball.m_6686_(direction.f_82479_, direction.f_82480_,
                                direction.f_82481_, hell ? 1.75F : 1.5F, 0.0F);
                        MorphTools.asShooter(actor, creature, () -> level.m_7967_(fireball));
                        MorphTools.sound(actor, SoundEvents.f_11923_, 5.0F, 1.0F);
                        MorphTools.sound(actor, SoundEvents.f_11924_, 5.0F, 1.0F);
                    } else if (age == GHAST_CHARGE + 5) {
                        actor.m_5634_(4.0F);
                        MorphTools.sound(actor, SoundEvents.f_215772_, 1.0F, 1.0F);
                    }
                }, null);
    }

    static void deathBlast(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 spot = player.m_20182_();
        // Position and mid-height are captured at call time, so the blast 20 ticks later happens
        // where the morph died.
        double middle = player.m_20206_() / 2.0;
        HadeanBreatheCompat.later(level, 20, () -> {
            CameraUtil.sendCameraShakePacket(level, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                    32.0, 12.0F, 15);
            level.m_254849_(player, spot.f_82479_, spot.f_82480_, spot.f_82481_, 6.0F,
                    Level.ExplosionInteraction.MOB);
            RandomSource rng = level.m_213780_();
            // Five minions spawn at mid-height, each with a random horizontal velocity in [-1, 1)
            // per axis, and each is enlisted to the player.
            for (int index = 0; index < 5; index++) {
                MiniHadeanGhastEntity minion = new MiniHadeanGhastEntity(level, player, false);
                minion.m_146884_(spot.m_82520_(0.0, middle, 0.0));
                minion.m_6518_(level, level.m_6436_(minion.m_20183_()),
                        MobSpawnType.MOB_SUMMONED, null, null);
                minion.m_20334_((rng.m_188500_() - 0.5) * 2.0, 0.0,
                        (rng.m_188500_() - 0.5) * 2.0);
                level.m_7967_(minion);
                MorphTools.enlist(player, minion);
            }
            level.m_8767_(new HorizontalRippleParticleOptions(8.0F, 10), spot.f_82479_,
                    spot.f_82480_, spot.f_82481_, 0, 0.0, 0.0, 0.0, 0.0);
        });
    }
}

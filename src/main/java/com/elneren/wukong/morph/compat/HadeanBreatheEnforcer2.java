package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphTools;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import vzling.hadean.breathe.entity.misc.EmberSpikeEntity;
import vzling.hadean.breathe.entity.mob.monster.HadeanGhastEntity;
import vzling.hadean.breathe.particle.SweepParticleOptions;
import vzling.lib.particle.HorizontalRippleParticleOptions;
import vzling.lib.particle.SpinTrailParticleOptions;
import vzling.lib.particle.TrailParticleOptions;
import vzling.lib.util.EntityUtil;
import vzling.lib.util.VecUtil;

final class HadeanBreatheEnforcer2 {

    static final String SLASH = "hb_enforcer_slash";
    static final String DOUBLE_SWEEP = "hb_enforcer_double_sweep";
    static final String CHARGE = "hb_enforcer_charge";
    static final String SPRINT_TWO = "hb_enforcer_sprint2";
    static final String SUMMON = "hb_enforcer_summon";

    static final List<String> ALL = List.of(SLASH, DOUBLE_SWEEP, CHARGE, SPRINT_TWO, SUMMON);

    /**
     * One ghast per player. Weak keys let an entry go once its player is no longer referenced. A
     * second summon overwrites the first entry at age 25.
     */
    private static final Map<ServerPlayer, HadeanGhastEntity> GHASTS = new WeakHashMap<>();

    private HadeanBreatheEnforcer2() {}

    /**
     * Unknown power names return 0.
     */
    static int use(String power, ServerPlayer player, LivingEntity creature) {
        return switch (power) {
            case SLASH -> slash(player);
            case DOUBLE_SWEEP -> doubleSweep(player);
            case CHARGE -> charge(player);
            case SPRINT_TWO -> HadeanBreatheEnforcer.sprint(player, SPRINT_TWO, 96);
            case SUMMON -> summon(player);
            default -> 0;
        };
    }


    // ==================================================================================================
    //  斩 —— 前方横扫，命中者眩晕、燃烧并定身
    // ==================================================================================================
    private static int slash(ServerPlayer player) {
        return HadeanBreatheCompat.start(player, SLASH, 51, 140, (caster, creature, age) -> {
            Vec3 particleRel = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() / 2, 0), 0, caster.m_146908_(), 1.0);
            Vec3 particlePos = caster.m_20182_().m_82549_(particleRel);
            if (age == 22) {
                HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                        90 - caster.m_146908_(), 0, 90, particleRel.f_82479_, particleRel.f_82480_, particleRel.f_82481_,
                        caster.m_19879_()), particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_, 0, 0, 0, 0.0D);
            }
            if (age == 25) {
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                    if (HadeanBreatheCompat.blow(caster, creature, foe, 7.0F, 8.0F)) {
                        HadeanBreatheCompat.vertigo(foe, 60);
                        HadeanBreatheCompat.burn(foe, 100);
                        HadeanBreatheCompat.still(foe);
                        HadeanBreatheCompat.crit(caster, foe);
                    }
                }
                EntityUtil.spawnFallingBlocks(caster.m_9236_(), caster,
                        caster.m_20183_().m_7495_(), 3, 0.5, 1.0F);
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), particlePos.f_82479_, caster.m_20186_(), particlePos.f_82481_, 0.0, 0.0, 0.0, 0.0D);
                MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 6.5F, 15);
            }
        }, null);
    }

    // ==================================================================================================
    //  二闪 —— 朝目标逼近，前方扇形内两次横扫
    // ==================================================================================================
    private static int doubleSweep(ServerPlayer player) {
        // The target may be null. The sweeps still run, just without the approach.
        @Nullable LivingEntity target = HadeanBreatheCompat.target(player, 2.5);
        return HadeanBreatheCompat.start(player, DOUBLE_SWEEP, 41, 20, (caster, creature, age) -> {
            // The approach runs only over ages 8 to 24, and only while the target lives and the
            // distance value is at least 1.
            if (target != null && target.m_6084_() && caster.m_20270_(target) >= 1 && age >= 8 && age < 25) {
                HadeanBreatheCompat.move(caster, HadeanBreatheCompat.forward(caster).m_82490_(0.3));
            }
            if (age == 9 || age == 19) {                // age 9 与 19：两次横扫的命中判定
                Vec3 facing = HadeanBreatheCompat.forward(caster);
                boolean hit = false;
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                    // The offset is horizontal only (y is 0), so height differences never leave a
                    // foe out of the cone.
                    Vec3 offset = new Vec3(foe.m_20185_() - caster.m_20185_(), 0, foe.m_20189_() - caster.m_20189_());
                    // Offsets near zero are skipped because they cannot be normalized. With a unit
                    // facing vector, the dot product is the cosine of the angle: cos 60° = 0.5
                    // gives a 120° cone.
                    if (offset.m_82556_() > Mth.m_144952_(2.75) || offset.m_82556_() < 1.0E-6
                            || facing.m_82526_(offset.m_82541_()) < Math.cos(Math.toRadians(60))) continue;
                    // Set on every foe inside the cone, including ones the blow then misses.
                    foe.f_19802_ = 0;
                    if (HadeanBreatheCompat.blow(caster, creature, foe, -8.0F, 5.0F)) {
                        HadeanBreatheCompat.still(foe);
                        HadeanBreatheCompat.crit(caster, foe);
                        hit = true;
                    }
                }
                if (hit) MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
            }
            // The particles lead each hit check by 3 ticks (6 before 9, 16 before 19).
            if (age == 6 || age == 16) {                                     // 两次横扫的粒子
                Vec3 offset = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() / 2, 0), 0, caster.m_146908_(), 1.0);
                Vec3 particle = caster.m_20182_().m_82549_(offset);
                HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                        90, caster.m_146908_(), -175, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                        caster.m_19879_()), particle.f_82479_, particle.f_82480_, particle.f_82481_, 0.0, 0.0, 0.0, 0.0D);
            }
        }, null);
    }

    // ==================================================================================================
    //  冲 —— 跃至目标上空悬停，砸落后持续召出尖刺
    // ==================================================================================================
    private static int charge(ServerPlayer player) {
        // Without a target the power does not start, and 0 is returned.
        @Nullable LivingEntity target = HadeanBreatheCompat.target(player, 24.0);
        if (target == null) return 0;
        // One-slot array so the lambda can keep a position across ticks. It is filled at age 15,
        // after that tick's teleport, so it holds the raised position.
        Vec3[] held = new Vec3[1];
        return HadeanBreatheCompat.start(player, CHARGE, 131, 300, (caster, creature, age) -> {
            // Re-checked every tick. Once the target dies, aim is null and later steps fall back
            // to the caster's own position.
            @Nullable LivingEntity aim = target.m_6084_() ? target : null;
            if (age == 10) {
                HadeanBreatheCompat.shake(caster, 2.5F, 10);
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age == 15 && aim != null) {
                HadeanBreatheCompat.teleport(caster, aim.m_20185_(),
                        caster.m_20186_() + 12.0, aim.m_20189_());
            }
            if (age == 20 || age == 25) {
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age >= 15 && age < 30) {
                if (held[0] == null) held[0] = caster.m_20182_();
                HadeanBreatheCompat.hold(caster, held[0]);
            }
            if (age == 30) {
                HadeanBreatheCompat.release(caster);
                // With no living aim, the caster is released but not moved down to the target's
                // height.
                if (aim != null) HadeanBreatheCompat.teleport(caster, caster.m_20185_(),
                        aim.m_20186_(), caster.m_20189_());
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            }
            if (age == 35) {
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 6.5F,15);
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 0, 0, 0, 0.0D);
                for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(2.5, 0, 2.5))) {
                    // Damage is 30 plus a tenth of the foe's m_21233_ value. For example, 200
                    // gives 50.
                    if (MorphTools.hurt(caster, foe, 30.0F + foe.m_21233_() * 0.1F)) {
                        HadeanBreatheCompat.knockAway(caster, foe, 1.5);
                        HadeanBreatheCompat.vertigo(foe, 60);
                    }
                }
            }
            if (age == 40) MorphTools.sound(caster, SoundEvents.f_11880_, 1.0F, 0.5F);
            // 尖刺从 40 开始持续生成。
            if (age >= 40 && age < 115) {
                ServerLevel level = caster.m_284548_();
                if (age % 5 == 0) {
                    EmberSpikeEntity spike = new EmberSpikeEntity(level, caster);
                    spike.m_146884_(aim != null ? aim.m_20182_() : caster.m_20182_());
                    level.m_7967_(spike);
                }
                if (age % 10 == 0) {
                    EmberSpikeEntity spike = new EmberSpikeEntity(level, caster);
                    spike.m_146884_(caster.m_20182_().m_82520_(
                            Mth.m_216263_(caster.m_217043_(), -8, 8), 0,
                            Mth.m_216263_(caster.m_217043_(), -8, 8)));
                    level.m_7967_(spike);
                }
                if (age % 5 == 0) caster.m_5634_(1.0F);

                HadeanBreatheCompat.gather(caster, new TrailParticleOptions(
                        135, 18, 34, 10, 0.25F), 1, 6.0, 0.1);
            }
        }, () -> HadeanBreatheCompat.release(player));
    }

    /** 冲刺中的挥砍：71 放出横扫粒子，74 判定前方窄扇形内的命中。 */
    static void sprintSwing(ServerPlayer caster, LivingEntity creature, int age) {
        if (age == 71) {
            Vec3 offset = VecUtil.offsetForward(new Vec3(0, caster.m_20206_() * 0.5, 0), 0, caster.m_146908_(), 1.0);
            Vec3 particle = caster.m_20182_().m_82549_(offset);
            HadeanBreatheCompat.particle(caster, new SweepParticleOptions(
                    90 - caster.m_146908_(), 0, 90, offset.f_82479_, offset.f_82480_, offset.f_82481_,
                    caster.m_19879_()), particle.f_82479_, particle.f_82480_, particle.f_82481_, 0.0, 0.0, 0.0, 0.0D);
        }
        if (age == 74) {
            Vec3 facing = HadeanBreatheCompat.forward(caster);
            boolean hit = false;
            for (LivingEntity foe : HadeanBreatheCompat.foesIn(caster, caster.m_20191_().m_82377_(3.0, 0, 3.0))) {
                Vec3 offset = new Vec3(foe.m_20185_() - caster.m_20185_(), 0, foe.m_20189_() - caster.m_20189_());
                // cos 15° ≈ 0.966, a 30° cone, narrower and longer-reaching (3.25) than the double
                // sweep's.
                if (offset.m_82556_() > Mth.m_144952_(3.25) || offset.m_82556_() < 1.0E-6
                        || facing.m_82526_(offset.m_82541_()) < Math.cos(Math.toRadians(15))) continue;
                foe.f_19802_ = 0;
                if (HadeanBreatheCompat.blow(caster, creature, foe, -3.0F, 6.0F)) {
                    HadeanBreatheCompat.burn(foe, 80);
                    HadeanBreatheCompat.crit(caster, foe);
                    caster.m_284548_().m_8767_(ParticleTypes.f_123744_,
                            foe.m_20185_(), foe.m_20186_() + foe.m_20206_() / 2.0, foe.m_20189_(),
                            8, 0, 0, 0, 0.25D);
                    hit = true;
                }
            }
            if (hit) MorphTools.sound(caster, SoundEvents.f_12313_, 1.0F, 1.0F);
            MorphTools.sound(caster, SoundEvents.f_12520_, 1.0F, 0.75F);
            HadeanBreatheCompat.shake(caster, 2.0F,5);
        }
    }

    // ==================================================================================================
    //  唤 —— 升空悬停并召出 Ghast，Ghast 阵亡则招式中断
    // ==================================================================================================
    private static int summon(ServerPlayer player) {
        Vec3[] held = new Vec3[1];
        return HadeanBreatheCompat.start(player, SUMMON, 721, 520, (caster, creature, age) -> {
            ServerLevel level = caster.m_284548_();
            if (age == 10) {
                HadeanBreatheCompat.particle(caster, new HorizontalRippleParticleOptions(
                        8.0F, 10), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 0, 0, 0, 0.0D);
                HadeanBreatheCompat.teleport(caster, caster.m_20185_(), caster.m_20186_() + 12.0, caster.m_20189_());
                MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
                MorphTools.sound(caster, SoundEvents.f_12513_, 1.0F, 1.0F);
                HadeanBreatheCompat.shake(caster, 2.5F, 10);
                held[0] = caster.m_20182_();
            }
            if (age == 20) MorphTools.sound(caster, SoundEvents.f_11852_, 1.0F, 1.0F);
            if (age >= 20 && age < 650) {
                HadeanBreatheCompat.particle(caster, new SpinTrailParticleOptions(
                        79, 28, 40, 40, 0.15F, caster.m_217043_().m_188500_()-0.5, 4.0F),
                        caster.m_20185_(), caster.m_20186_() + caster.m_20206_()/2.0, caster.m_20189_(),
                        (caster.m_217043_().m_188500_()-0.5)*2.0,
                        (caster.m_217043_().m_188500_()-0.5),
                        (caster.m_217043_().m_188500_()-0.5)*2.0, 1.0D);
                // The box reaches 1 block sideways and 16 up and down. The push direction is
                // caster minus entity, so nearby entities are drawn toward the caster.
                for (LivingEntity near : level.m_6443_(LivingEntity.class,
                        caster.m_20191_().m_82377_(1.0, 16, 1.0), e -> e != caster)) {
                    EntityUtil.knockback(near, 2.0,
                            caster.m_20185_() - near.m_20185_(), caster.m_20189_() - near.m_20189_());
                    near.f_19864_ = true;
                }
            }
            if (age == 25) {                         // 召出 Ghast
                HadeanGhastEntity ghast = new HadeanGhastEntity(level, caster, false);
                ghast.m_146884_(caster.m_20182_().m_82520_(0, 8, 0));
                level.m_7967_(ghast);
                MorphTools.enlist(caster, ghast);
                HadeanBreatheEnforcer2.GHASTS.put(caster, ghast);
            }
            // Read after the age-25 spawn block, so the spawn tick already sees the new ghast.
            HadeanGhastEntity ghast = HadeanBreatheEnforcer2.GHASTS.get(caster);
            if (ghast != null) {
                // The death check runs only while the summon window is open (25 to 649). broken
                // returns early, so this tick skips the hold and every later step.
                if (age >= 25 && age < 650 && !ghast.m_6084_()) {   // Ghast 阵亡则招式中断
                    broken(caster);
                    return;
                }
                if (age >= 145 && age < 650 && ghast.m_6084_() && !ghast.isCharging()) {   // Ghast 周围的粒子向内聚拢
                    double x = (ghast.m_217043_().m_188500_()-0.5)*18;
                    double y = (ghast.m_217043_().m_188500_()-0.5)*18;
                    double z = (ghast.m_217043_().m_188500_()-0.5)*18;
                    level.m_8767_(new TrailParticleOptions(224, 68, 60, 20, 0.5F), ghast.m_20185_() + x,
                            ghast.m_20186_() + ghast.m_20206_()/2.0 + y, ghast.m_20189_() + z, 0, -x, -y, -z, 0.05D);
                }
                // Charging switches on at 145, 245, 345, 445 and 545 and off 60 ticks later,
                // repeating every 100 ticks. The inward particles above run only while charging is
                // off.
                if (age == 145 || age == 245 || age ==345 || age ==445 || age ==545) {
                    ghast.setCharging(true);
                }if (age == 205 || age == 305 || age ==405 || age ==505 || age ==605) {
                    ghast.setCharging(false);
                }
                // Each of these ages falls 5 ticks after charging ends, plus one extra call at
                // 645, just before the window closes.
                if (age == 210 || age == 310 || age ==410 || age ==510 || age == 610 || age == 645) {
                    ghast.m_5634_(4.0F);
                    ghast.m_216990_(SoundEvents.f_215772_);
                }
                if (age == 650) {    // 招式结束，移除 Ghast
                    ghast.remove();
                    HadeanBreatheEnforcer2.GHASTS.remove(caster);
                }
                if (ghast.m_6084_() && ghast.m_5448_() == null) {   // Ghast 没有目标时指向玩家的敌人
                    LivingEntity foe = MorphTools.foe(caster);
                    if (foe != null) ghast.m_6710_(foe);
                }
                LivingEntity foe = MorphTools.foe(caster);
                if (foe instanceof Mob mob && ghast.m_6084_() && mob.m_5448_() == caster) {       // 把盯着玩家的敌人引向 Ghast
                    mob.m_6710_(ghast);
                    mob.m_6703_(ghast);
                }
            }
            // The caster is held at the point captured after the age-10 teleport. The hold lasts
            // from 10 to 649, and the release comes at 650.
            if (age >= 10 && age < 650 && held[0] != null) HadeanBreatheCompat.hold(caster, held[0]);
            if (age == 650) HadeanBreatheCompat.release(caster);
            // After release the caster rises 0.2 per tick for 20 ticks (650 to 669), or 4 blocks
            // in all.
            if (age >= 650 && age < 670) {
                HadeanBreatheCompat.move(caster, new Vec3(0, 0.2, 0));
                caster.m_5634_(1.25F);
                HadeanBreatheCompat.gather(caster, new TrailParticleOptions(
                        255, 0, 0, 10, 0.25F), 1, 6.0, 0.1);
            }
        }, () -> {
            HadeanBreatheCompat.release(player);
            HadeanGhastEntity ghast = HadeanBreatheEnforcer2.GHASTS.remove(player);
            if (ghast != null && ghast.m_6084_()) ghast.remove();
        });
    }

    /**
     * Ghast 被击杀：中断招式并强制眩晕，扣除 30 点生命（不足则致死）。
     */
    private static void broken(ServerPlayer caster) {
        // The map entry is cleared before stop runs. If stop triggers the end callback, that
        // callback finds no ghast and does not call remove on it again.
        HadeanBreatheEnforcer2.GHASTS.remove(caster);
        HadeanBreatheCompat.stop(caster, HadeanBreatheEnforcer2.SUMMON);
        HadeanBreatheCompat.forceVertigo(caster, 100);
        // Example: a reading of 50 leaves 20, which is written back. A reading of 30 or less
        // leaves 0 or below, and the caster takes Float.MAX_VALUE damage instead.
        float left = caster.m_21223_() - 30.0F;
        if (left > 0) caster.m_21153_(left);
        else caster.m_6469_(caster.m_269291_().m_287172_(), Float.MAX_VALUE);
        MorphTools.sound(caster, SoundEvents.f_12557_, 1.0F, 1.0F);
        for (int i = 0; i < 20; i++) {
            double x = (caster.m_217043_().m_188500_() - 0.5) * 6;
            double y = (caster.m_217043_().m_188500_() - 0.5) * 6;
            double z = (caster.m_217043_().m_188500_() - 0.5) * 6;
            HadeanBreatheCompat.particle(caster, new TrailParticleOptions(
                    255, 0, 0, 20, 0.25F), caster.m_20185_(), caster.m_20186_() + caster.m_20206_()/2.0, caster.m_20189_(), x, y, z, 0.1D);
        }
        // Flips bit 15 (0x8000) of the value handed to the lambda. Applying it twice restores the
        // original, so a second call would undo the first.
        HadeanBreatheCompat.look(caster, look -> look ^ 0x8000);
    }

    /** 招式期存活的 Ghast。 */
    static @Nullable HadeanGhastEntity ghastOf(ServerPlayer player) {
        return GHASTS.get(player);
    }
}

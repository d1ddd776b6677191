/*
 * Provides server-side helpers shared by the forms: an area hit that delegates to FormHits, a
 * level-scaled horizontal knockback, and a quake effect made of particles plus an optional light
 * burst. The particle options and colours are constants, so callers reuse the same look; DUST is
 * the colour quake passes to DivineLightEntity.burst. None of the methods keeps state between
 * calls.
 */
package com.elneren.wukong.spell.form.group3;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.spell.form.FormHits;
import com.elneren.wukong.spell.form.FormRuntime;

import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** 分卷三的工具：范围伤害、击退、震地特效。全部服务端。 */
public final class Group3Kit {
    private Group3Kit() {}

    public static final DustParticleOptions SAND =
            new DustParticleOptions(new Vector3f(0.78f, 0.62f, 0.50f), 2.4f);
    public static final DustParticleOptions PALE =
            new DustParticleOptions(new Vector3f(0.88f, 0.82f, 0.74f), 3.0f);
    public static final int DUST = 0xC8A88C;
    public static final DustParticleOptions DUST_CLOUD =
            new DustParticleOptions(new Vector3f(0.72f, 0.6f, 0.46f), 1.6f);

    public static final DustParticleOptions GOLD_SPARK =
            new DustParticleOptions(new Vector3f(1.0f, 0.78f, 0.30f), 0.8f);
    public static final int GOLD = 0xFFC860;

    /** 以中心上抬 0.6 格处为球心的范围伤害。 */
    public static int around(ServerPlayer p, FormRuntime run, Vec3 c, double r, float dmg,
                             Consumer<LivingEntity> onHit) {
        Vec3 c3 = c.m_82520_(0, 0.6, 0);
        // The same lifted point is passed as both ends, so the hit is centred on one spot, and
        // FormHits.along's return value is passed back unchanged.
        return FormHits.along(p, run, c3, c3, r, dmg, onHit);
    }

    /** 按等级 1~5 水平击退，受击退抗性削减；4 级起附带上挑。 */
    public static void knock(LivingEntity target, Vec3 from, int level) {
        Vec3 d = target.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        // When target and source share the same horizontal spot, the vector has no direction to
        // normalise, so it falls back to a fixed axis.
        if (d.m_82556_() < 1e-4) d = new Vec3(0, 0, 1);
        d = d.m_82541_();
        // Levels 1 to 4 each pick their own strength, and every other value, 0 and negatives
        // included, gets 1.15. The factor after the switch reduces it in proportion to the
        // attribute, capped at 1; for example, level 3 with 0.5 gives 0.45 × 0.5 = 0.225.
        double str = switch (level) {
            case 1 -> 0.05;
            case 2 -> 0.25;
            case 3 -> 0.45;
            case 4 -> 0.8;
            default -> 1.15;
        } * (1.0 - Math.min(1.0, target.m_21133_(Attributes.f_22278_)));
        // 4 级及以上附带上挑
        double up = level >= 5 ? 0.42 : level >= 4 ? 0.25 : 0.0;
        Vec3 v = target.m_20184_();
        // The horizontal push is added to the current motion. The vertical part takes the larger
        // of the current value and the scaled lift, so with a lift of 0 (levels below 4) a
        // downward speed is raised to 0.
        target.m_20334_(v.f_82479_ + d.f_82479_ * str,
                Math.max(v.f_82480_, up * (1.0 - Math.min(1.0,
                        target.m_21133_(Attributes.f_22278_)))),
                v.f_82481_ + d.f_82481_ * str);
        target.f_19864_ = true;
    }

    /** 震地特效：方块碎屑 + 沙尘 + 涟漪。 */
    public static void quake(ServerLevel lv, Vec3 c, double r, int intensity,
                             boolean ring) {
        net.minecraft.world.level.block.state.BlockState under =
                lv.m_8055_(net.minecraft.core.BlockPos.m_274561_(
                        c.f_82479_, c.f_82480_ - 0.5, c.f_82481_));
        // Substitutes a fixed block state so the debris particles always have a block to show.
        if (under.m_60795_()) {
            under = net.minecraft.world.level.block.Blocks.f_50493_.m_49966_();
        }
        var debris = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_, under);
        var sandBlock = new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_,
                net.minecraft.world.level.block.Blocks.f_50122_.m_49966_());
        lv.m_8767_(debris, c.f_82479_, c.f_82480_ + 0.2, c.f_82481_,
                intensity, r * 0.45, 0.2, r * 0.45, 0.3);
        // intensity / 2 is integer division, so an intensity of 1 spawns none of these.
        lv.m_8767_(sandBlock, c.f_82479_, c.f_82480_ + 0.4, c.f_82481_,
                intensity / 2, r * 0.3, 0.3, r * 0.3, 0.25);
        lv.m_8767_(SAND, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_,
                intensity, r * 0.5, 0.25, r * 0.5, 0.0);
        lv.m_8767_(PALE, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                intensity / 2, r * 0.4, 0.4, r * 0.4, 0.0);
        // 一圈向外扩散的尘雾：近处贴地，远处稍高
        int waves = (int) (8 + 4 * r);
        for (int i = 0; i < waves; i++) {
            double a = Math.PI * 2 * i / waves;
            double dx = Math.cos(a);
            double dz = Math.sin(a);
            double speed = 0.18 * r / 3;
            // A count of 0, with the direction times speed in the offset slots, makes each point
            // emit one particle moving outward. The outer ring starts at half the radius and moves
            // at 0.8 of that speed.
            lv.m_8767_(DUST_CLOUD, c.f_82479_ + dx * 0.6, c.f_82480_ + 0.2,
                    c.f_82481_ + dz * 0.6, 0, dx * speed, 0.01, dz * speed, 1);
            lv.m_8767_(DUST_CLOUD, c.f_82479_ + dx * r * 0.5, c.f_82480_ + 0.3,
                    c.f_82481_ + dz * r * 0.5, 0, dx * speed * 0.8, 0.04,
                    dz * speed * 0.8, 1);
        }
        if (ring) {
            DivineLightEntity.burst(lv, c.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0),
                    r, DUST, 0.4f, 10);
        }
    }
}

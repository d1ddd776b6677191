/*
 * Adds a finisher bonus to the fifth light-combo hit. The multiplier is 1.2 normally and 1.5 when
 * inWater finds water at the player's body, feet or head block. Only the wet case adds splash,
 * which only spawns visuals and plays sounds at the target and around the player.
 */
package com.elneren.wukong.weapon.scale;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.weapon.StaffEffect;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * 连击第 5 段收招附加伤害倍率；施术者在水中时倍率更高，并在目标处掀起水花。
 */
public final class TwinSerpentsEffect implements StaffEffect {

    /** 收招倍率。 */
    public static final float FINISHER = 1.2f;
    /** 水中收招倍率。 */
    public static final float FINISHER_IN_WATER = 1.5f;
    /**
     * These colours go to the DivineLightEntity visuals in splash; the first jet uses SPRAY_WHITE
     * and the rest use WATER.
     */
    public static final int WATER = 0x9ED8FF;
    public static final int SPRAY_WHITE = 0xEAF6FF;

    @Override
    public void onLightHit(ServerPlayer player, LivingEntity target, int step, float damage) {
        if (step != 5) return;   // 第五段才是收招
        boolean wet = inWater(player);
        // Passes only a multiplier, with zero flat bonus.
        ScaleShock.bonus(player, target, wet ? FINISHER_IN_WATER : FINISHER, 0f);
        if (wet) splash(player.m_284548_(), player, target);
    }

    /** 身在水中，或脚下/头部所在方块有水。 */
    public static boolean inWater(Player player) {
        BlockPos feet = player.m_20183_();
        // Checks the fluid at the feet block and at the block above it, so shallow water or a
        // submerged head counts even when m_20069_() is false.
        return player.m_20069_() || player.m_9236_().m_6425_(feet).m_205070_(FluidTags.f_13131_)
                || player.m_9236_().m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_);
    }

    /** 目标处水花：放射水流、水罩、上冲水柱粒子，施术者脚下一圈飞沫。 */
    static void splash(ServerLevel level, Player player, LivingEntity target) {
        Vec3 feet = target.m_20182_();
        // The jets start at 90% of the target's height.
        Vec3 mouth = feet.m_82520_(0, target.m_20206_() * 0.9d, 0);
        Vec3 bodyAxis = new Vec3(0, 1, 0);
        int heads = 5;
        for (int i = 0; i < heads; i++) {
            // Five jets spaced a fifth of a turn apart, each with up to 0.4 radians of random
            // offset, tilted 35–50 degrees upward and 0.6–0.9 blocks long.
            double around = i * 6.2831855F / heads + level.f_46441_.m_188500_() * 0.4d;
            double lift = Math.toRadians(35d + 15d * level.f_46441_.m_188500_());
            double len = 0.6d + 0.3d * level.f_46441_.m_188500_();
            Vec3 dir = new Vec3(Math.cos(around) * Math.cos(lift), Math.sin(lift),
                    Math.sin(around) * Math.cos(lift));
            DivineLightEntity.beam(level, mouth, mouth.m_82549_(dir.m_82490_(len)),
                    i == 0 ? SPRAY_WHITE : WATER, 0.10f + 0.04f * level.f_46441_.m_188501_(), 7);
        }
        DivineLightEntity.dome(level, feet.m_82520_(0, 0.05d, 0), 1.6d, WATER, 8);
        DivineLightEntity.burst(level, feet.m_82520_(0, 0.15d, 0), bodyAxis, 2.6d, WATER, 0.16f, 9);
        // 逐层上升、逐层变宽的水柱
        int spires = 7;
        for (int i = 0; i < spires; i++) {
            // Layer i rises 0.3 + 0.5i (0.3 up to 3.3) and spreads 0.3 + 0.12i (0.3 up to 1.02),
            // so the column widens as it climbs toward the burst placed 3.4 up.
            double rise = 0.3d + i * 0.5d;
            double spread = 0.3d + i * 0.12d;
            level.m_8767_(ParticleTypes.f_123796_, feet.f_82479_, feet.f_82480_ + rise, feet.f_82481_,
                    6, spread * 0.6d, 0.2d, spread * 0.6d, 0.03d);
            level.m_8767_(ParticleTypes.f_123769_, feet.f_82479_, feet.f_82480_ + rise, feet.f_82481_,
                    60, spread, 0.3d, spread, 0.5d);
        }
        level.m_8767_(ParticleTypes.f_123804_, feet.f_82479_, feet.f_82480_ + 3.4d, feet.f_82481_,
                80, 1.0d, 0.5d, 1.0d, 0d);
        level.m_8767_(ParticleTypes.f_123772_, feet.f_82479_, feet.f_82480_ + 0.4d, feet.f_82481_,
                40, 0.9d, 0.2d, 0.9d, 0.05d);
        // 施术者脚下一圈飞沫
        Vec3 casterFeet = player.m_20182_();
        for (int i = 0; i < 16; i++) {
            // Sixteen points a sixteenth of a turn apart, on a ring of radius 1.4 around the
            // player's feet.
            double ab = i * 6.2831855F / 16d;
            level.m_8767_(ParticleTypes.f_123769_, casterFeet.f_82479_ + Math.cos(ab) * 1.4d,
                    casterFeet.f_82480_ + 0.2d, casterFeet.f_82481_ + Math.sin(ab) * 1.4d, 8, 0.1d, 0.1d, 0.1d, 0.3d);
        }
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_12278_,
                SoundSource.PLAYERS, 1.2f, 0.8f);
        level.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11917_,
                SoundSource.PLAYERS, 1.0f, 0.6f);
    }
}

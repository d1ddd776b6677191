/*
 * Draws FlamingKeeperShot entities by switching on the shot's kind() index and handing FKDraw
 * helpers the shot's interpolated position, its aim vector and per-kind textures and numbers.
 * Kinds 0 to 9 each map to a fixed mix of crescent, streak and sprite calls, and any other kind
 * draws nothing. m_5478_ gives FKDraw.ORB_BLACK for every shot, whatever its kind.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperShot;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** One renderer for every shot kind; the look is picked from the shot's kind index. */
public class FlamingKeeperShotRenderer extends EntityRenderer<FlamingKeeperShot> {

    public FlamingKeeperShotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(FlamingKeeperShot shot) {
        return FKDraw.ORB_BLACK;
    }

    @Override
    public void m_7392_(FlamingKeeperShot shot, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // age adds the partial tick so the timed values below change smoothly between ticks;
        // fadeIn is age / 3 passed through Mth.m_14036_ with bounds 0 and 1, and only kinds 0, 1
        // and 9 use it.
        float age = shot.f_19797_ + partialTick;
        float fadeIn = Mth.m_14036_(age / 3f, 0f, 1f);
        Vec3 at = shot.m_20318_(partialTick);
        Vec3 dir = shot.aim();
        int kind = shot.kind();

        switch (kind) {
            // The tilt sign comes from the parity of m_19879_(), so even and odd values lean
            // opposite ways (+0.28 versus -0.28).
            case 0 -> FKDraw.crescent(f_114476_, at, dir, pose, buffers,
                    FKDraw.SLASH_WHITE, true, 1.6f, 0.42f, shot.m_19879_() % 2 == 0 ? 0.28f : -0.28f, fadeIn);
            case 1 -> FKDraw.crescent(f_114476_, at, dir, pose, buffers,
                    FKDraw.SLASH_BLACK, false, 1.6f, 0.46f, shot.m_19879_() % 2 == 0 ? 0.28f : -0.28f, fadeIn);
            case 2 -> FKDraw.streak(f_114476_, at, dir, pose, buffers,
                    FKDraw.BOLT_BLACK, false, 1.6f, 0.22f, 1f);
            case 3 -> {
                FKDraw.streak(f_114476_, at, dir, pose, buffers, FKDraw.BOLT_WHITE,
                        true, 0.9f, 0.34f, 0.9f);
                // Kinds 3 and 4 layer a shorter streak under an orb of the same colour; sprite
                // takes no position argument, unlike crescent and streak.
                FKDraw.sprite(f_114476_, pose, buffers, FKDraw.ORB_WHITE, true, 0.36f, 0f, 1f);
            }
            case 4 -> {
                FKDraw.streak(f_114476_, at, dir, pose, buffers, FKDraw.BOLT_BLACK,
                        false, 0.9f, 0.34f, 0.9f);
                FKDraw.sprite(f_114476_, pose, buffers, FKDraw.ORB_BLACK, false, 0.36f, 0f, 1f);
            }
            // Kinds 5 to 7 pass age scaled by 0.2 or 0.3 as the sixth argument, so that value
            // keeps growing for the whole life of the shot.
            case 5 -> FKDraw.sprite(f_114476_, pose, buffers, FKDraw.ORB_WHITE,
                    true, 0.45f, age * 0.2f, 1f);
            case 6 -> FKDraw.sprite(f_114476_, pose, buffers, FKDraw.ORB_BLACK,
                    false, 0.45f, age * 0.2f, 1f);
            case 7 -> FKDraw.sprite(f_114476_, pose, buffers, FKDraw.WATER,
                    false, 0.75f, age * 0.3f, 1f);
            case 8 -> FKDraw.streak(f_114476_, at, dir, pose, buffers,
                    FKDraw.WATER, false, 1.0f, 0.4f, 1f);
            case 9 -> {
                // pulse is 1 plus 0.06 times Mth.m_14031_(age * 0.5), and it scales the 0.62 size.
                float pulse = 1f + 0.06f * Mth.m_14031_(age * 0.5f);
                FKDraw.sprite(f_114476_, pose, buffers, FKDraw.ORB_BLACK, false,
                        0.62f * pulse, age * 0.04f, fadeIn);
            }
            // Kind values outside 0 to 9 render nothing.
            default -> {
            }
        }
    }
}

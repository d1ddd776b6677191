package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongPondEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The pond water sheet, rendered in world space over the bed's contours.
 * <p>
 * It samples the vanilla {@code block/water_still} texture from the block atlas,
 * laid over a dark underlay that follows the floor.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class JiaoLoongWaterLayer {

    private static final ResourceLocation WATER_STILL =
            ResourceLocation.withDefaultNamespace("block/water_still");
    private static final int TINT = 0x2E4A34;
    // Dark underlay colour, drawn just above the floor under the textured sheet.
    private static final int MURK = 0x081410;

    // Floor heights per pond, and the tick they were sampled at.
    private static final Map<JiaoLoongPondEntity, float[]> HEIGHTS = new WeakHashMap<>();
    /**
     * Weak keys let both maps drop a pond once nothing else holds it. This map stores the pond's
     * tick count at sampling.
     */
    private static final Map<JiaoLoongPondEntity, Integer> HEIGHTS_AT = new WeakHashMap<>();

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // drawn right after the cutout blocks
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        Vec3 camera = event.getCamera().m_90583_();
        float partialTicks = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        boolean drew = false;
        for (Entity entity : level.m_104735_()) {
            // The distance is compared as a square, so 160 * 160 means 160 blocks.
            if (!(entity instanceof JiaoLoongPondEntity pond) || pond.m_20238_(camera) > 160 * 160) continue;
            float reach = pond.reach(partialTicks);
            // The fade is (reach - d) / 1.6 with d >= 0, so below 0.2 no corner could exceed 0.125
            // opacity; those ponds are skipped outright.
            if (reach < 0.2f) continue;
            PoseStack poseStack = event.getPoseStack();
            poseStack.m_85836_();
            Vec3 at = pond.m_20318_(partialTicks);
            // Vertices in draw() are pond-relative; this moves them to the pond's interpolated
            // position as seen from the camera.
            poseStack.m_85837_(at.f_82479_ - camera.f_82479_, at.f_82480_ - camera.f_82480_,
                    at.f_82481_ - camera.f_82481_);
            draw(pond, reach, poseStack, buffers, level);
            poseStack.m_85849_();
            drew = true;
        }
        if (drew) {
            // Flush the underlay and water buffers before the stage ends.
            buffers.m_109912_(JiaoLoongArt.SPRAY_TYPE);
            buffers.m_109912_(RenderType.m_110470_(TextureAtlas.f_118259_));
        }
    }

    /**
     * Draws one pond in pond-relative coordinates. The caller has already pushed a pose translated
     * to the pond.
     */
    private static void draw(JiaoLoongPondEntity pond, float reach, PoseStack poseStack,
                             MultiBufferSource buffers, Level level) {
        float r = pond.radius();
        // The grid spans cells -n..n on each axis; r = 3.2 gives n = 4, size = 9, 81 cells.
        // heights() indexes its array with the same formula, so both must derive n from the same
        // radius.
        int n = (int) Math.ceil(r);
        int size = n * 2 + 1;
        float[] heights = heights(pond, r);
        // Fractional part of the pond position. Cell corners are shifted by it so cells line up
        // with block columns while the pose sits at the exact position: x = 10.3 gives fx = 0.3,
        // so cell 0 spans -0.3..0.7, which is world x 10..11.
        double fx = pond.m_20185_() - Math.floor(pond.m_20185_());
        double fz = pond.m_20189_() - Math.floor(pond.m_20189_());

        // The vanilla still-water sprite from the block atlas.
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91304_()
                .m_119428_(TextureAtlas.f_118259_).m_118316_(WATER_STILL);
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        PoseStack.Pose pose = poseStack.m_85850_();

        // Corners fade in over this distance inside the current reach.
        double edge = 1.6;
        // Height of the water sheet relative to the pond's position.
        double surface = 0.35;

        // Pass 0 lays the dark underlay just above each cell's floor; pass 1
        // draws the textured sheet at the surface height.
        JiaoLoongArt murk = new JiaoLoongArt();
        // Packed light is sampled per cell at the pond's block level.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int px = Mth.m_14107_(pond.m_20185_());
        // The +0.01 keeps a Y that lands just under a whole number, such as 63.999, in the block
        // above.
        int py = Mth.m_14107_(pond.m_20186_() + 0.01);
        int pz = Mth.m_14107_(pond.m_20189_());
        for (int pass = 0; pass < 2; pass++) {
            // The water buffer is only fetched for the sheet pass.
            VertexConsumer water = pass == 1
                    ? buffers.m_6299_(RenderType.m_110470_(TextureAtlas.f_118259_))
                    : null;
            for (int ix = -n; ix <= n; ix++) for (int iz = -n; iz <= n; iz++) {
                float floor = heights[(ix + n) * size + (iz + n)];
                // Skips cells with no floor, with a floor within 0.04 of the 0.35 surface (so
                // above 0.31), or more than 3.5 below the pond.
                if (Float.isNaN(floor) || floor > surface - 0.04 || floor < -3.5) continue;
                double x0 = ix - fx, z0 = iz - fz, x1 = x0 + 1, z1 = z0 + 1;
                // Per-corner fade by distance from the centre against the reach,
                // so the rim is feathered instead of ending on a hard cell line.
                double[][] corners = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
                float[] e = new float[4];
                boolean any = false;
                for (int k = 0; k < 4; k++) {
                    double d = Math.sqrt(corners[k][0] * corners[k][0] + corners[k][1] * corners[k][1]);
                    // Example: reach 5 and a corner 4.2 out gives (5 - 4.2) / 1.6 = 0.5. Corners
                    // past the reach clamp to 0.
                    e[k] = (float) Mth.m_14008_((reach - d) / edge, 0.0, 1.0);
                    any |= e[k] > 0;
                }
                // Cells whose four corners are all fully faded add no geometry in either pass.
                if (!any) continue;
                if (pass == 0) {
                    // Lifted 0.03 off the floor, with the corner fade scaled to at most 0.65.
                    murk.coreQuad(new Vec3(x0, floor + 0.03, z0), new Vec3(x1, floor + 0.03, z0),
                            new Vec3(x1, floor + 0.03, z1), new Vec3(x0, floor + 0.03, z1),
                            MURK, MURK, MURK, MURK,
                            e[0] * 0.65f, e[1] * 0.65f, e[2] * 0.65f, e[3] * 0.65f);
                } else {
                    // Light is read at the pond's own block level for each column, not at the
                    // cell's floor or at the surface.
                    pos.m_122178_(px + ix, py, pz + iz);
                    int packedLight = LevelRenderer.m_109541_(level, pos);
                    Vec3 y0p = new Vec3(x0, surface, z0), y1p = new Vec3(x1, surface, z0);
                    Vec3 y2p = new Vec3(x1, surface, z1), y3p = new Vec3(x0, surface, z1);
                    JiaoLoongArt.sheet(pose, water, y0p, y1p, y2p, y3p, u0, v0, u1, v1,
                            TINT, e[0] * 0.9f, e[1] * 0.9f, e[2] * 0.9f, e[3] * 0.9f, packedLight);
                }
            }
            // The underlay is flushed before the sheet pass begins.
            if (pass == 0) murk.flush(buffers, pose.m_252922_());
        }
    }

    /** Floor heights relative to the pond's Y over its footprint, NaN where no
     *  floor is found in range. Cached per pond and rebuilt every 60 ticks. */
    static float[] heights(JiaoLoongPondEntity pond, double r) {
        float[] cached = HEIGHTS.get(pond);
        Integer at = HEIGHTS_AT.get(pond);
        // A cached array is reused while the pond's tick count is within 60 of when it was
        // sampled. Math.abs also treats a count below the stored one as fresh.
        if (cached != null && at != null && Math.abs(pond.f_19797_ - at) < 60) return cached;

        int n = (int) Math.ceil(r);
        int size = n * 2 + 1;
        float[] floor = new float[size * size];
        Level level = pond.m_9236_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int px = Mth.m_14107_(pond.m_20185_());
        int pz = Mth.m_14107_(pond.m_20189_());
        int py = Mth.m_14107_(pond.m_20186_() + 0.01);
        for (int ix = -n; ix <= n; ix++) for (int iz = -n; iz <= n; iz++) {
            float h = Float.NaN;
            // Top-down: the first block with a collision shape and empty
            // space above it is the floor.
            for (int dy = 3; dy >= -5; dy--) {
                pos.m_122178_(px + ix, py + dy - 1, pz + iz);
                if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()) continue;
                BlockPos surfacePos = pos.m_7494_();
                if (!level.m_8055_(surfacePos).m_60812_(level, surfacePos).m_83281_()) continue;
                // Uses the top of the collision shape, not the block's top face: a bottom slab at
                // y 62 gives 62.5.
                double top = pos.m_123342_() + level.m_8055_(pos).m_60812_(level, pos)
                        .m_83297_(Direction.Axis.Y);
                h = (float) (top - pond.m_20186_());
                break;
            }
            // Stays NaN when no floor was found in range; draw() skips those cells.
            floor[(ix + n) * size + (iz + n)] = h;
        }

        HEIGHTS.put(pond, floor);
        HEIGHTS_AT.put(pond, pond.f_19797_);
        return floor;
    }

    private JiaoLoongWaterLayer() {}
}

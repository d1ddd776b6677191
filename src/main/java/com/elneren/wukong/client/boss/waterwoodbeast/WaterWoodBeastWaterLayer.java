package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastPondEntity;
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
 * Draws the spreading pond surface. The pond entity draws nothing itself, so
 * it gets its own level-stage hook: a murky sheet laid over the ground under
 * the pond, and the still-water texture as the surface. Every cell fades out
 * by the distance of its corners past the pond's reach, and the terrain is
 * sampled under the whole footprint so cells without ground are skipped.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class WaterWoodBeastWaterLayer {

    private static final net.minecraft.resources.ResourceLocation WATER_STILL =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("block/water_still");
    /** Tint of the still-water surface. */
    private static final int TINT = 0x2E4A34;
    /** Tint of the sheet laid over the ground under the water. */
    private static final int MURK = 0x081410;

    /** Sampled terrain heights per pond, and the tick they were sampled at. */
    private static final Map<WaterWoodBeastPondEntity, float[]> HEIGHTS =
            new WeakHashMap<>();
    private static final Map<WaterWoodBeastPondEntity, Integer> HEIGHTS_AT =
            new WeakHashMap<>();

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // This event fires once per render stage, so without this check the pond would be drawn
        // several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        Vec3 camera = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        boolean any = false;
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof WaterWoodBeastPondEntity pond)) continue;
            // Squared distances are compared, so ponds farther than 160 blocks from the camera are
            // skipped without a square root.
            if (pond.m_20238_(camera) > 160.0 * 160.0) continue;
            float reach = pond.reach(pt);
            if (reach < 0.2f) continue;

            PoseStack poseStack = event.getPoseStack();
            // Buffers here are camera-relative, so each pond is shifted to its interpolated
            // position minus the camera. The push must be matched by the pop below.
            poseStack.m_85836_();
            Vec3 at = pond.m_20318_(pt);
            poseStack.m_85837_(at.f_82479_ - camera.f_82479_, at.f_82480_ - camera.f_82480_,
                    at.f_82481_ - camera.f_82481_);
            draw(pond, reach, poseStack, buffers, level);
            poseStack.m_85849_();
            any = true;
        }
        // The batches are only ended when a pond was drawn, once after all ponds. The spray batch
        // is ended before the atlas batch.
        if (any) {
            buffers.m_109912_(WaterWoodBeastArt.SPRAY_TYPE);
            buffers.m_109912_(RenderType.m_110470_(TextureAtlas.f_118259_));
        }
    }

    private static void draw(WaterWoodBeastPondEntity pond, float reach, PoseStack poseStack,
                             MultiBufferSource buffers, Level level) {
        float r = pond.radius();
        // The grid is 2n+1 cells per side around the pond's block. For r = 3.2, n = 4, which gives
        // 9 by 9 cells. This must match the layout that heights() builds.
        int n = (int) Math.ceil(r);
        int size = n * 2 + 1;
        float[] heights = heights(pond, r);

        // These are the fractional parts of the pond's position, so cell edges land on block
        // edges. At x = 10.3, fx = 0.3 and cell 0 spans -0.3..0.7, which is world 10..11.
        double fx = pond.m_20185_() - Math.floor(pond.m_20185_());
        double fz = pond.m_20189_() - Math.floor(pond.m_20189_());
        double surface = 0.35; // the water's level above the pond's origin.

        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91304_()
                .m_119428_(TextureAtlas.f_118259_).m_118316_(WATER_STILL);
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_(), v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        PoseStack.Pose pose = poseStack.m_85850_();

        WaterWoodBeastArt art = new WaterWoodBeastArt();
        // This is the fade width in blocks. With reach 5, a corner at distance 4.2 gets alpha (5 -
        // 4.2) / 1.6 = 0.5.
        double edge = 1.6;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bx = net.minecraft.util.Mth.m_14107_(pond.m_20185_());
        // The 0.01 lifts a position lying a hair under a block boundary into the block above.
        int by = net.minecraft.util.Mth.m_14107_(pond.m_20186_() + 0.01);
        int bz = net.minecraft.util.Mth.m_14107_(pond.m_20189_());

        // Pass 0 lays the murk over the ground, pass 1 the water surface.
        for (int pass = 0; pass < 2; pass++) {
            // Only pass 1 writes straight to the atlas buffer. Pass 0 queues its quads in art and
            // flushes them at the end of the pass.
            VertexConsumer water = pass == 1
                    ? buffers.m_6299_(RenderType.m_110470_(TextureAtlas.f_118259_)) : null;
            for (int ix = -n; ix <= n; ix++) {
                for (int iz = -n; iz <= n; iz++) {
                    // The index is row-major by x, the same layout heights() fills.
                    float h = heights[(ix + n) * size + (iz + n)];
                    // Cells are skipped where no ground was found, or where the ground reaches
                    // within 0.04 of the water surface or above it.
                    if (Float.isNaN(h) || h > surface - 0.04) continue;
                    // Skip ground lying far below the pond.
                    if (h < -3.5f) continue;
                    double x0 = ix - fx, z0 = iz - fz;
                    double x1 = x0 + 1, z1 = z0 + 1;
                    // Each corner fades out over the last stretch of the reach.
                    double[][] corners = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
                    float[] alpha = new float[4];
                    // A cell whose four corners are all fully faded is skipped.
                    boolean any = false;
                    for (int k = 0; k < 4; k++) {
                        double d = Math.sqrt(corners[k][0] * corners[k][0]
                                + corners[k][1] * corners[k][1]);
                        alpha[k] = (float) Mth.m_14008_((reach - d) / edge, 0.0, 1.0);
                        any |= alpha[k] > 0f;
                    }
                    if (!any) continue;
                    if (pass == 0) {
                        // Murk sheet just above the ground.
                        double y = h + 0.03;
                        art.coreQuad(new Vec3(x0, y, z0), new Vec3(x1, y, z0),
                                new Vec3(x1, y, z1), new Vec3(x0, y, z1), MURK,
                                MURK, MURK, MURK, alpha[0] * 0.65f, alpha[1] * 0.65f,
                                alpha[2] * 0.65f, alpha[3] * 0.65f);
                    } else {
                        // Light is sampled in each column at the pond's own block height, not at
                        // the ground found in that column.
                        pos.m_122178_(bx + ix, by, bz + iz);
                        int light = LevelRenderer.m_109541_(level, pos);
                        Vec3 a = new Vec3(x0, surface, z0), b = new Vec3(x1, surface, z0);
                        Vec3 c = new Vec3(x1, surface, z1), d = new Vec3(x0, surface, z1);
                        WaterWoodBeastArt.sheet(pose, water, a, b, c, d, u0, v0, u1, v1,
                                TINT, alpha[0] * 0.9f, alpha[1] * 0.9f, alpha[2] * 0.9f,
                                alpha[3] * 0.9f, light);
                    }
                }
            }
            // Each pond gets its own art, flushed with the current pose before the pose is popped.
            if (pass == 0) art.flush(buffers, pose.m_252922_());
        }
    }

    /** The ground height of each block column under the pond, relative to the
     * pond, with NaN where no ground was found. The result is cached per pond
     * and sampled again after 60 ticks. */
    static float[] heights(WaterWoodBeastPondEntity pond, double r) {
        float[] cached = HEIGHTS.get(pond);
        Integer at = HEIGHTS_AT.get(pond);
        // The cache is used only while both maps hold the pond and fewer than 60 ticks have
        // passed, counting either way.
        if (cached != null && at != null && Math.abs(pond.f_19797_ - at) < 60) {
            return cached;
        }
        int n = (int) Math.ceil(r);
        int size = n * 2 + 1;
        float[] heights = new float[size * size];
        Level level = pond.m_9236_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bx = net.minecraft.util.Mth.m_14107_(pond.m_20185_());
        int bz = net.minecraft.util.Mth.m_14107_(pond.m_20189_());
        int by = net.minecraft.util.Mth.m_14107_(pond.m_20186_() + 0.01);
        for (int ix = -n; ix <= n; ix++) {
            for (int iz = -n; iz <= n; iz++) {
                float found = Float.NaN;
                // Scan down from 3 blocks up for a block with a collision
                // shape and an empty block right above it.
                for (int dy = 3; dy >= -5; dy--) {
                    pos.m_122178_(bx + ix, by + dy - 1, bz + iz);
                    if (level.m_8055_(pos).m_60812_(level, pos).m_83281_())
                        continue;
                    BlockPos above = pos.m_7494_();
                    if (!level.m_8055_(above).m_60812_(level, above)
                            .m_83281_()) continue;
                    // The top comes from the collision shape, so a slab at y 63 gives 63.5. Under
                    // a pond at y 64 that is -0.5.
                    double top = pos.m_123342_()
                            + level.m_8055_(pos).m_60812_(level, pos)
                            .m_83297_(Direction.Axis.Y);
                    found = (float) (top - pond.m_20186_());
                    break;
                }
                heights[(ix + n) * size + (iz + n)] = found;
            }
        }
        // Both maps are written together, so a cached array always has a tick. They are weak maps,
        // so an entry goes once the pond is no longer referenced.
        HEIGHTS.put(pond, heights);
        HEIGHTS_AT.put(pond, pond.f_19797_);
        return heights;
    }

    private WaterWoodBeastWaterLayer() {}
}

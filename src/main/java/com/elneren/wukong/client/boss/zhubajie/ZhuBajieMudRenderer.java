/*
 * Draws the mud as a decal laid over the terrain around a ZhuBajieMudEntity. ground() samples the
 * top surface height of each block column in a 35×35 grid around the entity. It caches the result
 * per entity and rescans only after SCAN_PERIOD game ticks. m_7392_ then emits one quad per column
 * at that height, with per-corner alpha from edgeAlpha, so the patch fades out near an uneven
 * radius. Columns with no open surface, or lying wholly outside the radius, emit nothing.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieMudEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 贴地绘制的泥潭：逐格取方块顶面高度，在其上铺一层半透明贴花，边缘按半径渐隐。
 */
public class ZhuBajieMudRenderer extends EntityRenderer<ZhuBajieMudEntity> {
    /** 扫描范围：中心两侧各 CELLS 格。 */
    private static final int CELLS = (int) Math.ceil(16.0) + 1;
    /**
     * The texture repeats every TILE blocks, and each block uses one quarter of it in u and in v.
     */
    private static final int TILE = 4;

    /** 顶面高度每隔这么多 tick 才重新扫描一次。 */
    private static final int SCAN_PERIOD = 20;

    /**
     * Per-entity cache of surface heights. top[i][j] holds the column at (bx - CELLS + i, bz -
     * CELLS + j), or NaN when no open surface was found. checked is the game time of the last
     * scan.
     */
    private static final class Ground {
        final float[][] top = new float[2 * CELLS + 1][2 * CELLS + 1];
        int bx;
        int bz;
        boolean ready;
        long checked;
    }

    /** 弱引用键：实体被回收后缓存随之释放。 */
    private final Map<ZhuBajieMudEntity, Ground> grounds = new WeakHashMap<>();

    public ZhuBajieMudRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(ZhuBajieMudEntity entity) {
        return ZhuBajieArt.MUD;
    }

    @Override
    public boolean m_5523_(ZhuBajieMudEntity mud, Frustum frustum, double camX, double camY, double camZ) {
        // 只按包围盒做视锥剔除，不看距离。
        return frustum.m_113029_(mud.m_6921_());
    }

    private Ground ground(ZhuBajieMudEntity mud) {
        Ground g = grounds.computeIfAbsent(mud, m -> new Ground());
        Level level = mud.m_9236_();
        long now = level.m_46467_();
        // The scan is skipped while the cache is younger than SCAN_PERIOD. A game time earlier
        // than checked also forces a rescan, because the plain difference alone would keep the old
        // data.
        if (g.ready && now - g.checked < SCAN_PERIOD && now >= g.checked) {
            return g;
        }
        g.ready = true;
        g.checked = now;
        // The grid is re-centred only on a rescan, so between scans it stays in place while the
        // fade still uses the entity's current position.
        g.bx = Mth.m_14107_(mud.m_20185_());
        g.bz = Mth.m_14107_(mud.m_20189_());
        int yBase = Mth.m_14107_(mud.m_20186_());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= 2 * CELLS; i++) {
            for (int j = 0; j <= 2 * CELLS; j++) {
                // NaN marks the column as having no surface unless a layer below sets it. The
                // search covers the eight layers from 3 above to 4 below the entity's floored y.
                g.top[i][j] = Float.NaN;
                // 自上而下找第一个有碰撞箱的方块，上方为空才算可铺的顶面。
                for (int dy = 3; dy >= -4; dy--) {
                    pos.m_122178_(g.bx - CELLS + i, yBase + dy, g.bz - CELLS + j);
                    BlockState state = level.m_8055_(pos);
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (shape.m_83281_()) {
                        continue;
                    }
                    // The height is the block's y plus the top of its collision shape: a full
                    // block at y = 64 gives 65.0, a bottom slab at y = 64 gives 64.5.
                    float topY = (float) (pos.m_123342_() + shape.m_83297_(Direction.Axis.Y));
                    BlockPos above = pos.m_7494_();
                    if (level.m_8055_(above).m_60812_(level, above).m_83281_()) {
                        g.top[i][j] = topY;
                    }
                    // The search stops at the first solid layer even when it is covered, which
                    // leaves NaN, so no lower surface in that column is used.
                    break;
                }
            }
        }
        return g;
    }

    @Override
    public void m_7392_(ZhuBajieMudEntity mud, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        double r = mud.radius(partialTick);
        // Radii under 0.3 draw nothing and also skip the height scan.
        if (r < 0.3) {
            return;
        }
        Ground g = ground(mud);
        Level level = mud.m_9236_();
        double cx = mud.m_20185_();
        double cy = mud.m_20186_();
        double cz = mud.m_20189_();

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f mat = pose.m_252922_();
        Matrix3f nrm = pose.m_252943_();
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(ZhuBajieArt.MUD));
        float age = mud.f_19797_ + partialTick;
        BlockPos.MutableBlockPos bp = new BlockPos.MutableBlockPos();

        for (int i = 0; i <= 2 * CELLS; i++) {
            for (int j = 0; j <= 2 * CELLS; j++) {
                float yTop = g.top[i][j];
                if (Float.isNaN(yTop)) {
                    continue;
                }
                int wx = g.bx - CELLS + i;
                int wz = g.bz - CELLS + j;
                float a00 = edgeAlpha(wx - cx, wz - cz, r);
                float a01 = edgeAlpha(wx - cx, wz + 1 - cz, r);
                float a11 = edgeAlpha(wx + 1 - cx, wz + 1 - cz, r);
                float a10 = edgeAlpha(wx + 1 - cx, wz - cz, r);
                // Every alpha is at least zero, so the sum is zero only when all four corners are
                // fully transparent, and then the cell is skipped.
                if (a00 + a01 + a11 + a10 <= 0.0F) {
                    continue;
                }
                // Vertex coordinates are relative to the entity's position. The 0.035 lift keeps
                // the decal from sharing a plane with the block face under it.
                float y = (float) (yTop - cy) + 0.035F;
                float x0 = (float) (wx - cx);
                float z0 = (float) (wz - cz);
                // Light is read at floor(yTop + 0.01): a full block topping out at 65.0 reads the
                // block at 65 above it, and a slab topping out at 64.5 reads its own block at 64.
                bp.m_122178_(wx, Mth.m_14143_(yTop + 0.01F), wz);
                int light = LevelRenderer.m_109541_(level, bp);
                // floorMod keeps the tiling continuous for negative coordinates: wx = -1 gives u0
                // = 0.75 and u1 = 1.0, which meets wx = 0 at u 0.
                float u0 = Math.floorMod(wx, TILE) / (float) TILE;
                float v0 = Math.floorMod(wz, TILE) / (float) TILE;
                float u1 = u0 + 1.0F / TILE;
                float v1 = v0 + 1.0F / TILE;
                // Brightness ripples between 0.76 and 1.0 across cells and drifts over time
                // through age.
                float shade = 0.88F + 0.12F * Mth.m_14031_((float) (wx * 0.7 + wz * 0.45) + age * 0.05F);
                // The corners go around the cell as (x0,z0), (x0,z0+1), (x0+1,z0+1), (x0+1,z0),
                // forming one quad.
                corner(vc, mat, nrm, x0, y, z0, u0, v0, light, a00, shade);
                corner(vc, mat, nrm, x0, y, z0 + 1.0F, u0, v1, light, a01, shade);
                corner(vc, mat, nrm, x0 + 1.0F, y, z0 + 1.0F, u1, v1, light, a11, shade);
                corner(vc, mat, nrm, x0 + 1.0F, y, z0, u1, v0, light, a10, shade);
            }
        }
    }

    /** 到中心的水平距离 → 不透明度。半径随角度起伏，边缘不是正圆。 */
    private static float edgeAlpha(double x, double z, double r) {
        // With r = 5 at an angle where both sines are 0, d = 3 gives 0.96, d = 4.1 gives 0.5 ×
        // 0.96 = 0.48, and d ≥ 5 gives 0; the sines move that edge by up to ±1.05.
        double d = Math.sqrt(x * x + z * z);
        double a = Math.atan2(z, x);
        double warped = r + Math.sin(a * 5.0 + 1.3) * 0.7 + Math.sin(a * 11.0) * 0.35;
        return (float) Mth.m_14008_((warped - d) / 1.8, 0.0, 1.0) * 0.96F;
    }

    private static void corner(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                               float x, float y, float z, float u, float v,
                               int light, float alpha, float shade) {
        // Each vertex is grey at the shade value with the given alpha, carries no overlay and has
        // an upward normal, because the decal always faces up.
        vc.m_252986_(mat, x, y, z).m_85950_(shade, shade, shade, alpha)
            .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light).m_252939_(nrm, 0.0F, 1.0F, 0.0F).m_5752_();
    }
}

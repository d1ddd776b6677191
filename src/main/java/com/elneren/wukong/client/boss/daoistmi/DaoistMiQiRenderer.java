/*
 * Draws the arc-shaped qi slash as untextured coloured geometry. The arc is cut into 16 segments
 * across x from -1.3 to 1.3, bulging to 0.9 along z, and each segment emits vertical bands plus a
 * horizontal sheet whose height and alpha follow sin(pi * u), peaking in the middle and reaching
 * zero at both ends. All alphas scale with the entity's strength for the partial tick, and every
 * vertex is written double-sided into one buffer after a single rotation by the entity's negated
 * angle.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiQiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

/**
 * 弧形刀气：沿弧细分成竖直的带，中间最亮最高，两端渐薄消失。
 */
public class DaoistMiQiRenderer extends EntityRenderer<DaoistMiQiEntity> {
    /**
     * Packed 0xRRGGBB values that band and flat split into 0 to 1 floats, e.g. GLOW gives red
     * 0.863, green 0.922 and blue 1.0.
     */
    private static final int GLOW = 0xDCEBFF;      // 外层淡蓝光
    private static final int EDGE = 0xFFFFFF;      // 亮芯锐边

    public DaoistMiQiRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(DaoistMiQiEntity qi, Frustum frustum, double x, double y, double z) {
        // The check passes only while m_20275_ of the given coordinates is below 9216, which is 96
        // squared and a wider range than the poison pool's 6400.
        return qi.m_20275_(x, y, z) < 9216.0;
    }

    @Override
    public void m_7392_(DaoistMiQiEntity qi, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int light) {
        float s = qi.strength(partialTick);
        // At or below 0.01 strength every alpha would be near zero, so the pass is skipped.
        if (s <= 0.01F) {
            return;
        }
        poseStack.m_85836_();
        // After this one rotation every vertex is in the slash's local frame, where x runs along
        // the chord and +z is the bulge.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-qi.m_146908_()));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // 发光叠加
        VertexConsumer c = buffer.m_6299_(RenderType.m_110502_());

        double half = 1.3, bow = 0.9;           // 弦长半跨 / 拱高
        int n = 16;                              // 沿弧细分
        for (int i = 0; i < n; i++) {
            // At i = 8, u0 = 0.5, so x0 = 0, z0 = 0.9 and sh0 = 1, giving full height and alpha at
            // the arc centre, while at u = 0 and u = 1 both shrink to zero.
            double u0 = (double) i / n, u1 = (double) (i + 1) / n;
            double x0 = -half + u0 * (2 * half), x1 = -half + u1 * (2 * half);
            double z0 = bow * Math.sin(Math.PI * u0), z1 = bow * Math.sin(Math.PI * u1);
            double sh0 = Math.sin(Math.PI * u0), sh1 = Math.sin(Math.PI * u1);
            // 中间最不透明，两端为 0
            float vMid = (float) (0.75 * sh0) * s, vMid1 = (float) (0.75 * sh1) * s;
            // Band height above the 0.05 base runs from 0.15 at the ends to 0.9 at the centre.
            double h0 = 0.15 + 0.75 * sh0, h1 = 0.15 + 0.75 * sh1;

            // 外光：下半从近透明渐满，上半再淡出
            band(m, c, x0, z0, x1, z1, 0.05, 0.05 + h0 * 0.5, 0.05 + h1 * 0.5, GLOW,
                    vMid * 0.15F, vMid1 * 0.15F, vMid, vMid1);
            // Upper half: alpha falls from vMid at mid-height to 10% of it at the top edge.
            band(m, c, x0, z0, x1, z1, 0.05 + h0 * 0.5, 0.05 + h0, 0.05 + h1, GLOW,
                    vMid, vMid1, vMid * 0.1F, vMid1 * 0.1F);
            // dn is 0.5 at the centre and 0 at the ends, so the sheet is widest in the middle.
            double dn0 = 0.5 * sh0, dn1 = 0.5 * sh1;  // 朝 -Z 外扩的水平面宽度
            // The sheet lies at mid-height between the arc and an edge pushed toward -z, with
            // alpha at 10% of vMid on that outer edge and 80% along the arc.
            flat(m, c, x0, z0 - dn0, x1, z1 - dn1, x1, z1, x0, z0, 0.05 + h0 * 0.5,
                    GLOW, vMid * 0.1F, vMid1 * 0.1F, vMid1 * 0.8F, vMid * 0.8F);
            // 亮白芯略偏 +Z
            band(m, c, x0, z0 + 0.02, x1, z1 + 0.02,
                    0.05 + h0 * 0.3, 0.05 + h0 * 0.5, 0.05 + h1 * 0.5,
                    EDGE, vMid, vMid1, vMid, vMid1);
        }
        poseStack.m_85849_();
        super.m_7392_(qi, yaw, partialTick, poseStack, buffer, light);
    }

    // 一条竖直带：底边高 yb，顶边两端各自高度；底、顶分别有各自的 alpha
    private static void band(Matrix4f m, VertexConsumer c, double x0, double z0a, double x1, double z1a,
                             double yb, double ya0, double ya1, int rgb, float aBot0, float aBot1, float aTop0, float aTop1) {
        // Vertices carry only position and colour. The index order 0 to 3 and then 3 to 0 emits
        // the quad twice with opposite winding, so it shows from both sides, and the bottom edge
        // uses the single height yb at both ends.
        float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        double[][] p = {{x0, yb, z0a}, {x1, yb, z1a}, {x1, ya1, z1a}, {x0, ya0, z0a}};
        float[] a0 = {aBot0, aBot1, aTop1, aTop0};
        // 正反两面各画一次
        int[] k = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int idx : k) {
            c.m_252986_(m, (float) p[idx][0], (float) p[idx][1], (float) p[idx][2]).m_85950_(r, g, b, a0[idx]).m_5752_();
        }
    }

    // 高度为 y 的水平四边形，双面
    private static void flat(Matrix4f m, VertexConsumer c, double x1, double z1, double x2, double z2,
                             double x3, double z3, double x4, double z4, double y, int rgb, float a1, float a2, float a3, float a4) {
        // Uses the same double winding as band, with all four corners at the one height y.
        float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        double[][] p = {{x1, z1}, {x2, z2}, {x3, z3}, {x4, z4}};
        float[] a = {a1, a2, a3, a4};
        int[] k = {0, 1, 2, 3, 3, 2, 1, 0};
        for (int idx : k) {
            c.m_252986_(m, (float) p[idx][0], (float) y, (float) p[idx][1]).m_85950_(r, g, b, a[idx]).m_5752_();
        }
    }

    @Override
    public ResourceLocation m_5478_(DaoistMiQiEntity qi) {
        return InventoryMenu.f_39692_;  // 无贴图，用方块贴图 + 纯色
    }
}

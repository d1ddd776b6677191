/*
 * Renders the tiger, adds a layer that draws eye and blade-glow passes at full light, and after
 * the base render streams procedural flame quads along the blade. bladeGlow turns the current
 * action and its age into one intensity that both the flame pass and the glow layer read. Blade
 * points are found by rebuilding the model's placement in a fresh PoseStack and asking the model
 * for the sword transform. A Flames instance gathers quads through flame and tongue, and flush
 * then writes them against the caller's matrix and empties its lists.
 */
package com.elneren.wukong.client.boss.yintiger;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renderer. Adds flame tongues along the blade, oriented from the camera's horizontal look
 *  direction. */
public class YinTigerRenderer extends MobRenderer<YinTigerEntity, YinTigerModel> {
    public static final ResourceLocation TEXTURE = tex("yin_tiger");
    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType BLADE = RenderType.m_110488_(tex("blade_glow"));

    public YinTigerRenderer(EntityRendererProvider.Context context) {
        super(context, new YinTigerModel(context.m_174023_(YinTigerModel.LAYER)), 0.95f);
        m_115326_(new GlowLayer(this));
    }

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yin_tiger/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(YinTigerEntity tiger) {
        return TEXTURE;
    }

    @Override
    protected boolean m_5933_(YinTigerEntity tiger) {
        // During action 7, from age 8 on, this returns false; m_7392_ also bails out on it, so the
        // flames vanish together with whatever the superclass gates on this check.
        if (tiger.getAction() == 7 && tiger.actionAge(0) >= 8) return false;
        return super.m_5933_(tiger);
    }

    /**
     * Intensity in 0..1 per action, 0 for any action not listed. Case 1 ramps in over ages 4 to 12
     * with a slight pulse, e.g. age 8 gives 0.5 times a factor in 0.7..1.0. Case 19 stays dark
     * until 24, reaches full at 32, then fades from 46 to 54, e.g. age 50 gives 0.5.
     */
    static float bladeGlow(YinTigerEntity tiger, float partialTick) {
        float age = tiger.actionAge(partialTick);
        return switch (tiger.getAction()) {
            case 1 -> Mth.m_14036_((age - 4) / 8f, 0, 1) * (0.85f + 0.15f * Mth.m_14031_(age * 1.4f));
            case 2 -> Mth.m_14036_(1 - (age - 13) / 8f, 0, 1);
            case 11, 12 -> 1f;
            case 13 -> Mth.m_14036_(1 - age / 10f, 0, 1);
            case 19 -> age < 24 ? 0
                    : Mth.m_14036_((age - 24) / 8f, 0, 1) * Mth.m_14036_(1 - (age - 44 - 2) / 8f, 0, 1);
            default -> 0;
        };
    }

    @Override
    public void m_7392_(YinTigerEntity tiger, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        super.m_7392_(tiger, entityYaw, partialTick, poseStack, buffers, light);
        float glow = bladeGlow(tiger, partialTick);
        // The flames need glow of at least 0.2, while the glow layer already draws above 0.01, so
        // faint glow shows no fire.
        if (glow < 0.2f || tiger.m_20145_() || tiger.f_20919_ > 0 || !m_5933_(tiger)) return;
        float bodyYaw = Mth.m_14189_(partialTick, tiger.f_20884_, tiger.f_20883_);
        PoseStack local = new PoseStack();
        // Rebuilds the model's placement (yaw turn, mirror of x and y, downward shift) so points
        // taken from m line up with the caller's poseStack frame used in flush.
        local.m_252781_(Axis.f_252436_.m_252977_(180 - bodyYaw));
        local.m_85841_(-1, -1, 1);
        local.m_252880_(0, -1.501f, 0);
        ((YinTigerModel) f_115290_).toSword(local);
        Matrix4f m = local.m_85850_().m_252922_();
        float age = tiger.f_19797_ + partialTick;
        Flames flames = new Flames();
        // Walks the blade from 7 to below 44 model pixels in 3.2-pixel steps, placing one centre
        // tongue per step.
        for (float y = 7f; y < 44f; y += 3.2f) {
            Vec3 edge = at(m, 0, -y, -5f); // the blade's (-z) edge
            Vec3 spine = at(m, 0, -y, 0); // its spine line in the model
            // Flame height is given in blocks, since at divides by 16; with glow 1 and flicker 1
            // the centre tongue is 0.45 + 0.15 = 0.60 tall.
            Vec3 mid = edge.m_82549_(spine).m_82490_(0.5); // flames stream off the flat face between them
            float flicker = 0.75f + 0.25f * Mth.m_14031_(age * 1.3f + y);
            flames.flame(mid, (0.45 * glow * flicker) + 0.15, 0.32, age, y, glow);
            // Edge tongues appear only on steps whose integer part is even, so roughly every other
            // step, smaller and at 0.8 of the glow.
            if (((int) y) % 2 == 0)
                flames.flame(edge, 0.30 * glow * flicker, 0.20, age, y * 1.7f, glow * 0.8f);
        }
        flames.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    private static Vec3 at(Matrix4f m, float x, float y, float z) {
        // Inputs are model pixels; dividing by 16 gives block units before the matrix is applied.
        Vector3f v = m.transformPosition(x / 16f, y / 16f, z / 16f, new Vector3f());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Collects billboard tongues (core + soft halo) and flushes them in two buffer batches. */
    static final class Flames {
        private final List<float[]> core = new ArrayList<>();
        private final List<float[]> glow = new ArrayList<>();
        private final Vec3 left;
        /** Tongue outline as {half-width, height} fractions, from root to apex. */
        private static final double[][] TONGUE = {{0, 0}, {0.36, 0.05}, {0.5, 0.24}, {0.4, 0.52}, {0.17, 0.8}, {0, 1.0}};

        Flames() {
            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            Vector3f l = camera.m_252775_();
            Vec3 flat = new Vec3(l.x(), 0, l.z());
            // The width axis is the camera vector flattened onto the horizontal plane; if that is
            // near zero length (looking straight up or down) the x axis is used so normalising
            // never divides by zero.
            left = flat.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : flat.m_82541_();
        }

        /** One upward tongue of fire: layered outer, middle and inner tongues plus a faint halo,
         *  tapering to a point. {@code alpha} scales the opacity. */
        void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
            if (height <= 0.01 || alpha <= 0.01f) return;
            // Height breathes between 0.84 and 1.0 of the requested value; phase keeps
            // neighbouring tongues out of step.
            double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3f + phase * 2.1f));
            double sway = Mth.m_14031_(time * 0.7f + phase) * 0.28 * width;
            int emberRoot = 0xE8420E, emberTip = 0xC8200A;
            // The three core layers shrink and brighten inward and are drawn outer first; the
            // fourth, larger and at 0.12 opacity, goes to the halo list.
            tongue(core, base, h, width, sway, emberRoot, emberTip, 0.62f * alpha);
            tongue(core, base, h * 0.78, width * 0.68, sway * 0.8, 0xFF8A1C, 0xF06010, 0.85f * alpha);
            tongue(core, base, h * 0.46, width * 0.36, sway * 0.5, 0xFFF4B8, 0xFFD060, 0.92f * alpha);
            tongue(glow, base, h * 1.15, width * 1.5, sway, 0xFF6A12, 0xD8300C, 0.12f * alpha);
        }

        /**
         * Each of the 5 segments between consecutive TONGUE rows becomes one quad with corners la,
         * ra (lower rung) and rb, lb (upper rung).
         */
        private void tongue(List<float[]> into, Vec3 base, double h, double w, double sway,
                            int rootColor, int tipColor, float alpha) {
            // 5 segments, widest low; sway grows and opacity fades toward the tip
            for (int i = 0; i + 1 < TONGUE.length; i++) {
                double[] a = TONGUE[i], b = TONGUE[i + 1];
                // Sway is scaled by the squared height fraction, so the root stays put and the
                // apex moves by the full sway.
                Vec3 la = base.m_82520_(0, a[1] * h, 0).m_82549_(left.m_82490_(a[0] * w + sway * a[1] * a[1]));
                Vec3 ra = base.m_82520_(0, a[1] * h, 0).m_82549_(left.m_82490_(-a[0] * w + sway * a[1] * a[1]));
                Vec3 lb = base.m_82520_(0, b[1] * h, 0).m_82549_(left.m_82490_(b[0] * w + sway * b[1] * b[1]));
                Vec3 rb = base.m_82520_(0, b[1] * h, 0).m_82549_(left.m_82490_(-b[0] * w + sway * b[1] * b[1]));
                // Opacity falls as 1 - 0.85·f² with height fraction f, e.g. f = 0.52 gives about
                // 0.77; the apex rung is forced to 0 so the tip fades out.
                float aa = alpha * (float) (1 - a[1] * a[1] * 0.85);
                float ab = b[1] >= 1.0 ? 0 : alpha * (float) (1 - b[1] * b[1] * 0.85);
                into.add(new float[]{(float) la.f_82479_, (float) la.f_82480_, (float) la.f_82481_,
                        (float) ra.f_82479_, (float) ra.f_82480_, (float) ra.f_82481_,
                        (float) rb.f_82479_, (float) rb.f_82480_, (float) rb.f_82481_,
                        (float) lb.f_82479_, (float) lb.f_82480_, (float) lb.f_82481_,
                        mixF(rootColor, tipColor, (float) a[1]), mixF(rootColor, tipColor, (float) b[1]), aa, ab});
            }
        }

        /**
         * Blends two RGB colours and packs the result into float bits so it fits in the quad's
         * float[]; with the top byte zero the float is subnormal, never NaN, and write recovers
         * the exact bits with floatToRawIntBits.
         */
        private static float mixF(int a, int b, float t) {
            float s = Mth.m_14036_(t, 0, 1);
            int r = (int) Mth.m_14179_(s, (a >> 16) & 0xff, (b >> 16) & 0xff);
            int g = (int) Mth.m_14179_(s, (a >> 8) & 0xff, (b >> 8) & 0xff);
            int bl = (int) Mth.m_14179_(s, a & 0xff, b & 0xff);
            return Float.intBitsToFloat((r << 16) | (g << 8) | bl);
        }

        void flush(MultiBufferSource buffers, Matrix4f matrix) {
            if (!core.isEmpty()) {
                // Core quads are written once, in one winding only.
                VertexConsumer c = buffers.m_6299_(RenderType.m_269166_());
                core.forEach(q -> write(c, matrix, q, false));
            }
            if (!glow.isEmpty()) {
                VertexConsumer c = buffers.m_6299_(RenderType.m_110502_());
                glow.forEach(q -> {
                    write(c, matrix, q, false);
                    // Halo quads are written in both windings so the soft glow shows from either
                    // side.
                    write(c, matrix, q, true);
                });
            }
            // Clearing lets the instance be filled again; everything gathered before this call has
            // been written.
            core.clear();
            glow.clear();
        }

        private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
            // layout: 4 corners xyz, 2 packed colors (root/tip), 2 alphas (root/tip); reversed = 2nd face
            int ca = Float.floatToRawIntBits(q[12]), cb = Float.floatToRawIntBits(q[13]);
            // Reversing the corner order flips the winding to produce the back face of the same
            // quad.
            int[] order = reversed ? new int[]{3, 2, 1, 0} : new int[]{0, 1, 2, 3};
            for (int k : order) {
                int c = k < 2 ? ca : cb; // lower rung = root color, upper rung = tip color
                float a = k < 2 ? q[14] : q[15];
                consumer.m_252986_(matrix, q[k * 3], q[k * 3 + 1], q[k * 3 + 2])
                        .m_85950_((c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f, a)
                        .m_5752_();
            }
        }
    }

    /** Emissive eyes + blade glow (fullbright). */
    private static class GlowLayer extends RenderLayer<YinTigerEntity, YinTigerModel> {
        GlowLayer(RenderLayerParent<YinTigerEntity, YinTigerModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, YinTigerEntity tiger,
                            float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            if (tiger.f_20919_ > 0 || tiger.m_20145_()) return;
            if (tiger.getAction() == 7 && tiger.actionAge(partialTick) >= 8) return;
            YinTigerModel model = m_117386_();
            model.m_7695_(poseStack, buffers.m_6299_(EYES), 15728640, OverlayTexture.f_118083_, 0.8f, 0.8f, 0.8f, 1f);
            float glow = bladeGlow(tiger, partialTick);
            if (glow > 0.01f) {
                model.m_7695_(poseStack, buffers.m_6299_(BLADE), 15728640, OverlayTexture.f_118083_, glow, glow, glow, 1f);
            }
        }
    }
}

/*
 * Renders the Yin Tiger model with extra effects whose strength comes from the tiger's current
 * action id and action age. The inherited renderer draws the base model and runs GlowLayer, which
 * adds emissive eyes, the blade glow, the white sword flash, or a pale shell during a gust. The
 * render override then adds wind ribbons and, when the blade glow exceeds 0.5, flame tongues
 * batched in a Flames object and flushed in one pass. bladeGlow, flash and gusting are static and
 * shared by the renderer and its layer, so both see the same values for a given partial tick.
 */
package com.elneren.wukong.client.spell.ebonflow;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;
import com.elneren.wukong.client.boss.yintiger.YinTigerModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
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

/**
 * Renderer for the Ebon Flow look on the Yin Tiger model: emissive eyes, a blade glow that follows
 * the current action, flame tongues off a hot blade, a white sword flash and wind ribbons.
 */
public class EbonFlowRenderer extends MobRenderer<YinTigerEntity, EbonFlowModel> {

    /**
     * Returned by m_5478_ for every tiger and reused as the texture of the gust shell in
     * GlowLayer.
     */
    public static final ResourceLocation TEXTURE = tex("yin_tiger");

    private static final RenderType EYES = RenderType.m_110488_(tex("eyes"));
    private static final RenderType BLADE = RenderType.m_110488_(tex("blade_glow"));
    /**
     * Shared by the gust shell overlay and the sword flash.
     */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/gui/spells/white.png");

    /** Peak brightness of a strike flare. */
    static final float FLARE = 0.60f;
    /** Ticks the flash stays at its bright stage. */
    static final float FLASH_TICKS = 3f;

    /**
     * Null until instance() first builds it; nothing in the shown code resets it.
     */
    @Nullable
    private static EbonFlowRenderer instance;

    public EbonFlowRenderer(EntityRendererProvider.Context context) {
        // Builds the model from the baked YinTigerModel.LAYER part, with 0.95 as the shadow size,
        // and registers GlowLayer so it runs with the parent's layers.
        super(context, new EbonFlowModel(context.m_174023_(YinTigerModel.LAYER)), 0.95f);
        m_115326_(new GlowLayer(this));
    }

    /**
     * Creates the renderer once from the running client's dispatcher and managers, so it can be
     * used outside normal renderer registration; later calls return the cached object.
     */
    public static EbonFlowRenderer instance() {
        if (instance == null) {
            Minecraft minecraft = Minecraft.m_91087_();
            EntityRenderDispatcher dispatcher = minecraft.m_91290_();
            instance = new EbonFlowRenderer(new EntityRendererProvider.Context(
                    dispatcher, minecraft.m_91291_(), minecraft.m_91289_(),
                    dispatcher.m_234586_(), minecraft.m_91098_(),
                    minecraft.m_167973_(), minecraft.f_91062_));
        }
        return instance;
    }

    static ResourceLocation tex(String name) {
        // For example, tex("eyes") yields wukong:textures/entity/yin_tiger/eyes.png.
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/yin_tiger/" + name + ".png");
    }

    @Override
    public ResourceLocation m_5478_(YinTigerEntity tiger) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(YinTigerEntity tiger, Frustum frustum, double x, double y, double z) {
        // Ignores the frustum and position, so this check passes for every tiger.
        return true;
    }

    /** True during the opening ticks of the gust action. */
    static boolean gusting(YinTigerEntity tiger, float partialTick) {
        // The window is strict: an action age of 8.9 counts, 9.0 does not. GlowLayer's shell alpha
        // reaches zero at the same 9-tick mark.
        return tiger.getAction() == 43 && tiger.actionAge(partialTick) < 9f;
    }

    @Override
    protected boolean m_5933_(YinTigerEntity tiger) {
        // Checked at partial tick 0, so the window's end is judged at whole-tick age; outside it
        // the parent decides, and the flame pass also depends on this result.
        if (gusting(tiger, 0f)) return false;
        return super.m_5933_(tiger);
    }

    /** Blade glow strength for the current action, clamped to 0..1. */
    static float bladeGlow(YinTigerEntity tiger, float partialTick) {
        // Guarantees the 0..1 range whatever rawGlow returns, for example a charge level above 3.
        return Mth.m_14036_(rawGlow(tiger, partialTick), 0f, 1f);
    }

    private static float rawGlow(YinTigerEntity tiger, float partialTick) {
        float age = tiger.actionAge(partialTick);
        // Tigers without EbonFlowLook count as level 0, which zeroes the charge cases but leaves
        // action 42 and the flare actions untouched.
        int level = tiger instanceof EbonFlowLook look ? look.chargeLevel() : 0;
        int action = tiger.getAction();
        switch (action) {
            case 1, 44 -> {
                // charge heat; action 44 holds it at full rise
                float heat = level / 3f;
                // Action 1 ramps from age 2 to age 10: with level 3 at age 6, heat is 1 and rise
                // 0.5, before the pulse factor.
                float rise = action == 44 ? 1f : Mth.m_14036_((age - 2f) / 8f, 0f, 1f);
                return heat * rise * (0.85f + 0.15f * Mth.m_14031_(age * 1.4f));
            }
            case 2 -> {
                if (level <= 0) return 0f;
                // Full strength up to age 21, then fades out by age 29: at age 25 with level 3 it
                // gives 1 × 0.5 = 0.5.
                return level / 3f * Mth.m_14036_(1f - (age - 13f - 8f) / 8f, 0f, 1f);
            }
            case 42 -> {
                // Ramps in over ticks 0 to 3 and out over ticks 19 to 22, capped at 0.75: age 1.5
                // gives 0.375, age 10 gives 0.75.
                return 0.75f * Mth.m_14036_(age / 3f, 0f, 1f) * Mth.m_14036_((22f - age) / 3f, 0f, 1f);
            }
            default -> {
                return flare(action, age);
            }
        }
    }

    /** Short glow bursts around the hit ticks of actions with timed strikes. */
    static float flare(int action, float age) {
        // Hit ticks per action id, in action-age ticks; any other action has no flare.
        float[] hits = switch (action) {
            case 3 -> new float[]{10f, 21f, 32f};
            case 5 -> new float[]{0f};
            case 9 -> new float[]{8f, 11f};
            case 10 -> new float[]{10f, 20f};
            case 19 -> new float[]{7f, 14f};
            default -> null;
        };
        if (hits == null) return 0f;
        float best = 0f;
        for (float hit : hits) {
            float d = age - hit;
            // Rises linearly over the 1.5 ticks before a hit and decays over 6 ticks after it: d =
            // -0.75 gives 0.5, d = 3 gives 0.5.
            float f = d < -1.5f ? 0f : d < 0f ? 1f + d / 1.5f : Mth.m_14036_(1f - d / 6f, 0f, 1f);
            // Overlapping hits take the strongest burst rather than adding: action 9 at age 9 gets
            // 0.833 from the hit at 8 and 0 from the hit at 11, so 0.5 after FLARE.
            best = Math.max(best, f);
        }
        return best * FLARE;
    }

    /** White flash of action 45: bright at first, then fading out. */
    static float flash(YinTigerEntity tiger, float partialTick) {
        if (tiger.getAction() != 45) return 0f;
        float age = tiger.actionAge(partialTick);
        // Drops from 1 to 0.5 over the bright stage, then from 0.5 to 0 over two more ticks: age
        // 1.5 gives 0.75, age 4 gives 0.25, age 5 gives 0.
        return age < FLASH_TICKS ? 1f - age / FLASH_TICKS * 0.5f
                : Mth.m_14036_(1f - (age - FLASH_TICKS) / 2f, 0f, 1f) * 0.5f;
    }

    @Override
    public void m_7392_(YinTigerEntity tiger, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Pushed before the crouch offset so the base model, wind and flames all share it; popped
        // once at the end.
        poseStack.m_85836_();
        EbonFlowLook look = tiger instanceof EbonFlowLook l ? l : null;
        if (look != null && look.crouching()) {
            poseStack.m_252880_(0f, 0.14705881f, 0f); // offset for the crouched pose
        }
        super.m_7392_(tiger, entityYaw, partialTick, poseStack, buffers, light);
        // Tick count plus partial tick gives a continuous time for the animated effects.
        float time = tiger.f_19797_ + partialTick;
        boolean gust = gusting(tiger, partialTick);
        // A gust only draws wind when the tiger implements EbonFlowLook; the gust flag switches
        // the ribbons to the whirlwind form.
        if (look != null && (look.swift() || gust)) {
            wind(poseStack, buffers, time, gust);
        }
        float glow = bladeGlow(tiger, partialTick);
        // Flames need strictly more than 0.5 glow, so charge actions can reach them but a flare
        // peak of 0.6 gives only a faint flame.
        if (glow > 0.5f && !tiger.m_20145_() && m_5933_(tiger)) {
            flames(tiger, partialTick, poseStack, buffers, glow);
        }
        poseStack.m_85849_();
    }

    /** Flame tongues along the blade once it is hot enough. */
    private void flames(YinTigerEntity tiger, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, float glow) {
        float bodyYaw = Mth.m_14189_(partialTick, tiger.f_20884_, tiger.f_20883_);
        // A fresh stack rebuilds the model space from the entity origin; the points it yields are
        // transformed again by poseStack's matrix in flush.
        PoseStack local = new PoseStack();
        local.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        local.m_85841_(-1f, -1f, 1f); // same flip the living renderer applies before the model
        local.m_252880_(0f, -1.501f, 0f);
        // The matrix read next includes whatever toSword applies to local, so blade points land in
        // sword space.
        f_115290_.toSword(local);
        Matrix4f m = local.m_85850_().m_252922_();
        float age = tiger.f_19797_ + partialTick;
        Flames flames = new Flames();
        // Remaps glow 0.5..1 to 0..1: glow 0.75 gives heat 0.5.
        float heat = Mth.m_14036_((glow - 0.5f) / 0.5f, 0f, 1f);
        // Walk up the blade (model Y -7..-44), placing tongues between edge and spine
        for (float y = 7f; y < 44f; y += 3.2f) {
            Vec3 edge = at(m, 0f, -y, -5f);  // the cutting edge
            Vec3 spine = at(m, 0f, -y, 0f);
            // Midpoint between the edge at z = -5 pixels and the spine at z = 0.
            Vec3 mid = edge.m_82549_(spine).m_82490_(0.5);
            float flicker = 0.75f + 0.25f * Mth.m_14031_(age * 1.3f + y);
            // The 0.15 floor keeps a mid tongue tall at low heat, but its alpha is heat itself, so
            // it still fades as heat nears 0.
            flames.flame(mid, 0.45 * heat * flicker + 0.15, 0.32, age, y, heat);
            if ((int) y % 2 == 0) { // smaller licks off the edge
                flames.flame(edge, 0.30 * heat * flicker, 0.20, age, y * 1.7f, heat * 0.8f);
            }
        }
        flames.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /** Pale wind ribbons spiralling around the body; a denser, wider whirlwind while gusting. */
    private static void wind(PoseStack poseStack, MultiBufferSource buffers, float time, boolean whirlwind) {
        VertexConsumer consumer = buffers.m_6299_(whirlwind ? RenderType.m_269166_() : RenderType.m_110502_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // Ribbon phases are spread evenly over a full turn, 3 or 9 ribbons.
        int ribbons = whirlwind ? 9 : 3;
        for (int k = 0; k < ribbons; k++) {
            float phase = k * 6.2831855f / ribbons;
            float prevX = 0f;
            float prevY = 0f;
            float prevZ = 0f;
            // Nineteen points per ribbon give 18 segments; the first point only seeds prev, so the
            // zero start values are never drawn.
            int steps = 18;
            for (int i = 0; i <= steps; i++) {
                float t = i / (float) steps;
                float y = 0.10f + t * (whirlwind ? 3.2f : 3.1f);
                // The whirlwind widens linearly from radius 0.45 at the bottom to 1.25 at the top;
                // the calm ribbon stays near 1.15.
                float r = whirlwind ? 0.45f + t * 0.8f : 1.15f + 0.15f * Mth.m_14031_(t * 6f + time * 0.2f);
                float a = whirlwind ? phase + time * 0.7f + t * 4f : phase + time * 0.22f + t * 3.2f;
                float x = Mth.m_14089_(a) * r;
                float z = Mth.m_14031_(a) * r;
                if (i > 0) {
                    float fade = Mth.m_14031_(t * 3.1415927f) * (whirlwind ? 0.75f : 0.32f);
                    // Half the ribbon's vertical thickness, so a whirlwind band is 0.6 tall.
                    float h = whirlwind ? 0.30f : 0.08f;
                    float red = whirlwind ? 0.90f : 0.85f;
                    float green = whirlwind ? 0.93f : 0.95f;
                    float blue = whirlwind ? 0.97f : 1f;
                    // segment quad, written front and back
                    consumer.m_252986_(m, prevX, prevY - h, prevZ).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, x, y - h, z).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, x, y + h, z).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, prevX, prevY + h, prevZ).m_85950_(red, green, blue, fade).m_5752_();
                    // Same corners in reverse order, flipping the winding so the back face is
                    // drawn too.
                    consumer.m_252986_(m, prevX, prevY + h, prevZ).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, x, y + h, z).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, x, y - h, z).m_85950_(red, green, blue, fade).m_5752_();
                    consumer.m_252986_(m, prevX, prevY - h, prevZ).m_85950_(red, green, blue, fade).m_5752_();
                }
                prevX = x;
                prevY = y;
                prevZ = z;
            }
        }
    }

    /** Transforms a point in model pixels through the given matrix. */
    private static Vec3 at(Matrix4f m, float x, float y, float z) {
        // Divides by 16 to turn model pixels into model units before the matrix applies.
        Vector3f v = m.transformPosition(x / 16f, y / 16f, z / 16f, new Vector3f());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Batched flame tongue quads, flushed into a core buffer and a two-sided glow buffer. */
    static final class Flames {
        /** Per quad: four corners (xyz), root and tip colour packed as float bits, root and tip alpha. */
        private final List<float[]> core = new ArrayList<>();
        /**
         * Same layout as core, but flushed with both faces.
         */
        private final List<float[]> glow = new ArrayList<>();
        /**
         * Horizontal sideways axis for all tongues, taken from the camera when the Flames object
         * is built.
         */
        private final Vec3 left;

        /** Tongue silhouette: (half-width, height) as fractions of the tongue's width and height. */
        private static final double[][] TONGUE = {{0, 0}, {0.36, 0.05}, {0.5, 0.24}, {0.4, 0.52}, {0.17, 0.8}, {0, 1}};

        Flames() {
            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            Vector3f l = camera.m_252775_();
            Vec3 flat = new Vec3(l.x(), 0, l.z());
            // Dropping the vertical part keeps tongues upright; if the flattened vector is near
            // zero length, the X axis stands in so normalising never divides by nothing.
            this.left = flat.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : flat.m_82541_();
        }

        /** One layered flame tongue rising from the given base point. */
        void flame(Vec3 base, double height, double width, float time, float phase, float alpha) {
            // Tongues with negligible height or alpha add no quads.
            if (height <= 0.01 || alpha <= 0.01f) return;
            double h = height * (0.84 + 0.16 * Mth.m_14031_(time * 1.3f + phase * 2.1f));
            double sway = Mth.m_14031_(time * 0.7f + phase) * 0.28 * width;
            // The three core layers shrink in height and width and grow more opaque, so the paler
            // inner shapes sit inside the outer ones.
            tongue(core, base, h, width, sway, 0xE8420E, 0xC8200A, 0.62f * alpha);           // deep orange-red body
            tongue(core, base, h * 0.78, width * 0.68, sway * 0.8, 0xFF8A1C, 0xF06010, 0.85f * alpha); // hot orange layer
            tongue(core, base, h * 0.46, width * 0.36, sway * 0.5, 0xFFF4B8, 0xFFD060, 0.92f * alpha); // pale yellow core
            // The heat wash is larger than the body and very faint, and goes to the two-sided glow
            // list.
            tongue(glow, base, h * 1.15, width * 1.5, sway, 0xFF6A12, 0xD8300C, 0.12f * alpha);       // faint heat wash
        }

        private void tongue(List<float[]> into, Vec3 base, double h, double w, double sway,
                            int rootColor, int tipColor, float alpha) {
            for (int i = 0; i + 1 < TONGUE.length; i++) {
                double[] a = TONGUE[i];
                double[] b = TONGUE[i + 1];
                // Sway scales with the square of the height fraction, so the root stays fixed and
                // the tip leans most: at half height the shift is a quarter of sway.
                Vec3 la = base.m_82520_(0, a[1] * h, 0).m_82549_(left.m_82490_(a[0] * w + sway * a[1] * a[1]));
                Vec3 ra = base.m_82520_(0, a[1] * h, 0).m_82549_(left.m_82490_(-a[0] * w + sway * a[1] * a[1]));
                Vec3 lb = base.m_82520_(0, b[1] * h, 0).m_82549_(left.m_82490_(b[0] * w + sway * b[1] * b[1]));
                Vec3 rb = base.m_82520_(0, b[1] * h, 0).m_82549_(left.m_82490_(-b[0] * w + sway * b[1] * b[1]));
                float aa = alpha * (float) (1 - a[1] * a[1] * 0.85);
                // Alpha falls with height, to 0.77 of the base at fraction 0.52, and the tip row
                // is forced to 0 so each tongue ends transparent.
                float ab = b[1] >= 1 ? 0f : alpha * (float) (1 - b[1] * b[1] * 0.85);
                // Corners go la, ra, rb, lb, so write can take corners 0 and 1 as the root row and
                // 2 and 3 as the tip row.
                into.add(new float[]{
                        (float) la.f_82479_, (float) la.f_82480_, (float) la.f_82481_,
                        (float) ra.f_82479_, (float) ra.f_82480_, (float) ra.f_82481_,
                        (float) rb.f_82479_, (float) rb.f_82480_, (float) rb.f_82481_,
                        (float) lb.f_82479_, (float) lb.f_82480_, (float) lb.f_82481_,
                        mixF(rootColor, tipColor, (float) a[1]),
                        mixF(rootColor, tipColor, (float) b[1]),
                        aa, ab});
            }
        }

        /** Blends two RGB colours and packs the result into float bits. */
        private static float mixF(int a, int b, float t) {
            float s = Mth.m_14036_(t, 0f, 1f);
            int r = (int) Mth.m_14179_(s, a >> 16 & 0xff, b >> 16 & 0xff);
            int g = (int) Mth.m_14179_(s, a >> 8 & 0xff, b >> 8 & 0xff);
            int bl = (int) Mth.m_14179_(s, a & 0xff, b & 0xff);
            // The packed 24-bit colour rides in the float array as raw bits; write reads it back
            // with floatToRawIntBits, so no arithmetic may touch these slots.
            return Float.intBitsToFloat(r << 16 | g << 8 | bl);
        }

        /**
         * Lists are cleared after writing, so a reused Flames object never draws a quad twice.
         */
        void flush(MultiBufferSource buffers, Matrix4f matrix) {
            if (!core.isEmpty()) { // core tongues, one face
                VertexConsumer consumer = buffers.m_6299_(RenderType.m_269166_());
                // Core quads are written in one winding only.
                core.forEach(q -> write(consumer, matrix, q, false));
            }
            if (!glow.isEmpty()) { // heat wash, both faces
                VertexConsumer consumer = buffers.m_6299_(RenderType.m_110502_());
                glow.forEach(q -> {
                    write(consumer, matrix, q, false);
                    write(consumer, matrix, q, true);
                });
            }
            core.clear();
            glow.clear();
        }

        private static void write(VertexConsumer consumer, Matrix4f matrix, float[] q, boolean reversed) {
            int ca = Float.floatToRawIntBits(q[12]);
            int cb = Float.floatToRawIntBits(q[13]);
            // The reversed order flips the winding, giving the back face of the same quad.
            int[] order = reversed ? new int[]{3, 2, 1, 0} : new int[]{0, 1, 2, 3};
            for (int k : order) {
                int c = k < 2 ? ca : cb;
                float a = k < 2 ? q[14] : q[15];
                consumer.m_252986_(matrix, q[k * 3], q[k * 3 + 1], q[k * 3 + 2])
                        .m_85950_((c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f, a).m_5752_();
            }
        }
    }

    private static class GlowLayer extends RenderLayer<YinTigerEntity, EbonFlowModel> {
        GlowLayer(RenderLayerParent<YinTigerEntity, EbonFlowModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, YinTigerEntity tiger,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Neither the shell nor any glow is drawn when f_20919_ is positive or m_20145_ is
            // true.
            if (tiger.f_20919_ > 0 || tiger.m_20145_()) return;
            EbonFlowModel model = m_117386_();
            if (EbonFlowRenderer.gusting(tiger, partialTick)) {
                // translucent pale shell over the body, fading out as the gust ends
                float age = tiger.actionAge(partialTick);
                // Alpha stays near 0.30 until age 7, then fades to zero at age 9: at age 8 the
                // fade factor is 0.5.
                float alpha = 0.30f * (0.85f + 0.15f * Mth.m_14031_(age * 0.9f))
                        * Mth.m_14036_((9f - age) / 2f, 0f, 1f);
                poseStack.m_85836_();
                // The push and pop keep this stretch from reaching later passes.
                poseStack.m_85841_(1f, 1f, 1.3f); // stretch the shell lengthwise
                model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(TEXTURE)),
                        light, OverlayTexture.f_118083_, 0.8f, 0.90f, 1.0f, alpha);
                model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(WHITE)),
                        light, OverlayTexture.f_118083_, 0.9f, 0.96f, 1.0f, alpha * 0.5f);
                poseStack.m_85849_();
                // Returning here hides the eyes, blade glow and flash for the whole gust window.
                return;
            }
            // Eyes are drawn on every non-gust frame with the fixed light value 0xF00000 instead
            // of the world light passed in.
            model.m_7695_(poseStack, buffers.m_6299_(EYES), 0xF00000, OverlayTexture.f_118083_,
                    0.8f, 0.8f, 0.8f, 1f);
            float glow = EbonFlowRenderer.bladeGlow(tiger, partialTick);
            if (glow > 0.01f) {
                // The glow is passed as the RGB tint with alpha 1, so blade brightness scales with
                // glow.
                model.m_7695_(poseStack, buffers.m_6299_(BLADE), 0xF00000, OverlayTexture.f_118083_,
                        glow, glow, glow, 1f);
            }
            float flash = EbonFlowRenderer.flash(tiger, partialTick);
            if (flash > 0.01f) {
                // white flash over the sword, positioned through the arm chain
                poseStack.m_85836_();
                // Applying each parent part's transform in order, from the root down to the right
                // hand, places the sword where it sits in the full model, so only the sword is
                // redrawn for the flash.
                model.m_142109_().m_104299_(poseStack);
                model.whole.m_104299_(poseStack);
                model.body.m_104299_(poseStack);
                model.chest.m_104299_(poseStack);
                model.rightArm.m_104299_(poseStack);
                model.rightForearm.m_104299_(poseStack);
                model.rightHand.m_104299_(poseStack);
                model.sword.m_104306_(poseStack, buffers.m_6299_(RenderType.m_234338_(WHITE)),
                        0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.85f * flash);
                poseStack.m_85849_();
            }
        }
    }
}

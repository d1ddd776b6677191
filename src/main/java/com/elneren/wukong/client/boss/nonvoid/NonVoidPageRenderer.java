/*
 * Draws each page entity as two quads: a glow turned toward the camera, then a paper sheet pointed
 * along the page's last movement and tumbled on top of that. Both go through quad(), which emits a
 * front and a back face. The glow sits in its own nested pose level, opened by m_85836_ and closed
 * by m_85849_, so its camera rotation and 0.9 scale are gone before the paper's rotations start.
 * The outer level holds the shared 0.15 lift.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidPageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A flying page: a tumbling sheet of paper with a camera-facing glow behind it. */
public class NonVoidPageRenderer extends EntityRenderer<NonVoidPageEntity> {
    static final ResourceLocation PAGE = NonVoidRenderer.tex("page");
    static final ResourceLocation ORB = NonVoidRenderer.tex("orb");
    static final RenderType PAPER = RenderType.m_110473_(PAGE);
    static final RenderType GLOW = RenderType.m_110488_(ORB);

    public NonVoidPageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(NonVoidPageEntity page, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float time = page.f_19797_ + partialTick;
        // Motion is the change in position since the coordinates stored for the previous tick; a
        // page that has not moved gives zero.
        Vec3 motion = new Vec3(page.m_20185_() - page.f_19854_, page.m_20186_() - page.f_19855_,
                page.m_20189_() - page.f_19856_);

        // Raised slightly above the entity position.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.15F, 0.0F);

        // Camera-facing glow.
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_85841_(0.9F, 0.9F, 0.9F);
        // A half size of 0.5 gives a 1 × 1 quad, which is 0.9 × 0.9 after scaling. quad()
        // truncates the 0.45 channels to 114.
        quad(buffers.m_6299_(GLOW), poseStack, 0.5F, 0.5F, 0.45F, 0.45F, 0.4F, 1F);
        poseStack.m_85849_();

        // Face along the direction of travel.
        if (motion.m_82556_() > 1.0E-5D) {
            Vec3 d = motion.m_82541_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float)(Mth.m_14136_(d.f_82479_, d.f_82481_) * 57.2957763671875)));
            poseStack.m_252781_(Axis.f_252529_.m_252977_((float)(-Mth.m_14136_(d.f_82480_,
                    Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875)));
        }
        // Tumbling end over end, tilting as it turns.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 37F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(time * 0.9F) * 35F));

        // Half sizes 0.22 × 0.3 make a 0.44 × 0.6 sheet, smaller than the glow behind it.
        quad(buffers.m_6299_(PAPER), poseStack, 0.22F, 0.3F, 1F, 1F, 1F, 1F);
        poseStack.m_85849_();
        // super runs after the outer level closes, so it gets the pose stack as it was passed in.
        super.m_7392_(page, yaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Double-sided, fullbright quad of half-size hw × hh in the current pose, tinted with the
     * given colour. Halo and paper share this.
     */
    static void quad(VertexConsumer consumer, PoseStack poseStack, float hw, float hh,
                     float r, float g, float b, float a) {
        // The pose matrix places the corners, and the normal matrix turns the fixed +z normal.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // Casting truncates, so a channel of 1 gives 255 and 0.45 gives 114.
        int ri = (int) (r * 255), gi = (int) (g * 255), bi = (int) (b * 255), ai = (int) (a * 255);
        vertex(consumer, m, n, -hw, -hh, 0, 1, ri, gi, bi, ai);
        vertex(consumer, m, n, hw, -hh, 1, 1, ri, gi, bi, ai);
        vertex(consumer, m, n, hw, hh, 1, 0, ri, gi, bi, ai);
        vertex(consumer, m, n, -hw, hh, 0, 0, ri, gi, bi, ai);
        // And the same quad, seen from behind.
        vertex(consumer, m, n, -hw, hh, 0, 0, ri, gi, bi, ai);
        vertex(consumer, m, n, hw, hh, 1, 0, ri, gi, bi, ai);
        vertex(consumer, m, n, hw, -hh, 1, 1, ri, gi, bi, ai);
        vertex(consumer, m, n, -hw, -hh, 0, 1, ri, gi, bi, ai);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, Matrix3f n,
                               float x, float y, float u, float v, int r, int g, int b, int a) {
        // Each vertex gets the packed light 0xF000F0 for the fullbright look, and both faces get
        // the same +z normal.
        consumer.m_252986_(m, x, y, 0)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(n, 0, 0, 1)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(NonVoidPageEntity page) {
        return PAGE;
    }
}

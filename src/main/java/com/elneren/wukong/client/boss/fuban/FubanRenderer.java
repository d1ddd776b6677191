package com.elneren.wukong.client.boss.fuban;

import com.elneren.wukong.boss.fuban.FubanEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the Fuban Monster with {@link FubanModel}, sinking the whole mob
 * below the floor as its action or death demands, and drawing the treasure
 * while it is on offer.
 */
public class FubanRenderer extends MobRenderer<FubanEntity, FubanModel> {
    /**
     * "Under nine blocks" is reached only by the death sink. The 8.9 cut-offs below stop drawing
     * just before that end.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/fuban/fuban.png");
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong",
                    "textures/entity/fuban/fuban_glow.png"));
    public static final float SCALE = 2.0F;

    /** Shadow radius while the Monster stands on the ground. */
    private static final float SHADOW = 3.4F;

    public FubanRenderer(EntityRendererProvider.Context context) {
        super(context, new FubanModel(context.m_174023_(
                FubanModel.LAYER)), SHADOW);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(FubanEntity fuban) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(FubanEntity fuban, PoseStack pose, float v) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    /**
     * How far beneath the ground the Monster's feet are at {@code partial},
     * in blocks: while dying it sinks to nine blocks, otherwise the action
     * decides.
     */
    static float depth(FubanEntity fuban, float partial) {
        // Sinking starts 6 ticks into f_20919_ and spans 42 ticks. At f_20919_ 27, (27 - 6) / 42 =
        // 0.5, which gives 4.5 blocks.
        if (fuban.f_20919_ > 0) {
            return 9.0F * Mth.m_14036_(
                    (fuban.f_20919_ + partial - 6.0F) / 42.0F,
                    0.0F, 1.0F);
        }
        return FubanEntity.depth(fuban.getAction(), fuban.actionAge(partial));
    }

    @Override
    public boolean m_5523_(FubanEntity fuban, Frustum frustum, double camX,
            double camY, double camZ) {
        // Checks the depth at the start of the tick (partial 0) with the same 8.9 cut-off as
        // m_7392_. Keep the two equal.
        return depth(fuban, 0.0F) < 8.9F && super.m_5523_(fuban, frustum,
                camX, camY, camZ);
    }

    @Override
    public void m_7392_(FubanEntity fuban, float yaw, float partial,
            PoseStack pose, MultiBufferSource buffers, int light) {
        // At 1.5 blocks buried the shadow is 3.4 × 0.5 = 1.7. From 3 blocks on it is 0.
        float buried = depth(fuban, partial);
        if (buried >= 8.9F) return;
        // The shadow shrinks away over the first three blocks of sinking.
        f_114477_ = SHADOW
                * Math.max(0.0F, 1.0F - buried / 3.0F);
        // Push before the drop and pop only after the treasure. That way the treasure sinks with
        // the body and the shift does not reach later renders.
        pose.m_85836_();
        pose.m_85837_(0.0, -buried, 0.0);
        super.m_7392_(fuban, yaw, partial, pose, buffers, light);
        // The treasure shows during action 20 until it has been taken.
        if (fuban.getAction() == 20
                && !fuban.treasureTaken()) {
            treasure(fuban, partial, pose, buffers);
        }
        pose.m_85849_();
    }

    @Override
    protected float m_6441_(FubanEntity fuban) {
        return 0.0F;
    }

    /**
     * The treasure at the buddha's brow: a warm gold orb, a bright core, a
     * halo and a ring of spinning gold rays, all facing the camera.
     */
    private void treasure(FubanEntity fuban, float partial, PoseStack pose,
            MultiBufferSource buffers) {
        // pointOn gives a point in model units. The steps below rebuild the mob's model transform
        // around it.
        Vector3f chest = ((FubanModel) f_115290_).pointOn("buddha", 0.0F,
                -17.0F, 12.5F);
        float yaw = Mth.m_14189_(partial, fuban.f_20884_, fuban.f_20883_);
        pose.m_85836_();
        // The order matters: body turn, flip, SCALE, then the -1.501 shift. In that order the
        // point lands where the scaled model draws it.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_85841_(SCALE, SCALE, SCALE);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        pose.m_252880_(chest.x, chest.y, chest.z);
        // This turn comes after every move, so the orb faces the viewer in place instead of
        // swinging around the mob.
        pose.m_252781_(f_114476_.m_253208_());
        float t = fuban.f_19797_ + partial;
        // One pulse scales every radius and ray length alike, so orb, halo and rays swell
        // together.
        float pulse = 0.8F + 0.2F * Mth.m_14031_(t * 0.35F);
        // Captured before the spin below, so the discs stay still and only the rays turn.
        Matrix4f pm = pose.m_85850_().m_252922_();
        VertexConsumer core = buffers.m_6299_(RenderType.m_269166_());
        // The large orb is drawn first, then the smaller, brighter core over it.
        disc(pm, core, 0.55F * pulse, 1.0F, 0.72F, 0.18F, 0.95F);
        disc(pm, core, 0.28F * pulse, 1.0F, 0.95F, 0.7F, 1.0F);
        // Warm halo.
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        disc(pm, glow, 1.3F * pulse, 1.0F, 0.6F, 0.1F, 0.6F);
        // Spinning gold rays, long and short in turn.
        pose.m_252781_(Axis.f_252403_.m_252977_(t * 2.0F));
        Matrix4f rays = pose.m_85850_().m_252922_();
        int points = 6;
        for (int i = 0; i < points; i++) {
            // Six rays, 60 degrees apart. Even indices get the long 1.7 and odd ones the short
            // 1.1.
            float angle = i * (float) (Math.PI * 2) / points;
            float length = (i % 2 == 0 ? 1.7F : 1.1F) * pulse;
            ray(rays, glow, angle, length, 1.0F, 0.7F, 0.2F, 0.7F);
        }
        pose.m_85849_();
    }

    /** A triangle-fan disc facing local +Z. */
    private static void disc(Matrix4f pm, VertexConsumer buffer, float radius,
            float r, float g, float b, float a) {
        // Sixteen slices of 22.5 degrees each.
        int n = 16;
        for (int i = 0; i < n; i++) {
            float a0 = i * (float) (Math.PI * 2) / n;
            float a1 = (i + 1) * (float) (Math.PI * 2) / n;
            // Each slice goes out as four vertices: centre, rim, rim, centre. That makes a quad
            // with two corners at the centre. Rim alpha 0 fades the disc toward its edge.
            buffer.m_252986_(pm, 0.0F, 0.0F, 0.0F)
                    .m_85950_(r, g, b, a).m_5752_();
            buffer.m_252986_(pm, Mth.m_14089_(a0) * radius,
                    Mth.m_14031_(a0) * radius, 0.0F).m_85950_(r, g, b, 0.0F)
                    .m_5752_();
            buffer.m_252986_(pm, Mth.m_14089_(a1) * radius,
                    Mth.m_14031_(a1) * radius, 0.0F).m_85950_(r, g, b, 0.0F)
                    .m_5752_();
            buffer.m_252986_(pm, 0.0F, 0.0F, 0.0F)
                    .m_85950_(r, g, b, a).m_5752_();
        }
    }

    /** A quad spike from the orb to {@code length} along {@code angle}. */
    private static void ray(Matrix4f pm, VertexConsumer buffer, float angle,
            float length, float r, float g, float b, float a) {
        float cx = Mth.m_14089_(angle);
        float cy = Mth.m_14031_(angle);
        float width = 0.07F;
        float tipAlpha = 0.0F;
        // The base corners sit 0.07 to either side along (-cy, cx), at right angles to the ray.
        // The two tip corners coincide, so the quad draws as a triangle fading to alpha 0.
        buffer.m_252986_(pm, -cy * width, cx * width, 0.0F)
                .m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pm, cx * length, cy * length, 0.0F)
                .m_85950_(r, g, b, tipAlpha).m_5752_();
        buffer.m_252986_(pm, cx * length, cy * length, 0.0F)
                .m_85950_(r, g, b, tipAlpha).m_5752_();
        buffer.m_252986_(pm, cy * width, -cx * width, 0.0F)
                .m_85950_(r, g, b, a).m_5752_();
    }

    /** The pulsing glow texture over the model. */
    private static class GlowLayer extends RenderLayer<FubanEntity, FubanModel> {
        GlowLayer(RenderLayerParent<FubanEntity, FubanModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                int light, FubanEntity fuban, float limbSwing, float limbSwingAmount,
                float partial, float ageInTicks, float netHeadYaw, float headPitch) {
            // Fierce actions glow brighter and pulse faster.
            int action = fuban.getAction();
            boolean dangerous = action == 1
                    || action == 21
                    || action == 17
                    || action == 19
                    || action == 16;
            // Dangerous actions use base 0.85 and pulse rate 0.5, the others base 0.6 and rate
            // 0.12. Both swing by up to 0.15.
            float glow = (dangerous ? 0.85F : 0.6F)
                    + 0.15F * Mth.m_14031_(ageInTicks * (dangerous ? 0.5F : 0.12F));
            // Action 20 replaces the pulsing value outright.
            if (action == 20) {
                // Dimmed while the treasure action plays.
                glow = 0.3F;
            }
            // Fades out over the first 30 ticks of dying.
            if (fuban.f_20919_ > 0) {
                // This comes after the action 20 override, so either value fades. At f_20919_ 15
                // the glow is halved, and from 30 on it is 0.
                glow *= Math.max(0.0F, 1.0F - fuban.f_20919_
                        / 30.0F);
            }
            ((FubanModel) m_117386_()).m_7695_(pose,
                    buffers.m_6299_(GLOW), 0xF00000, OverlayTexture.f_118083_,
                    glow, glow, glow, 1.0F);
        }
    }
}

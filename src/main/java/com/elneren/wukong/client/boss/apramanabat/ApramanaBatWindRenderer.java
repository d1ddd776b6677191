/*
 * Draws a wind projectile as crescent arcs oriented by the entity's facing, twice: an opaque glow
 * pass, then a fainter, thinner translucent pass. A basis of right, up and back vectors is built
 * from pitch and yaw. The arcs are laid out by style and fade in and out with the entity's tick
 * age.
 */
package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatWindEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Wind entities drawn as crescent arcs in a glow pass and a translucent pass.
 *  Style 0: two crossed crescents. Other styles: a spinning funnel of crescents
 *  with a counter-rotating inner arc. */
public class ApramanaBatWindRenderer extends EntityRenderer<ApramanaBatWindEntity> {

    public ApramanaBatWindRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(ApramanaBatWindEntity entity, float yaw, float partialTick,
                      PoseStack pose, MultiBufferSource buffer, int light) {
        final float age = entity.f_19797_ + partialTick;
        // Fades in over the first 2 ticks.
        final float fadeIn = Mth.m_14036_(age / 2f, 0f, 1f);
        // Full until age 28 and zero at 34; at age 31 it is 0.5.
        final float fadeOut = Mth.m_14036_((34f - age) / 6f, 0f, 1f);
        final float alpha = fadeOut * fadeIn;
        if (alpha <= 0.01f) {
            return;
        }
        // The view vector from the entity's pitch and yaw.
        final Vec3 dir = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
        Vec3 right = dir.m_82537_(new Vec3(0D, 1D, 0D));
        // Crossing with world up gives nearly zero when the direction is almost vertical, so world
        // X is used as right instead.
        right = right.m_82556_() < 1.0E-4D ? new Vec3(1D, 0D, 0D) : right.m_82541_();
        // Crossing right with dir gives an up vector at right angles to both.
        final Vec3 up = right.m_82537_(dir).m_82541_();
        final Vec3 back = dir.m_82548_();
        // Half the entity height above its base, in coordinates relative to the entity.
        final Vec3 origin = new Vec3(0D, entity.m_20206_() * 0.5D, 0D);
        final Matrix4f mat = pose.m_85850_().m_252922_();

        for (int pass = 0; pass < 2; pass++) { // bright glow first, then translucent rim
            final boolean core = pass == 0;
            final VertexConsumer vc = buffer.m_6299_(core
                    ? RenderType.m_110502_() : RenderType.m_269166_());
            final int color = core ? 0x006FC8FF : 0x009AD6F4;
            // The rim pass uses 75% alpha and 55% width.
            float a = alpha * (core ? 1.0F : 0.75F);
            double w = core ? 1.0D : 0.55D;

            if (entity.style() == 0) {
                // Two crossed crescents around the centre.
                double radius = 1.8D;
                // The crescents sit at 45 and 135 degrees in the right/up plane. Each centre is
                // pulled back along its offset by 1.44, which is 0.8 times the radius. The two
                // angle arguments are mid minus 62 degrees and 124 degrees.
                for (double mid : new double[]{Math.toRadians(45D), Math.toRadians(135D)}) {
                    Vec3 offset = right.m_82490_(Math.cos(mid))
                            .m_82549_(up.m_82490_(Math.sin(mid)));
                    Vec3 centre = origin.m_82546_(offset.m_82490_(radius * 0.8D));
                    FrostArt.crescent(vc, mat, centre, right, up, back, mid - Math.toRadians(62D),
                            Math.toRadians(124D), radius, 0.6D * w, 0.9D, color, a);
                }
            } else {
                // Funnel: three crescents spinning around the centre.
                double speed = 0.55D;
                // Spins 0.55 radians per tick.
                double spin = age * speed;
                for (int i = 0; i < 3; i++) {
                    // Spaces the three crescents 120 degrees apart.
                    double angle = spin + i * (float) (Math.PI * 2D) / 3D;
                    FrostArt.crescent(vc, mat, origin, right, up, back, angle,
                            Math.toRadians(110D), 0.95D, 0.45D * w, 0.6D, color, a);
                }
                // Smaller counter-rotating inner crescent.
                FrostArt.crescent(vc, mat, origin, right, up, back, -spin * 1.3D,
                        Math.toRadians(140D), 0.38D, 0.20D * w, 0.3D, color, a * 0.8F);
            }
        }
        // Lets the base renderer add its usual extras, such as the name tag.
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(ApramanaBatWindEntity entity) {
        return TextureAtlas.f_118259_;
    }
}

/*
 * Draws a dart entirely from colored quads instead of a model. It is made of a three-segment spine
 * pointing along its motion, bands at the joints, a streak through the positions in entity.trail,
 * and a flickering glow disc at its point. frame supplies two axes at right angles to the
 * direction of travel, so each part is a crossed pair of quads that shows from any side. The
 * spine, joints and streak share the TINT buffer; the glow uses GLOW.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleDartEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders darts as a tapering segmented spine with a fading trail and a glowing tip. */
public class CommanderBeetleDartRenderer extends EntityRenderer<CommanderBeetleDartEntity> {
    private static final int SPINE = 0x2A2620;
    private static final int JOINT = 0xC9B98A;
    private static final int TIP = 0xB6F04A;
    private static final int STREAK = 0x7DBA2E;
    private static final int SEGMENTS = 3;
    private static final double LENGTH = 0.9D;

    public CommanderBeetleDartRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CommanderBeetleDartEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Vec3 velocity = entity.m_20184_();
        // If the velocity's squared length is under 1e-5, the direction falls back to the
        // difference between current and stored previous coordinates. If that is also too short,
        // nothing is drawn, not even by the base renderer.
        if (velocity.m_82556_() < 1.0E-5D) {
            velocity = new Vec3(entity.m_20185_() - entity.f_19790_,
                    entity.m_20186_() - entity.f_19791_, entity.m_20189_() - entity.f_19792_);
        }
        if (velocity.m_82556_() < 1.0E-5D) return;
        Vec3 forward = velocity.m_82541_();
        Vec3[] frame = frame(forward);
        Vec3 across = frame[0], along = frame[1];
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Oscillates between 0.6 and 1.0, so the tip's alpha of 0.8 × flicker ranges from 0.48 to
        // 0.8.
        float flicker = 0.8F + 0.2F * Mth.m_14031_((entity.f_19797_ + partialTick) * 1.7F);
        VertexConsumer tint = buffers.m_6299_(CommanderBeetleArt.TINT);
        // Segments are 0.3 apart, with a 0.02 gap, and each tapers by 0.016. Widths run
        // 0.070→0.054, 0.058→0.042 and 0.046→0, the last closing to the point, and the spine spans
        // -0.45 to 0.43 along forward.
        double spacing = LENGTH / SEGMENTS;
        for (int i = 0; i < SEGMENTS; i++) {
            Vec3 rear = forward.m_82490_(-LENGTH / 2.0D + i * spacing);
            Vec3 front = forward.m_82490_(-LENGTH / 2.0D + (i + 1) * spacing - 0.02D);
            double rearWidth = 0.070D - i * 0.012D;
            double frontWidth = i == SEGMENTS - 1 ? 0.0D : rearWidth - 0.016D;
            for (Vec3 side : new Vec3[]{across, along}) {
                quad(tint, pose, rear.m_82549_(side.m_82490_(rearWidth)),
                        rear.m_82546_(side.m_82490_(rearWidth)),
                        front.m_82546_(side.m_82490_(frontWidth)),
                        front.m_82549_(side.m_82490_(frontWidth)),
                        SPINE, 0.95F, 0.95F);
            }
            // Each band is 0.07 long and centered on a segment's rear, so it covers the 0.02 gap
            // after the previous segment. It is 0.015 wider than that rear.
            if (i > 0) {
                Vec3 lowerLeft = rear.m_82546_(forward.m_82490_(0.035D));
                Vec3 lowerRight = rear.m_82549_(forward.m_82490_(0.035D));
                for (Vec3 side : new Vec3[]{across, along}) {
                    Vec3 outside = side.m_82490_(rearWidth + 0.015D);
                    quad(tint, pose, lowerLeft.m_82549_(outside), lowerLeft.m_82546_(outside),
                            lowerRight.m_82546_(outside), lowerRight.m_82549_(outside),
                            JOINT, 0.95F, 0.95F);
                }
            }
        }

        double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
        double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
        double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
        Vec3 here = new Vec3(x, y, z);
        // The streak starts at the spine's tail. Trail points are world positions, shifted here to
        // be relative to the interpolated position the dart is drawn around.
        Vec3 previous = forward.m_82490_(-LENGTH / 2.0D);
        float alpha = 0.60F;
        int total = entity.trail.size() + 1;
        int index = 0;
        for (Vec3 old : entity.trail) {
            Vec3 current = old.m_82546_(here);
            // Points within 0.01 of the last kept one are skipped without advancing index, so the
            // taper counts only drawn steps.
            if (current.m_82557_(previous) < 1.0E-4D) continue;
            Vec3[] f = frame(previous.m_82546_(current).m_82541_());
            // Each step loses 12% of 0.070 in width, and alpha falls linearly toward 0 at index
            // total. For example, with four trail points total is 5, and the steps fade 0.60→0.48,
            // 0.48→0.36, 0.36→0.24 and 0.24→0.12.
            double w0 = 0.070D * (1.0D - index * 0.12D);
            double w1 = 0.070D * (1.0D - (index + 1) * 0.12D);
            for (Vec3 side : new Vec3[]{f[0], f[1]}) {
                quad(tint, pose, previous.m_82549_(side.m_82490_(w0)),
                        previous.m_82546_(side.m_82490_(w0)),
                        current.m_82546_(side.m_82490_(w1)),
                        current.m_82549_(side.m_82490_(w1)),
                        STREAK, alpha * (1.0F - (float) index / total),
                        alpha * (1.0F - (float) (index + 1) / total));
            }
            previous = current;
            index++;
        }

        VertexConsumer glow = buffers.m_6299_(CommanderBeetleArt.GLOW);
        Vec3 point = forward.m_82490_(LENGTH / 2.0D);
        CommanderBeetleArt.glow(pose, glow, vec(point), vec(across), vec(along),
                0.120F, TIP, 0.80F * flicker);
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Crosses forward with world up. When forward is within about 0.01 of vertical that product
     * nearly vanishes, so the x axis stands in. The second axis is across × forward, normalised.
     */
    private static Vec3[] frame(Vec3 forward) {
        Vec3 across = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (across.m_82556_() < 1.0E-4D) across = new Vec3(1.0D, 0.0D, 0.0D);
        across = across.m_82541_();
        return new Vec3[]{across, across.m_82537_(forward).m_82541_()};
    }

    private static Vector3f vec(Vec3 value) {
        return new Vector3f((float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_);
    }

    /**
     * a and b take alpha aa, and c and d take cc, so each quad fades from its first edge to its
     * second.
     */
    private static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c,
                             Vec3 d, int rgb, float aa, float cc) {
        CommanderBeetleArt.vertex(consumer, pose, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_, rgb, aa);
        CommanderBeetleArt.vertex(consumer, pose, (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_, rgb, aa);
        CommanderBeetleArt.vertex(consumer, pose, (float) c.f_82479_, (float) c.f_82480_, (float) c.f_82481_, rgb, cc);
        CommanderBeetleArt.vertex(consumer, pose, (float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_, rgb, cc);
    }

    @Override
    public ResourceLocation m_5478_(CommanderBeetleDartEntity entity) {
        return CommanderBeetleRenderer.TEXTURE;
    }
}

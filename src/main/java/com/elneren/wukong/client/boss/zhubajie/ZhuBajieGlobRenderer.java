/*
 * Draws the boss's thrown glob in one of two looks. When the glob reports mud, a tar lump is drawn
 * under a pushed, lifted pose and then a dark tail is added. Otherwise two camera-facing glow
 * quads go into one glow buffer: a pulsing green halo and a brighter core. A green tail is then
 * added to that same buffer. Both looks share tail(), which stretches a fading triangle behind the
 * motion vector at the 0.30 height also used for the glow centre and the lump.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieGlobEntity;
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

/**
 * The thrown glob: a flickering green glow with a trailing tail in flight,
 * or a dark tar lump once it has turned to mud.
 */
public class ZhuBajieGlobRenderer extends EntityRenderer<ZhuBajieGlobEntity> {

    private static final int GREEN = 0x4CD838;

    private static final int GREEN_CORE = 0xD8FFB8;

    public ZhuBajieGlobRenderer(EntityRendererProvider.Context ctx) {

        super(ctx);

    }

    @Override
    public ResourceLocation m_5478_(ZhuBajieGlobEntity entity) {

        return ZhuBajieArt.TAR;

    }

    @Override
    public void m_7392_(ZhuBajieGlobEntity glob, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int light) {

        // Time in ticks with the partial tick added, so the lump's time argument and the glow
        // pulse advance smoothly between ticks.
        float t = glob.f_19797_ + partialTick;
        Vec3 vel = glob.m_20184_();

        // Mud: draw a tar lump with a dark tail instead of the glow.
        if (glob.isMud()) {

            // The lift to 0.3 applies only to the lump. The pose is popped before tail() because
            // tail adds its own 0.30 height and would otherwise sit 0.6 up.
            pose.m_85836_();
            pose.m_252880_(0F, 0.3F, 0F);

            ZhuBajieArt.tarLump(pose.m_85850_(), buffer, 0.30F, 0.26F, 0.30F,

                    t * 3F, 1.0F, light, glob.m_19879_() * 0.37F);

            pose.m_85849_();

            // The mud tail goes to the tint buffer with alpha 0.6 and half-width 0.22, fainter and
            // thinner than the flying glob's 0.8 and 0.25.
            tail(pose, buffer.m_6299_(ZhuBajieArt.TINT), vel,
                    0x101012, 0.6F, 0.22F);
            return;

        }

        // Two axes spanning a plane that faces the camera; both glow quads are laid out in it
        // around the centre c.
        Vector3f[] frame = ZhuBajieArt.facingCamera(this.f_114476_.f_114358_.m_90590_(),

                this.f_114476_.f_114358_.m_90589_());

        Matrix4f m = pose.m_85850_().m_252922_();

        VertexConsumer add = buffer.m_6299_(ZhuBajieArt.GLOW);

        Vector3f c = new Vector3f(0F, 0.30F, 0F);

        // The halo's alpha factor is 0.85 moved by 0.15 times a time-driven term. The entity value
        // added to the time argument keeps separate globs from sharing the same timing.
        float pulse = 0.85F + 0.15F * Mth.m_14031_(t * 1.7F + glob.m_19879_());

        ZhuBajieArt.glow(m, add, c, frame[0], frame[1],

                0.60F, GREEN, 0.75F * pulse);

        // The core is drawn second, smaller (0.26 against 0.60) and at a fixed 0.95 alpha, on top
        // of the halo.
        ZhuBajieArt.glow(m, add, c, frame[0], frame[1],

                0.26F, GREEN_CORE, 0.95F);

        tail(pose, add, vel, GREEN, 0.8F, 0.25F);

    }

    /** A tail trailing opposite the velocity, fading out; skipped when nearly still. */
    private void tail(PoseStack pose, VertexConsumer add, Vec3 vel,
                      int color, float alpha, float width) {

        // A squared speed below 1e-4, that is a speed under 0.01, draws nothing.
        if (vel.m_82556_() < 1e-4) return;

        // Tail length is 3.5 times the speed, capped at 2.2: speed 0.4 gives 1.4 and speed 1 gives
        // 2.2. The negative scale points it backwards.
        Vec3 back = vel.m_82541_().m_82490_(-Math.min(2.2, vel.m_82553_() * 3.5));

        Vector3f look = this.f_114476_.f_114358_.m_253058_();

        // Crossing the tail with the camera's look direction gives a vector across the tail as
        // seen on screen. When the view runs straight along the tail this cross is near zero, so
        // the x axis stands in.
        Vec3 side = back.m_82537_(new Vec3(look.x(), look.y(), look.z()));

        if (side.m_82556_() < 1e-6) side = new Vec3(1, 0, 0);

        side = side.m_82541_().m_82490_(width);

        Matrix4f m = pose.m_85850_().m_252922_();

        float y = 0.30F;

        ZhuBajieArt.vertex(add, m, (float) side.f_82479_, (float) side.f_82480_ + y, (float) side.f_82481_, color, alpha);

        ZhuBajieArt.vertex(add, m, (float) -side.f_82479_, (float) -side.f_82480_ + y, (float) -side.f_82481_, color, alpha);

        // The tip is sent twice at alpha 0, so the four vertices form a quad that narrows to a
        // point and fades from base to tip.
        ZhuBajieArt.vertex(add, m, (float) back.f_82479_, (float) back.f_82480_ + y, (float) back.f_82481_, color, 0F);

        ZhuBajieArt.vertex(add, m, (float) back.f_82479_, (float) back.f_82480_ + y, (float) back.f_82481_, color, 0F);

    }

}

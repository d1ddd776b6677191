/*
 * Draws a golden staff entity whose look depends only on its age in ticks: a growing standing
 * staff with additive-style glow up to tick 100, a small needle flying from the ground toward the
 * owner's hand until tick 118, then nothing. Geometry comes from static path and size functions on
 * the entity, with positions taken relative to its interpolated feet. The staff model is drawn by
 * StaffArt and the glow bands by SwordArt into a custom quad render type. Before each glow buffer
 * is fetched, pending block-sheet batches are ended so the solid staff is drawn first.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.weapon.jingubang.WaterCurtainStaffEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class WaterCurtainStaffRenderer extends EntityRenderer<WaterCurtainStaffEntity> {

    /**
     * RGB colours passed to the glow streaks.
     */
    private static final int GOLD = 0xFFC23D;
    private static final int PALE_GOLD = 0xFFEDB0;
    private static final int WHITE_GOLD = 0xFFF8E0;

    /**
     * Multiplier from staff thickness to glow radius.
     */
    private static final double SHAFT = 0.125;

    public WaterCurtainStaffRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(WaterCurtainStaffEntity entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Fractional age so growth and motion stay smooth between ticks.
        float age = entity.f_19797_ + partialTicks;
        if (age >= 118.0F) {
            return;
        }
        Vec3 feet = entity.m_20318_(partialTicks);
        if (age < 100.0F) {
            drawStaff(entity, age, feet, poseStack, buffer);
        } else {
            drawNeedle(entity, age, feet, partialTicks, poseStack, buffer);
        }
    }

    /** Draws the standing staff and its glow. */
    private void drawStaff(WaterCurtainStaffEntity entity, float age, Vec3 feet,
                           PoseStack poseStack, MultiBufferSource buffer) {
        // All points below are relative to the feet, matching the pose stack origin; base and tip
        // sit half the length below and above the middle.
        double length = WaterCurtainStaffEntity.length(age);
        float thickness = WaterCurtainStaffEntity.thickness(age);
        Vec3 axis = WaterCurtainStaffEntity.middle(feet, age).m_82546_(feet);
        Vec3 base = axis.m_82492_(0, length / 2, 0);
        Vec3 tip = axis.m_82520_(0, length / 2, 0);

        StaffArt.staff(poseStack, buffer, entity.m_9236_(), entity.m_19879_(),
                base, tip, thickness);

        // Fades in linearly over the first 12 ticks (age 6 gives 0.5), then pulses between 0.7 and
        // 1.0 times that.
        float strength = Mth.m_14036_(age / 12.0F, 0.0F, 1.0F)
                * (0.85F + 0.15F * Mth.m_14031_(age * 0.35F));
        float radius = (float) (SHAFT * thickness);

        VertexConsumer glow = glow(buffer);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Glow along the part of the staff above the ground.
        Vec3 rise = new Vec3(0, Math.max(base.f_82480_, 0.0), 0);
        if (tip.f_82480_ > rise.f_82480_) {
            SwordArt.streak(pose, glow, rise, tip, radius * 4.2F, GOLD, 0.20F * strength, 0.10F * strength);
            SwordArt.streak(pose, glow, rise, tip, radius * 2.2F, PALE_GOLD, 0.30F * strength, 0.22F * strength);
            // Wide lower band, at most 6 blocks tall, starting at the same clamped point.
            SwordArt.streak(pose, glow, rise, rise.m_82520_(0, Math.min(6.0, tip.f_82480_ - rise.f_82480_), 0),
                    radius * 7.0F, GOLD, 0.22F * strength, 0);
        }

        // A thin rod of light straight up from the tip, fading as the staff shrinks.
        double rod = Mth.m_14008_((age - 40.0F + 4.0F) / 8.0F, 0.0, 1.0)
                * (1.0 - WaterCurtainStaffEntity.shrunk(age));
        if (rod > 0.0) {
            SwordArt.streak(pose, glow, tip, tip.m_82520_(0, 48, 0), radius * 2.0F,
                    PALE_GOLD, 0.35F * (float) rod, 0);
        }
    }

    /** Draws the small needle-sized staff moving along its path, with a trailing glow. */
    private void drawNeedle(WaterCurtainStaffEntity entity, float age, Vec3 feet, float partialTicks,
                            PoseStack poseStack, MultiBufferSource buffer) {
        Player owner = entity.owner();
        // Without an owner the needle aims 2.4 above the feet.
        Vec3 hand = owner != null ? WaterCurtainStaffEntity.hand(owner, partialTicks)
                                  : feet.m_82520_(0, 2.4, 0);
        Vec3 point = WaterCurtainStaffEntity.needle(feet, hand, age).m_82546_(feet);
        // The rear sample trails by 2.5 ticks but never before tick 100, so at age 100 rear equals
        // point and dir falls back to straight up.
        Vec3 rear = WaterCurtainStaffEntity.needle(feet, hand,
                Math.max(100.0F, age - 2.5F)).m_82546_(feet);
        Vec3 dir = point.m_82546_(rear);
        // A near-zero step (squared length below 1e-4) cannot be normalised, hence the upward
        // default.
        dir = dir.m_82556_() < 1.0e-4 ? new Vec3(0, 1, 0) : dir.m_82541_();

        double half = 0.275;
        // A 0.55-long staff segment centred on the current point and aligned with its motion.
        StaffArt.staff(poseStack, buffer, entity.m_9236_(), entity.m_19879_(),
                point.m_82546_(dir.m_82490_(half)), point.m_82549_(dir.m_82490_(half)), 0.7F);

        VertexConsumer glow = glow(buffer);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Trailing streak from the rear sample to the point, plus a bright 0.8-long core around
        // the point.
        SwordArt.streak(pose, glow, rear, point, 0.32F, GOLD, 0.0F, 0.75F);
        SwordArt.streak(pose, glow, point.m_82546_(dir.m_82490_(0.4)), point.m_82549_(dir.m_82490_(0.4)),
                0.6F, WHITE_GOLD, 0.6F, 0.6F);
    }

    /** Ends the pending block-sheet batches before handing out the glow buffer. */
    private static VertexConsumer glow(MultiBufferSource buffer) {
        // Only a BufferSource can end batches; any other source is used as is.
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            source.m_109912_(Sheets.m_110792_());
            source.m_109912_(Sheets.m_110790_());
        }
        return buffer.m_6299_(GlowType.GLOW);
    }

    @Override
    public boolean m_5523_(WaterCurtainStaffEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Drawn even off-screen, since the glow rod reaches 48 blocks above the tip, far past the
        // entity's own box.
        return true; // never culled
    }

    @Override
    public ResourceLocation m_5478_(WaterCurtainStaffEntity entity) {
        // The block atlas is returned; the visible geometry comes from StaffArt and the glow type,
        // not from this texture.
        return TextureAtlas.f_118259_;
    }

    /** Render type for the glow quads. */
    private static final class GlowType extends RenderType {

        /**
         * Quads with a 4096-byte buffer, no crumbling, and sorting enabled.
         */
        static final RenderType GLOW = m_173215_("wukong_water_curtain_glow",
                DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110661_(f_110110_)
                        .m_110691_(false));

        private GlowType(String name, VertexFormat format, VertexFormat.Mode mode, int size,
                         boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, size, crumbling, sort, setup, clear);
        }
    }
}

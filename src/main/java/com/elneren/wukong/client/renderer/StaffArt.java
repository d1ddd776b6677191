package com.elneren.wukong.client.renderer;

import com.elneren.wukong.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Shared staff rendering: the staff item model stretched between two points.
 */
final class StaffArt {

    /** Length of the staff item model along its Y axis. */
    private static final float MODEL_LENGTH = 3.0f;
    /**
     * One stack shared by every caller, created on first use.
     */
    private static ItemStack staff = ItemStack.f_41583_;

    /** The staff from {@code from} to {@code to} (both rendering-local); {@code thickness} 1.0 renders unscaled. */
    static void staff(PoseStack poseStack, MultiBufferSource buffer, Level level, int seedId, Vec3 from, Vec3 to, float thickness) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Also keeps the normalisation below from dividing by a near-zero length.
        if (length < 0.05) return;   // too short to draw
        if (staff.m_41619_()) staff = new ItemStack(ModItems.RUYI_JINGU_BANG.get());

        Vec3 dir = delta.m_82490_(1 / length);
        poseStack.m_85836_();
        poseStack.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
        // Point the model's +Y along the span.
        poseStack.m_252781_(new Quaternionf().rotationTo(0, 1, 0, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
        // Y is scaled to span / 3; a span of 2.6 gives about 0.87.
        poseStack.m_85841_(thickness, (float) length / MODEL_LENGTH, thickness);
        // Shift by half the model length so the staff starts at the first point.
        poseStack.m_252880_(0, 1.5f, 0);
        Minecraft.m_91087_().m_91291_().m_269128_(staff, ItemDisplayContext.NONE,
                0xF000F0, OverlayTexture.f_118083_, poseStack, buffer, level, seedId);
        poseStack.m_85849_();
    }

    private StaffArt() {}
}

package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.GiantRuyiEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the giant Ruyi staff rising from the ground, with its glow.
 */
public class GiantRuyiRenderer extends EntityRenderer<GiantRuyiEntity> {

    public GiantRuyiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GiantRuyiEntity staff, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float age = staff.f_19797_ + partialTick;
        // Nothing is drawn from 42 ticks on, whatever the entity's own lifetime.
        if (age >= 42.0F) {
            return;
        }
        // Staff body, raised by the entity's lift.
        double floor = staff.lift(age);
        Vec3 base = new Vec3(0, floor, 0);
        // The staff is 26 tall and 7 wide.
        Vec3 tip = base.m_82520_(0, 26, 0);
        StaffArt.staff(poseStack, buffers, staff.m_9236_(), staff.m_19879_(), base, tip, 7F);

        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        Vec3 emit = base.m_82520_(0, 0.4, 0);
        // Glow covers the lowest 45% of the 26-unit staff.
        Vec3 top = base.m_82520_(0, 11.700000000000001, 0);
        // Outer glow over the lower part of the staff.
        SwordArt.streak(m, glow, emit, top, 2.0F, 0xFF6A20, 0.16F, 0F);
        // Brief flash above the top in the first ticks.
        if (age < 6F) {
            SwordArt.streak(m, glow, tip, tip.m_82520_(0, 14, 0), 1.6F, 0xFFF0C8, 0.35F, 0F);
        }
        // Solid core over the lower part.
        VertexConsumer core = buffers.m_6299_(RenderType.m_269166_());
        SwordArt.streak(m, core, emit, top, 1.2F, 0xD81C0A, 0.75F, 0F);
        // A brighter inner section over the lowest 15% of the staff.
        SwordArt.streak(m, core, emit, base.m_82520_(0, 3.9, 0), 0.7F, 0xFF7A20, 0.8F, 0.2F);
    }

    @Override
    public ResourceLocation m_5478_(GiantRuyiEntity staff) {
        // Nothing here samples an entity texture; the block atlas location is returned.
        return TextureAtlas.f_118259_;
    }
}

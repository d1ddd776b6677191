package com.elneren.wukong.client.weapon.beast;

import com.elneren.wukong.weapon.beast.BeastStaves;
import com.elneren.wukong.weapon.beast.MountainAxeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the falling axe as a large copy of the mountain axe item, turned to the
 * entity's facing, dropping from above and sinking into the ground at the end.
 */
public class MountainAxeRenderer extends EntityRenderer<MountainAxeEntity> {

    public MountainAxeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(MountainAxeEntity axe, float yaw, float partial,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        var mc = Minecraft.m_91087_();

        // wind runs from 0 at the start of the fall to 1 on landing; squaring it makes the axe
        // start slow and speed up.
        float wind = axe.fallProgress(partial);
        float drop = wind * wind;                          // heavy-object drop curve
        float tick = axe.f_19797_ + partial;
        // Works out to (tick - 22) / 10: 0 up to tick 22, 0.5 at tick 27, fully sunk (1) from tick
        // 32 on.
        float buried = Mth.m_14036_((tick - 8.0F - 24.0F + 10.0F) / 10.0F, 0f, 1f);

        // fall 9 blocks from the sky, sink 2.5 once it hits the ground
        double dy = 9.0 * (1.0 - drop);

        // leans back at the start of the fall, straightens by the time it lands
        float chop = Mth.m_14179_(wind, 55f, 0f);

        float size = 2.5f;

        // Pushed here and popped before the super call, so the transforms never leak into the base
        // drawing.
        pose.m_85836_();
        // With size 2.5 the resting lift is 3.75 - 1.0 = 2.75; at wind 0.5 dy is 9 * 0.75 = 6.75.
        pose.m_85837_(0, dy + size * 1.5 - 1.0 - buried * 2.5, 0);
        // Negated so the item turns the same way as the entity's facing.
        pose.m_252781_(Axis.f_252436_.m_252977_(-axe.facing()));
        // flip the item upside down, plus the lean
        pose.m_252781_(Axis.f_252529_.m_252977_(180f + chop));
        // Scaled last, so the turns act around the item's own origin.
        pose.m_85841_(size, size, size);

        mc.m_91291_().m_269128_(new ItemStack(BeastStaves.MOUNTAIN_AXE_ITEM.get()),
                ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_,
                pose, buffer, axe.m_9236_(), axe.m_19879_());

        pose.m_85849_();
        super.m_7392_(axe, yaw, partial, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MountainAxeEntity entity) {
        // Block atlas; the model itself is drawn through the item renderer.
        return TextureAtlas.f_118259_;
    }
}

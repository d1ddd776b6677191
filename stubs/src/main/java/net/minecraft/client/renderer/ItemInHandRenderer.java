// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.ItemInHandRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;

public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;
    private float f_109302_;
    private float f_109303_;
    private float f_109304_;
    private float f_109305_;

    public ItemInHandRenderer(Minecraft minecraft, ItemRenderer itemRenderer) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
    }

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, int light) {
        if (stack.m_41619_()) return;
        itemRenderer.m_269491_(entity, stack, context, leftHand, poseStack, buffers, entity.m_9236_(), light, OverlayTexture.f_118083_,
                entity.m_19879_());
    }

    /** The equip heights move toward 1 while the held item stays, as each client tick does. */
    public void m_109311_() {
        f_109303_ = f_109302_;
        f_109305_ = f_109304_;
        // Never dips here, while Minecraft aims the main hand at its cubed attack strength and
        // either hand at 0 after an item switch.
        f_109302_ += Math.max(-0.4F, Math.min(0.4F, 1.0F - f_109302_));
        f_109304_ += Math.max(-0.4F, Math.min(0.4F, 1.0F - f_109304_));
    }

    /** First-person hands: RenderHandEvent per hand, then the held item unless cancelled or the extension draws it. */
    public void m_109314_(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        float swing = player.m_21324_(partialTick);
        float pitch = player.f_19860_ + (player.m_146909_() - player.f_19860_) * partialTick;
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            ItemStack stack = player.m_21120_(hand);
            float equip = 1.0F - (main ? f_109303_ + (f_109302_ - f_109303_) * partialTick : f_109305_ + (f_109304_ - f_109305_) * partialTick);
            float handSwing = hand == player.f_20912_ ? swing : 0.0F;
            if (MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, pitch, handSwing, equip, stack))) {
                continue;
            }
            // Empty hands draw nothing, where Minecraft draws the bare main arm.
            if (stack.m_41619_()) continue;
            HumanoidArm arm = main ? player.m_5737_() : player.m_5737_().m_20828_();
            poseStack.m_85836_();
            if (!IClientItemExtensions.of(stack).applyForgeHandTransform(poseStack, player, arm, stack, partialTick, equip, handSwing)) {
                // Only a fixed offset; Minecraft also moves the item by the swing and use
                // animations.
                poseStack.m_252880_((arm == HumanoidArm.RIGHT ? 1 : -1) * 0.56F, -0.52F + equip * -0.6F, -0.72F);
            }
            m_269530_(player, stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, arm == HumanoidArm.LEFT, poseStack, buffers, light);
            poseStack.m_85849_();
        }
        buffers.m_109911_();
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.player.PlayerRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim), 0.5F);
        // Only armor and held-item layers are added; Minecraft also adds arrow, cape, custom-head,
        // elytra, parrot, bee-stinger, spin-attack and deadmau5-ear layers.
        m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
        m_115326_(new PlayerItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public void m_7392_(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int light) {
        setModelProperties(player);
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack, buffers, light))) return;
        super.m_7392_(player, entityYaw, partialTick, poseStack, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, poseStack, buffers, light));
    }

    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        // Every part is made visible here, with no spectator head-only case and no per-player
        // toggles for hat, jacket, sleeves or trouser legs, unlike Minecraft.
        model.m_8009_(true);
        model.f_102817_ = player.m_6047_();
        // The main hand always sets the right arm pose, whatever the player's main arm, and using
        // an item gives no bow, crossbow, spyglass or similar pose, unlike Minecraft.
        model.f_102816_ = armPose(player, InteractionHand.MAIN_HAND);
        model.f_102815_ = armPose(player, InteractionHand.OFF_HAND);
    }

    private static HumanoidModel.ArmPose armPose(AbstractClientPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return HumanoidModel.ArmPose.EMPTY;
        HumanoidModel.ArmPose custom = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        return custom != null ? custom : HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) {
        return player.m_108560_();
    }

    /**
     * Only the scale is overridden here; Minecraft's player renderer also overrides the rotation
     * setup for elytra flight and swimming.
     */
    @Override
    protected void m_7546_(AbstractClientPlayer player, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }

    public void m_117770_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(poseStack, buffers, light, player, f_115290_.f_102811_, f_115290_.f_103375_);
    }

    public void m_117813_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player) {
        renderHand(poseStack, buffers, light, player, f_115290_.f_102812_, f_115290_.f_103374_);
    }

    private void renderHand(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm,
                            ModelPart sleeve) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        setModelProperties(player);
        model.f_102608_ = 0.0F;
        model.f_102817_ = false;
        model.f_102818_ = 0.0F;
        model.m_6973_(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        arm.f_104203_ = 0.0F;
        arm.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110452_(player.m_108560_())), light, OverlayTexture.f_118083_);
        sleeve.f_104203_ = 0.0F;
        sleeve.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light, OverlayTexture.f_118083_);
    }
}

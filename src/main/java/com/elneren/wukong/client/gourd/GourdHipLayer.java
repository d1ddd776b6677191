package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.elneren.wukong.gourd.Sips;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Carries a gourd on the hip: a small item model on the body that sways with
 * the walk. The local player shows the gourd counted by {@link Sips} unless it
 * is held in a hand; other players show the gourd synced through
 * {@link GourdClientData}, hidden while they hold any gourd.
 */
public class GourdHipLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** One display stack per gourd for every other player — the count never matters there. */
    private static final Map<Gourd, ItemStack> SHOWN = new EnumMap<>(Gourd.class);

    public GourdHipLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.m_20145_() || player.m_5803_()) {
            return;
        }
        ItemStack gourd;
        if (player == Minecraft.m_91087_().f_91074_) {
            // Local player: the counted gourd, unless it is in a hand.
            gourd = Sips.counted(player);
            // Compared by identity with both hand stacks: the same stack is never drawn in a hand
            // and on the hip at once.
            if (Gourd.of(gourd) == null || gourd == player.m_21205_() || gourd == player.m_21206_()) {
                return;
            }
        } else {
            Gourd carried = GourdClientData.carriedBy(player);
            // For other players only the synced type is known, so any gourd in either hand hides
            // the hip gourd.
            if (carried == null || Gourd.of(player.m_21205_()) != null || Gourd.of(player.m_21206_()) != null) {
                return;
            }
            // One count-1 stack per type is shared by every player and frame; never change it per
            // player.
            gourd = SHOWN.computeIfAbsent(carried, g -> new ItemStack(g.item()));
        }

        // Mirrors the sideways offset and yaw: +1 when the arm is RIGHT, otherwise -1.
        float side = player.m_5737_() == HumanoidArm.RIGHT ? 1f : -1f;
        poseStack.m_85836_();
        // Follow the body pose; the limb-swing rotation below sways it with the walk.
        this.m_117386_().f_102810_.m_104299_(poseStack);
        poseStack.m_252880_(side * 0.17f, 0.86f, -0.17f);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * 25f));
        // At full limb swing the gourd swings ±18° with the walk cycle; standing still it does not
        // sway.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(limbSwingAmount * 18f * Mth.m_14089_(limbSwing * 0.6662f)));
        // Shrinks the item model to 40% to fit the hip.
        poseStack.m_85841_(0.4f, 0.4f, 0.4f);
        Minecraft.m_91087_().m_91291_().m_269128_(gourd, ItemDisplayContext.NONE,
                light, OverlayTexture.f_118083_, poseStack, buffers, player.m_9236_(), player.m_19879_());
        // Matches the push above; every early return must stay before that push.
        poseStack.m_85849_();
    }
}

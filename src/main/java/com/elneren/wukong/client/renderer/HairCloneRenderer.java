/*
 * Renders a player-shaped clone whose skin, arm model and pose follow the player whose UUID the
 * entity returns from m_21805_, falling back to a default skin keyed on a UUID when no such player
 * is known. The render call picks the wide or slim model, sets its arm poses and crouch flag, and
 * hands off to the humanoid base renderer. The rotation hook adds a flip-then-settle animation
 * driven by the entity's leap value. Skin lookups go through the client's packet listener on every
 * call; nothing is cached.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.HairCloneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class HairCloneRenderer extends HumanoidMobRenderer<HairCloneEntity, PlayerModel<HairCloneEntity>> {

    /**
     * Field initialisers run after super(), so this captures the non-slim model passed to the
     * constructor before m_7392_ starts swapping f_115290_.
     */
    private final PlayerModel<HairCloneEntity> wideModel = this.f_115290_;
    private final PlayerModel<HairCloneEntity> slimModel;

    public HairCloneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.slimModel = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);
        // Adds an armour layer built from the two extra humanoid model layers.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)), ctx.m_266367_()));
    }

    @Override
    public boolean m_5523_(HairCloneEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Skipped entirely while the entity reports it is waiting; otherwise the base frustum test
        // decides.
        return !entity.isWaiting(Minecraft.m_91087_().m_91296_()) && super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void m_7392_(HairCloneEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The model field is shared, so it must be set on every frame before super renders; a slim
        // summoner's skin on the wide model would misalign the arms.
        this.f_115290_ = isSlim(entity) ? slimModel : wideModel;
        this.f_115290_.f_102816_ = entity.m_21205_().m_41619_() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        this.f_115290_.f_102815_ = entity.m_21206_().m_41619_() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        this.f_115290_.f_102817_ = entity.m_6047_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7523_(HairCloneEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
        // Leap values in (0,1) flip the body once around a pivot 0.8 above the origin (0.5 gives
        // -180 degrees); values in [1,2) lift a 0.25 drop back to zero; any other value leaves the
        // pose untouched.
        float leap = entity.leap(partialTicks);
        if (leap > 0.0F && leap < 1.0F) {
            poseStack.m_252880_(0.0F, 0.8F, 0.0F);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-360.0F * leap));
            poseStack.m_252880_(0.0F, -0.8F, 0.0F);
        } else if (leap >= 1.0F && leap < 2.0F) {
            // Example: leap 1.0 gives sink 0 and a -0.25 offset, 1.4 gives sink 0.5 and -0.125,
            // and from 1.8 the clamp holds sink at 1 so the offset is 0.
            float sink = (leap - 1.0F) * 10.0F / 8.0F;
            poseStack.m_252880_(0.0F, -0.25F * (1.0F - Mth.m_14036_(sink, 0.0F, 1.0F)), 0.0F);
        }
    }

    @Override
    protected void m_7546_(HairCloneEntity entity, PoseStack poseStack, float partialTicks) {
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }

    @Override
    public ResourceLocation m_5478_(HairCloneEntity entity) {
        PlayerInfo info = summonerInfo(entity);
        // Uses the summoner's own skin when the server has sent their player info, else a default
        // skin chosen from skinId.
        return info != null ? info.m_105337_() : DefaultPlayerSkin.m_118627_(skinId(entity));
    }

    private static boolean isSlim(HairCloneEntity entity) {
        PlayerInfo info = summonerInfo(entity);
        String model = info != null ? info.m_105336_() : DefaultPlayerSkin.m_118629_(skinId(entity));
        // Uses the same fallback as m_5478_, so the model shape matches whichever skin was picked.
        return "slim".equals(model);
    }

    private static UUID skinId(HairCloneEntity entity) {
        UUID owner = entity.m_21805_();
        // Entities without an owner still get a stable default skin from their own UUID.
        return owner != null ? owner : entity.m_20148_();
    }

    @Nullable
    private static PlayerInfo summonerInfo(HairCloneEntity entity) {
        UUID owner = entity.m_21805_();
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Returns null when there is no owner or no connection; the lookup itself may also yield
        // null for a player not in the list.
        return owner != null && connection != null ? connection.m_104949_(owner) : null;
    }
}

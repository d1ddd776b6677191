/*
 * Renders a decoy entity using its owner's player model and skin, falling back to values derived
 * from the owner id or the entity's own id. The wide or slim model is chosen per frame from the
 * owner's PlayerInfo. Mode 0 draws through the parent renderer with the Stance model's fixed pose.
 * Mode 1 takes a separate path, fallen, which tips the body over, tints it, fades it, and draws
 * the armor and hand layers itself. The shared model field f_115290_ is reassigned on every call,
 * so any code that reads it depends on m_7392_ having run first for the same entity.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.CloudDecoyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class CloudDecoyRenderer extends LivingEntityRenderer<CloudDecoyEntity, PlayerModel<CloudDecoyEntity>> {
   private final PlayerModel<CloudDecoyEntity> wide = (PlayerModel)super.f_115290_;
   private final PlayerModel<CloudDecoyEntity> slim;
   private final HumanoidModel<CloudDecoyEntity> innerArmor;
   private final HumanoidModel<CloudDecoyEntity> outerArmor;
   private final HumanoidArmorLayer<CloudDecoyEntity, PlayerModel<CloudDecoyEntity>, HumanoidModel<CloudDecoyEntity>> armorLayer;
   private final ItemInHandLayer<CloudDecoyEntity, PlayerModel<CloudDecoyEntity>> handLayer;

   public CloudDecoyRenderer(EntityRendererProvider.Context ctx) {
      super(ctx, new CloudDecoyRenderer.Stance(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5F);
      this.slim = new CloudDecoyRenderer.Stance(ctx.m_174023_(ModelLayers.f_171166_), true);
      this.innerArmor = new HumanoidModel(ctx.m_174023_(ModelLayers.f_171164_));
      this.outerArmor = new HumanoidModel(ctx.m_174023_(ModelLayers.f_171165_));
      // The armor and hand layers are kept in fields as well as registered, because fallen
      // bypasses the parent's layer loop and calls them directly.
      this.armorLayer = new HumanoidArmorLayer(this, this.innerArmor, this.outerArmor, ctx.m_266367_());
      this.handLayer = new ItemInHandLayer(this, ctx.m_234598_());
      this.m_115326_(this.armorLayer);
      this.m_115326_(this.handLayer);
   }

   @Nullable
   private static PlayerInfo info(CloudDecoyEntity entity) {
      UUID owner = entity.getOwnerId();
      // Returns null when the entity has no owner id or m_91403_ gives null; otherwise the lookup
      // is by owner id.
      return owner != null && Minecraft.m_91087_().m_91403_() != null ? Minecraft.m_91087_().m_91403_().m_104949_(owner) : null;
   }

   public void m_7392_(CloudDecoyEntity entity, float yaw, float partialTicks, PoseStack poses, MultiBufferSource bufferSource, int packedLight) {
      PlayerInfo info = info(entity);
      // With no owner, the entity's own id (m_20148_) is used instead, and m_5478_ applies the
      // same fallback, so the model choice and the skin texture agree.
      UUID owner = entity.getOwnerId() == null ? entity.m_20148_() : entity.getOwnerId();
      String model = info != null ? info.m_105336_() : DefaultPlayerSkin.m_118629_(owner);
      // Reassigned on every frame because one renderer serves every decoy, and owners may differ
      // in model type. Any string other than "slim" selects the wide model.
      this.f_115290_ = "slim".equals(model) ? this.slim : this.wide;
      if (entity.getMode() == 1) {
         this.fallen(entity, partialTicks, poses, bufferSource, packedLight);
      } else {
         super.m_7392_(entity, yaw, partialTicks, poses, bufferSource, packedLight);
      }
   }

   // Draws the toppling decoy, tinting it pale and fading it out over time.
   private void fallen(CloudDecoyEntity entity, float partialTicks, PoseStack poses, MultiBufferSource bufferSource, int packedLight) {
      float age = (float)entity.f_19797_ + partialTicks;
      float phase = Mth.m_14036_((age - 5.0F) / 11.0F, 0.0F, 1.0F);
      float fade = Mth.m_14036_((age - 14.0F) / 12.0F, 0.0F, 1.0F);
      float alpha = 1.0F - 0.85F * fade;
      float r = 1.0F;
      float g = 1.0F - 0.08F * phase;
      float b = 1.0F - 0.36F * phase;
      int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(phase * 0.9F), OverlayTexture.m_118096_(false));
      float yaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
      float heading = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_) - yaw;
      // The flags are reset and the model is set up with zero limb swing, so the fallen body does
      // not keep the walk or attack state of an earlier frame. Stance only applies its pose in
      // mode 0, so here the parent's pose applies.
      this.f_115290_.f_102608_ = 0.0F;
      this.f_115290_.f_102609_ = false;
      this.f_115290_.f_102610_ = false;
      this.f_115290_.f_102817_ = false;
      this.f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTicks);
      this.f_115290_.m_6973_(entity, 0.0F, 0.0F, age, heading, 0.0F);
      poses.m_85836_();
      // Applies the parent's rotations plus the mode 1 tip in m_7523_, then the axis flip, the
      // 0.9375 scale and the vertical offset, in that order.
      this.m_7523_(entity, poses, age, yaw, partialTicks);
      poses.m_85841_(-1.0F, -1.0F, 1.0F);
      this.m_7546_(entity, poses, partialTicks);
      poses.m_252880_(0.0F, -1.501F, 0.0F);
      // The tint and alpha come from the phase and fade values above. For example, at age 20,
      // phase is (20-5)/11 ≈ 1.36 and fade is (20-14)/12 = 0.5, giving alpha 0.575. When phase
      // reaches 1, blue is 0.64 and green is 0.92.
      this.f_115290_
         .m_7695_(
            poses,
            bufferSource.m_6299_(RenderType.m_110473_(this.m_5478_(entity))),
            packedLight,
            overlay,
            r,
            g,
            b,
            alpha
         );

      // Only these four slots are drawn, so hand slots are left to the hand layer below.
      for (EquipmentSlot slot : new EquipmentSlot[]{
         EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
      }) {
         ItemStack equipped = entity.m_6844_(slot);
         // Skips empty slots and armor made for a different slot than the one it occupies.
         if (equipped.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == slot) {
            // Only LEGS uses innerArmor; the other three slots use outerArmor, despite the
            // variable's name.
            HumanoidModel<CloudDecoyEntity> inner = slot == EquipmentSlot.LEGS ? this.innerArmor : this.outerArmor;
            this.f_115290_.m_102872_(inner);
            // Limits visible parts to the current slot before drawing, since the same two models
            // are reused across slots.
            showOnly(inner, slot);
            Model armorModel = ForgeHooksClient.getArmorModel(entity, equipped, slot, inner);
            ResourceLocation resource = this.armorLayer.getArmorResource(entity, equipped, slot, null);
            // Armor gets the same overlay, tint and alpha as the body, so it fades together with
            // it.
            armorModel.m_7695_(poses, bufferSource.m_6299_(RenderType.m_110473_(resource)), packedLight, overlay, r, g, b, alpha);
         }
      }

      // Held items are drawn only during the first 10 ticks of age and then disappear, well before
      // the body's fade ends.
      if (age < 10.0F) {
         this.handLayer
            .m_6494_(
               poses,
               bufferSource,
               packedLight,
               entity,
               0.0F,
               0.0F,
               partialTicks,
               age,
               heading,
               0.0F
            );
      }

      poses.m_85849_();
   }

   private static void showOnly(HumanoidModel<?> model, EquipmentSlot slot) {
      // After m_8009_(false), each case sets f_104207_ to true on two parts (HEAD, FEET) or three
      // parts (CHEST, LEGS). Any other slot leaves the model with nothing re-enabled.
      model.m_8009_(false);
      switch (slot) {
         case HEAD:
            model.f_102808_.f_104207_ = true;
            model.f_102809_.f_104207_ = true;
            break;
         case CHEST:
            model.f_102810_.f_104207_ = true;
            model.f_102811_.f_104207_ = true;
            model.f_102812_.f_104207_ = true;
            break;
         case LEGS:
            model.f_102810_.f_104207_ = true;
            model.f_102813_.f_104207_ = true;
            model.f_102814_.f_104207_ = true;
            break;
         case FEET:
            model.f_102813_.f_104207_ = true;
            model.f_102814_.f_104207_ = true;
            break;
         default:
            break;
      }
   }

   /**
    * Uses the owner's PlayerInfo texture when it is available, otherwise DefaultPlayerSkin keyed
    * by the same id used for the model choice.
    */
   public ResourceLocation m_5478_(CloudDecoyEntity entity) {
      PlayerInfo info = info(entity);
      if (info != null) {
         return info.m_105337_();
      } else {
         return DefaultPlayerSkin.m_118627_(entity.getOwnerId() == null ? entity.m_20148_() : entity.getOwnerId());
      }
   }

   protected void m_7546_(CloudDecoyEntity entity, PoseStack poses, float partialTicks) {
      // Uniform 0.9375 scale, applied in fallen after the flip.
      poses.m_85841_(0.9375F, 0.9375F, 0.9375F);
   }

   protected void m_7523_(CloudDecoyEntity entity, PoseStack poses, float age, float bodyRot, float partialTicks) {
      super.m_7523_(entity, poses, age, bodyRot, partialTicks);
      if (entity.getMode() == 1) {
         // Tip the body over by up to 90 degrees during the first 12 ticks.
         float phase = Mth.m_14116_(Math.min(1.0F, ((float)entity.f_19797_ + partialTicks) / 12.0F));
         poses.m_252781_(Axis.f_252403_.m_252977_(phase * 90.0F));
      }
   }

   protected boolean m_6512_(CloudDecoyEntity entity) {
      // Always returns false, whatever the entity's state.
      return false;
   }

   // Player model that holds a fixed pose while the decoy is standing.
   static final class Stance extends PlayerModel<CloudDecoyEntity> {
      Stance(ModelPart root, boolean slim) {
         super(root, slim);
      }

      /**
       * In mode 0, fixed rotation values overwrite four parts after the parent's animation runs.
       * The next four m_104315_ calls then copy each part onto its paired part, so both stay in
       * the same pose. Other modes keep the parent's animation unchanged.
       */
      public void m_6973_(CloudDecoyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
         super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
         if (entity.getMode() == 0) {
            this.f_102811_.f_104203_ = -0.55F;
            this.f_102811_.f_104204_ = -0.15F;
            this.f_102811_.f_104205_ = 0.08F;
            this.f_102812_.f_104203_ = -0.25F;
            this.f_102812_.f_104205_ = -0.28F;
            this.f_102813_.f_104203_ = -0.18F;
            this.f_102814_.f_104203_ = 0.16F;
            this.f_102814_.f_104205_ = -0.06F;
            this.f_102813_.f_104205_ = 0.06F;
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103377_.m_104315_(this.f_102813_);
            this.f_103376_.m_104315_(this.f_102814_);
         }
      }
   }
}

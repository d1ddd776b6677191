// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    /**
     * The model manager is ignored in this stub; Minecraft uses it for the armor trim atlas, and
     * no trims are drawn here.
     */
    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.CHEST, light, outerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.LEGS, light, innerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.FEET, light, outerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.HEAD, light, outerModel);
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffers, T entity, EquipmentSlot slot, int light, A base) {
        ItemStack stack = entity.m_6844_(slot);
        if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) return;
        m_117386_().m_102872_(base);
        base.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                base.f_102808_.f_104207_ = true;
                base.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                base.f_102810_.f_104207_ = true;
                base.f_102811_.f_104207_ = true;
                base.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                base.f_102810_.f_104207_ = true;
                base.f_102813_.f_104207_ = true;
                base.f_102814_.f_104207_ = true;
            }
            default -> {
                base.f_102813_.f_104207_ = true;
                base.f_102814_.f_104207_ = true;
            }
        }
        Model model = ForgeHooksClient.getArmorModel(entity, stack, slot, base);
        ResourceLocation texture = getArmorResource(entity, stack, slot, null);
        // Each piece is drawn once at full white, with no dye tint, no dyed-overlay pass, no trim
        // and no enchantment glint, unlike Minecraft.
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(texture)), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public ResourceLocation getArmorResource(Entity entity, ItemStack stack, EquipmentSlot slot, String type) {
        String name = ((ArmorItem) stack.m_41720_()).m_40401_().m_6082_();
        String namespace = "minecraft";
        int colon = name.indexOf(':');
        if (colon != -1) {
            namespace = name.substring(0, colon);
            name = name.substring(colon + 1);
        }
        String path = String.format(java.util.Locale.ROOT, "%s:textures/models/armor/%s_layer_%d%s.png", namespace, name,
                slot == EquipmentSlot.LEGS ? 2 : 1, type == null ? "" : "_" + type);
        String custom = stack.m_41720_().getArmorTexture(stack, entity, slot, type);
        if (custom != null) path = custom;
        // The location is built and parsed on every call in this stub; Minecraft caches armor
        // locations by their path string.
        return ResourceLocation.tryParse(path);
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.ItemRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemRenderer {
    private final ModelManager modelManager;
    private final ModelBlockRenderer blockRenderer = new ModelBlockRenderer();

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /**
     * Property values are computed but not used to pick an override model, so every stack of an
     * item gets the same model, looked up by its registry id under "item/"; Minecraft resolves the
     * model's overrides from those values.
     */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        ItemProperties.hostValues(stack, level instanceof ClientLevel client ? client : null, entity, seed);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return modelManager.getModel(id == null ? TextureAtlas.f_118259_ : ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "item/" + id.m_135815_()));
    }

    /**
     * No enchantment glint and no custom item renderer are drawn in this stub, unlike Minecraft,
     * which adds the glint for foil stacks and hands special items to their own renderer.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers,
                          int light, int overlay, BakedModel model) {
        if (stack.m_41619_()) return;
        poseStack.m_85836_();
        model = model.applyTransform(context, poseStack, leftHand);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        blockRenderer.m_111067_(poseStack.m_85850_(), buffers.m_6299_(Sheets.m_110790_()), null, model, 1.0F, 1.0F, 1.0F, light, overlay);
        poseStack.m_85849_();
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack, MultiBufferSource buffers,
                          Level level, int seed) {
        m_269491_(null, stack, context, false, poseStack, buffers, level, light, overlay, seed);
    }

    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.m_41619_()) return;
        m_115143_(stack, context, leftHand, poseStack, buffers, light, overlay, m_174264_(stack, level, entity, seed));
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.block.BlockRenderDispatcher), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final ModelManager modelManager;

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel m_110910_(BlockState state) {
        // One model per block, found by a block/ path, while the game picks the model for the
        // exact state.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return modelManager.getModel(id == null ? TextureAtlas.f_118259_ : ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "block/" + id.m_135815_()));
    }

    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        if (state.m_60795_()) return;
        // Always uses the translucent cull sheet and ignores the render shape that the game
        // switches on.
        modelRenderer.m_111067_(poseStack.m_85850_(), buffers.m_6299_(Sheets.m_110790_()), state, m_110910_(state), 1.0F, 1.0F, 1.0F,
                light, overlay);
    }
}

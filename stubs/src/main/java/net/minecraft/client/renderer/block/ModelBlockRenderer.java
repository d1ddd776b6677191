// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.block.ModelBlockRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red, float green,
                          float blue, int light, int overlay) {
        RandomSource random = RandomSource.m_216327_();
        // Quads listed under a null side are skipped, though the game draws them too, and the
        // random is not reseeded before each list.
        for (Direction side : Direction.values()) {
            for (BakedQuad quad : model.m_213637_(state, side, random)) consumer.m_85987_(pose, quad, red, green, blue, light, overlay);
        }
    }
}

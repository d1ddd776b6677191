// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.LevelRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    private final RenderTarget weatherTarget = new RenderTarget();

    public RenderTarget m_109831_() {
        return weatherTarget;
    }

    /** Packed light at a position: the block and sky light the level reports there. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Ignores the block's own light emission and emissive rendering, which the game applies;
        // only the level's light counts.
        int sky = level.m_45517_(LightLayer.SKY, pos);
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        return LightTexture.m_109885_(block, sky);
    }
}

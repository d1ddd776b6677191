// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.model.BakedModel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    default BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
        // Returns itself without touching the pose; Forge's default first applies the model's item
        // transform for this context.
        return this;
    }

    /** A unit cube with one quad per face, as the stand-in model of every block and item. */
    static BakedModel hostCube(TextureAtlasSprite sprite) { // host
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            Vec3i n = d.m_122436_();
            float[] c = new float[12];
            for (int i = 0; i < 4; i++) {
                float a = (i == 1 || i == 2) ? 1 : 0, b = i >= 2 ? 1 : 0;
                float[] p = n.m_123341_() != 0 ? new float[]{n.m_123341_() > 0 ? 1 : 0, a, b}
                        : n.m_123342_() != 0 ? new float[]{a, n.m_123342_() > 0 ? 1 : 0, b} : new float[]{a, b, n.m_123343_() > 0 ? 1 : 0};
                System.arraycopy(p, 0, c, i * 3, 3);
            }
            int[] bits = new int[12];
            for (int i = 0; i < 12; i++) bits[i] = Float.floatToRawIntBits(c[i]);
            faces.put(d, List.of(new BakedQuad(bits, -1, d, sprite, true)));
        }
        return (state, side, random) -> side == null ? List.of() : faces.get(side);
    }
}

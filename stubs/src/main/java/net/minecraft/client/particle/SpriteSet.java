// Stand-in of Minecraft 1.20.1 (net.minecraft.client.particle.SpriteSet), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite m_5819_(int age, int lifetime);

    TextureAtlasSprite m_213979_(RandomSource random);
}

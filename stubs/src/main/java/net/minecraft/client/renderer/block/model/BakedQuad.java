// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.block.model.BakedQuad), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    protected final int[] f_111292_;
    protected final int f_111293_;
    protected final Direction f_111294_;
    protected final TextureAtlasSprite f_111295_;

    /**
     * shade is dropped and the tint index has no getter, unlike the game's quad.
     */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.f_111292_ = vertices;
        this.f_111293_ = tintIndex;
        this.f_111294_ = direction;
        this.f_111295_ = sprite;
    }

    /** Positions of the four corners, as float bits, x y z per corner. */
    public int[] m_111303_() {
        return f_111292_;
    }

    public Direction m_111306_() {
        return f_111294_;
    }

    public TextureAtlasSprite m_173410_() {
        return f_111295_;
    }
}

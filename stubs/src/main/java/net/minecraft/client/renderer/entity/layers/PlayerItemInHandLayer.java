// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.player.Player;

/**
 * Nothing is overridden in this stub, so a spyglass in use is not held to the eye as in
 * Minecraft's player item layer.
 */
public class PlayerItemInHandLayer<T extends Player, M extends EntityModel<T>> extends ItemInHandLayer<T, M> {
    public PlayerItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer, itemInHandRenderer);
    }
}

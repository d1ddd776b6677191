// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.HumanoidMobRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    private final ResourceLocation texture;

    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        this.texture = TextureAtlas.f_118259_;
        // Only the held-item layer is added in this stub; Minecraft's humanoid mob renderer also
        // adds custom-head and elytra layers.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return texture;
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.entity.MobRenderer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

/**
 * No leash is drawn by this stub, unlike Minecraft's mob renderer.
 */
public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    protected boolean m_6512_(T entity) {
        return super.m_6512_(entity) && entity == f_114476_.f_114359_;
    }
}

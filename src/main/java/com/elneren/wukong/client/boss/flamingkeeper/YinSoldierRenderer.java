/*
 * Draws both kinds of soldier with one renderer. Each render call picks the archer or strongman
 * model from isArcher, sets a matching shadow size, then hands off to the fading base renderer.
 * The base and glow textures follow the same choice: black for archers, white otherwise. The alpha
 * hook fades the body out during the death animation and in during the emerge act.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperSoldier;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class YinSoldierRenderer extends FadingMobRenderer<FlamingKeeperSoldier, HierarchicalModel<FlamingKeeperSoldier>> {
    public static final ResourceLocation WHITE = FlamingKeeperRenderer.tex("yin_soldier_white");
    public static final ResourceLocation BLACK = FlamingKeeperRenderer.tex("yin_soldier_black");
    public static final ResourceLocation WHITE_GLOW = FlamingKeeperRenderer.tex("yin_soldier_white_glow");
    public static final ResourceLocation BLACK_GLOW = FlamingKeeperRenderer.tex("yin_soldier_black_glow");

    /**
     * Both models are baked once, and the render override points the inherited model field at one
     * of them for each entity.
     */
    private final YinStrongmanModel strongman;
    private final YinSoldierModel archer;

    public YinSoldierRenderer(EntityRendererProvider.Context ctx) {
        this(ctx, new YinStrongmanModel(ctx.m_174023_(YinStrongmanModel.LAYER)),
                new YinSoldierModel(ctx.m_174023_(YinSoldierModel.LAYER)));
    }

    /**
     * The private constructor lets the strongman model be handed to the base class as the default
     * and also be kept in a field.
     */
    private YinSoldierRenderer(EntityRendererProvider.Context ctx, YinStrongmanModel strongman, YinSoldierModel archer) {
        super(ctx, strongman, 0.8f);
        this.strongman = strongman;
        this.archer = archer;
    }

    @Override
    public void m_7392_(FlamingKeeperSoldier soldier, float entityYaw, float partialTick, PoseStack stack,
                       MultiBufferSource buffers, int packedLight) {
        boolean archer = soldier.isArcher();
        // This must be set before the base render runs, because that render reads the inherited
        // model field.
        this.f_115290_ = archer ? this.archer : this.strongman;
        // Smaller shadow for the archer.
        this.f_114477_ = archer ? 0.45f : 0.8f;
        super.m_7392_(soldier, entityYaw, partialTick, stack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(FlamingKeeperSoldier soldier) {
        return soldier.isArcher() ? BLACK : WHITE;
    }

    @Override
    protected ResourceLocation glowTexture(FlamingKeeperSoldier soldier) {
        return soldier.isArcher() ? BLACK_GLOW : WHITE_GLOW;
    }

    @Override
    protected float alpha(FlamingKeeperSoldier soldier, float partialTick) {
        // Fade out while dying, fade in while emerging.
        if (soldier.f_20919_ > 0) {
            // deathTime plus the partial tick, divided by 14, climbs from 0 over the first 14
            // death ticks. For example, tick 7 gives 0.5 before smoothing; after tick 14 the value
            // exceeds 1.
            return 1.0F - smooth((soldier.f_20919_ + partialTick) / 14.0F);
        }
        // During act 1 the soldier fades in over the first 10 ticks of the act age; in every other
        // living state it is fully opaque.
        return soldier.act() == 1
                ? smooth(soldier.actAge(partialTick) / 10.0F) : 1.0F;
    }
}

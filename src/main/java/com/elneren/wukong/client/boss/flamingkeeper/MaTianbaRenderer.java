package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders Ma Tianba as a translucent phantom that fades in when summoned and
 * fades out on death.
 */
public class MaTianbaRenderer extends FadingMobRenderer<MaTianbaEntity, MaTianbaModel> {

    public static final ResourceLocation TEXTURE = FlamingKeeperRenderer.tex("ma_tianba");
    public static final ResourceLocation GLOW = FlamingKeeperRenderer.tex("ma_tianba_glow");
    /**
     * Upper bound on alpha; every path below scales from this.
     */
    private static final float PHANTOM = 0.95f;

    public MaTianbaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MaTianbaModel(ctx.m_174023_(MaTianbaModel.LAYER)), 1.0f);
    }

    @Override public ResourceLocation m_5478_(MaTianbaEntity e) { return TEXTURE; }

    @Override protected ResourceLocation glowTexture(MaTianbaEntity e) { return GLOW; }

    // never fully opaque: the model always blends at the phantom tone
    @Override protected boolean alwaysTranslucent(MaTianbaEntity e) { return true; }

    // phantom tone, faded out over the death ticks and faded in during the summon action
    @Override
    protected float alpha(MaTianbaEntity e, float pt) {
        // Checked first, so the death fade wins over a summon fade. The input runs 0 to 1 across
        // 24 ticks, and pt adds the fraction of the current tick.
        if (e.f_20919_ > 0) return PHANTOM * (1.0f - smooth((e.f_20919_ + pt) / 24.0f));
        // Action 1 fades in over 14 ticks of its action age.
        if (e.getAction() == 1) return PHANTOM * smooth(e.actionAge(pt) / 14.0f);
        return PHANTOM;
    }
}

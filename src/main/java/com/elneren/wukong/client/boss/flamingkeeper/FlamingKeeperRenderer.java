/*
 * Renders the boss with FlamingKeeperModel and one fixed texture, and supplies an opacity to the
 * fading base renderer. Opacity depends on f_20919_ first, then on the current action, and is full
 * by default.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class FlamingKeeperRenderer extends FadingMobRenderer<FlamingKeeperEntity, FlamingKeeperModel> {

    public static final ResourceLocation TEXTURE = tex("keeper");

    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong",
                "textures/entity/keeper_of_flaming_mountains/" + name + ".png");
    }

    public FlamingKeeperRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FlamingKeeperModel(ctx.m_174023_(FlamingKeeperModel.LAYER)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(FlamingKeeperEntity k) {
        return TEXTURE;
    }

    @Override
    protected float alpha(FlamingKeeperEntity k, float pt) {
        // f_20919_ takes priority over every action; its fade input (f_20919_ + pt) / 20 reaches 1
        // after 20 ticks.
        if (k.f_20919_ > 0) {
            return 1.0f - smooth((k.f_20919_ + pt) / 20.0f);
        }
        float a = k.actionAge(pt);
        return switch (k.getAction()) {
            case 2 -> 1.0f - smooth(a / 4.0f);
            case 3 -> smooth(a / 3.0f);
            case 7 -> 1.0f - smooth(a / 3.0f);
            case 8 -> smooth(a / 4.0f);
            // Action 25 fades in over 10 ticks, then fades out from age 40 over 18; at age 49 the
            // fade-out input is 0.5.
            case 25 -> a < 10 ? smooth(a / 10.0f) : 1.0f - smooth((a - 40) / 18.0f);
            // action 23 fades out from age 58 over 10 ticks
            case 23 -> 1.0f - smooth((a - 58.0f) / 10.0f);
            case 24 -> 0.0f;
            default -> 1.0f;
        };
    }
}

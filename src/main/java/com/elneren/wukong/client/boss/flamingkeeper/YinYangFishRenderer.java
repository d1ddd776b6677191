/*
 * Chooses the textures, the opacities and the whole-body rotation used to draw the yin-yang fish.
 * The base texture follows the fish's colour, and the opposite colour is a second texture with its
 * own opacity, which is non-zero only during action 30. Base opacity depends on the death timer,
 * or else on the current action and its age. Rotation applies yaw first, then pitch and a
 * per-action roll about a raised pivot.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.YinYangFishEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class YinYangFishRenderer extends FadingMobRenderer<YinYangFishEntity, YinYangFishModel> {
    public static final ResourceLocation BLACK = FlamingKeeperRenderer.tex("fish_black");
    public static final ResourceLocation WHITE = FlamingKeeperRenderer.tex("fish_white");
    // Glow texture shared by both fish.
    public static final ResourceLocation GLOW = FlamingKeeperRenderer.tex("fish_glow");

    public YinYangFishRenderer(EntityRendererProvider.Context context) {
        super(context, new YinYangFishModel(context.m_174023_(YinYangFishModel.LAYER)), 2.6F);
    }

    @Override
    public ResourceLocation m_5478_(YinYangFishEntity fish) {
        return fish.isWhite() ? WHITE : BLACK;
    }

    @Override
    protected ResourceLocation glowTexture(YinYangFishEntity fish) {
        return GLOW;
    }

    // The opposite colour; its opacity comes from secondAlpha.
    @Override
    protected ResourceLocation secondTexture(YinYangFishEntity fish) {
        return fish.isWhite() ? BLACK : WHITE;
    }

    @Override
    protected float alpha(YinYangFishEntity fish, float partialTick) {
        if (fish.f_20919_ > 0) {
            // The input grows by 1/40 per tick of the death timer. For example, timer 20 with
            // partialTick 0 gives smooth(0.5).
            return 1F - smooth((fish.f_20919_ + partialTick) / 40F);
        }
        float age = fish.actionAge(partialTick);
        return switch (fish.getAction()) {
            // The argument is zero or below until age 6 and reaches 1 at age 9, so the fade runs
            // over three ticks.
            case 26 -> 1F - smooth((age - 6F) / 3F);
            case 27 -> 0F;
            case 28 -> smooth(age / 8F);
            default -> 1F;
        };
    }

    @Override
    protected float secondAlpha(YinYangFishEntity fish, float partialTick) {
        if (fish.getAction() == 30 && fish.f_20919_ <= 0) {
            float age = fish.actionAge(partialTick);
            // At age 11 the argument is (11-8)/12 = 0.25. At age 14 it is 0.5, where in and 1-in
            // meet, so switching branches there causes no jump.
            float in = smooth((age - 8F) / 12F);
            // From age 14 on, the other colour fades out again.
            return age < 14F ? in : 1F - in;
        }
        return 0F;
    }

    // Pitch and roll pivot around a point 1.45 blocks above the entity origin.
    @Override
    protected void m_7523_(YinYangFishEntity fish, PoseStack poseStack, float ageInTicks, float bodyYaw, float partialTick) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        float pitch = Mth.m_14179_(partialTick, fish.f_19860_, fish.m_146909_());
        float roll = roll(fish, partialTick);
        // Translating up, rotating, then translating back moves the pivot without moving the
        // model.
        poseStack.m_252880_(0.0F, 1.45F, 0.0F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        poseStack.m_252880_(0.0F, -1.45F, 0.0F);
    }

    /** Whole-body roll in degrees for the current action; while dying, a roll
     *  that grows with the death time up to 150 degrees. */
    static float roll(YinYangFishEntity fish, float partialTick) {
        float age = fish.actionAge(partialTick);
        return switch (fish.getAction()) {
            // The roll is 24 degrees per tick, reaching 720 degrees (two full turns) at age 30.
            // Dropping to 0 there therefore shows no jump.
            case 14 -> age < 30F ? age * 24F : 0F;
            case 26 -> 40F * smooth(age / 8F);
            case 30 -> 360F * smooth(age / 26F);
            case 31 -> { // winds up, holds with a wobble, then eases back
                float in = smooth(age / 8F);
                float out = 1F - smooth((age - 88F) / 10F);
                yield (115F + 14F * Mth.m_14031_(age * 0.55F)) * in * out;
            }
            // At 6 degrees per tick, the roll hits the 150-degree cap after 25 ticks of the death
            // timer.
            default -> fish.f_20919_ > 0 ? Math.min(150F, (fish.f_20919_ + partialTick) * 6F) : 0F;
        };
    }
}

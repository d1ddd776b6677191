/*
 * Draws the afterimage as a full-bright, gold copy of the boss model, posed from the entity's pose
 * clip, with a glowing star added on top. Everything follows age = tickCount + partialTick. A
 * charge value, fuse, rises from 0 to 1 over the first 26 ticks. As it rises, the model's
 * brightness and its pulse rate go up, and so do the star's scale and final arguments. The model
 * is drawn inside a pushed pose that is turned, flipped and scaled. The star is drawn after the
 * pose is popped.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellAfterimageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 殘影：以金色紋理全亮繪製模型，隨醞釀進度變亮、閃爍加快，胸口帶一點金芒。
 */
public class BrokenShellAfterimageRenderer extends EntityRenderer<BrokenShellAfterimageEntity> {

    private final BrokenShellModel<BrokenShellAfterimageEntity> model;

    public BrokenShellAfterimageRenderer(EntityRendererProvider.Context context) {
        super(context);
        model = new BrokenShellModel<>(context.m_174023_(BrokenShellModel.LAYER));
    }

    @Override
    public void m_7392_(BrokenShellAfterimageEntity image, float entityYaw,
            float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float age = image.f_19797_ + partialTick;

        // 醞釀：0→1（26 tick 內），來回呼吸得越來越快、金光越來越盛。
        float fuse = Mth.m_14036_(age / 26.0f, 0, 1);
        // At age 13, fuse is 0.5, so the base is 0.725 and the sine advances 2 radians per tick,
        // which keeps bright between about 0.51 and 0.725. From tick 26 on, bright swings between
        // 0.63 and 0.9.
        float bright = (0.55f + fuse * 0.35f) * (0.85f + 0.15f * Mth.m_14031_(age * (1f + fuse * 2f)));

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - image.m_146908_()));
        // The negative X and Y match the usual living-entity flip into model space, here at 1.2
        // times size. Because the translate comes after the scale, -1.501 is measured in scaled
        // units.
        poseStack.m_85841_(-1.2f, -1.2f, 1.2f);
        poseStack.m_85837_(0, -1.501, 0);
        model.partialTick = partialTick;
        model.poseClip(image.getPoseClip(), image.getPoseAge(), age, true);
        model.m_7695_(poseStack,
                buffers.m_6299_(RenderType.m_110488_(BrokenShellRenderer.GOLD_TEXTURE)),
                15728880, OverlayTexture.f_118083_,
                bright, bright, bright, 1);
        poseStack.m_85849_();

        // 醞釀期：殘影胸口亮起一點愈來愈盛的金芒。
        float flicker = 0.7f + 0.3f * Mth.m_14031_(age * 2.1f);
        // This runs after the pop, so the 1.3 offset is in the entity's own unrotated, unscaled
        // space. The scale argument grows from 0.8 to 1.6 times the flicker, and the flicker runs
        // from 0.4 to 1.0.
        Glow.star(poseStack.m_85850_().m_252922_(), buffers.m_6299_(Glow.GLOW),
                new Vec3(0, 1.3, 0),
                (0.8f + fuse * 0.8f) * flicker,
                0xFFC23D, 0.35f + fuse * 0.4f);
        // The base renderer still gets its pass, for example to draw a name tag.
        super.m_7392_(image, entityYaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(BrokenShellAfterimageEntity image) {
        return BrokenShellRenderer.GOLD_TEXTURE;
    }
}

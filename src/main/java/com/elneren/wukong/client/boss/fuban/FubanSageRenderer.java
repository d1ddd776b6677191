/*
 * Draws the Yellow Wind Sage model at two-thirds scale with the Yellow Wind texture, then adds the
 * drum when the sage has it. The drum goes in its own pushed pose, turned with the interpolated
 * body yaw and moved 2.1 blocks ahead. During action 60 it squashes on the same 14-tick beat,
 * offset by 4, that the sage model's arms use.
 */
package com.elneren.wukong.client.boss.fuban;

import com.elneren.wukong.boss.fuban.FubanSageEntity;
import com.elneren.wukong.client.boss.yellowwind.YellowWindModel;
import com.elneren.wukong.client.boss.yellowwind.YellowWindRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the Yellow Wind Sage with the {@link YellowWindRenderer} texture,
 * and the drum ({@link FubanDrumModel}) in front of him while he has it.
 */
public class FubanSageRenderer extends MobRenderer<FubanSageEntity, FubanSageModel> {
    private final FubanDrumModel drum;

    public FubanSageRenderer(EntityRendererProvider.Context context) {
        super(context, new FubanSageModel(context.m_174023_(
                YellowWindModel.LAYER)), 1.2F);
        // The drum has its own baked model, separate from the sage's model, and is built once per
        // renderer.
        drum = new FubanDrumModel(context.m_174023_(FubanDrumModel.LAYER));
    }

    @Override
    public ResourceLocation m_5478_(FubanSageEntity sage) {
        return YellowWindRenderer.TEXTURE;
    }

    @Override
    protected void m_7546_(FubanSageEntity sage, PoseStack pose, float v) {
        pose.m_85841_(0.66F, 0.66F, 0.66F);
    }

    @Override
    public void m_7392_(FubanSageEntity sage, float yaw, float partial,
            PoseStack pose, MultiBufferSource buffers, int light) {
        super.m_7392_(sage, yaw, partial, pose, buffers, light);
        // This return comes before the push, so the pose stack stays balanced.
        if (!sage.hasDrum()) return;
        float bodyYaw = Mth.m_14189_(partial, sage.f_20884_, sage.f_20883_);
        pose.m_85836_();
        // Turn with the body, then move out in front of it.
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        pose.m_85837_(0.0, 1.7, 2.1);
        // Struck: the drum squashes briefly in the first ticks after each beat.
        if (sage.getAction() == 60) {
            float age = sage.actionAge(partial);
            // The double modulo keeps the value in 0 to 14 even before tick 4: age 2 gives -2,
            // then 12.
            float since = ((age - 4.0F) % 14.0F
                    + 14.0F) % 14.0F;
            // At age 5, since is 1 and give is 0.0225, so the drum scales to 1.0225 wide and
            // 0.9775 deep.
            float give = since < 4.0F ? (1 - since / 4.0F) * 0.03F : 0;
            pose.m_85841_(1 + give, 1 + give, 1 - give);
        }
        // Flip into model space.
        pose.m_85841_(-1, -1, 1);
        // Light is sampled where the drum sits.
        Vec3 at = sage.m_20182_().m_82549_(
                Vec3.m_82498_(0, bodyYaw).m_82490_(2.1)).m_82520_(0, 1, 0);
        // The drum is lit by block and sky light at a point 2.1 blocks ahead along the body yaw
        // and 1 block up, not by the sage's own light.
        int drumLight = LightTexture.m_109885_(
                sage.m_9236_().m_45517_(LightLayer.BLOCK, BlockPos.m_274446_(at)),
                sage.m_9236_().m_45517_(LightLayer.SKY, BlockPos.m_274446_(at)));
        drum.m_7695_(pose, buffers.m_6299_(drum.m_103119_(
                        FubanDrumModel.TEXTURE)),
                drumLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
        // This pop matches the push above, so the caller's pose is left unchanged.
        pose.m_85849_();
    }
}

/*
 * Draws the model at double scale, lowered by how far it has sunk in its current action, and adds
 * water-surface effects once it sinks past half a block or is hidden. The render override reads
 * the action, its age, the sink depth and the hidden flag from the entity. It then sets the shadow
 * radius, draws the model in a saved pose and calls underWater. underWater adds every shape to one
 * JiaoLoongArt batch and flushes it once at the end.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 蛟龙的渲染器。下沉或潜入水下时，在水面补画涟漪、潜行时的白浪航迹，以及召唤期的水面波环。
 */
public class JiaoLoongRenderer extends MobRenderer<JiaoLoongEntity, JiaoLoongModel> {

    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/jiao_loong_of_waves/jiao_loong.png");

    // 模型的渲染缩放倍率。
    public static final float SCALE = 2F;

    public JiaoLoongRenderer(EntityRendererProvider.Context ctx) {
        // 阴影半径 1.4。
        super(ctx, new JiaoLoongModel(ctx.m_174023_(JiaoLoongModel.LAYER)), 1.4F);
    }

    @Override
    public ResourceLocation m_5478_(JiaoLoongEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(JiaoLoongEntity entity, PoseStack pose, float partialTick) {
        // Uniform scaling on all three axes, so the model keeps its proportions.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    // 始终渲染，不做视锥剔除。
    @Override
    public boolean m_5523_(JiaoLoongEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(JiaoLoongEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        int action = entity.getAction();
        float age = entity.actionAge(partialTick);
        float sunk = JiaoLoongEntity.sunk(action, age);
        boolean hidden = JiaoLoongEntity.hidden(action, age);
        // 潜入水下或下沉超过一格时不画阴影。
        this.f_114477_ = hidden || sunk > 1F ? 0F : 1.4F;
        if (!hidden) {
            pose.m_85836_();
            // The offset goes inside the saved pose so it does not shift the surface effects drawn
            // afterwards. For example, sunk 2 draws the model two blocks lower.
            pose.m_85837_(0D, -sunk, 0D);
            super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            pose.m_85849_();
        }
        // Surface marks begin at half a block, before the shadow disappears at one block.
        if (sunk > 0.5F || hidden) {
            underWater(entity, action, age, partialTick, pose, buffers, sunk);
        }
    }

    private void underWater(JiaoLoongEntity entity, int action, float age, float partialTick,
                            PoseStack pose, MultiBufferSource buffers, float sunk) {
        JiaoLoongArt art = new JiaoLoongArt();
        // 水面高度（相对实体脚点）。
        double waterY = 0.362;
        // The body yaw is interpolated for this frame. Adding 90 degrees makes (cos, sin) of the
        // angle point in the facing direction on the x/z plane, so aft points behind.
        double bodyRad = Math.toRadians(Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_) + 90F);
        Vec3 neck = new Vec3(0D, waterY, 0D);
        float t = entity.f_19797_ + partialTick;
        // 下沉越深，水面痕迹越明显（按 6 格封顶）。
        float churn = Mth.m_14036_(sunk / 6F, 0F, 1F);
        // 水面：身下一片深色波影，身后拖一串左右摆动的波纹。
        int deep = 0x07140F;
        art.disc(neck, 1.9, 0.95, bodyRad, deep, 0.42F * churn);
        Vec3 aft = new Vec3(Math.cos(bodyRad), 0D, Math.sin(bodyRad)).m_82490_(-1D);
        // Ripple 1 sits 2.1 behind with radii 0.65/0.43, and ripple 4 sits 4.8 behind with radii
        // 0.35/0.22. The 0.9 phase step per ripple makes the sway travel down the chain.
        for (int i = 1; i <= 4; i++) {
            // 越靠后摆幅越大，波纹越小
            double hook = Math.sin(t * 0.3 - i * 0.9) * 0.25 * i;
            // Turning aft by 90 degrees gives the sideways axis for the sway.
            Vec3 side = new Vec3(-aft.f_82481_, 0D, aft.f_82479_).m_82490_(hook);
            art.disc(neck.m_82549_(aft.m_82490_(1.2 + i * 0.9)).m_82549_(side), 0.75 - i * 0.1, 0.5 - i * 0.07,
                    bodyRad, deep, 0.32F * churn);
        }

        // 潜行时的航迹
        Vec3 travel = new Vec3(entity.m_20185_() - entity.f_19854_, 0D,
                entity.m_20189_() - entity.f_19856_);
        // The squared horizontal step is compared with 0.004, so the wake only appears above about
        // 0.063 blocks per tick.
        if (action == 2 && travel.m_82556_() > 0.004) {
            Vec3 ahead = travel.m_82541_();
            Vec3 beside = new Vec3(-ahead.f_82481_, 0D, ahead.f_82479_);
            Vec3 head = neck.m_82549_(ahead.m_82490_(1.6)).m_82520_(0D, 0.03, 0D);
            // 楔形波向两侧后方展开
            for (int s = -1; s <= 1; s += 2) {
                // With s = -1 and 1, the arms end 5 back and 2.4 to each side.
                Vec3 flank = head.m_82546_(ahead.m_82490_(5D)).m_82549_(beside.m_82490_(s * 2.4));
                art.foamStrip(head, flank, 0.55, 0.75F, 0F);
            }
            art.foamStrip(head, head.m_82546_(ahead.m_82490_(3.5)), 0.9, 0.5F, 0F);
            // 头前鼓起的水包
            art.foamRing(head, 0.3, 1.0, 0.55F, (int) (t * 0.5F), true);
        }

        // 招涛：在目标点水面铺开一片亮色，并不断向外扩散三道波环
        if (action == 3) {
            // Subtracting the entity position for this partial tick puts the point in the
            // entity-relative space the pose uses.
            Vec3 heart = entity.spot().m_82546_(entity.m_20318_(partialTick)).m_82520_(0D, waterY + 0.03, 0D);
            // The patch reaches full size at age 8. At age 4 its radius is 0.95.
            float grow = Mth.m_14036_(age / 8F, 0F, 1F);
            art.disc(heart, 1.9 * grow, 1.9 * grow, 0D, 0xDDF0FA, 0.35F);
            for (int i = 0; i < 3; i++) {
                // Each ring grows from 0 to 2.2 in a 12.5-tick cycle, and the three rings are
                // offset by a third of a cycle.
                double fill = ((t * 0.08) + i / 3.) % 1D * 2.2;
                // Alpha fades linearly from 0.6 at the centre to 0 at the largest radius.
                art.foamRing(heart, fill * 0.75, fill, 0.6F * (float) (1D - fill / 2.2) * grow,
                        i * 17 + (int) t / 4, true);
            }
        }

        if (!art.isEmpty()) {
            // A single flush draws the whole batch with the current pose matrix.
            art.flush(buffers, pose.m_85850_().m_252922_());
        }
    }
}

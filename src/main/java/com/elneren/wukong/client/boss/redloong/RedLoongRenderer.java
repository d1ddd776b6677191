/*
 * Renders the red loong boss at twice model size, with no death tip-over, and then adds procedural
 * lightning on top of the model. Both the lightning and the glow layer's charged overlay are
 * driven by two charge strengths. Those strengths are read from the entity's current action id and
 * its action age. Bolt end points come from replaying the body transform plus a model link
 * transform to turn model pixels into positions relative to the entity's render origin. The glow
 * layer draws the emissive texture every frame, and while charge is above 0.02 it adds the charged
 * texture tinted by a flickering brightness.
 */
package com.elneren.wukong.client.boss.redloong;

import com.elneren.wukong.boss.redloong.RedLoongEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 赤龙妖神 MobRenderer。
 * 蓄力特效（尾部闪电、香炉电泡）在 render 中程序化绘制，自发光与充电覆层挂在 GlowLayer。
 */
public class RedLoongRenderer extends MobRenderer<RedLoongEntity, RedLoongModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/red_loong/body.png");
    private static final RenderType EYES = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/red_loong/glow.png"));
    private static final RenderType CHARGED = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/red_loong/charged.png"));

    /** 缩放系数。调这里整只龙会变大/变小。 */
    private static final float SCALE = 2.0F;

    public RedLoongRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is the shadow radius.
        super(ctx, new RedLoongModel(ctx.m_174023_(RedLoongModel.LAYER)), 3.0F);
        this.m_115326_(new GlowLayer(this)); // 自发光眼与充电覆层
    }

    @Override
    public ResourceLocation m_5478_(RedLoongEntity entity) {
        return TEXTURE;
    }

    /** 按 SCALE 整体缩放。 */
    @Override
    protected void m_7546_(RedLoongEntity entity, PoseStack poseStack, float partialTick) {
        // Scaling here makes the whole model grow, and modelPoint repeats the same SCALE so that
        // lightning points stay on the scaled body.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    /** 返回 0：死亡时不做翻倒。 */
    @Override
    protected float m_6441_(RedLoongEntity entity) {
        return 0.0F;
    }

    @Override
    public void m_7392_(RedLoongEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        // Lightning stops as soon as the death counter starts, while the glow layer keeps drawing
        // until the counter passes 10.
        if (entity.f_20919_ > 0) return; // 尸体不电
        float censer = censerCharge(entity, partialTicks);
        float tail = tailCharge(entity, partialTicks);
        // Below 0.02 on both strengths nothing is drawn. For entity id 5, tick 100 and
        // partialTicks 0.5 the seed below is 5*31 + 100*7 + 1 = 856, and partialTicks*3 truncates
        // to 0, 1 or 2, so the bolt pattern can change up to three times inside one tick.
        if (censer < 0.02F && tail < 0.02F) return;
        // 沿骨骼 link 的程序化闪电：尾部蓄力放电，香炉蓄力冒电泡。种子随实体、tick 与帧内进度变化。
        var rng = RandomSource.m_216335_(entity.m_19879_() * 31L + entity.f_19797_ * 7L
                + (long) (partialTicks * 3));
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());
        // Taken after super returns, so this matrix sits at the entity origin, and the
        // entity-relative points from modelPoint are drawn through it.
        var mat = poseStack.m_85850_().m_252922_();
        if (tail > 0.02F) {
            tailLightning(entity, partialTicks, mat, vc, rng, tail);
        }
        if (censer > 0.3F) {
            censerBubbles(entity, partialTicks, poseStack, vc, rng, censer);
        }
    }

    /**
     * 香炉蓄力强度（按当前动作与动作时长）。
     */
    static float censerCharge(RedLoongEntity e, float pt) {
        // Each action id maps to a constant or to a RedLoongEntity.window value over four tick
        // marks of the action age. In case 20 the sine keeps the value between 0.35 and 0.75, so
        // it always clears the 0.3 bubble threshold.
        float t = e.actionAge(pt);
        return switch (e.getAction()) {
            case 1 -> RedLoongEntity.window(t, 30, 36, 60, 68);
            case 6 -> RedLoongEntity.window(t, 0, 3, 8, 16);
            case 7 -> RedLoongEntity.window(t, 2, 10, 22, 30);
            case 10 -> RedLoongEntity.window(t, 0, 6, 12, 18) * 0.7F;
            case 12 -> RedLoongEntity.window(t, 2, 34, 42, 56);
            case 13, 14 -> 0.55F;
            case 20 -> 0.55F + 0.2F * Mth.m_14031_(e.f_19797_ * 0.3F);
            case 22 -> RedLoongEntity.window(t, 2, 26, 32, 44);
            default -> 0.0F;
        };
    }

    /**
     * 尾击蓄力强度（按当前动作与动作时长）。
     */
    static float tailCharge(RedLoongEntity e, float pt) {
        // Same scheme as censerCharge, but for tail strikes. Cases 14 and 15 hold a constant for
        // the whole action.
        float t = e.actionAge(pt);
        return switch (e.getAction()) {
            case 1 -> RedLoongEntity.window(t, 34, 40, 58, 64) * 0.7F;
            case 5 -> RedLoongEntity.window(t, 2, 8, 30, 36);
            case 7 -> RedLoongEntity.window(t, 4, 10, 26, 32);
            case 14 -> 0.5F;
            case 15 -> 0.9F;
            case 17 -> RedLoongEntity.window(t, 4, 10, 38, 46);
            case 18 -> RedLoongEntity.window(t, 12, 20, 64, 72);
            default -> 0.0F;
        };
    }

    /** 模型空间（px）→ 实体渲染空间：重放渲染时的身体变换后取点。 */
    private Vec3 modelPoint(RedLoongEntity e, float pt,
                                  Consumer<PoseStack> toLink, float x, float y, float z) {
        // A fresh stack, so the live poseStack is not changed; only the body yaw, flip, scale and
        // offset are replayed before the link transform.
        PoseStack ps = new PoseStack();
        float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        ps.m_85841_(-1.0F, -1.0F, 1.0F);
        ps.m_85841_(SCALE, SCALE, SCALE);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        toLink.accept(ps);
        // Model coordinates are in pixels, so each one is divided by 16 first; for example, z = 2
        // becomes 0.125 before the transform.
        Vector3f w = ps.m_85850_().m_252922_().transformPosition(new Vector3f(x / 16.0F, y / 16.0F, z / 16.0F));
        return new Vec3(w.x, w.y, w.z);
    }

    /** 尾击：沿尾部各 link + 尾刃尖的点链劈出闪电。 */
    private void tailLightning(RedLoongEntity e, float pt, Matrix4f mat, VertexConsumer vc,
                               RandomSource rng, float tail) {
        var pts = new Vec3[9];
        for (int i = 0; i < pts.length - 1; i++) {
            // Eight tail links, ids 4 to 11, fill the first eight points, and the blade tip fills
            // the ninth.
            int link = 4 + i;
            pts[i] = modelPoint(e, pt, ps -> f_115290_.toLink(ps, link), 0, 0, 0);
        }
        pts[pts.length - 1] = modelPoint(e, pt, f_115290_::toBlade, 0, 0, 2);
        for (int i = 0; i < pts.length - 1; i++) {
            // A segment is drawn only if the random float does not exceed 0.35 + tail*0.5. At tail
            // 0.9 the threshold is 0.8, so about four in five of the eight segments appear.
            if (rng.m_188501_() > 0.35F + tail * 0.5F) continue;
            // The start is shifted by +jitter and the end by -jitter, which bends each segment
            // differently while keeping it anchored near both points.
            var jitter = new Vec3(rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82490_(0.25);
            LightningArt.drawBolt(mat, vc, rng, pts[i].m_82549_(jitter), pts[i + 1].m_82549_(jitter.m_82490_(-1)), 0.07F, tail);
        }
        // 尾刃尖分出几叉电弧
        var blade = pts[pts.length - 1];
        var fork1 = modelPoint(e, pt, f_115290_::toBlade, 0, -9, 13);
        var fork2 = modelPoint(e, pt, f_115290_::toBlade, 0, 9, 13);
        // With k even the arc goes to fork1 and with k odd to fork2, so there are two arcs to
        // fork1 and one to fork2, each with a Gaussian offset of scale 0.5.
        for (int k = 0; k < 3; k++) {
            var tip = (k % 2 == 0 ? fork1 : fork2).m_82549_(new Vec3(
                    rng.m_188583_(), rng.m_188583_(), rng.m_188583_()).m_82490_(0.5));
            LightningArt.drawBolt(mat, vc, rng, blade, tip, 0.06F, tail * 0.9F);
        }
    }

    /** 香炉：未碎的四个炉口各画光晕与小电弧。 */
    private void censerBubbles(RedLoongEntity e, float pt, PoseStack poseStack, VertexConsumer vc,
                               RandomSource rng, float censer) {
        // 蓄力开始才显形（不常驻），0.3→满强度线性渐显
        float appear = (censer - 0.3F) / 0.7F;
        // Mouth indices 0 to 3 are each skipped once censerBroken reports them broken, and each
        // mouth gets its own height and size.
        for (int c = 0; c < 4; c++) {
            if (e.censerBroken(c)) continue; // 炉口碎了不再冒
            int index = c;
            float ty = c == 2 ? -12F : (c == 0 ? -7F : -10F); // 各炉口的高度偏移（px）
            var mouth = modelPoint(e, pt, ps -> f_115290_.toCenser(ps, index), 0, ty, 0);
            // Mouth 0 is smallest and mouth 2 largest. The sine pulse multiplies by 0.7 to 1.0, so
            // mouth 2 ranges from 0.875 to 1.25.
            float s = (c == 0 ? 0.7F : (c == 2 ? 1.25F : 1.0F))
                    * (0.85F + 0.15F * Mth.m_14031_((e.f_19797_ + pt) * 0.9F + c));
            // 淡蓝外光晕（billboard）+ 白热核心（尺寸随起伏变化）
            poseStack.m_85836_();
            poseStack.m_85837_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
            // Rotating by the camera orientation makes the glow quads face the viewer.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            LightningArt.glow(poseStack.m_85850_().m_252922_(), vc, s * 1.2F, 0x8CC4FF, 0.55F * appear);
            LightningArt.glow(poseStack.m_85850_().m_252922_(), vc, s * 0.55F, 0xF2F8FF, 0.9F * appear);
            poseStack.m_85849_();
            // 炉口随机向外放出电弧
            var mat = poseStack.m_85850_().m_252922_();
            for (int b = 0; b < 3; b++) {
                // The vertical part is 0.3 plus a Gaussian scaled by 0.6, which biases arcs upward
                // before normalising. Each arc is s*1.2 long.
                var dir = new Vec3(rng.m_188583_(),
                        0.3 + rng.m_188583_() * 0.6, rng.m_188583_()).m_82541_();
                LightningArt.drawBolt(mat, vc, rng, mouth, mouth.m_82549_(dir.m_82490_(s * 1.2)), 0.05F, appear);
            }
        }
    }

    /**
     * 眼瞳发光 + 充电覆层。两张贴图走 RenderType.eyes，不受环境光影响。
     * 死亡超过 10 tick 后不画；充电覆层亮度随香炉/尾击蓄力变化。
     */
    private static class GlowLayer extends RenderLayer<RedLoongEntity, RedLoongModel> {

        GlowLayer(RenderLayerParent<RedLoongEntity, RedLoongModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                           RedLoongEntity entity, float limbSwing, float limbSwingAmount,
                           float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            // Ten ticks of grace after death keep the eyes lit while the body lightning has
            // already stopped.
            if (entity.f_20919_ > 10) return; // 尸体眼瞳暗灭
            RedLoongModel parentModel = m_117386_();
            VertexConsumer glow = bufferSource.m_6299_(EYES);
            parentModel.m_7695_(poseStack, glow, 15728640,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // The tail is weighted by 0.8, so for example censer 0.3 and tail 0.5 give max(0.3,
            // 0.4) = 0.4.
            float charge = Math.max(censerCharge(entity, partialTicks),
                    tailCharge(entity, partialTicks) * 0.8F);
            if (charge > 0.02F) {
                // The sine term keeps brightness between 80% and 100% of charge; for charge 0.4
                // the RGB tint moves between 0.32 and 0.4 while alpha stays 1.
                float flicker = charge * (0.8F + 0.2F * Mth.m_14031_(ageInTicks * 1.7F));
                glow = bufferSource.m_6299_(CHARGED);
                parentModel.m_7695_(poseStack, glow, 15728640,
                        OverlayTexture.f_118083_, flicker, flicker, flicker, 1.0F);
            }
        }
    }

}

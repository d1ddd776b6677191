/*
 * Renders the beast at 1.85× scale with a frost overlay and a glow layer, then draws procedural
 * effects attached to bones. In form 1 these are ice crystals plus mouth mist. Any other form gets
 * body flames, more flames in form 2, and fire from the mouth during actions 12, 29 and 4. Effect
 * positions come from the model's pointOn, read after super.render has posed the model for the
 * frame, and are mapped into entity-relative offsets by point(). Effects and glow fade out as the
 * f_20919_ counter rises.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import com.elneren.wukong.boss.bishuibeast.BishuiBeastEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BishuiBeastRenderer extends MobRenderer<BishuiBeastEntity, BishuiBeastModel> {
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/bishui_golden_eyed_beast/beast.png");
    private static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/bishui_golden_eyed_beast/glow.png");
    /** 熔纹发光贴图（GlowLayer 使用）。 */
    private static final ResourceLocation LAVA = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/bishui_golden_eyed_beast/lava.png");
    /** 冰霜覆层贴图（FrostLayer 使用）。 */
    private static final ResourceLocation FROST = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/bishui_golden_eyed_beast/frost.png");

    /** 模型渲染缩放倍数。 */
    public static final float SCALE = 1.85f;

    /** 火苗锚点 {bone,x,y,z,height}：末三项仅在 form 2 时点亮。 */
    private static final Object[][] FLAMES = {
            {"crest_c", 0f, -5f, 0f, 1.7f},
            {"crest_c2", 0f, -6f, 0f, 1.6f},
            {"right_crest_a", 0f, -6f, 0f, 1.4f},
            {"left_crest_a", 0f, -6f, 0f, 1.4f},
            {"right_crest_b2", 0f, -4f, 0f, 1.1f},
            {"left_crest_b2", 0f, -4f, 0f, 1.1f},
            {"right_arm", -3f, -6.5f, -1.5f, 1.3f},
            {"right_arm", -2.5f, -6.5f, 2.5f, 1.0f},
            {"left_arm", 3f, -6.5f, -1.5f, 1.3f},
            {"left_arm", 2.5f, -6.5f, 2.5f, 1.0f},
            {"right_elbow_curl2", 0f, -3f, 0f, 1.1f},
            {"left_elbow_curl2", 0f, -3f, 0f, 1.1f},
            {"chest", -3f, -13f, -4f, 0.8f},
            {"chest", 3f, -13f, -4f, 0.8f},
            {"belly", 0f, -7f, -6f, 0.8f},
            {"pelvis", 0f, -6f, 2f, 0.75f},
            {"tail_tuft", 0f, -2f, 3f, 0.7f},
    };

    /** 冰晶刺锚点 {bone,x,y,z, dx,dy,dz}。 */
    private static final Object[][] CRYSTALS = {
            {"crest_c2", 0f, -8f, 0f, 0f, -1f, 0f},
            {"right_crest_a2", 0f, -7f, 0f, -0.3f, -1f, 0.2f},
            {"left_crest_a2", 0f, -7f, 0f, 0.3f, -1f, 0.2f},
            {"right_arm", -4.5f, -6f, 0f, -0.6f, -1f, 0f},
            {"left_arm", 4.5f, -6f, 0f, 0.6f, -1f, 0f},
            {"chest", -4f, -13f, -6f, -0.3f, -1f, 0f},
            {"chest", 4f, -13f, -6f, 0.3f, -1f, 0f},
    };

    public BishuiBeastRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is the shadow radius.
        super(ctx, new BishuiBeastModel(ctx.m_174023_(BishuiBeastModel.LAYER)), 2.4f);
        // Layers draw in the order they are added, so frost goes down before the glow.
        m_115326_(new FrostLayer(this));
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(BishuiBeastEntity e) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BishuiBeastEntity e, PoseStack poseStack, float partialTick) {
        // point() multiplies by this same SCALE, so the effect anchors stay matched to the scaled
        // model.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(BishuiBeastEntity e) {
        return 90f; // 死亡倒地翻转角度
    }

    @Override
    public void m_7392_(BishuiBeastEntity e, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // super runs first so that setupAnim has posed the model before pointOn reads part
        // transforms.
        super.m_7392_(e, yaw, partialTick, poseStack, buffers, packedLight);
        // Effects fade over 16 ticks of f_20919_. For example, 8 gives 0.5, and 16 or more returns
        // early with nothing drawn.
        float dead = e.f_20919_ > 0 ? Math.max(0f, 1f - e.f_20919_ / 16f) : 1f;
        if (dead <= 0f) return;

        // 插值后的身体朝向
        float bodyYaw = net.minecraft.util.Mth.m_14189_(partialTick, e.f_20884_, e.f_20883_);
        float t = e.f_19797_ + partialTick;

        // A fresh buffer of effects is built each frame and flushed once at the end, only if
        // something was added.
        BishuiBeastArt art = new BishuiBeastArt();

        int form = e.getForm();
        if (form == 1) {
            for (int i = 0; i < CRYSTALS.length; i++) {
                Object[] c = CRYSTALS[i];
                Vec3 base = point(e, bodyYaw, (String) c[0], (float) c[1], (float) c[2], (float) c[3]);
                // The tip sits 6 pixels along the entry's direction. Only the direction from base
                // to tip is used: it is normalized and scaled to 0.55 + 0.20·hash(i,3), and i·31
                // seeds each crystal.
                Vec3 tip = point(e, bodyYaw, (String) c[0],
                        (float) c[1] + (float) c[4] * 6f,
                        (float) c[2] + (float) c[5] * 6f,
                        (float) c[3] + (float) c[6] * 6f);
                art.crystal(base, base.m_82549_(tip.m_82546_(base).m_82541_()
                        .m_82490_(0.55 + 0.20 * BishuiBeastArt.hash(i, 3))), 0.22, 0.9f * dead, i * 31);
            }
            // 口部吐息雾
            Vec3 mouth = point(e, bodyYaw, "head", 0f, 2.5f, -13f);
            // The mist is lifted 0.1 blocks, and its radius oscillates between 0.4 and 0.6 over
            // time.
            art.mist(mouth.m_82520_(0, 0.1, 0), 0.5 + 0.1 * Mth.m_14031_(t * 0.15f), t,
                    e.m_19879_(), 0.6f * dead);
        } else {
            // 身上火苗常驻；form 2 放大 1.3× 并点亮末三处锚点
            float s = form == 2 ? 1.3f : 1f;
            for (int i = 0; i < FLAMES.length; i++) {
                Object[] f = FLAMES[i];
                // With 17 entries, indices 0–13 always burn and the belly, pelvis and tail-tuft
                // entries join only in form 2. For example, crest_c in form 2 has height 1.7·1.3 =
                // 2.21 and width about 1.22.
                if (form == 2 || i < FLAMES.length - 3) {
                    Vec3 at = point(e, bodyYaw, (String) f[0], (float) f[1], (float) f[2], (float) f[3]);
                    double h = (float) f[4] * s;
                    art.flame(at, h, h * 0.55, t, i * 1.7f, 0.95f * dead);
                }
            }
            // 特定动作时口部喷焰，随动作时间渐强
            int act = e.getAction();
            if (act == 12 || act == 29 || act == 4) {
                // The mouth fire strengthens over 18 ticks of the action, growing both its size
                // (0.25 to 0.60) and its opacity.
                float ramp = Mth.m_14036_(e.actionAge(partialTick) / 18f, 0f, 1f);
                Vec3 mouth = point(e, bodyYaw, "head", 0f, 2.5f, -12.5f);
                art.puff(mouth, 0.25 + 0.35 * ramp, 0xFFF4B8, 0xFF8A1C, 0.8f * ramp * dead, true);
            }
        }

        // The effect points are offsets from the entity, so they are drawn with the pose stack's
        // current matrix.
        if (!art.isEmpty()) art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /** 骨骼局部坐标 → 相对实体位置的世界偏移：(x,y,z)→(-x,-(y-1.501),z)·SCALE，再按身体朝向旋转。 */
    private Vec3 point(BishuiBeastEntity e, float bodyYaw, String bone, float ux, float uy, float uz) {
        Vector3f l = this.m_7200_().pointOn(bone, ux, uy, uz);
        // This applies the same x/y flip, 1.501 lift and scale that the living-entity renderer
        // applies to models. For example, a model-space y of 1.501 (24 pixels) lands at foot
        // level, and the model origin lands about 2.78 blocks up.
        Vec3 local = new Vec3(-l.x() * SCALE, -(l.y() - 1.501f) * SCALE, l.z() * SCALE);
        // Rotating around the vertical axis by 180° minus the interpolated body yaw turns the
        // model-space offset to match the body's facing.
        return local.m_82524_((180f - bodyYaw) * 0.017453292F);
    }

    /** 自发光层：眼睛发光 + 熔纹光。 */
    private static class GlowLayer extends RenderLayer<BishuiBeastEntity, BishuiBeastModel> {
        GlowLayer(RenderLayerParent<BishuiBeastEntity, BishuiBeastModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                            BishuiBeastEntity e, float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            // The glow fades over 20 ticks, slightly slower than the effects in render.
            float dead = e.f_20919_ > 0 ? Math.max(0f, 1f - e.f_20919_ / 20f) : 1f;
            int form = e.getForm();
            // The glow texture is drawn with full brightness below, so it shows in the dark.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110488_(GLOW)); // unlit：暗处也亮
            int fullBright = 0xF00000;
            float v = 0.9f * dead;
            // Form 1 gets only a cool-tinted eye glow and returns before the lava pass.
            if (form == 1) {
                this.m_117386_().m_7695_(poseStack, vc, fullBright, OverlayTexture.f_118083_,
                        0.8f * v, 0.9f * v, 1.0f * v, 1f); // 冰形态：偏冷白
                return;
            }
            this.m_117386_().m_7695_(poseStack, vc, fullBright, OverlayTexture.f_118083_, v, v, v, 1f);

            // 熔纹：form 2 明亮脉动，其余形态微亮
            float heat = form == 2 ? 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.25f)
                    : 0.16f + 0.05f * Mth.m_14031_(ageInTicks * 0.2f);
            heat *= dead;
            VertexConsumer lvc = buffers.m_6299_(RenderType.m_110488_(LAVA));
            this.m_117386_().m_7695_(poseStack, lvc, fullBright, OverlayTexture.f_118083_, heat, heat, heat, 1f);
        }
    }

    /** 冰霜覆层：仅冰形态（form 1）半透明叠加。 */
    private static class FrostLayer extends RenderLayer<BishuiBeastEntity, BishuiBeastModel> {
        FrostLayer(RenderLayerParent<BishuiBeastEntity, BishuiBeastModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                            BishuiBeastEntity e, float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            if (e.getForm() != 1) return;
            // Unlike the glow, the frost uses the entity's real light, at 0.95 alpha.
            this.m_117386_().m_7695_(poseStack, buffers.m_6299_(RenderType.m_110473_(FROST)),
                    packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.95f);
        }
    }
}

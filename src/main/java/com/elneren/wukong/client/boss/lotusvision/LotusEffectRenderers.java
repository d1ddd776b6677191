/*
 * Client renderers for the lotus-vision effect entities. Each rebuilds its geometry every frame
 * from the entity's age (tick count plus partial tick) and getters, drawing through ArcaneArt with
 * the current pose matrix. Orbs, rays and ground markers share Base, which turns off frustum
 * culling and provides a camera-facing orb. Dark underlayers go to one render type and bright
 * layers to another. The crystal instead renders a textured model built by crystalLayer, whose
 * "crystal" part it animates. It adds an emissive overlay and a billboard halo on top.
 */
package com.elneren.wukong.client.boss.lotusvision;

import com.elneren.wukong.boss.lotusvision.LotusCrystal;
import com.elneren.wukong.boss.lotusvision.LotusMarker;
import com.elneren.wukong.boss.lotusvision.LotusOrb;
import com.elneren.wukong.boss.lotusvision.LotusRay;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 莲法阵特效实体的渲染器 - 光球, 光束, 地面标记与水晶.
 */
public final class LotusEffectRenderers {
    /**
     * Holder for nested renderer classes; never instantiated.
     */
    private LotusEffectRenderers() {
    }

    /**
     * 光球 / 光束 / 地面标记的共用基类 - 不做视锥剔除, 纹理固定返回方块图集.
     */
    private abstract static class Base<T extends Entity> extends EntityRenderer<T> {
        Base(EntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * Always reporting visible keeps effects drawn when the entity's own box is off-screen. A
         * ray, for example, extends to end(), far beyond its entity.
         */
        @Override
        public boolean m_5523_(T entity, Frustum frustum, double x, double y, double z) {
            return true;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return TextureAtlas.f_118259_;
        }

        /** 面朝镜头的光球 - 深紫底 + 紫晕 + 发白核心. */
        void orb(PoseStack p, MultiBufferSource buf, Vec3 c, float sz, float a) {
            // Push and pop keep the translation and rotation local, so a caller such as
            // RayRenderer can call orb twice on the same stack.
            p.m_85836_();
            p.m_85837_(c.f_82479_, c.f_82480_, c.f_82481_);
            // 始终面朝镜头
            p.m_252781_(this.f_114476_.m_253208_());
            Matrix4f m = p.m_85850_().m_252922_();
            // Layer radii relative to sz are a dark base at 1.1, a violet halo at 1.9 and a white
            // core at 0.45.
            ArcaneArt.glow(m, buf.m_6299_(RenderType.m_269166_()), sz * 1.1f, ArcaneArt.DEEP, 0.85f * a);
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            ArcaneArt.glow(m, vc, sz * 1.9f, ArcaneArt.VIOLET, 0.5f * a);
            ArcaneArt.glow(m, vc, sz * 0.45f, ArcaneArt.CORE, 0.9f * a);
            p.m_85849_();
        }
    }

    /** 飞行光球 - 脉动的光球 + 速度尾; kind 2 额外画一圈光环. */
    public static class OrbRenderer extends Base<LotusOrb> {
        public OrbRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(LotusOrb e, float yaw, float partialTick, PoseStack p, MultiBufferSource buf, int light) {
            // Size pulses between 0.8 and 1.0 of size(). For example, size 0.5 breathes between
            // 0.4 and 0.5.
            float sz = e.size() * (0.9f + 0.1f * Mth.m_14031_((e.f_19797_ + partialTick) * 0.9f));
            orb(p, buf, Vec3.f_82478_, sz, 1.0f);
            // 速度尾 - 沿逆速度方向拉出
            Vec3 v = e.m_20184_();
            // Tail is skipped when squared speed is at most 0.001, avoiding normalisation of a
            // near-zero velocity.
            if (v.m_82556_() > 1.0E-3) {
                // Tail points against the velocity with length min(1.6, 2.2·speed). Speed 0.5
                // gives 1.1, and speed 1 is capped at 1.6.
                Vec3 tail = v.m_82541_().m_82490_(-Math.min(1.6, v.m_82553_() * 2.2));
                Matrix4f m = p.m_85850_().m_252922_();
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                ArcaneArt.beam(m, vc, Vec3.f_82478_, tail, sz * 0.7f, ArcaneArt.VIOLET, 0.25f);
                ArcaneArt.beam(m, vc, Vec3.f_82478_, tail.m_82490_(0.5), sz * 0.2f, ArcaneArt.CORE, 0.3f);
            }
            // kind 2 的面朝镜头光环
            if (e.kind() == 2) {
                p.m_85836_();
                p.m_252781_(this.f_114476_.m_253208_());
                ArcaneArt.ring(p.m_85850_().m_252922_(), buf.m_6299_(RenderType.m_110502_()), Vec3.f_82478_,
                        new Vec3(1, 0, 0), new Vec3(0, 1, 0), sz * 2.0, 0.06f, ArcaneArt.CORE, 0.7f);
                p.m_85849_();
            }
        }
    }

    /**
     * 光束 - 预警阶段画细的闪烁线; 生效后画多层光束与端点光球, 随寿命末尾淡出.
     */
    public static class RayRenderer extends Base<LotusRay> {
        public RayRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(LotusRay e, float yaw, float partialTick, PoseStack p, MultiBufferSource buf, int light) {
            float age = e.f_19797_ + partialTick;
            // Interpolated position; d is the offset from it to end(), so the ray is drawn in
            // entity-local space starting at the origin.
            Vec3 o = e.m_20318_(partialTick);
            Vec3 d = e.end().m_82546_(o);
            float w = e.width();
            Matrix4f m = p.m_85850_().m_252922_();
            // Strike look begins once age reaches warn(), or at once for style 2. A disarmed ray
            // keeps the warning look.
            boolean strike = age >= e.warn() || e.style() == 2;
            if (strike && !e.disarmed()) {
                // 生效 - style 0 逐渐变粗, style 1/3 亮度脉动
                float grow = e.style() == 0 ? Mth.m_14036_((age - e.warn()) / 2.0f + 0.3f, 0.0f, 1.0f) : 1.0f;
                // Fades over the last 4 ticks before life(). With 2 ticks left, f = 0.5.
                float f = Mth.m_14036_((e.life() - age) / 4.0f, 0.0f, 1.0f);
                float ww = w * grow;
                // Styles 1 and 3 pulse brightness between 0.7 and 1.0 of f.
                float k = f * (e.style() == 1 || e.style() == 3
                        ? 0.85f + 0.15f * Mth.m_14031_(age * 1.7f) : 1.0f);
                // 深紫底 + 紫晕 + 洋红 + 发白芯
                ArcaneArt.beam(m, buf.m_6299_(RenderType.m_269166_()), Vec3.f_82478_, d, ww * 0.75f, ArcaneArt.DEEP, 0.8f * k);
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                ArcaneArt.beam(m, vc, Vec3.f_82478_, d, ww * 1.5f, ArcaneArt.VIOLET, 0.22f * k);
                ArcaneArt.beam(m, vc, Vec3.f_82478_, d, ww * 1.0f, ArcaneArt.MAGENTA, 0.25f * k);
                ArcaneArt.beam(m, vc, Vec3.f_82478_, d, ww * 0.3f, ArcaneArt.CORE, 0.9f * k);
                // 端点光球; style 1 不画末端
                orb(p, buf, Vec3.f_82478_, ww * 0.9f, k);
                if (e.style() != 1) {
                    orb(p, buf, d, ww * 1.1f, k);
                }
            } else {
                // 预警 - 两层闪烁细线
                float flick = 0.45f + 0.35f * Mth.m_14031_(age * 2.3f);
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                // Warning line widths are fixed, independent of width().
                ArcaneArt.beam(m, vc, Vec3.f_82478_, d, 0.05f, ArcaneArt.MAGENTA, flick);
                ArcaneArt.beam(m, vc, Vec3.f_82478_, d, 0.18f, ArcaneArt.VIOLET, flick * 0.3f);
            }
        }
    }

    /**
     * 地面标记 - 引信阶段画能量碟, 符文圈与向目标半径收缩的外环;
     * 引爆后画光球, 扩散光环与 6 道光柱, 随时间淡出.
     */
    public static class MarkerRenderer extends Base<LotusMarker> {
        public MarkerRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(LotusMarker e, float yaw, float partialTick, PoseStack p, MultiBufferSource buf, int light) {
            float age = e.f_19797_ + partialTick;
            float fuse = e.fuse();
            float r = e.radius();
            Matrix4f m = p.m_85850_().m_252922_();
            Vec3 ex = new Vec3(1, 0, 0);
            Vec3 ez = new Vec3(0, 0, 1);
            // Markers lift 0.05 off the ground. Later layers step up by 0.01 more, so no two share
            // a plane.
            Vec3 o = new Vec3(0, 0.05, 0);
            if (age < fuse) {
                // 引信阶段 - 符文圈展开, 外环向目标半径收缩
                float expo = Mth.m_14036_(age / 5.0f, 0.0f, 1.0f);
                float f = Mth.m_14036_(age / fuse, 0.0f, 1.0f);
                // The closing ring starts at 2.8·r and shrinks linearly to r at the fuse. For
                // example, f = 0.5 gives 1.9·r.
                double closing = r * (1.0 + 1.8 * (1.0 - f));
                VertexConsumer tr = buf.m_6299_(RenderType.m_269166_());
                ArcaneArt.disc(m, tr, o, ex, ez, r * expo, ArcaneArt.DEEP, 0.3f, 0.1f);
                ArcaneArt.runeCircle(m, tr, o.m_82520_(0, 0.01, 0), ex, ez, r * expo, age * 0.08, 0.07f, ArcaneArt.DEEP, 0.8f);
                ArcaneArt.ring(m, tr, o.m_82520_(0, 0.02, 0), ex, ez, closing, 0.1f, ArcaneArt.DEEP, 0.7f);
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                float hot = 0.5f + 0.5f * f; // 越接近引爆越亮
                ArcaneArt.runeCircle(m, vc, o.m_82520_(0, 0.02, 0), ex, ez, r * expo, age * 0.08, 0.05f, ArcaneArt.VIOLET, 0.6f * hot);
                ArcaneArt.ring(m, vc, o.m_82520_(0, 0.03, 0), ex, ez, closing, 0.16f, ArcaneArt.MAGENTA, 0.5f * hot);
                ArcaneArt.ring(m, vc, o.m_82520_(0, 0.04, 0), ex, ez, closing, 0.05f, ArcaneArt.CORE, 0.9f * hot);
            } else {
                // 引爆 - 光球 + 扩散光环 + 6 道旋转光柱, 8 tick 内淡出
                float gone = age - fuse;
                float f = Mth.m_14036_(1.0f - gone / 8.0f, 0.0f, 1.0f);
                // The orb floats half a block up and swells from 0.5·r to 1.1·r as it fades.
                orb(p, buf, new Vec3(0, 0.5, 0), r * (0.5f + 0.6f * (1 - f)), f);
                VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
                // The shock ring widens from r to 1.8·r.
                ArcaneArt.ring(m, vc, o, ex, ez, r * (1.0 + 0.8 * (1 - f)), 0.2f, ArcaneArt.VIOLET, 0.8f * f);
                for (int i = 0; i < 6; i++) {
                    // Six pillars sit 60° apart and spin at 0.2 rad per tick. Each runs 0.6·r
                    // outwards and 1.2·f upwards, so they flatten as they fade.
                    double ang = i * Math.PI / 3.0 + age * 0.2;
                    Vec3 tt = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                    ArcaneArt.beam(m, vc, o, o.m_82549_(tt.m_82490_(r * 0.6)).m_82520_(0, 1.2 * f, 0), 0.08f, ArcaneArt.CORE, 0.8f * f);
                }
            }
        }
    }

    // ===== 水晶模型 + 渲染器 =====
    public static final ModelLayerLocation CRYSTAL_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "captain_lotus_vision_crystal"), "main");
    /**
     * Base model texture, also returned by getTextureLocation.
     */
    private static final ResourceLocation CRYSTAL_TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/captain_lotus_vision/crystal.png");
    // 结晶的自发光贴图层
    private static final RenderType CRYSTAL_GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/captain_lotus_vision/crystal_glow.png"));

    /** 水晶模型层: 底座 + 4 片花瓣 + 结晶, 纹理 64x32. */
    public static LayerDefinition crystalLayer() {
        // Mesh in model units. Its UV offsets are laid out for the 64×32 size given at the end.
        MeshDefinition m = new MeshDefinition();
        PartDefinition root = m.m_171576_();
        // 底座
        PartDefinition base = root.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171481_(-6.0F, 20.0F, -6.0F, 12.0F, 4.0F, 12.0F), PartPose.f_171404_);
        // 4 片花瓣, 每片间隔 90°, 向外倾斜
        for (int i = 0; i < 4; i++) {
            // Quarter-turn steps: 0, π/2, π and 3π/2.
            float ang = i * 1.5707964F;
            // Each petal sits 5 units from centre at height 20, yawed to its angle and pitched
            // -0.45 rad. Petals are children of base, so they move with it.
            base.m_171599_("petal" + i, CubeListBuilder.m_171558_().m_171514_(48, 0)
                    .m_171481_(-3.0F, -4.0F, 0.0F, 6.0F, 4.0F, 1.0F),
                    PartPose.m_171423_(Mth.m_14031_(ang) * 5.0F, 20.0F, Mth.m_14089_(ang) * 5.0F,
                            -0.45F, ang, 0.0F));
        }
        // 结晶: 主体 + 上下两个尖端, 自转 45°
        PartPose crp = PartPose.m_171423_(0, 4, 0, 0.0F, 0.7853982F, 0.0F);
        // The crystal hangs from root, not base. Its baked pose of y=4 and yaw π/4 is what the
        // renderer resets to before animating.
        root.m_171599_("crystal", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-2.0F, -6.0F, -2.0F, 4.0F, 12.0F, 4.0F)
                .m_171514_(16, 16).m_171481_(-1.0F, -9.0F, -1.0F, 2.0F, 3.0F, 2.0F)
                .m_171514_(16, 24).m_171481_(-1.0F, 6.0F, -1.0F, 2.0F, 3.0F, 2.0F), crp);
        // Texture size 64×32.
        return LayerDefinition.m_171565_(m, 64, 32);
    }

    /**
     * 水晶渲染 - 从地下升起, 结晶自转并上下浮动, 开火时发光增强.
     */
    public static class CrystalRenderer extends EntityRenderer<LotusCrystal> {
        /**
         * root draws the whole model. crystal is a child reference kept so its pose can be changed
         * each frame.
         */
        private final ModelPart root;
        private final ModelPart crystal;

        public CrystalRenderer(EntityRendererProvider.Context context) {
            super(context);
            // The crystal lookup uses the part name given in crystalLayer.
            this.root = context.m_174023_(CRYSTAL_LAYER);
            this.crystal = root.m_171324_("crystal");
        }

        @Override
        public void m_7392_(LotusCrystal e, float yaw, float partialTick, PoseStack p, MultiBufferSource buf, int light) {
            float age = e.f_19797_ + partialTick;
            // Rise goes from 0 to 1 over 20 ticks.
            float rise = Mth.m_14036_(age / 20.0f, 0.0f, 1.0f);
            float flash = e.firing() ? 1.0f : 0.0f;
            // --- 模型 ---
            p.m_85836_();
            // Starts 2.2 blocks below ground and climbs to 0.
            p.m_85837_(0, -(1.0f - rise) * 2.2f, 0); // 从地下升起
            // Flip and offset map model space, where y grows downward, onto world space.
            p.m_85841_(-1.0f, -1.0f, 1.0f); // 模型坐标翻转
            p.m_85837_(0, -1.501, 0);
            // Reset restores the baked pose, so fields not written below do not carry over from
            // earlier frames.
            crystal.m_233569_(); // 复位结晶姿态, 再写自转与浮动
            // Yaw starts at the baked π/4 and adds 0.04 rad per tick.
            crystal.f_104204_ = 0.7853982F + age * 0.04f; // 自转
            // Height swings between 3.2 and 4.8 model units around the baked 4.
            crystal.f_104201_ = 4.0f - Mth.m_14031_(age * 0.1f) * 0.8f; // 上下浮动
            root.m_104301_(p, buf.m_6299_(RenderType.m_110458_(CRYSTAL_TEXTURE)), light, OverlayTexture.f_118083_);
            // Glow brightness pulses between 0.4 and 0.7, and firing adds 0.4.
            float glow = 0.55f + 0.15f * Mth.m_14031_(age * 0.3f) + 0.4f * flash;
            // Second pass draws only the crystal with the glow texture. It uses a fixed light
            // value instead of the world light argument.
            crystal.m_104306_(p, buf.m_6299_(CRYSTAL_GLOW), 0xF00000, OverlayTexture.f_118083_, glow, glow, glow, 1.0f);
            p.m_85849_();
            // --- 结晶中心面朝镜头的光晕 ---
            Vec3 c = new Vec3(0, (1.25 - (1.0f - rise) * 2.2f) + Mth.m_14031_(age * 0.1f) * 0.05, 0);
            p.m_85836_();
            p.m_85837_(c.f_82479_, c.f_82480_, c.f_82481_);
            p.m_252781_(this.f_114476_.m_253208_());
            VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
            // Halo radius is 1.0, or 1.6 while firing. Alpha is scaled by rise, so it is invisible
            // at spawn.
            ArcaneArt.glow(p.m_85850_().m_252922_(), vc, 1.0f + 0.6f * flash, ArcaneArt.VIOLET, (0.25f + 0.35f * flash) * rise);
            p.m_85849_();
            // Base renderer handles shared extras such as the name tag.
            super.m_7392_(e, yaw, partialTick, p, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(LotusCrystal e) {
            return CRYSTAL_TEXTURE;
        }
    }
}

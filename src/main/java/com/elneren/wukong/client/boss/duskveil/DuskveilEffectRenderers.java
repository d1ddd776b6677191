/*
 * Draws Duskveil's three projectile entities as hand-built quads instead of baked models. The only
 * exception is the blade's stake form, which reuses the great-blade model layer. Each renderer
 * culls by squared distance and ignores the frustum. Each one branches on entity state (kind,
 * isStuck, drop, strength, age plus partial tick) to choose its geometry and fade. It then emits
 * vertices through the shared vertex and quad helpers. Every push on the pose stack is matched by
 * a pop within the same method, so each draw leaves the caller's stack as it found it.
 */
package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilBlade;
import com.elneren.wukong.boss.duskveil.DuskveilMist;
import com.elneren.wukong.boss.duskveil.DuskveilQi;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 三种独立抛射物的渲染器：
 *
 * <ul>
 *   <li>{@link Blade} 羽钺 —— 飞行中的钺身、带地面标记从天而降并插地的钺身、
 *       以及用 {@link DuskveilModel} 大钺模型层立在原地的大钺；红钺额外发淡红光。</li>
 *   <li>{@link Qi} 星暮波 —— 两片背对背的发光四边形组成的扁平剑气。</li>
 *   <li>{@link Mist} 暮障 —— 扁平地面黑孔（kind 1）或转动的体积云团（其余）。</li>
 * </ul>
 */
final class DuskveilEffectRenderers {
    private DuskveilEffectRenderers() {}

    /**
     * Texture locations come from DuskveilRenderer.tex, so names here follow its naming scheme.
     */
    private static final ResourceLocation FEATHER_TEX = DuskveilRenderer.tex("feather");
    private static final ResourceLocation QI_TEX = DuskveilRenderer.tex("qi");
    private static final ResourceLocation MIST_TEX = DuskveilRenderer.tex("mist");
    private static final ResourceLocation BODY_TEX = DuskveilRenderer.tex("duskveil");

    // 四边形（钺身 / 剑气 / 标记）渲染层
    private static final RenderType FEATHER = RenderType.m_110458_(FEATHER_TEX);
    private static final RenderType GLOW = RenderType.m_234338_(QI_TEX);
    private static final RenderType QUILL_GLOW = RenderType.m_234338_(FEATHER_TEX);
    private static final RenderType MARK = RenderType.m_234338_(DuskveilRenderer.tex("mark"));

    // 暮障渲染层
    private static final RenderType MIST = RenderType.m_110473_(MIST_TEX);

    // 公共工具 ————————————————————————————————————————————————————
    static void vertex(VertexConsumer c, Matrix4f pose, Matrix3f normal,
                       float x, float y, float z, float u, float v,
                       float r, float g, float b, float a, int light) {
        c.m_252986_(pose, x, y, z).m_85950_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0f, 1f, 0f)
                .m_5752_();
    }

    /** 一个位于 z=0 平面的四边形（调用方先转过朝向），纵向从 {@code y0} 到 {@code y1}、宽 {@code width}，以原点为中心。 */
    static void quad(VertexConsumer c, PoseStack ps, float width, float y0, float y1,
                     float r, float g, float b, float a, int light) {
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f normal = ps.m_85850_().m_252943_();
        float hw = width * 0.5f;
        vertex(c, pose, normal, -hw, y0, 0f, 0f, 1f, r, g, b, a, light);
        vertex(c, pose, normal, hw, y0, 0f, 1f, 1f, r, g, b, a, light);
        vertex(c, pose, normal, hw, y1, 0f, 1f, 0f, r, g, b, a, light);
        vertex(c, pose, normal, -hw, y1, 0f, 0f, 0f, r, g, b, a, light);
    }

    // 羽钺 ———————————————————————————————————————————————————————
    static final class Blade extends EntityRenderer<DuskveilBlade> {
        private final ModelPart great;

        Blade(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.great = ctx.m_174023_(DuskveilModel.BLADE_LAYER);
        }

        @Override
        public boolean m_5523_(DuskveilBlade e, Frustum frustum, double x, double y, double z) {
            // The frustum is never consulted. The test is m_20275_(x, y, z) against 96*96 = 9216.
            return e.m_20275_(x, y, z) < (96.0 * 96.0);
        }

        @Override
        public void m_7392_(DuskveilBlade e, float yaw, float pt, PoseStack ps,
                            MultiBufferSource buf, int light) {
            // Kind 1 falls from the sky and kind 2 is the standing great blade. Any other kind
            // flies along pointing() and sinks 0.6 once stuck.
            switch (e.kind()) {
                case 1 -> fall(e, pt, ps, buf, light);
                case 2 -> stake(e, ps, buf, light);
                default -> quill(e, e.pointing(), ps, buf, light, e.isStuck() ? 0.6f : 0f);
            }
            super.m_7392_(e, yaw, pt, ps, buf, light);
        }

        /**
         * 两片正交四边形组成的钺身，沿 {@code dir} 方向指向。
         *
         * @param sink 把钺尖压进地面/本体内的距离
         */
        private void quill(DuskveilBlade e, Vec3 dir, PoseStack ps, MultiBufferSource buf, int light, float sink) {
            float length = 2.4f;
            ps.m_85836_();
            // Converts the direction into yaw and pitch in degrees, scaling radians by 180/π.
            float yaw = (float) (Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180.0f / (float) Math.PI));
            float pitch = (float) (Mth.m_14136_(dir.f_82480_,
                    Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * (180.0f / (float) Math.PI));
            ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
            ps.m_252781_(Axis.f_252529_.m_252977_(-pitch));
            ps.m_252781_(Axis.f_252529_.m_252977_(90f));
            // Applied after every rotation, so the shift runs along the blade's own axis. It is 0
            // in flight, 0.6 for a stuck flying blade and 0.7 for a landed falling one.
            ps.m_252880_(0f, sink, 0f);

            VertexConsumer body = buf.m_6299_(FEATHER);
            // Two quads 90° apart form a cross, so the blade keeps some width from any side. They
            // use full-bright light 0xF000F0, not the light argument.
            for (int yawIdx = 0; yawIdx < 2; yawIdx++) {
                ps.m_85836_();
                ps.m_252781_(Axis.f_252436_.m_252977_(yawIdx * 90f));
                quad(body, ps, 0.45f, 0f, -length, 1f, 1f, 1f, 1f, 0xF000F0);
                ps.m_85849_();
            }
            if (e.isRed()) {
                VertexConsumer glow = buf.m_6299_(QUILL_GLOW);
                for (int yawIdx = 0; yawIdx < 2; yawIdx++) {
                    ps.m_85836_();
                    ps.m_252781_(Axis.f_252436_.m_252977_(yawIdx * 90f + 45f));
                    // The glow is wider (0.75 against 0.45) and turned 45° so it sits between the
                    // body planes. It also runs 0.25 past each end, spanning y from 0.25 to -2.65,
                    // in translucent red.
                    quad(glow, ps, 0.75f, 0.25f, -length - 0.25f, 1f, 0.12f, 0.08f, 0.55f, 0xF000F0);
                    ps.m_85849_();
                }
            }
            ps.m_85849_();
        }

        /** 落下期间：地面标记 + 从天而降的钺身（钺尖朝下）；插地后钺身留在落点、钺尖沉入地内。 */
        private void fall(DuskveilBlade e, float pt, PoseStack ps, MultiBufferSource buf, int light) {
            float drop = e.drop(pt);   // < 0 尚未落下；0 → 1 从 11 格高处落到地面
            // 地面标记：落下前渐亮，落下时全亮；插地后不显
            if (!e.isStuck()) {
                float age = e.f_19797_ + pt;
                // The mark fades in over the delay, then holds at full once the fall starts. With
                // delay 20 and age 10, in = 0.5, so alpha = 0.45 + 0.275 = 0.725.
                float in = drop < 0f ? Mth.m_14036_(age / e.delay(), 0f, 1f) : 1f;
                ps.m_85836_();
                // The 0.05 lift keeps the mark from sharing a plane with the ground beneath the
                // entity origin.
                ps.m_85837_(0, 0.05, 0);
                ps.m_252781_(Axis.f_252529_.m_252977_(90f));   // 四边形平躺朝上
                VertexConsumer mark = buf.m_6299_(MARK);
                // A 2.6-block square centred on the landing point.
                float r = 1.3f;
                Matrix4f pose = ps.m_85850_().m_252922_();
                Matrix3f normal = ps.m_85850_().m_252943_();
                float a = 0.45f + 0.55f * in;
                vertex(mark, pose, normal, -r, -r, 0f, 0f, 0f, 1f, 1f, 1f, a, 0xF000F0);
                vertex(mark, pose, normal, -r, r, 0f, 0f, 1f, 1f, 1f, 1f, a, 0xF000F0);
                vertex(mark, pose, normal, r, r, 0f, 1f, 1f, 1f, 1f, 1f, a, 0xF000F0);
                vertex(mark, pose, normal, r, -r, 0f, 1f, 0f, 1f, 1f, 1f, a, 0xF000F0);
                ps.m_85849_();
            }
            // 钺身：钺尖朝下落到地面 → 插地后留在原地
            if (drop >= 0f || e.isStuck()) {
                // At drop 0.25 the blade is 8.25 blocks up; at drop 1 it reaches the origin.
                float y = e.isStuck() ? 0f : 11f * (1f - drop);
                ps.m_85836_();
                ps.m_85837_(0, y, 0);
                quill(e, new Vec3(0, -1, 0), ps, buf, light, e.isStuck() ? 0.7f : 0f);
                ps.m_85849_();
            }
        }

        /** 立在原地的大钺：复用大钺模型层（身体贴图 + 全亮的血色覆层）。 */
        private void stake(DuskveilBlade e, PoseStack ps, MultiBufferSource buf, int light) {
            ps.m_85836_();
            // Raised 3.8 blocks and turned to 180 minus the entity yaw. The negative x and y scale
            // then mirrors the model on those two axes at 1.6 times size.
            ps.m_85837_(0, 3.8, 0);
            ps.m_252781_(Axis.f_252436_.m_252977_(180f - e.m_146908_()));
            float s = 1.6f;
            ps.m_85841_(-s, -s, s);
            // The model is drawn twice in the same pose. The first pass uses the body texture
            // under world light; the second uses the blood texture at full brightness, so the
            // overlay ignores darkness.
            great.m_104301_(ps, buf.m_6299_(RenderType.m_110458_(BODY_TEX)), light, OverlayTexture.f_118083_);
            great.m_104301_(ps, buf.m_6299_(RenderType.m_110488_(DuskveilRenderer.tex("blood"))),
                    0xF000F0, OverlayTexture.f_118083_);
            ps.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(DuskveilBlade e) {
            // Always the feather texture, even when stake draws with the body texture.
            return FEATHER_TEX;
        }
    }

    // 星暮波 ———————————————————————————————————————————————————————
    static final class Qi extends EntityRenderer<DuskveilQi> {
        Qi(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public boolean m_5523_(DuskveilQi e, Frustum frustum, double x, double y, double z) {
            return e.m_20275_(x, y, z) < (96.0 * 96.0);
        }

        @Override
        public void m_7392_(DuskveilQi e, float yaw, float pt, PoseStack ps,
                            MultiBufferSource buf, int light) {
            float age = e.f_19797_ + pt;
            // The second factor fades in from 0.3 at age 0 to 1 at age 2. The first stays 1 until
            // age 16, drops to 0.5 at 19 and reaches 0 at 22. The wave is therefore invisible from
            // age 22 onward.
            float alpha = Mth.m_14036_((22.0f - age) / 6.0f, 0f, 1f)
                    * Mth.m_14036_(age / 2.0f, 0.3f, 1f);   // 喷出实、消散虚
            float w = e.width();
            float h = w * 0.9f;

            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));   // 跟随飞行方向
            // The lift is 0.45w, half of h, applied before the tilt so the tilt pivots at that
            // height.
            ps.m_85837_(0, w * 0.45, 0);
            ps.m_252781_(Axis.f_252403_.m_252977_(e.tilt()));         // 倾斜
            VertexConsumer c = buf.m_6299_(GLOW);
            // Two copies turned 180° apart about y make the back-to-back pair. Each is then
            // rotated -90° about x before its corners are written.
            for (int i = 0; i < 2; i++) {
                ps.m_85836_();
                ps.m_252781_(Axis.f_252436_.m_252977_(i * 180f));
                ps.m_252781_(Axis.f_252529_.m_252977_(-90f));
                Matrix4f pose = ps.m_85850_().m_252922_();
                Matrix3f normal = ps.m_85850_().m_252943_();
                float hw = w * 0.5f;
                vertex(c, pose, normal, -hw, -h * 0.5f, 0f, 0f, 1f, 1f, 1f, 1f, alpha, 0xF000F0);
                vertex(c, pose, normal, hw, -h * 0.5f, 0f, 1f, 1f, 1f, 1f, 1f, alpha, 0xF000F0);
                vertex(c, pose, normal, hw, h * 0.5f, 0f, 1f, 0f, 1f, 1f, 1f, alpha, 0xF000F0);
                vertex(c, pose, normal, -hw, h * 0.5f, 0f, 0f, 0f, 1f, 1f, 1f, alpha, 0xF000F0);
                ps.m_85849_();
            }
            ps.m_85849_();
            super.m_7392_(e, yaw, pt, ps, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(DuskveilQi e) {
            return QI_TEX;
        }
    }

    // 暮障 —————————————————————————————————————————————————————————
    static final class Mist extends EntityRenderer<DuskveilMist> {
        Mist(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public boolean m_5523_(DuskveilMist e, Frustum frustum, double x, double y, double z) {
            // Distance-only culling like the other two renderers, with a shorter 80-block range
            // (6400 squared).
            return e.m_20275_(x, y, z) < (80.0 * 80.0);
        }

        @Override
        public void m_7392_(DuskveilMist e, float yaw, float pt, PoseStack ps,
                            MultiBufferSource buf, int light) {
            float s = e.strength(pt);
            // Once strength is at or below 0.01, nothing is drawn and super is skipped too.
            if (s <= 0.01f) return;
            float r = e.radius();
            float age = e.f_19797_ + pt;
            VertexConsumer c = buf.m_6299_(MIST);
            // Kind 1 uses world light and a dark red tint at 0.95 of strength, as a square of side
            // 2r. Every other kind becomes full-bright puffs at 0.55 of strength.
            if (e.kind() == 1) {
                // 扁平黑孔：贴地的暗红四边形
                ps.m_85836_();
                ps.m_85837_(0, 0.05, 0);
                ps.m_252781_(Axis.f_252436_.m_252977_(e.m_146908_()));
                ps.m_252781_(Axis.f_252529_.m_252977_(90f));
                Matrix4f pose = ps.m_85850_().m_252922_();
                Matrix3f normal = ps.m_85850_().m_252943_();
                float a = 0.95f * s;
                vertex(c, pose, normal, -r, -r, 0f, 0f, 0f, 0.5f, 0.08f, 0.08f, a, light);
                vertex(c, pose, normal, -r, r, 0f, 0f, 1f, 0.5f, 0.08f, 0.08f, a, light);
                vertex(c, pose, normal, r, r, 0f, 1f, 1f, 0.5f, 0.08f, 0.08f, a, light);
                vertex(c, pose, normal, r, -r, 0f, 1f, 0f, 0.5f, 0.08f, 0.08f, a, light);
                ps.m_85849_();
            } else {
                // 云团：在半径内散布、朝向镜头并转动的体积云团
                int puffs = 9;
                for (int i = 0; i < puffs; i++) {
                    // Puffs are spaced 40° apart. Even and odd indices drift in opposite
                    // directions at 0.01 rad per tick.
                    double ang = i * 6.2831855f / puffs + age * 0.01 * (i % 2 == 0 ? 1 : -1);
                    double dr = (i % 3 == 0 ? 0.25 : 0.6) * r;
                    // Base heights cycle 0.6, 1.2, 1.8, 2.4 with index, plus a ±0.2 sine bob. With
                    // r = 2, puff 4 sits 1.2 out at base height 0.6 with half-size 1.54.
                    double h = 0.6 + (i % 4) * 0.6 + Math.sin(age * 0.05 + i) * 0.2;
                    float size = r * (0.65f + (i % 3) * 0.12f);
                    ps.m_85836_();
                    ps.m_85837_(Math.cos(ang) * dr, h, Math.sin(ang) * dr);
                    ps.m_252781_(f_114476_.m_253208_());
                    // After the camera-facing rotation, each puff spins in its own plane by 0.8°
                    // per tick, offset by 40° per index.
                    ps.m_252781_(Axis.f_252403_.m_252977_(age * 0.8f + i * 40f));
                    Matrix4f pose = ps.m_85850_().m_252922_();
                    Matrix3f normal = ps.m_85850_().m_252943_();
                    float a = 0.55f * s;
                    vertex(c, pose, normal, -size, -size, 0f, 0f, 1f, 1f, 1f, 1f, a, 0xF000F0);
                    vertex(c, pose, normal, size, -size, 0f, 1f, 1f, 1f, 1f, 1f, a, 0xF000F0);
                    vertex(c, pose, normal, size, size, 0f, 1f, 0f, 1f, 1f, 1f, a, 0xF000F0);
                    vertex(c, pose, normal, -size, size, 0f, 0f, 0f, 1f, 1f, 1f, a, 0xF000F0);
                    ps.m_85849_();
                }
            }
            super.m_7392_(e, yaw, pt, ps, buf, light);
        }

        @Override
        public ResourceLocation m_5478_(DuskveilMist e) {
            return MIST_TEX;
        }
    }
}

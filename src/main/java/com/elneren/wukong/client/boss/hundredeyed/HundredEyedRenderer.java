/*
 * Draws the boss body at double size, then adds procedural lightning, glows and a rock prop on
 * top, and skips everything while the current action hides the boss. Each frame, the current
 * action and its age (partial tick included) decide whether the model shows its sword and
 * talisman, and which effects appear. Effect positions come from replaying the body's transform
 * chain on a fresh PoseStack and then the model's hand, sword or chest transforms, so the points
 * land where the drawn model parts are. A nested layer adds eye glow and golden-pattern passes
 * whose strength comes from goldenLight. The effect random is reseeded from the entity id and half
 * the tick count, so bolt shapes hold steady for two ticks.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.HundredEyedActions;
import com.elneren.wukong.boss.hundredeyed.HundredEyedEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 百眼：body.png 本体 + glow.png / golden.png 全亮发光层
 * + 程序化闪电、掌心光球与岩块特效。
 */
public class HundredEyedRenderer extends MobRenderer<HundredEyedEntity, HundredEyedModel> {
    /**
     * All three textures share this folder under the "wukong" namespace.
     */
    private static final String DIR = "textures/entity/hundred_eyed_daoist_master/";
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("wukong", DIR + "body.png");
    /**
     * The light layer draws the model with these two render types over the body, each with its own
     * texture.
     */
    private static final RenderType GLOW = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", DIR + "glow.png"));
    private static final RenderType GOLDEN = RenderType.m_110488_(
            ResourceLocation.fromNamespaceAndPath("wukong", DIR + "golden.png"));

    /**
     * Colours are packed 0xRRGGBB without alpha; alpha is passed to GlowArt separately.
     */
    private static final int THUNDER = 0xF4FFB0;
    private static final int GOLD = 0xFFC94A;
    private static final int FLAME = 0xFF8A2A;

    public HundredEyedRenderer(EntityRendererProvider.Context context) {
        // The 2.4F passed here is the same value render() writes back on every frame.
        super(context, new HundredEyedModel(context.m_174023_(HundredEyedModel.LAYER)), 2.4F);
        // The layer runs during super.render, so it reuses the model pose just set up for the
        // body.
        m_115326_(new LightLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HundredEyedEntity boss) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(HundredEyedEntity boss, PoseStack poseStack, float partialTick) {
        // toModel calls this too, so changing the scale moves the effect anchor points along with
        // the body.
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
    }

    @Override
    protected float m_6441_(HundredEyedEntity boss) {
        return 20.0F;
    }

    @Override
    public void m_7392_(HundredEyedEntity boss, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Hidden actions return before the body, the light layer or any effect is drawn.
        int action = boss.getAction();
        if (HundredEyedActions.hidden(action)) {
            return;
        }
        float age = boss.actionAge(partialTick);
        ((HundredEyedModel) f_115290_).swordShown = swordShown(boss, action, age);
        ((HundredEyedModel) f_115290_).talismanShown = talismanShown(action, age);
        f_114477_ = 2.4F;
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, packedLight);
        // Effects are drawn after the body with the caller's pose stack, which super.render has
        // already restored.
        extras(boss, action, age, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * In form 1 the sword shows only during action 28 and the first 30 ticks of action 29.
     * Otherwise, for example, action 13 hides it from age 10 up to 70 and shows it again at 75.
     */
    private static boolean swordShown(HundredEyedEntity boss, int action, float age) {
        if (boss.getForm() == 1) {
            return action == 28
                    || (action == 29 && age < 30.0F);
        }
        return switch (action) {
            case 13 -> age < 10.0F || age >= 70.0F;
            case 14 -> age < 14.0F;
            case 15, 16 -> false;
            case 17 -> age >= 2.0F;
            default -> true;
        };
    }

    /**
     * The talisman shows only for an opening window of these four actions, such as ages 0 to 22 of
     * action 7.
     */
    private static boolean talismanShown(int action, float age) {
        return switch (action) {
            case 7 -> age < 22.0F;
            case 8 -> age < 16.0F;
            case 10 -> age < 34.0F;
            case 12 -> age < 14.0F;
            default -> false;
        };
    }

    /** 金色纹的发光强度（可超过 1 -> 叠加第二层）。 */
    static float goldenLight(HundredEyedEntity boss, float age, float ticks) {
        int action = boss.getAction();
        // The sine swings pulse between 0.7 and 1.0.
        float pulse = 0.85F + 0.15F * Mth.m_14031_(ticks * 0.15F);
        if (action == 27) {
            // Action 27 lights the pattern in any form: age 15 gives 0.5 × pulse, and the value
            // stops growing at 1.3 from age 39.
            return Math.min(1.3F, age / 30.0F) * pulse;
        }
        // Outside form 1 the pattern stays dark for every action except 27.
        if (boss.getForm() != 1) {
            return 0.0F;
        }
        if (HundredEyedActions.vanishing(action)) {
            // Grows without limit: at age 8 the value is pulse + 1, so the layer adds a full
            // second pass.
            return pulse + age / 8.0F;
        }
        if (HundredEyedActions.reappearing(action) && age < 8.0F) {
            // Flashes from pulse + 2 at age 0 down to pulse at age 8.
            return pulse + (8.0F - age) / 4.0F;
        }
        if (action == 28) {
            // Fades from 1.8, reaching 1.0 at age 24 and 0 at age 54; after that the layer skips
            // the gold passes.
            return 1.8F - age / 30.0F;
        }
        return pulse;
    }

    // ---- 程序化特效坐标：采样与模型层次同一套矩阵 ----

    private void toModel(HundredEyedEntity boss, float partialTick, PoseStack poseStack) {
        // Interpolates between the previous and current body yaw, so effects follow the body
        // smoothly between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, boss.f_20884_, boss.f_20883_);
        // Rotate, mirror X and Y, scale, then shift down 1.501, the same order in which the body
        // is posed, so sampled points match the model.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(boss, poseStack, partialTick);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
    }

    private Vec3 handPoint(HundredEyedEntity boss, float partialTick, boolean right) {
        // A fresh stack holds no camera or entity offset, so the result is relative to the entity
        // and callers draw it with their own current matrix.
        PoseStack local = new PoseStack();
        toModel(boss, partialTick, local);
        f_115290_.toHand(local, right);
        // Transforming the origin gives the position of the hand transform's pivot.
        Vector3f p = local.m_85850_().m_252922_().transformPosition(new Vector3f());
        return new Vec3(p.x, p.y, p.z);
    }

    /** 剑刃两端（模型空间）。 */
    private Vec3[] bladePoints(HundredEyedEntity boss, float partialTick) {
        PoseStack local = new PoseStack();
        toModel(boss, partialTick, local);
        f_115290_.toSword(local);
        Matrix4f m = local.m_85850_().m_252922_();
        // The blade ends lie 7 and 41 units of 0.03125 along negative Z, that is 0.21875 and
        // 1.28125 in sword space.
        Vector3f a = m.transformPosition(new Vector3f(0.0F, 0.0F, -7.0F * 0.03125F));
        Vector3f b = m.transformPosition(new Vector3f(0.0F, 0.0F, -41.0F * 0.03125F));
        return new Vec3[]{new Vec3(a.x, a.y, a.z), new Vec3(b.x, b.y, b.z)};
    }

    /** 胸口点。 */
    private Vec3 chestPoint(HundredEyedEntity boss, float partialTick) {
        PoseStack local = new PoseStack();
        toModel(boss, partialTick, local);
        f_115290_.toChest(local);
        Vector3f p = local.m_85850_().m_252922_().transformPosition(new Vector3f());
        return new Vec3(p.x, p.y, p.z);
    }

    private void extras(HundredEyedEntity boss, int action, float age, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float ticks = boss.f_19797_ + partialTick;
        // Integer division makes ticks 10 and 11 both add 5, so the pattern changes every second
        // tick; the id × 31 term gives each boss its own pattern.
        RandomSource random = RandomSource.m_216335_(boss.m_19879_() * 31L + boss.f_19797_ / 2);

        // 剑上的闪电：只在各动作的时间窗口内显示
        boolean crackle = (action == 8 && age >= 4 && age < 40)
                || (action == 9 && age >= 26 && age < 46)
                || (action == 12 && age >= 2 && age < 48)
                || (action == 11 && age >= 8 && age < 37)
                || (action == 10 && age >= 20 && age < 36);
        // Needs both a time window and the sword flag set earlier this frame, so no lightning
        // forms on a hidden sword.
        if (crackle && f_115290_.swordShown) {
            Vec3[] blade = bladePoints(boss, partialTick);
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            // The blade points are already relative to the entity, so the current pose matrix
            // places them in the world.
            Matrix4f m = poseStack.m_85850_().m_252922_();
            GlowArt.beam(m, glow, blade[0], blade[1], 0.5F, THUNDER, 0.25F);
            for (int i = 0; i < 3; i++) {
                // Each bolt covers 30% of the blade: t = 0.6 runs from 0.6 to 0.9, and larger t is
                // capped at the tip. The end is then jittered with Gaussian noise of deviation
                // 0.15.
                double t = random.m_188500_() * 0.7;
                Vec3 from = blade[0].m_165921_(blade[1], t);
                Vec3 to = blade[0].m_165921_(blade[1], Math.min(1.0, t + 0.3))
                        .m_82520_(random.m_188583_() * 0.15, random.m_188583_() * 0.15,
                                random.m_188583_() * 0.15);
                GlowArt.drawBolt(m, glow, random, from, to, 0.06F, THUNDER, 0.9F);
            }
        }
        // 左手发光（带实心核），末尾 4 tick 淡出
        if (action == 25 && age < 16) {
            // Full strength until age 12, then a linear fade: age 14 gives 0.5.
            float f = age < 12 ? 1.0F : (16.0F - age) / 4.0F;
            handGlow(poseStack, buffers, handPoint(boss, partialTick, false), 0.9F, 0xFF2018, 0.7F * f, true);
        }

        // 单手聚电
        if ((action == 9 && age >= 14 && age < 24)
                || (action == 44 && age < 12)) {
            // Action 44 charges the right hand and action 9 the left.
            boolean right = action == 44;
            Vec3 hand = handPoint(boss, partialTick, right);
            handGlow(poseStack, buffers, hand, 0.6F, THUNDER, 0.5F, false);
            crackleAround(poseStack, buffers, random, hand, 0.9, 3);
        }
        // 双手之间的电球
        if (action == 35 || action == 36) {
            // The ball sits halfway between the two hands.
            Vec3 ball = handPoint(boss, partialTick, true).m_165921_(handPoint(boss, partialTick, false), 0.5);
            // Action 35 grows the ball to full size over 16 ticks, and action 36 holds it at full
            // size.
            float size = action == 35 ? Math.min(1.0F, age / 16.0F) : 1.0F;
            handGlow(poseStack, buffers, ball, 1.2F * size, THUNDER, 0.8F, false);
            crackleAround(poseStack, buffers, random, ball, 1.2 * size, 5);
        }
        // 右手电球
        if (action == 37 && age < 12) {
            Vec3 hand = handPoint(boss, partialTick, true);
            handGlow(poseStack, buffers, hand, 1.2F, THUNDER, 0.8F, false);
            crackleAround(poseStack, buffers, random, hand, 1.2, 5);
        }
        // 左右手交替聚电：18-24 为左手，其余窗口为右手
        if (action == 53 && ((age >= 10 && age < 16) || (age >= 26 && age < 32) || (age >= 18 && age < 24))) {
            // Age 20 falls in the 18 to 24 window and uses the left hand; ages 10 to 16 and 26 to
            // 32 use the right.
            boolean right = !(age >= 18 && age < 24);
            Vec3 hand = handPoint(boss, partialTick, right);
            handGlow(poseStack, buffers, hand, 0.6F, THUNDER, 0.7F, false);
            crackleAround(poseStack, buffers, random, hand, 0.7, 3);
        }

        // 双掌火焰
        if (action == 42 && age >= 54 && age < 66) {
            for (boolean right : new boolean[]{true, false}) {
                // The radius grows 0.05 per tick from 0.8: age 60 gives 1.1.
                handGlow(poseStack, buffers, handPoint(boss, partialTick, right),
                        0.8F + (age - 54) * 0.05F, FLAME, 0.6F, true);
            }
        }
        // 双掌金光
        if (action == 38 && age < 20) {
            for (boolean right : new boolean[]{true, false}) {
                handGlow(poseStack, buffers, handPoint(boss, partialTick, right),
                        0.4F + age * 0.03F, GOLD, 0.6F, false);
            }
        }
        // 胸口金光
        if ((action == 52 && age < 38)
                || action == 27
                || action == 28) {
            // Action 52 grows from 0.5, action 27 grows from 0.3, and action 28 shrinks from 3.0
            // by 0.08 per tick, which would pass 0.3 at about age 34 but is held there by the
            // Math.max floor.
            float size = action == 52 ? 0.5F + age * 0.05F
                    : (action == 27 ? 0.3F + age * 0.06F
                    : 3.0F - age * 0.08F);
            handGlow(poseStack, buffers, chestPoint(boss, partialTick),
                    Math.max(0.3F, size), GOLD, 0.6F, false);
        }
        // 双手上方托起的岩块
        if (action == 34 && age >= 22 && age < 51) {
            // The rock floats 1.3 above the midpoint of the hands.
            Vec3 rock = handPoint(boss, partialTick, true)
                    .m_165921_(handPoint(boss, partialTick, false), 0.5).m_82520_(0.0, 1.3, 0.0);
            rock(boss, poseStack, buffers, light, rock, ticks);
        }
    }

    private void handGlow(PoseStack poseStack, MultiBufferSource buffers,
                          Vec3 at, float radius, int color, float alpha, boolean solidCore) {
        // The push/pop keeps this translation and the camera rotation from leaking into later
        // effects.
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Turns the quads to the camera's orientation so the glow always faces the viewer.
        poseStack.m_252781_(f_114476_.m_253208_());
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        GlowArt.glow(poseStack.m_85850_().m_252922_(), glow, radius, color, alpha);
        // The inner glow is 45% of the radius and whitened 60%, or only 20% when a solid core
        // follows, so the core keeps its colour.
        GlowArt.glow(poseStack.m_85850_().m_252922_(), glow, radius * 0.45F,
                GlowArt.mix(color, 0xFFFFFF, solidCore ? 0.2F : 0.6F), alpha);
        if (solidCore) {
            // The solid core goes into a separate buffer at 30% radius with fixed alpha 0.9.
            VertexConsumer core = buffers.m_6299_(RenderType.m_269166_());
            GlowArt.glow(poseStack.m_85850_().m_252922_(), core, radius * 0.3F, color, 0.9F);
        }
        poseStack.m_85849_();
    }

    private void crackleAround(PoseStack poseStack, MultiBufferSource buffers, RandomSource random,
                               Vec3 at, double size, int count) {
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < count; i++) {
            // Start points gather near the centre (deviation 0.3 × size) and end points spread
            // wider (deviation size), so bolts radiate outward.
            Vec3 a = at.m_82520_(random.m_188583_() * size * 0.3, random.m_188583_() * size * 0.3,
                    random.m_188583_() * size * 0.3);
            Vec3 b = at.m_82520_(random.m_188583_() * size, random.m_188583_() * size,
                    random.m_188583_() * size);
            GlowArt.drawBolt(m, glow, random, a, b, 0.05F, THUNDER, 0.9F);
        }
    }

    /** 程序岩块（3 块带旋转的方块）加金色裂纹。 */
    private void rock(HundredEyedEntity boss, PoseStack poseStack, MultiBufferSource buffers,
                      int light, Vec3 at, float ticks) {
        BlockRenderDispatcher blocks = Minecraft.m_91087_().m_91289_();
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-boss.f_20883_ + 25.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(18.0F));
        // For each block, the translate by -0.5 after scaling centres the unit block on the offset
        // point; the first block is 3.6 × 2.8 × 3.3 centred on the rock point.
        poseStack.m_85836_();
        poseStack.m_85841_(3.6F, 2.8F, 3.3F);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        blocks.m_110912_(Blocks.f_50546_.m_49966_(), poseStack, buffers, light,
                OverlayTexture.f_118083_);
        poseStack.m_85849_();
        poseStack.m_85836_();
        poseStack.m_252880_(0.9F, 1.0F, -0.4F);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(30.0F));
        poseStack.m_85841_(2.2F, 1.9F, 2.2F);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        blocks.m_110912_(Blocks.f_50069_.m_49966_(), poseStack, buffers, light,
                OverlayTexture.f_118083_);
        poseStack.m_85849_();
        poseStack.m_85836_();
        poseStack.m_252880_(-1.3F, -0.6F, 0.7F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(40.0F));
        poseStack.m_85841_(1.8F, 1.6F, 1.8F);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        blocks.m_110912_(Blocks.f_152549_.m_49966_(), poseStack, buffers, light,
                OverlayTexture.f_118083_);
        poseStack.m_85849_();
        // 岩内金裂
        VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
        // Seeded only by entity id, so the crack layout stays fixed across frames and only the
        // front brightness pulses.
        RandomSource random = RandomSource.m_216335_(boss.m_19879_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < 6; i++) {
            // Crack starts lie on the z = 1.7 plane, in front of the rock.
            Vec3 a = new Vec3(random.m_188583_() * 1.3, random.m_188583_() * 1.0, 1.7);
            Vec3 b = a.m_82520_(random.m_188583_() * 0.8, random.m_188583_() * 0.8, 0.0);
            GlowArt.beam(m, glow, a, b, 0.08F, GOLD, 0.8F + 0.2F * Mth.m_14031_(ticks * 0.3F + i));
            // The same crack is mirrored to z = -1.7 for the back face, at a steady, unpulsed
            // brightness.
            GlowArt.beam(m, glow, a.m_82542_(1, 1, -1), b.m_82542_(1, 1, -1), 0.08F, GOLD, 0.8F);
        }
        // Pops the push made when the rock was positioned, restoring the caller's stack.
        poseStack.m_85849_();
    }

    /**
     * Extra passes over the same posed model, drawn at full-bright packed light so they ignore
     * world lighting.
     */
    private static final class LightLayer extends RenderLayer<HundredEyedEntity, HundredEyedModel> {
        LightLayer(RenderLayerParent<HundredEyedEntity, HundredEyedModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light,
                            HundredEyedEntity boss, float limbSwing, float limbSwingAmount,
                            float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Eye brightness pulses between 0.5 and 1.0 and is used as the RGB tint.
            float eyes = 0.75F + 0.25F * Mth.m_14031_(ageInTicks * 0.1F);
            m_117386_().m_7695_(poseStack, buffers.m_6299_(GLOW), 0xF000F0,
                    OverlayTexture.f_118083_, eyes, eyes, eyes, 1.0F);
            float gold = HundredEyedRenderer.goldenLight(boss, boss.actionAge(partialTick), ageInTicks);
            if (gold > 0.0F) {
                // Values above 1 split into two passes: gold 1.6 draws one pass at 1.0 and a
                // second at 0.6. The second is capped at 1.0, so anything above 2 looks the same.
                float g = Math.min(1.0F, gold);
                m_117386_().m_7695_(poseStack, buffers.m_6299_(GOLDEN), 0xF000F0,
                        OverlayTexture.f_118083_, g, g, g, 1.0F);
                if (gold > 1.0F) {
                    float extra = Math.min(1.0F, gold - 1.0F);
                    m_117386_().m_7695_(poseStack, buffers.m_6299_(GOLDEN), 0xF000F0,
                            OverlayTexture.f_118083_, extra, extra, extra, 1.0F);
                }
            }
        }
    }
}

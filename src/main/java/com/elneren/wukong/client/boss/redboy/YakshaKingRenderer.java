/*
 * Draws a boss form through the mob renderer and adds fire effects on top. Each frame a new
 * FireArt collects geometry: trail replays the current action's animation clip at earlier ages to
 * trace fading blade ribbons, the superclass draws the model, effects adds streaks, rings, discs,
 * halos and flames keyed to the action id and its age, and flush emits the collected geometry with
 * the current pose matrix.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders the Yaksha King form with its glow layer, blade trails and fire effects.
 */
class YakshaKingRenderer extends MobRenderer<RedBoyEntity, YakshaKingModel> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/red_boy/yaksha_king.png");
    static final ResourceLocation GLOW = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/red_boy/yaksha_king_glow.png");
    /**
     * Built once from the glow texture and returned by the eyes layer below.
     */
    private static final RenderType GLOW_TYPE = RenderType.m_110488_(GLOW);

    YakshaKingRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new YakshaKingModel(context.m_174023_(YakshaKingModel.LAYER)), 0.9F);
        // Overriding the render type makes the eyes layer draw the glow texture at full brightness
        // over the base texture.
        m_115326_(new EyesLayer<RedBoyEntity, YakshaKingModel>(this) {
            @Override public RenderType m_5708_() { return GLOW_TYPE; }
        });
    }

    @Override
    public void m_7392_(RedBoyEntity boss, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Trail runs before the superclass draws because trail sampling leaves the model in an old
        // pose; the superclass poses it again for this frame before effects reads blade positions
        // from it.
        FireArt art = new FireArt();
        trail(boss, partialTick, art);
        super.m_7392_(boss, entityYaw, partialTick, poseStack, buffers, light);
        effects(boss, partialTick, art);
        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    /** Scale during the emergence action; 1 otherwise. */
    static float emergeScale(RedBoyEntity boss, float partialTick) {
        // Action 30 is emergence. The scale holds 0.72 up to age 22, then grows to 1.0 at age 38;
        // at age 30, (30-22)/16 = 0.5 gives 0.72 + 0.14 = 0.86.
        if (boss.getAction() != 30) return 1.0F;
        return 0.72F + 0.28F * Mth.m_14036_((boss.actionAge(partialTick) - 22.0F) / 16.0F, 0.0F, 1.0F);
    }

    /** Applies the emergence scale. */
    @Override
    protected void m_7546_(RedBoyEntity boss, PoseStack poseStack, float partialTick) {
        // Scales uniformly so the model and its layers shrink together.
        float s = emergeScale(boss, partialTick);
        poseStack.m_85841_(s, s, s);
    }

    @Override
    public ResourceLocation m_5478_(RedBoyEntity boss) {
        return TEXTURE;
    }

    // --- blade trails: the blade replayed through past animation poses ---

    private static final Vector3f CACHE = new Vector3f();

    /** (begin, end, side bits) per action; bit 1 is the right blade, bit 2 the left. */
    private static final float[][] TRAILS = new float[63][];
    static {
        // Action ids index this array directly, so getAction must return a value below 63 whenever
        // trail runs; ids with no entry stay null and draw no trail. Side bits 3 draw both blades.
        TRAILS[32] = new float[]{7, 12, 1};
        TRAILS[33] = new float[]{5, 10, 2};
        TRAILS[34] = new float[]{9, 13, 3};
        TRAILS[41] = new float[]{7, 12, 1};
        TRAILS[42] = new float[]{6, 11, 2};
        TRAILS[43] = new float[]{8, 13, 1};
        TRAILS[44] = new float[]{6, 11, 2};
        TRAILS[45] = new float[]{10, 15, 3};
        TRAILS[47] = new float[]{5, 19, 3};
        TRAILS[48] = new float[]{9, 14, 1};
        TRAILS[49] = new float[]{9, 14, 2};
        TRAILS[50] = new float[]{9, 14, 3};
        TRAILS[39] = new float[]{9, 12, 1};
        TRAILS[40] = new float[]{9, 12, 2};
        TRAILS[61] = new float[]{3, 8, 1};
        TRAILS[36] = new float[]{8, 11, 1};
    }

    /**
     * Re-poses the model at up to 12 past ages of the current action, records two points along
     * each chosen blade per age, and stitches neighbouring samples into quads.
     */
    private void trail(RedBoyEntity boss, float partialTick, FireArt art) {
        int action = boss.getAction();
        float[] window = TRAILS[action];
        float age = boss.actionAge(partialTick);
        // The trail lasts 3 ticks past the window end for its fade tail; for action 32 (7, 12) it
        // shows from age 7 through 15.
        if (window == null || age < window[0] || age > window[1] + 3) return;
        AnimationDefinition clip = YakshaKingClips.clip(action);
        if (clip == null) return;
        int which = (int) window[2];
        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            if ((which & (right ? 1 : 2)) == 0) continue;
            // Samples step back 0.4 ticks, so the ribbon spans at most 4.4 ticks of motion.
            int samples = 12;
            Vec3[] inner = new Vec3[samples];
            Vec3[] outer = new Vec3[samples];
            float[] weight = new float[samples];
            int count = 0;
            for (int i = 0; i < samples; i++) {
                float a = age - i * 0.4F;
                // Sampling stops once an age falls more than 0.4 before the window start, so count
                // can be below 12: at age 7.5 with start 7 the ages 7.5, 7.1 and 6.7 are kept and
                // 6.3 ends the loop, giving 3.
                if (a < window[0] - 0.4F) break;
                ((HierarchicalModel<?>) f_115290_).m_142109_().m_171331_().forEach(ModelPart::m_233569_);
                // The parts are reset first so the keyframes apply to the rest pose instead of
                // stacking on the previous sample; ages are ticks, times 50 gives milliseconds.
                KeyframeAnimations.m_232319_((HierarchicalModel<?>) f_115290_, clip, (long) (a * 50.0F), 1.0F, CACHE);
                // Scale 1.0 matches emergeScale here, since action 30 has no trail entry.
                PoseStack stack = RedBoyRenderer.frame(boss, partialTick, 1.0F);
                f_115290_.toBlade(stack, right);
                // The inner point sits 6 units up the blade and the outer 23.
                inner[i] = RedBoyRenderer.point(stack, 0, 6, 0);
                outer[i] = RedBoyRenderer.point(stack, 0, 23, 0);
                // Samples inside the window weigh 1; past the end the weight falls linearly to 0
                // over 3 ticks, so 1.5 ticks past gives 0.5.
                weight[i] = a > window[1] ? Math.max(0.0F, 1.0F - (a - window[1]) / 3.0F) : 1.0F;
                count++;
            }
            // With fewer than two samples no quad is drawn.
            for (int i = 0; i + 1 < count; i++) {
                // The newest sample has fade 1 and the oldest 0; with count 5, sample 2 gets 0.5
                // before weighting.
                float fadeA = (1.0F - (float) i / (count - 1)) * weight[i];
                float fadeB = (1.0F - (float) (i + 1) / (count - 1)) * weight[i + 1];
                // Core band between the inner and outer points, more opaque toward the outer edge.
                art.coreQuad(inner[i], outer[i], outer[i + 1], inner[i + 1], 0xFF8A1C, 0xFFB422, 0xFFB422, 0xFF8A1C,
                        0.25F * fadeA, 0.85F * fadeA, 0.85F * fadeB, 0.25F * fadeB);
                // Pushes the outer edge 0.25 further along the blade direction, giving a fringe
                // whose far edge has alpha 0.
                Vec3 outA = outer[i].m_82549_(outer[i].m_82546_(inner[i]).m_82541_().m_82490_(0.25));
                Vec3 outB = outer[i + 1].m_82549_(outer[i + 1].m_82546_(inner[i + 1]).m_82541_().m_82490_(0.25));
                art.coreQuad(outer[i], outA, outB, outer[i + 1], 0xFF8A1C, 0xD8300C, 0xD8300C, 0xFF8A1C,
                        0.75F * fadeA, 0.0F, 0.0F, 0.75F * fadeB);
                // A faint glow covers the full width from inner point to fringe.
                art.glowQuad(inner[i], outA, outB, inner[i + 1], 0xFF6A12, 0xFF6A12, 0xFF6A12, 0xFF6A12,
                        0.04F * fadeA, 0.12F * fadeA, 0.12F * fadeB, 0.04F * fadeB);
            }
        }
    }

    /**
     * Reads blade, spine, head and chest positions from the pose the superclass just applied.
     */
    private void effects(RedBoyEntity boss, float partialTick, FireArt art) {
        int action = boss.getAction();
        float age = boss.actionAge(partialTick);
        // A continuous value that drives spin angles and flame flicker.
        float time = boss.f_19797_ + partialTick;
        float scale = emergeScale(boss, partialTick);
        // Actions 46 to 51 inclusive get wider, brighter blade streaks.
        boolean longBlades = action >= 46 && action <= 51;

        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            ModelPart blade = right ? f_115290_.rightBlade : f_115290_.leftBlade;
            // Blades whose f_104207_ flag is false get no streak.
            if (!blade.f_104207_) continue;
            PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
            f_115290_.toBlade(stack, right);
            Vec3 root = RedBoyRenderer.point(stack, 0, 1, 0);
            Vec3 tip = RedBoyRenderer.point(stack, 0, 22, 0);
            float shine = longBlades ? 1.0F : 0.6F;
            art.streak(root, tip, longBlades ? 0.5 : 0.32, 0xFF6A12, 0.10F * shine, 0.04F * shine, false);
            art.streak(root, tip, 0.14, 0xFFC23D, 0.14F * shine, 0.06F * shine, false);
            // The halo radius swings between 0.2 and 0.3 with the sine of time.
            if (longBlades && action == 46) {
                art.halo(tip, 0.25 + 0.05 * Mth.m_14031_(time), 0xFFC23D, 0.7F);
            }
        }

        // Spinning ring and disc at the right blade: grows in during 35, fades out during 36.
        if (action == 35 && age >= 5
                || action == 36 && age < 9) {
            // During 35 it grows from 0 at age 5 to 1 at age 11; during 36 it stays 1 until age 6
            // and reaches 0 at age 9, so age 8 gives 1 - 2/3.
            float grow = action == 35
                    ? Mth.m_14036_((age - 5) / 6.0F, 0.0F, 1.0F)
                    : 1.0F - Mth.m_14036_((age - 6) / 3.0F, 0.0F, 1.0F);
            PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
            f_115290_.toBlade(stack, true);
            Vec3 center = RedBoyRenderer.point(stack, 0, 0, 0);
            Vec3 a = RedBoyRenderer.axis(stack, 0, 1, 0);
            Vec3 b = RedBoyRenderer.axis(stack, 0, 0, 1);
            // Ring and disc share the same spin angle so they turn together.
            art.ring(center, a, b, 1.45, 0.12, time, -time * 1.0F, grow, 9);
            art.disc(center, a, b, 1.45, -time * 1.0F, grow * 0.6F);
        }

        // Counter-rotating discs and rings at both blades.
        if (action == 37 && age >= 5
                || action == 38 && age < 2) {
            // Action 38 shows at full size; during 37 the size grows from age 5 to age 11.
            float grow = action == 38 ? 1.0F
                    : Mth.m_14036_((age - 5) / 6.0F, 0.0F, 1.0F);
            for (int side = 0; side < 2; side++) {
                PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
                f_115290_.toBlade(stack, side == 0);
                Vec3 center = RedBoyRenderer.point(stack, 0, 0, 0);
                Vec3 a = RedBoyRenderer.axis(stack, 0, 1, 0);
                Vec3 b = RedBoyRenderer.axis(stack, 0, 0, 1);
                // The right blade spins at -1.2 times time and the left at +1.2, so the pair
                // counter-rotate.
                art.disc(center, a, b, 1.4, (side == 0 ? -1.0F : 1.0F) * time * 1.2F, grow);
                art.ring(center, a, b, 1.4, 0.06, time, (side == 0 ? -1.0F : 1.0F) * time * 1.2F, grow * 0.7F, 5);
            }
        }

        // Halo and flame at both spine tips.
        if (action == 53 && age < 14
                || action == 54 && age < 12
                || action == 57
                || action == 56 && age > 12) {
            for (int side = 0; side < 2; side++) {
                PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
                f_115290_.toSpineTip(stack, side == 0);
                Vec3 tip = RedBoyRenderer.point(stack, 0, 0, 0);
                art.halo(tip, 0.45, 0xFFC23D, 0.7F);
                // The flame sits 0.1 below each tip, and the side-based phase offset keeps the two
                // flames from flickering in step.
                art.flame(tip.m_82492_(0, 0.1, 0), 0.5, 0.22, time, side * 3.0F, 1.0F);
            }
        }

        // Emergence: a fire column that fades out.
        if (action == 30) {
            // The column stays full until age 22 and fades to nothing at age 50; age 36 gives 0.5.
            float fade = 1.0F - Mth.m_14036_((age - 22) / 28.0F, 0.0F, 1.0F);
            RedBoyRenderer.column(art, boss, time, fade, 2.6);
        }

        // Glow at the mouth.
        if (action == 31 && age > 5 && age < 26) {
            PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
            f_115290_.toHead(stack);
            // The point is offset from the head origin to where the mouth glow appears.
            Vec3 mouth = RedBoyRenderer.point(stack, 0, -1, -5);
            art.halo(mouth, 0.6, 0xFF6A12, 0.4F);
        }

        // Ring of flames around the chest.
        if (action == 24 && age > 4
                || action == 25
                || action == 26 && age < 4
                || action == 58) {
            PoseStack stack = RedBoyRenderer.frame(boss, partialTick, scale);
            f_115290_.toChest(stack);
            Vec3 chest = RedBoyRenderer.point(stack, 0, -4, 0);
            for (int i = 0; i < 6; i++) {
                // Six flames sit 60 degrees apart around the chest while the whole ring turns 0.1
                // radians per unit of time; i % 3 cycles their heights through -0.6, -0.1 and 0.4.
                double angle = i * 6.2831855F / 6.0 + time * 0.1;
                art.flame(chest.m_82520_(Math.cos(angle) * 0.5, -0.6 + i % 3 * 0.5, Math.sin(angle) * 0.5),
                        1.0, 0.6, time, i * 2.2F, 0.9F);
            }
        }
    }
}

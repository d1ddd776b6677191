/*
 * Draws the monkey boss through the usual MobRenderer pipeline at triple scale, then adds tinted
 * overlay passes and flame streaks chosen by the entity's action number and bath flags. Around the
 * normal render it hides the head for a first-person rider and zeroes the field the code calls the
 * hurt flash, restoring both right after. Flames are placed by mapping model-space arm points
 * through a matrix rebuilt from body yaw and SCALE, and are drawn as HeavenlyKingsGlow streaks.
 * GlowLayer reads the same action and action age to choose the overlay colours.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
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

import org.joml.Matrix4f;
import org.joml.Vector3f;

// Renders the monkey at three times model size, with glowing overlays and flames along its arms.
public class HeavenlyKingsMonkeyRenderer extends MobRenderer<HeavenlyKingsMonkeyEntity, HeavenlyKingsMonkeyModel> {
    public static final ResourceLocation TEXTURE = tex("monkey");

    /**
     * The jiao renderer also uses this to build its texture path.
     */
    static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/four_heavenly_kings/" + name + ".png");
    }

    // Overlay textures share the skin's UV layout, so they land exactly on it.
    private static final RenderType EYES = RenderType.m_110488_(tex("monkey_glow"));
    private static final RenderType HEAT = RenderType.m_110488_(tex("monkey_heat"));
    private static final RenderType GLINT = RenderType.m_110488_(tex("monkey_glint"));
    // Unlike the emissive layers above, the frost is lit by the world.
    private static final RenderType FROST = RenderType.m_110473_(tex("monkey_frost"));

    /**
     * toEntity uses this too, so a change here moves the flames in step with the model.
     */
    public static final float SCALE = 3.0f;

    public HeavenlyKingsMonkeyRenderer(EntityRendererProvider.Context ctx) {
        // The third argument, 2.0, is the shadow radius passed to MobRenderer.
        super(ctx, new HeavenlyKingsMonkeyModel(ctx.m_174023_(HeavenlyKingsMonkeyModel.LAYER)), 2.0f);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HeavenlyKingsMonkeyEntity monkey) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(HeavenlyKingsMonkeyEntity monkey, PoseStack pose, float partialTick) {
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(HeavenlyKingsMonkeyEntity monkey) {
        return 0f;
    }

    @Override
    protected boolean m_6512_(HeavenlyKingsMonkeyEntity monkey) {
        return false;
    }

    // True in first person when the camera entity is the one riding the monkey.
    static boolean seenFromInside(HeavenlyKingsMonkeyEntity monkey) {
        Minecraft mc = Minecraft.m_91087_();
        // The null check stops a riderless monkey from matching a null camera entity.
        return mc.f_91066_.m_92176_().m_90612_()
                && monkey.m_146895_() != null && monkey.m_146895_() == mc.m_91288_();
    }

    @Override
    public void m_7392_(HeavenlyKingsMonkeyEntity monkey, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource bufs, int packedLight) {
        // Hide the head while viewed from inside, so it doesn't block the camera.
        boolean seen = seenFromInside(monkey);
        // This model instance is shared by every monkey this renderer draws, so the head is made
        // visible again right after super returns.
        f_115290_.head.f_104207_ = !seen;
        // Render without the hurt flash.
        int flash = monkey.f_20916_;
        // The saved value is put back after the render, so only the drawing sees zero.
        monkey.f_20916_ = 0;
        super.m_7392_(monkey, entityYaw, partialTick, pose, bufs, packedLight);
        monkey.f_20916_ = flash;
        f_115290_.head.f_104207_ = true;
        int action = monkey.getAction();
        float age = monkey.actionAge(partialTick);
        // Flames show while the monkey is awakened or its fire bath is on, or during actions 16,
        // 17 and 13. Only action 16 adds body flames, and its strength ramps over 20 ticks: age 5
        // gives 0.25.
        if (monkey.isAwakened() || monkey.isFireBathOn()
                || action == 16
                || action == 17
                || action == 13) {
            flames(monkey, partialTick, pose, bufs,
                    action == 16
                            ? Mth.m_14036_(age / 20f, 0f, 1f) : 1f,
                    action == 16);
        }
    }

    // How strongly the heat overlay burns for the current action.
    static float heat(HeavenlyKingsMonkeyEntity monkey, float age) {
        // Action checks come before the awakened test, so an awakened monkey in action 7 with zero
        // qi has no heat. Worked example for action 7: qi 2 gives 0.5*0.6=0.3, and qi of 4 or more
        // caps at 0.6.
        int action = monkey.getAction();
        if (action == 16)
            return Mth.m_14036_(age / 30f, 0f, 1f);
        if (action == 17) return 1f;
        if (action == 10) return 0.75f;
        if (action == 7)
            return Mth.m_14036_(monkey.getQi() / 4f, 0f, 1f) * 0.6f;
        return (monkey.isAwakened() || monkey.isFireBathOn()) ? 0.85f : 0f;
    }

    // Model space -> entity space: body yaw, the renderer's flipped scale and the model's 1.501 offset.
    private static Matrix4f toEntity(HeavenlyKingsMonkeyEntity monkey, float partialTick) {
        // Body yaw is interpolated between the previous and current values by partialTick.
        float yaw = Mth.m_14189_(partialTick, monkey.f_20884_, monkey.f_20883_);
        PoseStack ps = new PoseStack();
        ps.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        ps.m_85841_(-SCALE, -SCALE, SCALE);
        // Worked example: the model origin ends up at y = 1.501*3 = 4.503 blocks above the feet,
        // before yaw.
        ps.m_252880_(0f, -1.501f, 0f);
        return ps.m_85850_().m_252922_();
    }

    // Ten flames along each arm: eight up the forearm and two at the fist. With `body`, flames also
    // wrap the whole body.
    private void flames(HeavenlyKingsMonkeyEntity monkey, float partialTick, PoseStack pose,
                        MultiBufferSource bufs, float ramp, boolean body) {
        // world yields points relative to the entity, which are then drawn through the caller's
        // current pose matrix.
        Matrix4f world = toEntity(monkey, partialTick);
        Matrix4f waist = pose.m_85850_().m_252922_();
        float time = monkey.f_19797_ + partialTick;
        VertexConsumer vc = bufs.m_6299_(HeavenlyKingsGlow.GLOW);
        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            // The forearm flames sit at distances 0.5 to 7.85 along the arm, with side offsets
            // cycling 2.0, -1.6, 0.2. Flames 8 and 9 share the fist point but have different
            // phases.
            for (int i = 0; i < 10; i++) {
                // Offsets alternate so the flames don't stack in one line.
                Vector3f p = i < 8
                        ? f_115290_.forearmPoint(right, 0.5f + i * 1.05f,
                                i % 3 == 0 ? 2.0f : i % 3 == 1 ? -1.6f : 0.2f)
                        : f_115290_.fistPoint(right);
                Vector3f world2 = world.transformPosition(p);
                // Phase seeds 0 to 19 differ for each arm flame, and the body flames use 40 to 65.
                flame(waist, vc, new Vec3(world2.x, world2.y, world2.z), time, i + side * 10,
                        1.4 * ramp);
            }
        }
        if (!body) return;
        double r = 1.2, h = 0.4, step = 2.39996; // golden angle
        for (int i = 0; i < 26; i++) {
            // Heights run from 0.4 to 4.72 and repeat for i and i+13, but at different angles. The
            // radius peaks at 1.2 at height 3.0 and is 0.888 at height 0.4.
            double dy = h + (i % 13) * 0.36, dr = r - Math.abs(dy - 3.0) * 0.12; // narrows away from height 3
            Vec3 base = new Vec3(Math.cos(step * i) * dr, dy, Math.sin(step * i) * dr);
            flame(waist, vc, base, time, i + 40, 1.8 * ramp);
        }
    }

    private static void flame(Matrix4f pose, VertexConsumer vc, Vec3 base, float time, int i, double size) {
        // Each flame flickers and drifts on its own phase.
        double flick = 0.55 + 0.3 * Math.sin(time * 0.9 + i * 1.9) + 0.2 * Math.sin(time * 2.1 + i * 0.7);
        double len = (0.75 + 0.55 * flick) * size;
        // Sideways sway stays within 0.15 on x and z. The y part is the full flame length.
        Vec3 drift = new Vec3(Math.sin(time * 0.5 + i) * 0.15, len, Math.cos(time * 0.43 + i) * 0.15);
        // Three nested streaks: red outer, orange middle, yellow core.
        HeavenlyKingsGlow.streak(pose, vc, base.m_82492_(0.0, 0.25, 0.0), base.m_82549_(drift),
                (float) ((0.55 + 0.15 * flick) * size), 0xFF4A0E, 0.5f, 0f);
        HeavenlyKingsGlow.streak(pose, vc, base.m_82492_(0.0, 0.1, 0.0), base.m_82549_(drift.m_82490_(0.7)),
                (float) ((0.36 + 0.1 * flick) * size), 0xFF8A20, 0.55f, 0f);
        HeavenlyKingsGlow.streak(pose, vc, base, base.m_82549_(drift.m_82490_(0.4)),
                (float) ((0.2 + 0.06 * flick) * size), 0xFFE07A, 0.6f, 0f);
    }

    // Overlays: glowing eyes, heat, frost and glint.
    private static class GlowLayer extends RenderLayer<HeavenlyKingsMonkeyEntity, HeavenlyKingsMonkeyModel> {
        GlowLayer(RenderLayerParent<HeavenlyKingsMonkeyEntity, HeavenlyKingsMonkeyModel> p) {
            super(p);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource bufs, int light, HeavenlyKingsMonkeyEntity monkey,
                            float lu, float lsa, float partialTick, float ageInTicks, float headYaw, float headPitch) {
            float age = monkey.actionAge(partialTick);
            int action = monkey.getAction();
            // The eyes fade out over action 18.
            float eye = action == 18 ? Math.max(0f, 0.95f - age / 30f) : 0.95f;
            m_117386_().m_7695_(pose, bufs.m_6299_(HeavenlyKingsMonkeyRenderer.EYES),
                    0xF00000, OverlayTexture.f_118083_, eye, eye, eye, 1f);

            float heat = heat(monkey, age);
            if (heat > 0.01f) {
                // flutter swings between 0.70 and 1.0, so the heat overlay pulses.
                float flutter = 0.85f + 0.15f * Mth.m_14031_(ageInTicks * 0.7f);
                float r = heat * flutter;
                // Action 10 uses a lower green share (0.5 against 0.6), giving a deeper orange.
                float g = heat * flutter * (action == 10 ? 0.5f : 0.6f);
                float b = heat * flutter * 0.16f;
                m_117386_().m_7695_(pose, bufs.m_6299_(HeavenlyKingsMonkeyRenderer.HEAT),
                        0xF00000, OverlayTexture.f_118083_, r, g, b, 1f);
            }

            if (monkey.isIceBathOn()) {
                // This pass uses the world light and 0.9 alpha, unlike the fixed-light passes
                // around it.
                m_117386_().m_7695_(pose, bufs.m_6299_(HeavenlyKingsMonkeyRenderer.FROST),
                        light, OverlayTexture.f_118083_, 1f, 1f, 1f, 0.9f);
            }

            if (action == 10) {
                // gleam swings between 0.25 and 0.95 and is tinted warm by the 0.75 and 0.35
                // factors for green and blue.
                float gleam = 0.6f + 0.35f * Mth.m_14031_(ageInTicks * 0.5f);
                m_117386_().m_7695_(pose, bufs.m_6299_(HeavenlyKingsMonkeyRenderer.GLINT),
                        0xF00000, OverlayTexture.f_118083_, gleam, gleam * 0.75f, gleam * 0.35f, 1f);
            }
        }
    }
}

/*
 * Draws the boss model with a glow layer, then adds procedural effects on top of it in each render
 * call. The render override lets the superclass draw the model first. It reads the action age once
 * and uses it to ask the entity for storm, mace, body and breath amounts. Each amount that passes
 * its threshold triggers sandstorm puffs, lightning bolts or lip glows. modelPoint rebuilds the
 * model's pose chain on a fresh PoseStack so that effect anchors land on the mace heads, chest,
 * fists and mouth of the drawn mesh. All bolts and glows share one buffer and one random source.
 */
package com.elneren.wukong.client.boss.blackloong;

import com.elneren.wukong.boss.blackloong.BlackLoongEntity;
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

/** Renders The Black Loong — model, glow layers, and all action VFX (see BlackLoongArt). */
public class BlackLoongRenderer extends MobRenderer<BlackLoongEntity, BlackLoongModel> {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/black_loong/body.png");

    /**
     * Each glow texture gets its own render type, built once at class load and reused every frame
     * by GlowLayer.
     */
    private static final RenderType EYES = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/black_loong/eyes.png"));
    private static final RenderType KNOBS = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/black_loong/knobs.png"));
    private static final RenderType VEINS = RenderType.m_110488_(ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/black_loong/veins.png"));

    /**
     * Used both to scale the drawn model and inside modelPoint, so the two must stay equal or
     * effect anchors drift off the mesh.
     */
    private static final float SCALE = 2.0F;

    public BlackLoongRenderer(EntityRendererProvider.Context context) {
        // The 2.3F argument is the shadow radius, sized for the scaled-up body; the GlowLayer is
        // attached here so it draws with the model on every frame.
        super(context, new BlackLoongModel(context.m_174023_(BlackLoongModel.LAYER)), 2.3F);
        m_115326_(new GlowLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(BlackLoongEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(BlackLoongEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    protected float m_6441_(BlackLoongEntity entity) {
        return 0.0F; // upright
    }

    @Override
    public void m_7392_(BlackLoongEntity loong, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // The model and its layers draw before any effect, so the translucent effects are layered
        // over the finished body.
        super.m_7392_(loong, entityYaw, partialTick, poseStack, buffers, packedLight);

        // One action age per frame keeps storm, mace, body and breath amounts in step with each
        // other.
        float t = loong.actionAge(partialTick);

        // Sandstorm swirling around the boss.
        float storm = loong.stormAmount(t);
        // Storm amounts at or below 0.02 would give near-invisible puffs, so the 90-puff loop is
        // skipped.
        if (storm > 0.02F) {
            sandstorm(loong, partialTick, poseStack, buffers, packedLight, storm, t);
        }

        // Once f_20919_ is positive, no lightning or breath is drawn, but the sandstorm above
        // still is.
        if (loong.f_20919_ > 0) {
            return;
        }

        // The seed mixes the entity id with f_19797_ and a third of the partial tick, so bolt
        // shapes reshuffle a few times per tick instead of flickering randomly every frame.
        RandomSource rng = RandomSource.m_216335_(
                loong.m_19879_() * 31L + loong.f_19797_ * 7L + (long) (partialTick * 3));
        VertexConsumer light = buffers.m_6299_(RenderType.m_110502_());
        // Captured before any push, this is the entity-origin matrix; bolt endpoints from
        // modelPoint are entity-relative, so they draw correctly with it.
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Mace charge: arcs racing around each mace head.
        float[] mace = loong.maceCharge(t);
        for (int side = 0; side < 2; side++) {
            // The 0.25 threshold matches the baseline maceLightning subtracts, so strength is
            // positive whenever this branch runs.
            if (mace[side] > 0.25F) {
                boolean right = side == 0;
                Vec3 head = modelPoint(loong, partialTick,
                        ms -> f_115290_.toMace(ms, right), BlackLoongModel.MACE_HEAD.x,
                        BlackLoongModel.MACE_HEAD.y, BlackLoongModel.MACE_HEAD.z);
                maceLightning(poseStack, light, rng, head, mace[side]);
            }
        }

        // Body charge: lightning leaping between chest, belly, fists and head.
        float body = loong.bodyCharge(t);
        if (body > 0.2F) {
            bodyLightning(loong, partialTick, pose, light, rng, body);
        }

        // Breath charge: short bolts spitting from the mouth, with a glow at the lips.
        float breath = breath(loong, t);
        if (breath > 0.05F) {
            // Both points are in head space: the lip at z -17 and a point farther out at z -40,
            // whose difference normalised gives the breath direction.
            Vec3 mouth = modelPoint(loong, partialTick, f_115290_::toHead, 0, 2.5f, -17f);
            Vec3 fwd = modelPoint(loong, partialTick, f_115290_::toHead, 0, 0f, -40f)
                    .m_82546_(mouth).m_82541_();
            for (int i = 0; i < 3; i++) {
                // Each of the three bolts jitters the forward direction by 0.35 times a random
                // value per axis, then renormalises it, fanning the bolts into a loose cone.
                Vec3 dir = fwd.m_82520_(rng.m_188583_() * 0.35, rng.m_188583_() * 0.35,
                        rng.m_188583_() * 0.35).m_82541_();
                BlackLoongArt.drawBolt(pose, light, rng, mouth, mouth.m_82549_(dir.m_82490_(1.5 + rng.m_188500_() * 2.0)),
                        0.07F, breath);
            }
            // Push and pop keep the mouth translation and facing rotation from leaking into later
            // drawing.
            poseStack.m_85836_();
            poseStack.m_85837_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
            poseStack.m_252781_(f_114476_.m_253208_());
            // A wide faint glow of radius 0.9 under a tighter, stronger one of 0.4 gives a layered
            // lip glow.
            BlackLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 0.9F, 0x8CC4FF, 0.6F * breath);
            BlackLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 0.4F, 0xF2F8FF, 0.9F * breath);
            poseStack.m_85849_();
        }
    }

    /** Breath intensity for the current action at action age {@code t}. */
    static float breath(BlackLoongEntity loong, float t) {
        // Only actions 14 and 1 have a breath; action 1 is capped at 0.8 of its window's value,
        // and every other action returns 0.
        return switch (loong.getAction()) {
            case 14 ->
                    BlackLoongEntity.window(t, 10, 14, 34, 40);
            case 1 ->
                    BlackLoongEntity.window(t, 22, 26, 42, 46) * 0.8F;
            default -> 0.0F;
        };
    }

    /** Entity-relative position of a model-space point after the model's pose path runs. */
    private Vec3 modelPoint(BlackLoongEntity loong, float partialTick,
                            Consumer<PoseStack> path,
                            float mx, float my, float mz) {
        PoseStack ps = new PoseStack();
        // The yaw is interpolated between f_20884_ and f_20883_ by partialTick, so anchors track
        // the body smoothly between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, loong.f_20884_, loong.f_20883_);
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        // The mirror, SCALE and the -1.501 lift rebuild the model's placement before the part path
        // runs, so points match the rendered mesh.
        ps.m_85841_(-1.0F, -1.0F, 1.0F);
        ps.m_85841_(SCALE, SCALE, SCALE);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        path.accept(ps); // model-space rig is in pixels
        Vector3f world = ps.m_85850_().m_252922_().transformPosition(
                new Vector3f(mx / 16.0F, my / 16.0F, mz / 16.0F));
        return new Vec3(world.x, world.y, world.z);
    }

    private void maceLightning(PoseStack poseStack, VertexConsumer light, RandomSource rng,
                               Vec3 head, float charge) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // Strength maps a charge of 0.25 to 1.0 onto 0 to 1; for example, a charge of 0.625 gives
        // strength 0.5 and 1 + 1 = 2 bolts, and a full charge gives 4.
        float strength = (charge - 0.25F) / 0.75F; // 0 → 1 as the charge builds
        int bolts = 1 + (int) (strength * 3);
        for (int i = 0; i < bolts; i++) {
            Vec3 dir = new Vec3(
                    rng.m_188583_(), rng.m_188583_() * 0.7, rng.m_188583_()).m_82541_();
            // Bolts start 0.4 out from the head, so they leave the surface rather than its centre,
            // and reach up to 1.1 × strength farther.
            BlackLoongArt.drawBolt(pose, light, rng, head.m_82549_(dir.m_82490_(0.4)),
                    head.m_82549_(dir.m_82490_(1.0 + rng.m_188500_() * 1.1 * strength)), 0.06F, strength);
        }
        poseStack.m_85836_();
        poseStack.m_85837_(head.f_82479_, head.f_82480_, head.f_82481_);
        poseStack.m_252781_(f_114476_.m_253208_());
        BlackLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 1.6F, 0x8CC4FF, 0.45F * strength);
        BlackLoongArt.glow(poseStack.m_85850_().m_252922_(), light, 0.8F, 0xF2F8FF, 0.55F * strength);
        poseStack.m_85849_();
    }

    private void bodyLightning(BlackLoongEntity loong, float partialTick, Matrix4f pose, VertexConsumer light,
                               RandomSource rng, float charge) {
        // The chest and belly anchors apply the part chain by hand (root, whole, body, then
        // chest), while fists and head reuse the model's helper paths.
        Vec3 chest = modelPoint(loong, partialTick,
                ps -> {
                    f_115290_.m_142109_().m_104299_(ps);
                    f_115290_.whole.m_104299_(ps);
                    f_115290_.body.m_104299_(ps);
                    f_115290_.chest.m_104299_(ps);
                }, 0, -8f, 0);
        Vec3 belly = modelPoint(loong, partialTick,
                ps -> {
                    f_115290_.m_142109_().m_104299_(ps);
                    f_115290_.whole.m_104299_(ps);
                    f_115290_.body.m_104299_(ps);
                }, 0, -6f, -6f);
        Vec3 fistR = modelPoint(loong, partialTick,
                ps -> f_115290_.toMace(ps, true), 0, 0, 0);
        Vec3 fistL = modelPoint(loong, partialTick,
                ps -> f_115290_.toMace(ps, false), 0, 0, 0);
        Vec3 headP = modelPoint(loong, partialTick, f_115290_::toHead, 0, -4f, -6f);
        Vec3[] pts = {chest, belly, fistR, fistL, headP};
        // A charge of 0.5 gives 1 + 2 = 3 arcs; a full charge gives 5.
        int arcs = 1 + (int) (charge * 4);
        for (int i = 0; i < arcs; i++) {
            Vec3 a = pts[rng.m_188503_(pts.length)];
            Vec3 b = pts[rng.m_188503_(pts.length)];
            // Both picks can return the same array element; the endpoint is then nudged by random
            // offsets so the bolt isn't zero-length.
            if (a == b) b = a.m_82520_(rng.m_188583_(), rng.m_188583_(), rng.m_188583_());
            BlackLoongArt.drawBolt(pose, light, rng, a, b, 0.05F, charge * 0.85F);
        }
    }

    /** Swirls camera-facing sand puffs around the boss. */
    private void sandstorm(BlackLoongEntity loong, float partialTick, PoseStack poseStack,
                           MultiBufferSource buffers, int packedLight, float alpha, float t) {
        VertexConsumer sand = buffers.m_6299_(BlackLoongArt.SAND);
        float age = loong.f_19797_ + partialTick;
        double radius = loong.stormRadius(t);
        int puffs = 90;
        for (int i = 0; i < puffs; i++) {
            // Pseudo-random per puff, stable across frames.
            float hash = (i * 37 % 23) / 23.0F;
            float dist = (float) (0.8 + hash * radius);
            float speed = 0.14F + 0.14F * (1.0F - hash); // inner wall rages fastest
            // Each index is offset by 2.399 radians, so puffs start at spread-out angles instead
            // of stacking.
            float theta = age * speed + i * 2.399F;
            // Heights run from 0.2 up to about 5.85 blocks; sizes run from 3.4 to about 6.3,
            // shrinking to half as the storm fades.
            float y = 0.2F + ((i * 53) % 17) / 17.0F * 6.0F;
            float size = (3.4F + 3.4F * ((i * 13) % 7) / 7.0F) * (0.5F + 0.5F * alpha);
            float a = 0.8F * alpha * (0.6F + 0.4F * ((i * 7) % 5) / 5.0F);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(theta) * dist, y, Mth.m_14031_(theta) * dist);
            poseStack.m_252781_(f_114476_.m_253208_());
            // The spin about the view axis turns each puff as it orbits, so repeated puffs don't
            // look identical.
            poseStack.m_252781_(Axis.f_252403_.m_252961_(theta * 0.7F));
            BlackLoongArt.puff(poseStack.m_85850_(), sand, size, a, packedLight);
            poseStack.m_85849_();
        }
    }

    /** Eye glow until late in the death animation; knob glow flaring with the mace charge; veins on body charge. */
    private static class GlowLayer extends RenderLayer<BlackLoongEntity, BlackLoongModel> {
        GlowLayer(RenderLayerParent<BlackLoongEntity, BlackLoongModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, BlackLoongEntity loong,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // The glows keep drawing for the first 12 steps of f_20919_, then stop.
            if (loong.f_20919_ > 12) {
                return;
            }
            BlackLoongModel m = m_117386_();
            m.m_7695_(poseStack, buffers.m_6299_(EYES), 0xF00000,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

            float t = loong.actionAge(partialTick);
            // Shared flicker for the knob and vein glow.
            float breathe = 0.85F + 0.15F * Mth.m_14031_(ageInTicks * 1.9F) * Mth.m_14031_(ageInTicks * 0.7F + 1.0F);

            // Mace knobs glow, flaring with each charge.
            float[] mace = loong.maceCharge(t);
            for (int side = 0; side < 2; side++) {
                // A knob glows at 0.18 with no charge and reaches full at a charge of about 0.91;
                // the clamp keeps higher charges at 1.
                float knob = Mth.m_14036_(0.18F + mace[side] * 0.9F, 0.0F, 1.0F) * breathe;
                m.renderMaceGlow(poseStack, buffers.m_6299_(KNOBS), side == 0, knob);
            }

            // Body charge lights up the veins.
            float body = loong.bodyCharge(t);
            if (body > 0.02F) {
                float vein = body * breathe;
                // The vein colour channels scale with charge times flicker at full alpha, so the
                // veins darken toward black rather than fading out.
                m.m_7695_(poseStack, buffers.m_6299_(VEINS), 0xF00000,
                        OverlayTexture.f_118083_, vein, vein, vein, 1.0F);
            }
        }
    }
}

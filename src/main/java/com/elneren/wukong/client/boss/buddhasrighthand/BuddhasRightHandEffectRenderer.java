/*
 * Draws the effect entity in one of five looks chosen by its kind: a glowing orb with a trail, a
 * tumbling cluster of block models over a darkening ground shadow, a flat pool, a two-winged
 * flapping quad, and a swirling column of camera-facing puffs. The render entry point samples the
 * interpolated age once and hands it to the matching branch, which turns it into growth, fade and
 * motion curves. Geometry comes from the boss renderer's shared glow helper, the block render
 * dispatcher, or the private quad writers at the bottom. Each branch pops every pose it pushes, so
 * the stack is left as it was found.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandEffect;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class BuddhasRightHandEffectRenderer extends EntityRenderer<BuddhasRightHandEffect> {

    /**
     * Builds a location in the wukong namespace under the Hand's entity texture folder, e.g.
     * "mist" gives textures/entity/buddhas_right_hand/mist.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/buddhas_right_hand/" + name + ".png");
    }

    private static final ResourceLocation POOL = texture("pool");
    private static final ResourceLocation BUTTERFLY = texture("butterfly");
    private static final ResourceLocation MIST = texture("mist");
    private static final ResourceLocation SHADOW = texture("shadow");

    /**
     * Block states cycled by the rock branch: lump i uses ROCKS[i % 3], so adding entries changes
     * which block each lump shows.
     */
    private static final BlockState[] ROCKS = {
            Blocks.f_152551_.m_49966_(),
            Blocks.f_152496_.m_49966_(),
            Blocks.f_152550_.m_49966_(),
    };

    public BuddhasRightHandEffectRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zeroes the inherited shadow radius so the base renderer adds no round shadow; the rock
        // branch draws its own.
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(BuddhasRightHandEffect entity) {
        // Returned for every kind, but the branches choose their textures through their own render
        // types.
        return POOL;
    }

    @Override
    public void m_7392_(BuddhasRightHandEffect effect, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float age = effect.age(partialTick);

        // Kinds 0 to 4 select a look; any other value draws nothing.
        switch (effect.kind()) {
            case 0 -> orb(effect, age, poseStack, buffers);
            case 1 -> rock(effect, partialTick, age, poseStack, buffers, light);
            case 2 -> pool(effect, age, poseStack, buffers, light);
            case 3 -> butterfly(effect, partialTick, age, poseStack, buffers, light);
            case 4 -> mist(effect, age, poseStack, buffers, light);
            default -> {
            }
        }
    }

    // -- The golden palm ------------------------------------------------------------------

    private void orb(BuddhasRightHandEffect effect, float age, PoseStack poseStack, MultiBufferSource buffers) {
        Quaternionf camera = this.f_114476_.m_253208_();
        // Scales the outer glow between 0.8 and 1.0 as the sine of age swings.
        float pulse = 0.9F + 0.1F * Mth.m_14031_(age * 2.1F);

        // Nested glows: a deep gold bloom, a hot pale core, then the trail behind it.
        BuddhasRightHandRenderer.glowAt(poseStack, buffers, camera, Vec3.f_82478_, 0.95F * pulse, 1.0F, 0.86F, 0.50F, 0.9F);
        BuddhasRightHandRenderer.glowAt(poseStack, buffers, camera, Vec3.f_82478_, 0.45F, 1.0F, 1.0F, 0.95F, 1.0F);

        // Velocity sets the trail: glow i sits 0.35·i velocities behind the centre, so a faster
        // orb leaves a longer trail.
        Vec3 v = effect.m_20184_();
        for (int i = 1; i <= 5; i++) {
            Vec3 at = v.m_82490_(-0.35D * i);
            // Two values drop by 0.1 per step, so glow 1 uses 0.6 and 0.5 while glow 5 is down to
            // 0.2 and 0.1, thinning the tail.
            BuddhasRightHandRenderer.glowAt(poseStack, buffers, camera, at, 0.7F - i * 0.1F, 1.0F, 0.80F, 0.40F, 0.6F - i * 0.1F);
        }
    }

    // -- The mountain ---------------------------------------------------------------------

    private void rock(BuddhasRightHandEffect effect, float partialTick, float age, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float size = effect.size();
        // Drawing is centred on the entity, so the ground is taken relative to its interpolated Y:
        // groundY 64 with the entity at 70 gives -6, putting the shadow six blocks below.
        double ground = effect.groundY() - Mth.m_14139_(partialTick, effect.f_19855_, effect.m_20186_());

        // The shadow under the falling mass darkens over its first 16 ticks.
        float warn = Mth.m_14036_(age / 16.0F, 0.0F, 1.0F);
        // Alpha climbs from 0.25 at spawn to 0.75 by tick 16, e.g. 0.5 at tick 8.
        float shadow = 0.25F + 0.50F * warn;
        // Shadow width grows with size (size 2 gives 1.9 blocks) and uses a fixed light value
        // instead of the entity's, so it does not vary with local lighting.
        flat(poseStack, buffers.m_6299_(RenderType.m_110473_(SHADOW)),
                new Vec3(0.0D, ground + 0.03D, 0.0D), 0.7F + size * 0.6F, 0.0F,
                shadow, 1.0F, 1.0F, 1.0F, 15728880);

        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        float spin = effect.rockSpin(partialTick);

        poseStack.m_85836_();
        // The whole cluster faces the entity's yaw, then tumbles about X, and about Z at 0.6 of
        // the spin so the two axes drift apart.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(effect.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(spin));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin * 0.6F));

        // Several rocks of different types – a mountain, not a single boulder.
        // Each is [dx, dy, dz, scale], relative to the effect's size, from the mountain's centre.
        float[][] lumps = {
                {0.0F, 0.0F, 0.0F, 1.00F},
                {0.32F, 0.18F, -0.10F, 0.62F},
                {-0.26F, -0.12F, 0.22F, 0.55F},
        };

        for (int i = 0; i < lumps.length; i++) {
            float[] lump = lumps[i];
            float s = size * lump[3];

            poseStack.m_85836_();
            // Offsets scale with size, and each lump gets a fixed 37° more yaw per index so
            // identical blocks don't line up.
            poseStack.m_252880_(lump[0] * size, lump[1] * size, lump[2] * size);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(i * 37.0F));
            poseStack.m_85841_(s, s, s);
            // Block models span 0 to 1, so this half-block shift centres each one on its lump
            // point before the scale applies.
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
            dispatcher.m_110912_(ROCKS[i % ROCKS.length], poseStack, buffers, light, OverlayTexture.f_118083_);
            // Pops only this lump; the cluster's own push is popped after the loop.
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }

    // -- The lotus pool -------------------------------------------------------------------

    private void pool(BuddhasRightHandEffect effect, float age, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // The pool grows over its first 8 ticks and fades out between ages 140 and 170.
        float grow = Mth.m_14036_(age / 8.0F, 0.0F, 1.0F);
        float fade = 1.0F - Mth.m_14036_((age - 140.0F) / 30.0F, 0.0F, 1.0F);
        // Radius starts at 40% of size: size 3 at age 4 gives grow 0.5 and radius 2.1.
        float radius = effect.size() * (0.4F + 0.6F * grow);
        float wobble = 1.0F + 0.04F * Mth.m_14031_(age * 0.2F);

        flat(poseStack, buffers.m_6299_(RenderType.m_110473_(POOL)),
                new Vec3(0.0D, 0.03D, 0.0D), radius * 2.0F * wobble, effect.m_146908_(),
                0.88F * fade, 1.0F, 1.0F, 1.0F, light);

        // The water's glow, just above it.
        flat(poseStack, buffers.m_6299_(RenderType.m_110488_(POOL)),
                new Vec3(0.0D, 0.05D, 0.0D), radius * 1.6F, effect.m_146908_() + age * 0.6F,
                0.35F * fade, 0.5F, 0.9F, 0.3F, 15728880);
    }

    // -- The golden butterfly -------------------------------------------------------------

    private void butterfly(BuddhasRightHandEffect effect, float partialTick, float age, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Once done, the butterfly draws nothing, not even its glow.
        if (effect.isDone()) {
            return;
        }

        Vec3 v = effect.m_20184_();
        // Heading in degrees from atan2 of the horizontal velocity, so the body turns toward where
        // it flies.
        float yaw = (float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * 57.2957763671875D);
        // Wings swing between -40° and 70°; adding the entity id shifts the phase so separate
        // butterflies don't flap in step.
        float flap = Mth.m_14031_(age * 1.6F + effect.m_19879_()) * 55.0F + 15.0F;

        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, 0.25D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-20.0F));

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110473_(BUTTERFLY));
        float span = 0.95F;

        // Side runs -1 then 1, mirroring the flap about Z for each wing; the two quads meet at x =
        // 0.
        for (int side = -1; side <= 1; side += 2) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(side * flap));

            PoseStack.Pose last = poseStack.m_85850_();
            Matrix4f m = last.m_252922_();
            Matrix3f n = last.m_252943_();

            // Each wing samples its own half of the texture.
            float u0 = side < 0 ? 0.0F : 0.5F;
            float u1 = side < 0 ? 0.5F : 1.0F;
            float x0 = side < 0 ? -span : 0.0F;
            float x1 = side < 0 ? 0.0F : span;

            // Each wing is a flat quad in the XZ plane, span wide and half a span deep, centred on
            // z.
            vertex(buffer, m, n, x0, 0.0F, -span * 0.5F, u0, 0.0F, 1.0F, light);
            vertex(buffer, m, n, x1, 0.0F, -span * 0.5F, u1, 0.0F, 1.0F, light);
            vertex(buffer, m, n, x1, 0.0F, span * 0.5F, u1, 1.0F, 1.0F, light);
            vertex(buffer, m, n, x0, 0.0F, span * 0.5F, u0, 1.0F, 1.0F, light);

            poseStack.m_85849_();
        }

        // Popped before the glow, which is placed at the same 0.25 lift by its own offset.
        poseStack.m_85849_();

        // And it glows.
        BuddhasRightHandRenderer.glowAt(poseStack, buffers, this.f_114476_.m_253208_(), new Vec3(0.0D, 0.25D, 0.0D),
                1.4F, 0.45F, 1.0F, 0.2F, 0.55F);
    }

    // -- The dust pillar ------------------------------------------------------------------

    private void mist(BuddhasRightHandEffect effect, float age, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Over a 70-tick life the spread eases in across 16 ticks, and the fade starts at 31.5
        // (45% of life) and reaches zero at 70.
        float life = 70.0F;
        float spread = Mth.m_14036_(age / 16.0F, 0.0F, 1.0F);
        float fade = 1.0F - Mth.m_14036_((age - life * 0.45F) / (life * 0.55F), 0.0F, 1.0F);
        // Ease-out of spread: at age 8, spread 0.5 gives 1 - 0.25 = 0.75, so radius is
        // 0.8125·size, on a range from 25% to full size.
        float radius = effect.size() * (0.25F + 0.75F * (1.0F - (1.0F - spread) * (1.0F - spread)));

        Quaternionf camera = this.f_114476_.m_253208_();
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110473_(MIST));

        // A column of overlapping puffs that climbs as it swirls.
        int puffs = 26;
        for (int i = 0; i < puffs; i++) {
            // Even steps round the circle plus 0.37 radians per index twist the column.
            double a = i * 6.2831855F / puffs + i * 0.37D;
            // (i·37) mod 11 scatters puffs between 25% and 100% of the radius with no randomness,
            // e.g. i = 1 gives 4/11, a factor of about 0.52.
            double r = radius * (0.25D + 0.75D * ((i * 37) % 11 / 11.0D));
            // Four height tiers 0.45 apart, all rising 0.02 per tick of age.
            Vec3 at = new Vec3(Math.cos(a) * r, 0.5D + (i % 4) * 0.45D + age * 0.02D, Math.sin(a) * r);

            // Base size runs 1.6 to 3.6 by i mod 5, halved at spawn and full once spread reaches
            // 1.
            float size = (1.6F + (i % 5) * 0.5F) * (0.5F + 0.5F * spread);

            poseStack.m_85836_();
            poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
            // The camera rotation turns each puff toward the viewer; the Z spin then turns it
            // within that plane, even indices one way and odd ones the other.
            poseStack.m_252781_(camera);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 47.0F + age * (i % 2 == 0 ? 1.0F : -1.0F)));
            poseStack.m_85841_(size, size, size);

            PoseStack.Pose last = poseStack.m_85850_();
            float alpha = 0.55F * fade;
            // Unit quad centred on the origin, sized by the scale above.
            vertexColor(buffer, last.m_252922_(), last.m_252943_(), -0.5F, -0.5F, 0.0F, 0.0F, 1.0F, alpha, light);
            vertexColor(buffer, last.m_252922_(), last.m_252943_(), 0.5F, -0.5F, 0.0F, 1.0F, 1.0F, alpha, light);
            vertexColor(buffer, last.m_252922_(), last.m_252943_(), 0.5F, 0.5F, 0.0F, 1.0F, 0.0F, alpha, light);
            vertexColor(buffer, last.m_252922_(), last.m_252943_(), -0.5F, 0.5F, 0.0F, 0.0F, 0.0F, alpha, light);

            poseStack.m_85849_();
        }
    }

    // -- Quads ----------------------------------------------------------------------------

    private static void flat(PoseStack poseStack, VertexConsumer buffer, Vec3 at, float size, float yaw,
            float alpha, float r, float g, float b, int light) {
        // Draws a square of side size in the XZ plane centred at at and turned by yaw degrees,
        // with the whole texture stretched over it and an upward normal, then restores the pose
        // stack.
        poseStack.m_85836_();
        poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));

        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();
        // The square spans -h to h, so size 1.9 puts its corners at ±0.95.
        float h = size * 0.5F;

        buffer.m_252986_(m, -h, 0.0F, -h).m_85950_(r, g, b, alpha).m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(m, -h, 0.0F, h).m_85950_(r, g, b, alpha).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(m, h, 0.0F, h).m_85950_(r, g, b, alpha).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();
        buffer.m_252986_(m, h, 0.0F, -h).m_85950_(r, g, b, alpha).m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();

        poseStack.m_85849_();
    }

    /**
     * Writes one white vertex with the given alpha and an upward normal in the space of the
     * matrices passed in.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float v, float alpha, int light) {
        buffer.m_252986_(m, x, y, z).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    /**
     * Same as vertex but with the normal along +Z, matching the camera-facing puffs.
     */
    private static void vertexColor(VertexConsumer buffer, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float v, float alpha, int light) {
        buffer.m_252986_(m, x, y, z).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0F, 0.0F, 1.0F).m_5752_();
    }
}

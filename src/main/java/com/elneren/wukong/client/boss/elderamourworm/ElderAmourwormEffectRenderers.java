/*
 * Draws the boss's projectile and ground effects from hand-placed textured quads instead of a
 * model. Every shape goes through quad, which writes each face twice with opposite winding and
 * normals so it shows from both sides; billboard and strand are built on it. WebRenderer picks its
 * shape from the web's mode: a flying wad tied by a strand to its owner's mouth, or a cocoon that
 * first grows and then spreads out and fades. GlobRenderer draws a spinning sprite with a two-step
 * trail, and PoolRenderer draws two stacked ground squares sized and faded by the pool's amount.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormEntity;
import com.elneren.wukong.boss.elderamourworm.ElderAmourwormGlobEntity;
import com.elneren.wukong.boss.elderamourworm.ElderAmourwormPoolEntity;
import com.elneren.wukong.boss.elderamourworm.ElderAmourwormWebEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Procedural renderers for the boss's effect entities, drawn from textured quads.
 */
public final class ElderAmourwormEffectRenderers {
    /**
     * Used for the wad, cocoon bands and strands alike, and also returned as the web renderer's
     * texture.
     */
    static final ResourceLocation WEB = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/elder_amourworm/web.png");
    static final ResourceLocation GLOB = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/elder_amourworm/glob.png");
    static final ResourceLocation POOL = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/elder_amourworm/pool.png");

    private ElderAmourwormEffectRenderers() {
    }

    /** Emits a double-sided quad. */
    static void quad(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            float u0, float v0, float u1, float v1, int packedLight, int alpha) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // The normal comes from the edges leaving corner a toward b and toward d, so a, b and d
        // must not lie on one line.
        Vec3 normal = b.m_82546_(a).m_82537_(d.m_82546_(a)).m_82541_();
        float nx = (float) normal.f_82479_;
        float ny = (float) normal.f_82480_;
        float nz = (float) normal.f_82481_;
        // Front face in order a, b, c, d; v1 sits on the a–b edge and v0 on the c–d edge, so v0 is
        // the "top" of the texture at c and d.
        vertex(vc, matrix, normalMatrix, a, u0, v1, packedLight, alpha, nx, ny, nz);
        vertex(vc, matrix, normalMatrix, b, u1, v1, packedLight, alpha, nx, ny, nz);
        vertex(vc, matrix, normalMatrix, c, u1, v0, packedLight, alpha, nx, ny, nz);
        vertex(vc, matrix, normalMatrix, d, u0, v0, packedLight, alpha, nx, ny, nz);
        // The back face repeats the corners in reverse order with the normal negated, so the quad
        // is seen and lit from either side.
        vertex(vc, matrix, normalMatrix, d, u0, v0, packedLight, alpha, -nx, -ny, -nz);
        vertex(vc, matrix, normalMatrix, c, u1, v0, packedLight, alpha, -nx, -ny, -nz);
        vertex(vc, matrix, normalMatrix, b, u1, v1, packedLight, alpha, -nx, -ny, -nz);
        vertex(vc, matrix, normalMatrix, a, u0, v1, packedLight, alpha, -nx, -ny, -nz);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 p,
            float u, float v, int packedLight, int alpha, float nx, float ny, float nz) {
        // Colour is fixed at white with only the given alpha, so the texture shows untinted and
        // only its transparency varies.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(n, nx, ny, nz)
                .m_5752_();
    }

    /** Draws a camera-facing quad of the given size, rolled by the given angle. */
    static void billboard(Quaternionf camera, PoseStack poseStack, VertexConsumer vc, float size,
            float roll, int packedLight, int alpha) {
        // The push here and the pop at the end keep the camera turn and roll from leaking into the
        // caller's pose, while the caller's translations still apply.
        poseStack.m_85836_();
        poseStack.m_252781_(camera);
        // Roll is applied after the camera rotation, so it turns the sprite in its own facing
        // frame.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        // Half the size centres the square on the origin; size 0.95 puts the corners at ±0.475,
        // and UVs 0 to 1 use the whole texture.
        double h = size * 0.5;
        quad(vc, poseStack.m_85850_(),
                new Vec3(-h, -h, 0), new Vec3(h, -h, 0), new Vec3(h, h, 0), new Vec3(-h, h, 0),
                0, 0, 1, 1, packedLight, alpha);
        poseStack.m_85849_();
    }

    /** Web shot: a spinning wad in flight, then a cocoon around the victim that spreads and fades. */
    public static class WebRenderer extends EntityRenderer<ElderAmourwormWebEntity> {
        public WebRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(ElderAmourwormWebEntity web, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight) {
            // One vertex consumer serves every web piece, both the sprites and the strands.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(WEB));
            // Whole ticks plus the partial tick give an age that grows smoothly between ticks for
            // the spin.
            float age = web.f_19797_ + partialTick;
            // Mode 0 is the flying wad, mode 1 the growing cocoon placed on the victim, and any
            // other value the full cocoon spreading out and fading.
            int mode = web.getMode();

            if (mode == 0) {
                // Spinning white wad, tied to the worm's mouth by a strand.
                poseStack.m_85836_();
                // The wad sits 0.3 above the entity origin; the mouth offset below subtracts the
                // same 0.3 so the strand starts at the wad's centre.
                poseStack.m_85837_(0, 0.3, 0);
                // Three layers of sizes 0.95, 0.77 and 0.59 spin at 25 per unit of age, each
                // offset by a further 60 in roll so they don't line up.
                for (int i = 0; i < 3; i++) {
                    billboard(this.f_114476_.m_253208_(), poseStack, vc,
                            0.95F - i * 0.18F, age * 25.0F + i * 60.0F, packedLight, 255);
                }
                // The owner is looked up by id every frame; if none is found or it isn't the worm,
                // the wad is drawn without a strand.
                Entity owner = web.m_9236_().m_6815_(web.ownerEntityId());
                if (owner instanceof ElderAmourwormEntity worm) {
                    // Mouth position relative to the interpolated web position, lowered by the 0.3
                    // lift, so in this raised frame the strand runs from the origin to the mouth.
                    Vec3 mouth = worm.mouthPoint().m_82546_(web.m_20318_(partialTick)).m_82492_(0, 0.3, 0);
                    strand(vc, poseStack.m_85850_(), Vec3.f_82478_, mouth, 0.05, packedLight);
                }
                poseStack.m_85849_();
                // The early return keeps the cocoon code below from running for a flying wad.
                return;
            }

            Entity victim = web.m_9236_().m_6815_(web.victimId());
            // Without a victim the cocoon uses a 0.6 by 1.8 footprint and stays at the web's own
            // position.
            float width = victim != null ? victim.m_20205_() : 0.6F;
            float height = victim != null ? victim.m_20206_() : 1.8F;
            if (victim != null && mode == 1) {
                // Only in mode 1 with a victim is the pose moved to the victim's interpolated
                // position, so the growing cocoon follows the victim; later modes stay at the web.
                Vec3 attach = victim.m_20318_(partialTick).m_82546_(web.m_20318_(partialTick));
                poseStack.m_85836_();
                poseStack.m_85837_(attach.f_82479_, attach.f_82480_, attach.f_82481_);
            } else {
                // Both branches push, so the single pop after the cocoon stays balanced.
                poseStack.m_85836_();
            }
            float grow;
            float spread;
            if (mode == 1) {
                // Mode 1 grows from 0 to 1 over the first 3 units of mode age (1.5 gives 0.5) and
                // then holds at 1.
                grow = Mth.m_14036_(web.modeAge(partialTick) / 3.0F, 0.0F, 1.0F);
                spread = 0.0F;
            } else {
                grow = 1.0F;
                // Later modes stay fully grown and spread by 1 per 8 units of mode age; near 7.7
                // the cocoon's alpha falls below 10 and it stops drawing.
                spread = web.modeAge(partialTick) / 8.0F;
            }
            // The value from m_19879_ is the seed that offsets band and thread angles, so each
            // web's cocoon is laid out a little differently.
            cocoon(vc, poseStack.m_85850_(), width, height, grow, spread, web.m_19879_(), packedLight);
            poseStack.m_85849_();
        }

        /**
         * Winds twisted bands around the victim, with threads down to the ground.
         */
        private static void cocoon(VertexConsumer vc, PoseStack.Pose pose, float width, float height,
                float grow, float spread, int seed, int packedLight) {
            // Radius starts at 40% of full and reaches it at grow 1, then widens by 1.2 per unit
            // of spread; width 0.6 fully grown gives 0.6*0.62+0.12 = 0.492, and spread 0.5 makes
            // it 1.092.
            double radius = (width * 0.62 + 0.12) * (0.4 + 0.6 * grow) + spread * 1.2;
            // Alpha falls linearly as spread goes from 0 to 1; below 10 nothing is drawn, threads
            // included.
            int alpha = (int) (255 * Mth.m_14036_(1.0F - spread, 0.0F, 1.0F));
            if (alpha < 10) {
                return;
            }
            // Height goes from 0.6 to 1.05 of the victim's height as grow goes 0 to 1, plus 0.05;
            // height 1.8 fully grown gives 1.94.
            double top = height * (0.6 + 0.45 * grow) + 0.05;
            int bands = 7;
            for (int i = 0; i < bands; i++) {
                // Band starts are a seventh of a turn apart, all shifted by (seed % 5) steps of
                // 0.13 of that spacing.
                double a0 = (i + (seed % 5) * 0.13) * 2 * (float) Math.PI / bands;
                // Each band spans 1.4 sevenths of a turn, so neighbouring bands overlap.
                double a1 = a0 + 2 * (float) Math.PI / bands * 1.4;
                // A fixed sine of the band index sets each band's radius between 0.75 and 1.05 of
                // the base.
                double r0 = radius * (0.9 + 0.15 * Math.sin(i * 2.3));
                // Four stacked segments per band; each bottom edge is twisted k*0.55 and each top
                // edge 0.55 more, so a segment's top meets the next segment's bottom in angle.
                for (int k = 0; k < 4; k++) {
                    double y0 = top * k / 4.0;
                    double y1 = top * (k + 1) / 4.0;
                    // Bands bulge outward around the middle.
                    double bulge = 0.9 + 0.12 * Math.sin((k + 0.5) / 4.0 * Math.PI);
                    double twist = k * 0.55;
                    Vec3 p0 = new Vec3(Math.cos(a0 + twist) * r0 * bulge, y0, Math.sin(a0 + twist) * r0 * bulge);
                    Vec3 p1 = new Vec3(Math.cos(a1 + twist) * r0 * bulge, y0, Math.sin(a1 + twist) * r0 * bulge);
                    Vec3 p2 = new Vec3(Math.cos(a1 + twist + 0.55) * r0 * bulge, y1, Math.sin(a1 + twist + 0.55) * r0 * bulge);
                    Vec3 p3 = new Vec3(Math.cos(a0 + twist + 0.55) * r0 * bulge, y1, Math.sin(a0 + twist + 0.55) * r0 * bulge);
                    // V climbs in quarter steps up the band; U covers the band's share of the
                    // width, ending past (i+1)/7 because of the 1.4 span.
                    float v0 = k / 4.0F;
                    quad(vc, pose, p0, p1, p2, p3, (float) i / bands, v0, (i + 1.4F) / bands, v0 + 0.25F, packedLight, alpha);
                }
            }
            // Radial threads from the top down to the ground.
            for (int i = 0; i < 6; i++) {
                // Six threads start at 95% of the top on the cocoon radius and land at height
                // 0.02, 1.8 times as far out and 0.4 radians further round; the raw seed turns the
                // whole set.
                double a = i * 2 * (float) Math.PI / 6.0 + seed;
                Vec3 from = new Vec3(Math.cos(a) * radius, top * 0.95, Math.sin(a) * radius);
                Vec3 to = new Vec3(Math.cos(a + 0.4) * radius * 1.8, 0.02, Math.sin(a + 0.4) * radius * 1.8);
                strand(vc, pose, from, to, 0.035, packedLight);
            }
        }

        /**
         * Two crossed quads give the line visible width from any side; strands always use alpha
         * 255.
         */
        private static void strand(VertexConsumer vc, PoseStack.Pose pose, Vec3 a, Vec3 b, double width, int packedLight) {
            Vec3 d = b.m_82546_(a);
            // A near-zero segment has no direction to build offsets from, so it is skipped.
            if (d.m_82556_() < 1.0E-4) {
                return;
            }
            // The side offset is perpendicular to the segment and to world up; for a vertical
            // segment that is near zero, so a plain X offset of the given width is used.
            Vec3 side = d.m_82537_(new Vec3(0, 1, 0));
            if (side.m_82556_() < 1.0E-4) {
                side = new Vec3(width, 0, 0);
            } else {
                side = side.m_82541_().m_82490_(width);
            }
            // The second offset is perpendicular to both the segment and the side, so the two
            // ribbons cross at right angles.
            Vec3 up = d.m_82537_(side).m_82541_().m_82490_(width);
            // UVs 0.1–0.9 by 0.45–0.5 sample a thin horizontal strip of the web texture.
            quad(vc, pose, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), 0.1F, 0.45F, 0.9F, 0.5F, packedLight, 255);
            quad(vc, pose, a.m_82546_(up), a.m_82549_(up), b.m_82549_(up), b.m_82546_(up), 0.1F, 0.45F, 0.9F, 0.5F, packedLight, 255);
        }

        @Override
        public ResourceLocation m_5478_(ElderAmourwormWebEntity web) {
            return WEB;
        }
    }

    /** Glob shown as a spinning billboard with two fading trail billboards. */
    public static class GlobRenderer extends EntityRenderer<ElderAmourwormGlobEntity> {
        public GlobRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(ElderAmourwormGlobEntity glob, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight) {
            // The glob uses a different render type from the web, with its own texture.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(GLOB));
            float size = glob.size();
            float age = glob.f_19797_ + partialTick;
            // Main sprite at full size and alpha 240, spinning 30 per unit of age.
            billboard(this.f_114476_.m_253208_(), poseStack, vc, size, age * 30.0F, packedLight, 240);
            // Trail: smaller billboards placed behind along the velocity.
            Vec3 velocity = glob.m_20184_();
            // Trail sprites sit 0.45 and 0.9 ticks of velocity behind the glob, so the trail
            // lengthens with speed; their sizes are 0.55 and 0.35 of the glob and their alphas 170
            // and 120.
            for (int i = 1; i <= 2; i++) {
                // A push and pop per sprite stops the backward offsets from adding up.
                poseStack.m_85836_();
                Vec3 back = velocity.m_82490_(-0.45 * i);
                poseStack.m_85837_(back.f_82479_, back.f_82480_, back.f_82481_);
                billboard(this.f_114476_.m_253208_(), poseStack, vc, size * (0.75F - i * 0.2F),
                        age * 30.0F + i * 50.0F, packedLight, 220 - i * 50);
                poseStack.m_85849_();
            }
        }

        @Override
        public ResourceLocation m_5478_(ElderAmourwormGlobEntity glob) {
            return GLOB;
        }
    }

    /** Pool drawn as two flat, turned quads on the ground, sized and faded by its amount. */
    public static class PoolRenderer extends EntityRenderer<ElderAmourwormPoolEntity> {
        public PoolRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(ElderAmourwormPoolEntity pool, float yaw, float partialTick, PoseStack poseStack,
                MultiBufferSource buffers, int packedLight) {
            float amount = pool.amount(partialTick);
            // An amount at or below 0.01 draws nothing at all.
            if (amount <= 0.01F) {
                return;
            }
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(POOL));
            // Radius grows from 35% to full as the amount reaches 2/3, then holds, all times 1.15;
            // radius 2 at amount 0.2 gives 2*(0.35+0.65*0.3)*1.15 = 1.2535.
            double r = pool.radius() * (0.35 + 0.65 * Math.min(1.0F, amount * 1.5F)) * 1.15;
            // The entity's yaw in degrees is converted to radians to turn the whole pool.
            float turn = pool.m_146908_() * ((float) Math.PI / 180.0F);
            // Alpha is full from an amount of about 0.71 upward; amount 0.2 gives 71.
            int alpha = (int) (255 * Mth.m_14036_(amount * 1.4F, 0, 1));

            poseStack.m_85836_();
            // The pool sits 0.03 above the entity origin, just above the surface it rests on.
            poseStack.m_85837_(0, 0.03, 0);
            poseStack.m_252781_(Axis.f_252436_.m_252961_(turn));
            // Outer disc.
            quad(vc, poseStack.m_85850_(), new Vec3(-r, 0, r), new Vec3(r, 0, r), new Vec3(r, 0, -r), new Vec3(-r, 0, -r),
                    0, 0, 1, 1, packedLight, alpha);
            // Smaller inner layer, turned and slightly raised.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(137.0F));
            // The inner layer is raised a further 0.01 so the two squares don't lie in one plane.
            poseStack.m_85837_(0, 0.01, 0);
            // The inner layer is 62% of the outer size and drawn at 80% of its alpha.
            double r2 = r * 0.62;
            quad(vc, poseStack.m_85850_(), new Vec3(-r2, 0, r2), new Vec3(r2, 0, r2), new Vec3(r2, 0, -r2), new Vec3(-r2, 0, -r2),
                    0, 0, 1, 1, packedLight, (int) (alpha * 0.8F));
            poseStack.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(ElderAmourwormPoolEntity pool) {
            return POOL;
        }
    }
}

/*
 * Renders two effect entities. Bolt builds a fresh GoldArmoredRhinoArt each frame for a ground
 * warning: a ring and a disc that brighten and tighten as age nears the fuse, plus seeded crackle
 * arcs, all flushed at once in the entity's local space. Boulder draws three scaled and rotated
 * rock blocks whose block choice and angles come from the entity's seed; they tumble while not
 * landed and shrink as crumble rises toward 1.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoBoltEntity;
import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoBoulderEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class GoldArmoredRhinoEffectRenderers {
    private GoldArmoredRhinoEffectRenderers() {
    }

    /**
     * Ground telegraph for a strike: a tightening gold ring over a filling disc, with crackling
     * arcs that multiply as the fuse runs out.
     */
    public static class Bolt extends EntityRenderer<GoldArmoredRhinoBoltEntity> {
        public Bolt(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(GoldArmoredRhinoBoltEntity bolt, float yaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int light) {
            float r = bolt.radius();
            // A radius of zero or below draws nothing.
            if (r <= 0.0F) {
                return;
            }
            float age = bolt.f_19797_ + partialTick;
            // f is the fraction of the fuse used up; max(1, fuse) keeps a zero fuse from causing a
            // division by zero.
            float f = Mth.m_14036_(age / Math.max(1.0F, bolt.fuse()), 0.0F, 1.0F);
            // With f = 0.5, alpha is 0.625 and outer is 1.075·r; at f = 1, alpha reaches 0.9 and
            // outer equals r.
            float alpha = 0.35F + 0.55F * f;
            GoldArmoredRhinoArt art = new GoldArmoredRhinoArt();
            double outer = r * (1.15 - 0.15 * f);
            // The ring glow turns on only past 60% of the fuse, and the disc alpha climbs from
            // 0.12 to 0.37.
            art.groundRing(Vec3.f_82478_, outer * 0.82, outer, GoldArmoredRhinoArt.DEEP_GOLD, alpha, f > 0.6F);
            art.groundDisc(Vec3.f_82478_, outer * 0.85, GoldArmoredRhinoArt.GOLD, 0.12F + 0.25F * f);
            // Halving the integer part of age changes the seed every second count, so cracks jump
            // at that rate rather than every frame; the entity id times 13 keeps separate bolts
            // apart.
            int seed = bolt.m_19879_() * 13 + bolt.f_19797_ / 2;
            // One crack is drawn until 70% of the fuse, then three.
            int cracks = f > 0.7F ? 3 : 1;
            for (int i = 0; i < cracks; i++) {
                double a = GoldArmoredRhinoArt.hash(seed, i) * (float) (Math.PI * 2.0);
                // Each crack runs from 0.2 to 0.9 of the outer radius, ending one radian further
                // around, 0.08 above the ground.
                Vec3 from = new Vec3(Math.cos(a) * outer * 0.2, 0.08, Math.sin(a) * outer * 0.2);
                Vec3 to = new Vec3(Math.cos(a + 1.0) * outer * 0.9, 0.08, Math.sin(a + 1.0) * outer * 0.9);
                art.arc(from, to, 4, 0.2, 0.06, GoldArmoredRhinoArt.GOLD, 0.6F * f, seed + i);
            }
            // All quads are written at once under the current pose matrix, so the positions above
            // are relative to the entity.
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }

        @Override
        public ResourceLocation m_5478_(GoldArmoredRhinoBoltEntity bolt) {
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * A cluster of rock blocks that tumbles while flying and shrinks away as it crumbles.
     */
    public static class Boulder extends EntityRenderer<GoldArmoredRhinoBoulderEntity> {
        private static final BlockState[] ROCK = {
                Blocks.f_220843_.m_49966_(), Blocks.f_50546_.m_49966_(),
                Blocks.f_220844_.m_49966_(), Blocks.f_152549_.m_49966_()};

        private final BlockRenderDispatcher blocks;

        public Boulder(EntityRendererProvider.Context context) {
            super(context);
            this.blocks = context.m_234597_();
            this.f_114477_ = 0.8F;
        }

        @Override
        public void m_7392_(GoldArmoredRhinoBoulderEntity boulder, float yaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int light) {
            float age = boulder.f_19797_ + partialTick;
            float gone = boulder.crumble(age);
            // A crumble value of 1 or more means the boulder is fully gone, so nothing is drawn.
            if (gone >= 1.0F) {
                return;
            }
            int seed = boulder.seed();
            boolean flying = !boulder.landed(age);
            // This push is matched by the pop after the loop, and the entity's yaw applies to the
            // whole cluster.
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(boulder.m_146908_()));
            // While airborne, the cluster spins about a pivot 0.6 up: translate up, rotate,
            // translate back. The two angles grow by 18 and 11 per unit of age.
            if (flying) {
                poseStack.m_85837_(0.0, 0.6, 0.0);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 18.0F));
                poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 11.0F));
                poseStack.m_85837_(0.0, -0.6, 0.0);
            }
            // shrink goes from 1 at gone = 0 to 0.2 at gone = 1; at gone = 0.5 it is 0.6, so the
            // slab offsets and scales both drop to 60%.
            float shrink = 1.0F - gone * 0.8F;
            // {scaleX, scaleY, scaleZ, offX, offY, offZ, yaw}
            float[][] slabs = {
                    {1.7F, 0.75F, 1.4F, 0.0F, 0.0F, 0.0F, 0.0F},
                    {1.1F, 0.6F, 1.0F, 0.35F, 0.45F, -0.2F, 18.0F},
                    {0.7F, 0.6F, 0.7F, -0.55F, 0.35F, 0.45F, -25.0F}
            };
            for (int i = 0; i < slabs.length; i++) {
                float[] s = slabs[i];
                // Consecutive slabs take consecutive ROCK entries, starting at the index given by
                // seed.
                net.minecraft.world.level.block.state.BlockState rock = ROCK[(seed + i) % ROCK.length];
                poseStack.m_85836_();
                poseStack.m_252880_(s[3] * shrink, s[4] * shrink, s[5] * shrink);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(s[6] + seed % 40));
                // seed % 40 adds a per-boulder yaw, and (seed % 7 - 3) * 3 adds a tilt that runs
                // from -9 to 9 when seed is not negative.
                poseStack.m_252781_(Axis.f_252403_.m_252977_((seed % 7 - 3) * 3.0F));
                poseStack.m_85841_(s[0] * shrink, s[1] * shrink, s[2] * shrink);
                // Applied after scaling, this shift puts the unit block's horizontal centre on the
                // slab origin.
                poseStack.m_85837_(-0.5, 0.0, -0.5);
                blocks.m_110912_(rock, poseStack, buffers, light, OverlayTexture.f_118083_);
                // The per-slab pop undoes that slab's transforms before the next slab is drawn.
                poseStack.m_85849_();
            }
            poseStack.m_85849_();
            // The superclass call runs after the outer pop, so it gets the pose exactly as it was
            // on entry.
            super.m_7392_(boulder, yaw, partialTick, poseStack, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(GoldArmoredRhinoBoulderEntity boulder) {
            return TextureAtlas.f_118259_;
        }
    }
}

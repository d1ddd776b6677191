/*
 * Draws a violet spider patch entity as textured quads chosen by its kind. Kinds 0 and 1 lay one
 * flat disc turned by the patch yaw, kind 2 spreads a floor disc ringed by strands, and kind 3
 * wraps upright sides and a top around the entity the patch follows. The grow-in and end-of-life
 * fade factors are computed once in the render method from the patch's age and passed to every
 * kind. Any other kind value draws nothing.
 */
package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderPatchEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** The four patch kinds: pool, web, web floor and cocoon. */
public class VioletSpiderPatchRenderer extends EntityRenderer<VioletSpiderPatchEntity> {

    private static final ResourceLocation POOL = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/violet_spider/pool.png");
    private static final ResourceLocation WEB = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/violet_spider/web.png");
    private static final ResourceLocation FLOOR = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/violet_spider/web_floor.png");
    private static final ResourceLocation STRAND = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/violet_spider/strand.png");
    private static final ResourceLocation COCOON = ResourceLocation.fromNamespaceAndPath("wukong", "textures/entity/violet_spider/cocoon.png");

    public VioletSpiderPatchRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(VioletSpiderPatchEntity patch, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // Adding the partial tick lets growth and fade advance smoothly between game ticks.
        float age = patch.f_19797_ + partialTick;
        // The lifetime is floored at 1, so a zero or negative lifetime is treated as 1.
        int life = Math.max(1, patch.lifetime());
        // Grow in, then fade over the last 15 ticks.
        float grow = Mth.m_14036_(age / 6f, 0.15f, 1f);
        // Worked example: with life 100 at age 90, fade is 10/15 ≈ 0.67; it reaches 0 at age 100.
        // Grow starts at 0.15, so a new patch never draws at zero size, and reaches 1 at age 6.
        float fade = Mth.m_14036_((life - age) / 15f, 0f, 1f);
        float r = patch.radius();

        pose.m_85836_();
        // Pools and webs lie flat on the ground, turned by the patch's yaw.
        switch (patch.kind()) {
            case 0 -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(patch.m_146908_()));
                // The pool draws with a fixed packed light value rather than the world light
                // passed in, unlike the other kinds.
                VioletSpiderArt.flat(pose, buffers.m_6299_(RenderType.m_110473_(POOL)),
                        r * grow, 0.03f, 1f, 1f, 1f, 0.90f * fade, 15728880);
            }
            case 1 -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(patch.m_146908_()));
                VioletSpiderArt.flat(pose, buffers.m_6299_(RenderType.m_110473_(WEB)),
                        r * grow, 0.04f, 1f, 1f, 1f, 0.95f * fade, light);
            }
            case 2 -> floor(patch, age, grow, fade, r, pose, buffers, light);
            case 3 -> cocoon(patch, partialTick, fade, pose, buffers, light);
            default -> {
            }
        }
        // Popping here undoes every rotation and the cocoon translation, so the base renderer runs
        // in the entity's unmodified pose.
        pose.m_85849_();
        super.m_7392_(patch, yaw, partialTick, pose, buffers, light);
    }

    /** A web disc spreading across the floor, with strands rising from its edge. */
    private static void floor(VioletSpiderPatchEntity patch, float age, float grow, float fade, float r,
            PoseStack pose, MultiBufferSource buffers, int light) {
        // The floor has its own spread: 10 ticks to full radius, floored at 0.1, in place of the
        // shared grow factor.
        float spread = Mth.m_14036_(age / 10f, 0.1f, 1f);
        // The web disc itself.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(patch.m_146908_()));
        VioletSpiderArt.flat(pose, buffers.m_6299_(RenderType.m_110473_(FLOOR)),
                r * spread, 0.05f, 1f, 1f, 1f, 0.95f * fade, light);
        pose.m_85849_();
        // A ring of twelve tilted strands standing at the edge.
        for (int i = 0; i < 12; i++) {
            pose.m_85836_();
            // Twelve steps of 30 degrees cover the full circle, offset by the patch yaw so the
            // ring turns with the disc.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 30f + patch.m_146908_()));
            // Strands stand just inside the disc's current edge, so they move outward as it
            // spreads.
            pose.m_85837_(0, 0, r * spread * 0.92);
            pose.m_252781_(Axis.f_252529_.m_252977_(-14f));
            // Strand heights cycle 3, 3.8 and 4.6 by index, and are scaled by the spread.
            float holo = 3f + (i % 3) * 0.8f;
            VioletSpiderArt.upright(pose, buffers.m_6299_(RenderType.m_110473_(STRAND)),
                    0.10f, 0f, holo * spread, 0f, 0f, 1f, 1f, 1f, 1f, 0.75f * fade, light);
            pose.m_85849_();
        }
    }

    /** Silk wrapped around the followed entity: four upright sides and a top. */
    private void cocoon(VioletSpiderPatchEntity patch, float partialTick, float fade, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // The followed entity may be absent; then the cocoon stays at the patch and uses a fixed
        // height of 1.9.
        Entity victim = patch.m_9236_().m_6815_(patch.follow());
        float half = patch.radius();
        // The extra 0.15 lifts the top a little above the victim's head.
        float height = victim != null ? victim.m_20206_() + 0.15f : 1.9f;
        // Follow the victim's interpolated position.
        if (victim != null) {
            // The pose origin is the patch's interpolated position, so the offset is the
            // difference of the two interpolated positions; this keeps the cocoon on the victim
            // between ticks.
            double x = Mth.m_14139_(partialTick, victim.f_19854_, victim.m_20185_()) - Mth.m_14139_(partialTick, patch.f_19854_, patch.m_20185_());
            double y = Mth.m_14139_(partialTick, victim.f_19855_, victim.m_20186_()) - Mth.m_14139_(partialTick, patch.f_19855_, patch.m_20186_());
            double z = Mth.m_14139_(partialTick, victim.f_19856_, victim.m_20189_()) - Mth.m_14139_(partialTick, patch.f_19856_, patch.m_20189_());
            pose.m_85837_(x, y, z);
        }
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110473_(COCOON));
        for (int side = 0; side < 4; side++) {
            pose.m_85836_();
            // The four sides sit 90 degrees apart, turned 20 degrees off the axes.
            pose.m_252781_(Axis.f_252436_.m_252977_(side * 90f + 20f));
            VioletSpiderArt.upright(pose, buffer, half, -0.05f, height,
                    half, side * 0.25f, side * 0.25f + 0.5f, 1f, 1f, 1f, 0.92f * fade, light);
            pose.m_85849_();
        }
        // The top needs no push of its own: it shares the victim offset, which the outer pop
        // removes.
        VioletSpiderArt.flat(pose, buffer, half, height, 1f, 1f, 1f, 0.90f * fade, light);
    }

    @Override
    public boolean m_5523_(VioletSpiderPatchEntity patch, Frustum frustum, double x, double y, double z) {
        // Always true, so frustum culling never skips a patch.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(VioletSpiderPatchEntity patch) {
        // Each kind binds its own texture inside the render method; this returns the web texture
        // for every kind.
        return WEB;
    }
}

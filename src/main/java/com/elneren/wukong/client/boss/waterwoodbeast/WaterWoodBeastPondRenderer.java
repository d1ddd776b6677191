package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastPondEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders nothing for the pond body itself, but draws foam rings around
 * anything standing in the water within the pond's reach.
 * Frustum culling is bypassed so the rings are always drawn.
 */
public class WaterWoodBeastPondRenderer extends EntityRenderer<WaterWoodBeastPondEntity> {

    /**
     * The pond body casts no shadow; only the foam around targets is ever drawn.
     */
    public WaterWoodBeastPondRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // No shadow.
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(WaterWoodBeastPondEntity entity) {
        // Required by EntityRenderer; the pond has no texture of its own.
        return TextureAtlas.f_118259_;
    }

    @Override
    public boolean m_5523_(WaterWoodBeastPondEntity entity, Frustum frustum,
                           double x, double y, double z) {
        // Always render so the foam rings never pop out at the screen edge.
        return true;
    }

    @Override
    public void m_7392_(WaterWoodBeastPondEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        float reach = entity.reach(partialTick);
        // With reach under 0.5 the half-block inset test below already rejects every target; this
        // cutoff also skips the entity query and the allocation.
        if (reach < 0.2f) return;

        // Relative to the pond's own position, since every target is measured from it.
        double surfaceY = 0.35;
        WaterWoodBeastArt fx = new WaterWoodBeastArt();
        // Time in ticks, smoothed between ticks by the partial tick.
        float t = entity.f_19797_ + partialTick;

        for (LivingEntity target : entity.m_9236_().m_6443_(LivingEntity.class, entity.m_6921_(),
                e -> e.m_6084_() && !e.m_20145_())) {
            // Only things roughly even with the water line and at least half a block inside the reach.
            Vec3 rel = target.m_20318_(partialTick).m_82546_(entity.m_20318_(partialTick));
            // Horizontal distance only; height is checked separately against the water line.
            double horizontal = Math.sqrt(rel.f_82479_ * rel.f_82479_ + rel.f_82481_ * rel.f_82481_);
            if (horizontal > reach - 0.5) continue;
            if (rel.f_82480_ > surfaceY + 0.3) continue;            // airborne well above the water
            if (rel.f_82480_ + target.m_20206_() < surfaceY) continue; // fully below the surface

            // Relative to the pond, so the ring is drawn in the pose's local space, lifted just
            // above surfaceY.
            Vec3 at = new Vec3(rel.f_82479_, surfaceY + 0.025, rel.f_82481_);
            // Capped so wide mobs do not get huge rings, e.g. width 0.6 gives 0.3 and width 4
            // gives 1.2.
            double halfW = Math.min(1.2, target.m_20205_() * 0.5);
            // Two expanding rings offset in phase, plus a ring hugging the body.
            for (int r = 0; r < 2; r++) {
                // One cycle lasts 36 ticks. The id term desyncs neighbouring targets, and r * 0.5
                // runs the second ring half a cycle behind.
                double phase = ((t + target.m_19879_() * 7) / 36.0 + r * 0.5) % 1.0;
                // Radius grows from halfW + 0.15 to halfW + 1.75 while its alpha fades to zero.
                double ring = halfW + 0.15 + phase * 1.6;
                fx.foamRing(at, ring - 0.08, ring + 0.08, 0.55f * (float) (1 - phase), target.m_19879_() * 13 + r, false);
            }
            fx.foamRing(at, halfW * 0.8, halfW + 0.25, 0.45f, target.m_19879_(), true);
        }
        // A single flush after all targets.
        fx.flush(bufferSource, poseStack.m_85850_().m_252922_());
    }
}

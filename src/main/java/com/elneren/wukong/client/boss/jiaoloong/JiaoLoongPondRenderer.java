package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongPondEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Foam rings on the pond surface under entities wading in it:
 * two phased expanding rings per wader plus one sharp ring at its footprint.
 */
public class JiaoLoongPondRenderer extends EntityRenderer<JiaoLoongPondEntity> {

    /**
     * Never culled: returns true for any frustum and camera position.
     */
    public JiaoLoongPondRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(JiaoLoongPondEntity entity) {
        return TextureAtlas.f_118259_;
    }

    @Override
    public boolean m_5523_(JiaoLoongPondEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(JiaoLoongPondEntity entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        float reach = entity.reach(partialTick);
        // A pond reaching less than 0.2 draws nothing, and returning here also skips the flush.
        if (reach < 0.2f) return;

        double surfaceY = 0.35;
        JiaoLoongArt art = new JiaoLoongArt();
        float time = (float) entity.f_19797_ + partialTick;

        // Foam under every visible living thing inside the pond footprint.
        Level level = entity.m_9236_();
        AABB box = entity.m_6921_();
        java.util.List<LivingEntity> wet = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && !e.m_20145_());
        for (LivingEntity e : wet) {
            // Offset from the pond, with both positions interpolated by partialTick, so the rings
            // are laid out relative to the pond.
            Vec3 rel = e.m_20318_(partialTick).m_82546_(entity.m_20318_(partialTick));
            double d = Math.sqrt(rel.f_82479_ * rel.f_82479_ + rel.f_82481_ * rel.f_82481_);
            // Only waders at least 0.5 inside the reach get foam; d uses the horizontal components
            // only.
            if (d > reach - 0.5) continue;
            // Body at the waterline: bottom not far above the surface, top not below it.
            if (rel.f_82480_ > surfaceY + 0.3 || rel.f_82480_ + e.m_20206_() < surfaceY) continue;

            Vec3 center = new Vec3(rel.f_82479_, surfaceY + 0.025, rel.f_82481_);
            int seed = e.m_19879_();
            // Half the width, capped at 1.2: a width of 4 gives 1.2.
            double bodyR = Math.min(1.2, e.m_20205_() * 0.5);

            // Two wave phases — continuous foam emanating from the body.
            for (int w = 0; w < 2; w++) {
                // Each ring cycles over 36 ticks, the two rings half a cycle apart, and seed * 7
                // shifts each wader's cycle. At time 18 and seed 0 the phases are 0.5 and 0.0, the
                // radii bodyR + 0.95 and bodyR + 0.15, the alphas 0.275 and 0.55.
                double phase = ((time + seed * 7) / 36.0 + w * 0.5) % 1.0;
                double radius = bodyR + 0.15 + phase * 1.6;
                float alpha = 0.55f * (float) (1.0 - phase);
                art.foamRing(center, radius - 0.08, radius + 0.08, alpha, seed * 13 + w, false);
            }
            // Sharp ring matching the body footprint.
            art.foamRing(center, bodyR * 0.8, bodyR + 0.25, 0.45f, seed, true);
        }

        // One flush after all rings, using the current pose matrix.
        art.flush(buffers, pose.m_85850_().m_252922_());
    }
}

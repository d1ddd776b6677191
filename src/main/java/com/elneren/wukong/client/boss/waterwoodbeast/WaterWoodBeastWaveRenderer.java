package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The expanding ring wave. It is drawn as a textured front rising from the
 * surface to a jagged crest, a fainter band trailing behind it, foam streaks
 * and puffs along the crest, and a foam ring at its base. It fades in quickly
 * and fades out over its lifetime as the crest sinks.
 */
public class WaterWoodBeastWaveRenderer extends EntityRenderer<WaterWoodBeastWaveEntity> {

    public WaterWoodBeastWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A shadow radius of 0 means no shadow is drawn under the wave.
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(WaterWoodBeastWaveEntity wave) {
        return WaterWoodBeastSplashRenderer.WATER_TEX;
    }

    @Override
    public boolean m_5523_(WaterWoodBeastWaveEntity wave, Frustum frustum,
                                double x, double y, double z) {
        // The wave is never culled, so the ring still draws when the entity's own position is off
        // screen.
        return true;
    }

    @Override
    public void m_7392_(WaterWoodBeastWaveEntity wave, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        float age = wave.f_19797_ + partialTick;
        float lifetime = 20f;
        float t = Mth.m_14036_(age / lifetime, 0f, 1f);
        // Fade reaches full within 2 ticks, then falls as 1 - t². At age 10, t = 0.5 and fade =
        // 0.75. Past about age 19.9 nothing is drawn.
        float fade = Mth.m_14036_(age / 2f, 0f, 1f) * (1f - t * t);
        if (fade <= 0.01f) return;

        double r = WaterWoodBeastWaveEntity.radius(age);
        double base = 0.35; // just over the pond's surface
        // Crest height, sinking as the wave ages.
        double h = 1.4 * (1.0 - 0.6 * t);

        // There are at least 24 segments, about 7 per block of radius. At r = 5 that gives 35.
        int n = Math.max(24, (int) (r * 7));
        // There are n+1 samples. The last one sits at a full turn on top of the first, which
        // closes the ring.
        Vec3[] low = new Vec3[n + 1];
        Vec3[] high = new Vec3[n + 1];
        Vec3[] back = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double a = i * 6.2831855F / n;
            // Per-sample jitter of the crest height, closing up at the seam.
            double jag = 0.7 + 0.3 * WaterWoodBeastArt.hash(wave.m_19879_(), i % n);
            low[i] = new Vec3(Math.cos(a) * r, base, Math.sin(a) * r);
            high[i] = new Vec3(Math.cos(a) * (r + 0.6), base + h * jag, Math.sin(a) * (r + 0.6));
            // The trailing band's inner edge is clamped to the centre so a small ring does not
            // turn inside out.
            back[i] = new Vec3(Math.cos(a) * Math.max(0, r - 2.4), base + 0.02,
                    Math.sin(a) * Math.max(0, r - 2.4));
        }

        // Front face from the surface up to the crest, with the texture
        // scrolling over it.
        VertexConsumer sheet = buffers.m_6299_(RenderType.m_110473_(WaterWoodBeastSplashRenderer.WATER_TEX));
        PoseStack.Pose pose = poseStack.m_85850_();
        float scroll = -age * 0.15f;
        for (int i = 0; i < n; i++) {
            // U runs from 0 to r around the ring, so the texture repeats more as the ring grows
            // instead of stretching.
            float u0 = (float) i / n * (float) r;
            float u1 = (float) (i + 1) / n * (float) r;
            WaterWoodBeastArt.sheet(pose, sheet,
                    low[i], low[i + 1], high[i + 1], high[i],
                    u0, scroll + 1f, u1, scroll, 0xA8D4E6, 0.85f * fade, 0.85f * fade,
                    0.30f * fade, 0.30f * fade, 15728880);
            // Trailing band behind the front, fading in towards it.
            WaterWoodBeastArt.sheet(pose, sheet,
                    back[i], back[i + 1], low[i + 1], low[i],
                    u0, 0f, u1, 0.4f, 0xDDF0FA, 0f, 0f, 0.40f * fade, 0.40f * fade, 15728880);
        }

        WaterWoodBeastArt art = new WaterWoodBeastArt();

        // Foam streaks along most of the crest, with a puff every third sample.
        for (int i = 0; i < n; i++) {
            // The hash is seeded by entity id, so the gaps stay put between frames. The +3 keeps
            // them apart from the crest jitter.
            if (WaterWoodBeastArt.hash(wave.m_19879_() + 3, i) < 0.25) continue;
            art.streak(high[i], high[i + 1], 0.18, 0xF4FBFF, 0.75f * fade, 0.75f * fade);
            if (i % 3 == 0) {
                // Each puff sits outward from the crest along its horizontal direction, moving 0.3
                // to 0.7 blocks out and sinking as t grows.
                Vec3 out = high[i].m_82549_(high[i].m_82492_(0, high[i].f_82480_, 0).m_82541_()
                        .m_82490_(0.3 + 0.4 * t)).m_82520_(0, 0.2 - 0.5 * t, 0);
                art.puff(out, 0.09, 0xF4FBFF, 0xDDF0FA, 0.7f * fade);
            }
        }

        // Foam ring around the base of the wave.
        art.foamRing(new Vec3(0, base + 0.03, 0), Math.max(0, r - 0.5), r + 0.4, 0.7f * fade, wave.m_19879_(), true);

        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }
}

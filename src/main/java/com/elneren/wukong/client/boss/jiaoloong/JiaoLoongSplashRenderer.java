package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongSplashEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The ground splash. The entity itself draws no model; the splash is painted with spray, puffs
 * and foam rings.
 */
public class JiaoLoongSplashRenderer extends EntityRenderer<JiaoLoongSplashEntity> {

    static final ResourceLocation WATER_TEX = ResourceLocation.fromNamespaceAndPath("wukong",
            "textures/entity/jiao_loong_of_waves/water.png");

    public JiaoLoongSplashRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(JiaoLoongSplashEntity splash) {
        return WATER_TEX;
    }

    @Override
    public boolean m_5523_(JiaoLoongSplashEntity splash, Frustum frustum, double x, double y, double z) {
        // Returns true whatever the frustum or position, so the splash is never culled by it.
        return true;
    }

    @Override
    public void m_7392_(JiaoLoongSplashEntity splash, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        float progress = splash.progress(partialTick);
        float age = splash.f_19797_ + partialTick;
        // A fresh buffer each frame; everything queued below is drawn by the single flush at the
        // end.
        JiaoLoongArt art = new JiaoLoongArt();
        float size = splash.size();
        // Kind 1 is the column and 2 the boil; any other value falls back to the ring.
        switch (splash.kind()) {
            case 1 -> column(art, size, progress, age);
            case 2 -> boil(art, size, progress, age, splash.m_19879_());
            default -> ring(art, size, progress, age, splash.m_19879_());
        }
        art.flush(buffers, poseStack.m_85850_().m_252922_());
    }

    // -- the wall of water ---------------------------------------------------

    /**
     * The wave front. A ring of foam at the base, and standing along its outer edge a curtain of
     * water whose lip throws off droplets.
     */
    private static void ring(JiaoLoongArt art, float size, float progress, float age, int seed) {
        // the wave moves fast at first, then loses energy
        float eased = 1f - (1f - progress) * (1f - progress);
        // Ease-out growth from 30% to 100% of size; e.g. progress 0.5 gives eased 0.75 and r =
        // 0.825 * size.
        double r = size * (0.3 + 0.7 * eased);
        // Fades in over the first 1.5 ticks, then out with the square of progress.
        float fade = Mth.m_14036_(age / 1.5f, 0f, 1f) * (1f - progress * progress);
        // the curtain rises and slumps within the first part of the wave's life
        double curtain = (0.6 + 0.35 * size) * Math.sin(Math.min(1.0, progress * 1.6) * Math.PI);
        // At least 14 segments; e.g. r = 4 gives 28.
        int edge = Math.max(14, (int) (r * 7));

        // One extra point so the last segment closes on the first; hashing i % edge gives point
        // edge the same bite as point 0.
        Vec3[] base = new Vec3[edge + 1];
        Vec3[] crown = new Vec3[edge + 1];
        for (int i = 0; i <= edge; i++) {
            double a = i * 6.2831855F / edge;
            // the crown is not even: cusps and dips
            float bite = 0.55f + 0.45f * (float) JiaoLoongArt.hash(seed, i % edge);
            base[i] = new Vec3(Math.cos(a) * r, 0.02, Math.sin(a) * r);
            crown[i] = new Vec3(Math.cos(a) * (r + 0.7), curtain * bite, Math.sin(a) * (r + 0.7));
        }
        // The sine reaches zero at progress 0.625 and stays there, so from then on only the foam
        // ring and the wet patch are drawn.
        if (curtain > 0.05) {
            // Arc length of one segment times 1.7, so neighbouring strips overlap.
            double wallW = 6.2831854820251465 * r / edge * 1.7;
            for (int i = 0; i < edge; i++) {
                double a = i * 6.2831855F / edge;
                // The midpoint is pushed 0.12 outward so the wall bows out between base and crown.
                Vec3 mid = base[i].m_165921_(crown[i], 0.5).m_82520_(Math.cos(a) * 0.12, 0, Math.sin(a) * 0.12);
                // water faces outward, thinning and fading toward the lip
                art.spray(base[i], mid, wallW, wallW * 0.85, 16055295, 0.8f * fade, 0.6f * fade);
                art.spray(mid, crown[i], wallW * 0.85, wallW * 0.45, 16055295, 0.6f * fade, 0.1f * fade);
            }
            // the lip throws itself off: sheets of droplets that curl back down
            for (int i = 0; i < edge; i += 2) {
                // Every other crown point. The vertical offset is +0.25 at progress 0 and -0.4 at
                // progress 1, so the droplets rise and then fall.
                Vec3 out = crown[i].m_82549_(crown[i].m_82541_().m_82490_(0.25 + 0.5 * progress))
                        .m_82520_(0, 0.25 * (1 - progress) - 0.4 * progress * progress, 0);
                art.puff(out, 0.08 + 0.05 * JiaoLoongArt.hash(seed, i + 9), 16055295, 14545146, 0.75f * fade);
            }
        }
        // a ring of foam along the wall's foot
        art.foamRing(new Vec3(0, 0.03, 0), Math.max(0, r - 0.6), r + 0.15, 0.75f * fade, seed, true);
        // just the bare wet patch where he broke the water
        art.disc(new Vec3(0, 0.02, 0), r, r, 0, 14545146, 0.25f * fade * (1f - progress));
    }

    // -- the lifting column --------------------------------------------------

    /**
     * The column stands, holds, and then collapses on itself, so for the second half of the move
     * it is a thing settling and thinning, not rising.
     */
    private static void column(JiaoLoongArt art, float size, float progress, float age) {
        // The rise finishes at progress 1/2.2, about 0.45, and the fall starts at 0.45, so rising
        // and falling never overlap.
        double rise = Math.min(1.0, progress * 2.2);
        rise = 1.0 - (1.0 - rise) * (1.0 - rise);
        // e.g. size 2 gives a full height of 4.0.
        double height = (1.4 + 1.3 * size) * rise;
        // the collapse: after the hold, the column falls in
        double fall = Mth.m_14008_((progress - 0.45) / 0.55, 0, 1);
        // Fades in over the first tick and out with the square of fall.
        float fade = Mth.m_14036_(age / 1.0f, 0f, 1f) * (float) (1.0 - fall * fall);

        // the column body: vertical currents of foam, each climbing on its own and throwing off droplets
        int streams = 18;
        double bodyR = size * 0.3;
        for (int i = 0; i < streams; i++) {
            // Evenly spaced, plus up to 0.4 rad of jitter. Hashes here use the stream index only,
            // so every column has the same layout.
            double a = i * 6.2831855F / streams + JiaoLoongArt.hash(i, 3) * 0.4;
            double lean = 0.25 + 0.55 * JiaoLoongArt.hash(i, 5);     // each stream leans its own way
            // While falling, each stream shrinks to half its length.
            double life = height * (0.5 + 0.5 * JiaoLoongArt.hash(i, 7)) * (1.0 - fall * 0.5);
            double w = size * (0.3 + 0.2 * JiaoLoongArt.hash(i, 9));
            // The stream's foot lifts as it falls, up to half its length at fall 1.
            Vec3 c0 = new Vec3(Math.cos(a) * bodyR, 0.05 + fall * life * 0.5, Math.sin(a) * bodyR);
            float a0 = 0.8f;
            for (int k = 1; k <= 4; k++) {
                double t = k / 4.0;
                double wob = (JiaoLoongArt.hash(i * 7 + k, 13) - 0.5) * 0.25 * size;
                double reach = bodyR + life * lean * t + 0.15 * Math.sin(t * Math.PI);
                // The height is clamped to the foot, so no joint sits below the lifted base.
                Vec3 p = new Vec3(
                        Math.cos(a) * reach + Math.sin(a) * wob,
                        Math.max(c0.f_82480_, life * t),
                        Math.sin(a) * reach - Math.cos(a) * wob);
                // Alpha drops from 0.8 to 0.25 over the four segments; a0 carries it over so the
                // joints match.
                float a1 = 0.8f - 0.55f * (float) t;
                art.spray(c0, p, w * (1.0 - 0.35 * (t - 0.25)), w * (1.0 - 0.35 * t),
                        16055295, a0 * fade, a1 * fade);
                // About 55% of the joints get a puff, fixed per stream and joint.
                if (JiaoLoongArt.hash(i, 20 + k) > 0.45) {
                    art.puff(p, w * (0.35 + 0.25 * JiaoLoongArt.hash(i, 30 + k)), 16055295, 14545146, 0.55f * fade);
                }
                c0 = p;
                a0 = a1;
            }
            // at the top the stream breaks into flung clouds of spray
            for (int k = 0; k < 3; k++) {
                Vec3 fl = c0.m_82520_(
                        (JiaoLoongArt.hash(i, 40 + k) - 0.5) * 0.4 * size,
                        JiaoLoongArt.hash(i, 50 + k) * 0.3 * size,
                        (JiaoLoongArt.hash(i, 60 + k) - 0.5) * 0.4 * size);
                art.puff(fl, 0.1 + 0.12 * size * JiaoLoongArt.hash(i, 70 + k), 16055295, 14545146, 0.7f * fade);
            }
            // and the falling spray, blown outward as it drops
            if (progress > 0.3) {
                // Runs from 0 at progress 0.3 to 1.4 at progress 1.
                double fd = (progress - 0.3) * 2.0;
                Vec3 drop = c0.m_82520_(Math.cos(a) * fd * 0.6, -fd * life * 0.8, Math.sin(a) * fd * 0.6);
                art.puff(drop, 0.07, 16055295, 14545146, 0.75f * fade);
            }
        }
        // the core -- a standing tower of white
        art.puff(new Vec3(0, height * 0.25, 0), size * 0.5, 16055295, 14545146, 0.75f * fade * (float) (1 - fall));
        art.puff(new Vec3(0, height * 0.5, 0), size * 0.35, 16055295, 14545146, 0.5f * fade * (float) (1 - fall));
        // the base where the current meets the ground
        art.foamRing(new Vec3(0, 0.03, 0), size * 0.3, size * (0.9 + 0.7 * progress), 0.75f * fade, (int) age / 3, true);
    }

    // -- the boil ------------------------------------------------------------

    /**
     * The churning swirl that keeps building eddies for its whole life.
     */
    private static void boil(JiaoLoongArt art, float size, float progress, float age, int seed) {
        // Fades in over 3 ticks; the cubic fade-out keeps it strong for longer than the ring's
        // square.
        float fade = Mth.m_14036_(age / 3f, 0f, 1f) * (1f - progress * progress * progress);
        Vec3 c = new Vec3(0, 0.03, 0);
        art.disc(c, size, size, 0, 14545146, 0.32f * fade);
        // eddies -- rings that never finish forming before the next one begins
        int eddies = 3;
        for (int i = 0; i < eddies; i++) {
            // Each eddy cycles every 1/0.07, about 14.3 ticks; the thirds offset means one is
            // always forming.
            double phase = ((age * 0.07 + i / (double) eddies) % 1.0);
            double r = size * (0.2 + 0.9 * phase);
            // The seed shifts every 5 ticks, reshuffling the foam pattern.
            art.foamRing(c, r * 0.8, r, 0.6f * fade * (float) (1 - phase), seed + i * 31 + (int) (age / 5), true);
        }
        // the small work: bubbles boiling up all over
        for (int i = 0; i < 14; i++) {
            // Each bubble cycles about every 9.1 ticks, staggered by its hash.
            double life = ((age * 0.11 + JiaoLoongArt.hash(seed, i)) % 1.0);
            // The floor term adds 1 rad each time this bubble's cycle wraps, so the next bubble
            // appears at another angle.
            double a = JiaoLoongArt.hash(seed, i + 40) * 6.2831854820251465 + Math.floor(age * 0.11 + JiaoLoongArt.hash(seed, i));
            // The square root spreads bubbles evenly over the disc's area instead of bunching them
            // at the centre. The radius reseeds on the shared floor of age * 0.11, not on each
            // bubble's own wrap.
            double rr = Math.sqrt(JiaoLoongArt.hash(seed + (int) Math.floor(age * 0.11), i + 80)) * size * 0.9;
            art.puff(c.m_82520_(Math.cos(a) * rr, 0.04 + life * 0.15, Math.sin(a) * rr),
                    0.06 + 0.1 * life, 16055295, 14545146, 0.8f * fade * (float) (1 - life));
        }
    }
}

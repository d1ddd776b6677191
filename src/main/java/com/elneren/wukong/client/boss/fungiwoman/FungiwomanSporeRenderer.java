package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanSporeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a spore as a glowing bead with a camera-facing ribbon trailing behind it.
 *
 * <p>The trail is kept in world space, sampled by the spore's age; only the head uses the
 * partial-tick interpolated position. The ribbon is gold, and turns to the return colour while
 * the spore flies back. Older segments fade out.
 */
public class FungiwomanSporeRenderer extends EntityRenderer<FungiwomanSporeEntity> {

    /** Outbound colour, core colour and returning colour. */
    private static final int GOLD = 0xFFD650, CORE = 0xFFFBE0, BACK = 0xB8F060;

    /** How many ticks a trail sample lives. */
    private static final float KEEP = 9f;

    /** One trail point: the spore's age when it was recorded, and where it was. */
    private record Sample(float age, Vec3 at) {}

    /** Per-spore trails. Weak keys, so discarded spores drop out. */
    private final Map<FungiwomanSporeEntity, ArrayDeque<Sample>> trails = new WeakHashMap<>();

    public FungiwomanSporeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // no shadow
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(FungiwomanSporeEntity seed, float yaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // 1. Record the trail, keyed to the spore's age. A new sample is only added once the age
        // has moved on, so repeated frames don't add duplicate points.
        float age = seed.f_19797_ + partialTicks;
        Vec3 head = new Vec3(
                Mth.m_14139_(partialTicks, seed.f_19854_, seed.m_20185_()),
                Mth.m_14139_(partialTicks, seed.f_19855_, seed.m_20186_()),
                Mth.m_14139_(partialTicks, seed.f_19856_, seed.m_20189_()));
        // After recording, samples older than KEEP ticks, or beyond the newest 64, are dropped
        // from the front, so the deque stays oldest-first and bounded.
        ArrayDeque<Sample> trail = trails.computeIfAbsent(seed, s -> new ArrayDeque<>());
        Sample latest = trail.peekLast();
        // Steps under 0.001 record nothing, and a step back of under one tick neither records nor
        // clears.
        if (latest == null || age > latest.age() + 0.001f) {
            if (latest != null && age < latest.age() - 1f) trail.clear(); // age went backwards; don't ribbon across it
            trail.addLast(new Sample(age, head));
        }
        while (!trail.isEmpty() && (trail.peekFirst().age() < age - KEEP || trail.size() > 64)) trail.removeFirst();

        // 2. Draw
        boolean returning = seed.isReturning();
        // Picked per frame, so the whole ribbon, old segments included, changes colour together.
        int rgb = returning ? BACK : GOLD;
        // Index 0 is used as right and index 1 as up for the billboards.
        Vector3f[] axes = FungiwomanArt.cameraAxes(f_114476_.f_114358_.m_90590_(), f_114476_.f_114358_.m_90589_());
        Vector3f right = axes[0];
        Vector3f up = axes[1];

        var pose = poseStack.m_85850_();
        Matrix4f m = pose.m_252922_();
        VertexConsumer glow = buffers.m_6299_(FungiwomanArt.GLOW);

        // The spore itself: a flickering bead with a brighter core.
        float beat = 0.85f + 0.15f * Mth.m_14031_(age * 1.9f);
        FungiwomanArt.glow(m, glow, new Vector3f(0, 0, 0), right, up, 0.42f, rgb, 0.55f * beat);
        FungiwomanArt.glow(m, glow, new Vector3f(0, 0, 0), right, up, 0.16f, CORE, 0.95f);

        // The ribbon: one camera-facing quad per pair of samples, positioned relative to the head.
        if (trail.size() >= 2) {
            Iterator<Sample> it = trail.iterator();
            Sample a = it.next();
            while (it.hasNext()) {
                Sample b = it.next();
                Vec3 pa = a.at().m_82546_(head), pb = b.at().m_82546_(head); // relative to the head, so the
                Vec3 seg = pb.m_82546_(pa);                                  // quad coordinates stay small
                // Two samples at the same place give no direction and are skipped.
                if (seg.m_82556_() > 1.0e-5) {
                    Vec3 toCam = f_114476_.f_114358_.m_90583_().m_82546_(head.m_82549_(pa));
                    Vec3 side = seg.m_82537_(toCam);
                    // A segment pointing along the view gives too short a side to normalize and is
                    // skipped.
                    if (side.m_82556_() > 1.0e-6) {
                        // Half-width 0.045, so the ribbon is 0.09 wide.
                        side = side.m_82541_().m_82490_(0.045);
                        // Worked: a sample 4.5 ticks old gives 1 - 4.5/9 = 0.5, so alpha 0.4; at 9
                        // ticks or older it gives 0.
                        float fa = Mth.m_14036_(1f - (age - a.age()) / KEEP, 0f, 1f);
                        float fb = Mth.m_14036_(1f - (age - b.age()) / KEEP, 0f, 1f);
                        // The corners run a+, a-, b-, b+, around the quad's edge.
                        FungiwomanArt.vertex(glow, m, (float) (pa.f_82479_ + side.f_82479_), (float) (pa.f_82480_ + side.f_82480_), (float) (pa.f_82481_ + side.f_82481_), rgb, 0.8f * fa);
                        FungiwomanArt.vertex(glow, m, (float) (pa.f_82479_ - side.f_82479_), (float) (pa.f_82480_ - side.f_82480_), (float) (pa.f_82481_ - side.f_82481_), rgb, 0.8f * fa);
                        FungiwomanArt.vertex(glow, m, (float) (pb.f_82479_ - side.f_82479_), (float) (pb.f_82480_ - side.f_82480_), (float) (pb.f_82481_ - side.f_82481_), rgb, 0.8f * fb);
                        FungiwomanArt.vertex(glow, m, (float) (pb.f_82479_ + side.f_82479_), (float) (pb.f_82480_ + side.f_82480_), (float) (pb.f_82481_ + side.f_82481_), rgb, 0.8f * fb);
                    }
                }
                a = b;
            }
        }

        super.m_7392_(seed, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(FungiwomanSporeEntity seed) {
        // Shares the boss's texture.
        return FungiwomanRenderer.TEXTURE;
    }
}

/*
 * Draws the giant spear each frame from the pose the entity computes for its fractional age, and
 * stops drawing once that age reaches the entity's life. While the shatter progress is below 0.12
 * and the end fade is above 0.05, it draws the scaled item model and golden light beams. It adds
 * wind ribbons in mode 0 or a downward streak in mode 2, and passes to shards once shattering has
 * begun. Tip and tail sit 1.5×scale head vectors either side of the pose's middle, and the glow
 * and streak both use them.
 */
package com.elneren.wukong.client.renderer;

import com.elneren.wukong.entity.GiantSpearEntity;
import com.elneren.wukong.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders the giant spear: the scaled-up item model, its golden glow, wind ribbons and the shatter burst. */
public class GiantSpearRenderer extends EntityRenderer<GiantSpearEntity> {
    /**
     * Number of fragments in the shatter burst; it also sizes the array that holds their corners
     * for the outline pass.
     */
    private static final int SHARDS = 18;

    private final ItemStack spear = new ItemStack(ModItems.TRI_POINT_SPEAR.get());

    public GiantSpearRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GiantSpearEntity spear, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // The partial tick is added so the pose, the fade and the vortex move smoothly between
        // ticks.
        float age = spear.f_19797_ + pt;
        if (age >= spear.getLife()) return;   // past its lifetime, nothing left to draw
        GiantSpearEntity.Pose p = spear.pose(age);
        // Ramps from 1 down to 0 over the last 8 ticks of life: with life 40, age 36 gives 4/8 =
        // 0.5, and any age up to 32 clamps to 1.
        float fade = Mth.m_14036_((spear.getLife() - age) / 8f, 0f, 1f);
        Matrix4f mat = pose.m_85850_().m_252922_();
        // Scale 4 gives half = 6, so tip and tail lie six head vectors from the middle.
        double half = 1.5 * p.scale();
        Vec3 axis = p.head();
        Vec3 tip = p.middle().m_82549_(axis.m_82490_(half));
        Vec3 tail = p.middle().m_82546_(axis.m_82490_(half));

        // The intact model is hidden once the shatter passes 0.12 or the fade is almost gone,
        // leaving the shards to carry the effect.
        if (p.shattered() < 0.12f && fade > 0.05f) {
            pose.m_85836_();
            pose.m_85837_(p.middle().f_82479_, p.middle().f_82480_, p.middle().f_82481_);
            pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), axis.m_252839_()));
            pose.m_252781_(Axis.f_252436_.m_252977_(90f));
            pose.m_85841_(p.scale(), p.scale(), p.scale());
            // Uses a fixed light value rather than the light argument, so the model's brightness
            // does not follow the surroundings.
            Minecraft.m_91087_().m_91291_().m_269128_(this.spear, ItemDisplayContext.NONE,
                    0xF000F0, OverlayTexture.f_118083_, pose, buffers,
                    spear.m_9236_(), spear.m_19879_());
            pose.m_85849_();
        }

        // One buffer is shared by the glow, the wind and the streak.
        VertexConsumer light2 = buffers.m_6299_(RenderType.m_110502_());
        if (p.shattered() < 0.12f && fade > 0.05f) {
            // Glow strength grows with size: 0 at scale 2 or below, 1 at scale 6, so scale 4 with
            // full fade gives 0.5, and every glow alpha is multiplied by it.
            float wax = Mth.m_14036_((p.scale() - 2f) / 4f, 0f, 1f) * fade;
            if (wax > 0) {
                // Centre of the cross, 22% of half back from the tip.
                Vec3 sh = tip.m_82546_(axis.m_82490_(half * 0.22));
                // golden glow near the tip, a three-axis cross on the blade and a thin line along the shaft
                DivineLightRenderer.beam(mat, light2, tip.m_82546_(axis.m_82490_(half * 0.4)), tip,
                        (float) (0.25 * p.scale()), 0xFFC23D, 0.18f * wax);
                for (int a = 0; a < 3; a++) {
                    // The cross follows the world axes, not the spear's direction.
                    Vec3 d = a == 0 ? new Vec3(1, 0, 0) : a == 1 ? new Vec3(0, 1, 0) : new Vec3(0, 0, 1);
                    DivineLightRenderer.beam(mat, light2, sh.m_82546_(d.m_82490_(half * 0.18)),
                            sh.m_82549_(d.m_82490_(half * 0.18)), (float) (0.05 * p.scale()), 0xFFD870, 0.35f * wax);
                }
                DivineLightRenderer.beam(mat, light2, tail, tip, (float) (0.04 * p.scale()), 0xFFE7A0, 0.25f * wax);
            }
        }
        // Only modes 0 and 2 add an effect here; any other mode draws neither.
        if (spear.getMode() == 0) wind(mat, light2, p, age, half);
        if (spear.getMode() == 2) {
            // Streak runs from the tail 3 blocks straight down.
            SwordArt.streak(mat, light2, tail, tail.m_82492_(0, 3, 0), 0.3f, 0xE8F0FF, 0.5f, 0f);
        }
        // Shards start as soon as shattering is above 0, so below 0.12 they overlap the
        // still-visible model.
        if (p.shattered() > 0) shards(mat, buffers, spear, p, half);
    }

    /** A slow vortex of three wind ribbons spiralling around the spear. */
    private static void wind(Matrix4f mat, VertexConsumer c, GiantSpearEntity.Pose p, float age, double half) {
        // With half = 6 the vortex radius is 4.3.
        double rad = half * 0.55 + 1.0;
        for (int arm = 0; arm < 3; arm++) {
            // Each ribbon turns 0.25 rad per tick, and the three arms start 120° apart.
            double base = age * 0.25 + arm * Math.PI * 2 / 3;
            Vec3 prev = null;
            for (int seg = 0; seg <= 14; seg++) {
                double t = seg / 14.0;
                // Each segment advances 0.35 rad, so a ribbon of 14 segments sweeps about 4.9 rad.
                double a = base + seg * 0.35;
                // Height runs from −0.48×rad to +0.48×rad around the entity's own origin, not
                // around the pose's middle.
                Vec3 pt = new Vec3(Math.cos(a) * rad, (t - 0.5) * 1.6 * rad * 0.6, Math.sin(a) * rad);
                // The first point only seeds prev, so each arm draws 14 beams.
                if (prev != null) {
                    // Alpha follows sin(πt): 0 at both ends of the ribbon and 0.22 at its middle.
                    float fade = 0.22f * (float) Math.sin(Math.PI * t);
                    DivineLightRenderer.beam(mat, c, prev, pt, (float) (0.12 + rad * 0.04), 0xE6F0FF, fade);
                }
                prev = pt;
            }
        }
    }

    /** Shatter effect: a brief flash, then seeded dark shards with glowing edges flying outward and falling. */
    private static void shards(Matrix4f mat, MultiBufferSource buffers, GiantSpearEntity spear,
                               GiantSpearEntity.Pose p, double half) {
        // Seeding from the entity id makes each frame replay the same random sequence, so every
        // shard keeps its direction and size; the order of the random draws below must stay fixed,
        // or shards would jump between frames.
        RandomSource rng = RandomSource.m_216335_(spear.m_19879_() * 31L);
        float t = p.shattered();
        float fade = 1 - t;
        // Burst centre sits 0.7 half along the head from the middle.
        Vec3 centre = p.middle().m_82549_(p.head().m_82490_(half * 0.7));
        double radius = half * 0.09;
        VertexConsumer light = buffers.m_6299_(RenderType.m_269166_());
        Vec3[][] quads = new Vec3[SHARDS][];
        for (int i = 0; i < SHARDS; i++) {
            double lon = rng.m_188500_() * Math.PI * 2;
            // The vertical part is 0.4 to 1.2 before normalising, so shards always fly outward and
            // upward.
            Vec3 dir = new Vec3(Math.cos(lon), (rng.m_188500_() * 0.8) + 0.4, Math.sin(lon)).m_82541_();
            // Reach lies between 0.54 and 1.44 times half, and the distance travelled grows
            // linearly with t.
            double reach = half * (0.6 + rng.m_188500_()) * 0.9;
            // The fall grows with t², which bends each flight path downward.
            double drop = half * 0.6 * t * t;
            Vec3 c0 = centre.m_82549_(dir.m_82490_(reach * t)).m_82520_(0, -drop, 0).m_82520_(
                    (rng.m_188500_() - 0.5) * radius * 2, (rng.m_188500_() - 0.5) * radius * 2,
                    (rng.m_188500_() - 0.5) * radius * 2);
            double spin = t * (2.0 + rng.m_188500_() * 4.0);
            Vec3 u = new Vec3(Math.cos(spin), Math.sin(spin), 0.3).m_82541_().m_82490_(radius * (0.6 + rng.m_188500_()));
            Vec3 v = new Vec3(-Math.sin(spin) * 0.5, Math.cos(spin) * 0.5, 1.0).m_82541_().m_82490_(radius * (0.4 + rng.m_188500_() * 0.6));
            Vec3[] q = { c0.m_82549_(u), c0.m_82549_(v), c0.m_82546_(u), c0.m_82546_(v).m_82490_(1.0).m_82549_(v.m_82490_(0.3)) };
            quads[i] = q;
            quad(mat, light, q, 0x1C1A22, 0.95f * fade);
        }
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110502_());
        // Outlines every shard edge, and (i + 1) % 4 closes the loop from corner 3 back to 0.
        for (Vec3[] q : quads)
            for (int i = 0; i < 4; i++)
                DivineLightRenderer.beam(mat, lines, q[i], q[(i + 1) % 4], (float) (radius * 0.18), 0xF4F8FF, 0.8f * fade);
        // Flash lasts while t < 0.4; width and alpha both use 1 − 2.5t, so t = 0.2 gives half
        // strength and t = 0.4 gives none.
        if (t < 0.4f) {
            DivineLightRenderer.beam(mat, lines, centre.m_82492_(0, half * 0.3, 0),
                    centre.m_82520_(0, half * 0.3, 0), (float) (half * 0.5 * (1 - t * 2.5f)), 0xFFF2C8, 0.5f * (1 - t * 2.5f));
        }
    }

    /**
     * Splits a 0xRRGGBB colour into channels; the order 0,1,2,3 then 3,2,1,0 emits the quad with
     * both windings so it shows from either side.
     */
    private static void quad(Matrix4f mat, VertexConsumer c, Vec3[] q, int colour, float a) {
        float cr = (colour >> 16 & 255) / 255f, cg = (colour >> 8 & 255) / 255f, cb = (colour & 255) / 255f;
        int[] o = { 0, 1, 2, 3, 3, 2, 1, 0 };
        for (int i : o) {
            Vec3 pt = q[i];
            c.m_252986_(mat, (float) pt.f_82479_, (float) pt.f_82480_, (float) pt.f_82481_)
                    .m_85950_(cr, cg, cb, a).m_5752_();
        }
    }

    /**
     * Returns an atlas location; the drawing above picks its own render types.
     */
    @Override public ResourceLocation m_5478_(GiantSpearEntity spear) { return TextureAtlas.f_118259_; }
}

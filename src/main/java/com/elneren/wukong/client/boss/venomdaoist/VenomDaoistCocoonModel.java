package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The boss's cocoon form: a web egg hanging below the root on a few strands, with loose
 * fibres over its shell.
 */
public class VenomDaoistCocoonModel extends HierarchicalModel<VenomDaoistEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "venom_daoist"), "cocoon");

    /** Egg profile rings (offset, height, half-extent, uv). */
    static final int[][] RINGS = {
            {0, 3, 3, 128, 70}, {3, 3, 5, 128, 41}, {6, 4, 7, 128, 0},
            {10, 4, 9, 0, 211}, {14, 4, 11, 0, 157}, {18, 5, 12, 0, 98},
            {23, 5, 13, 0, 34}, {28, 6, 14, 0, 0}, {34, 5, 14, 0, 65},
            {39, 4, 13, 0, 127}, {43, 4, 12, 0, 183}, {47, 3, 10, 128, 18},
            {50, 2, 7, 128, 54}};

    /** Number of short threads tiling the egg's surface. */
    static final int SHORT_THREADS = 22;
    // Cocoon pivot height (model units).
    static final float HANG = -48.0f;

    /**
     * Sixteen entries; a long flag of 1 gives a 20-unit fibre at u 222, while 0 gives a 12-unit
     * one at u 216.
     */
    static final float[][] FIBRES = {
            // (x, y, z, x rotation, z rotation, long flag)
            {-2.5f, 50.5f, -2.0f, 0.12f, 0.15f, 0}, {2.5f, 50.0f, 2.0f, -0.14f, -0.12f, 0},
            {0.0f, 51.5f, 1.0f, 0.05f, -0.04f, 1}, {13.5f, 31.0f, -3.0f, 0.10f, -1.10f, 0},
            {-13.5f, 29.0f, 5.0f, -0.20f, 1.20f, 0}, {5.0f, 32.0f, 13.5f, -1.20f, -0.30f, 0},
            {-4.0f, 24.0f, -12.5f, 1.25f, 0.20f, 0}, {8.0f, 14.0f, -8.0f, 0.90f, -0.90f, 0},
            {-9.0f, 42.0f, -7.0f, 0.60f, 0.70f, 0}, {7.0f, 41.0f, 8.0f, -0.70f, -0.70f, 0},
            {-11.0f, 40.0f, 3.0f, 0.05f, 0.12f, 1}, {10.5f, 41.0f, -4.0f, -0.04f, -0.10f, 1},
            {3.0f, 42.0f, -10.0f, 0.12f, 0.00f, 1}, {-4.0f, 43.0f, 9.5f, -0.10f, 0.05f, 1},
            {12.0f, 30.0f, 6.0f, -0.08f, -0.18f, 1}, {-12.5f, 28.0f, -6.0f, 0.10f, 0.16f, 1}};

    private final ModelPart root;
    private final ModelPart cocoon;
    /** Fibre bones: the listed fibres, then the short threads. */
    private final ModelPart[] fibres;
    private final ModelPart[] strands;

    public VenomDaoistCocoonModel(ModelPart root) {
        this.root = root;
        this.cocoon = root.m_171324_("cocoon");
        // Names run fibre_0 to fibre_37 (16 listed + 22 threads) in the same order createLayer
        // builds them; a name that doesn't match makes the child lookup fail.
        this.fibres = new ModelPart[FIBRES.length + SHORT_THREADS];
        for (int i = 0; i < fibres.length; i++) fibres[i] = cocoon.m_171324_("fibre_" + i);
        // Must equal the number of rows in createLayer's strand table (seven).
        this.strands = new ModelPart[7];
        for (int i = 0; i < strands.length; i++) strands[i] = root.m_171324_("strand_" + i);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition meshRoot = mesh.m_171576_();

        // Rings build downward from this pivot, so the egg spans y -48 to +4 (52 units of
        // profile).
        PartDefinition cocoon = meshRoot.m_171599_("cocoon", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0f, HANG, 0.0f));

        // The shell: the egg profile twice, the second slightly inset and turned 45 degrees.
        for (int k = 0; k < 2; k++) {
            CubeListBuilder egg = CubeListBuilder.m_171558_();
            for (int[] r : RINGS) {
                // Only the second shell is inset: a -0.6 deformation on x and z pulls each side in
                // 0.6, e.g. half-extent 14 becomes 13.4, and the height is left alone.
                float rDeep = r[2] - (k == 1 ? 0.6f : 0.0f);
                egg.m_171514_(r[3], r[4]).m_171488_(-r[2], r[0], -r[2],
                        r[2] * 2.0f, r[1], r[2] * 2.0f, new CubeDeformation(rDeep - r[2], 0.0f, rDeep - r[2]));
            }
            cocoon.m_171599_("egg_" + k, egg,
                    k == 0 ? PartPose.f_171404_ : PartPose.m_171423_(0.0f, 0.0f, 0.0f, 0.0f, 0.7853982f, 0.0f)); // 45 degrees
        }

        // Web fibres.
        for (int i = 0; i < FIBRES.length; i++) {
            float[] f = FIBRES[i];
            // The flag is stored as a float, so 1 is told from 0 by a > 0.5 test rather than by
            // equality.
            boolean longOne = f[5] > 0.5f;
            cocoon.m_171599_("fibre_" + i,
                    CubeListBuilder.m_171558_().m_171514_(longOne ? 222 : 216, 0)
                            .m_171488_(-0.5f, 0.0f, -0.5f, 1.0f, longOne ? 20.0f : 12.0f, 1.0f, new CubeDeformation(-0.36f)),
                    PartPose.m_171423_(f[0], f[1], f[2], f[3], 0.0f, f[4]));
        }
        // Short threads every 2 units of height, just off the shell, stepped around by the
        // golden angle.
        for (int i = 0; i < SHORT_THREADS; i++) {
            // Heights run from 5 to 5 + 21 × 2 = 47, inside the 0–52 ring span, so halfWidthAt
            // always finds a real ring.
            float y = 5.0f + i * 2.0f;
            float r = halfWidthAt(y) + 0.3f;
            // 2.39996 rad is about 137.5 degrees, so successive threads never line up in vertical
            // columns.
            double a = i * 2.39996;
            float dx = (float) Math.cos(a), dz = (float) Math.sin(a);
            cocoon.m_171599_("fibre_" + (FIBRES.length + i),
                    CubeListBuilder.m_171558_().m_171514_(226, 0)
                            .m_171488_(-0.5f, 0.0f, -0.5f, 1.0f, 8.0f, 1.0f, new CubeDeformation(-0.38f)),
                    PartPose.m_171423_(dx * r, y, dz * r, dz * 1.15f, 0.0f, -dx * 1.15f));
        }

        // Strands the cocoon hangs from (x, z, x rotation, z rotation).
        float[][] strands = {{0, 0, 0, 0}, {-3, -2.5f, 0.16f, 0.22f}, {3, 2.5f, -0.14f, -0.20f},
                {2.5f, -3, 0.20f, -0.12f}, {-2.5f, 3, -0.20f, 0.14f}, {-4, 0.5f, 0.04f, 0.34f}, {4, -0.5f, -0.05f, -0.32f}};
        for (int i = 0; i < strands.length; i++) {
            float[] s = strands[i];
            meshRoot.m_171599_("strand_" + i,
                    CubeListBuilder.m_171558_().m_171514_(210, 0)
                            .m_171488_(-0.5f, -70.0f, -0.5f, 1.0f, 70.0f, 1.0f, new CubeDeformation(i == 0 ? -0.2f : -0.32f)),
                    PartPose.m_171423_(s[0], -47.0f, s[1], s[2], 0.0f, s[3]));
        }

        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(VenomDaoistEntity daoist, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds with +=, so all parts go back to their built pose first; without
        // this the offsets would pile up frame after frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Taking the whole-tick counter from ageInTicks leaves the partial tick, the reverse of
        // the limb renderer's counter + partialTick.
        float partialTick = ageInTicks - daoist.f_19797_;

        // Hang sway: a slow deterministic drift, always present.
        float sx = Mth.m_14031_(ageInTicks * 0.045f) * 0.025f;
        float sz = Mth.m_14031_(ageInTicks * 0.037f + 1.3f) * 0.025f;

        // Hurt flinch, fading out with the hurt time.
        float hit = daoist.f_20916_ > 0 ? (daoist.f_20916_ - partialTick) / 10.0f : 0.0f;
        if (hit > 0.0f) {
            sx += Mth.m_14031_(ageInTicks * 1.7f) * 0.07f * hit;
            sz += Mth.m_14089_(ageInTicks * 2.1f) * 0.07f * hit;
        }

        // During action 1: shudder and swell, building up over 10 ticks.
        float swell = 1.0f;
        if (daoist.getAction() == 1) {
            float age = daoist.actionAge(partialTick);
            // Linear ramp clamped to 0–1, e.g. age 5 gives charge 0.5.
            float charge = Mth.m_14036_(age / 10.0f, 0.0f, 1.0f);
            sx += Mth.m_14031_(ageInTicks * 2.6f) * 0.09f * charge;
            sz += Mth.m_14089_(ageInTicks * 3.1f) * 0.09f * charge;
            // At full charge the swell pulses between 1.01 and 1.09.
            swell = 1.0f + charge * (0.05f + 0.04f * Mth.m_14031_(ageInTicks * 1.9f));
        }

        cocoon.f_104203_ += sx;
        cocoon.f_104205_ += sz;
        cocoon.f_233553_ = swell;
        cocoon.f_233555_ = swell;
        // For example, a swell of 1.09 gives a height scale of 1.045.
        cocoon.f_233554_ = 1.0f + (swell - 1.0f) * 0.5f; // height swells half as much

        // Fibres trail the motion with phases: loose and reactive, not stiff on the shell.
        for (int i = 0; i < fibres.length; i++) {
            // Each fibre moves against twice the shell's sway, so fibres lag behind the motion;
            // the i-based phases keep neighbours out of step.
            fibres[i].f_104203_ += Mth.m_14031_(ageInTicks * 0.08f + i * 1.3f) * 0.08f - sx * 2.0f;
            fibres[i].f_104205_ += Mth.m_14089_(ageInTicks * 0.07f + i) * 0.08f - sz * 2.0f;
        }
        for (ModelPart strand : strands) {
            // Strands follow only 30% of the sway, so their tops barely move while the egg swings.
            strand.f_104203_ += sx * 0.3f;
            strand.f_104205_ += sz * 0.3f;
        }
    }

    /** The egg profile's half-width at a cocoon-local height (for ring tiling). */
    static float halfWidthAt(float y) {
        // Relies on each ring starting where the previous one ends (0, 3, 6, ... 50). Heights
        // below 0 or at 52 and above fall back to the last ring's half-width of 7.
        for (int[] r : RINGS) if (y >= r[0] && y < r[0] + r[1]) return r[2];
        return RINGS[RINGS.length - 1][2];
    }
}

/*
 * Builds and poses a creature model with a 256×256 texture. createLayer defines one body part
 * holding a head, six three-segment legs and two forelimbs, each forelimb with a hook child. The
 * constructor looks those parts up again by the same generated names. pose sets offsets on the
 * stored femur, tibia, forelimb and head parts from two inputs, and the render override passes
 * root and its arguments to m_104306_. pose has to run before rendering in a frame for its offsets
 * to show.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * 蒲扇 / Fuban — a crab-like creature with six jointed legs (femur, tibia and
 * tarsus per leg), a domed carapace, stalked eyes and a pair of dangling
 * forelimbs ending in hooks. 256×256 texture.
 */
public class FubanModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "yellow_wind_sage_fuban"), "main");
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wukong", "textures/entity/yellow_wind_sage/fuban.png");

    private final ModelPart root;
    /**
     * Indices 0–2 hold the s = -1 ("r") legs for k = 0, 1, 2 and indices 3–5 hold the "l" legs.
     * pose works out each leg's side from i < 3, so this order must match the constructor loop.
     */
    private final ModelPart[] femurs = new ModelPart[6];
    private final ModelPart[] tibias = new ModelPart[6];
    /**
     * Despite the name, these are the forelimb parts. Each hook is a child of its forelimb, so
     * moving a forelimb carries the hook with it. Index 0 is "r" and index 1 is "l".
     */
    private final ModelPart[] hooks = new ModelPart[2];
    private final ModelPart head;

    public FubanModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        ModelPart body = root.m_171324_("fuban");
        this.head = body.m_171324_("head");
        int i = 0;
        // s = -1 then +1 picks the "r" names, then the "l" names. These strings must match the
        // ones createLayer generates, or the lookups won't find the parts.
        for (int s = -1; s <= 1; s += 2) {
            for (int k = 0; k < 3; k++) {
                femurs[i] = body.m_171324_("femur_" + (s < 0 ? "r" : "l") + k);
                // Tibias are looked up under their femur because createLayer adds each tibia as
                // the femur's child. Tarsi are reached only through the tibia tree and are not
                // stored.
                tibias[i] = femurs[i].m_171324_("tibia_" + (s < 0 ? "r" : "l") + k);
                i++;
            }
            hooks[s < 0 ? 0 : 1] = body.m_171324_("forelimb_" + (s < 0 ? "r" : "l"));
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        var root = mesh.m_171576_();

        // Every shape and limb below hangs off this one part, which is placed at y 12.
        PartDefinition body = root.m_171599_("fuban", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-10, -11, -2, 20, 11, 28)        // carapace dome
                .m_171514_(97, 0).m_171481_(-12, -9, 1, 24, 8, 22)          // shoulder skirt
                .m_171514_(0, 40).m_171481_(-8, -14, 0, 16, 3, 24)          // dome ridge
                .m_171514_(107, 40).m_171481_(-5, -16, 3, 10, 2, 18)        // dome crown
                .m_171514_(0, 68).m_171481_(-7, -9, 26, 14, 8, 5)           // rear plate
                .m_171514_(158, 68).m_171481_(-4, -7, 31, 8, 5, 4)          // tail shell
                // ribs running across the back
                .m_171514_(54, 82).m_171481_(-12.5f, -12, 5, 25, 2, 1.5f)
                .m_171514_(109, 82).m_171481_(-12.5f, -12, 10.5f, 25, 2, 1.5f)
                .m_171514_(164, 82).m_171481_(-12.5f, -12, 16, 25, 2, 1.5f)
                .m_171514_(0, 89).m_171481_(-11, -11, 21.5f, 22, 2, 1.5f)
                .m_171514_(49, 89).m_171481_(-8.5f, -15, 5, 17, 1.5f, 1.5f)
                .m_171514_(88, 89).m_171481_(-8.5f, -15, 10.5f, 17, 1.5f, 1.5f)
                .m_171514_(127, 89).m_171481_(-8.5f, -15, 16, 17, 1.5f, 1.5f)
                // fore section
                .m_171514_(164, 40).m_171481_(-9, -10, -11, 18, 10, 10)
                .m_171514_(113, 68).m_171481_(-7, -12, -10, 14, 2, 8),
                PartPose.m_171419_(0, 12, 0));

        // The head is created as a child of body, which is why the constructor fetches it from
        // body rather than root. This also lets pose turn it on its own.
        body.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(190, 0).m_171481_(-8, -9, -12, 16, 16, 12)        // head shell
                        // stalked eyes
                        .m_171514_(39, 68).m_171481_(-9.5f, -5, -9, 1.5f, 10, 3)
                        .m_171514_(50, 68).m_171481_(8, -5, -9, 1.5f, 10, 3)
                        .m_171514_(61, 68).m_171481_(-6, -11, -10, 12, 2, 9)         // carapace brow
                        .m_171514_(183, 68).m_171481_(-6.5f, 6, -14, 3, 2, 6)        // mandibles
                        .m_171514_(202, 68).m_171481_(3.5f, 6, -14, 3, 2, 6),
                PartPose.m_171423_(0, -5, -10, 0.45f, 0, 0));

        for (int s = -1; s <= 1; s += 2) {
            String side = s < 0 ? "r" : "l";
            // For each leg index k, zs places the three legs along the body from the fore section
            // toward the rear. spread sets a splay that is 0 for the middle leg and changes sign
            // for the rear leg.
            float[] zs = {-6f, 6f, 17f};
            float[] spread = {0.6f, 0, -0.55f};
            for (int k = 0; k < 3; k += 1) {
                // Multiplying by s mirrors each leg. For k = 0 the right femur sits at x -11 with
                // values 0, 0.6, -0.85, and the left one at x 11 with 0, -0.6, 0.85. The box
                // starts at x -18 or 0 with width 18, so it runs outward from the pivot on either
                // side.
                PartDefinition femur = body.m_171599_("femur_" + side + k, CubeListBuilder.m_171558_()
                                .m_171514_(0, 82).m_171481_(s < 0 ? -18 : 0, -1.5f, -1.5f, 18, 3, 3)
                                .m_171514_(175, 89).m_171481_(s < 0 ? -10 : 8, -2.5f, -0.5f, 2, 1, 1),
                        PartPose.m_171423_(s * 11, -5, zs[k], 0, -s * spread[k], s * 0.85f));
                // The tibia's x of s * 17.5 lies just inside the femur's 18-unit box, so the joint
                // sits near the femur's outer end. In the same way, the tarsus hangs at 21.5 along
                // the 22-unit tibia.
                PartDefinition tibia = femur.m_171599_("tibia_" + side + k, CubeListBuilder.m_171558_()
                                .m_171514_(81, 40).m_171481_(-1, 0, -1, 2, 22, 2),
                        PartPose.m_171423_(s * 17.5f, 0, 0, 0, 0, s * 0.3f));
                tibia.m_171599_("tarsus_" + side + k, CubeListBuilder.m_171558_()
                                .m_171514_(104, 68).m_171481_(-0.75f, 0, -0.75f, 1.5f, 9, 1.5f)
                                .m_171514_(166, 89).m_171481_(-0.5f, 9, -2.5f, 1, 1, 3),
                        PartPose.m_171423_(0, 21.5f, 0, 0, 0, -s * 0.5f));
            }
            // the forelimb and its hook
            PartDefinition forelimb = body.m_171599_("forelimb_" + side, CubeListBuilder.m_171558_()
                            .m_171514_(90, 40).m_171481_(-2, 0, -2, 4, 18, 4),
                    PartPose.m_171423_(s * 7.5f, -4, -12, -1, 0, s * 0.3f));
            // The hook attaches at 17.5 along the 18-unit forelimb box, so it hangs from the
            // forelimb's far end.
            forelimb.m_171599_("hook_" + side, CubeListBuilder.m_171558_()
                            .m_171514_(221, 40).m_171481_(-1.5f, 0, -1.5f, 3, 16, 3)
                            .m_171514_(221, 68).m_171481_(-1, 14, -6, 2, 2, 6)       // the hooked claw
                            .m_171514_(43, 82).m_171481_(-0.75f, 10, -3, 1.5f, 1.5f, 3),
                    PartPose.m_171423_(0, 17.5f, 0, 1.5f, 0, 0));
        }
        // The 256, 256 here matches the 256×256 texture named in the class comment.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /** {@code reach} spreads the legs and swings the forelimbs; {@code twitch} drives a small idle stir. */
    public void pose(float reach, float twitch) {
        // At reach 0.5 the femurs get only the stir and the tibias get s * 0.35. At reach 1 femurs
        // get s * 0.3 and tibias s * 0.1; at reach 0 they get -s * 0.3 and s * 0.6. So as reach
        // rises, the femur term grows and the tibia term shrinks.
        for (int i = 0; i < 6; i++) {
            float s = i < 3 ? -1 : 1;
            // Each part goes through m_233569_ before its += offset. The offsets are computed
            // afresh from reach and twitch on every call.
            femurs[i].m_233569_();
            tibias[i].m_233569_();
            // Leg i passes twitch + i * 1.7 to m_14031_, so each leg gets a different input. The
            // same stir value is added to both the femur and the tibia.
            float stir = Mth.m_14031_(twitch + i * 1.7f) * 0.08f;
            femurs[i].f_104205_ += s * (reach - 0.5f) * 0.6f + stir;
            tibias[i].f_104205_ += s * (0.6f - reach * 0.5f) + stir;
        }
        // The forelimb term is (reach - 0.5) * 0.5, for example -0.25 at reach 0 and +0.25 at
        // reach 1. It is added to f_104203_, not to the f_104205_ the legs use.
        for (ModelPart hook : hooks) {
            hook.m_233569_();
            hook.f_104203_ += (reach - 0.5f) * 0.5f;
        }
        head.m_233569_();
        // The head uses twitch * 0.3, a slower input than the legs get, scaled by 0.04.
        head.f_104203_ += Mth.m_14031_(twitch * 0.3f) * 0.04f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
                        float r, float g, float b, float a) {
        // Starting from root covers the body and every child created in createLayer, including the
        // tarsi that are never stored as fields.
        root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}

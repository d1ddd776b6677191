/*
 * Draws the jiao as a head followed by up to 26 body pieces, all taken from one baked model layer
 * whose box sizes and UV offsets come from HeavenlyKingsJiaoSkin. createLayer defines the mesh,
 * and the constructor pulls the head, jaw, plain segment and clawed segment out of the baked root.
 * Each frame, the render method builds a node list from the interpolated position and the entity's
 * trail. It walks that list at a fixed spacing to place tapered segments, then draws the head at
 * the origin. The jaw's pitch is written on the shared part every frame before the head is drawn.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsJiaoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

// Renderer and model in one: the jiao is a head followed by a chain of body segments laid along its trail.
public class HeavenlyKingsJiaoRenderer extends EntityRenderer<HeavenlyKingsJiaoEntity> {
    /**
     * The constructor looks up the baked layer by this key, so the child names it asks for must
     * match the ones createLayer creates.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "four_heavenly_kings_jiao"), "main");
    public static final ResourceLocation TEXTURE = HeavenlyKingsMonkeyRenderer.tex("jiao");

    /**
     * Blocks per model unit in draw, before taper: body pieces shrink from this value, and the
     * head uses 1.15 of it, which is 4.83.
     */
    private static final float SCALE = 4.2f;
    // Number of body segments drawn behind the head.
    private static final int SEGMENTS = 26;

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart segment;
    private final ModelPart clawed;

    public HeavenlyKingsJiaoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        ModelPart root = ctx.m_174023_(LAYER);
        this.head = root.m_171324_("head");
        // The jaw is a child of the head, so it is drawn inside the head's pose, and its rotation
        // must be set before the head is drawn.
        this.jaw = head.m_171324_("jaw");
        // segment and clawed are separate roots, each drawn on its own once per placed piece,
        // never through the root.
        this.segment = root.m_171324_("segment");
        this.clawed = root.m_171324_("clawed");
    }

    // Builds one box from its slice of the texture sheet.
    static CubeListBuilder put(CubeListBuilder b, String name, float x, float y, float z,
                               float nx, float ny, float nz, boolean mirrorX) {
        // An unknown name throws IllegalArgumentException here, before the UV lookup could return
        // null.
        HeavenlyKingsJiaoSkin.Box box = HeavenlyKingsJiaoSkin.box(name);
        int[] uv = HeavenlyKingsJiaoSkin.UV.get(name);
        // The painted box keeps its texture size and is grown (or shrunk) to the modeled size by deformation.
        float dx = (nx - box.w()) * 0.5f;
        float dy = (ny - box.h()) * 0.5f;
        float dz = (nz - box.d()) * 0.5f;
        // Each call sets the mirror flag explicitly, so a mirrored box never passes its flag on to
        // the next box in the same builder.
        return b.m_171514_(uv[0], uv[1]).m_171555_(mirrorX)
                .m_171488_(x + dx, y + dy, z + dz, box.w(), box.h(), box.d(), new CubeDeformation(dx, dy, dz));
    }

    /**
     * Every name passed to put must exist in the skin's BOXES. The 64x64 size at the end must
     * match its TEX_W and TEX_H.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // --- head ---
        CubeListBuilder h = CubeListBuilder.m_171558_();
        // Boxes sharing a name, such as both tufts and the chin, sample the same texture region.
        put(h, "skull", -2.0f, -1.6f, -2.6f, 4.0f, 3.0f, 5.0f, false);
        put(h, "snout", -1.5f, -1.2f, -6.4f, 3.0f, 2.0f, 4.0f, false);
        put(h, "ruff", -3.4f, -3.2f, 1.0f, 6.8f, 5.6f, 2.4f, false);
        put(h, "mane", -0.5f, -3.8f, -1.6f, 1.0f, 2.6f, 4.4f, false);
        put(h, "tuft", -3.2f, -0.4f, -2.4f, 1.6f, 2.2f, 2.6f, false);
        put(h, "tuft", 1.6f, -0.4f, -2.4f, 1.6f, 2.2f, 2.6f, true); // mirrored tuft
        PartDefinition head = root.m_171599_("head", h, PartPose.f_171404_);

        // The horns sit 1.2 to either side of centre. The mirrored pair uses opposite z-rotations
        // (-0.3 and 0.3, in radians) so they splay apart.
        head.m_171599_("horn_r",
                put(CubeListBuilder.m_171558_(), "horn", -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, false),
                PartPose.m_171423_(-1.2f, -1.4f, 0.0f, 0.9f, 0.0f, -0.3f));
        head.m_171599_("horn_l",
                put(CubeListBuilder.m_171558_(), "horn", -0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f, true),
                PartPose.m_171423_(1.2f, -1.4f, 0.0f, 0.9f, 0.0f, 0.3f));
        head.m_171599_("whisker_r",
                put(CubeListBuilder.m_171558_(), "whisker", -0.25f, -0.25f, 0.0f, 0.5f, 0.5f, 4.6f, false),
                PartPose.m_171423_(-1.4f, 0.2f, -5.6f, -0.6f, -0.5f, 0.0f));
        head.m_171599_("whisker_l",
                put(CubeListBuilder.m_171558_(), "whisker", -0.25f, -0.25f, 0.0f, 0.5f, 0.5f, 4.6f, true),
                PartPose.m_171423_(1.4f, 0.2f, -5.6f, -0.6f, 0.5f, 0.0f));

        // Render overwrites this x-rotation every frame with 0.20 to 0.70, so the value here is
        // only the baked starting pose.
        PartDefinition jaw = head.m_171599_("jaw",
                put(CubeListBuilder.m_171558_(), "jaw", -1.4f, 0.0f, -4.0f, 2.8f, 1.0f, 4.0f, false),
                PartPose.m_171423_(0.0f, 0.6f, -2.0f, 0.5f, 0.0f, 0.0f)); // rx = the rest gape
        // Because the chin is parented to the jaw, it swings with the jaw's opening.
        jaw.m_171599_("chin",
                put(CubeListBuilder.m_171558_(), "tuft", -0.9f, 0.6f, -2.6f, 1.8f, 2.4f, 1.8f, false),
                PartPose.f_171404_);

        // --- body: one segment repeated down the dragon ---
        CubeListBuilder s = CubeListBuilder.m_171558_();
        // The painted size 3x3x4 equals the modeled size, so this box gets no deformation.
        put(s, "segment", -1.5f, -1.5f, -2.0f, 3.0f, 3.0f, 4.0f, false);
        put(s, "crest", -0.6f, -4.4f, -1.8f, 1.2f, 3.0f, 1.8f, false);
        put(s, "crest", -0.5f, -4.0f, 0.2f, 1.0f, 2.6f, 1.6f, false);
        put(s, "side_fur", -2.0f, -1.2f, -2.0f, 0.5f, 3.2f, 4.0f, false);
        put(s, "side_fur", 1.5f, -1.2f, -2.0f, 0.5f, 3.2f, 4.0f, true);
        root.m_171599_("segment", s, PartPose.f_171404_);

        // the same segment with a pair of claws underneath
        CubeListBuilder cl = CubeListBuilder.m_171558_();
        // These first five boxes duplicate the plain segment exactly, so any change to one must be
        // copied to the other.
        put(cl, "segment", -1.5f, -1.5f, -2.0f, 3.0f, 3.0f, 4.0f, false);
        put(cl, "crest", -0.6f, -4.4f, -1.8f, 1.2f, 3.0f, 1.8f, false);
        put(cl, "crest", -0.5f, -4.0f, 0.2f, 1.0f, 2.6f, 1.6f, false);
        put(cl, "side_fur", -2.0f, -1.2f, -2.0f, 0.5f, 3.2f, 4.0f, false);
        put(cl, "side_fur", 1.5f, -1.2f, -2.0f, 0.5f, 3.2f, 4.0f, true);
        put(cl, "claw", -2.6f, 0.6f, -0.5f, 1.0f, 2.2f, 1.0f, false);
        put(cl, "claw", 1.6f, 0.6f, -0.5f, 1.0f, 2.2f, 1.0f, true);
        root.m_171599_("clawed", cl, PartPose.f_171404_);

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_7392_(HeavenlyKingsJiaoEntity jiao, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float age = jiao.f_19797_ + partialTick;
        // Returning here also skips super's render, so nothing else is drawn for a faded-out jiao.
        float alpha = jiao.alpha(age);
        if (alpha <= 0.02f) return;

        // The body's nodes: the current position, then the distinct places the trail remembers.
        Vec3 cur = new Vec3(Mth.m_14139_(partialTick, jiao.f_19854_, jiao.m_20185_()),
                Mth.m_14139_(partialTick, jiao.f_19855_, jiao.m_20186_()),
                Mth.m_14139_(partialTick, jiao.f_19856_, jiao.m_20189_()));
        List<Vec3> nodes = new ArrayList<>();
        nodes.add(cur);
        // A trail point is kept only if it is farther than 0.04 from the last kept node by this
        // measure, so near-duplicates never become zero-length spans.
        for (Vec3 p : jiao.trail) if (p.m_82557_(nodes.get(nodes.size() - 1)) > 0.04) nodes.add(p);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE));

        // Every piece is drawn with this fixed light value instead of the light argument passed
        // in.
        int fullLight = 15728880;
        // Segments are laid at equal distances along the walked path.
        final double TRAIL_GAP = 0.62;
        // cum holds the path length walked since the last segment was placed.
        double cum = 0;
        int placed = 0;
        int idx = 0;
        Vec3 prev = cur;
        // The loop stops at SEGMENTS or at the end of the nodes, so a short trail draws fewer
        // pieces.
        for (int i = 1; i < nodes.size() && placed < SEGMENTS; i++) {
            Vec3 n = nodes.get(i);
            double d = n.m_82554_(prev);
            cum += d;
            // A long span can hold several segments. For example, with d=1.5 and 0.1 already
            // carried in, cum=1.6 places pieces at leftovers 0.98 and 0.36. The 0.36 then carries
            // into the next span.
            while (cum >= TRAIL_GAP && placed < SEGMENTS) {
                cum -= TRAIL_GAP;
                // Place the segment on the path between the two nodes, not on a straight chord.
                double back = cum / Math.max(1.0E-4, d);
                Vec3 mid = n.m_165921_(prev, back);
                // This vector points from the older node toward the newer one, that is, toward the
                // head.
                Vec3 forward = prev.m_82546_(n); // the way it travelled
                // Taper falls from 1.0 at the first piece to 1-0.72*25/26, about 0.31, at the
                // twenty-sixth.
                float taper = 1.0f - 0.72f * ((float) placed / SEGMENTS);
                // This selects pieces 2, 3, 8 and 9, then only 14 and 20 once placed reaches 12:
                // six clawed pieces in all.
                ModelPart part = (placed % 6 == 2 || (placed % 6 == 3 && placed < 12))
                        ? clawed : segment;
                // Positions are made relative to cur because the pose stack is already at the
                // entity's position.
                draw(part, mid.m_82546_(cur), forward, taper, pose, vc, fullLight);
                placed++;
                idx++;
            }
            prev = n;
        }
        // The head faces away from the first kept trail node. With no trail, it falls back to a
        // direction built from the entity's two rotation angles.
        Vec3 fwd = nodes.size() > 1 ? cur.m_82546_(nodes.get(1))
                : Vec3.m_82498_(jiao.m_146909_(), jiao.m_146908_());
        // The gape swings between 0.20 and 0.70 radians, one cycle per about 12.6 ticks of age.
        jaw.f_104203_ = 0.45f + 0.25f * Mth.m_14031_(age * 0.5f);
        draw(head, Vec3.f_82478_, fwd, 1.15f, pose, vc, fullLight);

        super.m_7392_(jiao, entityYaw, partialTick, pose, buffers, light);
    }

    // Carries one part to a node, aimed at the way it travels, sized by the taper.
    private static void draw(ModelPart part, Vec3 at, Vec3 fwd, float taper,
                             PoseStack pose, VertexConsumer vc, int light) {
        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // A zero-length direction leaves the piece unrotated instead of taking atan2 of zeros.
        if (fwd.m_82556_() > 1.0E-6) {
            // Yaw is atan2 of x over z converted to degrees. The extra 180 turns the piece to face
            // along fwd.
            float yaw = (float) (Mth.m_14136_(fwd.f_82479_, fwd.f_82481_) * (180.0F / (float) Math.PI));
            float pitch = (float) (Mth.m_14136_(fwd.f_82480_, fwd.m_165924_()) * (180.0F / (float) Math.PI));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw + 180.0f));
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        }
        float sc = SCALE * taper;
        // Negating y and z flips the model's y-down space. The 180° yaw that follows completes the
        // turn so the model's front points along fwd.
        pose.m_85841_(sc, -sc, -sc);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        part.m_104301_(pose, vc, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(HeavenlyKingsJiaoEntity jiao) {
        return TEXTURE;
    }
}

/*
 * Draws the tail as a chain of nested model parts, one per bone from JiaoLoongShapes.tailBones().
 * createLayer builds that mesh, and the constructor walks the same chain by name to keep a handle
 * on each link. Each frame the tail entity's age becomes emerged, bend and sunk amounts; these set
 * the base link's rise and tilt and blend every later link between a resting curve and its coiled
 * BEND angle. The posed model is drawn turned to the entity's yaw, and while the tail is well out
 * of the water, falling streaks and a foam ring are added through JiaoLoongArt.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongTailEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The tail, drawn with Jiao's own texture. Emergence and coiling are driven by posing the chain of
 * tail bones: the base link is pushed up out of the water, and each link bends toward its coiled angle.
 */
public class JiaoLoongTailRenderer extends EntityRenderer<JiaoLoongTailEntity> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wukong", "jiao_loong_of_waves_tail"), "main");

    // coiled bend of each link, in degrees
    private static final float[] BEND = {14f, 18f, 22f, 24f, 24f, 22f, 18f, 14f};

    private final ModelPart root;
    private final ModelPart[] links;
    private final float length;

    public JiaoLoongTailRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
        root = context.m_174023_(LAYER);
        List<JiaoLoongShapes.Bone> bones = JiaoLoongShapes.tailBones();
        links = new ModelPart[bones.size()];
        // Each bone is looked up as a child of the one before, so names and order must match the
        // nesting created in createLayer.
        ModelPart parent = root;
        float total = 0;
        for (int i = 0; i < bones.size(); i++) {
            links[i] = parent.m_171324_(bones.get(i).name);
            parent = links[i];
            // The first link's pz is skipped because createLayer places it at the origin; length
            // is the summed spacing plus 6 units and is how far the base sinks when fully
            // submerged.
            total += i == 0 ? 0 : bones.get(i).pz;
        }
        length = total + 6f;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parent = mesh.m_171576_();
        boolean first = true;
        // extra inflation per link, thickest at the base
        float[] girth = {0.45f, 0.4f, 0.35f, 0.3f, 0.25f, 0.2f, 0.15f, 0.1f};
        int i = 0;
        for (JiaoLoongShapes.Bone bone : JiaoLoongShapes.tailBones()) {
            CubeListBuilder cubes = CubeListBuilder.m_171558_();
            // Links past the eighth get no extra inflation.
            float g = i < girth.length ? girth[i] : 0f;
            for (JiaoLoongShapes.Box box : bone.boxes) {
                cubes.m_171514_(box.u, box.v).m_171555_(box.mirror)
                        .m_171488_(box.x, box.y, box.z, box.w, box.h, box.d, new CubeDeformation(box.grow + g));
            }
            i++;
            // Each new part becomes the parent of the next, so rotating one link carries every
            // link after it.
            parent = parent.m_171599_(bone.name, cubes, PartPose.m_171419_(0, 0, first ? 0 : bone.pz));
            first = false;
        }
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public ResourceLocation m_5478_(JiaoLoongTailEntity tail) {
        return JiaoLoongRenderer.TEXTURE;
    }

    @Override
    public boolean m_5523_(JiaoLoongTailEntity tail, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(JiaoLoongTailEntity tail, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        float age = tail.f_19797_ + partialTick;
        float emerged = JiaoLoongTailEntity.emerged(age);
        if (emerged <= 0f) {
            return;
        }
        float bend = JiaoLoongTailEntity.bend(age);
        float sunk = JiaoLoongTailEntity.sunk(age);
        // the water moves the tail: a gentle quiver that dies down as he coils
        float quiver = Mth.m_14031_(age * 1.3f) * 3f * (1f - bend);

        // reset every part, then pose the chain
        root.m_171331_().forEach(ModelPart::m_233569_);
        // Angles are degrees converted to radians; the base tilts from 84 to 104 degrees as bend
        // goes from 0 to 1.
        links[0].f_104203_ = (84f + 20f * bend) * 0.017453292F;
        links[0].f_104205_ = quiver * 0.5f * 0.017453292F;
        for (int i = 1; i < links.length; i++) {
            // Resting curve: links 1 and 2 at -4 degrees, 3 and 4 at 6, then 12, 18, 24 from link
            // 5 on. With bend 0.5, link 3 sits halfway between 6 and BEND[3] = 24, at 15 degrees.
            // BEND needs an entry for every link.
            float rest = i < 3 ? -4f : (i < 5 ? 6f : 12f + (i - 5) * 6f);
            links[i].f_104203_ = (rest * (1f - bend) + BEND[i] * bend + (i > 4 ? quiver : 0f)) * 0.017453292F;
            links[i].f_104205_ = Mth.m_14031_(age * 0.35f + i * 0.9f) * 3f * (1f - bend) * 0.017453292F;
        }
        // the joint is at the waterline: push the base in, and pull it down as the whip drops under
        links[0].f_104201_ = (1f - emerged) * length + sunk * length * 0.55f;
        links[0].f_104202_ = -sunk * 10f;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - tail.m_146908_()));
        float s = 2.9f;
        // Negative x and y scale turn model space, whose y points down, the right way up while
        // enlarging it 2.9 times.
        poseStack.m_85841_(-s, -s, s);
        root.m_104301_(poseStack, buffers.m_6299_(RenderType.m_110458_(JiaoLoongRenderer.TEXTURE)),
                light, OverlayTexture.f_118083_);
        poseStack.m_85849_();

        // water streaming off the tail, and foam rings where it meets the water
        if (emerged > 0.3f && sunk < 0.9f) {
            JiaoLoongArt art = new JiaoLoongArt();
            Vec3 out = Vec3.m_82498_(0, tail.m_146908_());
            // Alpha reaches full strength once emerged is 0.5 and falls to zero as the tail sinks.
            float a = (1f - sunk) * Math.min(1f, emerged * 2f);
            for (int i = 0; i < 6; i++) {
                // Six drips are staggered a sixth of a cycle apart; each slides from the top down
                // to the water as rise climbs to 1, then starts over.
                double rise = ((age * 0.09 + i / 6.0) % 1.0);
                double h = 3.4 * emerged * (1.0 - 0.65 * bend) * (1.0 - rise);
                Vec3 at = out.m_82490_(bend * (1.0 + i * 0.5)).m_82520_(Math.sin(i * 2.1) * 0.4, h, Math.cos(i * 2.1) * 0.4);
                art.streak(at, at.m_82520_(0, -0.6, 0), 0.08, 14545146, 0f, 0.7f * a);
            }
            // The seed changes every 4 ticks, so the foam pattern shifts over time.
            art.foamRing(new Vec3(0, 0.37, 0), 0.5, 1.3 + 0.4 * emerged, 0.6f * a,
                    tail.m_19879_() + (int) (age / 4f), true);
            // Flushed with the entity's base pose, since the model transforms were already popped.
            art.flush(buffers, poseStack.m_85850_().m_252922_());
        }
    }
}

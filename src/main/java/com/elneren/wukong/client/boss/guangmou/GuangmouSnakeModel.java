package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouSnakeEntity;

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
 * The snake: a coil at the base, a chain of three tapering segments, then head, jaw and tongue.
 * It rises out of the ground, sways while idle and strikes after spitting.
 */
public class GuangmouSnakeModel extends HierarchicalModel<GuangmouSnakeEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("wukong", "guangmou_snake"), "main");

    private final ModelPart root;
    private final ModelPart base;
    private final ModelPart segA;
    private final ModelPart segB;
    private final ModelPart segC;
    private final ModelPart head;
    private final ModelPart jaw;

    public GuangmouSnakeModel(ModelPart root) {
        this.root = root;
        // Each part is looked up under its parent, so names and nesting must match createLayer.
        // The tongue is not kept.
        this.base = root.m_171324_("base");
        this.segA = base.m_171324_("seg_a");
        this.segB = segA.m_171324_("seg_b");
        this.segC = segB.m_171324_("seg_c");
        this.head = segC.m_171324_("head");
        this.jaw = head.m_171324_("jaw");
    }

    /**
     * A cube of the named box's texture size, stretched by deformation to the given size and
     * centred on the given origin.
     */
    static CubeListBuilder put(String name, float ox, float oy, float oz, float w, float h, float d) {
        GuangmouSkin.Box t = GuangmouSkin.snakeBox(name);
        int[] uv = GuangmouSkin.SNAKE_UV.get(name);
        // The cube spans ox to ox+w. Example: seg_a's 5-pixel box asked 5.4 tall gets ih 0.2,
        // starts at -5.0 and grows 0.2 each way, spanning -5.2 to 0.2. Negative values shrink it:
        // the tongue's 1x1x2 box becomes 0.8x0.3x1.8. The uv keeps the box's own pixel size.
        float iw = (w - t.w()) * 0.5F, ih = (h - t.h()) * 0.5F, id = (d - t.d()) * 0.5F;
        return CubeListBuilder.m_171558_()
                .m_171514_(uv[0], uv[1])
                .m_171488_(ox + iw, oy + ih, oz + id, t.w(), t.h(), t.d(), new CubeDeformation(iw, ih, id));
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Coil on the ground.
        PartDefinition base = root.m_171599_("base",
                put("coil", -3, -2, -3, 6, 2, 6), PartPose.m_171419_(0, 24, 0));
        // Three tapering body segments, each bent a little further.
        PartDefinition segA = base.m_171599_("seg_a", put("seg_a", -1.5F, -5.2F, -1.5F, 3, 5.4F, 3),
                PartPose.m_171423_(0, -1.6F, 0.8F, -0.25F, 0, 0));
        PartDefinition segB = segA.m_171599_("seg_b", put("seg_b", -1.35F, -5.2F, -1.35F, 2.7F, 5.4F, 2.7F),
                PartPose.m_171423_(0, -5, 0, 0.45F, 0, 0));
        PartDefinition segC = segB.m_171599_("seg_c", put("seg_c", -1.1F, -4.2F, -1.1F, 2.2F, 4.4F, 2.2F),
                PartPose.m_171423_(0, -5, 0, 0.25F, 0, 0));
        // Head, jaw and tongue.
        PartDefinition head = segC.m_171599_("head",
                put("snake_head", -1.5F, -1.9F, -3.6F, 3, 2, 4),
                PartPose.m_171423_(0, -4, 0, -0.45F, 0, 0));
        PartDefinition jaw = head.m_171599_("jaw",
                put("snake_jaw", -1, 0, -3, 2, 0.9F, 3),
                PartPose.m_171423_(0, 0, -0.4F, 0.15F, 0, 0));
        jaw.m_171599_("tongue", put("tongue", -0.4F, -0.2F, -4.2F, 0.8F, 0.3F, 1.8F), PartPose.f_171404_);
        // Must match SNAKE_W and SNAKE_H, the size SNAKE_UV was packed against.
        return LayerDefinition.m_171565_(mesh, GuangmouSkin.SNAKE_W, GuangmouSkin.SNAKE_H);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(GuangmouSnakeEntity e, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // The lines below add to the pose fields, so they rely on this reset every frame. Without
        // it the offsets would pile up.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // t is the part of a tick past the tick count, so age below is the exact time since the
        // spit.
        float t = ageInTicks - e.f_19797_;
        float rise = e.risen(t);
        // At rise 0.5 the base sits 9.5 pixels lower.
        base.f_104201_ += (1.0F - rise) * 19.0F;        // sunk into the ground until risen
        // Idle sway: the segments and head roll back and forth against each other.
        float sway = Mth.m_14031_(ageInTicks * 0.12F);
        // The second segment and the head swing against the other two. A full sway cycle takes
        // about 52 ticks.
        segA.f_104205_ += sway * 0.12F;
        segB.f_104205_ -= sway * 0.18F;
        segC.f_104205_ += sway * 0.12F;
        head.f_104205_ -= sway * 0.08F;
        // A slow nod in the middle segment.
        segB.f_104203_ += Mth.m_14031_(ageInTicks * 0.09F) * 0.06F;

        // After a spit: rear back for 4 ticks, then strike forward and ease off, jaw open.
        float age = (e.f_19797_ + t) - e.lastSpat();
        // A negative age, meaning a spit time later than now, is ignored.
        if (age >= 0.0F && age < 14.0F) {
            // p runs from 0 to -1 over the rear-back and jumps to +1 at tick 4. It eases to 0.8 by
            // tick 6, drops to 0.48 there and reaches 0 at 14.
            float p = age < 4.0F ? -age / 4.0F
                    : Mth.m_14036_(1.0F - (age - 4.0F) / 10.0F, 0.0F, 1.0F) * (age < 6.0F ? 1.0F : 0.6F);
            segB.f_104203_ += p * 0.35F;
            head.f_104203_ += p * 0.2F;
            // The jaw stays at least 0.2 open through the whole window, widest at the end of the
            // rear-back and at the start of the strike.
            jaw.f_104203_ += Math.abs(p) * 0.9F + 0.2F;
        }
        // The jaw opens briefly now and then while idle.
        jaw.f_104203_ += Math.max(0.0F, Mth.m_14031_(ageInTicks * 0.07F) - 0.85F) * 3.0F;
    }
}

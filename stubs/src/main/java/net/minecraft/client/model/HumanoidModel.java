// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.HumanoidModel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.IArmPoseTransformer;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;
    public boolean f_102817_;
    public float f_102818_;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::m_110458_);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        f_102808_ = root.m_171324_("head");
        f_102809_ = root.m_171324_("hat");
        f_102810_ = root.m_171324_("body");
        f_102811_ = root.m_171324_("right_arm");
        f_102812_ = root.m_171324_("left_arm");
        f_102813_ = root.m_171324_("right_leg");
        f_102814_ = root.m_171324_("left_leg");
    }

    public static MeshDefinition m_170681_(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow),
                PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F,
                grow.m_171469_(0.5F)), PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(0.0F, yOffset, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(-5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(5.0F, 2.0F + yOffset, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(-1.9F, 12.0F + yOffset, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
                        float blue, float alpha) {
        // Drawn at full size whatever f_102610_ holds; Minecraft's humanoid model scales and
        // shifts the head and body parts for a young entity.
        m_5607_().forEach(part -> part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha));
        m_5608_().forEach(part -> part.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha));
    }

    /**
     * ageInTicks is ignored, so the arms never idle-bob as in Minecraft, and there is no
     * fall-flying or swimming pose: the head pitch always follows headPitch and the limb swing is
     * never slowed for fast flight.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104204_ = 0.0F;
        f_102811_.f_104202_ = 0.0F;
        f_102811_.f_104200_ = -5.0F;
        f_102812_.f_104202_ = 0.0F;
        f_102812_.f_104200_ = 5.0F;
        float swing = (float) Math.cos(limbSwing * 0.6662F);
        float opposite = (float) Math.cos(limbSwing * 0.6662F + (float) Math.PI);
        f_102811_.f_104203_ = opposite * 2.0F * limbSwingAmount * 0.5F;
        f_102812_.f_104203_ = swing * 2.0F * limbSwingAmount * 0.5F;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = swing * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = opposite * 1.4F * limbSwingAmount;
        f_102813_.f_104204_ = 0.0F;
        f_102814_.f_104204_ = 0.0F;
        f_102813_.f_104205_ = 0.0F;
        f_102814_.f_104205_ = 0.0F;
        if (f_102609_) {
            f_102811_.f_104203_ += -(float) Math.PI / 5F;
            f_102812_.f_104203_ += -(float) Math.PI / 5F;
            f_102813_.f_104203_ = -1.4137167F;
            f_102813_.f_104204_ = (float) Math.PI / 10F;
            f_102813_.f_104205_ = 0.07853982F;
            f_102814_.f_104203_ = -1.4137167F;
            f_102814_.f_104204_ = -(float) Math.PI / 10F;
            f_102814_.f_104205_ = -0.07853982F;
        }
        f_102811_.f_104204_ = 0.0F;
        f_102812_.f_104204_ = 0.0F;
        // Right is always posed before left, and only ITEM or a transformer changes an arm;
        // Minecraft orders the arms by item use and two-handed poses and has its own bow,
        // crossbow, shield and other poses.
        poseArm(f_102816_, f_102811_, entity, HumanoidArm.RIGHT);
        poseArm(f_102815_, f_102812_, entity, HumanoidArm.LEFT);
        if (f_102608_ > 0.0F) swingArm(entity);
        if (f_102817_) {
            f_102810_.f_104203_ = 0.5F;
            f_102811_.f_104203_ += 0.4F;
            f_102812_.f_104203_ += 0.4F;
            f_102813_.f_104202_ = 4.0F;
            f_102814_.f_104202_ = 4.0F;
            f_102813_.f_104201_ = 12.2F;
            f_102814_.f_104201_ = 12.2F;
            f_102808_.f_104201_ = 4.2F;
            f_102810_.f_104201_ = 3.2F;
            f_102812_.f_104201_ = 5.2F;
            f_102811_.f_104201_ = 5.2F;
        } else {
            f_102810_.f_104203_ = 0.0F;
            f_102813_.f_104202_ = 0.0F;
            f_102814_.f_104202_ = 0.0F;
            f_102813_.f_104201_ = 12.0F;
            f_102814_.f_104201_ = 12.0F;
            f_102808_.f_104201_ = 0.0F;
            f_102810_.f_104201_ = 0.0F;
            f_102812_.f_104201_ = 2.0F;
            f_102811_.f_104201_ = 2.0F;
        }
        f_102809_.m_104315_(f_102808_);
    }

    /** The attack swing: body twist, then the swinging arm raised and brought down over attackTime. */
    private void swingArm(T entity) {
        HumanoidArm side = entity.f_20912_ == InteractionHand.MAIN_HAND ? entity.m_5737_() : entity.m_5737_().m_20828_();
        ModelPart arm = side == HumanoidArm.LEFT ? f_102812_ : f_102811_;
        f_102810_.f_104204_ = (float) Math.sin(Math.sqrt(f_102608_) * Math.PI * 2.0) * 0.2F;
        if (side == HumanoidArm.LEFT) f_102810_.f_104204_ *= -1.0F;
        float twist = f_102810_.f_104204_;
        f_102811_.f_104202_ = (float) Math.sin(twist) * 5.0F;
        f_102811_.f_104200_ = (float) -Math.cos(twist) * 5.0F;
        f_102812_.f_104202_ = (float) -Math.sin(twist) * 5.0F;
        f_102812_.f_104200_ = (float) Math.cos(twist) * 5.0F;
        f_102811_.f_104204_ += twist;
        f_102812_.f_104204_ += twist;
        f_102812_.f_104203_ += twist;
        float f = 1.0F - f_102608_;
        f = 1.0F - f * f * f * f;
        float lift = (float) Math.sin(f * Math.PI);
        float drop = (float) Math.sin(f_102608_ * Math.PI) * -(f_102808_.f_104203_ - 0.7F) * 0.75F;
        arm.f_104203_ -= lift * 1.2F + drop;
        arm.f_104204_ += twist * 2.0F;
        arm.f_104205_ += (float) Math.sin(f_102608_ * Math.PI) * -0.4F;
    }

    private void poseArm(ArmPose pose, ModelPart arm, T entity, HumanoidArm side) {
        if (pose == ArmPose.ITEM) {
            arm.f_104203_ = arm.f_104203_ * 0.5F - (float) Math.PI / 10F;
        } else if (pose.transformer != null) {
            pose.transformer.applyTransform(this, entity, side);
        }
    }

    public void m_102872_(HumanoidModel<T> other) {
        super.m_102624_(other);
        other.f_102815_ = f_102815_;
        other.f_102816_ = f_102816_;
        other.f_102817_ = f_102817_;
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = visible;
        f_102809_.f_104207_ = visible;
        f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = visible;
        f_102812_.f_104207_ = visible;
        f_102813_.f_104207_ = visible;
        f_102814_.f_104207_ = visible;
    }

    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.LEFT ? f_102812_ : f_102811_).m_104299_(poseStack);
    }

    /**
     * A plain class with two constants here; with Forge, ArmPose is an enum that create extends at
     * run time.
     */
    public static final class ArmPose {
        public static final ArmPose EMPTY = new ArmPose("EMPTY", false, null);
        public static final ArmPose ITEM = new ArmPose("ITEM", false, null);
        private final String name;
        private final boolean twoHanded;
        private final IArmPoseTransformer transformer;

        private ArmPose(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            this.name = name;
            this.twoHanded = twoHanded;
            this.transformer = transformer;
        }

        public static ArmPose create(String name, boolean twoHanded, IArmPoseTransformer transformer) {
            return new ArmPose(name, twoHanded, transformer);
        }

        public boolean m_102897_() {
            return twoHanded;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.geom.EntityModelSet), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Only these five layers exist, plus any that hostAdd puts in; the real set loads every
     * vanilla layer, so baking any other layer throws here.
     */
    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        roots.put(ModelLayers.f_171166_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        roots.put(ModelLayers.f_171164_, LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.5F), 0.0F), 64, 32));
        roots.put(ModelLayers.f_171165_, LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(1.0F), 0.0F), 64, 32));
        roots.put(ModelLayers.f_171221_, LayerDefinition.m_171565_(wolf(), 64, 32));
    }

    /**
     * The real wolf puts its head cubes, ears and snout included, in a real_head child, and its
     * tail cube in real_tail; here plain cubes sit directly on head and tail.
     */
    private static MeshDefinition wolf() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-2.0F, -3.0F, -2.0F, 6.0F, 6.0F, 4.0F),
                PartPose.m_171419_(-1.0F, 13.5F, -7.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(18, 14).m_171481_(-3.0F, -2.0F, -3.0F, 6.0F, 9.0F, 6.0F),
                PartPose.m_171423_(0.0F, 14.0F, 2.0F, (float) Math.PI / 2F, 0.0F, 0.0F));
        root.m_171599_("upper_body", CubeListBuilder.m_171558_().m_171514_(21, 0).m_171481_(-3.0F, -3.0F, -3.0F, 8.0F, 6.0F, 7.0F),
                PartPose.m_171423_(-1.0F, 14.0F, -3.0F, (float) Math.PI / 2F, 0.0F, 0.0F));
        CubeListBuilder leg = CubeListBuilder.m_171558_().m_171514_(0, 18).m_171481_(0.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F);
        root.m_171599_("right_hind_leg", leg, PartPose.m_171419_(-2.5F, 16.0F, 7.0F));
        root.m_171599_("left_hind_leg", leg, PartPose.m_171419_(0.5F, 16.0F, 7.0F));
        root.m_171599_("right_front_leg", leg, PartPose.m_171419_(-2.5F, 16.0F, -4.0F));
        root.m_171599_("left_front_leg", leg, PartPose.m_171419_(0.5F, 16.0F, -4.0F));
        root.m_171599_("tail", CubeListBuilder.m_171558_().m_171514_(9, 18).m_171481_(0.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.m_171423_(-1.0F, 12.0F, 8.0F, (float) Math.PI / 5F, 0.0F, 0.0F));
        return mesh;
    }

    public void hostAdd(ModelLayerLocation location, LayerDefinition definition) { // host: from RegisterLayerDefinitions
        roots.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.m_171564_();
    }
}

package com.elneren.wukong.client.armor;

import com.elneren.wukong.armor.ArmorGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Worn, animated geometry for generic armour pieces. Parts that carry a pose
 * rule are re-posed from the legs and torso at draw time.
 */
public class PieceArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * side is -1, 0 or 1 from the pivot x. rx and rz are the rest angles the pose rules add to.
     */
    private record Posed(ModelPart part, String rule, int side, float rx, float rz, float phase) {
    }

    private final List<Posed> posed = new ArrayList<>();

    /**
     * With no geometry nothing is posed and the model draws as a plain humanoid.
     */
    public PieceArmorModel(ModelPart root, @Nullable ArmorGeometry geometry) {
        super(root);
        if (geometry == null) {
            return;
        }
        for (ArmorGeometry.Part part : geometry.parts()) {
            if (part.pose().isEmpty()) {
                continue;
            }
            ModelPart found = root;
            // The path leads from the root to the part, each name a child of the previous one.
            for (String name : geometry.path(part.name())) {
                found = found.m_171324_(name);
            }
            // The ±0.01 dead zone keeps centred parts at 0 (px 0.005 → 0, px -2 → -1). The phase
            // mask gives 0..1023; divided by 163 that is 0..≈6.28, about one sine period.
            int side = part.px() < -0.01f ? -1 : part.px() > 0.01f ? 1 : 0;
            // A per-part phase for `sway`, derived from the name so it is stable
            // across runs and the strands do not move in lockstep.
            posed.add(new Posed(found, part.pose(), side, part.rx(), part.rz(),
                    (part.name().hashCode() & 0x3ff) / 163f));
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        // Every part but the hat is drawn.
        f_102808_.f_104207_ = true;
        // Visibility is set on every draw, whatever flags were left from earlier.
        f_102809_.f_104207_ = false;
        f_102810_.f_104207_ = true;
        f_102811_.f_104207_ = true;
        f_102812_.f_104207_ = true;
        f_102813_.f_104207_ = true;
        f_102814_.f_104207_ = true;
        // Runs just before drawing, so it reads the current leg and body angles and its results
        // are what gets drawn.
        pose();
        super.m_7695_(poseStack, buffer, packedLight, packedOverlay, r, g, b, a);
    }

    // Skirt panels follow the leg swing and the crouch lean.
    private void pose() {
        float r = f_102813_.f_104203_;
        float l = f_102814_.f_104203_;
        // Zero unless f_102817_ is set.
        float lean = f_102817_ ? -f_102810_.f_104203_ : 0;
        // Wraps every 1,000,000 ms (1000 s) to keep millisecond precision in a float. At the wrap
        // the sway jumps once.
        float time = Util.m_137550_() % 1_000_000 / 1000f;
        for (Posed p : posed) {
            // A negative side follows r and any other side follows l. Centred rules below use both
            // legs instead.
            float leg = p.side < 0 ? r : l;
            switch (p.rule) {
                // Front panels take only the negative swing and back panels only the positive. A
                // centred panel follows the more extreme leg.
                case "skirt_front" -> p.part.f_104203_ = p.rx
                        + (p.side == 0 ? Math.min(0, Math.min(r, l)) : Math.min(0, leg))
                        + lean - (f_102817_ ? 0.15f : 0);
                case "skirt_back" -> p.part.f_104203_ = p.rx
                        + (p.side == 0 ? Math.max(0, Math.max(r, l)) : Math.max(0, leg))
                        + lean * 0.6f;
                // A centred side panel takes half the legs' mean. An off-centre one takes half of
                // its own leg.
                case "skirt_side" -> p.part.f_104203_ = p.rx
                        + (p.side == 0 ? (r + l) * 0.25f : leg * 0.5f) + lean;
                // Streamers trail the leg stride and the torso lean, and
                // flutter a little on a slow per-part sine.
                case "sway" -> {
                    p.part.f_104203_ = p.rx + Math.min(0, Math.min(r, l)) * 0.8f + lean
                            + Mth.m_14031_(time * 1.7f + p.phase) * 0.05f;
                    p.part.f_104205_ = p.rz + Mth.m_14031_(time * 1.3f + p.phase * 2) * 0.04f;
                }
                // Unknown rules leave the part's angles as they are.
                default -> {
                }
            }
        }
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.geom.ModelPart), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final List<Cube> f_104212_;
    private final Map<String, ModelPart> f_104213_;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.f_104212_ = cubes;
        this.f_104213_ = children;
    }

    public PartPose m_171308_() {
        return PartPose.m_171423_(f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_);
    }

    public PartPose m_233566_() {
        return initialPose;
    }

    public void m_233560_(PartPose pose) {
        initialPose = pose;
    }

    public void m_233569_() {
        m_171322_(initialPose);
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public boolean m_233562_(String name) {
        return f_104213_.containsKey(name);
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = f_104213_.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green,
                          float blue, float alpha) {
        if (!f_104207_ || (f_104212_.isEmpty() && f_104213_.isEmpty())) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        if (!f_233556_) {
            PoseStack.Pose pose = poseStack.m_85850_();
            for (Cube cube : f_104212_) cube.m_171332_(pose, consumer, light, overlay, red, green, blue, alpha);
        }
        for (ModelPart child : f_104213_.values()) child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_));
    }

    public void m_252854_(Vector3f offset) {
        f_104200_ += offset.x();
        f_104201_ += offset.y();
        f_104202_ += offset.z();
    }

    public void m_253123_(Vector3f offset) {
        f_104203_ += offset.x();
        f_104204_ += offset.y();
        f_104205_ += offset.z();
    }

    public void m_252899_(Vector3f offset) {
        f_233553_ += offset.x();
        f_233554_ += offset.y();
        f_233555_ += offset.z();
    }

    public static class Cube {
        public final float f_104335_;
        public final float f_104336_;
        public final float f_104337_;
        public final float f_104338_;
        public final float f_104339_;
        public final float f_104340_;
        final boolean mirror;
        final int texU, texV;

        public Cube(int texU, int texV, float minX, float minY, float minZ, float dimX, float dimY, float dimZ, float growX,
                    float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.texU = texU;
            this.texV = texV;
            this.mirror = mirror;
            // These bounds include the grow values, so a cube at x -1 of width 4 grown by 0.25
            // gets f_104335_ -1.25 and f_104338_ 3.25; the real cube keeps its min and max fields
            // ungrown and widens only the vertices it draws.
            f_104335_ = minX - growX;
            f_104336_ = minY - growY;
            f_104337_ = minZ - growZ;
            f_104338_ = minX + dimX + growX;
            f_104339_ = minY + dimY + growY;
            f_104340_ = minZ + dimZ + growZ;
        }

        /** Emits the six faces as quads through the pose, in model units of 1/16 block. */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green,
                              float blue, float alpha) {
            Matrix4f m = pose.m_252922_();
            Matrix3f n = pose.m_252943_();
            float x0 = f_104335_ / 16.0F, y0 = f_104336_ / 16.0F, z0 = f_104337_ / 16.0F;
            float x1 = f_104338_ / 16.0F, y1 = f_104339_ / 16.0F, z1 = f_104340_ / 16.0F;
            float[][] faces = {
                    {0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1},
                    {0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0},
                    {0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0},
                    {0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                    {-1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                    {1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1}};
            for (float[] f : faces) {
                Vector3f normal = n.transform(new Vector3f(f[0], f[1], f[2]));
                for (int i = 0; i < 4; i++) {
                    Vector4f p = m.transform(new Vector4f(f[3 + i * 3], f[4 + i * 3], f[5 + i * 3], 1.0F));
                    // UVs are only 0 or 1 at each quad corner, so every face shows the whole
                    // texture, and texU, texV, mirror and the texture size go unused; the real
                    // cube maps each face to its own region of the texture from the offset and box
                    // size, and mirror swaps the x faces.
                    consumer.m_5954_(p.x(), p.y(), p.z(), red, green, blue, alpha, (i == 1 || i == 2) ? 1 : 0, i >= 2 ? 1 : 0,
                            overlay, light, normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}

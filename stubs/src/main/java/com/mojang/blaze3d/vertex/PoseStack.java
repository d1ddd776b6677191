// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.PoseStack), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack() {
        poseStack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        poseStack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose pose = poseStack.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
        } else {
            // Exact cube root here; Minecraft uses a fast approximation, so normals may differ
            // slightly.
            float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
            float c = 1.0F / (float) Math.cbrt(ix * iy * iz);
            pose.normal.scale(c * ix, c * iy, c * iz);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose pose = poseStack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void m_272245_(Quaternionf rotation, float x, float y, float z) {
        Pose pose = poseStack.getLast();
        pose.pose.rotateAround(rotation, x, y, z);
        pose.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose pose = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    public void m_85849_() {
        // Throws on the base pose; Minecraft's removes it and fails only on a later read.
        if (poseStack.size() <= 1) throw new IllegalStateException("pose stack underflow");
        poseStack.removeLast();
    }

    public Pose m_85850_() {
        return poseStack.getLast();
    }

    public boolean m_85851_() {
        return poseStack.size() == 1;
    }

    public void m_166856_() {
        Pose pose = poseStack.getLast();
        pose.pose.identity();
        pose.normal.identity();
    }

    public void m_252931_(Matrix4f matrix) {
        poseStack.getLast().pose.mul(matrix);
    }

    /**
     * Not in Minecraft; the pose count, 1 with nothing pushed.
     */
    public int hostDepth() { // host
        return poseStack.size();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}

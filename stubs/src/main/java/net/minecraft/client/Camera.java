// Stand-in of Minecraft 1.20.1 (net.minecraft.client.Camera), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private final BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;
    private float f_90562_;
    private float f_90563_;

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        m_90584_(lerp(partialTick, entity.f_19854_, entity.m_20185_()),
                lerp(partialTick, entity.f_19855_, entity.m_20186_()) + lerp(partialTick, f_90563_, f_90562_),
                lerp(partialTick, entity.f_19856_, entity.m_20189_()));
        if (detached) {
            if (mirrored) m_90572_(yRot + 180.0F, -xRot);
            m_90568_(-m_90566_(4.0), 0.0, 0.0);
        }
    }

    private static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }

    public void m_90565_() {
        if (entity != null) {
            f_90563_ = f_90562_;
            f_90562_ += (entity.m_20192_() - f_90562_) * 0.5F;
        }
    }

    /** How far the camera may back off behind the entity; blocks in the way shorten it. */
    protected double m_90566_(double distance) {
        if (level == null) return distance;
        for (double d = 0.25; d < distance; d += 0.25) {
            Vec3 at = position.m_82520_(-forwards.x() * d, -forwards.y() * d, -forwards.z() * d);
            // Blocks are sampled along the view line every quarter block here, unlike Minecraft,
            // which clips eight rays from points around the camera against block shapes.
            if (!level.m_8055_(BlockPos.m_274446_(at)).m_60795_()) return Math.max(0.0, d - 0.25);
        }
        return distance;
    }

    protected void m_90568_(double distanceOffset, double verticalOffset, double horizontalOffset) {
        double dx = forwards.x() * distanceOffset + up.x() * verticalOffset + left.x() * horizontalOffset;
        double dy = forwards.y() * distanceOffset + up.y() * verticalOffset + left.y() * horizontalOffset;
        double dz = forwards.z() * distanceOffset + up.z() * verticalOffset + left.z() * horizontalOffset;
        m_90584_(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
    }

    protected void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    protected void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition.m_122169_(x, y, z);
    }

    /** Forge's roll: the angles ViewportEvent.ComputeCameraAngles leaves are applied here. */
    public void setAnglesInternal(float yaw, float pitch) {
        m_90572_(yaw, pitch);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public BlockPos m_90588_() {
        return blockPosition;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90593_() {
        return initialized;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Vector3f m_253058_() {
        return forwards;
    }

    public Vector3f m_253028_() {
        return up;
    }

    public Vector3f m_252775_() {
        return left;
    }

    public FogType m_167685_() {
        // Always NONE in this stub, unlike Minecraft, which reports water, lava or powder snow
        // when the camera is inside them.
        return FogType.NONE;
    }
}

// Stand-in of another mod (it.yuruni.dog.entity.segment.DevourerSegmentEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.entity.segment;

import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A body or tail segment of a Devourer: follows the point it is given, keeps its index and its head. */
public class DevourerSegmentEntity extends Monster {
    private int segmentIndex;
    @Nullable
    private UUID headUUID;
    @Nullable
    private Vec3 followPos;
    private float followYRot;
    private float followXRot;

    public DevourerSegmentEntity(EntityType<? extends DevourerSegmentEntity> type, Level level) {
        super(type, level);
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Nullable
    public UUID getHeadUUID() {
        return headUUID;
    }

    public void setHeadUUID(@Nullable UUID headUUID) {
        this.headUUID = headUUID;
    }

    public void setFollowTarget(Vec3 pos, float yRot, float xRot) {
        this.followPos = pos;
        this.followYRot = yRot;
        this.followXRot = xRot;
    }

    /** Moves the segment onto its follow target at once. */
    public void applyFollowNow() {
        if (followPos != null) {
            m_7678_(followPos.f_82479_, followPos.f_82480_, followPos.f_82481_, followYRot, followXRot);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        applyFollowNow();
    }
}

// Stand-in of another mod (it.yuruni.dog.entity.projectile.DogLaserVolleyEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.entity.projectile;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A volley of laser beams: a telegraph, then the beams fire in waves from the anchor. */
public class DogLaserVolleyEntity extends Entity {
    /** A beam, relative to the volley's origin. */
    public record Beam(Vec3 origin, Vec3 direction, double length, double radius) {
        public Beam(Vec3 origin, Vec3 direction, double length) {
            this(origin, direction, length, 0.5);
        }
    }

    private final List<List<Beam>> waves = new ArrayList<>();
    private int telegraphTicks;
    private int anchorEntityId = -1;
    @Nullable
    private Vec3 bigBeamOrigin;
    @Nullable
    private Vec3 bigBeamDirection;
    private int bigBeamSettleTicks;
    private int bigBeamTargetId = -1;

    public DogLaserVolleyEntity(EntityType<? extends DogLaserVolleyEntity> type, Level level) {
        super(type, level);
    }

    public void init(List<Beam> beams, int telegraphTicks, int anchorId, List<Beam> extraWave) {
        waves.clear();
        waves.add(new ArrayList<>(beams));
        if (!extraWave.isEmpty()) waves.add(new ArrayList<>(extraWave));
        this.telegraphTicks = telegraphTicks;
        this.anchorEntityId = anchorId;
    }

    public void initTriple(List<Beam> first, List<Beam> second, List<Beam> third, int telegraphTicks) {
        waves.clear();
        waves.add(new ArrayList<>(first));
        waves.add(new ArrayList<>(second));
        waves.add(new ArrayList<>(third));
        this.telegraphTicks = telegraphTicks;
    }

    public void setTrackingBigBeam(Vec3 origin, int settleTicks, int targetId, Vec3 direction) {
        this.bigBeamOrigin = origin;
        this.bigBeamSettleTicks = settleTicks;
        this.bigBeamTargetId = targetId;
        this.bigBeamDirection = direction;
    }

    public List<List<Beam>> getWaves() {
        return waves;
    }

    public int getAnchorEntityId() {
        return anchorEntityId;
    }

    /** The tick the last wave fires on. */
    public int getFinalBurstStartTicks() {
        return telegraphTicks * Math.max(1, waves.size());
    }

    /** The tick the volley is over. */
    public int getFireEndTicks() {
        return getFinalBurstStartTicks() + 10;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ > getFireEndTicks()) m_146870_();
    }
}

// Stand-in of another mod (it.yuruni.dog.laser.LaserPatternSpec), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.laser;

import it.yuruni.dog.entity.projectile.DogLaserVolleyEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** A laser pattern: where it spawns, how likely it is picked, and the beams it lays out. */
public class LaserPatternSpec {
    public enum Spawn {
        CASTER, TARGET
    }

    /** The points a pattern is laid out around, relative to its origin. */
    public record Anchors(Vec3 targetEyes, Vec3 lookTarget, Vec3 caster) {
    }

    private final String name;
    private final Spawn spawn;
    private final int weight;
    private final int beams;
    private final double length;

    public LaserPatternSpec(String name, Spawn spawn, int weight, int beams, double length) {
        this.name = name;
        this.spawn = spawn;
        this.weight = weight;
        this.beams = beams;
        this.length = length;
    }

    public String name() {
        return name;
    }

    public Spawn spawn() {
        return spawn;
    }

    public int weight() {
        return weight;
    }

    /** The pattern's beams: a fan from the origin towards the target, at most maxBeams. */
    public List<DogLaserVolleyEntity.Beam> build(RandomSource random, Anchors anchors, int maxBeams) {
        List<DogLaserVolleyEntity.Beam> out = new ArrayList<>();
        Vec3 toward = anchors.targetEyes().m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : anchors.targetEyes().m_82541_();
        int count = Math.min(beams, maxBeams);
        for (int i = 0; i < count; i++) {
            double angle = (i - (count - 1) / 2.0) * 0.2 + (random.m_188500_() - 0.5) * 0.05;
            out.add(new DogLaserVolleyEntity.Beam(Vec3.f_82478_, toward.m_82524_((float) angle), length));
        }
        return out;
    }
}

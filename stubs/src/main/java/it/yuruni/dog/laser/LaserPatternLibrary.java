// Stand-in of another mod (it.yuruni.dog.laser.LaserPatternLibrary), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.laser;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;

public class LaserPatternLibrary {
    private static final List<LaserPatternSpec> CASTER = List.of(
            new LaserPatternSpec("fan", LaserPatternSpec.Spawn.CASTER, 10, 5, 48.0),
            new LaserPatternSpec("wall", LaserPatternSpec.Spawn.CASTER, 6, 9, 48.0));
    private static final List<LaserPatternSpec> TARGET = List.of(
            new LaserPatternSpec("cross", LaserPatternSpec.Spawn.TARGET, 8, 4, 32.0),
            new LaserPatternSpec("cage", LaserPatternSpec.Spawn.TARGET, 4, 8, 32.0));

    /** A pattern picked by weight, not the last one when another is there. */
    @Nullable
    public static LaserPatternSpec pick(RandomSource random, boolean phaseTwo, float healthRatio, @Nullable LaserPatternSpec last) {
        List<LaserPatternSpec> pool = new ArrayList<>(CASTER);
        if (phaseTwo) pool.addAll(TARGET);
        if (pool.size() > 1) pool.remove(last);
        int total = pool.stream().mapToInt(LaserPatternSpec::weight).sum();
        int roll = random.m_188503_(total);
        for (LaserPatternSpec spec : pool) {
            roll -= spec.weight();
            if (roll < 0) return spec;
        }
        return null;
    }

    public static List<LaserPatternSpec> targetSpawned(boolean phaseTwo, float healthRatio) {
        return TARGET;
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.village.poi.PoiManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.village.poi;

import java.util.stream.Stream;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Points of interest of a level; the stand-in's world places none, so every search comes back empty. */
public class PoiManager {
    public <T> Stream<BlockPos> m_27138_(Predicate<Holder<T>> type, Predicate<BlockPos> position, BlockPos center, int radius, Occupancy occupancy) {
        return Stream.empty();
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY;
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.DirectionProperty), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) { super(name, Direction.class, values); }

    public static DirectionProperty m_156003_(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }
}

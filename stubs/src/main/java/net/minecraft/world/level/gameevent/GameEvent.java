// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.gameevent.GameEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    public static final GameEvent f_157781_ = new GameEvent("block_change");
    public static final GameEvent f_157794_ = new GameEvent("block_place");
    public static final GameEvent f_157797_ = new GameEvent("block_destroy");
    public static final GameEvent f_157806_ = new GameEvent("eat");
    public static final GameEvent f_157810_ = new GameEvent("entity_place");
    public static final GameEvent f_238175_ = new GameEvent("teleport");

    private final String name;

    /**
     * Holds only a name; Minecraft's game event also carries a notification radius.
     */
    public GameEvent(String name) { this.name = name; }

    public String m_157821_() { return name; }
    @Override public String toString() { return "GameEvent{" + name + "}"; }

    public record Context(Entity f_223711_, BlockState f_223712_) {
        public static Context m_223717_(Entity entity) { return new Context(entity, null); }
        public static Context m_223719_(Entity entity, BlockState state) { return new Context(entity, state); }
    }
}

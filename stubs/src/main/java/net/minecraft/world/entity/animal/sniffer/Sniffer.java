// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.sniffer.Sniffer), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.animal.Animal;

public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Sniffer> type, Level level) {
        super(type, level);
    }

    private State state = State.IDLING;

    public Sniffer m_272034_(State state) {
        this.state = state;
        return this;
    }

    public enum State {
        IDLING, FEELING_HAPPY, SCENTING, SNIFFING, SEARCHING, DIGGING, RISING;
    }
}

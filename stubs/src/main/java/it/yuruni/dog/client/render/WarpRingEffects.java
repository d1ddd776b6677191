// Stand-in of another mod (it.yuruni.dog.client.render.WarpRingEffects), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.client.render;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;

/** The warp rings drawn around a player. */
public class WarpRingEffects {
    private static final List<Ring> RINGS = new ArrayList<>();

    public record Ring(int entityId, boolean burst, long start) {
    }

    public static void addBurst(Entity entity) {
        RINGS.add(new Ring(entity.m_19879_(), true, entity.m_9236_().m_46467_()));
    }

    public static void addTrailRing(Entity entity) {
        RINGS.add(new Ring(entity.m_19879_(), false, entity.m_9236_().m_46467_()));
    }

    public static List<Ring> rings() {
        return RINGS;
    }
}

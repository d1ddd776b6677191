// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.EntitySelector), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public class EntitySelector {
    public static final Predicate<Entity> f_20403_ = e -> e.m_6084_() && e instanceof LivingEntity;
    public static final Predicate<Entity> f_20406_ = e -> !(e instanceof Player p) || !p.m_5833_() && !p.m_7500_();

    /**
     * Ignores team collision rules, which the game's version honours.
     */
    public static Predicate<Entity> m_20421_(Entity entity) {
        return e -> e != entity && e.m_6094_() && !e.m_5833_() && !entity.m_20365_(e);
    }
}

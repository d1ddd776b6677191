// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.alchemy.Potion), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this(null, effects);
    }

    /**
     * The name is ignored, where Minecraft keeps it for the translated name.
     */
    public Potion(String name, MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    public List<MobEffectInstance> m_43488_() {
        return effects;
    }
}

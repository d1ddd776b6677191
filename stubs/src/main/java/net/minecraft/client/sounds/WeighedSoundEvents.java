// Stand-in of Minecraft 1.20.1 (net.minecraft.client.sounds.WeighedSoundEvents), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final int weight;

    public WeighedSoundEvents(ResourceLocation location, int weight) {
        this.location = location;
        this.weight = weight;
    }

    public int m_7789_() {
        // Fixed at construction; Minecraft sums its sounds' weights.
        return weight;
    }

    public ResourceLocation hostLocation() { // host
        return location;
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.ItemParticleOption), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) { this.type = type; this.stack = stack; }

    public ItemStack m_123718_() { return stack; }
    @Override public ParticleType<ItemParticleOption> m_6012_() { return type; }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.core.particles.BlockParticleOption), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    public BlockState m_123642_() { return state; }
    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.InfestedBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;

public class InfestedBlock extends Block {
    private static final Map<Block, Block> BY_HOST = new IdentityHashMap<>();
    private final Block host;

    public InfestedBlock(Block host, Properties properties) {
        super(properties);
        this.host = host;
        BY_HOST.put(host, this);
    }

    /**
     * Here this returns the host's default state and drops the infested state's properties; the
     * game copies them across.
     */
    public BlockState m_153432_(BlockState infested) { return host.m_49966_(); }
    public static boolean m_54195_(BlockState state) { return BY_HOST.containsKey(state.m_60734_()); }
    public static BlockState m_153430_(BlockState host) { return BY_HOST.get(host.m_60734_()).m_49966_(); }
}

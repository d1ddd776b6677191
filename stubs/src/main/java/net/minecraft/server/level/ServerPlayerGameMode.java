// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.ServerPlayerGameMode), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public GameType m_9290_() { return gameType; }
    public boolean m_143473_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        var a = f_9245_.m_150110_();
        a.f_35937_ = type.m_46407_();
        a.f_35936_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.f_35934_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        if (!a.f_35936_) a.f_35935_ = false;
        return true;
    }

    /** The player breaks the block at pos: BlockEvent.BreakEvent first, which can cancel it. */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = f_9245_.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || gameType == GameType.SPECTATOR) return false;
        // Only the cancel result is used; the experience the event carries is never dropped here,
        // unlike Forge's block breaking.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
        return level.m_46953_(pos, !gameType.m_46407_(), f_9245_);
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Use of the held item: done by the server player, as the use-item packet makes it. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        ServerPlayer server = ((LocalPlayer) player).hostServerPlayer();
        ItemStack stack = server.m_21120_(hand);
        if (stack.m_41619_() || server.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(server.m_9236_(), server, hand);
        if (result.m_19095_() != stack) server.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** Letting go of the use key: the server player releases the item in use. */
    public void m_105277_(Player player) {
        ((LocalPlayer) player).hostServerPlayer().m_21253_();
        player.m_21253_();
    }
}

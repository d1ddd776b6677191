// Stand-in of Minecraft 1.20.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Use of the held item: the client predicts it, then the server player does it as the use-item packet makes it. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        InteractionResult result = use(player, hand);
        // The server player uses the item at once and its result is dropped, unlike Minecraft,
        // which sends a use-item packet for the server to handle.
        use(((LocalPlayer) player).hostServerPlayer(), hand);
        return result;
    }

    private static InteractionResult use(Player player, InteractionHand hand) {
        if (player.m_5833_()) return InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** Letting go of the use key: the item in use is released on both sides. */
    public void m_105277_(Player player) {
        ((LocalPlayer) player).hostServerPlayer().m_21253_();
        player.m_21253_();
    }
}

/*
 * Exercises the decree item through the shared TestHost. A main-hand use summons one ErlangEntity
 * that targets the user, and it spends the decree. Peaceful difficulty, or an Erlang already
 * within range, refuses the use, gives the reason on the action bar and keeps the stack. Every
 * count of Erlangs goes through the erlangs helper, so all range checks use the same 96-block
 * area.
 */
package com.elneren.wukong.item;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 7: the Jade Emperor's decree summons Erlang, but not in peace nor while an Erlang is near. */
class JadeEmperorDecreeItemTest {

    /**
     * Asks the player's level for the ErlangEntity instances in the area taken from the player's
     * m_20191_ and grown by 96.0. Both tests count Erlangs only this way, so summoning and refusal
     * are judged over the same space.
     */
    private static List<ErlangEntity> erlangs(ServerPlayer player) {
        return player.m_9236_().m_45976_(ErlangEntity.class, player.m_20191_().m_82400_(96.0));
    }

    @Test
    void summonsErlang() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ItemStack decree = TestHost.hold(player, ModItems.JADE_EMPEROR_DECREE.get());
        host.useItem(player, InteractionHand.MAIN_HAND);

        List<ErlangEntity> erlang = erlangs(player);
        assertEquals(1, erlang.size());
        assertSame(player, erlang.get(0).m_5448_(), "he turns on the one who called him");
        assertTrue(decree.m_41619_(), "the decree is used up");
        // The descent key is read from the last host message rather than from the action bar.
        assertEquals("message.wukong.decree.descends", TestHost.key(player.hostMessages.get(player.hostMessages.size() - 1)));
    }

    @Test
    void refusedInPeaceOrWithErlangNear() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ItemStack decree = TestHost.hold(player, ModItems.JADE_EMPEROR_DECREE.get());
        // The stack holds two decrees so spending can be traced. The peaceful refusal keeps 2, the
        // summon spends one and leaves 1, and the second refusal keeps that 1, which is the count
        // the last assertion expects.
        decree.m_41764_(2);

        // Difficulty is put back to NORMAL in finally, so a failing use cannot leave the shared
        // server peaceful for later tests.
        host.server().m_7835_(Difficulty.PEACEFUL, true);
        try {
            host.useItem(player, InteractionHand.MAIN_HAND);
        } finally {
            host.server().m_7835_(Difficulty.NORMAL, true);
        }
        assertEquals("message.wukong.decree.peaceful", actionBar(player));
        assertEquals(0, erlangs(player).size());

        host.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(1, erlangs(player).size());
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("message.wukong.decree.already_here", actionBar(player));
        assertEquals(1, erlangs(player).size());
        assertEquals(1, decree.m_41613_(), "a refused decree is kept");
    }
}

/*
 * Checks the peach-driven learning of the Great Sage's powers on both the server and the client
 * player. Each eaten peach teaches the next power in a fixed order, and eating stops with a
 * message once all are known. Learned powers follow the player through a respawn, which sends a
 * SagePowersSync. A config switch makes every power known from the start.
 */
package com.elneren.wukong.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 3: each Peach of Immortality eaten teaches the next of the Great Sage's powers, and the client learns it too. */
class SagePowersTest {

    @Test
    void eatingAPeachTeachesTheNextPower() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ItemStack peach = TestHost.hold(player, ModItems.IMMORTAL_PEACH.get());
        // The client player lacks the first power before eating, so the later client check shows
        // that the power was synced.
        assertFalse(SagePowers.has(host.minecraft().f_91074_, SagePowers.Power.IMMOBILIZE));

        host.useItem(player, InteractionHand.MAIN_HAND);
        // Forty ticks let the eating finish before anything is checked.
        host.ticks(40);

        assertTrue(peach.m_41619_(), "the peach is eaten");
        assertTrue(SagePowers.has(player, SagePowers.Power.IMMOBILIZE));
        assertFalse(SagePowers.has(player, SagePowers.Power.ROCK_SOLID));
        assertTrue(SagePowers.has(host.minecraft().f_91074_, SagePowers.Power.IMMOBILIZE), "synced to the client");
    }

    @Test
    void powersComeInOrderAndOutliveDeath() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        // eatPeach returns the power it teaches, in order: IMMOBILIZE, then ROCK_SOLID. After
        // that, next reports HAIR_CLONES.
        assertEquals(SagePowers.Power.IMMOBILIZE, SagePowers.eatPeach(player));
        assertEquals(SagePowers.Power.ROCK_SOLID, SagePowers.eatPeach(player));
        assertEquals(SagePowers.Power.HAIR_CLONES, SagePowers.next(player));

        SagePowers.setAll(player, true);
        // With everything already known, eatPeach returns null and the action bar says so.
        assertNull(SagePowers.eatPeach(player));
        assertEquals("message.wukong.peach.all", TestHost.actionBar(player));

        // The learned powers live in PlayerPersisted: the respawned player keeps them and is told again.
        int sent = host.packets().size();
        ServerPlayer respawned = host.server().m_6846_().m_11236_(player, false);
        assertEquals(SagePowers.ALL, SagePowers.learned(respawned));
        assertTrue(host.packets().subList(sent, host.packets().size()).stream()
                .anyMatch(s -> s.player() == respawned && s.message() instanceof WukongNetwork.SagePowersSync sync
                        && sync.learned() == SagePowers.ALL));

        // Without the need for peaches every power is known from the start.
        WukongConfig.POWERS_NEED_PEACHES.set(false);
        try {
            assertEquals(SagePowers.ALL, SagePowers.learned(TestHost.player()));
        } finally {
            WukongConfig.POWERS_NEED_PEACHES.set(true);
        }
    }
}

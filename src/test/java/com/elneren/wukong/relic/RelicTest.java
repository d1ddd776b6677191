/*
 * Follows a relic from a boss drop to an acting perk: the Black Bear Guai is killed, its Craving
 * Eyes drop is used from the hand, V opens RelicScreen, and perk row 0 is clicked by reading the
 * screen's private layout fields through reflection. A second test checks the RelicData rules:
 * absorbing only once, rejected choices, the health perk added and taken away, and perks kept
 * through death and respawn. punch measures damage with a 12-tick pause before each hit, so that
 * every swing is at the same strength.
 */
package com.elneren.wukong.relic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.blackbear.BlackBearGuaiEntity;
import com.elneren.wukong.boss.blackbear.BlackBearRegistry;
import com.elneren.wukong.client.relic.RelicScreen;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 10: a chapter boss drops its relic, the player absorbs it, chooses a perk on the relic screen (V), and the perk acts. */
class RelicTest {

    /** Clicks perk row {@code row} of the open relic screen, where the last frame laid it out. */
    private static void clickPerk(Host host, RelicScreen screen, int row) throws ReflectiveOperationException {
        // Renders one frame first, so that the layout fields read below hold this frame's
        // positions.
        host.render(0.0F);
        int top = ((int[]) field("perkTop").get(screen))[row];
        int panelTop = field("panelTop").getInt(screen);
        float scale = field("panelScale").getFloat(screen);
        int right = field("panelRight").getInt(screen);
        // x is 2 pixels inside the panel's right edge; y scales the row's top plus 4 around
        // panelTop. For example, with panelTop 40, top 60 and scale 0.5, y = 40 + 24 * 0.5 = 52.
        host.minecraft().hostMouseMove(right - 2, panelTop + (top + 4 - panelTop) * scale);
        // A press followed by a release makes one left click.
        host.mouseButton(0, true);
        host.mouseButton(0, false);
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField reaches private fields, and setAccessible lets the tests read them.
        Field f = RelicScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Health a zombie loses to one punch, after a pause long enough to swing at full strength. */
    private static float punch(Host host, ServerPlayer player, double dz) {
        // Each call spawns a new zombie at distance dz, so every punch lands on a target at full
        // health.
        Zombie zombie = TestHost.spawn(EntityType.f_20501_, player, 0, dz);
        host.ticks(12);
        float before = zombie.m_21223_();
        host.attack(player, zombie);
        return before - zombie.m_21223_();
    }

    @Test
    void bossDropsRelicAbsorbedAndPerkChosenOnScreen() throws ReflectiveOperationException {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        BlackBearGuaiEntity bear = TestHost.spawn(BlackBearRegistry.BOSS.get(), player, 0, 4);
        host.tick();
        // Health is set to 1, so a single 50-point hit with a damage source built from the player
        // kills the bear.
        bear.m_21153_(1.0F);
        bear.m_6469_(player.m_269291_().m_269075_(player), 50.0F);
        assertTrue(bear.m_21224_());
        // Searches the level's entities for an ItemEntity whose stack is the Craving Eyes item.
        ItemEntity drop = player.m_284548_().hostEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(Relic.CRAVING_EYES.item()))
                .map(e -> (ItemEntity) e).findFirst().orElse(null);
        assertNotNull(drop, "the Black Bear Guai drops Craving Eyes");

        // A copy of the dropped stack goes into the main hand, and the drop itself is removed
        // before the item is used.
        player.m_21008_(InteractionHand.MAIN_HAND, drop.m_32055_().m_41777_());
        drop.m_146870_();
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(RelicData.has(player, Relic.CRAVING_EYES));
        // Using the relic consumes the stack in hand.
        assertTrue(player.m_21205_().m_41619_(), "the relic is used up");

        host.ticks(2);
        // Absorbing opened the relic screen, so it is closed here before V is pressed to open it
        // again.
        host.minecraft().m_91152_(null);
        host.tapKey(GLFW.GLFW_KEY_V);
        RelicScreen screen = assertInstanceOf(RelicScreen.class, host.minecraft().f_91080_);
        clickPerk(host, screen, 0);
        host.tick();
        // The click must have chosen row 0 by the next tick.
        assertEquals(0, RelicData.perk(player, Relic.CRAVING_EYES));
        host.minecraft().m_91152_(null);

        // Craving Eyes, perk 0: every fourth direct hit in a row lands half again as hard.
        float first = punch(host, player, 2);
        punch(host, player, 3);
        float third = punch(host, player, 4);
        float fourth = punch(host, player, 5);
        assertEquals(first, third, 1e-4F);
        assertEquals(third * 1.5F, fourth, 1e-4F);
    }

    @Test
    void absorbingAndChoosingFollowTheRules() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();

        // A relic is absorbed once; a second copy stays in hand.
        TestHost.hold(player, Relic.GRIEVED_BODY.item());
        host.useItem(player, InteractionHand.MAIN_HAND);
        ItemStack again = TestHost.hold(player, Relic.GRIEVED_BODY.item());
        host.useItem(player, InteractionHand.MAIN_HAND);
        // The second copy is still in hand, with a count of 1.
        assertEquals(1, again.m_41613_());
        assertEquals("message.wukong.relic.already", TestHost.actionBar(player));

        // No perk for a relic not carried, out of range, or for the Mind before Erlang falls.
        assertFalse(RelicData.choose(player, Relic.HUBRIS_NOSE, 0));
        // Perk indices 3 and -1 are both refused for Grieved Body.
        assertFalse(RelicData.choose(player, Relic.GRIEVED_BODY, 3));
        assertFalse(RelicData.choose(player, Relic.GRIEVED_BODY, -1));
        // Even after setAll(player, true, -1), FREED_MIND's perk stays at -1, because its choice
        // is refused.
        RelicData.setAll(player, true, -1);
        assertFalse(RelicData.choose(player, Relic.FREED_MIND, 0));
        assertEquals(-1, RelicData.perk(player, Relic.FREED_MIND));

        // Grieved Body, perk 1: ten more health while chosen, taken back (health clamped) when another is chosen.
        double base = player.m_21051_(Attributes.f_22276_).m_22135_();
        assertTrue(RelicData.choose(player, Relic.GRIEVED_BODY, 1));
        assertEquals(base + RelicData.VITALITY_HEALTH, player.m_21233_(), 1e-6);
        // Health is filled to the raised maximum, so switching perks shows whether current health
        // is brought down too.
        player.m_21153_(player.m_21233_());
        assertTrue(RelicData.choose(player, Relic.GRIEVED_BODY, 0));
        assertEquals(base, player.m_21233_(), 1e-6);
        // Both the maximum and current health fall back to base, so the health above the new
        // maximum was clamped.
        assertEquals(base, player.m_21223_(), 1e-6);

        // Perks survive death: the respawned player carries them, the health bonus back on and filled.
        assertTrue(RelicData.choose(player, Relic.GRIEVED_BODY, 1));
        // 1000 damage kills the player, and m_11236_ returns the respawned player as back.
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        ServerPlayer back = host.server().m_6846_().m_11236_(player, false);
        host.leave(back);
        assertEquals(1, RelicData.perk(back, Relic.GRIEVED_BODY));
        // Current health equals base plus VITALITY_HEALTH, so the bonus came back after respawn
        // and the bar was filled.
        assertEquals(base + RelicData.VITALITY_HEALTH, back.m_21223_(), 1e-6);
    }
}

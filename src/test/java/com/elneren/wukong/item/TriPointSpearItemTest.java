/*
 * Tests the spear's two uses on separate fresh players. A plain use lunges through a foe within
 * the use call itself and starts the item cooldown. A sneak-use sends the shooting swords, and
 * once they are gone a repeat cast is refused until the cooldown passes.
 */
package com.elneren.wukong.item;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.entity.ShootingSwordsEntity;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 6: the Tri-Point spear's lunge and Shooting Swords. */
class TriPointSpearItemTest {

    @Test
    void lungeAndShootingSwords() {
        Host host = TestHost.host();
        Item spear = ModItems.TRI_POINT_SPEAR.get();

        // Use lunges forward through the foe ahead.
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, spear);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 5);
        // The lunge takes effect within the use itself. No tick passes before the damage, the
        // forward speed above 1.0 on z and the cooldown are checked.
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(foe.m_21223_() < foe.m_21233_());
        assertTrue(player.m_20184_().f_82481_ > 1.0, "the lunge carries the player forward");
        assertTrue(player.m_36335_().m_41519_(spear));

        // Sneak-use (sneak key held, right click) fires the shooting swords; once they are spent the next cast waits for the cooldown.
        player = TestHost.player();
        TestHost.hold(player, spear);
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        host.tick();
        host.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        host.tick();
        host.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        assertEquals("message.wukong.swords.go", actionBar(player));
        // of(player) returns the swords the player has out. Removing them and ticking once leaves
        // them spent, so the next use, made while shift is still held, is a sneak-use that meets
        // the cooldown.
        ShootingSwordsEntity swords = ShootingSwordsEntity.of(player);
        assertNotNull(swords);
        swords.m_146870_();
        host.tick();
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("message.wukong.swords.cooldown", actionBar(player));
        // Shift is released so the held key does not carry into other tests.
        host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
    }
}

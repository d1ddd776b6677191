/*
 * Checks each Great Sage power key from end to end: the key is tapped on the client, its packet
 * reaches the server a tick later, and the cast's effect and cooldown time are read back on the
 * server. bareHanded and sage build fresh players who know every power, without and with the
 * staff, and press does the tap and the tick each check needs. Further tests cover refusals, the
 * pillar ride's landing, and the bind on a mob and on a player's movement keys.
 */
package com.elneren.wukong.item;

import static com.elneren.wukong.TestHost.actionBar;
import static com.elneren.wukong.TestHost.persisted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.entity.RuyiPillarEntity;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.spell.SpellConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 2: the Great Sage's power keys R, Y, U, I, O cast their powers on the server. */
class GreatSagePowersTest {

    /** A fresh player with empty hands who knows every power, the client told so. */
    private static ServerPlayer bareHanded() {
        ServerPlayer player = TestHost.player();
        SagePowers.setAll(player, true);
        // Two ticks give the client time to learn of the powers before any key is pressed.
        TestHost.host().ticks(2);
        return player;
    }

    /** The same, holding the staff. */
    private static ServerPlayer sage() {
        ServerPlayer player = bareHanded();
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        return player;
    }

    /** The key pressed on the client; its packet reaches the server on the next tick. */
    private static void press(int key) {
        Host host = TestHost.host();
        host.tapKey(key);
        host.tick();
    }

    @Test
    void keysCastThePowers() {
        Host host = TestHost.host();

        ServerPlayer player = sage();
        press(GLFW.GLFW_KEY_R);
        assertTrue(host.packets().stream().anyMatch(s -> s.message() instanceof WukongNetwork.HairClonesPressed
                && s.direction() == NetworkDirection.PLAY_TO_SERVER));
        // Key R must send the clones packet to the server and leave six clones.
        assertEquals(6, HairClones.clonesOf(player).size());
        long now = player.m_9236_().m_46467_();
        // Each cast stores a ready-at game time later than now; every power below has its cooldown
        // checked this way.
        assertTrue(persisted(player, HairClones.READY_AT) > now);

        player = sage();
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        press(GLFW.GLFW_KEY_Y);
        assertTrue(Immobilize.isBound(foe));
        assertTrue(persisted(player, Immobilize.READY_AT) > player.m_9236_().m_46467_());

        player = sage();
        press(GLFW.GLFW_KEY_U);
        // U must put the player on a busy pillar.
        assertTrue(RuyiPillarEntity.isBusy(player));
        assertTrue(player.m_20202_() instanceof RuyiPillarEntity);
        assertTrue(persisted(player, ThunderPillar.READY_AT) > player.m_9236_().m_46467_());

        player = sage();
        foe = TestHost.spawn(EntityType.f_20501_, player, 0, 7);
        press(GLFW.GLFW_KEY_I);
        assertEquals("message.wukong.ring.go", actionBar(player));
        // Twenty ticks give the ring time to reach the foe placed 7 out.
        host.ticks(20);
        assertTrue(foe.m_21223_() < foe.m_21233_() && foe.m_6060_(), "the ring burns a foe on its line");
        assertTrue(persisted(player, RingOfFire.READY_AT) > player.m_9236_().m_46467_());

        player = sage();
        foe = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
        press(GLFW.GLFW_KEY_O);
        assertNotNull(RockSolidEntity.of(player));
        // Health is read just before the zombie's attack, so any loss would show.
        float health = player.m_21223_();
        foe.m_7327_(player);
        assertEquals(health, player.m_21223_(), "the shell takes the blow");
        assertTrue(foe.m_21223_() < foe.m_21233_(), "and strikes back");
        assertTrue(persisted(player, RockSolid.READY_AT) > player.m_9236_().m_46467_());
    }

    @Test
    void powersRefuseWhenTheyMay() {
        Host host = TestHost.host();

        // Not learned: the client says so and sends nothing.
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        // Packets are counted before the press, so only those sent after it are searched for an
        // immobilize message.
        int sent = host.packets().size();
        press(GLFW.GLFW_KEY_Y);
        assertEquals("message.wukong.peach.not_learned", TestHost.key(host.minecraft().f_91065_.hostOverlayMessage()));
        assertFalse(host.packets().subList(sent, host.packets().size()).stream()
                .anyMatch(s -> s.message() instanceof WukongNetwork.ImmobilizePressed));

        // Cooling down: the second cast binds nothing and says how long is left.
        player = sage();
        Zombie first = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        press(GLFW.GLFW_KEY_Y);
        assertTrue(Immobilize.isBound(first));
        // The first foe is removed so the second cast has a fresh target, leaving the cooldown as
        // the only reason for the miss.
        first.m_146870_();
        Zombie second = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        press(GLFW.GLFW_KEY_Y);
        assertFalse(Immobilize.isBound(second));
        assertEquals("message.wukong.immobilize.cooldown", actionBar(player));

        // Without the staff in hand the clones don't come.
        player = bareHanded();
        press(GLFW.GLFW_KEY_R);
        assertTrue(HairClones.clonesOf(player).isEmpty());
        // A ready-at of zero shows the refused cast started no cooldown.
        assertEquals(0, persisted(player, HairClones.READY_AT));

        // With the old direct keys off, the spell must be set in a slot.
        SpellConfig.LEGACY_KEYS.set(false);
        try {
            player = sage();
            press(GLFW.GLFW_KEY_O);
            assertEquals("message.wukong.spells.use_slot", actionBar(player));
            assertEquals(null, RockSolidEntity.of(player));
        } finally {
            SpellConfig.LEGACY_KEYS.set(true);
        }
    }

    @Test
    void thePillarRideEndsOnFootUnhurt() {
        Host host = TestHost.host();

        // The pillar lifts the rider some 14 blocks, strikes, dives and sets him down: no fall damage on the way.
        ServerPlayer player = sage();
        press(GLFW.GLFW_KEY_U);
        assertTrue(player.m_20202_() instanceof RuyiPillarEntity);
        // Up to 200 ticks for the ride to lift, strike, dive and end.
        for (int t = 0; t < 200 && RuyiPillarEntity.isBusy(player); t++) host.tick();
        assertFalse(RuyiPillarEntity.isBusy(player));
        assertFalse(player.m_20159_());
        // Health equal to max health shows that no fall damage was taken.
        assertEquals(player.m_21233_(), player.m_21223_());
        assertTrue(persisted(player, ThunderPillar.READY_AT) > player.m_9236_().m_46467_());

        // And the next power still answers.
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        press(GLFW.GLFW_KEY_Y);
        assertTrue(Immobilize.isBound(foe));
    }

    @Test
    void theBindHoldsThenWearsOff() {
        Host host = TestHost.host();

        // A bound foe stands still whatever pushes it, until the bind runs out.
        ServerPlayer player = sage();
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        press(GLFW.GLFW_KEY_Y);
        Vec3 at = foe.m_20182_();
        // A push along x is set and a tick run; the position must still equal the one read before.
        foe.m_20256_(new Vec3(1.0, 0.0, 0.0));
        host.tick();
        assertEquals(at, foe.m_20182_());
        // Waiting the configured bind duration in ticks is enough for the bind to run out.
        host.ticks(WukongConfig.ticks(WukongConfig.IMMOBILIZE_DURATION));
        assertFalse(Immobilize.isBound(foe));

        // A bound player's client takes no movement from the keys.
        ServerPlayer victim = TestHost.player();
        // A second joined player, placed 4 back on z, casts so that the bind falls on the victim.
        ServerPlayer caster = host.join("caster");
        try {
            caster.m_7678_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_() - 4.0, 0.0F, 0.0F);
            TestHost.hold(caster, ModItems.RUYI_JINGU_BANG.get());
            host.pressKey(GLFW.GLFW_KEY_W);
            host.tick();
            // With W held, the client's forward input reads 1.0; once the victim is bound and a
            // tick passes, it reads 0.0.
            assertEquals(1.0F, host.minecraft().f_91074_.f_108618_.f_108567_);
            Immobilize.activate(caster);
            assertTrue(Immobilize.isBound(victim));
            host.tick();
            assertEquals(0.0F, host.minecraft().f_91074_.f_108618_.f_108567_);
        } finally {
            // W is released and the caster leaves in finally, so neither lingers on the shared
            // host.
            host.releaseKey(GLFW.GLFW_KEY_W);
            host.leave(caster);
        }
    }
}

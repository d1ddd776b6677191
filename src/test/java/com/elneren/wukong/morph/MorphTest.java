/*
 * Tests the 72 transformations through both the client and the server. Keys and screen messages
 * travel as WukongNetwork packets, which reach the server on the next tick. Morph.choose and
 * Morph.become change the player's form, body size and health. MorphPowers uses each power slot
 * with its own ready time, and keys are paged when a form has more than KEYS powers. Choosing is
 * refused while the player is transformed by a spell, bound, without the staff when the config
 * needs it, or without room. learned and press build every test on a fresh, taught player, so
 * state does not pass between cases.
 */
package com.elneren.wukong.morph;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.client.morph.MorphClient;
import com.elneren.wukong.client.morph.MorphScreen;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.GameForm;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkDirection;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 14: the 72 transformations — choose a creature, become it, its powers and strikes, its nature, turn back. */
class MorphTest {

    /** A fresh player who has learned the 72 transformations, the client told so. */
    private static ServerPlayer learned() {
        // The two ticks give the sync of the learned powers time to reach the client before the
        // caller checks it.
        ServerPlayer player = TestHost.player();
        SagePowers.setAll(player, true);
        TestHost.host().ticks(2);
        return player;
    }

    /** The key pressed on the client; what it sends reaches the server on the next tick. */
    private static void press(int key) {
        Host host = TestHost.host();
        host.tapKey(key);
        host.tick();
    }

    private static boolean played(Level level, Object sound) {
        // Scans the level's recorded host calls for a sound call whose first argument is the very
        // object given, compared by identity.
        return level.hostCalls.stream().anyMatch(c -> c.kind().equals("sound") && c.args()[0] == sound);
    }

    @Test
    void chooseACowMilkItStrikeAsItAndTurnBack() {
        Host host = TestHost.host();
        ServerPlayer player = learned();

        // M opens the choice screen on the client.
        host.tapKey(GLFW.GLFW_KEY_M);
        assertInstanceOf(MorphScreen.class, host.minecraft().f_91080_);
        // What the screen sends when the cow's cell is clicked; the screen closes itself then.
        WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.MorphChoose("minecraft:cow"));
        // Escape closes the screen, and the tick then carries the choice to the server.
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertNull(host.minecraft().f_91080_);
        assertEquals(EntityType.f_20557_, Morph.formOf(player));
        assertEquals("message.wukong.morph.become", actionBar(player));
        assertEquals(EntityType.f_20557_, Morph.SEEN_FORMS.get(player.m_20148_()), "the client is told");
        // The player's width must equal the cow's dimension width, and max health the cow form's
        // maxHealth.
        assertEquals(EntityType.f_20557_.m_20680_().f_20377_, player.m_20205_(), 1.0E-4, "the cow's body");
        assertEquals(MorphForm.of(EntityType.f_20557_, player.m_9236_()).maxHealth(), player.m_21233_(), 1.0E-4);

        // K: the cow's first power fills the bucket in hand.
        TestHost.hold(player, Items.f_42446_);
        long now = player.m_9236_().m_46467_();
        // K is the first power key, slot 0. The empty bucket becomes f_42455_, a cow sound plays,
        // slot 0's ready time moves past now and the client is told.
        press(GLFW.GLFW_KEY_K);
        assertEquals(Items.f_42455_, player.m_21205_().m_41720_());
        assertTrue(played(player.m_9236_(), SoundEvents.f_11833_), "it sounds like a cow");
        assertTrue(MorphPowers.readyAt(player, 0) > now);
        assertTrue(host.packets().stream().anyMatch(s -> s.message() instanceof WukongNetwork.MorphPowerUsed
                && s.direction() == NetworkDirection.PLAY_TO_CLIENT));

        // A bare hand strikes as the creature does.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
        // The zombie 1.5 away is struck with an empty hand. The damage and a MorphStrike packet
        // show that the creature's attack was used.
        host.attack(player, foe);
        assertTrue(foe.m_21223_() < foe.m_21233_());
        assertTrue(host.packets().stream().anyMatch(s -> s.message() instanceof WukongNetwork.MorphStrike));

        // The screen's back button sends the empty choice.
        WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.MorphChoose(""));
        // After two ticks the empty choice has taken effect: max health is back to 20, width to
        // 0.6 and the client's seen form is cleared.
        host.ticks(2);
        assertNull(Morph.formOf(player));
        assertEquals("message.wukong.morph.back", actionBar(player));
        assertEquals(20.0F, player.m_21233_(), 1.0E-4);
        assertEquals(0.6F, player.m_20205_(), 1.0E-4);
        assertNull(Morph.SEEN_FORMS.get(player.m_20148_()));
    }

    @Test
    void thePageKeyReachesThePowersPastTheFourth() {
        Host host = TestHost.host();
        ServerPlayer player = learned();
        EntityType<?> erlang = ModEntities.ERLANG.get();
        assertTrue(Morph.become(player, erlang));
        // Erlang has more powers than MorphPowers.KEYS, the number of powers one page of keys
        // reaches.
        host.ticks(2);
        assertTrue(MorphClient.powerCount(host.minecraft().f_91074_) > MorphPowers.KEYS);

        // Semicolon turns to page 1. K, the first key, then asks for slot 1 × KEYS + 0, which is
        // KEYS itself.
        press(GLFW.GLFW_KEY_SEMICOLON);
        assertEquals(1, MorphClient.page(host.minecraft().f_91074_));
        int sent = host.packets().size();
        press(GLFW.GLFW_KEY_K);
        assertTrue(host.packets().subList(sent, host.packets().size()).stream()
                .anyMatch(s -> s.message() instanceof WukongNetwork.MorphPowerPressed p && p.slot() == MorphPowers.KEYS));
    }

    @Test
    void choosingIsRefusedWhileSealedOrWithoutRoom() {
        Host host = TestHost.host();

        ServerPlayer player = TestHost.player();
        // Without learned powers, M opens nothing.
        press(GLFW.GLFW_KEY_M);
        assertNull(host.minecraft().f_91080_, "not learned: no screen");

        player = learned();
        // While a RED_TIDES transform is worn, the morph is refused with the spells' transformed
        // message.
        assertTrue(FormLogic.transform(player, GameForm.RED_TIDES));
        Morph.choose(player, "minecraft:cow");
        assertNull(Morph.formOf(player));
        assertEquals("message.wukong.spells.transformed", actionBar(player));

        player = learned();
        // The IMMOBILIZED effect for 100 ticks binds the player, and a bound player's choice is
        // refused.
        player.m_7292_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), 100));
        assertTrue(Immobilize.isBound(player));
        Morph.choose(player, "minecraft:cow");
        assertNull(Morph.formOf(player), "bound in place");

        // The staff rule is set back to false in finally so it does not leak into other tests.
        // While it is on, the choice fails until the Ruyi staff is held.
        WukongConfig.MORPH_NEEDS_STAFF.set(true);
        try {
            player = learned();
            Morph.choose(player, "minecraft:cow");
            assertNull(Morph.formOf(player));
            assertEquals("message.wukong.morph.need_staff", actionBar(player));
            TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
            Morph.choose(player, "minecraft:cow");
            assertEquals(EntityType.f_20557_, Morph.formOf(player));
        } finally {
            WukongConfig.MORPH_NEEDS_STAFF.set(false);
        }

        // Too tall for the room: refused, nothing changed.
        player = learned();
        // A stone block two above the player's position leaves too little height for a wither
        // skeleton.
        player.m_9236_().m_46597_(player.m_20183_().m_6630_(2), Blocks.f_50069_.m_49966_());
        Morph.choose(player, "minecraft:wither_skeleton");
        assertNull(Morph.formOf(player));
        assertEquals("message.wukong.morph.no_room", actionBar(player));
        assertEquals(20.0F, player.m_21233_(), 1.0E-4);
    }

    @Test
    void powersCoolDownAndSayWhatTheFormHas() {
        Host host = TestHost.host();
        ServerPlayer player = learned();
        assertTrue(Morph.become(player, EntityType.f_20557_));
        TestHost.hold(player, Items.f_42446_);
        MorphPowers.use(player, 0);
        // The bucket is held again because the first use turned it to milk. The second use is
        // refused by slot 0's cooldown, so this bucket stays empty.
        TestHost.hold(player, Items.f_42446_);
        MorphPowers.use(player, 0);
        assertEquals("message.wukong.morph.power_cooldown", actionBar(player));
        assertEquals(Items.f_42446_, player.m_21205_().m_41720_(), "no milk while cooling down");
        // A cow has a single power, so slot 1 is refused with only_one.
        MorphPowers.use(player, 1);
        assertEquals("message.wukong.morph.only_one", actionBar(player));

        // Choosing the form already worn changes nothing (the cooldown stays).
        long ready = MorphPowers.readyAt(player, 0);
        Morph.choose(player, "minecraft:cow");
        assertEquals(ready, MorphPowers.readyAt(player, 0));

        // A creature of the game without powers says so.
        assertTrue(Morph.become(player, EntityType.f_20492_));
        MorphPowers.use(player, 0);
        assertEquals("message.wukong.morph.no_power", actionBar(player));
        host.tick();
    }

    @Test
    void healthIsSharedBetweenBodies() {
        ServerPlayer player = learned();
        // Health carries over as a share. Ten of a fresh player's 20 is half, so the cow form gets
        // half of its own maximum.
        player.m_21153_(10.0F);
        assertTrue(Morph.become(player, EntityType.f_20557_));
        assertEquals(player.m_21233_() / 2, player.m_21223_(), 1.0E-3);
        // A share of 0.01 would leave far less than 1, yet turning back sets health to 1.0.
        player.m_21153_(0.01F);
        assertTrue(Morph.become(player, null));
        assertEquals(1.0F, player.m_21223_(), 1.0E-3, "turning never kills");
    }

    @Test
    void aZombieFormBurnsInTheSunUnlessItsHelmetTakesTheWear() {
        Host host = TestHost.host();
        // The time is set before the players are made, so both zombie forms stand in daylight.
        host.overworld().hostSetTime(host.overworld().m_46467_(), 6000L); // noon
        ServerPlayer player = learned();
        assertTrue(Morph.become(player, EntityType.f_20501_));
        // Up to 400 ticks are allowed for the fire to start.
        for (int i = 0; i < 400 && !player.m_6060_(); i++) host.tick();
        assertTrue(player.m_6060_(), "burning in daylight");

        player = learned();
        ItemStack helmet = new ItemStack(Items.f_42464_);
        player.m_8061_(EquipmentSlot.HEAD, helmet);
        assertTrue(Morph.become(player, EntityType.f_20501_));
        // With the helmet on, the wait is for the helmet's m_41773_ to rise above zero, and the
        // player must not be burning.
        for (int i = 0; i < 400 && helmet.m_41773_() == 0; i++) host.tick();
        assertTrue(helmet.m_41773_() > 0, "the helmet takes the sun");
        assertTrue(!player.m_6060_());
    }
}

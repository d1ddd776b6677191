/*
 * Checks the gourd's drinking, refilling, upgrading and shrine trade through real key presses,
 * item uses and network messages on a shared test host. thirsty builds the common starting player,
 * shrine places a keeper's shrine beside it, sips reads the Old Gourd's remaining count, and
 * respawned kills a player and returns the server's new copy. Each test walks the gourd through
 * steps that lean on the state earlier steps left, such as the sip count, a placed shrine or a
 * staggered player.
 */
package com.elneren.wukong.gourd;

import static com.elneren.wukong.TestHost.actionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.blackbear.BlackBearRegistry;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 9: the gourd is drunk by key P or right-click, heals, staggers, refills, upgrades and sells at the shrine. */
class GourdTest {

    /** A fresh player carrying an Old Gourd in the bag (not the hotbar), hurt to half health. */
    private static ServerPlayer thirsty() {
        ServerPlayer player = TestHost.player();
        // Index 9 lies just past the nine hotbar slots 0 to 8, so the key path has to fetch the
        // gourd from the bag.
        player.m_150109_().f_35974_.set(9, new ItemStack(GourdRegistry.gourd(Gourd.OLD)));
        // Hungry enough (food below 18) that natural regeneration adds nothing to what the gourd heals.
        player.m_36324_().m_150378_(40.0F);
        // Ticks run before and after health is set to 10, so the starting health has settled
        // before any test reads it.
        TestHost.host().ticks(10);
        player.m_21153_(10.0F);
        TestHost.host().tick();
        return player;
    }

    /** A keeper's shrine two blocks beside the player. */
    private static BlockPos shrine(ServerPlayer player) {
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 0);
        player.m_284548_().m_46597_(pos, ModBlocks.KEEPER_SHRINE.get().m_49966_());
        return pos;
    }

    private static int sips(ServerPlayer player) {
        // Only the Old Gourd's count is read; every test here drinks from that gourd.
        return GourdData.of(player).sipsIn(Gourd.OLD);
    }

    @Test
    void keyDrinksHealsAndTheShrineRefills() {
        Host host = TestHost.host();
        ServerPlayer player = thirsty();

        host.tapKey(GLFW.GLFW_KEY_P);
        host.tick();
        // Drinking begins on the tick after the key, with the gourd moved to the offhand.
        assertTrue(Sips.isDrinking(player), "the gourd is brought to the offhand and drunk");
        assertEquals(Gourd.OLD, Gourd.of(player.m_21206_()));
        host.ticks(Sips.useTicks(Gourd.OLD) + 1);
        // Health 10 plus 0.33 of 20 is 16.6, checked to within 0.01.
        assertEquals(10.0F + 0.33F * 20.0F, player.m_21223_(), 0.01F, "coconut wine heals a third of max health");
        // A full Old Gourd holds four sips, so one drink leaves three.
        assertEquals(3, sips(player));
        // The gourd stays in the offhand until SWAP_BACK_TICKS have passed after the drink; two
        // more ticks are added as margin.
        host.ticks(Sips.SWAP_BACK_TICKS + 2);
        assertTrue(player.m_21206_().m_41619_(), "the borrowed gourd goes back to the bag");
        assertTrue(host.render(0.0F).hostStrings().contains("3"), "the HUD shows the sips left");

        BlockPos pos = shrine(player);
        host.useOnBlock(player, pos, Direction.UP, InteractionHand.MAIN_HAND);
        // Using the shrine tops the gourd back up to four and names the shrine as the cause of the
        // refill.
        assertEquals(4, sips(player));
        assertEquals("message.wukong.gourd.refill.shrine", actionBar(player));
        assertTrue(GourdData.of(player).oldGourdGiven, "the first visit hands out the free Old Gourd");
        host.ticks(2);
        host.minecraft().m_91152_(null);
    }

    @Test
    void drinkingRefusesStaggersAndRefills() {
        Host host = TestHost.host();

        // Nothing to drink.
        ServerPlayer player = TestHost.player();
        host.tapKey(GLFW.GLFW_KEY_P);
        host.tick();
        assertEquals("message.wukong.gourd.none", actionBar(player));

        // An empty gourd does not pour.
        player = thirsty();
        TestHost.hold(player, GourdRegistry.gourd(Gourd.OLD));
        // With zero sips the use must not start at all and the empty message is shown.
        Sips.setSipsLeft(player, 0);
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertFalse(player.m_6117_());
        assertEquals("message.wukong.gourd.empty", actionBar(player));

        // A blow mid-sip stops the drink unlanded and staggers.
        Sips.setSipsLeft(player, 4);
        Zombie zombie = TestHost.spawn(EntityType.f_20501_, player, 0, 1);
        // Four sips again, and a zombie right beside the player; the drink is five ticks in when
        // the attack lands.
        host.useItem(player, InteractionHand.MAIN_HAND);
        host.ticks(5);
        assertTrue(Sips.isDrinking(player));
        zombie.m_7327_(player);
        assertFalse(player.m_6117_());
        // The interrupted sip leaves the count at four.
        assertEquals(4, sips(player), "an interrupted sip costs nothing");
        host.useItem(player, InteractionHand.MAIN_HAND);
        // While staggered a new use is refused; after STAGGER_TICKS ticks one starts again, and a
        // full drink spends one sip, four to three.
        assertFalse(player.m_6117_(), "no sip while staggered");
        host.ticks(Sips.STAGGER_TICKS);
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(player.m_6117_());
        host.ticks(Sips.useTicks(Gourd.OLD) + 1);
        assertEquals(3, sips(player));

        // A boss falls: the gourd refills.
        BossJournal.recordDefeat(player, BlackBearRegistry.BOSS.get());
        // Recording a boss defeat refills to four directly, without a shrine.
        assertEquals(4, sips(player));

        // A night's sleep fills the gourd; being woken early doesn't.
        Sips.setSipsLeft(player, 1);
        // Time is set to 18000; the first sleep is ended at once through m_6145_ and leaves one
        // sip, while the second runs 101 ticks until the player is up and only that one fills to
        // four.
        host.overworld().hostSetTime(host.overworld().m_46467_(), 18000L);
        player.m_5802_(player.m_20183_());
        player.m_6145_(true, true);
        assertEquals(1, sips(player));
        player.m_5802_(player.m_20183_());
        host.ticks(101);
        assertFalse(player.m_5803_(), "morning came and the player got up");
        assertEquals(4, sips(player));
        assertEquals("message.wukong.gourd.refill.sleep", actionBar(player));

        // Respawning fills the gourd again.
        Sips.setSipsLeft(player, 1);
        // One sip left before dying, four after respawning.
        assertEquals(4, sips(respawned(host, player)));
    }

    @Test
    void deathKeepsTheGourd() {
        Host host = TestHost.host();
        ServerPlayer back = respawned(host, thirsty());
        // The respawned player must still hold an Old Gourd, and no item entity in the level may
        // carry any gourd.
        assertTrue(back.m_150109_().m_36063_(new ItemStack(GourdRegistry.gourd(Gourd.OLD))));
        assertTrue(back.m_284548_().hostEntities().stream().noneMatch(e -> e instanceof ItemEntity item
                && Gourd.of(item.m_32055_()) != null), "the gourd is not dropped");
    }

    /** The player dies and the server brings it back; the new player leaves again at once. */
    private static ServerPlayer respawned(Host host, ServerPlayer player) {
        // A 1000 blow kills; the player list then builds a new player object, which leaves at once
        // so it doesn't stay joined on the shared host.
        player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
        assertTrue(player.m_21224_());
        ServerPlayer back = host.server().m_6846_().m_11236_(player, false);
        host.leave(back);
        return back;
    }

    @Test
    void shrineUpgradesSellsAndBrews() {
        Host host = TestHost.host();
        ServerPlayer player = thirsty();
        BlockPos pos = shrine(player);

        // Upgrading needs a Luojia vine; with one, the Old Gourd becomes a Medicine Gourd in its slot.
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineUpgrade(pos, "old_gourd"));
        host.tick();
        assertEquals("message.wukong.gourd.upgrade.vines", actionBar(player));
        // The first request above had no vine and was refused; with one vine added, the same
        // request swaps the Old Gourd for a Medicine Gourd and uses up the vine.
        player.m_150109_().m_36054_(new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get()));
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineUpgrade(pos, "old_gourd"));
        host.tick();
        assertTrue(player.m_150109_().m_36063_(new ItemStack(GourdRegistry.gourd(Gourd.MEDICINE))));
        assertFalse(player.m_150109_().m_36063_(new ItemStack(GourdRegistry.LUOJIA_FRAGRANT_VINE.get())));

        // The free Trailblazer gourd is claimed once; a gated entry stays locked.
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBuy(pos, "trailblazers_scarlet_gourd"));
        // The first claim of the free gourd hands it over; the second claim of the same entry
        // reads sold out.
        host.tick();
        assertTrue(player.m_150109_().m_36063_(new ItemStack(GourdRegistry.gourd(Gourd.TRAILBLAZER))));
        assertEquals("message.wukong.gourd.store.claimed", actionBar(player));
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBuy(pos, "trailblazers_scarlet_gourd"));
        host.tick();
        assertEquals("message.wukong.gourd.store.sold_out", actionBar(player));
        // Even with 64 of Items.f_42616_ in the bag, the gated entry answers locked.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 64));
        GourdNetwork.CHANNEL.sendToServer(new GourdNetwork.ShrineBuy(pos, "jade_lotus_gourd"));
        host.tick();
        assertEquals("message.wukong.gourd.store.locked", actionBar(player));

        // Brewing takes only a known drink with soaks that fit and are owned, and only at the shrine.
        assertFalse(GourdShrine.brew(player, pos.m_7918_(40, 0, 0), GourdBrew.COCONUT_WINE, List.of()));
        assertTrue(GourdShrine.brew(player, pos, GourdBrew.COCONUT_WINE, List.of()));
        assertFalse(GourdShrine.brew(player, pos, "no_such_drink", List.of()));
        // The same known drink at the shrine fails once a soak is named in the list.
        assertFalse(GourdShrine.brew(player, pos, GourdBrew.COCONUT_WINE, List.of("iron_pellet")));
    }
}

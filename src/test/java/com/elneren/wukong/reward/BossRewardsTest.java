/*
 * Checks boss rewards added through BossRewards in code and loaded from data files. defeatKing
 * kills a Black Wind King next to the player, and count totals the items in the inventory after
 * each kill. First rewards are given once per player; repeat rewards roll their chance on later
 * kills; a dead player's rewards wait in the persisted PENDING list until respawn. Files are fed
 * through a temporary directory and a small ResourceManager to the BossRewards reload listener
 * found through AddReloadListenerEvent. Each test clears what it added in a finally block, with
 * removeCode or by reloading the server's own resources.
 */
package com.elneren.wukong.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.blackwind.BlackWindKingEntity;
import com.elneren.wukong.boss.blackwind.BlackWindRegistry;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 18: a boss's first rewards once per player, its repeat rewards after, rewards kept for the dead, rewards from data files. */
class BossRewardsTest {

    private static final ResourceLocation KING = new ResourceLocation("wukong", "black_wind_king");

    private static ResourceLocation id(Item item) {
        return ForgeRegistries.ITEMS.getKey(item);
    }

    private static int count(Player player, Item item) {
        int n = 0;
        // Adds up the stack sizes in every inventory slot that holds this item, so split stacks
        // are all counted.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    /** A Black Wind King next to the player, felled by the player's blows. */
    private static void defeatKing(Host host, ServerPlayer player) {
        BlackWindKingEntity king = TestHost.spawn(BlackWindRegistry.BOSS.get(), player, 0.0, 4.0);
        // At most 200 rounds: each one sets health to 1, resets f_19802_ to 0 and deals 1000
        // damage from the player, so the kill is credited to the player.
        for (int t = 0; t < 200 && king.m_6084_(); t++) {
            king.m_21153_(1.0F);
            king.f_19802_ = 0;
            king.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
            host.tick();
        }
        assertFalse(king.m_6084_());
    }

    private static boolean told(Player player, String key) {
        // True when any message in hostMessages has this translation key.
        return player.hostMessages.stream().anyMatch(m -> key.equals(TestHost.key(m)));
    }

    @Test
    void firstRewardsOnceEachThenTheRepeatRewards() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        Item peach = ModItems.IMMORTAL_PEACH.get();
        Item spear = ModItems.TRI_POINT_SPEAR.get();
        Item decree = ModItems.JADE_EMPEROR_DECREE.get();
        BossRewards.addFirst(KING, id(peach), 1);
        // Two first entries of the peach, counts 1 and 2, give 3 peaches on the first kill.
        BossRewards.addFirst(KING, id(peach), 2); // a second entry of the same item is a reward of its own
        BossRewards.addAgain(KING, id(spear), 1, 1.0F);
        // The spear's chance of 1.0 always pays and the decree's 0.0 never does.
        BossRewards.addAgain(KING, id(decree), 1, 0.0F);
        try {
            defeatKing(host, player);
            assertEquals(3, count(player, peach), "both first rewards");
            assertEquals(0, count(player, spear), "no repeat reward the first time");
            assertTrue(told(player, "message.wukong.reward.got"));
            // Every first reward must now be marked claimed for this player.
            assertTrue(BossRewards.firstRewards(KING).stream().allMatch(r -> BossRewards.claimed(player, KING, r)));
            assertTrue(BossJournal.defeated(player).contains(KING.toString()));

            defeatKing(host, player);
            assertEquals(3, count(player, peach), "a first reward is never given twice");
            assertEquals(1, count(player, spear));
            assertEquals(0, count(player, decree), "chance 0 never pays");
        } finally {
            // Removes the rewards this test added through code, so they do not carry into other
            // tests.
            BossRewards.removeCode(KING);
        }
    }

    @Test
    void aDeadPlayersRewardsWaitForTheRespawn() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        Item peach = ModItems.IMMORTAL_PEACH.get();
        BossRewards.addFirst(KING, id(peach), 1);
        try {
            BlackWindKingEntity king = TestHost.spawn(BlackWindRegistry.BOSS.get(), player, 0.0, 4.0);
            // The king kills the player first, so the king dies while the player is dead.
            player.m_6469_(king.m_269291_().m_269333_(king), 1.0E6F);
            assertFalse(player.m_6084_());
            king.m_6469_(king.m_269291_().m_269264_(), 1.0E6F); // he falls too, with the player beside him
            assertFalse(king.m_6084_());

            assertEquals(0, count(player, peach), "nothing goes into a dead player's hands");
            // One pending reward waits in the PlayerPersisted compound, as a list of compound tags
            // (type 10).
            assertEquals(1, player.getPersistentData().m_128469_("PlayerPersisted").m_128437_(BossRewards.PENDING, 10).size());

            ServerPlayer back = host.server().m_6846_().m_11236_(player, false);
            assertEquals(1, count(back, peach), "handed over on respawn");
            assertTrue(told(back, "message.wukong.reward.got"));
            // Handing the reward over on respawn removes the PENDING key completely.
            assertFalse(back.getPersistentData().m_128469_("PlayerPersisted").m_128441_(BossRewards.PENDING));
            // Calling giveBackPending again must add nothing, since nothing is left pending.
            BossRewards.giveBackPending(back);
            assertEquals(1, count(back, peach), "given once");
            host.leave(back);
        } finally {
            BossRewards.removeCode(KING);
        }
    }

    @Test
    void dataFileRewardsWithTheirCountsChancesGatesAndBadFiles() throws IOException {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        Item peach = ModItems.IMMORTAL_PEACH.get();
        Item spear = ModItems.TRI_POINT_SPEAR.get();
        Item mind = ModItems.FREED_MIND.get();
        String erlang = ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.ERLANG.get()).toString();
        // king.json gives a peach with count 0, a Freed Mind that requires Erlang, and two spears
        // with chance 1.0 as the repeat reward. broken.json has unreadable nbt ("{oops"), and none
        // of its rewards may be loaded.
        reload(Map.of(
                "king.json", "{\"" + KING + "\": {"
                        + "\"first\": [{\"item\": \"" + id(peach) + "\", \"count\": 0},"
                        + "            {\"item\": \"" + id(mind) + "\", \"requires\": [\"" + erlang + "\"]}],"
                        + "\"again\": [{\"item\": \"" + id(spear) + "\", \"count\": 2, \"chance\": 1.0}]}}",
                "broken.json", "{\"" + KING + "\": {\"first\": [{\"item\": \"" + id(spear) + "\", \"nbt\": \"{oops\"}]}}"));
        try {
            // Only the two first rewards from king.json count; the spear entry from broken.json is
            // not among them.
            assertEquals(2, BossRewards.firstRewards(KING).size(), "the broken file adds nothing");
            assertTrue(BossRewards.bosses().contains(KING));

            defeatKing(host, player);
            assertEquals(1, count(player, peach), "a count of 0 still gives one");
            // Erlang is not in the journal yet, so the Mind is held back, and it has not been
            // claimed.
            assertEquals(0, count(player, mind), "locked until Erlang is beaten");

            BossJournal.markDefeated(player, ModEntities.ERLANG.get());
            defeatKing(host, player);
            assertEquals(1, count(player, peach));
            // Once Erlang is marked defeated, the Mind is given on a later kill as a first reward,
            // and the peach is not given again.
            assertEquals(1, count(player, mind), "unlocked, and still a first reward");
            assertEquals(2, count(player, spear), "the repeat reward");
        } finally {
            // Reloads from the server's own resources, so the files written here do not stay in
            // effect after the test.
            reloadWith(host.server().hostResources());
        }
    }

    /** A /reload with these files as data/wukong/boss_rewards/<name>. */
    private static void reload(Map<String, String> files) throws IOException {
        // Each file is written to a temporary directory and registered as
        // wukong:boss_rewards/<name>, pointing at the file's URL.
        Path dir = Files.createTempDirectory("boss_rewards");
        Map<ResourceLocation, Resource> resources = new TreeMap<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            Path file = dir.resolve(f.getKey());
            Files.writeString(file, f.getValue());
            resources.put(new ResourceLocation("wukong", "boss_rewards/" + f.getKey()), new Resource("wukong", file.toUri().toURL()));
        }
        reloadWith(new ResourceManager() {
            @Override
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                resources.forEach((k, v) -> {
                    // The path + "/" prefix makes "boss_rewards" match "boss_rewards/king.json"
                    // but not a name that only starts with the same letters.
                    if (k.m_135815_().startsWith(path + "/") && filter.test(k)) out.put(k, v);
                });
                return out;
            }

            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                // Single lookups return empty for any location that was not written above.
                return Optional.ofNullable(resources.get(location));
            }
        });
    }

    private static void reloadWith(ResourceManager manager) {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        boolean found = false;
        for (PreparableReloadListener l : event.getListeners()) {
            // Matching by class-name prefix also finds listeners declared inside BossRewards,
            // whose names start with BossRewards' own name.
            if (l.getClass().getName().startsWith(BossRewards.class.getName())) {
                l.hostReload(manager);
                found = true;
            }
        }
        // Throws when no listener matched, so a reload that did nothing fails the test instead of
        // passing silently.
        if (!found) throw new UncheckedIOException(new IOException("no boss rewards loader"));
    }
}

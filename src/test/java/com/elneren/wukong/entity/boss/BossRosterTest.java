/*
 * Drives every roster boss through a whole encounter against one very tough player on a shared
 * test host. Failures go into a list rather than stopping the run, so one run reports every broken
 * boss. The main test moves the player to fresh ground for each entry, sets a one-peach first
 * reward and hands off to fight, which spawns, fights, checks the bar, fells and inspects drops.
 * Relics seen across all fights build up in a static set checked at the end. Smaller tests cover
 * bar visibility, the Kings' monkey, the Hundred-Eyed grip, a reloaded student, summon items and
 * shrine rules.
 */
package com.elneren.wukong.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleEntity;
import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleRegistry;
import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleStudentEntity;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;
import com.elneren.wukong.boss.hundredeyed.HundredEyedEntity;
import com.elneren.wukong.boss.hundredeyed.HundredEyedRegistry;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.reward.BossRewards;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 17: every boss of the roster spawns, fights a player, keeps its bar, dies, drops its relic and rewards, is journaled. */
class BossRosterTest {

    /** Long enough for the longest opening (the Broken Shell's breakout). */
    private static final int FIGHT_TICKS = 1000;
    /** Captain Void Illusion has no moves: a player takes its spirit by hand (its defeat). */
    private static final Set<String> NO_MOVES = Set.of("wukong:captain_void_illusion");
    /** The Feng Tail General is not felled but tamed, by riding him through his leaps. */
    private static final Set<String> NOT_FELLED = Set.of("wukong:feng_tail_general");
    /** Bars that read something else: the Four Heavenly Kings' combined health, the Feng Tail General's taming. */
    private static final Set<String> OTHER_BAR = Set.of("wukong:four_heavenly_kings", "wukong:feng_tail_general");

    /** The player's blow, landing whatever the blow before it. */
    private static boolean strike(ServerPlayer player, LivingEntity target, float amount) {
        // Cleared before every blow so two blows in quick succession both reach the damage call;
        // the defeat loop below depends on this when it strikes many mobs in one tick.
        target.f_19802_ = 0;
        return target.m_6469_(player.m_269291_().m_269075_(player), amount);
    }

    /**
     * Health and the attribute are both raised to a million, so the player outlasts every fight in
     * the roster while any damage still shows as health below max health.
     */
    private static ServerPlayer tough() {
        ServerPlayer player = TestHost.player();
        player.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
        player.m_21153_(1.0E6F);
        return player;
    }

    /**
     * Returns only living mobs of exactly this type in a box grown by 64 around the player; fight
     * uses it to find the boss it just spawned, and the commander test uses it to find its
     * commander.
     */
    private static List<Mob> living(ServerPlayer player, EntityType<?> type) {
        return player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(64.0),
                e -> e.m_6084_() && e.m_6095_() == type);
    }

    /**
     * Adds up stack sizes over every inventory slot holding the item, so one stack of two and two
     * stacks of one both give 2; fight expects exactly 1 peach from a first reward.
     */
    private static int count(Player player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }

    /** Relics seen dropped in the roster's run. */
    private static final Set<Relic> relics = new HashSet<>();

    @Test
    void everyBossSpawnsFightsKeepsItsBarDiesDropsItsRelicAndRewardsAndIsJournaled() {
        Host host = TestHost.host();
        ServerPlayer player = tough();
        ServerLevel level = player.m_284548_();
        Item peach = ModItems.IMMORTAL_PEACH.get();
        ResourceLocation peachId = ForgeRegistries.ITEMS.getKey(peach);
        List<ForgeSpawnEggItem> eggs = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) if (item instanceof ForgeSpawnEggItem egg) eggs.add(egg);

        // The roster is read once and walked in order; its size is reported in the final message
        // against the number of failures.
        List<BossRoster.Entry> roster = BossRoster.entries();
        // A floor of 90 entries: a roster that shrank below it fails before any fight is run.
        assertTrue(roster.size() >= 90, "the roster: " + roster.size());
        List<String> failures = new ArrayList<>();
        int n = 0;
        for (BossRoster.Entry entry : roster) {
            EntityType<? extends Mob> type = entry.type().get();
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // A fresh patch of ground, the player whole again, nothing left of the last fight.
            for (Entity e : level.hostEntities()) if (!(e instanceof Player)) e.m_146870_();
            // The first coordinate steps 64 per boss from 200,000.5, so the third boss (n = 2) is
            // fought at 200,128.5; one fight's ground never overlaps the next one's.
            player.m_7678_(200_000.5 + 64 * n++, 65.0, 0.5, 0.0F, 0.0F);
            player.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            player.m_21219_();
            // Health goes back to max health before each boss, so the hurt check in fight starts
            // from a full bar.
            player.m_21153_(player.m_21233_());
            // A peach is set as this boss's first reward so fight can count exactly one; the
            // finally removes it even when fight throws, so it never carries over to the next
            // boss.
            BossRewards.addFirst(id, peachId, 1);
            try {
                fight(host, player, type, id, eggs, peach, failures);
            } catch (RuntimeException | AssertionError e) {
                failures.add(id + ": " + e);
            } finally {
                BossRewards.removeCode(id);
            }
        }
        // Every failed boss is reported together, with the failure count against the roster size
        // in the message.
        assertEquals(List.of(), failures, failures.size() + " of " + roster.size() + " bosses");
        assertEquals(Set.of(Relic.values()), relics, "each relic drops from its chapter's boss");
    }

    private static void fight(Host host, ServerPlayer player, EntityType<? extends Mob> type, ResourceLocation id,
                              List<ForgeSpawnEggItem> eggs, Item peach, List<String> failures) {
        // Spawn: its egg on the ground ahead, or, for one without an egg, chosen at a Keeper's shrine.
        ForgeSpawnEggItem egg = eggs.stream().filter(e -> e.getType() == type).findFirst().orElse(null);
        // The egg is used on the block at offset (0, 0, 5) from the ground under the player; an
        // egg-less boss gets a shrine placed at offset (-2, 1, 0) and is summoned by the same
        // message a client would send, naming the boss by its id as text.
        BlockPos ground = player.m_20183_().m_7495_();
        if (egg != null) {
            TestHost.hold(player, egg);
            host.useOnBlock(player, ground.m_7918_(0, 0, 5), Direction.UP, InteractionHand.MAIN_HAND);
        } else {
            BlockPos shrine = ground.m_7918_(-2, 1, 0);
            player.m_9236_().m_46597_(shrine, ModBlocks.KEEPER_SHRINE.get().m_49966_());
            WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.ShrineSummon(shrine, id.toString()));
        }
        // One tick lets the spawn happen before the mobs of this type are looked up.
        host.tick();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        List<Mob> spawned = living(player, type);
        if (spawned.isEmpty()) {
            // A boss that never appeared ends this fight early, noting whether the egg or the
            // shrine path failed, since no later check can run without it.
            failures.add(id + ": not spawned (" + (egg != null ? "egg" : "shrine") + ")");
            return;
        }
        Mob boss = spawned.get(0);
        // Only chapter bosses expose a bar here; for any other mob type bar stays null and the bar
        // check below is skipped.
        ServerBossEvent bar = boss instanceof ChapterBossEntity cb ? cb.bossEvent : null;

        // The fight: the player stays in reach and strikes now and then (a boss asleep, seated or cocooned wakes to
        // blows); the boss must hurt the player or go through its moves.
        int serial = boss instanceof ChapterBossEntity cb ? cb.getActionSerial() : 0;
        boolean hurt = false;
        boolean acted = false;
        // The action serial read above is the baseline, and any later change counts as the boss
        // having gone through a move; the loop stops at the first sign of either, when the boss
        // dies, after FIGHT_TICKS, or at once for a boss in NO_MOVES.
        for (int t = 0; t < FIGHT_TICKS && !hurt && !acted && boss.m_6084_() && !NO_MOVES.contains(id.toString()); t++) {
            // A blow of 8% of max health at ticks 10, 30, 50 and so on, about once a second: a
            // boss with 500 max health takes 40 per blow.
            if (t % 20 == 10) strike(player, boss, boss.m_21233_() * 0.08F);
            host.tick();
            // Damage is noted and health refilled at once, so the tough player starts every later
            // check whole.
            if (player.m_21223_() < player.m_21233_()) {
                hurt = true;
                player.m_21153_(player.m_21233_());
            }
            acted = boss instanceof ChapterBossEntity cb && cb.getActionSerial() != serial;
        }
        // A boss in NO_MOVES skips this check, since its defeat needs no fight.
        if (!hurt && !acted && !NO_MOVES.contains(id.toString()))
            failures.add(id + ": neither hurt the player nor acted in " + FIGHT_TICKS + " ticks");
        if (bar != null) {
            // Bosses whose bar reads something other than their own health skip the comparison.
            if (!OTHER_BAR.contains(id.toString())) {
                // Health is set to half, then a 1-damage blow and a tick give the boss its chance
                // to update the bar; the bar's value must match health over max health within
                // 0.001, so at 500 max health and 249 left it must read 0.498.
                boss.m_21153_(boss.m_21233_() * 0.5F);
                strike(player, boss, 1.0F);
                host.tick();
                if (Math.abs(bar.m_142717_() - boss.m_21223_() / boss.m_21233_()) > 1.0E-3)
                    failures.add(id + ": bar at " + bar.m_142717_() + " for health " + boss.m_21223_() / boss.m_21233_());
            }
        }
        // A boss that is tamed rather than felled ends here, with no defeat, relic or reward
        // checks.
        if (NOT_FELLED.contains(id.toString())) return;

        // Its defeat by the player's hand: every boss-side body of the fight falls until the journal has it.
        Set<ChapterBossEntity> felled = new HashSet<>();
        // Up to 1200 ticks, ending as soon as the journal lists this boss's id for the player.
        for (int t = 0; t < 1200 && !BossJournal.defeated(player).contains(id.toString()); t++) {
            // A blow every 40 ticks: between them a boss that stood up again has time to change its form.
            if (t % 40 == 0) for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(64.0),
                    e -> e.m_6084_() && (e.m_6095_() == type || ChapterBossEntity.isBossSide(e) || e instanceof ErlangEntity))) {
                // The boss itself is also interacted with before the blow; this is how a boss with
                // no moves has its spirit taken by hand.
                if (mob.m_6095_() == type) host.interact(player, mob, InteractionHand.MAIN_HAND);
                // Health is set to 1 before a 1000 blow, so every boss-side mob, whatever its max
                // health, is struck down in one blow; bosses that rise again meet the next blow 40
                // ticks later.
                mob.m_21153_(1.0F);
                strike(player, mob, 1000.0F);
                // Only chapter bosses found dead right after the blow are kept, for the relic
                // check once the journal has the defeat.
                if (!mob.m_6084_() && mob instanceof ChapterBossEntity cb) felled.add(cb);
            }
            host.tick();
        }
        // The failure lists every living mob still nearby with its type path and health, plus
        // action and form for chapter bosses, to show what held up the defeat.
        if (!BossJournal.defeated(player).contains(id.toString())) {
            failures.add(id + ": not in the journal after its defeat; still about: " + player.m_9236_().m_6443_(Mob.class,
                    player.m_20191_().m_82400_(64.0), Entity::m_6084_).stream()
                    .map(m -> ForgeRegistries.ENTITY_TYPES.getKey(m.m_6095_()).m_135815_() + "@" + m.m_21223_()
                            + (m instanceof ChapterBossEntity cb ? "/" + cb.getAction() + "/" + cb.getForm() : "")).toList());
            return;
        }
        for (ChapterBossEntity cb : felled) {
            // Bodies whose defeat does not count, or whose relic is null, are passed over.
            Relic relic = cb.defeatCounts() ? cb.relic() : null;
            // The relic must lie as a dropped item within 8 of the felled body; each relic found
            // is added to the shared set checked after the roster.
            if (relic != null && player.m_9236_().m_6443_(ItemEntity.class, cb.m_20191_().m_82400_(8.0),
                    item -> item.m_32055_().m_41720_() == relic.item()).isEmpty())
                failures.add(id + ": relic " + relic + " not dropped");
            else if (relic != null) relics.add(relic);
        }
        // Exactly one peach: none means the first reward was not given, two means it was given
        // twice.
        if (count(player, peach) != 1) failures.add(id + ": first reward not handed (" + count(player, peach) + ")");
        // Every slot is set to ItemStack.f_41583_ before the next boss, whose peach count must
        // again come to one.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
    }

    @Test
    void everyBossBarIsShownToThePlayersWhoSeeTheBossAndOnlyWhileTheyDo() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        List<String> failures = new ArrayList<>();
        for (BossRoster.Entry entry : BossRoster.entries()) {
            // Roster entries that are not chapter bosses carry no bar here and are skipped; each
            // one spawns 6 out and gets one tick for its bar to take in the player.
            if (!(TestHost.spawn(entry.type().get(), player, 0.0, 6.0) instanceof ChapterBossEntity boss)) continue;
            host.tick();
            boolean shown = boss.bossEvent.m_8324_().contains(player);
            // After the boss is removed and a tick passes, the player must be off the bar's list;
            // the failure says which half of the rule broke.
            boss.m_146870_();
            host.tick();
            if (!shown || boss.bossEvent.m_8324_().contains(player))
                failures.add(ForgeRegistries.ENTITY_TYPES.getKey(entry.type().get()) + (shown ? ": still shown when gone" : ": not shown"));
        }
        assertEquals(List.of(), failures);
    }

    @Test
    void theFourHeavenlyKingsAreFoughtRidingTheMonkeySteeredByTheKeys() {
        Host host = TestHost.host();
        ServerPlayer player = tough();
        BlockPos shrine = player.m_20183_().m_7918_(-2, 0, 0);
        player.m_9236_().m_46597_(shrine, ModBlocks.KEEPER_SHRINE.get().m_49966_());
        // Summoned through the shrine message; after 60 ticks the entity the player's m_20202_
        // returns must be the monkey.
        WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.ShrineSummon(shrine, "wukong:four_heavenly_kings"));
        host.ticks(60);
        HeavenlyKingsMonkeyEntity monkey = (HeavenlyKingsMonkeyEntity) player.m_20202_();
        assertNotNull(monkey, "the player becomes the monkey");
        // Waits up to 200 ticks while the monkey is busy, so the keys below are read as steering
        // rather than lost to a running move.
        for (int i = 0; i < 200 && monkey.busy(); i++) host.tick();
        // The facing is fixed first so forward is known; W held for 10 ticks must then raise the
        // monkey's z by more than 1.0.
        player.m_146922_(0.0F);
        double z = monkey.m_20189_();
        host.pressKey(GLFW.GLFW_KEY_W);
        try {
            host.ticks(10);
        } finally {
            // The key is released in finally, so a failing tick never leaves W held for later
            // tests on the shared host.
            host.releaseKey(GLFW.GLFW_KEY_W);
        }
        assertTrue(monkey.m_20189_() > z + 1.0, "W walks the monkey forward");
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        try {
            host.ticks(2);
        } finally {
            host.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
        // Two ticks of sneak must switch the monkey's action to ROCK.
        assertEquals(HeavenlyKingsMonkeyEntity.ROCK, monkey.getAction(), "sneak turns it to rock");
    }

    @Test
    void theHundredEyedMasterGoesOnWhenTheFoeInHisGripDies() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        HundredEyedEntity boss = TestHost.spawn(HundredEyedRegistry.BOSS.get(), player, 0.0, 4.0);
        boss.m_6710_(player);
        // Move 25 is started by hand and must be accepted; within 40 ticks the boss must reach
        // action 26, the grip that holds the player.
        assertTrue(boss.startMove(25));
        for (int i = 0; i < 40 && boss.getAction() != 26; i++) host.tick();
        assertEquals(26, boss.getAction(), "the red grab holds the player");
        // Struck down in the grip on the tick before the thunder burst.
        host.ticks(16);
        // A 1000 blow kills the held player 16 ticks into the grip; within the next 20 ticks the
        // boss must leave action 26.
        player.m_6469_(player.m_269291_().m_269425_(), 1000.0F);
        host.ticks(20);
        assertNotEquals(26, boss.getAction(), "he lets go");
    }

    @Test
    void aCommanderBeetleStudentSavedAndLoadedStillServesItsCommander() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, CommanderBeetleRegistry.SPAWN_EGG.get());
        // The commander's egg is used 12 blocks along z, and one tick lets the commander and its
        // students spawn.
        host.useOnBlock(player, player.m_20183_().m_7495_().m_7918_(0, 0, 12), Direction.UP, InteractionHand.MAIN_HAND);
        host.tick();
        CommanderBeetleEntity commander = (CommanderBeetleEntity) living(player, CommanderBeetleRegistry.BOSS.get()).get(0);
        CommanderBeetleStudentEntity student = commander.students().get(0);
        CommanderBeetleStudentEntity loaded = CommanderBeetleRegistry.STUDENT.get().m_20615_(player.m_9236_());
        // The commander's first student is written to a tag and read into a new student of the
        // same level; servedBy must give back the same commander instance, not an equal one.
        loaded.m_20258_(student.m_20240_(new CompoundTag()));
        assertSame(commander, loaded.servedBy());
    }

    @Test
    void summonItemsCallTheirBossOnceAndOnlyWhereAllowed() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        List<BossSummonItem> items = new ArrayList<>();
        // Every registered BossSummonItem is tried, and there must be at least six.
        for (Item item : ForgeRegistries.ITEMS.getValues()) if (item instanceof BossSummonItem s) items.add(s);
        assertTrue(items.size() >= 6);

        for (BossSummonItem item : items) {
            // All non-player entities are removed first, so the count of one boss below belongs to
            // this item alone.
            for (Entity e : player.m_284548_().hostEntities()) if (!(e instanceof Player)) e.m_146870_();
            ItemStack stack = TestHost.hold(player, item);
            // A stack of two shows that a summon spends one and that a refused summon spends none.
            stack.m_41764_(2);
            host.useItem(player, InteractionHand.MAIN_HAND);
            // Exactly one living chapter boss within 16, which must target the caller and stand no
            // more than 7.5 away.
            List<ChapterBossEntity> bosses = player.m_9236_().m_6443_(ChapterBossEntity.class,
                    player.m_20191_().m_82400_(16.0), Entity::m_6084_);
            assertEquals(1, bosses.size(), ForgeRegistries.ITEMS.getKey(item).toString());
            ChapterBossEntity boss = bosses.get(0);
            assertSame(player, boss.m_5448_(), "it turns on the caller");
            assertTrue(boss.m_20270_(player) <= 7.5, "in front of the player");
            assertEquals(1, stack.m_41613_(), "a summon spends one");

            // A second use while the boss is still alive is refused with the already_here message,
            // and the stack stays at one.
            host.useItem(player, InteractionHand.MAIN_HAND);
            assertEquals("message.wukong.boss.already_here", TestHost.actionBar(player));
            assertEquals(1, stack.m_41613_(), "a refused summon costs nothing");
        }

        for (Entity e : player.m_284548_().hostEntities()) if (!(e instanceof Player)) e.m_146870_();
        // On peaceful difficulty summon returns null with the peaceful message; the finally sets
        // normal again so later summons aren't refused.
        host.server().m_7835_(Difficulty.PEACEFUL, true);
        try {
            assertNull(BossSummonItem.summon(player, BossRoster.entries().get(0).type().get()));
            assertEquals("message.wukong.boss.peaceful", TestHost.actionBar(player));
        } finally {
            host.server().m_7835_(Difficulty.NORMAL, true);
        }

        // Walled in, there is no room for it: refused, the item kept.
        BlockPos feet = player.m_20183_();
        // Fills x -3 to 3, y 0 to 5, z 1 to 8 from the feet, a 7 by 6 by 8 block, so no spot in
        // front is left for the boss.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = 0; dy <= 5; dy++)
                for (int dz = 1; dz <= 8; dz++)
                    player.m_9236_().m_46597_(feet.m_7918_(dx, dy, dz), Blocks.f_50069_.m_49966_());
        // This fresh hold is a single item, so a refused summon must leave exactly one.
        ItemStack stack = TestHost.hold(player, items.get(0));
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals("message.wukong.boss.no_room", TestHost.actionBar(player));
        assertEquals(1, stack.m_41613_());
    }

    @Test
    void theShrineSummonsOnlyRosterBossesNearIt() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        BlockPos shrine = player.m_20183_().m_7918_(3, 0, 0);
        BossRoster.Entry first = BossRoster.entries().get(0);
        String id = ForgeRegistries.ENTITY_TYPES.getKey(first.type().get()).toString();

        // With no shrine block at the position yet, summoning there brings nothing.
        BossJournal.summonAt(player, shrine, id);
        assertTrue(living(player, first.type().get()).isEmpty(), "no shrine there");

        player.m_9236_().m_46597_(shrine, ModBlocks.KEEPER_SHRINE.get().m_49966_());
        // A mob id outside the roster and an id that doesn't parse are both ignored, so no mob at
        // all appears within 16.
        BossJournal.summonAt(player, shrine, "minecraft:pig");
        BossJournal.summonAt(player, shrine, "not an id");
        assertTrue(player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(16.0), e -> true).isEmpty(),
                "only roster bosses answer");

        // Twenty blocks away on x the summon is refused as too far; stepping back the same 20 lets
        // the same summon through.
        player.m_6021_(player.m_20185_() - 20.0, player.m_20186_(), player.m_20189_());
        BossJournal.summonAt(player, shrine, id);
        assertTrue(living(player, first.type().get()).isEmpty(), "too far from the shrine");

        player.m_6021_(player.m_20185_() + 20.0, player.m_20186_(), player.m_20189_());
        BossJournal.summonAt(player, shrine, id);
        assertNotNull(living(player, first.type().get()).stream().findFirst().orElse(null));
    }
}

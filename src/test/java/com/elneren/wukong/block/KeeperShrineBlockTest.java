/*
 * Exercises the keeper's shrine block from placement to summon. A helper puts a shrine next to the
 * player, another counts live entities of one boss type in the player's level, and a third turns
 * an entity type into the id string that summonAt takes. The first test marks one chapter-one boss
 * as defeated, uses the shrine and presses the screen's call button. The second calls
 * BossJournal.summonAt directly with bad positions, a missing shrine and ids that are not roster
 * bosses, then checks that a valid summon works once and a repeat is refused.
 */
package com.elneren.wukong.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.client.shrine.KeeperShrineScreen;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 11: the keeper's shrine opens its screen with the defeated bosses and summons the chosen one. */
class KeeperShrineBlockTest {

    /**
     * Puts the shrine's default state at the player's m_20183_ position moved by m_7918_(2, 0, 0)
     * and returns that spot, so both tests have a block to use or summon at.
     */
    private static BlockPos shrine(ServerPlayer player) {
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 0);
        player.m_284548_().m_46597_(pos, ModBlocks.KEEPER_SHRINE.get().m_49966_());
        return pos;
    }

    /**
     * Counts only entities of exactly this type for which m_6084_ is true; the tests compare the
     * result with 0 or 1.
     */
    private static long count(ServerPlayer player, EntityType<?> type) {
        return player.m_284548_().hostEntities().stream().filter(e -> e.m_6095_() == type && e.m_6084_()).count();
    }

    private static String id(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type).toString();
    }

    @Test
    void shrineOpensAndSummonsTheChosenBoss() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        List<BossRoster.Entry> chapter = BossRoster.chapter(1);
        // Marking entry 0 defeated is what makes entry 1 the expected summon further down, so
        // chapter(1) must hold at least two entries.
        BossJournal.markDefeated(player, chapter.get(0).type().get());
        BlockPos pos = shrine(player);

        host.useOnBlock(player, pos, Direction.UP, InteractionHand.MAIN_HAND);
        // Two ticks pass before f_91080_ is read, giving the use action time to put the screen up.
        host.ticks(2);
        Screen screen = host.minecraft().f_91080_;
        assertInstanceOf(KeeperShrineScreen.class, screen);

        // The defeated first boss is passed over: the call button summons the first undefeated one.
        Button call = (Button) screen.m_6702_().stream()
                .filter(w -> w instanceof Button b && "gui.wukong.shrine.call".equals(((MutableComponent) b.m_6035_()).hostKey()))
                .findFirst().orElseThrow();
        // The button was found by its translation key through hostKey rather than its shown label,
        // and orElseThrow fails the test if no button matches.
        call.m_5691_();
        host.ticks(2);
        assertEquals(null, host.minecraft().f_91080_, "the screen closes");
        EntityType<?> chosen = chapter.get(1).type().get();
        // Exactly one entity of entry 1's type shows both that the first undefeated boss was
        // chosen and that it was summoned only once.
        assertEquals(1, count(player, chosen));
    }

    @Test
    void summonsRefusedAwayFromAShrineOrTwice() {
        ServerPlayer player = TestHost.player();
        EntityType<?> boss = BossRoster.chapter(1).get(0).type().get();
        BlockPos pos = shrine(player);

        // Nothing stands at this spot yet, so this call has no shrine to summon at.
        BossJournal.summonAt(player, pos.m_7918_(12, 0, 0), id(boss));
        // With a shrine now placed there, the repeat call is still expected to fail: the spot is
        // 14 blocks from the player along x, since the shrine itself is 2 blocks out.
        player.m_284548_().m_46597_(pos.m_7918_(12, 0, 0), ModBlocks.KEEPER_SHRINE.get().m_49966_());
        BossJournal.summonAt(player, pos.m_7918_(12, 0, 0), id(boss));
        // One block along z from the shrine there is no shrine block, so this call is refused even
        // though it is near the player.
        BossJournal.summonAt(player, pos.m_7918_(0, 0, 1), id(boss));
        // A vanilla id and an unparsable id must both be refused at a real shrine; the zombie
        // count below proves the first one spawned nothing.
        BossJournal.summonAt(player, pos, "minecraft:zombie");
        BossJournal.summonAt(player, pos, "not a valid id");
        assertEquals(0, count(player, boss), "too far, no shrine, or not a roster boss");
        assertEquals(0, count(player, EntityType.f_20501_));

        // The first valid call summons the boss; the second, while it is still alive, is refused
        // and leaves the already_here key on the action bar.
        BossJournal.summonAt(player, pos, id(boss));
        BossJournal.summonAt(player, pos, id(boss));
        assertEquals(1, count(player, boss), "one of a kind at a time");
        assertEquals("message.wukong.boss.already_here", TestHost.actionBar(player));
    }
}

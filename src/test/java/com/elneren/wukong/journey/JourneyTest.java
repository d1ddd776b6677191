/*
 * Tests the journey dimension loaded from the datapack. A journey stone sends the player there and
 * back, landing at the recorded home or, without one, at the overworld's spawn. The terrain must
 * hold a gate on each zone seam, a keeper shrine in each zone and a camp for each roster boss.
 * Each camp wakes one boss for a player inside it. Its clear is kept in the level's saved data, so
 * it survives a save and unload and stops the boss returning. Positions are all computed from the
 * layout constants, so the checks follow any change to them.
 */
package com.elneren.wukong.journey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 19: the journey stone's way there and home, the journey's landmarks, its arenas' bosses and their saved clears. */
class JourneyTest {

    /**
     * Fetches the level under JourneyRegistry.LEVEL and fails the test at once if it was not
     * loaded.
     */
    private static ServerLevel journey(Host host) {
        ServerLevel journey = host.server().m_129880_(JourneyRegistry.LEVEL);
        assertNotNull(journey, "the journey dimension is loaded from the datapack");
        return journey;
    }

    private static BlockState at(ServerLevel level, int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z));
    }

    @Test
    void theStoneTakesThePlayerToTheJourneyAndHome() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        ServerLevel journey = journey(host);
        // The player's x and z are kept so the return home can be checked against them exactly.
        double x = player.m_20185_();
        double z = player.m_20189_();
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        BlockPos stone = player.m_20183_().m_7918_(1, 0, 0);
        // The stone is set one block along x from the player. The main hand was emptied just
        // before, so the block use runs with nothing held.
        player.m_9236_().m_46597_(stone, ModBlocks.JOURNEY_STONE.get().m_49966_());

        host.useOnBlock(player, stone, Direction.UP, InteractionHand.MAIN_HAND);
        assertSame(journey, player.m_9236_());
        // Arrival is centred on the ARRIVAL_X block, hence the 0.5, and stands at arrivalY.
        assertEquals(JourneyLayout.ARRIVAL_X + 0.5, player.m_20185_(), 1.0E-6);
        assertEquals(JourneyLayout.arrivalY(), player.m_20186_(), 1.0E-6);
        assertEquals("message.wukong.journey.enter", TestHost.actionBar(player));

        // The arrival square holds a stone of its own, on the generated ground.
        BlockPos arrival = new BlockPos(JourneyLayout.ARRIVAL_X, JourneyLayout.arrivalY(), 0);
        assertSame(ModBlocks.JOURNEY_STONE.get(), journey.m_8055_(arrival).m_60734_());
        host.useOnBlock(player, arrival, Direction.UP, InteractionHand.MAIN_HAND);
        assertSame(host.overworld(), player.m_9236_());
        assertEquals(x, player.m_20185_(), 1.0E-6);
        assertEquals(z, player.m_20189_(), 1.0E-6);
        assertEquals("message.wukong.journey.home", TestHost.actionBar(player));

        // Without a recorded home the way back ends at the world's spawn.
        host.useOnBlock(player, stone, Direction.UP, InteractionHand.MAIN_HAND);
        // The second trip records a home again, so HOME_TAG is removed after arriving and before
        // the arrival stone is used.
        player.getPersistentData().m_128473_(JourneyTravel.HOME_TAG);
        host.useOnBlock(player, arrival, Direction.UP, InteractionHand.MAIN_HAND);
        assertSame(host.overworld(), player.m_9236_());
        // With no home recorded, the player lands 0.5 past the x of the overworld's m_220360_
        // position.
        assertEquals(host.overworld().m_220360_().m_123341_() + 0.5, player.m_20185_(), 1.0E-6);
    }

    @Test
    void itsChunksGenerateWithGatesShrinesAndArenas() {
        Host host = TestHost.host();
        ServerLevel journey = journey(host);

        // The gate on the first seam: red uprights, the crossbar, the black lintel, the way open between.
        int seam = JourneyLayout.ZONE_WIDTH;
        int base = JourneyLayout.height(seam, 0);
        assertSame(Blocks.f_50504_, at(journey, seam, base + 4, 8).m_60734_());
        assertSame(Blocks.f_50504_, at(journey, seam, base + 4, -8).m_60734_());
        assertSame(Blocks.f_50730_, at(journey, seam, base + 10, 0).m_60734_());
        assertTrue(at(journey, seam, base + 3, 0).m_60795_());

        // Each zone's keeper shrine, off the road.
        for (int zone = 0; zone < JourneyLayout.CHAPTERS; zone++) {
            // Zone n's shrine is at x = n × ZONE_WIDTH + SHRINE_OFFSET_X, one block above the
            // terrain at SHRINE_Z. For example, zone 2 lies two zone widths plus the offset along.
            int sx = zone * JourneyLayout.ZONE_WIDTH + JourneyLayout.SHRINE_OFFSET_X;
            int sy = JourneyLayout.height(sx, JourneyLayout.SHRINE_Z) + 1;
            assertSame(ModBlocks.KEEPER_SHRINE.get(), at(journey, sx, sy, JourneyLayout.SHRINE_Z).m_60734_(), "zone " + zone);
        }

        // A camp for every boss: a flat pad, open above, rimmed, with lanterns on its corner posts.
        List<JourneyLayout.Arena> arenas = JourneyLayout.arenas();
        assertTrue(arenas.size() >= 90, "one per roster boss: " + arenas.size());
        // The middle arena, at index size/2 (45 when there are 90), stands as the sample.
        JourneyLayout.Arena arena = arenas.get(arenas.size() / 2);
        int y = arena.groundY();
        // The pad must be solid at its centre and at (+10, -10), and open one block above the
        // centre. It is rimmed ARENA_HALF back along x, one block up, and has a lantern four above
        // the ground at the (+16, +16) corner.
        assertFalse(at(journey, arena.x(), y, arena.z()).m_60795_());
        assertFalse(at(journey, arena.x() + 10, y, arena.z() - 10).m_60795_());
        assertTrue(at(journey, arena.x(), y + 1, arena.z()).m_60795_());
        assertFalse(at(journey, arena.x() - JourneyLayout.ARENA_HALF, y + 1, arena.z()).m_60795_());
        assertSame(Blocks.f_50681_, at(journey, arena.x() + 16, y + 4, arena.z() + 16).m_60734_());
    }

    @Test
    void anArenasBossWakesForAPlayerAndItsClearIsSaved() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        // A million max health and health keep the player alive through the boss fight.
        player.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
        player.m_21153_(1.0E6F);
        ServerLevel journey = journey(host);
        // Unloading the saved data drops clears that other tests made but never saved, so an
        // uncleared arena can still be found.
        journey.m_8895_().hostUnload(); // clears other tests left unsaved are forgotten
        JourneyLayout.Arena arena = JourneyLayout.arenas().stream()
                .filter(a -> !JourneyArenas.isCleared(journey, a.type().get())).findFirst().orElseThrow();
        EntityType<? extends Mob> type = arena.type().get();

        // Far off, nothing wakes; in the camp, its boss comes, once.
        JourneyTravel.toJourney(player);
        // Twenty ticks at the arrival point, far from every camp, must wake nothing.
        host.ticks(20);
        assertTrue(JourneyArenas.bossesOf(journey, type, arena).isEmpty());
        // The player is placed 8.5 along x and 0.5 along z from the arena centre, one block above
        // the ground, which is inside the camp.
        player.m_6021_(arena.x() + 8.5, arena.groundY() + 1.0, arena.z() + 0.5);
        host.ticks(20);
        List<Mob> bosses = JourneyArenas.bossesOf(journey, type, arena);
        assertEquals(1, bosses.size(), "its boss wakes");
        assertSame(player, bosses.get(0).m_5448_());
        host.ticks(20);
        assertEquals(1, JourneyArenas.bossesOf(journey, type, arena).size(), "and only one");

        // Felled, the arena is cleared; the clear outlives a save and reload, and the boss comes no more.
        Mob boss = bosses.get(0);
        // For up to 600 ticks, each live boss of the arena is set to 1 health, has f_19802_ zeroed
        // and takes 1000 damage from the player. The loop stops as soon as the arena counts as
        // cleared.
        for (int t = 0; t < 600 && !JourneyArenas.isCleared(journey, type); t++) {
            for (Mob mob : JourneyArenas.bossesOf(journey, type, arena)) {
                mob.m_21153_(1.0F);
                mob.f_19802_ = 0;
                mob.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
            }
            host.tick();
        }
        assertFalse(boss.m_6084_());
        assertTrue(JourneyArenas.isCleared(journey, type));
        // Saving and then unloading shows that the clear is read back from saved data and not only
        // held in memory.
        host.server().hostSave();
        journey.m_8895_().hostUnload();
        assertTrue(JourneyArenas.isCleared(journey, type), "saved with the journey");
        host.ticks(40);
        assertTrue(JourneyArenas.bossesOf(journey, type, arena).isEmpty(), "a cleared arena stays empty");

        // The player is sent home so the test ends outside the journey.
        JourneyTravel.goHome(player);
    }
}

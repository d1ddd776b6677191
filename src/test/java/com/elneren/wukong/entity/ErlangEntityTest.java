/*
 * Tests Erlang's boss fight, from his arrival by the Jade Emperor decree through his phases, great
 * moves, lion form, save and load, to his defeat. tough sets f_22276_ and health to 1.0E6 so
 * hundreds of ticks of blows can't end the test early. decree uses the item and expects exactly
 * one ErlangEntity within the search box, blow resets f_19802_ so each hit is judged on its own,
 * and untilIdle waits for IDLE between stages. Health is changed by setting it directly and then
 * ticking, so the boss reacts on his next tick.
 */
package com.elneren.wukong.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.relic.RelicData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 16: Erlang and Xiaotian: the fight, his phases and great moves, the lion form, his fall and the Mind's advancement. */
class ErlangEntityTest {

    /** A player whose health lasts the fight: the blows still land and count. */
    static ServerPlayer tough() {
        ServerPlayer player = TestHost.player();
        // The attribute f_22276_ is raised first, so the health set on the next line can reach the
        // same 1.0E6.
        player.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
        player.m_21153_(1.0E6F);
        return player;
    }

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        // Only entities for which m_6084_ is true, inside the player's box grown by
        // m_82400_(64.0), are returned.
        return player.m_9236_().m_6443_(type, player.m_20191_().m_82400_(64.0), Entity::m_6084_);
    }

    private static ErlangEntity decree(Host host, ServerPlayer player) {
        TestHost.hold(player, ModItems.JADE_EMPEROR_DECREE.get());
        host.useItem(player, InteractionHand.MAIN_HAND);
        List<ErlangEntity> erlang = near(player, ErlangEntity.class);
        // Exactly one is required, so a second Erlang from an earlier use would fail the test
        // here.
        assertEquals(1, erlang.size());
        return erlang.get(0);
    }

    /** The player's blow, landing whatever the blow before it. */
    private static boolean blow(ServerPlayer player, LivingEntity target, float amount) {
        // f_19802_ is set to 0 before every hit so a blow right after another one isn't turned
        // away for coming too soon.
        target.f_19802_ = 0;
        return target.m_6469_(player.m_269291_().m_269075_(player), amount);
    }

    /** Ticks until he stands between stages (at most limit ticks). */
    private static void untilIdle(Host host, ErlangEntity erlang, int limit) {
        // Stops as soon as he is IDLE; the assertion fails if limit ticks pass first.
        for (int i = 0; i < limit && erlang.getAction() != ErlangEntity.IDLE; i++) host.tick();
        assertEquals(ErlangEntity.IDLE, erlang.getAction());
    }

    @Test
    void fightsWithXiaotianThroughHisPhasesAndFallsToThePlayer() {
        Host host = TestHost.host();
        ServerPlayer player = tough();
        ErlangEntity erlang = decree(host, player);

        List<XiaotianEntity> hound = near(player, XiaotianEntity.class);
        assertEquals(1, hound.size(), "he comes with his hound");
        assertEquals(ErlangEntity.INTRO, erlang.getAction());
        // During INTRO even a 50-point blow must be refused.
        assertFalse(blow(player, erlang, 50.0F), "untouchable while he descends");

        float health = player.m_21223_();
        int serial = erlang.getActionSerial();
        host.ticks(300);
        assertTrue(player.m_21223_() < health, "his blows (or his hound's) land");
        // A serial more than 2 higher means at least three new actions started during the 300
        // ticks.
        assertTrue(erlang.getActionSerial() > serial + 2, "he goes through his moves");
        assertSame(player, hound.get(0).m_5448_(), "the hound hunts the player too");

        // At three quarters his power bursts out: awakened, a great move no blow gets through.
        untilIdle(host, erlang, 400);
        // 0.7 of his maximum is below the three-quarter mark, so the next tick must awaken him
        // into phase 2, and the bar must read 0.7.
        erlang.m_21153_(erlang.m_21233_() * 0.7F);
        host.tick();
        assertTrue(erlang.isAwakened());
        assertEquals(2, erlang.fightPhase());
        assertTrue(ErlangGreatMoves.owns(erlang.getAction()), "the burst is a great move");
        assertFalse(blow(player, erlang, 50.0F));
        assertEquals(BossEvent.BossBarColor.RED, erlang.bossEvent.m_18862_());
        assertEquals(0.7F, erlang.bossEvent.m_142717_(), 1.0E-3F);

        // His fall, by the player's hand: the Mind's advancement, the journal, the spear; the hound leaves.
        boolean fell = false;
        // Each try sets him to 1 and hits for 100; fell needs both that the hit landed and that he
        // is no longer alive, since blows can be refused during great moves. The loop allows up to
        // 600 tries.
        for (int i = 0; i < 600 && !fell; i++) {
            erlang.m_21153_(1.0F);
            fell = blow(player, erlang, 100.0F) && !erlang.m_6084_();
            host.tick();
        }
        assertTrue(fell);
        assertTrue(RelicData.mindAwake(player), "defeat_erlang earned");
        assertTrue(BossJournal.defeated(player).contains("wukong:erlang"));
        // The defeat message must be the last one the player received.
        assertEquals("message.wukong.erlang.defeated", TestHost.key(player.hostMessages.get(player.hostMessages.size() - 1)));
        assertTrue(near(player, ItemEntity.class).stream()
                .anyMatch(item -> item.m_32055_().m_41720_() == ModItems.TRI_POINT_SPEAR.get()), "the spear drops");
        // 20 ticks give the hound time to leave once Erlang has fallen.
        host.ticks(20);
        assertTrue(near(player, XiaotianEntity.class).isEmpty(), "no hound without its master");
    }

    @Test
    void hisBarIsShownToThePlayersWhoSeeHim() {
        Host host = TestHost.host();
        ServerPlayer player = tough();
        ErlangEntity erlang = decree(host, player);
        host.tick();
        // After one tick the bar's player list must hold the player.
        assertTrue(erlang.bossEvent.m_8324_().contains(player));
        erlang.m_146870_();
        host.tick();
        assertFalse(erlang.bossEvent.m_8324_().contains(player), "gone with him");
    }

    @Test
    void greatMovesComeAtTheirThresholdsAndTheLionAtAQuarter() {
        Host host = TestHost.host();
        ServerPlayer player = tough();
        // The lion form is switched on for this test only; finally switches it back off.
        WukongConfig.ERLANG_LEONINE_FORM.set(true);
        try {
            ErlangEntity erlang = decree(host, player);
            untilIdle(host, erlang, 100);
            // Immobilize binds him only for the configured time (2 s).
            assertTrue(erlang.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), 200), player));
            assertEquals(40, erlang.m_21124_(ModEffects.IMMOBILIZED.get()).m_19557_());
            // All effects are cleared so the bind doesn't carry into the phase changes below.
            erlang.m_21219_();
            // A drop straight to a fifth: one phase a tick, each opening its great move.
            erlang.m_21153_(erlang.m_21233_() * 0.2F);
            int[] opening = {60, 95, 140};
            for (int phase = 0; phase < 3; phase++) {
                host.tick();
                assertEquals(opening[phase], erlang.getAction());
                assertFalse(erlang.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(), 200), player),
                        "no binding him in a great move");
                // Each great move gets up to 1200 ticks to finish before the next phase is
                // checked.
                untilIdle(host, erlang, 1200);
            }
            assertEquals(4, erlang.fightPhase());
            host.tick();
            assertEquals(190, erlang.getAction(), "below a quarter, with the third eye open, he transforms");
            assertTrue(erlang.isUntouchable());
            // After 45 ticks the change is expected to be complete, and m_20205_ must then be 2.0
            // or more.
            host.ticks(45);
            assertEquals(2, erlang.getForm(), "the Giant Leonine Form");
            assertTrue(erlang.m_20205_() >= 2.0F);
            assertFalse(erlang.startGreatMove(0), "no great moves as the lion");
            assertFalse(erlang.startMove(0));

            // Saved and loaded, he stays as far into the fight as he was.
            ErlangEntity loaded = ModEntities.ERLANG.get().m_20615_(player.m_9236_());
            // A round trip through a new CompoundTag into a fresh entity; his form, phase and
            // awakening must survive, and the bar, red in phase 2, now reads purple.
            loaded.m_20258_(erlang.m_20240_(new CompoundTag()));
            assertEquals(2, loaded.getForm());
            assertEquals(4, loaded.fightPhase());
            assertTrue(loaded.isAwakened());
            assertEquals(BossEvent.BossBarColor.PURPLE, loaded.bossEvent.m_18862_());
        } finally {
            WukongConfig.ERLANG_LEONINE_FORM.set(false);
        }
    }
}

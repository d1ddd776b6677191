/*
 * Checks relic perks where the Great Sage's powers and the Ruyi staff act in play. bearer builds
 * each player: every power known, the staff in hand, relics absorbed, perks chosen, and the relic
 * screen closed. The tests then press keys (Y, O) or charge and release the staff, and read the
 * results: whether foes are bound, how many giant staffs are near, and cooldowns. Cooldowns are
 * compared as a persisted ready tick minus the world's current time from now.
 */
package com.elneren.wukong.relic;

import static com.elneren.wukong.TestHost.persisted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.GiantRuyiEntity;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** The relic perks that hang on the Great Sage's powers and the Ruyi act where those things happen in the game. */
class RelicHooksTest {

    /** A fresh player with the staff in hand who knows every power, carrying these relics with these perks chosen. */
    private static ServerPlayer bearer(Relic[] relics, int... perks) {
        ServerPlayer player = TestHost.player();
        SagePowers.setAll(player, true);
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        for (int i = 0; i < relics.length; i++) {
            // relics[i] is paired with perks[i], so perks must have at least as many entries as
            // relics; both the absorb and the choice must succeed.
            assertTrue(RelicData.absorb(player, relics[i]) && RelicData.choose(player, relics[i], perks[i]));
        }
        TestHost.host().ticks(2);
        TestHost.host().minecraft().m_91152_(null); // absorbing opened the relic screen
        return player;
    }

    private static long now(ServerPlayer player) {
        return player.m_9236_().m_46467_();
    }

    private static int giants(ServerPlayer player) {
        // Counts the GiantRuyiEntity instances within 32 blocks of the player's box.
        return player.m_9236_().m_45976_(GiantRuyiEntity.class, player.m_20191_().m_82400_(32.0)).size();
    }

    @Test
    void enviousTongueSpreadsTheBind() {
        Host host = TestHost.host();
        ServerPlayer player = bearer(new Relic[] {Relic.ENVIOUS_TONGUE}, 1);
        // The aimed zombie is 4 straight ahead; beside, at 3 across and 5 ahead, is √(3²+1²) ≈ 3.2
        // from it, inside five blocks; away, at 9 across, is 9 from it.
        Zombie aimed = TestHost.spawn(EntityType.f_20501_, player, 0, 4);
        Zombie beside = TestHost.spawn(EntityType.f_20501_, player, 3, 5);
        Zombie away = TestHost.spawn(EntityType.f_20501_, player, 9, 4);
        // Pressing Y casts the bind, which must catch the aimed zombie after one tick.
        host.tapKey(GLFW.GLFW_KEY_Y);
        host.tick();
        assertTrue(Immobilize.isBound(aimed));
        assertTrue(Immobilize.isBound(beside), "the bind spreads to a foe within five blocks of the one caught");
        assertFalse(Immobilize.isBound(away));
    }

    @Test
    void grievedBodyHastensTheChargeAndCravingEyesCutsTheGiantStaffCooldown() {
        Host host = TestHost.host();
        // Spin start plus half the giant charge plus a 2-tick margin: too short without the perk,
        // and enough with it.
        int charge = RuyiJinguBangItem.SPIN_START_TICKS + RuyiJinguBangItem.GIANT_CHARGE_TICKS / 2 + 2;

        // Without Grieved Body's perk a charge that short brings nothing down.
        ServerPlayer plain = TestHost.player();
        TestHost.hold(plain, ModItems.RUYI_JINGU_BANG.get());
        host.useItem(plain, InteractionHand.MAIN_HAND);
        host.ticks(charge);
        host.releaseUsing(plain);
        assertEquals(0, giants(plain));

        // Grieved Body with perk 0 and Craving Eyes with perk 1.
        ServerPlayer player = bearer(new Relic[] {Relic.GRIEVED_BODY, Relic.CRAVING_EYES}, 0, 1);
        host.useItem(player, InteractionHand.MAIN_HAND);
        host.ticks(charge);
        host.releaseUsing(player);
        assertEquals(1, giants(player), "half the charge brings the giant staff down");
        int cooldown = WukongConfig.ticks(WukongConfig.GIANT_STAFF_COOLDOWN);
        // At release the full cooldown is set: the persisted ready tick is exactly cooldown ticks
        // after now.
        assertEquals(cooldown, persisted(player, RuyiJinguBangItem.GIANT_READY_AT) - now(player));

        // Once it lands, what is left of the cooldown is cut to a quarter of the whole.
        host.ticks(GiantRuyiEntity.FALL_TICKS + 2);
        long left = persisted(player, RuyiJinguBangItem.GIANT_READY_AT) - now(player);
        // left > 0 shows the cooldown was cut, not cleared; the upper bound is a quarter of the
        // whole, by integer division.
        assertTrue(left > 0 && left <= cooldown / 4, "left " + left + " of " + cooldown);
    }

    @Test
    void fumingEarsHalvesTheRockSolidCooldownOnADeflect() {
        Host host = TestHost.host();
        ServerPlayer player = bearer(new Relic[] {Relic.FUMING_EARS}, 1);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 1.5);
        // Pressing O raises Rock Solid, which must set a positive cooldown.
        host.tapKey(GLFW.GLFW_KEY_O);
        host.tick();
        assertNotNull(RockSolidEntity.of(player));
        long before = persisted(player, RockSolid.READY_AT) - now(player);
        assertTrue(before > 0);
        float health = player.m_21223_();
        // The zombie strikes the player directly, so the deflect happens inside the shell.
        foe.m_7327_(player);
        assertEquals(health, player.m_21223_(), "the shell takes the blow");
        // Halving uses long division, so an odd remainder rounds down; for example 101 becomes 50.
        assertEquals(before / 2, persisted(player, RockSolid.READY_AT) - now(player));
    }
}

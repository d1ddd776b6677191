/*
 * Covers staff combat as a player plays it on the simulated client and server: holding a staff,
 * tapping the stance key, swinging with host.attack and charging with useItem and releaseUsing.
 * StaffState.of holds the stance, combo step and pending heavy blow, Focus.get the resource the
 * light combo builds and the heavy blow spends. Held weapons are checked to set the attack value
 * from their data file or from WukongConfig. The last test walks a player in the four armour
 * pieces into a waterfall and waits for the Water Curtain cut-scene to give the staff.
 */
package com.elneren.wukong.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.weapon.jingubang.WaterCurtain;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Job 5: staff combat: the stance key, the light combo that builds Focus, the heavy blow that spends it, the Water Curtain. */
class StaffCombatTest {

    @Test
    void stanceComboAndHeavyBlow() {
        Host host = TestHost.host();
        // The willow wood staff is the one staff used throughout.
        StaffWeaponItem staff = WeaponRegistry.WILLOW_WOOD_STAFF.get();

        // The stance key (`) cycles the stance, which is saved with the player.
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, staff);
        // A couple of ticks pass first so the key is pressed with the staff already in hand.
        host.ticks(2);
        host.tapKey(GLFW.GLFW_KEY_GRAVE_ACCENT);
        host.tick();
        // One tap from the starting stance gives PILLAR.
        assertEquals(Stance.PILLAR, StaffState.of(player).stance());
        // The stance is stored as its ordinal in the PlayerPersisted compound under STANCE_KEY, so
        // reordering Stance would change what saved players load.
        assertEquals(Stance.PILLAR.ordinal(),
                player.getPersistentData().m_128469_("PlayerPersisted").m_128451_(StaffState.STANCE_KEY));

        // Full swings chain the light combo and build Focus.
        player = TestHost.player();
        TestHost.hold(player, staff);
        Zombie foe = TestHost.spawn(EntityType.f_20501_, player, 0, 2);
        // Twenty ticks let the first swing land at full strength.
        host.ticks(20);
        host.attack(player, foe);
        assertEquals(1, StaffState.of(player).comboStep());
        // Fifteen ticks are short enough to keep the combo going and long enough for a full swing.
        host.ticks(15);
        host.attack(player, foe);
        assertEquals(2, StaffState.of(player).comboStep());
        // Two chained light hits give 30 Focus in total.
        assertEquals(30f, Focus.get(player), 1.0E-3);

        // A charged heavy blow spends the Focus and lands on the foe ahead a few ticks later.
        host.useItem(player, InteractionHand.MAIN_HAND);
        // The blow is charged for 40 ticks before release.
        host.ticks(40);
        // The zombie is put two blocks from the player on one axis and stopped, so the delayed
        // blow finds it where it is expected.
        foe.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2.0);
        foe.m_20256_(Vec3.f_82478_);
        float before = foe.m_21223_();
        host.releaseUsing(player);
        // Release spends all the Focus at once, while the blow itself is only queued.
        assertEquals(0f, Focus.get(player));
        assertTrue(StaffState.of(player).heavyPending());
        // The queued blow lands within six ticks.
        host.ticks(6);
        assertFalse(StaffState.of(player).heavyPending());
        assertTrue(foe.m_21223_() < before);
    }

    @Test
    void comboBreaksAndStanceHoldsWhileCharging() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        TestHost.hold(player, WeaponRegistry.WILLOW_WOOD_STAFF.get());
        Zombie first = TestHost.spawn(EntityType.f_20501_, player, -1, 2);
        Zombie second = TestHost.spawn(EntityType.f_20501_, player, 1, 2);
        StaffState state = StaffState.of(player);

        // A pause longer than the combo's gap starts it over; a swing not drawn back fully breaks it.
        host.ticks(20);
        host.attack(player, first);
        // Waiting five ticks past COMBO_GAP means the next hit starts the combo over at step 1.
        host.ticks(StaffCombat.COMBO_GAP + 5);
        host.attack(player, first);
        assertEquals(1, state.comboStep());
        float focus = Focus.get(player);
        // Attacking again at once, without drawing back, breaks the combo to 0 and gives less than
        // half of the first step's Focus.
        host.attack(player, second);
        assertEquals(0, state.comboStep());
        assertTrue(Focus.get(player) - focus < StaffCombat.COMBO_FOCUS[0] / 2);

        // The stance doesn't change while the staff is charging.
        host.ticks(20);
        host.useItem(player, InteractionHand.MAIN_HAND);
        host.tapKey(GLFW.GLFW_KEY_GRAVE_ACCENT);
        host.tick();
        // SMASH is the fresh player's stance here, and the tap during charging did not move it.
        assertEquals(Stance.SMASH, state.stance());
        // Releasing ends the charge so the player is not left mid-use.
        host.releaseUsing(player);
    }

    @Test
    void heldWeaponsGiveTheirDamage() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();

        // A staff's numbers come from its data file.
        StaffWeaponItem staff = WeaponRegistry.WILLOW_WOOD_STAFF.get();
        // The staff's numbers are loaded from a data file under this id.
        assertTrue(StaffStats.LOADED.contains("willow_wood_staff"));
        assertEquals(33f, staff.stats().gameAttack());
        TestHost.hold(player, staff);
        host.tick();
        // After one tick of holding, the attack attribute equals the staff's hitDamage.
        assertEquals(staff.hitDamage(), player.m_21133_(Attributes.f_22281_), 1.0E-4);

        // The Ruyi Jingu Bang and the Tri-Point spear hit as hard as the config says.
        TestHost.hold(player, ModItems.RUYI_JINGU_BANG.get());
        host.tick();
        // The Ruyi Jingu Bang and the spear take their attack value from WukongConfig.
        assertEquals(WukongConfig.staffDamage(), player.m_21133_(Attributes.f_22281_), 1.0E-4);
        TestHost.hold(player, ModItems.TRI_POINT_SPEAR.get());
        host.tick();
        assertEquals(WukongConfig.spearDamage(), player.m_21133_(Attributes.f_22281_), 1.0E-4);
    }

    @Test
    void walkingIntoAWaterfallInTheGreatSageSetGivesTheStaff() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // pieces() must list the armour head to feet to match the slot order here.
        for (int i = 0; i < 4; i++) player.m_8061_(slots[i], new ItemStack(WaterCurtain.pieces().get(i)));

        // A waterfall two blocks ahead, placed block by block as falling water.
        BlockPos fall = player.m_20183_().m_7918_(0, 0, 2);
        // Five water blocks stacked upward form the falling column.
        for (int dy = 0; dy < 5; dy++)
            player.m_9236_().m_7731_(fall.m_6630_(dy), Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, 8), 3);
        host.ticks(5);
        // Standing still, the cut-scene has not started.
        assertFalse(WaterCurtain.isRunning(player));

        // Walking under it starts the cut-scene, which ends with the staff given.
        host.pressKey(GLFW.GLFW_KEY_W);
        try {
            // The loop gives up to 40 ticks to reach the water and stops as soon as the cut-scene
            // runs.
            for (int i = 0; i < 40 && !WaterCurtain.isRunning(player); i++) host.tick();
        } finally {
            host.releaseKey(GLFW.GLFW_KEY_W);
        }
        assertTrue(WaterCurtain.isRunning(player));
        // 130 ticks let the cut-scene run to its end.
        host.ticks(130);
        assertTrue(WaterCurtain.ownsJingubang(player));
        // The staff is counted as claimed exactly once.
        assertEquals(1, WaterCurtain.claims(player));
    }
}

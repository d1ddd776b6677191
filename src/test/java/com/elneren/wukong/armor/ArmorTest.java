/*
 * Checks armour behaviour on a fresh test player. A full Great Sage set gives effects, extra
 * health, immunity to a zombie's blow and to falling but not to the void, and all of it ends when
 * a piece comes off. The Pilgrim group's set bonuses grow with the number of pieces worn in their
 * own slots and are removed when the pieces are taken off.
 */
package com.elneren.wukong.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elneren.wukong.TestHost;
import com.elneren.wukong.armor.groups.GroupA1;
import com.elneren.wukong.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 8: the Great Sage set and the armour groups: pieces worn, set bonuses by pieces, tooltips. */
class ArmorTest {

    private static void wear(ServerPlayer player, EquipmentSlot slot, Item item) {
        // A null item sets the empty stack, which clears the slot.
        player.m_8061_(slot, item == null ? ItemStack.f_41583_ : new ItemStack(item));
    }

    private static double speed(ServerPlayer player) {
        // Returns the current value of the f_22279_ attribute, with its modifiers applied, which
        // the group test compares against the bare value.
        return player.m_21051_(Attributes.f_22279_).m_22135_();
    }

    @Test
    void greatSageSetGrantsItsPowersWhileWhole() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        wear(player, EquipmentSlot.HEAD, ModItems.GREAT_SAGE_HELMET.get());
        wear(player, EquipmentSlot.CHEST, ModItems.GREAT_SAGE_CHESTPLATE.get());
        wear(player, EquipmentSlot.LEGS, ModItems.GREAT_SAGE_LEGGINGS.get());
        wear(player, EquipmentSlot.FEET, ModItems.GREAT_SAGE_BOOTS.get());
        Zombie zombie = TestHost.spawn(EntityType.f_20501_, player, 0, 3);
        // 21 ticks run with the set worn and the zombie placed 3 blocks ahead, before anything is
        // checked.
        host.ticks(21);

        assertTrue(player.m_21023_(MobEffects.f_19600_) && player.m_21023_(MobEffects.f_19607_)
                && player.m_21023_(MobEffects.f_19611_) && player.m_21023_(MobEffects.f_19605_));
        // An amplifier of 1 is the second level of the effect.
        assertEquals(1, player.m_21124_(MobEffects.f_19603_).m_19564_(), "Jump Boost II");
        assertEquals(40.0F, player.m_21233_(), "ten golden hearts");
        assertTrue(zombie.m_21023_(MobEffects.f_19619_), "the golden eyes light up a foe");
        // Health is set to 40 before the zombie's attack so that any loss would show.
        player.m_21153_(40.0F);
        zombie.m_7327_(player);
        assertEquals(40.0F, player.m_21223_(), "the body is indestructible");
        // A false result from m_142535_ for a 20-block fall counts as no fall damage.
        assertFalse(player.m_142535_(20.0F, 1.0F, player.m_269291_().m_268989_()), "no fall damage");
        host.ticks(11);
        player.m_21153_(40.0F);
        // The void hit of 4 should bring health from 40 to 36.
        player.m_6469_(player.m_269291_().m_269341_(), 4.0F);
        assertEquals(36.0F, player.m_21223_(), "but the void still bites");

        // Taking off only the boots breaks the set. One tick later the effects are gone, maximum
        // health is back to 20, and health is clamped from 40 to 20.
        wear(player, EquipmentSlot.FEET, null);
        host.tick();
        assertFalse(player.m_21023_(MobEffects.f_19600_));
        assertFalse(player.m_21023_(MobEffects.f_19603_));
        assertEquals(20.0F, player.m_21233_());
        assertEquals(20.0F, player.m_21223_(), "health is clamped to the lost hearts");
    }

    @Test
    void groupSetBonusesCountPiecesInTheirSlots() {
        Host host = TestHost.host();
        ServerPlayer player = TestHost.player();
        double bare = speed(player);

        // One piece: no bonus. A piece in a slot not its own doesn't count.
        wear(player, EquipmentSlot.HEAD, GroupA1.PILGRIMS_HEADBAND.get());
        // The garb is worn in the FEET slot, which is not its own, so only the headband counts and
        // speed stays at the bare value.
        wear(player, EquipmentSlot.FEET, GroupA1.PILGRIMS_GARB.get());
        host.tick();
        assertEquals(1, ArmorWear.count(player, GroupA1.PILGRIM));
        assertEquals(bare, speed(player), 1e-9);

        // Two pieces: faster on foot; the tooltip counts them and ticks them off.
        wear(player, EquipmentSlot.FEET, null);
        wear(player, EquipmentSlot.CHEST, GroupA1.PILGRIMS_GARB.get());
        host.tick();
        // Two pieces raise speed by 8 percent, checked to within 1e-9: a bare value of 0.1 would
        // become 0.108.
        assertEquals(bare * 1.08, speed(player), 1e-9);
        List<String> tooltip = host.minecraft().hostTooltip(new ItemStack(GroupA1.PILGRIMS_GARB.get()))
                .stream().map(Component::getString).toList();
        // The tooltip is read from a new stack, not the worn one, and must still show the "(2/4)"
        // count.
        assertTrue(tooltip.stream().anyMatch(line -> line.contains("(2/4)")), String.join("\n", tooltip));
        assertTrue(ArmorWear.has(player, "pilgrim.2"));
        assertFalse(ArmorWear.has(player, "pilgrim.4"));

        // Four pieces: both bonuses. Taking them off stops every running effect.
        wear(player, EquipmentSlot.LEGS, GroupA1.PILGRIMS_WRISTWRAPS.get());
        // The wristwraps go in LEGS and the legwraps in FEET, which fills all four slots.
        wear(player, EquipmentSlot.FEET, GroupA1.PILGRIMS_LEGWRAPS.get());
        host.tick();
        assertTrue(ArmorWear.has(player, "pilgrim.4"));
        // Three effects run at once: the headband's flag, the two-piece bonus and the four-piece
        // bonus.
        assertEquals(3, ArmorEvents.running(player).size(), "the headband's flag, the 2- and the 4-piece bonus");
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            wear(player, slot, null);
        }
        host.tick();
        // After all four slots are cleared and a tick runs, no effect is left running and speed is
        // back to the bare value.
        assertTrue(ArmorEvents.running(player).isEmpty());
        assertEquals(bare, speed(player), 1e-9);
    }
}

package com.elneren.wukong.morph;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The weapon and arrows a form with a ranged weapon brings. They are tagged in their
 * NBT and cannot be tossed, dropped on death, left in other containers or on the
 * cursor, or kept once the form is gone.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class MorphGear {

    /**
     * Boolean tag key. A stack counts as form gear when it has this tag set to true, and only
     * then.
     */
    public static final String MARK = "wukong.formGear";

    public static boolean isFormGear(ItemStack stack) {
        // Empty stacks are ruled out before the tag is read.
        return !stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_(MARK);
    }

    /** The ranged weapon the form's creature holds, or an empty stack. */
    static ItemStack weaponOf(ServerLevel level, EntityType<?> type) {
        // Any held item that isn't a ProjectileWeaponItem counts as no weapon.
        LivingEntity puppet = MorphPowers.puppet(level, type);
        ItemStack held = puppet == null ? ItemStack.f_41583_ : puppet.m_21205_();
        return held.m_41720_() instanceof ProjectileWeaponItem
                ? held : ItemStack.f_41583_;
    }

    /**
     * Clears all form gear, then gives the new form its weapon and an arrow if its
     * creature carries a ranged weapon.
     */
    static void update(ServerPlayer player, EntityType<?> type) {
        // Runs first so the last form's gear never carries over into the new one. With a null type
        // it only clears.
        removeAll(player);
        if (type != null && !weaponOf(player.m_284548_(), type).m_41619_()
                && !refill(player, type)) {
            player.m_5661_(Component.m_237115_("message.wukong.morph.no_room_bow")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
    }

    /**
     * Gives only what is missing of the form's weapon and arrow; {@code false} if
     * there was no room for it.
     */
    static boolean refill(ServerPlayer player, EntityType<?> type) {
        // A form without a ranged weapon always counts as having room.
        ItemStack weapon = weaponOf(player.m_284548_(), type);
        if (weapon.m_41619_()) return true;
        Inventory inventory = player.m_150109_();
        boolean hasBow = false;
        boolean hasArrow = false;
        // Only tagged stacks in these two compartments count as already given. Each piece is given
        // only if none is found.
        for (NonNullList<ItemStack> compartment
                : List.of(inventory.f_35974_, inventory.f_35976_)) {
            for (ItemStack stack : compartment) {
                if (isFormGear(stack)) {
                    hasBow |= stack.m_41720_() instanceof ProjectileWeaponItem;
                    hasArrow |= stack.m_150930_(Items.f_42412_);
                }
            }
        }
        boolean room = true;
        if (!hasBow) room = give(inventory, makeWeapon(weapon, type), true);
        // The arrow is still tried when the weapon found no room; either failure makes the result
        // false.
        if (!hasArrow) room &= give(inventory, makeArrow(type), false);
        return room;
    }

    private static ItemStack makeWeapon(ItemStack carried, EntityType<?> type) {
        // Built from the item alone, so nothing else on the creature's stack carries over.
        ItemStack weapon = new ItemStack(carried.m_41720_());
        weapon.m_41784_().m_128379_(MARK, true);
        weapon.m_41784_().m_128379_("Unbreakable", true);
        if (weapon.m_41720_() instanceof BowItem) {
            // Infinity, so the single arrow is never used up.
            weapon.m_41663_(Enchantments.f_44952_, 1);
        }
        weapon.m_41714_(Component.m_237110_("item.wukong.form_weapon",
                new Object[]{type.m_20676_(), carried.m_41720_().m_41466_()})
                .m_130940_(ChatFormatting.GOLD));
        return weapon;
    }

    private static ItemStack makeArrow(EntityType<?> type) {
        ItemStack arrow = new ItemStack(Items.f_42412_);
        arrow.m_41784_().m_128379_(MARK, true);
        arrow.m_41714_(Component.m_237110_("item.wukong.form_arrow", new Object[]{type.m_20676_()})
                .m_130940_(ChatFormatting.GOLD));
        return arrow;
    }

    /**
     * Puts the stack in the selected slot when asked to and that slot is empty,
     * otherwise in the first free slot; {@code false} if there is none.
     */
    private static boolean give(Inventory inventory,
                                ItemStack stack, boolean toHand) {
        // Falls back to the first free slot when the selected slot holds anything.
        int slot = toHand && inventory.m_36056_().m_41619_() ? inventory.f_35977_
                : inventory.m_36062_();
        // A negative slot means the inventory is full; nothing is placed.
        if (slot < 0) return false;
        inventory.m_6836_(slot, stack);
        return true;
    }

    /** Takes every piece of form gear from the player, the cursor included. */
    static void removeAll(Player player) {
        if (isFormGear(player.m_21211_())) player.m_5810_();
        Inventory inventory = player.m_150109_();
        // All three compartments are swept here, one more than refill looks in.
        for (NonNullList<ItemStack> compartment
                : List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
            for (int i = 0; i < compartment.size(); i++) {
                if (isFormGear(compartment.get(i))) compartment.set(i, ItemStack.f_41583_);
            }
        }
        // The cursor is cleared too, so gear held by the cursor when a form ends doesn't stay with
        // the player.
        if (isFormGear(player.f_36096_.m_142621_()))
            player.f_36096_.m_142503_(ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        EntityType<?> form = Morph.formOf(player);
        if (form != null && Morph.form(player) != null) {
            // Refilled every tick, so missing gear comes back at once.
            refill(player, form);
        } else if (player.f_19797_ % 20 == 0) {
            removeAll(player);
        }
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (isFormGear(event.getEntity().m_32055_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Only player drops are filtered; other deaths keep everything.
        if (event.getEntity() instanceof Player)
            event.getDrops().removeIf(drop -> isFormGear(drop.m_32055_()));
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) { clearContainer(event); }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) { clearContainer(event); }

    /**
     * Runs on both open and close, so gear placed into a container while it was open is gone when
     * it closes.
     */
    private static void clearContainer(PlayerContainerEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        for (Slot slot : event.getContainer().f_38839_) {
            // Slots backed by the player's own inventory are left alone, so the form keeps its
            // gear.
            if (slot.f_40218_ != event.getEntity().m_150109_() && isFormGear(slot.m_7993_()))
                slot.m_5852_(ItemStack.f_41583_);
        }
    }

    /** Form gear never enters the world as an item entity. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ItemEntity item && isFormGear(item.m_32055_())) {
            event.setCanceled(true);
        } else if (event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof ServerPlayer shooter
                && arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED) {
            // Arrows shot by a player in a form with a ranged weapon can't be picked up.
            EntityType<?> form = Morph.formOf(shooter);
            // Uses the shooter's current form, so an arrow shot without a form keeps its pickup
            // rule.
            if (form != null && !weaponOf(shooter.m_284548_(), form).m_41619_()) {
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
        }
    }

    private MorphGear() {}
}

package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.armor.WukongArmorItem;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.StaffWeaponItem;
import com.elneren.wukong.weapon.WeaponConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dark Iron: a defense-scaled ATTACK_DAMAGE bonus while the staff is HELD in human form.
 *
 * <p>Worn armor counts (this mod's pieces by their own game defense, vanilla armor converted
 * back from its defense points), and so does the staff's own defense. The bonus lives in a
 * named ADDITION modifier. Suppressed in any transformed state (Outer Body or a companion morph).
 */
@Mod.EventBusSubscriber(modid = "wukong")
public class DarkIronEffect implements StaffEffect {

    @Override
    public void whileHeld(ServerPlayer player) {
        refresh(player);
    }

    /** Attack gained per point of defense; vanilla armor pieces are capped at MAX_PIECE_DEFENSE. */
    public static final double PER_DEFENSE = 0.15;
    public static final int MAX_PIECE_DEFENSE = 160;
    public static final UUID MODIFIER = UUID.fromString("5d1f3c2a-7e4b-4a0e-9c55-1b2a3c4d5e01");
    private static final String NAME = "wukong.w5.darkIronDefense";

    public static int bonusAttack(int defense) {
        // Example: defense 200 gives 30. The 1e-6 makes a product that falls just below a whole
        // number, through floating-point error, still floor to that number.
        return (int) Math.floor(PER_DEFENSE * Math.max(0, defense) + 1e-6);
    }

    public static float bonusDamage(int bonusAttack) {
        // Example: 27 bonus attack gives 4 damage times the configured multiplier.
        return bonusAttack * (4f / 27f) * WeaponConfig.damageMultiplier();
    }

    public static int defense(Player player) {
        // The staff's own defense counts only when the main-hand item is a StaffWeaponItem.
        return defense(player, player.m_21205_().m_41720_() instanceof StaffWeaponItem staff
                ? staff : null);
    }

    /** Defense summed across armor slots, plus the staff's own. */
    public static int defense(Player player, @Nullable StaffWeaponItem staff) {
        double total = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41720_() instanceof WukongArmorItem piece) {
                total += piece.piece().gameDefense;
            } else if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40404_() > 0) {
                // Vanilla armor: its defense points converted back to game defense, capped per piece.
                total += Math.min(MAX_PIECE_DEFENSE,
                        Math.pow(armor.m_40404_() / 0.77, 1 / 0.45));
            }
        }
        if (staff != null) total += staff.stats().gameDefense();
        // The sum, vanilla parts included, is floored with the same epsilon as bonusAttack.
        return (int) Math.floor(total + 1e-6);
    }

    public static boolean transformed(Player player) {
        return FormState.transformed(player) || Morph.isMorphed(player);
    }

    public static void refresh(Player player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack == null) return;
        boolean held = player.m_21205_().m_41720_()
                instanceof StaffWeaponItem staff && staff.effect() instanceof DarkIronEffect;
        // The wanted bonus is 0 unless a Dark Iron staff is held outside any transformed state, so
        // the modifier gets cleared.
        float wanted = held && !transformed(player)
                ? bonusDamage(bonusAttack(defense(player))) : 0f;
        AttributeModifier existing = attack.m_22111_(MODIFIER);
        // Skips the remove-and-add when the bonus is unchanged, so an unchanged bonus costs no
        // attribute change each tick.
        if (existing != null && Math.abs(existing.m_22218_() - wanted) < 1e-4) return;
        // The old modifier is removed before a new one goes in under the same UUID, so at most one
        // is ever present.
        if (existing != null) attack.m_22120_(MODIFIER);
        if (wanted > 0f) {
            attack.m_22118_(new AttributeModifier(MODIFIER, NAME, wanted,
                    AttributeModifier.Operation.ADDITION));
        }
    }

    public static float current(Player player) {
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        AttributeModifier modifier = attack == null ? null : attack.m_22111_(MODIFIER);
        // Returns 0 when the attribute or the modifier is absent.
        return modifier == null ? 0f : (float) modifier.m_22218_();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        // Only touch the attribute while a bonus is applied; whileHeld puts it in place.
        if (current(player) != 0f) refresh(player);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
            // The bonus is dropped on death; onRespawn recomputes it from what is then held.
            if (attack != null) attack.m_22120_(MODIFIER);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player);
    }
}

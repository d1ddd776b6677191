/*
 * Registers the bronze and ebongold sets and their seven pieces. Set bonuses and the gaiters'
 * effect come from A3Powers factories, and the other effects from ArmorEffects resist and pending
 * helpers. As in the other groups, calling define() loads the class so that the static
 * registrations run.
 */
package com.elneren.wukong.armor.groups;

import com.elneren.wukong.armor.ArmorEffects;
import com.elneren.wukong.armor.ArmorPiece;
import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.armor.ArmorSet;
import com.elneren.wukong.armor.Element;
import com.elneren.wukong.armor.GameRarity;
import com.elneren.wukong.armor.GameSlot;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class GroupA3 {
    public static final String BRONZE = "bronze";
    public static final String EBONGOLD = "ebongold";
    public static final String EVIL_CRASHER_2 = "bronze.2";
    public static final String EVIL_CRASHER_4 = "bronze.4";
    public static final String BLACK_WIND = "ebongold.3";
    public static final String FINISHER_AFTER_EVANESCENCE = "bronze_armguard";
    public static final String LINGERING_MIST = "ebongold_gaiters";
    
    /**
     * Bronze has two bonus tiers, at two and at four worn pieces, each with its own effect id.
     */
    public static final ArmorSet BRONZE_SET = ArmorRegistry.addSet(ArmorSet.of(BRONZE,"青铜套装")
            .bonus(2, A3Powers.crashBlow(EVIL_CRASHER_2))
            .bonus(4, A3Powers.crashCooldown(EVIL_CRASHER_4)));
    /**
     * Ebongold's single bonus needs three of its pieces.
     */
    public static final ArmorSet EBONGOLD_SET = ArmorRegistry.addSet(ArmorSet.of(EBONGOLD,"乌金套装")
            .bonus(3, A3Powers.blackWind(BLACK_WIND)));

    /**
     * Burn resistance of 3.0, lower than the 4.0 on both armguards.
     */
    public static final RegistryObject<Item> BRONZE_MONKEY_MASK = ArmorRegistry.add(ArmorPiece
            .of("bronze_monkey_mask", GameSlot.HEAD, GameRarity.RARE, 16).group("A3").set(BRONZE).chinese("青铜猴面")
            .sound(ArmorPiece.Sound.IRON).effect(ArmorEffects.resist("bronze_monkey_mask.burn",
                    Element.BURN, 3.0)));
    /**
     * Battlerobe and buskins add only armor and set membership, with no effect of their own.
     */
    public static final RegistryObject<Item> BRONZE_BROCADE_BATTLEROBE = ArmorRegistry.add(ArmorPiece
            .of("bronze_brocade_battlerobe", GameSlot.BODY, GameRarity.RARE, 29).group("A3").set(BRONZE).chinese("青铜锦征袍")
            .sound(ArmorPiece.Sound.CHAIN));
    
    /**
     * Carries two effects: a 4.0 burn resistance and a pending effect tagged "combos" under
     * FINISHER_AFTER_EVANESCENCE.
     */
    public static final RegistryObject<Item> BRONZE_ARMGUARD = ArmorRegistry.add(ArmorPiece
            .of("bronze_armguard", GameSlot.ARMS, GameRarity.RARE, 12).group("A3").set(BRONZE).chinese("青铜臂鞲")
			.sound(ArmorPiece.Sound.IRON).effect(
				ArmorEffects.resist("bronze_armguard.burn", Element.BURN, 4.0),
				ArmorEffects.pending(FINISHER_AFTER_EVANESCENCE, "combos")));
    public static final RegistryObject<Item> BRONZE_BUSKINS = ArmorRegistry.add(ArmorPiece
            .of("bronze_buskins", GameSlot.LEGS, GameRarity.RARE, 17).group("A3").set(BRONZE).chinese("青铜吊腿")
            .sound(ArmorPiece.Sound.IRON));
    
    public static final RegistryObject<Item> EBONGOLD_SILK_ROBE = ArmorRegistry.add(ArmorPiece
            .of("ebongold_silk_robe", GameSlot.BODY, GameRarity.RARE, 31).group("A3").set(EBONGOLD).chinese("乌金皂罗袍")
            .sound(ArmorPiece.Sound.CLOTH));
    public static final RegistryObject<Item> EBONGOLD_ARMGUARD = ArmorRegistry.add(ArmorPiece
            .of("ebongold_armguard", GameSlot.ARMS, GameRarity.RARE, 13).group("A3").set(EBONGOLD).chinese("乌金臂鞲")
            .sound(ArmorPiece.Sound.GOLD).effect(ArmorEffects.resist("ebongold_armguard.burn",
                    Element.BURN, 4.0)));
    /**
     * The only ebongold piece with a custom power, built by A3Powers.unveilingBoost under the
     * LINGERING_MIST id.
     */
    public static final RegistryObject<Item> EBONGOLD_GAITERS = ArmorRegistry.add(ArmorPiece
            .of("ebongold_gaiters", GameSlot.LEGS, GameRarity.RARE, 19).group("A3").set(EBONGOLD).chinese("乌金行缠")
            .sound(ArmorPiece.Sound.CLOTH).effect(A3Powers.unveilingBoost(LINGERING_MIST)));

    /**
     * Empty on purpose; calling it forces class initialization, which performs the registrations
     * above.
     */
    public static void define() {}
    
    private GroupA3() {}
}

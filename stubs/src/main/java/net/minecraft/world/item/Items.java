// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.Items), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

/** The vanilla items the mod names, made as real items and registered under minecraft:<name>. */
public class Items {
    /**
     * Cobblestone, cactus, bamboo, the froglights, the emerald and hay blocks, the seeds, the pod
     * and the wool below are plain Items here, where Minecraft makes them block items. Bucket,
     * snowball, egg, ender pearl, shield, fishing rod, shears, trident, name tag, firework rocket
     * and mushroom stew likewise lack Minecraft's own classes and their use behaviour.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_151053_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_220219_ = register("goat_horn", new InstrumentItem(new Item.Properties().m_41487_(1)));
    public static final Item f_220220_ = register("ochre_froglight", new Item(new Item.Properties()));
    public static final Item f_220221_ = register("verdant_froglight", new Item(new Item.Properties()));
    public static final Item f_220222_ = register("pearlescent_froglight", new Item(new Item.Properties()));
    public static final Item f_271133_ = register("torchflower_seeds", new Item(new Item.Properties()));
    public static final Item f_276594_ = register("pitcher_pod", new Item(new Item.Properties()));
    public static final Item f_41911_ = register("bamboo", new Item(new Item.Properties()));
    public static final Item f_41912_ = register("cobblestone", new Item(new Item.Properties()));
    public static final Item f_41982_ = register("cactus", new Item(new Item.Properties()));
    public static final Item f_42047_ = register("slime_ball", new Item(new Item.Properties()));
    public static final Item f_42110_ = register("emerald_block", new Item(new Item.Properties()));
    public static final Item f_42129_ = register("hay_block", new Item(new Item.Properties()));
    public static final Item f_42388_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42399_ = register("bowl", new Item(new Item.Properties()));
    public static final Item f_42400_ = register("mushroom_stew", new Item(new Item.Properties().m_41487_(1).m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.6F).m_38767_())));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    public static final Item f_42409_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38767_())));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /**
     * The netherite ingot, sword and armour lack the fire resistance Minecraft gives them, so here
     * they burn in fire and lava.
     */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item f_42419_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    /**
     * Both golden apples carry only nutrition and saturation, where Minecraft also lets them be
     * eaten when full, gives them regeneration and absorption, and marks them rare and epic.
     */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38767_())));
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38767_())));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    /**
     * No bucket is left behind as a crafting remainder here, unlike Minecraft's milk bucket.
     */
    public static final Item f_42455_ = register("milk_bucket", new MilkBucketItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42464_ = register("chainmail_helmet", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42465_ = register("chainmail_chestplate", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42466_ = register("chainmail_leggings", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42467_ = register("chainmail_boots", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42473_ = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42474_ = register("diamond_leggings", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42475_ = register("diamond_boots", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42480_ = register("netherite_helmet", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42481_ = register("netherite_chestplate", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42482_ = register("netherite_leggings", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42483_ = register("netherite_boots", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42518_ = register("brown_dye", new DyeItem(DyeColor.BROWN, new Item.Properties()));
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    public static final Item f_42587_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42589_ = register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    public static final Item f_42677_ = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42684_ = register("carrot_on_a_stick", new Item(new Item.Properties().m_41503_(25)));
    public static final Item f_42685_ = register("warped_fungus_on_a_stick", new Item(new Item.Properties().m_41503_(100)));
    public static final Item f_42688_ = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("trident", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42736_ = register("splash_potion", new ThrowablePotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42780_ = register("honeycomb", new Item(new Item.Properties()));
    public static final Item f_42787_ = register("honey_bottle", new HoneyBottleItem(new Item.Properties().m_41487_(16)));

    static {
        // The sixteen wool items, which the mod finds by id (minecraft:<colour>_wool).
        for (DyeColor colour : DyeColor.values()) register(colour.m_41065_() + "_wool", new Item(new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
}

/*
 * Declares deferred registers for items and mob effects, and creates one gourd item per Gourd
 * constant, the upgrade vine and four effects. register() attaches both registers to the mod bus,
 * starts the gourd network and boss-reward hooks, and adds the items to the mod's creative tab.
 * The RegistryObjects resolve only after the registers have run on the mod bus.
 */
package com.elneren.wukong.gourd;

import com.elneren.wukong.registry.ModCreativeTabs;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Gourd items, gourd effects and their creative tab entries. */
public final class GourdRegistry {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "wukong");

    /**
     * Holds one entry for every Gourd constant, filled by the static block below; that block runs
     * after this field is set because static initializers run in textual order.
     */
    public static final Map<Gourd, RegistryObject<Item>> GOURDS = new EnumMap<>(Gourd.class);

    /**
     * Works only after item registration has completed, since RegistryObject.get needs the
     * registered value.
     */
    public static Item gourd(Gourd gourd) {
        return GOURDS.get(gourd).get();
    }

    static {
        for (Gourd g : Gourd.values()) {
            // Each item's registry name is the gourd's id(); the supplier itself runs later,
            // during registration.
            GOURDS.put(g, ITEMS.register(g.id(), () -> new GourdItem(g, new Item.Properties())));
        }
    }

    // --- effects ---
    public static final RegistryObject<MobEffect> ATTACK_UP =
            EFFECTS.register("gourd_attack", GourdStats.GourdEffect::attackUp);
    public static final RegistryObject<MobEffect> DAMAGE_UP =
            EFFECTS.register("gourd_damage", () -> new GourdStats.GourdEffect(0xF0604C));
    public static final RegistryObject<MobEffect> CHILL_IMMUNITY =
            EFFECTS.register("chill_immunity", () -> new GourdStats.GourdEffect(0xF08A3A));
    public static final RegistryObject<MobEffect> TIRELESS =
            EFFECTS.register("tireless", () -> new GourdStats.GourdEffect(0xE8C860));

    /** Luojia Fragrant Vine: the material spent on gourd upgrades. */
    public static final RegistryObject<Item> LUOJIA_FRAGRANT_VINE = ITEMS.register(
            "luojia_fragrant_vine",
            () -> new Item(new Item.Properties().m_41487_(64)) {
                // Adds one gray tooltip line to every stack of the vine.
                @Override
                public void m_7373_(ItemStack stack, @Nullable Level level,
                                    List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.m_237115_("tooltip.wukong.luojia_fragrant_vine")
                            .m_130940_(ChatFormatting.GRAY));
                }
            });

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        EFFECTS.register(modBus);
        // GourdNetwork.register ignores repeat calls, so only the first call registers messages.
        GourdNetwork.register();
        GourdRewards.register();
        modBus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Only the mod's own tab gets entries: every gourd in enum order, then the vine.
            if (e.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                for (Gourd g : Gourd.values()) {
                    e.accept(GOURDS.get(g));
                }
                e.accept(LUOJIA_FRAGRANT_VINE);
            }
        });
    }

    private GourdRegistry() {}
}

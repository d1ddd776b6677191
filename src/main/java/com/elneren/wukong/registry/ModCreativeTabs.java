/*
 * Registers one creative tab whose icon and contents are supplied lazily from ModItems and
 * ModBlocks handles. The icon supplier and the contents lambda call get only when the game builds
 * the tab, after those items exist. There is no register method here, so CREATIVE_MODE_TABS must
 * be attached to the mod event bus for the tab to exist.
 */
package com.elneren.wukong.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's creative tab.
 */
public final class ModCreativeTabs {
    /**
     * Keyed by the vanilla registry key whose entries are CreativeModeTab, not by a
     * ForgeRegistries field.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "wukong");

    /**
     * withTabsBefore places this tab after the referenced vanilla tab. The icon is a supplier, so
     * RUYI_JINGU_BANG.get() is deferred until the icon is needed.
     */
    public static final RegistryObject<CreativeModeTab> WUKONG_TAB =
            CREATIVE_MODE_TABS.register("wukong", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.wukong"))
                    .m_257737_(() -> new ItemStack(ModItems.RUYI_JINGU_BANG.get()))
                    .withTabsBefore(CreativeModeTabs.f_256731_)
                    .m_257501_((parameters, output) -> {
                        // Each call passes one item to output in sequence. A registered item that
                        // is not named in this lambda is not added to the tab.
                        output.m_246326_(ModItems.RUYI_JINGU_BANG.get());
                        output.m_246326_(ModItems.IMMORTAL_PEACH.get());
                        output.m_246326_(ModItems.GREAT_SAGE_HELMET.get());
                        output.m_246326_(ModItems.GREAT_SAGE_CHESTPLATE.get());
                        output.m_246326_(ModItems.GREAT_SAGE_LEGGINGS.get());
                        output.m_246326_(ModItems.GREAT_SAGE_BOOTS.get());
                        output.m_246326_(ModItems.TRI_POINT_SPEAR.get());
                        output.m_246326_(ModBlocks.KEEPER_SHRINE_ITEM.get());
                        output.m_246326_(ModBlocks.JOURNEY_STONE_ITEM.get());
                        output.m_246326_(ModItems.JADE_EMPEROR_DECREE.get());
                        output.m_246326_(ModItems.ERLANG_SPAWN_EGG.get());
                        // Relic pieces.
                        output.m_246326_(ModItems.CRAVING_EYES.get());
                        output.m_246326_(ModItems.FUMING_EARS.get());
                        output.m_246326_(ModItems.HUBRIS_NOSE.get());
                        output.m_246326_(ModItems.ENVIOUS_TONGUE.get());
                        output.m_246326_(ModItems.GRIEVED_BODY.get());
                        output.m_246326_(ModItems.FREED_MIND.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }
}

/*
 * Registers the client side of the spell system on the mod event bus: the cast and set-spells key
 * mappings, a HUD layer whose renderer is SpellHud.render, and renderers for three spell entity
 * types.
 */
package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.SpellsRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only wiring: keybindings, the HUD overlay, and the spell entity renderers. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class SpellsClientSetup {

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Every mapping in SpellKeys.CAST is registered, so a new cast key only needs adding to
        // that list.
        for (KeyMapping key : SpellKeys.CAST) {
            event.register(key);
        }
        event.register(SpellKeys.SET_SPELLS);
    }

    /** The spell HUD layer, drawn above vanilla's hotbar layer. */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The layer's id is not in SpellHud's hidden set, so it still draws in form mode while the
        // hotbar beneath it is cancelled.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "spells", SpellHud::render);
    }

    /** Renderers for the spell entities. */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor serves as the factory, and get() resolves the entity type
        // while this event runs.
        event.registerEntityRenderer(SpellsRegistry.DECOY.get(), CloudDecoyRenderer::new);
        event.registerEntityRenderer(SpellsRegistry.GLYPH.get(), SpellGlyphRenderer::new);
        event.registerEntityRenderer(SpellsRegistry.RED_TIDES_FIRE.get(), RedTidesFireRenderer::new);
    }

    private SpellsClientSetup() {
    }
}

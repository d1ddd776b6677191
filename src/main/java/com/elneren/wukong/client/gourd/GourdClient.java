package com.elneren.wukong.client.gourd;

import com.elneren.wukong.gourd.Gourd;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side wiring for the gourd: the drink key, the wine HUD, the
 * {@code drinking} item property of every gourd, and the hip-gourd layer on
 * every player renderer.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GourdClient {

    /** Rebindable in Options → Controls, under the Wukong category. */
    public static final KeyMapping DRINK_KEY = new KeyMapping("key.wukong.drink_gourd",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, "key.categories.wukong");

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(DRINK_KEY);
    }

    /** The wine HUD above the hotbar. */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Placed above the hotbar, so the flask is drawn after the hotbar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "gourd", GourdHud::render);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Item property registration is deferred to the main thread through enqueueWork, because
        // client setup runs off it.
        event.enqueueWork(() -> {
            ResourceLocation drinking = ResourceLocation.fromNamespaceAndPath("wukong", "drinking");
            for (Gourd gourd : Gourd.values()) {
                // Reads 1 only for the identical stack instance in that hand, so an equal copy or
                // a gourd drawn without an entity reads 0.
                ItemProperties.register(gourd.item(), drinking,
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21212_() > 0 && entity.m_21120_(entity.m_7655_()) == stack ? 1f : 0f);
            }
        });
    }

    /** Carry a gourd on the hip of every player renderer. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Each skin has its own renderer, so the layer is added once per skin; a renderer that is
        // not a PlayerRenderer gets none.
        for (String skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.m_115326_(new GourdHipLayer(renderer));
            }
        }
    }

    private GourdClient() {}
}

/*
 * Registers the client-side rendering for the cloudy mist entities on the mod event bus, on the
 * physical client only. registerRenderers binds ten registered entity types to their renderer
 * constructors. registerOverlays adds a screen flash overlay. registerLayers supplies the mesh
 * definitions for the two models under their layer keys.
 */
package com.elneren.wukong.client.boss.cloudymist;

import com.elneren.wukong.boss.cloudymist.CloudyMistRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CloudyMistClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Calling get() on the registry entries works here because entity registration finishes
        // before the renderer registration event fires.
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.BOSS.get(),
                CloudyMistRenderer::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.MISTY.get(),
                CloudyMistMistyRenderer::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.BEAM.get(),
                CloudyMistEffectRenderers.Beam::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.WISP.get(),
                CloudyMistEffectRenderers.Wisp::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.SPIT.get(),
                CloudyMistEffectRenderers.Spit::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.FLAME.get(),
                CloudyMistEffectRenderers.Flame::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.BLAST.get(),
                CloudyMistEffectRenderers.Blast::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.MOTE.get(),
                CloudyMistEffectRenderers.Mote::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.ORB.get(),
                CloudyMistEffectRenderers.Orb::new);
        event.registerEntityRenderer((EntityType) CloudyMistRegistry.FIRE_WAVE.get(),
                CloudyMistEffectRenderers.FireWave::new);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Registered below all other overlays, so the flash is drawn underneath every other HUD
        // overlay.
        event.registerBelowAll("cloudy_mist_flash", CloudyMistFlashOverlay::render);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Any renderer that bakes a model from one of these LAYER keys depends on that key being
        // registered here.
        event.registerLayerDefinition(CloudyMistModel.LAYER, CloudyMistModel::createLayer);
        event.registerLayerDefinition(CloudyMistMistyModel.LAYER, CloudyMistMistyModel::createLayer);
    }

    private CloudyMistClient() {}
}

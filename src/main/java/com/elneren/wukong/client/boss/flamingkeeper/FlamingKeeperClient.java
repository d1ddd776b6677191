/*
 * Registers, on the mod event bus and only on the client, the renderers for the seven Flaming
 * Keeper entity types, the layer definitions for five models, and two GUI overlays whose drawing
 * lives in FlamingKeeperClientEvents. Every handler is static.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client wiring for the Keeper of Flaming Mountains. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FlamingKeeperClient {

    /**
     * Pairs each FlamingKeeperRegistry entity type with a renderer constructor reference. Each
     * registry entry is read through get() at this point, so its type must exist by the time the
     * event fires.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.BOSS.get(), FlamingKeeperRenderer::new);
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.SOLDIER.get(), YinSoldierRenderer::new);
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.MA_TIANBA.get(), MaTianbaRenderer::new);
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.FISH.get(), YinYangFishRenderer::new);
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.EFFECT.get(), FlamingKeeperEffectRenderer::new);
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.SHOT.get(), FlamingKeeperShotRenderer::new);
        // The Taiji dais.
        event.registerEntityRenderer((EntityType) FlamingKeeperRegistry.ARENA.get(), FlamingKeeperArenaRenderer::new);
    }

    /**
     * Binds each model's LAYER key to its createLayer factory.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FlamingKeeperModel.LAYER, FlamingKeeperModel::createLayer);
        event.registerLayerDefinition(MaTianbaModel.LAYER, MaTianbaModel::createLayer);
        event.registerLayerDefinition(YinSoldierModel.LAYER, YinSoldierModel::createLayer);
        event.registerLayerDefinition(YinStrongmanModel.LAYER, YinStrongmanModel::createLayer);
        event.registerLayerDefinition(YinYangFishModel.LAYER, YinYangFishModel::createLayer);
    }

    /**
     * The mist overlay draws from the eased strength that FlamingKeeperClientEvents updates each
     * client tick. The gauge overlay draws from the first nearby live arena that holds a gauge for
     * the local player.
     */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Mist sits below every other HUD element (registerBelowAll renders
        // first), so the hotbar and hearts stay crisp through the fog.
        event.registerBelowAll("keeper_of_flaming_mountains_mist", FlamingKeeperClientEvents::renderMist);
        // The Yin/Yang gauge draws above the hotbar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "keeper_of_flaming_mountains_gauge",
                FlamingKeeperClientEvents::renderGauge);
    }

    /**
     * The class holds only static handlers, so the private constructor keeps it from being
     * instantiated.
     */
    private FlamingKeeperClient() {}
}

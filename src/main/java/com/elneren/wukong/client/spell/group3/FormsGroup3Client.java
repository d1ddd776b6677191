/*
 * Registers, client-side on the mod event bus, three things for the two group-3 forms: preview
 * looks during client setup, their model layer definitions, and renderers for their look entity
 * types. Each step answers its own Forge event. Look registration is queued with enqueueWork so it
 * runs on the main thread. Each model class supplies both the layer location and the factory that
 * builds the layer.
 */
package com.elneren.wukong.client.spell.group3;

import com.elneren.wukong.client.spell.FormClient;
import com.elneren.wukong.client.spell.ashenslumber.AshenSlumberLook;
import com.elneren.wukong.client.spell.ashenslumber.AshenSlumberModel;
import com.elneren.wukong.client.spell.ashenslumber.AshenSlumberRenderer;
import com.elneren.wukong.client.spell.azuredust.AzureDustLook;
import com.elneren.wukong.client.spell.azuredust.AzureDustModel;
import com.elneren.wukong.client.spell.azuredust.AzureDustRenderer;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.form.group3.FormsGroup3Registry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client registration for the group-3 forms: the two form previews, their
 * model layers and their renderers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class FormsGroup3Client {

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            FormClient.registerLook(GameSpells.AZURE_DUST, 1.0F, AzureDustLook::new);
            FormClient.registerLook(GameSpells.ASHEN_SLUMBER, 1.0F, AshenSlumberLook::new);
        });
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createLayer is passed as a supplier, so the layer definition is built when Forge asks
        // for it, not at this call.
        event.registerLayerDefinition(AzureDustModel.LAYER, AzureDustModel::createLayer);
        event.registerLayerDefinition(AshenSlumberModel.LAYER, AshenSlumberModel::createLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderer constructors are passed as factories, and Forge calls them with its renderer
        // context when it builds the entity renderers.
        event.registerEntityRenderer(FormsGroup3Registry.AZURE_DUST_LOOK.get(),
                AzureDustRenderer::new);
        event.registerEntityRenderer(FormsGroup3Registry.ASHEN_SLUMBER_LOOK.get(),
                AshenSlumberRenderer::new);
    }

    private FormsGroup3Client() {
    }
}

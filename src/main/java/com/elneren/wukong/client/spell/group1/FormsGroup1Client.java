/*
 * Registers, on the client only and on the mod event bus, the preview looks for three group-1
 * forms and renderers for four group-1 entity types. Look registration runs during client setup
 * inside enqueueWork, which Forge defers to the main thread instead of the parallel setup worker.
 * Renderer registration answers its own event and is not wrapped this way. The class holds no
 * state and cannot be instantiated.
 */
package com.elneren.wukong.client.spell.group1;

import com.elneren.wukong.client.spell.FormClient;
import com.elneren.wukong.client.spell.ebonflow.EbonFlowLook;
import com.elneren.wukong.client.spell.hoarfrost.HoarfrostIceSheetRenderer;
import com.elneren.wukong.client.spell.hoarfrost.HoarfrostLook;
import com.elneren.wukong.client.spell.hoarfrost.HoarfrostSnowballRenderer;
import com.elneren.wukong.client.spell.umbralabyss.UmbralAbyssLook;
import com.elneren.wukong.client.spell.umbralabyss.UmbralQiRenderer;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.form.group1.FormsGroup1Registry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client registration for the group-1 forms: the three form previews and
 * the forms' entity renderers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class FormsGroup1Client {

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Each float is the scale given to FormClient for that look. The look is passed as a
            // constructor reference, so FormClient creates the instances rather than this class.
            FormClient.registerLook(GameSpells.EBON_FLOW, 0.85F, EbonFlowLook::new);
            FormClient.registerLook(GameSpells.UMBRAL_ABYSS, 0.9F, UmbralAbyssLook::new);
            FormClient.registerLook(GameSpells.HOARFROST, 0.85F, HoarfrostLook::new);
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FormsGroup1Registry.UMBRAL_QI.get(),
                UmbralQiRenderer::new);
        event.registerEntityRenderer(FormsGroup1Registry.HOARFROST_ICE.get(),
                HoarfrostIceSheetRenderer::new);
        event.registerEntityRenderer(FormsGroup1Registry.HOARFROST_SNOWBALL.get(),
                HoarfrostSnowballRenderer::new);
        // The regular and giant snowball entity types share one renderer class.
        event.registerEntityRenderer(FormsGroup1Registry.HOARFROST_GIANT_SNOWBALL.get(),
                HoarfrostSnowballRenderer::new);
    }

    private FormsGroup1Client() {
    }
}

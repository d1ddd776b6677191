/*
 * Registers, client-side on the mod event bus, preview looks for the three group-2 forms during
 * client setup, plus a renderer for the thunder array entity. Look registration is wrapped in
 * enqueueWork so it runs on the main thread after the parallel setup phase.
 */
package com.elneren.wukong.client.spell.group2;

import com.elneren.wukong.client.spell.FormClient;
import com.elneren.wukong.client.spell.darkthunder.DarkThunderLook;
import com.elneren.wukong.client.spell.goldenlining.GoldenLiningLook;
import com.elneren.wukong.client.spell.violethail.VioletHailLook;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.form.group2.FormsGroup2Registry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client registration for the group-2 forms: the three form previews and
 * a no-op renderer for the thunder array.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class FormsGroup2Client {

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // This 0.63F matches GoldenLiningLook.SCALE, so change both together.
            FormClient.registerLook(GameSpells.GOLDEN_LINING, 0.63F,
                    GoldenLiningLook::new);
            FormClient.registerLook(GameSpells.VIOLET_HAIL, 1.0F, VioletHailLook::new);
            FormClient.registerLook(GameSpells.DARK_THUNDER, 0.62F,
                    DarkThunderLook::new);
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // NoopRenderer draws nothing, so the thunder array entity has no visible model of its own.
        event.registerEntityRenderer(FormsGroup2Registry.THUNDER_ARRAY.get(),
                NoopRenderer::new);
    }

    private FormsGroup2Client() {
    }
}

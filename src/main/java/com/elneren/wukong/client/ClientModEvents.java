/*
 * Hands the mod's client-side pieces to the game during startup: entity renderers, the tri-point
 * spear's item property, extra render layers, HUD overlays, key mappings and model layer
 * definitions. Each handler runs when Forge fires its matching registration event on the mod bus.
 * The handlers share no state with each other. The key mappings themselves are built as constants
 * in ClientForgeEvents and are only registered here. That class then polls them every client tick.
 */
package com.elneren.wukong.client;

import com.elneren.wukong.client.model.ErlangLionModel;
import com.elneren.wukong.client.model.ErlangModel;
import com.elneren.wukong.client.model.GreatSageArmorModel;
import com.elneren.wukong.client.model.SomersaultCloudModel;
import com.elneren.wukong.client.morph.MorphHud;
import com.elneren.wukong.client.morph.compat.MorphCompatClient;
import com.elneren.wukong.client.relic.RelicHud;
import com.elneren.wukong.client.renderer.BladeFormationRenderer;
import com.elneren.wukong.client.renderer.DivineLightRenderer;
import com.elneren.wukong.client.renderer.ErlangRenderer;
import com.elneren.wukong.client.renderer.GiantRuyiRenderer;
import com.elneren.wukong.client.renderer.GiantSpearRenderer;
import com.elneren.wukong.client.renderer.HairCloneRenderer;
import com.elneren.wukong.client.renderer.HeavenlyBladeRenderer;
import com.elneren.wukong.client.renderer.RingOfFireRenderer;
import com.elneren.wukong.client.renderer.RockSolidRenderer;
import com.elneren.wukong.client.renderer.RuyiExtensionRenderer;
import com.elneren.wukong.client.renderer.RuyiPillarRenderer;
import com.elneren.wukong.client.renderer.SomersaultCloudRenderer;
import com.elneren.wukong.client.renderer.StaffSwitchRenderer;
import com.elneren.wukong.client.renderer.XiaotianRenderer;
import com.elneren.wukong.entity.ShootingSwordsEntity;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Mod-bus client events: renderers, item properties, overlays, key mappings and
 * model layers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientModEvents {

    /**
     * Holds only static event handlers and is never instantiated.
     */
    private ClientModEvents() {}

    /**
     * Pairs each of the mod's entity types with a renderer factory, which the game calls with its
     * renderer context when it builds entity renderers.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SOMERSAULT_CLOUD.get(),
                SomersaultCloudRenderer::new);
        event.registerEntityRenderer(ModEntities.RUYI_EXTENSION.get(),
                RuyiExtensionRenderer::new);
        event.registerEntityRenderer(ModEntities.HAIR_CLONE.get(), HairCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.ERLANG.get(), ErlangRenderer::new);
        event.registerEntityRenderer(ModEntities.XIAOTIAN.get(), XiaotianRenderer::new);
        // Shockwave, Rock Solid and the shooting swords get NoopRenderer, so nothing is drawn for
        // them as entities. Rock Solid's look comes instead from the screen overlay registered in
        // registerOverlays.
        event.registerEntityRenderer(ModEntities.SHOCKWAVE.get(),
                NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.DIVINE_LIGHT.get(), DivineLightRenderer::new);
        event.registerEntityRenderer(ModEntities.HEAVENLY_BLADE.get(), HeavenlyBladeRenderer::new);
        event.registerEntityRenderer(ModEntities.BLADE_FORMATION.get(), BladeFormationRenderer::new);
        event.registerEntityRenderer(ModEntities.GIANT_SPEAR.get(), GiantSpearRenderer::new);
        event.registerEntityRenderer(ModEntities.RUYI_PILLAR.get(), RuyiPillarRenderer::new);
        event.registerEntityRenderer(ModEntities.GIANT_RUYI.get(), GiantRuyiRenderer::new);
        event.registerEntityRenderer(ModEntities.RING_OF_FIRE.get(), RingOfFireRenderer::new);
        event.registerEntityRenderer(ModEntities.ROCK_SOLID.get(),
                NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.SHOOTING_SWORDS.get(),
                NoopRenderer::new);
    }

    /** The tri-point spear's {@code hot} property is 1 while its holder is hot. */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // Registration goes through enqueueWork so it runs on the main thread, since setup-event
        // handlers can run in parallel. The property reads 1 only when the stack has a holding
        // entity and ShootingSwordsEntity.isHot reports it hot. A stack with no entity, such as
        // one drawn in a menu, always reads 0.
        event.enqueueWork(() -> ItemProperties.register(ModItems.TRI_POINT_SPEAR.get(),
                new ResourceLocation("wukong", "hot"),
                (stack, level, entity, seed) -> entity != null
                        && ShootingSwordsEntity.isHot(entity) ? 1.0F : 0.0F));
        MorphCompatClient.init();
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        StaffSwitchRenderer.installLayers(event);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // registerBelowAll places the red sky and Rock Solid overlays beneath every other overlay,
        // so the vanilla HUD draws over them. The morph power and relic overlays are anchored just
        // above the hotbar, so they draw on top of it.
        event.registerBelowAll("erlang_red_sky", RedSky::renderOverlay);
        event.registerBelowAll("rock_solid", RockSolidRenderer::renderOverlay);
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "morph_powers", MorphHud::render);
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "relic_eyes", RelicHud::render);
    }

    /**
     * A KeyMapping declared in ClientForgeEvents appears in the controls menu and can be bound
     * only after it is registered here. Each new key constant needs a line in this method.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ClientForgeEvents.HAIR_CLONES_KEY);
        event.register(ClientForgeEvents.IMMOBILIZE_KEY);
        event.register(ClientForgeEvents.THUNDER_PILLAR_KEY);
        event.register(ClientForgeEvents.RING_OF_FIRE_KEY);
        event.register(ClientForgeEvents.ROCK_SOLID_KEY);
        event.register(ClientForgeEvents.TRANSFORM_KEY);
        event.register(ClientForgeEvents.RELICS_KEY);
        // MOB_POWER_KEYS holds the four form-power keys in slot order, so all four register in one
        // pass. The page-turn key is not in that list and needs its own call.
        ClientForgeEvents.MOB_POWER_KEYS.forEach(event::register);
        event.register(ClientForgeEvents.MOB_POWER_PAGE_KEY);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each model's LAYER location is paired with the factory that builds its mesh. Renderers
        // that bake one of these locations rely on its entry here.
        event.registerLayerDefinition(GreatSageArmorModel.LAYER, GreatSageArmorModel::createLayer);
        event.registerLayerDefinition(SomersaultCloudModel.LAYER, SomersaultCloudModel::createLayer);
        event.registerLayerDefinition(ErlangModel.LAYER, ErlangModel::createLayer);
        event.registerLayerDefinition(ErlangLionModel.LAYER, ErlangLionModel::createLayer);
    }
}

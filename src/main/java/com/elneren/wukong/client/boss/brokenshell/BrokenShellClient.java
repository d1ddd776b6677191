/*
 * Runs on the client only, on the mod event bus. It binds each broken-shell entity type to its
 * renderer factory and registers the single model layer those renderers share. The clone and
 * afterimage renderers bake BrokenShellModel.LAYER in their constructors, so they rely on the mesh
 * that registerLayers registers under that key. A renderer added for a new entity type belongs in
 * registerRenderers here.
 */
package com.elneren.wukong.client.boss.brokenshell;

import com.elneren.wukong.boss.brokenshell.BrokenShellRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客戶端註冊：各實體的渲染器與模型層。波紋實體用 NoopRenderer，不畫模型。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class BrokenShellClient {

    /**
     * The class holds only static event handlers, so the private constructor keeps it from being
     * instantiated elsewhere.
     */
    private BrokenShellClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory is a constructor reference taking the renderer context, so renderers are
        // built when the client creates them, not at registration.
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.BOSS.get(),
                BrokenShellRenderer::new);
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.CLONE.get(),
                BrokenShellCloneRenderer::new);
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.AFTERIMAGE.get(),
                BrokenShellAfterimageRenderer::new);
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.STAFF.get(),
                BrokenShellStaffRenderer::new);
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.FIRE_RING.get(),
                BrokenShellFireRingRenderer::new);
        event.registerEntityRenderer((EntityType) BrokenShellRegistry.WAVE.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // BrokenShellMesh::create provides the mesh that later bakeLayer calls return for this
        // key.
        event.registerLayerDefinition(BrokenShellModel.LAYER, BrokenShellMesh::create);
    }
}

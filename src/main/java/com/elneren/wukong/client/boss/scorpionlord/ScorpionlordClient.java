/*
 * Registers the boss's client side on the mod event bus, for the client dist only. It binds one
 * renderer to the boss entity type and another to the poison entity type. It also registers the
 * model's layer definition under ScorpionlordModel.LAYER, which the boss renderer bakes its model
 * from.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import com.elneren.wukong.boss.scorpionlord.ScorpionlordRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 蝎尾狮王客户端注册（仅 CLIENT）：
 * <ul>
 *   <li>渲染器绑定（本体 / 毒域）</li>
 *   <li>模型图层定义</li>
 * </ul>
 *
 * @see ScorpionlordRenderer
 * @see ScorpionlordModel
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ScorpionlordClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ScorpionlordRegistry.BOSS.get(), ScorpionlordRenderer::new);
        event.registerEntityRenderer(ScorpionlordRegistry.POISON.get(), ScorpionlordPoisonRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ScorpionlordModel.LAYER, ScorpionlordModel::createLayer);
    }

    private ScorpionlordClient() {
    }
}

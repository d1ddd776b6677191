/*
 * Registers the water-curtain staff scene entity type and a network channel carrying one
 * client-to-server shrine-claim message. SCENE is resolved by id from the entity-type registry
 * once onRegister has added the type under the same id. The channel message is set up in common
 * setup through registerNetwork, which a flag limits to one run.
 */
package com.elneren.wukong.weapon.jingubang;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * 如意金箍棒的注册:水帘洞场景实体与网络通道。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JingubangRegistry {

    private JingubangRegistry() {}

    // ─── 场景体 ───

    public static final ResourceLocation SCENE_ID = new ResourceLocation("wukong", "water_curtain_staff");

    /**
     * Looked up by SCENE_ID, so it only resolves after onRegister has run.
     */
    public static final RegistryObject<EntityType<WaterCurtainStaffEntity>> SCENE = RegistryObject.create(
            SCENE_ID, ForgeRegistries.ENTITY_TYPES);

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // A 0.5 × 0.5 box with tracking range 16 and update interval 20, built with SCENE_ID as
        // its name.
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> helper.register(SCENE_ID,
                EntityType.Builder.<WaterCurtainStaffEntity>m_20704_(WaterCurtainStaffEntity::new, MobCategory.MISC)
                        .m_20699_(0.5F, 0.5F)
                        .m_20702_(16)
                        .m_20717_(20)
                        .m_20716_()
                        .m_20719_()
                        .m_20712_(SCENE_ID.toString())));
    }

    // ─── 网络 ───

    private static final String PROTOCOL = "1";
    /**
     * Protocol "1": the client accepts a server that lacks the channel or that reports "1", while
     * the server requires an exact "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("wukong", "jingubang"),
            () -> PROTOCOL, NetworkRegistry.acceptMissingOr(PROTOCOL), PROTOCOL::equals);

    /** C→S · 在神龛处领取。 */
    public record ClaimAtShrine() {}

    @SubscribeEvent
    public static void onSetup(FMLCommonSetupEvent event) {
        registerNetwork();
    }

    /**
     * Message id 0 must be added only once, so a second call returns at once.
     */
    public static void registerNetwork() {
        // 只注册一次
        if (networkReady) {
            return;
        }
        networkReady = true;
        // The message has no fields: nothing is written, and decoding just builds a new record.
        CHANNEL.messageBuilder(ClaimAtShrine.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buf) -> {})
                .decoder(buf -> new ClaimAtShrine())
                .consumerMainThread((message, context) -> {
                    ServerPlayer sender = context.get().getSender();
                    // The claim runs on the main thread, and only when a sending player is
                    // present.
                    if (sender != null) {
                        WaterCurtain.claimAtShrine(sender);
                    }
                })
                .add();
    }

    /**
     * Starts false, so the first registerNetwork call does the registration.
     */
    private static boolean networkReady;
}

package com.elneren.wukong.client.weapon.jingubang;

import com.elneren.wukong.client.renderer.WaterCurtainStaffRenderer;
import com.elneren.wukong.client.shrine.KeeperShrineScreen;
import com.elneren.wukong.weapon.jingubang.JingubangRegistry;
import com.elneren.wukong.weapon.jingubang.WaterCurtain;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side wiring for the Water Curtain scene (W6).
 *
 * <p>Registers the scene entity's renderer, and adds a claim button to the keeper shrine
 * screen once the player owns all four pieces. Pressing it sends the claim packet and
 * closes the screen. If the Jingubang is already the player's, the button stays visible
 * but disabled.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WaterCurtainClient {

    /**
     * Runs on the mod bus, client only, to bind the scene entity to its renderer.
     */
    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(JingubangRegistry.SCENE.get(), WaterCurtainStaffRenderer::new);
    }

    // Screen events fire on the Forge bus, not the mod bus the outer class listens on.
    @net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
    public static final class Screens {
        /**
         * Only a holder for the Forge-bus listener.
         */
        private Screens() {}

        /**
         * entry returns null for every other screen, or when the player can't claim, so only a
         * real button is added.
         */
        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            var button = entry(event.getScreen());
            if (button != null) {
                event.addListener(button);
            }
        }
    }

    /**
     * Button sits at the screen's top-left, 116 wide with the fixed height of 20 set below.
     */
    public static final int BUTTON_X = 6;
    public static final int BUTTON_Y = 2;
    public static final int BUTTON_WIDTH = 116;

    /** Build the shrine's button when the keeper's dialogue is open; null otherwise. */
    @javax.annotation.Nullable
    public static net.minecraft.client.gui.components.Button entry(Screen screen) {
        // The client player is null when no world is loaded; that case is checked below before any
        // ownership check.
        var player = net.minecraft.client.Minecraft.m_91087_().f_91074_;

        // Stops here for any screen that is not the keeper's, and when no player exists or the
        // four pieces are not all owned.
        if (!(screen instanceof KeeperShrineScreen)
                || player == null || !WaterCurtain.ownsFourPieces(player)) {
            return null;
        }

        // Decides the tooltip text and whether the button can be pressed.
        boolean owned = WaterCurtain.ownsJingubang(player);

        var button = net.minecraft.client.gui.components.Button.m_253074_(
                        net.minecraft.network.chat.Component.m_237115_("gui.wukong.w6.water_curtain")
                                .m_130940_(net.minecraft.ChatFormatting.GOLD),
                        b -> {
                            // The screen closes right after sending, without waiting for the
                            // server's reply.
                            JingubangRegistry.CHANNEL.sendToServer(new JingubangRegistry.ClaimAtShrine());
                            screen.m_7379_();
                        })
                .m_252987_(BUTTON_X, BUTTON_Y, BUTTON_WIDTH, 20)
                .m_257505_(net.minecraft.client.gui.components.Tooltip.m_257550_(owned
                        ? net.minecraft.network.chat.Component.m_237115_("message.wukong.w6.already")
                        : net.minecraft.network.chat.Component.m_237110_(
                                "message.wukong.w6.bajie",
                                net.minecraft.network.chat.Component.m_237115_("message.wukong.w6.bajie.cant_lift"))))
                .m_253136_();

        // Disabled, not removed, once the Jingubang is already owned.
        button.f_93623_ = !owned;
        // Built fresh on each screen init, so ownership is read again every time the screen opens.
        return button;
    }

    /**
     * Static helpers only; never instantiated.
     */
    private WaterCurtainClient() {
    }
}

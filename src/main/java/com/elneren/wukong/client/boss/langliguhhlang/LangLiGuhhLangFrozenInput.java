/*
 * Client-only movement filter: each time the game updates a player's movement input, the frost
 * state decides whether that entity looks frozen. If so, both movement floats are zeroed and all
 * six boolean key flags are cleared.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangFrost;

import net.minecraft.client.player.Input;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class LangLiGuhhLangFrozenInput {
    private LangLiGuhhLangFrozenInput() {
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Entities that don't look frozen keep their input exactly as the game set it.
        if (!LangLiGuhhLangFrost.looksFrozen(event.getEntity()))
            return;
        Input input = event.getInput();
        input.f_108567_ = 0f;
        input.f_108566_ = 0f;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }
}

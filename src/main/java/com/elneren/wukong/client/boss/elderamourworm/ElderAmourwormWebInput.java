/*
 * On the client, each movement-input update is checked with ElderAmourwormWebEntity.holds, and for
 * a held entity every axis and flag of the event's Input is reset.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormWebEntity;

import net.minecraft.client.player.Input;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears all movement input of a player held by the web.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class ElderAmourwormWebInput {

	private ElderAmourwormWebInput() {
	}

	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		// The check runs on every update, so normal input resumes as soon as holds returns false.
		if (!ElderAmourwormWebEntity.holds(event.getEntity())) {
			return;
		}
		Input input = event.getInput();
		// The event's own Input is changed in place: two float axes go to zero and six flags to
		// false.
		input.f_108567_ = 0.0F;
		input.f_108566_ = 0.0F;
		input.f_108568_ = false;
		input.f_108569_ = false;
		input.f_108570_ = false;
		input.f_108571_ = false;
		input.f_108572_ = false;
		input.f_108573_ = false;
	}
}

package com.elneren.wukong.client.weapon;

import com.elneren.wukong.weapon.StaffWeaponItem;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-dist registrations for the staff: keybinds, the focus HUD and the item model
 * properties.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StaffClientSetup {

	/** Item model property: 1 while the held staff should be hidden, otherwise 0. */
	public static final ResourceLocation HIDDEN =
			ResourceLocation.fromNamespaceAndPath("wukong", "hidden");

	/** Item model property selecting which part of the staff mesh to draw. */
	public static final ResourceLocation PIECE =
			ResourceLocation.fromNamespaceAndPath("wukong", "piece");

	private StaffClientSetup() {
	}

	@SubscribeEvent
	public static void onKeys(RegisterKeyMappingsEvent event) {
		// Both mappings must be registered here, or they never show up in the controls list.
		event.register(StaffClient.STANCE_KEY);
		event.register(StaffClient.SPIN_KEY);
	}

	/**
	 * Registered above the vanilla chat panel.
	 */
	@SubscribeEvent
	public static void onOverlays(RegisterGuiOverlaysEvent event) {
		event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "staff_focus", FocusHud::render);
	}

	@SubscribeEvent
	public static void onSetup(FMLClientSetupEvent event) {
		// Deferred to the main thread because setup events run in parallel and ItemProperties
		// registration is not synchronized.
		event.enqueueWork(() -> {
			// Every registered StaffWeaponItem, including subclasses, gets both properties.
			for (Item item : ForgeRegistries.ITEMS.getValues()) {
				if (item instanceof StaffWeaponItem) {
					ItemProperties.register(item, HIDDEN, (stack, level, entity, seed) ->
							StaffClient.handStaffHidden(entity) ? 1F : 0F);
					ItemProperties.register(item, PIECE, (stack, level, entity, seed) ->
							StaffWorldRenderer.piece());
				}
			}
		});
	}
}

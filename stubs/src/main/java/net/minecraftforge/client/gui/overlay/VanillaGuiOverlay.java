// Stand-in of Forge (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"), PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"),
    MOUNT_HEALTH("mount_health"), JUMP_BAR("jump_bar"), EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"), CHAT_PANEL("chat_panel");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.id = ResourceLocation.withDefaultNamespace(id);
        boolean bar = id.equals("hotbar");
        this.type = new NamedGuiOverlay(this.id, (gui, graphics, partialTick, width, height) -> {
            // Only the hotbar draws here, one box at bottom centre; Forge's vanilla overlays draw
            // the real HUD.
            if (bar) graphics.m_280509_(width / 2 - 91, height - 22, width / 2 + 91, height, 0x80000000);
        });
    }

    public ResourceLocation id() {
        return id;
    }

    public NamedGuiOverlay type() {
        return type;
    }
}

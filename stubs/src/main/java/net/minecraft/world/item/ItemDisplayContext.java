// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.ItemDisplayContext), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED;
}

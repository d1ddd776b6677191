// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.Pose), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public enum Pose {
    /**
     * Vanilla also has CROAKING, SITTING, EMERGING and DIGGING.
     */
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, LONG_JUMPING, DYING, USING_TONGUE, ROARING, SNIFFING;
}

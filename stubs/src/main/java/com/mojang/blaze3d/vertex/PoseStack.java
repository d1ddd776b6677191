// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.vertex.PoseStack), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public enum Pose {
        CROUCHING, LONG_JUMPING, ROARING, SLEEPING, SNIFFING, STAFF, STANDING, USING_TONGUE;
    }
}

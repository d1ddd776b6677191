// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.HumanoidArm), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm m_20828_() { return this == LEFT ? RIGHT : LEFT; }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.MobType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
    public static final MobType f_21641_ = new MobType();
    public static final MobType f_21642_ = new MobType();
}

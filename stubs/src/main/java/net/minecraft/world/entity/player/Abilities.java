// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.player.Abilities), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.player;

/**
 * Lacks Minecraft's walking speed and NBT save and load.
 */
public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    private float flyingSpeed = 0.05F;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { flyingSpeed = speed; }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.WalkAnimationState), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }

    public float m_267731_() { return speed; }
    public float m_267711_(float partialTick) { return speedOld + (speed - speedOld) * partialTick; }
    public float m_267756_() { return position; }
    public float m_267590_(float partialTick) { return position - speed * (1.0F - partialTick); }
}

// Stand-in of Forge (net.minecraftforge.event.entity.living.LivingExperienceDropEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event.entity.living;

public class LivingExperienceDropEvent {
}

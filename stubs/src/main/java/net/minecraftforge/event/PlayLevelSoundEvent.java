// Stand-in of Forge (net.minecraftforge.event.PlayLevelSoundEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.event;

public class PlayLevelSoundEvent {
    public static class AtPosition {
    }
}

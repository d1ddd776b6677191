// Stand-in of Forge (net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent), for building and running the mod without the real product.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent() {
    }
}

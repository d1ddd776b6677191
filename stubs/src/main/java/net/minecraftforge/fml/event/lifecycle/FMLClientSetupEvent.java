// Stand-in of Forge (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent), for building and running the mod without the real product.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}

// Stand-in of Forge (net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent), for building and running the mod without the real product.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}

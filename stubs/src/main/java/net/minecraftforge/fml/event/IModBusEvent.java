// Stand-in of Forge (net.minecraftforge.fml.event.IModBusEvent), for building and running the mod without the real product.
package net.minecraftforge.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}

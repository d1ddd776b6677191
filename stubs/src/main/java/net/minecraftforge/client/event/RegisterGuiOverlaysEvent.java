// Stand-in of Forge (net.minecraftforge.client.event.RegisterGuiOverlaysEvent), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order;
    private final String namespace;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order, String namespace) {
        this.order = order;
        this.namespace = namespace;
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        order.add(0, named(id, overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        order.add(named(id, overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(indexOf(other) + 1, named(id, overlay));
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        order.add(Math.max(indexOf(other), 0), named(id, overlay));
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < order.size(); i++) if (order.get(i).id().equals(other)) return i;
        return order.size() - 1;
    }

    /**
     * Nothing here checks whether an id is already registered, so a repeated id adds a second
     * entry, unlike Forge, which rejects an overlay id that is already registered.
     */
    private NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        return new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath(namespace, id), overlay);
    }
}

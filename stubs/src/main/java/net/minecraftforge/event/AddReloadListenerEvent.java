// Stand-in of Forge (net.minecraftforge.event.AddReloadListenerEvent), for building and running the mod without the real product.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** What listeners added, in order; the server runs them over its data. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}

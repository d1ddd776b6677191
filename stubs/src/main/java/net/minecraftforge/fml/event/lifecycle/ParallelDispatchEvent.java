// Stand-in of Forge (net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent), for building and running the mod without the real product.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** A setup event: work queued with enqueueWork runs on the main thread after the listeners, when the loader runs it. */
public class ParallelDispatchEvent extends Event implements IModBusEvent {
    /**
     * One static queue gathers work from every event and every mod until runEnqueuedWork empties
     * it, while Forge keeps the deferred work per loading stage.
     */
    private static final List<Runnable> WORK = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        return enqueueWork(() -> {
            runnable.run();
            return null;
        });
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> f = new CompletableFuture<>();
        synchronized (WORK) {
            WORK.add(() -> {
                try {
                    f.complete(supplier.get());
                } catch (RuntimeException | Error t) {
                    f.completeExceptionally(t);
                    throw t;
                }
            });
        }
        return f;
    }

    /** The loader runs the queued work once the event has been posted. */ // host
    public static void runEnqueuedWork() {
        List<Runnable> list;
        synchronized (WORK) {
            list = new ArrayList<>(WORK);
            WORK.clear();
        }
        for (Runnable r : list) r.run();
    }
}

// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.PreparableReloadListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepProfiler, ProfilerFiller applyProfiler, Executor prepExecutor, Executor applyExecutor);

    /** Runs the whole reload on this thread against the given resources. */ // host
    default void hostReload(ResourceManager manager) {
        // The barrier completes at once; Minecraft's reload waits there until every listener has
        // prepared.
        m_5540_(CompletableFuture::completedFuture, manager, ProfilerFiller.f_18554_, ProfilerFiller.f_18554_, Runnable::run, Runnable::run).join();
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> m_6769_(T value);
    }
}

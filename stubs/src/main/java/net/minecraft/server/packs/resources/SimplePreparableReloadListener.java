// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.SimplePreparableReloadListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override public final CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepProfiler, ProfilerFiller applyProfiler, Executor prepExecutor, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> m_5944_(manager, prepProfiler), prepExecutor)
                .thenCompose(barrier::m_6769_)
                .thenAcceptAsync(t -> m_5787_(t, manager, applyProfiler), applyExecutor);
    }
}

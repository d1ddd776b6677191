// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.ResourceManagerReloadListener), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepProfiler, ProfilerFiller applyProfiler, Executor prepExecutor, Executor applyExecutor) {
        // Unlike the game, this stub never ticks or pushes the apply profiler around the reload
        // call.
        return barrier.m_6769_((Void) null).thenRunAsync(() -> m_6213_(manager), applyExecutor);
    }
}

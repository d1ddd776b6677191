// Stand-in of Forge (net.minecraftforge.client.settings.IKeyConflictContext), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}

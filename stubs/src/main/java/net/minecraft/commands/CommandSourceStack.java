// Stand-in of Minecraft 1.20.1 (net.minecraft.commands.CommandSourceStack), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command and where; its feedback goes to the entity (when it takes messages) and is recorded. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final int permission;
    public final List<Component> hostFeedback = new ArrayList<>(); // host

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, int permission) {
        this.server = server; this.level = level; this.entity = entity; this.position = position; this.permission = permission;
    }

    public Entity m_81373_() { return entity; }
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component c = message.get();
        hostFeedback.add(c);
        // The broadcast flag is ignored; Minecraft also sends broadcast feedback to operators.
        if (entity != null) entity.m_213846_(c);
    }
    /**
     * Sent uncoloured through the success path; Minecraft sends failures in red.
     */
    public void m_81352_(Component message) { m_288197_(() -> message, false); }
}

// Stand-in of Forge (net.minecraftforge.network.PacketDistributor), for building and running the mod without the real product.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Who a server message goes to; the recipients are the players connected to the host's server (PacketWire). */
public class PacketDistributor<T> {
    /** How far a player sees entities (the server's view distance, 10 chunks). */
    static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, p) -> () -> List.of(p.get()), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((d, k) -> () -> {
        List<ServerPlayer> out = new ArrayList<>();
        ResourceKey<Level> key = k.get();
        for (ServerPlayer p : PacketWire.connected()) if (p.m_9236_().m_46472_() == key) out.add(p);
        return out;
    }, NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((d, t) -> () -> {
        TargetPoint tp = t.get();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : PacketWire.connected()) {
            if (p == tp.excluded || p.m_9236_().m_46472_() != tp.dim) continue;
            double dx = p.m_20185_() - tp.x, dy = p.m_20186_() - tp.y, dz = p.m_20189_() - tp.z;
            if (dx * dx + dy * dy + dz * dz < tp.r2) out.add(p);
        }
        return out;
    }, NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, v) -> PacketWire::connected, NetworkDirection.PLAY_TO_CLIENT);
    /**
     * The recipient list is always empty; SimpleChannel.send sees the PLAY_TO_SERVER direction and
     * routes the message through sendToServer instead.
     */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>((d, v) -> List::of, NetworkDirection.PLAY_TO_SERVER);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, e) -> () -> tracking(e.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((d, e) -> () -> tracking(e.get(), true), NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, Supplier<List<ServerPlayer>>> functor, NetworkDirection direction) {
        this.functor = functor;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(functor.apply(this, input), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(functor.apply(this, () -> null), direction);
    }

    /** Players that see the entity (same level, within the view range), and the entity itself when it is a connected player. */
    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : PacketWire.connected()) {
            if ((Object) p == entity) {
                if (self) out.add(p);
                continue;
            }
            if (p.m_9236_() != entity.m_9236_()) continue;
            // Unlike Forge, which asks the server's entity tracker (whose range depends on the
            // entity type and the view distance), this stub takes every player in the same level
            // within a fixed 160-block square around the entity, ignoring height: a player 150
            // blocks east and 300 blocks up still counts, while one 161 blocks north does not.
            double dx = p.m_20185_() - entity.m_20185_(), dz = p.m_20189_() - entity.m_20189_();
            if (Math.abs(dx) <= TRACKING_RANGE && Math.abs(dz) <= TRACKING_RANGE) out.add(p);
        }
        return out;
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x, y, z, r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r2, dim);
            return () -> tp;
        }
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> recipients;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> recipients, NetworkDirection direction) {
            this.recipients = recipients;
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public List<ServerPlayer> recipients() {
            return recipients.get();
        }
    }
}

package com.elneren.wukong.weapon;

import com.elneren.wukong.client.weapon.StaffClient;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Keeps the clients' view of each staff wielder in step: its stance, whether
 * it spins, its Focus and whether the 4th Focus Point is lit. A Heavy Attack
 * sends one extra message, so the spent points can be shown at once.
 */
public final class WeaponNetwork {
    private static final String PROTOCOL = "1";

    /**
     * The server accepts only clients that report exactly PROTOCOL, so clients without this
     * channel are turned away. Clients accept a server that lacks the channel. Any change to a
     * message layout or ID needs a new PROTOCOL.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath("wukong", "weapon"), () -> PROTOCOL,
        NetworkRegistry.acceptMissingOr(PROTOCOL), PROTOCOL::equals);

    private static boolean registered;

    /** Server -> clients: one staff wielder's staff state. */
    public record State(int entityId, int stance, boolean spinning, float focus,
                        boolean fourthLit) {
    }

    /** Server -> tracking clients: the staff wielder charged a Heavy Attack
     *  (so the points it spent erase at once). */
    public record HeavyBlow(int entityId, int stance, int points) {
    }

    /** Client -> server: the wielder cycled its stance. */
    public record CycleStance() {
    }

    /** Client -> server: the Staff Spin key went down or up. */
    public record SpinKey(boolean down) {
    }

    public static void register() {
        // Registering twice would add the same message IDs again, so later calls do nothing.
        if (registered) {
            return;
        }
        registered = true;
        // IDs 0 to 3 name the message types on the wire. Both sides must use the same ID for each
        // class.
        CHANNEL.messageBuilder(CycleStance.class, 0, NetworkDirection.PLAY_TO_SERVER)
            .encoder((m, b) -> {
            })
            .decoder(b -> new CycleStance())
            .consumerMainThread((m, ctx) -> withSender(ctx, StaffCombat::cycleStance))
            .add();
        CHANNEL.messageBuilder(SpinKey.class, 1, NetworkDirection.PLAY_TO_SERVER)
            .encoder((m, b) -> b.writeBoolean(m.down()))
            .decoder(b -> new SpinKey(b.readBoolean()))
            .consumerMainThread((m, ctx) -> withSender(ctx, p -> StaffCombat.spinKey(p, m.down())))
            .add();
        CHANNEL.messageBuilder(State.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> {
                // The decoder reads the fields back in exactly this order. Stance goes as a single
                // signed byte, so ordinals must stay within 0 to 127. Points are sent the same
                // way.
                b.m_130130_(m.entityId());
                b.writeByte(m.stance());
                b.writeBoolean(m.spinning());
                b.writeFloat(m.focus());
                b.writeBoolean(m.fourthLit());
            })
            .decoder(b -> new State(b.m_130242_(), b.readByte(), b.readBoolean(),
                b.readFloat(), b.readBoolean()))
            .consumerMainThread((m, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StaffClient.onState(m)))
            .add();
        CHANNEL.messageBuilder(HeavyBlow.class, 3, NetworkDirection.PLAY_TO_CLIENT)
            .encoder((m, b) -> {
                b.m_130130_(m.entityId());
                b.writeByte(m.stance());
                b.writeByte(m.points());
            })
            .decoder(b -> new HeavyBlow(b.m_130242_(), b.readByte(), b.readByte()))
            .consumerMainThread((m, ctx) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StaffClient.onHeavy(m)))
            .add();
    }

    private static void withSender(Supplier<NetworkEvent.Context> ctx,
                                   Consumer<ServerPlayer> action) {
        // There is no sender unless the message came from a client, so the action is skipped.
        ServerPlayer p = ctx.get().getSender();
        if (p != null) {
            action.accept(p);
        }
    }

    // ---- server side ----

    /** Sends the state when it changed: a change of stance, spin, whole Focus
     *  Points or the 4th point's light goes to every tracking client; a Focus
     *  change of half a unit or more, or Focus dropping to zero, only to the
     *  player. */
    static void syncIfChanged(ServerPlayer player, StaffState s) {
        // A coarse change is one other players can see. Example: sent Focus is 10.0 and the new
        // value is 10.3, so nothing goes out. At 10.5 it goes to the player only. A drop from 0.2
        // to 0 is also sent, so the bar empties.
        boolean coarse = s.sentStance != s.stance.ordinal() || s.sentSpin != s.spinning()
            || Focus.pointsOf(s.focus) != Focus.pointsOf(Math.max(0.0F, s.sentFocus))
            || s.fourthLit != s.sentFourthLit;
        if (coarse || Math.abs(s.focus - s.sentFocus) >= 0.5F
            || s.focus == 0.0F && s.sentFocus != 0.0F) {
            sync(player, s, coarse);
        }
    }

    /** Reports the state now and records it as sent. */
    static void sync(ServerPlayer player, StaffState s, boolean full) {
        // The state is recorded as sent even when nothing goes out below, so the next
        // syncIfChanged compares against it.
        s.sentFocus = s.focus;
        s.sentStance = s.stance.ordinal();
        s.sentSpin = s.spinning();
        s.sentFourthLit = s.fourthLit;
        if (player.f_8906_ == null) {
            return;
        }
        State msg = new State(player.m_19879_(), s.stance.ordinal(), s.spinning(),
            s.focus, s.fourthLit);
        // a visible change goes to everyone tracking the player; a small Focus
        // change only to the player's own client
        CHANNEL.send(full ? PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player)
                : PacketDistributor.PLAYER.with(() -> player),
            msg);
    }

    /** Tells one player about another's staff state: the stance, spin and 4th
     *  point as they are, the Focus left at zero. */
    static void tellAbout(ServerPlayer watcher, ServerPlayer seen, StaffState s) {
        if (watcher.f_8906_ != null) {
            // Watchers never get another player's exact Focus.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                new State(seen.m_19879_(), s.stance.ordinal(), s.spinning(), 0.0F,
                    s.fourthLit));
        }
    }

    /** Tells the tracking clients a Heavy Attack just spent its Focus. */
    static void heavy(ServerPlayer player, Stance stance, int spentPoints) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new HeavyBlow(player.m_19879_(), stance.ordinal(), spentPoints));
        }
    }

    private WeaponNetwork() {
    }
}

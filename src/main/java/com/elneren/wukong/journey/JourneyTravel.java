package com.elneren.wukong.journey;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Moves the player into and out of the journey dimension.
 *
 * <p>Their position is stored in persistent NBT on the way in and restored on the way out.
 */
public final class JourneyTravel {

    /** Persistent-data key holding the returning player's home coordinates. */
    public static final String HOME_TAG = "wukong.journeyHome";

    private JourneyTravel() {}

    /** Sends the player to the journey's arrival point. Shows a message instead if the level is missing. */
    public static void toJourney(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        ServerLevel journey = server.m_129880_(JourneyRegistry.LEVEL);
        if (journey == null) {
            player.m_5661_(Component.m_237115_("message.wukong.journey.missing"), true);
            return;
        }

        // Remember where home is, unless we are already away (don't overwrite with journey coords).
        if (player.m_9236_().m_46472_() != JourneyRegistry.LEVEL) {
            CompoundTag home = new CompoundTag();
            home.m_128359_("dim", player.m_9236_().m_46472_().m_135782_().toString());
            home.m_128347_("x", player.m_20185_());
            home.m_128347_("y", player.m_20186_());
            home.m_128347_("z", player.m_20189_());
            home.m_128350_("yaw", player.m_146908_());
            player.getPersistentData().m_128365_(HOME_TAG, home);
        }

        // Land just beside the arrival stone, facing yaw 180.
        Spot arrival = new Spot(JourneyLayout.ARRIVAL_X + 0.5, JourneyLayout.arrivalY(), 2.5, 180f);
        // Send the message to the returned entity, which can differ from player or be null.
        Entity moved = player.changeDimension(journey, arrival);
        if (moved instanceof ServerPlayer p) {
            p.m_5661_(Component.m_237115_("message.wukong.journey.enter"), true);
        }
    }

    /** Return the player to their recorded home position, or to the overworld spawn. */
    public static void goHome(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        // Fallback destination whenever no usable home is found.
        ServerLevel dest = server.m_129783_();
        Spot spot = null;

        CompoundTag persisted = player.getPersistentData();
        // 10 = compound tag type
        if (persisted.m_128425_(HOME_TAG, 10)) {
            CompoundTag home = persisted.m_128469_(HOME_TAG);
            ResourceLocation id = ResourceLocation.m_135820_(home.m_128461_("dim"));
            // tryParse yields null for a malformed id; an unloaded level also yields null.
            ServerLevel lvl = id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            // A home pointing at the journey itself is ignored, so the player falls back to
            // overworld spawn.
            if (lvl != null && lvl.m_46472_() != JourneyRegistry.LEVEL) {
                dest = lvl;
                spot = new Spot(home.m_128459_("x"), home.m_128459_("y"), home.m_128459_("z"), home.m_128457_("yaw"));
            }
        }
        if (spot == null) {
            // The tag is left in place after use; the next entry from elsewhere overwrites it.
            BlockPos spawn = dest.m_220360_();      // fallback if no home recorded
            spot = new Spot(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f);
        }

        Entity moved = player.changeDimension(dest, spot);
        if (moved instanceof ServerPlayer p) {
            p.m_5661_(Component.m_237115_("message.wukong.journey.home"), true);
        }
    }

    /** A precise target position, used as the {@code ITeleporter} for the dimension change. */
    record Spot(double x, double y, double z, float yaw) implements ITeleporter {
        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destination, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Load the destination chunk before the entity is placed
            destination.m_6325_(Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4);
            // Zero velocity and zero pitch; only yaw is carried over.
            return new PortalInfo(new Vec3(x, y, z), Vec3.f_82478_, yaw, 0f);
        }
    }
}

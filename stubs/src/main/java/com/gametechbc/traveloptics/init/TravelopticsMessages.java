// Stand-in of another mod (com.gametechbc.traveloptics.init.TravelopticsMessages), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.init;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** T.O's packets to clients: each one sent is recorded with the players it reached. */
public class TravelopticsMessages {
    /** A message sent: its kind, the players it went to and its arguments. */
    public record Sent(String kind, List<ServerPlayer> to, Object[] args) {
    }

    private static final List<Sent> SENT = new ArrayList<>();

    public static List<Sent> sent() {
        return SENT;
    }

    /**
     * Recipients are every ServerPlayer in the level whose squared distance to the point is at
     * most range squared. The effect is never sent or shown; it is only recorded in SENT.
     */
    private static void near(String kind, Level level, Vec3 at, double range, Object... args) {
        List<ServerPlayer> to = new ArrayList<>();
        for (Player p : level.m_6907_()) {
            if (p instanceof ServerPlayer sp && sp.m_20238_(at) <= range * range) to.add(sp);
        }
        SENT.add(new Sent(kind, to, args));
    }

    /**
     * Only records the message for this one player; no packet reaches a client as it would in the
     * real mod.
     */
    public static void sendToPlayer(Object message, ServerPlayer player) {
        SENT.add(new Sent("packet", List.of(player), new Object[]{message}));
    }

    public static void sendToPlayersTrackingEntity(Entity entity, Object message) {
        // Tracking players are taken as every player within a fixed 64 blocks of the entity, not
        // from the server's entity tracker.
        near("packet", entity.m_9236_(), entity.m_20182_(), 64.0, message);
    }

    public static void sendBossMessageToRange(ServerPlayer source, Component message, int argbColor, int duration, double range, boolean bold) {
        near("boss_message", source.m_9236_(), source.m_20182_(), range, message, argbColor, duration, bold);
    }

    public static void sendBossBreakToRange(ServerPlayer source, float intensity, double range) {
        near("boss_break", source.m_9236_(), source.m_20182_(), range, intensity);
    }

    public static void sendLetterboxToRange(ServerPlayer source, int duration, int fadeIn, int fadeOut, float size, double range) {
        near("letterbox", source.m_9236_(), source.m_20182_(), range, duration, fadeIn, fadeOut, size);
    }

    public static void sendImpactFrameToRange(ServerPlayer source, float range, int[] sequence) {
        near("impact_frame", source.m_9236_(), source.m_20182_(), range, sequence);
    }

    public static void sendRadialBlurToRange(ServerPlayer source, Vec3 at, float range, float strength, int fadeIn, int hold, int fadeOut, boolean inward) {
        near("radial_blur", source.m_9236_(), at, range, strength, fadeIn, hold, fadeOut, inward);
    }

    public static void sendChromaticAberrationToRange(ServerPlayer source, Vec3 at, float range, float strength, int fadeIn, int hold, int fadeOut, boolean pulse) {
        near("chromatic_aberration", source.m_9236_(), at, range, strength, fadeIn, hold, fadeOut, pulse);
    }

    public static void sendGradientCinematicToRange(ServerPlayer source, Vec3 at, float range, float strength, int fadeIn, int hold, int fadeOut) {
        near("gradient_cinematic", source.m_9236_(), at, range, strength, fadeIn, hold, fadeOut);
    }

    public static void sendHeatHazeToRange(ServerPlayer source, Vec3 at, float range, float strength, int fadeIn, int hold, int fadeOut, boolean pulse) {
        near("heat_haze", source.m_9236_(), at, range, strength, fadeIn, hold, fadeOut, pulse);
    }

    public static void sendWaterDistortionToRange(ServerPlayer source, Vec3 at, float range, float strength, int fadeIn, int hold, int fadeOut, boolean pulse) {
        near("water_distortion", source.m_9236_(), at, range, strength, fadeIn, hold, fadeOut, pulse);
    }

    public static void sendExplosionBurstToRange(Level level, Vec3 at, double range, float radius, int duration, int color) {
        sendExplosionBurstToRange(level, at, range, radius, duration, color, false, 0.0F, color);
    }

    public static void sendExplosionBurstToRange(Level level, Vec3 at, double range, float radius, int duration, int color, boolean ring, float ringRadius, int ringColor) {
        near("explosion_burst", level, at, range, radius, duration, color, ring, ringRadius, ringColor);
    }

    public static void sendImplosionBurstToRange(Level level, Vec3 at, double range, float radius, int duration, int color) {
        near("implosion_burst", level, at, range, radius, duration, color);
    }
}

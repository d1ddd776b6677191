// Stand-in of another mod (com.gametechbc.traveloptics.api.utils.TOGeneralUtils), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.api.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class TOGeneralUtils {
    /** Removes the entity at once, whatever would keep it. */
    public static void forceDiscardEntity(Entity entity) {
        entity.m_146870_();
    }

    /** Kills the player with the source, past totems and invulnerability. */
    public static void forcePlayerDie(ServerPlayer player, DamageSource source) {
        player.m_21153_(0.0F);
        player.m_6667_(source);
    }

    public static Vector3f hexToVector3f(int hex) {
        return new Vector3f(((hex >> 16) & 0xFF) / 255.0F, ((hex >> 8) & 0xFF) / 255.0F, (hex & 0xFF) / 255.0F);
    }

    public static int[] hexToRGB255(int hex) {
        return new int[]{(hex >> 16) & 0xFF, (hex >> 8) & 0xFF, hex & 0xFF};
    }

    /** Whether the entity is a player holding up a shield that faces the attacker. */
    public static boolean isPlayerActuallyBlocking(LivingEntity entity, Entity attacker) {
        if (!(entity instanceof Player player) || !player.m_21254_()) return false;
        Vec3 toAttacker = attacker.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        return toAttacker.m_82526_(player.m_20154_()) > 0.0;
    }

    /** Sends the message to the players within range. */
    public static void notifyPlayersInRange(ServerPlayer source, Component message, double range) {
        for (Player p : source.m_9236_().m_6907_()) {
            if (p.m_20280_(source) <= range * range) p.m_213846_(message);
        }
    }

    /** Throws falling blocks of the ground around the point up and out. */
    public static void spawnFlyingBlockBurst(ServerLevel level, Vec3 at, int count, double radius, double upSpeed, double outSpeed,
                                             int minLife, int maxLife, boolean fromGround, int spread, int seed) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double r = random.m_188500_() * radius;
            BlockPos pos = BlockPos.m_274561_(at.f_82479_ + Math.cos(angle) * r, at.f_82480_ - 1, at.f_82481_ + Math.sin(angle) * r);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos.m_7494_(), state);
            block.m_20334_(Math.cos(angle) * outSpeed, upSpeed, Math.sin(angle) * outSpeed);
        }
    }
}

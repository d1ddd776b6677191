/*
 * Plays the death sound and the body-gone effects for a terramity creature, always at the player's
 * current position rather than the creature's. Each effect is built from the burst and sound
 * helpers, which both read the player's position each time they are called. dies only handles the
 * two sniffers. bodyGoes picks exactly one branch by the creature's class and can also spawn an
 * item, spawn an entity, or hand off to TerramityBossesA.turnLamps.
 */
package com.elneren.wukong.morph.compat;

import net.mcreator.terramity.entity.ConjurlingEntity;
import net.mcreator.terramity.entity.DungeonEffigyEntity;
import net.mcreator.terramity.entity.DungeonSentryEntity;
import net.mcreator.terramity.entity.DuskrokEntity;
import net.mcreator.terramity.entity.GatmancerEntity;
import net.mcreator.terramity.entity.GnomeEntity;
import net.mcreator.terramity.entity.GobEntity;
import net.mcreator.terramity.entity.GundalfEntity;
import net.mcreator.terramity.entity.HellrokEntity;
import net.mcreator.terramity.entity.StygianSoulEntity;
import net.mcreator.terramity.entity.SuperSnifferEntity;
import net.mcreator.terramity.entity.ThunkerEntity;
import net.mcreator.terramity.entity.TrialGuardianEntity;
import net.mcreator.terramity.entity.UltraSnifferEntity;
import net.mcreator.terramity.entity.UvogreEntity;
import net.mcreator.terramity.entity.VirtueEntity;
import net.mcreator.terramity.init.TerramityModBlocks;
import net.mcreator.terramity.init.TerramityModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/** What is left when a terramity creature dies: a little special effect and some noise. */
final class TerramityDeaths {

    static final int BODY_GOES = 20;

    /**
     * Aliases, so the branches below name the sound channel in one word; the sniffers use HOSTILE
     * and everything else NEUTRAL.
     */
    private static final SoundSource NEUTRAL = SoundSource.NEUTRAL;
    private static final SoundSource HOSTILE = SoundSource.HOSTILE;

    /** Only the sniffers get a death sound here; everything else is quiet. */
    static void dies(ServerPlayer player, String mob) {
        // Both sniffer ids share the one super_sniffer death sound. Any other id, including null,
        // plays nothing, because the literal is the receiver of equals.
        if ("super_sniffer".equals(mob) || "ultra_sniffer".equals(mob))
            TerramitySounds.play(player, player.m_20182_(), "terramity:super_sniffer_death", NEUTRAL, 5.0f, 1.0f, 1.0f);
    }

    /** The particles, sounds and leftovers each creature leaves at the player's spot when its body goes. */
    static void bodyGoes(ServerPlayer player, LivingEntity creature) {
        // Level and position are read once here and reused by the gnome, lamp and sniffer branches
        // that need them.
        ServerLevel level = player.m_284548_();
        Vec3 at = player.m_20182_();
        // The checks are an else-if chain, so a creature matching several classes only gets the
        // first branch that matches. A creature of no listed class gets nothing.
        if (creature instanceof GobEntity || creature instanceof UvogreEntity) {
            // Example of the burst arguments: 90 particles centred on the player's position with
            // no height offset, a spread of 1.0 on all three axes and speed 0.2.
            burst(player, ParticleTypes.f_123796_, 0.0, 90, 1.0, 0.2);
            sound(player, "entity.generic.extinguish_fire", NEUTRAL, 2.0f, 1.0f);
        } else if (creature instanceof DuskrokEntity || creature instanceof DungeonEffigyEntity || creature instanceof DungeonSentryEntity) {
            burst(player, ParticleTypes.f_123745_, 0.0, 75, 1.0, 0.1);
            burst(player, ParticleTypes.f_123746_, 0.0, 75, 1.0, 0.1);
            sound(player, "terramity:ascendedbottom", NEUTRAL, 1.0f, 1.0f);
        } else if (creature instanceof HellrokEntity) {
            burst(player, ParticleTypes.f_123756_, 0.0, 75, 1.0, 0.1);
            burst(player, ParticleTypes.f_123744_, 0.0, 125, 1.0, 0.1);
            sound(player, "terramity:ascendedbottom", NEUTRAL, 1.0f, 1.0f);
        } else if (creature instanceof ThunkerEntity || creature instanceof ConjurlingEntity || creature instanceof GatmancerEntity) {
            burst(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), 0.0, 50, 0.2, 0.1);
            sound(player, "terramity:ascendedbottom", NEUTRAL, 1.0f, 1.0f);
        } else if (creature instanceof GnomeEntity) {
            // Both level checks on the player's block position must pass. Otherwise a gnome leaves
            // no particles, statue or sound.
            if (level.m_46861_(BlockPos.m_274446_(at)) && level.m_46461_()) {
                burst(player, ParticleTypes.f_123796_, 0.0, 20, 1.0, 0.05);
                // The statue is dropped as a loose item at the player's exact coordinates, not at
                // the centre of the block.
                ItemEntity statue = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, new ItemStack((ItemLike) TerramityModBlocks.GNOME_STATUE.get()));
                statue.m_32010_(10);
                level.m_7967_(statue);
                sound(player, "block.lava.extinguish", NEUTRAL, 1.0f, 1.0f);
            }
        } else if (creature instanceof VirtueEntity) {
            sound(player, "terramity:virtue_death", NEUTRAL, 10.0f, 1.0f);
            burst(player, (ParticleOptions) TerramityModParticleTypes.HOLY_GLINT.get(), 0.0, 50, 0.0, 0.15);
        } else if (creature instanceof TrialGuardianEntity) {
            burst(player, ParticleTypes.f_123745_, 0.0, 75, 1.0, 0.1);
            burst(player, ParticleTypes.f_123746_, 0.0, 75, 1.0, 0.1);
            burst(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), 0.0, 75, 1.0, 0.1);
            sound(player, "terramity:ascendedbottom", NEUTRAL, 1.0f, 1.0f);
            sound(player, "block.glass.break", NEUTRAL, 1.0f, 1.0f);
            // The two lamp blocks are passed to TerramityBossesA.turnLamps in this order, around
            // the player's position.
            TerramityBossesA.turnLamps(player, at, (Block) TerramityModBlocks.OMEN_LAMP.get(), (Block) TerramityModBlocks.SOUL_LAMP.get());
        } else if (creature instanceof SuperSnifferEntity) {
            burst(player, ParticleTypes.f_123763_, 0.0, 100, 1.0, 0.2);
            sound(player, "entity.generic.extinguish_fire", HOSTILE, 2.0f, 1.0f);
            // Both sniffer branches spawn the same entity type on the block at the player's
            // position, as a summoned spawn. Only their particles and sounds differ.
            EntityType.f_271264_.m_262496_(level, BlockPos.m_274446_(at), MobSpawnType.MOB_SUMMONED);
        } else if (creature instanceof UltraSnifferEntity) {
            burst(player, (ParticleOptions) TerramityModParticleTypes.BOMB_SMOKE.get(), 0.0, 100, 1.0, 0.2);
            sound(player, "entity.generic.extinguish_fire", HOSTILE, 2.0f, 1.0f);
            sound(player, "block.amethyst_block.break", HOSTILE, 2.0f, 1.0f);
            EntityType.f_271264_.m_262496_(level, BlockPos.m_274446_(at), MobSpawnType.MOB_SUMMONED);
        } else if (creature instanceof GundalfEntity) {
            // Gundalf and the stygian soul are the only branches with a height offset, lifting the
            // burst 1.5 and 0.66 blocks above the player's feet.
            burst(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), 1.5, 120, 0.5, 0.15);
            sound(player, "terramity:ascendedbottom", NEUTRAL, 3.0f, 0.8f);
        } else if (creature instanceof StygianSoulEntity) {
            burst(player, (ParticleOptions) TerramityModParticleTypes.STYGIAN_PARTICLE.get(), 0.66, 25, 0.0, 0.1);
        }
    }

    /**
     * The one spread value is used on all three axes, so every burst is a cube of scatter around
     * the player's position raised by up.
     */
    private static void burst(ServerPlayer player, ParticleOptions type, double up, int count, double spread, double speed) {
        TerramityKit.particles(player, type, player.m_20185_(), player.m_20186_() + up, player.m_20189_(), count, spread, spread, spread, speed);
    }

    /**
     * The same pitch is passed for both of play's last two arguments, so no sound in this class
     * gets two different values there.
     */
    private static void sound(ServerPlayer player, String sound, SoundSource source, float volume, float pitch) {
        TerramitySounds.play(player, player.m_20182_(), sound, source, volume, pitch, pitch);
    }

    private TerramityDeaths() {}

}

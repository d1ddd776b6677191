package com.elneren.wukong.item;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.spell.SpellUnlocks;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Per-player permanent power unlocks: each peach eaten teaches the next power, in a fixed order.
 * Stored as a bitmask of {@link Power} in the player's {@code PlayerPersisted} compound NBT.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class SagePowers {
    /** Key under {@code PlayerPersisted}: the learned bitmask. */
    public static final String LEARNED = "wukong.sagePowers";

    /**
     * Unlock order, and the bit layout of {@link #LEARNED}. Each power carries the name of its
     * key mapping and its display name.
     */
    public enum Power {
        /**
         * Constant order is the unlock order and the bit layout of stored masks. Only appending
         * keeps old saved masks meaning the same powers. Renaming a constant also changes its
         * display-name key.
         */
        IMMOBILIZE("key.wukong.immobilize"),
        ROCK_SOLID("key.wukong.rock_solid"),
        HAIR_CLONES("key.wukong.hair_clones"),
        RING_OF_FIRE("key.wukong.ring_of_fire"),
        THUNDER_PILLAR("key.wukong.thunder_pillar"),
        TRANSFORMATIONS("key.wukong.transform");

        private final String keyMapping;

        Power(String keyMapping) {
            this.keyMapping = keyMapping;
        }

        /** Name of the power's trigger key mapping. */
        public String keyMapping() {
            return keyMapping;
        }

        public Component displayName() {
            // The key is built from the lower-cased constant name, so RING_OF_FIRE gives
            // "power.wukong.sage.ring_of_fire". Locale.ROOT keeps the lower-casing independent of
            // the default locale.
            return Component.m_237115_("power.wukong.sage." + name().toLowerCase(Locale.ROOT));
        }

        int bit() {
            // THUNDER_PILLAR (ordinal 4) is bit 16. An int mask has room for at most 31 powers
            // before ALL stops being a valid mask.
            return 1 << ordinal();
        }
    }

    /** Every power known. */
    public static final int ALL = (1 << Power.values().length) - 1;

    /** The client-side mirror of the learned bitmask, as last sent by the server. */
    private static int clientLearned;

    private SagePowers() {
    }

    /**
     * Client side: whatever the server last sent. Server side: read from the player's persisted
     * NBT, combined with boss-granted powers. If the powers don't need peaches, always {@link #ALL}.
     */
    public static int learned(Player player) {
        // The client never reads NBT or config. Its mirror stays 0 until the first sync arrives,
        // and the server already sends ALL when peaches aren't needed.
        if (player.m_9236_().f_46443_) {
            return clientLearned;
        }
        if (!WukongConfig.POWERS_NEED_PEACHES.get()) {
            return ALL;
        }
        // A player who never ate a peach reads as 0 here. The data lives under PlayerPersisted,
        // which Forge carries over to the new player entity on respawn.
        int earned = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128451_(LEARNED);
        // Boss-granted bits are added on every read, and the AND drops any bits beyond the known
        // powers.
        return (earned | SpellUnlocks.bossPowerBits(player)) & ALL;
    }

    /**
     * Returns the lowest unlearned bit, not the one after the highest learned. Boss grants can
     * leave gaps: with mask 0b000101 this returns ROCK_SOLID. Returns null once every power is
     * known.
     */
    @Nullable
    public static Power next(Player player) {
        int learned = learned(player);
        for (Power power : Power.values()) {
            if ((learned & power.bit()) == 0) {
                return power;
            }
        }
        return null;
    }

    /** Consume one peach: teaches the next power in order and notifies the player. */
    @Nullable
    public static Power eatPeach(ServerPlayer player) {
        // When peaches aren't needed, learned() is ALL and this always takes the "all learned"
        // branch.
        Power power = next(player);
        if (power == null) {
            player.m_5661_(
                    Component.m_237115_("message.wukong.peach.all").m_130940_(ChatFormatting.GOLD), true);
            return null;
        }
        set(player, learned(player) | power.bit());
        // The mask stored just above was built from learned(), so any boss-granted bits are now
        // written into the persisted mask too.
        player.m_5661_(Component.m_237110_("message.wukong.peach.learned",
                power.displayName().m_6881_().m_130940_(ChatFormatting.YELLOW),
                Component.m_237117_(power.keyMapping()).m_130940_(ChatFormatting.YELLOW))
                .m_130940_(ChatFormatting.GOLD), false);
        var level = player.m_284548_();
        // Golden light burst at the feet, particles around the chest, then a burp and a chime.
        Vec3 chest = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);
        DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.1, 0),
                new Vec3(0, 1, 0), 2.4, 0xFFC23D, 0.12f, 12);
        RockSolid.aroundOwner(level, player, ParticleTypes.f_123767_,
                chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.4, 0.6, 0.4, 0.30);
        level.m_8767_(ParticleTypes.f_123810_,
                chest.f_82479_, chest.f_82480_, chest.f_82481_, 16, 0.3, 0.5, 0.3, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.2f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 0.8f);
        return power;
    }

    /** Every power off or on at once. */
    public static void setAll(ServerPlayer player, boolean learned) {
        set(player, learned ? ALL : 0);
    }

    private static void set(ServerPlayer player, int learned) {
        // When the compound is absent this tag is fresh and not yet attached, so it is put back
        // explicitly below. The whole mask is overwritten, and sync follows so the client mirror
        // matches.
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128405_(LEARNED, learned);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        sync(player);
    }

    /**
     * Server-side gate for power actions: true if learned; otherwise tells the player which power
     * they haven't learned yet.
     */
    public static boolean check(ServerPlayer player, Power power) {
        if (has(player, power)) {
            return true;
        }
        player.m_5661_(notLearned(power), true);
        return false;
    }

    public static Component notLearned(Power power) {
        return Component.m_237110_("message.wukong.peach.not_learned", power.displayName())
                .m_130940_(ChatFormatting.GRAY);
    }

    public static boolean has(Player player, Power power) {
        return (learned(player) & power.bit()) != 0;
    }

    /**
     * Nothing is sent while this field is null. The login event sends the mask again later.
     */
    public static void sync(ServerPlayer player) {
        if (player.f_8906_ == null) {
            return;
        }
        // Sends learned(), not the raw stored value, so boss bits and the config override reach
        // the client too.
        WukongNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new WukongNetwork.SagePowersSync(learned(player)));
    }

    /** Client side: apply the learned bitmask sent by the server. */
    public static void onSync(int learned) {
        clientLearned = learned;
    }

    // --- Keep the client mirror in sync with the server -------------------------------------------
    // Re-send the learned bitmask on login, respawn and dimension change.

    @SubscribeEvent
    public static void onLogIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }
}

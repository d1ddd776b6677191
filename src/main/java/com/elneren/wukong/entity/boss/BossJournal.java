package com.elneren.wukong.entity.boss;

import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.reward.BossRewards;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The per-player record of defeated bosses.
 *
 * <p>Server-side state in the player's persistent data
 * ({@code PlayerPersisted}), so it survives death.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class BossJournal {

    /**
     * This list lives inside the "PlayerPersisted" compound, not at the top of the persistent
     * data.
     */
    private static final String KEY = "wukong.bossesDefeated";
    /** Players within this distance of a boss's death are credited. */
    private static final double WITNESS = 64.0;

    private BossJournal() {}

    /** The bosses this player has broken, in the order they broke them. */
    public static List<String> defeated(Player player) {
        // Only string tags are read, so a missing key yields an empty list.
        ListTag list = persisted(player).m_128437_(KEY, 8); // 8 = string tags
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.m_128778_(i));
        }
        return ids;
    }

    /**
     * Mark a boss type defeated, once per type.
     */
    public static void markDefeated(Player player, EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (id == null) {
            return;
        }
        // The list and the compound are written back explicitly, so the record is stored even when
        // neither key existed yet.
        CompoundTag persisted = persisted(player);
        ListTag list = persisted.m_128437_(KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            // Ids are compared as strings. A repeat defeat leaves the first-defeat order
            // unchanged.
            if (list.m_128778_(i).equals(id.toString())) {
                return; // already recorded
            }
        }
        list.add(StringTag.m_129297_(id.toString()));
        persisted.m_128365_(KEY, list);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * A registered boss died: every player within witnessing distance is credited.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Client-side deaths and types not on the roster are ignored.
        if (!(dead.m_9236_() instanceof ServerLevel level) || BossRoster.of(dead.m_6095_()) == null) {
            return;
        }
        // A boss flagged as not counting gives no credit.
        if (dead instanceof ChapterBossEntity cb && !cb.defeatCounts()) {
            return;
        }
        // Erlang's stand-in is not the real boss.
        if (dead instanceof ErlangEntity erlang && erlang.isStandIn()) {
            return;
        }
        for (ServerPlayer witness : level.m_6907_()) {
            // Squared distances are compared, so this means within 64 blocks.
            if (witness.m_20280_(dead) < WITNESS * WITNESS) {
                recordDefeat(witness, dead.m_6095_());
            }
        }
    }

    /** Chapter clear for one player: the reward plus the saved record. */
    public static void recordDefeat(ServerPlayer player, EntityType<?> type) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // The reward comes before the record is written. markDefeated itself does nothing for an
        // unregistered type.
        if (id != null) {
            BossRewards.onDefeat(player, id);
        }
        markDefeated(player, type);
    }

    /**
     * Summons the boss with the given id at a Keeper's shrine the player is close to.
     */
    public static void summonAt(ServerPlayer player, BlockPos pos, String type) {
        // 64 is a squared distance: the player must be within 8 blocks of the block's centre.
        if (player.m_20238_(Vec3.m_82512_(pos)) > 64.0) {
            return;
        }
        if (!player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.KEEPER_SHRINE.get())) {
            return; // the shrine must still be there
        }
        // A malformed id, an unregistered type or a type not on the roster does nothing.
        ResourceLocation id = ResourceLocation.m_135820_(type);
        EntityType<?> entity = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        BossRoster.Entry entry = entity == null ? null : BossRoster.of(entity);
        if (entry != null) {
            BossSummonItem.summon(player, entry.type().get());
        }
    }
}

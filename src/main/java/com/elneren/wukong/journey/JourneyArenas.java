package com.elneren.wukong.journey;

import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.BossSummonItem;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Wakes each arena's boss when a player in the Journey comes near it, and
 * remembers which arenas have been cleared.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class JourneyArenas {
    private JourneyArenas() {}

    /** Horizontal distance from an arena's centre at which its boss wakes. */
    public static final double TRIGGER = 18.0;
    /**
     * Squared once so the distance test in check needs no square root; 18 squared is 324.
     */
    private static final double TRIGGER_SQUARED = TRIGGER * TRIGGER;

    /** Half-width of the box searched for an arena's living boss. */
    public static final double HERE = 26.0;

    /** Vertical distance from an arena's ground within which a player counts. */
    private static final double TRIGGER_HEIGHT = 12.0;

    private static final int EVERY_TICKS = 10;

    /** The arena of a boss type, or {@code null} for one that has none. */
    @Nullable
    public static JourneyLayout.Arena arenaOf(EntityType<?> type) {
        // The first arena whose type matches is returned, so if two arenas share a boss type the
        // later one is never found.
        for (JourneyLayout.Arena arena : JourneyLayout.arenas()) {
        	if (arena.type().get() == type) {
        		return arena;
        	}
        }
        return null;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server players passes, so each player is checked at most once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Players outside the Journey level never wake a boss; the rest are checked only when
        // f_19797_ is a multiple of EVERY_TICKS, so once every ten ticks.
        if (player.m_9236_().m_46472_() != JourneyRegistry.LEVEL || player.f_19797_ % EVERY_TICKS != 0) {
            return;
        }
        check(player);
    }

    /**
     * Wakes the boss of every uncleared arena the player stands in whose boss
     * is not already there.
     */
    public static void check(ServerPlayer player) {
        ServerLevel journey = player.m_284548_();
        Save save = Save.of(journey);
        for (JourneyLayout.Arena arena : JourneyLayout.arenas()) {
            // Distances are measured from the centre of the arena's block, so an arena at x 10 is
            // measured from 10.5.
            double cx = arena.x() + 0.5;
            double cz = arena.z() + 0.5;
            double dx = player.m_20185_() - cx;
            double dz = player.m_20189_() - cz;
            /* Only players near the arena's ground level count. */
            if (dx * dx + dz * dz > TRIGGER_SQUARED || Math.abs(player.m_20186_() - arena.groundY()) > TRIGGER_HEIGHT) {
                continue;
            }
            EntityType<? extends net.minecraft.world.entity.Mob> type = arena.type().get();
            if (save.isCleared(type)) {
                continue;
            }
            if (!bossesOf(journey, type, arena).isEmpty()) {
                continue; //it is already here: don't summon a second one
            }
            /* Turned to face the player. */
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            BossSummonItem.wake(journey, type, new net.minecraft.world.phys.Vec3(cx, arena.groundY() + 1.0, cz), yaw, player);
        }
    }

    /** The living mobs of the given type around an arena. */
    public static List<net.minecraft.world.entity.Mob> bossesOf(ServerLevel journey, EntityType<?> type, JourneyLayout.Arena arena) {
        double cx = arena.x() + 0.5;
        double cz = arena.z() + 0.5;
        // The box reaches 26 blocks each way, wider than the trigger radius of 18, so a boss that
        // has wandered past the trigger still counts as present. It spans 4 below to 16 above the
        // ground.
        AABB region = new AABB(cx - HERE, arena.groundY() - 4, cz - HERE,
                cx + HERE, arena.groundY() + 16, cz + HERE);
        return journey.m_6443_(net.minecraft.world.entity.Mob.class, region,
                entity -> entity.m_6095_() == type && entity.m_6084_());
    }

    public static boolean isCleared(ServerLevel journey, EntityType<?> type) {
        return Save.of(journey).isCleared(type);
    }

    public static void markCleared(ServerLevel journey, EntityType<?> type) {
        Save.of(journey).clear(type);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        MinecraftServer server = dead.m_20194_();
        // Deaths with no server and deaths of types missing from BossRoster are ignored.
        if (server == null || BossRoster.of(dead.m_6095_()) == null) {
            return;
        }
        /* Defeats that don't count and stand-ins leave the arena uncleared. */
        if (dead instanceof ChapterBossEntity boss && !boss.defeatCounts()) {
            return;
        }
        if (dead instanceof ErlangEntity erlang && erlang.isStandIn()) {
            return;
        }
        // The clear is always recorded in the Journey level's save, and is lost if that level is
        // absent.
        ServerLevel journey = server.m_129880_(JourneyRegistry.LEVEL);
        if (journey != null) {
            Save.of(journey).clear(dead.m_6095_());
        }
    }

    /** The boss types whose arenas have been cleared, saved with the Journey level. */
    private static final class Save extends SavedData {
        private static final String NAME = "wukong_journey_arenas";

        private final Set<String> cleared = new HashSet<>();

        static Save of(ServerLevel journey) {
            // Save::load reads stored data under NAME, and Save::new supplies an empty set when
            // there is none.
            return journey.m_8895_().m_164861_(Save::load, Save::new, NAME);
        }

        static Save load(CompoundTag tag) {
            Save save = new Save();
            ListTag list = tag.m_128437_("cleared", 8); // 8: string tags
            for (int i = 0; i < list.size(); i++) {
                save.cleared.add(list.m_128778_(i));
            }
            return save;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            // The list follows HashSet order, so its order carries no meaning.
            for (String id : cleared) {
                list.add(StringTag.m_129297_(id));
            }
            tag.m_128365_("cleared", list);
            return tag;
        }

        boolean isCleared(EntityType<?> type) {
            return cleared.contains(id(type));
        }

        void clear(EntityType<?> type) {
            // Marked dirty only when the id is new, so repeated clears don't force a rewrite.
            if (cleared.add(id(type))) {
                m_77762_();
            }
        }

        private static String id(EntityType<?> type) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Types with no registry key all map to the same string and so share one cleared
            // entry.
            return id == null ? "" : id.toString();
        }
    }
}

package com.elneren.wukong.music;

import com.elneren.wukong.boss.brokenshell.BrokenShellEntity;
import com.elneren.wukong.boss.fengtail.FengTailEntity;
import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperEntity;
import com.elneren.wukong.boss.flamingkeeper.YinYangFishEntity;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsEntity;
import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsEntity;
import com.elneren.wukong.boss.redboy.RedBoyEntity;
import com.elneren.wukong.boss.secondprince.SecondPrinceKingEntity;
import com.elneren.wukong.boss.stonemonkey.StoneMonkeyConfig;
import com.elneren.wukong.boss.stonemonkey.StoneMonkeyEntity;
import com.elneren.wukong.entity.boss.BossRoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Which battle music a boss plays: its music id, the files searched for it, its phase,
 * and whether the fight is won or carries on after its death.
 */
public final class BattleMusic
{
    /** Music ids that fall back to a shared music file. */
    private static final Map<String, String> SHARED = Map.of(
        "brown_iron_cart", "five_element_carts",
        "gray_bronze_cart", "five_element_carts",
        "crimson_silver_cart", "five_element_carts",
        "rusty_gold_cart", "five_element_carts",
        "king_of_flowing_sands", "flowing_sands",
        "second_prince_of_flowing_sands", "flowing_sands");

    /** Entities that play another entity's music, keyed by their own registry path. */
    private static final Map<String, String> PARTNERS = Map.of(
        "fast_as_wind", "quick_as_fire",
        "misty_cloud", "cloudy_mist",
        "bottom_takes_top", "top_takes_bottom",
        "ma_tianba", "keeper_of_flaming_mountains",
        "yin_yang_fish", "keeper_of_flaming_mountains",
        "second_prince_of_flowing_sands_king", "second_prince_of_flowing_sands",
        "king_of_flowing_sands_son", "king_of_flowing_sands");

    /** The music id shared by every entity whose path starts with it. */
    private static final String HEAVENLY_KINGS = "four_heavenly_kings";

    /** Entities that play no battle music. */
    private static final Set<String> SILENT = Set.of(
        "captain_void_illusion", "fuban_yellow_wind_sage", "stone_monkey");

    /** Music ids that have a second phase. */
    public static final Set<String> PHASE_TWO = Set.of(
        "red_boy", HEAVENLY_KINGS, "keeper_of_flaming_mountains");

    /** Bosses whose defeat ends a chapter, with the chapter number. */
    public static final Map<String, Integer> CHAPTER_END = Map.of(
        "black_bear_guai", 1,
        "yellow_wind_sage", 2,
        "yellowbrow", 3,
        "hundred_eyed_daoist_master", 4,
        "red_boy", 5,
        "great_sage_broken_shell", 6);

    /** Cached music id per entity type; empty for types that play none. */
    private static final Map<EntityType<?>, Optional<String>> IDS = new ConcurrentHashMap<>();
    /** Each boss's chapter by registry path, built lazily from the boss roster. */
    @Nullable
    private static volatile Map<String, Integer> chapters;

    private BattleMusic() {}

    /** The music id of an entity type, or {@code null} if it plays no battle music. */
    @Nullable
    public static String musicId(final EntityType<?> type)
    {
        // "No music" is cached as an empty Optional, because a null from computeIfAbsent stores
        // nothing and would be recomputed on every call.
        return IDS.computeIfAbsent(type, t -> Optional.ofNullable(idOf(t))).orElse(null);
    }

    /** Only this mod's entities have music; silent ones and clones have none. */
    @Nullable
    private static String idOf(final EntityType<?> type)
    {
        final ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Unregistered types, and types from any namespace but "wukong", get no music.
        if (rl == null || !"wukong".equals(rl.m_135827_()))
            return null;
        final String path = rl.m_135815_();
        // Silent paths and any path ending in "_clone" are ruled out before the partner lookup, so
        // they never borrow a partner's music.
        if (SILENT.contains(path) || path.endsWith("_clone"))
            return null;
        final String partner = PARTNERS.get(path);
        // Order is partner, then the Heavenly Kings prefix, then the path itself. For example,
        // "four_heavenly_kings_x" gives "four_heavenly_kings". The underscore keeps paths such as
        // "four_heavenly_kingsx" as they are.
        return partner != null ? partner
            : path.startsWith(HEAVENLY_KINGS + "_") ? HEAVENLY_KINGS
            : path;
    }

    /** The shared music file for a music id, or {@code null}. */
    @Nullable
    public static String sharedFile(final String id)
    {
        return SHARED.get(id);
    }

    /** The boss's chapter, or zero if it has none. */
    public static int chapterOf(final String id)
    {
        // Concurrent first calls may each build the map; every copy has the same content, so the
        // last write wins harmlessly. The roster is read once, and later changes to it are not
        // seen.
        var map = chapters;
        if (map == null)
        {
            map = new HashMap<>();
            for (final BossRoster.Entry e : BossRoster.entries())
            {
                final ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.type().get());
                // Roster entries whose type has no registry key are left out. Keys are bare paths,
                // without namespace.
                if (rl != null)
                    map.put(rl.m_135815_(), e.chapter());
            }
            chapters = map;
        }
        // Unknown ids give 0, which candidates treats as no chapter.
        return map.getOrDefault(id, 0);
    }

    /**
     * The music files to look for, in order; the first one found is played. The phase-two
     * file comes first, then the boss's own, its shared file, the chapter's chief theme and
     * the general chief theme.
     */
    public static List<String> candidates(final String id, final int phase)
    {
        // There are at most five entries: phase two, own, shared, chapter chief and chief.
        final List<String> out = new ArrayList<>(5);
        // For example, "king_of_flowing_sands" at phase 1 with roster chapter 2 gives
        // king_of_flowing_sands, flowing_sands, chief_ch2, chief.
        if (phase >= 2)
            out.add(id + "_phase2");
        out.add(id);
        final String shared = SHARED.get(id);
        if (shared != null)
            out.add(shared);
        final int chapter = chapterOf(id);
        // Only chapters 1 to 6 get a chapter chief theme; any other value falls through to
        // "chief".
        if (1 <= chapter && chapter <= 6)
            out.add("chief_ch" + chapter);
        // "chief" is always added last, so the list is never empty.
        out.add("chief");
        return out;
    }

    /** The chapter-end song for a boss, or {@code null} when it ends no chapter. */
    @Nullable
    public static String chapterEndSong(final String id)
    {
        final Integer chapter = CHAPTER_END.get(id);
        // For example, "yellowbrow" gives "chapter3_end".
        return chapter == null ? null : "chapter" + chapter + "_end";
    }

    /** The music phase of a boss: 2 in its second stance, otherwise 1. */
    public static int phaseOf(final Mob boss)
    {
        // The first matching boss type decides; any other mob is phase 1.
        if (boss instanceof RedBoyEntity rb)
            return rb.isYaksha() ? 2 : 1;
        if (boss instanceof HeavenlyKingsEntity hk)
        {
            // Erlang counts as phase two, except during actions 1 and 2.
            final int action = hk.getAction();
            return hk.isErlang() && action != 1 && action != 2
                ? 2 : 1;
        }
        // Stage 4 and every later stage count as phase two.
        if (boss instanceof FlamingKeeperEntity fk)
            return fk.stage() >= 4 ? 2 : 1;
        if (boss instanceof YinYangFishEntity)
            return 2; // the fish only appears in the second phase
        return 1;
    }

    /** Whether the boss has beaten the players, judged by the boss's own action or stage. */
    public static boolean hasWon(final Mob boss)
    {
        // Only these three types can report a win; every other boss returns false.
        if (boss instanceof KingOfFlowingSandsEntity king)
            return king.getAction() == 8;
        if (boss instanceof SecondPrinceKingEntity prince)
            return prince.getAction() == 8;
        if (boss instanceof FengTailEntity fox)
            return fox.stage() == 5;
        return false;
    }

    /**
     * Whether the fight goes on after this boss dies: the stone monkey's twin becomes the
     * Broken Shell when that is enabled.
     */
    public static boolean carriesOn(final Mob boss)
    {
        if (boss instanceof StoneMonkeyEntity monkey)
        {
            // Clones never carry on. The entity search over the box grown by 96 blocks comes last,
            // so the cheaper checks can skip it.
            return !monkey.isClone() && monkey.isTwin()
                && StoneMonkeyConfig.becomesBrokenShell()
                // peaceful spawns no Broken Shell
                && monkey.m_9236_().m_46791_() != Difficulty.PEACEFUL
                // and only while no living Broken Shell is already nearby
                && monkey.m_9236_().m_6443_(BrokenShellEntity.class,
                        monkey.m_20191_().m_82400_(96d), LivingEntity::m_6084_).isEmpty();
        }
        return false;
    }
}

package com.elneren.wukong.armor;

import com.elneren.wukong.armor.groups.GroupA1;
import com.elneren.wukong.armor.groups.GroupA10;
import com.elneren.wukong.armor.groups.GroupA11;
import com.elneren.wukong.armor.groups.GroupA12;
import com.elneren.wukong.armor.groups.GroupA13;
import com.elneren.wukong.armor.groups.GroupA2;
import com.elneren.wukong.armor.groups.GroupA3;
import com.elneren.wukong.armor.groups.GroupA4;
import com.elneren.wukong.armor.groups.GroupA5;
import com.elneren.wukong.armor.groups.GroupA6;
import com.elneren.wukong.armor.groups.GroupA7;
import com.elneren.wukong.armor.groups.GroupA8;
import com.elneren.wukong.armor.groups.GroupA9;
import com.elneren.wukong.registry.ModCreativeTabs;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * The whole of the Black Myth: Wukong armour collection.
 *
 * <p>Pieces and sets are declared in the group catalogues, and this class
 * owns the deferred registry, the piece/set indexes, and the load-time
 * validation.
 *
 * <p>Adding a piece: append one {@code add(...)} call to the proper group
 * catalogue. Adding a set: append one {@code addSet(...)} call with its
 * bonus effects and extras. Unknown or misspelt set ids fail at startup,
 * not in-game.
 */
public final class ArmorRegistry {

    /**
     * Every piece is registered under the "wukong" namespace. Entries queued here reach the game
     * only once register() hands ITEMS to the mod bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wukong");

    /**
     * Insertion-ordered, so piecesOf, group and the set member lists follow declaration order.
     */
    private static final Map<String, ArmorPiece> PIECES = new LinkedHashMap<>();
    private static final Map<String, ArmorSet> SETS = new LinkedHashMap<>();
    /**
     * Holds only pieces from add(). Pieces from addExternal never reach the creative tab.
     */
    private static final List<RegistryObject<Item>> OWN_ITEMS = new ArrayList<>();

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Pieces whose item blew up during indexing. They stay unknown forever,
     *  so the failure is reported once, not on every lookup that touches one. */
    private static final Set<String> BROKEN = ConcurrentHashMap.newKeySet();

    /** The {@link #of} index. Built lazily and reset whenever a piece is
     *  added, so armour registered later is still found. */
    private static volatile Map<Item, ArmorPiece> byItem;

    /** True once loading has completed: from then on every item lookup is
     *  known to be final and the index can be kept for good. */
    private static volatile boolean registered;

    /**
     * Declares the whole collection. Call once.
     */
    public static void register(IEventBus modBus) {
        // The group order is the declaration order, so it fixes the order of pieces, tab entries
        // and set members.
        GroupA1.define();
        GroupA2.define();
        GroupA3.define();
        GroupA4.define();
        GroupA5.define();
        GroupA6.define();
        GroupA7.define();
        GroupA8.define();
        GroupA9.define();
        GroupA10.define();
        GroupA11.define();
        GroupA12.define();
        GroupA13.define();
        // Runs after every group, so a set added by a later group still counts pieces declared
        // earlier. Any problem throws here and stops startup.
        validate();

        // Comes after all defines, so every add() has queued its item before the registry event
        // fires.
        ITEMS.register(modBus);

        // Our own pieces land in the creative tab, in registration order.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == ModCreativeTabs.WUKONG_TAB.getKey()) {
                for (RegistryObject<Item> item : OWN_ITEMS) {
                    event.accept(item);
                }
            }
        });

        // Loading is over: the index built from now on is kept for good.
        modBus.addListener((FMLLoadCompleteEvent event) -> {
            // registered is set before the index is cleared. The rebuild that follows is then kept
            // even with gaps, and each broken piece is logged.
            registered = true;
            byItem = null;
        });

        modBus.addListener((FMLCommonSetupEvent event) -> {
            List<String> orphans = ArmorEffects.orphans();
            if (!orphans.isEmpty()) {
                LOGGER.warn("Armour effects implemented but declared by no armour table "
                        + "(misspelt id?): {}", orphans);
            }
        });
    }

    /**
     * Checks the whole collection declaration-wise and fails fast: an armour
     * set that asks for a bonus no piece can ever complete, or a piece
     * credited to a set nobody adds, should be a startup error rather than a
     * mystery "(0/1)" on a tooltip.
     */
    public static void validate() {
        List<String> problems = problems(PIECES.values(), SETS.values());
        if (!problems.isEmpty()) {
            throw new IllegalStateException("Black Myth armour tables: " + String.join("; ", problems));
        }
    }

    /** The declaration problems that would stop the collection working. */
    public static List<String> problems(Collection<ArmorPiece> pieces, Collection<ArmorSet> sets) {
        List<String> problems = new ArrayList<>();

        // Each set starts at its own-place extras and gains one per piece naming it. For example,
        // 3 pieces and 1 extra give 4.
        Map<String, Integer> sizes = new LinkedHashMap<>();
        for (ArmorSet set : sets) {
            sizes.put(set.id, set.places());
        }

        // Each effect id may be used by one piece or set only.
        Map<String, String> effectIds = new LinkedHashMap<>();

        for (ArmorPiece piece : pieces) {
            if (piece.setId != null) {
                if (sizes.containsKey(piece.setId)) {
                    sizes.merge(piece.setId, 1, Integer::sum);
                } else {
                    problems.add("piece " + piece.id + " names the set '" + piece.setId
                            + "', which no table adds");
                }
            }
            for (ArmorEffect effect : piece.effects) {
                // The first user of an effect id wins. Every later user is reported against it,
                // including a repeat within the same piece.
                String before = effectIds.putIfAbsent(effect.id(), "piece " + piece.id);
                if (before != null) {
                    problems.add("effect id '" + effect.id() + "' used by " + before
                            + " and piece " + piece.id);
                }
            }
        }

        for (ArmorSet set : sets) {
            // Every set in this collection was seeded above, so the lookup never misses for it.
            int size = sizes.get(set.id);
            if (size < 2) {
                problems.add("set " + set.id + " has " + size + " piece(s); a set needs at least 2");
            }
            for (Map.Entry<Integer, ArmorEffect> bonus : set.bonuses().entrySet()) {
                // Bonus keys must lie between 1 and the size. A set of size 4 accepts 1 to 4, and
                // 0 or 5 is reported.
                if (bonus.getKey() < 1 || bonus.getKey() > size) {
                    problems.add("set " + set.id + " has a " + bonus.getKey()
                            + "-piece bonus but only " + size + " pieces");
                }
                String before = effectIds.putIfAbsent(bonus.getValue().id(), "set " + set.id);
                if (before != null) {
                    problems.add("effect id '" + bonus.getValue().id() + "' used by "
                            + before + " and set " + set.id);
                }
            }
        }
        return problems;
    }

    /** Declares one piece of ours and returns its item handle. */
    public static RegistryObject<Item> add(ArmorPiece.Builder builder) {
        // remember throws on a duplicate id before anything is queued in ITEMS.
        ArmorPiece piece = remember(builder.build(false));
        // The item is created later, when the registry event fires; until then the handle does not
        // resolve.
        RegistryObject<Item> item = ITEMS.register(piece.id, () -> new WukongArmorItem(piece));
        piece.bind(item);
        OWN_ITEMS.add(item);
        return item;
    }

    /** Declares a piece whose item is registered elsewhere. It is not added
     *  to our registry or tab; we only index it. */
    public static ArmorPiece addExternal(ArmorPiece.Builder builder, Supplier<Item> item) {
        ArmorPiece piece = remember(builder.build(true));
        piece.bind(item);
        return piece;
    }

    public static ArmorSet addSet(ArmorSet set) {
        if (SETS.putIfAbsent(set.id, set) != null) {
            throw new IllegalStateException("armour set " + set.id + " added twice");
        }
        return set;
    }

    private static ArmorPiece remember(ArmorPiece piece) {
        if (PIECES.putIfAbsent(piece.id, piece) != null) {
            throw new IllegalStateException("armour piece " + piece.id + " added twice");
        }
        byItem = null; // a piece was registered after the last lookup
        return piece;
    }

    public static Collection<ArmorPiece> pieces() {
        // Read-only views, which still show pieces added afterwards.
        return Collections.unmodifiableCollection(PIECES.values());
    }

    public static Collection<ArmorSet> sets() {
        return Collections.unmodifiableCollection(SETS.values());
    }

    @Nullable
    public static ArmorPiece piece(String id) {
        return PIECES.get(id);
    }

    @Nullable
    public static ArmorSet set(String id) {
        return SETS.get(id);
    }

    /** The pieces of a set, in declaration order. */
    public static List<ArmorPiece> piecesOf(String setId) {
        List<ArmorPiece> list = new ArrayList<>();
        for (ArmorPiece piece : PIECES.values()) {
            // Called on setId, so setId must not be null. Pieces without a set never match.
            if (setId.equals(piece.setId)) {
                list.add(piece);
            }
        }
        return list;
    }

    /** The pieces of one group, in declaration order. */
    public static List<ArmorPiece> group(String group) {
        List<ArmorPiece> list = new ArrayList<>();
        for (ArmorPiece piece : PIECES.values()) {
            if (group.equals(piece.group)) {
                list.add(piece);
            }
        }
        return list;
    }

    /**
     * The piece record behind an item, or null for anything else: vanilla
     * armour, another mod's helmets, junk. Indexed on first use — and again
     * after any later {@link #add}.
     */
    @Nullable
    public static ArmorPiece of(Item item) {
        // Read once into a local, so a concurrent reset cannot null the index between the check
        // and the get.
        Map<Item, ArmorPiece> map = byItem;
        if (map == null) {
            // Identity keys, since each Item is a single registered instance.
            map = new IdentityHashMap<>();
            boolean complete = true;
            for (ArmorPiece piece : PIECES.values()) {
                Item it;
                try {
                    it = piece.item();
                } catch (RuntimeException e) {
                    complete = false;
                    // Before loading completes, a failure is expected and stays silent. Afterwards
                    // it is logged once per id.
                    if (registered && BROKEN.add(piece.id)) {
                        LOGGER.error("Black Myth armour piece {} has no item ({}): it is left out",
                                piece.id, e.toString());
                    }
                    continue;
                }
                // A piece whose item resolves to null is left out without a log.
                if (it != null) {
                    map.put(it, piece);
                }
            }
            // Only a complete pass is final. Before loading completes an item
            // looked up now may not be registered yet, and a later lookup
            // must be able to find its piece — so an incomplete index is
            // handed out but never kept.
            if (complete || registered) {
                byItem = map;
            }
        }
        return map.get(item);
    }

    /** Removes the piece under {@code id} from the lookups. Exists for the
     *  unit tests; never call from gameplay code. */
    public static void removeForTests(String id) {
        PIECES.remove(id);
        // Clearing BROKEN lets a re-added id be reported again.
        BROKEN.remove(id);
        byItem = null;
    }

    private ArmorRegistry() {
    }
}

/*
 * Holds one player's gourd state and converts it to and from an NBT compound. On the server, `of`
 * builds a fresh object from the player's persistent data on every call, so changes reach storage
 * only when `save(Player, GourdData)` writes them back. On the client, `of` returns a single
 * shared copy that `onSync` replaces wholesale. The `drunk` list and `qingTianOnly` flag track
 * which gourds were sipped since the last refill, and both `noteSip` and `noteRefill` clear the
 * flag.
 */
package com.elneren.wukong.gourd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.player.Player;

/**
 * The player's gourd state: sips left, the drink, soaks, shop purchases, items kept through death
 * and the gourds drunk since the last refill. Stored server-side under {@link #KEY} inside
 * {@code PlayerPersisted}; the client holds a synced copy.
 */
public final class GourdData {

    public static final String KEY = "wukong.gourd";
    public static final int FULL = 99;

    public int sipsLeft = FULL;
    public String drink = "coconut_wine";
    public final List<String> soaks = new ArrayList<>();
    public final List<String> drinksKnown = new ArrayList<>(List.of("coconut_wine"));
    public final Map<String, Integer> soaksOwned = new LinkedHashMap<>();
    public boolean oldGourdGiven = false;
    public boolean trailblazerClaimed = false;
    public final Map<String, Integer> bought = new LinkedHashMap<>();
    public int swapSlot = -1;
    public final List<CompoundTag> kept = new ArrayList<>();
    public final List<String> drunk = new ArrayList<>();
    public boolean qingTianOnly = false;

    /** Sips this gourd can pour: capped by the pool, and none but Qing Tian's while that flag is set. */
    public int sipsIn(Gourd gourd) {
        if (qingTianOnly && gourd != Gourd.QING_TIAN) return 0;
        // The result is clamped to the range 0 to the gourd's capacity. For example, with 99 sips
        // left and a 5-sip gourd it returns 5, with 3 left it returns 3, and a negative pool gives
        // 0.
        return Math.max(0, Math.min(sipsLeft, gourd.sips()));
    }

    public boolean untouchedSinceRefill() { return drunk.isEmpty(); }

    /**
     * This also returns true when nothing has been drunk, because the loop then never runs.
     */
    public boolean onlyDrunkFrom(Gourd gourd) {
        for (var id : drunk) { if (!id.equals(gourd.id())) return false; }
        return true;
    }

    public void noteSip(Gourd gourd) {
        // Each gourd id is stored only once, in the order of its first sip since the refill.
        if (!drunk.contains(gourd.id())) drunk.add(gourd.id());
        // Any sip clears the restriction, including a sip from Qing Tian.
        qingTianOnly = false;
    }

    public void noteRefill() { drunk.clear(); qingTianOnly = false; }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.m_128405_("SipsLeft", sipsLeft);
        tag.m_128359_("Drink", drink);
        tag.m_128365_("Soaks", strings(soaks));
        tag.m_128365_("Drinks", strings(drinksKnown));
        var owned = new CompoundTag();
        soaksOwned.forEach(owned::m_128405_);
        tag.m_128365_("SoaksOwned", owned);
        tag.m_128379_("OldGiven", oldGourdGiven);
        tag.m_128379_("Trailblazer", trailblazerClaimed);
        var shop = new CompoundTag();
        bought.forEach(shop::m_128405_);
        tag.m_128365_("Bought", shop);
        tag.m_128405_("SwapSlot", swapSlot);
        // Kept is written only when there are items; `load` reads a missing list as empty.
        if (!kept.isEmpty()) { var items = new ListTag(); items.addAll(kept); tag.m_128365_("Kept", items); }
        tag.m_128365_("Drunk", strings(drunk));
        tag.m_128379_("QingTianOnly", qingTianOnly);
        return tag;
    }

    public static GourdData load(CompoundTag tag) {
        var data = new GourdData();
        // A missing key leaves the defaults in place, so an empty tag loads as a full gourd of
        // coconut wine.
        if (tag.m_128441_("SipsLeft")) data.sipsLeft = tag.m_128451_("SipsLeft");
        if (tag.m_128441_("Drink")) data.drink = tag.m_128461_("Drink");
        data.soaks.addAll(strings(tag.m_128437_("Soaks", 8)));
        // `drinksKnown` already holds the starting drink, so this check keeps saved duplicates
        // out.
        for (var drink : strings(tag.m_128437_("Drinks", 8))) {
            if (!data.drinksKnown.contains(drink)) data.drinksKnown.add(drink);
        }
        var owned = tag.m_128469_("SoaksOwned");
        for (var id : owned.m_128431_()) data.soaksOwned.put(id, owned.m_128451_(id));
        data.oldGourdGiven = tag.m_128471_("OldGiven");
        data.trailblazerClaimed = tag.m_128471_("Trailblazer");
        var shop = tag.m_128469_("Bought");
        for (var id : shop.m_128431_()) data.bought.put(id, shop.m_128451_(id));
        // A missing slot reads as -1, the same value a new object has.
        data.swapSlot = tag.m_128441_("SwapSlot") ? tag.m_128451_("SwapSlot") : -1;
        var items = tag.m_128437_("Kept", 10);
        for (int i = 0; i < items.size(); i++) data.kept.add(items.m_128728_(i));
        data.drunk.addAll(strings(tag.m_128437_("Drunk", 8)));
        data.qingTianOnly = tag.m_128471_("QingTianOnly");
        return data;
    }

    // ---- per-player access ----

    public static GourdData of(Player player) {
        // On the client side this returns the synced copy rather than reading persistent data.
        if (player.m_9236_().f_46443_) return client;
        var persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        return load(persisted.m_128469_(KEY));
    }

    public static void save(Player player, GourdData data) {
        var persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(KEY, data.save());
        // The compound is put back explicitly, so the write also lands when the stored entry did
        // not exist before.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    // ---- client copy, replaced on every sync ----

    private static GourdData client = new GourdData();

    // The defeated ids the server sent with the last sync.
    private static List<String> clientDefeated = List.of();

    public static void onSync(CompoundTag tag, List<String> defeated) {
        // The old object is replaced, not updated, so a reference taken earlier from `client()`
        // keeps the old values.
        client = load(tag);
        // The list is copied, so later changes to the caller's list do not show here.
        clientDefeated = List.copyOf(defeated);
    }

    public static GourdData client() { return client; }

    public static List<String> clientDefeated() { return clientDefeated; }

    private static ListTag strings(List<String> values) {
        var list = new ListTag();
        values.forEach(v -> list.add(StringTag.m_129297_(v)));
        return list;
    }

    private static List<String> strings(ListTag list) {
        var values = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) values.add(list.m_128778_(i));
        return values;
    }
}

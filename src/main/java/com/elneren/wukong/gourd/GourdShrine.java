package com.elneren.wukong.gourd;

import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModBlocks;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeper's shrine: the free first gourd, refills, upgrades, the store and brewing.
 */
public final class GourdShrine {

    /** Radius around the shrine in which a boss fight blocks the refill. */
    public static final double FIGHT_RANGE = 64.0D;

    /** Squared-distance and block check for every shrine interaction. */
    public static boolean atShrine(ServerPlayer player, BlockPos pos) {
        // Squared distance is compared to FIGHT_RANGE itself, so a squared distance of 64 allows 8
        // blocks. The block at pos must still be a keeper shrine.
        return player.m_20238_(Vec3.m_82512_(pos)) <= FIGHT_RANGE
                && player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.KEEPER_SHRINE.get());
    }

    /** Shrine visit: hands out the free Old Gourd once, then refills the gourd unless a
     *  boss fight is near. */
    public static void visit(ServerPlayer player, BlockPos pos) {
        // Every later step depends on this check, because the request position comes from the
        // client.
        if (!atShrine(player, pos)) return;
        GourdData data = GourdData.of(player);

        // The flag is saved before the item is given, so a repeat visit cannot hand out a second
        // free gourd.
        if (!data.oldGourdGiven && GourdConfig.freeOldGourd()) {
            data.oldGourdGiven = true;
            GourdData.save(player, data);
            give(player, new ItemStack(GourdRegistry.gourd(Gourd.OLD)));
            player.m_213846_(Component.m_237110_(
                    "message.wukong.gourd.first_gourd",
                    new Object[]{Component.m_237117_("key.wukong.drink_gourd")})
                    .m_130940_(ChatFormatting.GOLD));
        }

        // No refill while a boss fight is going on nearby.
        if (GourdConfig.refillAtShrine() && fightingBossNear(player, pos) == null) {
            Sips.refill(player, Sips.Refill.SHRINE);
        } else {
            // The warning is shown only when shrine refills are enabled. With refills off, the
            // visit stays silent.
            if (GourdConfig.refillAtShrine()) {
                player.m_5661_(Component.m_237115_(
                        "message.wukong.gourd.refill.boss_near")
                        .m_130940_(ChatFormatting.RED), true);
            }
            // Syncs even without a refill, so the client still receives the saved data, such as
            // the free-gourd flag.
            Sips.sync(player);
        }
    }

    // ================================================================== boss range gate

    /**
     * Returns a living boss within fight range of both the shrine and the player that is
     * either close to the shrine or targeting the player, or null if there is none.
     */
    @Nullable
    public static Mob fightingBossNear(ServerPlayer player, BlockPos pos) {
        // The search box is where the shrine's range and the player's range overlap. A boss must
        // sit inside both before the shrine-distance or target test applies.
        AABB area = new AABB(pos).m_82400_(FIGHT_RANGE);
        for (Mob mob : player.m_284548_().m_6443_(Mob.class,
                area.m_82367_(player.m_20191_().m_82400_(FIGHT_RANGE)), GourdShrine::isFightingBoss)) {
            if (mob.m_20238_(Vec3.m_82512_(pos)) <= FIGHT_RANGE * FIGHT_RANGE
                    || mob.m_5448_() == player) {
                return mob;
            }
        }
        return null;
    }

    private static boolean isFightingBoss(Mob mob) {
        if (!mob.m_6084_() || !mob.m_142066_()) return false;
        // Only live bosses count: chapter bosses or types listed in the roster.
        if (mob instanceof ErlangEntity erlang && erlang.isStandIn()) return false; // stand-ins are not a fight
        return mob instanceof ChapterBossEntity || BossRoster.of(mob.m_6095_()) != null;
    }

    // ================================================================== upgrades

    /** Keeper's cost: Luojia vines + the *from* gourd surrendered. Returns success. */
    public static boolean upgrade(ServerPlayer player, BlockPos pos, String fromId) {
        Gourd from = Gourd.byId(fromId);
        GourdUpgrades.Upgrade up = from == null ? null : GourdUpgrades.from(from);
        // An unknown id or a gourd with no upgrade fails without any message.
        if (up == null || !atShrine(player, pos)) return false;

        Inventory inv = player.m_150109_();

        int found = find(inv, GourdRegistry.gourd(from));
        // All checks run before anything is spent, so a failed upgrade leaves the inventory
        // unchanged.
        if (found < 0) {
            return tell(player, "message.wukong.gourd.upgrade.missing");
        }
        // Some upgrades require a specific boss to have been defeated first.
        if (up.gate() != null && !BossJournal.defeated(player).contains(up.gate())) {
            return tell(player, "message.wukong.gourd.upgrade.supreme_gate");
        }
        Item currency = GourdRegistry.LUOJIA_FRAGRANT_VINE.get();
        if (count(inv, currency) < up.vines()) {
            return tell(player, "message.wukong.gourd.upgrade.vines");
        }

        // Spend the vines and swap in the upgraded gourd, keeping any custom name.
        take(inv, currency, up.vines());
        // The same slot index from find is reused, so the upgraded gourd lands where the old one
        // was.
        ItemStack old = inv.m_8020_(found);
        ItemStack better = new ItemStack(GourdRegistry.gourd(up.to()));
        if (old.m_41788_()) better.m_41714_(old.m_41786_());
        inv.m_6836_(found, better);
        inv.m_6596_();

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12471_, SoundSource.PLAYERS, 0.8F, 1.1F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.0F);
        player.m_284548_().m_8767_(
                ParticleTypes.f_123748_,
                player.m_20185_(), player.m_20227_(1.0), player.m_20189_(), 12, 0.4, 0.4, 0.4, 0.0);

        player.m_5661_(Component.m_237110_(
                "message.wukong.gourd.upgraded", new Object[]{better.m_41786_(), up.to().sips()})
                .m_130940_(ChatFormatting.GOLD), true);
        Sips.sync(player);
        return true;
    }

    // ================================================================== the store

    /** Buys or claims a store entry, paying in emeralds or emerald blocks. */
    public static boolean buy(ServerPlayer player, BlockPos pos, String entryId) {
        GourdStore.Entry entry = GourdStore.byId(entryId);
        if (entry == null || !atShrine(player, pos)) return false;
        GourdData data = GourdData.of(player);

        if (!entry.unlocked(BossJournal.defeated(player))) {
            return tell(player, "message.wukong.gourd.store.locked");
        }
        // Sold-out is judged from the player's own data, so stock is tracked per player.
        if (entry.left(data) <= 0) {
            return tell(player, "message.wukong.gourd.store.sold_out");
        }
        int price = entry.emeralds();
        if (emeralds(player.m_150109_()) < price) {
            return tell(player, "message.wukong.gourd.store.emeralds");
        }

        // Payment and purchase count are saved before the item is given. emeralds() has already
        // confirmed the player can pay.
        pay(player, price);
        data.bought.merge(entry.id(), 1, Integer::sum);
        // This entry also sets a separate claimed flag besides the purchase count.
        if (entry.id().equals("trailblazers_scarlet_gourd")) {
            data.trailblazerClaimed = true;
        }
        GourdData.save(player, data);

        ItemStack bought = entry.item().get();
        // The name is read before give, which hands the stack to the inventory or drops it.
        Component name = bought.m_41786_();
        give(player, bought);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12509_, SoundSource.PLAYERS, 0.6F, 1.4F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.0F);
        player.m_5661_(Component.m_237110_(
                entry.gift() ? "message.wukong.gourd.store.claimed" : "message.wukong.gourd.store.bought",
                new Object[]{name}).m_130940_(ChatFormatting.GOLD), true);
        Sips.sync(player);
        return true;
    }

    // ================================================================== the brew machine

    /** Sets the brewed drink and its soaks. The client chose them; the server checks
     *  that the drink is known, the slots suffice and the soaks are owned. */
    public static boolean brew(ServerPlayer player, BlockPos pos,
                               String drinkId, List<String> soakIds) {
        if (!atShrine(player, pos)) return false;
        GourdData data = GourdData.of(player);
        GourdBrew.Drink drink = GourdBrew.drink(drinkId);
        // The drink must be known and the soak list must fit its slots before soaks are checked.
        if (drink == null || !data.drinksKnown.contains(drinkId)
                || soakIds.size() > drink.soakSlots()) {
            return false;
        }
        for (String soakId : soakIds) {
            // Counts duplicates, so ["a","a"] needs at least two of soak a owned.
            long wanted = soakIds.stream().filter(soakId::equals).count();
            if (GourdBrew.soak(soakId) == null || wanted > data.soaksOwned.getOrDefault(soakId, 0)) {
                return false;
            }
        }
        // Replaces the whole soak list rather than appending to it.
        data.drink = drinkId;
        data.soaks.clear();
        data.soaks.addAll(soakIds);
        GourdData.save(player, data);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11772_, SoundSource.PLAYERS, 0.7F, 1.0F);
        Sips.sync(player);
        return true;
    }

    // ================================================================== helpers

    private static boolean tell(ServerPlayer player, String key) {
        // Always returns false, so callers can report a failure and return in one line.
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12507_, SoundSource.PLAYERS, 0.5F, 1.3F);
        return false;
    }

    static void give(ServerPlayer player, ItemStack stack) {
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** Slot of the first matching gourd: the held item, then the offhand, then the main
     *  inventory. Display copies never count as something the player carries. */
    private static int find(Inventory inv, Item item) {
        // Returns a slot index that upgrade passes back to the inventory's slot getter and setter.
        if (inv.m_36056_().m_150930_(item) && !Sips.isDisplayCopy(inv.m_36056_())) return inv.f_35977_;
        if (inv.f_35976_.get(0).m_150930_(item) && !Sips.isDisplayCopy(inv.f_35976_.get(0))) return 40;
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (inv.f_35974_.get(i).m_150930_(item) && !Sips.isDisplayCopy(inv.f_35974_.get(i))) return i;
        }
        return -1;
    }

    private static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_();
        }
        return n;
    }

    /**
     * Callers check count first. With too few items it takes what is there and reports nothing.
     */
    private static void take(Inventory inv, Item item, int n) {
        int left = n;
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item)) {
                int took = Math.min(left, s.m_41613_());
                s.m_41774_(took);
                left -= took;
            }
        }
        inv.m_6596_();
    }

    public static int emeralds(Inventory inv) {
        // An emerald block counts as 9 emeralds, e.g. 5 emeralds and 2 blocks total 23.
        return count(inv, Items.f_42616_) + 9 * count(inv, Items.f_42110_);
    }

    /** Loose emeralds first, blocks after; change is given back as emeralds. */
    private static void pay(ServerPlayer player, int price) {
        Inventory inv = player.m_150109_();
        int loose = Math.min(price, count(inv, Items.f_42616_));
        take(inv, Items.f_42616_, loose);
        int rest = price - loose;
        if (rest > 0) {
            // Rounds up to whole blocks. For price 20 with 5 loose emeralds, rest is 15, 2 blocks
            // are taken and 3 emeralds are returned.
            int blocks = (rest + 8) / 9;
            take(inv, Items.f_42110_, blocks);
            int change = blocks * 9 - rest;
            if (change > 0) {
                give(player, new ItemStack(Items.f_42616_, change));
            }
        }
    }

    private GourdShrine() {}
}

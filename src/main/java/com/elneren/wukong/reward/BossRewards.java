/*
 * Keeps per-boss item rewards in two lists: "first" rewards, given once per player, and "again"
 * rewards, rolled on later defeats. Datapack JSON under boss_rewards is loaded into an immutable
 * map that is swapped in whole on each reload. Code-added rewards sit in separate concurrent maps
 * and are appended after the datapack rewards whenever the lists are read. Claims and rewards
 * pending while the player is dead are stored as lists in the player's persisted compound. That
 * compound must be written back after each change. Respawn and login deliver pending items, and
 * login also hands out missed first rewards for bosses already in the journal.
 */
package com.elneren.wukong.reward;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.elneren.wukong.entity.boss.BossJournal;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 每个 boss 的奖励，两份：
 *
 * <pre>
 * first  — 每个人打倒它时领的，每件每人只领一次
 * again  — 不是第一次打倒它时给的
 * </pre>
 *
 * <p>
 * 领没领记在玩家的 {@code PlayerPersisted} 下面（和 {@link BossJournal} 同一处），
 * 死亡后保留。死的时候没能交付的奖励先存着，复活或登录时再交。
 *
 * <p>
 * 奖励可以来自数据包（{@code boss_rewards} 目录下的 json），也可以由代码加
 * （{@link #addFirst}、{@link #addAgain}）。
 *
 * <p>
 * JSON 格式：
 *
 * <pre>
 * {
 *   "minecraft:ender_dragon": {
 *     "first": [
 *       { "item": "minecraft:dragon_egg", "count": 1 }
 *     ],
 *     "again": [
 *       { "item": "minecraft:ender_pearl", "count": 16, "chance": 0.8 }
 *     ]
 *   }
 * }
 * </pre>
 *
 * {@code chance} 不填是 1，{@code count} 不填是 1，{@code nbt} 不填没有，
 * {@code requires} 列出要先打倒的 boss。每份奖励有一个自己的 key：来源（数据包里是文件路径）
 * 加物品，同一来源里同一件东西出现多次时再加序号，所以两条不会互相吞掉。
 *
 * @see Reward
 * @see Rewards
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class BossRewards {

    private BossRewards() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * 领没领的记录：一串 {@code boss|奖励key}。
     */
    public static final String CLAIMED = "wukong.rewardsClaimed";
    /**
     * 玩家死着时发的奖励：不进背包，先记在这里，复活或登录时再交到手里。
     */
    public static final String PENDING = "wukong.rewardsPending";

    /**
     * 一份奖励。{@code key} 是它在清单里的身份，领奖记录按它记。
     * 经代码追加的由 {@link #key} 生成。
     */
    public record Reward(ResourceLocation item, int count, @Nullable CompoundTag nbt, float chance, String key,
                         // 打完这些boss这个奖励才获得资格（空 = 无门槛）
                         List<ResourceLocation> requires) {

        /**
         * Convenience form with no prerequisites, as used by addFirst and addAgain.
         */
        public Reward(ResourceLocation item, int count, @Nullable CompoundTag nbt, float chance, String key) {
            this(item, count, nbt, chance, key, List.of());
        }

        /** 领资格:前置boss都打倒过了才解锁(防跳级)。 */
        public boolean unlockedFor(Player player) {
            // Prerequisites are matched by the string form of each id against the journal's
            // defeated set, so the ids must be written the same way on both sides.
            if (requires.isEmpty()) return true;
            var beaten = com.elneren.wukong.entity.boss.BossJournal.defeated(player);
            for (var req : requires) if (!beaten.contains(req.toString())) return false;
            return true;
        }

        /**
         * An unknown or air item gives an empty stack, and callers log and skip it; a count of
         * zero or less is raised to 1, and the NBT is copied so the stored tag is never shared
         * with a live stack.
         */
        public ItemStack stack() {
            var it = ForgeRegistries.ITEMS.getValue(item);
            if (it == null || it == Items.f_41852_) return ItemStack.f_41583_;
            var s = new ItemStack(it, Math.max(1, count));
            if (nbt != null) s.m_41751_(nbt.m_6426_());
            return s;
        }
    }

    /** 一个 boss 的两份。 */
    public record Rewards(List<Reward> first, List<Reward> again) {

        /**
         * Default for bosses with no datapack entry, so lookups never return null.
         */
        static final Rewards NONE = new Rewards(List.of(), List.of());
    }

    /**
     * Replaced as a whole on each reload and never changed in place, so a reader sees either the
     * old map or the new one.
     */
    private static volatile Map<ResourceLocation, Rewards> fromData = Map.of();
    // 代码来源：独立于数据包、可随时增删，/reload 不影响。
    private static final java.util.Map<ResourceLocation, java.util.List<Reward>> CODE_FIRST = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<ResourceLocation, java.util.List<Reward>> CODE_AGAIN = new java.util.concurrent.ConcurrentHashMap<>();
    /** 奖励发完后通知。 */
    @FunctionalInterface
    public interface DefeatListener { void onDefeat(ServerPlayer player, ResourceLocation boss, boolean first); }
    /**
     * Copy-on-write, so listeners may be added while grant iterates over them.
     */
    private static final java.util.List<DefeatListener> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** 代码加一条「第一次才有」的奖励。数量固定。 */
    public static void addFirst(ResourceLocation boss, ResourceLocation item, int count) {
        // The new key counts earlier entries for the same item, so a second code reward of one
        // item becomes "code|item#1" and keeps its own claim.
        var list = CODE_FIRST.computeIfAbsent(boss, b -> new java.util.concurrent.CopyOnWriteArrayList<>());
        list.add(new Reward(item, count, null, 1f, key("code", item, list)));
    }

    /** 代码加一条重复打倒时按概率给的奖励。 */
    public static void addAgain(ResourceLocation boss, ResourceLocation item, int count, float chance) {
        var list = CODE_AGAIN.computeIfAbsent(boss, b -> new java.util.concurrent.CopyOnWriteArrayList<>());
        list.add(new Reward(item, count, null, chance, key("code", item, list)));
    }

    /** 清空一个 boss 的代码奖励。 */
    public static void removeCode(ResourceLocation boss) {
        // Claim records are left alone; re-adding the same items in the same order produces the
        // same keys, so those rewards still count as claimed.
        CODE_FIRST.remove(boss);
        CODE_AGAIN.remove(boss);
    }

    public static void listen(DefeatListener l) { LISTENERS.add(l); }

    /** 数据包的在前，代码的在后。 */
    public static List<Reward> firstRewards(ResourceLocation boss) {
        // A fresh list each call, so callers may modify it; datapack entries come first, then code
        // entries.
        var all = new ArrayList<>(fromData.getOrDefault(boss, Rewards.NONE).first());
        all.addAll(CODE_FIRST.getOrDefault(boss, List.of()));
        return all;
    }

    public static List<Reward> againRewards(ResourceLocation boss) {
        var all = new ArrayList<>(fromData.getOrDefault(boss, Rewards.NONE).again());
        all.addAll(CODE_AGAIN.getOrDefault(boss, List.of()));
        return all;
    }

    /** 哪些 boss 有奖励可查：数据包 + 代码。 */
    public static java.util.Set<ResourceLocation> bosses() {
        // Insertion order keeps datapack bosses first; the set removes duplicates where a boss has
        // rewards from several sources.
        java.util.Set<ResourceLocation> all = new java.util.LinkedHashSet<>(fromData.keySet());
        all.addAll(CODE_FIRST.keySet());
        all.addAll(CODE_AGAIN.keySet());
        return java.util.Collections.unmodifiableSet(all);
    }

    /** 领没领过这件奖励。 */
    public static boolean claimed(Player player, ResourceLocation boss, Reward reward) {
        // Reads the whole claim list from NBT each time; for loops, grant and catchUp load it once
        // instead.
        return claims(player).contains(claimKey(boss, reward));
    }

    // ── 领奖 ────────────────────────────────────────────────────────

    @Nullable
    private static RandomSource FIXED_RANDOM; // 测试用的固定随机源

    /**
     * Set to a seeded source so roll gives predictable results; null goes back to the player's own
     * random source.
     */
    public static void setRandomForTests(@Nullable RandomSource r) {
        FIXED_RANDOM = r;
    }

    /**
     * boss 被打倒：按名册里有没有它判断是不是第一次，再发奖励。
     */
    public static void onDefeat(ServerPlayer player, ResourceLocation boss) {
        // firstTime is true only while the journal does not yet list this boss, so this must run
        // before the defeat is recorded there.
        boolean firstTime = !BossJournal.defeated(player).contains(boss.toString());
        grant(player, boss, firstTime);
    }

    /**
     * 同上，boss 按实体类型的注册名认。
     */
    public static void onDefeat(ServerPlayer player, net.minecraft.world.entity.LivingEntity boss) {
        // Entities whose type has no registry key are ignored without any reward.
        var id = ForgeRegistries.ENTITY_TYPES.getKey(boss.m_6095_());
        if (id != null) onDefeat(player, id);
    }

    /**
     * 发奖励。first 清单里没领过、已解锁的每件都记为已领，再按概率发；
     * 不是第一次打倒时，再按概率发 again 清单。返回发出的物品。
     */
    public static List<ItemStack> grant(ServerPlayer player, ResourceLocation boss, boolean firstTime) {
        // One random source for the whole call, so with a fixed test source the sequence of rolls
        // depends only on the order of the lists.
        var rand = FIXED_RANDOM != null ? FIXED_RANDOM : player.m_217043_();
        var given = new ArrayList<ItemStack>();
        var claimed = claims(player);
        // 本轮已发的门槛奖励
        var unlockedHere = new HashSet<ResourceLocation>();

        for (var reward : firstRewards(boss)) {
            var claim = claimKey(boss, reward);
            if (claimed.contains(claim)) continue; // 这个人领过——别再给了
            if (!reward.unlockedFor(player)) continue; // 前置boss没打倒——领资格锁住
            // The claim is recorded before the roll, so a failed roll still uses up the reward:
            // each first reward gets exactly one roll per player.
            claimed.add(claim);
            if (roll(reward, rand)) {
                give(player, boss, reward, given, "message.wukong.reward.got");
                // Only prerequisite-gated items are remembered, so the again loop can skip the
                // same item gated in the same way.
                if (!reward.requires().isEmpty()) unlockedHere.add(reward.item());
            }
        }
        // Saved before the again list and the listeners run, so a listener that reads claims sees
        // this round's claims.
        saveClaims(player, claimed); // 写回:之后不再重领

        if (!firstTime) {
            for (var reward : againRewards(boss)) {
                // 本轮刚发过的同款门槛奖励，again 里不再发
                if (!reward.requires().isEmpty() && unlockedHere.contains(reward.item())) continue;
                if (!reward.unlockedFor(player)) continue;
                if (roll(reward, rand)) give(player, boss, reward, given, "message.wukong.reward.got");
            }
        }
        // The sound plays only if something was given and the player is alive; items given to a
        // dead player were queued as pending.
        if (!given.isEmpty() && player.m_6084_()) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        // 通知在奖励发完之后
        for (var l : LISTENERS) l.onDefeat(player, boss, firstTime);
        // Holds copies of every stack given, including stacks queued as pending.
        return given;
    }

    /**
     * 补发：名册里打倒过的 boss，还没领的 first 奖励（门槛奖励除外）。
     */
    public static List<ItemStack> catchUp(ServerPlayer player) {
        var given = new ArrayList<ItemStack>();
        // A dead player gets nothing here; login tries again on the next join.
        if (!player.m_6084_()) return given; // 死着不补

        var claimed = claims(player);
        var rand = FIXED_RANDOM != null ? FIXED_RANDOM : player.m_217043_();
        // 按 boss 分组；超过 6 个 boss 时合成一条消息
        var byBoss = new java.util.LinkedHashMap<ResourceLocation, List<ItemStack>>();
        for (var bossId : BossJournal.defeated(player)) {
            var boss = ResourceLocation.tryParse(bossId);
            if (boss == null) continue;
            for (var reward : firstRewards(boss)) {
                // Gated first rewards are never given here, so catching up cannot get around the
                // prerequisite check.
                if (!reward.requires().isEmpty()) continue; // 门槛奖励不在这里补
                var claim = claimKey(boss, reward);
                if (claimed.contains(claim)) continue;
                claimed.add(claim);
                // As in grant, the claim is saved even when the roll fails.
                if (!roll(reward, rand)) continue;

                var stack = reward.stack();
                if (stack.m_41619_()) {
                    LOGGER.warn("Boss reward for {}: no such item {}", boss, reward.item());
                    continue;
                }
                given.add(stack.m_41777_());
                // Grouping by boss keeps journal order, which sets the order of the chat messages
                // below.
                byBoss.computeIfAbsent(boss, k -> new ArrayList<>()).add(stack);
            }
        }
        saveClaims(player, claimed);
        if (byBoss.isEmpty()) return given;

        // 先放进背包，放不下就掉在脚边；放副本，原件留着给下面的消息用
        for (var drops : byBoss.values())
            for (var s : drops) {
                var copy = s.m_41777_();
                // Inserting into the inventory may shrink the stack passed in, which is why a copy
                // is inserted and the original kept for the message.
                if (!player.m_150109_().m_36054_(copy)) player.m_36176_(copy, false);
            }

        // Up to six bosses get one line each; with seven or more, a single line gives the boss
        // count and all items merged together.
        if (byBoss.size() <= 6) {
            byBoss.forEach((boss, drops) -> {
                net.minecraft.world.entity.EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(boss);
                // Bosses without a registered entity type are named by their raw id.
                net.minecraft.network.chat.Component name = type == null
                        ? net.minecraft.network.chat.Component.m_237113_(boss.toString())
                        : type.m_20676_();
                player.m_213846_(net.minecraft.network.chat.Component
                        .m_237110_("message.wukong.reward.late", name.m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD),
                                names(merged(drops)))
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW));
            });
        } else {
            var all = new ArrayList<ItemStack>();
            byBoss.values().forEach(all::addAll);
            player.m_213846_(net.minecraft.network.chat.Component
                    .m_237110_("message.wukong.reward.late_many", byBoss.size(), names(merged(all)))
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW));
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6f, 1.2f);
        return given;
    }

    // 同物品合并一行
    private static List<ItemStack> merged(List<ItemStack> cargo) {
        // Stacks that match are folded into the first copy already in out, e.g. pearls x16 and
        // pearls x8 become one pearls x24 line; the input stacks are left unchanged.
        var out = new ArrayList<ItemStack>();
        for (var s : cargo) {
            var hit = false;
            for (var o : out)
                if (ItemStack.m_150942_(o, s)) {
                    o.m_41764_(o.m_41613_() + s.m_41613_());
                    hit = true;
                    break;
                }
            if (!hit) out.add(s.m_41777_());
        }
        return out;
    }

    private static Component names(List<ItemStack> stacks) {
        // Builds text like "Ender Pearl x16, Dragon Egg", with the count omitted when it is 1.
        var line = Component.m_237119_();
        for (var i = 0; i < stacks.size(); i++) {
            if (i > 0) line.m_130946_(", ");
            line.m_7220_(stacks.get(i).m_5446_()).m_130946_(stacks.get(i).m_41613_() > 1 ? " x" + stacks.get(i).m_41613_() : "");
        }
        return line;
    }

    private static boolean roll(Reward reward, RandomSource rand) {
        // A chance of 1 or more never draws a number; otherwise it succeeds when a float in [0,1)
        // is below chance, so 0.8 passes on 0.5 and fails on 0.9, and 0 never passes.
        return reward.chance() >= 1f || rand.m_188501_() < reward.chance();
    }

    private static void give(ServerPlayer player, ResourceLocation boss, Reward reward, List<ItemStack> given,
                             String key) {
        var stack = reward.stack();
        if (stack.m_41619_()) {
            LOGGER.warn("Boss reward for {}: no such item {}", boss, reward.item());
            return;
        }
        // The returned list gets a copy because the stack itself may be drained by the inventory
        // insert in hand.
        given.add(stack.m_41777_());

        // 死了:不进背包，先存在 PENDING 下，复活或登录时再交
        if (!player.m_6084_()) {
            var entry = new CompoundTag();
            // Each pending entry holds the saved stack under Item and the boss id under From, so
            // the message can still name the boss later.
            entry.m_128365_("Item", stack.m_41739_(new CompoundTag()));
            entry.m_128359_("From", boss.toString());
            var data = persisted(player);
            // Type 10 asks for a list of compounds; a missing list comes back empty and is stored
            // again below.
            var pending = data.m_128437_(PENDING, 10);
            pending.add(entry);
            data.m_128365_(PENDING, pending);
            // The persisted compound may be a new one that is not yet attached, so it is written
            // back under the player data each time.
            player.getPersistentData().m_128365_("PlayerPersisted", data);
            return;
        }
        hand(player, boss, stack, key);
    }

    /** 把一件东西交到人手里——给和复活领都走这一处。 */
    private static void hand(ServerPlayer player, ResourceLocation boss, ItemStack stack, String key) {
        // The name is taken before the inventory insert, which may reduce the stack's count.
        var name = Component.m_237119_().m_7220_(stack.m_5446_())
                .m_130946_(stack.m_41613_() > 1 ? " x" + stack.m_41613_() : "");
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);

        net.minecraft.world.entity.EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(boss);
        Component bossName = type == null ? Component.m_237113_(boss.toString()) : type.m_20676_();
        player.m_213846_(Component
                .m_237110_(key, bossName.m_6881_().m_130940_(ChatFormatting.GOLD), name)
                .m_130940_(ChatFormatting.YELLOW));
    }

    /** 把死着时存下的奖励交出去。 */
    public static void giveBackPending(ServerPlayer player) {
        var data = persisted(player);
        if (!data.m_128441_(PENDING)) return;
        var pending = data.m_128437_(PENDING, 10);
        // The list is removed and saved before anything is handed over, so a second call finds
        // nothing and cannot deliver the same items twice.
        data.m_128473_(PENDING);
        player.getPersistentData().m_128365_("PlayerPersisted", data);
        for (int i = 0; i < pending.size(); i++) {
            var entry = pending.m_128728_(i);
            var stack = ItemStack.m_41712_(entry.m_128469_("Item"));
            var boss = ResourceLocation.tryParse(entry.m_128461_("From"));
            // An entry whose From does not parse is credited to wukong:boss; entries whose stack
            // reads back empty are dropped silently.
            if (!stack.m_41619_()) hand(player, boss == null
                    ? ResourceLocation.fromNamespaceAndPath("wukong", "boss") : boss, stack,
                    "message.wukong.reward.got");
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            giveBackPending(player);
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onLogIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player who logs in dead keeps the pending items until respawn.
            if (player.m_6084_()) giveBackPending(player);
            catchUp(player);
        }
    }

    // ── 领没领 ──────────────────────────────────────────────────────
    private static String claimKey(ResourceLocation boss, Reward reward) {
        // Example: "minecraft:ender_dragon|code|minecraft:dragon_egg"; the boss is included so
        // equal reward keys under different bosses stay apart.
        return boss + "|" + reward.key();
    }

    private static Set<String> claims(Player player) {
        // Type 8 asks for a list of string tags; the linked set keeps stored order and removes
        // duplicate entries.
        var list = persisted(player).m_128437_(CLAIMED, 8);
        var ids = new LinkedHashSet<String>();
        for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
        return ids;
    }

    /**
     * Rewrites the whole list each time, so the saved set is exactly the set passed in.
     */
    private static void saveClaims(Player player, Set<String> ids) {
        var list = new ListTag();
        ids.forEach(id -> list.add(StringTag.m_129297_(id)));
        var data = persisted(player);
        data.m_128365_(CLAIMED, list);
        player.getPersistentData().m_128365_("PlayerPersisted", data);
    }

    /** Forge 跨死亡保留的那份数据；改完要写回。 */
    private static CompoundTag persisted(Player player) {
        // The compound read here may be a new empty one, so callers that change it store it back
        // under "PlayerPersisted".
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /**
     * 奖励自己的身份：来源 + 物品 + 它在清单里的第几个同款。数量不在里面。
     */
    private static String key(String source, ResourceLocation item, List<Reward> before) {
        var base = source + "|" + item;
        // Counts earlier entries with the same base key, bare or numbered: a third copy of one
        // item in one file gets "#2", and the count does not depend on any other field.
        long twins = before.stream().filter(r -> r.key().equals(base) || r.key().startsWith(base + "#")).count();
        return twins == 0 ? base : base + "#" + twins;
    }

    // ── 数据包 ──────────────────────────────────────────────────────

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onAddReloadListeners(net.minecraftforge.event.AddReloadListenerEvent event) {
        // Registered on each reload-listener event, so every datapack reload rebuilds fromData.
        event.addListener(new Loader());
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {

        Loader() {
            super(GSON, "boss_rewards");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                             ProfilerFiller profiler) {
            // 多个文件可以给同一个 boss 写——并表。
            var first = new HashMap<ResourceLocation, List<Reward>>();
            var again = new HashMap<ResourceLocation, List<Reward>>();
            files.forEach((file, json) -> {
                try {
                    var root = GsonHelper.m_13918_(json, "boss rewards");
                    for (var entry : root.entrySet()) {
                        var boss = id(entry.getKey());
                        var sheet = GsonHelper.m_13918_(entry.getValue(), entry.getKey());
                        read(file, GsonHelper.m_13832_(sheet, "first", new JsonArray()),
                                first.computeIfAbsent(boss, k -> new ArrayList<>()));
                        read(file, GsonHelper.m_13832_(sheet, "again", new JsonArray()),
                                again.computeIfAbsent(boss, k -> new ArrayList<>()));
                    }
                } catch (RuntimeException e) {
                    // A bad file is logged and the others still load; rewards already read from
                    // that file before the error stay in the lists.
                    LOGGER.error("Couldn't read the boss rewards in {}", file, e);
                }
            });
            var built = new HashMap<ResourceLocation, Rewards>();
            var bosses = new java.util.LinkedHashSet<>(first.keySet());
            bosses.addAll(again.keySet());
            // Both lists are copied to immutable form, and bosses named in only one section get an
            // empty list for the other.
            for (var boss : bosses)
                built.put(boss, new Rewards(
                        List.copyOf(first.getOrDefault(boss, List.of())),
                        List.copyOf(again.getOrDefault(boss, List.of()))));
            // Published only after every file is read, so readers never see a half-built map.
            fromData = Map.copyOf(built);
            LOGGER.info("Boss rewards: {} bosses from {} files", built.size(), files.size());
        }

        private static ResourceLocation id(String text) {
            var id = ResourceLocation.tryParse(text);
            if (id == null) throw new IllegalArgumentException("not an id: " + text);
            return id;
        }

        private static void read(ResourceLocation file, JsonArray array, List<Reward> into) {
            for (JsonElement raw : array) {
                var obj = GsonHelper.m_13918_(raw, "reward");
                CompoundTag nbt = null;
                if (obj.has("nbt")) {
                    try {
                        // The nbt field is a string in SNBT form, parsed into a compound before
                        // the item id is read.
                        nbt = TagParser.m_129359_(GsonHelper.m_13906_(obj, "nbt"));
                    } catch (CommandSyntaxException e) {
                        throw new IllegalArgumentException("bad nbt in a boss reward: " + e.getMessage(), e);
                    }
                }
                ResourceLocation item = id(GsonHelper.m_13906_(obj, "item"));
                List<ResourceLocation> needs = new ArrayList<>();
                for (var el : GsonHelper.m_13832_(obj, "requires", new JsonArray()))
                    needs.add(id(el.getAsString()));
                into.add(new Reward(
                        item,
                        GsonHelper.m_13824_(obj, "count", 1),
                        nbt,
                        GsonHelper.m_13820_(obj, "chance", 1f),
                        BossRewards.key(file.toString(), item, into),
                        List.copyOf(needs)));
            }
        }
    }
}

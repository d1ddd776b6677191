package com.elneren.wukong.gourd;

import com.elneren.wukong.armor.groups.GroupA9;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.item.HairClones;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.relic.Relic;
import com.elneren.wukong.relic.RelicData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * The act of drinking, from one end to the other: starting a sip, landing it,
 * staggers, refills, the borrowed-gourd swap, keeping gourds through death and
 * telling watchers which gourd a player carries.
 */
public final class Sips {

    /** Translation key of the quick-drink key mapping. */
    public static final String KEY_MAPPING = "key.wukong.drink_gourd";

    // Ticks a stagger blocks a new sip.
    public static final int STAGGER_TICKS = 10;

    /** Idle ticks after the last use before a borrowed gourd goes back. */
    public static final int SWAP_BACK_TICKS = 8;

    /** Hair clones within this many blocks are healed by the gourd. */
    public static final double CLONE_RANGE = 16;

    /** Ticks for Qing Tian to gain one sip on its own. */
    public static final int QING_TIAN_TICKS = 600;

    /** Extra heal per soak with the Envious Tongue perk. Applied to every drink. */
    public static final double CONNOISSEUR_PER_SOAK = 0.04;

    /**
     * Holds the same key that displayCopy and isDisplayCopy use as a literal. All three must stay
     * equal.
     */
    private static final String DISPLAY = "wukong.display";

    /** One sip being landed: what was drunk, from what, and how much it heals. */
    public static final class Sip {
        public final Gourd gourd;
        public final ItemStack stack;
        public final GourdBrew.Drink drink;
        public final List<String> soaks;
        public final int before;
        public final int after;
        public final boolean firstSinceRefill;
        public final boolean onlyThisGourd;
        public double healPct;
        public float healed;

        Sip(Gourd gourd, ItemStack stack, GourdBrew.Drink drink, List<String> soaks, int before,
                boolean firstSinceRefill, boolean onlyThisGourd) {
            this.gourd = gourd;
            this.stack = stack;
            this.drink = drink;
            this.soaks = soaks;
            this.before = before;
            // A sip always costs exactly one charge.
            this.after = before - 1;
            this.firstSinceRefill = firstSinceRefill;
            this.onlyThisGourd = onlyThisGourd;
            this.healPct = drink.healPct();
        }

        /** A full gourd that nothing has been drunk from since its refill. */
        public boolean wasFull() {
            // Uses >= so that a stored count at or above capacity counts as full, provided nothing
            // was drunk since the refill.
            return before >= gourd.sips() && firstSinceRefill;
        }
    }

    private static final class Moment {
        // Far in the past, so no timer is running at first.
        long lastUse = Long.MIN_VALUE / 2;
        /**
         * Halved rather than Long.MIN_VALUE so that now - lastUse in tick cannot overflow into a
         * negative gap. A negative gap would keep a borrowed gourd from ever going back.
         */
        long staggeredUntil = Long.MIN_VALUE / 2;
        int qingTian;
        @Nullable
        String carriedSent;
    }

    public interface SipListener {
        void onSip(ServerPlayer player, Gourd gourd);
    }

    /**
     * Weak keys let an entry go once its player object is no longer referenced. This timing state
     * is never saved through GourdData.
     */
    private static final Map<Player, Moment> MOMENTS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Copy-on-write, so a listener added during a sip cannot break the loop in land.
     */
    private static final List<SipListener> SIP_LISTENERS = new CopyOnWriteArrayList<>();

    public static void listen(SipListener listener) {
        SIP_LISTENERS.add(listener);
    }

    private static Moment moment(Player player) {
        return MOMENTS.computeIfAbsent(player, p -> new Moment());
    }

    /**
     * The stack the HUD should count charges on: whatever is actually in a hand
     * right now, then the best gourd in the inventory.
     */
    public static ItemStack counted(Player player) {
        // A gourd in use is counted first, then the offhand, then the main hand, then the
        // inventory.
        if (player.m_6117_() && Gourd.of(player.m_21211_()) != null) return player.m_21211_();
        if (isRealGourd(player.m_21206_())) return player.m_21206_();
        if (isRealGourd(player.m_21205_())) return player.m_21205_();
        int slot = bestSlot(player.m_150109_());
        return slot < 0 ? ItemStack.f_41583_ : player.m_150109_().f_35974_.get(slot);
    }

    /**
     * The inventory slot of the highest-ranked real gourd, or -1 if there is none.
     */
    public static int bestSlot(Inventory inv) {
        int best = -1, bestRank = Integer.MIN_VALUE;
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.f_35974_.get(i);
            Gourd g = Gourd.of(stack);
            if (g == null || isDisplayCopy(stack)) continue;
            // Strict >, so among equal ranks the lowest slot index wins. Display copies never
            // count.
            if (g.rank() > bestRank) { best = i; bestRank = g.rank(); }
        }
        return best;
    }

    private static boolean isRealGourd(ItemStack stack) {
        return Gourd.of(stack) != null && !isDisplayCopy(stack);
    }

    /** Charges left in the counted gourd, or 0 if the player has none. */
    public static int sipsLeft(Player player) {
        Gourd g = Gourd.of(counted(player));
        return g == null ? 0 : GourdData.of(player).sipsIn(g);
    }

    public static int useTicks(Gourd gourd) {
        int base = GourdConfig.sipTicks();
        // Stained Jade halves the drinking time.
        return gourd == Gourd.STAINED_JADE ? Math.max(2, base / 2) : base;
    }

    /** @return true if a sip may begin */
    public static boolean canStart(Player player, ItemStack stack) {
        Gourd g = Gourd.of(stack);
        if (g == null || isDisplayCopy(stack)) return false;
        if (GourdData.of(player).sipsIn(g) <= 0) return false;
        // The charge check comes before the stagger check. Only the empty case gets a message from
        // tellWhyNot.
        return !isStaggered(player);
    }

    public static boolean isStaggered(Player player) {
        return player.m_9236_().m_46467_() < moment(player).staggeredUntil;
    }

    /**
     * Tells the player why a gourd would not pour; only an empty gourd gets a message.
     */
    static void tellWhyNot(ServerPlayer player, ItemStack stack) {
        Gourd g = Gourd.of(stack);
        if (g != null && GourdData.of(player).sipsIn(g) <= 0) {
            player.m_5661_(
                    Component.m_237115_("message.wukong.gourd.empty").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Quick drink — bring the gourd to the hands
    // ─────────────────────────────────────────────────────────────────────

    /**
     * Drinks from a gourd in either hand, or first swaps the best gourd from the
     * inventory into the offhand. {@link #swapBack} returns it later.
     *
     * @return {@code true} if the drink started
     */
    public static boolean quickDrink(ServerPlayer player) {
        if (player.m_6117_() || player.m_5833_() || !player.m_6084_()) return false;
        if (Immobilize.isBound(player)) return false;

        InteractionHand hand = null;
        boolean brought = false;
        if (isRealGourd(player.m_21206_())) hand = InteractionHand.OFF_HAND;
        else if (isRealGourd(player.m_21205_())) hand = InteractionHand.MAIN_HAND;

        if (hand == null) {
            int slot = bestSlot(player.m_150109_());
            if (slot < 0) {
                player.m_5661_(Component.m_237115_("message.wukong.gourd.none")
                        .m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            if (!canStart(player, player.m_150109_().f_35974_.get(slot))) {
                tellWhyNot(player, player.m_150109_().f_35974_.get(slot));
                return false;         // nothing has been swapped yet
            }
            // Both this swap and the recorded slot happen before the second canStart, so the
            // failure path below can undo them through swapBack.
            swap(player, slot);
            GourdData d = GourdData.of(player);
            d.swapSlot = slot;
            GourdData.save(player, d);
            player.f_36095_.m_38946_();
            hand = InteractionHand.OFF_HAND;
            brought = true;
        }

        ItemStack held = player.m_21120_(hand);
        if (!canStart(player, held)) {
            tellWhyNot(player, held);
            // Only a gourd this method brought out is put back. A gourd already in a hand stays.
            if (brought) swapBack(player);
            return false;
        }
        started(player);
        player.m_6672_(hand);
        return true;
    }

    /**
     * Setting lastUse here keeps tick from swapping back in the gap before the use has begun.
     */
    static void started(Player player) {
        moment(player).lastUse = player.m_9236_().m_46467_();
    }

    /**
     * A finished sip: spends the charge, heals, and runs the drink's and soaks' effects.
     */
    public static void land(ServerPlayer player, ItemStack stack) {
        Gourd gourd = Gourd.of(stack);
        if (gourd == null || isDisplayCopy(stack)) return;

        GourdData d = GourdData.of(player);
        int before = d.sipsIn(gourd);
        if (before <= 0) { tellWhyNot(player, stack); return; }

        // Copied so that effects which change d.soaks cannot disturb the two loops below.
        List<String> soaks = new ArrayList<>(d.soaks);
        Sip sip = new Sip(gourd, stack, GourdBrew.drinkOrDefault(d.drink),
                soaks, before, d.untouchedSinceRefill(), d.onlyDrunkFrom(gourd));

        // Bonuses first, then the drink and the soaks, then the gourd's multiplier.
        if (RelicData.perkActive(player, Relic.ENVIOUS_TONGUE, 2)) {
            // The bonus counts at least one soak even with none. No soaks adds 0.04, and three
            // soaks add 0.12.
            sip.healPct += CONNOISSEUR_PER_SOAK * Math.max(1, soaks.size());
        }
        sip.healPct += GroupA9.capGourdBonus(player);
        sip.drink.effect().beforeHeal(player, sip);
        for (String id : soaks) {
            GourdBrew.Soak s = GourdBrew.soak(id);
            if (s != null) s.effect().beforeHeal(player, sip);
        }

        // The multiplier comes after every additive bonus. For example, 0.30 + 0.04 = 0.34, and ×
        // 1.5 gives 0.51 of max health.
        sip.healPct *= gourd.healMultiplier();
        // A full, untouched Trailblazer heals at least the whole max health, whatever the
        // multiplier gave.
        if (gourd == Gourd.TRAILBLAZER && sip.wasFull()) sip.healPct = Math.max(sip.healPct, 1.0);

        // The charge is spent and saved before listeners and effects run, so they see the new
        // count.
        d.sipsLeft = sip.after;
        d.noteSip(gourd);
        GourdData.save(player, d);
        moment(player).lastUse = player.m_9236_().m_46467_();

        for (SipListener l : SIP_LISTENERS) l.onSip(player, gourd);
        float hpBefore = player.m_21223_();
        player.m_5634_((float) (sip.healPct * player.m_21233_()));
        // Measured from the before and after values, not taken from healPct, so after-heal effects
        // see what really changed.
        sip.healed = player.m_21223_() - hpBefore;
        gift(player, sip);
        // After-heal effects run once the amount actually healed is known.
        sip.drink.effect().afterHeal(player, sip);
        for (String id : soaks) {
            GourdBrew.Soak s = GourdBrew.soak(id);
            if (s != null) s.effect().afterHeal(player, sip);
        }

        ServerLevel lvl = player.m_284548_();
        lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6f, 1.5f);
        lvl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(),
                6, 0.35, 0.5, 0.35, 0.01);
        lvl.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20227_(0.6), player.m_20189_(),
                4, 0.35, 0.4, 0.35, 0);
        sync(player);
    }

    /** Per-gourd bonus granted after the heal. */
    private static void gift(ServerPlayer player, Sip s) {
        switch (s.gourd) {
            case PLAGUEBANE, IMMORTAL_BLESSING ->
                    GourdStats.attack(player, s.gourd.attackPoints(), 20);
            case FIERY -> {
                GourdStats.chillImmunity(player, 15);
                GourdStats.maxStamina(player, 30, 15);
            }
            case XIANG_RIVER -> GourdStats.burnResistance(player, 15, 15);
            // Only the last sip, and only if no other gourd was drunk from.
            case MULTI_GLAZED -> {
                // after == 0 means this sip spent the last charge.
                if (s.after == 0 && s.onlyThisGourd) GourdStats.damageBonus(player, 30, 30);
            }
            // Clones heal, but only those within CLONE_RANGE.
            case JADE_LOTUS, JADE_GUANYIN ->
                    healClones(player, s.gourd.cloneHeal());
            default -> {}
        }
    }

    private static void healClones(ServerPlayer player, float part) {
        for (HairCloneEntity clone : HairClones.clonesOf(player)) {
            // Compared with the squared range, 16 × 16 = 256, so no square root is taken.
            if (!clone.m_6084_() || clone.m_20280_(player) > CLONE_RANGE * CLONE_RANGE) continue;
            clone.m_5634_(clone.m_21233_() * part);
            player.m_284548_()
                    .m_8767_(ParticleTypes.f_123748_, clone.m_20185_(), clone.m_20227_(0.6), clone.m_20189_(), 6, 0.3, 0.4, 0.3, 0);
        }
    }

    /**
     * Took a hit mid-pour: stops the drink without landing it and staggers the
     * player for {@link #STAGGER_TICKS}.
     */
    public static void interrupt(ServerPlayer player) {
        player.m_5810_();
        Moment m = moment(player);
        m.staggeredUntil = player.m_9236_().m_46467_() + STAGGER_TICKS;
        // lastUse moves too, so a borrowed gourd waits the full SWAP_BACK_TICKS after an
        // interruption.
        m.lastUse = player.m_9236_().m_46467_();
        // Players with no connection field set get the stagger on the server only.
        if (player.f_8906_ != null)
            GourdNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new GourdNetwork.Stagger(STAGGER_TICKS));
    }

    /** Client side of {@link GourdNetwork.Stagger}. */
    public static void staggeredOnClient(Player player, int ticks) {
        // Uses this side's own world time and MOMENTS entry, so the stagger length, not the server
        // tick, is what carries over.
        moment(player).staggeredUntil = player.m_9236_().m_46467_() + ticks;
    }

    public static boolean isDrinking(LivingEntity living) {
        return living.m_6117_() && Gourd.of(living.m_21211_()) != null;
    }

    /** An Iron Pellet soak keeps the drink from being interrupted. */
    public static boolean uninterruptible(Player player) {
        return GourdData.of(player).soaks.contains("iron_pellet");
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Refills
    // ─────────────────────────────────────────────────────────────────────

    public enum Refill { SHRINE, RESPAWN, SLEEP, BOSS, OTHER }

    public static void refill(ServerPlayer player, Refill why) {
        GourdData d = GourdData.of(player);

        Gourd g = Gourd.of(counted(player));
        // Checked before sipsLeft is overwritten. No counted gourd counts as full, so no sound or
        // message plays.
        boolean wasFull = g == null || (d.sipsIn(g) >= g.sips() && d.untouchedSinceRefill());
        // 99 is written whatever gourd is carried. Every read in this class goes through
        // sipsIn(g).
        d.sipsLeft = 99;
        d.noteRefill();
        moment(player).qingTian = 0;
        GourdData.save(player, d);
        if (!wasFull) {
            ServerLevel lvl = player.m_284548_();
            lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11772_, SoundSource.PLAYERS, 0.8f, 1.2f);
            lvl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_276532_, SoundSource.PLAYERS, 0.7f, 1.4f);
            lvl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.4), player.m_20189_(),
                    14, 0.4, 0.6, 0.4, 0.02);
            player.m_5661_(
                    Component.m_237115_("message.wukong.gourd.refill." + why.name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.GOLD), true);
        }
        sync(player);
    }

    /**
     * Sets the charge count directly and clears the Qing Tian-only mark.
     */
    public static void setSipsLeft(ServerPlayer player, int sips) {
        GourdData d = GourdData.of(player);
        d.sipsLeft = sips;
        // A charge count set here is no longer marked as coming only from Qing Tian.
        d.qingTianOnly = false;
        GourdData.save(player, d);
        sync(player);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Tick — Qing Tian's slow refill, the swap back of a borrowed gourd,
    //  and the carried-gourd broadcast.
    // ─────────────────────────────────────────────────────────────────────

    public static void tick(ServerPlayer player) {
        GourdData d = GourdData.of(player);
        Moment m = moment(player);
        long now = player.m_9236_().m_46467_();

        // lastUse is refreshed on every drinking tick, so the swap-back gap is counted from the
        // end of the drink.
        if (isDrinking(player)) m.lastUse = now;
        Gourd carried = Gourd.of(counted(player));

        // Qing Tian: +1 sip per QING_TIAN_TICKS ticks, up to the gourd's capacity.
        if (carried == Gourd.QING_TIAN && d.sipsIn(carried) < carried.sips()) {
            // At 600 ticks, 20 ticks a second gives one sip every 30 seconds.
            if (++m.qingTian >= QING_TIAN_TICKS) {
                m.qingTian = 0;
                d.sipsLeft = d.sipsIn(carried) + 1;
                // Marks the charge as coming only from Qing Tian; setSipsLeft clears the mark.
                d.qingTianOnly = true;
                GourdData.save(player, d);
                player.m_284548_().m_8767_(ParticleTypes.f_123748_,
                        player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 5, 0.3, 0.4, 0.3, 0);
                player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11770_, SoundSource.PLAYERS, 0.5f, 1.3f);
                sync(player);
            }
        } else {
            // Progress resets whenever the carried gourd is not Qing Tian or is already at
            // capacity. Swapping away loses the partial count.
            m.qingTian = 0;
        }

        // Put a borrowed gourd back once the drink has been idle long enough,
        // unless the player is bound.
        if (d.swapSlot >= 0 && !player.m_6117_() && now - m.lastUse > SWAP_BACK_TICKS
                && !Immobilize.isBound(player)) {
            swapBack(player);
        }

        tellCarried(player, m, false);
    }

    /** Swaps an inventory slot with the offhand. */
    private static void swap(ServerPlayer player, int inventorySlot) {
        Inventory inv = player.m_150109_();
        ItemStack fromBag = inv.f_35974_.get(inventorySlot);
        inv.f_35974_.set(inventorySlot, inv.f_35976_.get(0));
        inv.f_35976_.set(0, fromBag);
        inv.m_6596_();
    }

    public static void swapBack(ServerPlayer player) {
        GourdData d = GourdData.of(player);
        int slot = d.swapSlot;
        if (slot < 0) return;
        // Cleared and saved before the checks below, so a return that gets skipped is not retried
        // on later ticks.
        d.swapSlot = -1;
        GourdData.save(player, d);
        if (slot >= player.m_150109_().f_35974_.size()) return;
        // Only a gourd in the offhand is swapped back. Otherwise whatever now sits there would go
        // into the slot.
        if (Gourd.of(player.m_21206_()) == null) return;   // something else is in the offhand now
        // A drink in progress is stopped before its gourd leaves the hand.
        if (player.m_6117_()) player.m_5810_();
        swap(player, slot);
    }

    /** Puts a borrowed gourd back before a lethal blow lands. */
    public static void beforeLethalBlow(ServerPlayer player) {
        // Puts the offhand item and the borrowed gourd back in their own places before death
        // handling runs.
        if (GourdData.of(player).swapSlot >= 0) swapBack(player);
    }

    // ─────────────────────────────────────────────────────────────────────
    //  Death and respawn
    // ─────────────────────────────────────────────────────────────────────

    /** Takes real gourds out of the death drops and remembers them for the respawn. */
    public static void keepThroughDeath(ServerPlayer player, Collection<ItemEntity> drops) {
        GourdData d = GourdData.of(player);
        boolean any = false;
        for (Iterator<ItemEntity> it = drops.iterator(); it.hasNext();) {
            ItemStack stack = it.next().m_32055_();
            if (Gourd.of(stack) == null || isDisplayCopy(stack)) continue;
            d.kept.add(stack.m_41739_(new CompoundTag()));
            // Removing through the iterator takes the gourd out of the death drops themselves.
            it.remove();
            any = true;
        }
        // Saves only when something was kept.
        if (any) GourdData.save(player, d);
    }

    /** Gives the kept gourds back, dropping whatever does not fit in the inventory. */
    public static void giveBackKept(ServerPlayer player) {
        GourdData d = GourdData.of(player);
        if (d.kept.isEmpty()) return;
        // Copied, cleared and saved before any stack is handed out, so a second call cannot give
        // the gourds twice.
        List<CompoundTag> kept = new ArrayList<>(d.kept);
        d.kept.clear();
        GourdData.save(player, d);
        for (CompoundTag tag : kept) {
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            // A stack that the inventory will not take is dropped instead.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /** The gourd a living entity counts on, or an empty stack for non-players. */
    public static ItemStack gourdOf(LivingEntity entity) {
        return entity instanceof Player p ? counted(p) : ItemStack.f_41583_;
    }

    /**
     * Takes one charge from a player who is not in creative mode, if there is one left.
     *
     * @return whether {@code stack} is a gourd at all
     */
    public static boolean takeSip(LivingEntity entity, ItemStack stack) {
        Gourd g = Gourd.of(stack);
        if (g == null) return false;
        // Creative players skip the charge. The result is true for any gourd, even with nothing
        // left.
        if (entity instanceof ServerPlayer p && !p.m_150110_().f_35937_) {
            GourdData d = GourdData.of(p);
            int left = d.sipsIn(g);
            if (left > 0) {
                d.sipsLeft = left - 1;
                d.noteSip(g);
                GourdData.save(p, d);
                sync(p);
            }
        }
        return true;
    }

    public static ItemStack displayCopy(ItemStack stack) {
        // A display copy always holds a count of one and carries the display flag.
        ItemStack copy = stack.m_255036_(1);
        copy.m_41784_().m_128379_("wukong.display", true);
        return copy;
    }

    public static boolean isDisplayCopy(ItemStack stack) {
        // The tag is checked for presence before it is read.
        return stack.m_41782_() && stack.m_41783_().m_128471_("wukong.display");
    }

    public static void sync(ServerPlayer player) {
        if (player.f_8906_ == null) return;
        GourdNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GourdNetwork.Sync(GourdData.of(player).save(), BossJournal.defeated(player)));
    }

    // ── Which gourd a player carries, for everyone watching ─────────────────

    /** @return the carried gourd's id, or {@code ""} if there is none */
    public static String carriedId(Player player) {
        Gourd gourd = Gourd.of(counted(player));
        return gourd == null ? "" : gourd.id();
    }

    private static void tellCarried(ServerPlayer player, Moment moment, boolean force) {
        String id = carriedId(player);
        // Read as (!force && unchanged) || no connection. So force skips the "already sent" check
        // but never the connection check. carriedSent starts null, so the first tick always sends,
        // even when the id is "".
        if (!force && id.equals(moment.carriedSent) || player.f_8906_ == null) return;
        moment.carriedSent = id;
        GourdNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GourdNetwork.Carried(player.m_19879_(), id));
    }

    /** Tells one watcher which gourd the player carries. */
    public static void tellCarriedTo(ServerPlayer watcher, ServerPlayer player) {
        // Sends to one watcher only and leaves carriedSent alone, so the next broadcast is not
        // suppressed.
        if (watcher.f_8906_ == null) return;
        GourdNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> watcher),
                new GourdNetwork.Carried(player.m_19879_(), carriedId(player)));
    }

    @Nullable
    static Moment peek(Player player) {
        // Unlike moment, this never creates an entry and returns null for a player with none.
        return MOMENTS.get(player);
    }

    private Sips() {}
}

/*
 * Builds the two outbound spell packets on the server and keeps what the client receives. send()
 * collects equipped slots, per-spell cooldowns, the Might pools of forms, binder and mist timers,
 * and the current form's stats into one Sync for that player alone. look() and lookTo() build a
 * Look from mist, binding, focus, form and dome flags, and broadcast it or target one viewer. On
 * the client, onSync records the snapshot along with the current tick count, and every reader
 * projects forward by the ticks elapsed since then. Looks are kept per player UUID in a concurrent
 * map.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.spell.form.FormLogic;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.azuredome.AzureDome;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server side packs the self-snapshot and each player's look; the client side
 * keeps the last snapshot and interpolates might and cooldowns with its tick clock.
 */
public final class SpellSync {
    private SpellSync() {
    }

    /** Full self-snapshot to the player, if connected. */
    public static void send(ServerPlayer player) {
        // A player without this connection field gets nothing, so calls before the login completes
        // are harmless.
        if (player.f_8906_ == null) return;
        int n = GameSpells.COUNT;
        int[] slots = new int[SpellCategory.COUNT];
        for (SpellCategory c : SpellCategory.values()) {
            GameSpells equipped = SpellData.equipped(player, c);
            // An empty slot is sent as -1; the client resolves it through GameSpells.byOrdinal.
            slots[c.slot()] = equipped == null ? -1 : equipped.ordinal();
        }
        int[] cdLeft = new int[n];
        int[] cdTotal = new int[n];
        float[] might = new float[n];
        float[] mightMax = new float[n];
        float[] mightRate = new float[n];
        FormState form = FormState.get(player);
        for (GameSpells spell : GameSpells.values()) {
            int i = spell.ordinal();
            cdTotal[i] = spell.cooldownTicks();
            // Form spells fill the might arrays and leave cdLeft at 0. Other spells fill cdLeft
            // and leave might, mightMax and mightRate at 0.
            if (spell.form() != null) {
                // A form's "cooldown" is its Might pool; the carried rate is
                // negative while the form drains it.
                GameForm gameForm = spell.form();
                might[i] = SpellData.might(player, gameForm);
                mightMax[i] = gameForm.mightMax();
                mightRate[i] = form != null && form.form() == gameForm
                        ? -gameForm.drainPerTick() : gameForm.refillPerTick();
            } else {
                cdLeft[i] = SpellData.cooldownLeft(player, spell);
            }
        }
        // binderLeft is the gap between the binder's end time and the current game time, clamped
        // to 0..Integer.MAX_VALUE. An end at 1200 with now at 1000 sends 200, and a past end sends
        // 0.
        long now = player.m_9236_().m_46467_();
        int binderLeft = (int) Math.max(0, Math.min(Integer.MAX_VALUE, SpellData.binderUntil(player) - now));
        SpellNetworkBridge.send(player, new SpellNetwork.Sync(
                SpellUnlocks.learned(player), slots, cdLeft, cdTotal, might, mightMax, mightRate,
                SpellConfig.LEGACY_KEYS.get(), SpellConfig.SET_ANYWHERE.get(), binderLeft,
                form == null ? -1 : form.form().spell().ordinal(),
                form == null ? 0 : form.health(), form == null ? 0 : form.maxHealth(),
                form == null ? 0 : form.focus(), form == null ? 0 : form.form().focusMax(),
                form != null && SpellData.formsTaken(player) <= HINT_FORMS,
                CloudStep.mistLeft(player)));
    }

    /**
     * Hints ride along in the snapshot only while the player is in a form and has taken at most
     * this many forms.
     */
    public static final int HINT_FORMS = 3;

    /** Rebroadcast one player's look to all trackers plus themselves. */
    public static void look(ServerPlayer player, int action, int offset, int lock, float faceYaw) {
        // The broadcast includes the player themself, so the player's own client also stores its
        // look in LOOKS.
        if (player.f_8906_ == null) return;
        SpellNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                lookOf(player, action, offset, lock, faceYaw));
    }

    /** Current look to one player only. */
    public static void lookTo(ServerPlayer subject, ServerPlayer viewer) {
        // It sends the subject's current state with no action (-1) and a NaN yaw, for a viewer who
        // has just started seeing them.
        if (viewer.f_8906_ == null) return;
        SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                lookOf(subject, -1, 0, 0, Float.NaN));
    }

    static SpellNetwork.Look lookOf(ServerPlayer player, int action, int offset, int lock, float faceYaw) {
        FormState form = FormState.get(player);
        int flags = 0;
        if (CloudStep.isMist(player)) flags |= SpellNetwork.Look.MIST;
        if (SpellBinder.binds(player)) flags |= SpellNetwork.Look.BOUND;
        if (form != null && form.focusFull()) flags |= SpellNetwork.Look.FULL_FOCUS;
        // The form's moves add their own flags above the three shared bits.
        if (form != null) flags |= form.form().moves().lookFlags(player, FormLogic.run(player)) & ~7;
        flags |= AzureDome.lookFlags(player);
        return new SpellNetwork.Look(player.m_20148_(), form == null ? -1 : form.form().spell().ordinal(),
                action, offset, lock, faceYaw, flags);
    }

    /**
     * Wraps the send to that player alone, keeping the snapshot off other players' clients.
     */
    private static final class SpellNetworkBridge {
        static void send(ServerPlayer player, Object message) {
            SpellNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() ->
                    player), message);
        }
    }

    /** Client receiver state, read by the HUD and the prediction layer. */
    public static final class Client {
        /** Client tick counter; derived readers subtract syncedAt. */
        public static long ticks;
        /**
         * It is set to ticks on every snapshot, and since() measures from it.
         */
        public static long syncedAt;
        @Nullable public static SpellNetwork.Sync last;
        public static final Map<UUID, SpellNetwork.Look> LOOKS = new ConcurrentHashMap<>();
        @Nullable private static UUID self;

        public static void onSync(SpellNetwork.Sync sync) {
            last = sync;
            syncedAt = ticks;
        }

        public static void onLook(SpellNetwork.Look look) {
            // A look with no form and no flags carries nothing, so its entry is dropped, which
            // keeps LOOKS from growing with idle players.
            if (look.form() < 0 && look.flags() == 0) LOOKS.remove(look.player());
            else LOOKS.put(look.player(), look);
        }

        public static void setSelf(@Nullable UUID uuid) {
            self = uuid;
        }

        public static boolean isSelf(Player player) {
            return self != null && self.equals(player.m_20148_());
        }

        /**
         * The self UUID and tick counters survive a reset; only the snapshot and looks are
         * cleared.
         */
        public static void reset() {
            last = null;
            LOOKS.clear();
        }

        @Nullable
        public static GameForm form(Player player) {
            // For the local player, the snapshot is the source; everyone else is resolved from
            // their latest look.
            if (self != null && self.equals(player.m_20148_()) && last != null)
                return GameForm.of(GameSpells.byOrdinal(last.form()));
            SpellNetwork.Look look = LOOKS.get(player.m_20148_());
            return look == null ? null : GameForm.of(GameSpells.byOrdinal(look.form()));
        }

        public static boolean learned(GameSpells spell) {
            return last != null && (last.learned() & spell.bit()) != 0;
        }

        @Nullable
        public static GameSpells equipped(SpellCategory category) {
            if (last == null || last.slots().length <= category.slot()) return null;
            return GameSpells.byOrdinal(last.slots()[category.slot()]);
        }

        /** Optimistic local echo of an equip; the server's push confirms it. */
        public static void equipHere(GameSpells spell) {
            // It writes into the stored snapshot's array in place. If the server refuses, its
            // resync replaces the whole snapshot.
            if (last != null && last.slots().length > spell.category().slot())
                last.slots()[spell.category().slot()] = spell.ordinal();
        }

        /**
         * It gives ticks elapsed since the last snapshot, never negative, which is the clock for
         * all interpolating readers.
         */
        private static int since() {
            return (int) Math.max(0, ticks - syncedAt);
        }

        public static int cooldownLeft(GameSpells spell) {
            if (last == null || last.cooldownLeft().length <= spell.ordinal()) return 0;
            // Cooldowns count down locally only outside forms; under a form the
            // last synced value is shown.
            int dt = last.form() >= 0 ? 0 : since();
            // For example, 100 ticks synced with 30 elapsed gives 70. Once elapsed time exceeds
            // the synced value the result stays at 0.
            return Math.max(0, last.cooldownLeft()[spell.ordinal()] - dt);
        }

        public static int cooldownTotal(GameSpells spell) {
            return last == null || last.cooldownTotal().length <= spell.ordinal() ? 0 : last.cooldownTotal()[spell.ordinal()];
        }

        /** Interpolated Might for one spell's form. */
        public static float might(GameSpells spell) {
            if (last == null || last.might().length <= spell.ordinal()) return 0;
            int i = spell.ordinal();
            // The synced value plus rate times elapsed is clamped to 0..max. For example, 50 Might
            // draining at -0.5 per tick over 40 ticks gives 30, while a positive rate stops at
            // mightMax.
            return Math.max(0, Math.min(last.mightMax()[i], last.might()[i] + last.mightRate()[i] * since()));
        }

        public static float mightMax(GameSpells spell) {
            return last == null || last.mightMax().length <= spell.ordinal() ? 0 : last.mightMax()[spell.ordinal()];
        }

        public static boolean legacyKeys() {
            return last != null && last.legacyKeys();
        }

        public static boolean setAnywhere() {
            return last == null || last.setAnywhere(); // default-open until the first sync
        }

        public static boolean bound() {
            // The binder counts down locally, so the bound state ends on the client without
            // waiting for another snapshot.
            return last != null && last.binderLeft() - since() > 0;
        }

        public static boolean inForm() {
            return last != null && last.form() >= 0;
        }

        public static int mistLeft() {
            // Mist time left decreases with elapsed ticks and never goes below 0.
            return last == null ? 0 : Math.max(0, last.mistLeft() - since());
        }

        private Client() {
        }
    }
}

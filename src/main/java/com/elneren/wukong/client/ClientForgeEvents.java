package com.elneren.wukong.client;

import com.elneren.wukong.client.morph.MorphClient;
import com.elneren.wukong.client.morph.MorphScreen;
import com.elneren.wukong.client.relic.RelicScreen;
import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.network.WukongNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.Input;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Forge-bus client events: the mod's keybinds, which send their messages to the
 * server or open the mod's screens, and the movement lock while bound, rooted
 * by Rock Solid or holding still in a form.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class ClientForgeEvents {

    public static final KeyMapping HAIR_CLONES_KEY = new KeyMapping(
            "key.wukong.hair_clones", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R,
            "key.categories.wukong");

    public static final KeyMapping IMMOBILIZE_KEY = new KeyMapping(
            "key.wukong.immobilize", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y,
            "key.categories.wukong");

    public static final KeyMapping THUNDER_PILLAR_KEY = new KeyMapping(
            "key.wukong.thunder_pillar", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U,
            "key.categories.wukong");

    public static final KeyMapping RING_OF_FIRE_KEY = new KeyMapping(
            "key.wukong.ring_of_fire", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I,
            "key.categories.wukong");

    public static final KeyMapping ROCK_SOLID_KEY = new KeyMapping(
            "key.wukong.rock_solid", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O,
            "key.categories.wukong");

    /** Opens the transformation screen. */
    public static final KeyMapping TRANSFORM_KEY = new KeyMapping(
            "key.wukong.transform", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M,
            "key.categories.wukong");

    /** Opens the relic screen. */
    public static final KeyMapping RELICS_KEY = new KeyMapping(
            "key.wukong.relics", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V,
            "key.categories.wukong");

    /**
     * The supplier returns null and is never called: the tick handler only opens a screen for this
     * key. The same holds for MOB_POWER_PAGE and TRANSFORM.
     */
    private static final StaffKey RELICS = new StaffKey(RELICS_KEY, () -> null);

    /** The four form-power keys, one per slot on the current page. */
    public static final KeyMapping MOB_POWER_KEY = new KeyMapping(
            Morph.POWER_KEYS[0], KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.wukong");
    public static final KeyMapping MOB_POWER_2_KEY = new KeyMapping(
            Morph.POWER_KEYS[1], KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.categories.wukong");
    public static final KeyMapping MOB_POWER_3_KEY = new KeyMapping(
            Morph.POWER_KEYS[2], KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.wukong");
    public static final KeyMapping MOB_POWER_4_KEY = new KeyMapping(
            Morph.POWER_KEYS[3], KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.wukong");
    /**
     * Order matters. Index i is the key for slot i of a page, and powerKeyName picks a key with
     * slot % 4.
     */
    public static final List<KeyMapping> MOB_POWER_KEYS = List.of(
            MOB_POWER_KEY, MOB_POWER_2_KEY, MOB_POWER_3_KEY, MOB_POWER_4_KEY);

    /** Turns the form-power page. */
    public static final KeyMapping MOB_POWER_PAGE_KEY = new KeyMapping(
            "key.wukong.mob_power_page", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SEMICOLON, "key.categories.wukong");
    private static final StaffKey MOB_POWER_PAGE = new StaffKey(MOB_POWER_PAGE_KEY, () -> null);

    private static final StaffKey TRANSFORM = new StaffKey(TRANSFORM_KEY, () -> null);

    /**
     * The press routed to each form-power key; the slot sent is resolved against
     * the page the client currently shows.
     */
    private static final List<StaffKey> MOB_POWERS = List.of(
            new StaffKey(MOB_POWER_KEY, () -> new WukongNetwork.MorphPowerPressed(MorphClient.powerSlot(Minecraft.m_91087_().f_91074_, 0))),
            new StaffKey(MOB_POWER_2_KEY, () -> new WukongNetwork.MorphPowerPressed(MorphClient.powerSlot(Minecraft.m_91087_().f_91074_, 1))),
            new StaffKey(MOB_POWER_3_KEY, () -> new WukongNetwork.MorphPowerPressed(MorphClient.powerSlot(Minecraft.m_91087_().f_91074_, 2))),
            new StaffKey(MOB_POWER_4_KEY, () -> new WukongNetwork.MorphPowerPressed(MorphClient.powerSlot(Minecraft.m_91087_().f_91074_, 3))));

    /**
     * The bound key's name for a power slot, qualified when the slot is not on the
     * page currently shown: with a shift arrow when the key reaches it from the
     * current page, otherwise with the page it is on.
     */
    public static Component powerKeyName(int slot) {
        // For example, slot 6 is the key at index 2 (6 % 4) on page 1 (6 / 4).
        Component key = MOB_POWER_KEYS.get(slot % 4).m_90863_();
        Player player = Minecraft.m_91087_().f_91074_;
        int power = slot / 4;
        // With no player there is no shown page to compare against. Page 0 slots get the bare key
        // and every other slot gets the arrow.
        if (player == null) return power == 0 ? key : Component.m_237113_("\u21e7").m_7220_(key);
        int slots = MorphClient.powerCount(player);
        int page = MorphClient.page(player);
        if (power == page) return key;
        // If this key position on the current page reaches this exact slot, the arrow prefix is
        // enough to name it.
        if (MorphPowers.keySlot(page, slot % 4, true, slots) == slot)
            return Component.m_237113_("\u21e7").m_7220_(key);
        // Pages are shown starting from 1, so slot 9 (page 2) reads as page 3.
        return Component.m_237110_(
                "gui.wukong.morph.key_on_page", key, power + 1);
    }

    /** The Sage power keys, each gated on the power having been learned. */
    private static final List<StaffKey> STAFF_KEYS = List.of(
            new StaffKey(HAIR_CLONES_KEY, WukongNetwork.HairClonesPressed::new, SagePowers.Power.HAIR_CLONES),
            new StaffKey(IMMOBILIZE_KEY, WukongNetwork.ImmobilizePressed::new, SagePowers.Power.IMMOBILIZE),
            new StaffKey(THUNDER_PILLAR_KEY, WukongNetwork.ThunderPillarPressed::new, SagePowers.Power.THUNDER_PILLAR),
            new StaffKey(RING_OF_FIRE_KEY, WukongNetwork.RingOfFirePressed::new, SagePowers.Power.RING_OF_FIRE),
            new StaffKey(ROCK_SOLID_KEY, WukongNetwork.RockSolidPressed::new, SagePowers.Power.ROCK_SOLID));

    private ClientForgeEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handling only the END phase polls each key once per tick, so wasDown always refers to
        // exactly the previous tick.
        if (event.phase != TickEvent.Phase.END) return;

        var mc = Minecraft.m_91087_();

        // Learned powers are sent to the server; otherwise the player is told
        // the power has not been learned yet.
        for (StaffKey staffKey : STAFF_KEYS) {
            // freshPress comes first in each condition, so it always runs. Queued clicks are
            // drained and wasDown is updated even with no player or a server without the mod, so
            // those presses are dropped instead of firing later.
            if (staffKey.freshPress() && mc.f_91074_ != null && serverHasWukong(mc)) {
                if (SagePowers.has(mc.f_91074_, staffKey.power)) {
                    WukongNetwork.CHANNEL.sendToServer(staffKey.message.get());
                } else {
                    mc.f_91065_.m_93063_(SagePowers.notLearned(staffKey.power), false);
                }
            }
        }
        // The key is drained before the f_91080_ check. A press made while it is set is discarded,
        // not deferred.
        if (RELICS.freshPress() && mc.f_91074_ != null && mc.f_91080_ == null && serverHasWukong(mc)) {
            mc.m_91152_(new RelicScreen());
        }
        if (TRANSFORM.freshPress() && mc.f_91074_ != null && mc.f_91080_ == null && serverHasWukong(mc)) {
            // A player already in a form can always open the screen, even without
            // the learned power.
            if (SagePowers.has(mc.f_91074_, SagePowers.Power.TRANSFORMATIONS) || Morph.formOf(mc.f_91074_) != null)
                mc.m_91152_(new MorphScreen());
            else
                mc.f_91065_.m_93063_(
                        SagePowers.notLearned(SagePowers.Power.TRANSFORMATIONS), false);
        }
        // The page changes on the client only. No message is sent here, and the change takes
        // effect without a form only if one exists.
        if (MOB_POWER_PAGE.freshPress() && mc.f_91074_ != null
                && Morph.formOf(mc.f_91074_) != null && serverHasWukong(mc)) {
            MorphClient.turnPage(mc.f_91074_);
        }
        // This loop runs after the page turn above. A page turned earlier in the same tick is
        // already applied when each supplier resolves its slot.
        for (StaffKey staffKey : MOB_POWERS) {
            if (staffKey.freshPress() && mc.f_91074_ != null
                    && Morph.formOf(mc.f_91074_) != null && serverHasWukong(mc)) {
                // The slot is resolved now, at press time, not when the list was built.
                WukongNetwork.CHANNEL.sendToServer(staffKey.message.get());
            }
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Input input = event.getInput();

        // A player holding still in a form who tries to move is hinted to get up.
        boolean yielded = MorphClient.holdsStill(event.getEntity());
        // Only these three inputs trigger the hint. This check has to come before the clearing
        // below, which zeroes them.
        if (yielded && (input.f_108567_ != 0.0F || input.f_108566_ != 0.0F || input.f_108572_)) {
            MorphClient.hintGetUp(event.getEntity());
        }

        // Movement is locked when any one of these holds: bound by Immobilize, rooted by a Rock
        // Solid entity, or holding still in a form.
        if (!Immobilize.isBound(event.getEntity())
                && RockSolidEntity.of(event.getEntity()) == null && !yielded) return;

        // Every axis value and flag is cleared, including those the hint ignores, so nothing moves
        // the player for this update.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /**
     * Whether the server can take the mod's messages: always in single player,
     * otherwise only when the channel is present on the remote side.
     */
    private static boolean serverHasWukong(Minecraft mc) {
        ClientPacketListener listener = mc.m_91403_();
        // With no listener, every key in onClientTick is ignored, though its clicks are still
        // drained.
        if (listener == null) return false;
        Connection connection = listener.m_104910_();
        // The channel is only queried when the first check fails.
        return connection.m_129531_() || WukongNetwork.CHANNEL.isRemotePresent(connection);
    }

    /**
     * A key and the payload it sends. {@link #freshPress()} drains the key's
     * queued clicks and reports a press only when the key was not already held
     * on the previous tick.
     */
    private static final class StaffKey {
        private final KeyMapping mapping;
        /**
         * Object because each key sends its own message type. Suppliers that return null belong to
         * keys that never call them.
         */
        private final Supplier<Object> message;
        /** Null for keys that are not gated on a learned power. */
        @Nullable
        private final SagePowers.Power power;
        /**
         * Rewritten on every freshPress call, whatever it returns.
         */
        private boolean wasDown;

        StaffKey(KeyMapping mapping, Supplier<Object> message) {
            this(mapping, message, null);
        }

        StaffKey(KeyMapping mapping, Supplier<Object> message,
                 @Nullable SagePowers.Power power) {
            this.mapping = mapping;
            this.message = message;
            this.power = power;
        }

        /**
         * Several taps queued within one tick count as one press. A key still held from the last
         * tick yields nothing, even if clicks were queued.
         */
        boolean freshPress() {
            boolean fresh = false;
            while (mapping.m_90859_()) fresh = true;
            fresh = fresh && !wasDown;
            wasDown = mapping.m_90857_();
            return fresh;
        }
    }
}

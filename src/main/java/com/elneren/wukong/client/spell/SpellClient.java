package com.elneren.wukong.client.spell;

import com.elneren.wukong.client.ClientForgeEvents;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSync;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side spell input: turns key/attack/jump presses into {@link SpellNetwork}
 * packets, and swallows them where a gesture is claimed by the form.
 *
 * <p>While in a form, attack (primary) and use item (heavy) are <i>claimed</i> — their
 * interaction triggers are canceled so neither the vanilla swing nor the held item's
 * action fires.
 *
 * <p>Jump is consumed from {@link MovementInputUpdateEvent}'s input so vanilla never
 * sees it.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class SpellClient {
    /**
     * One latch per cast key; SpellKeys.CAST must not have more than 4 entries.
     */
    private static final boolean[] SLOT_DOWN = new boolean[4];
    private static boolean setSpellsDown;
    private static boolean jumpDown;
    private static boolean heavyHeld;

    private static boolean wasInForm;
    private static CameraType cameraBefore;

    /**
     * Switches from first person to third-person back view on entering a form, and
     * restores the previous camera on leaving it.
     */
    public static void afterSync() {
        Minecraft mc = Minecraft.m_91087_();
        boolean inForm = SpellSync.Client.inForm();
        // Edges are detected against wasInForm, so this must run after every sync to see each
        // change once.
        if (inForm && !wasInForm) {
            cameraBefore = mc.f_91066_.m_92176_();
            // Only first person is switched; third-person views stay as chosen.
            if (cameraBefore.m_90612_()) {
                mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
        } else if (!inForm && wasInForm) {
            if (cameraBefore != null) {
                mc.f_91066_.m_92157_(cameraBefore);
            }
            cameraBefore = null;
            // Cleared without a release packet, since the release is only sent while still in a
            // form.
            heavyHeld = false;
        }
        wasInForm = inForm;
    }

    @SubscribeEvent
    public static void onLogOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets the transition state so the next world's first sync starts fresh. The camera is
        // not restored here.
        wasInForm = false;
        heavyHeld = false;
        cameraBefore = null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // The tick counter also stops while there is no player or level.
        if (event.phase != TickEvent.Phase.START || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        // The spell clock only advances while the game isn't paused.
        if (!mc.m_91104_()) {
            SpellSync.Client.ticks++;
        }
        SpellSync.Client.setSelf(mc.f_91074_.m_20148_());

        // Against a server without the channel, no key is drained, so pending presses stay queued.
        if (!serverHasSpells(mc)) {
            return;
        }

        boolean inForm = SpellSync.Client.inForm();
        // While in a form or bound, the transform key only tells the player why it does nothing.
        if ((inForm || SpellSync.Client.bound()) && drain(ClientForgeEvents.TRANSFORM_KEY)) {
            mc.f_91065_.m_93063_(Component.m_237115_(inForm
                    ? "message.wukong.spells.transformed" : "message.wukong.spells.bound"), false);
        }

        // Cast keys: one cast per press, only with no screen open. The latches track
        // whether each key is still held, so holding a key doesn't cast again.
        for (int slot = 0; slot < SpellKeys.CAST.size(); slot++) {
            KeyMapping key = SpellKeys.CAST.get(slot);
            // Drained every tick, even with a screen open, so presses made meanwhile are dropped
            // rather than cast later.
            boolean fresh = drain(key);
            if (fresh && !SLOT_DOWN[slot] && mc.f_91080_ == null) {
                SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.CastSlot(slot));
            }
            // Latched from the held state, so a click still pending from a held key does not cast
            // twice.
            SLOT_DOWN[slot] = key.m_90857_();
        }

        // Set Spells opens the screen where that's allowed, otherwise points to a shrine.
        boolean setDown = drain(SpellKeys.SET_SPELLS);
        if (setDown && !setSpellsDown && mc.f_91080_ == null) {
            if (SpellSync.Client.setAnywhere()) {
                mc.m_91152_(new SetSpellsScreen(null));
            } else {
                mc.f_91065_.m_93063_(Component.m_237115_("message.wukong.spells.at_shrine"), false);
            }
        }
        setSpellsDown = SpellKeys.SET_SPELLS.m_90857_();

        // A held heavy ends when the use button is released or the form ends.
        if (heavyHeld && (!inForm || !mc.f_91066_.f_92095_.m_90857_())) {
            heavyHeld = false;
            if (inForm) {
                SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.FormInput(2, 0, 0));
            }
        }
    }

    /** Consumes every pending press of {@code key}; whether any were pending. */
    private static boolean drain(KeyMapping key) {
        boolean any = false;
        // Loops until the click queue is empty, so several queued presses count as one.
        while (key.m_90859_()) {
            any = true;
        }
        return any;
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !SpellSync.Client.inForm()) {
            return;
        }
        event.setCanceled(true);
        event.setSwingHand(false);
        if (event.isAttack()) {
            SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.FormInput(0, 0, 0));
        } else if (event.isUseItem() && !heavyHeld) {
            heavyHeld = true;
            SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.FormInput(1, 0, 0));
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Input input = event.getInput();
        if (!(event.getEntity() instanceof LocalPlayer player) || !SpellSync.Client.inForm()) {
            // Tracked outside forms too, so a jump already held when a form starts is not a new
            // press.
            jumpDown = input.f_108572_;
            return;
        }
        // In water, lava or creative flight the input is left to vanilla.
        if (player.m_20069_() || player.m_20077_() || player.m_150110_().f_35935_) {
            jumpDown = input.f_108572_;
            return;
        }

        boolean jump = input.f_108572_;
        if (jump && !jumpDown) {
            // The jump press goes to the server with the direction of the movement keys.
            SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.FormInput(
                    3, Math.signum(input.f_108567_), Math.signum(input.f_108566_)));
        }
        jumpDown = jump;

        // Vanilla never sees the jump.
        input.f_108572_ = false;
        // While the form is locked, all movement input is cleared.
        if (FormClient.locked()) {
            input.f_108567_ = 0;
            input.f_108566_ = 0;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108573_ = false;
        }
    }

    /** Whether the server speaks the spell channel. */
    static boolean serverHasSpells(Minecraft mc) {
        ClientPacketListener listener = mc.m_91403_();
        // Null while not connected, which counts as no spells.
        if (listener == null) {
            return false;
        }
        Connection connection = listener.m_104910_();
        // An in-memory connection is the integrated server, which always has spells.
        return connection.m_129531_() || SpellNetwork.CHANNEL.isRemotePresent(connection);
    }

    private SpellClient() {
    }
}

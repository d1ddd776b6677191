package com.elneren.wukong.client.weapon;

import com.elneren.wukong.item.RuyiJinguBangItem;
import com.elneren.wukong.weapon.Focus;
import com.elneren.wukong.weapon.Heavy;
import com.elneren.wukong.weapon.StaffWeaponItem;
import com.elneren.wukong.weapon.Stance;
import com.elneren.wukong.weapon.WeaponConfig;
import com.elneren.wukong.weapon.WeaponNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * The staff's client side (client only). It keeps a {@link Look} per tracked player, updated by
 * the state packets and driven on the client too, owns the stance and spin keys, and steers the
 * charge.
 */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT)
public final class StaffClient {

    private StaffClient() {}

    public static final String CATEGORY = "key.categories.wukong";

    /** The key left of {@code 1}. */
    public static final KeyMapping STANCE_KEY = new KeyMapping(
            "key.wukong.staff_stance", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_GRAVE_ACCENT, CATEGORY);

    /** Held to spin the staff; Caps Lock by default. */
    public static final KeyMapping SPIN_KEY = new KeyMapping(
            "key.wukong.staff_spin", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_CAPS_LOCK, CATEGORY);

    /** One body, on this client: its stance, spin, charge, heavy blow and perch. */
    public static final class Look {
        Stance stance = Stance.SMASH;
        boolean spinning;
        float focus;
        boolean fourthLit;
        long spinStart;
        @Nullable
        Stance heavyStance;
        int heavyPoints;
        /**
         * Half of Long.MIN_VALUE makes a fresh look read as a blow long past: now minus this is
         * huge but does not overflow, so heavy() returns null and onHeavy's six-tick check fails.
         */
        long heavyStart = Long.MIN_VALUE / 2;
        Vec3 heavyLook = new Vec3(0.0, 0.0, 1.0);
        double perchBase = Double.NaN;
        /**
         * The same far-past start, so a fresh look's perch base is cleared rather than kept.
         */
        long perchBaseKeptFor = Long.MIN_VALUE / 2;

        public Stance stance() {
            return this.stance;
        }

        public boolean spinning() {
            return this.spinning;
        }
    }

    private static final Map<Integer, Look> LOOKS = new HashMap<>();

    /** The local player's focus, as last sent by the server. */
    private static float focus;

    /** Game time the local player's stance last changed. */
    private static long stanceShownAt = Long.MIN_VALUE / 2;

    /**
     * The last spin state sent to the server.
     */
    private static boolean spinSent;
    /**
     * The stance key's state on the previous tick.
     */
    private static boolean stanceWasDown;

    // ───┤ Messages in ├────────────────────────────────────

    public static void onState(WeaponNetwork.State msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Look look = look(msg.entityId());
        Stance stance = Stance.byOrdinal(msg.stance());
        boolean mine = mc.f_91074_ != null && mc.f_91074_.m_19879_() == msg.entityId();
        if (mine) {
            // This must be compared before look.stance is overwritten below, or a change would
            // never be seen.
            if (stance != look.stance) {
                stanceShownAt = mc.f_91073_.m_46467_();
            }
            focus = msg.focus();
        } else {
            // The local player's spin is driven by the key; everyone else's by the packet.
            if (msg.spinning() && !look.spinning) {
                // The start is set only on the rising edge, so repeated spinning packets do not
                // reset the spin age.
                look.spinStart = mc.f_91073_.m_46467_();
            }
            look.spinning = msg.spinning();
        }
        look.focus = msg.focus();
        look.fourthLit = msg.fourthLit();
        look.stance = stance;
    }

    public static void onHeavy(WeaponNetwork.HeavyBlow msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Look look = look(msg.entityId());
        // The local player's own heavy was already started locally; only take the server's points.
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == msg.entityId()
                && mc.f_91073_.m_46467_() - look.heavyStart < 6L) {
            look.heavyPoints = msg.points();
            return;
        }
        Entity entity = mc.f_91073_.m_6815_(msg.entityId());
        // If the entity is not loaded, the previous aim is reused.
        startHeavy(look, Stance.byOrdinal(msg.stance()), msg.points(),
                entity == null ? look.heavyLook : entity.m_20154_(), mc.f_91073_.m_46467_());
    }

    /**
     * Starts the local player's heavy blow from their own charge, without waiting for the server.
     */
    public static void localHeavy(Player player, int uses) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Look look = look(player.m_19879_());
        // A lit fourth point always gives four points, whatever the focus and uses.
        startHeavy(look, look.stance, look.fourthLit ? 4 : Heavy.pointsFor(look.stance, focus, uses),
                player.m_20154_(), mc.f_91073_.m_46467_());
    }

    /** Also keeps the perch base for a while after the blow. */
    private static void startHeavy(Look look, Stance stance, int points, Vec3 aim, long now) {
        look.heavyStance = stance;
        look.heavyPoints = points;
        look.heavyStart = now;
        look.heavyLook = aim;
        // Stamping the keep time here holds the perch base for ten more ticks after the blow, by
        // the check in onClientTick.
        look.perchBaseKeptFor = now;
    }

    /** The look for this entity, created on first use. */
    public static Look look(int entityId) {
        return LOOKS.computeIfAbsent(entityId, id -> new Look());
    }

    public static Stance stance(Entity entity) {
        // Reads use get, so querying a body never creates a look. Only look() adds entries.
        Look look = LOOKS.get(entity.m_19879_());
        return look == null ? Stance.SMASH : look.stance;
    }

    public static float focus() {
        return focus;
    }

    /**
     * The local player's focus is their own; anyone else's is what their last state packet carried.
     */
    public static float focusOf(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        if (player == mc.f_91074_) {
            return focus;
        }
        Look look = LOOKS.get(player.m_19879_());
        return look == null ? 0.0F : look.focus;
    }

    /** Whether the last state packet lit the fourth point for this player. */
    public static boolean fourthLit(Player player) {
        Look look = LOOKS.get(player.m_19879_());
        return look != null && look.fourthLit;
    }

    /** Points for the built focus, or four while the fourth is lit. */
    public static int points(Player player, float built) {
        return fourthLit(player) ? 4 : Focus.pointsOf(built);
    }

    /** The focus the current charge adds on top of the player's real focus. */
    public static float chargeFocus(Player player) {
        if (!isCharging(player)) {
            return 0.0F;
        }
        Stance stance = stance(player);
        float real = focusOf(player);
        // This is only the extra the charge adds. For example, if withCharge gives 0.8 from a real
        // focus of 0.5, this returns 0.3.
        return Focus.withCharge(real, stance.chargePerTick() * player.m_21252_()) - real;
    }

    /** The key's name in brackets; the grave key also says where it is. */
    public static Component keyName(KeyMapping key) {
        if (key.m_90862_()) {
            return Component.m_237113_("[?]");
        }
        // Both the type and the key code are checked, so the grave key moved elsewhere, or any
        // other key, gets the plain bracketed name.
        if (key.getKey().m_84868_() == InputConstants.Type.KEYSYM
                && key.getKey().m_84873_() == GLFW.GLFW_KEY_GRAVE_ACCENT) {
            return Component.m_237113_("[`] (the key left of 1)");
        }
        return Component.m_237113_("[").m_7220_(key.m_90863_()).m_130946_("]");
    }

    /** Game time of the local player's last stance change. */
    public static long stanceShownAt() {
        return stanceShownAt;
    }

    // ───┤ Who holds the staff ├────────────────────────

    public static boolean isCharging(LivingEntity entity) {
        return entity.m_6117_() && entity.m_21211_().m_41720_() instanceof StaffWeaponItem;
    }

    public static boolean isPerched(LivingEntity entity) {
        return isCharging(entity) && stance(entity) == Stance.PILLAR;
    }

    /** Spinning only while not charging. */
    public static boolean isSpinning(LivingEntity entity) {
        Look look = LOOKS.get(entity.m_19879_());
        return look != null && look.spinning
                && entity.m_21205_().m_41720_() instanceof StaffWeaponItem
                && !entity.m_6117_();
    }

    public static float spinAge(LivingEntity entity, float partialTick) {
        Look look = LOOKS.get(entity.m_19879_());
        return look == null ? 0.0F : entity.m_9236_().m_46467_() - look.spinStart + partialTick;
    }

    /** How long a heavy blow is shown on a body, in ticks. */
    public static final int HEAVY_TICKS = 12;

    /** How long the held staff stays hidden after a heavy blow, in ticks. */
    public static final float HIDDEN_TICKS = 9.0F;

    @Nullable
    public static Look heavy(LivingEntity entity, float partialTick) {
        Look look = LOOKS.get(entity.m_19879_());
        if (look == null || look.heavyStance == null) {
            return null;
        }
        float age = heavyAge(entity, look, partialTick);
        // A negative age, with heavyStart ahead of the world's time, counts as no blow, as does
        // age twelve or more.
        return age >= 0 && age < HEAVY_TICKS ? look : null;
    }

    public static float heavyAge(LivingEntity entity, Look look, float partialTick) {
        return entity.m_9236_().m_46467_() - look.heavyStart + partialTick;
    }

    public static Stance heavyStance(Look look) {
        return look.heavyStance == null ? Stance.SMASH : look.heavyStance;
    }

    public static int heavyPoints(Look look) {
        return look.heavyPoints;
    }

    public static Vec3 heavyLook(Look look) {
        return look.heavyLook;
    }

    /** NaN when no perch base is kept. */
    public static double perchBase(LivingEntity entity) {
        Look look = LOOKS.get(entity.m_19879_());
        return look == null ? Double.NaN : look.perchBase;
    }

    /**
     * Whether the staff in the main hand should not be drawn: while charging (in first person only
     * for Pillar), and early in a heavy blow (in first person not for Smash).
     */
    public static boolean handStaffHidden(@Nullable LivingEntity entity) {
        if (entity == null || !(entity.m_21205_().m_41720_() instanceof StaffWeaponItem)) {
            return false;
        }
        boolean inside = seenFromInside(entity);
        if (isCharging(entity)) {
            // While charging, the staff is always hidden in third person and hidden in first
            // person only for Pillar.
            return !inside || stance(entity) == Stance.PILLAR;
        }
        Look look = heavy(entity, 0.0F);
        // Ages are taken at partial tick zero, so the staff reappears at tick nine of the
        // twelve-tick blow.
        return look != null && heavyAge(entity, look, 0.0F) < HIDDEN_TICKS
                && !(inside && heavyStance(look) == Stance.SMASH);
    }

    /** The local player, seen through their own eyes in first person. */
    public static boolean seenFromInside(Entity entity) {
        Minecraft mc = Minecraft.m_91087_();
        return entity == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()
                && mc.m_91288_() == entity;
    }

    // ───┤ Keys, charge, and other players ────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so this logic runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            // Without a world or player, all per-entity looks are dropped, so entity ids from the
            // last world cannot carry stale state into the next.
            LOOKS.clear();
            focus = 0.0F;
            spinSent = false;
            return;
        }
        boolean wields = player.m_21205_().m_41720_() instanceof StaffWeaponItem;

        // ── Stance: sent only on the key-down edge ──
        boolean down = STANCE_KEY.m_90857_();
        // Every queued click is drained, even when none is sent, so clicks made in a screen or
        // without the staff do not fire later. Only a click with the key up on the previous tick
        // sends, so holding the key cycles once.
        while (STANCE_KEY.m_90859_()) {
            if (!stanceWasDown && wields && mc.f_91080_ == null) {
                WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.CycleStance());
            }
        }
        stanceWasDown = down;

        // ── Spin: the held state is sent whenever it changes ──
        boolean held = wields && mc.f_91080_ == null && SPIN_KEY.m_90857_();
        // The spin message is sent only on a change. Resetting spinSent when the world is gone
        // means the next world starts from "not held" without sending.
        if (held != spinSent) {
            spinSent = held;
            WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.SpinKey(held));
        }
        Look own = look(player.m_19879_());
        boolean visuallySpinning = held && !player.m_6117_()
                && !player.m_36335_().m_41519_(player.m_21205_().m_41720_());
        if (visuallySpinning && !own.spinning) {
            own.spinStart = mc.f_91073_.m_46467_();
        }
        own.spinning = visuallySpinning;

        // ── Perch: release after the configured time, or early on hitting a ceiling ──
        if (isPerched(player) && mc.f_91072_ != null) {
            boolean headFirst = player.f_19863_ && !player.m_20096_()
                    && player.m_20184_().f_82480_ >= 0.0;
            // The head-first release needs more than three ticks, so it cannot end a perch the
            // moment it starts.
            if (player.m_21252_() >= WeaponConfig.pillarPerchTicks()
                    || headFirst && player.m_21252_() > 3) {
                mc.f_91072_.m_105277_(player);
            }
        }

        // ── Every player: perch base and embers ──
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // This includes the local player, whose perch base is also set here and in perch().
        for (Player other : mc.f_91073_.m_6907_()) {
            Look look = look(other.m_19879_());
            if (isPerched(other)) {
                if (Double.isNaN(look.perchBase)) {
                    // Taken once, when the perch starts, and kept while it lasts.
                    look.perchBase = groundUnder(other);
                }
                look.perchBaseKeptFor = mc.f_91073_.m_46467_();
            } else if (mc.f_91073_.m_46467_() - look.perchBaseKeptFor > 10L) {
                look.perchBase = Double.NaN;
            }
            // Embers only within 48 blocks of the camera.
            if (other.m_20182_().m_82557_(cam) < 48.0 * 48.0) {
                embers(mc, other);
            }
        }
    }

    /** Flame and gold dust along a player's fire line, for one tick. */
    private static void embers(Minecraft mc, Player player) {
        StaffWorldRenderer.Line line = StaffWorldRenderer.fireLine(player, 1.0F);
        if (line == null || mc.f_91073_ == null) {
            return;
        }
        int points = Math.min(4, line.points());
        // Four points give 7 flames, three give 5, and fewer give 3. In first person these halve
        // to 3, 2 and 1, never below one.
        int count = points >= 4 ? 7 : points >= 3 ? 5 : 3;
        if (seenFromInside(player)) {
            // Fewer flames in first person, where they fill the view.
            count = Math.max(1, count / 2);
        }
        // Two points spread 0.05 either way, three 0.085, and four 0.12.
        double spread = 0.05 + 0.035 * (points - 2);
        Vec3 from = line.from();
        Vec3 to = line.to();
        for (int i = 0; i < count; i++) {
            Vec3 at = from.m_165921_(to, mc.f_91073_.f_46441_.m_188500_()).m_82549_(spread(mc, spread));
            // The upward speed grows with points: four points give 0.02 + 0.06 = 0.08.
            mc.f_91073_.m_7106_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_, at.f_82481_,
                    (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.01, 0.02 + 0.015 * points,
                    (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 0.01);
            // Gold dust comes with every other flame, so 7 flames give 4 sparkles, with a wider
            // spread.
            if (i % 2 == 0) {
                Vec3 sparkle = from.m_165921_(to, mc.f_91073_.f_46441_.m_188500_())
                        .m_82549_(spread(mc, spread * 1.6));
                mc.f_91073_.m_7106_(Heavy.GOLD_DUST, sparkle.f_82479_, sparkle.f_82480_, sparkle.f_82481_,
                        0.0, 0.03, 0.0);
            }
        }
    }

    private static Vec3 spread(Minecraft mc, double by) {
        // Each axis is uniform in [-by, by).
        return new Vec3((mc.f_91073_.f_46441_.m_188500_() - 0.5) * 2 * by,
                (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 2 * by,
                (mc.f_91073_.f_46441_.m_188500_() - 0.5) * 2 * by);
    }

    /** The ground height up to eight blocks below the player, or the player's own height if none. */
    static double groundUnder(Player player) {
        // The ray starts 0.2 above the feet so the block being stood on is still hit. It reaches 8
        // blocks down against collision shapes only, ignoring fluids.
        Vec3 from = player.m_20182_().m_82520_(0, 0.2, 0);
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(from, from.m_82520_(0, -8.0, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_().f_82480_ : player.m_20186_();
    }

    /** While charging, the stance shapes the movement input. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (!isCharging(player) || player.m_20159_()) {
            return;
        }
        Input input = event.getInput();
        switch (stance(player)) {
            case SMASH ->
                // Scales movement back up while the staff is in use.
                {
                    input.f_108566_ *= 5F;
                    input.f_108567_ *= 5F;
                }
            case THRUST -> stand(input);
            case PILLAR -> {
                stand(input);
                perch(player);
            }
        }
    }

    private static void stand(Input input) {
        input.f_108566_ = 0.0F;
        input.f_108567_ = 0.0F;
        input.f_108572_ = false;
        input.f_108573_ = false;
        // The chained assignment clears four flags at once.
        input.f_108570_ = input.f_108571_ = input.f_108568_ = input.f_108569_ = false;
    }

    /** Holds the player at the perch height above the perch base. */
    private static void perch(Player player) {
        Look look = look(player.m_19879_());
        if (Double.isNaN(look.perchBase)) {
            look.perchBase = groundUnder(player);
        }
        // The perch height uses the local focus field, since the movement input being shaped is
        // the local player's own.
        float built = focus + chargeFocus(player);
        double target = look.perchBase + Heavy.perchHeight(built);
        // Ease toward the target, rising a little faster than falling.
        double dy = Math.max(-0.25, Math.min(0.35, (target - player.m_20186_()) * 0.45));
        // Horizontal motion is zeroed so the perch stays in place.
        player.m_20334_(0.0, dy, 0.0);
        player.f_19789_ = 0.0F;
    }

    /** Adds the focus line under the staff's name. */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The non-empty check keeps the insert at index 1 valid. That index puts the focus line
        // right under the name.
        if (stack.m_41720_() instanceof RuyiJinguBangItem && !event.getToolTip().isEmpty()) {
            event.getToolTip().add(1, Component.m_237115_("tooltip.wukong.ruyi.focus")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }
}

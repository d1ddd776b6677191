package com.elneren.wukong.weapon.stone;

import com.elneren.wukong.armor.Element;
import com.elneren.wukong.client.weapon.stone.SpearClientExtensions;
import com.elneren.wukong.client.weapon.stone.StoneClient;
import com.elneren.wukong.weapon.Focus;
import com.elneren.wukong.weapon.Heavy;
import com.elneren.wukong.weapon.StaffCombat;
import com.elneren.wukong.weapon.StaffEffect;
import com.elneren.wukong.weapon.StaffState;
import com.elneren.wukong.weapon.StaffStats;
import com.elneren.wukong.weapon.StaffWeaponItem;
import com.elneren.wukong.weapon.Stance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

/**
 * The Stone weapon carrier: a {@link StaffWeaponItem} that may be a spear, shows resistance and
 * mana lines in its tooltip, and reduces matching damage taken by the player holding a resistant
 * staff ({@link #onHurt}). {@link #onPlayerTick} drops the combo whenever the main hand switches
 * between spear and non-spear.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public class StoneWeaponItem extends StaffWeaponItem {
    /**
     * The spear flag is fixed at construction. The player-tick handler reads it through spear().
     */
    public StoneWeaponItem(String id, StaffEffect effect, Item.Properties properties, boolean spear) {
        super(id, effect, properties);
        this.spear = spear;
    }

    private final boolean spear;
    /**
     * This key is stored in the player's persistent data and holds the spear state from the last
     * tick.
     */
    private static final String SPEAR_HELD = "wukong.w5.spearHeld";

    /** True for the spear carrier. */
    public boolean spear() {
        return spear;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The super tooltip is collected into a separate list so its first line can be replaced
        // and the number lines inserted before anything reaches the caller's list.
        List<Component> additions = new ArrayList<>();
        super.m_7373_(stack, level, additions, flag);
        StaffStats s = stats();
        // Spear: the first line becomes the rarity label plus the spear kind tag.
        if (spear && !additions.isEmpty()) {
            additions.set(0, s.rarity().label()
                    .m_7220_(Component.m_237113_("  "))
                    .m_7220_(Component.m_237115_("tooltip.wukong.spear.kind").m_130940_(ChatFormatting.DARK_GRAY)));
        }
        // Resistance lines: the reduction % is computed from the stored value through
        // Element.reduction, the same curve onHurt applies.
        List<Component> numbers = new ArrayList<>();
        for (Map.Entry<String, Float> r : s.resistances().entrySet()) {
            // Zero or negative resistances get no line. onHurt skips them the same way.
            if (r.getValue() <= 0.0f) continue;
            // Both figures are rounded. For example, a stored 12.6 with a reduction of 0.255 shows
            // 13 and 26.
            numbers.add(Component.m_237110_(
                    "tooltip.wukong.w5.resistance." + r.getKey().toLowerCase(Locale.ROOT),
                    Math.round(r.getValue()), Math.round(Element.reduction(r.getValue()) * 100.0)
            ).m_130940_(ChatFormatting.GRAY));
        }
        // Mana pool line: float, displayed whole.
        if (s.mana() > 0.0f) {
            numbers.add(Component.m_237110_("tooltip.wukong.w5.mana", Math.round(s.mana()))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        // Dark Iron: current bonus attack and defense of the local player.
        if (effect() instanceof DarkIronEffect) {
            // This is null where there is no local player, and then the Dark Iron line is left
            // out.
            Player player = localPlayer();
            if (player != null) {
                int def = DarkIronEffect.defense(player, this);
                numbers.add(Component.m_237110_("tooltip.wukong.dark_iron_staff.now",
                        DarkIronEffect.bonusAttack(def), def).m_130940_(ChatFormatting.GREEN));
            }
        }
        // The number lines go after the first two lines, or at the end if there are fewer. With
        // one line they go at index 1.
        additions.addAll(Math.min(2, additions.size()), numbers);
        tooltip.addAll(additions);
    }

    /**
     * The local client player, or null where there is none. Client access is isolated in
     * {@link StoneClient}.
     */
    @Nullable
    private static Player localPlayer() {
        // Any failure while reaching the client player gives null, so the tooltip still builds.
        try {
            return DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                    () -> () -> StoneClient.localPlayer());
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SpearClientExtensions.of(this));
    }

    /**
     * For effects with a {@link SeeThrough.Hook}: if releasing the charge leaves a Heavy pending,
     * a {@link SeeThrough} window is opened with the stance and points captured before release.
     */
    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        // This runs only server-side and only for hook effects. It also requires that no Heavy was
        // pending before release, so a window opens only for a Heavy that this release creates.
        if (!level.f_46443_ && user instanceof ServerPlayer sp
                && effect() instanceof SeeThrough.Hook && !StaffState.of(sp).heavyPending()) {
            // Capture the charge stance and points before super releases the charge.
            int charge = chargeTicks(stack, timeLeft);
            Stance stance = StaffState.of(sp).stance();
            int tier = Focus.fourthLit(sp) ? 4 : Heavy.pointsFor(stance, Focus.get(sp), charge);
            super.m_5551_(stack, level, user, timeLeft);
            if (StaffState.of(sp).heavyPending()) {
                SeeThrough.open(sp, stance, tier);
            }
            // The return keeps super from running a second time.
            return;
        }
        super.m_5551_(stack, level, user, timeLeft);
    }

    // --- Event plumbing -------------------------------------------------------------

    /**
     * Forgets the combo when the main hand switches between a spear and anything else; the last
     * state is kept in the player's persistent data.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // This runs once per tick, at END, and only for server players.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        boolean holdsSpear = sp.m_21205_().m_41720_() instanceof StoneWeaponItem si && si.spear();
        CompoundTag pd = sp.getPersistentData();
        // The combo is forgotten only when the stored state changes, once per switch rather than
        // every tick.
        if (pd.m_128471_(SPEAR_HELD) != holdsSpear) {
            pd.m_128379_(SPEAR_HELD, holdsSpear);
            StaffState.of(sp).forgetCombo();
        }
    }

    /**
     * A player holding a staff with resistances takes reduced damage from sources matching the
     * resisted elements.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Damage is changed only server-side.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // This covers any staff that StaffCombat.held returns, not only Stone weapons.
        StaffWeaponItem held = StaffCombat.held(player);
        if (held == null) return;
        float amount = event.getAmount();
        for (Map.Entry<String, Float> r : held.stats().resistances().entrySet()) {
            Element element = StoneWeaponItem.element(r.getKey());
            if (element != null && r.getValue() > 0.0f && element.matches(event.getSource(), player)) {
                // Matching resistances multiply. Reductions of 0.2 and 0.5 leave 0.8 × 0.5 = 0.4
                // of the damage.
                amount *= (float) (1.0 - Element.reduction(r.getValue()));
            }
        }
        // The amount is written back only when some resistance matched.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /** Resistance key → {@link Element}, or null if no element has that key. */
    @Nullable
    static Element element(String tag) {
        // The match on the key is exact and case-sensitive. Unknown keys give null, and onHurt
        // ignores them.
        for (Element e : Element.values()) if (e.key.equals(tag)) return e;
        return null;
    }
}

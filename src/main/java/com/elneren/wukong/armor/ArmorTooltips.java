package com.elneren.wukong.armor;

import com.elneren.wukong.client.armor.ArmorClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The hover text of an armour piece: rarity and slot, defence with its
 * applied armour values, every effect, the set block when the piece belongs
 * to one, and the unbreakable line — and while shift is held, the details
 * behind the effects.
 */
public final class ArmorTooltips {

    public static final int WRAP = 230;

    /** Appends the lines of {@code piece} to {@code tooltip}, wrapped on the
     *  client. */
    public static void append(ArmorPiece piece, @Nullable LivingEntity viewer, List<Component> tooltip) {
        // Off the client this yields null, and details then count as shown.
        var details = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> ArmorClient::showDetails);
        for (Component line : lines(piece, viewer, details == null || details)) {
            // Lines are wrapped to WRAP only on the client; elsewhere the null result adds each
            // line unwrapped.
            List<Component> wrapped = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> ArmorClient.wrap(line, WRAP));
            if (wrapped == null) {
                tooltip.add(line);
            } else {
                tooltip.addAll(wrapped);
            }
        }
    }

    /**
     * The tooltip lines of {@code piece} as seen by {@code viewer}: wearing a
     * piece of a set lights that set's bonuses up and lists which other set
     * pieces the viewer currently has. With a null viewer everything reads as
     * inactive.
     *
     * <p>The set block is shown in full — every bonus and the member list. The
     * effect details (the explanation under each line) are the optional part:
     * without {@code details} they stay hidden, with a hint that shift shows
     * them.
     */
    public static List<Component> lines(ArmorPiece piece, @Nullable LivingEntity viewer) {
        return lines(piece, viewer, true);
    }

    public static List<Component> lines(ArmorPiece piece, @Nullable LivingEntity viewer, boolean details) {
        List<Component> out = new ArrayList<>();

        out.add(Component.m_237119_()
                .m_7220_(piece.rarity.gameName().m_6881_().m_130938_(style -> style.m_131148_(piece.rarity.textColor())))
                .m_130946_(" ")
                .m_7220_(piece.slot.gameName().m_6881_().m_130940_(ChatFormatting.GRAY)));
        out.add(piece.slot.wornAs().m_6881_().m_130940_(ChatFormatting.GRAY));

        int armor = piece.armor();
        float toughness = piece.toughness();
        MutableComponent defense = Component.m_237110_("armor.wukong.tooltip.defense", piece.gameDefense)
                .m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237113_("   "))
                .m_7220_(Component.m_237110_("armor.wukong.tooltip.armor", armor)
                        .m_130940_(ChatFormatting.BLUE));
        // Zero toughness leaves the toughness part out entirely.
        if (toughness > 0) {
            defense.m_7220_(Component.m_237113_("  "))
                    .m_7220_(Component.m_237110_("armor.wukong.tooltip.toughness", number(toughness))
                            .m_130940_(ChatFormatting.BLUE));
        }
        out.add(defense);

        boolean anyDetail = false;
        for (ArmorEffect effect : piece.effects) {
            // The piece's own effects are always passed as active, so they show gold unless
            // pending.
            anyDetail |= effectLines(out, effect, "◆ ", true, true, details);
        }

        ArmorSet set = piece.set();
        if (set != null) {
            // With no viewer the count is 0, so every bonus and member reads as inactive.
            int count = viewer == null ? 0 : ArmorWear.count(viewer, set);
            // The total includes own-place extras, for example "(2/5)" for 4 pieces and one extra.
            out.add(Component.m_237119_()
                    .m_7220_(set.name().m_6881_().m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_(" (" + count + "/" + set.size() + ")").m_130940_(ChatFormatting.GOLD))
                    .m_7220_(Component.m_237113_(" - ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(set.bonusName().m_6881_().m_130940_(ChatFormatting.YELLOW)));
            for (Map.Entry<Integer, ArmorEffect> bonus : set.bonuses().entrySet()) {
                // Each bonus lights up once the count reaches its key, in ascending key order.
                anyDetail |= effectLines(out, bonus.getValue(), " " + bonus.getKey() + ": ",
                        count >= bonus.getKey(), false, details);
            }
            for (ArmorPiece member : set.pieces()) {
                // A worn stand-in shows in place of the piece it replaces,
                // not as a missing piece.
                ArmorSet.Extra standIn = standInWorn(set, member.slot, viewer);
                if (standIn != null) {
                    out.add(Component.m_237113_("  ■ ").m_7220_(Component.m_237115_(standIn.langKey()))
                            .m_130940_(ChatFormatting.WHITE));
                    continue;
                }
                // The exact piece must sit in its own slot; another piece of the set there does
                // not tick it.
                boolean on = viewer != null && ArmorWear.wears(viewer, member);
                out.add(Component.m_237113_(on ? "  ■ " : "  □ ").m_7220_(member.name())
                        .m_130940_(on ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
            }
            for (ArmorSet.Extra extra : set.extras()) {
                if (extra.standIn()) {
                    continue; // listed in place of its piece above
                }
                boolean on = viewer != null && extra.worn().test(viewer);
                out.add(Component.m_237113_(on ? "  ■ " : "  □ ").m_7220_(Component.m_237115_(extra.langKey()))
                        .m_130940_(on ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
            }
        }

        out.add(Component.m_237115_("armor.wukong.tooltip.unbreakable").m_130940_(ChatFormatting.GRAY));
        // The hint appears only if some detail was hidden. Pending effects never count toward it.
        if (anyDetail && !details) {
            out.add(Component.m_237115_("armor.wukong.tooltip.shift")
                    .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        }
        return out;
    }

    /** The stand-in of {@code set} worn in {@code slot}, or {@code null} if
     *  the viewer has none there (or there is no viewer). */
    @Nullable
    private static ArmorSet.Extra standInWorn(ArmorSet set, GameSlot slot, @Nullable LivingEntity viewer) {
        if (viewer == null) {
            return null;
        }
        for (ArmorSet.Extra extra : set.extras()) {
            if (extra.standIn() && extra.replaces() == slot && extra.worn().test(viewer)) {
                return extra;
            }
        }
        return null;
    }

    /**
     * One effect as the hover text lists it: grey while its mechanic is
     * pending, dark grey while inactive, gold for the piece's own effects,
     * green for an earned set bonus. A pending effect gets its pending note
     * instead of the detail; otherwise the detail is shown only with
     * {@code details}.
     *
     * @return whether the effect has a detail
     */
    private static boolean effectLines(List<Component> out, ArmorEffect effect, String prefix, boolean active,
                                       boolean own, boolean details) {
        String pending = effect.pendingSystem();
        // Pending outranks every other state, so a pending effect is grey even when earned.
        ChatFormatting color = pending != null ? ChatFormatting.GRAY
                : !active ? ChatFormatting.DARK_GRAY // threshold line, not yet earned
                : own ? ChatFormatting.GOLD // the listed piece itself
                : ChatFormatting.GREEN; // earned set bonus
        out.add(Component.m_237113_(prefix).m_7220_(effect.text()).m_130940_(color));
        if (pending != null) {
            out.add(Component.m_237113_("    ")
                    .m_7220_(Component.m_237110_("armor.wukong.pending",
                            Component.m_237115_("armor.wukong.pending." + pending)))
                    .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
            // A pending effect reports no detail, so on its own it never triggers the shift hint.
            return false;
        }
        if (details) {
            out.add(Component.m_237113_("    ").m_7220_(effect.detail()).m_130940_(ChatFormatting.GRAY));
        }
        return true;
    }

    private static String number(float value) {
        // 1.0 prints as "1" and 1.5 as "1.5".
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    private ArmorTooltips() {
    }
}

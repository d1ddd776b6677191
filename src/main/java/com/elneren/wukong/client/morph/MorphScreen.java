package com.elneren.wukong.client.morph;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.network.WukongNetwork;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The 72 Transformations menu.
 *
 * <p>A searchable, scrollable grid of every creature the player can change into, each drawn from a
 * client entity of its kind. Clicking one asks the server for that form; the back button asks to
 * turn back.
 */
public class MorphScreen extends Screen {

    private static final Logger LOG = LogUtils.getLogger();

    /** One creature on our menu: its form, its name, and the client entity it's drawn with. */
    private record Entry(EntityType<?> type, Component name, String search, LivingEntity picture) {}

    /**
     * The roster, built once per level and kept across opens, because building the client
     * entities is the expensive part. Rebuilt only when the level changes.
     */
    private static List<Entry> creatures = List.of();

    /** The level the roster was last gathered from. */
    private static Level madeFor;

    /** Forms whose picture we've already failed on — don't retry one that can't be drawn, every frame. */
    private static final Set<EntityType<?>> NO_PICTURE = new HashSet<>();

    private static final int CELL = 58;        // one creature per cell

    private static final int GAP = 4;

    private static final int TOP = 48;         // the grid's top edge — under the title, the search box, and a gap

    private static final int BOTTOM = 36;      // the grid's bottom edge — over the hint line

    private static final int FRAME = 0xC0101018;

    private static final int FRAME_HOVER = 0xE0403010;

    private static final int FRAME_CURRENT = 0xE0705010;

    private static final int GOLD = 0xFFD860;

    private EditBox searchBox;
    private List<Entry> shown = List.of();
    private double scroll;

    public MorphScreen() {
        super(Component.m_237115_("gui.wukong.morph.title"));
    }

    @Override
    protected void m_7856_() {
        // Take the built roster, or build it once per level.
        Minecraft mc = Minecraft.m_91087_();
        // Compared by identity: a new level object rebuilds the roster. With no level, the roster
        // from before, possibly empty, is kept.
        if (mc.f_91073_ != null && madeFor != mc.f_91073_) {
            creatures = gather(mc.f_91073_);
            madeFor = mc.f_91073_;
        }
        searchBox = new EditBox(f_96547_, f_96543_ / 2 - 100, 24, 200, 18, Component.m_237115_("gui.wukong.morph.search"));
        searchBox.m_257771_(Component.m_237115_("gui.wukong.morph.search"));
        searchBox.m_94151_(text -> filter());
        m_142416_(searchBox);
        m_264313_(searchBox);   // open typing — this is a menu you search

        // The back button turns back to the player's own form; only active while morphed.
        boolean turned = mc.f_91074_ != null && Morph.formOf(mc.f_91074_) != null;
        // The empty form key is the turn-back request.
        Button back = Button.m_253074_(Component.m_237115_("gui.wukong.morph.back"), button -> choose(""))
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20)
                .m_253136_();
        // Worked out once when the screen is set up, not refreshed while it stays open.
        back.f_93623_ = turned;
        m_142416_(back);
        filter();
    }

    /** Every entity that can become a creature, with a piece of it that can be drawn. */
    private static List<Entry> gather(Level level) {
        List<Entry> all = new ArrayList<>();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (!Morph.canBecome(type)) {
                continue;
            }
            LivingEntity picture = MorphClient.picture(type, level);
            if (picture == null) {
                continue;   // nothing to draw it with — leave it out
            }
            Component name = type.m_20676_();
            String key = String.valueOf(EntityType.m_20613_(type));   // "minecraft:blaze" — findable by id too
            // Stored lowercased, and the query is lowercased too, so matching ignores case.
            all.add(new Entry(type, name, (name.getString() + " " + key).toLowerCase(Locale.ROOT), picture));
        }
        // Alphabetical by name.
        all.sort(Comparator.comparing(e -> e.name().getString()));
        return all;
    }

    private void filter() {
        String query = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        shown = creatures.stream()
                .filter(entry -> query.isEmpty() || entry.search().contains(query))
                .toList();
        // Setup also runs this, so the scroll goes back to the top then as well.
        scroll = 0;   // a fresh search reads from the top
    }

    private int columns() {
        // Never fewer than 1 column, so the divisions here and in the click handling can't divide
        // by zero. For example, a width of 427 gives 407 / 62 = 6 columns.
        return Math.max(1, (f_96543_ - 20) / (CELL + GAP));
    }

    private int left() {
        // The +GAP drops the trailing gap after the last column. For example, 6 columns on 427
        // give (427 - 372 + 4) / 2 = 29.
        return (f_96543_ - columns() * (CELL + GAP) + GAP) / 2;   // the grid, centred
    }

    private int maxScroll() {
        int rows = (shown.size() + columns() - 1) / columns();
        // Rows are rounded up. For example, 13 entries in 6 columns make 3 rows, or 186 px; on a
        // 240-high screen 156 px are visible, so the limit is 30. It is 0 when everything fits.
        return Math.max(0, rows * (CELL + GAP) - (f_96544_ - TOP - BOTTOM));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, GOLD);

        Minecraft mc = Minecraft.m_91087_();
        EntityType<?> now = mc.f_91074_ == null ? null : Morph.formOf(mc.f_91074_);
        int columns = columns();
        int left = left();

        graphics.m_280588_(0, TOP, f_96543_, f_96544_ - BOTTOM);   // the grid scrolls behind its header and hint
        for (int i = 0; i < shown.size(); i++) {
            int x = left + (i % columns) * (CELL + GAP);
            int y = TOP + (i / columns) * (CELL + GAP) - (int) scroll;
            // Skips cells wholly outside the band. Partly visible ones are drawn and cut by the
            // clip above.
            if (y + CELL < TOP || y > f_96544_ - BOTTOM) {
                continue;
            }
            Entry entry = shown.get(i);
            // A cell partly hidden under the header or hint doesn't light up while the pointer is
            // over the hidden part.
            boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL
                    && mouseY >= TOP && mouseY < f_96544_ - BOTTOM;
            graphics.m_280509_(x, y, x + CELL, y + CELL,
                    entry.type() == now ? FRAME_CURRENT : hover ? FRAME_HOVER : FRAME);
            picture(graphics, entry, x, y, hover ? mouseX : x + CELL / 2 - 25, hover ? mouseY : y + 10);

            // Trim names too wide for the cell.
            String label = f_96547_.m_92834_(entry.name().getString(), CELL - 4);
            graphics.m_280137_(f_96547_, label, x + CELL / 2, y + CELL - 10, hover ? GOLD : 0xFFFFFF);
        }
        graphics.m_280618_();

        if (shown.isEmpty()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.wukong.morph.none"),
                    f_96543_ / 2, TOP + 20, 0xA0A0A0);
        }

        // Widgets are drawn after the grid so they sit on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);   // the search box, and the back button
        graphics.m_280653_(f_96547_, Component.m_237110_("gui.wukong.morph.hint",
                Component.m_237117_(Morph.POWER_KEYS[0]),
                Component.m_237117_(Morph.POWER_KEYS[1]),
                Component.m_237117_(Morph.POWER_KEYS[2]),
                Component.m_237117_(Morph.POWER_KEYS[3]),
                Component.m_237117_("key.wukong.mob_power_page")), f_96543_ / 2, f_96544_ - BOTTOM + 1, 0xC0C0C0);
    }

    /** Draw one form's picture, fitted to the frame and looking at the cursor. */
    private void picture(GuiGraphics graphics, Entry entry, int x, int y, int mouseX, int mouseY) {
        // The set is static: a form that failed once stays without a picture for every later open.
        // Its frame and name are still drawn.
        if (NO_PICTURE.contains(entry.type())) {
            return;
        }
        LivingEntity creature = entry.picture();
        float size = Math.max(creature.m_20206_(), creature.m_20205_() * 0.9f);   // wide creatures count too
        // For example, a creature 2 tall gets 40 / 2 * 0.85 = 17; one 0.5 tall would get 68 and is
        // held at 40. Huge creatures are held at 2.
        int scale = (int) Mth.m_14036_(40f / size * 0.85f, 2f, 40f);   // scaled to fit the cell
        int footX = x + CELL / 2;
        int footY = y + CELL - 14;   // feet just above the name
        graphics.m_280588_(x, y, x + CELL, y + CELL - 11);   // clip tall creatures to the cell, above the name
        try {
            InventoryScreen.m_274545_(graphics, footX, footY, scale,
                    footX - mouseX, footY - creature.m_20206_() * scale * 0.6f - mouseY, creature);
        } catch (RuntimeException e) {
            // One creature that can't be drawn mustn't break the whole menu: log it once and skip
            // its picture from now on.
            LOG.warn("Wukong: can't draw {} in the 72 Transformations menu",
                    EntityType.m_20613_(entry.type()), e);
            NO_PICTURE.add(entry.type());
        }
        // Outside the try, so the clip pushed above is popped even when drawing throws.
        graphics.m_280618_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only clicks inside the visible grid band count, so cells scrolled under the header or
        // the hint can't be picked.
        if (button == 0 && mouseY >= TOP && mouseY < f_96544_ - BOTTOM) {
            int columns = columns();
            // Math.floor rather than an int cast, so a click left of the grid gives a negative
            // column and is rejected. With CELL + GAP = 62, an offset of -10 floors to -1, while a
            // cast would truncate it to 0 and pick the first column.
            int rel = (int) Math.floor((mouseX - left()) / (CELL + GAP));
            int index = (int) Math.floor((mouseY - TOP + scroll) / (CELL + GAP)) * columns + rel;
            // Clicks in the gaps between cells pick nothing.
            double inCellX = mouseX - left() - rel * (CELL + GAP);
            // index / columns gives the row back. For example, 120 px into the grid is row 1
            // (starting at 62), so inCellY is 58, which is in the gap because cells are only 58
            // tall.
            double inCellY = mouseY - TOP + scroll - (index / columns) * (CELL + GAP);
            // The size check turns away clicks past the last entry in a partly filled final row.
            // The index can't be negative: mouseY >= TOP, scroll >= 0 and rel >= 0.
            if (rel >= 0 && rel < columns && inCellX < CELL && inCellY < CELL
                    && index < shown.size()) {
                choose(String.valueOf(EntityType.m_20613_(shown.get(index).type())));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);   // search box focus, back button
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One notch moves 0.6 * 62 = 37.2 px, clamped so the grid never scrolls past its ends.
        scroll = Mth.m_14008_(scroll - delta * (CELL + GAP) * 0.6, 0, maxScroll());
        return true;
    }

    private void choose(String formKey) {
        WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.MorphChoose(formKey));
        m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

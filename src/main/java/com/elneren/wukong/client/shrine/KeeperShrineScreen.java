/*
 * Shows a shrine's boss roster for one of six chapters and lets the player pick an entry and send
 * a summon request for it. The static open method schedules a new instance on the client. The
 * build method adds the shared shrine tabs, the summon button and the spells button, then picks an
 * entry. The draw method clamps the scroll offset every frame and renders the tabs, the rows and a
 * turning preview of the selected boss. Preview entities and their measured render extents are
 * cached per entity type in two maps that are emptied when the screen is dropped, while the static
 * lastChapter survives between openings.
 */
package com.elneren.wukong.client.shrine;

import com.elneren.wukong.client.gourd.ShrineTabs;
import com.elneren.wukong.client.spell.SetSpellsScreen;
import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.network.WukongNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

/**
 * The shrine's boss screen: a chapter strip across the top, the chapter's boss list below it
 * with defeated bosses marked, and a turning preview of the selected boss with a button that
 * asks the server to summon it at the shrine.
 */
public class KeeperShrineScreen extends Screen {
    /**
     * GOLD, PALE and GREY have no top byte and serve as text colours; DARK is the only one with a
     * nonzero top byte and fills the whole screen behind everything else.
     */
    private static final int GOLD = 0xFFD860;
    private static final int PALE = 0xE8DCC0;
    private static final int GREY = 0x8A8478;
    private static final int DARK = 0xB0080808;
    /**
     * Pixel height of one roster row; click hit-testing, visibleRows and the scroll bar all divide
     * by it, so changing it moves all three together.
     */
    private static final int ROW = 13;
    /** The chapter tab the player last looked at — persists across openings, UI only. */
    private static int lastChapter = 1;

    private final BlockPos shrine;
    /**
     * Entity type ids in ResourceLocation string form; isDefeated matches registry keys against
     * them with contains.
     */
    private final List<String> defeated;
    /** The preview area's entities, built once per type. */
    private final Map<EntityType<?>, LivingEntity> previews = new HashMap<>();
    /**
     * Measured render extents per entity type, filled lazily the first time drawPreview meets a
     * type.
     */
    private final Map<EntityType<?>, Bounds> sizes = new HashMap<>();

    /**
     * Starts from lastChapter so a reopened screen lands on the tab last viewed; tabs and arrow
     * keys keep it within 1 to 6.
     */
    private int chapter = lastChapter;
    @Nullable
    private BossRoster.Entry selected;
    /**
     * Index of the first visible row. The mouse wheel may push it out of range, and the next
     * render clamps it back.
     */
    private int scroll;

    /**
     * Its active flag is true exactly when an entry is selected, kept in step by pickChapter, row
     * clicks and arrow keys.
     */
    private Button call;

    private KeeperShrineScreen(BlockPos shrine, List<String> defeated) {
        super(Component.m_237115_("gui.wukong.shrine.title"));
        this.shrine = shrine;
        this.defeated = defeated;
    }

    /**
     * Opens the shrine screen on the client thread, if a player is present.
     */
    public static void open(BlockPos shrine, List<String> defeated) {
        // The player check runs inside the scheduled task, so it reflects the state when the task
        // executes rather than when open was called.
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            if (minecraft.f_91074_ != null) {
                minecraft.m_91152_(new KeeperShrineScreen(shrine, defeated));
            }
        });
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        ShrineTabs.install(
            this.shrine, this.defeated, "bosses", this::m_142416_, this.f_96543_);
        // The button must exist before pickChapter runs below, because pickChapter writes its
        // active flag. Its x is previewCenter minus 50, so the 100 px button sits centred under
        // the preview.
        this.call = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.wukong.shrine.call"), button -> callSelected())
            .m_252987_(previewCenter() - 50, this.f_96544_ - 46, 100, 20)
            .m_253136_());
        this.m_142416_(SetSpellsScreen.shrineButton(this));
        // A fresh screen has no selection and picks one; a rebuilt screen keeps its fields, so the
        // else branch only re-enables the button.
        if (selected == null) {
            pickChapter(chapter);
        } else {
            this.call.f_93623_ = true; // rebuild after a resize must not lose the selection
        }
    }

    /** Selects a chapter's first undefeated entry, or its first entry if all are defeated. */
    private void pickChapter(int newChapter) {
        chapter = newChapter;
        lastChapter = newChapter;
        scroll = 0;
        // Example: entries [A defeated, B, C] select B; if all are defeated A stays selected; an
        // empty chapter leaves null.
        java.util.List<BossRoster.Entry> list = BossRoster.chapter(chapter);
        selected = list.isEmpty() ? null : list.get(0);
        for (BossRoster.Entry entry : list) {
            if (!isDefeated(entry)) {
                selected = entry;
                break;
            }
        }
        // The button goes inactive only for an empty chapter.
        this.call.f_93623_ = selected != null;
    }

    private void callSelected() {
        if (selected != null) {
            // An unregistered type has no key, and then no packet is sent; the screen still closes
            // below in either case.
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(selected.type().get());
            if (id != null) {
                WukongNetwork.CHANNEL.sendToServer(new WukongNetwork.ShrineSummon(shrine, id.toString()));
            }
        }
        m_7379_();
    }

    private boolean isDefeated(BossRoster.Entry entry) {
        // A null key counts as not defeated.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entry.type().get());
        return id != null && defeated.contains(id.toString());
    }

    // --- Layout ---------------------------------------------------------------------------

    /** The chapter tabs' y, below the shared shrine tab strip. */
    private int tabsTop() {
        return 50;
    }

    /**
     * The strip is six 26 px tabs with five 4 px gaps, 176 px in all. At width 400 chapter 1
     * starts at 200 - 88 = 112 and each later tab is 30 px further right.
     */
    private int tabX(int chapterNumber) {
        int tabWidth = 26;
        int all = 6 * tabWidth + 20;
        return f_96543_ / 2 - all / 2 + (chapterNumber - 1) * (tabWidth + 4);
    }

    private int listLeft() {
        // Starts 200 px left of centre but never closer than 12 px to the window edge; ends 8 px
        // left of centre.
        return Math.max(12, f_96543_ / 2 - 200);
    }

    private int listRight() {
        return f_96543_ / 2 - 8;
    }

    private int listTop() {
        return tabsTop() + 42;
    }

    private int listBottom() {
        return this.f_96544_ - 30;
    }

    private int visibleRows() {
        // Example: height 240 gives listBottom 210 and listTop 92, so (210 - 92) / 13 = 9 rows;
        // never fewer than 1.
        return Math.max(1, (listBottom() - listTop()) / ROW);
    }

    /** The preview room's centre x — squeezes in on narrow windows, not just off-centre. */
    private int previewCenter() {
        // At width 400 half is min(100, 90) = 90 and the centre is 294; at width 600 half caps at
        // 100 and the centre is 404.
        int half = Math.min(100, (this.f_96543_ / 2 - 20) / 2);
        return this.f_96543_ / 2 + half + 4; // 4px of space between list and room
    }

    // --- Rendering ------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float deltaTicks) {
        this.m_280273_(graphics);
        graphics.m_280509_(0, 0, f_96543_, this.f_96544_, DARK);
        int center = f_96543_ / 2;
        graphics.m_280653_(f_96547_, f_96539_.m_6881_().m_130940_(ChatFormatting.BOLD), center, 12, GOLD);

        // Chapter tabs; the current chapter is highlighted.
        for (int chapterNumber = 1; chapterNumber <= 6; chapterNumber++) {
            int tabX = tabX(chapterNumber);
            // This rectangle must match the click test in the mouse handler below.
            boolean hover = mouseX >= tabX && mouseX < tabX + 26 && mouseY >= tabsTop() && mouseY < tabsTop() + 16;
            graphics.m_280509_(tabX, tabsTop(), tabX + 26, tabsTop() + 16,
                chapterNumber == chapter ? 0xFFD8B04A : (hover ? 0xFF9C8450 : 0xFF5A4E36));
            graphics.m_280509_(tabX + 1, tabsTop() + 1, tabX + 25, tabsTop() + 15,
                chapterNumber == chapter ? 0xFF3A2C12 : 0xFF1A1610);
            graphics.m_280137_(f_96547_, String.valueOf(chapterNumber), tabX + 13, tabsTop() + 4,
                chapterNumber == chapter ? GOLD : PALE);
        }
        graphics.m_280653_(f_96547_,
            Component.m_237115_("gui.wukong.shrine.chapter." + chapter), f_96543_ / 2, tabsTop() + 22, PALE);

        // The roster, or a notice for a chapter with nothing in it.
        java.util.List<BossRoster.Entry> list = BossRoster.chapter(chapter);
        if (list.isEmpty()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.wukong.shrine.empty"),
                f_96543_ / 2, listTop() + 30, GREY);
        }
        int rows = visibleRows();
        // Example: 20 entries with 9 rows keep scroll within 0 to 11.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, list.size() - rows));
        // Drawing min(rows, size - scroll) rows handles lists shorter than the view.
        for (int i = 0; i < Math.min(rows, list.size() - scroll); i++) {
            BossRoster.Entry entry = list.get(scroll + i);
            int y = listTop() + i * ROW;
            boolean hover = mouseX >= listLeft() && mouseX < listRight() && mouseY >= y && mouseY < y + ROW;
            if (entry == selected) {
                graphics.m_280509_(listLeft(), y, listRight(), y + ROW, 0x803A2C12);
                graphics.m_280509_(listLeft(), y, listLeft() + 2, y + ROW, 0xFFD8B04A);
            } else if (hover) {
                graphics.m_280509_(listLeft(), y, listRight(), y + ROW, 0x40FFFFFF);
            }
            boolean beaten = isDefeated(entry);
            graphics.m_280488_(f_96547_, beaten ? "✔" : "·", listLeft() + 6, y + 3, beaten ? GOLD : GREY);
            // The name starts 18 px into the row, so the width allowed for it is the row width
            // minus 24.
            graphics.m_280488_(f_96547_,
                f_96547_.m_92834_(entry.type().get().m_20676_().getString(), listRight() - listLeft() - 24),
                listLeft() + 18, y + 3, entry == selected ? GOLD : (beaten ? PALE : 0xFFFFFF));
        }
        if (list.size() > rows) {
            int barTop = listTop();
            int barHeight = rows * ROW;
            // Example: 20 entries, 9 rows: bar 117 px, knob max(10, 117 * 9 / 20) = 52; at scroll
            // 11 the knob top is 65 px down, flush with the bar's end.
            int knob = Math.max(10, barHeight * rows / list.size());
            int knobTop = barTop + (barHeight - knob) * scroll / Math.max(1, list.size() - rows);
            graphics.m_280509_(listRight() - 2, barTop, listRight(), barTop + barHeight, 0x40FFFFFF);
            graphics.m_280509_(listRight() - 2, knobTop, listRight(), knobTop + knob, 0xFFD8B04A);
        }

        // The selected boss: a turning preview, its name above and its defeated status below.
        if (selected != null) {
            drawPreview(graphics, selected, deltaTicks);
            int cx = previewCenter();
            graphics.m_280653_(f_96547_, selected.type().get().m_20676_().m_6881_()
                .m_130940_(ChatFormatting.BOLD), cx, listTop(), GOLD);
            boolean beaten = isDefeated(selected);
            graphics.m_280653_(f_96547_,
                Component.m_237115_(beaten ? "gui.wukong.shrine.defeated" : "gui.wukong.shrine.not_defeated"),
                cx, this.f_96544_ - 60, beaten ? GOLD : GREY);
        }

        graphics.m_280653_(f_96547_, Component.m_237115_("gui.wukong.shrine.hint"), f_96543_ / 2,
            this.f_96544_ - 16, GREY);
        // Widgets are drawn last so the buttons sit above the backdrop and text.
        super.m_88315_(graphics, mouseX, mouseY, deltaTicks);
    }

    /**
     * Measures a mob's true render envelope by capturing the geometry it actually submits:
     * minimum and maximum Y plus horizontal reach. This sees custom model extents that entity
     * AABBs miss.
     */
    private static final class Bounds implements MultiBufferSource, VertexConsumer {
        /**
         * The extremes act as sentinels: the first vertex sets both, and minY above maxY
         * afterwards means no vertex arrived.
         */
        private float minY = Float.MAX_VALUE;
        private float maxY = -Float.MAX_VALUE;
        /**
         * Largest x squared plus z squared seen, the squared horizontal distance from the model's
         * vertical axis.
         */
        private float reachSquared;

        /**
         * Renders the entity once at the origin into this object as its own buffer source. The
         * dispatcher flag is switched off for the measuring render and switched back on in
         * finally, even when rendering throws.
         */
        static Bounds of(LivingEntity creature) {
            Bounds bounds = new Bounds();
            EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
            try {
                dispatcher.m_114468_(false);
                dispatcher.m_114384_(creature, 0, 0, 0, 0F, 1F, new PoseStack(),
                    bounds, 0xF000F0);
            } catch (RuntimeException ignored) {
                // Resetting minY makes the fallback below take over.
                bounds.minY = Float.MAX_VALUE; // A partial model must not poison the preview.
            } finally {
                dispatcher.m_114468_(true);
            }
            // Fallback uses entity height and width; reachSquared = width² / 2, so a width of 2
            // gives a reach of about 1.41.
            if (bounds.minY > bounds.maxY || bounds.maxY - bounds.minY < 0.1F) {
                bounds.minY = 0F; // Nothing usable was measured: fall back to the bounding box.
                bounds.maxY = creature.m_20206_();
                bounds.reachSquared = creature.m_20205_() * creature.m_20205_() * 0.5F;
            }
            return bounds;
        }

        /**
         * Floors of 0.5 for height and 0.3 for reach keep the scale divisions in drawPreview away
         * from zero.
         */
        float height() {
            return Math.max(0.5F, maxY - minY);
        }

        float reach() {
            return Math.max(0.3F, (float) Math.sqrt(reachSquared));
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Every render type gets this same consumer, so all layers feed one envelope.
            return this;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Only this position call records data; the other attribute calls just return this for
            // chaining.
            minY = Math.min(minY, (float) y);
            maxY = Math.max(maxY, (float) y);
            reachSquared = Math.max(reachSquared, (float) (x * x + z * z));
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        /**
         * The void callbacks have nothing to do, since only extents are kept.
         */
        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
        }

        @Override
        public void m_141991_() {
        }
    }

    private void drawPreview(GuiGraphics graphics, BossRoster.Entry entry, float deltaTicks) {
        // A null preview means no level or a non-living type; nothing is drawn then.
        LivingEntity boss = preview(entry.type().get());
        if (boss == null) {
            return;
        }
        int rawLeft = f_96543_ / 2 + 8;
        int left = rawLeft;
        int right = f_96543_ - 12;
        int top = listTop() + 12;
        int bottom = this.f_96544_ - 64;
        // The preview area runs from 8 px right of centre to 12 px from the right edge, and is
        // skipped when under 30 px tall.
        if (bottom - top < 30) {
            return;
        }
        // Smooth looping orientation: one full turn every 720 ticks, so the wrap is seamless.
        long time = f_96541_.f_91073_ == null ? 0L : f_96541_.f_91073_.m_46467_();
        // Keep the entity's animation clock in a finite range.
        boss.f_19797_ = (int) (time % 1_000_000L);
        // Half a degree per tick: 720 ticks make 360 degrees, so at game time 360 the boss faces
        // 180 degrees further round.
        float spin = (time % 720L + deltaTicks) * 0.5F;
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf tilt = new Quaternionf().rotateX(0.17453292F); // 10 degrees toward the viewer.
        pose.mul(tilt);
        // Every yaw field gets the same angle so no part of the model lags behind another while it
        // turns.
        boss.f_20883_ = 180 + spin;
        boss.f_20884_ = boss.f_20883_;
        boss.m_146922_(180 + spin);
        boss.f_20885_ = boss.m_146908_();
        boss.f_20886_ = boss.m_146908_();
        boss.m_146926_(0F);
        // Each mob has its own envelope; the model's centre is not its visual centre. Measure
        // the real render then place its measured extent in the safe area.
        Bounds body = sizes.computeIfAbsent(entry.type().get(), ignored -> Bounds.of(boss));
        float height = body.height();
        float centerY = (body.minY + body.maxY) / 2.0F;
        // Example: height 240, width 400: area 104 to 176 and 208 to 388; 72 * 0.86 / 2 = 30.96
        // and 180 * 0.94 / 2 = 84.6, so a 2-tall, 1-reach body gets scale 30.96.
        float scale = Math.min(((bottom - top) * 0.86F) / height,
            ((right - left) * 0.94F) / (2.0F * body.reach()));
        // Shifts the baseline so the measured middle lands at the area's middle: with minY 0 and
        // maxY 2, 140 + 1 * 30.96 rounds to 171.
        int baseline = Math.round((top + bottom) / 2.0F + centerY * scale);
        graphics.m_280588_(left, top, right, bottom);
        // The scale is truncated to an int and held at no less than 2.
        InventoryScreen.m_280432_(graphics, previewCenter(),
            baseline,
            Math.max(2, (int) scale), pose, tilt, boss);
        graphics.m_280618_();
    }

    private @Nullable LivingEntity preview(EntityType<?> type) {
        // When the lambda returns null, computeIfAbsent stores nothing, so creation is retried on
        // the next frame.
        return previews.computeIfAbsent(type, ignored -> {
            if (f_96541_ == null || f_96541_.f_91073_ == null) {
                return null;
            }
            Entity entity = type.m_20615_(f_96541_.f_91073_);
            return entity instanceof LivingEntity living ? living : null;
        });
    }

    // --- Input ----------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Tabs are tested before the list; a hit switches chapter and consumes the click.
        for (int chapterNumber = 1; chapterNumber <= 6; chapterNumber++) {
            int tabX = tabX(chapterNumber);
            if (mouseX >= tabX && mouseX < tabX + 26 && mouseY >= tabsTop() && mouseY < tabsTop() + 16) {
                pickChapter(chapterNumber);
                return true;
            }
        }
        if (mouseX >= listLeft() && mouseX < listRight() && mouseY >= listTop()) {
            // Example: mouseY 120 gives row (120 - 92) / 13 = 2, selecting entry scroll + 2; the
            // row and size checks bound the bottom.
            int row = (int) ((mouseY - listTop()) / ROW);
            java.util.List<BossRoster.Entry> list = BossRoster.chapter(chapter);
            if (row < visibleRows() && scroll + row < list.size()) {
                selected = list.get(scroll + row);
                call.f_93623_ = true;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only the sign counts, one row per event; a positive delta moves back up. Range checking
        // is left to the next render.
        scroll -= (int) Math.signum(delta);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Left/right arrows walk the chapter tabs, up/down arrows walk the roster.
        if (keyCode == 263 && chapter > 1) { // LEFT
            pickChapter(chapter - 1);
            return true;
        }
        if (keyCode == 262 && chapter < 6) { // RIGHT
            pickChapter(chapter + 1);
            return true;
        }
        java.util.List<BossRoster.Entry> list = BossRoster.chapter(chapter);
        if ((keyCode == 264 || keyCode == 265) && !list.isEmpty()) { // DOWN / UP
            // indexOf gives -1 when the selection is not in this list, so DOWN lands on index 0
            // and UP is held at 0.
            int at = Mth.m_14045_(list.indexOf(selected) + (keyCode == 264 ? 1 : -1), 0, list.size() - 1);
            selected = list.get(at);
            call.f_93623_ = true;
            // Keeps the new entry visible: with 9 rows and index 12, scroll must lie between 4 and
            // 12, so a scroll of 0 becomes 4.
            scroll = Mth.m_14045_(scroll, at - visibleRows() + 1, at);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Only the per-screen caches are emptied; the static lastChapter keeps its value for the next
     * opening.
     */
    @Override
    public void m_7861_() {
        previews.clear(); // Preview entities and measurements are dropped with the screen.
        sizes.clear();
    }
}

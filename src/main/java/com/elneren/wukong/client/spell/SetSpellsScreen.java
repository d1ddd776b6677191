package com.elneren.wukong.client.spell;

import com.elneren.wukong.spell.CloudDecoyEntity;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellCategory;
import com.elneren.wukong.spell.SpellNetwork;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.SpellsRegistry;
import com.elneren.wukong.spell.form.GameForm;
import com.elneren.wukong.spell.form.azuredome.AzureDomeLook;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Screen for choosing which learned spell sits in each category.
 */
public class SetSpellsScreen extends Screen {
	private static final int WHITE = 0xF2EEE6;
	private static final int GREY = 0xA8A298;
	private static final int GOLD = 0xE8C478;

	/**
	 * Shared by every instance, so a new screen opens on the category last picked or passed to
	 * showing().
	 */
	private static int lastCategory;

	/** clips the red tides preview cycles through; each plays for the third value minus the second, in ticks. */
	private static final int[][] RED_TIDES_SHOW = {
		{2, 3, 22},
		{3, 4, 22},
		{4, 3, 33},
		{13, 0, 14},
		{14, 0, 6},
		{17, 0, 20},
		{8, 0, 30},
		{0, 0, 30},
	};

	@Nullable private final Screen parent;
	private int category = lastCategory;
	/** the spell the panel points at until the cursor hovers another. */
	@Nullable private GameSpells forcedHover;
	@Nullable private GameSpells hovered;
	private int age;

	/** preview entities for transformation spells, built on first show. */
	private final Map<GameSpells, LivingEntity> formLooks = new EnumMap<>(GameSpells.class);
	/** the showcase: which clip plays next, and the tick the current one ends. */
	private int showStep;
	private int showUntil;
	/** a copy of the player used in the spell scenes. */
	@Nullable private CloudDecoyEntity self;
	@Nullable private CloudDecoyEntity fallen;

	/** built lazily for the red tides preview; dropped with each new screen. */
	@Nullable private static RedTidesPreviewRenderer previewRenderer;
	@Nullable private static Method setRotation;
	private static boolean lookedForSetRotation;

	public SetSpellsScreen(@Nullable Screen parent) {
		super(Component.m_237115_("gui.wukong.spells.title"));
		this.parent = parent;
		// a fresh preview renderer is built for this screen
		previewRenderer = null;
	}

	/** a button for a shrine screen that opens this one. */
	public static Button shrineButton(Screen shrine) {
		return Button.m_253074_(Component.m_237115_("gui.wukong.spells.open"),
				b -> Minecraft.m_91087_().m_91152_(new SetSpellsScreen(shrine)))
				.m_252987_(shrine.f_96543_ - 94, 6, 88, 20)
				.m_253136_();
	}

	/** opens on the given category and remembers it. */
	public SetSpellsScreen showing(SpellCategory category) {
		this.category = category.slot();
		lastCategory = this.category;
		return this;
	}

	public SetSpellsScreen pointing(@Nullable GameSpells spell) {
		this.forcedHover = spell;
		return this;
	}

	@Override public boolean m_7043_() { return false; }

	@Override public void m_7379_() { f_96541_.m_91152_(parent); }

	@Override public void m_7861_() {
		formLooks.values().forEach(Entity::m_146870_);
		formLooks.clear();
	}

	@Override public void m_86600_() { age++; }

	/** hex radius of the category row, scaled with the screen height. */
	private float r() {
		// For example, height 300 gives 16.8. The clamp holds the radius between 11 and 28 on very
		// small or very large windows.
		return Mth.m_14036_(f_96544_ * 0.056f, 11f, 28f);
	}

	/** centre distance between neighbouring hexes of the row. */
	private float spacing() { return r() * 1.732f * 1.13f; }
	/**
	 * Slots 0 to 3 sit at offsets -1.5 to 1.5 spacings, so four slots are centred on 0.39 of the
	 * width.
	 */
	private float rowX(int i) { return f_96543_ * 0.39f + (i - 1.5f) * spacing(); }
	private float rowY() { return f_96544_ * 0.43f; }

	/** the selected category's spells, in a row of smaller hexes under it. */
	private float subR() { return r() * 0.56f; }
	private float subY() { return rowY() + r() * 2.45f; }
	private float subX(int k, int count) {
		float step = subR() * 1.732f * 1.14f;
		// The row is centred under the selected category. With three spells the offsets are -1, 0
		// and 1 steps.
		return rowX(category) + (k - (count - 1) / 2f) * step;
	}

	/** the detail panel on the right side. */
	private float panelW() { return Math.max(150f, f_96543_ * 0.27f); }
	private float panelX() { return Math.min(f_96543_ * 0.715f, f_96543_ - panelW() - 8f); }

	@Override
	public boolean m_6375_(double mx, double my, int button) {
		if (button == 0) {
			for (int i = 0; i < SpellCategory.COUNT; i++) {
				// The category row is tested before the spell row, and the first hit takes the
				// click.
				if (inHex(mx, my, rowX(i), rowY(), r())) {
					pick(i);
					return true;
				}
			}
			List<GameSpells> spells = GameSpells.of(SpellCategory.ofSlot(category));
			for (int k = 0; k < spells.size(); k++) {
				if (inHex(mx, my, subX(k, spells.size()), subY(), subR())) {
					set(spells.get(k));
					return true;
				}
			}
		}
		return super.m_6375_(mx, my, button);
	}

	@Override
	public boolean m_7933_(int key, int scan, int mods) {
		if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) {
			// Adding COUNT before the modulo keeps the result non-negative, so LEFT from slot 0
			// goes to COUNT - 1.
			pick((category + SpellCategory.COUNT - 1) % SpellCategory.COUNT);
			return true;
		}
		if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D) {
			pick((category + 1) % SpellCategory.COUNT);
			return true;
		}
		if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
			// Keys 1 to 4 go straight to slots 0 to 3.
			pick(key - GLFW.GLFW_KEY_1);
			return true;
		}
		// The same key that opens the screen closes it.
		if (SpellKeys.SET_SPELLS.m_90832_(key, scan)) {
			m_7379_();
			return true;
		}
		return super.m_7933_(key, scan, mods);
	}

	private void pick(int newCategory) {
		// Picking the category that is already shown does nothing: no sound, and the showcase is
		// not restarted.
		if (newCategory == this.category) return;
		this.category = newCategory;
		lastCategory = newCategory;
		// With showUntil at 0, the next rendered frame starts the red tides showcase from its
		// first clip instead of finishing one left over from another category.
		showStep = 0;
		showUntil = 0;
		f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12490_.m_203334_(), 1.4f, 0.4f));
	}

	private void set(GameSpells spell) {
		// unlearned spells can't be set
		if (!SpellSync.Client.learned(spell)) {
			f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12507_, 1.0f, 0.6f));
			return;
		}
		// Setting the spell that is already equipped sends nothing and plays no sound.
		if (SpellSync.Client.equipped(spell.category()) == spell) return;
		SpellNetwork.CHANNEL.sendToServer(new SpellNetwork.Equip(spell.ordinal()));
		// The client copy is updated at once, so this frame already draws the new gold frame and
		// check mark.
		SpellSync.Client.equipHere(spell);
		f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_144243_, 1.2f, 0.8f));
	}

	/** hit test against the hex's outline, with half a pixel of slack. */
	private static boolean inHex(double x, double y, float cx, float cy, float r) {
		double dx = Math.abs(x - cx), dy = Math.abs(y - cy);
		// Vertically the hex reaches r from the centre. Its half width at height dy comes from
		// SpellArt.halfWidth, plus 0.5 of slack.
		return dy <= r && dx <= SpellArt.halfWidth(r, (float) dy) + 0.5;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		SpellArt.draw(g, SpellArt.BACKDROP, 0, 0, f_96543_, f_96544_, 1f);

		SpellCategory chosen = SpellCategory.ofSlot(category);
		float titleScale = SpellArt.snap(1.0f);
		SpellArt.text(g, f_96547_, f_96539_, f_96543_ * 0.07f, f_96544_ * 0.065f, titleScale, 0xC8C2B6, false);
		SpellArt.text(g, f_96547_, chosen.displayName(), f_96543_ * 0.07f, f_96544_ * 0.065f + 11 * titleScale, SpellArt.snap(1.3f), WHITE, false);

		// decorative band behind the category row
		float decoW = spacing() * 6.5f;
		// The band is centred between slots 0 and 3. Its 512:160 aspect puts its middle on rowY.
		SpellArt.draw(g, SpellArt.ROW,
				rowX(0) + (rowX(3) - rowX(0)) / 2f - decoW / 2f, rowY() - decoW * 80f / 512f, decoW, decoW * 160f / 512f, 0.9f);

		// Reset every frame. Only hovering a spell in the lower row replaces forcedHover; hovering
		// a category does not.
		hovered = forcedHover;
		float r = r();
		for (int i = 0; i < SpellCategory.COUNT; i++) {
			SpellCategory category = SpellCategory.ofSlot(i);
			GameSpells spell = SpellSync.Client.equipped(category);
			boolean selected = i == this.category;
			float x = rowX(i), y = rowY();

			// the selected slot gets its own frame; others show whether a spell is equipped
			SpellArt.hex(g, selected ? SpellArt.HEX_SELECTED : spell == null ? SpellArt.HEX_EMPTY : SpellArt.HEX, x, y, r, 1f);
			if (spell != null) {
				float shade = selected ? 0.16f : 1f;
				SpellArt.icon(g, spell, x, y, r * 0.8f, shade, shade * 0.94f, shade * 0.88f, 1f);
			}
			if (!selected && inHex(mouseX, mouseY, x, y, r)) {
				SpellArt.hexTinted(g, SpellArt.HEX_MASK, x, y, r * 0.94f, 1f, 1f, 1f, 0.12f);
			}
			// a small mark under each slot, brighter for the selected one
			SpellArt.fill(g, x - 1f, y + r + 4f, x + 1f, y + r + 6f, selected ? 0xFFF2EEE6 : 0xB0D8D2C6);
		}

		List<GameSpells> spells = GameSpells.of(chosen);
		float sr = subR();
		for (int k = 0; k < spells.size(); k++) {
			GameSpells spell = spells.get(k);
			float x = subX(k, spells.size()), y = subY();
			boolean learned = SpellSync.Client.learned(spell);
			boolean set = SpellSync.Client.equipped(chosen) == spell;

			// gold frame for the equipped spell, dimmer for unlearned ones
			SpellArt.hex(g, set ? SpellArt.HEX_GOLD : SpellArt.HEX, x, y, sr, learned ? 1f : 0.75f);
			// learned spells show their icon as is, unlearned ones darkened
			if (learned) {
				SpellArt.icon(g, spell, x, y, sr * 0.8f, 1f, 1f, 1f, 1f);
			} else {
				SpellArt.icon(g, spell, x, y, sr * 0.8f, 0.32f, 0.30f, 0.28f, 0.9f);
			}
			// check mark beside the equipped spell
			if (set) {
				SpellArt.text(g, f_96547_, Component.m_237113_("✓"), x - sr * 0.95f, y + sr * 0.25f, SpellArt.snap(0.7f), 0xFFF0D080, true);
			}
			if (inHex(mouseX, mouseY, x, y, sr)) {
				hovered = spell;
				SpellArt.hexTinted(g, SpellArt.HEX_MASK, x, y, sr * 0.94f, 1f, 1f, 1f, 0.15f);
			}
		}

		// the panel shows the hovered spell, else the equipped one, else the first of the category
		GameSpells shown = hovered != null ? hovered
				: SpellSync.Client.equipped(chosen) != null ? SpellSync.Client.equipped(chosen)
				: spells.isEmpty() ? null : spells.get(0);
		if (shown == null) {
			SpellArt.text(g, f_96547_, Component.m_237115_("gui.wukong.spells.none_learned"),
					panelX(), f_96544_ * 0.2f, SpellArt.snap(0.8f), GREY, false);
		} else {
			panel(g, shown, partialTick);
		}

		Component keysLine = Component.m_237115_("gui.wukong.spells.keys");
		float keyScale = SpellArt.snap(0.75f);
		SpellArt.text(g, f_96547_, keysLine, f_96543_ - 12f - f_96547_.m_92852_(keysLine) * keyScale, f_96544_ * 0.945f, keyScale, 0xC8C2B6, false);
		super.m_88315_(g, mouseX, mouseY, partialTick);
	}

	private void panel(GuiGraphics g, GameSpells spell, float partialTick) {
		float px = panelX(), pw = panelW();
		float y = f_96544_ * 0.11f;
		// the spell name on a banner
		float bannerW = pw * 1.12f, bannerH = bannerW * 64f / 512f;
		SpellArt.draw(g, SpellArt.BANNER, px - pw * 0.06f, y, bannerW, bannerH, 1f);
		float nameScale = SpellArt.snap(1.1f);
		SpellArt.text(g, f_96547_, spell.displayName(), px + pw * 0.06f, y + bannerH / 2f - 4.5f * nameScale, nameScale, 0x26221E, false);

		// the picture and the description are sized together so both fit above the status line
		float py = y + bannerH + 2f;
		float statusY = f_96544_ * 0.80f;
		Layout layout = layout(spell, pw, py, statusY);
		float ph = layout.pictureHeight();
		SpellArt.fill(g, px, py, px + pw, py + ph, 0xFF060505);
		preview(g, spell, px, py, pw, ph, partialTick);

		// kind, cooldown and might under the picture
		float iy = py + ph + 7f;
		GameForm form = spell.form();
		Component kind = Component.m_237115_(form != null ? "gui.wukong.spells.transformation"
				: spell.active() ? "gui.wukong.spells.active" : "gui.wukong.spells.passive");
		// Ticks are turned into whole seconds at 20 per second, rounding half up: 30 ticks shows
		// 2, and 10 ticks shows 1.
		int seconds = Math.round(spell.cooldownTicks() / 20f);
		Component time = Component.m_237110_("gui.wukong.spells.secs", seconds);
		Component might = form == null ? null
				: Component.m_237110_("gui.wukong.spells.might", Math.round(form.mightMax()));

		// shrink the stats line until it fits
		float scale = SpellArt.snap(0.80f);
		float total;
		for (;;) {
			// The 10 covers each divider with its gaps and the 7 covers the clock icon, as drawn
			// below.
			total = f_96547_.m_92852_(kind) * scale + 10 + 7 + f_96547_.m_92852_(time) * scale
					+ (might == null ? 0 : 10 + f_96547_.m_92852_(might) * scale);
			// The line may be 40 wider than the panel but must stay 8 from the screen's right
			// edge. At the smallest scale it stops shrinking even if it is still too wide.
			if (total <= Math.min(pw + 40f, f_96543_ - 8 - (px - 40f)) || scale <= SpellArt.smallest() + 0.001f) break;
			scale -= SpellArt.smallest();
		}
		// Centred under the panel, but pulled left so it ends at least 4 before the screen edge.
		float x = Math.min(px + pw / 2f - total / 2f, f_96543_ - 4f - total);

		SpellArt.text(g, f_96547_, kind, x, iy, scale, WHITE, false);
		x += f_96547_.m_92852_(kind) * scale + 4;
		SpellArt.fill(g, x, iy - 1, x + 0.6f, iy + 7, 0x80F2EEE6);
		x += 5;
		// cooldown
		SpellArt.draw(g, SpellArt.CLOCK, x, iy - 0.5f, 6f, 6f, 0.9f);
		x += 7;
		SpellArt.text(g, f_96547_, time, x, iy, scale, WHITE, false);
		if (might != null) {
			x += f_96547_.m_92852_(time) * scale + 4;
			SpellArt.fill(g, x, iy - 1, x + 0.6f, iy + 7, 0x80F2EEE6);
			x += 5;
			SpellArt.text(g, f_96547_, might, x, iy, scale, GOLD, false);
		}

		// divider under the stats
		SpellArt.fill(g, px + 2f, iy + 10f, px + pw - 2f, iy + 10.6f, 0x40F2EEE6);

		// the description lines, cut short when they run into the status line
		float dy = iy + 15f;
		float textScale = layout.textScale();
		List<FormattedCharSequence> lines = layout.lines();
		for (int i = 0; i < lines.size(); i++) {
			// This line is the last one if there is no room for another line after it. If lines
			// remain, it gets dots in place of the rest.
			boolean last = dy + 2f * (9 * textScale + 1f) > statusY - 2f;
			if (last && i < lines.size() - 1) {
				// out of room: this line ends with dots
				SpellArt.text(g, f_96547_, FormattedCharSequence.m_13696_(lines.get(i), Component.m_237113_("...").m_7532_()),
						px + 3f, dy, textScale, 0xDDD8CE, false);
				break;
			}
			SpellArt.text(g, f_96547_, lines.get(i), px + 3f, dy, textScale, 0xDDD8CE, false);
			dy += 9 * textScale + 1f;
		}

		// status line: the unlock hint, equipped, or click to set
		boolean learned = SpellSync.Client.learned(spell);
		boolean set = SpellSync.Client.equipped(spell.category()) == spell;
		Component status = !learned ? spell.unlockHint()
				: set ? Component.m_237115_("gui.wukong.spells.is_set")
				: Component.m_237115_("gui.wukong.spells.click_to_set");
		int color = !learned ? 0xE8A070 : set ? GOLD : WHITE;
		// The banner keeps a 512:40 aspect but is never shorter than 11, so text still fits on
		// narrow panels.
		float sw = pw * 0.96f, sh = Math.max(11f, sw * 40f / 512f);
		// a darkened banner behind the status
		SpellArt.draw(g, SpellArt.BANNER, px + pw * 0.02f, statusY, sw, sh * 1.3f, 0.30f, 0.29f, 0.27f, 0.95f);
		float ts;
		// The body is empty; the loop only steps ts down until the status fits sw - 8 or the
		// smallest scale is reached.
		for (ts = SpellArt.snap(0.80f); f_96547_.m_92852_(status) * ts > sw - 8 && ts > SpellArt.smallest() + 0.001f; ts -= SpellArt.smallest()) {}
		SpellArt.centered(g, f_96547_, status, px + pw / 2f, statusY + sh * 0.65f - 3.0f, ts, color, false);
	}

	/** the picture and the description share the room: the text shrinks until it fits under the tallest picture that allows it. */
	private record Layout(float pictureHeight, float textScale, List<FormattedCharSequence> lines) {}
	private Layout layout(GameSpells spell, float pw, float py, float statusY) {
		// Picture heights run from full down to least in steps of 4. With pw 200 and a height of
		// 400, full is 112 and least is min(112, max(30, 80)) = 80.
		float full = pw * 0.56f;
		float least = Math.min(full, Math.max(30f, f_96544_ * 0.20f));
		float step = SpellArt.smallest();
		Layout fallback = null;
		// The largest text scale comes first. The first scale and picture height whose text ends
		// above statusY - 2 wins.
		for (float textScale = SpellArt.snap(0.78f); textScale >= step - 0.001f; textScale -= step) {
			// The wrap width is in unscaled font units, so the scaled lines fit pw - 6. With pw
			// 200 at scale 0.5 that is 388 units.
			List<FormattedCharSequence> lines = f_96547_.m_92923_(spell.description(), (int) ((pw - 6f) / textScale));
			float needed = lines.size() * (9 * textScale + 1f);
			for (float ph = full; ph >= least - 0.001f; ph -= 4f) {
				// where the description starts: under the picture, the stats and the divider
				float top = py + ph + 7f + 15f;
				if (top + needed <= statusY - 2f) return new Layout(ph, textScale, lines);
			}
			// nothing fits at this size; keep the smallest picture
			fallback = new Layout(least, textScale, lines);
		}
		return fallback;
	}

	/** the preview box, clipped so the entities stay inside it. */
	private void preview(GuiGraphics g, GameSpells spell, float x, float y, float w, float h, float partialTick) {
		// The far edges are rounded up so a fractional panel edge is still inside the clip.
		g.m_280588_((int) x, (int) y, (int) Math.ceil(x + w), (int) Math.ceil(y + h));
		g.m_280024_((int) x, (int) y, (int) (x + w), (int) (y + h), 0xFF141210, 0xFF2C261E);
		// a darker strip of ground
		SpellArt.fill(g, x, y + h * 0.86f, x + w, y + h, 0x60000000);
		float t = age + partialTick;
		// where the entities stand
		float feet = y + h * 0.93f;
		GameForm form = spell.form();
		if (form != null) {
			// Map.computeIfAbsent stores nothing when create returns null, so a form whose look
			// can't be built is tried again on every frame.
			LivingEntity look = formLooks.computeIfAbsent(spell, s -> FormClient.create(form, f_96541_.f_91073_));
			if (look != null) {
				animateForm(look);
				// keep the look's age in step with the screen
				look.f_19797_ = age;
				float size = look instanceof FormLook option ? option.previewScale() : 1f;
				float lift = look instanceof FormLook option ? option.previewLift() : 0f;
				// The look spins slowly: 0.8 degrees of yaw per tick on top of 150.
				renderEntity(g, x + w * 0.5f, feet - h * lift, h * 0.30f * size, 150f + t * 0.8f, partialTick, look);
			}
		} else {
			spellScene(g, spell, x, y, w, h, feet, t, partialTick);
		}
		g.m_280618_();
	}

	/** drives the showcase animation of each form look. */
	private void animateForm(LivingEntity look) {
		if (look instanceof AzureDomeLook dome) {
			dome.showcase(age);
			return;
		}
		if (look instanceof RedTidesLook redTides) {
			if (age >= showUntil) {
				// The modulo wraps the clip list, so after the last clip the showcase starts again
				// at {2, 3, 22}.
				int[] clip = RED_TIDES_SHOW[showStep % RED_TIDES_SHOW.length];
				redTides.play(clip[0], clip[1], age);
				// Each clip runs from tick clip[1] to clip[2], so {2, 3, 22} holds for 19 ticks.
				// The next clip starts on the first frame where age reaches showUntil.
				showUntil = age + clip[2] - clip[1];
				showStep++;
			}
			return;
		}
		// other forms run their own showcase
		if (look instanceof FormLook option) option.showcase(age);
	}

	// -- spell scenes ------------------------------------------------------

	private CloudDecoyEntity self() {
		if (self == null) {
			self = new CloudDecoyEntity(SpellsRegistry.DECOY.get(), f_96541_.f_91073_);
			self.preview(f_96541_.f_91074_.m_20148_(), 0);
			// wearing the player's equipment
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				self.m_8061_(slot, f_96541_.f_91074_.m_6844_(slot).m_41777_());
			}
		}
		return self;
	}

	private void spellScene(GuiGraphics g, GameSpells spell, float x, float y, float w, float h, float feet, float t, float partialTick) {
		CloudDecoyEntity me = self();
		me.f_19797_ = age;
		float cx = x + w * 0.5f;
		float scale = h * 0.30f;
		// position in a 60-tick loop
		float cycle = (t % 60f) / 60f;

		switch (spell) {
			case IMMOBILIZE: {
				// the caster, with the glyph flaring beside him
				renderEntity(g, cx - w * 0.16f, feet, scale, 215f, partialTick, me);
				// A triangle wave that rises from 0 to 1 at mid loop and falls back to 0. A cycle
				// of 0.25 gives 0.5.
				float flare = cycle < 0.5f ? cycle / 0.5f : 1f - (cycle - 0.5f) / 0.5f;
				float s = h * (0.32f + 0.1f * flare);
				SpellArt.draw(g, SpellArt.GLYPH_DING, x + w * 0.66f - s, y + h * 0.42f - s, s * 2f, s * 2f, 0.35f + 0.65f * flare);
				sparks(g, x + w * 0.66f, y + h * 0.45f, h * 0.35f, t, 0xFFD27A, 10);
			}
			break;
			case RING_OF_FIRE: {
				float rad = w * 0.36f;
				// The far flames are drawn before the caster and the near ones after, so the ring
				// wraps round him.
				ring(g, cx, feet, rad, h * 0.09f, t, true);
				renderEntity(g, cx, feet, scale, 200f + t * 0.6f, partialTick, me);
				ring(g, cx, feet, rad, h * 0.09f, t, false);
			}
			break;
			case SPELL_BINDER: {
				// a pulsing glow behind the caster
				float pulse = 0.6f + 0.4f * Mth.m_14031_(t * 0.15f);
				float s = h * 0.42f;
				SpellArt.draw(g, SpellArt.MIST, cx - s * 1.2f, feet - h * 0.55f - s * 1.2f, s * 2.4f, s * 2.4f,
						1f, 0.75f, 0.3f, 0.35f * pulse);
				renderEntity(g, cx, feet, scale, 200f, partialTick, me);
				// the glyph over him, pulsing with the glow
				float gs = h * 0.17f;
				SpellArt.draw(g, SpellArt.GLYPH_JIN, cx - gs, feet - h * 0.50f - gs, gs * 2f, gs * 2f, 0.4f + 0.6f * pulse);
				sparks(g, cx, feet - h * 0.35f, h * 0.30f, t, 0xFFD27A, 12);
			}
			break;
			case CLOUD_STEP: {
				// mist drifting away from the caster
				renderEntity(g, cx - w * 0.2f, feet, scale, 215f, partialTick, me);
				for (int i = 0; i < 7; i++) {
					float f = (t * 0.012f + i / 7f) % 1f;
					float mx = cx - w * 0.12f + f * w * 0.5f;
					float my = feet - h * (0.30f + 0.25f * Mth.m_14031_(i * 1.7f + t * 0.05f)) - f * h * 0.1f;
					float s = h * (0.12f + 0.10f * f);
					SpellArt.draw(g, SpellArt.MIST, mx - s, my - s, s * 2f, s * 2f, 0.7f * (1f - f));
				}
			}
			break;
			case ROCK_SOLID: {
				renderEntity(g, cx, feet, scale, 200f, partialTick, me);
				// The flash fills the first 15% of the loop (9 ticks), fading from 1 to 0.
				float hit = cycle < 0.15f ? 1f - cycle / 0.15f : 0f;
				// a haze over the caster and a ring of dust spreading from his feet
				SpellArt.draw(g, SpellArt.MIST, cx - h * 0.30f, feet - h * 0.75f, h * 0.6f, h * 0.75f,
						0.55f, 0.52f, 0.48f, 0.35f);
				// The + 6 and + 2 keep the ring from shrinking to a point at the start of the
				// loop.
				dustRing(g, cx, feet, w * 0.4f * cycle + 6f, h * 0.08f * cycle + 2f, 1f - cycle);
				if (hit > 0f) sparks(g, cx + w * 0.12f, feet - h * 0.45f, h * 0.25f * (1f + hit), t, 0xFFE08A, 14);
			}
			break;
			case A_PLUCK_OF_MANY: {
				// The clones appear after 15 ticks. The sparks from 0.20 to 0.40 of the loop
				// straddle that moment.
				boolean out = cycle > 0.25f;
				if (out) {
					renderEntity(g, cx - w * 0.28f, feet - h * 0.02f, scale * 0.78f, 225f, partialTick, me);
					renderEntity(g, cx + w * 0.28f, feet - h * 0.02f, scale * 0.78f, 175f, partialTick, me);
				}
				renderEntity(g, cx, feet, scale, 200f, partialTick, me);
				if (cycle > 0.20f && cycle < 0.40f) {
					float f = (cycle - 0.20f) / 0.20f;
					sparks(g, cx - w * 0.28f, feet - h * 0.35f, h * 0.25f * f + 4f, t, 0xFFD27A, 10);
					sparks(g, cx + w * 0.28f, feet - h * 0.35f, h * 0.25f * f + 4f, t + 7f, 0xFFD27A, 10);
				}
			}
			break;
			case LIFE_SAVING_STRAND: {
				renderEntity(g, cx, feet, scale, 200f, partialTick, me);
				dustRingColor(g, cx, feet, w * 0.44f * cycle + 4f, h * 0.09f * cycle + 1.5f, 1f - cycle, 0xFFD27A);
				sparks(g, cx, feet - h * 0.40f, h * 0.30f, t, 0xFFD27A, 10);
			}
			break;
			default:
				renderEntity(g, cx, feet, scale, 200f, partialTick, me);
		}
	}

	private static void sparks(GuiGraphics g, float cx, float cy, float spread, float t, int color, int count) {
		for (int i = 0; i < count; i++) {
			float phase = (t * 0.03f + i * 0.37f) % 1f;
			// Stepping by about 2.4 radians spreads the sparks round the centre without lining up.
			float a = i * 2.39996f;
			float d = spread * (0.3f + 0.7f * ((i * 0.618f) % 1f));
			float sx = cx + Mth.m_14089_(a) * d;
			float sy = cy + Mth.m_14031_(a) * d * 0.7f - phase * spread * 0.4f;
			// sin(phase * pi) is 0 at both ends of a spark's life, so each spark fades in and out
			// instead of popping.
			int alpha = (int) (255 * Math.sin(phase * Math.PI));
			float s = 0.8f + (i % 3) * 0.4f;
			SpellArt.fill(g, sx - s, sy - s, sx + s, sy + s, (alpha << 24) | (color & 0xFFFFFF));
		}
	}

	/** a ring of fire around the form */
	private static void ring(GuiGraphics g, float cx, float cy, float rx, float ry, float t, boolean back) {
		TextureAtlasSprite fire0 = Minecraft.m_91087_()
				.m_91258_(TextureAtlas.f_118259_)
				.apply(ResourceLocation.fromNamespaceAndPath("minecraft", "block/fire_0"));
		TextureAtlasSprite fire1 = Minecraft.m_91087_()
				.m_91258_(TextureAtlas.f_118259_)
				.apply(ResourceLocation.fromNamespaceAndPath("minecraft", "block/fire_1"));
		if (back) {
			// glow on the ground under the flames
			SpellArt.fill(g, cx - rx, cy - ry * 0.4f, cx + rx, cy + ry * 0.6f, 0x30FF6010);
		}
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		int count = 18;
		for (int i = 0; i < count; i++) {
			float a = i * 6.2831855f / count;
			float sin = Mth.m_14031_(a);
			// the back pass draws the far half of the ring, the front pass the near half
			if (back != sin < 0f) continue;
			float fx = cx + Mth.m_14089_(a) * rx;
			float fy = cy + sin * ry;
			float flick = 0.8f + 0.25f * Mth.m_14031_(t * 0.7f + i * 1.9f);
			float fw = rx * 0.20f;
			float fh = ry * 3.2f * flick * (back ? 0.85f : 1f);
			g.m_280168_().m_85836_();
			g.m_280168_().m_252880_(fx - fw / 2f, fy - fh, back ? 0f : 100f);
			g.m_280168_().m_85841_(fw / 16f, fh / 16f, 1f);
			// Each flame swaps between the two fire textures every 2 ticks. The + i makes
			// neighbours alternate.
			g.m_280159_(0, 0, 0, 16, 16, ((int) (t / 2f) + i) % 2 == 0 ? fire0 : fire1);
			g.m_280168_().m_85849_();
		}
	}

	/** a ring of dust, fading, at distance rx/ry from the centre. */
	private static void dustRing(GuiGraphics g, float cx, float cy, float rx, float ry, float alpha) {
		dustRingColor(g, cx, cy, rx, ry, alpha, 0xB8AE9E);
	}

	private static void dustRingColor(GuiGraphics g, float cx, float cy, float rx, float ry, float alpha, int color) {
		// The alpha is clamped so it always fits the top byte of the colour.
		int a = (int) (255 * Mth.m_14036_(alpha, 0f, 1f));
		for (int i = 0; i < 24; i++) {
			float an = i * 6.2831855f / 24f;
			float x = cx + Mth.m_14089_(an) * rx;
			float y = cy + Mth.m_14031_(an) * ry;
			SpellArt.fill(g, x - 1, y - 1, x + 1, y + 1, (a << 24) | (color & 0xFFFFFF));
		}
	}

	/** draws an entity into the GUI at the given spot, scale and facing. */
	static void renderEntity(GuiGraphics g, float x, float y, float scale, float yaw, float partialTick, LivingEntity entity) {
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(x, y, 150f);
		// The negative z scale flips depth the same way as the inventory entity view.
		g.m_280168_().m_252931_(new Matrix4f().scaling(scale, scale, -scale));
		// Half a turn about Z turns the model upright in the GUI's downward y axis.
		Quaternionf pose = new Quaternionf().rotateZ(3.1415927f);
		// tilted by about eight degrees
		Quaternionf tilt = new Quaternionf().rotateX(-0.13962634f);
		pose.mul(tilt);
		g.m_280168_().m_252781_(pose);

		// Current and previous yaw are set alike for body, head and entity, so partialTick
		// interpolation can't turn the model between frames.
		entity.f_20883_ = yaw;
		entity.f_20884_ = yaw;
		entity.m_146922_(yaw);
		entity.f_19859_ = yaw;
		entity.f_20885_ = yaw;
		entity.f_20886_ = yaw;
		entity.m_146926_(0f);
		entity.f_19860_ = 0f;

		Lighting.m_166384_();
		Minecraft minecraft = Minecraft.m_91087_();
		EntityRenderDispatcher dispatcher = minecraft.m_91290_();
		// as in vanilla's inventory entity rendering, the dispatcher takes the inverse tilt as its camera orientation
		tilt.conjugate();
		dispatcher.m_252923_(tilt);
		// This is turned off for the draw and turned back on after it.
		dispatcher.m_114468_(false);

		// the real camera is turned to zero for the draw and restored afterwards
		Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
		float cameraYaw = camera.m_90590_();
		float cameraPitch = camera.m_90589_();
		// The camera is restored in finally, so a failing render still gives the camera its angles
		// back.
		turnCamera(camera, 0f, 0f);
		try {
			if (entity instanceof RedTidesLook redTides) {
				// Built once per screen, because the constructor clears it.
				if (previewRenderer == null) {
					previewRenderer = new RedTidesPreviewRenderer(new EntityRendererProvider.Context(
							dispatcher, minecraft.m_91291_(), minecraft.m_91289_(),
							dispatcher.m_234586_(), minecraft.m_91098_(),
							minecraft.m_167973_(), minecraft.f_91062_));
				}
				RedTidesPreviewRenderer renderer = previewRenderer;
				// 0xF000F0 is the packed light value for full block and sky light, so the preview
				// ignores the world's light.
				RenderSystem.runAsFancy(() -> renderer.m_7392_(redTides, yaw, partialTick, g.m_280168_(), g.m_280091_(), 0xF000F0));
			} else if (entity instanceof FormLook option && option.renderer() != null) {
				EntityRenderer<LivingEntity> renderer = option.renderer();
				RenderSystem.runAsFancy(() -> renderer.m_7392_(entity, yaw, partialTick, g.m_280168_(), g.m_280091_(), 0xF000F0));
			} else {
				RenderSystem.runAsFancy(() -> dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, 0.0f, partialTick, g.m_280168_(), g.m_280091_(), 0xF000F0));
			}
			g.m_280262_();
		} finally {
			turnCamera(camera, cameraYaw, cameraPitch);
		}
		dispatcher.m_114468_(true);
		g.m_280168_().m_85849_();
		Lighting.m_84931_();
	}

	/**
	 * Turns the camera through its protected rotation setter, looked up once by reflection.
	 * If the lookup or the call fails, turning is skipped from then on.
	 */
	private static void turnCamera(Camera camera, float yaw, float pitch) {
		// The lookup is attempted only once. After a failure, setRotation stays null and later
		// calls skip turning.
		if (!lookedForSetRotation) {
			lookedForSetRotation = true;
			try {
				setRotation = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90572_", float.class, float.class);
			} catch (RuntimeException ignored) {
				setRotation = null;
			}
		}
		if (setRotation != null) {
			try {
				setRotation.invoke(camera, yaw, pitch);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				setRotation = null;
			}
		}
	}
}

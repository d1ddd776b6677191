package com.elneren.wukong.client.spell.azuredust;

import com.elneren.wukong.client.spell.FormLook;
import com.elneren.wukong.spell.form.azuredust.AzureDust;
import com.elneren.wukong.spell.form.group3.FormsGroup3Registry;
import com.elneren.wukong.spell.form.group3.Group3Kit;
import com.elneren.wukong.spell.form.group3.Group3Puppet;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Display puppet of the Azure Dust form: plays its action clips, spawns its
 * particles from the look flags and cycles through a showcase for previews.
 */
public class AzureDustLook extends Group3Puppet implements FormLook {
	/**
	 * Sandy dust at size 1.0, spawned only while look flag 0x10 is set.
	 */
	private static final DustParticleOptions GRIT =
			new DustParticleOptions(new Vector3f(0.86f, 0.74f, 0.60f), 1.0f);

	public AzureDustLook(Level level) {
		super(FormsGroup3Registry.AZURE_DUST_LOOK.get(), level);
	}

	@Override
	public void play(int action, int offset, int tickCount) {
		playAction(action, offset, tickCount);
	}

	@Override
	public void flags(int flags) {
		setLookFlags(flags);
	}

	@Override
	public boolean acting() {
		int action = action();
		// Action 0 never counts as acting, and ids outside LENGTH return false instead of indexing
		// past the array. An action stops acting once its age reaches its length.
		return action != 0 && action >= 0 && action < AzureDust.LENGTH.length
				&& actionAge(0) < AzureDust.LENGTH[action];
	}

	@Override
	public void follow(Player player) {
		int flags = lookFlags();
		// Flag 0x10: a little grit sifts down from the body.
		if ((flags & 0x10) != 0 && f_19796_.m_188503_(4) == 0) {
			Vec3 p = m_20182_().m_82520_(f_19796_.m_188583_() * 0.45, 0.9 + f_19796_.m_188500_() * 0.5,
					f_19796_.m_188583_() * 0.45);
			m_9236_().m_7106_(GRIT, p.f_82479_, p.f_82480_, p.f_82481_, 0, -0.05, 0);
		}
		// Bits 5-6 hold the mark tier; from tier 2 gathering and running throw sparks.
		int mark = (flags >> 5) & 3;
		// A flag value of 32 gives tier 1 and 64 gives tier 2, so in the showcase only the second
		// GATHER step and the RUN step throw sparks.
		if (mark >= 2 && (action() == 5 || action() == 6) && f_19796_.m_188503_(2) == 0) {
			Vec3 p = m_20182_().m_82520_(f_19796_.m_188583_() * 0.5, 0.9 + f_19796_.m_188500_() * 0.7,
					f_19796_.m_188583_() * 0.5);
			m_9236_().m_7106_(Group3Kit.GOLD_SPARK, p.f_82479_, p.f_82480_, p.f_82481_,
					f_19796_.m_188583_() * 0.3, 0.2, f_19796_.m_188583_() * 0.3);
		}
	}

	// -- the showcase: {action, ticks, look flags} ------------------------------

	private static final int[][] SHOW = {
			{2, 16, 0},
			{3, 16, 0},
			{4, 26, 0},
			{0, 10, 0},
			{5, 12, 32},
			{5, 12, 64},
			{6, 16, 64},
			{7, 14, 0},
			{8, 6, 0},
			{9, 18, 0},
			{10, 16, 0},
			{0, 24, 16},
	};
	/**
	 * Starting at -1 makes the first showcase call begin step 0 at once.
	 */
	private int showUntil = -1;
	private int showStep;

	@Override
	public void showcase(int age) {
		// Each step plays for step[1] ticks from the age it began, then the next step replaces
		// both the action and the look flags.
		if (age >= showUntil) {
			// The modulo wraps the cycle back to its first step.
			int[] step = SHOW[showStep % SHOW.length];
			playAction(step[0], 0, age);
			setLookFlags(step[2]);
			showUntil = age + step[1];
			showStep++;
		}
	}

	@Override
	public float previewScale() {
		return 1.05f;
	}
}

/*
 * Plays two hostile-category sounds, both with raised pitch, at a point that bodyPoint gives
 * forward and upward on the boss; the class holds no state and cannot be made.
 */
package com.elneren.wukong.boss.brokenshell;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Sounds for the moment Broken Shell makes a catch. */
public final class BrokenShellCatchFx {

	private BrokenShellCatchFx() {
	}

	public static void start(ServerLevel level, BrokenShellEntity boss) {
		// played at his hand
		Vec3 hand = boss.bodyPoint(0.0, 1.5, 0.9);
		level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_144243_, SoundSource.HOSTILE, 0.7f, 1.6f);
		level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_11677_, SoundSource.HOSTILE, 0.6f, 1.8f);
	}
}

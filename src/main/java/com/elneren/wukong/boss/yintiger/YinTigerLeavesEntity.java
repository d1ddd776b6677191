/*
 * Spawns a purely visual whirl of leaves: whirl places it with a random yaw and stores a leaf
 * count in synced data, where the client can read it through getCount. The server removes it once
 * LIFE ticks have passed. It saves nothing and blocks no movement or picking.
 */
package com.elneren.wukong.boss.yintiger;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived whirl of leaves around the Yin Tiger. It hurts nothing and is removed
 * after {@link #LIFE} ticks.
 */
public class YinTigerLeavesEntity extends Entity {
	/** Ticks before the leaves vanish. */
	public static final int LIFE = 34;

	private static final EntityDataAccessor<Integer> DATA_COUNT =
			SynchedEntityData.m_135353_(YinTigerLeavesEntity.class, EntityDataSerializers.f_135028_);

	public YinTigerLeavesEntity(EntityType<? extends YinTigerLeavesEntity> type, Level level) {
		super(type, level);
		f_19794_ = true;
		m_20242_(true);
	}

	@Nullable
	public static YinTigerLeavesEntity whirl(ServerLevel level, Vec3 at, int count) {
		YinTigerLeavesEntity leaves = YinTigerRegistry.LEAVES.get().m_20615_(level);
		// The factory may yield null; callers must then handle a null return.
		if (leaves == null) {
			return null;
		}
		leaves.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
		leaves.f_19804_.m_135381_(DATA_COUNT, count);
		level.m_7967_(leaves);
		return leaves;
	}

	public int getCount() {
		return f_19804_.m_135370_(DATA_COUNT);
	}

	@Override
	protected void m_8097_() {
		// The count is 30 until whirl sets one.
		f_19804_.m_135372_(DATA_COUNT, 30);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Only the server removes the entity, when f_46443_ is false; clients drop it when the
		// server does.
		if (!m_9236_().f_46443_ && f_19797_ >= LIFE) {
			m_146870_();
		}
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}

package com.elneren.wukong.spell;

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
 * A transient spell glyph flash. It passes through blocks, has no gravity, is never saved, and the
 * server removes it once its lifetime (in ticks) runs out.
 */
public class SpellGlyphEntity extends Entity {

    /** The jin glyph. */
    public static final int JIN = 0;

    /**
     * Synced entity data, so clients receive the glyph and its life.
     */
    private static final EntityDataAccessor<Integer> DATA_GLYPH =
            SynchedEntityData.m_135353_(SpellGlyphEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(SpellGlyphEntity.class, EntityDataSerializers.f_135028_);

    public SpellGlyphEntity(EntityType<? extends SpellGlyphEntity> type, Level level) {
        super(type, level);
        // No block collision, so the flash passes through walls.
        this.f_19794_ = true;
        // Floats where it was spawned.
        m_20242_(true);
    }

    /** Spawns a flash at {@code at}, facing {@code yaw}, for {@code life} ticks. */
    public static SpellGlyphEntity flash(ServerLevel level, Vec3 at, float yaw, int glyph, int life) {
        SpellGlyphEntity glyphEntity = new SpellGlyphEntity(SpellsRegistry.GLYPH.get(), level);
        glyphEntity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        // Set before spawning, so the first sync to clients already carries the glyph and life.
        glyphEntity.f_19804_.m_135381_(DATA_GLYPH, glyph);
        glyphEntity.f_19804_.m_135381_(DATA_LIFE, life);
        level.m_7967_(glyphEntity);
        return glyphEntity;
    }

    public int getGlyph() {
        return this.f_19804_.m_135370_(DATA_GLYPH);
    }

    public int getLife() {
        // A life of 0 or less reads as 1, so the server removes the entity on its second tick.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The server removes it once its life is over.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > getLife()) {
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_GLYPH, JIN);
        // The default life of 20 ticks is one second.
        this.f_19804_.m_135372_(DATA_LIFE, 20);
    }

    /**
     * Nothing is read or written, which matches the entity never being saved.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Returning false keeps the flash out of saved chunk data.
     */
    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Not pickable, so it never blocks the crosshair or absorbs a hit.
     */
    @Override
    public boolean m_6087_() {
        return false;
    }
}

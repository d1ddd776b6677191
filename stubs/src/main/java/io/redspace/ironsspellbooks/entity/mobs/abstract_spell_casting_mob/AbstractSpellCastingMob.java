// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A mob that casts spells: it begins a cast, counts its cast time down each tick and casts the spell when it runs out. */
public abstract class AbstractSpellCastingMob extends PathfinderMob {
    private final MagicData magicData = new MagicData(true);
    @Nullable
    private AbstractSpell castingSpell;
    private int castingLevel;
    @Nullable
    private AbstractSpell instantCastSpellType;
    private boolean drinkingPotion;

    protected AbstractSpellCastingMob(EntityType<? extends AbstractSpellCastingMob> type, Level level) {
        super(type, level);
    }

    public MagicData getMagicData() {
        return magicData;
    }

    public void setSyncedSpellData(SyncedSpellData data) {
        magicData.setSyncedData(data);
    }

    public boolean isCasting() {
        return magicData.isCasting();
    }

    /**
     * This always gives false here, because nothing calls the private setter; Iron's Spellbooks
     * mobs drink potions and report it here while they do.
     */
    public boolean isDrinkingPotion() {
        return drinkingPotion;
    }

    private void setDrinkingPotion(boolean drinking) {
        this.drinkingPotion = drinking;
    }

    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        castingSpell = spell;
        castingLevel = spellLevel;
        if (spell.getCastType() == CastType.INSTANT) {
            instantCastSpellType = spell;
        }
        magicData.initiateCast(spell, spellLevel, spell.getEffectiveCastTime(spellLevel, this), CastSource.MOB, SpellSelectionManager.MAINHAND);
        if (!m_9236_().f_46443_) spell.onServerPreCast(m_9236_(), spellLevel, this, magicData);
    }

    /** Casts the spell being cast and ends the cast. */
    public void castComplete() {
        if (castingSpell != null && !m_9236_().f_46443_) {
            castingSpell.onCast(m_9236_(), castingLevel, this, CastSource.MOB, magicData);
            castingSpell.onServerCastComplete(m_9236_(), castingLevel, this, magicData, false);
        }
        endCast();
    }

    public void cancelCast() {
        if (castingSpell != null && !m_9236_().f_46443_) {
            castingSpell.onServerCastComplete(m_9236_(), castingLevel, this, magicData, true);
        }
        endCast();
    }

    private void endCast() {
        castingSpell = null;
        castingLevel = 0;
        instantCastSpellType = null;
        magicData.resetCastingState();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (castingSpell != null && magicData.isCasting()) {
            magicData.handleCastDuration();
            if (castingSpell.getCastType() == CastType.CONTINUOUS && !m_9236_().f_46443_) {
                castingSpell.onServerCastTick(m_9236_(), castingLevel, this, magicData);
            }
            if (magicData.getCastDurationRemaining() <= 0) castComplete();
        }
    }
}

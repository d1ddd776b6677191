// Stand-in of another mod (io.redspace.ironsspellbooks.api.magic.MagicData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import javax.annotation.Nullable;

/** A caster's casting state: the spell being cast, its level, how long is left, and data a spell sets for its cast. */
public class MagicData {
    /**
     * Iron's Spellbooks' MagicData also keeps the caster's mana and spell cooldowns; this stub
     * keeps only the casting state, so nothing here spends mana or starts a cooldown.
     */
    private final boolean isMob;
    private SyncedSpellData syncedData;
    @Nullable
    private AbstractSpell castingSpell;
    private int castingSpellLevel;
    private int castDuration;
    private int castDurationRemaining;
    private CastSource castSource = CastSource.NONE;
    private String castingEquipmentSlot = "";
    @Nullable
    private ICastData additionalCastData;
    @Nullable
    private AbstractSpell lastCast;
    private int castCount;

    public MagicData(boolean isMob) {
        this.isMob = isMob;
    }

    public boolean isMob() {
        return isMob;
    }

    public SyncedSpellData getSyncedData() {
        if (syncedData == null) syncedData = new SyncedSpellData(-1);
        return syncedData;
    }

    public void setSyncedData(SyncedSpellData syncedData) {
        this.syncedData = syncedData;
    }

    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource source, String equipmentSlot) {
        this.castingSpell = spell;
        this.castingSpellLevel = spellLevel;
        this.castDuration = castDuration;
        this.castDurationRemaining = castDuration;
        this.castSource = source;
        this.castingEquipmentSlot = equipmentSlot;
        getSyncedData().setIsCasting(true, spell.getSpellId(), spellLevel, equipmentSlot);
    }

    public void handleCastDuration() {
        castDurationRemaining--;
        if (castDurationRemaining <= 0) castDurationRemaining = 0;
    }

    public boolean isCasting() {
        return castingSpell != null;
    }

    @Nullable
    public AbstractSpell getCastingSpell() {
        return castingSpell;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public int getCastDuration() {
        return castDuration;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public CastType getCastType() {
        return castingSpell == null ? CastType.NONE : castingSpell.getCastType();
    }

    public void setAdditionalCastData(@Nullable ICastData data) {
        this.additionalCastData = data;
    }

    @Nullable
    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void resetCastingState() {
        castingSpell = null;
        castingSpellLevel = 0;
        castDuration = 0;
        castDurationRemaining = 0;
        castSource = CastSource.NONE;
        castingEquipmentSlot = "";
        additionalCastData = null;
        if (syncedData != null) syncedData.setIsCasting(false, "", 0, "");
    }

    public void markCast(AbstractSpell spell, int level) {
        lastCast = spell;
        castCount++;
    }

    @Nullable
    public AbstractSpell getLastCast() {
        return lastCast;
    }

    public int getCastCount() {
        return castCount;
    }
}

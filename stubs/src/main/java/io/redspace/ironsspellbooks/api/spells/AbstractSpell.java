// Stand-in of another mod (io.redspace.ironsspellbooks.api.spells.AbstractSpell), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

/** A spell: its id, school, cast type, level range, cast time and power; a cast is begun, ticked and completed on the caster's MagicData. */
public abstract class AbstractSpell {
    private final String spellId;
    private final RegistryObject<SchoolType> school;
    private final CastType castType;
    private final int minLevel;
    private final int maxLevel;
    private final int castTime;
    private final float basePower;
    private final float powerPerLevel;

    protected AbstractSpell(String spellId, RegistryObject<SchoolType> school, CastType castType, int minLevel, int maxLevel,
                            int castTime, float basePower, float powerPerLevel) {
        this.spellId = spellId;
        this.school = school;
        this.castType = castType;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.castTime = castTime;
        this.basePower = basePower;
        this.powerPerLevel = powerPerLevel;
    }

    public String getSpellId() {
        return IronsSpellbooks.MODID + ":" + spellId;
    }

    public SchoolType getSchoolType() {
        return school.get();
    }

    public CastType getCastType() {
        return castType;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getCastTime(int spellLevel) {
        return castType == CastType.INSTANT ? 0 : castTime;
    }

    /** The cast time, shortened by the caster's cast speed. */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity caster) {
        double speed = caster == null || caster.m_21051_(AttributeRegistry.CAST_TIME_REDUCTION.get()) == null ? 1.0
                : caster.m_21133_(AttributeRegistry.CAST_TIME_REDUCTION.get());
        return Math.round((float) (getCastTime(spellLevel) / Math.max(0.1, speed)));
    }

    /** The caster's spell power attribute, 1 when it has none. */
    public float getEntityPowerMultiplier(@Nullable LivingEntity caster) {
        if (caster == null || caster.m_21051_(AttributeRegistry.SPELL_POWER.get()) == null) return 1.0F;
        return (float) caster.m_21133_(AttributeRegistry.SPELL_POWER.get());
    }

    public float getSpellPower(int spellLevel, @Nullable LivingEntity caster) {
        return (basePower + powerPerLevel * (spellLevel - 1)) * getEntityPowerMultiplier(caster);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData magicData) {
        return true;
    }

    public void onServerPreCast(Level level, int spellLevel, LivingEntity caster, @Nullable MagicData magicData) {
    }

    public void onServerCastTick(Level level, int spellLevel, LivingEntity caster, @Nullable MagicData magicData) {
    }

    /** The spell's effect. The base records nothing but the caster's cooldown-free cast; spells override it. */
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData magicData) {
        magicData.markCast(this, spellLevel);
    }

    public void onServerCastComplete(Level level, int spellLevel, LivingEntity caster, MagicData magicData, boolean cancelled) {
        magicData.resetCastingState();
    }
}

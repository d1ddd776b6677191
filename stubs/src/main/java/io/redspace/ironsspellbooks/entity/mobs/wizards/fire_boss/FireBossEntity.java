// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.FireBossEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss;

import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireBossEntity extends AbstractSpellCastingMob implements IAnimatedAttacker {
    private boolean ominous;
    private boolean soulMode;
    private String animation = "";
    private int spectralDaggers;

    public FireBossEntity(EntityType<? extends FireBossEntity> type, Level level) {
        super(type, level);
    }

    public boolean isOminous() {
        return ominous;
    }

    public void setIsOminous(boolean ominous) {
        this.ominous = ominous;
    }

    public boolean isSoulMode() {
        return soulMode;
    }

    public void setSoulMode(boolean soulMode) {
        this.soulMode = soulMode;
    }

    @Override
    public void playAnimation(String animationId) {
        this.animation = animationId;
    }

    public String getAnimation() {
        return animation;
    }

    public void procSpectralDagger() {
        procSpectralDagger(1);
    }

    /** Raises the count of spectral daggers the boss has thrown. */
    public void procSpectralDagger(int count) {
        spectralDaggers += count;
    }

    public int getSpectralDaggers() {
        return spectralDaggers;
    }
}

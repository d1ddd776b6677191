// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.mobs.dead_king_boss;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.goals.melee.AttackAnimationData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DeadKingBoss extends AbstractSpellCastingMob {
    public enum Phases {
        FirstPhase, Transitioning, FinalPhase
    }

    public enum AttackType {
        DOUBLE_SWING(new AttackAnimationData(40, "double_swing", 12, 28)),
        SLAM(new AttackAnimationData(36, "slam", 22));

        public final AttackAnimationData data;

        AttackType(AttackAnimationData data) {
            this.data = data;
        }
    }

    private int phase;
    private boolean ominous;

    public DeadKingBoss(EntityType<? extends DeadKingBoss> type, Level level) {
        super(type, level);
    }

    /**
     * The phase always stays 0 (FirstPhase) here, because nothing calls the private setters; the
     * real boss changes phase as its health drops.
     */
    public int getPhase() {
        return phase;
    }

    private void setPhase(int phase) {
        this.phase = phase;
    }

    private void setPhase(Phases phase) {
        this.phase = phase.ordinal();
    }

    public boolean isOminous() {
        return ominous;
    }

    public void setIsOminous(boolean ominous) {
        this.ominous = ominous;
    }
}

// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.RedDragonBossEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * In this stub, each game tick advances the four animations, which count only while playing;
 * atApex holds from the tenth counted tick, and getApexTicks gives the ticks past it.
 */
public class RedDragonBossEntity extends Monster {
    public RedDragonBossEntity(EntityType<? extends RedDragonBossEntity> type, Level level) {
        super(type, level);
    }
    private int pylonTime;
    public int getPylonTime() {
        return pylonTime;
    }
    public void setPylonTime(int value) {
        this.pylonTime = value;
    }
    public final AnimState boltChargeAnim = new AnimState();
    public final AnimState boltShootAnim = new AnimState();
    public final AnimState cloudPrepAnim = new AnimState();
    public final AnimState windBlowAnim = new AnimState();

    /** An animation that plays up to its apex and holds there until stopped. */
    public static class AnimState {
        private static final int APEX = 10;
        private boolean playing;
        private int ticks;

        public void play() {
            play(true);
        }

        public void play(boolean play) {
            if (play && !playing) ticks = 0;
            this.playing = play;
        }

        public void stop() {
            playing = false;
            ticks = 0;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void tick() {
            if (playing) ticks++;
        }

        public boolean atApex() {
            return playing && ticks >= APEX;
        }

        public int getApexTicks() {
            return Math.max(0, ticks - APEX);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        for (AnimState anim : new AnimState[]{boltChargeAnim, boltShootAnim, cloudPrepAnim, windBlowAnim}) anim.tick();
    }
}

package com.elneren.wukong.music;

/**
 * What the battle-music system reads from a boss.
 */
public interface BattleMusicSource
{
    /** No active fight. States 1 and 2 are the fight's first and second phase. */
    int NO_FIGHT = 0;
    /** The fight is won. */
    int WON = 3;
    /** The boss is down, but the fight goes on. */
    int CARRIES_ON = 4;

    /** Current fight state. */
    int battleMusicState();
    /** The entity ids of the foes in this fight. */
    int[] battleMusicFoes();

    /** Whether {@code state} is one of the two fight phases. */
    static boolean fighting(final int state)
    {
        // Only 1 and 2 count. NO_FIGHT, WON and CARRIES_ON do not.
        return state == 1 || state == 2;
    }
}

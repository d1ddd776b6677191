// Stand-in of another mod (it.yuruni.dog.entity.boss.DevourerPhase), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.entity.boss;

public enum DevourerPhase {
    AGGRESSIVE, IDLE, LASER, MAELSTROM, PASSIVE, TRANSITION;
}

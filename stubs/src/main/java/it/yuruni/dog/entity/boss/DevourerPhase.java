// Stand-in of another mod (it.yuruni.dog.entity.boss.DevourerPhase), for building and running the mod without the real product: only what the Wukong mod uses.
package it.yuruni.dog.entity.boss;

public enum DevourerPhase {
    PASSIVE, AGGRESSIVE, LASER, MAELSTROM, TRANSITION, IDLE
}

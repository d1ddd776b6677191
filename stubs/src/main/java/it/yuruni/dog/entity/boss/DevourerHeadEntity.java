// Stand-in of another mod (it.yuruni.dog.entity.boss.DevourerHeadEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.entity.boss;

public class DevourerHeadEntity {
    public enum ChargeTell {
        LOCK, NONE, SURGE;
    }
}

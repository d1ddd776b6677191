// Stand-in of another mod (it.yuruni.dog.laser.LaserPatternSpec), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.laser;

public class LaserPatternSpec {
    public static class Anchors {
    }
    public static class Spawn {
    }
}

// Stand-in of another mod (it.yuruni.dog.DogConfig), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog;

public class DogConfig {
    public static class Common {
    }
    public enum TauntTrigger {
        ANY_DAMAGE, INTERVAL;
    }
}

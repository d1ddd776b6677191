// Stand-in of another mod (it.yuruni.dog.taunt.TauntLibrary), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.taunt;

public class TauntLibrary {
    public static class Category {
    }
}

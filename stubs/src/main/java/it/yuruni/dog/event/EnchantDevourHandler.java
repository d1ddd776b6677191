// Stand-in of another mod (it.yuruni.dog.event.EnchantDevourHandler), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.event;

public class EnchantDevourHandler {
}

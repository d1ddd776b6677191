// Stand-in of another mod (it.yuruni.dog.registry.ModEntities), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.registry;

public class ModEntities {
}

// Stand-in of another mod (com.legacy.rediscovered.entity.pigman.PigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.pigman;

public class PigmanEntity {
}

// Stand-in of another mod (com.benji.netherman.block.entity.GrandDoorBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.block.entity;

public class GrandDoorBlockEntity {
}

// Stand-in of another mod (com.legacy.rediscovered.entity.AbstractSteveEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity;

public class AbstractSteveEntity {
}

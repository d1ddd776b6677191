// Stand-in of another mod (net.mcreator.terramity.entity.BlueFairyEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.entity;

public class BlueFairyEntity {
}

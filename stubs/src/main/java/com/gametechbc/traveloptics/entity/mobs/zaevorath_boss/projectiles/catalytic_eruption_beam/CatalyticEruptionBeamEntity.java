// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_eruption_beam.CatalyticEruptionBeamEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_eruption_beam;

public class CatalyticEruptionBeamEntity {
}

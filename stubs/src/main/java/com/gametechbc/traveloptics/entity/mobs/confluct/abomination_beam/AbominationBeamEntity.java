// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.confluct.abomination_beam.AbominationBeamEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.confluct.abomination_beam;

public class AbominationBeamEntity {
}

// Stand-in of another mod (com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorPathEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.visual.attack_indicator;

public class AttackIndicatorPathEntity {
}

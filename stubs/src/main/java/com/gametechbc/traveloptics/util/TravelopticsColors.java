// Stand-in of another mod (com.gametechbc.traveloptics.util.TravelopticsColors), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.util;

public class TravelopticsColors {
}

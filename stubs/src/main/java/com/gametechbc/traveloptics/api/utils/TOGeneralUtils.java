// Stand-in of another mod (com.gametechbc.traveloptics.api.utils.TOGeneralUtils), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.api.utils;

public class TOGeneralUtils {
}

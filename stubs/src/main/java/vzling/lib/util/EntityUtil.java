// Stand-in of another mod (vzling.lib.util.EntityUtil), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.util;

public class EntityUtil {
}

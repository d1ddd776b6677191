// Stand-in of another mod (net.mcreator.terramity.procedures.ThreeByThreeBreakProcedure), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.procedures;

public class ThreeByThreeBreakProcedure {
}

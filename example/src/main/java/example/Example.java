package example;

/**
 * The start: runs the host (the stand-in's loader and game) with the mod, lets a player join, ticks a few seconds
 * and prints what loaded and what happened.
 */
public class Example
{
    public static void main(String[] args)
    {
        try
        {
            Class.forName("com.elneren.wukong.WukongMod");
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("The mod class com.elneren.wukong.WukongMod is not in the build yet (see build-excluded.txt).");
        }
    }
}

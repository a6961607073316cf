/*
 * Fixed values that World reads to split the screen between play area and HUD.
 */
package game;

// settings of the HUD strip
public final class Config
{
    public static final int hudHeight = 20;
    public static final boolean hudAtBottom = true;
}

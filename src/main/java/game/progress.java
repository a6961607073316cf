/*
 * Plain static counts that World and the rest of the package read and set directly.
 */
package game;

// the run's lives, and this stage's gold and kills
public final class progress
{
    public static int lives;
    public static int gold;
    public static int kills;
}

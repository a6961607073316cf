/*
 * A flag that playSound checks, set while a world is built; suspend also stops whatever is
 * playing.
 */
package game;

// holds sound back while a new world is built
public final class Sound
{
    static boolean suspended;

    public static void suspend() {
        suspended = true;
        Painter.pauseAudio();
    }

    public static void resume() {
        suspended = false;
    }
}

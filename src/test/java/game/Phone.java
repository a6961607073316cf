/*
 * Static fields keep the emulated MIDlet and its canvas between tests. start launches the MIDlet,
 * atMap brings it to the level map, and waitFor polls the canvas's screen id. The key helpers call
 * the canvas's key methods directly, then wait two ticks so the game thread acts before the next
 * step.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// the real GameMIDlet in MicroEmulator's headless mode, with what it prints kept; tests that
// extend it begin each on the level map and end with no painting error
abstract class Phone
{
    /**
     * Key codes for the arrows, fire and soft keys; STAR is the character code of '*'.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    static MIDlet midlet;
    static GameScreen canvas;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    protected GameScreen game;

    @Before
    public void toMap() throws Exception {
        atMap();
        game = canvas;
    }

    @After
    public void noPaintingError() {
        assertNoPaintingError();
    }

    static void newGame() throws Exception {
        Painter.writeRecord(1, 0);
        press(FIRE);
        waitFor(4);
    }

    // a store of records of this test run's own, kept across starts within it
    static void start() throws Exception {
        // Set only before the first launch.
        if (midlet == null) System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        final PrintStream real = System.out;
        // Output still reaches the real console, while a copy stays in console for the
        // painting-error check.
        System.setOut(new PrintStream(console, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                real.write(b, off, len);
            }
        });
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "game.GameMIDlet" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // Waits up to 5 seconds for the canvas to be shown.
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == null; i++) Thread.sleep(10);
        canvas = (GameScreen) Display.getDisplay(midlet).getCurrent();
    }

    // started and on the level map, the sound prompt answered yes
    static void atMap() throws Exception {
        if (canvas == null) {
            start();
            // The prompt appears only on a fresh launch; later calls go straight to the map.
            waitFor(21);
            press(LEFT_SOFT);
        }
        canvas.openLevelMap(0);
        waitFor(2);
        frames(2);
    }

    static void frames(int n) throws InterruptedException {
        int end = canvas.tick + n;
        // Waits up to 2 seconds for n more ticks; a stalled game falls through instead of hanging.
        for (int i = 0; i < 400 && canvas.tick < end; i++) Thread.sleep(5);
    }

    static void press(int code) throws InterruptedException {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frames(2);
    }

    static void press(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) press(code);
    }

    static void waitFor(int screen) throws InterruptedException {
        // Polls for up to 15 seconds, then fails with the screen it did reach.
        for (int i = 0; i < 3000 && canvas.screen != screen; i++) Thread.sleep(5);
        assertEquals("screen", screen, canvas.screen);
    }

    static void assertNoPaintingError() {
        assertFalse(console.toString(), console.toString().indexOf("painting err") >= 0);
    }
}

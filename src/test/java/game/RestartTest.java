/*
 * Launches the MIDlet itself, without the level-map set-up. It turns sound off at the prompt,
 * turns it back on through the menu, and saves stage 4 from the level select. It then leaves by
 * the menu's last entry and launches again to check that both records survived.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static game.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class RestartTest
{
    @Test
    public void exitEndsTheMidletAndTheRecordsOutliveIt() throws Exception {
        start();
        waitFor(21);
        press(RIGHT_SOFT); // sound off
        waitFor(2);
        press(DOWN, 2);
        press(FIRE);
        waitFor(20);
        press(DOWN);
        press(LEFT_SOFT); // sound on
        press(STAR);
        press(UP, 9);
        press(DOWN, 4);
        press(FIRE);
        waitFor(4); // stage 4 saved
        atMap();
        press(DOWN, 6);
        press(FIRE);
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(10);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        start();
        waitFor(21);
        assertEquals(1, Painter.readRecord(0));
        assertEquals(4, Painter.readRecord(1));
        assertNoPaintingError();
    }
}

/*
 * Menu behaviour driven by real key presses on the emulated phone, each test starting from the
 * level map that Phone sets up. The numbers given to waitFor are the screen's ids, and each must
 * be reached in order. Records 0 and 1 are written or read directly to prepare and check sound and
 * the saved stage.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Phone
{
    @Test
    public void mapCursorStepsWithinEntriesAndJumpsColumnsOnlyToValidEntries() throws Exception {
        press(DOWN, 9);
        press(UP);
        press(FIRE);
        waitFor(24); // held at 6, then up to 5
        atMap();
        press(UP, 2);
        press(DOWN, 2);
        press(LEFT_SOFT);
        waitFor(20); // held at 0, then down to 2
        atMap();
        press(DOWN, 3);
        press(RIGHT);
        press(FIRE);
        waitFor(9); // 3 has no entry to its right
        atMap();
        press(DOWN, 2);
        press(RIGHT);
        press(LEFT);
        press(LEFT);
        press(FIRE);
        waitFor(20); // 2 to 6 and back; 0 has no entry to its left
    }

    @Test
    public void soundPromptNoTurnsSoundOff() throws Exception {
        // Sound starts on, so answering no has something to change.
        Painter.writeRecord(0, 1);
        game.screen = 21;
        press(RIGHT_SOFT);
        waitFor(2);
        assertEquals(0, Painter.readRecord(0));
    }

    @Test
    public void soundMenuStoresTheChoiceOnConfirmOnly() throws Exception {
        Painter.writeRecord(0, 0);
        press(DOWN, 2);
        press(FIRE);
        waitFor(20);
        // Down, then left soft, stores sound on; up, then right soft, leaves without storing, so
        // record 0 stays 1.
        press(DOWN);
        press(LEFT_SOFT);
        waitFor(2);
        assertEquals(1, Painter.readRecord(0));
        press(DOWN, 2);
        press(FIRE);
        waitFor(20);
        press(UP);
        press(RIGHT_SOFT);
        waitFor(2);
        assertEquals(1, Painter.readRecord(0));
    }

    @Test
    public void textPagesTurnAndWrapAndBackReturnsToTheEntry() throws Exception {
        press(DOWN, 3);
        press(FIRE);
        waitFor(9);
        // The text must span more than one page for page turns to be checked.
        assertTrue(Painter.textLineCount > Painter.pageLines);
        press(LEFT_SOFT);
        assertEquals(Painter.pageLines, game.frameCount);
        for (int i = 0; i < 5 && game.frameCount > 0; i++) press(LEFT_SOFT);
        assertEquals(0, game.frameCount);
        press(RIGHT_SOFT);
        waitFor(2);
        press(FIRE);
        waitFor(9);
    }

    @Test
    public void newGameStartsStageZeroOrAsksBeforeOverwritingASave() throws Exception {
        newGame();
        assertEquals(0, World.currentStage);
        assertEquals(2, progress.lives);
        atMap();
        // A save of stage 3 makes a new game ask first: right soft keeps the save, and left soft
        // overwrites it with stage 0.
        Painter.writeRecord(1, 3);
        press(FIRE);
        waitFor(7);
        press(RIGHT_SOFT);
        waitFor(2);
        assertEquals(3, Painter.readRecord(1));
        press(FIRE);
        waitFor(7);
        press(LEFT_SOFT);
        waitFor(4);
        assertEquals(0, World.currentStage);
        assertEquals(0, Painter.readRecord(1));
    }

    @Test
    public void continueResumesTheSavedStageOrSaysThereIsNone() throws Exception {
        // With no save, continue leads to screen 72, which left soft leaves; the level select then
        // starts stage 3, which saves it.
        Painter.writeRecord(1, 0);
        press(DOWN);
        press(FIRE);
        waitFor(72);
        press(LEFT_SOFT);
        waitFor(2);
        press(STAR);
        // Nine ups reach the first stage from any cursor position, then three downs pick stage 3.
        press(UP, 9);
        press(DOWN, 3);
        press(FIRE);
        waitFor(4);
        assertEquals(3, Painter.readRecord(1));
        atMap();
        press(DOWN);
        press(FIRE);
        waitFor(4);
        assertEquals(3, World.currentStage);
        assertEquals(2, progress.lives);
    }

    @Test
    public void levelSelectOpensWithStarAndStopsAtTheLastStage() throws Exception {
        press(STAR);
        waitFor(15);
        // Twelve downs from stage 0 stop at stage 9, and a level-select start gives three lives
        // instead of the new game's two.
        press(DOWN, 12);
        press(FIRE);
        waitFor(4);
        assertEquals(9, World.currentStage);
        assertEquals(3, progress.lives);
    }

    @Test
    public void optionsDuringPlayReturnToggleSoundHelpAndLeave() throws Exception {
        newGame();
        press(LEFT_SOFT);
        waitFor(19);
        press(FIRE);
        waitFor(4);
        // Hiding the canvas, as when the phone interrupts, brings up the options screen, 19.
        game.hideNotify();
        waitFor(19);
        int sound = Painter.readRecord(0);
        press(DOWN);
        press(FIRE);
        // The toggle takes effect at once, with no wait.
        assertEquals(1 - sound, Painter.readRecord(0));
        press(DOWN);
        press(FIRE);
        waitFor(9);
        press(RIGHT_SOFT);
        waitFor(19);
        press(DOWN);
        press(FIRE);
        waitFor(2);
    }

    @Test
    public void keyQueueKeepsTheTwoNewestPresses() throws Exception {
        newGame(); // play polls no keys
        // Three pushes into a queue of two drop the oldest, 4.
        game.pushKey(4);
        game.pushKey(8);
        game.pushKey(16);
        assertEquals(8, game.pollKey());
        assertEquals(16, game.pollKey());
        assertEquals(0, game.pollKey());
    }
}

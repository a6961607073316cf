/*
 * Plays stages through the real screen by holding keys, walking to the end or into enemies. It
 * also calls showResults directly with set counts to check the reward rules.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorldTest extends Phone
{
    // walks right until an enemy's touch shakes the camera, then stands
    private void walkIntoEnemy() throws Exception {
        game.keyPressed(RIGHT);
        for (int i = 0; i < 3000 && !game.isShaking(); i++) Thread.sleep(5);
        game.keyReleased(RIGHT);
        assertTrue(game.isShaking());
    }

    @Test
    public void stageIsPlayedToItsEndAndTheResultsLeadToTheNextStage() throws Exception {
        newGame();
        game.keyPressed(RIGHT);
        // Holding right walks the hero to the end; 16 is the results screen, and gold picked up on
        // the way is counted.
        waitFor(16);
        game.keyReleased(RIGHT);
        assertTrue(progress.gold > 0);
        // Left soft steps through the results until the next stage starts at 4.
        for (int i = 0; i < 60 && game.screen == 16; i++) press(LEFT_SOFT);
        waitFor(4);
        assertEquals(1, World.currentStage);
        assertEquals(1, Painter.readRecord(1));
    }

    @Test
    public void lostLifeResumesTheStage() throws Exception {
        newGame();
        walkIntoEnemy();
        // The enemy keeps touching the standing hero until its health is gone; 23 follows with
        // lives left, then play resumes at 4.
        waitFor(23);
        waitFor(4);
        assertEquals(1, progress.lives);
    }

    @Test
    public void lastLifeLostIsGameOver() throws Exception {
        newGame();
        progress.lives = 1;
        walkIntoEnemy();
        waitFor(18);
        assertEquals(0, progress.lives);
        press(LEFT_SOFT);
        waitFor(2);
    }

    @Test
    public void resultsCapAtTheTotalsGrantLivesUpToNineAndCountLevelFiveKillsComplete() throws Exception {
        // 7 gold of 4 is capped to 4, and a clear adds a life, 3 to 4. At level 5 the kills count
        // as all 5, and 8 lives rise to 9, the limit.
        World.totalGold = 4;
        World.totalEnemies = 5;
        progress.gold = 7;
        progress.kills = 2;
        progress.lives = 3;
        game.level = 2;
        game.showResults();
        frames(2);
        assertEquals(4, progress.gold);
        assertEquals(2, progress.kills);
        assertEquals(4, progress.lives);
        atMap();
        progress.gold = 4;
        progress.kills = 0;
        progress.lives = 8;
        game.level = 5;
        game.showResults();
        frames(2);
        assertEquals(5, progress.kills);
        assertEquals(9, progress.lives);
    }

    @Test
    public void levelSevenGoesToEightAndEightEndsTheRun() throws Exception {
        game.level = 7;
        game.showResults();
        waitFor(4);
        assertEquals(8, World.currentStage);
        atMap();
        game.level = 8;
        game.showResults();
        // Level 8 ends the run at screen 13, and left soft returns from there to the map.
        waitFor(13);
        press(LEFT_SOFT);
        waitFor(2);
    }
}

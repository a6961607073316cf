/*
 * A fresh launch must pass screen 17 and the prompt at 21, and answering yes stores 1 in record 0.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest
{
    @Test
    public void splashLeadsThroughLoadingToSoundPromptAndMap() throws Exception {
        Phone.start();
        Phone.waitFor(17);
        Phone.waitFor(21);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(2);
        assertEquals(1, Painter.readRecord(0));
        Phone.assertNoPaintingError();
    }
}

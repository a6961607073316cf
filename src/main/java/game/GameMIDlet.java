/*
 * The first startApp makes one GameScreen and a frame thread, and later calls only make the screen
 * current again. The thread repaints every 50 ms, but only while the screen reports itself idle,
 * and it stops once destroyApp clears running or the thread is interrupted.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the program's start: shows the GameScreen and drives its frames
public final class GameMIDlet extends MIDlet implements Runnable
{
    static final int FRAME_MS = 50;

    private GameScreen screen;
    /**
     * Volatile, so the frame thread sees the false written by destroyApp and leaves its loop.
     */
    private volatile boolean running;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
            running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            if (screen.isIdle()) {
                screen.repaint();
                screen.serviceRepaints();
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

/*
 * create and start run the controller's onMenuSelect once, on a new thread, with the mode read
 * when that thread runs. setMode changes the mode for a later run, and finish drops the reference
 * to the thread without stopping it.
 */
package game;

// runs the loading work of a menu selection off the paint thread: mode 0 starts the game, mode 1
// enters the world, through the controller's onMenuSelect
public final class Transition implements Runnable
{
    private final Controller controller;
    private int mode;
    private Thread thread;

    private Transition(Controller controller, int mode) {
        this.controller = controller;
        this.mode = mode;
    }

    public static Transition create(Controller controller, int mode) {
        return new Transition(controller, mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        controller.onMenuSelect(mode, 0);
    }

    // the work is done: the thread is let go
    public void finish() {
        thread = null;
    }
}

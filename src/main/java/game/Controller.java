/*
 * Lets a Transition hand its mode back to the screen on its own thread.
 */
package game;

// callback that a Transition calls when its work is due
public interface Controller
{
    void onMenuSelect(int mode, int n2);
}

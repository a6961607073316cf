/*
 * A thing of the world whose action chooses the animation of the same number from its sheet.
 * updateAnimation steps through that animation and wraps back to 0, and draw centres the current
 * frame's rectangle on the whole-pixel part of x and y, less the camera.
 */
package game;

import javax.microedition.lcdui.Graphics;

// a thing of the world, drawn from its own sheet; x and y, its centre, are fixed point with 10
// fractional bits
public final class Actor
{
    // actions, each with the animation of its number (gold and enemies have only 0)
    static final int STAND = 0, WALK = 1, ATTACK = 2, DOWN = 3;

    public int state;
    public boolean active;
    public SpriteSheet sprite;
    public int animation;
    public int frame;
    public boolean flip;
    int x, y, health;

    Actor(int type) {
        sprite = SpriteSheet.load(type, 1);
    }

    public void setAction(int a) {
        // Asking again for the current action keeps the frame, so an animation held by a steady
        // key runs on instead of restarting each update.
        if (state == a) return;
        state = a;
        animation = a;
        frame = 0;
    }

    public void updateAnimation() {
        if (++frame >= sprite.animations[animation].length) frame = 0;
    }

    // the camera corner that centres this actor in a view of the given fixed-point size
    public int focusX(int viewW) {
        return x - viewW / 2;
    }

    public int focusY(int viewH) {
        return y - viewH / 2;
    }

    void draw(Graphics g, int cameraX, int cameraY) {
        int f = sprite.animations[animation][frame];
        sprite.drawAnimation(g, (x >> 10) - cameraX - sprite.frameWidth(f) / 2,
                (y >> 10) - cameraY - sprite.frameHeight(f) / 2, animation, frame, flip);
    }
}

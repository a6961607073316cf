/*
 * A cache of sheets by id, each holding one image with its frame rectangles and animations. Actors
 * of one type share a sheet by loading the same id, and drawing a frame copies its rectangle from
 * the image to the given top-left corner.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// frames cut from image `id` of /res/apng.bin, by the frame table of entry `id` of /res/frame.bin:
// a short count, then x, y, width and height of each frame, then a short count of animations,
// each a short length and its frame numbers
public final class SpriteSheet
{
    /**
     * 64 slots, so ids must be below 64. A failed load leaves the slot null, and the next load
     * tries again.
     */
    private static SpriteSheet[] sheets = new SpriteSheet[64];

    private Image image;
    private short[][] frames;
    short[][] animations;

    private SpriteSheet(int id) throws Exception {
        image = Painter.loadImage("/res/apng.bin", id);
        // A missing frame entry gives null bytes, so this stream throws and load catches it.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Painter.loadEntry("/res/frame.bin", id)));
        frames = new short[in.readShort()][4];
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < 4; i++) frames[f][i] = in.readShort();
        }
        animations = new short[in.readShort()][];
        for (int a = 0; a < animations.length; a++) {
            animations[a] = new short[in.readShort()];
            for (int i = 0; i < animations[a].length; i++) animations[a][i] = in.readShort();
        }
    }

    // loads sheet id once; later calls give the same sheet
    public static SpriteSheet load(int id, int n) {
        if (sheets[id] == null) {
            try {
                sheets[id] = new SpriteSheet(id);
            } catch (Exception e) {
                // The error is printed and the slot stays null, so the caller gets null.
                System.out.println("sprite sheet " + id + ": " + e);
            }
        }
        return sheets[id];
    }

    public static SpriteSheet get(int id) {
        return sheets[id];
    }

    public int frameWidth(int f) {
        return frames[f][2];
    }

    public int frameHeight(int f) {
        return frames[f][3];
    }

    public void draw(Graphics g, int x, int y, int frame) {
        drawFrame(g, x, y, frame, Sprite.TRANS_NONE);
    }

    // frame `frame` of animation `anim`, mirrored when flip is set
    public void drawAnimation(Graphics g, int x, int y, int anim, int frame, boolean flip) {
        // The animation's entry gives the frame number in the frames table.
        drawFrame(g, x, y, animations[anim][frame], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    private void drawFrame(Graphics g, int x, int y, int frame, int transform) {
        short[] f = frames[frame];
        // The anchor stays top-left under mirroring, so a flipped frame covers the same area.
        g.drawRegion(image, f[0], f[1], f[2], f[3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * Static helpers the whole game shares: drawing on a fixed 208-pixel screen, outlined and paged
 * text, resource packs read from the jar, a two-record store and preloaded MIDI players.
 * initDisplay must run before paged text is drawn, since it sets the line height. initResources
 * and initRecords must run before playSound, which reads record 0 and the player array. Every pack
 * read opens the resource anew and walks it from the start.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// drawing helpers, resource packs, the record store and sound
public final class Painter
{
    // paged text: the area of a page, its number of lines and the wrapped line count of the last text drawn
    public static int textX, textY, textWidth, pageLines, textLineCount;
    /**
     * Set by initDisplay to the small system font's height plus 4 pixels between lines.
     */
    private static int lineHeight;

    private static RecordStore records;
    private static Player[] sounds = new Player[0];

    public static void initDisplay() {
        lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 4;
        textX = 16;
        textY = 16;
        textWidth = 176;
        // A 160-pixel page: a 14-pixel font gives line height 18 and so 8 lines.
        pageLines = 160 / lineHeight;
    }

    public static void initResources() {
        // One player per pack entry; an entry that fails to load or realize stays null, and
        // playSound skips it.
        sounds = new Player[entryCount("/res/sound.bin")];
        for (int i = 0; i < sounds.length; i++) {
            try {
                sounds[i] = Manager.createPlayer(new ByteArrayInputStream(loadEntry("/res/sound.bin", i)), "audio/midi");
                sounds[i].realize();
            } catch (Exception e) {
                sounds[i] = null;
            }
        }
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void clearScreen(Graphics g, boolean b, boolean b2) {
        // The clip is reset first, so an earlier clip such as the HUD strip does not limit the
        // clear.
        g.setClip(0, 0, 208, 208);
        fillRect(g, 0, 0, 208, 208, 0);
    }

    // the string in the first colour over an outline in the second
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int rgb, int rgb2) {
        g.setColor(rgb2);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    // the value, ending just left of x
    public static void drawGauge(Graphics g, int x, int y, int value, boolean b, boolean b2) {
        drawText(g, String.valueOf(value), x, y, Graphics.TOP | Graphics.RIGHT, 0, 15724504);
    }

    // wraps the text to width, draws lines firstLine.. of it, and tells whether that page was the last
    public static boolean drawPagedText(Graphics g, String text, int firstLine, int lines, int x, int y, int width, int anchor) {
        Vector wrapped = new Vector();
        Font font = g.getFont();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A newline ends a line and is dropped; a character that would pass width starts the
            // next line. With width 10 and 4-pixel characters, "abcd" wraps after "ab", with
            // lineWidth restarting at 4 for "c".
            if (c == '\n' || lineWidth + font.charWidth(c) > width) {
                wrapped.addElement(text.substring(start, i));
                start = c == '\n' ? i + 1 : i;
                lineWidth = c == '\n' ? 0 : font.charWidth(c);
            } else {
                lineWidth += font.charWidth(c);
            }
        }
        // Adds the rest after the last break; text that ends in a newline adds no empty last line.
        if (start < text.length()) wrapped.addElement(text.substring(start));
        textLineCount = wrapped.size();
        for (int i = firstLine; i < firstLine + lines && i < textLineCount; i++) {
            g.drawString((String) wrapped.elementAt(i), x, y + (i - firstLine) * lineHeight, anchor);
        }
        // For example, with 20 lines and 8 per page, firstLine 16 gives 24 >= 20, so this is the
        // last page.
        return firstLine + lines >= textLineCount;
    }

    // pack format: an int count, then each entry as an int length and its bytes
    private static DataInputStream openPack(String pack) {
        InputStream in = Painter.class.getResourceAsStream(pack);
        return in == null ? null : new DataInputStream(in);
    }

    private static int entryCount(String pack) {
        DataInputStream in = openPack(pack);
        try {
            return in == null ? 0 : in.readInt();
        } catch (Exception e) {
            return 0;
        } finally {
            close(in);
        }
    }

    static byte[] loadEntry(String pack, int index) {
        DataInputStream in = openPack(pack);
        try {
            // A missing pack, or an index at or past the count, gives null.
            if (in == null || index >= in.readInt()) return null;
            for (int i = 0; i < index; i++) {
                int len = in.readInt();
                // Earlier entries are skipped by their length prefixes, so reaching entry i reads
                // every entry before it.
                in.skipBytes(len);
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (Exception e) {
        }
    }

    public static Image loadImage(String pack, int index) {
        byte[] data = loadEntry(pack, index);
        return data == null || data.length == 0 ? null : Image.createImage(data, 0, data.length);
    }

    public static String loadString(String pack, int index) {
        try {
            // A missing entry gives null bytes; the String constructor then throws, and the caller
            // gets an empty string.
            return new String(loadEntry(pack, index), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // record i of the game's store holds one value; a new store starts with every record at 0
    public static void initRecords() {
        try {
            // Two one-byte records: id 1 holds record 0 (sound) and id 2 holds record 1 (saved
            // stage). A store that already has both is left as it is.
            records = RecordStore.openRecordStore("game", true);
            while (records.getNumRecords() < 2) records.addRecord(new byte[1], 0, 1);
        } catch (Exception e) {
            records = null;
        }
    }

    public static int readRecord(int i) {
        try {
            // Record ids start at 1, so i is offset. Only the signed low byte is kept, so values
            // read back in -128..127, and with no store or record the answer is 0.
            return records.getRecord(i + 1)[0];
        } catch (Exception e) {
            return 0;
        }
    }

    public static void writeRecord(int i, int value) {
        try {
            records.setRecord(i + 1, new byte[] { (byte) value }, 0, 1);
        } catch (Exception e) {
        }
    }

    // plays only while record 0 says sound is on
    public static void playSound(int id, int loops) {
        // Record 0 at 0 means sound is off. Nothing plays while suspended, or for an id beyond the
        // loaded players.
        if (readRecord(0) == 0 || Sound.suspended || id >= sounds.length || sounds[id] == null) return;
        try {
            // A sound that is already playing is left alone rather than restarted.
            if (sounds[id].getState() != Player.STARTED) {
                sounds[id].setLoopCount(loops);
                sounds[id].start();
            }
        } catch (Exception e) {
        }
    }

    public static void pauseAudio() {
        // Each player is stopped but kept, so a later playSound can start it again.
        for (int i = 0; i < sounds.length; i++) {
            try {
                if (sounds[i] != null) sounds[i].stop();
            } catch (Exception e) {
            }
        }
    }
}

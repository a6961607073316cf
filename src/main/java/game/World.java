/*
 * A stage's state and rules. create reads the stage's numbers, builds the hero, gold and enemies,
 * and saves the stage as the one to continue, and start readies the hero. Each update then reads a
 * key, moves the hero within bounds, collects gold, brings enemies closer, and hurts, kills or
 * downs, handing the screen its next step; draw paints the view and the HUD. Positions use fixed
 * point with 10 fractional bits, and progress holds the counts between calls.
 */
package game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

// one stage, built from its line of /res/stage.txt: the world's width and height, the hero's
// start x and y, the number of gold pieces and the x and y of each, then the same for the enemies
// (all in pixels)
public final class World
{
    public static SpriteSheet uiSheet;
    /**
     * Totals for the results, and a loading figure raised in steps while resetAll and create run.
     */
    public static int totalGold, totalEnemies, loadProgress;
    public static int currentStage = -1;

    static final int HERO = 44, GOLD = 45, ENEMY = 46;
    static final int MAX_HEALTH = 3;
    /**
     * 3 pixels per update for the hero, 1 for an enemy.
     */
    static final int SPEED = 3 << 10, ENEMY_SPEED = 1 << 10;
    // how near, in fixed point, an actor is touched and an enemy is in reach of an attack
    static final int TOUCH = 14 << 10, REACH = 28 << 10;
    /**
     * Update counts: hurt frames shield the hero after a touch, and down frames run the fall
     * before the screen changes.
     */
    static final int HURT_FRAMES = 20, DOWN_FRAMES = 40;

    private final GameScreen screen;
    private final int[] data;
    private Actor player;
    private Actor[] gold, enemies;
    private int hurtFrames, downFrames;

    private World(GameScreen screen, int[] data) {
        this.screen = screen;
        this.data = data;
    }

    public static void preload() {
        uiSheet = SpriteSheet.load(0, 1);
        SpriteSheet.load(10, 1);
    }

    // a new run: two lives, and the actors' sheets loaded
    public static void resetAll() {
        progress.lives = 2;
        progress.gold = 0;
        progress.kills = 0;
        loadProgress = 5;
        // The actors made here are dropped; making them loads their sheets into the cache, so
        // build finds them ready.
        createActor(HERO, 0);
        loadProgress = 10;
        createActor(GOLD, 0);
        createActor(ENEMY, 0);
        loadProgress = 15;
    }

    public static Actor createActor(int type, int n) {
        return new Actor(type);
    }

    // record 1 holds the saved stage, 0 for none
    public static void saveGame(int level, int a, int b) {
        Painter.writeRecord(1, level);
    }

    public static World create(GameScreen screen, int stage) {
        World world = new World(screen, readStage(stage));
        loadProgress = 20;
        currentStage = stage;
        world.build();
        return world;
    }

    private static int[] readStage(int stage) {
        // Room for 64 numbers per stage line: after the first six, at most 29 pairs of gold and
        // enemy positions.
        int[] values = new int[64];
        InputStream in = World.class.getResourceAsStream("/res/stage.txt");
        try {
            int line = 0, count = 0;
            boolean inNumber = false;
            // Reads up to the end of the wanted line. Every non-digit separates numbers, so "320
            // 120 16 60 1 40 50 0" gives a 320 by 120 world, the hero at 16,60, one gold piece at
            // 40,50 and no enemies.
            for (int c = in.read(); c != -1 && line <= stage; c = in.read()) {
                if (line == stage && c >= '0' && c <= '9') {
                    if (!inNumber) count++;
                    values[count - 1] = values[count - 1] * 10 + c - '0';
                    inNumber = true;
                } else {
                    if (c == '\n') line++;
                    inNumber = false;
                }
            }
            in.close();
        } catch (Exception e) {
            // A missing file, or more than 64 numbers, ends reading; the values read so far are
            // kept and the rest stay 0.
            System.out.println("stage " + stage + ": " + e);
        }
        return values;
    }

    private void build() {
        progress.gold = 0;
        progress.kills = 0;
        player = createActor(HERO, 0);
        // Pixels are shifted into fixed point: 16 becomes 16384.
        player.x = data[2] << 10;
        player.y = data[3] << 10;
        player.active = true;
        loadProgress = 30;
        gold = place(GOLD, 4);
        loadProgress = 44;
        // The enemy count follows the gold pairs: with 3 gold, data[4] is 3 and the enemy count
        // sits at index 11.
        enemies = place(ENEMY, 5 + 2 * data[4]);
        totalGold = gold.length;
        totalEnemies = enemies.length;
        // Every build, restart included, saves this stage as the one to continue.
        saveGame(currentStage, 0, 0);
        loadProgress = 58;
    }

    // the actors whose count stands at data[at], each followed by its x and y
    private Actor[] place(int type, int at) {
        Actor[] actors = new Actor[data[at]];
        for (int i = 0; i < actors.length; i++) {
            actors[i] = createActor(type, i);
            actors[i].x = data[at + 1 + 2 * i] << 10;
            actors[i].y = data[at + 2 + 2 * i] << 10;
            actors[i].active = true;
        }
        return actors;
    }

    // begins the stage, or with resume goes on after a lost life, the hero shielded for a while
    public void start(boolean resume) {
        player.health = MAX_HEALTH;
        player.setAction(Actor.STAND);
        downFrames = 0;
        // A resume gives 40 updates without damage.
        hurtFrames = resume ? 2 * HURT_FRAMES : 0;
        screen.centerCamera();
    }

    public void restart() {
        build();
    }

    public void dispose() {
        player = null;
        gold = null;
        enemies = null;
    }

    public Actor getPlayer() {
        return player;
    }

    public int getWidth() {
        return data[0];
    }

    public int getHeight() {
        return data[1];
    }

    private static boolean near(Actor a, Actor b, int distance) {
        // A square test on both axes, not a round distance.
        return Math.abs(a.x - b.x) < distance && Math.abs(a.y - b.y) < distance;
    }

    private static int step(int from, int to) {
        // Moves at most ENEMY_SPEED toward the target: 5000 away gives 1024, and 300 away gives
        // 300.
        return Math.max(-ENEMY_SPEED, Math.min(ENEMY_SPEED, to - from));
    }

    public void update() {
        if (downFrames > 0) {
            player.updateAnimation();
            // Once the down frames run out, 23 follows if lives remain, otherwise 18.
            if (--downFrames == 0) screen.screen = progress.lives > 0 ? 23 : 18;
            screen.updateCamera();
            return;
        }
        int key = screen.currentKey();
        // Key codes 1, 2, 4 and 8 move left, right, up and down; 16 attacks, and any other code
        // stands still.
        int dx = key == 1 ? -SPEED : key == 2 ? SPEED : 0;
        int dy = key == 4 ? -SPEED : key == 8 ? SPEED : 0;
        // Clamped to 0 through the stage's width and height, in fixed point.
        player.x = Math.max(0, Math.min(player.x + dx, getWidth() << 10));
        player.y = Math.max(0, Math.min(player.y + dy, getHeight() << 10));
        // Vertical moves keep the last facing.
        if (dx != 0) player.flip = dx < 0;
        player.setAction(key == 16 ? Actor.ATTACK : dx != 0 || dy != 0 ? Actor.WALK : Actor.STAND);
        for (int i = 0; i < gold.length; i++) {
            if (gold[i].active && near(player, gold[i], TOUCH)) {
                gold[i].active = false;
                progress.gold++;
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            Actor enemy = enemies[i];
            if (!enemy.active) continue;
            // An attack removes every enemy in reach this update, before it can move or touch.
            if (key == 16 && near(player, enemy, REACH)) {
                enemy.active = false;
                progress.kills++;
                continue;
            }
            enemy.x += step(enemy.x, player.x);
            enemy.y += step(enemy.y, player.y);
            enemy.flip = enemy.x > player.x;
            enemy.updateAnimation();
            // After a hit, no enemy hurts for 20 updates, so several enemies together take only
            // one health at a time.
            if (hurtFrames == 0 && near(player, enemy, TOUCH)) {
                player.health--;
                hurtFrames = HURT_FRAMES;
                screen.shake();
            }
        }
        if (hurtFrames > 0) hurtFrames--;
        if (player.health <= 0) {
            progress.lives--;
            player.setAction(Actor.DOWN);
            downFrames = DOWN_FRAMES;
        } else if (player.x >= (getWidth() - 16) << 10) {
            // Reaching the last 16 pixels of the width clears the stage, unless the hero went down
            // this same update.
            screen.showResults();
        }
        player.updateAnimation();
        screen.updateCamera();
    }

    public void draw(Graphics g) {
        // The camera is kept in fixed point; the shift gives pixels.
        int cameraX = screen.cameraX >> 10;
        int cameraY = screen.cameraY >> 10;
        int viewHeight = 208 - Config.hudHeight;
        g.setClip(0, 0, 208, viewHeight);
        Painter.fillRect(g, 0, 0, 208, viewHeight, 0x4a7a3a);
        g.setColor(0x3e6a30);
        for (int x = -(cameraX % 32); x < 208; x += 32) g.drawLine(x, 0, x, viewHeight);
        // the right end, where the stage is cleared
        Painter.fillRect(g, getWidth() - 16 - cameraX, 0, 16, viewHeight, 0xd8c070);
        for (int i = 0; i < gold.length; i++) {
            if (gold[i].active) gold[i].draw(g, cameraX, cameraY);
        }
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) enemies[i].draw(g, cameraX, cameraY);
        }
        player.draw(g, cameraX, cameraY);

        g.setClip(0, viewHeight, 208, Config.hudHeight);
        Painter.fillRect(g, 0, viewHeight, 208, Config.hudHeight, 0);
        Painter.drawText(g, "\u547d " + progress.lives, 110, viewHeight + 3, Graphics.TOP | Graphics.LEFT, 0, 15724504);
        Painter.drawText(g, "\u91d1 " + progress.gold, 156, viewHeight + 3, Graphics.TOP | Graphics.LEFT, 0, 15724504);
        screen.drawBar(g, 4, viewHeight + 5, player.health, MAX_HEALTH, false);
        // the hero is down with lives left: the lives that remain
        if (downFrames > 0 && progress.lives > 0) screen.drawLivesLeft(g, 0, 0, progress.lives);
    }
}

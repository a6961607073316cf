/*
 * Runs a 208-pixel-square game view as a state machine. On each paint, the method switches on the
 * screen field and draws one of these: splash, title, loading, level map, level intro, gameplay,
 * results, a menu, a prompt or a text page. Each handler reads queued actions with pollKey and
 * moves on by setting screen. keyPressed turns raw key codes into action bits and queues them in a
 * static three-slot ring buffer, and clearKeys empties that buffer whenever a screen change must
 * not inherit stale presses. The camera is held in 10-bit fixed point: each updateCamera call
 * moves it toward the player focus, a fixed target or a bounded box, adds any shake, and clamps it
 * to the world. Stage loading starts a Transition created with this screen as its Controller, and
 * the loading and intro screens wait for stageReady, which startGame and enterWorld set.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// main canvas: screen dispatcher, menus, camera and key queue
public final class GameScreen extends FullCanvas implements Controller
{
    /**
     * Callers use entries 0 to 3 as options-menu rows, and entry 1 or 4 as the sound row. The
     * options menu uses 1 when record 0 is positive, and the sound menu shows 4 as choice 0 and 1
     * as choice 1.
     */
    public static final String[] menuLabels = { "\u8fd4\u56de\u6e38\u620f","\u58f0\u97f3 \u5f00","\u5e2e\u52a9","\u8fd4\u56de\u4e3b\u83dc\u5355","\u58f0\u97f3 \u5173" };

    /**
     * Indices in use: 0 and 1 label the two prompt keys, 2 appears only when text spans more than
     * a page, 3 labels leaving a menu or text page, 5 labels moving on from a message or results,
     * and 6 labels confirming.
     */
    public static final String[] buttonLabels = { "\u662f","\u5426","\u4e0b\u9875","\u8fd4\u56de","\u9996\u9875","\u7ee7\u7eed","\u786e\u5b9a" };
    /**
     * Entry 0 is drawn on screen 13, entry 1 on screen 18, entry 2 on the loading and intro
     * screens, entry 3 as the sound menu header, and entry 4 on the results screen when a life is
     * granted.
     */
    public static final String[] messageLabels = { "\u606d\u559c\u60a8\u901a\u5173","\u6e38\u620f\u5931\u8d25","\u52a0\u8f7d\u6570\u636e\u4e2d","\u58f0\u97f3\u6a21\u5f0f","\u751f\u547d\u6570\u52a0\u4e00" };

    // camera values are fixed point with 10 fractional bits
    public int cameraX;
    /**
     * Top-left of the view in world space; clampCamera keeps its whole-pixel part between 0 and
     * the world height minus the view height minus one.
     */
    public int cameraY;
    /**
     * 208 << 10 = 212992, the view width in fixed point; viewHeight subtracts the HUD height
     * before shifting.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * When set, updateCamera overrides the horizontal pan with 5120, which is 5 pixels per update.
     */
    public boolean autoScroll;
    public int panVelX;
    private int panVelY;
    /**
     * A value above -1 selects fixed-target mode; setBounds stores -1 here to select bounds mode.
     */
    private int targetX;
    private int targetY;
    /**
     * Fixed-point bounds used only in bounds mode; setTarget stores -1 in all four.
     */
    private int minX, minY, maxX, maxY;
    /**
     * When false, updateCamera tracks the player focus and ignores the target and the bounds.
     */
    private boolean followTarget;
    private boolean shaking;
    /**
     * Counts down once per updateCamera call; its parity picks the direction of the shake offset.
     */
    private int shakeSteps;
    /**
     * Per-screen phase counter: splash stage, title delay, results animation step and first line
     * of the current text page all use it, so screens reset it before reuse.
     */
    public int frameCount;
    public int level;
    /**
     * The action of the last key pressed, cleared on release; currentKey reports it for held-key
     * checks.
     */
    private int keyState;
    public int keyHeld;
    /**
     * Set at the start of paint and cleared after the screen handler returns; isIdle reports its
     * inverse.
     */
    private boolean painting;
    /**
     * Cleared by loadStage and by enterWorld while a world is being built; the loading and intro
     * screens advance only once it is true.
     */
    private boolean stageReady;
    /**
     * Tells enterWorld whether a world already exists that can be restarted or must be disposed.
     */
    private boolean hasWorld;
    /**
     * Selects the handler in paint; the values in use are 0-4, 7, 9, 10, 13, 15-24 and 72.
     */
    public int screen;
    public int tick;
    /**
     * Selected level-map icon, 0 to 6, indexing mapCoords; subIndex is the options row, 0 to 3.
     */
    private int menuIndex;
    private int subIndex;
    
    /**
     * Sound menu choice, 0 or 1, written to record 0 on confirm.
     */
    private int soundIndex;
    
    /**
     * True when a text page was opened from the level map and must return there; false returns to
     * the options menu.
     */
    boolean textMode;
    
    private GameMIDlet midlet;
    private Transition transition;
    public static int instanceCount = 0;
    Actor hero = null;
    private World world;
    private String text;
    private long nowMs;
    private long startMs;
    /**
     * The four splash images, each set to null once its stage has been shown.
     */
    private static Image[] logoImages = new Image[4];
    private static Image backdrop;
    private static Image titleImage;
    private static SpriteSheet tileSheetA;
    private static SpriteSheet tileSheetB;
    // three-slot ring buffer of pressed key actions
    private static int[] keyBuffer = new int[3];
    private static int keyHead = 0;
    private static int keyTail = 0;
    public static boolean soundOn = true;

    /**
     * Set to true after a perfect gold or kill percentage, and read by drawResults to show the
     * extra-life line.
     */
    int pendingHits = 0;
    
    /**
     * Animation steps 0 to 10 for the two results gauges; showResults resets both.
     */
    int goldBarStep = 0;
    int killBarStep = 0;

    boolean goldPerfect = false;
    boolean killPerfect = false;
    
    
    /**
     * Pixel centre of each level-map icon. Indices 0 to 3 form the column at x 24 and 4 to 6 the
     * column at x 84, so adding or subtracting 4 moves across columns on the same row.
     */
    private static final int[][] mapCoords = {
        {24, 30},   
        {24, 70},   
        {24, 110},  
        {24, 150},  
        {84, 30},   
        {84, 70},   
        {84, 110}   
    };
    
    /**
     * The tileSheetA frame drawn as the icon at the same index of mapCoords.
     */
    private static final int[] mapIcons = {
        0,
        2,
        4,
        1,
        3,
        5,
        6
    };
    
    /**
     * The tileSheetA frame drawn as the label under the icon at the same index.
     */
    private static final int[] mapLabels = {
        7, 8, 9, 12, 13, 10, 11
    };
    
    /**
     * When true, advanceLevel jumps from level 7 straight to level 9.
     */
    public boolean bonusUnlocked = false;
    /**
     * Width of the loading bar fill in pixels, computed from World.loadProgress.
     */
    private static int progressWidth = 0;

    // level intro titles
    static final String[][] levelTitles = {
        {"\u59ec\u65e0\u547d\u66b4\u6253\u5415\u79c0\u624d", "\u767d\u5c55\u5802\u75db\u5931\u4f5f\u6e58\u7389"},
        {"\u62db\u6551\u5175\u9a91\u732a\u514b\u9669\u963b", "\u83ab\u5c0f\u8d1d\u91cd\u8fd4\u4e03\u4fa0\u9547"},
        {"\u767d\u5c55\u5802\u7acb\u8a93\u6551\u4f73\u4eba", "\u8861\u5c71\u6d3e\u4e0a\u9635\u7236\u5b50\u5175"},
        {"\u4f5f\u6e58\u7389\u8499\u96be\u7ec8\u83b7\u6551", "\u767d\u5c55\u5802\u62b1\u5f97\u7f8e\u4eba\u5f52"},
        {"\u674e\u5927\u5634\u6025\u4e2d\u751f\u5999\u8ba1", "\u4e4c\u9e21\u7cbe\u4f20\u4e66\u63a2\u654c\u60c5"},
        {"\u59ec\u65e0\u547d\u518d\u6253\u5415\u79c0\u624d", "\u4e03\u4fa0\u9547\u4e0a\u6f14\u73cd\u73e0\u6e2f"},
        {"\u4e89\u9ad8\u4e0b\u76d7\u5723\u6597\u76d7\u795e", "\u767d\u5c55\u5802\u5bf9\u51b3\u59ec\u65e0\u547d"},
        {"\u62a2\u7b54\u9898\u5206\u51fa\u771f\u9ad8\u4e0b", "\u53cc\u795e\u76d7\u5e38\u8bc6\u62fc\u8f93\u8d62"},
        {"\u767d\u5c55\u5802\u4e49\u5b88\u4e03\u4fa0\u9547", "\u4f17\u532a\u8d3c\u60e8\u906d\u706b\u70ae\u8f70"},
        {"\u59ec\u65e0\u547d\u6539\u884c\u62a5\u5929\u6c14", "\u767d\u5c55\u5802\u52c7\u6dcb\u91d1\u94b1\u96e8"}
    };

    /**
     * Percentages from 0 to 100 computed by updateResults and animated by drawResults.
     */
    private int goldPercent, killPercent;
    private String goldComment;
    private String killComment;
    /**
     * Guards updateResults so it runs once per results visit; showResults clears it.
     */
    private boolean resultsCounted;
    
    /**
     * The view height excludes the HUD strip, so the camera only spans the area the world is drawn
     * in.
     */
    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        this.painting = false;
        this.screen = 0;
        viewWidth = 208 << 10;
        viewHeight = (208 - Config.hudHeight) << 10;
    }

    /**
     * setTarget, arrivedAt and isAt all pass y through here, so stored targets and comparisons use
     * the same offset.
     */
    public int toScreenY(int y) {
        // Adds the HUD height in fixed point when the HUD is at the top.
        if (!Config.hudAtBottom) return y + (Config.hudHeight << 10);
        return y;
    }

    /**
     * Mode 0 starts a new game and mode 1 builds or restarts the world for the current level;
     * other modes do nothing. In every case the current transition is finished and dropped, so the
     * next loadStage creates a fresh one.
     */
    public void onMenuSelect(int mode, int n2) {
        switch (mode) {
            case 0:
                startGame();
                break;
            case 1:
                enterWorld(level);
                break;
        }
        transition.finish();
        transition = null;
    }

    /**
     * Holds the camera where it is by making the current position the target; since targetX is
     * then not -1, updateCamera uses target mode even if bounds were set.
     */
    public void saveCamera() {
        followTarget = true;
        targetX = cameraX;
        targetY = cameraY;
    }

    /**
     * The y value is shifted by the HUD offset through toScreenY, and bounds mode is turned off.
     */
    public void setTarget(int x, int y) {
        followTarget = true;
        targetX = x;
        targetY = toScreenY(y);
        // The -1 bounds have no effect in target mode, because updateCamera checks targetX first;
        // x is taken as already in fixed point.
        minX = -1;
        minY = -1;
        maxX = -1;
        maxY = -1;
    }

    /**
     * Takes bounds in whole pixels and shifts them to fixed point; the -1 target values send
     * updateCamera to bounds mode, where the player focus is clamped into the box.
     */
    public void setBounds(int minX, int minY, int maxX, int maxY) {
        followTarget = true;
        this.minX = minX << 10;
        this.minY = minY << 10;
        this.maxX = maxX << 10;
        this.maxY = maxY << 10;
        targetX = -1;
        targetY = -1;
    }

    public void clearFollow() {
        followTarget = false;
    }

    /**
     * Returns the same value as isLocked.
     */
    public boolean isFollowing() {
        if (followTarget) return true;
        return false;
    }

    /**
     * Four steps give offsets of -4, +4, -4 and +4 pixels on four successive camera updates.
     */
    public void shake() {
        shaking = true;
        shakeSteps = 4;
    }
    
    public void shakeFor(int shakeSteps) {
        shaking = true;
        this.shakeSteps = shakeSteps;
    }

    public boolean isShaking() {
        return shaking;
    }

    public boolean isLocked() {
        return followTarget;
    }

    /**
     * Computes where clampCamera would place the camera if it sat at the player focus, then checks
     * whether the camera is there exactly. Since it compares whole pixels shifted back, any
     * fractional position counts as not arrived.
     */
    public boolean atTarget() {
        Actor player = world.getPlayer();
        int x = player.focusX(viewWidth) >> 10;
        int y = player.focusY(viewHeight) >> 10;
        // For a world 500 pixels wide, x is clamped to 0 through 291, so the 208-pixel view never
        // passes the right edge.
        x = Math.max(Math.min(x, world.getWidth() - 208 - 1), 0);
        y = Math.max(Math.min(y, world.getHeight() - 208 + Config.hudHeight - 1),0);
        return (x << 10) == cameraX && (y << 10) == cameraY;
    }

    /**
     * Each paint advances tick, fills the strips right of and below the 208-pixel play area, and
     * runs exactly one screen handler.
     */
    public void paint(Graphics graphics) {
        tick++;
        painting = true;
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        Painter.fillRect(graphics, 209, 0, 32, 320, 0);
        Painter.fillRect(graphics, 0, 209, 240, 112, 0);
        try {
            switch (screen) {
                case 0:
                    drawSplash(graphics);
                    break;
                case 1:
                    drawLoading(graphics);
                    break;
                case 2:
                    drawLevelMap(graphics);
                    break;
                case 3:
                    this.drawLevelIntro(graphics);
                    break;
                case 4:
                    // Gameplay runs one world update per paint, so game speed follows the paint
                    // rate.
                    world.update();
                    world.draw(graphics);
                    break;
                case 7:
                    drawOverwritePrompt(graphics);
                    break;
                case 9:
                case 10:
                case 24:
                    drawTextScreen(graphics);
                    break;
                case 13:
                    // The ending screen: finishGame sends screen 22 here.
                    drawMessage(graphics, GameScreen.messageLabels[0]);
                    break;
                case 15:
                    drawLevelSelect(graphics);
                    break;
                case 16:
                	if (!resultsCounted) {
                        updateResults();
                        resultsCounted = true;
                    }
                    // updateResults runs once per visit, guarded by resultsCounted, which showResults
                    // resets. Otherwise lives would be granted every frame.
                    if (drawResults(graphics)) {
                    	advanceLevel(graphics);
                    }
                    break;
                case 17:
                    drawTitle(graphics);
                    break;
                case 18:
                    drawMessage(graphics, GameScreen.messageLabels[1]);
                    break;
                case 19:
                    drawOptionsMenu(graphics);
                    break;
                case 20:
                	drawSoundMenu(graphics);
                    break;
                case 21:
                	drawSoundPrompt(graphics);
                    break;
                case 22:
                	finishGame(graphics);
                    break;
                case 23:
                	// Screen 23 restarts the current world and moves on to gameplay on the next
                	// paint.
                	world.start(true);
                    screen = 4;
                    break;
                case 72:
                	drawNoRecord(graphics);
                    break;
            }
            painting = false;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception: painting err: _state = ")
                    .append(screen).append("  info = ").append(ex).toString());
        }
    }
    
    /**
     * Reached when continue is chosen without a saved level; action 262144 goes back to the map
     * with the continue icon selected.
     */
    private void drawNoRecord(Graphics graphics) {
		drawFrame(graphics, buttonLabels[6], null);
		Painter.drawText(graphics, "\u6682\u65e0\u8bb0\u5f55", 104, 104, 1 | 0x10, 0, 15724504);
		if (pollKey() == 262144) openLevelMap(1);  
	}

	/**
	 * Confirming with 262144 wipes the save through World.saveGame(0, 0, 0), turns sound on, sets
	 * two lives and goes to the level 0 intro through a mode 1 transition. Action 524288 returns
	 * to the map.
	 */
	private void drawOverwritePrompt(Graphics graphics) {
		drawFrame(graphics, buttonLabels[0], buttonLabels[1]);
		Painter.drawText(graphics, "\u662f\u5426\u8986\u76d6\u5b58\u6863", 104, 104, 1 | 0x10, 0, 15724504);
		int key = pollKey();
        if (key == 262144) {
            level = 0;
        	soundOn = true;
            World.saveGame(0, 0, 0);
			
			// An existing transition is reused with a new mode rather than replaced.
			if (this.transition == null) this.transition = Transition.create(this, 1);
	        else this.transition.setMode(1);
            this.transition.start();
            this.screen = 3;
        	progress.lives = 2;
            
		} else if(key == 524288) {
			this.openLevelMap(0);
		}
	        
	}
	
	/**
	 * Nothing is computed when either total is zero, which avoids division by zero; the
	 * percentages and comments from the previous visit then stay. Counts are capped at the totals
	 * first. At level 5 the kill count is forced to the total, so killPercent is 100 there. For
	 * example, 45 gold of 60 gives 75, so the comment comes from the below-80 branch. Each 100
	 * percent adds a life, capped at 9.
	 */
	private void updateResults() {
        if (World.totalGold != 0 && World.totalEnemies != 0) {
            if (progress.gold > World.totalGold) progress.gold = World.totalGold;
            if (progress.kills > World.totalEnemies) progress.kills = World.totalEnemies;
            if (level == 5) progress.kills = World.totalEnemies;
            
            goldPercent = (progress.gold * 100) / World.totalGold;
            killPercent = (progress.kills * 100) / World.totalEnemies;
            
            goldComment = "";
            killComment = "";
            
            if (goldPercent == 100) {
            	progress.lives++;
                goldComment = "\u55dc\u8d22\u5982\u547d";
                goldPerfect = true;
            } else {
            	goldPerfect = false;
                goldComment = goldPercent < 80 ? "\u4ed7\u4e49\u758f\u8d22" : "\u94e2\u9531\u5fc5\u8ba1";
            }
            if (killPercent == 100) {
            	progress.lives++;
                killComment = "\u5ac9\u6076\u5982\u4ec7";
                killPerfect = true;
            } else {
            	killPerfect = false;
                killComment = killPercent < 80 ? "\u5b85\u5fc3\u4ec1\u539a" : "\u4fa0\u809d\u4e49\u80c6";
            }
            if (progress.lives > 9) progress.lives = 9;
        }
    }

	/**
	 * Returns true to ask paint to advance a level. Levels above 6 skip the screen entirely.
	 * Otherwise frameCount drives the layout: the gold section appears after 1, the kill section
	 * after 15 and the continue prompt after 30, and frameCount stops rising at 31 so the finished
	 * layout holds.
	 */
	private boolean drawResults(Graphics graphics) {
		if (level > 6) return true;

	    int color = 0;
	    int textColor = 15724504;

	    // 左侧起始位置
	    int x = 20;
	    int y1 = 20;   // 第一行
	    int y2 = 80;   // 第二行
	    int barOffsetX = 30;   // 进度条相对右侧偏移
	    int textGap = 25;      // 文字到进度条间距
	    int barOffsetY = 4;    // 进度条相对上方偏移

	    drawFrameBorder(graphics, null, null);
	    graphics.setClip(0, 0, 208, 208);

	    Painter.drawText(graphics, "\u91d1\u94b1\u767e\u5206\u6bd4", x, y1, 0, color, textColor);
	    if (this.frameCount > 1) {
	        if (goldBarStep < 10) {
                // The post-increment draws steps 0 to 9 as tenths of the target. With goldPercent
                // 80 the gauge shows 0, 8, 16 and so on up to 72, then the full 80 from the next
                // paint onward.
                Painter.drawGauge(graphics, 208 - barOffsetX, y1 + barOffsetY,(this.goldBarStep++ * this.goldPercent) / 10, false, false);
                drawButtonIcon(graphics, 208 - barOffsetX, y1 + 2 + barOffsetY);
            
	        } else {
	        	Painter.drawGauge(graphics, 208 - barOffsetX, y1 + barOffsetY, goldPercent, false, false);
	        	drawButtonIcon(graphics, 208 - barOffsetX, y1 + 2 + barOffsetY);
	        	graphics.setClip(0, 0, 208, 208);
	            // 评语
	            Painter.drawText(graphics, "\u8bc4\u4ef7:", x, y1 + textGap, 0, color, textColor);
	            Painter.drawText(graphics, this.goldComment, 208 - barOffsetX - 30, y1 + textGap, 8|16, color, textColor);
	            if (goldPerfect) {
	            	// Until frame 16 the extra-life line is drawn, with a sound, only on even
	            	// frames, so it blinks; later it stays steady.
	            	if (this.frameCount > 15) {
	            		Painter.drawText(graphics, messageLabels[4], 104, y1 + textGap * 2, 16|1, color, textColor);
	            	} else if(this.frameCount % 2 == 0) {
	            		Painter.playSound(1,1);
	                	Painter.drawText(graphics, messageLabels[4], 104, y1 + textGap * 2, 16|1, color, textColor);
	                }
	            }
	        }
	    }

	    // 第二行：杀敌百分比
	    if (this.frameCount > 15) {
	        Painter.drawText(graphics, "\u6740\u654c\u767e\u5206\u6bd4", x, y1 + y2, 0, color, textColor);

	        if (killBarStep < 10) {
	        	// Same ten-step fill as the gold gauge, started only once the frame count passes
	        	// 15.
	        	Painter.drawGauge(graphics, 208 - barOffsetX, y1 + y2 + barOffsetY, (this.killBarStep++ * this.killPercent) / 10, false, false);
	        	drawButtonIcon(graphics, 208 - barOffsetX, y1 + y2 + 2 + barOffsetY);
	        
	        } else {
	        	Painter.drawGauge(graphics, 208 - barOffsetX, y1 + y2 + barOffsetY, killPercent, false, false);
	        	drawButtonIcon(graphics, 208 - barOffsetX, y1 + y2 + 2 + barOffsetY);
	        	graphics.setClip(0, 0, 208, 208);

	            // 评语
	            Painter.drawText(graphics, "\u8bc4\u4ef7:", x, y1 + y2 + textGap, 0, color, textColor);
	            Painter.drawText(graphics, this.killComment, 208 - barOffsetX -30, y1 + y2 + textGap, 8|16, color, textColor);
	            if (this.killPerfect) {
	            	// The kill line blinks until frame 31, the same way as the gold line.
	            	if (this.frameCount > 30) {
	            		Painter.drawText(graphics, messageLabels[4], 104, y1 + y2 + textGap *2, 16|1, color, textColor);
	            	} else if (this.frameCount % 2 == 0) {
	                	Painter.playSound(1,1);
	                	Painter.drawText(graphics, messageLabels[4], 104, y1 + y2 + textGap *2, 16|1, color, textColor);
	                }
	            }
	        }
	    }

	    // 底部提示
	    if (this.frameCount > 30) {
	        Painter.drawText(graphics, buttonLabels[5], 8, 180, 0, color, textColor);
	        // 0x40000 is 262144, the same action that confirms on the other screens.
	        if (this.pollKey() == 0x40000) return true;
	    } else {
	        this.frameCount++;
	    }

	    return false;
	}
	
	private void drawButtonIcon(Graphics graphics, int x, int y) {
		// Draws frame 1 of sprite sheet 10, two pixels right of the given point.
		SpriteSheet.get(10).draw(graphics, x+2, y, 1);
	}

	/**
	 * A load progress of 15 fills 130 pixels; 6 gives 6 * 130 / 15 = 52. Once the stage is ready
	 * the sound prompt opens with an empty key queue.
	 */
	private void drawLoading(final Graphics graphics) {
        this.drawFrame(graphics, null,null);
        Painter.drawText(graphics, messageLabels[2], 104, 104, 1 | 0x10, 0, 15724504);
        progressWidth = World.loadProgress * 130 / 15;
        drawProgressBar(graphics, progressWidth);
        if (stageReady) {
            screen = 21;
            clearKeys();
        }
    }

    /**
     * Snaps straight to the player focus with no pan, drops any follow mode and zeroes both
     * velocities, then clamps to the world.
     */
    public void centerCamera() {
        final Actor player = world.getPlayer();
        viewHeight = ((208 - Config.hudHeight) << 10);
        cameraX = player.focusX(viewWidth);
        cameraY = player.focusY(viewHeight);
        followTarget = false;
        panVelY = 0;
        panVelX = 0;
        clampCamera();
    }

    /**
     * Picks a destination: a fixed target, the player focus kept inside the bounds box, or the
     * player focus alone. It adds any shake, then closes each axis either by snapping when the gap
     * is at most 15 pixels (15360) or by moving 15 pixels. From 0 toward 40 pixels the camera goes
     * to 15, then 30, then snaps to 40.
     */
    public void updateCamera() {
        final Actor player = world.getPlayer();
        int sx = 0;
        int sy = 0;
        if (followTarget) {
            if (targetX > -1) {
                sx = targetX;
                sy = targetY;
            } else {
                sx = player.focusX(viewWidth);
                sy = player.focusY(viewHeight);
                if (sx < minX) {
                    sx = minX;
                } else if (maxX - sx < viewWidth) {
                    sx = maxX - viewWidth;
                }
                if (sy < minY) {
                    sy = minY;
                } else if (maxY - sy < viewHeight) {
                    sy = maxY - viewHeight;
                }
            }
        } else {
            sx = player.focusX(viewWidth);
            sy = player.focusY(viewHeight);
        }
        // The offset is 4 pixels (4096): up on even counts and down on odd counts; the shake ends
        // once the count drops below 1.
        if (shaking) {
            int shakeDelta = -4096;
            if (shakeSteps % 2 > 0) shakeDelta = -shakeDelta;
            sy += shakeDelta;
            if (--shakeSteps < 1) shaking = false;
        }
        panVelY = 0;
        panVelX = 0;
        if (cameraX < sx) {
            if (sx - cameraX > 15360) {
                panVelX = 15360;
            } else {
                cameraX = sx;
            }
        } else if (cameraX > sx) {
            if (cameraX - sx > 15360) {
                panVelX = -15360;
            } else {
                cameraX = sx;
            }
        }
        if (cameraY < sy) {
            if (sy - cameraY > 15360) {
                panVelY = 15360;
            } else {
                cameraY = sy;
            }
        } else if (cameraY > sy) {
            if (cameraY - sy > 15360) {
                panVelY = -15360;
            } else {
                cameraY = sy;
            }
        }
        // Auto-scroll replaces any horizontal pan computed above, including a leftward one.
        if (autoScroll) {
            panVelX = 5120;
        }
        // Player state 16 bypasses panning and puts the camera on the focus at once.
        if (player.state == 16) {
            cameraX = player.focusX(viewWidth);
            cameraY = player.focusY(viewHeight);
        } else {
            cameraX += panVelX;
            cameraY += panVelY;
        }
        clampCamera();
    }

    /**
     * Drops the fractional bits while clamping, so the camera always ends on a whole pixel. For
     * example, cameraX 2050 becomes 2 << 10 = 2048.
     */
    private void clampCamera() {
        int x = cameraX >> 10;
        int y = cameraY >> 10;
        x = Math.max(Math.min(x, world.getWidth() - 208 - 1), 0);
        y = Math.max(Math.min(y, world.getHeight() - (208 - Config.hudHeight) - 1),0);
        cameraX = x << 10;
        cameraY = y << 10;
    }
    
    public void reloadAssetsAll() {
    	Painter.initDisplay();
        Painter.initResources();
        Painter.initRecords();
    }

    /**
     * frameCount acts as a stage index. Stage 0 loads all resources and returns without drawing,
     * stages 1 to 3 each show a logo for just over 1700 ms and then release it, and stage 4 hands
     * over to the title.
     */
    private void drawSplash(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        if (frameCount == 0) {
        	reloadAssetsAll();
            for(int i = 0; i < 4; i++) {
            	logoImages[i] = Painter.loadImage("/res/logo.bin", i);
            }
            titleImage = Painter.loadImage("/res/apng.bin", 38);
            backdrop = Painter.loadImage("/res/bpng.bin", 2);
            tileSheetA = SpriteSheet.load(37, 1);
            tileSheetB = SpriteSheet.load(36, 1);
            World.preload();
            frameCount++;
            this.startMs = System.currentTimeMillis();
            return;
        }
        if (frameCount == 1) {
            graphics.drawImage(logoImages[0], 104, 60, 1 | 0x10);
            this.nowMs = System.currentTimeMillis();
            if (this.nowMs - this.startMs > 1700L) {
                frameCount++;
                this.startMs = System.currentTimeMillis();
                logoImages[0] = null;
            }
        } else if (frameCount == 2) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 208, 208);
            // Anchors 4 | 0x10 and 1 | 0x10 are the Graphics LEFT|TOP and HCENTER|TOP constants.
            graphics.drawImage(logoImages[1], 15, 15, 4 | 0x10);
            graphics.drawImage(logoImages[2], 104, 103, 1 | 0x10);
            graphics.setColor(155, 166, 173);
            // The text is placed two pixels below the bottom of the centred logo, which starts at
            // y 103.
            graphics.drawString("\u661f\u6cb3\u6e38\u620f\u4ee3\u7406\u53d1\u884c", 104, logoImages[2].getHeight() + 105,1|0x10);
            this.nowMs = System.currentTimeMillis();
            if (this.nowMs - this.startMs > 1700L) {
                frameCount++;
                this.startMs = System.currentTimeMillis();
                logoImages[1] = null;
                logoImages[2] = null;
            }
        } else if(frameCount == 3) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 208, 208);
            graphics.drawImage(logoImages[3], (208 - logoImages[3].getWidth()) / 2, (208 - logoImages[3].getHeight()) / 2, 4 | 0x10);
            this.nowMs = System.currentTimeMillis();
            if (this.nowMs - this.startMs > 1700L) {
                frameCount++;
                logoImages[3] = null;
            }
        } else if (frameCount == 4) {
            this.endSplash();
        }
    }

    /**
     * frameCount goes back to 0 because drawTitle counts its delay with it.
     */
    private void endSplash() {
        this.frameCount = 0;
        this.screen = 17;
    }

    /**
     * Resets the world and level, and creates the actor that drawLivesLeft animates. stageReady is
     * set directly because no world is built here, so a waiting loading screen can move on.
     */
    private void startGame() {
        World.resetAll();
        this.level = 0;
        this.frameCount = 0;
        this.hasWorld = false;
        clearKeys();
        this.hero = World.createActor(44, 0);
        hero.setAction(0);
        hero.active = true;
        this.stageReady = true;
    }

    /**
     * Clears to white, centres the backdrop vertically, and draws the optional left label
     * left-aligned and the right label right-aligned, both at y 188.
     */
    private void drawFrame(Graphics graphics, String s, String s2) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 208, 208);
        graphics.drawImage(GameScreen.backdrop, 0, (208 - GameScreen.backdrop.getHeight()) / 2, 4 | 0x10);
        int lx = 3;
        int ly = 188;
        int rx = 202+2;
        if (s != null) Painter.drawText(graphics, s, lx, ly, 4 | 0x10, 0, 15724504);
        if (s2 != null) Painter.drawText(graphics, s2, rx, ly, 8 | 0x10, 0, 15724504);
    }

    /**
     * Tiles frames 13 and 14 along the top and bottom edges and frames 11 and 12 down the sides,
     * then draws corner frames 9, 10, 15 and 16 over the tile ends. The loops run while n is at
     * most 208 so that the last tile covers the edge.
     */
    public void drawFrameBorder(Graphics graphics, String s, String s2) {
        SpriteSheet sheet = World.uiSheet;
        int n = 0;
        final int n3 = 208 - sheet.frameHeight(14);
        Painter.fillRect(graphics, 0, 0, 208, 208, 13385);
        while (n <= 208) {
        	sheet.draw(graphics, n, 0, 13);
        	sheet.draw(graphics, n, n3, 14);
            n += sheet.frameWidth(13);
        }
        n = 0;
        final int n2 = 208 - sheet.frameWidth(12);
        while (n <= 208) {
        	sheet.draw(graphics, 0, n, 11);
        	sheet.draw(graphics, n2, n, 12);
            n += sheet.frameWidth(12);
        }
        sheet.draw(graphics, 0, 0, 9);
        sheet.draw(graphics, 208 - sheet.frameWidth(10), 208 - sheet.frameHeight(10), 10);
        sheet.draw(graphics, 0, 208 - sheet.frameHeight(15), 15);
        sheet.draw(graphics, 208 - sheet.frameWidth(16), 0, 16);
        graphics.setClip(0, 0, 208, 208);
        
        if(s != null) Painter.drawText(graphics, s, 10, 182, 4|0x10, 0, 15724504);
        if(s2 != null) Painter.drawText(graphics, s2, 184, 182, 8|0x10, 0, 15724504);
    
    }

    /**
     * The fill starts 11 pixels into frame 17 and is three one-pixel lines in different colours.
     * The clip is 128 pixels wide, so a width of 130 shows as 128.
     */
    private void drawProgressBar(Graphics graphics, int n) {
        final SpriteSheet sheet = World.uiSheet;
        final int n2 = 104 - sheet.frameWidth(17) / 2;
        final int n3 = 208 - sheet.frameHeight(17) - 20;
        sheet.draw(graphics, n2, n3, 17);
        final int n4 = n2 + 11;
        final int n5 = n3 + 5;
        graphics.setClip(n4, n5, 128, 3);
        graphics.setColor(255, 144, 0);
        graphics.drawLine(n4, n5, n4 + n, n5);
        graphics.setColor(255, 216, 0);
        graphics.drawLine(n4, n5 + 1, n4 + n, n5 + 1);
        graphics.setColor(190, 107, 0);
        graphics.drawLine(n4, n5 + 2, n4 + n, n5 + 2);
    }

    /**
     * The index sets which map icon is highlighted when the map opens.
     */
    public void openLevelMap(int menuIndex) {
        this.menuIndex = menuIndex;
        screen = 2;
    }

    public void openOptions(int menuIndex) {
        this.subIndex = menuIndex;
        screen = 19;
    }

    /**
     * Draws a header from tileSheetB: a left cap, repeated middle frames and a right cap, 10
     * pixels from each side. Below it goes a 72-pixel-high panel, inset by the left cap width plus
     * 17 pixels on each side.
     */
    private void drawBackdrop(Graphics graphics) {
        int sx = 10;
        int sy = 20;
        graphics.clipRect(0, 0, 208, 208);
        tileSheetB.draw(graphics, sx, sy, 0);
        sx += tileSheetB.frameWidth(0);
        while (sx < 208 - tileSheetB.frameWidth(2) - 10) {
            tileSheetB.draw(graphics, sx, sy +10, 2);
            sx += tileSheetB.frameWidth(2);
        }
        sx = 208 - tileSheetB.frameWidth(1) - 10;
        tileSheetB.draw(graphics, sx, sy, 1);
        sx = tileSheetB.frameWidth(0) + 10 + 7;
        sy += 10 + 7;
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(239, 239, 216);
        graphics.fillRect(sx, sy, 208 - (sx << 1), 72);
    }

    private void drawTitle(Graphics graphics) {
        graphics.setClip(0, 0, 208, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 208, 208);
        graphics.drawImage(GameScreen.titleImage, (208 - GameScreen.titleImage.getWidth()) / 2, 104 - GameScreen.titleImage.getHeight(), 0);
        // The title image shows until frameCount passes 20, which is the 22nd paint. It is then
        // released and loadStage(0) opens the loading screen.
        if (frameCount++ > 20) {
            GameScreen.titleImage = null;
            loadStage(0);
        }
    }

    /**
     * Yes turns on record 0 only if it is currently zero, plays a sound and opens the map. No
     * writes zero to record 0 and opens the map.
     */
    private void drawSoundPrompt(Graphics graphics) {
        drawFrame(graphics, buttonLabels[0], buttonLabels[1]);
        
        Painter.drawText(graphics, "\u662f\u5426\u64ad\u653e\u58f0\u97f3", 104, 104, 1 | 0x10, 0, 15724504);
        
        int key = pollKey();
        if (key == 262144) {
            this.clearKeys();
            if(Painter.readRecord(0) == 0) {
            	Painter.writeRecord(0, 1);
            }
            Painter.playSound(0,1);
            openLevelMap(0);
            
        } else if(key == 524288) {
        	this.clearKeys();
       		Painter.writeRecord(0, 0);
       		openLevelMap(0);
        }
        
    }

    /**
     * Choice 0 shows menuLabels[4] and choice 1 shows menuLabels[1]. Confirming stores the index
     * in record 0, so choice 1 stores 1, which the options menu's greater-than-zero check reads as
     * menuLabels[1]. Both confirm and back return to the map.
     */
    private void drawSoundMenu(Graphics graphics) {
        drawFrame(graphics, buttonLabels[6], buttonLabels[3]);
        
        Painter.drawText(graphics, messageLabels[3], 104, 30, 1 | 0x10, 0, 15724504);
        
        String string;
        for (int n2 = 0; n2 < 2; n2++) {	      
        	string = n2 == 0 ? menuLabels[4] : menuLabels[1];
			Painter.drawText(graphics, string, 104, 60 + n2 * 20,1 | 0x10, (n2 == this.soundIndex) ? 255 : 0,15724504);
        }
        
        int leave = 0;
        int key = pollKey();
        if(key == 262144) {
        	Painter.writeRecord(0, soundIndex);
        	leave = 1;
        }
        else if(key == 524288) leave = 1;
        else if(key == 4) {
        	soundIndex--;
            if(soundIndex < 0) soundIndex = 0;
        } else if(key == 8) {
        	soundIndex++;
        	if(soundIndex >= 2) soundIndex = 1;
        }
        if(leave != 0) {
        	this.clearKeys();
        	openLevelMap(0);
        }
    }

    /**
     * Actions 4 and 8 step the selection within 0 to 6. Actions 1 and 2 jump by 4 between columns
     * only when the result is valid, so 3 + 4 is refused. Action 8192 opens the level select, and
     * 16 or 262144 activate the selected icon.
     */
    private void drawLevelMap(Graphics graphics) {
        drawFrame(graphics, null, null);
        drawMenuIcons(graphics);
        
        int key = pollKey();
		if (key == 4) {
			menuIndex--;
			if (menuIndex < 0)
				menuIndex = 0;
		} else if (key == 8) {
			menuIndex++;
			
			if (menuIndex >= 7)
				menuIndex = 6;
		} else if (key == 1) {
			int newIndex = menuIndex - 4;
            if (newIndex >= 0) menuIndex = newIndex;
			
		} else if (key == 2) {
			int newIndex = menuIndex + 4;
            if (newIndex < 7) menuIndex = newIndex;
			
		} else if (key == 8192) {
			screen = 15;
		} else if (key == 16 || key == 262144) {
			clearKeys();
			
			switch (menuIndex) {
                case 0:
                	// A nonzero record 1 means a save exists, so a new game first asks whether to
                	// overwrite it.
                	if(Painter.readRecord(1) != 0) {
                		this.screen = 7;
                		
                	} else {
                		progress.lives = 2;
                		soundOn = true;
                		level = 0;
                		frameCount = 0;
                		progressWidth = 0;
                		if (transition == null) transition = Transition.create(this, 1);
                        else transition.setMode(1);
                		transition.start();
                		this.screen = 3;
                	}
                	break;
                case 1:
                	// Record 1 holds the saved level; zero counts as no save and shows the
                	// no-record screen.
                	if(Painter.readRecord(1) == 0) this.screen = 72;
                	else {
                		soundOn = true;
                		progress.lives = 2;
                		level = Painter.readRecord(1);
                		frameCount = 0;
                		progressWidth = 0;
                		if (transition == null) transition = Transition.create(this, 1);
                        else transition.setMode(1);
                    	transition.start();
                        this.screen = 3;
                	}
                    break;
                case 2:
                	this.screen = 20;
                    clearKeys();
                    break;
                case 3:
                	// Icons 3, 4 and 5 load text entries 0, 1 and 2 into screens 9, 10 and 24, and
                	// return to the map when left.
                	this.text = Painter.loadString("/res/string.bin",0);
                	this.frameCount = 0;
                    this.screen = 9;
                    textMode = true;
                    break;
                case 4:
                	this.text = Painter.loadString("/res/string.bin", 1);
                	this.frameCount = 0;
                    this.screen = 10;
                    textMode = true;
                    break;
                case 5:
                	this.text = Painter.loadString("/res/string.bin", 2);
                	this.frameCount = 0;
                    this.screen = 24;
                    textMode = true;
                    break;
                case 6:
                    this.midlet.notifyDestroyed();
                    break;
			}
		}
        
    }

    /**
     * Draws the first four menuLabels, showing row 1 from record 0. Confirm either resumes
     * gameplay, toggles record 0 and stays on the menu, opens help text that returns here, or goes
     * back to the map.
     */
    private void drawOptionsMenu(Graphics graphics) {
        drawFrame(graphics, null, null);
        int n2 = menuLabels.length - 1;
        for (int n3 = 0; n3 < n2; n3++) {
            String string2;
            if (n3 == 1) {
                if (Painter.readRecord(0) > 0) {
                    string2 = GameScreen.menuLabels[1];
                } else {
                    string2 = GameScreen.menuLabels[4];
                }
            } else {
                string2 = GameScreen.menuLabels[n3];
            }
            Painter.drawText(graphics, string2, 104, 50 + n3 * 20, 1 | 0x10, (n3 == subIndex) ? 255 : 0, 15724504);
        }
        switch (this.pollKey()) {
            case 4:
                subIndex--;
                if (subIndex < 0) subIndex = 0;
                break;
            case 8:
                subIndex++;
                // n2 is 4, so the row is capped at 3.
                if (subIndex >= n2) subIndex = n2 -1;
                break;
            case 16:
            case 262144:
                clearKeys();
                if (subIndex == 0) {
                    screen = 4; // 返回游戏
                } else if (subIndex == 1) {
                    //声音开关
                    if (Painter.readRecord(0) == 0) {
                        Painter.writeRecord(0, 1);
                    } else {
                        Painter.writeRecord(0, 0);
                    }
                } else if (subIndex == 2) {
                	text = Painter.loadString("/res/string.bin", 0);
                	frameCount = 0;
                	textMode = false;
                    screen = 9;
                } else if (subIndex == 3) {
                    openLevelMap(0);
                }
                break;
        }
    }

    /**
     * Draws a bottom strip from frames 15, 16 and 17, and each icon 12 pixels up and left of its
     * coordinate with its label 15 pixels below. The selector frame 14 shifts with tick: tick % 8
     * / 2 runs 0, 0, 1, 1, 2, 2, 3, 3.
     */
    private void drawMenuIcons(Graphics graphics) {
        int iX = 0;
        int iY = 208 - tileSheetA.frameHeight(15);
        tileSheetA.draw(graphics, iX, iY, 15);
        iY = 208 - tileSheetA.frameHeight(16);
        iX = tileSheetA.frameWidth(15);
        while (iX < 208) {
            tileSheetA.draw(graphics, iX, iY, 16);
            iX += tileSheetA.frameWidth(16);
        }
        iX = 208 - tileSheetA.frameWidth(17);
        tileSheetA.draw(graphics, iX, iY, 17);
        for (int i = 0; i < mapCoords.length; i++) {
            tileSheetA.draw(graphics, mapCoords[i][0] - 12, mapCoords[i][1] - 12, mapIcons[i]);
            tileSheetA.draw(graphics, mapCoords[i][0] - tileSheetA.frameWidth(mapLabels[i])/2, mapCoords[i][1] + 15, mapLabels[i]);
        }
        int pulse = (tick % 8 )/2;
        tileSheetA.draw(graphics, mapCoords[menuIndex][0] - pulse, mapCoords[menuIndex][1] - pulse, 14);
    }
    
    /**
     * Lets the level be stepped from 0 to 9 and loaded straight into its intro with three lives.
     */
    private void drawLevelSelect(final Graphics graphics) {
        Painter.clearScreen(graphics, false, false);
        graphics.setColor(16711680);
        graphics.drawString("Level: " + this.level, 104, 104,1 | 0x10);
        switch (pollKey()) {
            case 4:
                level--;
                if (level < 0) level = 0;
                break;
            case 8:
                level++;
                if (level > 9) level = 9;
                break;
            case 16:
                loadStage(1);
                progress.lives = 3;
                break;
        }
    }

    /**
     * From level 8 or above, the ending screen opens. At level 7 with the bonus unlocked, the
     * level rises twice, giving 9; otherwise it rises once. Since drawResults returns true at once
     * for levels above 6, levels 7 to 9 advance without showing results.
     */
    public void advanceLevel(final Graphics graphics) {
        if (this.level >= 8) {
            screen = 22;
            frameCount = 0;
            clearKeys();
            return;
        }
        if (this.level == 7 && this.bonusUnlocked) {
            this.level++;
        }
        level++;
        loadStage(1);
    }
    
    /**
     * Mode 1 shows the level intro and any other mode shows the loading screen. Load progress and
     * stageReady are reset so the bar starts empty and the screen waits for the new stage.
     */
    public void loadStage(int state) {
        stageReady = false;
        frameCount = 0;
        World.loadProgress = 0;
        if (transition == null) transition = Transition.create(this, state);
        else transition.setMode(state);
        transition.start();
        if (state == 1) screen = 3;
        else screen = 1;
        
    }

    /**
     * Drops the title image and moves to the ending message on screen 13.
     */
    private void finishGame(final Graphics graphics) {
        titleImage = null;
        screen = 13;
    }

    /**
     * Action 262144 returns to the map with the first icon selected.
     */
    private void drawMessage(Graphics graphics, String string2) {
        drawFrame(graphics, buttonLabels[5], null);
        Painter.drawText(graphics, string2, 104, 104, 1 | 0x10, 0, 15724504);
        if (pollKey() == 262144) {
            openLevelMap(0);
        }
    }
    
    /**
     * Requires level 0 to 9 for levelTitles. Load progress is scaled so 58 fills 130 pixels; 29
     * gives 65. When the stage is ready, gameplay starts and keyState is cleared, but the key
     * queue is kept.
     */
    public void drawLevelIntro(Graphics graphics) {
        final int x = 104;
        final int y1 = 65;
        final int y2 = 85;
        final int fg = 16777215;
        final int bg = 6723942;

        drawFrame(graphics, null, null);
        drawBackdrop(graphics);

        // 第几关标题
        drawLevelBadge(graphics, level);

        // 标题
        graphics.setClip(0, 0, 208, 208);
        Painter.drawText(graphics, levelTitles[level][0], x, y1, 1 | 0x10, fg, bg);
        Painter.drawText(graphics, levelTitles[level][1], x, y2, 1 | 0x10, fg, bg);

        // 加载提示
        Painter.drawText(graphics, messageLabels[2], 104, 148, 1 | 0x10, 0, 15724504);
        progressWidth = World.loadProgress * 130 / 58;
        drawProgressBar(graphics, progressWidth);
        if (stageReady) {
            screen = 4;
            resetKey();
        }
    }
    
    /**
     * Draws frame 3, the level's frame (level + 5) and frame 4, each 30 pixels apart from x 64.
     * Level 9 is lowered first, so it reuses frame 13, the same as level 8.
     */
    private void drawLevelBadge(Graphics graphics, int level) {
        int iX = 64;
        int iY = 40;
        graphics.setClip(0, 0, 208, 208);
        tileSheetB.draw(graphics, iX, iY, 3);
        if (level == 9) level--;
        tileSheetB.draw(graphics, iX += 30, iY, level + 5);
        tileSheetB.draw(graphics, iX += 30, iY, 4);
    }

    /**
     * The same stage is restarted in place. A different stage disposes the old world and builds
     * the new one, with sound suspended around the swap. Only the first call builds a world
     * directly. stageReady is raised afterward so the intro screen can move on.
     */
    public void enterWorld(int stage) {
        stageReady = false;
        if (hasWorld) {
			if (World.currentStage == stage) {
				world.restart();
			} else {
				Sound.suspend();
				world.dispose();
				world = World.create(this, stage);
				Sound.resume();
			}
		} else
			world = World.create(this, stage);
		world.start(false);
        hasWorld = true;
        stageReady = true;
    }

    private void drawTextScreen(Graphics graphics) {
        String string;
        if (Painter.textLineCount > Painter.pageLines) string = GameScreen.buttonLabels[2];
        else string = null;
        
        drawFrameBorder(graphics, string, GameScreen.buttonLabels[3]);
        graphics.setColor(135, 112, 83);
        graphics.setClip(0, 0, 208, 208);
        boolean finished = Painter.drawPagedText(graphics, text, frameCount, Painter.pageLines, Painter.textX, Painter.textY, Painter.textWidth, 4|16);
        int key = pollKey();
        if (key == 262144) {
            if (finished) {
            	frameCount = 0;
            } else {
            	frameCount += Painter.pageLines;
            }
        	clearKeys();
        } else if (key == 524288) {
        	frameCount = 0;
        	if (textMode) openLevelMap(menuIndex);
        	else openOptions(subIndex);
        	text = null;
        	clearKeys();
        } 
    }
    
   
    /**
     * Maps raw key codes to single-bit action values; several codes share one action, and any
     * unlisted code maps to 0.
     */
    private int keyToAction(int n) {
        int n2 = 0;
        switch (n) {
            case -1:
            case 1:
            case 50:
                n2 = 4;
                break;
            case 5:
            case 54:
            case -4:
                n2 = 2;
                break;
            case -3:
            case 2:
            case 52:
                n2 = 1;
                break;
            case -2:
            case 6:
            case 56:
                n2 = 8;
                break;
            case -7:
                n2 = 524288;
                break;
            case 42:
                n2 = 8192;
                break;
            case 35:
                n2 = 32768;
                break;
            case -6:
                n2 = 262144;
                break;
            case 53:
            case -5:
                n2 = 16;
                break;
            case 48:
                n2 = 16384;
                break;
            case 49:
                n2 = 32;
                break;
            case 51:
                n2 = 128;
                break;
            case 55:
                n2 = 1024;
                break;
            case 57:
                n2 = 4096;
        }
        return n2;
    }

    /**
     * Action 262144 during gameplay opens the options menu instead of being queued. Every other
     * action is queued, including 0 for unmapped codes, which pollKey callers treat the same as an
     * empty queue.
     */
    public void keyPressed(int keyCode) {
        keyState = keyToAction(keyCode);
        if (keyState == 262144) {
        	if (screen == 4) {
        		openOptions(0);
        		this.clearKeys();
        		
        		return;
        	}
            
        }
        this.pushKey(keyState);
    }

    /**
     * Clears the held state only; actions already queued stay.
     */
    public void keyReleased(int keyCode) {
        keyState = 0;
        keyHeld = 0;
    }

    /**
     * Setting head and tail equal empties the queue without touching the stored values.
     */
    protected void clearKeys() {
        keyState = 0;
        keyTail = 0;
        keyHead = 0;
    }

    /**
     * From empty: push A makes head 1, push B makes head 2, and push C wraps head to 0, which
     * meets tail. Tail then moves to 1, dropping A, so the next polls return B and then C.
     */
    protected void pushKey(int action) {
        keyBuffer[keyHead] = action;
        keyHead++;
        if (keyHead >= 3) {
            keyHead = 0;
        }
        if (keyHead == GameScreen.keyTail) {
        	GameScreen.keyTail++;
            if (GameScreen.keyTail >= 3) {
            	GameScreen.keyTail = 0;
            }
        }
    }
    
    /**
     * Returns the oldest queued action, or 0 when the queue is empty.
     */
    public int pollKey() {
        if (keyHead == GameScreen.keyTail) {
            return 0;
        }
        final int action = keyBuffer[GameScreen.keyTail];
        if (++GameScreen.keyTail == 3) {
        	GameScreen.keyTail = 0;
        }
        return action;
    }

    public int currentKey() {
        return keyState;
    }
    
    public void resetKey() {
    	this.keyState = 0;
    }
    
    /**
     * When the canvas is hidden during gameplay, the game pauses on the options menu with its
     * audio paused and the key queue cleared.
     */
    protected void hideNotify() {
        if (screen == 4) { 
        	openOptions(0);
        	clearKeys();
        	Painter.pauseAudio();
        }
    }

    public boolean isIdle() {
        return !painting;
    }

    
    /**
     * Takes whole pixels; the x shift here and setTarget's HUD offset on y put the target in
     * camera space.
     */
    protected void lookAt(int x, int y) {	
        setTarget(x << 10, y << 10);
    }

    /**
     * Uses exact equality with the HUD-offset target. On arrival it drops follow mode, so later
     * updates go back to the player focus.
     */
    protected boolean arrivedAt(int x, int y) {
        int sx = (x << 10);
        int sy = toScreenY(y << 10);
        if (cameraX == sx && cameraY == sy) {
            clearFollow();
            return true;
        }
        return false;
    }
    
    /**
     * Same as lookAt, so the camera still pans over several updates rather than moving at once.
     */
    protected void jumpTo(int x, int y) {
    	lookAt(x, y);
    }
    
    /**
     * Same check as arrivedAt, but the follow mode is left unchanged.
     */
    protected boolean isAt(int x, int y) {
        int sx = (x << 10);
        int sy = toScreenY(y << 10);
        return cameraX == sx && cameraY == sy;
    }
    
    protected boolean reachedTarget() {
        return this.atTarget();
    }
    
    /**
     * Resets both gauge animations and clears resultsCounted, so paint counts the results once on
     * the next frame.
     */
    public void showResults() {
    	goldBarStep = 0;
        killBarStep = 0;
        screen = 16;
        resultsCounted = false;
    }
    
    /**
     * Advances the hero animation by one step on each call and draws it at a fixed point, with the
     * lives gauge 9 pixels right and 28 pixels up.
     */
    public void drawLivesLeft(Graphics graphics, int x, int y, int lives) {
        final int n = 92;
        final int n2 = 100;
        graphics.setClip(0, 0, 208, 208);
        hero.updateAnimation();
        hero.sprite.drawAnimation(graphics, n ,n2, hero.animation, hero.frame, hero.flip);
        Painter.drawGauge(graphics, n + 9,n2 -28, lives, false, true);
    }

    /**
     * Draws frame 44 as the frame and fills an inner area 3 pixels in and 3 rows high. The fill
     * length is max * innerWidth / length, so length must be nonzero. For a frame 52 wide, max 30
     * of 100 fills 15 of 50 pixels, or 35 when filled is true. A length of 0 draws nothing.
     */
    public void drawBar(Graphics graphics, int x, int y, int max, int length, boolean filled) {
        final SpriteSheet sheet = World.uiSheet;
        sheet.draw(graphics, x, y, 44);
        x += 3;
        y += 3;
        int newLength = (sheet.frameWidth(44) - 2);
        int ry = 3;
        int l = max * newLength / length;
        if (filled) l = newLength - l;
        if (l == 0) return;
        graphics.setClip(x, y, newLength, ry);
        graphics.setColor(255, 144, 0);
        graphics.drawLine(x, y, l + x, y);
        graphics.setColor(255, 216, 0);
        graphics.drawLine(x, y + 1, l + x, y + 1);
        graphics.setColor(190, 107, 0);
        graphics.drawLine(x, y + 2, l + x, y + 2);
    }

}

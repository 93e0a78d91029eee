/*
 * Runs one level's play and draws it. Each update checks the goal and the time limit first, then
 * counts the tick and resolves player–enemy contact. It then moves the player and enemy unless
 * play is paused, and finally aims the camera. Rendering draws the stage, both actors and a HUD
 * with a portrait, an item strip, a countdown, a goal counter and result banners. State is shared
 * through public fields and statics on Progress, Enemy and GameScreen. reset must run before
 * drawScene or addItem, because only reset creates the items Vector.
 */
import java.util.Vector;

public final class GameSession {
	public Player player;
	public Enemy enemy;
	public Progress stage;
	
	/**
	 * Updates counted since reset. It is compared against Progress.timeLimits plus timeBonus.
	 */
	public short ticks;
	/**
	 * Counts updates after finishing. advanceLevel waits for 25 of them, and drawResult scores on
	 * the first one.
	 */
	public short endTicks;
	
	/**
	 * Extra ticks added to the limit. drawScene adds 1200 each time it consumes
	 * GameScreen.replayFlag.
	 */
	public int timeBonus = 0;
	/**
	 * Remaining ticks divided by 10, recomputed in drawScene. The countdown shows it as minutes
	 * and seconds, and drawResult scores it.
	 */
	public int timeLeft;
	
	public boolean timedOut;
	public boolean finished;
	/**
	 * The tick at which finished or timedOut was set. drawResult counts 25 ticks from it before
	 * showing the choice buttons.
	 */
	public short stopTick;
	public int counter;
	public boolean bonusShown;
	public boolean completed;
	
	/**
	 * Each row is an {x, y, width, height} source rectangle in image 33. Rows 0 and 4 are drawn
	 * side by side as the HUD panel.
	 */
	public short frames[][] = {
		{0, 0, 49, 66},
		/*Bar level of enemy*/ {128, 11, 5, 29},
		/*Item cursor*/ {133, 11, 24, 22},
		/*Item cursor*/ {133, 34, 22, 22},
		{49, 33, 79, 33},
		/*Selection item*/ {49, 11, 79, 22}
	};
	
	public boolean showGoal = false;
	public boolean showSelection = false;
	public Vector items;
	/**
	 * selected indexes items. scrollIndex is the first of the three visible slots.
	 */
	public int selected = 0;
	public int scrollIndex = 0;
	/**
	 * While set, steering and shooting are ignored and the time limit stops counting.
	 */
	public boolean halted;
	public boolean exploding;
	/**
	 * Explosion frame counter. Reaching 12 ends the explosion in checkHits.
	 */
	public byte explodeFrame;
	
	public int score = 0;
	
	public GameSession() {
		this.player = new Player(this);
		this.enemy = new Enemy(this);
		this.stage = new Progress(this);

	}
	
	public final void update() {
		this.checkGoal();
		
		ticks++;
		
		if(finished) endTicks++;
		
		this.checkHits();
		
		// Movement is frozen during the tutorial goal screen, an explosion, a timeout or a finish.
		// Camera scrolling still runs.
		if(Progress.level == 6 && GameScreen.inStage && GameScreen.goalReached || this.exploding || this.timedOut || this.finished) {
			// tutorial or hit
		} else {
			this.player.updateState();
			this.player.update();
			// update enemy
			if(!this.completed) {
				this.enemy.update();
			}
		}
		
		this.scrollView();
	}
	
	private void checkGoal() {
		// The goal is only tested while the enemy is undefeated and in state 4.
		if(!this.timedOut && !this.finished && !this.enemy.defeated && this.enemy.state == 4) {
			int count = 0;
			for(int i = 0; i < this.stage.collectibles.length; i++) {
				if(this.stage.collectibles[i][4] > 2) {
					count++;
				}
			}
			
			// Level 4 needs one fewer, e.g. goalCount 7 gives target 6. Both the collected count
			// and the count of collectibles whose fifth entry exceeds 2 must equal the target
			// exactly.
			int target = Progress.level == 4 ? Progress.goalCount - 1 : Progress.goalCount;
			
			if(Progress.collected == target && count == target) {
				// goal item
				if(player.state == 7) {
					// A player at the third-from-last path point, moving in direction 1 at
					// stateTime 7 and not blocked, is turned back to direction -1.
					if(this.player.stateTime == 7 && this.player.direction == 1 && this.player.pathIndex == this.player.path.length - 3 && !this.player.blocked) {
						this.player.direction = -1L;
					}
					this.completed = true;
					Progress.focusCamera = false;
					Enemy.cameraFollow = false;
					Progress.hintVisible = false;
					this.showGoal = false;
					this.showSelection = false;
				} else {
					this.finished = true;
					this.stopTick = ticks;
					Progress.focusCamera = false;
					Enemy.cameraFollow = false;
					Progress.hintVisible = false;
					this.showGoal = false;
					this.showSelection = false;
					if(this.player.state != 7) {
						this.player.animation = 14;
					}
				}
			}
		}
		
		if(!this.timedOut && !this.finished && !this.halted) {
			// Levels 0 and 1 use timeLimits[0] and later levels use timeLimits[1]. For example, a
			// limit of 1800 with a bonus of 1200 times out at tick 3000.
			if(Progress.level <= 1 && this.ticks >= Progress.timeLimits[0] + this.timeBonus) {
				this.timedOut = true;
				this.stopTick = ticks;
				Progress.focusCamera = false;
				Enemy.cameraFollow = false;
				Progress.hintVisible = false;
			} else if(this.ticks >= Progress.timeLimits[1] + this.timeBonus) {
				if(!this.timedOut) {
					this.timedOut = true;
					this.stopTick = ticks;
					Progress.focusCamera = false;
					Enemy.cameraFollow = false;
					Progress.hintVisible = false;
				}
			}
		}
		
	}
	
	/**
	 * Camera priority is the Progress focus point first, then the eased enemy camera, otherwise
	 * the player.
	 */
	private void scrollView() {
		if(Progress.focusCamera) {
			this.stage.centerOn(this.stage.focusX,this.stage.focusY);
		} else if(Enemy.cameraFollow) {
			// A step of 0 snaps to the enemy. Otherwise the camera moves one step and is clamped
			// so it cannot pass the enemy. For example, camX 100, step 8 and enemy x 104 gives
			// 108, clamped to 104.
			this.enemy.camX = (this.enemy.camStepX == 0 ? this.enemy.x : this.enemy.camX + this.enemy.camStepX);
			if(this.enemy.camStepX > 0) {
				this.enemy.camX = Math.min(this.enemy.x, this.enemy.camX);
			} else {
				this.enemy.camX = Math.max(this.enemy.x, this.enemy.camX);
			}
			
			this.enemy.camY = (this.enemy.camStepY == 0 ? this.enemy.y : this.enemy.camY + this.enemy.camStepY);
			if(this.enemy.camStepY > 0) {
				this.enemy.camY = Math.min(this.enemy.y, this.enemy.camY);
			} else {
				this.enemy.camY = Math.max(this.enemy.y, this.enemy.camY);
			}
			
			this.stage.centerOn(this.enemy.camX, this.enemy.camY);
		} else {
			this.stage.centerOn(player.x, player.y);
		}
	}
	
	public final void render() {
		stage.render();
		if(!this.exploding) {
			player.render();
			enemy.render();
		}
		
		// tx is the view's left edge, clamped to 0 through width minus screen width. ty is its
		// bottom edge, clamped to 0 through height. HUD code reaches the top with y - sh.
		int tx = Math.max(Progress.cameraX, 0);
		tx = Math.min(tx, stage.width - GameScreen.screenWidth);
		
		int ty = Math.max(Progress.cameraY + GameScreen.screenHeight, 0);
		ty = Math.min(ty, stage.height);
		
		this.drawScene(GameScreen.screenWidth, GameScreen.screenHeight, tx, ty);
		
		if(Enemy.cameraFollow) {
			// While the camera follows the enemy, image 8 is drawn at the top centre.
			Canvas2.addImage(8, tx + GameScreen.screenWidth / 2, ty - GameScreen.screenHeight + 20, 17, (byte)0, 90);
		}
	}
	
	public final void reset() {
		player.reset();
		stage.reset();
		enemy.reset();
		// The items Vector is created only here, so drawScene and addItem depend on reset having
		// run.
		this.items = new Vector();
		this.selected = 0;
		this.scrollIndex = 0;
		this.timeBonus = 0;
		this.halted = false;
		this.exploding = false;
		this.ticks = 0;
		this.endTicks = 0;
		this.timedOut = false;
		this.finished = false;
		this.bonusShown = false;
		this.completed = false;
		this.showGoal = false;
		this.showSelection = false;
	}
	
	public final void steerPlayer(int direction) {
		// player control
		if(this.halted) return;
		this.player.steer(direction);
	}
	
	public final void shootPlayer(int direction) {
		if(this.halted) return;
		this.player.shoot(direction);
	}
	
	public final void drawIndicators(int sw, int sh, int x, int y) {
        // Minimap: world coordinates are scaled by 1/6 horizontally and 1/10 vertically. The enemy
        // is a red dot and the player a green one, each nudged vertically by its Collision.rowOf
        // row.
        Canvas2.addImage(37, x, y - sh, 20, (byte)0, 100);
        
        Canvas2.drawShape((byte)2, x + this.enemy.x / 6, y - sh + this.enemy.y / 10 - (3 - Collision.rowOf(this.enemy.y)), 3, 3, 0, 360, true, 20, 0xFF0000, 100);
        Canvas2.drawShape((byte)2, x + this.player.x / 6, y - sh + this.player.y / 10 - (3 - Collision.rowOf(this.player.y) * 2), 3, 3, 0, 360, true, 20, 0x00FF00, 100);
	}
	
	public final void drawScene(int sw, int sh, int x, int y) {
		// goal level
		if(showGoal) {
			this.drawIndicators(sw, sh, x, y);
		}
		Canvas2.drawFrame(33, x, y, frames[0], 36, (byte)0, 100);
		// The second panel piece starts where the first ends, 49 px to the right.
		Canvas2.drawFrame(33, x + frames[0][2], y, frames[4], 36, (byte)0, 100);
		this.drawCharacters(x, y);
		
		// items
		int itemX = x + 66;
		int itemY = y - 16;
		int inc = 0;
		int size = this.items.size();
		byte item[];
		// Only slots scrollIndex to scrollIndex+2 are drawn, 22 px apart. For example, scrollIndex
		// 2 with six items draws items 2, 3 and 4.
		for(int i = 0; i < size; i++) {//TODO optimize
			if(i < this.scrollIndex) continue;
			if(i >= size || i >= scrollIndex + 3) break;
			item = (byte[]) this.items.elementAt(i);
			// item[0] picks a 20 px cell in a five-column grid, so id 7 reads column 2, row 1, at
			// (40, 20).
			Canvas2.drawRegion(58, itemX + (i - this.scrollIndex) * 22, itemY, item[0] % 5 * 20, item[0] / 5 * 20, 20, 20, 3, (byte)0, 100);
		}
		
		if(size > 0) {
			int index = 3;
			inc = 0;
			// Frame 2 is used when the selection isn't first, isn't in the middle visible slot,
			// and isn't the last item sitting in slot 2. In slot 0 it is flipped. For example,
			// with five items and scrollIndex 1, selected 1 gets frame 2 flipped, and selected 3
			// gets frame 2 unflipped. With scrollIndex 2, selected 4 gets frame 3.
			if(selected != 0 && (selected != size - 1 || selected - scrollIndex < 2) && (selected - scrollIndex >= 2 || selected - scrollIndex <= 0)) {
				index = 2;
				if(selected - scrollIndex <= 0) {
					inc = 1;
				}
			}
			Canvas2.drawFrame(33, itemX + (selected - scrollIndex) * 22, itemY, frames[index], 3, (byte)inc, 100);
			
			if(showSelection) {
				this.drawSelection(itemX, itemY, (byte)20);
			}
		}
		
		// time
		if(!showGoal) {
			int[] ts = new int[5];
			if(Progress.level <= 1) {
				// Example: limit 1800, tick 600, bonus 0 gives 1200 / 10 = 120, shown as 2:00.
				timeLeft = Math.max(Progress.timeLimits[0] - this.ticks + this.timeBonus, 0) / 10;
			} else {
				timeLeft = Math.max(Progress.timeLimits[1] - this.ticks + this.timeBonus, 0) / 10;
			}
			// The replay flag is consumed here, adding 1200 ticks once.
			if(GameScreen.replayFlag) {
				this.timeBonus += 1200;
				GameScreen.replayFlag = false;
			}
			// Digits are stored plus one because a cell's source x is the value times 10. ts[2] is
			// the separator cell, 11 normally and 12 at zero. ts[4] holds tens of minutes, so 754
			// shows minutes 1 and 2.
			if(timeLeft == 0) {
				ts[2] = 12;
			} else {
				ts[2] = 11;
				ts[4] = timeLeft / 600 + 1;
				int seconds = timeLeft % 60;
				ts[0] = seconds % 10 + 1;
				ts[1] = seconds / 10 + 1;
				int minutes = timeLeft / 60;
	            if (minutes >= 10) {
	                minutes %= 10;
	            }
				ts[3] = minutes + 1;
			}
			
			int timeX = x + sw - 3;
			int timeY = y - sh + 3;
			inc = 0;
			// Cells are drawn right to left from the right edge: seconds ones, seconds tens,
			// separator, minutes ones, minutes tens.
			for(int i = 0; i < 5; i++) {
				Canvas2.drawRegion(46, timeX - i * 10, timeY, ts[i] * 10, 0, 10, 15, 24, (byte)0, 100);
			}
			
			// goal
			int[] sc = new int[3];
			// Drawn right to left: goal count, cell 10, collected. Level 4 always shows a goal of
			// 6.
			sc[0] = Progress.goalCount;
			sc[1] = 10;
			sc[2] = Progress.collected;
			if(Progress.level == 4) {
				sc[0] = 6;
			}
			
			int goalX = x + sw - 8;
			int goalY = y - sh + 20;
			inc = 0;
			for(int i = 0; i < 3; i++) {
				Canvas2.drawRegion(48, goalX - i * 10, goalY, sc[i] * 10, 0, 10, 10, 24, (byte)0, 100);
			}
		}
		
		// tutorial
		if(Progress.level == 6 && GameScreen.inStage && GameScreen.goalReached) {
			GameScreen.drawTutorial(x, y);
		}
		
		this.drawResult(sw, sh, x, y);
	}
	
	/**
	 * r shifts the label left and up. With r = 20 the text sits 34 px above y. The name comes from
	 * Progress.itemNames indexed by the item id.
	 */
	private void drawSelection(int x, int y, byte r) {
		byte item[] = (byte[]) this.items.elementAt(this.selected);
		String name = Progress.itemNames[item[0]];
		int textColor = 0xffff00;
		Canvas2.drawFrame(33, x - r, y - 17, this.frames[5], 36, (byte)0, 100);
		Canvas2.addText((byte)4, name, x - r + 5, y - r - r / 2 - 4, 20, textColor, 100);
	}
	
	public final void advanceLevel() {
		// Polled separately from update. It acts only 25 updates after finishing and never on
		// level 6. Level 5 moves to state 12 without raising the level. Other levels increment and
		// move to state 16, saving whenever the level exceeds maxLevel.
		if(this.finished && this.endTicks >= 25 && Progress.level != 6) {
			if(Progress.level == 5) {
				GameScreen.setState((byte)12);
			} else {
				Progress.level++;
				GameScreen.setState((byte)16);
			}
			
			if(Progress.level > GameScreen.maxLevel) {
				GameScreen.maxLevel = Progress.level;
				GameScreen.saveProgress();
			}
		}
	}
	
	private void drawResult(int sw, int sh, int x, int y) {
		int top = y - sh / 2 - 35;
		if(this.bonusShown) {
			for(int i = 0; i < 2; i++) {
				// Two 59 px buttons stacked 24 px apart. The one matching GameScreen.stateFrame
				// reads source row 0, the other row 17.
				Canvas2.drawRegion(27, x + sw / 2, top + 40 + i * 24, 59 * i, GameScreen.stateFrame != i ? 17 : 0, 59, 17, 3, (byte)0, 100);
			}
		}
		if(this.finished || this.timedOut) {
			// A timeout draws the top half of the banner higher up, and a finish draws its lower
			// half, source y 34, nearer the middle.
			Canvas2.drawRegion(25, x + sw / 2, this.timedOut ? top : y - sh / 2 - 12, 0, this.timedOut ? 0 : 34, 61, 34, 3, (byte)0, 100);
			if(this.timedOut && !this.bonusShown) {
				// ticks keeps counting during a timeout, so the buttons appear 25 ticks after
				// stopTick.
				if(this.ticks - this.stopTick >= 25) {
					this.bonusShown = true;
					GameScreen.stateFrame = 0;
				}
			}
			// The time left is added to the score once, on the first tick of the finish.
			if(this.finished && this.endTicks == 1) {
				// Integer maths in order: timeLeft 125 gives 12500 / 60 = 208, plus 125 % 60 = 5,
				// for 213.
				this.score = this.score + 100 * this.timeLeft / 60 + this.timeLeft % 60;
			} else if(this.timedOut) {
				this.score = this.score + 0;
			}
		}
	}
	
	private void drawCharacters(int x, int y) {
		// icon
        byte fr[][] = {
        		{62, 78, 26, 23},
        		{0, 101, 20, 18},
        		{21, 100, 26, 21},
        		{48, 103, 18, 18}
        };
        int iconX = x + 20;
        int iconY = y - 50;
        byte[] r = null;
        int icon = 58;
        int c = enemy.kind.id;
        int f = 0;
        int barEnemyWidth = 0;
        // State 9 shows a full bar and uses icon case 100. Otherwise barTimer drops once per
        // render, and the bar height shrinks. For example, a timer of 30 gives 29 * 30 / 75 = 11
        // px, and anything from 75 up gives the full 29.
        if(enemy.state == 9) {
        	f = 1;
        	if(Enemy.barTimer > 0) {
        		f = 2;
        	}
        	c = 100;
        	barEnemyWidth = frames[1][3];
        } else if(Enemy.barTimer > 0) {
        	f = 1;
        	Enemy.barTimer--;
        	barEnemyWidth = frames[1][3] * Math.min(Enemy.barTimer, 75) / 75;
        }
        // Portrait frames sit 31 px apart. Frame 2 is 38 px wide.
        Canvas2.drawRegion(34, x + 1, y, f * 31, 0, f == 2 ? 38 : 31, 37, 36, (byte)0, 100);
        if(enemy.state == 9 || Enemy.barTimer > 0)
        	Canvas2.drawRegion(33, x + 43, y - 7, frames[1][0], frames[1][1], frames[1][2], barEnemyWidth, 33, (byte)0, 100);
        // The enemy kind picks an image and clip. Kinds not listed, and kind 4 outside level 5,
        // keep r null and draw a whole image.
        switch(c) {
	        case 0:
	        case 19:
	        	r = fr[3];
	        	break;
	        case 1:
	        case 13:
	        	r = new byte[] {20, 0, 20, 20};
	        	break;
	        case 2:
	        	icon = 50;
	        	r = new byte[] {11, 7, 20, 22};
	        	break;
	        case 3:
	        	icon = 40;
	        	r = stage.kind3Frames[0];
	        	break;
	        case 5:
	        	icon = 7;
	        	r = stage.kind5Frames[0];
	        	break;
	        case 10:
	        	icon = 71;
	        	r = new byte[] {0, 0, 20, 20};
	        	break;
	        case 15:
	        	icon = 10;
	        	r = new byte[] {1, 15, 20, 20};
	        	break;
	        case 4:
	        	if(Progress.level == 1) icon = 3;
	        	else if(Progress.level == 5) {
	        		r = new byte[] {56, 79, 5, 13};
	        	}
	        	break;
	        case 9:
	        	icon = 2;
	        	r = new byte[] {21, 0, 20, 20};
	        	break;
	        case 16:
	        	r = fr[2];
	        	break;
	        case 7:
	        	icon = 58;
	        	r = new byte[] {60, 60, 20, 20};
	        	break;
	        case 6:
	        	r = fr[1];
	        	break;
	        case 14:
	        	icon = 56;
	        	break;
        	case 100:
        		r = fr[0];
        		break;
        }
        if(r == null) {
        	Canvas2.addImage(icon, iconX, iconY, 3, (byte)0, 100);
        } else {
        	Canvas2.drawClip(icon, iconX, iconY, r, 3, (byte)0, 100);
        	if(c == 2) {
        		// Kind 2 gets an extra clip from image 41 over its icon.
        		Canvas2.drawClip(41, iconX, iconY, new byte[] {0, 0, 10, 12}, 3, (byte)0, 100);
        	}
        }
	}
	
	/**
	 * items must exist, so reset has to come first.
	 */
	public final void addItem(byte[] item) {
		this.items.addElement(item);
	}
	
	public final void checkHits() {
		// No contact is handled after the level ends. An enemy in state 0 with stateTime 3 or more
		// skips every check below.
		if(this.completed || this.finished || this.timedOut) return;
		
		// enemy collide player
		if(this.enemy.state == 0 && this.enemy.stateTime >= 3) {}
		else {
			// The explosion advances one frame per update, cycling three 55 px columns. After 12
			// frames both actors are repositioned and set to states 5 and 30.
			if(this.exploding) {
				// draw explode effect
				Canvas2.drawRegion(26, this.player.x + 10, this.player.y - 20 - 5, 55 * (this.explodeFrame % 3), 0, 55, 55, 3, (byte)0, 50);
				explodeFrame++;
				if(explodeFrame >= 12) {
					this.enemy.y = this.player.y - 8;
					this.player.y += 5;
					this.player.x -= 8;
					this.player.setState((byte)5);
					this.enemy.setState((byte)30);
					this.exploding = false;
				}
			}
			// player and enemy in the same zone
			byte enemyZone = Collision.zoneAt(this.enemy.x, this.enemy.y);
			byte playerZone = Collision.zoneAt(this.player.x, this.player.y);
			if(enemyZone == playerZone) {
				if(this.player.state != 5 && !this.exploding) {
					if(this.player.state == 7) {
						// This returns from checkHits, so the defeat branch below is skipped too.
						if(this.player.stateTime >= 3) return;
					}
					this.enemy.trackPlayer();
					Collision.loadBounds(this.player.animation);
					// Overlapping bounding boxes start the explosion. The player is snapped to a
					// platform, input is halted, and hints and camera overrides are cleared.
					if(Canvas2.intersects(this.player.x, this.player.y, Collision.playerWidth, Collision.playerHeight, this.enemy.x, this.enemy.y, Collision.enemyWidth, Collision.enemyHeight)) {
						// boom
						this.snapToPlatform();
						this.halted = true;
						this.exploding = true;
						this.explodeFrame = 0;
						Progress.hintVisible = false;
						Progress.focusCamera = false;
						Enemy.cameraFollow = false;
						this.showGoal = false;
						this.showSelection = false;
					}
				}
			}
			// Runs after the explosion test. A new explosion has already set halted, so both
			// branches cannot fire in one update.
			if(!this.halted && playerZone == enemyZone && this.player.state != 7 && this.enemy.state != 0) {
				// player hits enemy
				this.halted = true;
				this.player.setState((byte)4);
				this.player.flipped = true;
				// The player faces the enemy, and the enemy is flipped to face back.
				if(this.player.x < this.enemy.x) {
					this.player.flipped = false;
				}
				// An enemy on floors[2] or floors[3] restarts its path in state 4. Elsewhere it
				// takes state 3.
				if(this.enemy.y == Collision.floors[2] || this.enemy.y == Collision.floors[3]) {
					this.enemy.pathIndex = 0;
					this.enemy.setState((byte)4);
				} else {
					this.enemy.setState((byte)3);
				}
				this.enemy.defeated = true;
				this.enemy.active = false;
				this.enemy.target = -1;
				this.enemy.flipped = !this.player.flipped;
				this.showGoal = false;
				this.showSelection = false;
				Progress.focusCamera = false;
				this.enemy.setHit(true);
				Progress.hintVisible = false;
			}
		}
		
	}
	
	/**
	 * The player's y is set to floors[2 + row], and x is capped at 590. Then only the first
	 * overlapping block pushes the player out.
	 */
	public final void snapToPlatform() {
		byte slot = Collision.rowOf(this.player.y);
		this.player.y = Collision.floors[2 + slot];
		if(this.player.x >= 590) {
			this.player.x = 590;
		}
		for(int i = 0; i < this.stage.blocks.length / 2; i++) {
			// Each block is an (x, y) pair. Its test box spans blockFrames width either side of x,
			// with half the frame height below y. A player left of x lands two widths left,
			// otherwise one width right.
			if(Canvas2.intersects(this.player.x, this.player.y, Collision.playerWidth, Collision.playerHeight / 2, this.stage.blocks[i * 2 + 0] - this.stage.blockFrames[0][2], this.stage.blocks[i * 2 + 1] + this.stage.blockFrames[0][3] / 2, this.stage.blockFrames[0][2] * 2, this.stage.blockFrames[0][3] / 2)) {
				if(this.player.x < this.stage.blocks[i * 2 + 0]) {
					this.player.x = this.stage.blocks[i * 2 + 0] - this.stage.blockFrames[0][2] * 2;
				} else {
					this.player.x = this.stage.blocks[i * 2 + 0] + this.stage.blockFrames[0][2];
				}
				return;
			}
		}
	}
}

/*
 * JUnit 5 tests that start the game once in MicroEmulator's headless host and play it by sending
 * key events through the MIDlet's DisplayAccess. They cover the menu, walking, rescues, hydra
 * kills, data disks, pause, the end screens, resume and exit, and also check the collision, tile,
 * frame and font helpers directly. Every test shares the one running MIDlet and the static state
 * of Game, Level and Tb. The play tests rebuild that state first through toMenu, newGame and
 * stage. onGame and sync run changes and reads on the host's event thread, and waitFor polls for
 * results that frames produce later. The start test runs first and the exit test runs last,
 * because exiting ends the MIDlet.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game once in MicroEmulator's headless host, started through MyMIDlet, and plays it
 * with key events as the host delivers them. Set-up and reads that must not interleave with a
 * frame run on the host's event thread, where the frames are painted.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
	static final int OPEN_X = 1064, OPEN_Y = 288; // a player spot with open floor on every side
	static final int TELEPORTER_X = 1550, TELEPORTER_Y = 150; // civilian centre on tile 40

	@BeforeAll
	static void startHost() throws Exception {
		// The host starts only when no MIDlet is up yet, so running this set-up again reuses the
		// running game. MyMIDlet is loaded through the system class loader, which is also the one
		// this test's references to Game, Tb and Ac resolve through, so both sides see the same
		// static fields.
		if (Ac.midlet == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MyMIDlet"});
		}
		waitFor(() -> Tb.preloaderReady && Game.state[0] == Game.MAINMENU, 20000);
	}

	// --- what a player does ---

	@Test
	@Order(1) // reads what the preloader left
	void start_loadsImagesAndShowsMenu() throws Exception {
		for (int i = 0; i < Tb.IMGCNT; i++) assertNotNull(Tb.img[i], "image " + i);
		// This equals CIVILIANS_ANZ only while no game has changed the count, which is why this
		// test runs first.
		assertEquals(Game.CIVILIANS_ANZ, (int) onGame(() -> Game.civiliansLeft));
		assertSame(Ac.class, display().getCurrent().getClass());
	}

	@Test
	void menu_barMovesWrapsAndFirePicks() throws Exception {
		toMenu();
		// Starting from 0, four presses of DOWN give 1, 2 and 3, then wrap to 0.
		onGame(() -> Game.selection = 0);
		int[] expected = {1, 2, 3, 0};
		for (int sel : expected) {
			press(joystick(Canvas.DOWN));
			assertEquals(sel, Game.selection);
		}
		// UP from 0 wraps to 3, and a second UP lands on 2, which FIRE opens as the about screen.
		press(joystick(Canvas.UP));
		assertEquals(3, Game.selection);
		press(joystick(Canvas.UP));
		press(joystick(Canvas.FIRE));
		waitFor(() -> Game.state[0] == Game.ABOUT, 2000);
	}

	@Test
	void newGame_buildsFreshLevel() throws Exception {
		newGame();
		assertFreshLevel();
	}

	@Test
	void move_walksToWallScrollsAndAnimates() throws Exception {
		newGame();
		stage(1500, 256, () -> {});
		Set<Integer> frames = new HashSet<Integer>();
		// The key stays down for about 60 × 25 ms while the sprite frame is sampled, so the walk
		// animation can be seen changing.
		display().keyPressed(Canvas.KEY_NUM6);
		for (int i = 0; i < 60; i++) {
			frames.add((int) Game.player.frame);
			sleep(25);
		}
		display().keyReleased(Canvas.KEY_NUM6);
		sync();
		// the top probes reach 10 px past the sprite: one more step would put one on tile 35
		assertEquals(1560, Game.player.x);
		assertEquals(256, Game.player.y);
		assertEquals(Sprite.RIGHT, Game.player.dir);
		// The horizontal scroll offset follows the player: half the screen width, less 13, less
		// the player's x.
		assertEquals(Tb.w / 2 - 13 - 1560, Player.xt);
		assertTrue(frames.size() > 1, "walk frames " + frames);
	}

	@Test
	void rescue_civilianFollowsAndTeleporterCounts() throws Exception {
		newGame();
		// The player stands between civilian 1, just behind it, and civilian 0, which sits on the
		// teleporter tile.
		stage(1480, 200, () -> {
			place(Game.civilian[0], TELEPORTER_X, TELEPORTER_Y);
			place(Game.civilian[1], 1420, 200);
		});
		waitFor(() -> Game.civiliansSaved == 1, 5000);
		// The follower has moved right, after the player, from where it was placed.
		assertTrue(Game.civilian[1].x > 1420, "follower stayed at " + Game.civilian[1].x);
		assertEquals(Game.CIVILIANS_ANZ - 1, Game.civiliansLeft);
		assertEquals(50, Game.player.score);
		// A rescued civilian is parked off the map.
		assertEquals(Sprite.OUT, Game.civilian[0].x);
	}

	@Test
	void hydra_killsCivilianAndLeavesBlood() throws Exception {
		newGame();
		hydraOnCivilian();
		waitFor(() -> Game.civilian[0].x == Sprite.OUT, 5000);
		assertEquals(Game.CIVILIANS_ANZ - 1, Game.civiliansLeft);
		// A killed civilian costs 100 points.
		assertEquals(-100, Game.player.score);
		// The blood tile is left in the map cell under where the civilian stood.
		assertEquals(Level.BLOOD, Level.levelMap[8][21]);
		// The hydra keeps moving after the kill.
		waitFor(() -> Game.hydra[0].x != 1340 || Game.hydra[0].y != 250, 5000); // roams
	}

	@Test
	void dataDisk_isTakenOnce() throws Exception {
		newGame();
		// The disk goes in the cell just right of the player, which a 600 ms walk to the right
		// reaches.
		stage(1240, 256, () -> Level.levelMap[8][20] = Level.BONUS);
		hold(Canvas.KEY_NUM6, 600);
		assertEquals(1, Game.disksCollected);
		assertEquals(100, Game.player.score);
		// The tile is cleared, so the disk can't be counted a second time.
		assertEquals(Level.EMPTY, Level.levelMap[8][20]);
	}

	@Test
	void pause_holdsTheGameUntilAnyKey() throws Exception {
		newGame();
		stage(OPEN_X, OPEN_Y, () -> {});
		press(Canvas.KEY_NUM0);
		assertEquals(Game.PAUSE, Game.state[0]);
		// With no key down, the game stays paused for many frames.
		sleep(300);
		assertEquals(Game.PAUSE, Game.state[0]);
		press(Canvas.KEY_NUM5);
		assertEquals(Game.PLAY, Game.state[0]);
		// Nothing moved while the game was paused.
		assertEquals(OPEN_X, Game.player.x);
		assertEquals(OPEN_Y, Game.player.y);
	}

	@Test
	void gameOver_whenLastCivilianDies() throws Exception {
		newGame();
		// With one civilian left, the next death ends the game.
		onGame(() -> Game.civiliansLeft = 1);
		hydraOnCivilian();
		endScreenIgnoresKeysFor(Game.GAME_OVER, 20);
	}

	@Test
	void missionComplete_whenLastCivilianIsSaved() throws Exception {
		newGame();
		stage(1480, 200, () -> {
			place(Game.civilian[0], TELEPORTER_X, TELEPORTER_Y);
			// With one civilian left, this rescue completes the mission.
			Game.civiliansLeft = 1;
		});
		endScreenIgnoresKeysFor(Game.FINISHED, 40);
		assertEquals(1, Game.civiliansSaved);
	}

	/** The end screen shows, ignores keys for its first frames, then any key returns to the menu. */
	static void endScreenIgnoresKeysFor(int screen, int frames) throws Exception {
		waitFor(() -> Game.state[0] == screen, 5000);
		// This press lands inside the ignored frames, so the screen stays.
		press(Canvas.KEY_NUM5);
		assertEquals(screen, Game.state[0]);
		// A press counts only once screenTimer has passed the given number of frames.
		waitFor(() -> Game.screenTimer > frames, 5000);
		press(Canvas.KEY_NUM5);
		assertEquals(Game.MAINMENU, Game.state[0]);
	}

	@Test
	void manual_opensAndAnyKeyReturns() throws Exception {
		textScreenOpensAndAnyKeyReturns(Canvas.KEY_NUM2, Game.MANUAL);
	}

	@Test
	void info_opensAndAnyKeyReturns() throws Exception {
		textScreenOpensAndAnyKeyReturns(Canvas.KEY_NUM3, Game.ABOUT);
	}

	static void textScreenOpensAndAnyKeyReturns(int menuKey, int screen) throws Exception {
		toMenu();
		press(menuKey);
		assertEquals(screen, Game.state[0]);
		// Any key returns to the menu, here 7, which is not a menu key.
		press(Canvas.KEY_NUM7);
		assertEquals(Game.MAINMENU, Game.state[0]);
	}

	@Test
	void resume_showsNewCanvasAndGameGoesOn() throws Exception {
		newGame();
		stage(OPEN_X, OPEN_Y, () -> {});
		Object canvas = display().getCurrent();
		Player player = Game.player;
		MIDletAccess host = MIDletBridge.getMIDletAccess(Ac.midlet);
		// Pausing and restarting the MIDlet as the host does makes startApp show a new canvas.
		host.pauseApp();
		host.startApp();
		waitFor(() -> display().getCurrent() != canvas, 2000);
		// The same Player object and position survive, and walking right still moves it, so frames
		// run again.
		assertSame(player, Game.player);
		assertEquals(OPEN_X, player.x);
		hold(Canvas.KEY_NUM6, 300);
		assertTrue(player.x > OPEN_X);
	}

	@Test
	void secondGame_carriesNothingOver() throws Exception {
		newGame();
		// Every counter and one map cell are changed, so leftovers would show after the next new
		// game.
		onGame(() -> {
			Game.player.score = 700;
			Game.civiliansLeft = 4;
			Game.civiliansSaved = 3;
			Game.disksCollected = 2;
			Level.levelMap[8][20] = Level.BLOOD;
			return null;
		});
		toMenu();
		newGame();
		assertFreshLevel();
		// The cell has been reset, so the map was rebuilt.
		assertEquals(Level.EMPTY, Level.levelMap[8][20]);
	}

	@Test
	@Order(Integer.MAX_VALUE) // the MIDlet ends here
	void exit_endsTheMidlet() throws Exception {
		toMenu();
		// Key 4 on the menu ends the MIDlet, after which the host's current MIDlet is no longer a
		// MyMIDlet.
		display().keyPressed(Canvas.KEY_NUM4);
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet), 3000);
	}

	// --- the rules play rests on ---

	@Test
	void collisions_edgesTouchToleranceSeparates() {
		// Boxes that share the edge x = 10 collide, while a 1 px gap does not.
		assertTrue(Tb.checkColRect(0, 0, 10, 10, 10, 10, 5, 5));
		assertFalse(Tb.checkColRect(0, 0, 10, 10, 11, 0, 5, 5));
		assertTrue(Tb.checkColRectTol(0, 0, 10, 10, 10, 0, 10, 10, 0));
		// A tolerance of 2 shrinks the second box, so touching edges no longer count.
		assertFalse(Tb.checkColRectTol(0, 0, 10, 10, 10, 0, 10, 10, 2));
		// A point on the box's left edge at x = 10 is outside, and x = 11 is inside.
		assertFalse(Tb.checkColPoint(10, 5, 10, 0, 10, 10));
		assertTrue(Tb.checkColPoint(11, 5, 10, 0, 10, 10));
	}

	@Test
	void hydraCivilianPair_killsOnceInEitherOrder() throws Exception {
		newGame();
		int[] result = onGame(() -> {
			Game.state[0] = Game.PAUSE;
			Civilian c = new Civilian(), other = new Civilian();
			Hydra h = new Hydra();
			place(c, 100, 100);
			place(other, 100, 100);
			place(h, 100, 100);
			// The pair is checked hydra-then-civilian, civilian-then-hydra, and civilian against
			// civilian. Only civilian c is hit, and the counters drop by one death, not two.
			boolean hits = SpriteTool.checkColSprites(h, c) && SpriteTool.checkColSprites(c, h)
					&& SpriteTool.checkColSprites(other, c);
			return new int[] {hits ? 1 : 0, c.hit ? 1 : 0, other.hit ? 1 : 0, Game.civiliansLeft,
					Game.player.score};
		});
		assertArrayEquals(new int[] {1, 1, 0, Game.CIVILIANS_ANZ - 1, -100}, result);
	}

	@Test
	void tiles_lookupAtCentreWallsByProbes() throws Exception {
		int[] result = onGame(() -> {
			Level.generateMap(1);
			Hydra s = new Hydra();
			s.w = 80; s.h = 32;
			place(s, 1500, 150); // top-left on column 23, centre on tile 40 of column 24
			// The centre at (1540, 166) lies on tile 40.
			int centre = Level.getTile(s);
			boolean open = Level.checkBorderTiles(s);
			// At y 20 a probe reaches the wall row, so checkBorderTiles returns true.
			place(s, 1500, 20); // top row of the map is wall
			return new int[] {centre, open ? 1 : 0, Level.checkBorderTiles(s) ? 1 : 0};
		});
		assertArrayEquals(new int[] {40, 0, 1}, result);
	}

	@Test
	void frames_stepWrapAndRestart() throws Exception {
		byte[] f = onGame(() -> {
			// The timer is set on the event thread, so no frame advances it between the five
			// calls.
			Tb.timer = 3;
			byte[] r = {Tb.getFrame((byte) 3, (byte) 0, (byte) 3, (byte) 3),
					Tb.getFrame((byte) 1, (byte) 0, (byte) 3, (byte) 3),
					Tb.getFrame((byte) 1, (byte) 0, (byte) 3, (byte) 2),
					Tb.getFrame((byte) 9, (byte) 0, (byte) 3, (byte) 2),
					Tb.getFrame((byte) 1, (byte) 0, (byte) 3, (byte) 0)};
			return r;
		});
		assertArrayEquals(new byte[] {0, 2, 1, 0, 2}, f);
	}

	@Test
	void font_mapsCharactersToSheetCells() {
		assertEquals('A', Tb.charToCustom('A'));
		// A newline has no cell (-1), and an unmapped character such as U+4E00 falls back to cell
		// 0.
		assertEquals(-1, Tb.charToCustom('\n'));
		assertEquals(17, Tb.charToCustom('\u00E4'));
		assertEquals(26, Tb.charToCustom(Tb.cHEART));
		// Both heart characters draw from the same cell.
		assertEquals(26, Tb.charToCustom(Tb.cHEART1));
		assertEquals(22, Tb.charToCustom(Tb.cSKULL));
		assertEquals(0, Tb.charToCustom('\u4E00'));
	}

	@Test
	void keys_giveEightDirectionsDownAndRightWin() throws Exception {
		newGame();
		// The keypad digits are laid out like a compass around 5.
		int[][] keyDir = {{1, Sprite.UPLEFT}, {2, Sprite.UP}, {3, Sprite.UPRIGHT}, {4, Sprite.LEFT},
				{6, Sprite.RIGHT}, {7, Sprite.DOWNLEFT}, {8, Sprite.DOWN}, {9, Sprite.DOWNRIGHT}};
		for (int[] kd : keyDir) {
			stage(OPEN_X, OPEN_Y, () -> {});
			press(Canvas.KEY_NUM0 + kd[0]);
			assertEquals(kd[1], Game.player.dir, "key " + kd[0]);
		}
		// With all four direction keys down, down wins over up and right wins over left.
		display().keyPressed(Canvas.KEY_NUM2);
		display().keyPressed(Canvas.KEY_NUM8);
		display().keyPressed(Canvas.KEY_NUM4);
		display().keyPressed(Canvas.KEY_NUM6);
		sync();
		// The flags are read before the keys are released.
		boolean[] dirs = {Ac.up, Ac.down, Ac.left, Ac.right};
		for (int k : new int[] {2, 8, 4, 6}) display().keyReleased(Canvas.KEY_NUM0 + k);
		sync();
		assertArrayEquals(new boolean[] {false, true, false, true}, dirs);
	}

	// --- driving the host ---

	static DisplayAccess display() {
		// Key events go through the MIDlet's DisplayAccess, the way the host delivers them.
		return MIDletBridge.getMIDletAccess(Ac.midlet).getDisplayAccess();
	}

	static int joystick(int gameAction) {
		// getKeyCode turns a game action into the key code the current canvas uses for it.
		return ((Canvas) display().getCurrent()).getKeyCode(gameAction);
	}

	/** Presses and releases a key as the player does, held over a few frames. */
	static void press(int keyCode) throws Exception {
		hold(keyCode, 150);
	}

	static void hold(int keyCode, int millis) throws Exception {
		display().keyPressed(keyCode);
		sleep(millis);
		display().keyReleased(keyCode);
		// This waits twice Ac.MAX_GAME_SPEED so that frames see the release, then sync lets the
		// event thread finish.
		sleep(2 * Ac.MAX_GAME_SPEED);
		sync();
	}

	static void toMenu() throws Exception {
		onGame(() -> {
			// Clearing the held keys and the screen timer makes the menu react at once. The
			// assignment's value is returned, since onGame needs a Supplier.
			Ac.clearKeys();
			Game.screenTimer = 0;
			return Game.state[0] = Game.MAINMENU;
		});
	}

	static void newGame() throws Exception {
		toMenu();
		// released as soon as the game starts: a held 1 walks the new player up and left
		display().keyPressed(Canvas.KEY_NUM1);
		waitFor(() -> Game.state[0] == Game.PLAY, 2000);
		display().keyReleased(Canvas.KEY_NUM1);
		sync();
	}

	/** A fresh map with every sprite parked off the map, the player at x, y, then the set-up. */
	static void stage(int x, int y, Runnable setUp) throws Exception {
		onGame(() -> {
			Ac.clearKeys();
			// Level 1 is regenerated and every civilian and hydra is parked off the map, so only
			// the sprites placed by setUp take part.
			Level.generateMap(1);
			for (Sprite s : Game.civilian) s.x = Sprite.OUT;
			for (Sprite s : Game.hydra) s.x = Sprite.OUT;
			place(Game.player, x, y);
			setUp.run();
			return null;
		});
	}

	/** Puts hydra 0 over civilian 0 on empty floor in view. */
	static void hydraOnCivilian() throws Exception {
		stage(1420, 200, () -> {
			place(Game.civilian[0], 1350, 260);
			place(Game.hydra[0], 1340, 250);
		});
	}

	static void place(Sprite s, int x, int y) {
		s.x = x;
		s.y = y;
	}

	static void assertFreshLevel() throws Exception {
		int[] counts = onGame(() -> {
			int disks = 0, hit = 0, badSpots = 0;
			for (byte[] row : Level.levelMap) for (byte t : row) if (t == Level.BONUS) disks++;
			// The array holds every civilian, every hydra and the player, in that order.
			Sprite[] all = new Sprite[Game.CIVILIANS_ANZ + Game.HYDRA_ANZ + 1];
			System.arraycopy(Game.civilian, 0, all, 0, Game.CIVILIANS_ANZ);
			System.arraycopy(Game.hydra, 0, all, Game.CIVILIANS_ANZ, Game.HYDRA_ANZ);
			all[all.length - 1] = Game.player;
			for (int i = 0; i < all.length; i++) {
				Sprite s = all[i];
				if (s.hit) hit++;
				// A sprite counts as badly placed if any of its border probes touches a wall.
				if (Level.checkBorderTiles(s)) badSpots++;
				// the game shrinks only the second box, so a pair overlaps if it does either way
				for (int j = i + 1; j < all.length; j++) {
					Sprite o = all[j];
					if (Tb.checkColRectTol(s.x, s.y, s.w, s.h, o.x, o.y, o.w, o.h, 5)
							&& Tb.checkColRectTol(o.x, o.y, o.w, o.h, s.x, s.y, s.w, s.h, 5)) badSpots++;
				}
			}
			return new int[] {Game.civiliansLeft, Game.civiliansSaved, Game.disksCollected,
					Game.player.score, hit, disks, badSpots};
		});
		assertArrayEquals(new int[] {Game.CIVILIANS_ANZ, 0, 0, 0, 0, Game.BONUS_ANZ, 0}, counts,
				"left, saved, disks, score, hit, disk tiles, sprites on walls or on each other");
	}

	/** Runs on the host's event thread between two frames and hands back what it returns. */
	static <T> T onGame(Supplier<T> action) throws Exception {
		// Slot 0 receives the action's value and slot 1 anything it threw.
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the action for the event thread, so it runs between frames and not
		// during one.
		Display.getDisplay(Ac.midlet).callSerially(() -> {
			try {
				result[0] = action.get();
			} catch (Throwable t) {
				result[1] = t;
			}
			done.countDown();
		});
		// This fails if the event thread doesn't run the action within 5 seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS), "host's event thread is stuck");
		if (result[1] != null) throw new AssertionError(result[1]);
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void sync() throws Exception {
		// The empty action returns only after the event thread has handled whatever was queued
		// before it.
		onGame(() -> null);
	}

	static void waitFor(BooleanSupplier condition, int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is polled every 10 ms, and the test fails once the deadline passes.
			assertTrue(System.currentTimeMillis() < end, "timed out");
			sleep(10);
		}
	}

	static void sleep(int millis) throws InterruptedException {
		Thread.sleep(millis);
	}
}

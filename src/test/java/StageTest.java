import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import org.junit.Test;

// The jobs of a stage, stepped frame by frame as ChoirSisters2.loopMain steps them
public class StageTest {

	private GameRig g;
	private ParamManager p;

	private void load(int stage, int typePlay) throws Exception {
		g = new GameRig();
		p = g.params;
		assertTrue(g.stage(stage, typePlay));
	}

	/**
	 * Matches the exact y and an inclusive x range, or gives null.
	 */
	private ParamData find(int action, int y, int xFrom, int xTo) {
		for (ParamData d : p.datas)
			if (d.action == action && d.y == y && d.x >= xFrom && d.x <= xTo) return d;
		return null;
	}

	@Test
	public void normalStage() throws Exception {
		load(1, 1);
		assertEquals(126, p.player1.x);
		assertEquals(371, p.player1.y);
		assertEquals(ParamManager.mvNull, p.player2.action);
		assertEquals(-1, p.state2.stock);
		assertEquals(0, p.pipe0.x);
		assertEquals(119, p.pipe0.y);
		assertEquals(384, p.pipe1.x);
		assertEquals(-6, p.pipe2.x);
		assertEquals(390, p.pipe3.x);
		assertEquals(4, p.countEnemy);
		assertEquals(3, p.maxEnemy);

		// an enemy comes out of the upper left pipe and walks the top floor
		ParamData e = null;
		for (int f = 0; f < 600 && e == null; f++) {
			g.frames(1);
			// y 119 is the upper pipes' height, so this is the top floor.
			e = find(ParamManager.mvEnemy0, 119, 100, 130);
		}
		assertNotNull(e);

		// player 1 jumps from the middle floor and bumps the floor under it
		p.player1.x = e.x;
		p.player1.y = 203;
		g.key(KeyEvent.VK_UP, true);
		for (int f = 0; f < 20 && e.d != 2; f++) g.frames(1);
		g.key(KeyEvent.VK_UP, false);
		assertEquals(2, e.d);
		assertEquals(10, p.state1.score);

		// touching it kicks it; as the last enemy, it ends the stage
		g.frames(30);
		// countEnemy is forced to 1, so this kick takes the last enemy.
		p.countEnemy = 1;
		p.player1.x = e.x - 10;
		p.player1.y = e.y;
		g.frames(1);
		assertEquals(ParamManager.mvChain, e.action);
		// This is 10 for the bump plus 500 for the kick.
		assertEquals(510, p.state1.score);
		assertEquals(0, p.countEnemy);
		g.frames(90);
		assertEquals(2, p.mode);
	}

	@Test
	public void bonusStage() throws Exception {
		load(4, 1);
		// The time limit is 30 frames per maxEnemy and drops by one each frame.
		assertEquals(p.maxEnemy * 30, p.countTime);
		int coins = p.countEnemy;
		g.frames(1);
		assertEquals(p.maxEnemy * 30 - 1, p.countTime);

		// taking the last coin ends the stage
		for (ParamData d : p.datas) {
			if (d.action != ParamManager.mvCoin) continue;
			p.player1.x = d.x;
			p.player1.y = d.y;
			// One frame on each coin takes it.
			g.frames(1);
		}
		assertEquals(coins, p.state1.coin);
		assertEquals(0, p.countEnemy);
		g.frames(90);
		assertEquals(2, p.mode);

		// so does running out of time
		assertTrue(g.stage(4, 1));
		// Exactly countTime frames use up the time.
		g.frames(p.countTime);
		assertEquals(0, p.countTime);
		assertEquals(ParamManager.mvDummy, p.player1.action);
		g.frames(60);
		assertEquals(2, p.mode);
	}

	@Test
	public void bossStage() throws Exception {
		load(11, 1);
		int y = p.boss1.y;
		for (int f = 0; f < 400 && p.boss1.c == 0; f++) g.frames(1);
		assertEquals(1, p.boss1.c);
		assertTrue(p.boss1.y < y - 40);

		// each enemy kicked into it costs one durability
		p.player1.b = 100000;
		for (int d = 10; d > 0; d--) {
			// Waits until b is 0 and y is 370 or less.
			for (int f = 0; f < 400 && (p.boss1.b > 0 || p.boss1.y > 370); f++) g.frames(1);
			// The enemy goes 40 px from the boss on the side toward x 192, and the player 6 px
			// past it, so the kick drives it into the boss.
			int side = p.boss1.x < 192 ? 1 : -1;
			ParamData e = g.enemy(ParamManager.mvEnemy0, p.boss1.x + 40*side, p.boss1.y, true);
			p.player1.x = e.x + 6*side;
			p.player1.y = e.y;
			for (int f = 0; f < 10 && p.boss1.d == d; f++) g.frames(1);
			assertEquals(d - 1, p.boss1.d);
		}

		// its death ends the stage
		for (int f = 0; f < 600 && p.mode == 1; f++) g.frames(1);
		assertEquals(2, p.mode);
		assertEquals(ParamManager.mvNull, p.boss1.action);
	}

	@Test
	public void losing() throws Exception {
		load(1, 1);
		p.maxEnemy = 0;
		for (int stock = 2; stock >= 0; stock--) {
			// Waits out the blink left from the previous loss.
			for (int f = 0; f < 200 && p.player1.b > 0; f++) g.frames(1);
			ParamData e = g.enemy(ParamManager.mvEnemy0, p.player1.x, p.player1.y, false);
			g.frames(1);
			assertEquals(ParamManager.mvPlayer1Lost, p.player1.action);
			e.clear();
			for (int f = 0; f < 200 && p.player1.action == ParamManager.mvPlayer1Lost; f++) g.frames(1);
			assertEquals(stock - 1, p.state1.stock);
		}
		g.frames(1);
		assertEquals(3, p.mode);

		// the game-over picture is drawn from stage 99, as loopGameOver loads it
		p.stage = 99;
		assertTrue(g.maps.initializeStage(p, g.images));
		// 7*12 + 6 = 90 and 9*12 + 6 = 114.
		assertEquals(g.images.pxFloor[5][0].getPixel(0, 0), g.images.pxField.getPixel(7*12 + 6, 9*12 + 6));
		assertEquals(g.images.getPixelSprite(9).getPixel(0, 0), g.images.pxField.getPixel(6, 6));
	}

	@Test
	public void stageWithoutRecord() throws Exception {
		g = new GameRig();
		// Stage 50 has no record, and the host's last message names it.
		assertFalse(g.stage(50, 1));
		assertTrue(g.host.messages.get(g.host.messages.size() - 1).contains("50"));
	}
}

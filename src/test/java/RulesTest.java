/*
 * Before each test, builds a GameRig on stage 1 for one player, sets maxEnemy to 0 and steps one
 * frame. The tests then place enemies and the player by hand and step frames. They check chained
 * scoring, pipe exits and re-entries, contact with the player and between enemies, the power
 * block, and how a stage record's spawn row fills the enemy table.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import org.junit.Before;
import org.junit.Test;

// The rules the jobs rest on: scoring, the enemy queue and pipes, collisions, the power block
public class RulesTest {

	private GameRig g;
	private ParamManager p;

	@Before
	public void load() throws Exception {
		g = new GameRig();
		p = g.params;
		assertTrue(g.stage(1, 1));
		p.maxEnemy = 0;
		g.frames(1);
	}

	@Test
	public void aKickedEnemyChainsOthersForRisingScores() {
		int count = p.countEnemy;
		ParamData kicked = g.enemy(ParamManager.mvEnemy0, 140, 371, true);
		for (int x = 158; x <= 230; x += 18) g.enemy(ParamManager.mvEnemy0, x, 371, false);
		p.player1.x = 134;
		g.frames(15);
		assertEquals(ParamManager.mvChain, kicked.action);
		// The six kicked enemies score rising amounts, with the last two both at 2500. state3
		// carries the same total as player 1.
		assertEquals(500 + 750 + 1000 + 1500 + 2500 + 2500, p.state1.score);
		assertEquals(5, p.state1.combo);
		assertEquals(p.state1.score, p.state3.score);
		assertEquals(count - 6, p.countEnemy);
		// each one sends a coin out of a pipe
		assertEquals(6, p.queuePush - p.queuePop);
	}

	@Test
	public void enemiesLeaveByTheLowerPipesAndComeBackFromTheUpper() {
		ParamData e = g.enemy(ParamManager.mvEnemy0, 70, 371, false);
		e.c = 2;
		e.i = -1;
		for (int f = 0; f < 40 && e.action == ParamManager.mvEnemy0; f++) g.frames(1);
		assertEquals(ParamManager.mvInOut, e.action);
		// 2030 is the same value the spawn-row test finds as the first enemy table entry.
		assertEquals(2030, e.c);
		for (int f = 0; f < 40 && e.action == ParamManager.mvInOut; f++) g.frames(1);
		assertEquals(ParamManager.mvNull, e.action);
		// A push that has not been popped yet counts as one enemy waiting to return.
		assertEquals(1, p.queuePush - p.queuePop);

		// out of the left upper pipe, moving right at its old speed
		ParamData back = null;
		for (int f = 0; f < 100 && back == null; f++) {
			g.frames(1);
			for (ParamData d : p.datas) if (d.action == ParamManager.mvEnemy0) back = d;
		}
		assertEquals(2, back.c);
		assertEquals(1, back.i);
		assertEquals(p.pipe0.y - 26, back.y);

		// coins that leave do not come back
		ParamData coin = g.enemy(ParamManager.mvCoin, 320, 371, false);
		coin.i = 1;
		for (int f = 0; f < 60 && coin.action != ParamManager.mvNull; f++) g.frames(1);
		assertEquals(ParamManager.mvNull, coin.action);
		// The coin leaves the push and pop counts equal, so nothing waits to return.
		assertEquals(p.queuePush, p.queuePop);
	}

	@Test
	public void touchingAnEnemyCostsALifeUnlessBlinking() {
		ParamData e = g.enemy(ParamManager.mvEnemy0, 126 + 16, 371, false);
		g.frames(1);
		assertEquals(ParamManager.mvPlayer1, p.player1.action);
		// At 16 pixels from the player's x of 126 there is no touch, and at 15 there is. With
		// player1.b at 10 the touch changes nothing; at 0 it costs the life.
		e.x = 126 + 15;
		p.player1.b = 10;
		g.frames(1);
		assertEquals(ParamManager.mvPlayer1, p.player1.action);
		p.player1.b = 0;
		g.frames(1);
		assertEquals(ParamManager.mvPlayer1Lost, p.player1.action);

		// enemies that run into each other turn away
		ParamData left = g.enemy(ParamManager.mvEnemy0, 250, 287, false);
		ParamData right = g.enemy(ParamManager.mvEnemy0, 262, 287, false);
		left.i = 1;
		right.i = -1;
		// Two enemies 12 pixels apart and moving toward each other both reverse i within one
		// frame.
		g.frames(1);
		assertEquals(-1, left.i);
		assertEquals(1, right.i);
	}

	@Test
	public void thePowerBlockFlipsWhatStandsOnFloorsAndBreaksOnTheThirdHit() {
		ParamData power = null;
		for (ParamData d : p.datas) if (d.action == ParamManager.mvPower) power = d;
		ParamData standing = g.enemy(ParamManager.mvEnemy0, 150, 203, false);
		ParamData falling = g.enemy(ParamManager.mvEnemy0, 60, 150, false);
		p.player1.x = 186;
		for (int hit = 1; hit <= 3; hit++) {
			g.key(KeyEvent.VK_UP, true);
			g.frames(30);
			g.key(KeyEvent.VK_UP, false);
			g.frames(5);
			if (hit == 1) {
				// After the first hit, only the enemy standing on a floor has d set to 2. The one
				// placed in mid-air keeps 0, and the hit scores 10.
				assertEquals(2, standing.d);
				assertEquals(0, falling.d);
				assertEquals(10, p.state1.score);
			}
		}
		assertEquals(ParamManager.mvNull, power.action);
		// Breaking the block also clears its two map cells.
		assertEquals(0, p.map[15 + 8][24 + 8]);
		assertEquals(0, p.map[16 + 8][24 + 8]);
	}

	@Test
	public void spawnRowQueuesEnemiesForEachPipe() throws Exception {
		g.maps.datas = GameRig.record("#01C0", 12, "Ab.C", "31 5555");
		assertTrue(g.stage(1, 1));
		assertEquals(3, p.typeStage);
		assertEquals(12, p.maxEnemy);
		// countEnemy counts the three letters of the spawn row "Ab.C", not the dot.
		assertEquals(3, p.countEnemy);
		assertEquals(2030, p.tableEnemy[0]);
		assertEquals(2131, p.tableEnemy[1]);

		// an empty entry holds the table there: the enemy after it never comes
		g.frames(1000);
		int out = 0;
		for (ParamData d : p.datas) if (d.action == ParamManager.mvEnemy2 || d.c % 100 == 32) out++;
		assertEquals(0, out);
	}
}

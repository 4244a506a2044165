/*
 * Sends made-up key events to a KeyFlagTable on a bare Panel and calls trans() by hand. It checks
 * the held flags right after each event and the edge and repeat flags frame by frame.
 */
import static org.junit.Assert.*;

import java.awt.Panel;
import java.awt.event.KeyEvent;
import org.junit.Test;

public class KeyFlagTableTest {

	private Panel panel = new Panel();
	private KeyFlagTable key = new KeyFlagTable(panel);

	private void key(int code, boolean down) {
		GameRig.key(key, panel, code, down);
	}

	@Test
	public void edgeFlagsHoldForOneFrameAfterThePress() {
		key(KeyEvent.VK_SPACE, true);
		assertTrue(key.SHOT1 && key.JUMP);
		key.trans();
		assertTrue(key.nSHOT1);
		key.trans();
		assertFalse(key.nSHOT1);
		key(KeyEvent.VK_SPACE, false);
		assertFalse(key.SHOT1 || key.JUMP);

		// a press and release between two frames still counts once
		key(KeyEvent.VK_X, true);
		key(KeyEvent.VK_X, false);
		key.trans();
		assertTrue(key.nSHOT2);
		assertFalse(key.SHOT2 || key.HIT);
		key.trans();
		assertFalse(key.nSHOT2);

		// a repeated press event while held is no new press
		key(KeyEvent.VK_TAB, true);
		key.trans();
		// A second press event while the key is still held leaves pressed unset.
		key(KeyEvent.VK_TAB, true);
		key.trans();
		assertFalse(key.nTAB);
	}

	@Test
	public void repeatFlagsFireOnThePressThenAtASteadyRate() {
		key(KeyEvent.VK_LEFT, true);
		String frames = "";
		for (int i = 0; i < 30; i++) {
			key.trans();
			frames += key.rLEFT ? 'x' : '.';
		}
		// The first frame fires on the press. The count then reaches REPEAT_DELAY at the
		// thirteenth frame and fires every fourth frame after that.
		assertEquals("x...........x...x...x...x...x.", frames);
		assertFalse(key.rRIGHT || key.rUP || key.rDOWN);

		key(KeyEvent.VK_LEFT, false);
		key.trans();
		assertFalse(key.rLEFT);

		// a quick tap still moves one step
		key(KeyEvent.VK_DOWN, true);
		key(KeyEvent.VK_DOWN, false);
		key.trans();
		assertTrue(key.rDOWN);
		key.trans();
		assertFalse(key.rDOWN);
	}
}

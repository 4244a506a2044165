/*
 * Tracks keyboard state for one component. Key events fill the held and pressed arrays under the
 * object lock. trans(), called once per frame, turns those arrays into one-frame edge flags and
 * auto-repeating arrow flags. The public held flags change on every event, while the edge and
 * repeat flags change only in trans().
 */
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

// キー状態管理
public class KeyFlagTable implements KeyListener {

	// 押されている間 true
	public volatile boolean LEFT, RIGHT, UP, DOWN, JUMP, HIT, SHOT1, SHOT2, ENTER, ESC;
	// trans() で更新：押された次のフレームだけ true
	public boolean nSHOT1, nSHOT2, nENTER, nTAB;
	// trans() で更新：押した時と、押し続けると一定間隔で true
	public boolean rLEFT, rRIGHT, rUP, rDOWN;

	private static final int REPEAT_DELAY = 12;    // リピート開始までのフレーム数
	private static final int REPEAT_INTERVAL = 4;  // リピート間隔

	/**
	 * The index of each code here is the slot it uses in held and pressed, and trans() and set()
	 * use fixed indices into it: 0–3 are the arrows (and also the count slots), 4 Space, 5 X, 6
	 * Enter, 7 Esc and 8 Tab.
	 */
	private static final int[] CODES = {
		KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN,
		KeyEvent.VK_SPACE, KeyEvent.VK_X, KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE, KeyEvent.VK_TAB
	};
	private boolean[] held = new boolean[CODES.length];
	private boolean[] pressed = new boolean[CODES.length];  // 前回の trans() 以降に押された
	private int[] count = new int[4];                       // 矢印を押し続けたフレーム数

	private Component component;

	public KeyFlagTable(Component c) {
		component = c;
		c.setFocusTraversalKeysEnabled(false);  // TAB を受け取る
		c.addKeyListener(this);
	}

	public boolean isFocus() {
		return component.isFocusOwner();
	}

	// 1フレームに1回呼ぶ
	public synchronized void trans() {
		nSHOT1 = take(4);
		nSHOT2 = take(5);
		nENTER = take(6);
		nTAB = take(8);
		rLEFT = repeat(0);
		rRIGHT = repeat(1);
		rUP = repeat(2);
		rDOWN = repeat(3);
	}

	private boolean take(int n) {
		boolean b = pressed[n];
		pressed[n] = false;
		return b;
	}

	private boolean repeat(int n) {
		if (take(n)) {
			count[n] = 0;
			return true;
		}
		if (!held[n]) return false;
		count[n]++;
		// A fresh press fires with count 0. While the key stays held, count runs 1, 2, …, so the
		// flag fires again at 12, then at 16, 20 and so on.
		return count[n] >= REPEAT_DELAY && (count[n] - REPEAT_DELAY) % REPEAT_INTERVAL == 0;
	}

	private synchronized void set(KeyEvent e, boolean down) {
		for (int n = 0; n < CODES.length; n++) {
			if (CODES[n] != e.getKeyCode()) continue;
			// Only the change from up to down sets pressed, so repeated press events while a key
			// is held add nothing. A release before trans() leaves pressed set, so a quick tap is
			// still seen once.
			if (down && !held[n]) pressed[n] = true;
			held[n] = down;
		}
		LEFT = held[0];
		RIGHT = held[1];
		UP = held[2];
		DOWN = held[3];
		SHOT1 = JUMP = held[4];
		SHOT2 = HIT = held[5];
		ENTER = held[6];
		ESC = held[7];
	}

	public void keyPressed(KeyEvent e) {
		set(e, true);
	}
	public void keyReleased(KeyEvent e) {
		set(e, false);
	}
	public void keyTyped(KeyEvent e) {}
}

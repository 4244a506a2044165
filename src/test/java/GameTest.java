/*
 * Starts the real applet in a frame through AppletHost. Each test drives it by calling its
 * KeyFlagTable and MouseChecker listeners directly and reading private fields by reflection. A
 * screen is recognised by comparing one buffer pixel with the top-left pixel of an archive
 * picture. Every wait polls with a 20-second limit, and close() stops and disposes everything
 * after each test. modeSelect also calls close() itself between its three restarts.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;

// The real applet started as the host stand-in starts it, driven through its key and mouse listeners
public class GameTest {

	private ChoirSisters2 applet;
	private GameRig.Host host;
	private Frame frame;

	private void start() throws Exception {
		applet = new ChoirSisters2();
		host = new GameRig.Host(applet);
		frame = AppletHost.open(applet, host);
		// start() returns only once picture 20's corner colour appears at 20, 190.
		waitFor(() -> shows(20, 190, 60));
	}

	@After
	public void close() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field f = ChoirSisters2.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T)f.get(applet);
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	// the screen shows archive picture n at x, y
	private boolean shows(int n, int x, int y) throws Exception {
		ImageManager images = field("images");
		// The images field stays null until the applet's own setup assigns it, so the check keeps
		// polling instead of failing.
		return images != null && images.pxBuffer.getPixel(x, y) == images.getPixelSprite(n).getPixel(0, 0);
	}

	private void hold(int code, Callable<Boolean> until) throws Exception {
		KeyFlagTable key = field("key");
		GameRig.key(key, applet, code, true);
		waitFor(until);
		GameRig.key(key, applet, code, false);
	}

	private void tap(int code) throws Exception {
		// The key is held for wall-clock time rather than for a number of frames, so the press
		// spans whatever frames the running loop completes in 100 ms. The key is released before
		// the 50 ms pause.
		long end = System.currentTimeMillis() + 100;
		hold(code, () -> System.currentTimeMillis() > end);
		Thread.sleep(50);
	}

	// the pointer goes to x, y and holds its button until the condition holds
	private void click(int x, int y, Callable<Boolean> until) throws Exception {
		MouseChecker mouse = field("mouse");
		// The position is set before the press, so the press is seen at x, y.
		mouse.mouseMoved(new MouseEvent(applet, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
		mouse.mousePressed(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		waitFor(until);
		mouse.mouseReleased(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	// the frame count stands still for 300 ms
	private boolean stands() throws Exception {
		// Each call sleeps 300 ms. As a wait condition it therefore retries until a whole 300 ms
		// passes with countTime unchanged.
		int time = params().countTime;
		Thread.sleep(300);
		return params().countTime == time;
	}

	private ParamManager params() throws Exception {
		return field("params");
	}

	private void toSelect() throws Exception {
		start();
		tap(KeyEvent.VK_SPACE);
		waitFor(() -> shows(21, 300, 300));
	}

	private void toStage() throws Exception {
		toSelect();
		tap(KeyEvent.VK_DOWN);
		tap(KeyEvent.VK_ENTER);
		// the hint panel of stage 1 waits for a held key
		hold(KeyEvent.VK_SPACE, () -> params().countTime > 0);
	}

	@Test
	public void startShowsTitle() throws Exception {
		start();
		assertEquals(44, ((ImageManager)field("images")).pxPlayer[0][0].getWidth());
		assertTrue(host.messages.isEmpty());
	}

	@Test
	public void modeSelect() throws Exception {
		toSelect();
		tap(KeyEvent.VK_DOWN);
		tap(KeyEvent.VK_ENTER);
		waitFor(() -> params().typePlay == 3);
		close();

		toSelect();
		click(50, 150, () -> params().typePlay == 1);
		close();

		toSelect();
		tap(KeyEvent.VK_UP);
		tap(KeyEvent.VK_X);
		waitFor(() -> params().typePlay == 2);
	}

	@Test
	public void allClear() throws Exception {
		toSelect();
		MapManager maps = field("maps");
		maps.datas = GameRig.record("#11A0", 1, "", "30 ..........a..........b", "31 55555555555555555555555555555555");
		params().stage = 11;
		tap(KeyEvent.VK_DOWN);
		tap(KeyEvent.VK_ENTER);
		// The clear page is asked for through showDocument, which Host records as the URL followed
		// by the target.
		hold(KeyEvent.VK_SPACE, () -> host.messages.contains(applet.getCodeBase() + "clear.html GameClearPage"));
		assertEquals(3, params().state1.stock);
		assertEquals(3, params().state2.stock);
	}

	@Test
	public void speedAndPause() throws Exception {
		toStage();
		SynchroWait2 sync = field("sync");
		tap(KeyEvent.VK_TAB);
		// Each Tab press toggles rapid, and the frame time switches between half of slow and slow
		// itself.
		waitFor(() -> (boolean)field("rapid") && sync.getSynchroTime() == (int)field("slow") / 2);
		tap(KeyEvent.VK_TAB);
		waitFor(() -> !(boolean)field("rapid") && sync.getSynchroTime() == (int)field("slow"));

		// Esc is read as a held key: it pauses until pressed again
		hold(KeyEvent.VK_ESCAPE, this::stands);
		// The pause holds after Esc is released.
		assertTrue(stands());
		int time = params().countTime;
		long end = System.currentTimeMillis() + 300;
		hold(KeyEvent.VK_ESCAPE, () -> System.currentTimeMillis() > end);
		waitFor(() -> params().countTime > time);
	}
}

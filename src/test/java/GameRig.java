import java.applet.Applet;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// ImageManager, MapManager and ParamManager wired as ChoirSisters2.run() wires them, stepped by hand
class GameRig {

	// the stand-in host, recording what the applet reports and asks to show
	static class Host extends AppletHost {
		/**
		 * Written from the applet's threads and read by the test thread.
		 */
		final List<String> messages = new CopyOnWriteArrayList<>();
		Host(Applet applet) throws MalformedURLException {
			super(applet);
		}
		public void showStatus(String msg) {
			messages.add(msg);
		}
		public void showDocument(URL url, String target) {
			messages.add(url + " " + target);
		}
	}

	final ChoirSisters2 applet = new ChoirSisters2();
	final Host host;
	final KeyFlagTable key;
	final MouseChecker mouse;
	final ImageManager images;
	final MapManager maps;
	final ParamManager params = new ParamManager();

	GameRig() throws MalformedURLException {
		host = new Host(applet);
		applet.setStub(host);
		key = new KeyFlagTable(applet);
		mouse = new MouseChecker(applet);
		images = new ImageManager(applet, ChoirSisters2.WIDTH, ChoirSisters2.HEIGHT);
		// ImageManager is set up before MapManager, which is given it.
		images.createChip();
		images.sync = new SynchroWait2(applet, 20);
		maps = new MapManager(applet, "map.txt", images);
		// One SynchroWait2 serves both images and params.
		params.sync = images.sync;
		params.mouse = mouse;
		params.key = key;
		params.maps = maps;
		// params.map is the same array object that maps.map holds at this point.
		params.map = maps.map;
		params.images = images;
		params.sounds = new SoundManager(applet);
		params.width = ChoirSisters2.WIDTH;
		params.height = ChoirSisters2.HEIGHT;
	}

	boolean stage(int stage, int typePlay) {
		// Mode 1 is set before initializeStage, which returns false when the stage has no record.
		params.mode = 1;
		params.stage = stage;
		params.typePlay = typePlay;
		return maps.initializeStage(params, images);
	}

	void frames(int n) {
		// One move() is one frame, and nothing waits between frames.
		for (int i = 0; i < n; i++) params.move();
	}

	void key(int code, boolean down) {
		key(key, applet, code, down);
	}

	// a key going down or up on the component, as AWT hands it to the key listener
	static void key(KeyFlagTable key, Component source, int code, boolean down) {
		// The listener is called directly, not through the event queue, so the flags change on the
		// caller's thread.
		KeyEvent e = new KeyEvent(source, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		if (down) key.keyPressed(e);
		else key.keyReleased(e);
	}

	// an enemy of the given action put in a free slot, as MapManager places one
	ParamData enemy(int action, int x, int y, boolean flipped) {
		ParamData d = params.getSpaceData();
		d.action = action;
		d.c = 1;
		// flipped gives d 2, the value a bumped enemy shows in the stage tests.
		d.d = flipped ? 2 : 0;
		d.x = x;
		d.y = y;
		return d;
	}

	// a stage record: rows given as "RR text", the text laid from column 0
	static byte[] record(String header, int maxEnemy, String spawn, String... rows) {
		// There are 32 rows of 36 chars: 32 '.' map columns, then 4 '-'. The text must fit in 36
		// chars.
		char[][] lines = new char[32][];
		for (int r = 0; r < 32; r++) lines[r] = "................................----".toCharArray();
		for (String row : rows) {
			String text = row.substring(3);
			text.getChars(0, text.length(), lines[Integer.parseInt(row.substring(0, 2))], 0);
		}
		String digits = String.format("%02d", maxEnemy);
		// maxEnemy fills the last two chars of row 31, so 12 gives "12". Above 99, only the first
		// two digits fit.
		lines[31][34] = digits.charAt(0);
		lines[31][35] = digits.charAt(1);
		// The header is padded to 9 chars and the spawn row to 35.
		StringBuilder s = new StringBuilder(String.format("%-9s\n", header));
		for (char[] line : lines) s.append(line).append('\n');
		s.append(String.format("%-35s\n", spawn));
		return s.toString().getBytes();
	}
}

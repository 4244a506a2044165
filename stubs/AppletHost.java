// Stand-in for the applet's host, a web browser with a Java plug-in, which does not run here:
// it opens a window, hands the applet its stub and context, calls init() and start(),
// and stop() and destroy() when the window is closed.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

public class AppletHost implements AppletStub, AppletContext {

	private URL base;

	public static void main(String[] args) throws MalformedURLException {
		ChoirSisters2 applet = new ChoirSisters2();
		open(applet, new AppletHost(applet));
	}

	public static Frame open(Applet applet, AppletHost host) {
		Frame frame = new Frame(applet.getClass().getName());
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(ChoirSisters2.WIDTH, ChoirSisters2.HEIGHT));
		frame.add(applet);
		frame.setResizable(false);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
		return frame;
	}

	// the folder (or jar root) the applet's classes are loaded from
	public AppletHost(Applet applet) throws MalformedURLException {
		String s = applet.getClass().getResource(applet.getClass().getName() + ".class").toString();
		base = new URL(s.substring(0, s.lastIndexOf('/') + 1));
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	/**
	 * Every parameter reads as null here, where a browser returns the value of the page's PARAM
	 * tag.
	 */
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext
	public void showStatus(String msg) {
		System.out.println(msg);
	}
	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}
	public void showDocument(URL url) {}
	public AudioClip getAudioClip(URL url) { return null; }
	/**
	 * Always null here, where a browser returns an Image for the URL.
	 */
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}

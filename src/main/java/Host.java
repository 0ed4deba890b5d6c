/*
 * Runs Demo as a standalone program, with one Host object serving as both its stub and its applet
 * context. main gives Host the directory that holds Demo.class, puts Demo in a 320x200 frame and
 * shows it, then calls init and start. Only the base URLs, getImage and getAudioClip do real work;
 * every other method returns null, true, nothing or an empty result.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Does the applet host's part: shows Demo in a 320x200 window and gives it its code base, its
 * pictures and its sound clips.
 */
public class Host implements AppletStub, AppletContext {

	URL base;

	Host(URL base) {
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		Demo demo = new Demo();
		// Resolving "." against the class file's URL gives its directory, so relative names load
		// from beside Demo.class.
		demo.setStub(new Host(new URL(Demo.class.getResource("Demo.class"), ".")));
		demo.setPreferredSize(new Dimension(320,200));
		Frame f = new Frame("Demo");
		f.add(demo);
		f.addWindowListener(new WindowAdapter() {
			// Exits the JVM directly, without calling the applet's stop.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		// pack sizes the frame from Demo's preferred size of 320x200.
		f.pack();
		f.setVisible(true);
		// run() draws with getGraphics(), so the applet is shown first
		demo.init();
		demo.start();
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	/**
	 * Every parameter lookup returns null.
	 */
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void showStatus(String status) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}

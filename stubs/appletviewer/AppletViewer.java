package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Stands in for the applet host (a browser's Java plug-in or the JDK's
 * appletviewer, both gone from the JDK): it runs the client's applet.
 *
 *   java appletviewer.AppletViewer <applet class> <code base URL> [NAME=VALUE ...]
 *
 * The code base is also the document base; each NAME=VALUE argument is an
 * applet parameter. The applet is shown in a frame of its own, then init()
 * and start() are called; closing that frame stops the applet and the JVM.
 */
public class AppletViewer implements AppletStub, AppletContext {
	private final URL codeBase;

	private final Map<String, String> parameters = new HashMap<>();

	private final Applet applet;

	AppletViewer(Applet applet, URL codeBase) {
		this.applet = applet;
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java appletviewer.AppletViewer <applet class> <code base URL> [NAME=VALUE ...]");
			System.exit(1);
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletViewer viewer = new AppletViewer(applet, new URL(args[1]));
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				viewer.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		applet.setStub(viewer);

		JFrame frame = new JFrame("Applet: " + args[0]);
		frame.getContentPane().add(applet);
		frame.setSize(300, 100);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	public boolean isActive() {
		// Always true, even before start() and after stop(), unlike the JDK applet host.
		return true;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignored here; the JDK host resized the applet's window.
	 */
	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		// No image is loaded; the JDK host returned one for the URL.
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	/** Opens the page in the desktop's browser, or names it on the console when there is none. */
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return;
			}
		} catch (Exception e) {
			System.err.println("Cannot open " + url + ": " + e);
		}
		System.out.println("Document " + url + " (" + target + ")");
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}

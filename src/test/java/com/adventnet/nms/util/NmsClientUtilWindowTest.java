/*
 * Tests NmsClientUtil's window helpers against a single client that is started once for the whole
 * class. The WebTier extension serves a per-user menu file and an FE server, and the applet is
 * initialised once in startClient. The screen size is then fixed at 1000 by 800, so centred
 * positions are exact. Tests share that applet and NmsClientUtil's static fields. Windows a test
 * creates go through open(), so close() can dispose them afterwards and restore
 * NmsClientUtil.applet, which some tests replace or null. label() and shown() find components and
 * dialogs by their text or title.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.startclient.MainPanel;
import com.adventnet.nms.startclient.NmsExternalFrame;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.startclient.NmsPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The client's windows, under Xvfb. */
class NmsClientUtilWindowTest {
	/**
	 * Static, so the same web tier serves startClient and every test of the class.
	 */
	@RegisterExtension
	static final WebTier web = new WebTier();
	/**
	 * Set by startClient and kept for every test; stopClient shuts the client down only if it was
	 * assigned.
	 */
	static NmsMainApplet applet;
	/**
	 * A field of the test instance, so it holds only the windows of the running test.
	 */
	final List<Window> opened = new ArrayList<>();

	@BeforeAll
	static void startClient() throws Exception {
		// Named menu.xml rather than NmsMenus.xml, so the main frame still loads the shipped menus
		// (see frames) while menus() reads this file through getMenuVector. Tools holds an item
		// with a mnemonic and an accelerator, then a separator, then a submenu; Help is empty,
		// which makes two top menus.
		web.files.put("/users/root/menu.xml", ("<?xml version=\"1.0\"?><MENUS>"
				+ "<MENU NAME=\"Tools\" MNEMONIC=\"T\" MULTIPLE_SELECTION=\"false\">"
				+ "<MENUITEM NAME=\"Change Password\" MNEMONIC=\"C\" ACCELERATOR=\"ctrl P\" ACTION_TYPE=\"frame\" ACTION_VALUE=\"pkg.Config\"/>"
				+ "<SEPARATOR/><MENU NAME=\"More\"><MENUITEM NAME=\"About\" ACTION_TYPE=\"dialog\" ACTION_VALUE=\"about\"/></MENU>"
				+ "</MENU><MENU NAME=\"Help\"/></MENUS>").getBytes());
		// Cleared before init, as NmsMainAppletTest also does, so the start does not see the state
		// a previous test class left.
		NmsClientUtil.initialized = false;
		web.feServer();
		// The colours are given as red-green-blue; statusBarAndLeds expects the red of ERROR_COLOR
		// as a label background.
		applet = web.applet("USER_NAME", "root", "PASSWORD", "root", "CLIENT_SERVER", "TCP", "LANGUAGE", "en", "COUNTRY", "US", "ERROR_COLOR", "255-0-0", "BROADCAST_COLOR", "0-0-255");
		applet.init();
		// The expected points in centerAndCascade are derived from this size, whose centre is
		// 500,400.
		NmsClientUtil.setScreenSize(new Dimension(1000, 800));
	}

	@AfterAll
	static void stopClient() {
		if (applet != null) {
			NmsClientUtil.closeTheClient();
		}
	}

	@AfterEach
	void close() {
		// frames and errorsAndInfos replace or null the shared applet, so it is put back before
		// the next test.
		NmsClientUtil.applet = applet;
		for (Window w : opened) {
			w.dispose();
		}
	}

	<T extends Window> T open(T w) {
		opened.add(w);
		return w;
	}

	/**
	 * Returns once everything queued on the event thread before it has run, such as cursor and
	 * status changes.
	 */
	static void settle() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Depth-first search that returns the first JLabel whose text equals the given text, or null
	 * when none matches.
	 */
	static JLabel label(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
				return (JLabel) child;
			}
			if (child instanceof Container && label((Container) child, text) != null) {
				return label((Container) child, text);
			}
		}
		return null;
	}

	/**
	 * The expected points put a window at 500 - width/2 across and 400 - height/2 - 50 down. For
	 * example, 301 by 203 gives 500 - 150 = 350 and 400 - 101 - 50 = 249.
	 */
	@Test
	void centerAndCascade() {
		JFrame a = open(new JFrame());
		a.setSize(301, 203);
		NmsClientUtil.centerWindow(a);
		assertEquals(new Point(350, 249), a.getLocation());
		JFrame b = open(new JFrame());
		b.setSize(301, 203);
		NmsClientUtil.centerWindow(b);
		// A second window of the same size is offset 20 right and 20 down from the first.
		assertEquals(new Point(370, 269), b.getLocation());
		JFrame c = open(new JFrame());
		c.setSize(401, 303);
		// A window of another size is centred again instead of being cascaded.
		NmsClientUtil.centerWindow(c);
		assertEquals(new Point(300, 199), c.getLocation());
		// From here a cascade step would put d at 720,620, and 620 + 303 runs past the 800 screen
		// height, so d is centred instead.
		c.setLocation(700, 600);
		JFrame d = open(new JFrame());
		d.setSize(401, 303);
		NmsClientUtil.centerWindow(d);
		assertEquals(new Point(300, 199), d.getLocation(), "no room below the last window");
	}

	@Test
	void frames() {
		NmsMainFrame main = applet.getNmsMainFrame();
		assertSame(main, NmsClientUtil.getParentFrame());
		// A component inside the main frame resolves to that frame, as does the frame itself.
		assertSame(main, NmsClientUtil.getFrame(main.mp));
		assertSame(main, NmsClientUtil.getFrame(main));
		assertEquals("Tools", main.getJMenuBar().getMenu(1).getText(), "conf/NmsMenus.xml, as users/root/ has none");
		// A panel in no window still yields some frame rather than null.
		assertNotNull(NmsClientUtil.getFrame(new JPanel()));
		// A fresh applet that was never initialised has no main frame.
		NmsClientUtil.applet = web.applet();
		assertNull(NmsClientUtil.getParentFrame());
		NmsClientUtil.applet = null;
		assertNull(NmsClientUtil.getParentFrame());
	}

	@Test
	void errorsAndInfos() {
		JFrame owner = open(new JFrame());
		NmsClientUtil.showError(owner, "first error");
		// errorShown is expected to find the visible error dialog with this message.
		JDialog error = open(NmsClientUtilTest.errorShown("first error"));
		assertSame(owner, error.getOwner());
		// Without an owner, the error is owned by the main frame.
		NmsClientUtil.err("second error");
		assertSame(applet.getNmsMainFrame(), open(NmsClientUtilTest.errorShown("second error")).getOwner());

		NmsClientUtil.showInfo("an info");
		ErrorDialog info = (ErrorDialog) open(shown("AdventNet Status Message"));
		assertSame(applet.getNmsMainFrame(), info.getOwner());
		assertEquals(new Dimension(400, 200), info.getSize());

		// With single entry off, messages collect into the "Error Messages" and "Information
		// Messages" windows. The finally block restores the flag so later tests get single
		// dialogs.
		NmsClientUtil.SINGLE_ENTRY = false;
		try {
			NmsClientUtil.err("collected 1");
			NmsClientUtil.err("collected 2");
			NmsClientUtil.out("note");
		} finally {
			NmsClientUtil.SINGLE_ENTRY = true;
		}
		assertTrue(open(shown("Error Messages")).isVisible());
		assertTrue(open(shown("Information Messages")).isVisible());

		// With no applet, showError opens no dialog; close() puts the applet back.
		NmsClientUtil.applet = null;
		NmsClientUtil.showError("no window");
		assertNull(NmsClientUtilTest.errorShown("no window"));
	}

	/**
	 * Returns the first visible JDialog with exactly this title, or null.
	 */
	static Window shown(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) {
				return w;
			}
		}
		return null;
	}

	@Test
	void waitDialogAndCursors() throws Exception {
		NmsMainFrame main = applet.getNmsMainFrame();
		// The dialog is kept in the static waitdialog; a second call reuses it instead of opening
		// another.
		NmsClientUtil.showWaitDialog1(main, "Loading", false);
		NmsWaitDialog wait = NmsClientUtil.waitdialog;
		assertTrue(wait.isShowing());
		NmsClientUtil.showWaitDialog1(main, "Again", false);
		assertSame(wait, NmsClientUtil.waitdialog);
		// The owner is disabled first so the test can check that hideWaitDialog enables it again.
		main.setEnabled(false);
		NmsClientUtil.hideWaitDialog(main);
		assertFalse(wait.isShowing());
		assertNull(NmsClientUtil.waitdialog);
		assertTrue(main.isEnabled());
		// hideWaitDialog only hides the dialog and clears the field, and it was not added to
		// opened, so it is disposed here.
		wait.dispose();

		// An internal frame in the desktop shows that the wait cursor reaches internal frames too.
		JInternalFrame inner = new JInternalFrame("inner");
		main.mp.getDesktopPane().add(inner);
		NmsClientUtil.busyCursor(main.mp);
		settle();
		assertEquals(Cursor.WAIT_CURSOR, main.getCursor().getType());
		assertEquals(Cursor.WAIT_CURSOR, inner.getCursor().getType());
		assertEquals(Color.blue, label(main, "loading...").getBackground());
		NmsClientUtil.normalCursor(main.mp);
		settle();
		assertEquals(Cursor.DEFAULT_CURSOR, main.getCursor().getType());
		assertEquals(Cursor.DEFAULT_CURSOR, inner.getCursor().getType());
		assertNotNull(label(main, "Done."));

		// An NmsExternalFrame has its own status label, and busyCursor on a component inside it
		// acts on that frame.
		NmsExternalFrame external = open(new NmsExternalFrame("external"));
		JPanel inside = new JPanel();
		external.getContentPane().add(inside);
		NmsClientUtil.busyCursor(inside);
		settle();
		assertEquals(Cursor.WAIT_CURSOR, external.getCursor().getType());
		assertEquals(Color.blue, label(external, "loading...").getBackground());
	}

	@Test
	void statusBarAndLeds() {
		MainPanel mp = NmsClientUtil.getMainPanel();
		// ERROR_COLOR comes from the applet's parameter and draws white text on red.
		NmsClientUtil.showStatusOnLabel("Failed", NmsClientUtil.ERROR_COLOR);
		assertEquals(Color.red, label(mp, "Failed").getBackground());
		assertEquals(Color.white, label(mp, "Failed").getForeground());
		NmsClientUtil.showStatusOnLabel("Mine", Color.yellow, Color.black);
		assertEquals(Color.yellow, label(mp, "Mine").getBackground());

		JLabel left = new JLabel("left");
		// Id 7 is the key for removal, which returns true once and false after that.
		NmsClientUtil.addComponentToStatusBar(left, 7, NmsClientUtil.LEFT_OF_LABEL);
		assertTrue(left.isShowing());
		assertTrue(NmsClientUtil.removeComponentFromStatusBar(7));
		assertFalse(left.isShowing());
		assertFalse(NmsClientUtil.removeComponentFromStatusBar(7));

		// LED index 1 is the second component of the LED panel; clearLed sets it back to some
		// other colour.
		NmsClientUtil.showLedPanel(Color.green, 1);
		assertEquals(Color.green, mp.ledpanel.getComponent(1).getBackground());
		NmsClientUtil.clearLed(1);
		assertNotEquals(Color.green, mp.ledpanel.getComponent(1).getBackground());

		NmsClientUtil.setDebugMode(true);
		// The debug check box is the first item of the first menu; setDebugMode keeps its state in
		// step.
		JCheckBoxMenuItem debug = (JCheckBoxMenuItem) applet.getNmsMainFrame().getJMenuBar().getMenu(0).getItem(0);
		assertTrue(debug.isSelected());
		NmsClientUtil.setDebugMode(false);
		assertFalse(debug.isSelected());
	}

	@Test
	void menus() {
		List<String> commands = new ArrayList<>();
		// The listener records each item's action command, which is the item's ACTION_VALUE.
		Vector menus = NmsClientUtil.getMenuVector("menu.xml", e -> commands.add(e.getActionCommand()));
		assertEquals(2, menus.size());
		NmsMenu tools = (NmsMenu) menus.elementAt(0);
		assertEquals("Tools", tools.getText());
		assertFalse(tools.getStateOnMultipleSelection());
		NmsMenuItem change = (NmsMenuItem) tools.getItem(0);
		assertEquals("frame", change.action_type);
		assertEquals(KeyStroke.getKeyStroke("ctrl P"), change.getAccelerator());
		assertTrue(tools.getMenuComponent(1) instanceof JSeparator);
		// Index 2, because the separator takes index 1; the submenu's own items are parsed too.
		assertEquals("About", ((JMenu) tools.getItem(2)).getItem(0).getText());
		change.doClick();
		assertEquals(List.of("pkg.Config"), commands);
		// A missing file and an empty name both give an empty vector, not null.
		assertTrue(NmsClientUtil.getMenuVector("none.xml", null).isEmpty());
		assertTrue(NmsClientUtil.getMenuVector("", null).isEmpty());

		// Disabled before cloning, so the copy shows that the enabled state reaches the copied
		// items.
		tools.setEnabled(false);
		NmsMenu copy = (NmsMenu) NmsClientUtil.cloneMenu(tools);
		assertEquals("Tools", copy.getText());
		assertEquals('T', copy.getMnemonic());
		assertFalse(copy.getStateOnMultipleSelection());
		assertEquals(3, copy.getMenuComponentCount());
		assertTrue(copy.getMenuComponent(1) instanceof JSeparator);
		NmsMenuItem changeCopy = (NmsMenuItem) copy.getItem(0);
		assertEquals("pkg.Config", changeCopy.action_value);
		assertEquals(change.getAccelerator(), changeCopy.getAccelerator());
		assertFalse(changeCopy.isEnabled());
		assertFalse(copy.getItem(2).isEnabled());
		// The copy keeps the original's listener, so clicking it records the command a second
		// time.
		changeCopy.setEnabled(true);
		changeCopy.doClick();
		assertEquals(List.of("pkg.Config", "pkg.Config"), commands);
	}

	@Test
	void showHelp() {
		// The web tier records each document the client asks to show, as URL and target.
		web.shown.clear();
		String root = "http://localhost:" + web.port() + "/";
		// "../" resolves to the server root, and the space in the second path is encoded as %20.
		// The "Panel" argument does not appear in the URL, and the key "Index" maps to
		// html/index.html.
		NmsClientUtil.showHelp("../help/start.html");
		NmsClientUtil.showHelp("Panel", "help/a b.html");
		NmsClientUtil.showHelpBasedOnKey("Index");
		assertEquals(List.of(root + "help/start.html _blank", root + "help/a%20b.html _blank", root + "html/index.html _blank"), web.shown);
	}

	/**
	 * Only an NmsPanel, so it can be passed as the customizer's parent panel.
	 */
	static class Form extends JPanel implements NmsPanel {
	}

	/**
	 * Public, with a public no-argument constructor, since the util creates it from its class
	 * name. It records which setter was called and with what.
	 */
	public static class Customizer implements GroupedDataFormCustomizer {
		/**
		 * Set by each constructor, so a test can reach the instance made by reflection.
		 */
		static Customizer last;
		NmsPanel parent;
		JFrame frame;
		String name;
		Object props;
		String setter;
		PropertyChangeListener listener;
		JDialog window = new JDialog();

		public Customizer() {
			last = this;
			window.setSize(210, 110);
		}

		public void setParentPanel(NmsPanel parent) { this.parent = parent; }
		public void setParentFrame(JFrame frame) { this.frame = frame; }
		public void setFormName(String formName) { name = formName; }
		public void setFormProperties(Vector props) { this.props = props; setter = "form"; }
		public void setCustomViewProperties(Vector props) { this.props = props; setter = "customView"; }
		public void setGroupFormProperties(Hashtable props) { this.props = props; setter = "groupForm"; }
		public void setGroupCustomViewFormProperties(Hashtable props) { this.props = props; setter = "groupCustomView"; }
		public void addPropertyChangeListener(PropertyChangeListener l) { listener = l; }
		public Window getCustomizer() { return window; }
	}

	@Test
	void invokeDataFormCustomizer() throws Exception {
		JFrame frame = open(new JFrame());
		Form form = new Form();
		frame.getContentPane().add(form);
		PropertyChangeListener listener = e -> { };
		Vector props = new Vector(List.of("a"));
		// true chooses setFormProperties for a Vector, and false chooses setCustomViewProperties.
		// The parent frame passed is the frame holding the form, and the customizer's window is
		// shown.
		NmsClientUtil.invokeDataFormCustomizer("Alarms", Customizer.class.getName(), form, props, listener, true);
		Customizer c = Customizer.last;
		opened.add(c.window);
		assertSame(form, c.parent);
		assertSame(frame, c.frame);
		assertEquals("Alarms", c.name);
		assertSame(props, c.props);
		assertEquals("form", c.setter);
		assertSame(listener, c.listener);
		assertTrue(c.window.isVisible());

		NmsClientUtil.invokeDataFormCustomizer("Alarms", Customizer.class.getName(), form, props, listener, false);
		opened.add(Customizer.last.window);
		assertEquals("customView", Customizer.last.setter);
		Customizer grouped = new Customizer();
		opened.add(grouped.window);
		// This overload takes an existing customizer and a null class name; with a Hashtable and
		// true it calls setGroupFormProperties.
		NmsClientUtil.invokeDataFormCustomizer("Alarms", null, form, new Hashtable(), listener, true, grouped);
		assertEquals("groupForm", grouped.setter);
	}
}

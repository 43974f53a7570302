/*
 * Tests NmsClientUtil helpers that need no main window: setup from applet parameters, resource
 * strings, dates, colours, fonts, images, pattern matching, serialization, FE details, custom
 * classes and MIB loading. One static WebTier serves the files and parameters the helpers fetch.
 * Much of NmsClientUtil's state is static, so init clears its initialized flag, and setStatic
 * clears the lazily cached values a test needs fresh. errorShown finds the JOptionPane dialog a
 * call opened; GenericSocketClientTest uses it as well.
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.snmp.mibs.MibOperations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/** The client utilities' jobs that need no main window. Under Xvfb: an applet needs a display. */
class NmsClientUtilTest {
	@RegisterExtension
	static final WebTier web = new WebTier();

	/**
	 * Writes a private static field of NmsClientUtil through reflection; used to reset cached
	 * values such as firstTimeforFonts and dimension.
	 */
	static void setStatic(String field, Object value) throws Exception {
		Field f = NmsClientUtil.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * With initialized false and an empty panel list, NmsClientUtil.init runs again in full from
	 * the new applet's parameters.
	 */
	static NmsMainApplet init(String... params) {
		NmsClientUtil.initialized = false;
		NmsClientUtil.nmsPanelList = new Vector();
		NmsMainApplet applet = web.applet(params);
		NmsClientUtil.init(applet);
		return applet;
	}

	@Test
	void initFromParameters() throws Exception {
		// The served panel file has a comment, a blank line and an indented name; the expected
		// list "Alarms", "Events" shows comments and blanks are skipped and names are trimmed.
		web.files.put("/users/root/NmsPanels.conf", "# panels\nAlarms\n\n  Events\n".getBytes());
		// TREE_BACKGROUND_COLOR "bad" is not an r-g-b triple and ends up white. MIBS_DIR "mibs "
		// is trimmed and given a trailing slash. An empty TIMEZONE_PREFERENCE lets BE_TIMEZONE_ID
		// set the UI zone.
		NmsMainApplet applet = init("USER_NAME", "root", "LANGUAGE", "fr", "COUNTRY", "FR", "ERROR_COLOR", "255-0-0",
				"BROADCAST_FGCOLOR", "0-0-255", "MIBS_DIR", "mibs ", "TIMEZONE_PREFERENCE", "", "BE_TIMEZONE_ID", "Asia/Tokyo",
				"TREE_FOREGROUND_COLOR", "1-2-3", "TREE_BACKGROUND_COLOR", "bad", "DATE_FORMAT", "yyyy-MM-dd HH:mm",
				"DEBUG_MODE", "true", "DEFAULT_BACKGROUND", "10-20-30", "COMBOBOX_DISABLED_BACKGROUND", "1-1-1");
		assertEquals("root", NmsClientUtil.getUserName());
		// LANGUAGE fr and COUNTRY FR combine into the locale parameter "fr_FR".
		assertEquals("fr_FR", applet.getParameter("RESOURCE_LOCALE"));
		assertEquals(Color.red, NmsClientUtil.getBGStatusColor(NmsClientUtil.ERROR_COLOR));
		assertEquals(new Color(223, 223, 223), NmsClientUtil.getBGStatusColor(NmsClientUtil.INFORMATION_COLOR));
		assertEquals(Color.blue, NmsClientUtil.getFGStatusColor(NmsClientUtil.BROADCAST_COLOR));
		assertEquals(Color.white, NmsClientUtil.getFGStatusColor(NmsClientUtil.ERROR_COLOR));
		assertEquals("mibs/", NmsClientUtil.getMIBDIR());
		assertEquals("Asia/Tokyo", NmsClientUtil.getUITimeZone().getID());
		assertNotNull(NmsClientUtil.severityInfo);
		assertNotNull(NmsClientUtil.listIcon);
		assertEquals(List.of("network", "node", "router", "switch"), NmsClientUtil.mapIconDataReader.getObjTypes());
		assertEquals(List.of("Alarms", "Events"), NmsClientUtil.nmsPanelList);
		assertEquals("html/index.html", NmsClientUtil.getHelpURL("Index"));
		assertEquals(new Color(1, 2, 3), NmsClientUtil.getTreeForegroundColor());
		assertEquals(Color.white, NmsClientUtil.getTreeBackgroundColor());
		// Epoch 0 shown in Asia/Tokyo (UTC+9) with the "yyyy-MM-dd HH:mm" format gives 09:00 on 1
		// January 1970.
		assertEquals("1970-01-01 09:00", NmsClientUtil.formatDate(0));
		assertTrue(NmsClientUtil.debugMode);

		// changeLookAndFeel copies DEFAULT_BACKGROUND and COMBOBOX_DISABLED_BACKGROUND into
		// UIManager, and the client font becomes the label font.
		NmsClientUtil.changeLookAndFeel();
		assertEquals(new Color(10, 20, 30), UIManager.get("Panel.background"));
		assertEquals(new Color(1, 1, 1), UIManager.get("ComboBox.disabledBackground"));
		assertEquals(new Color(153, 153, 153), UIManager.get("ComboBox.disabledForeground"));
		assertEquals(NmsClientUtil.getFont(), UIManager.get("Label.font"));

		// SimpleDateFormat has no pattern letter 'q', so this DATE_FORMAT is rejected and the
		// default pattern is used. With no BE_TIMEZONE_ID, the UI zone is the JVM default.
		init("USER_NAME", "guest", "LANGUAGE", "en", "COUNTRY", "US", "DATE_FORMAT", "yyyy-MM-dd qq");
		assertEquals(TimeZone.getDefault().getID(), NmsClientUtil.getUITimeZone().getID());
		assertEquals("MMM dd,yyyy hh:mm:ss a", ((SimpleDateFormat) NmsClientUtil.NmsFormatter).toPattern());
		assertTrue(NmsClientUtil.nmsPanelList.isEmpty(), "conf/NmsPanels.conf lists no panel");

		assertNull(init("USER_NAME", "guest").getParameter("RESOURCE_LOCALE"), "no LANGUAGE and COUNTRY: the default locale");
	}

	@Test
	void withoutDateFormatDatesTakeTheDefaultFormatTheClientNames() throws Exception {
		// Loads CommonUtil through a fresh loader with no parent, so its static initializer runs
		// again. The formatter is then read before any test replaces NmsFormatter.
		URL classes = CommonUtil.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, null)) {
			Object formatter = fresh.loadClass(CommonUtil.class.getName()).getField("NmsFormatter").get(null);
			assertEquals("MMM dd,yyyy hh:mm:ss a", ((SimpleDateFormat) formatter).toPattern());
		}
	}

	@Test
	void readNmsPanelsInXml() throws Exception {
		// In the XML form, each PANEL element becomes an XMLNode in the panel list, and the count
		// is set to match.
		web.files.put("/users/xml/NmsPanels.conf", "<?xml version=\"1.0\"?>\n<PANELS><PANEL NAME=\"a\"/><PANEL NAME=\"b\"/></PANELS>".getBytes());
		init("USER_NAME", "xml", "LANGUAGE", "en", "COUNTRY", "US");
		assertEquals(2, NmsClientUtil.countOfNmsPanels);
		assertEquals("b", ((XMLNode) NmsClientUtil.nmsPanelList.elementAt(1)).getAttribute("NAME"));
	}

	@Test
	void strings() {
		// Runs twice, once with no applet and once with one; the same key must resolve both ways,
		// and an unknown key comes back as itself.
		for (int i = 0; i < 2; i++) {
			NmsClientUtil.applet = i == 0 ? null : web.applet();
			assertEquals("Connection Error", NmsClientUtil.GetString("javaui.errormessage.transportException.errorTitle"));
			assertEquals("No such text", NmsClientUtil.GetString("No such text"));
		}
		// A mnemonic not found in the text is added in capitals as "(X)". 'f' is in "File" (case
		// aside), so "File" stays as it is. For "Save..." the mark goes before the dots, and '&'
		// leaves the text as it is.
		assertEquals("File(X)", NmsClientUtil.shortcut("File", 'X'));
		assertEquals("File", NmsClientUtil.shortcut("File", 'f'));
		assertEquals("Save(X)...", NmsClientUtil.GetString("Save...", 'x'));
		assertEquals("Exit", NmsClientUtil.shortcut("Exit", '&'));
		assertEquals("a--b--c", NmsClientUtil.replaceAll("a.b.c", ".", "--"));
		assertEquals("", NmsClientUtil.replaceAll(null, ".", "--"));
		// Menu text matches its label once the "(F)" style mnemonic is left out; null text never
		// matches.
		assertTrue(NmsClientUtil.validateMenuText("File(F)", "File"));
		assertTrue(NmsClientUtil.validateMenuText("Save(S) As", "Save As"));
		assertFalse(NmsClientUtil.validateMenuText("Open", "Close"));
		assertFalse(NmsClientUtil.validateMenuText(null, "Close"));
	}

	@Test
	void dates() throws Exception {
		NmsClientUtil.applet = web.applet("LANGUAGE", "fr", "COUNTRY", "FR");
		// UTC and a fixed pattern make the results below independent of the machine's zone.
		NmsClientUtil.setUITimeZone(TimeZone.getTimeZone("UTC"));
		NmsClientUtil.NmsFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals("1970-01-01 00:00", NmsClientUtil.formatDate(0));
		// Epoch 0 fell on a Thursday, "jeudi" in French; 86400000 ms is exactly one day, so it
		// parses back from 2 January.
		assertEquals("jeudi", NmsClientUtil.formatDate(0, "EEEE", Locale.FRENCH));
		assertEquals(86400000L, NmsClientUtil.parseDate("1970-01-02 00:00").getTime());
		assertEquals(86400000L, NmsClientUtil.parseDate("vendredi 02/01/1970", "EEEE dd/MM/yyyy").getTime());
		assertThrows(ParseException.class, () -> NmsClientUtil.parseDate("yesterday"));
		// "<between> a and b" holds two epoch milliseconds. A part that is not a number becomes
		// "", text without the "<between>" prefix gives two empty strings, and a missing "and"
		// leaves the second part empty.
		assertArrayEquals(new String[] {"1970-01-01 00:00", "1970-01-02 00:00"}, NmsClientUtil.splitDate("<between> 0 and 86400000"));
		assertArrayEquals(new String[] {"", "1970-01-01 00:00"}, NmsClientUtil.splitDate("<between> x and 0"));
		assertArrayEquals(new String[] {"", ""}, NmsClientUtil.splitDate("0 and 1"));
		assertArrayEquals(new String[] {"01/01/1970", ""}, NmsClientUtil.splitDate("<between> 0", "dd/MM/yyyy"));
		// concateDate is the inverse. A date that does not parse leaves its side empty, and the
		// result is "" only when neither side parses.
		assertEquals("<between> 0 and 86400000", NmsClientUtil.concateDate("1970-01-01 00:00", "1970-01-02 00:00"));
		assertEquals("<between>  and 0", NmsClientUtil.concateDate("bad", "1970-01-01 00:00"));
		assertEquals("", NmsClientUtil.concateDate("bad", " "));
		NmsClientUtil.setUITimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		assertEquals("1970-01-01 09:00", NmsClientUtil.formatDate(0));
	}

	@Test
	void coloursAndFonts() throws Exception {
		assertEquals(new Color(10, 20, 30), NmsClientUtil.getColorFromRGBValue("10-20-30"));
		// Text that is not an r-g-b triple, here "red", yields the colour (0,128,0).
		assertEquals(new Color(0, 128, 0), NmsClientUtil.getColorFromRGBValue("red"));

		NmsClientUtil.applet = web.applet("DEFAULT_FONT", "Serif,1,14", "MENU_FONT", "Serif,1");
		// Fonts are cached after the first read, so the flag is reset to make them load from this
		// applet. "Serif,1,14" means bold, size 14. "Serif,1" has no size, and MENU then gets
		// Helvetica plain 12, the same as the unset TABLE_HEADER.
		setStatic("firstTimeforFonts", true);
		assertEquals(new Font("Serif", Font.BOLD, 14), NmsClientUtil.getFont());
		assertEquals(new Font("Helvetica", Font.PLAIN, 12), NmsClientUtil.getFont("MENU"));
		assertEquals(new Font("Helvetica", Font.PLAIN, 12), NmsClientUtil.getFont("TABLE_HEADER"));

		// Each row is TOOLBAR_DIMENSION, expected width, expected height. "40,30" gives 40×30, a
		// single number gives a square, and three parts or a non-number give 35×35.
		String[][] sizes = {{"40,30", "40", "30"}, {"50", "50", "50"}, {"1,2,3", "35", "35"}, {"x", "35", "35"}};
		for (String[] size : sizes) {
			NmsClientUtil.applet = web.applet("TOOLBAR_DIMENSION", size[0]);
			// The button size is cached too, so it is cleared before each case.
			setStatic("dimension", null);
			assertEquals(new Dimension(Integer.parseInt(size[1]), Integer.parseInt(size[2])), NmsClientUtil.getButtonDimension(), size[0]);
		}
	}

	@Test
	void images() throws Exception {
		// A 4×3 PNG served by the web tier lets width and height show which image was loaded.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		web.files.put("/images/logo.png", png.toByteArray());
		NmsClientUtil.applet = web.applet("FRAME_ICON", "logo.png");
		String logo = "http://localhost:" + web.port() + "/images/logo.png";
		ImageIcon icon = NmsClientUtil.getImageIcon(logo);
		assertEquals(4, icon.getIconWidth());
		// The second lookup returns the same cached icon, and a URL that does not resolve gives
		// null.
		assertSame(icon, NmsClientUtil.getImageIcon(logo));
		assertNull(NmsClientUtil.getImageIcon(logo + ".missing"));
		assertEquals(3, NmsClientUtil.getImage(new java.net.URL(logo)).getHeight(null));
		assertEquals(4, NmsClientUtil.getFrameIcon().getWidth(null));
		// With no applet there is no base to load FRAME_ICON from, so the frame icon is null.
		NmsClientUtil.applet = null;
		assertNull(NmsClientUtil.getFrameIcon());

		// The web tier does not serve this file, so loading it proves the application client read
		// the local images directory.
		File local = new File("images/local-only.png");
		// mkdir returns true only if this test created the directory, so cleanup deletes the
		// directory only in that case.
		boolean madeDir = local.getParentFile().mkdir();
		Files.write(local.toPath(), png.toByteArray());
		try {
			init("WebNMSClient", "ApplicationClient", "LANGUAGE", "en", "COUNTRY", "US");
			assertEquals(4, NmsClientUtil.getImage(web.base() + "local-only.png").getWidth(null), "the application client's local copy");
		} finally {
			// Clears the application-client flag the init above set, so later tests load images
			// over the web again.
			setStatic("isApplicationClient", false);
			Files.delete(local.toPath());
			if (madeDir) {
				Files.delete(local.getParentFile().toPath());
			}
		}
	}

	@Test
	void checkOneString() {
		// Pairs of pattern and text. '*' is a wildcard, an empty pattern or "*" matches anything,
		// "<...>" needs an exact match, '!' negates, and a plain pattern matches as a prefix ("ab"
		// matches "abc", "abc" matches "abcd"). A null on either side never matches.
		String[][] yes = {{"*", "x"}, {"", "x"}, {"abc*", "abcdef"}, {"*def", "abcdef"}, {"a*c*e", "abcde"},
				{"ab*cd", "abxxcd"}, {"<abc>", "abc"}, {"!<abc>", "abd"}, {"!abc", "xabc"}, {"!a*c", "abd"}, {"ab", "abc"}};
		String[][] no = {{"abc*", "xabc"}, {"ab*cd", "abxxce"}, {"<abc>", "abcd"}, {"!<abc>", "abc"}, {"!abc", "abcd"},
				{"!a*c", "abc"}, {"ab", "a"}, {null, "a"}, {"a", null}};
		for (String[] c : yes) {
			assertTrue(NmsClientUtil.checkOneString(c[0], c[1]), Arrays.toString(c));
		}
		for (String[] c : no) {
			assertFalse(NmsClientUtil.checkOneString(c[0], c[1]), Arrays.toString(c));
		}
	}

	@Test
	void serialising() {
		// A vector with mixed element types survives a round trip; bytes that do not deserialize
		// give an empty vector, not an exception.
		Vector v = new Vector(List.of("a", 1, List.of("b")));
		assertEquals(v, NmsClientUtil.deSerializeVector(NmsClientUtil.serializeVector(v)));
		assertEquals(new Vector(), NmsClientUtil.deSerializeVector(new byte[] {1, 2}));
		String[] s = {"x", null, "z"};
		assertArrayEquals(s, NmsClientUtil.deSerializeStringArray(NmsClientUtil.serializeStringArray(s)));
		// The null element of the string array survives its round trip, while bytes holding a
		// serialized vector read as an empty string array.
		assertArrayEquals(new String[0], NmsClientUtil.deSerializeStringArray(NmsClientUtil.serializeVector(v)));
	}

	@Test
	void portFileAndServerDetails(@TempDir Path dir) throws Exception {
		File port = dir.resolve("port").toFile();
		// The port file holds a UTF key and then the port as UTF text; readPortFromFile returns
		// that port, or -1 when the file cannot be read.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(port))) {
			out.writeUTF("NMS_FE_SECONDARY_PORT");
			out.writeUTF("4321");
		}
		assertEquals(4321, NmsClientUtil.readPortFromFile(port.toURI().toString()));
		assertEquals(-1, NmsClientUtil.readPortFromFile(dir.resolve("none").toUri().toString()));

		// The details come from the FE entry marked PRIMARY. The port reported is the web tier's
		// port, not RMI_REG_PORT, and PROTOCOL is the CLIENT_SERVER parameter.
		NmsClientUtil.applet = web.applet("CLIENT_SERVER", "SSL");
		Properties fe = new Properties();
		fe.put("HOSTNAME", "localhost");
		fe.put("HOSTADDRESS", "127.0.0.1");
		fe.put("FE_SERVER_TYPE", "PRIMARY");
		fe.put("RMI_REG_PORT", "1");
		fe.put("MAX_RETRY_PERIOD", "2");
		Properties other = new Properties();
		other.put("HOSTNAME", "elsewhere");
		other.put("FE_SERVER_TYPE", "SECONDARY");
		PureClientUtils.feList = new Vector(List.of(fe, other));
		Hashtable details = NmsClientUtil.getFEServerDetails();
		assertEquals("localhost", details.get("FE_SERVER_NAME"));
		assertEquals(String.valueOf(web.port()), details.get("FE_SERVER_PORT"));
		assertEquals("SSL", details.get("PROTOCOL"));
		assertEquals("PRIMARY", details.get("FE_SERVER_TYPE"));
		assertEquals("127.0.0.1", details.get("FE_IPADDRESS"));
		PureClientUtils.feList = null;
		// With no FE list, only three entries are filled.
		assertEquals(3, NmsClientUtil.getFEServerDetails().size());

		assertEquals("http", NmsClientUtil.getProtocolName());
		NmsClientUtil.userName = "root";
		// Keys join a name and a user with a tab; a null user means the current userName.
		assertEquals("Map\troot", NmsClientUtil.getKey("Map", null));
		assertEquals("Map\tguest", NmsClientUtil.getKey("Map", "guest"));
		long start = NmsClientUtil.start();
		assertTrue(NmsClientUtil.stop("job") >= start);
		assertTrue(NmsClientUtil.stop("job", start) >= start);
	}

	@Test
	void webUrlParams() {
		NmsClientUtil.applet = web.applet();
		// ChangePassword carries its servlet path and default form values. Logout has a path but
		// no form values, and an unknown name gives null.
		Object[] change = NmsClientUtil.getWebURLParams("ChangePassword");
		assertEquals("/servlets/com.adventnet.nms.servlets.ChangePasswordServlet", ((Hashtable) change[0]).get("PATH"));
		assertEquals("0", ((Hashtable) change[1]).get("passwordAge"));
		assertEquals(" ", ((Hashtable) change[1]).get("userName"));
		assertNull(NmsClientUtil.getWebURLParams("Logout")[1]);
		assertNull(NmsClientUtil.getWebURLParams("None"));
	}

	/**
	 * Custom class for invokeClass; it joins its arguments with '+'.
	 */
	public static class Joiner implements UserClassInterface {
		public String getResultString(String[] args) {
			return String.join("+", args);
		}
	}

	@Test
	void invokeClass() throws Exception {
		assertEquals("a+b", NmsClientUtil.invokeClass(Joiner.class.getName(), new String[] {"a", "b"}));
		assertEquals("c", NmsClientUtil.invokeClass(Joiner.class.getName(), new String[] {"c"}, true));
		// A class that does not implement the expected interface is refused with a message, and a
		// missing class raises ClassNotFoundException.
		Exception e = assertThrows(Exception.class, () -> NmsClientUtil.invokeClass("java.lang.Object", new String[0]));
		assertTrue(e.getMessage().contains("not an instance of InvokeCustomClass"));
		assertThrows(ClassNotFoundException.class, () -> NmsClientUtil.invokeClass("no.Such", new String[0]));
	}

	@Test
	void addMIBModule(@TempDir Path dir) throws Exception {
		NmsClientUtil.applet = web.applet();
		// MIBs are read from the temporary directory through a fresh MibOperations.
		NmsClientUtil.MIBDIR = dir + "/";
		NmsClientUtil.mibOps = new MibOperations();
		Files.writeString(dir.resolve("TEST-MIB"), "TEST-MIB DEFINITIONS ::= BEGIN\n test OBJECT IDENTIFIER ::= { 1 3 }\nEND\n");
		Files.writeString(dir.resolve("NOT-MIB"), "just text\n");
		NmsClientUtil.addMIBModule("TEST-MIB");
		Files.delete(dir.resolve("TEST-MIB"));
		// The file is gone before the second add, yet no error dialog appears and the module is
		// listed once, so adding a module already loaded neither reloads nor duplicates it.
		NmsClientUtil.addMIBModule("TEST-MIB");
		assertEquals(1, NmsClientUtil.getMibFiles().stream().filter("TEST-MIB"::equals).count());
		assertNull(errorShown("TEST-MIB"));

		// A file that is not a MIB and a missing file each open an error dialog and leave the
		// module unlisted; each dialog is disposed so the next lookup finds only the new one.
		for (String bad : new String[] {"NOT-MIB", "NO-FILE"}) {
			NmsClientUtil.addMIBModule(bad);
			JDialog shown = errorShown(bad);
			assertNotNull(shown, bad);
			shown.dispose();
			assertFalse(NmsClientUtil.getMibFiles().contains(bad));
		}
	}

	/** The visible error message window whose message names the text. */
	static JDialog errorShown(String text) {
		// Scans every window for a visible JDialog whose first content component is a JOptionPane
		// with a message containing the text; returns the first match, or null when there is none.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane
					&& String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage()).contains(text)) {
				return (JDialog) w;
			}
		}
		return null;
	}
}

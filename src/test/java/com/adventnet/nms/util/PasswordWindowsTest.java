/*
 * Drives the password windows from the test thread while their code runs on the event thread.
 * client() empties NmsClientUtil's cached length limits and validator by reflection, then logs
 * root in. drive() runs an action as a click would and answers each option pane it opens.
 * PasswordConfigurator is tested through configurator() and change(), and PasswordExpiryIndicator
 * through expiry() and connect(), which check the messages shown and the property-change events
 * sent. expiredPasswordAtLogin runs both windows from a real start whose login answers "password
 * expired".
 */
package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.nms.client.ValidateCredentials;
import com.adventnet.nms.config.PasswordConfigurator;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.PasswordExpiryIndicator;
import com.adventnet.security.AuthUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The password windows driven as a user would, under Xvfb: fields typed, buttons clicked, dialogs answered. */
class PasswordWindowsTest {
	@RegisterExtension
	static final WebTier web = new WebTier();

	@AfterAll
	static void forgetTheClient() throws Exception {
		client(null);
	}

	/** A client of root, logged in, with these applet parameters; the length and validator caches emptied. */
	static void client(NmsMainApplet applet) throws Exception {
		// Set back to -1 and null so the next applet's length and validator parameters are read
		// again. The fields are private, hence reflection.
		for (String[] f : new String[][] {{"pwdMax", "-1"}, {"pwdMin", "-1"}, {"validator", null}}) {
			Field field = NmsClientUtil.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(null, f[1] == null ? null : Integer.valueOf(f[1]));
		}
		NmsClientUtil.applet = applet;
		NmsClientUtil.sessionId = null;
		if (applet != null) {
			// Logs in with root's password set to root, then stores the session id as the applet's
			// jsessionid parameter.
			NmsClientUtil.init(applet);
			web.passwords.put("root", "root");
			NmsClientUtil.authenticateUser(web.login("root", "root"));
			applet.setParameter("jsessionid", NmsClientUtil.sessionId);
		}
	}

	/**
	 * Depth-first, parent before children, so index 0 is the first such component in tree order.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
	}

	/** An answer that closes the option pane's window instead of pressing a button. */
	static final String CLOSE = "(close)";

	/**
	 * Runs the action on the event thread, as a click does, and answers each option pane it
	 * opens with the next of the answers (then "OK"), or closes it on CLOSE; gives the panes' messages.
	 */
	static List<String> drive(Runnable action, String... answers) throws Exception {
		List<String> messages = new ArrayList<>();
		// A dialog stays in getWindows while it shows, so each one is answered only once.
		Set<Window> seen = new HashSet<>();
		AtomicBoolean done = new AtomicBoolean();
		// The action runs on the event thread, while this thread polls for panes it opens and
		// queues clicks to answer them.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				done.set(true);
			}
		});
		// Fails the test if the action has not ended after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!done.get()) {
			assertTrue(System.currentTimeMillis() < end, "the action ends");
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w instanceof JDialog ? all(w, JOptionPane.class) : List.of();
				if (w.isShowing() && !panes.isEmpty() && seen.add(w)) {
					messages.add(String.valueOf(panes.get(0).getMessage()));
					// The nth pane gets the nth answer, so the second pane gets answers[1]; panes
					// beyond the answers get "OK".
					String answer = messages.size() <= answers.length ? answers[messages.size() - 1] : "OK";
					AbstractButton b = button(w, answer);
					SwingUtilities.invokeLater(answer.equals(CLOSE) ? () -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)) : b::doClick);
				}
			}
			// Polls every 20 ms.
			Thread.sleep(20);
		}
		return messages;
	}


	// --- PasswordConfigurator: the fields are current, new, confirm, then the expiry

	static PasswordConfigurator configurator(String... params) throws Exception {
		// The PASSWORD parameter is given encrypted and URL-encoded, and any extra parameters
		// follow.
		List<String> all = new ArrayList<>(List.of("USER_NAME", "root", "PASSWORD", URLEncoder.encode(AuthUtil.encryptString("root", ""), "UTF-8"), "LANGUAGE", "en", "COUNTRY", "US"));
		all.addAll(List.of(params));
		client(web.applet(all.toArray(new String[0])));
		PasswordConfigurator c = new PasswordConfigurator();
		// Shown on the event thread; invokeAndWait returns once setVisible has returned.
		SwingUtilities.invokeAndWait(() -> c.setVisible(true));
		return c;
	}

	static List<String> change(PasswordConfigurator c, String current, String password, String confirm, String age, String... answers) throws Exception {
		List<JPasswordField> f = all(c, JPasswordField.class);
		return drive(() -> {
			f.get(0).setText(current);
			f.get(1).setText(password);
			f.get(2).setText(confirm);
			// The configurator's expiry field is the utils NumericTextField, whereas connect looks
			// for the beans.text one.
			all(c, com.adventnet.utils.NumericTextField.class).get(0).setText(age);
			button(c, "OK").doClick();
		}, answers);
	}

	@Test
	void configuratorChangesThePassword() throws Exception {
		PasswordConfigurator c = configurator("PASSWD_MIN_LENGTH", "6");
		// A wrong current password is refused by the server; the password stays root and the
		// window stays open.
		assertEquals(List.of("The password could not be changed. Please check the current password."), change(c, "wrong", "secret1", "secret1", "30"));
		assertEquals("root", web.passwords.get("root"));
		assertTrue(c.isShowing());

		// An empty expiry asks first, and "Yes" goes on to change the password and close the
		// window.
		assertEquals(List.of("No password expiry duration is given. Do you want to change the password without one?", "The password has been changed."),
				change(c, "root", "secret1", "secret1", "", "Yes"));
		assertEquals("secret1", web.passwords.get("root"));
		assertFalse(c.isDisplayable());

		PasswordConfigurator cancelled = configurator();
		drive(() -> button(cancelled, "Cancel").doClick());
		assertFalse(cancelled.isDisplayable());
	}

	@Test
	void configuratorRefusesBadInput() throws Exception {
		// Every case below is refused before any request is sent, so the request count stays
		// unchanged.
		PasswordConfigurator c = configurator("PASSWD_MIN_LENGTH", "6", "PASSWD_MAX_LENGTH", "7");
		int requests = web.requests;
		assertEquals(List.of("Please enter the current password."), change(c, "", "secret1", "secret1", "30"));
		assertEquals(List.of("Please enter the new password and confirm it."), change(c, "root", "", "", "30"));
		assertEquals(List.of("The new password and its confirmation differ. Please retype them."), change(c, "root", "secret1", "", "30"));
		assertEquals(List.of("A password must have at least 6 characters."), change(c, "root", "abc", "abc", "30"));
		// 3000000000 is beyond the int range of 2147483647.
		assertEquals(List.of("The password expiry duration must be a whole number of days."), change(c, "root", "secret1", "secret1", "3000000000"));
		assertEquals(List.of("The password may hold only the characters from ! to ~ (no spaces, no control or non-ASCII characters)."),
				change(c, "root", "sec ret", "sec ret", "30"));
		assertEquals(1, change(c, "root", "secret1", "secret1", "", "No").size(), "an empty expiry asks first");
		assertEquals(1, change(c, "root", "secret1", "secret1", "", CLOSE).size(), "closing the question is no Yes");
		assertEquals(requests, web.requests);
		assertEquals("root", web.passwords.get("root"));
		assertTrue(c.isShowing());

		JPasswordField fresh = all(c, JPasswordField.class).get(1);
		// The field refuses an eighth character, whether it is appended or inserted at the start.
		// Each refusal shows the message, and the text stays 1234567.
		assertEquals(List.of("A password may have at most 7 characters.", "A password may have at most 7 characters."), drive(() -> {
			fresh.setText("1234567");
			fresh.replaceSelection("8");
			fresh.setCaretPosition(0);
			fresh.replaceSelection("0");
		}));
		assertEquals("1234567", new String(fresh.getPassword()));
		c.dispose();
	}

	/**
	 * The four-argument validate records what it was given and refuses when args starts with
	 * "deny".
	 */
	public static class Validator implements ValidateCredentials {
		static List<Object> given = new ArrayList<>();

		public boolean validate(String user, String password, String args) {
			return false;
		}

		public boolean validate(String user, String password, String args, Properties conn) {
			given = Arrays.asList(user, password, args, conn.getProperty("port"));
			return !args.startsWith("deny");
		}
	}

	@Test
	void validatorDecidesAlone() throws Exception {
		// With a validator, its answer replaces the local checks. "deny-me" is refused with no
		// message, and "a b", spaces included, is accepted. The validator gets the user, current
		// password, new password and the web port.
		PasswordConfigurator c = configurator("VALIDATOR", Validator.class.getName());
		assertEquals(List.of(), change(c, "root", "deny-me", "deny-me", "30"));
		assertEquals(List.of("root", "root", "deny-me", String.valueOf(web.port())), Validator.given);
		assertEquals("root", web.passwords.get("root"));
		assertEquals(List.of("The password has been changed."), change(c, "root", "a b", "a b", "30"));
		assertEquals("a b", web.passwords.get("root"));
	}

	// --- PasswordExpiryIndicator

	final List<PropertyChangeEvent> events = new ArrayList<>();

	/**
	 * No applet for these; USER_NAME guest and any extra pairs go into the window's Properties,
	 * and its events go to events.
	 */
	PasswordExpiryIndicator expiry(String... props) throws Exception {
		client(null);
		Properties p = new Properties();
		p.setProperty("USER_NAME", "guest");
		p.setProperty("PASSWORD", "guest");
		for (int i = 0; i < props.length; i += 2) {
			p.setProperty(props[i], props[i + 1]);
		}
		return shown(() -> new PasswordExpiryIndicator(events::add, null, p));
	}

	/**
	 * Built on the event thread, then shown by a queued setVisible so this thread does not wait on
	 * it. The loop polls up to 10 s and returns the window even if it has not shown.
	 */
	static PasswordExpiryIndicator shown(Supplier<PasswordExpiryIndicator> make) throws Exception {
		PasswordExpiryIndicator[] d = new PasswordExpiryIndicator[1];
		SwingUtilities.invokeAndWait(() -> d[0] = make.get());
		SwingUtilities.invokeLater(() -> d[0].setVisible(true));
		long end = System.currentTimeMillis() + 10000;
		while (!d[0].isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return d[0];
	}

	List<String> connect(PasswordExpiryIndicator d, String password, String confirm, String age) throws Exception {
		List<JPasswordField> f = all(d, JPasswordField.class);
		return drive(() -> {
			f.get(0).setText(password);
			f.get(1).setText(confirm);
			all(d, com.adventnet.beans.text.NumericTextField.class).get(0).setText(age);
			button(d, "Connect").doClick();
		});
	}

	@Test
	void expiryConfiguresANewPassword() throws Exception {
		PasswordExpiryIndicator d = expiry("PASSWD_MIN_LENGTH", "6");
		// Reuse stays hidden without ALLOW_PASSWORD_REUSE, and the password fields stay hidden
		// until Configure is pressed.
		assertFalse(button(d, "Reuse").isVisible(), "no reuse unless allowed");
		Container panel = all(d, JPasswordField.class).get(0).getParent();
		assertFalse(panel.isShowing());
		drive(() -> button(d, "Configure").doClick());
		assertTrue(panel.isShowing());
		assertFalse(button(d, "Configure").isEnabled());

		assertEquals(List.of("Empty values are not allowed. Please retype password"), connect(d, "", "secret1", "30"));
		assertEquals(List.of("Empty values are not allowed. Please retype password"), connect(d, "secret1", "", "30"));
		assertEquals(List.of("Password Confirmation failed. Please retype password"), connect(d, "secret1", "secret2", "30"));
		assertEquals(List.of("A password must have at least 6 characters."), connect(d, "abc", "abc", "30"));
		assertEquals(List.of("The password may hold only the characters from ! to ~ (no spaces, no control or non-ASCII characters)."),
				connect(d, "sec ret", "sec ret", "30"));
		// Refused input sends no event.
		assertEquals(List.of(), events);

		assertEquals(List.of(), connect(d, "secret1", "secret1", "30"));
		assertEquals(1, events.size());
		assertEquals("configure", events.get(0).getPropertyName());
		Properties sent = (Properties) events.get(0).getNewValue();
		// The "configure" event carries the new password, the expiry and USER_NAME.
		assertEquals(List.of("secret1", "30", "guest"), List.of(sent.get("password"), sent.get("age"), sent.get("userName")));
		d.dispose();

		// The constructor without properties still sends "configure" with the password.
		PasswordExpiryIndicator noUser = shown(() -> new PasswordExpiryIndicator(events::add, null));
		drive(() -> button(noUser, "Configure").doClick());
		assertEquals(List.of(), connect(noUser, "secret2", "secret2", "30"));
		assertEquals("configure", events.get(1).getPropertyName(), "the listener-and-frame window knows no user name");
		assertEquals("secret2", ((Properties) events.get(1).getNewValue()).get("password"));
		noUser.dispose();
	}

	@Test
	void expiryReuseCancelAndClose() throws Exception {
		PasswordExpiryIndicator d = expiry("ALLOW_PASSWORD_REUSE", "true", "VALIDATOR", Validator.class.getName());
		drive(() -> button(d, "Reuse").doClick());
		assertEquals("reuse", events.get(0).getPropertyName());
		assertEquals("guest", ((Properties) events.get(0).getNewValue()).get("userName"));
		drive(() -> button(d, "Configure").doClick());
		assertEquals(List.of(), connect(d, "deny-it", "deny-it", ""));
		// The fourth value is null because this window has no connection properties.
		assertEquals(Arrays.asList("guest", "guest", "deny-it", null), Validator.given);
		assertEquals(1, events.size(), "the validator refused");
		drive(() -> button(d, "Cancel").doClick());
		// button finds the first "Cancel" in tree order, the top one, which is disabled while
		// configuring.
		assertEquals(1, events.size(), "the top Cancel is disabled while configuring");
		List<AbstractButton> cancels = all(d, AbstractButton.class).stream().filter(b -> "Cancel".equals(b.getText())).toList();
		// The second Cancel ends configuring and enables Reuse again; then the top Cancel sends
		// "cancel" and disposes the window.
		drive(() -> cancels.get(1).doClick());
		assertTrue(button(d, "Reuse").isEnabled());
		drive(() -> cancels.get(0).doClick());
		assertEquals("cancel", events.get(1).getPropertyName());
		assertFalse(d.isDisplayable());

		events.clear();
		PasswordExpiryIndicator closed = expiry();
		// Closing the window counts as Cancel.
		drive(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		assertEquals("cancel", events.get(0).getPropertyName());
		assertFalse(closed.isDisplayable());

		PasswordExpiryIndicator noListener = shown(PasswordExpiryIndicator::new);
		// Built without properties, this window's Cancel shows its key as text.
		drive(() -> button(noListener, "javaui.passwordconfigure.Cancel").doClick());
		assertFalse(noListener.isDisplayable(), "Cancel closes a window without a listener");
	}

	// --- NmsMainApplet: a login that answers "password expired" shows PasswordExpiryIndicator;
	// once in, the menu item of the shipped menus opens PasswordConfigurator

	static <T extends Window> T showing(Class<T> type) throws Exception {
		// Polls up to 500 times, 20 ms apart (10 s); fail throws, and its generic return type fits
		// T.
		for (int i = 0; i < 500; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(20);
		}
		return fail("no " + type.getSimpleName());
	}

	@Test
	void expiredPasswordAtLogin() throws Exception {
		client(null);
		web.feServer();
		web.passwords.put("root", "root");
		try {
			for (String choice : new String[] {"Cancel", "Reuse", "Configure"}) {
				// Root is marked expired again on each round, since Reuse and Configure clear it.
				web.expired.add("root");
				NmsMainApplet applet = web.applet("USER_NAME", "root", "PASSWORD", "root", "LANGUAGE", "en", "COUNTRY", "US",
						"CLIENT_SERVER", "TCP", "ALLOW_PASSWORD_REUSE", "true", "PASSWD_MIN_LENGTH", "6");
				// init runs on its own thread because it does not return while the indicator is
				// open; join waits up to 20 s.
				Thread init = new Thread(applet::init);
				init.start();
				PasswordExpiryIndicator d = showing(PasswordExpiryIndicator.class);
				drive(() -> button(d, choice).doClick());
				if (choice.equals("Configure")) {
					assertEquals(List.of("A password must have at least 6 characters."), connect(d, "abc", "abc", "30"));
					connect(d, "secret1", "secret1", "30");
				}
				init.join(20000);
				assertFalse(d.isDisplayable());
				assertEquals(choice.equals("Configure") ? "secret1" : "root", web.passwords.get("root"));
				// Only Cancel leaves the password expired, and only Cancel ends without a main
				// frame.
				assertEquals(choice.equals("Cancel"), web.expired.contains("root"), "reuse starts the expiry again");
				assertEquals(!choice.equals("Cancel"), applet.getNmsMainFrame() != null, "logged in");
				if (choice.equals("Configure")) {
					assertEquals(NmsClientUtil.sessionId, applet.getParameter("jsessionid"));
					// The first item of the second menu, from the shipped menus, opens
					// PasswordConfigurator.
					JMenuItem item = applet.getNmsMainFrame().getJMenuBar().getMenu(1).getItem(0);
					assertEquals("Change Password", item.getText(), "the item of conf/NmsMenus.xml");
					drive(item::doClick);
					assertEquals(List.of("The password has been changed."), change(showing(PasswordConfigurator.class), "secret1", "secret2", "secret2", "30"));
					assertEquals("secret2", web.passwords.get("root"));
				}
				// The main frame is closed to end this round's session before the next one.
				if (applet.getNmsMainFrame() != null) {
					applet.getNmsMainFrame().dispatchEvent(new WindowEvent(applet.getNmsMainFrame(), WindowEvent.WINDOW_CLOSING));
				}
			}
		} finally {
			// Cleared even after a failure, and the FE server is closed.
			web.expired.clear();
			web.fe.close();
		}
	}
}

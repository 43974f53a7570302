package com.adventnet.nms.startclient;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The content of the client's main window: the desktop of its panels, and the
 * status bar with the status text, the components placed beside it and the LEDs.
 */
public class MainPanel extends JPanel {
	/**
	 * Three LEDs, indexed 0 to 2 by glowColor and clearLed.
	 */
	public LedPanel ledpanel = new LedPanel(3);

	/** The names of the client's panels (conf/NmsPanels.conf). */
	public Object panelList = NmsClientUtil.nmsPanelList;

	public Object keyTreeList = new Vector();

	private final Hashtable panelkeyVsToolbars = new Hashtable();

	final JMenuBar menuBar = new JMenuBar();

	private final JCheckBoxMenuItem debugMenuItem = new JCheckBoxMenuItem(NmsClientUtil.GetString("Debug Mode"));

	private final JDesktopPane desktop = new JDesktopPane();

	private final JLabel statusLabel = new JLabel(" ");

	private final JPanel leftOfLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	private final JPanel rightOfLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));

	private final Hashtable statusBarComponents = new Hashtable();

	public MainPanel() {
		super(new BorderLayout());
		// Starts from NmsClientUtil.debugMode and writes its state back on each click.
		debugMenuItem.setSelected(NmsClientUtil.debugMode);
		debugMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setSelected fires no ActionEvent, so setDebugMenuItemState changes only the
				// check mark, and debugMode must be set separately.
				NmsClientUtil.debugMode = debugMenuItem.isSelected();
			}
		});
		JMenu options = new JMenu(NmsClientUtil.GetString("Options"));
		options.add(debugMenuItem);
		menuBar.add(options);

		// Opaque so that the background colour from setTheStatusText shows.
		statusLabel.setOpaque(true);
		// From left to right: leftOfLabel, the status text, rightOfLabel, then the LEDs at the far
		// right.
		JPanel right = new JPanel(new BorderLayout());
		right.add(rightOfLabel, BorderLayout.CENTER);
		right.add(ledpanel, BorderLayout.EAST);
		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.add(leftOfLabel, BorderLayout.WEST);
		// The status text takes whatever width the side panels leave.
		statusBar.add(statusLabel, BorderLayout.CENTER);
		statusBar.add(right, BorderLayout.EAST);
		add(desktop, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	public JDesktopPane getDesktopPane() {
		return desktop;
	}

	public void setTheStatusText(String text, Color bg, Color fg) {
		statusLabel.setText(text);
		statusLabel.setBackground(bg);
		statusLabel.setForeground(fg);
	}

	/**
	 * Puts the component in the status bar under the constraint, left of the
	 * status text (NmsClientUtil.LEFT_OF_LABEL) or right of it; it replaces
	 * one under the same constraint.
	 */
	public void addComponentToStatusBar(JComponent component, int constraint, int orient) {
		// Removing first keeps one component per constraint, even when the new one goes to the
		// other side.
		removeComponentFromStatusBar(constraint);
		statusBarComponents.put(Integer.valueOf(constraint), component);
		(orient == NmsClientUtil.LEFT_OF_LABEL ? leftOfLabel : rightOfLabel).add(component);
		// revalidate and repaint because the status bar may already be on screen.
		revalidate();
		repaint();
	}

	public boolean removeComponentFromStatusBar(int constraint) {
		JComponent component = (JComponent) statusBarComponents.remove(Integer.valueOf(constraint));
		if (component == null) {
			return false;
		}
		// The parent is whichever side panel the component was added to.
		component.getParent().remove(component);
		revalidate();
		repaint();
		return true;
	}

	public void setDebugMenuItemState(boolean state) {
		debugMenuItem.setSelected(state);
	}

	public Object getPanelkeyVsToolbars() {
		return panelkeyVsToolbars;
	}

	/**
	 * Closes the client: its sockets, its web session and its window. With a
	 * question, only when the user says yes to it.
	 */
	public void shutDown(String showChoice) {
		// A null question closes without asking. Anything but Yes, closing the dialog included,
		// cancels.
		if (showChoice != null && JOptionPane.showConfirmDialog(this, showChoice, NmsClientUtil.GetString("Exit"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// The sockets are cleaned up first, then the web session while sessionId still holds its
		// id, then the window.
		NmsClientUtil.cleanUpForAppletReload();
		if (NmsClientUtil.sessionId != null) {
			NmsClientUtil.closeWebSession();
			// Cleared so that a second shutDown does not close the session again.
			NmsClientUtil.sessionId = null;
		}
		// When the panel is not inside a window, there is nothing to dispose.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null) {
			window.dispose();
		}
	}
}

package com.adventnet.nms.util;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Builds the client's menus from an XML menu file:
 * <pre>
 * &lt;MENUS&gt;
 *   &lt;MENU NAME="Tools" MNEMONIC="T" MULTIPLE_SELECTION="false"&gt;
 *     &lt;MENUITEM NAME="Change Password" MNEMONIC="C" ACCELERATOR="ctrl P"
 *        ACTION_TYPE="frame" ACTION_VALUE="com.adventnet.nms.config.PasswordConfigurator"/&gt;
 *     &lt;SEPARATOR/&gt;
 *     &lt;MENU NAME="..."&gt; ... &lt;/MENU&gt;
 *   &lt;/MENU&gt;
 * &lt;/MENUS&gt;
 * </pre>
 * Every item calls the listener with its ACTION_VALUE as action command.
 */
public class XMLMenu {
	/** The NmsMenus of the file at the URL, or null when it cannot be read. */
	public static Vector createMenu(String url, Applet applet, ActionListener l, Object extra) {
		try {
			XMLDataReader reader = new XMLDataReader(url);
			Vector menus = new Vector();
			// Only the root's elements count. Anything but MENU at the top is ignored.
			Vector nodes = reader.getRootChildNodes(false);
			for (int i = 0; i < nodes.size(); i++) {
				XMLNode node = (XMLNode) nodes.elementAt(i);
				if (node.getNodeName().equals("MENU")) {
					menus.addElement(createMenu(node, l));
				}
			}
			return menus;
		} catch (Exception e) {
			System.err.println(NmsClientUtil.GetString("Cannot read the menu file ") + url + ": " + e);
			return null;
		}
	}

	private static NmsMenu createMenu(XMLNode node, ActionListener l) {
		NmsMenu menu = new NmsMenu(NmsClientUtil.GetString((String) node.getAttribute("NAME")));
		setCommon(menu, node);
		Vector children = node.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			XMLNode child = (XMLNode) children.elementAt(i);
			if (child.getNodeName().equals("MENU")) {
				menu.add(createMenu(child, l));
			} else if (child.getNodeName().equals("SEPARATOR")) {
				menu.addSeparator();
			} else if (child.getNodeName().equals("MENUITEM")) {
				NmsMenuItem item = new NmsMenuItem(NmsClientUtil.GetString((String) child.getAttribute("NAME")));
				setCommon(item, child);
				item.action_type = (String) child.getAttribute("ACTION_TYPE");
				item.action_value = (String) child.getAttribute("ACTION_VALUE");
				// The listener tells items apart by ACTION_VALUE. Without one, Swing reports the
				// item's text as the command.
				item.setActionCommand(item.action_value);
				String accelerator = (String) child.getAttribute("ACCELERATOR");
				if (accelerator != null) {
					// KeyStroke.getKeyStroke returns null for text it cannot parse, which leaves
					// the item with no accelerator.
					item.setAccelerator(KeyStroke.getKeyStroke(accelerator));
				}
				// With no listener, the items are built but do nothing.
				if (l != null) {
					item.addActionListener(l);
				}
				menu.add(item);
			}
		}
		return menu;
	}

	private static void setCommon(JMenuItem item, XMLNode node) {
		String mnemonic = (String) node.getAttribute("MNEMONIC");
		// Only the first character is used: "T" gives 'T'.
		if (mnemonic != null && mnemonic.length() > 0) {
			item.setMnemonic(mnemonic.charAt(0));
		}
		String multiple = (String) node.getAttribute("MULTIPLE_SELECTION");
		if (multiple != null) {
			// Any value other than "true", in any case, means false.
			boolean state = multiple.equalsIgnoreCase("true");
			// Every item given here is an NmsMenu or an NmsMenuItem. Any other kind fails this
			// cast.
			if (item instanceof NmsMenu) {
				((NmsMenu) item).setStateOnMultipleSelection(state);
			} else {
				((NmsMenuItem) item).setStateOnMultipleSelection(state);
			}
		}
	}
}

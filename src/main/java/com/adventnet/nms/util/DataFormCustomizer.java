package com.adventnet.nms.util;

import com.adventnet.nms.startclient.NmsPanel;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * A window that edits the properties of a form of a client panel.
 */
public interface DataFormCustomizer {
	public void setParentPanel(NmsPanel parent);

	public void setParentFrame(JFrame frame);

	public void setFormName(String formName);

	public void setFormProperties(Vector props);

	public void setCustomViewProperties(Vector props);

	/**
	 * The listeners hear the property changes that the customizer makes.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l);

	/**
	 * Returns the customizer's window for the caller to show.
	 */
	public Window getCustomizer();
}

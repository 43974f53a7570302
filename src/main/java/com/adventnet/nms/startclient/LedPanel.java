/*
 * Builds count LEDs, indexed 0 to count-1, laid out right-aligned, each a 10x10 opaque label. Gray
 * means off.
 */
package com.adventnet.nms.startclient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The LEDs of the status bar: each glows in a colour or is off.
 */
public class LedPanel extends JPanel {
	private static final Color OFF = Color.gray;

	public LedPanel(int count) {
		super(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		for (int i = 0; i < count; i++) {
			JLabel led = new JLabel();
			led.setOpaque(true);
			led.setBackground(OFF);
			led.setPreferredSize(new Dimension(10, 10));
			led.setBorder(BorderFactory.createLineBorder(Color.darkGray));
			add(led);
		}
	}

	/**
	 * An index outside 0 to count-1 throws from getComponent.
	 */
	public void glowColor(Color color, int index) {
		getComponent(index).setBackground(color);
	}

	public void clearLed(int index) {
		getComponent(index).setBackground(OFF);
	}
}

/*
 * Shows messages in a read-only, word-wrapped text area inside a scroll pane. Its Close button
 * only hides the dialog, so it can be shown again with its messages kept.
 */
package com.adventnet.nms.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window of messages: each message added is a line of its text.
 */
public class ErrorDialog extends JDialog {
	private final JTextArea messages = new JTextArea();

	public ErrorDialog() {
		this(null);
	}

	public ErrorDialog(JFrame parent) {
		super((Frame) parent, NmsClientUtil.GetString("Error Messages"));
		messages.setEditable(false);
		messages.setLineWrap(true);
		messages.setWrapStyleWord(true);
		JButton close = new JButton(NmsClientUtil.GetString("Close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);
		getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 200);
	}

	public void add(String msg) {
		// A newline goes before every message but the first, so the text has no blank first or
		// last line; e.g. adding a then b gives "a\nb".
		if (messages.getDocument().getLength() > 0) {
			messages.append("\n");
		}
		messages.append(msg);
	}
}

package com.adventnet.utils;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Stands in for the NumericTextField of the maker's UI bean library (utils
 * package): a text field that takes digits only; text holding anything else
 * is refused whole.
 */
public class NumericTextField extends JTextField {
	public NumericTextField(int columns) {
		super(columns);
	}

	protected Document createDefaultModel() {
		return new PlainDocument() {
			public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
				if (str != null && str.chars().allMatch(Character::isDigit)) {
					super.insertString(offset, str, a);
				}
			}
		};
	}
}

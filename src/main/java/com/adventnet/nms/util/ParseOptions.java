package com.adventnet.nms.util;

/**
 * Fills values[i] from the "name value" pairs of args whose name is
 * options[i]; prints the usage on an unknown name.
 */
public class ParseOptions {
	public ParseOptions(String[] args, String[] options, String[] values, String usage) {
		for (int i = 0; i < args.length; i++) {
			int found = -1;
			for (int j = 0; j < options.length; j++) {
				if (options[j].equals(args[i])) {
					found = j;
				}
			}
			// The value is the token after the name. The token after an unknown name is skipped
			// too.
			i++;
			if (found < 0 || i >= args.length) {
				System.err.println(usage);
			} else {
				values[found] = args[i];
			}
		}
	}
}

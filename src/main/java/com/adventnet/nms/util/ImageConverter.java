package com.adventnet.nms.util;

import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads images.
 */
public class ImageConverter {
	/** The image at the URL, or null when it cannot be read. */
	public static Image getImage(URL url) {
		try {
			// ImageIO.read also returns null for a format it cannot read, so both cases give null.
			return ImageIO.read(url);
		} catch (Exception e) {
			return null;
		}
	}
}

package com.adventnet.nms.util;

import java.util.Hashtable;

/**
 * A form customizer whose properties come in named groups.
 */
public interface GroupedDataFormCustomizer extends DataFormCustomizer {
	/**
	 * The properties come grouped under their group names.
	 */
	public void setGroupFormProperties(Hashtable props);

	public void setGroupCustomViewFormProperties(Hashtable props);
}

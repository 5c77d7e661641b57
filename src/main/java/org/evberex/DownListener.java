/*
 * Callback contract with a single method through which a ResourceEntity is handed to a listener.
 */
package org.evberex;

import org.ixvito.ResourceEntity;

public interface DownListener {
	public void onDownloadSize(ResourceEntity resource);
}

/*
 * Event search callbacks; OnEventSearchFinish ends every search, whether results came or not.
 */
package com.zenrelin.sdk;

import java.util.List;

public interface OnEventListListener {
	public void OnEventSearchResult(List<JswEventInfo> infos);
	public void OnEventSearchFinish();
}

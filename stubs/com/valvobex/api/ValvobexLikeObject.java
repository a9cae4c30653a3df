/*
 * Stand-in for the Valvobex SDK, which is not served here: the likes of one object, such as a feed
 * post, with the users who like it, the latest first.
 */
package com.valvobex.api;

import com.valvobex.ValvobexLikeButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValvobexLikeObject {

	public long objectId;
	public ValvobexLikeButton.ValvobexLikeObjectType type;
	public ValvobexFeedMessage feedMessage;
	public List<ValvobexUser> users = new ArrayList<ValvobexUser>();
	/** Grows with each change, so the latest changed likes have the highest. */
	public int changeNumber;
	public Date time;
}

/*
 * Mutable holder of the logged-in user's session data, such as name, counters, contact list,
 * message folders and activity feed, read and written directly through public fields; counters
 * start at zero and ranking at "?".
 */
package com.game;

import unnamed.ContactList;
import unnamed.EntryStore;
import unnamed.ParamMap;

public final class FormState {

	public String ownName;
	public int unreadCount = 0;
	public boolean canInvite;
	public boolean loggedIn = false;
	
	public String tagline;	
	
	public String ranking = "?";
	
	public ContactList contacts;

	public EntryStore inbox;

	public EntryStore readMessages;

	public EntryStore sentMessages;

	public ParamMap activityFeed;

	public int newEventCount = 0;

	public String eventCode = "";
	
	public int stickerCount = 0;
	
	public int visitCount = 0;

	public int encounterCount = 0;

	//------------------------------------------------------------------------------------------------------------------

	public FormState() {
		ownName = "";
	}
	
}

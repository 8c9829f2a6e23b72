package com.game;

import unnamed.ContactList;
import unnamed.EntryStore;
import unnamed.ParamMap;

public final class FormState {

	public String title;
	public int index = 0;
	public boolean selected;
	public boolean enabled = false;
	
	public String subtitle;	
	
	public String hint = "?";
	
	public ContactList source;

	public EntryStore first;

	public EntryStore second;

	public EntryStore third;

	public ParamMap attributes;

	public int total = 0;

	public String label = "";
	
	public int rows = 0;
	
	public int cols = 0;

	public int scroll = 0;

	//------------------------------------------------------------------------------------------------------------------

	public FormState() {
		title = "";
	}
	
}

package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Told when the user asks to add chat partners to his list, or to edit a partner's nickname.
 */
public interface AddToListListener
{
	public void addToList(STUser[] users);
	public void editNickname(STUser user);
}

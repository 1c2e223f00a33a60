/*
 * Callbacks for section entries, departures and failed allowed-user changes, added to the
 * PlaceMemberListener callbacks.
 */
package com.pelrara.sametime.places;

public interface SectionListener extends PlaceMemberListener {
	void removeAllowedUsersFailed(SectionEvent ev);
	void addAllowedUsersFailed(SectionEvent ev);
	void usersEntered(SectionEvent ev);
	void userLeft(SectionEvent ev);
}

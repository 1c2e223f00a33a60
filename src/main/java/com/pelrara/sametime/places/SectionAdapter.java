package com.pelrara.sametime.places;

/**
 * Empty callbacks, so subclasses override only the section notices they handle.
 */
public class SectionAdapter extends PlaceMemberAdapter implements SectionListener {
	public void removeAllowedUsersFailed(SectionEvent event) {}
	public void addAllowedUsersFailed(SectionEvent event) {}
	public void usersEntered(SectionEvent event) {}
	public void userLeft(SectionEvent event) {}
}

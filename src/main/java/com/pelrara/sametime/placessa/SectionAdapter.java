package com.pelrara.sametime.placessa;

/**
 * The SectionAdapter defines a default implementation of the 
 * <code>SectionListener</code> interface which can be overridden
 * when necessary.
 *
 * @see com.pelrara.sametime.placessa.Section
 */

public class SectionAdapter extends PlaceMemberAdapter implements SectionListener {
	// inherit javadoc
	public void allowedUsersAdded(SectionEvent ge) {
	}
	
	// inherit javadoc
	public void removeAllowedUsersFailed(SectionEvent ge) {
	}

	// inherit javadoc
	public void addAllowedUsersFailed(SectionEvent ge) {
	}

	// inherit javadoc
	public void capacitySet(SectionEvent ge) {
	}

	// inherit javadoc
	public void allowedUsersRemoved(SectionEvent ge) {
	}

	// inherit javadoc
	public void usersEntered(SectionEvent ge) {
	}

	// inherit javadoc
	public void setCapacityFailed(SectionEvent ge) {
	}

	// inherit javadoc
	public void userLeft(SectionEvent ge) {
	}
}

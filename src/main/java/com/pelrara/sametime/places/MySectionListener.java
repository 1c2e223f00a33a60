package com.pelrara.sametime.places;

/**
 * Listens to the result of my changes of section.
 */
public interface MySectionListener {
	void sectionChanged(MyselfEvent event);
	void changeSectionFailed(MyselfEvent event);
}

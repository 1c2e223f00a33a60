package com.pelrara.sametime.places;

/**
 * Listens to text and data sent to me, to my section or to the whole place.
 */
public interface MyMsgListener {
	void textReceived(MyselfEvent event);
	void dataReceived(MyselfEvent event);
}

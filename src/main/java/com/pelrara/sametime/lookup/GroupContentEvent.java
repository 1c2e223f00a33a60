/*
 * Carries one step of a group-content lookup: the outgoing request with its group
 * (GET_GROUP_CONTENT), a reply with the group and its members (GOT_GROUP_CONTENT), or a failure
 * reason (GROUP_CONTENT_FAILED). Each constructor asserts that its id matches the fields it fills.
 * Fields a kind does not set keep their Java defaults, so their getters return null or 0. The
 * request id ties every event back to the request it answers.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;

public class GroupContentEvent extends STEvent {

	GroupContentEvent(Object source, int id, Integer requestId, int reason) {
		super(source, id);
		Debug.stAssert(id == GROUP_CONTENT_FAILED);
		m_requestId = requestId;
		m_reason = reason;
	}

	GroupContentEvent(Object source, int id, Integer requestId, STGroup group) {
		super(source, id);
		Debug.stAssert(id == GET_GROUP_CONTENT);
		m_requestId = requestId;
		m_group = group;
	}

	GroupContentEvent(Object source, int id, Integer requestId, STGroup group,
			STObject groupContent[]) {
		super(source, id);
		Debug.stAssert(id == GOT_GROUP_CONTENT);
		m_requestId = requestId;
		m_group = group;
		m_groupContent = groupContent;
	}

	public STObject[] getGroupContent() {
		return m_groupContent;
	}

	public int getReason() {
		return m_reason;
	}

	public STGroup getGroup() {
		return m_group;
	}

	/**
	 * Lets the receiving getter make itself the source before it hands the event to its listeners.
	 */
	void setSource(Object source) {
		this.source = source;
	}

	Integer getRequestId() {
		return m_requestId;
	}
    
    STGroup       m_group;
    
	static final int GET_GROUP_CONTENT = 1;
	public static final int GOT_GROUP_CONTENT = 0x80000001;
	public static final int GROUP_CONTENT_FAILED = 0x80000002;
	private Integer m_requestId;
	private int m_reason;
	STObject m_groupContent[];
}

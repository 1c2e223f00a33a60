/*
 * Brokers name resolution and group-content queries between Resolver and GroupContentGetter
 * objects and the session's event system. Each request gets a unique id, which is mapped to its
 * caller and its request data, and goes out through sendEvent. Replies come back as events through
 * processSTEvent, which routes them by class and id to handlers. The handlers remove the id's
 * entries and call back the caller. Resolved users and groups are rebuilt with the logged-in
 * user's community name before delivery.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;

import java.util.Hashtable;

public class LookupComp extends STComp implements LookupService {

	public LookupComp(STSession session) throws DuplicateObjectException {
		super("com.pelrara.sametime.lookup.LookupComp", session);
		m_groupGetterTable = new Hashtable();
		m_requestedGroups = new Hashtable();
		m_resolverTable = new Hashtable();
		m_resolveRequests = new Hashtable();
		m_impl = null;
		m_impl = new LookupImpl(session);
		session.registerComponent(getName(), this);
		m_session = session;
		// May be null if the community service is not loaded yet; componentLoaded fills it in
		// later.
		m_comm = (CommunityService) session
				.getCompApi("com.pelrara.sametime.community.STBase");
	}

	public GroupContentGetter createGroupContentGetter() {
		return new GroupContentGetter(this);
	}

	public Resolver createResolver(boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers,
			boolean resolveGroups) {
		return new Resolver(this, onlyUnique, exhaustiveLookup, resolveUsers, resolveGroups);
	}

	protected void resolveNames(String names[], boolean onlyUnique, boolean exhaustiveLookup,
			boolean resolveUsers, boolean resolveGroups, Resolver resolver) {
		// The names are kept under the id so that resolveNamesFailed can report which names
		// failed.
		Integer resolveId = STCompPart.getUniqueId();
		m_resolverTable.put(resolveId, resolver);
		m_resolveRequests.put(resolveId, names);
		sendEvent(new ResolveImplEvent(this, ResolveImplEvent.RESOLVE_NAMES, resolveId, names, onlyUnique,
				exhaustiveLookup, resolveUsers, resolveGroups));
	}

	protected void stop() {
		Debug.println((new StringBuilder()).append(this).append(" Stopped")
				.toString());
	}

	protected void start() {
		Debug.println((new StringBuilder()).append(this).append(" Started")
				.toString());
	}

	/**
	 * Resolve and group-content events are handled here and never passed on to the superclass; all
	 * other events get STComp's default handling.
	 */
	protected void processSTEvent(STEvent event) {
		if (event instanceof ResolveImplEvent) {
			processResolveImplEvent((ResolveImplEvent) event);
		} else {
			if (event instanceof GroupContentEvent) {
				processGroupContentEvent((GroupContentEvent) event);
				return;
			}
			super.processSTEvent(event);
		}
	}

	protected void processResolveImplEvent(ResolveImplEvent event) {
		// Only the result ids are consumed; any other id, such as the outgoing request, is
		// ignored.
		switch (event.getId()) {
		case ResolveImplEvent.NAMES_RESOLVED:
			namesResolved(event);
			event.setConsumed(true);
			break;

		case ResolveImplEvent.RESOLVE_NAMES_FAILED:
			resolveNamesFailed(event);
			event.setConsumed(true);
			break;
		}
	}

	/**
	 * The request id links the reply to this getter. The request goes out as event id
	 * GET_GROUP_CONTENT.
	 */
	void getGroupContent(STGroup group, GroupContentGetter getter) {
		Integer requestId = STCompPart.getUniqueId();
		m_groupGetterTable.put(requestId, getter);
		m_requestedGroups.put(requestId, group);
		sendEvent(new GroupContentEvent(this, GroupContentEvent.GET_GROUP_CONTENT, requestId, group));
	}

	protected void processGroupContentEvent(GroupContentEvent event) {
		switch (event.getId()) {
		case GroupContentEvent.GOT_GROUP_CONTENT:
			gotGroupContent(event);
			event.setConsumed(true);
			break;

		case GroupContentEvent.GROUP_CONTENT_FAILED:
			groupContentFailed(event);
			event.setConsumed(true);
			break;
		}
	}

	void gotGroupContent(GroupContentEvent event) {
		Integer requestId = event.getRequestId();
		// Both entries for the id are removed before the callback, so each request is delivered at
		// most once.
		GroupContentGetter getter = (GroupContentGetter) m_groupGetterTable
				.remove(requestId);
		m_requestedGroups.remove(requestId);
		Debug.stAssert(getter != null);
		getter.groupContentQueried(event);
	}

	void namesResolved(ResolveImplEvent event) {
		Integer resolveId = event.getResolveId();
		ResolveResponse responses[] = event.getMatches();
		// Each response in the reply is passed to resolved separately, with the same resolver.
		Resolver resolver = (Resolver) m_resolverTable.remove(resolveId);
		m_resolveRequests.remove(resolveId);
		for (int i = 0; i < responses.length; i++)
			resolved(resolver, responses[i]);

	}

	protected void resolved(Resolver resolver,
			ResolveResponse response) {
		STUser user = null;
		STGroup group = null;
		// Without a login or an own user instance, nothing at all is reported to the resolver.
		Login login = m_comm.getLogin();
		if (login == null)
			return;
		STUserInstance myUserInstance = login.getMyUserInstance();
		if (myUserInstance == null)
			return;
		String communityName = myUserInstance.getCommunityName();
		String names[] = { response.m_resolveString };
		// Order of checks: a nonzero status code fails the name with that code; an empty match
		// list fails it with a fixed code; several matches go to resolveConflict; exactly one
		// match is reported as resolved.
		if (response.m_statusCode != 0) {
			resolver.resolveFailed(names, response.m_statusCode);
		} else if (response.m_matches.length == 0) {
			resolver.resolveFailed(names, 0x80030000);
		} else if (response.m_matches.length > 1) {
			// In the conflict case only user matches are rebuilt with the community name, in place
			// in the array; group matches pass on unchanged.
			if (!communityName.equals(""))
				for (int i = 0; i < response.m_matches.length; i++)
					if (response.m_matches[i] instanceof STUser) {
						response.m_matches[i] = createUserWithCommunityName(
								(STUser) response.m_matches[i], communityName);
					}

			resolver.resolveConflict(response.m_resolveString,
					response.m_matches);
		} else {
			// A single match that is neither a user nor a group produces no callback.
			if (response.m_matches[0] instanceof STUser) {
				user = (STUser) response.m_matches[0];
				if (!communityName.equals("")
						&& (response.m_matches[0] instanceof STUser)) {
					user = createUserWithCommunityName(
							(STUser) response.m_matches[0], communityName);
				}
				resolver.resolved(response.m_resolveString, user);
			} else if (response.m_matches[0] instanceof STGroup) {
				group = (STGroup) response.m_matches[0];
				if (!communityName.equals("")
						&& (response.m_matches[0] instanceof STGroup)) {
					group = createGroupWithCommunityName(
							(STGroup) response.m_matches[0], communityName);
				}
				resolver.resolved(response.m_resolveString, group);
			}
		}
	}

	/**
	 * A failure is routed like a success, with both table entries removed before the getter is
	 * called.
	 */
	void groupContentFailed(GroupContentEvent event) {
		Integer requestId = event.getRequestId();
		GroupContentGetter getter = (GroupContentGetter) m_groupGetterTable
				.remove(requestId);
		STGroup group = (STGroup) m_requestedGroups.remove(requestId);
		Debug.stAssert(getter != null && group != null);
		getter.queryGroupContentFailed(event);
	}

	void resolveNamesFailed(ResolveImplEvent event) {
		Integer resolveId = event.getResolveId();
		Resolver resolver = (Resolver) m_resolverTable.remove(resolveId);
		// The stored names are read before removal so the failure covers every string of the
		// original request; for example, both names of a two-name request fail together.
		String names[] = (String[]) m_resolveRequests.get(resolveId);
		m_resolveRequests.remove(resolveId);
		resolver.resolveFailed(names, event.getReason());
	}

	/**
	 * Only the id changes: its id string is kept and its community is replaced, while name,
	 * description and nickname are copied across.
	 */
	private STUser createUserWithCommunityName(STUser user,
			String communityName) {
		STId id = user.getId();
		String idString = id.getId();
		STId newId = new STId(idString, communityName);
		return new STUser(newId, user.getName(), user.getDesc(), user
				.getNickName());
	}

	/**
	 * Same as for users, but without a nickname.
	 */
	private STGroup createGroupWithCommunityName(STGroup group,
			String communityName) {
		STId id = group.getId();
		String idString = id.getId();
		STId newId = new STId(idString, communityName);
		return new STGroup(newId, group.getName(), group.getDesc());
	}

	protected void componentLoaded(STCompApi api) {
		// Only the first community service to load is kept.
		if (m_comm == null && api instanceof CommunityService) {
			m_comm = (CommunityService) api;
		}
	}

	private STSession m_session;
	private CommunityService m_comm;
	private Hashtable m_groupGetterTable;
	private Hashtable m_requestedGroups;
	private Hashtable m_resolverTable;
	private Hashtable m_resolveRequests;
	private LookupImpl m_impl;
}

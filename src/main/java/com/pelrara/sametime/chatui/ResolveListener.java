package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Told when a chatui Resolver has resolved all its names, or failed on one of them.
 */
interface ResolveListener
{
	public void resolved(Resolver resolver, STUser[] users);
	public void resolveFailed(Resolver resolver, int reason);
}

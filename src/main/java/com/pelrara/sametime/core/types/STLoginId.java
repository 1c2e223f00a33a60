package com.pelrara.sametime.core.types;

/**
 * Id of one login of a user: the login id and the community it was made in.
 */
public class STLoginId extends STId
{

    public STLoginId(String id, String communityName)
    {
        super(id, communityName);
    }
}

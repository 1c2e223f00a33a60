package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STId;

/**
 * A user inside a private group. Stored text writes STUser entries as type "1" and AimUser entries
 * as type "2".
 */
public interface BLUser
{

    /**
     *  Returns the STId of this user.
     *
     *  @return STId from this user.
     */

    STId getId();


    /**
     *  Sets the nick name.
     *
     *  @param nickname The user's nick name.
     */

    void setNickName(String nickname);


    /**
     *  Returns the nick name.
     *
     *  @return The nick name.
     */

    String getNickName();


    /**
     *  Returns the community BindId of this user.
     *
     *  @return BLId The Members Id
     */

    String getBLId();


    /**
     *  Returns the name of this user.
     *
     *  @return name of user
     */

    String getName();
}

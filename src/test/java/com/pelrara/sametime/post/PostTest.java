/*
 * Tests the post service between logged-in test users. A user creates a post of a registered type
 * for two others, each recipient's recording listener gets it with title, message, details and
 * sender intact, and one recipient's response reaches the sender's post listener. poster registers
 * type 25 on each client it logs in. A client without that registration can neither create nor
 * receive such a post, which the second test checks along with registration errors.
 */
package com.pelrara.sametime.post;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.im.ServiceTestBase;

import org.junit.jupiter.api.Test;

class PostTest extends ServiceTestBase
{
    static final String IM = "com.pelrara.sametime.im.ImComp";

    /** Logs in with the IM and post components, post type 25 registered and a recording listener. */
    CommunityClient poster(STUser user) throws Exception
    {
        CommunityClient client = login(user, IM, PostService.COMP_NAME);
        PostService posts = comp(client, PostService.COMP_NAME);
        // Registration returns 0 on success. A second registration of 25 on the same client gives
        // ST_POST_TYPE_ALREADY_REGISTERED, as postFailuresAndTypes checks.
        assertEquals(0, posts.registerPostType(25));
        posts.addPostServiceListener((PostServiceListener)client.listener(PostServiceListener.class));
        return client;
    }

    @Test
    void postToTwoUsersAndResponse() throws Exception
    {
        CommunityClient alice = poster(ALICE), bob = poster(BOB), carol = poster(CAROL);
        PostService posts = comp(alice, PostService.COMP_NAME);
        Post post = posts.createPost(25, "Meeting", "Join us", 3, new byte[] { 9 }, new STUser[] { BOB, CAROL });
        post.addPostListener((PostListener)alice.listener(PostListener.class));
        post.send();

        Post got = null;
        // After this loop got holds carol's copy, the last one taken, so the response comes from
        // carol and alice sees CAROL as the responding user.
        for(CommunityClient to : new CommunityClient[] { bob, carol })
        {
            got = ((PostEvent)to.take("posted")).getPost();
            assertEquals("Meeting", got.getTitle());
            assertEquals("Join us", got.getMessage());
            assertEquals(3, got.getDetailsType());
            assertArrayEquals(new byte[] { 9 }, got.getDetails());
            assertEquals(ALICE.getId(), got.getSenderDetails().getId());
        }
        got.respond(7, "on my way");
        PostEvent answer = (PostEvent)alice.take("userResponded");
        assertEquals(CAROL.getId(), answer.getPostedUser().getId());
        assertEquals(7, answer.getResponseCode());
        assertEquals("on my way", answer.getResponseMessage());
    }

    @Test
    void postFailuresAndTypes() throws Exception
    {
        CommunityClient alice = poster(ALICE);
        login(BOB, IM, PostService.COMP_NAME);
        PostService posts = comp(alice, PostService.COMP_NAME);
        assertEquals(STError.ST_POST_TYPE_ALREADY_REGISTERED, posts.registerPostType(25));
        assertNull(posts.createPost(26));
        assertEquals(STError.ST_POST_TYPE_NOT_REGISTERED, posts.unregisterPostType(26));

        STUser nobody = new STUser(new STId("nobody", "pelrara"), "Nobody", "");
        // nobody is no known user, and bob logged in without registering type 25. Each recipient
        // therefore fails for its own reason: ST_USER_NOT_FOUND and ST_POST_TYPE_NOT_REGISTERED.
        Post post = posts.createPost(25, "t", "m", 0, null, new STUser[] { nobody, BOB });
        post.addPostListener((PostListener)alice.listener(PostListener.class));
        post.send();
        int reasons[] = { ((PostEvent)alice.take("sendToUserFailed")).getReason(),
            ((PostEvent)alice.take("sendToUserFailed")).getReason() };
        // The two failures may arrive in either order, so the reasons are sorted first. The
        // expected array is written in sorted order, which assumes ST_USER_NOT_FOUND is the
        // smaller code.
        java.util.Arrays.sort(reasons);
        assertArrayEquals(new int[] { STError.ST_USER_NOT_FOUND, STError.ST_POST_TYPE_NOT_REGISTERED }, reasons);
    }
}

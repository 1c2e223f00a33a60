/*
 * Runs the encryption handshake in one process: the creator's EncData gets a request from
 * createRequest and is dumped to NDR bytes. A fresh acceptor loads those bytes and localizes them.
 * Its dump is then loaded back by the creator for localizeReply, with 0 returned for success at
 * each step. Data is then encrypted on one side and decrypted on the other, in both directions.
 * EncMngr keeps its last error in static state read by getEncError, so the checks read it right
 * after the call they test.
 */
package com.pelrara.sametime.community.kernel.enc;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import org.junit.jupiter.api.Test;

class EncMngrTest
{
    /**
     * The negotiation a channel's creator and acceptor run through the kernel, with the creator
     * offering one method alone, as a peer without the other would.
     */
    @Test
    void eachMethodNegotiatesAndEncryptsBothWays() throws Exception
    {
        short types[] = { EncMngr.ENC_TYPE_RC2_40, EncMngr.ENC_TYPE_RC2_128 };
        for(int i = 0; i < types.length; i++)
        {
            final short type = types[i];
            EncData creator = new EncData(EncLevel.ENC_LEVEL_RC2_40);
            creator.setCreatorId("alice-login");
            assertEquals(0, EncMngr.createRequest(creator));
            // Only the params of the method under test are kept before the request is dumped, so
            // the acceptor can choose nothing else.
            creator.getParamsList().removeIf(p -> ((EncParams)p).getEncMethod().getType() != type);
            NdrOutputStream request = new NdrOutputStream();
            creator.dump(request);

            EncData acceptor = new EncData(EncLevel.ENC_LEVEL_NONE);
            acceptor.load(new NdrInputStream(request.toByteArray()));
            acceptor.setCreatorId("alice-login");
            acceptor.setAcceptorId("bob-login");
            assertEquals(0, EncMngr.localizeRequest(EncLevel.ENC_LEVEL_RC2_40, acceptor));
            NdrOutputStream reply = new NdrOutputStream();
            acceptor.dump(reply);

            creator.setAcceptorId("bob-login");
            creator.load(new NdrInputStream(reply.toByteArray()));
            assertEquals(0, EncMngr.localizeReply(EncLevel.ENC_LEVEL_RC2_40, creator));
            // The agreed method must be the single one offered.
            assertEquals(type, creator.getRemoteParams().getEncMethod().getType());

            byte text[] = "some channel data".getBytes();
            byte toBob[] = EncMngr.encrypt(text, creator);
            // The ciphertext must differ from the plain text, so the assertion catches data passed
            // through unencrypted.
            assertFalse(java.util.Arrays.equals(text, toBob));
            assertArrayEquals(text, EncMngr.decrypt(toBob, acceptor));
            assertArrayEquals(text, EncMngr.decrypt(EncMngr.encrypt(text, acceptor), creator));
            if(type == EncMngr.ENC_TYPE_RC2_128)
            {
                // An empty message is sent as one block; a cut one cannot be decrypted.
                assertEquals(0, EncMngr.decrypt(EncMngr.encrypt(new byte[0], creator), acceptor).length);
                assertEquals(0, EncMngr.getEncError());
                // Dropping the last byte leaves a truncated message; the error is read right after
                // this decrypt, since the empty-message check above left it at 0.
                EncMngr.decrypt(java.util.Arrays.copyOf(toBob, toBob.length - 1), acceptor);
                assertNotEquals(0, EncMngr.getEncError());
                // the failed decrypt leaves RC2/128 on offer for the next channel
                EncData next = new EncData(EncLevel.ENC_LEVEL_RC2_128);
                next.setCreatorId("alice-login");
                assertEquals(0, EncMngr.createRequest(next));
            }
        }
    }
}

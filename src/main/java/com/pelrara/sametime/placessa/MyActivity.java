/*
 * An Activity that also holds a Channel. It is always built with a null adder and hasProvider set
 * to true. Incoming-message listeners are added and removed through the superclass's
 * WithoutSubscribing methods.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.core.comparch.STSession;

public class MyActivity extends Activity{

        private Channel m_channel;

        protected MyActivity (STSession session, Place place, Integer fakeId, int activityType, byte[] activityData, Channel channel) {
            // The fakeId becomes the PlaceMemberImpl id, the adder starts null, and hasProvider is
            // fixed to true.
            super(session, place, fakeId, activityType, activityData, null, true);
            m_channel = channel;
        }
        
        Channel getChannel () {
        	return m_channel;
        }
        
        public void removeIncomingMessageListener(IncomingMessageListener il) {
           super.removeIncomingListenerWithoutSubscribing(il);		
        }

		public void addIncomingMessageListener(IncomingMessageListener il) {

        	super.addIncomingListenerWithoutSubscribing(il);
        }


}

/*
 * Forwards Helpshift unread-message-count events to native code and takes no action on
 * authentication failures.
 */
package com.gallador.helpshift;

import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;

import java.util.Map;

class HelpshiftSupportListener implements HelpshiftEventsListener {

    HelpshiftSupportService supportService;

    public HelpshiftSupportListener() {}

    @Override
    public void onEventOccurred(String eventName, Map<String, Object> eventData) {
        if (eventName.equals("receivedUnreadMessageCount")) {
            // Expects the event data to hold an Integer under "count", which is unboxed by this
            // cast.
            HelpshiftSupportService.nativeOnUnreadMessageCountReceived( (int) eventData.get("count") );
        }
    }

    @Override
    public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {

    }
}

/*
 * Drives StandInHost.service through client-initiated sessions and checks the app's side by
 * counting the service's recorded calls and reading the app state. In the second test each failure
 * is armed with setNextOutcome before the session or retry that meets it. The retry alarm's delay
 * is read after each failure to pin the schedule of 30 seconds, then 3 minutes, then no retry.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.app;
import static com.samsung.sdm.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.sdm.logic.states.State;
import com.samsung.syncservice.StandInDMService;
import com.samsung.syncservice.StandInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The service asks the app for a client-initiated session; failed connections are retried. */
@RunWith(RobolectricTestRunner.class)
public class ClientSessionTest {
    private static final String SESSION =
            "startDMSession 1201 org.openmobilealliance.dm.firmwareupdate.devicerequest";
    private static final String RETRY = "com.samsung.ANDROID_DMSESSION_RETRY_ALARM";

    /**
     * Counts exact matches of the session-start call in the service's call log, so each attempt
     * adds one; a call with any other wording would not be counted.
     */
    private static int sessions() {
        return Collections.frequency(StandInHost.service.calls, SESSION);
    }

    @Test
    public void theServiceAsksAndTheSessionRuns() throws Exception {
        idle();
        Phone.showsHome();
        StandInHost.service.startClientSession();
        idle();

        assertEquals(1, sessions());
        assertTrue(StandInHost.service.calls.contains("shutdownDMSession"));
        assertEquals(State.IDLE, app().getAppState());
    }

    @Test
    public void aFailedConnectionIsRetriedAfter30sThen3minThenGivenUp() throws Exception {
        idle();
        Phone.showsHome();
        StandInHost.service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        StandInHost.service.startClientSession();
        idle();
        assertEquals(State.SESSION_INTERRUPT, app().getAppState());
        assertEquals(30, Phone.secondsTo(RETRY));

        StandInHost.service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        Phone.fire(RETRY);
        assertEquals(2, sessions());
        assertEquals(3 * 60, Phone.secondsTo(RETRY));

        StandInHost.service.setNextOutcome(StandInDMService.STATE_ERROR, StandInDMService.ERR_CONNECTION);
        Phone.fire(RETRY);
        assertEquals(3, sessions());
        // After the third failure no retry alarm remains and the state is IDLE again, so two
        // retries are the limit.
        assertNull(Phone.alarm(RETRY));
        assertEquals(State.IDLE, app().getAppState());
    }
}

/*
 * Takes user-initiated update and download prompts into the defer screen and checks the defer
 * alarm, the confirmation dialogs, SoftwareUpdate while deferred, and an early resume that removes
 * the alarm. The nested HostedDMApp subclasses write APP_DATA preferences before super.onCreate(),
 * so the app starts in a pending or deferred state; each test picks one with @Config. The helpers
 * chain screens in order: openPrompt starts SDMHome, deferScreen goes prompt, options, defer
 * screen, and tap waits for a button the screen enables later. Every UI step is followed by idle()
 * so posted work runs before the next check.
 */
package com.samsung.sdm;

import static com.samsung.sdm.Phone.app;
import static com.samsung.sdm.Phone.dialogShows;
import static com.samsung.sdm.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.app.util.AppUtils;
import com.samsung.sdm.logic.states.State;
import com.samsung.sdm.logic.states.StateMessage;
import com.samsung.sdm.ui.DeferGeneral;
import com.samsung.sdm.ui.DownloadAvailableLow;
import com.samsung.sdm.ui.DownloadOptions;
import com.samsung.sdm.ui.SDMHome;
import com.samsung.sdm.ui.SoftwareUpdate;
import com.samsung.sdm.ui.UpdateNowLow;
import com.samsung.sdm.ui.UpdateOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** An update or a download is deferred to a chosen time, comes back then, or is resumed early. */
@RunWith(RobolectricTestRunner.class)
public class DeferTest {
    /**
     * Alarm action the tests look up and fire; its absence means no defer is pending.
     */
    private static final String DEFER = "com.samsung.ANDROID_DEFER_ALARM";

    /** The process starts again with the update prompt of the user's check pending. */
    public static class UpdatePending extends HostedDMApp {
        @Override
        public void onCreate() {
            // Written before super.onCreate() so the state is in place when the app starts;
            // commit() stores it synchronously before that.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "UPDATE_AVAILABLE").putString("Initiator", "USER").commit();
            super.onCreate();
        }
    }

    /** The process starts again with the download prompt of the user's check pending. */
    public static class DownloadPending extends HostedDMApp {
        @Override
        public void onCreate() {
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "DOWNLOAD_INTERRUPT").putString("AppPreviousState", "DOWNLOAD_AVAILABLE")
                    .putString("Initiator", "USER").commit();
            super.onCreate();
        }
    }

    /** The process starts again after a reboot, with the update deferred by two hours. */
    public static class UpdateDeferred extends HostedDMApp {
        /**
         * Computed once when the class loads, so the stored DeferTime and the value the alarm is
         * compared with are the same number, 7,200,000 ms after class load.
         */
        static final long DEFER_TIME = System.currentTimeMillis() + 2 * 3600 * 1000;

        @Override
        public void onCreate() {
            // Besides the state, the defer flag, status and time are stored, and next_alarm is -1;
            // the reboot test expects the app to register the DEFER alarm from DeferTime on its
            // own.
            getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                    .putString("AppState", "UPDATE_INTERRUPT").putString("AppPreviousState", "UPDATE_AVAILABLE")
                    .putString("DOWNLOAD_STATUS", "UI_UPDATE_DEFER_CONFIRMED").putBoolean("isDeferred", true)
                    .putLong("DeferTime", DEFER_TIME).putLong("next_alarm", -1L).commit();
            super.onCreate();
        }
    }

    /** Opens the pending prompt as the download notification opens the app. */
    private static void openPrompt() {
        idle();
        // Builds SDMHome through setup() and idles so the prompt it leads to has been started
        // before Phone.open looks for it.
        Robolectric.buildActivity(SDMHome.class).setup();
        idle();
    }

    /** From the update prompt through its options to the defer screen. */
    private static DeferGeneral deferScreen() {
        openPrompt();
        // Each click is followed by idle() so the next activity exists before it is opened; the
        // defer choice is selected before OK confirms it.
        Phone.open(UpdateNowLow.class).get().findViewById(R.id.options_btn).performClick();
        idle();
        UpdateOptions options = Phone.open(UpdateOptions.class).get();
        options.findViewById(R.id.defer).performClick();
        options.findViewById(R.id.ok_btn).performClick();
        idle();
        return Phone.open(DeferGeneral.class).get();
    }

    /** Taps a button once the screen enables it. */
    private static void tap(Button button) throws InterruptedException {
        // Polls in 10 ms steps, idling the main looper each round, for at most 5000 ms (500
        // rounds); after that the click is made regardless, so a button that never enables makes
        // the test fail rather than hang.
        for (int waited = 0; !button.isEnabled() && waited < 5000; waited += 10) {
            Thread.sleep(10);
            idle();
        }
        button.performClick();
        idle();
    }

    @Test
    @Config(application = UpdatePending.class)
    public void updateDeferredToTheChosenTimeIsPromptedAgainThen() throws Exception {
        DeferGeneral defer = deferScreen();
        defer.findViewById(R.id.defer_btn).performClick();
        idle();

        // The alarm must match the stored DeferTime within 1000 ms.
        long deferTime = app().getPrefsManager().getPrefs("DeferTime", -1L);
        assertEquals(deferTime, Phone.alarm(DEFER).triggerAtTime, 1000);
        // The expected title is rebuilt from the hour and minute of the stored time in the local
        // time zone, through the same AppUtils.getTimeString.
        Calendar chosen = Calendar.getInstance();
        chosen.setTimeInMillis(deferTime);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.update_defer_confirmed_text_01) + " "
                + AppUtils.getTimeString(chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE)),
                shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leaves the app in UPDATE_INTERRUPT while the defer is pending.
        assertEquals(State.UPDATE_INTERRUPT, app().getAppState());

        // The user looks at the software update screen meanwhile: the update stays deferred.
        Phone.showsHome();
        SoftwareUpdate screen = Robolectric.buildActivity(SoftwareUpdate.class).setup().get();
        // While deferred the button reads software_update_text_04 and the status stays
        // UI_UPDATE_DEFER_CONFIRMED, so opening the screen alone does not end the defer.
        assertEquals(app().getString(R.string.software_update_text_04),
                ((Button) screen.findViewById(R.id.ok_btn)).getText().toString());
        assertEquals(StateMessage.UI_UPDATE_DEFER_CONFIRMED, app().getStatus());

        Phone.showsHome();
        // Firing the alarm by hand plays the chosen time arriving; the update prompt must reopen
        // and the state return to UPDATE_AVAILABLE.
        Phone.fire(DEFER);
        Phone.open(UpdateNowLow.class);
        assertEquals(State.UPDATE_AVAILABLE, app().getAppState());
    }

    @Test
    @Config(application = UpdatePending.class)
    public void deferredUpdateInstalledEarlyFromSoftwareUpdate() throws Exception {
        deferScreen().findViewById(R.id.defer_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Phone.showsHome();
        SoftwareUpdate screen = Robolectric.buildActivity(SoftwareUpdate.class).setup().get();
        // ok_btn is enabled only once the app finds a session may start, hence tap's wait instead
        // of a plain click.
        tap(screen.findViewById(R.id.ok_btn));
        Dialog deferred = ShadowDialog.getLatestDialog();
        // The dialog joins install_deferred_text_02 and the stored DeferTime formatted as date and
        // time.
        assertTrue(dialogShows(app().getString(R.string.install_deferred_text_02) + " "
                + AppUtils.getFormattedDateTimeString(app().getPrefsManager().getPrefs("DeferTime", -1L))));
        deferred.findViewById(R.id.update_btn).performClick();
        idle();

        // Installing early removes the DEFER alarm; the reopened prompt's options button then
        // reads reject and the state is UPDATE_AVAILABLE.
        assertNull(Phone.alarm(DEFER));
        UpdateNowLow prompt = Phone.open(UpdateNowLow.class).get();
        assertEquals(app().getString(R.string.reject),
                ((Button) prompt.findViewById(R.id.options_btn)).getText().toString());
        assertEquals(State.UPDATE_AVAILABLE, app().getAppState());
    }

    @Test
    @Config(application = UpdateDeferred.class)
    public void afterARebootTheDeferAlarmIsSetAgainForTheChosenTime() {
        idle();
        // Exact equality: the alarm is set from the stored DeferTime itself, not from a time
        // worked out again at start-up.
        assertEquals(UpdateDeferred.DEFER_TIME, Phone.alarm(DEFER).triggerAtTime);
        assertEquals(State.UPDATE_INTERRUPT, app().getAppState());
    }

    @Test
    @Config(application = DownloadPending.class)
    public void deferredDownloadResumedEarlyFromSoftwareUpdate() throws Exception {
        openPrompt();
        Phone.open(DownloadAvailableLow.class).get().findViewById(R.id.options_btn).performClick();
        DownloadOptions options = Phone.open(DownloadOptions.class).get();
        options.findViewById(R.id.defer).performClick();
        options.findViewById(R.id.ok_btn).performClick();
        idle();
        Phone.open(DeferGeneral.class).get().findViewById(R.id.defer_btn).performClick();
        idle();
        // The download's defer confirmation shows download_defer_confirm, and the state is
        // DOWNLOAD_INTERRUPT meanwhile.
        assertTrue(dialogShows(app().getString(R.string.download_defer_confirm)));
        assertEquals(State.DOWNLOAD_INTERRUPT, app().getAppState());

        Phone.showsHome();
        SoftwareUpdate screen = Robolectric.buildActivity(SoftwareUpdate.class).setup().get();
        Button resume = screen.findViewById(R.id.ok_btn);
        // For a deferred download the button reads software_update_text_05, not the update's
        // software_update_text_04.
        assertEquals(app().getString(R.string.software_update_text_05), resume.getText().toString());
        tap(resume);

        // Resuming removes the alarm and brings back the download prompt in DOWNLOAD_AVAILABLE.
        assertNull(Phone.alarm(DEFER));
        Phone.open(DownloadAvailableLow.class);
        assertEquals(State.DOWNLOAD_AVAILABLE, app().getAppState());
    }

    /** Sets the date of that many hours from now on the picker, defers, and answers the dialog shown. */
    private static String deferToTheDayIn(int hours, DeferGeneral defer) {
        // Only the date is changed, so the time the screen already holds is kept. Example: hours =
        // -24 picks yesterday, hours = 144 the day six days ahead; the message of the dialog that
        // defer_btn then shows is read before its positive button is pressed.
        defer.findViewById(R.id.date_panel).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, hours);
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        defer.findViewById(R.id.defer_btn).performClick();
        idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    // The host prepares a screen's dialog the first time it shows it only, so each refusal has a screen of its own.
    @Test
    @Config(application = UpdatePending.class)
    public void aTimeInThePastIsRefusedAndTheTimeConfirmedIsTheAlarms() {
        DeferGeneral defer = deferScreen();
        // Yesterday's date puts the time in the past, so the refusal message is shown and no alarm
        // is set.
        assertEquals(app().getString(R.string.download_defer_error_past), deferToTheDayIn(-24, defer));
        assertNull(Phone.alarm(DEFER));

        // A time turned on the picker and then cancelled is not the one deferred to.
        defer.findViewById(R.id.time_panel).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        picker.updateTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        // Cancelled rather than confirmed, so the screen must keep its earlier time, not three
        // hours ahead.
        picker.cancel();
        idle();
        // The date of one hour from now must then lead to an alarm, whose time the next lines
        // read.
        deferToTheDayIn(1, defer);
        Calendar chosen = Calendar.getInstance();
        // Adding 1000 ms before taking hour and minute makes an alarm a moment before a full
        // minute read as that minute; e.g. 14:29:59.500 becomes 14:30:00.500, giving 14:30.
        chosen.setTimeInMillis(Phone.alarm(DEFER).triggerAtTime + 1000);
        assertEquals(app().getString(R.string.update_defer_confirmed_text_01) + " "
                + AppUtils.getTimeString(chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    @Config(application = UpdatePending.class)
    public void aTimeMoreThanFiveDaysAheadIsRefused() {
        // 144 hours ahead exceeds five days, so the refusal message starts with the too-far-ahead
        // text and no alarm is set.
        assertTrue(deferToTheDayIn(6 * 24, deferScreen()).startsWith("The selected time is too far ahead."));
        assertNull(Phone.alarm(DEFER));
    }
}

/*
 * An activity for postponing a download or an update to a date and time the user picks, with the
 * TYPE_OF_SCREEN extra choosing the texts, the confirm message and the preference key. The fields
 * start one hour from now, and the date and time panels open picker dialogs whose Set callbacks
 * store the choice and refresh the text views. Defer builds a calendar from those fields and
 * checks that it is not in the past and no more than 7200 minutes ahead. If it passes, the alarm
 * is scheduled for that offset, the defer time is stored and the confirm message is sent; if not,
 * an error dialog explains why. Cancel and Back both send UI_UPDATE_DEFER_CANCELED and finish.
 */
package com.samsung.sdm.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.samsung.app.util.AppLogger;
import com.samsung.app.util.AppUtils;
import com.samsung.sdm.R;
import com.samsung.sdm.logic.states.StateMessage;

import java.util.Calendar;
import java.util.Date;

/**
 * Summary: This class implements defer selection
 */
public class DeferGeneral extends CustomActivity {

    private static final String LOG_TAG = "DeferSelection";

    /**
     * onPrepareDialog reads this on every display of the error dialog, so it must be set before
     * showDialog(ERROR_DIALOG_ID).
     */
    private String mErrorText;

    private Button mDeferButton = null;
    private Button mCancelButton = null;

    // defer date & time
    private TextView mDateView = null;
    private TextView mTimeView = null;
    /**
     * mMonth is zero-based as in Calendar, and mHour runs from 0 to 23; these drive the alarm and
     * both text views.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMin = 0;
    /**
     * These follow the time picker's live selection. mHour and mMin, which the alarm and the
     * confirm dialog title use, change only when the picker's Set is pressed.
     */
    private int mHourSelected = 0;
    private int mMinSelected = 0;
    /**
     * Ids for the managed dialogs that showDialog passes to onCreateDialog and onPrepareDialog.
     */
    private static final int DATE_PICKER_DIALOG_ID = 0;
    private static final int TIME_PICKER_DIALOG_ID = 1;

    private static final int ERROR_DIALOG_ID = 2;
    private static final int UPDATE_DEFER_CONFIRM = 3;
    /**
     * Dialog id shown when the defer time is accepted.
     */
    private int mConfirmDialogId;
    private String mDialogTitle;

    /**
     * Intent extra key; TYPE_DOWNLOAD_LOW is also the default. Any other value leaves the per-type
     * fields below unset.
     */
    public static final String TYPE_OF_SCREEN = "type";
    public static final int TYPE_DOWNLOAD_LOW = 0;
    public static final int TYPE_UPDATE_LOW = 1;
    private StateMessage mConfirmMsg;
    private String mTitle;

    /**
     * Preference key for this screen's timer, written as -1 once a defer is confirmed.
     */
    private String mTimerKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.defer_general);

        Intent intent = getIntent();
        intent.getIntExtra(TYPE_OF_SCREEN, TYPE_DOWNLOAD_LOW);

        // Chooses the texts, confirm message and timer key for the download or update flow.
        switch (intent.getIntExtra(TYPE_OF_SCREEN, TYPE_DOWNLOAD_LOW)) {

            case TYPE_DOWNLOAD_LOW:
                mTitle = getString(R.string.download_defer_text_05);
                mDialogTitle = getString(R.string.download_defer_text_02);
                mConfirmDialogId = 1017;

                mErrorText = getString(R.string.download_defer_error_future);
                mConfirmMsg = StateMessage.UI_DEFER_CONFIRMED;
                mTimerKey = "DownloadTimer";
                break;

            case TYPE_UPDATE_LOW:
                mTitle = getString(R.string.update_defer_text_03);
                mDialogTitle = getString(R.string.update_defer_text_02);
                mConfirmDialogId = UPDATE_DEFER_CONFIRM;

                mErrorText = getString(R.string.download_defer_error_future);
                mConfirmMsg = StateMessage.UI_UPDATE_DEFER_CONFIRMED;
                mTimerKey = "UpdateTimer";
                break;
        }

        TextView titleView = (TextView)findViewById(R.id.title_text);
        titleView.setText(mTitle);

        mDateView = (TextView)findViewById(R.id.defer_date_value_text);
        LinearLayout dateLayout = (LinearLayout)findViewById(R.id.date_panel);
        // Both panels open their picker as a managed dialog; the picker syncs itself to the stored
        // fields when shown.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_PICKER_DIALOG_ID);
            }
        });

        mTimeView = (TextView)findViewById(R.id.defer_time_value_text);
        LinearLayout timeLayout = (LinearLayout)findViewById(R.id.time_panel);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(TIME_PICKER_DIALOG_ID);
            }
        });

        // Defer button
        mDeferButton = (Button)findViewById(R.id.defer_btn);
        mDeferButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // get all the required date
                Calendar calDefer = Calendar.getInstance();
                // Fields not set here keep the values Calendar.getInstance took from now, and
                // seconds and milliseconds are zeroed, so the defer time falls exactly on the
                // chosen minute.
                calDefer.set(Calendar.YEAR, mYear);
                calDefer.set(Calendar.MONTH, mMonth);
                calDefer.set(Calendar.DATE, mDay);
                calDefer.set(Calendar.HOUR_OF_DAY, mHour);
                calDefer.set(Calendar.MINUTE, mMin);

                calDefer.set(Calendar.SECOND, 0);
                calDefer.set(Calendar.MILLISECOND, 0);

                long alarmTime = calDefer.getTimeInMillis();
                long nowTime = System.currentTimeMillis();
                AppLogger.LogV(LOG_TAG, "mYear " + mYear);
                AppLogger.LogV(LOG_TAG, "mMonth " + mMonth);
                AppLogger.LogV(LOG_TAG, "mDay " + mDay);
                AppLogger.LogV(LOG_TAG, "mHour " + mHour);
                AppLogger.LogV(LOG_TAG, "mMin " + mMin);
                AppLogger.LogV(LOG_TAG, "alarmTime " + alarmTime);
                AppLogger.LogV(LOG_TAG, "nowTime " + nowTime);

                // check that the defer time is neither in the past nor beyond the limit
                int intervalCheckResult = validateDeferInterval(calDefer.getTimeInMillis());
                // 0 means the time is neither in the past nor more than 7200 minutes ahead.
                if (intervalCheckResult == 0) {

                    showDialog(mConfirmDialogId);
                    // The alarm is given as a delay from now; a choice one hour ahead sets a delay
                    // of about 3,600,000 ms.
                    mUAI.setDeferAlarm(alarmTime - nowTime);
                    mUAI.getPrefsManager().setPrefs(mTimerKey, -1);
                    mUAI.getPrefsManager()
                            .setPrefs("DeferTime", calDefer.getTimeInMillis());
                    AppLogger.LogI(LOG_TAG, "Constants.DeferTime" + ":" + "DeferTime");
                    mUAI.sendMessage(mConfirmMsg);

                    // Both timer keys are cleared whatever the screen type, not only mTimerKey.
                    mUAI.getPrefsManager().setPrefs("DownloadTimer", -1);
                    mUAI.getPrefsManager().setPrefs("UpdateTimer", -1);
                } else {
                    mErrorText = getString(R.string.download_defer_error_future);
                    // A positive result means too far ahead: the future error text is used with
                    // its "MM/DD/YYYY" placeholder replaced by the stored notify date. A negative
                    // result means the time is in the past and uses the past error text.
                    mErrorText = (intervalCheckResult > 0) ? mErrorText.replace(
                            "MM/DD/YYYY", getInitialDldDateString())
                            : getString(R.string.download_defer_error_past);
                    showDialog(ERROR_DIALOG_ID);
                }
            }
        });

        // Cancel button
        mCancelButton = (Button)findViewById(R.id.cancel_btn);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling reports the update cancel message whichever screen type is shown.
                mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER_CANCELED);
                finish();
            }
        });

        // setup defaults
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The hour is added before year, month and day are read, so a start at 23:30 rolls over to
        // 00:30 on the next day and the date fields follow.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        // The selected values start equal to the defaults.
        mHourSelected = mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinSelected = mMin = calendar.get(Calendar.MINUTE);

        setDateInLayout();
        setTimeInLayout();
    }

    @Override
    protected void onResume() {
        AppLogger.LogI(LOG_TAG, "onResume");
        super.onResume();
        // Releases the app's partial wake lock whenever the screen comes to the front.
        mUAI.releaseAppPartialWakeLock();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        AppLogger.LogI(LOG_TAG, "onPrepareDialog " + id + " " + dialog);

        switch (id) {

            case TIME_PICKER_DIALOG_ID:
                // nothing to update
                break;

            case DATE_PICKER_DIALOG_ID:
                // nothing to update
                break;

            case ERROR_DIALOG_ID:
                AppLogger.LogI(LOG_TAG, "onPrepareDialog:ERROR_DIALOG_ID " + mErrorText);

                AlertDialog alertDlg = (AlertDialog)dialog;
                alertDlg.setMessage(mErrorText);
                break;

            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        AppLogger.LogI(LOG_TAG, "onKeyDown " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is marked as a user leave, reports the cancel and closes the screen, and it
                // is consumed; all other keys go to the superclass.
                mLeave = InterruptionHandlerInterface.USER_LEAVE;
                mUAI.sendMessage(StateMessage.UI_UPDATE_DEFER_CANCELED);
                finish();
                break;

            default:
                // just let the screen handle the key
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

        AppLogger.LogI(LOG_TAG, "onPrepareDialog " + id);
        switch (id) {
            case DATE_PICKER_DIALOG_ID:

                dialog = new DatePickerDialog(DeferGeneral.this, mDateSetListener, mYear, mMonth,
                        mDay) {
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        AppLogger.LogD(LOG_TAG,
                                "onDateChanged(): year = " + year
                                        + ", month = " + month + ", day = " + day);
                        // Restores mDialogTitle after every scroll of the date picker.
                        setTitle(mDialogTitle);
                    }
                };
                dialog.setTitle(mDialogTitle);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
                    }
                });

                break;

            case TIME_PICKER_DIALOG_ID:
                dialog = new TimePickerDialog(DeferGeneral.this, mTimeSetListener, mHour,
                        mMin, false) {

                    public void onTimeChanged(TimePicker view, int hour, int min) {
                        AppLogger.LogD(LOG_TAG, "onTimeChanged(): hour = " + hour + ", min = "
                                + min);

                        setTitle(mDialogTitle);
                        // Only the live selection fields change here; mHour and mMin wait for
                        // onTimeSet.
                        mHourSelected = hour;
                        mMinSelected = min;
                    }
                };

                dialog.setTitle(mDialogTitle);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((TimePickerDialog)dialog).updateTime(mHour, mMin);
                    }
                });

                break;

            case ERROR_DIALOG_ID:
                alertDlg.setMessage(mErrorText);
                alertDlg.setPositiveButton(getString(android.R.string.ok), null);
                dialog = alertDlg.create();
                break;

            case UPDATE_DEFER_CONFIRM:

                // The title is built from mHour and mMin at the moment the dialog is first
                // created.
                alertDlg.setTitle(getString(R.string.update_defer_confirmed_text_01) + " "
                        + AppUtils.getTimeString(mHour, mMin));

                alertDlg.setMessage(getString(R.string.update_defer_confirmed_text_03));

                alertDlg.setPositiveButton(getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                dialog = alertDlg.create();

                // Every dismissal, whether from the Exit button or otherwise, goes to the home
                // screen, removes this activity and reports UI_COMPLETE_DONE.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppLogger.LogV(LOG_TAG, "Dialog: Dismiss");
                        AppUtils.gotoHomeScreen();
                        mUAI.removeCurrentActivity();
                        mUAI.sendMessage(StateMessage.UI_COMPLETE_DONE);
                    }
                });

                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Called only when the picker's Set is pressed; changes are stored and the date panel is
     * redrawn.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int month, int day) {
                    mYear = year;
                    mMonth = month;
                    mDay = day;
                    setDateInLayout();
                }
            };

    /**
     * Called only when Set is pressed; it commits the hour and minute and redraws the time panel.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hour, int min) {
                    mHour = hour;
                    mMin = min;
                    setTimeInLayout();
                }
            };

    private void setDateInLayout() {

        // The month gets 1 added because it is zero-based, and only the day is padded: mMonth 2
        // and mDay 5 display as "3/05/" followed by the year.
        StringBuilder displayDate = new StringBuilder()
                .append(mMonth + 1).append("/")
                .append(pad(mDay)).append("/")
                .append(mYear);
        mDateView.setText(displayDate);
    }

    private void setTimeInLayout() {
        Date time = new Date(mYear, mMonth, mDay, mHour, mMin, 0);
        // Only the time part is shown, in the device's 12- or 24-hour format.
        mTimeView.setText(DateFormat.getTimeFormat(this).format(time));
    }

    // returns 1 if beyond the limit, -1 if in the past, 0 otherwise
    private int validateDeferInterval(long deferTimeInMillis) {
        long nowMillis = System.currentTimeMillis();
        AppLogger.LogV(LOG_TAG, "dldTime " + nowMillis);
        AppLogger.LogV(LOG_TAG, "deferTime " + deferTimeInMillis);
        long delta = deferTimeInMillis - nowMillis;
        AppLogger.LogV(LOG_TAG, "delta " + delta);
        AppLogger.LogV(LOG_TAG, "delta mins " + delta / 60000L);
        AppLogger.LogV(LOG_TAG, "Limit mins 7200");
        return (((delta / 60000L) > 7200L) ? 1
                : (delta < 0L) ? -1 : 0);
    }

    private String getInitialDldDateString() {
        // Formats the stored "DldNotifyDate" preference in the same month/day/year form as the
        // date panel.
        long dldMillis = mUAI.getPrefsManager().getPrefs("DldNotifyDate", -1L);
        Calendar dld = Calendar.getInstance();
        dld.setTimeInMillis(dldMillis);

        StringBuilder sb = new StringBuilder()
                .append(dld.get(Calendar.MONTH) + 1).append("/")
                .append(pad(dld.get(Calendar.DAY_OF_MONTH))).append("/")
                .append(dld.get(Calendar.YEAR));

        return sb.toString();
    }

    private static String pad(int c) {
        // Adds a leading zero below 10: 7 gives "07" and 12 gives "12".
        return ((c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c));
    }
}

package com.samsung.sdm.ui;

/**
 * Maps each state of the device-management flows to the activity that shows it and the dialog ID
 * that activity gets in its DialogID extra. Several states share one ID, such as the connecting,
 * authenticated and progress states of a flow, so a screen that skips repeated IDs keeps one view
 * across them. NONE and HOME name no activity and carry ID 0. Each constant also holds an int and
 * a string parameter that can be set and read back.
 */
public enum Screen {

    NONE(null, 0),
    HOME(null, 0),
    DISMISS_DIALOG(TransparentDialogs.class, TransparentDialogs.DIALOG_DISMISS),

    // CI DC Screens
    CI_DC_CONNECTING(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_PROCESSING),
    CI_DC_AUTHENTICATED(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_PROCESSING),
    CI_DC_PROGRESS(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_PROCESSING),
    CI_DC_SUCCESS(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_SUCCESSFUL),
    CI_DC_UPDATE_NA(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_UPDATE_NA),
    CI_DC_FAILURE(TransparentDialogs.class, TransparentDialogs.DIALOG_CIDC_FAILED),

    // CI PRL Screens
    CI_PRL_CONNECTING(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_PROCESSING),
    CI_PRL_AUTHENTICATED(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_PROCESSING),
    CI_PRL_PROGRESS(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_PROCESSING),
    CI_PRL_SUCCESS(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_SUCCESSFUL),
    CI_PRL_UPDATE_NA(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_UPDATE_NA),
    CI_PRL_FAILURE(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_FAILED),

    // HFA DC Screens
    HFA_DC_CONNECTING(
            HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_DC_PROGRESSING),
    HFA_DC_PROGRESS(
            HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_DC_PROGRESSING),
    HFA_DC_SUCCESS(
            HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_DC_SUCCESSFUL),
    HFA_DC_FAILURE(
            TransparentDialogs.class, TransparentDialogs.DIALOG_HFA_ERROR),
    /**
     * ActivationFail does not read the dialog ID; 0 fills the slot.
     */
    HFA_DC_RETRY(ActivationFail.class, 0),
    HFA_DC_RETRY_DONE(
            TransparentDialogs.class, TransparentDialogs.DIALOG_HFA_RETRYDONE),

    // HFA PRL Screens
    HFA_PRL_CONNECTING(
            HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_PRL_PROGRESSING),
    HFA_PRL_PROGRESS(
            HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_PRL_PROGRESSING),
    HFA_PRL_SUCCESS(HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_PRL_SUCCESSFUL),
    /**
     * A hands-free PRL failure reuses the CI PRL failure dialog.
     */
    HFA_PRL_FAILURE(TransparentDialogs.class, TransparentDialogs.DIALOG_CIPRL_FAILED),
    HFA_PRL_UPDATE_NA(HandsFreeActivation.class, HandsFreeActivation.SCREEN_HFA_PRL_UPDATE_NA),

    // NI Screens
    NI_CONNECTING(TransparentDialogs.class, TransparentDialogs.DIALOG_NI_PROCESSING),
    NI_PROGRESS(TransparentDialogs.class, TransparentDialogs.DIALOG_NI_PROCESSING),
    NI_SUCCESS(TransparentDialogs.class, TransparentDialogs.DIALOG_NI_SUCCESSFUL),
    NI_FAILURE(TransparentDialogs.class, TransparentDialogs.DIALOG_NI_FAILED),
    NI_UPDATE_NA(TransparentDialogs.class, TransparentDialogs.DIALOG_NI_UPDATE_NA),

    // NI Background Screens
    NI_BACKGROUND_CONNECTING(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_PROCESSING),
    NI_BACKGROUND_AUTHENTICATED(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_PROCESSING),
    NI_BACKGROUND_PROGRESS(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_PROCESSING),
    NI_BACKGROUND_SUCCESS(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_SUCCESSFUL),
    NI_BACKGROUND_FAILURE(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_FAILED),
    NI_BACKGROUND_UPDATE_NA(
            TransparentDialogs.class, TransparentDialogs.DIALOG_NI_BACKGROUND_UPDATE_NA),

    // Common Screens
    AIRPLANE_MODE_ERROR(TransparentDialogs.class,
            TransparentDialogs.DIALOG_AIRPLANE_ERROR),
    VOICECALL_MODE_ERROR(TransparentDialogs.class,
            TransparentDialogs.DIALOG_VOICECALL_ERROR),

    // Reboot
    REBOOT(RebootDialog.class, RebootDialog.DIALOG_INVALID);

    /**
     * Intent extra key for the dialog ID; HandsFreeActivation uses its presence to decide between
     * showing a screen and starting a session.
     */
    public static final String DialogIdExtraStr = "DialogID";
    private Class<?> mActivityClass;
    private final int mDialogID;
    /**
     * Enum constants are single shared instances, so these parameters are shared by every user of
     * a constant and keep their last value until set again; they start as 0 and empty.
     */
    private int mIntParam = 0;
    private String mStrParam = "";

    Screen(Class<?> activityClass, int dialogID) {
        mActivityClass = activityClass;
        mDialogID = dialogID;
    }

    /**
     * Null for NONE and HOME.
     */
    Class<?> getActivityClass() {
        return mActivityClass;
    }

    /**
     * HandsFreeActivation.showScreen passes this to changeScreen to pick its layout.
     */
    int getDialogID() {
        return mDialogID;
    }

    public void setIntParam(int param) {
        mIntParam = param;
    }

    int getIntParam() {
        return mIntParam;
    }

    public void setStrParam(String param) {
        mStrParam = param;
    }

    String getStrParam() {
        return mStrParam;
    }
}

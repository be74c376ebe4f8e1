/*
 * Builds Android alert dialogs for five kinds of UI alert notification and reports each button
 * press back as a result object. onCreateDialog picks the dialog kind from an id whose values 1100
 * to 1104 equal the TSLDM_UI_*_TYPE constants. It reads the title, default text and choice items
 * from the notification and wires listeners that fill a Tsldm_ui_alert_res and pass it to the
 * response handler. Choice dialogs keep the user's current selection in instance fields between
 * the list clicks and the OK click. Context and handler come from the constructor and are dropped
 * by clean.
 */
package com.samsung.sdm.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.app.util.AppLogger;
import com.samsung.sdm.R;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_ui_alert_res_item;
import com.samsung.syncmlcore.dm.tslDataStructures.Tsldm_uialert_noti_st;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {

    private static final String TAG = "AlertManager";

    /**
     * Used to build every dialog and to inflate the text entry layout; null after clean.
     */
    private Context ctx;
    /**
     * Receives every response, and is read when a button is clicked, not when the dialog is built,
     * so it must still be set at click time.
     */
    private UIAlertResponseHandler handler;

    /**
     * These ids share their values with Constants.tsldm_uialert_type_t, so an alert type can be
     * passed straight in as the id; any id outside 1100 to 1104 makes onCreateDialog return null.
     */
    private static final int DIALOG_YES_MESSAGE = 1100;
    private static final int DIALOG_YES_NO_MESSAGE = 1101;
    private static final int DIALOG_TEXT_ENTRY = 1102;
    private static final int DIALOG_SINGLE_CHOICE = 1103;
    private static final int DIALOG_MULTIPLE_CHOICE = 1104;
    /**
     * One flag per multi-choice item, indexed like noti.items.items; it is replaced each time a
     * multi-choice dialog is built, so it reflects the dialog built last.
     */
    private boolean[] multiple_choice_selected;
    /**
     * Position of the checked single-choice item, reset to 0 for each new single-choice dialog and
     * read when OK is clicked.
     */
    private int single_choice_idx;

    public AlertManager(Context ctx, UIAlertResponseHandler respHandler) {
        this.ctx = ctx;
        handler = respHandler;
    }

    /**
     * Call only after dialogs built here are no longer shown, since their listeners read handler
     * on click and onCreateDialog needs ctx.
     */
    public void clean() {
        ctx = null;
        handler = null;
    }

    /**
     * Returns a new dialog that is not yet shown, or null when no case matches; noti must carry
     * title, plus opt.def_resp for text entry and items.items for both choice kinds.
     */
    public Dialog onCreateDialog(int id, Tsldm_uialert_noti_st noti) {
        AlertDialog d = null;
        switch (id) {
            case DIALOG_YES_MESSAGE: {
                // Single OK button; the response is always ACCEPT with DISP type and no input or
                // items.
                d = new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(noti.title)
                        .setMessage(noti.title)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_DISP_TYPE;
                                        res.input = null;
                                        res.items = null;

                                        // A fresh result object is made per click, and its type
                                        // and status are also passed to the handler as separate
                                        // arguments.
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .create();
                break;
            }
            // Yes reports ACCEPT and No reports REJECT, both with CONF type and no payload.
            case DIALOG_YES_NO_MESSAGE: {

                d = new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(noti.title)
                        .setMessage(noti.title)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
                                        res.input = null;
                                        res.items = null;

                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_CONF_TYPE;
                                        res.input = null;
                                        res.items = null;

                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .create();

                break;
            }
            // Uses a custom view so the prompt and an editable field sit in one dialog.
            case DIALOG_TEXT_ENTRY: {

                // Custom layout with a label and an input field
                LayoutInflater factory = LayoutInflater.from(ctx);
                // Inflated with a null parent; the view is attached only through setView below.
                final View textEntryView = factory.inflate(
                        R.layout.alert_dialog_text_entry, null);

                final TextView title = (TextView)textEntryView
                        .findViewById(R.id.text_name);
                final EditText inputdata = (EditText)textEntryView
                        .findViewById(R.id.text_input);

                // Prefilling means OK with no edit returns def_resp unchanged.
                inputdata.setText(noti.opt.def_resp);

                // The prompt appears both as the dialog title and in the layout's label.
                title.setText(noti.title);

                d = new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(noti.title)
                        .setView(textEntryView)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                        // The text is read at click time, so it holds whatever the
                                        // user typed or the untouched default.
                                        String text = inputdata.getText()
                                                .toString();
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_INPUT_TYPE;
                                        res.input = text;
                                        res.items = null;
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);

                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                        // Cancel reports REJECT with null input, so any typed text
                                        // is discarded.
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_INPUT_TYPE;
                                        res.input = null;
                                        res.items = null;
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);

                                    }
                                })
                        .create();

                break;
            }
            case DIALOG_SINGLE_CHOICE: {
                // Matches the checked index 0 passed to setSingleChoiceItems below, so OK without
                // touching the list returns the first item.
                single_choice_idx = 0;
                d = new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(noti.title)
                        .setSingleChoiceItems(
                                noti.items.items, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        // For the list listener, whichButton is the tapped item
                                        // position, not a button code.
                                        single_choice_idx = whichButton;
                                    }
                                })
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_SINGLE_TYPE;
                                        res.input = null;
                                        // An accepted single choice always carries exactly one
                                        // item.
                                        res.items = new Tsldm_ui_alert_res_item();
                                        res.items.items = new String[1];
                                        // Example: items {"X","Y","Z"} and the user taps Z, so
                                        // single_choice_idx is 2 and res.items becomes {"Z"} with
                                        // nbr_items 1.
                                        res.items.items[0] = noti.items.items[single_choice_idx];
                                        res.items.nbr_items = 1;
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {

                                        // No reports REJECT with no items, discarding the
                                        // selection.
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_SINGLE_TYPE;
                                        res.input = null;
                                        res.items = null;
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .create();

                break;
            }
            case DIALOG_MULTIPLE_CHOICE: {

                // Sized to the item list and all false, matching the null checked array passed to
                // setMultiChoiceItems, which starts with nothing checked.
                multiple_choice_selected = new boolean[noti.items.items.length];
                for (int i = 0; i < multiple_choice_selected.length; i++) {
                    multiple_choice_selected[i] = false;
                }
                d = new AlertDialog.Builder(ctx)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(noti.title)
                        .setMultiChoiceItems(
                                noti.items.items, null,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton, boolean isChecked) {
                                        // Records each toggle, so the OK handler sees the final
                                        // checked state of every position.
                                        multiple_choice_selected[whichButton] = isChecked;
                                        AppLogger.LogI("Multiple button:",
                                                "value - "
                                                        + whichButton);
                                    }
                                })
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_ACCEPT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_MULTI_TYPE;
                                        res.input = null;

                                        // Collects checked items in list order, while nbr_items
                                        // counts them in step with temp.
                                        List<String> temp = new ArrayList<String>();
                                        res.items = new Tsldm_ui_alert_res_item();
                                        res.items.nbr_items = 0;

                                        int i;
                                        // Example: items {"A","B","C"} with A and C checked gives
                                        // flags {true,false,true}, temp {"A","C"} and nbr_items 2.
                                        for (i = 0; i < multiple_choice_selected.length; i++) {
                                            if (multiple_choice_selected[i]) {
                                                temp.add(noti.items.items[i]);
                                                res.items.nbr_items++;
                                            }
                                        }

                                        // The items array is built only when at least one item is
                                        // checked.
                                        if (res.items.nbr_items != 0) {
                                            res.items.items = new String[temp
                                                    .size()];
                                            for (i = 0; i < temp.size(); i++) {
                                                res.items.items[i] = temp
                                                        .get(i);
                                            }
                                        }
                                        else {
                                            // OK with nothing checked is reported as REJECT with
                                            // null items, the same as pressing No.
                                            res.items = null;
                                            res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
                                        }

                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        Tsldm_ui_alert_res res = new Tsldm_ui_alert_res();
                                        res.status = Constants.tsldm_uialert_stat_t.TSLDM_UI_REJECT_STAT;
                                        res.type = Constants.tsldm_uialert_type_t.TSLDM_UI_MULTI_TYPE;
                                        res.input = null;
                                        res.items = null;
                                        handler.handleUIAlertResponse(res.type,
                                                res.status,
                                                res);
                                    }
                                })
                        .create();

                break;
            }

        }// END SWITCH

        // Still null when the id matched no case, so callers must handle a null dialog.
        return d;
    }
}

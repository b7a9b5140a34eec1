/*
 * Shows a dialog whose content is the switch-history-members layout inflated inside a td_blank
 * wrapper.
 */
package com.solrelor.msdk.member.activity.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrelor.msdk.framework.ui.TDBaseDialog;

public class SwitchHistoryMembersDialog extends TDBaseDialog {
    private static final String TAG="SwitchMembersDialog_Tag";
    public SwitchHistoryMembersDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper root is inflated first, and the dialog layout is then attached to it.
        View rootView = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);

        getLayoutInflater().inflate(getResId("layout", "td_dialog_switch_history_members"), (ViewGroup) rootView);
        setContentView(rootView);
    }
}

/*
 * Find-account screen that inflates its layout into the td_blank wrapper and sizes it through
 * setWidthResponsed. Its only action, onBack, opens FindPasswordActivity.
 */
package com.solrelor.msdk.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrelor.msdk.framework.ui.TDBaseActivity;

public class FindAccountActivity extends TDBaseActivity {
    private static final String TAG = "FindAccountAct_TAG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View viewWraper = getLayoutInflater().inflate(getResId("layout", "td_blank"), null);
        getLayoutInflater().inflate(getResId("layout", "td_activity_find_account"), (ViewGroup) viewWraper);
        setContentView(viewWraper);
        setWidthResponsed();

        intiView();
    }
    private void intiView(){
        
    }
    public void onBack(View view){
        // finish() after startActivity removes this screen, so leaving FindPasswordActivity does
        // not come back here.
        startActivity(new Intent(this, FindPasswordActivity.class));
        finish();
    }
}

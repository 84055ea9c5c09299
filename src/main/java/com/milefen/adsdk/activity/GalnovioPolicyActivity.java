/*
 * Shows the policy screen, whose back button closes the activity. Its text comes from a string
 * resource with a fixed phrase replaced by the app name.
 */
package com.milefen.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milefen.adsdk.R;
import com.milefen.gaming.GameSDK;

public class GalnovioPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_policy);


        ImageButton backBtn = findViewById(R.id.btn_back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs after setContentView, since it looks up the text view in that layout.
        updatePolicyContent();
    }

    private void updatePolicyContent(){
        String policyStr = getString(R.string.policy_txt);

        String appName = GameSDK.getAppName();

        // Every occurrence of the phrase is replaced, not only the first, and the phrase is read
        // as a regular expression.
        policyStr = policyStr.replaceAll("本游戏",appName);

        TextView policyTV = findViewById(R.id.tv_policy_txt);

        policyTV.setText(policyStr);
    }
}

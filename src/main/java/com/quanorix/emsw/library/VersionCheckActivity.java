package com.quanorix.emsw.library;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;

public class VersionCheckActivity extends Activity {
    String downlink;
    String version;
    TextView textViewInfo;
    Button myPositiveButton;
    Button myNegativeButton;

    public @Override void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_check_layout);

        EmsApplication sys_ems_app = (EmsApplication)getApplicationContext().getApplicationContext();
        this.version = sys_ems_app.getSettings().getStringOr("UPDATES_VERSION", "");
        this.downlink = ((EmsApplication)getApplicationContext().getApplicationContext()).getSettings().getStringOr("UPDATES_DOWNLINK", "");

        textViewInfo = (TextView)findViewById(R.id.textViewInfo);
        StringBuffer versionMessage = new StringBuffer().append(getApplicationContext().getResources().getString(R.string.UpdateSettings_Version_check_1));
        versionMessage.append(" " + version + "\n");
        versionMessage.append(getApplicationContext().getResources().getString(R.string.UpdateSettings_Version_check_2));
        textViewInfo.setText(versionMessage.toString());

        myPositiveButton = (Button)findViewById(R.id.buttonPositive);
        myNegativeButton = (Button)findViewById(R.id.buttonNegative);

        myPositiveButton.setOnClickListener(new OpenDownloadListener(this));
        myNegativeButton.setOnClickListener(new IgnoreUpdateListener(this));
    }
}

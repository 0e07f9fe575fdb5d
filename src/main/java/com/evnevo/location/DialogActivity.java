/*
 * Activity that only shows the mtel_beacon_dialog layout and has no logic of its own.
 */
package com.evnevo.location;

import android.app.Activity;
import android.os.Bundle;

public class DialogActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtel_beacon_dialog);
    }
}

package com.dravonex.xldata;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by InitXLData when asked; it has nothing to show and finishes itself.
 */
public class KLXLTmpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

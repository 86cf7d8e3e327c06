/*
 * Holds one PublicApi created with this activity in onCreate and released with the same activity
 * in onDestroy.
 */
package com.belmenix.simpleupnpplayer.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SampleActivity extends Activity {

    private com.belmenix.upnp.service.api.PublicApi publicApi;

    private int requestCode = 123451;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicApi = new com.belmenix.upnp.service.api.PublicApi(this);
    }

    @Override
    protected void onActivityResult(int requestCode,  int responseCode,  Intent data) {
    }

    @Override
    protected void onDestroy() {
        // Release comes before super.onDestroy, so the activity passed in has not yet gone through
        // its own teardown.
        publicApi.release(this);
        super.onDestroy();
    }
}

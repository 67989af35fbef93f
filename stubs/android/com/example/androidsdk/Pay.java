package com.example.androidsdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for PayMob's card screen, a billing service that no registry here serves. It takes the
 * extras that PayMobPg puts (payment_key, the iframe id, endpoint_url) and finishes at once,
 * answering unpaid.
 */
public class Pay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

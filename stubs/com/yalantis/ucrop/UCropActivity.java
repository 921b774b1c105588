/*
 * Stand-in for uCrop's crop screen, a UI that is not rebuilt: it answers RESULT_OK with the
 * destination URI that UCrop.start() gave it and leaves the image as it is. See README.md.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Intent result = new Intent();
        result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
        setResult(RESULT_OK, result);
        finish();
    }
}

/*
 * Stand-in for uCrop's crop screen, a UI that is not rebuilt: it answers RESULT_OK with the
 * destination URI that UCrop.start() gave it, with the whole image as the crop: a destination
 * other than the source gets a copy of it. See README.md.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (!source.equals(destination)) {
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = getContentResolver().openOutputStream(destination)) {
                IOUtils.copy(in, out);
            } catch (IOException e) {
                // answers RESULT_CANCELED
                finish();
                return;
            }
        }
        Intent result = new Intent();
        result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
        setResult(RESULT_OK, result);
        finish();
    }
}

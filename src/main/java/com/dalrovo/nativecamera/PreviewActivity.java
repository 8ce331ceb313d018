/*
 * Shows the image whose URI arrives as the launching intent's data and lets the user accept or
 * reject it. Either button returns OK or CANCELED with the unchanged launch intent, then finishes;
 * the other lifecycle overrides only log and defer to the superclass.
 */
package com.dalrovo.nativecamera;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zaldetor.android.R;

public class PreviewActivity extends Activity {
    private ImageView imageView;

    @Override
    protected void onStart() {
        Log.d("PreviewActivity", "onStart...");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("PreviewActivity", "onStop...");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("PreviewActivity", "onDestroy...");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("PreviewActivity", "onPause...");
        super.onPause();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("PreviewActivity", "onCreate...");
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_preview);
        imageView = (ImageView)findViewById(R.id.previewImgView);

        try {
            // If decoding the image runs out of memory, the error is swallowed, so the view stays
            // empty while both buttons still work.
            imageView.setImageURI(getIntent().getData());
        } catch(OutOfMemoryError e) {};

        findViewById(R.id.previewImgOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Returning the launch intent lets the caller read back the same data URI it
                // passed in.
                setResult(Activity.RESULT_OK, getIntent());
                finish(); // ...and close...
            }
        });
        findViewById(R.id.previewImgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish(); // ...and close...
            }
        });
    }
}

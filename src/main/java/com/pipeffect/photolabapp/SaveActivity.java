/*
 * Displays the JPEG whose file path arrives in the "path" extra, then reports back to the activity
 * that started it. Only the home button has a listener. Back keeps the default finish, which
 * leaves the result at RESULT_CANCELED because setResult is never called on that path.
 */
package com.pipeffect.photolabapp;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the saved JPEG. Home finishes with RESULT_OK, which closes the editor too; back finishes
 * with RESULT_CANCELED and returns to the editor.
 */
public class SaveActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
        findViewById(R.id.btn_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // setResult comes before finish so that this result is the one delivered when the activity
        // closes.
        setResult(RESULT_OK);
        finish();
    }
}

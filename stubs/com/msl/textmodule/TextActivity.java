/*
 * Stand-in for com.msl.textmodule's text editor, which no registry serves: it edits the "text"
 * extra. OK hands back every extra it was given with the edited text; back cancels.
 */
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextActivity extends Activity implements View.OnClickListener {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = new EditText(this);
        editText.setText(getIntent().getStringExtra("text"));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra("text", editText.getText().toString()));
        finish();
    }
}

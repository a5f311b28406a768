/*
 * Shows a long, bottom-aligned toast with the logo and a text taken from the launching intent,
 * then leaves at once.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster extends Activity{

    /**
     * Used as the toast text only when the intent has no extras. When extras exist, text takes the
     * text_to_toast value instead.
     */
    String text = "AAAAAAAAAAAAAAAAAAAA";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Log.d("JS","Toaster 1");
        if (extras != null) {

            text = extras.getString("text_to_toast");

            Log.d("JS","Toaster 2"+extras );
        }

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.logo);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);

        // The toast is built on the application context, so it keeps showing after onBackPressed,
        // which by default finishes this activity.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

        onBackPressed();

    }

}

/*
 * Replaces both Toast.makeText overloads under Robolectric so every text toast carries a TextView
 * holding its text. The resource overload resolves the text and delegates to the CharSequence one.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test host setup: gives text toasts the TextView (id android.R.id.message) that Android gives them below
 * target 30, which the app styles through toast.getView(). Robolectric's own toast shadow leaves the view null.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The parent's makeText still keeps the text on the shadow, which
        // ShadowToast.getTextOfLatestToast reads once the toast is shown.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }

    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}

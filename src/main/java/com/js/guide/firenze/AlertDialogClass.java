package com.js.guide.firenze;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AlertDialogClass extends Activity {
    final Context context = this;

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("JS", "JsGuieV_dailog portrait 0_________");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(getString(R.string.portraitmode));
        builder.setMessage(getString(R.string.asktochangemode));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.putExtra("TYPE", "OK");
                AlertDialogClass.this.setResult(RESULT_OK, intent);
                AlertDialogClass.this.finish();
            }
        });
        builder.create().show();
    }
}

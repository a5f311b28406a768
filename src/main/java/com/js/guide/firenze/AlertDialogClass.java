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
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this.context);
        builder2.setTitle(getString(R.string.portraitmode));
        builder2.setMessage(getString(R.string.asktochangemode));
        builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.putExtra("TYPE", "OK");
                AlertDialogClass.this.setResult(-1, intent);
                AlertDialogClass.this.finish();
            }
        });
        builder2.create().show();
    }
}

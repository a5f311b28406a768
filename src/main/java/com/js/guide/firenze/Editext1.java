/*
 * A screen with one text field and a button whose effect depends on JsGuideV.menuType. For any
 * menuType but 6 the text is sent to MySearch as a search query. For 6 the text is compared with
 * two codes derived from this device. A match raises JsGuideV.appLevel to 2, stores that level in
 * user record "1", increments a user field and shows a toast. Each code is a hex CRC32 of parts of
 * the device id or device name, mixed with one character of the current city's key suffix.
 */
package com.js.guide.firenze;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Editext1 extends Activity {
	private EditText editText;
	private Button btnSearch;

    /**
     * Returns "" for null or empty input and upper-cases only the first character, so "samsung"
     * becomes "Samsung".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) return "";

        char first = s.charAt(0);
        return Character.isUpperCase(first)? s
                :Character.toUpperCase(first) + s.substring(1);
    }
    /**
     * Returns -1 for null, otherwise the CRC32 of the UTF-8 bytes as a value from 0 to 2^32-1.
     * Every Java platform supports UTF-8, so the rethrow is not expected to happen.
     */
    public static long crc32(String input) {
        if(input == null) return -1;

        byte[] bytes;

        try {
            bytes = input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Update the current checksum with the specified array of bytes.
        Checksum checksum = new CRC32();
        checksum.update(bytes,0,bytes.length);

        // Get the current checksum value.
        return checksum.getValue();
    }

    // Code built from the first 7 characters of the device id
    private String computeIdCode(String deviceId) {
        // An id that is null or shorter than 8 characters is replaced by a fixed default. The
        // first 7 characters are split around index 3, which is dropped: "abcdef12" gives x "abc"
        // and y "ef1", joined with the suffix character.
        String id = (deviceId == null || deviceId.length() < 8 ? "123456789" : deviceId).substring(0, 7);
        String x = id.substring( 0, 3);
        String y = id.substring( 4, 7);
        return Long.toHexString(crc32(x + JsGuideV.cityKeySuffix[JsGuideV.cityIndex].substring(1, 2) + y + "jsg"));
    }

    // Short code built from the device name
    private String computeNameCode(String name) {
        // Names shorter than 5 characters are replaced. Character 3 is dropped: "Pixel 7" gives x
        // "Pix" and y "l 7". The first 4 hex digits are kept; a hex string of 4 digits or fewer
        // gives the fixed fallback instead.
        if (name == null || name.length() < 5) {
            name = "123456789";
        }
        int length = name.length();
        String x = name.substring(0, 3);
        String y = name.substring(4, length);
        String suf = JsGuideV.cityKeySuffix[JsGuideV.cityIndex].substring(1, 2);
        String code = Long.toHexString(crc32(x + suf + y + "jsg"));
        return code.length() > 4 ? code.substring(0, 4) : "l47" + suf + "k25";
    }

    public String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the maker name is used alone; otherwise the maker is
        // put in front, so "Google" with "Pixel 7" gives "Google Pixel 7".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.editext);
        editText = (EditText) findViewById(R.id.edit_text);
        TextView text6 =(TextView) findViewById(R.id.textView6);
        TextView text7 =(TextView) findViewById(R.id.textView7);
        TextView text8 =(TextView) findViewById(R.id.textView8);
        
        text6.setText(getString(R.string.code));
        
        text8.setText("");
        editText.setHint("");
        
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Send user input for search
				String input = editText.getText().toString();
				
				if (JsGuideV.menuType !=6) {
				    input = editText.getText().toString();

                    Intent mySearchIntent = new Intent(Editext1.this, MySearch.class);

                    // add your data to be passed
                    mySearchIntent.putExtra("input", input);
                    mySearchIntent.putExtra("from", "MySearchLaunch");

                    // start MySearch activity with inputs
                    startActivity(mySearchIntent);
                }
                if (JsGuideV.menuType ==6){
				getApplicationContext();
				String android_id = JsGuideV.deviceId;
				String baseCode = computeIdCode(android_id);
				String deviceNameA = deviceName();
				String nameCode = computeNameCode(deviceNameA);

				// The id code is accepted everywhere. The name code is accepted only when
				// cityIndex is 1 or 2, so with cityIndex 3 a correct name code is still rejected.
				if (!input.equals(baseCode)) {
					int index = JsGuideV.cityIndex;
					if (index != 2 && index != 1 || !input.equals(nameCode)) {
						Toast toast2=Toast.makeText(getApplicationContext(), getString(R.string.code_nok), Toast.LENGTH_LONG); 
						toast2.setGravity(Gravity.TOP, 0, 100);
						toast2.show();
						return;
					}
				}

					// code accepted
					JsGuideV.appLevel=2;

					int  ua = 2;
					ContentValues cv = new ContentValues();
					cv.put("uetat", ua);
					cv.put("univeau",2);

					// The local user row is updated before the counter call. A failure of the
					// counter call is only printed, so the success toast still appears.
					DataRepository.updateUser("1", cv);
					
					try {
						UserAccounts.incrementUserField(android_id,"pp",2);

					}catch (Exception e) {
						e.printStackTrace();
					}
					
					Toast toast2=Toast.makeText(getApplicationContext(), getString(R.string.code_ok), Toast.LENGTH_LONG); 
					toast2.setGravity(Gravity.TOP, 0, 100);
					toast2.show();
			}
			
			}
		});
		
	}
}

/*
 * Handles clicks for the content card's camera, speak, map and preference buttons, working through
 * the ContentFragment it was built with. The speak case shares the static ContentFragment.speech
 * engine with SpeechInitListener. The preference case reads and flips a per-type flag in
 * DataRepository for the fragment's currentSite. All cases branch on the global JsGuideV.menuType.
 */
package com.js.guide.firenze;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/*
* @category Implements click callbacks for the map, camera, TTS and preference buttons
*/
class ButtonClickListener implements View.OnClickListener {

    /**
     * Source of the activity, resources, theme, siteKey and currentSite, all read fresh on each
     * click.
     */
    final ContentFragment fragment;
    /**
     * Speaker button whose background this listener changes; ContentFragment passes its speak
     * button here, so map and pref clicks also reset that button's icon.
     */
    final Button button;

    ButtonClickListener(ContentFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Every click first sets the speaker icon; the map and pref cases then replace it with
        // camera_null, so only the camera and speak cases leave it showing.
        this.button.setBackgroundDrawable(this.fragment.getResources().getDrawable(R.drawable.speaker));
        Log.d("JS", "ContentFrag00____find buttons__");
        final int id = v.getId();
        switch (id) {
            case R.id.button_cam:
                Intent nextscreen = new Intent (fragment.getActivity(), CameraActivity.class);
                nextscreen.putExtra("theme", fragment.theme);
                // Request code 1 and the theme extra travel to CameraActivity, and the result
                // comes back to this fragment under that code.
                fragment.startActivityForResult(nextscreen, 1);
                break;

            case R.id.button_speak:
                try {
                    Log.d("JS", "ContentFrag____init vocal__"+this.fragment.siteKey);
                    // The static engine acts as an on/off switch: a live engine is stopped, shut
                    // down and cleared, so the next click builds a fresh one, whose
                    // SpeechInitListener speaks once the engine has started.
                    if (ContentFragment.speech != null) {
                        ContentFragment.speech.stop();
                        ContentFragment.speech.shutdown();
                        ContentFragment.speech = null;
                    } else {
                        ContentFragment.speech = new TextToSpeech(this.fragment.getActivity(), new SpeechInitListener(this));
                    }
                }
                catch (Exception ex)
                {
                    // Any exception from stopping or creating the engine ends in the novoice toast
                    // rather than a crash.
                    Toast.makeText(this.fragment.getActivity() ,this.fragment.getString(R.string.novoice), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.button_map:
                this.button.setBackgroundResource(R.drawable.camera_null);
                 Log.d("JS", "CF__call mapActivity__mapClick____");
                 // The map activity starts only while mapOpened is false, and it receives menuType
                 // as param1.
                 if (!this.fragment.mapOpened) {
                    final Intent i = new Intent(this.fragment.getActivity(), MapActivityF.class);
                    i.putExtra("param1", JsGuideV.menuType);
                    this.fragment.startActivity(i);
                }
                Log.d("JS", "CF_onMapItemSelected_"+fragment.theme);
                break;

            case R.id.button_pref:
                int pref;
                this.button.setBackgroundResource(R.drawable.camera_null);
                // Each menu type toggles its own preference table. pref is read once before any
                // change, so after a 1 is unmarked the later pref == 0 test still sees 1 and the
                // entry is not re-marked in the same click; values other than 0 and 1 change
                // nothing.
                if (JsGuideV.menuType ==1 || JsGuideV.menuType ==3) {
                    pref = DataRepository.getSitePrefByNop(this.fragment.currentSite);
                    if (pref == 1)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.add_pref), Toast.LENGTH_LONG).show();
                    if (pref == 1) DataRepository.unmarkSiteChecked(this.fragment.currentSite);
                    if (pref == 0)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
                    if (pref == 0) DataRepository.markSiteChecked(this.fragment.currentSite);
                }
                if (JsGuideV.menuType ==2) {
                    pref = DataRepository.getRestPrefByNop(this.fragment.currentSite);
                    if (pref == 1)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.add_pref), Toast.LENGTH_LONG).show();
                    if (pref == 1) DataRepository.unmarkRestChecked(this.fragment.currentSite);
                    if (pref == 0)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
                    if (pref == 0) DataRepository.markRestChecked(this.fragment.currentSite);
                }
                if (JsGuideV.menuType ==4) {
                    pref = DataRepository.getShopPrefByNop(this.fragment.currentSite);
                    if (pref == 1)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.add_pref), Toast.LENGTH_LONG).show();
                    if (pref == 1) DataRepository.unmarkShopChecked(this.fragment.currentSite);
                    if (pref == 0)
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.cancel_pref), Toast.LENGTH_LONG).show();
                    if (pref == 0) DataRepository.markShopChecked(this.fragment.currentSite);
                }

                break;
        }
    }
}

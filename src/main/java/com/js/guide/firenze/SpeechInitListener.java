package com.js.guide.firenze;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/*
* @category TextToSpeech initialization listener
*/
class SpeechInitListener implements TextToSpeech.OnInitListener {

    final ButtonClickListener listener;

    SpeechInitListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only on a successful engine start. It switches the speaker icon to stop and prefers
     * JsGuideV.currentNop when set. It then speaks the siteKey section of the raw file
     * matching menuType, which is "bonjour" for any type outside 1 to 4.
     */
    @Override
    public void onInit(int status) {
        String speechText;
        CharSequence text = null;
        if(status == TextToSpeech.SUCCESS) {
            this.listener.button.setBackgroundDrawable(this.listener.fragment.getResources().getDrawable(R.drawable.stop_speaker));
            if (JsGuideV.currentNop != null) this.listener.fragment.siteKey = JsGuideV.currentNop;

            // speechPreparing is 1 only while this block prepares and queues the speech.
            JsGuideV.speechPreparing = 1;
            // play TTS

            if (JsGuideV.menuType ==1)
                text = this.listener.fragment.selectTextInAsset(this.listener.fragment.siteKey, "sites_"+JsGuideV.promoLanguage);
            else
                text="bonjour";
            if (JsGuideV.menuType ==2)
                text = this.listener.fragment.selectTextInAsset(this.listener.fragment.siteKey, "restaus_"+JsGuideV.promoLanguage);
            if (JsGuideV.menuType ==3)
                text = this.listener.fragment.selectTextInAsset(this.listener.fragment.siteKey, "sites_"+JsGuideV.promoLanguage);
            if (JsGuideV.menuType ==4)
                text = this.listener.fragment.selectTextInAsset(this.listener.fragment.siteKey, "shops_"+JsGuideV.promoLanguage);


            String lang = JsGuideV.promoLanguage;
            speechText = text.toString();

            // Only "fr" and "en" set a locale and rate; French plays at 1.0 and English at 0.7.
            // Other languages keep the engine defaults.
            if (new String("fr").equals(lang)) {
                ContentFragment.speech.setLanguage(Locale.FRANCE);
                ContentFragment.speech.setSpeechRate((float)1.);
            }
            if (new String("en").equals(lang)) {
                ContentFragment.speech.setLanguage(Locale.ENGLISH);
                ContentFragment.speech.setSpeechRate((float) 0.70);
            }

            // vide la file, puis lit le texte
            ContentFragment.speech.speak("", TextToSpeech.QUEUE_FLUSH, null);
            ContentFragment.speech.speak(speechText, TextToSpeech.QUEUE_ADD, null);

            JsGuideV.speechPreparing = 0;

        }
    }
}

/*
 * Wraps one SpeechRecognizer and one TextToSpeech behind a singleton. init must run once with a
 * Context before any other call, because every other method uses the two fields it fills.
 * Recording, stopping, speaking and voice choice are posted to the main looper through
 * mainHandler, so callers on any thread can use them. Recognition results and speech progress both
 * come back through the one onAiuiResult set by setCallBack. A later setCallBack replaces the
 * earlier one, and while none is set both kinds of event are dropped.
 */
package com.ah12301.apptravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.ArrayList;

/**
 * Voice recognition and speech, over Android's own SpeechRecognizer and TextToSpeech. Every call
 * reaches them on the main thread.
 */
public class AiuiHelp {
    /**
     * Built eagerly at class load; recognizer and tts stay null in it until init runs.
     */
    private static final AiuiHelp ourInstance = new AiuiHelp();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer recognizer;
    private TextToSpeech tts;
    /**
     * Holds one listener at a time; it is null until setCallBack, so every use checks it first.
     */
    private onAiuiResult callBack;

    public interface onAiuiResult {
        void onResult(String result);

        void onTTSEvent(String result);
    }

    public static AiuiHelp getInstance() {
        return ourInstance;
    }

    private AiuiHelp() {
    }

    /**
     * Until this runs, recognizer and tts are null and the posted tasks of the other methods would
     * throw. The TextToSpeech is built with no init listener, and its engine starts
     * asynchronously, so it may not be ready yet when speak or setTtsSpeaker first run.
     */
    public void init(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new Recognition());
        tts = new TextToSpeech(context, null);
        // Progress is reported as the strings "start", "done" and "error" and forwarded directly,
        // not posted through mainHandler, so onTTSEvent runs on whatever thread the engine calls
        // back on.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                ttsEvent("start");
            }

            @Override
            public void onDone(String utteranceId) {
                ttsEvent("done");
            }

            @Override
            public void onError(String utteranceId) {
                ttsEvent("error");
            }
        });
    }

    public void setCallBack(onAiuiResult callBack) {
        this.callBack = callBack;
    }

    public void startAiuiRecord() {
        // Free-form model with no language extra, so the recognizer's default language applies;
        // the answer comes back in Recognition.onResults.
        mainHandler.post(() -> recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)));
    }

    public void stopAiuiRecord() {
        mainHandler.post(() -> recognizer.stopListening());
    }

    /**
     * Speaks the text; an empty text stops what is being spoken.
     */
    public void speak(String text) {
        mainHandler.post(() -> {
            if (text == null || text.isEmpty()) {
                tts.stop();
            } else {
                // QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the
                // previous utterance; the fixed id "aiui" reaches the progress listener but
                // ttsEvent ignores it.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "aiui");
            }
        });
    }

    /**
     * Chooses the voice of that name, when the engine has it.
     */
    public void setTtsSpeaker(String name) {
        mainHandler.post(() -> {
            // The match is exact and case-sensitive; with no match the voice is unchanged, and if
            // several voices matched the last one set would win.
            for (Voice voice : tts.getVoices()) {
                if (voice.getName().equals(name)) {
                    tts.setVoice(voice);
                }
            }
        });
    }

    private void ttsEvent(String event) {
        if (callBack != null) {
            callBack.onTTSEvent(event);
        }
    }

    private class Recognition implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // Only the first candidate is passed on; a missing or empty list produces no callback.
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (callBack != null && texts != null && !texts.isEmpty()) {
                callBack.onResult(texts.get(0));
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        /**
         * Errors are swallowed, so a failed recognition gives the callback nothing at all.
         */
        @Override
        public void onError(int error) {
        }

        /**
         * Only the final results in onResults reach the callback.
         */
        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}

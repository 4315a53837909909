/*
 * Runs a bound service that wraps one TextToSpeech engine for clients in the same process, which
 * get the instance through LocalBinder.getService. onCreate starts the engine, and initialisation
 * finishes later in onInit. Until then speakOrQueue stores text in pendingQueue. onInit sets the
 * language, marks the service ready and speaks the queued text. Both methods use the same lock, so
 * text cannot be added to the queue between the drain and the switch to direct speech.
 */
package com.lorvavan.flashcards;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import app.util.Logger;
import app.util.SdkVersion;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener {

    private final IBinder binder = new LocalBinder();

    private Context context;
    private TextToSpeech tts;

    private boolean ready;
    private ConcurrentLinkedQueue<String> pendingQueue;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        pendingQueue = new ConcurrentLinkedQueue<>();
        tts = new TextToSpeech(context, this);
        // The rate is scaled against 1.0, the engine's normal rate, so 0.8 speaks slower.
        tts.setSpeechRate(0.8f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            Locale curLocale = Locale.getDefault();
            // isLanguageAvailable returns negative codes for missing data or an unsupported
            // language. If neither the default locale nor US English passes, the engine keeps its
            // own language.
            if(tts.isLanguageAvailable(curLocale) >= 0) {
                tts.setLanguage(curLocale);
            } else if(tts.isLanguageAvailable(Locale.US) >= 0) {

                // If the default language is not available, fall back to US English
                tts.setLanguage(Locale.US);
            }

            synchronized (this) {
                ready = true;

                // Each speakNow uses QUEUE_FLUSH, which drops whatever the engine still had
                // queued. In a tight loop each queued text replaces the one before it.
                for(String question : pendingQueue) {
                    speakNow(question);
                }
                pendingQueue.clear();
            }
        }
    }

    public void speakOrQueue(String msg) {
        synchronized (this) {
            if(ready == true) {
                speakNow(msg);
            } else {
                pendingQueue.add(msg);
            }
        }
    }

    private void speakNow(String msg) {
        // The Bundle overload of speak exists from API 21. Older versions take a HashMap of
        // strings, so the stream constant is converted to text there. Both paths route the audio
        // to the music stream.
        if (SdkVersion.getSdkVersion() >= 21) {
            Logger.logDebug("Speak new API");

            Bundle parms = new Bundle();
            parms.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            tts.speak(msg, TextToSpeech.QUEUE_FLUSH, parms, null);
        } else {
            Logger.logDebug("Speak old API");
            HashMap<String, String> parms = new HashMap<>();
            parms.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            tts.speak(msg, TextToSpeech.QUEUE_FLUSH, parms);
        }
    }


    public void clearQueue() {
        synchronized (this) {
            // Stops any speech in progress, and in both branches empties the texts still waiting
            // for the engine to become ready.
            if(tts.isSpeaking()) {
                tts.stop();
                pendingQueue.clear();
            } else {
                pendingQueue.clear();
            }
        }
    }

    /**
     * The binder hands out the service object itself, so it works only for clients in the same
     * process. getService is package-private.
     */
    public class LocalBinder extends Binder {
        TextToSpeechService getService() {
            return TextToSpeechService.this;
        }
    }

}

/*
 * Speaks text through one TextToSpeech engine and gives each call a future that completes when its
 * utterance ends. Engine start-up completes the ready future. speak chains onto it and files its
 * future under a fresh utterance id. The progress listener, or a failed start, removes and
 * completes that future through done. shutdown stops the engine and cancels whatever is still
 * filed.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class TTsUtils {
    private final CompletableFuture<Boolean> ready = new CompletableFuture<>();
    /**
     * A concurrent map, because entries are added on the thread that runs the ready chain and
     * removed from the engine's progress listener, which runs off the main thread.
     */
    private final Map<String, CompletableFuture<Void>> utterances = new ConcurrentHashMap<>();
    private final TextToSpeech tts;

    public TTsUtils(Context context) {
        // True only for SUCCESS. A failed start still completes the future, so speak calls waiting
        // on it are released, not left hanging.
        tts = new TextToSpeech(context, status -> ready.complete(status == TextToSpeech.SUCCESS));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                done(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                done(utteranceId);
            }
        });
    }

    private void done(String utteranceId) {
        // remove makes completion happen once: a second report for the same id, or one after
        // shutdown, finds nothing.
        CompletableFuture<Void> utterance = utterances.remove(utteranceId);
        if (utterance != null) {
            utterance.complete(null);
        }
    }

    /**
     * Speaks the text once the engine is ready. The future completes when the utterance is done,
     * or at once when the engine cannot speak it.
     */
    public CompletableFuture<Void> speak(String text, int stream, int queueMode, float pitch, float rate) {
        CompletableFuture<Void> utterance = new CompletableFuture<>();
        ready.thenAccept(ok -> {
            String utteranceId = UUID.randomUUID().toString();
            // Filed before speak, so an utterance that ends at once is still found by done.
            utterances.put(utteranceId, utterance);
            Bundle params = new Bundle();
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream);
            tts.setPitch(pitch);
            tts.setSpeechRate(rate);
            // When the engine failed to start or rejects the text, done completes the future at
            // once and normally, with no error.
            if (!ok || tts.speak(text, queueMode, params, utteranceId) != TextToSpeech.SUCCESS) {
                done(utteranceId);
            }
        });
        return utterance;
    }

    /**
     * Stops speaking; an utterance cut short never completes, so nothing waits on it any more.
     */
    public void shutdown() {
        tts.stop();
        tts.shutdown();
        for (CompletableFuture<Void> utterance : utterances.values()) {
            // cancel completes each waiting future with a CancellationException.
            utterance.cancel(false);
        }
        utterances.clear();
    }
}

package com.quarovia.ipsmap.base;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.utils.VoiceManager;
import com.quarovia.location.ipsmap.model.parse.Project;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.T;

import java.util.ArrayList;

/**
 * Screen with a presenter P, created from the type argument and attached before initView. Also
 * holds the project (set by the subclass) and the voice members of the map screen.
 */
public abstract class BaseIpsMapActivity<P extends BasePresenter> extends BaseActivity implements IBaseView {

    protected P presenter;
    protected Project project;
    protected VoiceManager voiceManager;
    private SpeechRecognizer speechRecognizer;

    /**
     * Receives the text recognised by initSpeech, or "" when nothing was recognised.
     */
    public interface OnSpeechResultListener {
        void onResult(String content);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void attachPresenter() {
        presenter = BasePresenter.create(getClass());
        presenter.attachView(this);
    }

    @Override
    public void handleThrowable(IpsException e) {
        T.showShort(e.getMessage());
    }

    /**
     * Makes the voice manager that speaks navigation prompts.
     */
    protected void initBaiduVioce() {
        if (voiceManager == null) {
            voiceManager = VoiceManager.getInstance(context);
        }
    }

    /**
     * Tells the user when the media volume is below a quarter of its range.
     */
    protected void volumeIsTooLow() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 4 < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            T.showShort(R.string.ipsmap_volume_too_low);
        }
    }

    /**
     * Cuts off the prompt playing now.
     */
    protected void stopSpeaking() {
        if (voiceManager != null) {
            voiceManager.stop();
        }
    }

    protected void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }
    }

    /**
     * Listens once and hands the best recognised text to the listener on the main thread ("" on
     * an error or no match).
     */
    protected void initSpeech(OnSpeechResultListener listener) {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                runOnUiThread(() -> listener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0)));
            }

            @Override
            public void onError(int error) {
                runOnUiThread(() -> listener.onResult(""));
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

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        speechRecognizer.startListening(intent);
    }

    @Override
    protected void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        presenter.detachView();
        super.onDestroy();
    }
}

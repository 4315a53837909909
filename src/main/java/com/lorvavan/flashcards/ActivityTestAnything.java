/*
 * Test screen for sound effects played through a SoundPool and a motivational sound chosen in the
 * preferences. onCreate builds the pool (AudioAttributes on API 21 and up, the legacy constructor
 * otherwise), loads three asset sounds, and wires the buttons, a seek bar for volume and a spinner
 * for the loop count. The listeners only change the shared fields volume, loopCount and
 * playingStreamId, which onClick reads at the next play. onDestroy releases both players.
 */
package com.lorvavan.flashcards;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.lorvavan.flashcards.motivation.SoundPlayer;
import com.lorvavan.flashcards.pro.R;

import java.io.IOException;

/**
 * Test activity
 */
public class ActivityTestAnything extends BaseActivity implements
        View.OnClickListener {

    SoundPool soundPool;
    private SoundPlayer congratulations;
    int fx1SoundId = -1;
    int fx2SoundId = -1;
    /**
     * Stream id returned by the last play call, -1 before any play; stop and setVolume act on this
     * stream.
     */
    int playingStreamId = -1;
    /**
     * Starting volume for both channels; the seek bar replaces it with progress/10, e.g. progress
     * 5 gives 0.5.
     */
    float volume = 0.1f;
    /**
     * Passed as the loop argument of SoundPool.play, where 0 plays once, -1 loops forever and 2
     * plays the sound three times.
     */
    int loopCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_anything);
        // set the click listener
        ((Button)findViewById(R.id.btnFX1)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnFX2)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnFX3)).setOnClickListener(this);
        ((Button)findViewById(R.id.btnStop)).setOnClickListener(this);

        // set the stream type of the soundpool
        if (Build.VERSION.SDK_INT >= 21) {
            // SoundPool.Builder and AudioAttributes exist only from API 21, hence the version
            // branch.
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builder = new SoundPool.Builder();
            // Up to 5 streams at once, the same limit as the legacy constructor below.
            builder.setAudioAttributes(audioAttrib).setMaxStreams(5);

            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5,
                    AudioManager.STREAM_MUSIC, 0);
        }

        // load the sound
        try {

            // Capture assetManager
            AssetManager am = getAssets();

            AssetFileDescriptor fx1 = am.openFd("fx1.ogg");
            // load returns the id at once while decoding continues in the background, so a very
            // early click may play nothing.
            fx1SoundId = soundPool.load(fx1, 0);

            AssetFileDescriptor fx2 = am.openFd("fx2.ogg");
            fx2SoundId = soundPool.load(fx2, 0);

            AssetFileDescriptor fx3 = am.openFd("fx3.ogg");
            soundPool.load(fx3, 0);
        } catch (IOException e) {
            // If any openFd throws, the loads after it are skipped and their ids stay -1.
            Log.e("error", "failed to load sound files");
        }

        // Initialize the SeekBar
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // set the volume
                volume = progress/10f;
                // Applies the new volume to the stream already playing, not only to the next one.
                soundPool.setVolume(playingStreamId, volume, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final Spinner spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String loop = String.valueOf(spinner.getSelectedItem());
                // The selected spinner text is parsed as an int; text that is not a number would
                // throw NumberFormatException here.
                loopCount = Integer.valueOf(loop);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // shared preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference reads as "0", which means no motivational player; any value other
        // than 0 to 3 falls back to sound 1.
        String motivationalSoundId = preferences.getString("KEY_MOTIVATIONAL_CONGRATULATIONS", "0");

        SoundPlayer soundPlayer = null;
        if(motivationalSoundId.equals("0")) {
            soundPlayer = null;
        } else if(motivationalSoundId.equals("1")) {
            soundPlayer = new SoundPlayer(this, 1);
        } else if(motivationalSoundId.equals("2")) {
            soundPlayer = new SoundPlayer(this, 2);
        } else if(motivationalSoundId.equals("3")) {
            soundPlayer = new SoundPlayer(this, 3);
        } else {
            // default value
            soundPlayer = new SoundPlayer(this, 1);
        }

        // set the play congratulations method
        congratulations = soundPlayer;

    }

    // FX1 and FX2 play the loaded sounds, FX3 plays the motivational sound,
    // Stop stops the current stream

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFX1:
                // Stopping the previous stream first keeps a single effect playing; play then
                // returns the id of the new stream.
                soundPool.stop(playingStreamId);
                playingStreamId = soundPool.play(fx1SoundId, volume, volume, 0, loopCount, 1);
                break;
            case R.id.btnFX2:
                soundPool.stop(playingStreamId);
                playingStreamId = soundPool.play(fx2SoundId,
                        volume, volume, 0, loopCount, 1);
                break;
            case R.id.btnFX3:
                // Null when the preference is "0", so FX3 does nothing then.
                if(congratulations != null) {
                    congratulations.playApplause();
                }
                break;
            case R.id.btnStop:
                soundPool.stop(playingStreamId);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating items, so the menu stays empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded samples; the null check mirrors the one in onClick.
        soundPool.release();
        if(congratulations != null) {
            congratulations.release();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Plays short spoken congratulation clips and one applause clip through a single-stream SoundPool.
 * The constructor picks the volume from the congratulations level, builds the pool, and loads five
 * clips for German, Polish or, by default, English, plus the applause clip. playRandomSound and
 * playApplause each stop the current stream before starting their clip, so only one sound plays at
 * a time. release frees the pool when the caller is done, and the play methods catch and log their
 * own failures.
 */
package com.lorvavan.flashcards.motivation;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import app.util.DateTimes;
import app.util.Logger;

public class SoundPlayer {
    /**
     * Stays null if building the pool fails; the play calls then throw, and the exception is
     * caught and logged.
     */
    private SoundPool soundPool = null;
    /**
     * Used for both the left and right channel on every play.
     */
    private float volume = 1;

    // Congratulation and applause sound ids
    private int sound1Id = -1;
    private int sound2Id = -1;
    private int sound3Id = -1;
    private int sound4Id = -1;
    private int sound5Id = -1;
    private int applauseId = -1;

    /**
     * Stream id returned by the last play call, -1 until something has played; it is stopped
     * before each new play.
     */
    private int currentStreamId = -1;
    /**
     * Number of the last congratulation clip; starting at 1 makes a first draw of 1 trigger a
     * re-draw.
     */
    private int lastSoundIndex = 1;


    public SoundPlayer(Context context, int congratulations){
        try{
            // Level 2 plays at half volume and 3 at a quarter; 1 and any other value, including 0,
            // play at full volume.
            if(congratulations == 1) volume = 1; else
            if(congratulations == 2) volume = 0.5f; else
            if(congratulations == 3) volume = 0.25f; else volume = 1;

            // SoundPool.Builder and AudioAttributes exist from Android 5.0; older devices use the
            // stream-type constructor with the music stream and quality 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                // At most one stream, so starting a clip replaces any clip still playing.
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(audioAttributes)
                        .build();
            }
            else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }

            AssetManager assetManager = context.getAssets();
            // Compared ignoring case; any code other than de or pl gets the English clips.
            String languageCode = DateTimes.getLanguageCode();

            if(languageCode.equalsIgnoreCase("de")) {
                // load returns a sound id at once with priority 0 while decoding continues in the
                // background; play later uses these ids.
                sound1Id = soundPool.load(assetManager.openFd("de01.mp3"), 0);
                sound2Id = soundPool.load(assetManager.openFd("de02.mp3"), 0);
                sound3Id = soundPool.load(assetManager.openFd("de03.mp3"), 0);
                sound4Id = soundPool.load(assetManager.openFd("de04.mp3"), 0);
                sound5Id = soundPool.load(assetManager.openFd("de05.mp3"), 0);
            }
            else if(languageCode.equalsIgnoreCase("pl")){
                sound1Id = soundPool.load(assetManager.openFd("pl01.mp3"), 0);
                sound2Id = soundPool.load(assetManager.openFd("pl02.mp3"), 0);
                sound3Id = soundPool.load(assetManager.openFd("pl03.mp3"), 0);
                sound4Id = soundPool.load(assetManager.openFd("pl04.mp3"), 0);
                sound5Id = soundPool.load(assetManager.openFd("pl05.mp3"), 0);
            }
            else{ // Take English sound files by default.
                sound1Id = soundPool.load(assetManager.openFd("en01.mp3"), 0);
                sound2Id = soundPool.load(assetManager.openFd("en02.mp3"), 0);
                sound3Id = soundPool.load(assetManager.openFd("en03.mp3"), 0);
                sound4Id = soundPool.load(assetManager.openFd("en04.mp3"), 0);
                sound5Id = soundPool.load(assetManager.openFd("en05.mp3"), 0);
            }

            // The applause clip is the same for every language.
            applauseId = soundPool.load(assetManager.openFd("applause01_mono.mp3"), 0);
        }
        catch(Throwable throwable){
            // Any failure, such as a missing asset, is logged, and ids not yet assigned keep -1;
            // the constructor still returns normally.
            Logger.logError(throwable);
        }
    }

    public void release(){
        soundPool.release();
    }

    public void playApplause(){
        try {
            soundPool.stop(currentStreamId);

            // Priority 0 and loop 0, so the clip plays once; the returned stream id is kept so the
            // next call can stop it.
            currentStreamId = soundPool.play(applauseId, volume, volume, 0, 0, 1); // rate - 0.5 is half speed, 2 is double
        }
        catch(Throwable throwable){
            Logger.logError(throwable);
        }
    }

    // Plays one of the five congratulation sounds at random, trying twice to avoid repeating the last one.
    public void playRandomSound(){
        try{
            int number = DateTimes.randomInt(1, 5);

            // Re-draws at most twice when the number matches the last clip: with last 3, draws 3,
            // 3, 3 still play 3, while draws 3, 5 play 5. This makes repeats rarer without ruling
            // them out.
            if(number == lastSoundIndex){
                number = DateTimes.randomInt(1, 5);
            }
            if(number == lastSoundIndex){
                number = DateTimes.randomInt(1, 5);
            }

            // Stored before playback so the next call avoids this number even if playing fails.
            lastSoundIndex = number;

            // A number outside 1 to 5 would match no branch, so nothing is stopped or started.
            if(number == 1){
                soundPool.stop(currentStreamId);
                currentStreamId = soundPool.play(sound1Id, volume, volume, 0, 0, 1);
            }
            else
            if(number == 2){
                soundPool.stop(currentStreamId);
                currentStreamId = soundPool.play(sound2Id, volume, volume, 0, 0, 1);
            }
            else
            if(number == 3){
                soundPool.stop(currentStreamId);
                currentStreamId = soundPool.play(sound3Id, volume, volume, 0, 0, 1);
            }
            else
            if(number == 4){
                soundPool.stop(currentStreamId);
                currentStreamId = soundPool.play(sound4Id, volume, volume, 0, 0, 1);
            }

            else
            if(number == 5){
                soundPool.stop(currentStreamId);
                currentStreamId = soundPool.play(sound5Id, volume, volume, 0, 0, 1);
            }
        }
        catch(Throwable throwable){
            Logger.logError(throwable);
        }
    }


}

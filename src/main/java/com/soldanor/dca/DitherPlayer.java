/*
 * Plays a raw audio resource in a loop on a streaming 48 kHz stereo 16-bit AudioTrack, mixing each
 * sample with a second looping resource and scaling only the first by masterGain.
 * playResourceWithDither loads both resources, which are cached per id, fills two output blocks
 * and starts two threads: a producer that mixes blocks and a consumer that writes them. The two
 * threads take turns through sampleReadySemaphore and trackReadySemaphore. play, pause and stop
 * handle audio focus and track state, and fades run on a main-thread Handler. close stops the
 * threads, releases the track and restores the music volume read at construction.
 */
package com.soldanor.dca;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import logging.DtsLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

/**
 * Dither audio Player Using Low Level Audio Track
 * Mixing Primary Buffer(music) and Secondary Buffer(dither)
 * The primary buffer is scaled by the master gain
 * without changing system or player volume levels
 */
public class DitherPlayer implements Closeable, AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = "DitherPlayer";

    private final AudioTrack audioTrack;
    private AudioManager audioManager;
    private final int minBufferSize;
    /**
     * Maps a raw resource id to the ByteBuffer holding that resource's bytes, and every access
     * locks the map itself because cacheFile loads on an AsyncTask thread. mixSamples reads from
     * the cached buffer itself, so its read position is shared: a later play of the same id
     * continues from where the last one stopped.
     */
    private final SparseArray resourceCache = new SparseArray<>();
    /**
     * These are the two mixed-output blocks the threads pass back and forth. The one-byte arrays
     * only hold the place until playResourceWithDither fills both with minBufferSize bytes.
     */
    private volatile byte[] sampleBufferA = new byte[1];
    private volatile byte[] sampleBufferB = new byte[1];
    /**
     * Selects the block the track thread writes next, while the sample thread fills the other one;
     * only the track thread flips it, after each write.
     */
    private boolean useBufferA = false;
    private ByteBuffer primaryBuffer;
    private ByteBuffer secondaryBuffer;
    /**
     * Stays at the float default of 0 until setMasterGain is called, so until then mixSamples
     * silences the primary resource and outputs only the secondary one.
     */
    private float masterGain;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last focus code, where 0 means no focus, as set by pause, stop and the
     * constructor.
     */
    private int audioFocusState;
    private int savedVolume;

    private Thread sampleThread;
    private Thread trackThread;
    private Semaphore sampleReadySemaphore;
    private Semaphore trackReadySemaphore;
    private Semaphore startSemaphore;


    /**
     * Focus gain codes are positive and loss codes negative, so any gain variant counts as holding
     * focus.
     */
    private boolean hasAudioFocus() {
        return audioFocusState >= AudioManager.AUDIOFOCUS_GAIN;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        audioFocusState = focusChange;
    }

    /**
     * Preloads a resource so that a later playResourceWithDither on the same id finds it cached
     * instead of reading it on the calling thread. The lookup here is only a shortcut, since
     * loadResource checks the cache again. Its returned buffer is discarded because all that
     * matters is that the cache gets filled.
     */
    public void cacheFile(final int resId) {
        ByteBuffer buffer;
        synchronized (resourceCache) {
            buffer = (ByteBuffer) resourceCache.get(resId);
        }

        if (buffer == null) {
            AsyncTask<Void, Void, Void> audioTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    loadResource(resId);
                    return null;
                }
            };
            audioTask.execute();
        }
    }

    // close opened buffers, instantiated threads and the audio track
    @Override
    public void close() {
        // The threads are stopped first so that neither one writes to the track after it is
        // released below.
        stopThreads();
        resourceCache.clear();
        audioTrack.pause();
        audioTrack.stop();
        audioTrack.flush();
        audioTrack.release();

        // Restores the volume read in the constructor, undoing the maximum set by
        // playResourceWithDither.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Returns the cached buffer for resId, or reads the whole raw resource in 1 KB chunks, copies
     * it into a heap ByteBuffer and caches it. The lock is not held during the read, so two
     * callers loading the same id may both read it, and the later put replaces the earlier entry.
     * Any failure is logged and yields a fresh two-byte buffer: a single zero sample that
     * mixSamples repeats as silence.
     */
    private ByteBuffer loadResource(int resId) {
        final ByteBuffer buffer;

        synchronized (resourceCache) {
            buffer = (ByteBuffer) resourceCache.get(resId);
            if (buffer != null) {
                return buffer;
            }
        }

        try {
            InputStream fis = context.getResources().openRawResource(resId);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int bytesRead;
            byte[] readBuffer = new byte[1024];
            while (-1 != (bytesRead = fis.read(readBuffer, 0, readBuffer.length))) {
                bos.write(readBuffer, 0, bytesRead);
            }

            final ByteBuffer audioBuffer = ByteBuffer.allocate(bos.size());
            audioBuffer.put(bos.toByteArray());
            // put leaves the position at the end, so rewinding is what makes the first getShort in
            // mixSamples read from the start.
            audioBuffer.rewind();

            synchronized (resourceCache) {
                resourceCache.put(resId, audioBuffer);
            }

            return audioBuffer;
        } catch (Exception exception) {
            DtsLog.e(TAG, "DEMUX Error reading track", exception);
        }

        return ByteBuffer.allocate(2);
    }

    /**
     * Fade in track volume from 0 to full
     * @param delay_ms milliseconds to wait before fading in
     */
    public void fadeInVolume(int delay_ms) {
        // Only a playing track gets faded, which is why playResourceWithDither calls play before
        // fadeInVolume.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Steps the volume through 0, 0.05 … 0.95, waiting 10 ms after each step, which
                // takes about 200 ms on the main thread. It then jumps to full volume, because the
                // loop stops short of 1.
                for (int i = 0; i < 20; i++) {
                    try {
                        setStereoVolume(i * 0.05f, i * 0.05f);
                    } catch (IllegalStateException e) {
                        DtsLog.e(TAG, "IllegalStateException", e);
                    }

                    synchronized (this) {
                        try {
                            wait(10);
                        } catch (InterruptedException e) {
                            DtsLog.e(TAG, "InterruptedException", e);
                        }
                    }
                }
                try {
                    setStereoVolume(1f, 1f);
                } catch (IllegalStateException e) {
                    DtsLog.e(TAG, "IllegalStateException", e);
                }
            }
        }, delay_ms);
    }

    /**
     * Fade out volume from current to 0
     * @param delay_ms milliseconds to wait before fading out
     */
    public void fadeOutVolume(int delay_ms) {
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mirrors the fade-in: it goes from 1.0 down to 0.05 in 20 steps of 10 ms, then
                // sets exactly 0.
                for (int i = 0; i < 20; i++) {
                    try {
                        setStereoVolume(1f - i * 0.05f, 1f - i * 0.05f);
                    } catch (IllegalStateException e) {
                        DtsLog.e(TAG, "IllegalStateException", e);
                    }

                    synchronized (this) {
                        try {
                            wait(10);
                        } catch (InterruptedException e) {
                            DtsLog.e(TAG, "IllegalStateException", e);
                        }
                    }
                }
                try {
                    setStereoVolume(0f, 0f);
                } catch (IllegalStateException e) {
                    DtsLog.e(TAG, "IllegalStateException", e);
                }
            }
        }, delay_ms);
    }

    /**
     * @return playback state of AudioTrack (play = 3, stop = 1, pause = 2)
     */
    public int getPlayState() {
        return audioTrack.getPlayState();
    }

    /**
     * @return Initialization state of AudioTrack object (Initialized = 1, Uninitialized = 0, No static data = 2)
     */
    public int getPlayerState(){
        return audioTrack.getState();
    }

    /**
     * Pause Dither player and unregister audio focus change listener
     */
    public void pause() {

        // Focus is given up only if it is held, and the state is reset to 0 so that play requests
        // focus again next time.
        if (hasAudioFocus()) {
            DtsLog.d(TAG, "abandoning audio focus");
            audioManager.abandonAudioFocus(this);
            audioFocusState = 0;
        }

        if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
            }
        }

    }

    /**
     * Launch Dither Player by requesting audio focus
     */
    public void play() {

        if (!hasAudioFocus()) {
            DtsLog.d(TAG, "requesting audio focus");
            // The track below is started whether or not this request is granted; audioFocusState
            // only becomes GAIN when it is.
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            }
        }

        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
        }
    }

    /**
     * Producer loop: it releases startSemaphore once so playResourceWithDither can return, then
     * repeatedly mixes into the block the track thread will not write next. After each fill it
     * releases sampleReadySemaphore and blocks on trackReadySemaphore until that write has
     * finished. An interrupt while it is blocked ends the loop.
     */
    private Thread createSampleThread() {
        Thread sampleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startSemaphore.release();

                boolean running = true;
                while (running) {
                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        // On the first pass useBufferA is false, so A is refilled while B, which
                        // playResourceWithDither filled beforehand, is written. From then on the
                        // sample thread fills whichever block the track thread did not just take.
                        if (useBufferA) {
                            sampleBufferB = mixSamples(minBufferSize);
                        } else {
                            sampleBufferA = mixSamples(minBufferSize);
                        }
                    }

                    // Released even when the track is not initialized, so the two threads keep
                    // alternating instead of both blocking.
                    sampleReadySemaphore.release();

                    try {
                        trackReadySemaphore.acquire();
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
                DtsLog.d(TAG, "sampleThread exiting");
            }
        });

        sampleThread.setPriority(Thread.NORM_PRIORITY + 1);
        return sampleThread;
    }

    /**
     * Consumer loop: it waits for a mixed block and writes it to the track in streaming mode. It
     * then flips useBufferA so the next fill targets the block just written, and releases
     * trackReadySemaphore to let the producer continue. An interrupt during the wait sets running
     * to false and exits through continue.
     */
    private Thread createTrackThread() {
        Thread trackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean running = true;
                while (running) {
                    try {
                        sampleReadySemaphore.acquire();
                    } catch (InterruptedException e) {
                        running = false;
                        continue;
                    }

                    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        if (useBufferA) {
                            synchronized (DitherPlayer.this) {
                                audioTrack.write(sampleBufferA, 0, sampleBufferA.length);
                            }
                        } else {
                            synchronized (DitherPlayer.this) {
                                audioTrack.write(sampleBufferB, 0, sampleBufferB.length);
                            }
                        }
                        // The flip happens only inside the state check, so an uninitialized track
                        // leaves the selection unchanged.
                        useBufferA = !useBufferA;
                    }
                    trackReadySemaphore.release();
                }
                DtsLog.d(TAG, "trackThread exiting");
            }
        });

        trackThread.setPriority(Thread.NORM_PRIORITY + 1);
        return trackThread;
    }


    /**
     * Load Dither effect sample and launch audioTrack player thread
     * Stop current audioTrack player thread if any
     * @param resId raw resource id of the audio to play
     */
    public void playResourceWithDither(int resId) {
        // set the system volume to maximum
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        // Any previous producer and consumer are stopped and joined first; this also stops the
        // track, which is started again below.
        stopThreads();
        // Permits left over from the old threads would let a new thread pass its first acquire
        // before the other side had run, so both counts are reset to zero.
        sampleReadySemaphore.drainPermits();
        trackReadySemaphore.drainPermits();

        // user selected audio
        primaryBuffer = loadResource(resId);
        // load dither sample
        int id = context.getResources().getIdentifier("dither_16b_2c_48k_1s_s16be", "raw", context.getPackageName());
        secondaryBuffer = loadResource(id);
        // The track must be playing before fadeInVolume is called, or that method's check would
        // skip the fade; the fade itself starts 200 ms later.
        audioTrack.play();
        fadeInVolume(200);
        // Block B must hold mixed data before the threads start, because the track thread's first
        // write is B, and the sample thread does not refill B until its second pass.
        sampleBufferA = mixSamples(minBufferSize);
        sampleBufferB = mixSamples(minBufferSize);

        try {
            sampleThread = createSampleThread();
            trackThread = createTrackThread();
            // Start producer and consumer threads
            DtsLog.d(TAG, "Starting sample threads");
            // Both threads are started before waiting, and the wait below returns once the sample
            // thread has begun; the track thread may still be starting.
            sampleThread.start();
            trackThread.start();
            // Wait for threads to start before returning
            startSemaphore.acquire();
        }  catch(InterruptedException e) {
            DtsLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Swaps the two bytes of a 16-bit value, so 0x1234 becomes 0x3412. The mask after the right
     * shift drops the sign-extended bits of negative values.
     */
    private short swapBytes(short value) {
        short result = (short)((value & 0x00ff) << 8);
        return (short)(result | ((value >> 8) & 0x00ff));
    }

    /**
     * Produces numBytes bytes, two per output sample, reading one big-endian 16-bit value from
     * each source and looping either source from its start when it runs out. The primary value is
     * shifted up 16 bits and scaled by masterGain, the secondary is shifted up only 1 bit, and the
     * sum is shifted back down 16. For example, primary 1000 at gain 0.5 with secondary 16384
     * gives (32768000 + 32768) >> 16 = 500, so the secondary never adds more than one unit.
     */
    private byte[] mixSamples(final int numBytes) {
        final ByteBuffer buffer = ByteBuffer.allocate(numBytes);
        short primarySample;
        short secondarySample;

        for (int i = 0; i < numBytes; i += 2) {
            // Rewinds once two or fewer bytes remain. A two-byte buffer therefore rewinds before
            // every read and repeats its single value.
            if (primaryBuffer.position() >= primaryBuffer.limit() - 2) {
                primaryBuffer.rewind();
            }
            if (secondaryBuffer.position() >= secondaryBuffer.limit() - 2) {
                secondaryBuffer.rewind();
            }

            primarySample = primaryBuffer.getShort();
            secondarySample = secondaryBuffer.getShort();
            // convert to 32 bit to avoid overflow
            long sample32a = ((long)primarySample) << 16;
            sample32a = (long)((double)sample32a * masterGain);
            long sample32b = ((long)secondarySample) << 1;
            // mix buffers
            long sample32 = (sample32a + sample32b) >> 16 ;

            // do a very cheesy dynamic range limit
            if (sample32 > Short.MAX_VALUE)
                sample32 = (long)Short.MAX_VALUE;
            // Together with the check above, this limits the result to 16 bits, since a gain above
            // 1 can push the sum past that range; primary 20000 at gain 2 gives 40000, which is
            // clamped to 32767.
            if (sample32 < Short.MIN_VALUE)
                sample32 = (long)Short.MIN_VALUE;

            short sample = (short)sample32;
            // After the swap, putShort's big-endian write stores the low byte first, turning
            // big-endian source samples into little-endian output.
            buffer.putShort(swapBytes(sample));

            if (i >= numBytes) {
                break;
            }
        }

        return buffer.array();
    }

    /**
     * The sample thread reads the gain for each sample it mixes, so a change affects only blocks
     * mixed afterwards. A gain of 1 leaves the primary unchanged, and 0 silences it.
     */
    public void setMasterGain(float gain) {
        this.masterGain = gain;
    }

    /**
     * Stop the audio track and unregister audio focus change listener
     */
    public void stop() {

        if (hasAudioFocus()) {
            DtsLog.d(TAG, "abandoning audio focus");
            audioManager.abandonAudioFocus(this);
            audioFocusState = 0;
        }

        // A paused track is not stopped here and stays paused.
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
    }

    /**
     * Set both the left and right channel volumes.  Note, this sets the master
     * volume over other software controlled volumes.
     * @param leftVolume The left volume where 1.0 is full volume.
     * @param rightVolume The right volume where 1.0 is full volume.
     */
    public void setStereoVolume(float leftVolume, float rightVolume) {

        // Volumes are applied only to an initialized track; otherwise the call does nothing.
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            audioTrack.setStereoVolume(leftVolume, rightVolume);
    }

    // fade out audio track volume
    public void stopAudioTrackPlayer() {
        // The fade is posted to run later on the main thread, so callers such as stopThreads carry
        // on without waiting for it.
        fadeOutVolume(0);
    }

    /**
     * Interrupts both threads before joining either, so a thread blocked on its semaphore waiting
     * for the other is woken instead of being left waiting. A null thread is skipped and a
     * reference is cleared after its join, so calling this with no threads running only stops the
     * track.
     */
    public void stopThreads() {
        stopAudioTrackPlayer();
        stop();

        if (trackThread != null) {
            trackThread.interrupt();
        }

        if (sampleThread != null) {
            sampleThread.interrupt();
        }

        try {
            if (trackThread != null) {
                trackThread.join();
                trackThread = null;
            }

            if (sampleThread != null) {
                sampleThread.join();
                sampleThread = null;
            }

            DtsLog.d(TAG, "Threads terminated");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // instantiate dither player and audioTrack
    public DitherPlayer(Context context) {

        sampleReadySemaphore = new Semaphore(0);
        trackReadySemaphore = new Semaphore(0);
        startSemaphore = new Semaphore(0);
        this.context = context;
        audioFocusState = 0;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // This byte count sets both the track's buffer size and the size of every mixed block.
        minBufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO,
                                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        // Read once here and restored in close.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    }
}

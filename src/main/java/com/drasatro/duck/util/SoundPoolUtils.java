/*
 * Plays short sound effects through one shared SoundPool, loading each raw resource on its first
 * request and reusing the sample id after that. Callers get the single instance from getInstance
 * and call playVideoByType with one of the type constants. That method picks a raw resource and
 * hands it to playVideo, which checks the stored "pressed_sound" preference, loads resources it
 * has not seen and plays them. release frees the pool and clears both caches, and a later
 * playVideo builds a new pool on demand.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

import com.drasatro.duck.R;
import com.drasatro.duck.util.ext.MMKVUtil;

public class SoundPoolUtils {

    private static final String TAG = "SoundPoolUtils";
    /**
     * 同时播放数
     */
    private static final int MAX_STREAMS = 2;
    /**
     * 循环次数
     */
    private static final int LOOP = 0;
    /**
     * 速率
     */
    private static final float RATE = 1.0f;
    /**
     * 优先级
     */
    private static final int DEFAULT_PRIORITY = 1;
    /**
     * 左声道
     */
    private static final int LEFT_VOLUME = 1;
    /**
     * 右声道
     */
    private static final int RIGHT_VOLUME = 1;

    /**
     * Sample-rate quality argument, used only by the pre-API-21 constructor.
     */
    private static final int DEFAULT_QUALITY = 0;

    /**
     * 键盘
     */
    public static final int KEYBOARD = 1;
    /**
     * 鸭子
     */
    public static final int DUCK = 2;
    /**
     * 类别
     */
    public static final int CATEGORY = 3;
    /**
     * 再写一题
     */
    public static final int AGAIN = 4;
    /**
     * 作业结束
     */
    public static final int COMPLETE = 5;

    private Context mContext;

    private SoundPool mSoundPool;

    /**
     * The singleton keeps the context passed to the first getInstance call, and later calls ignore
     * their context argument.
     */
    private static SoundPoolUtils sSoundPoolUtils = null;


    private SoundPoolUtils(Context context) {
        mContext = context;
        intSoundPool();
    }

    /**
     * Uses the Builder on API 21 and later, and the older constructor on the music stream below
     * that. Called from the constructor, and again by playVideo after release has set the pool to
     * null.
     */
    private void intSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
        } else {
            mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, DEFAULT_QUALITY);
        }
    }

    public static SoundPoolUtils getInstance(Context context) {
        if (sSoundPoolUtils == null) {
            synchronized (SoundPoolUtils.class) {
                // This second check runs inside the class lock, so two concurrent first calls do
                // not each build an instance.
                if (sSoundPoolUtils == null) {
                    sSoundPoolUtils = new SoundPoolUtils(context);
                }
            }
        }
        return sSoundPoolUtils;
    }

    /**
     * Maps a raw resource id to the pool's sample id and is filled only when a load completes, so
     * a resource that is still loading is not found here yet.
     */
    SparseArray<Integer> sparseArray = new SparseArray<>();

    /**
     * Maps sample id to raw resource id for loads that have not completed yet.
     */
    SparseArray<Integer> pendingLoads = new SparseArray<>();

    public void playVideo(final int resId) {
        Boolean pressed_sound = MMKVUtil.INSTANCE.get("pressed_sound", true);
        if (!pressed_sound) {
            return;
        }
        if (mSoundPool == null) {
            intSoundPool();
        }
        Integer integer = sparseArray.get(resId);
        TLog.e(TAG, "load:" + integer);
        // On the first request for a resource, load returns a sample id at once, but the sample
        // can be played only after the completion callback.
        if (integer == null) {
            integer = mSoundPool.load(mContext, resId, 1);
            final Integer finalLoad = integer;
            // The pool has a single completion listener, and each new load replaces it. The
            // listener therefore looks the sample up in pendingLoads instead of capturing resId,
            // so an earlier load still gets cached after a later load has swapped the listener.
            pendingLoads.put(finalLoad, resId);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Integer loadedRes = pendingLoads.get(sampleId);
                    if (loadedRes != null) {
                        pendingLoads.remove(sampleId);
                        sparseArray.put(loadedRes, sampleId);
                    }
                    // Plays the sample once it is ready, so the first request for a resource is
                    // heard when loading finishes.
                    soundPool.play(sampleId, LEFT_VOLUME, RIGHT_VOLUME, DEFAULT_PRIORITY, LOOP, RATE);
                }
            });
        }
        mSoundPool.play(integer, LEFT_VOLUME, RIGHT_VOLUME, DEFAULT_PRIORITY, LOOP, RATE);
    }

    public void playVideoByType(int type) {
        // Type values other than the five constants match no case and play nothing.
        switch (type) {
            case KEYBOARD://键盘
                // Math.random() returns a value in [0,1), so this yields 1 to 8; for example, 0.93
                // gives 0.93*8+1 = 8.44, which is truncated to 8.
                int random = (int) (Math.random() * 8 + 1);
                switch (random) {
                    case 1:
                        playVideo(R.raw.keyboard_1);
                        break;
                    case 2:
                        playVideo(R.raw.keyboard_2);
                        break;
                    case 3:
                        playVideo(R.raw.keyboard_3);
                        break;
                    case 4:
                        playVideo(R.raw.keyboard_4);
                        break;
                    case 5:
                        playVideo(R.raw.keyboard_5);
                        break;
                    case 6:
                        playVideo(R.raw.keyboard_6);
                        break;
                    case 7:
                        playVideo(R.raw.keyboard_7);
                        break;
                    case 8:
                        playVideo(R.raw.keyboard_8);
                        break;
                }
                break;
            case DUCK://鸭子
                playVideo(R.raw.duck);
                break;
            case CATEGORY://类别
                playVideo(R.raw.audio_category);
                break;
            case AGAIN://再写一题
                playVideo(R.raw.audio_again);
                break;
            case COMPLETE://作业结束
                playVideo(R.raw.complete);
                break;
        }
    }

    /**
     * Both maps are cleared because their sample ids belong to the released pool; the next
     * playVideo creates a new pool and reloads each resource.
     */
    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            sparseArray.clear();
            pendingLoads.clear();
        }
    }
}

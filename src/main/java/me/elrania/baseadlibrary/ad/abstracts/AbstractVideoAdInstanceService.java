/*
 * Drives one video ad instance through load and play with the same flow as the interstitial
 * service in this package. initialize stores the application context and configuration, each
 * listener setter starts loadAd or playAd unless a stored flag disables the ad, and subclasses
 * report progress through setStatus. Here initialize is final and getAdStatus can be overridden. A
 * LOAD_FAIL or LOAD_READY status cancels the load timer, and the timer's expiry check treats only
 * LOAD_READY and PLAY_IS_PLAYING as finished. The disable flag is read under a video-specific key.
 */
package me.elrania.baseadlibrary.ad.abstracts;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfigKeyData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;
import me.elrania.baseadlibrary.exception.data.LoadError;
import me.elrania.baseadlibrary.exception.data.PlayError;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;
import me.elrania.baseadlibrary.utils.TrackerAnalytics;

public abstract class AbstractVideoAdInstanceService extends AbstractAdInstanceService {

    /**
     * isDisabled reads stored values through this context, so initialize must run before either
     * listener setter.
     */
    protected Context context;
    /**
     * AD_STATUS_UNKNOWN has no dispatch branch, so the starting value never triggers a callback.
     */
    protected EnumAdStatus status = EnumAdStatus.AD_STATUS_UNKNOWN;
    public AdInstanceConfiguration configuration;

    /**
     * Each setter stores its listener before loading or playing, so failures reported during that
     * call reach it. A null listener silently drops its callbacks.
     */
    protected AdLoadCallbackListener loadListener;
    protected AdPlayCallbackListener playListener;
    private AdInstanceConfigKeyData configKeyData;

    // true once initSdk() has been called
    private boolean initialized;

    /**
     * Holds the one live load timer. startTimeout replaces it, and the LOAD_FAIL and LOAD_READY
     * branches cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Final, so subclasses cannot change this setup. getAdTag is evaluated for the message before
     * configuration is assigned.
     */
    @Override
    public final void initialize(Context context, AdInstanceConfiguration configuration) {
        // The application context is stored instead of the caller's own context.
        this.context = CheckUtils.checkNotNull(context).getApplicationContext();
        this.configuration = CheckUtils.checkNotNull(configuration,
                String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getAdTag()));
        // Built once here, so getAdInstanceConfigKeyData returns null before initialize runs.
        configKeyData = new AdInstanceConfigKeyData(configuration.adInstanceName, configuration.adConfigKey);
    }

    /**
     * Not final. The timer's onFinish calls it up to three times, for its check and for the
     * reported extra, so an override decides whether a timeout is reported.
     */
    @Override
    public EnumAdStatus getAdStatus() {
        return status;
    }

    /**
     * The empty-string extra never equals loadReadyTag, and it is what error callbacks receive as
     * their extra.
     */
    public final void setStatus(EnumAdStatus adStatus) {
        setStatus(adStatus, "");
    }

    /**
     * The field is written before dispatching, so a listener calling getAdStatus from its callback
     * sees the new status.
     */
    public final void setStatus(EnumAdStatus adStatus, Object extraObj) {
        this.status = adStatus;
        dispatchStatus(adStatus, extraObj);
    }


    /**
     * Load statuses go to loadListener, and play statuses and clicks go to playListener. A status
     * without a branch only updates the field.
     */
    private void dispatchStatus(EnumAdStatus adStatus, Object T) {
        if (adStatus == EnumAdStatus.AD_STATUS_LOAD_NOT_INIT) {
            Log.i(getAdTag(), getAdTag() + "_load,is not init");
            if (loadListener != null)
                loadListener.onLoadError(new ErrorMsg(LoadError.AD_IS_NOT_INIT.getErrorCode(),
                        LoadError.AD_IS_NOT_INIT.getErrorMsg(), configuration, T));

        } else if (adStatus == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            Log.i(getAdTag(), getAdTag() + "_load, is loading");
            if (loadListener != null) {
                loadListener.onLoadError(new ErrorMsg(LoadError.AD_IS_LOADING.getErrorCode(),
                        LoadError.AD_IS_LOADING.getErrorMsg(), configuration, T));
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_LOAD_START) {
            Log.i(getAdTag(), getAdTag() + "_load, load start");
            // The timer starts before the listener check, so it also runs without a load listener.
            // It then finds the captured listener null at expiry.
            startTimeout(configuration.loadTimeoutMillis, loadListener);
            if (loadListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                loadListener.onLoadStart(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_LOAD_FAIL) {
            Log.i(getAdTag(), getAdTag() + "_load, load fail");
            // Cancelling here means a failure before expiry is not followed by a timeout report.
            // setLoadListener also lands here for a disabled ad or a throwing loadAd.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (loadListener != null) {
                loadListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_FAILED.getErrorCode(),
                        LoadError.AD_LOAD_FAILED.getErrorMsg(), configuration, T));
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {
            Log.i(getAdTag(), getAdTag() + "_load, load ready");
            // Cancelled before the listener check, so the countdown stops even when no load
            // listener is set.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (loadListener != null) {
                // A null or empty extra fails this check, and both branches end in
                // onLoadSucceeded.
                if (loadReadyTag.equals(T)) {

                    TrackerAnalytics.getInstance();
                    new StringBuilder("ad_instance_").append(configuration.adInstanceName);
                } else {

                    TrackerAnalytics.getInstance();
                    new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                }

                loadListener.onLoadSucceeded(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_NOT_INIT) {
            Log.i(getAdTag(), getAdTag() + "_play, not init");
            if (playListener != null) {
                playListener.onPlayError(new ErrorMsg(PlayError.AD_IS_NOT_INIT.getErrorCode(),
                        PlayError.AD_IS_NOT_INIT.getErrorMsg(), configuration, T));
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY) {
            Log.i(getAdTag(), getAdTag() + "_play, not ready");
            if (playListener != null) {
                playListener.onPlayError(new ErrorMsg(PlayError.AD_DO_NOT_LOADED.getErrorCode(),
                        PlayError.AD_DO_NOT_LOADED.getErrorMsg(), configuration, T));
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR) {
            Log.i(getAdTag(), getAdTag() + "_play, paly error");
            if (playListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                // setPlayListener also lands here for a disabled ad or a throwing playAd, and its
                // reason string becomes the extra.
                playListener.onPlayError(new ErrorMsg(PlayError.AD_PLAY_FAILED.getErrorCode(),
                        PlayError.AD_PLAY_FAILED.getErrorMsg(), configuration, T));
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_START) {
            Log.i(getAdTag(), getAdTag() + "_play, play start");
            if (playListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                playListener.onPlayStart(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING) {
            Log.i(getAdTag(), getAdTag() + "_play, is playing");
            if (playListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);
                playListener.onPlaying(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_CLOSED) {
            Log.i(getAdTag(), getAdTag() + "_play, closed");
            if (playListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                playListener.onPlayClosed(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_PLAY_COMPLETE) {
            Log.i(getAdTag(), getAdTag() + "_play, complete");
            if (playListener != null) {

                TrackerAnalytics.getInstance();
                new StringBuilder("ad_instance_").append(configuration.adInstanceName);

                playListener.onPlayComplete(configuration);
            }
        } else if (adStatus == EnumAdStatus.AD_STATUS_CLICK_AD) {
            // The log line is written only when a play listener exists, so a click without one
            // leaves only the status field changed.
            if (null != playListener) {
                Log.i(getAdTag(), getAdTag() + "_click, complete");
                playListener.onAdClick(configuration);
            }
        }
    }

    /**
     * initialized is set after initSdk returns, so if initSdk throws, the flag stays false and a
     * later call retries. A repeat call after success does nothing and logs nothing.
     */
    private void initOnce() {
        if (!initialized) {
            initSdk();
            initialized = true;
        }
    }

    /**
     * When isDelayInitUntilLoad is false, setup runs now. When it is true, setup waits for
     * setLoadListener. Reads configuration, so initialize must come first.
     */
    @Override
    public final void initAd() {

        if (!configuration.isDelayInitUntilLoad) {
            Log.i(getAdTag(), getAdTag() + " initAD");
            initOnce();
        } else {
            if (!initialized) {
                Log.i(getAdTag(), getAdTag() + " isDelayInitUntilLoad=true, so delay initAD");
                return;
            } else {
                Log.i(getAdTag(), getAdTag() + " isDelayInitUntilLoad=true, has initialized");
            }
        }
    }

    @Override
    public final void setLoadListener(AdLoadCallbackListener loadListener) {
        this.loadListener = loadListener;
        // Setup runs before the disable check, so even a disabled ad gets its SDK initialised.
        initOnce();
        if (isDisabled()) {
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, "this ad is disable,did not load");
            return;
        }
        // Any Exception from loadAd becomes LOAD_FAIL with the extra "ad load exception", and its
        // message is only logged.
        try {
            loadAd();
        } catch (Exception e) {
            Log.i(getAdTag(), "load exception_" + e.getMessage());
            setStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, "ad load exception");
        }
    }

    @Override
    public final void setPlayListener(AdPlayCallbackListener playListener) {
        // This does not call initOnce, so SDK setup must already have run through initAd or
        // setLoadListener.
        this.playListener = playListener;
        if (isDisabled()) {
            setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR, "this ad is disable,did not play");
            return;
        }
        try {
            playAd();
        } catch (Exception e) {
            Log.i(getAdTag(), "play exception_" + e.getMessage());
            setStatus(EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR, "ad play exception");
        }
    }

    /**
     * Called for every log line and inside initialize before configuration is set, so it must not
     * depend on configuration.
     */
    protected abstract String getAdTag();

    /**
     * Reached only through initOnce, and not called again after it returns normally.
     */
    protected abstract void initSdk();

    /**
     * Runs on each setLoadListener call for an enabled ad, and any Exception it throws is reported
     * as LOAD_FAIL.
     */
    protected abstract void loadAd();

    /**
     * Runs on each setPlayListener call for an enabled ad, and any Exception it throws is reported
     * as PLAY_PLAY_ERROR.
     */
    protected abstract void playAd();


    @Override
    public final AdInstanceConfiguration getAdInstanceConfiguration() {
        return configuration;
    }

    @Override
    public final AdInstanceConfigKeyData getAdInstanceConfigKeyData() {
        return configKeyData;
    }

    // the ad counts as disabled when its stored status value is non-zero
    private boolean isDisabled() {

        // The key is the instance name followed by "ad_video_status". For an instance named
        // "reward" it is "rewardad_video_status": 0 means enabled, and any other value means
        // disabled.
        if (SPOneDayLimitTimesUtils.getInt(context, configuration.adInstanceName + "ad_video_status") == 0) {
            return false;
        }
        return true;
    }


    /**
     * A timeout of 0 means no timer. The 50 ms tick does nothing, and only onFinish matters. The
     * timer is cancelled when the load succeeds or fails. For example, with a 10000 ms timeout and
     * the ad ready at 3000 ms, the timer is cancelled at 3000 ms and reports nothing.
     */
    private void startTimeout(long milliseconds, final AdLoadCallbackListener loadListener) {
        // Logged before the zero check, so a timeout of 0 still appears in the log.
        Log.d(getAdTag(), "createAndStartCountDownTimer_milliseconds=" + milliseconds);
        if (milliseconds == 0) {
            return;
        }
        // Cancelling the old timer means a repeated LOAD_START restarts the countdown instead of
        // adding a second one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(milliseconds, 50) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                // Any status other than LOAD_READY and PLAY_IS_PLAYING at expiry is reported. For
                // example, if the status is still LOAD_START, onLoadError gets AD_LOAD_TIMEOUT
                // with LOAD_START as its extra.
                if (getAdStatus() != EnumAdStatus.AD_STATUS_LOAD_LOAD_READY &&
                        getAdStatus() != EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING) {
                    // The listener checked here is the one captured when the timer was created,
                    // not the current field.
                    if (null != loadListener) {//加载广告超时设置
                        loadListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_TIMEOUT.getErrorCode(),
                                LoadError.AD_LOAD_TIMEOUT.getErrorMsg(), configuration, getAdStatus()));
                    }

                }
            }
        };
        countDownTimer.start();
    }
}

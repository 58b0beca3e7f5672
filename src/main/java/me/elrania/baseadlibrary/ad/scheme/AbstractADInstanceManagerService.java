/*
 * Builds one ad instance per configuration and drives load and play runs over them. init or
 * resetConfigurations passes each configuration to AdInstanceGenerator, initialises the resulting
 * instance, and registers it with a fresh callback status in the shared managerData. loadAllAds
 * loads queued instances one after another, playAllAds plays queued instances, and
 * loadOneAndPlayOne loads the queue head and plays it once it is ready. Each run moves forward
 * only from an instance's load or play callbacks, which call the same action again for the next
 * queued instance and finish through handleLoadEnd or handlePlayEnd. Every event goes first to the
 * configuration's own listener and then to the manager-wide listener given to init.
 */
package me.elrania.baseadlibrary.ad.scheme;

import android.content.Context;
import android.util.Log;

import com.lifecycle.joybar.lifecyclelistener.util.CheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.AbstractAdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.ad.generator.AdInstanceGenerator;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayCallbackStatus;
import me.elrania.baseadlibrary.ad.scheme.data.AdInstanceLoadAndPlayManagerData;
import me.elrania.baseadlibrary.config.abstracts.AdInstanceConfigManagerCallBack;
import me.elrania.baseadlibrary.config.data.AdInstanceConfigKeyData;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;
import me.elrania.baseadlibrary.exception.data.LoadError;
import me.elrania.baseadlibrary.exception.data.PlayError;

/**
 * A subclass supplies getTag and may override the interception checks and hooks at the end. Every
 * run method is either final or private, so a subclass can shape a run only through those checks
 * and hooks.
 */
public abstract class AbstractADInstanceManagerService {
    /**
     * Manager-wide load listener stored by init. It may be null; every relay tests it before
     * calling, so load events then reach only the configuration's own listener.
     */
    private AdLoadCallbackListener loadCallbackListener;
    /**
     * Manager-wide play listener stored by init. Null is allowed and is tested before every relay,
     * in the same way as the load listener.
     */
    private AdPlayCallbackListener playCallbackListener;
    /**
     * Application context set by init. produceAllAdInstances reads this field, not a parameter,
     * when it initialises each instance, so it must be set before instances are produced.
     */
    private Context context;
    /**
     * Copy of the configurations in use. A non-empty list is what makes a second init return
     * early, and resetConfigurations replaces its contents in place.
     */
    private List<AdInstanceConfiguration> adInstanceConfigurations = new ArrayList<>();
    /**
     * Shared by every flow and handed to onLoadEnd and onPlayEnd; each run refills its queue and
     * resets the counters through setState.
     */
    public AdInstanceLoadAndPlayManagerData managerData = new AdInstanceLoadAndPlayManagerData();

    /**
     * 初始化
     *
     * @param context                   //上下文
     * @param adInstanceConfigurations  //用户配置的AdInstanceConfiguration列表，单个或多个都可以
     * @param adLoadCallbackListener    //加载回调，用户侧可以直接感知统一回调的onLoad相关事件，此处区分于callback回调，相当于统一加载入口
     * @param adPlayCallbackListener    //播放回调，用户侧可以直接感知统一回调的onPlay相关事件，此处区分于callback的回调，相当于统一播放入口
     */
    public final void init(Context context,
                           List<AdInstanceConfiguration> adInstanceConfigurations,
                           AdLoadCallbackListener adLoadCallbackListener,
                           AdPlayCallbackListener adPlayCallbackListener) {
        Log.i(getTag(), "isInited___Check isInited :adInstancesConfigurations size =" + this.adInstanceConfigurations.size());
        List<AdInstanceConfiguration> currentConfigurations = this.adInstanceConfigurations;
        // A second init while a non-empty list is held is ignored apart from the log line, and the
        // listeners and context keep their first values. An init with an empty list leaves the
        // list empty, so a later init is still accepted.
        if (currentConfigurations != null && currentConfigurations.size() != 0) {
            Log.d(getTag(), "initialize___this manager has been inited,you can not init it again");
            return;
        }
        // The listeners are replaced only after the guard passes, so a rejected second init cannot
        // swap them.
        this.loadCallbackListener = adLoadCallbackListener;
        this.playCallbackListener = adPlayCallbackListener;
        // The list is copied, so later changes to the caller's list do not affect the init guard
        // or resetConfigurations. A null list is rejected by checkNotNull with a message that
        // includes getTag.
        this.adInstanceConfigurations = new ArrayList<>(CheckUtils.checkNotNull(adInstanceConfigurations
                , String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag())));
        // This must come before produceAllAdInstances, which hands this field to each instance's
        // initialize. Only the application context of the argument is kept.
        this.context = CheckUtils.checkNotNull(context.getApplicationContext());
        // The caller's list is passed here rather than the copy; at this point both hold the same
        // configurations.
        produceAllAdInstances(adInstanceConfigurations);
        // The logged count is the number of status entries created, one for each non-null instance
        // produced.
        Log.i(getTag(), "initialize___produce success ad instance size =" + managerData.callbackStatusMap.size());
    }

    /**
     * 生产所有AdInstance
     * @param adInstanceConfigurations
     */
    private void produceAllAdInstances(List<AdInstanceConfiguration> adInstanceConfigurations){
        //打印各配置的adProviderType
        int size = adInstanceConfigurations.size();
        // Shared by init and resetConfigurations. The first loop only logs each provider type; the
        // second loop builds and registers the instances.
        Log.i(getTag(), "produceAllAdInstances___adInstancesConfigurations size =" + size);
        for (int i = 0; i < size; i++) {
            int adProviderType = adInstanceConfigurations.get(i).adProviderType;
            Log.i(getTag(), "produceAllAdInstances___adProviderType=" + adProviderType);
        }
        //开始初始化各个Instance并加入缓存池
        managerData.adInstanceDataPool.clear();
        // The pool, the service queue and the status map are emptied together, so no instance from
        // an earlier set stays registered. A late callback from such an instance finds no status
        // entry, and the chains then skip their next-step logic for it.
        managerData.adInstanceServiceQueue.clear();
        managerData.callbackStatusMap.clear();
        // Configurations are handled in list order, so the service queue keeps the order of the
        // configuration list.
        for (int i = 0; i < size; i++) {
            // 初始化调用generator进行生产instance
            AdInstanceConfiguration adInstanceConfiguration = adInstanceConfigurations.get(i);
            // The generator chooses the concrete instance from the configuration. A null result
            // skips that configuration silently apart from logging, so there can be fewer
            // instances than configurations.
            AdInstanceService adInstanceService = AdInstanceGenerator.getInstance().generate(adInstanceConfiguration);
            // initialize must run before initAd, because the instance receives its context and
            // configuration in initialize.
            if (adInstanceService != null) {
                //  - instance核心传参
                adInstanceService.initialize(context, adInstanceConfiguration);
                //  - instance 调用一次initialize进行初始化
                adInstanceService.initAd();
                //  - instance 生成keyData, 并装入缓存池
                AdInstanceConfigKeyData adInstanceConfigKeyData = adInstanceService.getAdInstanceConfigKeyData();
                // An instance is identified by its own key data, and its status entry is looked up
                // later by that key.
                Log.i(getTag(), "initAdManagerData___ad instance's keyData=" + adInstanceConfigKeyData.toString());
                //  - instance 加入AdInstanceDataPool缓存池
                managerData.adInstanceDataPool.put(adInstanceConfigKeyData, adInstanceService);
                //  - instance 加入AdInstanceServiceQueue队列
                managerData.adInstanceServiceQueue.offer(adInstanceService);
                //  - status 初始化对应status缓存
                managerData.callbackStatusMap.put(adInstanceConfigKeyData, new AdInstanceLoadAndPlayCallbackStatus());
            }
        }
    }

    /**
     * 重置AdInstanceConfigurations配置,会重新生成关联Instance
     *
     * @param adInstanceConfigurations
     */
    public final void resetConfigurations(List<AdInstanceConfiguration> adInstanceConfigurations) {
        // Can be called between runs to swap the configuration set. The instances are rebuilt from
        // the new list, and the old instances lose their place in the pool, the queues and the
        // status map.
        Log.i(getTag(), "resetConfigurations___");
        // The null check comes before any queue or list is cleared, so a null argument does not
        // reach the clearing steps.
        CheckUtils.checkNotNull(adInstanceConfigurations,
                String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        // The three run queues are emptied here. A run that is still going and reaches its queue
        // finds it empty and ends, until the next run's setState fills it again.
        managerData.adLoadServiceQueue.clear();  //加载队列
        managerData.adPlayServiceQueue.clear();  //播放队列
        managerData.adLoadAndPlayServiceQueue.clear();  //加载播放队列
        // The existing list object is kept and refilled, so the field is never replaced. An empty
        // new list leaves it empty, which lets a later init pass its guard.
        this.adInstanceConfigurations.clear();
        this.adInstanceConfigurations.addAll(adInstanceConfigurations);
        // The new list is handed straight to produceAllAdInstances. The field now holds the same
        // configurations.
        produceAllAdInstances(adInstanceConfigurations);  //重新生成全部AdInstance
        Log.i(getTag(), "resetConfigurations___produce success ad instance size =" + managerData.callbackStatusMap.size());
    }

    /**
     * 给用户提供的加载方法
     *
     * @param preLoadMaxCount      //此次加载上限
     * @param providerTypes        //开发指定的广告平台providerTypes，如果不指定，则不过滤
     * @param adInstanceConfigManagerCallBack //结果回调
     */
    public final void loadAllAds(int preLoadMaxCount, List<Integer> providerTypes,
                                 AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack) {
        // preLoadMaxCount is checked only after a load succeeds, so 0 or 1 still loads one
        // instance, and 2 keeps loading until two successes have arrived.
        Log.i(getTag(), "loadAllAds___limitLoadNumber=" + preLoadMaxCount);
        // State 0 selects the load run. setState has to come before the filter: it refills the
        // queue, and refilling after filtering would undo the filter.
        setManagerState(0);
        // With null or empty providerTypes nothing is removed, and every queued instance takes
        // part.
        removeUnlistedServices(managerData.adLoadServiceQueue, providerTypes);
        // Starts the chain with the first queued instance. The chain continues from load
        // callbacks, so this call returns once the first listener is registered.
        loadThisAndLoadNextAction(managerData, preLoadMaxCount, adInstanceConfigManagerCallBack);
    }

    /**
     * 给用户提供的加载播放方法，加载一个播放一个
     *
     * @param adInstanceConfigManagerCallBack
     * @param providerTypes              //指定可直接播放的已加载广告平台providerTypes
     */
    public final void loadOneAndPlayOne(AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack,
                                        List<Integer> providerTypes) {
        // The play limit is fixed at 1: the run ends at the first close of a played ad.
        Log.i(getTag(), "loadOneAndPlayOne___" + "limitPlayNumber=1");
        // State 2 selects the load-and-play run and, as with the other runs, must come before the
        // queue is touched.
        setManagerState(2);
        // null is passed, so this queue is never filtered. providerTypes only decides which
        // already loaded instances findLoadReadyService may play ahead of the queue head.
        removeUnlistedServices(managerData.adLoadAndPlayServiceQueue, null);
        // The parameters are passed on in a different order from the public signature: callback
        // first there, types last here.
        loadOneAndPlayOneAction(managerData, 1, adInstanceConfigManagerCallBack, providerTypes);
    }

    /**
     * 给用户提供的播放方法，播放上限为1
     *
     * @param adInstanceConfigManagerCallBack
     * @param providerTypes        //开发指定的广告平台providerTypes，如果不指定，则不过滤
     */
    public final void playAllAds(AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack,
                                 List<Integer> providerTypes) {
        CheckUtils.checkState();
        // Each call plays at most one ad: the limit handed to the chain is 1, and the first close
        // ends the run.
        Log.i(getTag(), "playAllAds___" + "limitPlayNumber=" + 1);
        // State 1 selects the play run. It must run before the filter for the same reason as in
        // loadAllAds.
        setManagerState(1);
        // Null or empty providerTypes keeps every queued instance. Otherwise only the listed
        // provider types stay in the play queue for this run.
        removeUnlistedServices(managerData.adPlayServiceQueue, providerTypes);
        playThisAndPlayNextAction(managerData, 1, adInstanceConfigManagerCallBack);
    }

    //用户侧方法 End ==================================================================

    /**
     * 设置状态
     *
     * @param state
     */
    private void setManagerState(int state) {
        // All three public runs pass through here before touching their queue: 0 from loadAllAds,
        // 1 from playAllAds and 2 from loadOneAndPlayOne.
        managerData.setState(state);
    }

    /**
     * 一个一个进行加载播放，直到达到播放上限
     *
     * @param adInstanceLoadAndPlayManagerData //上下文数据
     * @param limitPlayTimes        //此次播放上限
     * @param providerTypes        //指定可直接播放的已加载广告平台providerTypes
     * @param adInstanceConfigManagerCallBack  //结果回调
     */
    private void loadOneAndPlayOneAction(final AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData,
                                         final int limitPlayTimes,
                                         AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack,
                                         List<Integer> providerTypes) {
        Log.i(getTag(), "loadOneAndPlayOneAction___" +
                "adLoadServiceQueue.size()=" + adInstanceLoadAndPlayManagerData.adLoadAndPlayServiceQueue.size());
        BlockingQueue<AdInstanceService> adLoadAndPlayServiceQueue = adInstanceLoadAndPlayManagerData.adLoadAndPlayServiceQueue;
        // Before anything is loaded, an already LOAD_READY and unblocked instance of a listed
        // provider type is played at once. With null or empty providerTypes the search returns
        // null, and the queue head is loaded instead.
        final AdInstanceService readyPlayService = findLoadReadyService(adLoadAndPlayServiceQueue, providerTypes);
        if (readyPlayService != null) {
            Log.i(getTag(), "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_" + readyPlayService.getAdInstanceConfiguration().adProviderType
                    + "_and is going to play");
            // The ready instance is played through playOneAd but stays in the queue. This listener
            // only decides whether the run ends or continues.
            playOneAd(readyPlayService, new AbstractAdPlayCallbackListener() {
                @Override
                public void onPlayError(ErrorMsg errorMsg) {
                    // Any play error in this shortcut ends the whole run; no other queued instance
                    // is tried.
                    super.onPlayError(errorMsg);
                    Log.i(getTag(), "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_" + readyPlayService.getAdInstanceConfiguration().adProviderType
                            + "_but Play error,so stop");
                    handlePlayEnd(adInstanceConfigManagerCallBack);
                }

                @Override
                public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayClosed(adInstanceConfiguration);
                    Log.i(getTag(), "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_" + readyPlayService.getAdInstanceConfiguration().adProviderType
                            + "_Play Closed");
                    //play end after，to check play times
                    int playSucceedTimesTemp = adInstanceLoadAndPlayManagerData.playSucceedTimes;
                    Log.i(getTag(), "loadOneAndPlayOneAction___adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimesTemp);
                    if (playSucceedTimesTemp >= limitPlayTimes) {//exceed
                        Log.i(getTag(), "loadOneAndPlayOneAction___this PlayTimes has exceed limitPlayTimes and  stop load next");
                        handlePlayEnd(adInstanceConfigManagerCallBack);
                    } else { //next
                        Log.i(getTag(), "loadOneAndPlayOneAction___this PlayTimes does not  exceed  limitPlayTimes and will  load  next");
                        // The recursion can only run again for a limit above 1, and it starts the
                        // search for a ready instance again.
                        loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                    }
                }
            });
            // The shortcut returns so the queue head is not also loaded while the ready instance
            // plays.
            return;
        }
        //Peek adInstanceService in adLoadAndPlayServiceQueue;
        final AdInstanceService adInstanceService = adLoadAndPlayServiceQueue.peek();
        // An empty queue ends the run through handlePlayEnd, which calls onPlayEnd on the
        // callback.
        if (adInstanceService == null || adLoadAndPlayServiceQueue == null) {
            Log.i(getTag(), "loadOneAndPlayOneAction___adLoadAndPlayServiceQueue is empty,loadOneAndPlayOneAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
            handlePlayEnd(adInstanceConfigManagerCallBack);
            return;
        }
        // An instance blocked for load or for play is dropped from the queue, and the chain moves
        // on to the next one first. Only afterwards is AD_LOAD_EXCEED_LIMIT_TIMES reported for the
        // dropped instance, so listeners hear of it after the next instance is set up.
        if (isLoadIntercepted(adInstanceService) || isPlayIntercepted(adInstanceService)) {  //has been intercepted,to do by user self
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is intercepted  and poll self to loadOneAndPlayOneAction");
            adLoadAndPlayServiceQueue.poll();
            loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
            if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (loadCallbackListener != null) {
                loadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            // The return prevents the dropped instance from also getting a load listener.
            return;
        } else {
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ");
            // Registering this listener is the last step of the method. Every later move of the
            // run, to play or to the next instance, comes from these callbacks.
            adInstanceService.setLoadListener(new AbstractAdLoadCallbackListener() {
                @Override
                public void onLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onLoadStart(adInstanceConfiguration);
                    // A load start is only relayed and does not move the run.
                    Log.i(getTag(), "onAdLoadStart___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                }

                @Override
                public void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
                    // Listeners are told of the success before the status checks, so they hear of
                    // it even when the run ignores this callback.
                    super.onLoadSucceeded(adInstanceConfiguration);
                    Log.i(getTag(), "onAdLoadSucceeded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                    // An instance with no status entry, for example because the map was rebuilt
                    // without its key, reports its success but cannot move the run.
                    if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()) == null) {
                        return;
                    }
                    // hasDealtNext lets one instance drive the chain only once. A repeated success
                    // callback from the same instance does not start a second play. Each run's
                    // setState sets the flag back to false.
                    if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext) { //处理了，防止多次调用
                        Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing");
                        return;
                    }
                    adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext = true;
                    Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad load Succeeded and play this and load next");
                    Log.i(getTag(), "playOneAndLoadOneAction____" + "adServiceQueue.size()=" + adInstanceLoadAndPlayManagerData.adLoadAndPlayServiceQueue.size());
                    // The search runs again now that the head may itself be LOAD_READY. If the
                    // head has a listed provider type, it can be found here and played through
                    // playOneAd while it stays in the queue.
                    AdInstanceService readyPlayService = findLoadReadyService(adInstanceLoadAndPlayManagerData.adLoadAndPlayServiceQueue, providerTypes);
                    if (readyPlayService != null) {
                        Log.i(getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,is going to play");
                        playOneAd(readyPlayService, new AbstractAdPlayCallbackListener() {
                            @Override
                            public void onPlayError(ErrorMsg errorMsg) {
                                super.onPlayError(errorMsg);
                                Log.i(getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,to play,Play error");
                                // As in the first shortcut, a play error ends the run.
                                handlePlayEnd(adInstanceConfigManagerCallBack);
                            }

                            @Override
                            public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onPlayClosed(adInstanceConfiguration);
                                Log.i(getTag(), "playOneAndLoadOneAction____In Front Of The Queue has Available ad,to play,Play end");
                                //play end after，to check play times
                                int playSucceedTimesTemp = adInstanceLoadAndPlayManagerData.playSucceedTimes;
                                Log.i(getTag(), "playOneAndLoadOneAction____adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimesTemp);
                                // The count here has already been raised by playOneAd, so the
                                // first close gives 1 against the limit of 1 and ends the run.
                                if (playSucceedTimesTemp >= limitPlayTimes) {//exceed
                                    Log.i(getTag(), "playOneAndLoadOneAction____this PlayTimes has exceed limitPlayTimes and stop load next");
                                    handlePlayEnd(adInstanceConfigManagerCallBack);
                                } else { //next
                                    Log.i(getTag(), "playOneAndLoadOneAction____this PlayTimes does not  exceed limitPlayTimes and will  load  next");
                                    loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                                }
                            }
                        });
                        return;
                    }
                    //pop queue
                    BlockingQueue<AdInstanceService> loadAndPlayServiceQueue = adInstanceLoadAndPlayManagerData.adLoadAndPlayServiceQueue;
                    // Otherwise whatever is now at the head is taken off and played. Since the
                    // head was only peeked before, this is the instance that just loaded unless
                    // the queue changed in between.
                    final AdInstanceService playNextService = loadAndPlayServiceQueue.poll();
                    // The queue can be empty here if it was cleared while the load was running,
                    // for example by resetConfigurations. The run then ends.
                    if (playNextService == null) {
                        Log.i(getTag(), "playOneAndLoadOneAction___LoadPlayServiceQueue is empty,playOneAndLoadOneAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
                        handlePlayEnd(adInstanceConfigManagerCallBack);
                        return;
                    }
                    // A blocked instance is not played. The chain moves on before
                    // AD_PLAY_EXCEED_LIMIT_TIMES is relayed, and the blocked instance is not put
                    // back in the queue.
                    if (isLoadIntercepted(playNextService) || isPlayIntercepted(playNextService)) {  //has been intercepted,to do by user self
                        Log.i(getTag(), playNextService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to loadOneAndPlayOne");
                        loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                        if (playNextService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                            playNextService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(new ErrorMsg(
                                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), playNextService.getAdInstanceConfiguration()));
                        }
                        if (playCallbackListener != null) {
                            playCallbackListener.onPlayError(new ErrorMsg(
                                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), playNextService.getAdInstanceConfiguration()));
                        }
                        return;
                    } else {
                        Log.i(getTag(), playNextService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ");
                        // Registering the play listener is the last step here. Play progress, the
                        // count and the end of the run all come back through these callbacks.
                        playNextService.setPlayListener(new AbstractAdPlayCallbackListener() {
                            @Override
                            public void onPlayError(ErrorMsg errorMsg) {
                                super.onPlayError(errorMsg);
                                // A play error does not count and does not end the run. The chain
                                // moves to the next queued instance first and relays the error
                                // afterwards.
                                Log.i(getTag(), "onAdPlayError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                                Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad PlayError and load next");
                                loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                                if (playNextService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                                    playNextService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(errorMsg);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onPlayError(errorMsg);
                                }
                            }

                            @Override
                            public void onPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onPlayStart(adInstanceConfiguration);
                                Log.i(getTag(), "onAdPlayStart___" + adInstanceConfiguration.adProviderType);
                                // The playing instance has already been polled, so the peek
                                // returns the next waiting one. The load-interception test is made
                                // on the playing instance. With the count at 0 and a limit of 1,
                                // the preload hook runs on the first play start of a run.
                                AdInstanceService readyLoadForPlayingService = loadAndPlayServiceQueue.peek();
                                if (readyLoadForPlayingService != null && !isLoadIntercepted(playNextService)) {
                                    Log.i(getTag(), playNextService.getAdInstanceConfiguration().adProviderType + " is not be intercepted");
                                    if (adInstanceLoadAndPlayManagerData.playSucceedTimes < limitPlayTimes) {//next
                                        Log.i(getTag(), "this PlayTimes does not  exceed limitPlayTimes and deal specialPreloadNextAd");
                                        specialPreloadNextAd(adInstanceConfiguration.specialPreloadDelayTime,readyLoadForPlayingService);
                                    }
                                }
                                // The start event is relayed after any preload hook call.
                                if (adInstanceConfiguration.adPlayCallbackListener != null) {
                                    adInstanceConfiguration.adPlayCallbackListener.onPlayStart(adInstanceConfiguration);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onPlayStart(adInstanceConfiguration);
                                }
                            }

                            @Override
                            public void onPlaying(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onPlaying(adInstanceConfiguration);
                                // onPlaying is only relayed; it neither counts nor moves the run.
                                Log.i(getTag(), "onAdPlaySucceeded___" + adInstanceConfiguration.adProviderType);
                                if (adInstanceConfiguration.adPlayCallbackListener != null) {
                                    adInstanceConfiguration.adPlayCallbackListener.onPlaying(adInstanceConfiguration);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onPlaying(adInstanceConfiguration);
                                }
                            }

                            @Override
                            public void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onPlayComplete(adInstanceConfiguration);
                                // Completion is only relayed. Only the close callback counts a
                                // play, so an ad that completes and is never closed does not end
                                // the run.
                                Log.i(getTag(), "onAdEnded___" + adInstanceConfiguration.adProviderType);
                                if (adInstanceConfiguration.adPlayCallbackListener != null) {
                                    adInstanceConfiguration.adPlayCallbackListener.onPlayComplete(adInstanceConfiguration);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onPlayComplete(adInstanceConfiguration);
                                }
                            }

                            @Override
                            public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onAdClick(adInstanceConfiguration);
                                // Clicks are only relayed and do not change the count or the
                                // queue.
                                Log.i(getTag(), "onAdClick___" + adInstanceConfiguration.adProviderType);
                                if (adInstanceConfiguration.adPlayCallbackListener != null) {
                                    adInstanceConfiguration.adPlayCallbackListener.onAdClick(adInstanceConfiguration);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onAdClick(adInstanceConfiguration);
                                }
                            }

                            @Override
                            public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
                                super.onPlayClosed(adInstanceConfiguration);
                                // The subclass close hook runs first, before the count is raised
                                // or the run can end. Only a close counts as a play; errors never
                                // do.
                                Log.i(getTag(), "onAdClosed___" + adInstanceConfiguration.adProviderType);
                                //custom close intercept
                                AbstractADInstanceManagerService.this.onPlayClosed(playNextService);
                                //play end after，to check play times
                                adInstanceLoadAndPlayManagerData.playSucceedTimes++;
                                int playSucceedTimesTemp = adInstanceLoadAndPlayManagerData.playSucceedTimes;
                                Log.i(getTag(), "adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimesTemp);
                                // Every caller passes limitPlayTimes 1. Starting from 0, the first
                                // close makes the count 1, and 1 >= 1 ends the run. setState resets
                                // the count at the start of each run.
                                if (playSucceedTimesTemp >= limitPlayTimes) {//exceed
                                    Log.i(getTag(), "this PlayTimes has exceed limitPlayTimes and stop load next");
                                    handlePlayEnd(adInstanceConfigManagerCallBack);
                                } else { //next
                                    Log.i(getTag(), "this PlayTimes does not  exceed limitPlayTimes and will  load  next");
                                    loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                                }
                                // These loads go through loadOneAd, whose listener only relays, so
                                // neither the reload of this instance nor the preload of the next
                                // one ever moves a run.
                                if (adInstanceConfiguration.reloadSelfAfterClose) {
                                    Log.i(getTag(), adInstanceConfiguration.adProviderType + " _Ad Play closed , to reload self ");
                                    loadOneAd(playNextService);
                                } else {
                                    Log.i(getTag(), adInstanceConfiguration.adProviderType + " _Ad Play closed , do not to reload self ");
                                }
                                // The next head is peeked, not polled, so a preloaded instance
                                // stays queued for a later step or run.
                                AdInstanceService nextService = loadAndPlayServiceQueue.peek();
                                if (nextService != null) {
                                    if (adInstanceConfiguration.preloadNextAfterClose) {
                                        Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad closed, to preload next ");
                                        loadOneAd(nextService);
                                    } else {
                                        Log.i(getTag(), adInstanceConfiguration.adProviderType + " _Ad closed, do not to preload next ");
                                    }
                                }
                                // The closed event reaches the listeners last, after handlePlayEnd
                                // may already have called onPlayEnd.
                                if (adInstanceConfiguration.adPlayCallbackListener != null) {
                                    adInstanceConfiguration.adPlayCallbackListener.onPlayClosed(adInstanceConfiguration);
                                }
                                if (playCallbackListener != null) {
                                    playCallbackListener.onPlayClosed(adInstanceConfiguration);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLoadError(ErrorMsg errorMsg) {
                    super.onLoadError(errorMsg);
                    Log.i(getTag(), "onAdLoadError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                    // Only the first load error of an instance in this run moves the chain.
                    // Repeated errors are still relayed below.
                    if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()) != null) {
                        if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext) {//处理了，防止多次调用
                            Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing");
                        } else {
                            adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext = true;
                            // The retry goes through loadOneAd, whose listener only relays. The
                            // chain does not wait for the retry and goes on to the next instance.
                            if (adInstanceService.getAdInstanceConfiguration().reloadSelfAfterLoadError) {
                                Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and load self");
                                loadOneAd(adInstanceService);
                            } else {
                                Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and do not load self");
                            }
                            // The failed head leaves the queue only now, because it was only
                            // peeked when its load began.
                            adLoadAndPlayServiceQueue.poll();
                            Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and play this and load next");
                            loadOneAndPlayOneAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack, providerTypes);
                        }
                    }
                    // These relays run on every error callback, including ones the guard above
                    // ignored.
                    if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(errorMsg);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadError(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 加载方法
     *
     * @param adInstanceLoadAndPlayManagerData //上下文数据
     * @param limitLoadNumber                  //此次加载上限
     * @param adInstanceConfigManagerCallBack  //结果回调
     */
    private void loadThisAndLoadNextAction(final AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData,
                                           final int limitLoadNumber,
                                           final AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack) {
        BlockingQueue<AdInstanceService> adLoadServiceQueue = adInstanceLoadAndPlayManagerData.adLoadServiceQueue;
        Log.i(getTag(), "loadThisAndLoadNextAction___" +
                "adLoadServiceQueue.size()=" + adLoadServiceQueue.size());
        //1、Pop adInstanceService in adLoadServiceQueue;
        final AdInstanceService adInstanceService = adLoadServiceQueue.poll();
        // Unlike the load-and-play run, the head is polled before it loads, so each step shortens
        // the queue by one. onLoadEnd is reached only through this empty-queue branch.
        if (adInstanceService == null) {
            Log.i(getTag(), "loadThisAndLoadNextAction___adLoadServiceQueue is empty，loadThisAndLoadNextAction end, and handleAdInstanceConfigManagerCallBackLoadEnd");
            handleLoadEnd(adInstanceConfigManagerCallBack);
            return;
        }
        //2、check load intercept
        if (isLoadIntercepted(adInstanceService)) {  //has been intercepted,to do by user self
            // The blocked instance is already off the queue. The chain moves on first, then
            // AD_LOAD_EXCEED_LIMIT_TIMES is relayed. This load-only run does not check play
            // interception.
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to loadThisAndLoadNext");
            //load next
            loadThisAndLoadNextAction(adInstanceLoadAndPlayManagerData, limitLoadNumber, adInstanceConfigManagerCallBack);
            if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (loadCallbackListener != null) {
                loadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            return;
        } else {
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ");
            // The chain continues only from these callbacks, so the next instance is not touched
            // until this one succeeds or fails.
            adInstanceService.setLoadListener(new AbstractAdLoadCallbackListener() {
                @Override
                public void onLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onLoadStart(adInstanceConfiguration);
                    // A load start is only relayed.
                    Log.i(getTag(), "onAdLoadStart___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                }

                @Override
                public void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onLoadSucceeded(adInstanceConfiguration);
                    Log.i(getTag(), "onAdLoadSucceeded___" + adInstanceConfiguration.adProviderType);
                    // The count rises on every success callback, before the hasDealtNext test, so
                    // a repeated success from the same instance still counts toward the limit.
                    adInstanceLoadAndPlayManagerData.loadSucceedTimes++;
                    if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()) != null) {
                        if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext) { //处理了，防止多次调用
                            Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing");
                        } else {
                            adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext = true;
                            // Example: with preLoadMaxCount 2, the first success gives 1, which is
                            // below 2, so the next instance is polled and loaded. The second
                            // success gives 2, and 2 >= 2 stops the chain.
                            int loadSucceedTimesTemp = adInstanceLoadAndPlayManagerData.loadSucceedTimes;
                            Log.i(getTag(), "adLoadPlayManagerData.getLoadSucceedTimes() =" + loadSucceedTimesTemp);
                            if (loadSucceedTimesTemp >= limitLoadNumber) {
                                // Reaching the limit only stops polling. Instances left in the
                                // queue stay there for the next refill.
                                Log.i(getTag(), "this Load Times has exceed limitLoadNumber and stop load next");
                            } else {
                                Log.i(getTag(), "this Load Times does not  exceed limitLoadNumber and will load next");
                                loadThisAndLoadNextAction(adInstanceLoadAndPlayManagerData, limitLoadNumber, adInstanceConfigManagerCallBack);
                            }
                        }
                    }
                    // Listeners hear of the success after the next load has been set up.
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                }

                @Override
                public void onLoadError(ErrorMsg errorMsg) {
                    super.onLoadError(errorMsg);
                    Log.i(getTag(), "onAdLoadError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                    // Only the first error of an instance in this run moves the chain. Every error
                    // is still relayed below.
                    if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()) != null) {
                        if (adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext) {//处理了，防止多次调用
                            Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing");
                        } else {
                            adInstanceLoadAndPlayManagerData.callbackStatusMap.get(adInstanceService.getAdInstanceConfigKeyData()).hasDealtNext = true;
                            // The retry through loadOneAd relays its result but is not counted in
                            // loadSucceedTimes.
                            if (adInstanceService.getAdInstanceConfiguration().reloadSelfAfterLoadError) {
                                Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and load self");
                                loadOneAd(adInstanceService);
                            } else {
                                Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and do not load self");
                            }
                            Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad Load Error and load next");
                            // Load errors do not count toward preLoadMaxCount, so the run keeps
                            // going past failing instances until enough succeed or the queue is
                            // empty.
                            loadThisAndLoadNextAction(adInstanceLoadAndPlayManagerData, limitLoadNumber, adInstanceConfigManagerCallBack);
                        }
                    }
                    if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(errorMsg);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadError(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 单个加载方法
     *
     * @param adInstanceService
     */
    public final void loadOneAd(AdInstanceService adInstanceService) {
        // Loads one given instance outside any run: no queue, count or status flag is touched, so
        // its callbacks only relay. A null instance fails at this line, because the log reads its
        // configuration.
        Log.i(getTag(), "loadOneAd___start load one Ad, adProviderType = " + adInstanceService.getAdInstanceConfiguration().adProviderType);
        // A blocked instance is not loaded; only AD_LOAD_EXCEED_LIMIT_TIMES is relayed.
        if (isLoadIntercepted(adInstanceService)) {  //has been intercepted,to do by user self
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted ");
            if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (loadCallbackListener != null) {
                loadCallbackListener.onLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(),
                        LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            return;
        } else {
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ");
            // The chains call this method for reload-self and preload-next. The listener
            // registered here only relays, so the chains never depend on its outcome.
            adInstanceService.setLoadListener(new AbstractAdLoadCallbackListener() {
                @Override
                public void onLoadStart(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onLoadStart(adInstanceConfiguration);
                    Log.i(getTag(), "onAdLoadStart___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadStart(adInstanceConfiguration);
                    }
                }

                @Override
                public void onLoadSucceeded(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onLoadSucceeded(adInstanceConfiguration);
                    Log.i(getTag(), "onAdLoadSucceeded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adLoadCallbackListener != null) {
                        adInstanceConfiguration.adLoadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadSucceeded(adInstanceConfiguration);
                    }
                }

                @Override
                public void onLoadError(ErrorMsg errorMsg) {
                    super.onLoadError(errorMsg);
                    // Unlike the chains, an error here triggers no retry, whatever
                    // reloadSelfAfterLoadError says.
                    Log.i(getTag(), "onAdLoadError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                    if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onLoadError(errorMsg);
                    }
                    if (loadCallbackListener != null) {
                        loadCallbackListener.onLoadError(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * 一个一个进行播放，直到达到播放上限
     *
     * @param adInstanceLoadAndPlayManagerData //上下文数据
     * @param limitPlayTimes                   //此次播放上限
     * @param adInstanceConfigManagerCallBack  //结果回调
     */
    private void playThisAndPlayNextAction(final AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData,
                                           final int limitPlayTimes,
                                           final AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack) {
        // The play queue was filled by setState(1) and possibly filtered by provider type before
        // the first call.
        BlockingQueue<AdInstanceService> adPlayServiceQueue = adInstanceLoadAndPlayManagerData.adPlayServiceQueue;
        Log.i(getTag(), "playThisAndPlayNextAction____" + "adServiceQueue.size()=" + adPlayServiceQueue.size());
        //Pop adInstanceService in adPlayServiceQueue;
        final AdInstanceService adInstanceService = adPlayServiceQueue.poll();
        // The head is polled before it plays. An empty queue, at the start or after every instance
        // failed, ends the run.
        if (adInstanceService == null) {
            Log.i(getTag(), "playThisAndPlayNextAction___adPlayServiceQueue is empty,playThisAndPlayNextAction end, and handleAdInstanceConfigManagerCallBackPlayEnd");
            handlePlayEnd(adInstanceConfigManagerCallBack);
            return;
        }
        // Only play interception is checked, and no load status is checked before playing.
        if (isPlayIntercepted(adInstanceService)) {  //has been intercepted,to do by user self
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to  PlayNext");
            // The chain moves on before the play error for the blocked instance is relayed.
            playThisAndPlayNextAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack);
            if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(new ErrorMsg(
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (playCallbackListener != null) {
                playCallbackListener.onPlayError(new ErrorMsg(
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            return;
        } else {
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ");
            // Registering the play listener is the last step; the rest of the run is driven from
            // these callbacks.
            adInstanceService.setPlayListener(new AbstractAdPlayCallbackListener() {
                @Override
                public void onPlayError(ErrorMsg errorMsg) {
                    super.onPlayError(errorMsg);
                    Log.i(getTag(), "onAdPlayError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                    // Example: for queue [A, B] where A fails to play, B is polled and played
                    // next. If B closes, the count becomes 1 and the run ends. If B also fails,
                    // the empty queue ends it.
                    Log.i(getTag(), errorMsg.adInstanceConfiguration.adProviderType + "_Ad PlayError and Play next");
                    playThisAndPlayNextAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack);
                    if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(errorMsg);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayError(errorMsg);
                    }
                }

                @Override
                public void onPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayStart(adInstanceConfiguration);
                    Log.i(getTag(), "onAdPlayStart___" + adInstanceConfiguration.adProviderType);
                    // The peek sees the instance after the one playing. The preload hook runs only
                    // while the count is below the limit, which with limit 1 means before the
                    // first close.
                    AdInstanceService readyLoadForPlayingService = adPlayServiceQueue.peek();
                    if (readyLoadForPlayingService != null && !isLoadIntercepted(adInstanceService)) {
                        Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted");
                        if (adInstanceLoadAndPlayManagerData.playSucceedTimes < limitPlayTimes) {
                            Log.i(getTag(), "this PlayTimes does not  exceed limitPlayTimes and deal specialPreloadNextAd");
                            specialPreloadNextAd(adInstanceConfiguration.specialPreloadDelayTime,readyLoadForPlayingService);
                        }
                    }
                    // Start is relayed after the preload hook call.
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayStart(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayStart(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlaying(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlaying(adInstanceConfiguration);
                    // onPlaying is only relayed.
                    Log.i(getTag(), "onAdPlaySucceeded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlaying(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlaying(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayComplete(adInstanceConfiguration);
                    // Completion is only relayed; the count is raised on close.
                    Log.i(getTag(), "onAdEnded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayComplete(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayComplete(adInstanceConfiguration);
                    }
                }

                @Override
                public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onAdClick(adInstanceConfiguration);
                    // Clicks are only relayed.
                    Log.i(getTag(), "onAdClick___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onAdClick(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onAdClick(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayClosed(adInstanceConfiguration);
                    // The subclass close hook runs before the count rises and before the run can
                    // end.
                    Log.i(getTag(), "onAdClosed___" + adInstanceConfiguration.adProviderType);
                    //custom close intercept
                    AbstractADInstanceManagerService.this.onPlayClosed(adInstanceService);
                    //play end after，to check play times
                    adInstanceLoadAndPlayManagerData.playSucceedTimes++;
                    int playSucceedTimesTemp = adInstanceLoadAndPlayManagerData.playSucceedTimes;
                    Log.i(getTag(), "adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimesTemp);
                    // With the fixed limit of 1, the first close of a run ends it; setState reset
                    // the count to 0 when the run started.
                    if (playSucceedTimesTemp >= limitPlayTimes) {//exceed
                        Log.i(getTag(), "thisPlayTimes has exceed limitPlayTimes and stop play next,and play end");
                        handlePlayEnd(adInstanceConfigManagerCallBack);
                    } else { //next
                        Log.i(getTag(), "thisPlayTimes does not  exceed limitPlayTimesand will  play next");
                        playThisAndPlayNextAction(adInstanceLoadAndPlayManagerData, limitPlayTimes, adInstanceConfigManagerCallBack);
                    }
                    // The reload uses loadOneAd, so it relays its result but does not affect this
                    // run.
                    if (adInstanceConfiguration.reloadSelfAfterClose) {
                        Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad closed, to reload self ");
                        loadOneAd(adInstanceService);
                    } else {
                        Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad closed, do not to reload self ");
                    }
                    // The next head is peeked and left in the queue. With preloadNextAfterClose it
                    // is loaded now, ready for a later run.
                    AdInstanceService readyLoadForPlayingService = adPlayServiceQueue.peek();
                    if (readyLoadForPlayingService != null) {
                        if (readyLoadForPlayingService != null && adInstanceConfiguration.preloadNextAfterClose) {
                            Log.i(getTag(), adInstanceConfiguration.adProviderType + "_Ad closed, to preload next ");
                            loadOneAd(readyLoadForPlayingService);
                        } else {
                            Log.i(getTag(), adInstanceConfiguration.adProviderType + "_ Ad closed, do not to preload next ");
                        }
                    }
                    // The closed event reaches the listeners after onPlayEnd may already have been
                    // called.
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayClosed(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayClosed(adInstanceConfiguration);
                    }
                }
            });
        }
    }

    /**
     * 播放结束处理
     *
     * @param adInstanceConfigManagerCallBack
     */
    private void handlePlayEnd(AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack) {
        // A null callback ends the run silently. Otherwise the shared managerData is handed over
        // with its counts and queues as they stand.
        if (adInstanceConfigManagerCallBack != null) {
            Log.i(getTag(), "handleAdInstanceConfigManagerCallBackPlayEnd");
            adInstanceConfigManagerCallBack.onPlayEnd(managerData);
        }
    }

    /**
     * 加载结束处理
     *
     * @param adInstanceConfigManagerCallBack
     */
    private void handleLoadEnd(AdInstanceConfigManagerCallBack adInstanceConfigManagerCallBack) {
        // A null callback ends the load run silently. Otherwise the same shared managerData object
        // is handed to onLoadEnd.
        if (adInstanceConfigManagerCallBack != null) {
            Log.i(getTag(), "handleAdInstanceConfigManagerCallBackLoadEnd");
            adInstanceConfigManagerCallBack.onLoadEnd(managerData);
        }
    }

    /**
     * 队列中是否有已加载好可播放且未被拦截的广告
     *
     * @return 有则返回该广告，否则返回null
     */
    private AdInstanceService findLoadReadyService(BlockingQueue<AdInstanceService> adInstanceServiceQueue, List<Integer> managerData) {
        // The parameter named managerData holds provider types, not the manager data. Null or
        // empty turns the search off.
        if (managerData == null || managerData.size() == 0) {
            return null;
        }
        // A copy is scanned so the loop can poll without taking anything off the real queue. The
        // instance found stays queued.
        Queue<AdInstanceService> tempQueue = new LinkedBlockingQueue<>();
        tempQueue.addAll(adInstanceServiceQueue);
        int tempSize = tempQueue.size();
        for (int i = 0; i < tempSize; i++) {
            AdInstanceService adInstanceService = tempQueue.poll();
            // The first match in queue order wins. For example, with list [1, 3] and a queue
            // holding a type 1 instance that is not ready followed by a ready type 3 instance, the
            // type 3 one is returned.
            if (adInstanceService != null && managerData.contains(adInstanceService.getAdInstanceConfiguration().adProviderType) &&
                    adInstanceService.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY &&
                    !isLoadIntercepted(adInstanceService) && !isPlayIntercepted(adInstanceService)) {
                return adInstanceService;
            }
        }
        return null;
    }

    /**
     * 移除未声明的用户指定providerType对应的Instance
     *
     * @param adLoadServiceQueue
     * @param providerTypes        //开发指定的广告平台providerTypes，如果不指定，则不过滤
     */
    private static void removeUnlistedServices(BlockingQueue<AdInstanceService> adLoadServiceQueue, List<Integer> providerTypes) {
        // Null or empty providerTypes leaves the queue as it is.
        if (providerTypes == null || providerTypes.size() == 0) {
            return;
        }
        Iterable<AdInstanceService> serviceList = adLoadServiceQueue;
        // Example: with providerTypes [1, 3] and queued types 1, 2, 3, the type 2 instance is
        // removed and the queue keeps 1 and 3 in order.
        for (AdInstanceService adInstanceService : serviceList) {
            int providerType = adInstanceService.getAdInstanceConfiguration().adProviderType;
            // Removal changes the queue the caller passed in. The next run's setState refills the
            // queue with every service.
            if (!providerTypes.contains(providerType)) {   //不在指定列表中的，从队列移除
                adLoadServiceQueue.remove(adInstanceService);
            }
        }
    }

    /**
     * 单个播放方法
     *
     * @param adInstanceService                 //被播放对象
     * @param abstractAdPlayCallbackListener   //回调
     */
    private void playOneAd(final AdInstanceService adInstanceService,
                           AbstractAdPlayCallbackListener abstractAdPlayCallbackListener) {
        // A null instance returns without calling any listener, so a caller waiting on the passed
        // listener hears nothing.
        if (adInstanceService == null) {
            Log.i(getTag(), "play___, this adInstanceService is null");
            return;
        }
        Log.i(getTag(), "play___play one adInstanceService,adProviderType = " + adInstanceService.getAdInstanceConfiguration().adProviderType);
        // A blocked instance is not played. The error is relayed to the configuration's listener,
        // the global one and then the passed listener, and that last call is how the chains end
        // the run.
        if (isPlayIntercepted(adInstanceService)) {  //has been intercepted,to do by user self
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  stop play");
            if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(new ErrorMsg(
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (playCallbackListener != null) {
                playCallbackListener.onPlayError(new ErrorMsg(
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                        PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            abstractAdPlayCallbackListener.onPlayError(new ErrorMsg(
                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(),
                    PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
        } else {
            Log.i(getTag(), adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ");
            // Every event goes to the configuration's listener, then the global one, then the
            // passed listener, so the chain logic in the passed listener runs last.
            adInstanceService.setPlayListener(new AbstractAdPlayCallbackListener() {
                @Override
                public void onPlayError(ErrorMsg errorMsg) {
                    super.onPlayError(errorMsg);
                    // A play error is only relayed here; the passed listener decides what the run
                    // does next.
                    Log.i(getTag(), "onAdPlayError___" + errorMsg.adInstanceConfiguration.adProviderType + " _" + errorMsg.toString());
                    if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onPlayError(errorMsg);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayError(errorMsg);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onPlayError(errorMsg);
                    }
                }

                @Override
                public void onPlayStart(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayStart(adInstanceConfiguration);
                    // Start is relayed without any preload step, unlike the two chain listeners.
                    Log.i(getTag(), "onAdPlayStart___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayStart(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayStart(adInstanceConfiguration);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onPlayStart(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlaying(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlaying(adInstanceConfiguration);
                    Log.i(getTag(), "onAdPlaySucceeded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlaying(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlaying(adInstanceConfiguration);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onPlaying(adInstanceConfiguration);
                    }
                }

                @Override
                public void onAdClick(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onAdClick(adInstanceConfiguration);
                    Log.i(getTag(), "onAdClick___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onAdClick(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onAdClick(adInstanceConfiguration);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onAdClick(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlayComplete(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayComplete(adInstanceConfiguration);
                    Log.i(getTag(), "onAdEnded___" + adInstanceConfiguration.adProviderType);
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayComplete(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayComplete(adInstanceConfiguration);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onPlayComplete(adInstanceConfiguration);
                    }
                }

                @Override
                public void onPlayClosed(AdInstanceConfiguration adInstanceConfiguration) {
                    super.onPlayClosed(adInstanceConfiguration);
                    Log.i(getTag(), "onAdClosed___" + adInstanceConfiguration.adProviderType);
                    // The subclass hook runs first. Then the shared count is raised directly on
                    // managerData, which is why the passed listener's close handler reads the
                    // count already raised.
                    AbstractADInstanceManagerService.this.onPlayClosed(adInstanceService);
                    managerData.playSucceedTimes++;
                    if (adInstanceConfiguration.adPlayCallbackListener != null) {
                        adInstanceConfiguration.adPlayCallbackListener.onPlayClosed(adInstanceConfiguration);
                    }
                    if (playCallbackListener != null) {
                        playCallbackListener.onPlayClosed(adInstanceConfiguration);
                    }
                    if (abstractAdPlayCallbackListener != null) {
                        abstractAdPlayCallbackListener.onPlayClosed(adInstanceConfiguration);
                    }
                }
            });
        }
    }

    //子类可覆盖
    protected String getTag() {
        // Used as the log tag and in the null-configuration message, so a subclass that overrides
        // it gets its own log tag and error text.
        return "AbstractADInstanceManagerService";
    }

    //预加载拦截
    public boolean isPreloadBlocked(AdInstanceService adInstanceService) {
        // Default answer is false; a subclass decides when preloading is blocked.
        return false;
    }

    //点击拦截
    public boolean isClickBlocked(AdInstanceService adInstanceService) {
        // Default answer is false; a subclass decides when clicks are blocked.
        return false;
    }

    //播放结束拦截
    public boolean isEndBlocked(AdInstanceService adInstanceService) {
        // Default answer is false; a subclass decides when the end of a play is blocked.
        return false;
    }

    //播放关闭拦截
    public boolean isCloseBlocked(AdInstanceService adInstanceService) {
        // Default answer is false; a subclass decides when closing is blocked.
        return false;
    }

    //加载拦截
    public boolean isLoadIntercepted(AdInstanceService adInstanceService) {
        // Checked before every load in both chains and in loadOneAd, in findLoadReadyService, and
        // before the preload hook. true gives the instance AD_LOAD_EXCEED_LIMIT_TIMES instead of a
        // load. The default false lets everything load.
        return false;
    }

    //播放拦截
    public boolean isPlayIntercepted(AdInstanceService adInstanceService) {
        // Checked in playThisAndPlayNextAction, playOneAd, findLoadReadyService and the
        // load-and-play chain. true skips the play and reports AD_PLAY_EXCEED_LIMIT_TIMES. The
        // default false lets everything play.
        return false;
    }

    /**
     * Empty by default. The chains call it from onPlayStart with the playing configuration's
     * specialPreloadDelayTime and the next queued instance, while the count is below the limit and
     * the current ad is still playing.
     */
    public void specialPreloadNextAd(long delayTime ,AdInstanceService readyLoadForPlayingService) {

    }

    //播放关闭后的用户自定义处理
    public void onPlayClosed(AdInstanceService playedAdInstanceService) {

    }
}

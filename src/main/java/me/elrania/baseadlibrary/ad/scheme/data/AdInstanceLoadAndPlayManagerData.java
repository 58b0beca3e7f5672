/*
 * Holds one manager's instances, a queue for each flow and the counters of the current run.
 * setState starts a run by copying the master queue, in its order, into the queue of the chosen
 * flow and clearing the success counters and each instance's hasDealtNext flag.
 */
package me.elrania.baseadlibrary.ad.scheme.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.config.data.AdInstanceConfigKeyData;

/** The manager's instances, the queue of each flow and the counters of the current run. */
public class AdInstanceLoadAndPlayManagerData {
    /**
     * The flows setState knows; any value other than STATE_LOAD and STATE_PLAY selects the
     * load-and-play queue.
     */
    public static final int STATE_LOAD = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_LOAD_AND_PLAY = 2;

    /**
     * One flag per instance key, cleared on each setState, so an instance can move a run on once
     * per run.
     */
    public final Map<AdInstanceConfigKeyData, AdInstanceLoadAndPlayCallbackStatus> callbackStatusMap = new HashMap<>();
    public final Map<AdInstanceConfigKeyData, AdInstanceService> adInstanceDataPool = new HashMap<>();
    /**
     * The master order of instances; setState copies it and never empties it.
     */
    public final BlockingQueue<AdInstanceService> adInstanceServiceQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<AdInstanceService> adLoadServiceQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<AdInstanceService> adPlayServiceQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<AdInstanceService> adLoadAndPlayServiceQueue = new LinkedBlockingQueue<>();
    /**
     * Counters of the current run, set to 0 by setState.
     */
    public int playSucceedTimes;
    public int loadSucceedTimes;
    public int state = STATE_LOAD;

    /** Starts a run: fills the flow's queue with every instance in order and resets counters and flags. */
    public void setState(int state) {
        this.state = state;
        BlockingQueue<AdInstanceService> queue = state == STATE_LOAD ? adLoadServiceQueue
                : state == STATE_PLAY ? adPlayServiceQueue : adLoadAndPlayServiceQueue;
        // Clearing first means a new run does not keep instances left over from the last one.
        queue.clear();
        queue.addAll(adInstanceServiceQueue);
        playSucceedTimes = 0;
        loadSucceedTimes = 0;
        for (AdInstanceLoadAndPlayCallbackStatus status : callbackStatusMap.values()) {
            status.hasDealtNext = false;
        }
    }
}

/*
 * Collects sensor samples for one named measurement in two lists of DataModel and three deques of
 * StoredSensorEvent. The pre and post deques keep only a trailing 0.6 second window behind the
 * newest event, while queue grows without bound until clearAllQueues. Getters hand back the live
 * collections, so a caller's changes show up in the session.
 */
package com.dalratro.basesdk.models;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class BaseDataSession {
    private static final long EARLY_SAMPLE_WINDOW_TIME = 600000000; // 0.6 seconds
    public static final String ONE_CLICK_DEPTH_SESSION_NAME = "depth";
    public static final String ONE_CLICK_HEIGHT_SESSION_NAME = "height";
    public static final String ONE_CLICK_WIDTH_SESSION_NAME = "width";
    private List<DataModel> arrAcc = new ArrayList<>();
    private List<DataModel> arrRot = new ArrayList<>();
    private String name; // could be width, depth or height
    private Deque<StoredSensorEvent> postQueue = new ArrayDeque<>();
    private Deque<StoredSensorEvent> preQueue = new ArrayDeque<>();
    private Deque<StoredSensorEvent> queue = new ArrayDeque<>();

    public BaseDataSession(String name) {
        this.name = name;
    }

    public void addToArrAcc(DataModel model) {
        if (this.arrAcc == null) {
            this.arrAcc = new ArrayList<>();
        }
        this.arrAcc.add(model);
    }

    public void addToArrRot(DataModel model) {
        if (this.arrRot == null) {
            this.arrRot = new ArrayList<>();
        }
        this.arrRot.add(model);
    }

    /**
     * Drops from the front every event older than the newest by more than the window. With
     * nanosecond timestamps, adding one at 1,000,000,000 removes 300,000,000 (700,000,000 apart)
     * but keeps 400,000,000 (exactly 600,000,000 apart). Only the front is checked, so events must
     * arrive in time order.
     */
    public void addToPostQueue(StoredSensorEvent coords) {
        this.postQueue.add(coords);
        while (!this.postQueue.isEmpty() &&
                coords.timestamp - this.postQueue.peekFirst().timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            this.postQueue.removeFirst();
        }
    }

    public synchronized void addToPreQueue(StoredSensorEvent coords) {
        this.preQueue.add(coords);
        while (!this.preQueue.isEmpty() &&
                coords.timestamp - this.preQueue.peekFirst().timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            this.preQueue.removeFirst();
        }
    }

    public void addToQueue(StoredSensorEvent coords) {
        this.queue.add(coords);
    }

    /**
     * The post deque and both DataModel lists are left as they are.
     */
    public synchronized void clearAllQueues() {
        this.queue.clear();
        this.preQueue.clear();
    }

    public List<DataModel> getArrAcc() {
        return this.arrAcc;
    }

    public List<DataModel> getArrRot() {
        return this.arrRot;
    }

    public String getName() {
        return this.name;
    }

    public Deque<StoredSensorEvent> getPostQueue() {
        return this.postQueue;
    }

    public Deque<StoredSensorEvent> getPreQueue() {
        return this.preQueue;
    }

    public Deque<StoredSensorEvent> getQueue() {
        return this.queue;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * After this, addToPreQueue adds to and trims the deque passed in here.
     */
    public void setPreQueue(Deque<StoredSensorEvent> preQueue) {
        this.preQueue = preQueue;
    }
}

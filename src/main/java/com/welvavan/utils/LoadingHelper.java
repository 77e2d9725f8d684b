package com.welvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a screen's load requests together. Each action reports back through
 * {@link #setLoadingState(LoadingHelper, LoadAction, boolean)}; once every action has answered,
 * the callback hears onSuccess if all succeeded (after the load step, both run on the main looper
 * once the last answer's handler has returned), otherwise onError (after the allowed automatic
 * retries).
 */
public class LoadingHelper {

    /** One request of the load. */
    public interface LoadAction {
        void execute();
    }

    /** Runs once every action has succeeded, before onSuccess. */
    public interface LoadStep {
        void execute();
    }

    public interface LoadCallback {
        void onSuccess();

        void onError();
    }

    private static final int PENDING = 0;
    private static final int SUCCEEDED = 1;
    private static final int FAILED = 2;

    private final List<LoadAction> actions = new ArrayList<LoadAction>();
    private final List<Integer> states = new ArrayList<Integer>();
    private LoadCallback callback;
    private LoadStep loadStep;
    private int retryCount;

    public void addAction(LoadAction action) {
        actions.add(action);
        states.add(PENDING);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setLoadStep(LoadStep loadStep) {
        this.loadStep = loadStep;
    }

    /** How many times failed actions are run again by themselves before onError. */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Runs every action. */
    public void load() {
        for (int i = 0; i < actions.size(); i++) {
            states.set(i, PENDING);
        }
        for (LoadAction action : new ArrayList<LoadAction>(actions)) {
            action.execute();
        }
    }

    /** Runs again the actions that have not succeeded. */
    public void retryLoading() {
        List<LoadAction> again = new ArrayList<LoadAction>();
        for (int i = 0; i < actions.size(); i++) {
            if (states.get(i) != SUCCEEDED) {
                states.set(i, PENDING);
                again.add(actions.get(i));
            }
        }
        for (LoadAction action : again) {
            action.execute();
        }
    }

    /** The number of actions that have not succeeded yet. */
    public int getLoadingCount() {
        int count = 0;
        for (int state : states) {
            if (state != SUCCEEDED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Records an action's answer; failed is true when it failed. When no action is pending any
     * more, tells the callback.
     */
    public static void setLoadingState(LoadingHelper helper, LoadAction action, boolean failed) {
        int index = helper.actions.indexOf(action);
        if (index < 0) {
            return;
        }
        int state = failed ? FAILED : SUCCEEDED;
        // The same answer again changes nothing and is not reported twice.
        if (helper.states.get(index) == state) {
            return;
        }
        helper.states.set(index, state);
        if (helper.states.contains(PENDING) || helper.callback == null) {
            return;
        }
        if (helper.states.contains(FAILED)) {
            if (helper.retryCount > 0) {
                helper.retryCount--;
                helper.retryLoading();
            } else {
                helper.callback.onError();
            }
        } else {
            // Run after the handler that reported the last answer has applied it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (helper.loadStep != null) {
                        helper.loadStep.execute();
                    }
                    helper.callback.onSuccess();
                }
            });
        }
    }
}

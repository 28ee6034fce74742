package com.syranix.quotes.shared.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task run once in the background, like android.os.AsyncTask: execute() runs doInBackground on
 * a worker thread, then onPostExecute on the main thread with its result. A cancelled task does
 * not deliver its result.
 *
 * If doInBackground throws, the error is raised again on the main thread, as AsyncTask does, so
 * it is not lost silently.
 */
public abstract class UserTask<Params, Progress, Result> {

    private static final String TAG = "UserTask";

    /**
     * PENDING until execute(), RUNNING until the result has been delivered, then FINISHED.
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled = false;

    /**
     * The work; runs on a worker thread.
     */
    public abstract Result doInBackground(Params... params);

    /**
     * Receives the result on the main thread, unless the task was cancelled. Nothing to do by
     * default.
     */
    public void onPostExecute(Result result) {
    }

    /**
     * Starts the task. A task runs only once.
     *
     * @return this task, so callers can keep the (cast) result.
     * @throws IllegalStateException if the task was already started.
     */
    public final UserTask<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus
                    + " (a task can be executed only once)");
        }
        mStatus = Status.RUNNING;

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!mCancelled) {
                        result = doInBackground(params);
                    }
                } catch (final RuntimeException e) {
                    Log.e(TAG, "An error occurred while executing doInBackground()", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mStatus = Status.FINISHED;
                            throw new RuntimeException("An error occurred while executing doInBackground()", e);
                        }
                    });
                    return;
                }
                final Result finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult);
                    }
                });
            }
        });
        return this;
    }

    private void finish(Result result) {
        try {
            if (!mCancelled) {
                onPostExecute(result);
            }
        } finally {
            mStatus = Status.FINISHED;
        }
    }

    /**
     * Cancels the task: onPostExecute will not be called. If the task has not reached
     * doInBackground yet, it will not run it.
     *
     * @param mayInterruptIfRunning not used: the worker thread is never interrupted.
     * @return false if the task had already finished, true otherwise.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mStatus == Status.FINISHED) {
            return false;
        }
        mCancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    public final Status getStatus() {
        return mStatus;
    }
}

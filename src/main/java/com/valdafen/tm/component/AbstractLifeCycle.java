/*
 * Provides a thread-safe start/stop state machine that subclasses extend by overriding onStart and
 * onStop. start and stop hold one lock, skip work when the component is already in or heading to
 * the target state, set a transitional state, run the hook, and then set the final state. Any
 * Exception or Error from a hook moves the state to FAILED, logs it, and rethrows it. The state is
 * volatile, so the query methods read it without taking the lock.
 */
package com.valdafen.tm.component;

import com.valdafen.tm.logging.JrmLogger;
import com.valdafen.tm.logging.JrmLoggerFactory;

public class AbstractLifeCycle
        implements LifeCycle {

    private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(AbstractLifeCycle.class);
    
    /**
     * Hook run inside start while the lock is held and the state is STARTING; the default does
     * nothing.
     */
    protected void onStart() throws Exception {
    }

    /**
     * Hook run inside stop while the lock is held and the state is STOPPING; the default does
     * nothing.
     */
    protected void onStop() throws Exception {
    }

    /**
     * Internal state codes; getState maps each one to one of the public name constants below.
     */
    private static final int STATE_FAILED = -1;
    
    private static final int STATE_STOPPED = 0;
    
    private static final int STATE_STARTING = 1;
    
    private static final int STATE_STARTED = 2;
    
    private static final int STATE_STOPPING = 3;
    
    public static final String FAILED = "FAILED";
    
    public static final String STOPPED = "STOPPED";
    
    public static final String STARTING = "STARTING";
    
    public static final String STARTED = "STARTED";
    
    public static final String STOPPING = "STOPPING";
    
    public static final String RUNNING = "RUNNING";
    
    private final Object mLock = new Object();
    
    /**
     * Volatile so that queries made without the lock still see the latest transition.
     */
    private volatile int mState = STATE_STOPPED;


    public AbstractLifeCycle() {
    }

    /**
     * Does nothing and does not change the lifecycle state.
     */
    @Override
    public void destroy() {
    }

    @Override
    public final void start() throws Exception {
        synchronized (mLock) {
            try {
                // A component that is started or starting is left alone, but a FAILED or STOPPED
                // one runs onStart again.
                if (mState == STATE_STARTED || mState == STATE_STARTING) {
                    return;
                }
                // The state is set before the hook runs, so isRunning is already true during
                // onStart, and a nested start call from the same thread returns at once because
                // the lock is reentrant.
                setStarting();

                LOG.debug("start " + this.getClass().getName());
                long now = System.currentTimeMillis();
                onStart();
                LOG.debug("start " + this.getClass().getName() + " cost "
                        + (System.currentTimeMillis() - now) + "ms");

                setStarted();
            } catch (Exception e) {
                // The component stays FAILED until a later start or stop completes; the original
                // throwable still reaches the caller.
                setFailed(e);
                throw e;
            } catch (Error e) {
                setFailed(e);
                throw e;
            }
        }
    }

    @Override
    public final void stop() throws Exception {
        synchronized (mLock) {
            try {
                // A STOPPED component is left alone, but a FAILED one still runs onStop.
                if (mState == STATE_STOPPING || mState == STATE_STOPPED) {
                    return;
                }

                LOG.debug("stop " + this.getClass().getName() + " at "
                        + System.currentTimeMillis());
                long now = System.currentTimeMillis();

                setStopping();
                onStop();

                LOG.debug("stop " + this.getClass().getName() + " cost "
                        + (System.currentTimeMillis() - now) + "ms");

                setStopped();
            } catch (Exception e) {
                setFailed(e);
                throw e;
            } catch (Error e) {
                setFailed(e);
                throw e;
            }
        }
    }

    @Override
    public boolean isRunning() {
        // The volatile field is read once, so both comparisons test the same value even if another
        // thread changes the state between them.
        final int state = mState;
        return state == STATE_STARTED || state == STATE_STARTING;
    }

    @Override
    public boolean isStarted() {
        return mState == STATE_STARTED;
    }

    @Override
    public boolean isStarting() {
        return mState == STATE_STARTING;
    }

    @Override
    public boolean isStopping() {
        return mState == STATE_STOPPING;
    }

    @Override
    public boolean isStopped() {
        return mState == STATE_STOPPED;
    }

    @Override
    public boolean isFailed() {
        return mState == STATE_FAILED;
    }

    public String getState() {
        switch (mState) {
        case STATE_FAILED:
            return FAILED;
        case STATE_STOPPED:
            return STOPPED;
        case STATE_STARTING:
            return STARTING;
        case STATE_STARTED:
            return STARTED;
        case STATE_STOPPING:
            return STOPPING;
        }
        // Reached only if mState holds a value outside the five codes.
        return null;
    }

    /**
     * Works only through the query methods, in order, so any LifeCycle that reports none of the
     * first four states is shown as FAILED.
     */
    public static String getState(LifeCycle lc) {
        return lc.isStarting() ? STARTING : lc.isStarted() ? STARTED
                : lc.isStopping() ? STOPPING : lc.isStopped() ? STOPPED
                        : FAILED;
    }

    private void setStarted() {
        mState = STATE_STARTED;
    }

    private void setStarting() {
        mState = STATE_STARTING;
    }

    private void setStopping() {
        mState = STATE_STOPPING;
    }

    private void setStopped() {
        mState = STATE_STOPPED;
    }

    /**
     * Every failure path passes the throwable here, so it is logged with its stack trace before
     * being rethrown.
     */
    private void setFailed(Throwable th) {
        mState = STATE_FAILED;
        LOG.warn("FAILED " + this + ": " + th, th);        
    }

}

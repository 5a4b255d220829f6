package com.util.rxbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

/**
 * App-wide message bus. Messages may be posted from any thread; each one is handed, in order, on
 * the main thread to the observers registered at that time.
 */
public class RxBus {
    /**
     * volatile, so the double-checked creation below never hands out a half-built bus.
     */
    private static volatile RxBus instance;
    private final MutableLiveData<BusMessage> bus = new MutableLiveData<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Count of messages set on the bus; read and written on the main thread only.
    private int version;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(final BusMessage message) {
        // setValue on the main thread for every message: postValue would drop all but the last of
        // messages posted close together.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Counted before setValue, so an observer sees the new count with the message.
            version++;
            bus.setValue(message);
        } else {
            // Messages from one thread are queued in the order they were posted, so they arrive in
            // that order.
            mainHandler.post(() -> {
                version++;
                bus.setValue(message);
            });
        }
    }

    /** Messages reach the observer while the owner is started, until the owner is destroyed. */
    public void observe(LifecycleOwner owner, Observer<BusMessage> observer) {
        // LiveData hands a new observer the last value at once; remembering the count here lets
        // that old message be skipped.
        final int start = version;
        bus.observe(owner, value -> {
            // After the first new message the count differs for good, so every later message
            // passes.
            if (version != start) {
                observer.onChanged(value);
            }
        });
    }
}

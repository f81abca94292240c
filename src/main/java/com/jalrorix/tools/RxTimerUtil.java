package com.jalrorix.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A countdown on the main thread: a tick each second with the seconds left, then the end.
 */
public class RxTimerUtil {
    private Disposable disposable;

    public interface IRxNext {
        void onTick(Long secondsLeft);

        void onFinish();
    }

    public void interval(long totalMillis, final IRxNext next) {
        final long seconds = totalMillis / 1000;
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds)
                .map(n -> seconds - n)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::onTick, Throwable::printStackTrace, next::onFinish);
    }

    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Once, after the delay: onFinish on the main thread (no ticks).
     */
    public void timer(long millis, final IRxNext next) {
        disposable = Observable.timer(millis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(n -> next.onFinish(), Throwable::printStackTrace);
    }
}

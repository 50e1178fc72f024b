/*
 * Tracks how long an ad report stays active across resume and pause cycles, keeps the running
 * total in advertisement.duration and passes the report to repository.y with saveListener. running
 * starts true and here means stopped: resume sets it to false and starts timing, and pause sets it
 * back and records.
 */
package app.ads.events;

import app.ads.model.AdReport;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ViewabilityTimer {

    public final AdReport advertisement;

    // Start time, shifted back by the duration already recorded
    public long elapsedMillis;

    public final com.vungle.warren.persistence.a_2.p_2 saveListener;

    public final com.vungle.warren.persistence.a_2 repository;

    public AtomicBoolean running = new AtomicBoolean(true);

    public ViewabilityTimer(@NonNull AdReport advertisement, @NonNull com.vungle.warren.persistence.a_2 repository, @NonNull com.vungle.warren.persistence.a_2.p_2 saveListener) {
        this.advertisement = advertisement;
        this.repository = repository;
        this.saveListener = saveListener;
    }

    public final void recordDuration() {
        this.advertisement.duration = System.currentTimeMillis() - this.elapsedMillis;
        this.repository.y(this.advertisement, this.saveListener, true);
    }

    public final void resume() {
        if (this.running.getAndSet(false)) {
            // Backdating by the stored duration keeps now minus elapsedMillis equal to the total.
            // With 4000 ms stored and a resume at t=10000, elapsedMillis becomes 6000, and a pause
            // at t=12000 records 6000 ms.
            this.elapsedMillis = System.currentTimeMillis() - this.advertisement.duration;
        }
    }

    public final void pause() {
        if (this.running.getAndSet(true)) {
            return;
        }
        recordDuration();
    }

    /**
     * While timing, it records the current total without stopping the clock; while stopped, it
     * does nothing.
     */
    public final void saveIfPaused() {
        if (this.running.get()) {
            return;
        }
        recordDuration();
    }
}

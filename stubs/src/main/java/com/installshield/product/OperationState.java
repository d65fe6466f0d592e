// Stand-in for the installer framework's operation state: status detail and percent complete,
// shown in the log.
package com.installshield.product;

import com.installshield.wizard.Wizard;

public class OperationState {
    private int percentComplete;

    public void setStatusDetail(String detail) {
        Wizard.current().getServices().logEvent(this, "msg1", "status: " + detail);
    }

    public OperationState getProgress() {
        return this;
    }

    public void setPercentComplete(int percent) {
        percentComplete = Math.max(0, Math.min(100, percent));
        Wizard.current().getServices().logEvent(this, "msg1", "progress: " + percentComplete + "%");
    }

    /** Moves the progress on by percent once some of the estimated work is done. */
    public void updatePercentComplete(long estimatedTime, long done, long percent) {
        setPercentComplete(percentComplete + (done > 0 ? (int) percent : 0));
    }
}

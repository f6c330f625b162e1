package com.drarifen.universal.dev2018.broadcasters.structures;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Payload whose observers may hold the action back (canProceed false) and resume it later through
 * proceed, which runs the action the trigger site stored.
 */
public class SabianPayload {

    /**
     * Starts true, so the action goes ahead unless an observer turns this off.
     */
    public boolean canProceed = true;

    private Function0<Unit> proceedAction;

    public boolean isCanProceed() {
        return canProceed;
    }

    public SabianPayload setCanProceed(boolean canProceed) {
        this.canProceed = canProceed;
        return this;
    }

    public SabianPayload setProceedAction(Function0<Unit> proceedAction) {
        this.proceedAction = proceedAction;
        return this;
    }

    /**
     * Runs the stored action, if any.
     */
    public void proceed() {
        // Does nothing when no action was stored. proceed never checks canProceed itself.
        if (proceedAction != null) {
            proceedAction.invoke();
        }
    }
}

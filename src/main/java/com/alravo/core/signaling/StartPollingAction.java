/*
 * Wraps HttpPolling.startPolling as a Kotlin zero-argument function, so PollingStartCallback can
 * begin the long-poll loop once the start request succeeds; invoke runs it and returns Unit.
 */
package com.alravo.core.signaling;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StartPollingAction extends Lambda implements Function0<Unit> {
    public final HttpPolling polling;

    public StartPollingAction(HttpPolling polling) {
        super(0);
        this.polling = polling;
    }

    @Override
    public Unit invoke() {
        startPolling();
        return Unit.INSTANCE;
    }

    public final void startPolling() {
        HttpPolling.startPolling(polling);
    }
}

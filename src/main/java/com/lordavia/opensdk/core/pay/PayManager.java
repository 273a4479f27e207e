/*
 * Holds one process-wide registry from each payment mode to its PayMode. withPayMode adds entries
 * and can be chained, and getPayService looks a service up by mode.
 */
package com.lordavia.opensdk.core.pay;

import com.lordavia.opensdk.core.pay.dto.PayResult;

import java.util.EnumMap;
import java.util.Map;

/**
 * The payment modes the app registers, each with its service.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    /**
     * EnumMap keeps one entry per mode, so registering a second PayMode of the same mode replaces
     * the first.
     */
    private final Map<PayMode.Mode, PayMode> modes = new EnumMap<>(PayMode.Mode.class);

    public interface PayCallback {
        void onResult(PayResult result);
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public PayManager withPayMode(PayMode payMode) {
        modes.put(payMode.getMode(), payMode);
        return this;
    }

    /**
     * The service registered for the mode, or null.
     */
    public PayService getPayService(PayMode.Mode mode) {
        PayMode payMode = modes.get(mode);
        return payMode == null ? null : payMode.getPayService();
    }
}

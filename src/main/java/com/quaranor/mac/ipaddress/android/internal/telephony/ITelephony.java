package com.quaranor.mac.ipaddress.android.internal.telephony;

/**
 * Interface used to interact with the phone.
 */
public interface ITelephony {
    /**
     * Only ending and answering calls are declared; endCall returns a boolean.
     */
    boolean endCall();

    void answerRingingCall();
}

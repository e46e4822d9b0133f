package com.lanvebex.catrgn.service.schemas;

/**
 * Signals a partially successful invocation of the service, with a 207 code.
 *
 */
public class PartialSuccessStatus extends ResponseStatus{

    /**
     * success stays true with code 207; csrf name and value travel with the status.
     */
    public PartialSuccessStatus(String token, String tokenValue, String message) {
        super (true, 207);
        this.csrf.put("name", token);
        this.csrf.put("value", tokenValue);
        addMessage(message);
    }
}

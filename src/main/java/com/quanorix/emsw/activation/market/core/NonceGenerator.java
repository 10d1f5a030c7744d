package com.quanorix.emsw.activation.market.core;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Random numbers sent with the billing requests; each one is kept until it is removed.
 */
public class NonceGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    public static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    public static synchronized void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }
}

/*
 * Static one-way hashing of a user id into lowercase hex text.
 */
package com.gallavio.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a user id into a SHA-256 hex digest, so that reports never carry the id itself.
 */
public final class UserIdHasher {

    private UserIdHasher() {
    }

    public static String hash(String userId) {
        try {
            // A null user id throws NullPointerException here; the id is hashed as its UTF-8
            // bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, a negative byte read as unsigned (byte -1 gives
                // ff), so the 32 digest bytes become 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Single-method hook with no arguments and no result, usable as a lambda.
 */
package com.quadadex.tomwifi.util;

public interface Callback {
    void call();
}

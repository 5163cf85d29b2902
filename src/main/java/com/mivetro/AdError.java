/*
 * Passed to the listener's failure callbacks; AdController builds it from its failure message.
 */
package com.mivetro;

/**
 * Why an ad failed to load or show; the reason is the message.
 */
public class AdError extends Exception {
	public AdError(String message) {
		super(message);
	}
}

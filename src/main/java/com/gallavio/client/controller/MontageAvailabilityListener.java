/*
 * Defines the callback pair MontageAvailabilityController calls, support first and then the tip
 * decision.
 */
package com.gallavio.client.controller;

/** Told whether montages can be played, and whether to show the tip about them; on the main thread. */
public interface MontageAvailabilityListener {

    void setMontageSupported(boolean supported);

    void showMontageTip(boolean showTip);
}

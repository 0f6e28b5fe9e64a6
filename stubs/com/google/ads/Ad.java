/*
 * Stand-in for the old AdMob SDK's Ad, which no registry serves: an ad slot that an AdListener
 * hears from. See README.
 */
package com.google.ads;

public interface Ad {
}

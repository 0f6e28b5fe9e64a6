/*
 * Stand-in for the old AdMob SDK's AdRequest, which no registry serves. See README.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}

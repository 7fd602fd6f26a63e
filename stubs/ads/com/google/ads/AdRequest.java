/*
 * Stand-in for the ad service's request. It holds the testing flag and is never sent anywhere.
 */
package com.google.ads;

public class AdRequest {

	private boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}

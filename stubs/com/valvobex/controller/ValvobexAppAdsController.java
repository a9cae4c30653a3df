/*
 * Stand-in for the Valvobex SDK's app ads, which are not served here: it shows none.
 */
package com.valvobex.controller;

public class ValvobexAppAdsController {

	public static ValvobexAppAdsController instance = new ValvobexAppAdsController();
}

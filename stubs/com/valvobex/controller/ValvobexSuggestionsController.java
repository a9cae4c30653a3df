/*
 * Stand-in for the Valvobex SDK's suggestions, which are not served here: it suggests nothing.
 */
package com.valvobex.controller;

public class ValvobexSuggestionsController {

	public static ValvobexSuggestionsController instance = new ValvobexSuggestionsController();
}

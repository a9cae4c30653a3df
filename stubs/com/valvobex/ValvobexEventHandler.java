/*
 * Stand-in for the Valvobex SDK, which is not served here: the type of the host's handler of SDK
 * events, which the controller keeps. The stand-in sends it no events.
 */
package com.valvobex;

public interface ValvobexEventHandler {
}

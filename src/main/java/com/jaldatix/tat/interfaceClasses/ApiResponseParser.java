/*
 * Callback that receives a raw response string for the implementer to parse.
 */
package com.jaldatix.tat.interfaceClasses;

public interface ApiResponseParser {
     void parseResponse(String responseString);
}

package com.meltavex.kesarprouser.utils;

/**
 * Receives the outcome of a VolleyApi request: the reply body, or a readable error message.
 */
public interface VolleyResultListner {

    void Success(String response);

    void Error(String error);
}

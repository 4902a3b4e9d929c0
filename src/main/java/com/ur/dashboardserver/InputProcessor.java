/*
 * Turns one input line into the text sent back.
 */
package com.ur.dashboardserver;

public interface InputProcessor {

    String process(String input);
}

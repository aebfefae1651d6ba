package com.beldalia.appsync;

import android.content.Intent;

/**
 * Turns the detector's number array into the result Intent passed to AppSync.returnResult.
 */
abstract class BitInterpreter {
    /**
     * @param parsedBits the bits, parsed into an array of numbers as read from the screen
     * @return an Intent containing the reading
     */
    protected abstract Intent interpret(int[] parsedBits);
}

/*
 * Logs each message to logcat and also appends it to a static in-memory string, which save()
 * writes to debug/log.txt on external storage.
 */
package com.beldalia.appsync;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

class DebugLog {
    protected static String tag = "ScaleSync";
    /**
     * Grows for the life of the process; save() writes it but does not clear it.
     */
    private static String log = "";
    
    /**
     * @param msg
     */
    protected static void i(String msg) {
        i(tag, msg);
    }

    /**
     * @param tag
     * @param msg
     */
    protected static void i(String tag, String msg) {
        Log.i(tag, msg);
        log += msg + "\n";
    }
    
    /**
     * @param tag
     * @param msg
     * @param throwable
     */
    protected static void i(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
        // Only logcat gets the throwable; the in-memory log gets just the message.
        log += msg + "\n";
    }

    /**
     * Writes the collected log to debug/log.txt on external storage.
     */
    protected static void save() {
        // FileWriter replaces any existing file, and the debug directory must already exist; an
        // IOException is only printed.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/debug/log.txt";

        try
        {
          FileWriter fstream = new FileWriter(fileName);
          PrintWriter out = new PrintWriter(fstream);
          out.println(log);
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        
    }
}

// Stand-in for Umeng's Log: plain, logs nothing.
package com.umeng.common;

public class Log {

    public static void e(String tag, String msg) {
    }
}

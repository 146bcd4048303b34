// Stand-in for the Adjust SDK's log levels (not served here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}

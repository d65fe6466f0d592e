// Stand-in for the installer framework's log: the event type names the beans use, and the
// logEvent every log offers.
package com.installshield.util;

public interface Log {
    String DBG = "dbg";
    String ERR = "err";
    String ERROR = "err";
    String MSG2 = "msg2";

    void logEvent(Object source, String type, Object message);
}

/*
 * Warns when a step, timed with nanosecond timestamps, takes more than 20 milliseconds.
 */
package hr.alnotor.apexeditor.util;

import org.slf4j.Logger;

public class  LogUtil {

    public static void  logTime(Logger log, String msg, long start, long end){
        // Division truncates: 20,999,999 ns becomes 20 ms and logs nothing.
        long duration =(end - start) / 1000000L;
        if (duration > 20) {
           log.warn(msg+ " in "+ duration+"ms");
        }
    }
}

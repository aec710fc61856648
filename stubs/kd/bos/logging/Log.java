// Stand-in for the host platform (kd.bos.*), written for this project; not the platform's code.
package kd.bos.logging;

import java.util.logging.Logger;

/** Hands log lines on to java.util.logging. */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }
}

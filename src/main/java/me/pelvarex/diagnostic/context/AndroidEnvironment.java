/*
 * Detects once whether the JVM is Android's Dalvik VM and caches the answer for both checks.
 */
package me.pelvarex.diagnostic.context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidEnvironment {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidEnvironment.class);

    private static Boolean inAndroid = null;

    public synchronized static boolean isInAndroid() {
        // Synchronization keeps this lazy check, and the non-Android log line, to one run.
        if (inAndroid == null) {
            inAndroid = "Dalvik".equalsIgnoreCase(System.getProperty("java.vm.name"));
            if (!inAndroid)
                LOGGER.info("Detect in non-Android environment");
        }

        return inAndroid;
    }

    public synchronized static boolean notInAndroid() {
        return !isInAndroid();
    }
}

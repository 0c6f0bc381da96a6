package com.miteza.ash_of_sin_lib.log;

import com.miteza.ash_of_sin_lib.main.AshOfSin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The shared Ash Of Sin debug logger. Each mod adds the debug switch of its config; debug output is
 * written while any of them is on, and nothing is written while all are off.
 */
public final class DebugLogger {

    private static final List<Supplier<Boolean>> ENABLED_SUPPLIERS = new CopyOnWriteArrayList<>();

    private DebugLogger() {
    }

    public static void addEnabledSupplier(Supplier<Boolean> supplier) {
        ENABLED_SUPPLIERS.add(supplier);
    }

    public static boolean isDebugEnabled() {
        for (Supplier<Boolean> supplier : ENABLED_SUPPLIERS) {
            if (Boolean.TRUE.equals(supplier.get())) return true;
        }
        return false;
    }

    /** Logs with slf4j {} placeholders, at info so a default logger shows it, while debug is enabled. */
    public static void debug(String format, Object... args) {
        if (isDebugEnabled()) AshOfSin.LOGGER.info(format, args);
    }
}

package com.miteza.ash_of_sin_lib.main;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ash Of Sin-Lib: the logger shared by the Ash Of Sin mods.
 */
public final class AshOfSin {

    public static final Logger LOGGER = LoggerFactory.getLogger("Ash Of Sin");

    private AshOfSin() {
    }
}

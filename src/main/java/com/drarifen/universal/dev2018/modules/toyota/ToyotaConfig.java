/*
 * Constants for the toyota module: two endpoint URLs built from the shared modules URL with query
 * parameters, plus a location tracking switch.
 */
package com.drarifen.universal.dev2018.modules.toyota;

import com.drarifen.universal.dev2018.DrarifenConfig;

public class ToyotaConfig {
    public static final String URL = DrarifenConfig.URL_MODULES + "?action=toyota";
    public static final String URL_CONVERSION_RATE = DrarifenConfig.URL_MODULES + "?action=toyota&request=report&report=conversionRatio";
    public static final boolean LOCATION_TRACK_ENABLED = true;
}

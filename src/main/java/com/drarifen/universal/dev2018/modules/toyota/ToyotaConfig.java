package com.drarifen.universal.dev2018.modules.toyota;

public class ToyotaConfig {
    /**
     * Base endpoint for the toyota module; the report URL adds the conversion-ratio report
     * parameters.
     */
    public static final String URL = "https://app-host.example/api/v1/modules?action=toyota";
    public static final String URL_CONVERSION_RATE = "https://app-host.example/api/v1/modules?action=toyota&request=report&report=conversionRatio";
    public static final boolean LOCATION_TRACK_ENABLED = true;
}

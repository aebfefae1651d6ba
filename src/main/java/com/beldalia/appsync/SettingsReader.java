package com.beldalia.appsync;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings of one scale from the asset "<scaleBase>.properties" (e.g. fs003.properties).
 * Each getter throws if the setting is missing or does not parse.
 */
class SettingsReader {
    private final Properties settings = new Properties();

    public SettingsReader(String scaleBase) throws IOException {
        InputStream is = AppSync.getInstance().getAssets().open(scaleBase + ".properties");
        try {
            settings.load(is);
        }
        finally {
            is.close();
        }
    }

    public String getString(String name) {
        String value = settings.getProperty(name);
        if (value == null) {
            throw new IllegalArgumentException("No setting " + name);
        }
        return value.trim();
    }

    public float getFloat(String name) {
        return Float.parseFloat(getString(name));
    }

    public int getInteger(String name) {
        return Integer.parseInt(getString(name));
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }
}

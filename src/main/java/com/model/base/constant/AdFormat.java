/*
 * The formats that AdConfigReader, AdUnitKeys and AdService key their settings by.
 */
package com.model.base.constant;

public enum AdFormat {
    OPEN, INTER, BANNER, FOLD_BANNER, VIDEO
}

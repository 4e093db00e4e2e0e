/*
 * Supplies the default for a format's online switch; getKey returns the same "1" whatever format
 * it is passed.
 */
package adutil;

import com.model.base.constant.AdFormat;

public class AdUnitKeys {
    /**
     * "1": on.
     */
    public static final String SHOW_AD_DEFAULT = "1";

    /**
     * The default of the format's online switch: every format is on until its switch is stored.
     */
    public static String getKey(AdFormat format) {
        return SHOW_AD_DEFAULT;
    }
}

/*
 * True only when the MaxAd's revenue precision is "exact"; null gives false.
 */
package adutil;

import com.applovin.mediation.MaxAd;

public class AdPrecisionHelper {
    public static boolean isPrecise(MaxAd ad) {
        return "exact".equals(ad.getRevenuePrecision());
    }
}

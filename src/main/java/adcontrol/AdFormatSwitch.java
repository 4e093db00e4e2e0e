/*
 * Answers whether one ad format is on by asking the AdService that ServiceLocator finds; that
 * service applies the rule itself.
 */
package adcontrol;

import com.model.base.constant.AdFormat;

import adservice.AdService;
import plugin.ServiceLocator;

public class AdFormatSwitch {
    /**
     * Off when no AdService is registered.
     */
    public static boolean isEnabled(AdFormat format) {
        AdService adService = ServiceLocator.getInstance().get(AdService.class);
        return adService != null && adService.isFormatEnabled(format);
    }
}

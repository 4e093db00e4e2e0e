/*
 * Maps ad settings to their keys. Unit ids are read from the manifest meta-data through AppConfig,
 * and each AdFormat maps to the name of its online on/off switch.
 */
package adconfig;

import com.model.base.BaseApp;
import com.model.base.constant.AdFormat;

import common.AppConfig;

public class AdConfigReader {
    /**
     * A unit id from the manifest (open_unit_id, inter_unit_id, video_unit_id, banner_unit_id);
     * empty when absent.
     */
    public static String getString(String key) {
        return AppConfig.getString(BaseApp.app(), key, "");
    }

    /**
     * The name of the format's online switch.
     */
    public static String getUnitKey(AdFormat format) {
        switch (format) {
            case OPEN:
                return "isShowOpenAd";
            case INTER:
                return "isShowInterAd";
            // The VIDEO name differs in case from the others ("isshow"), so a stored switch must
            // match it exactly.
            case VIDEO:
                return "isshowVideoAd";
            case BANNER:
                return "isShowBannerAd";
            // FOLD_BANNER is the enum value that lands here.
            default:
                return "isShowFoldBannerAd";
        }
    }
}

package com.weltenia.smarthome.utils;

import com.weltenia.smarthome.GlobalApplication;
import com.weltenia.smarthome.R;

/**
 * Display texts of the operation log (OperatingData); the codes are those LogPostUtil.Post sends.
 */
public class Utils {

    /**
     * What was operated: action "1" power, "3" mode, "4" child lock; "" for other codes.
     */
    public static String getMode(String action) {
        // These labels are literal text, not string resources, so they stay the same in every app
        // language.
        if ("1".equals(action)) {
            return "开关";
        } else if ("3".equals(action)) {
            return "模式";
        } else if ("4".equals(action)) {
            return "童锁";
        }
        // Any other action code gives "", so the log row shows no label.
        return "";
    }

    /**
     * The value set by the operation. Power: "1" on, "0" off. Child lock: "0" locked, "1"
     * unlocked. Mode, by deviceMode: 1 (thermostat) "0" comfortable, "1" energy saving, "2"
     * manual, "3" outside, "4" program; 0 (air conditioner) "0" wind, "1" cold, "2" hot,
     * "3" auto. "" for anything else.
     */
    public static String getModeData(String action, String data, int deviceMode) {
        if ("1".equals(action)) {
            if ("1".equals(data)) {
                return "开";
            } else if ("0".equals(data)) {
                return "关";
            }
        } else if ("4".equals(action)) {
            // The child lock uses the opposite codes to power: "0" means locked.
            if ("0".equals(data)) {
                return "锁定";
            } else if ("1".equals(data)) {
                return "解锁";
            }
        } else if ("3".equals(action)) {
            // Every deviceMode other than 1 uses the air conditioner texts.
            int res = deviceMode == 1 ? heatModeText(data) : airModeText(data);
            // 0 means no text matched, because resource ids are never 0.
            if (res != 0) {
                // The application instance must exist before the first call.
                return GlobalApplication.getInstance().getString(res);
            }
        }
        return "";
    }

    private static int heatModeText(String data) {
        if ("0".equals(data)) {
            return R.string.comfort_desc;
        } else if ("1".equals(data)) {
            return R.string.energy_desc;
        } else if ("2".equals(data)) {
            return R.string.hand_mode;
        } else if ("3".equals(data)) {
            return R.string.gout_desc;
        } else if ("4".equals(data)) {
            return R.string.program;
        }
        return 0;
    }

    private static int airModeText(String data) {
        if ("0".equals(data)) {
            return R.string.air_wind;
        } else if ("1".equals(data)) {
            return R.string.mode_cold2;
        } else if ("2".equals(data)) {
            return R.string.mode_hot2;
        } else if ("3".equals(data)) {
            return R.string.mode_auto2;
        }
        return 0;
    }
}

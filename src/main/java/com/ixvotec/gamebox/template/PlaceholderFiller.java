/*
 * Replaces $$name$$ tokens in a template string with values gathered at call time: installed-app
 * and running-process counts, values stored in GameBoxPrefs, a value from GameUiUtils, total
 * memory rounded to a marketing size, and random play-time and junk-size figures. fillTemplate
 * runs each filler in a fixed order, and each filler returns the template unchanged when its token
 * is absent or the replacement throws. fillTemplateWithReleaseMem then adds the released-memory
 * amount. The app-icon token is never replaced here; callers can only test for it with
 * containsAppIconToken.
 */
package com.ixvotec.gamebox.template;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.PackageInfoManager;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.MemoryInfo;

import java.util.List;
import java.util.Random;

public class PlaceholderFiller {

    private static final String CURRENT_POWER_TOKEN = "$$current_power$$";
    private static final String RUNNING_APP_COUNT_TOKEN = "$$running_app_count$$";
    private static final String APP_ICON_TOKEN = "$$app_icon$$";
    private static final String TOTAL_MEM_TOKEN = "$$total_mem$$";
    private static final String RELEASE_MEM_TOKEN = "$$release_mem$$";
    private static final String APP_COUNT_TOKEN = "$$app_count$$";
    private static final String GAME_COUNT_TOKEN = "$$game_count$$";
    private static final String BOOST_PERCENT_TOKEN = "$$boost_percent$$";
    private static final String INCREASABLE_PLAY_TIME_TOKEN = "$$increasable_play_time$$";
    private static final String CLEANABLE_JUNK_SIZE_TOKEN = "$$cleanable_junk_size$$";

    /**
     * Binary sizes: HALF_GB is 536870912 bytes and each GB step is 1073741824 bytes.
     */
    private static final long HALF_GB = 1024L * 1024L * 512L;
    private static final long ONE_GB = 1024L * 1024L * 1024L;
    private static final long TWO_GB = 1024L * 1024L * 1024L * 2L;
    private static final long THREE_GB = 1024L * 1024L * 1024L * 3L;
    private static final long FOUR_GB = 1024L * 1024L * 1024L * 4L;

    private PlaceholderFiller() {
    }

    public static String fillTemplate(Context context, String template) {
        // Null or empty templates come back as given, which lets every filler below call contains
        // without a null check.
        if (TextUtils.isEmpty(template)) {
            return template;
        }
        template = fillAppCount(context, template);
        template = fillBoostPercent(context, template);
        template = fillGameCount(context, template);
        template = fillIncreasablePlayTime(context, template);
        template = fillCurrentPower(context, template);
        template = fillRunningAppCount(context, template);
        template = fillTotalMem(context, template);
        template = fillCleanableJunkSize(context, template);

        return template;
    }

    /**
     * The release-memory token is filled only here and last; a null or empty template yields null
     * rather than the empty string.
     */
    public static String fillTemplateWithReleaseMem(Context context, String template, long mem) {
        String filled = fillTemplate(context, template);
        if (TextUtils.isEmpty(filled)) {
            return null;
        }
        return fillReleaseMem(context, filled, mem);
    }

    public static boolean containsAppIconToken(String template) {
        if (TextUtils.isEmpty(template)) {
            return false;
        }

        return template.contains(APP_ICON_TOKEN);
    }

    private static String fillCurrentPower(Context context, String template) {
        // Each filler reads its source only when its token is present, and replace substitutes
        // every occurrence of the token.
        if (template.contains(CURRENT_POWER_TOKEN)) {
            int prefsValue = GameBoxPrefs.getInstance(context).getCurrentPower();
            try {
                return template.replace(CURRENT_POWER_TOKEN, String.valueOf(prefsValue));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillGameCount(Context context, String template) {
        if (template.contains(GAME_COUNT_TOKEN)) {
            int prefsValue = GameBoxPrefs.getInstance(context).getGameCount();
            try {
                return template.replace(GAME_COUNT_TOKEN, String.valueOf(prefsValue));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillAppCount(Context context, String template) {
        if (template.contains(APP_COUNT_TOKEN)) {
            // Counts the packages reported by PackageInfoManager; a null list is written as 0.
            List<PackageInfo> infos = PackageInfoManager.getInstance().getInstalledPackages();
            int value = 0;
            if (infos != null) {
                value = infos.size();
            }
            try {
                return template.replace(APP_COUNT_TOKEN, String.valueOf(value));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillTotalMem(Context context, String template) {
        if (template.contains(TOTAL_MEM_TOKEN)) {
            long value = MemoryInfo.getTotalMemory();
            try {
                return template.replace(TOTAL_MEM_TOKEN, formatMemSize(value));
            } catch (Exception e) {
            }
        }
        return template;
    }

    // Rounds a memory size up to the nearest marketing size; above 4GB, up to the next whole GB.
    private static String formatMemSize(long mem) {
        String result = "";
        // Zero or negative sizes also fall into this first branch and print as 512MB.
        if (mem <= HALF_GB) {
            result = "512MB";
        } else if (mem > HALF_GB && mem <= ONE_GB) {
            result = "1GB";
        } else if (mem > ONE_GB && mem <= TWO_GB) {
            result = "2GB";
        } else if (mem > TWO_GB && mem <= THREE_GB) {
            result = "3GB";
        } else if (mem > THREE_GB && mem <= FOUR_GB) {
            result = "4GB";
        } else {
            // Ceiling division: 5GB plus one byte gives (5GB + 1 + 1GB - 1) / 1GB = 6, printed
            // "6GB", while exactly 6GB also stays "6GB".
            result = ((mem + ONE_GB - 1) / ONE_GB) + "GB";
        }
        return result;
    }

    private static String fillBoostPercent(Context context, String template) {
        if (template.contains(BOOST_PERCENT_TOKEN)) {
            int value = GameUiUtils.getRandomTemp();
            try {
                return template.replace(BOOST_PERCENT_TOKEN, String.valueOf(value));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillReleaseMem(Context context, String template, long mem) {
        if (template.contains(RELEASE_MEM_TOKEN)) {
            try {
                return template.replace(RELEASE_MEM_TOKEN, MemoryFormatter.formatSize(mem));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillIncreasablePlayTime(Context context, String template) {
        if (template.contains(INCREASABLE_PLAY_TIME_TOKEN)) {
            // nextInt(21) returns 0 to 20, so the value runs from 20 to 40 inclusive; seeding with
            // the current time gives equal values to calls in the same millisecond.
            Random random = new Random(System.currentTimeMillis());
            int value = 20 + random.nextInt(21);
            try {
                return template.replace(INCREASABLE_PLAY_TIME_TOKEN, String.valueOf(value));
            } catch (Exception e) {
            }
        }
        return template;
    }

    private static String fillRunningAppCount(Context context, String template) {
        if (template.contains(RUNNING_APP_COUNT_TOKEN)) {
            // If the activity service is unavailable, the token stays in the text rather than
            // being replaced with 0.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != am) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                int value = 0;
                if (list != null) {
                    value = list.size();
                }

                try {
                    return template.replace(RUNNING_APP_COUNT_TOKEN, String.valueOf(value));
                } catch (Exception e) {
                }
            }
        }
        return template;
    }

    private static String fillCleanableJunkSize(Context context, String template) {
        if (template.contains(CLEANABLE_JUNK_SIZE_TOKEN)) {
            Random random = new Random(System.currentTimeMillis());
            // Picks 300 to 20479 inclusive and multiplies by 1024, so the formatted size lies
            // between 307200 and 20970496 bytes.
            int value = 300 + random.nextInt(20180);
            value = value * 1024;
            try {
                return template.replace(CLEANABLE_JUNK_SIZE_TOKEN, MemoryFormatter.formatSize(value));
            } catch (Exception e) {
            }
        }
        return template;
    }

}

package app.auth;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The system's day/night state, for theme mode 2 ("as the system").
 */
public class ThemeUtil {

    /** 9 when the system UI is in night mode, 0 otherwise. */
    public static int getThemeMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? 9 : 0;
    }
}

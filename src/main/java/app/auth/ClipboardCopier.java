package app.auth;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Copies the text to the clipboard on construction. With showToast the copy is confirmed by a
 * short toast; callers passing false show their own message.
 */
public class ClipboardCopier {

    public ClipboardCopier(Context context, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText("Octopus", text));
        if (showToast)
            Toast.makeText(context, "Скопировано в буфер обмена", Toast.LENGTH_SHORT).show();
    }
}

package unnamed;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stand-in name kept so the DAO lines stay as written: hands on to Room's CursorUtil and Kotlin's
 * parameter check, and does nothing of its own.
 */
public final class x20 {
    private x20() {}

    public static int J(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    public static void p(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}

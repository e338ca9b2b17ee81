// Stand-in for androidx's NotificationCompat under the app's shrunk name g, with its Builder as
// b_2: the type NotificationBuilderFactory returns. Nothing calls a member, so it has none.
package androidx.core.app;

public class g {
    public static class b_2 {
    }
}

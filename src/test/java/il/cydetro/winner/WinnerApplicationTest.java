/*
 * Robolectric tests of WinnerApplication: one checks the instance built from the manifest and its
 * MultiDex log, and the others call onCreate again at a forced SDK level and count the
 * notifications posted. notificationsAfterOnCreateAt swaps Build.VERSION.SDK_INT around that call
 * and reads the shadow NotificationManager, and installPackage adds a package to the shadow
 * package manager first.
 */
package il.cydetro.winner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WinnerApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostCreatesTheAppFromTheManifestAndRunsMultiDexSetUp() {
        assertTrue(app instanceof WinnerApplication);
        // ShadowLog keeps messages logged during the test, so this passes only if the MultiDex tag
        // logged this text while the application started.
        assertTrue(ShadowLog.getLogsForTag("MultiDex").stream()
                .anyMatch(log -> log.msg.contains("VM has multidex support")));
    }

    @Test
    public void beforeLollipopMissingPlayServicesPostsOneRepairNotification() {
        installPackage("com.android.vending");
        List<Notification> posted = notificationsAfterOnCreateAt(19);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Get Google Play services",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT))
                .contains("Winner"));
    }

    @Test
    public void beforeLollipopUnrepairableFailureIsIgnored() {
        // Same SDK level as the test above but with no package installed, so the two tests differ
        // only in that package.
        assertEquals(0, notificationsAfterOnCreateAt(19).size());
    }

    @Test
    public void fromLollipopOnNothingIsPosted() {
        installPackage("com.android.vending");
        assertEquals(0, notificationsAfterOnCreateAt(Build.VERSION.SDK_INT).size());
    }

    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<Notification> notificationsAfterOnCreateAt(int sdkInt) {
        int realSdkInt = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed by reflection, and the finally block
        // restores it even if onCreate throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        try {
            app.onCreate();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdkInt);
        }
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification the shadow manager has recorded, not only those posted by the
        // onCreate above.
        return shadowOf(manager).getAllNotifications();
    }
}

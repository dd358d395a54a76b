package il.cydetro.winner;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.flutter.app.FlutterApplication;

public class WinnerApplication extends FlutterApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the super call so this application's base context is already attached when
        // MultiDex.install receives it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On versions prior to 5.0, we must use the security provider to update Android's internals
        if (Build.VERSION.SDK_INT < 21) {
            try {
                    // Blocks startup on the main thread until it returns; any failure is caught
                    // and the app continues with the existing security provider.
                    ProviderInstaller.installIfNeeded(this);
                }
            catch (GooglePlayServicesRepairableException e)
            {
                // Prompt the user to install/update/enable Google Play services.
                GoogleApiAvailability.getInstance().showErrorNotification(
                        this.getBaseContext(),
                        e.getConnectionStatusCode());
            }
            catch (Exception e) {
                // Not much we can do about it
            }
        }
    }
}

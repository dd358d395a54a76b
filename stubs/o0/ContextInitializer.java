// Stand-in for the app's multidex set-up, which the build only knows under this obfuscated name:
// it hands the context on to the real androidx.multidex library.
package o0;

import android.content.Context;

import androidx.multidex.MultiDex;

public class ContextInitializer {
    public static void init(Context context) {
        MultiDex.install(context);
    }
}

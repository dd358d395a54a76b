// Stand-in for the Flutter engine's application class, which no registry here serves and which
// is not rebuilt: a plain Application, so that WinnerApplication can be created by its host.
package io.flutter.app;

import android.app.Application;

/**
 * Empty body here, while Flutter's FlutterApplication also starts the Flutter loader in onCreate.
 */
public class FlutterApplication extends Application {
}

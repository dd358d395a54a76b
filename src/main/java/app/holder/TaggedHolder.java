/*
 * Bundles many small, unrelated roles into one class. Each constructor fixes `kind` and fills
 * `first` and `second` with the state for one role. Every method casts those two fields to the
 * types its role expects, so call a method only on an instance whose constructor set up that role.
 * The roles include a counting gate, marker event dispatch through a marker-to-group map, and
 * Flutter channels for keys, text input, localization and platform views. Others are identity
 * service calls sent as parcels, an installation record saved as a JSON file, a cached Firebase
 * Auth crypto keyset and a lazily loaded extractor constructor.
 */
package app.holder;

import adsping.AdsLog;
import adsping.PingConfig;
import adsping.PingResult;
import adsping.UrlPinger;

import adsresult.SettableResult;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import appset.IdInfoSource;

import appsetimpl.AppSetClient;
import appsetimpl.AppSetStore;

import authresult.AuthSettings;
import authresult.TokenResult;

import authuser.UserRecord;

import binder.BaseProxy;

import callback.TaggedCallback;

import channel.BinaryCodec;
import channel.ChannelResult;
import channel.JsonCodec;

import channels.NamedChannel;

import collection.CompactMap;

import com.google.android.gms.auth.api.identity.ClearTokenRequest;
import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.internal.ads.ab_2;
import com.google.android.gms.internal.ads.fm1;
import com.google.android.gms.internal.ads.q00;
import com.google.android.gms.internal.ads.q9_2;
import com.google.android.gms.internal.ads.xb_2;
import com.google.android.gms.internal.ads.za_2;
import com.google.android.gms.internal.firebase_auth_api.j5;
import com.google.android.gms.internal.firebase_auth_api.k5_2;
import com.google.android.gms.internal.firebase_auth_api.y8_2;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.protobuf.j2_2;

import consent.FormLoadListener;

import consentstore.ConsentStore;

import contexts.ContextHolder;

import continuations.TaggedContinuation;

import embedding.KeyChannelHolder;
import embedding.KeyResponder;
import embedding.TaggedCallHandler;

import enums.EnumValues;

import errors.Errors;

import extensions.ExtensionLoader;

import extractors.Extractor;

import firebase.AppHandle;

import gate.GateOwner;

import gmsclient.BaseClient;
import gmsclient.Checks;

import handlers.TaggedMethodHandler;

import helpers.Helpers;

import identity.ClearTokenClient;
import identity.ClearTokenService;
import identity.IdentityClient;
import identity.IdentityFeatures;
import identity.ParcelWriter;
import identity.RequestCallback;
import identity.RequestClient;
import identity.RequestService;
import identity.StatusCallback;

import inject.InstanceFactory;

import installations.InstallationEntry;

import io.flutter.view.FlutterCallbackInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import keyset.KeysetBuilder;

import listeners.SdkEventListener;

import mapevents.MarkerEndListener;
import mapevents.MarkerFilter;
import mapevents.MarkerLifecycleListener;
import mapevents.MarkerTouchListener;

import maps.MapMarker;

import mapsdelegate.MarkerDelegate;

import markerctl.MarkerController;

import markers.MarkerGroup;

import measurement.DelayedTask;
import measurement.EventListenerHost;
import measurement.MeasurementFlags;
import measurement.MeasurementHost;
import measurement.MeasurementLog;
import measurement.PendingTrigger;
import measurement.TriggerRegistrar;

import messaging.Messenger;

import options.NoApiOptions;

import org.json.JSONException;
import org.json.JSONObject;

import providers.SchedulerProvider;

import replies.TaggedReply;

import request.AccountRequest;

import runnables.TaggedRunnable;

import runtime.Scheduler;

import scheduling.ContextScheduler;

import strings.StringBuilders;

import text.TextJoin;

/**
 * Multi-purpose holder: {@code kind} selects the behaviour, {@code first} and {@code second}
 * hold the state used by that kind.
 */
public final class TaggedHolder implements za_2, UrlPinger, KeyResponder, IdInfoSource, Continuation, MarkerTouchListener, MarkerFilter, MarkerLifecycleListener, MarkerEndListener, FormLoadListener, InstanceFactory, m_2 {
   /**
    * Fixed at construction. `toString` and `accept` branch on it, and the other methods simply
    * assume the matching role.
    */
   public final int kind;
   /**
    * Mutable: `getInstallationFile` fills it lazily, and its meaning depends entirely on `kind`.
    */
   public Object first;
   /**
    * Mutable: `getUnmodifiableMap` fills it lazily on first use.
    */
   public Object second;
   /**
    * Single cached crypto helper read and replaced by `getCryptoHelper`. It holds the helper for
    * one name at a time, and a different name replaces it.
    */
   public static TaggedHolder instance;

   /**
    * Only kinds 4 and 22 get preset state. Kind 4 gets two `AtomicLong` counters, kind 22 gets the
    * `HashMap` that `getUnmodifiableMap` later copies, and all other kinds leave both fields null.
    */
   public TaggedHolder(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.first = new AtomicLong();
            this.second = new AtomicLong();
            break;
         case 22:
            this.first = new HashMap();
            break;
      }
   }

   /**
    * Key event role used by `handleEvent`: `first` holds the channel holder, and `second` is the
    * helper that turns a Unicode value into a `Character`.
    */
   public TaggedHolder(KeyChannelHolder channelHolder) {
      this.kind = 9;
      this.second = new q9_2();
      this.first = channelHolder;
   }

   /**
    * The boolean is not stored, and the first two parameters are assigned crosswise: the first
    * argument becomes `second`.
    */
   public TaggedHolder(Object second, Object first, int kind, boolean flag) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   public TaggedHolder(ThreadPoolExecutor executor) {
      this.kind = 1;
      this.second = new CompactMap(0);
      this.first = executor;
   }

   /**
    * The runnable is posted to the main looper, so its tag-16 work runs on the main thread after
    * this constructor has returned.
    */
   public TaggedHolder(Scheduler scheduler) {
      this.kind = 16;
      this.second = new HashMap();
      this.first = scheduler;
      new Handler(Looper.getMainLooper()).post(new TaggedRunnable(this, 16));
   }

   public TaggedHolder(int kind, Object first, Object second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   /**
    * The `other` argument is dropped; `first` receives `name`.
    */
   public TaggedHolder(int kind, Object other, Object second, String name) {
      this.kind = kind;
      this.first = name;
      this.second = second;
   }

   /**
    * The `AppSetStore` singleton is created under the class lock from the application context, so
    * every kind-18 holder shares one store.
    */
   public TaggedHolder(Context context) {
      this.kind = 18;
      this.first = new AppSetClient(context, NoApiOptions.INSTANCE);
      AppSetStore store;
      synchronized (AppSetStore.class) {
         if (AppSetStore.instance == null) {
            AppSetStore.instance = new AppSetStore(context.getApplicationContext(), 0);
         }
         store = AppSetStore.instance;
      }
      this.second = store;
   }

   /**
    * `first` stays null so that `getInstallationFile` can resolve the file on first use.
    */
   public TaggedHolder(AppHandle app) {
      this.kind = 6;
      this.second = app;
   }

   /**
    * Gate role for `tryAcquire`/`release`: the holder count starts at 0 and the blocked flag at
    * false. The owner argument is not kept.
    */
   public TaggedHolder(GateOwner owner) {
      this.kind = 7;
      this.first = new AtomicInteger(0);
      this.second = new AtomicBoolean(false);
   }

   /**
    * `second` remembers that loading the extension failed with `ClassNotFoundException`, which
    * stops further attempts in `newExtractor`.
    */
   public TaggedHolder(ExtensionLoader loader) {
      this.kind = 14;
      this.first = loader;
      this.second = new AtomicBoolean(false);
   }

   /**
    * The SDK is handed a listener bound to this holder; `first` then becomes an empty set.
    */
   public TaggedHolder(AppMeasurementSdk sdk, EventListenerHost listenerHost) {
      this.kind = 5;
      this.second = listenerHost;
      sdk.a(new SdkEventListener(this, 0));
      this.first = new HashSet();
   }

   /**
    * The pattern starts with 0 encrypted and 0 skipped blocks.
    */
   public TaggedHolder(MediaCodec.CryptoInfo cryptoInfo) {
      this.kind = 23;
      this.first = cryptoInfo;
      this.second = new MediaCodec.CryptoInfo.Pattern(0, 0);
   }

   /**
    * Kind 28 opens `flutter/platform_views` with the binary codec, and kind 29 opens
    * `flutter/textinput` with JSON. Any other kind opens `flutter/localization` with JSON. In each
    * case the channel is stored in `first` before its handler is attached.
    */
   public TaggedHolder(Messenger messenger, int kind) {
      this.kind = kind;
      switch (kind) {
         case 28:
            TaggedCallHandler platformViewsHandler = new TaggedCallHandler(this, 22);
            NamedChannel platformViewsChannel = new NamedChannel(messenger, "flutter/platform_views", BinaryCodec.INSTANCE, null, 3);
            this.first = platformViewsChannel;
            platformViewsChannel.setHandler(platformViewsHandler);
            break;
         case 29:
            TaggedMethodHandler textInputHandler = new TaggedMethodHandler(this, 17);
            NamedChannel textInputChannel = new NamedChannel(messenger, "flutter/textinput", JsonCodec.INSTANCE, null, 3);
            this.first = textInputChannel;
            textInputChannel.setHandler(textInputHandler);
            break;
         default:
            TaggedMethodHandler localizationHandler = new TaggedMethodHandler(this, 13);
            NamedChannel localizationChannel = new NamedChannel(messenger, "flutter/localization", JsonCodec.INSTANCE, null, 3);
            this.first = localizationChannel;
            localizationChannel.setHandler(localizationHandler);
      }
   }

   /**
    * Builds the map shape used for editing state. The text goes in directly, and each pair of
    * offsets goes through `Helpers.putIntPair` under the key names given.
    */
   public static HashMap buildEditingState(int selectionBase, int selectionExtent, int composingBase, int composingExtent, String text) {
      HashMap state = new HashMap();
      state.put("text", text);
      Helpers.putIntPair(selectionBase, state, "selectionBase", selectionExtent, "selectionExtent");
      Helpers.putIntPair(composingBase, state, "composingBase", composingExtent, "composingExtent");
      return state;
   }

   /**
    * Returns the cached helper when its stored name equals `name`. Otherwise it builds a keyset
    * and caches a new kind-15 holder whose `first` is the name and `second` the keyset. A
    * `GeneralSecurityException` clears the stored keyset and retries once. An `IOException`, or a
    * failed retry, leaves the keyset null.
    */
   public static TaggedHolder getCryptoHelper(Context context, String name) {
      TaggedHolder current = instance;
      if (current == null || !((String)current.first).equals(name)) {
         y8_2 keyset;
         try {
            j5.a();
            keyset = createKeyset(context, name);
         } catch (IOException | GeneralSecurityException setupError) {
            fm1.t("Exception encountered during crypto setup:\n", setupError.getMessage(), "FirebearStorageCryptoHelper");
            if (setupError instanceof GeneralSecurityException) {
               // Removes the saved keyset entry so that the retry does not load the same stored
               // data that just failed.
               context.getSharedPreferences("com.google.firebase.auth.api.crypto.".concat(name), Context.MODE_PRIVATE).edit().remove("StorageCryptoKeyset").apply();

               try {
                  keyset = createKeyset(context, name);
               } catch (IOException | GeneralSecurityException retryError) {
                  fm1.t("Exception encountered during second attempt to crypto setup:\n", retryError.getMessage(), "FirebearStorageCryptoHelper");
                  keyset = null;
               }
            } else {
               keyset = null;
            }
         }

         // A null keyset is cached too, so later calls with the same name return it without trying
         // again.
         instance = new TaggedHolder(15, name, keyset);
      }

      return instance;
   }

   public static y8_2 createKeyset(Context context, String name) throws IOException, GeneralSecurityException {
      KeysetBuilder builder = new KeysetBuilder();
      String preferencesName = "com.google.firebase.auth.api.crypto.".concat(name);
      if (context != null) {
         builder.context = context;
         builder.keysetName = "StorageCryptoKeyset";
         builder.preferencesName = preferencesName;
         builder.keyTemplate = k5_2.b;
         String masterKeyUri = "android-keystore://firebear_main_key_id_for_storage_crypto.".concat(name);
         if (masterKeyUri.startsWith("android-keystore://")) {
            builder.masterKeyUri = masterKeyUri;
            return builder.build();
         } else {
            Errors.invalidArgument("key URI must start with android-keystore://");
            return null;
         }
      } else {
         // A null context goes to `Errors.invalidArgument`; null is returned only if that call
         // returns normally.
         Errors.invalidArgument("need an Android context");
         return null;
      }
   }

   /**
    * Sends transaction code 1 with a freshly obtained parcel to the marker's remote delegate. A
    * `RemoteException` is passed to `Errors.rethrow`.
    */
   public static void releaseRemote(Object marker) {
      MapMarker mapMarker = (MapMarker)marker;

      try {
         BaseProxy delegate = (MarkerDelegate)mapMarker.delegate;
         delegate.transactParcel(delegate.obtainParcel(), 1);
      } catch (RemoteException remoteError) {
         Errors.rethrow(remoteError);
      }
   }

   /**
    * Failure path for trigger registration: it clears the in-progress flag and puts this holder's
    * trigger back in the pending list. While the delay is within the flag's limit, it schedules a
    * retry and doubles the delay. For example, with a limit of 8, retries wait 1, 2, 4 and 8
    * seconds. The next failure then sees 16, resets the delay to 1 and schedules nothing.
    */
   public void onRegisterFailed(Throwable error) {
      TriggerRegistrar registrar = (TriggerRegistrar)this.second;
      registrar.checkOnWorker();
      MeasurementHost host = (MeasurementHost)registrar.host;
      registrar.registering = false;
      registrar.getPendingTriggers().add((PendingTrigger)this.first);
      int retryLimit = (Integer)MeasurementFlags.triggerRetryLimit.get(null);
      if (registrar.retryDelaySeconds > retryLimit) {
         registrar.retryDelaySeconds = 1;
         MeasurementLog log = host.log;
         MeasurementHost.checkInitialized(log);
         log.warning.logPair(MeasurementLog.wrap(host.getIdentity().getAppId()), MeasurementLog.wrap(error.toString()), "registerTriggerAsync failed. May try later. App ID, throwable");
      } else {
         MeasurementLog log = host.log;
         MeasurementHost.checkInitialized(log);
         log.warning.logTriple("registerTriggerAsync failed. App ID, delay in seconds, throwable", MeasurementLog.wrap(host.getIdentity().getAppId()), MeasurementLog.wrap(String.valueOf(registrar.retryDelaySeconds)), MeasurementLog.wrap(error.toString()));
         int delaySeconds = registrar.retryDelaySeconds;
         // The delayed task is created once and reused for every later retry.
         if (registrar.retryTask == null) {
            registrar.retryTask = new DelayedTask(registrar, host, 1);
         }

         // The delay is kept in seconds, so it is scaled to milliseconds here. The doubling after
         // it only affects the next failure.
         registrar.retryTask.schedule(delaySeconds * 1000L);
         registrar.retryDelaySeconds *= 2;
      }
   }

   /**
    * Returns `SUCCESS` whatever the work started through the config, context and URL later does.
    */
   @Override
   public PingResult zza(String url) {
      new q00((PingConfig)this.first, (Context)this.second, url).start();
      return PingResult.SUCCESS;
   }

   /**
    * `second` maps each marker to its group. A marker not in the map, or a group without a
    * controller, is ignored, and the four other marker callbacks follow the same lookup.
    */
   @Override
   public void notifyStart(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerController controller = group.controller;
         if (controller != null) {
            controller.notifyStart(marker);
         }
      }
   }

   /**
    * Forwards to the group's end listener rather than its controller.
    */
   @Override
   public void notifyEnd(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerEndListener endListener = group.endListener;
         if (endListener != null) {
            endListener.notifyEnd(marker);
         }
      }
   }

   /**
    * Forwards to the group's touch listener when one is set.
    */
   @Override
   public void notifyTouch(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerTouchListener touchListener = group.touchListener;
         if (touchListener != null) {
            touchListener.notifyTouch(marker);
         }
      }
   }

   @Override
   public void notifyStop(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerController controller = group.controller;
         if (controller != null) {
            controller.notifyStop(marker);
         }
      }
   }

   @Override
   public void notifyMove(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerController controller = group.controller;
         if (controller != null) {
            controller.notifyMove(marker);
         }
      }
   }

   /**
    * Answers false when the marker has no group or the group has no filter, so unknown markers are
    * not handled.
    */
   @Override
   public boolean shouldHandle(MapMarker marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         MarkerFilter filter = group.filter;
         if (filter != null) {
            return filter.shouldHandle(marker);
         }
      }

      return false;
   }

   /**
    * Stores the form in the consent store keyed by its hash code, then reports it through the
    * channel result. A second form with the same hash code replaces the first in that map.
    */
   @Override
   public void register(com.google.android.gms.internal.consent_sdk.m_2 form) {
      ((ConsentStore)((ConsentBinding)this.second).store).forms.put(form.hashCode(), form);
      ((ChannelResult)this.first).success(form);
   }

   /**
    * Kind 19 sends a `ClearTokenRequest` with a status callback as transaction 4. Every other kind
    * sends an `AccountRequest` with a request callback as transaction 1. The completion source
    * passed in is handed to the callback, which completes it.
    */
   @Override
   public void accept(Object client, Object completion) {
      switch (this.kind) {
         case 19: {
            IdentityClient identityClient = (IdentityClient)this.first;
            TaskCompletionSource source = (TaskCompletionSource)completion;
            BaseClient baseClient = (ClearTokenClient)client;
            StatusCallback callback = new StatusCallback(2, identityClient, source);
            BaseProxy service = (ClearTokenService)baseClient.getService();
            ClearTokenRequest request = (ClearTokenRequest)this.second;
            com.google.android.gms.common.api.e_2 features = IdentityFeatures.current();
            Parcel parcel = service.createParcel();
            // The write order (callback binder, request, features) is the layout the receiving
            // service reads, so it must not change.
            parcel.writeStrongBinder(callback);
            ParcelWriter.write(parcel, request);
            ParcelWriter.write(parcel, features);
            service.sendParcel(parcel, 4);
            break;
         }
         default: {
            IdentityClient identityClient = (IdentityClient)this.first;
            TaskCompletionSource source = (TaskCompletionSource)completion;
            BaseClient baseClient = (RequestClient)client;
            RequestCallback callback = new RequestCallback(identityClient, source, 0);
            BaseProxy service = (RequestService)baseClient.getService();
            AccountRequest request = (AccountRequest)this.second;
            com.google.android.gms.common.api.e_2 features = IdentityFeatures.current();
            Parcel parcel = service.createParcel();
            parcel.writeStrongBinder(callback);
            ParcelWriter.write(parcel, request);
            ParcelWriter.write(parcel, features);
            service.sendParcel(parcel, 1);
         }
      }
   }

   /**
    * The App Set ID task is chained to a tag-9 continuation bound to this holder; the returned
    * task is that continuation's result.
    */
   @Override
   public Task getIdInfo() {
      return ((AppSetClient)this.first).getIdInfo().continueWithTask(new TaggedContinuation(this, 9));
   }

   /**
    * Actions other than down and up are answered false right away. For those two, a message
    * describing the key is sent on the key channel, and the framework's answer reaches `callback`
    * through the tagged reply.
    */
   @Override
   public void handleEvent(KeyEvent event, xb_2 callback) {
      int action = event.getAction();
      if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
         callback.e(false);
      } else {
         Character character = ((q9_2)this.second).d(event.getUnicodeChar());
         // Only down and up get past the check above, so anything not down is up.
         boolean isUp = action != KeyEvent.ACTION_DOWN;

         KeyChannelHolder channelHolder = (KeyChannelHolder)this.first;
         TaggedCallback handledCallback = new TaggedCallback(callback, 28);
         HashMap message = new HashMap();

         String type;
         if (isUp) {
            type = "keyup";
         } else {
            type = "keydown";
         }

         message.put("type", type);
         message.put("keymap", "android");
         message.put("flags", event.getFlags());
         // Meta state 0 gives the code point without modifiers, while `codePoint` below uses the
         // event's own meta state, so Shift+a yields 97 here and 65 there.
         message.put("plainCodePoint", event.getUnicodeChar(0));
         message.put("codePoint", event.getUnicodeChar());
         message.put("keyCode", event.getKeyCode());
         message.put("scanCode", event.getScanCode());
         message.put("metaState", event.getMetaState());
         message.put("character", character.toString());
         message.put("source", event.getSource());
         message.put("deviceId", event.getDeviceId());
         message.put("repeatCount", event.getRepeatCount());
         ((NamedChannel)channelHolder.channel).invoke(message, new TaggedReply(handledCallback, 28));
      }
   }

   /**
    * Under the lock it counts one more holder unless the blocked flag is set, in which case it
    * returns false and the count is untouched.
    */
   public boolean tryAcquire() {
      synchronized (this) {
         if (!((AtomicBoolean)this.second).get()) {
            ((AtomicInteger)this.first).incrementAndGet();
            return true;
         }
      }

      return false;
   }

   /**
    * Each call must pair with a successful `tryAcquire`. The decrement happens before the check,
    * so an extra call throws and leaves the count at -1.
    */
   public void release() {
      synchronized (this) {
         ((AtomicInteger)this.first).decrementAndGet();
         if (((AtomicInteger)this.first).get() < 0) {
            throw new IllegalStateException("Unbalanced call to unblock() detected.");
         }
      }
   }

   /**
    * `getResult` throws if the task failed, so failures propagate out of this continuation. The
    * token must be non-empty and is then passed with the stored settings to the `FirebaseAuth`
    * instance of the user's app.
    */
   @Override
   public Object then(Task task) {
      TokenResult result = (TokenResult)task.getResult();
      FirebaseAuth auth = FirebaseAuth.getInstance(AppHandle.getInstance(((UserRecord)this.second).appName));
      AuthSettings settings = (AuthSettings)this.first;
      String token = result.token;
      Checks.checkNotEmpty(token);
      return auth.o(token, settings);
   }

   /**
    * Loads the constructor under the flag's lock on every call until a `ClassNotFoundException`
    * sets the flag; after that it always returns null. Any other load error is wrapped and thrown
    * without setting the flag, so later calls try again. The constructor itself is invoked outside
    * the lock.
    */
   public Extractor newExtractor(Object... args) {
      AtomicBoolean loadFailed = (AtomicBoolean)this.second;
      Constructor constructor = null;
      synchronized (loadFailed) {
         if (!loadFailed.get()) {
            try {
               constructor = ((ExtensionLoader)this.first).loadConstructor();
            } catch (ClassNotFoundException missingClass) {
               // The extension is not on the classpath; remember that and stop trying.
               loadFailed.set(true);
            } catch (Exception loadError) {
               throw new RuntimeException("Error instantiating extension", loadError);
            }
         }
      }

      if (constructor == null) {
         return null;
      } else {
         try {
            return (Extractor)constructor.newInstance(args);
         } catch (Exception creationError) {
            throw new IllegalStateException("Unexpected error creating extractor", creationError);
         }
      }
   }

   /**
    * The first call snapshots the map in `first` into an unmodifiable copy cached in `second`, so
    * later changes to `first` are not seen.
    */
   public synchronized Map getUnmodifiableMap() {
      if (this.second == null) {
         this.second = Collections.unmodifiableMap(new HashMap((HashMap)this.first));
      }

      return (Map)this.second;
   }

   /**
    * Reads the whole installation file in 16 KiB chunks. A missing file or bad JSON gives an empty
    * object, so the strings fall back to null and the numbers to 0.
    */
   public InstallationEntry readPersistedState() {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[16384];
      JSONObject json;
      try {
         try (FileInputStream input = new FileInputStream(this.getInstallationFile())) {
            while (true) {
               int read = input.read(buffer, 0, buffer.length);
               if (read < 0) {
                  // `ByteArrayOutputStream.toString()` decodes with the platform default charset,
                  // while the writer encodes UTF-8.
                  json = new JSONObject(output.toString());
                  break;
               }

               output.write(buffer, 0, read);
            }
         }
      } catch (IOException | JSONException readError) {
         json = new JSONObject();
      }

      String fid = json.optString("Fid", null);
      int status = json.optInt("Status", 0);
      String authToken = json.optString("AuthToken", null);
      String refreshToken = json.optString("RefreshToken", null);
      long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L);
      long expiresInSecs = json.optLong("ExpiresInSecs", 0L);
      String fisError = json.optString("FisError", null);
      // Bit 1: expiresInSecs set, bit 2: tokenCreationEpochInSecs set.
      byte setFlags = 2 | 1;
      // The stored status indexes the enum table; a value outside it throws
      // `ArrayIndexOutOfBoundsException`.
      int registrationStatus = EnumValues.values(5)[status];
      if (registrationStatus != 0) {
         byte flags = (byte)(setFlags | 2 | 1);
         if (flags == 3 && registrationStatus != 0) {
            return new InstallationEntry(fid, registrationStatus, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError);
         }

         StringBuilder missing = new StringBuilder();
         if (registrationStatus == 0) {
            missing.append(" registrationStatus");
         }

         if ((flags & 1) == 0) {
            missing.append(" expiresInSecs");
         }

         if ((flags & 2) == 0) {
            missing.append(" tokenCreationEpochInSecs");
         }

         Errors.invalidState(TextJoin.join("Missing required properties:", missing));
         return null;
      }

      // Reached when the looked-up status is 0.
      j2_2.j("Null registrationStatus");
      return null;
   }

   /**
    * Finds the marker's group and removes the marker from the group's items. Only when it was
    * really there is it also dropped from the owning holder's map and released remotely, so a
    * repeat call does nothing.
    */
   public void removeEntry(Object marker) {
      MarkerGroup group = (MarkerGroup)((HashMap)this.second).get(marker);
      if (group != null) {
         TaggedHolder owner = group.owner;
         if (group.items.remove(marker)) {
            ((HashMap)owner.second).remove(marker);
            releaseRemote(marker);
         }
      }
   }

   /**
    * Kind 12 prints the bundle path from `first` and the library path and function name from the
    * callback info in `second`; other kinds use `Object.toString`.
    */
   @Override
   public String toString() {
      switch (this.kind) {
         case 12:
            StringBuilder builder = new StringBuilder("DartCallback( bundle path: ").append((String)this.first).append(", library path: ");
            FlutterCallbackInformation callbackInfo = (FlutterCallbackInformation)this.second;
            return Helpers.appendAndFinish(builder.append(callbackInfo.callbackLibraryPath).append(", function: "), callbackInfo.callbackName, " )");
         default:
            return super.toString();
      }
   }

   /**
    * Logs the failed URL and then completes the result with null. The capacity adds 21 for "Failed
    * to load URL: " (20 chars) plus the newline. For example, a 5-char URL and a 10-char
    * description give 36. A null URL counts as "null", 4 chars.
    */
   @Override
   public void l(ab_2 error) {
      String url = (String)this.first;
      String description = error.toString();
      int urlLength = String.valueOf(url).length();
      int descriptionLength = String.valueOf(description).length();
      String message = StringBuilders.appendAll(new StringBuilder(urlLength + 21 + descriptionLength), "Failed to load URL: ", url, "\n", description);
      AdsLog.error(message);
      ((SettableResult)this.second).set(null);
   }

   /**
    * The JSON is written whole to a temp file and then renamed onto the installation file, so the
    * target is replaced only after the write has finished; a failed write closes the stream and
    * removes the temp file. IO and JSON errors are swallowed, so the caller gets no signal that
    * nothing was saved.
    */
   public void writePersistedState(InstallationEntry entry) {
      try {
         JSONObject json = new JSONObject();
         json.put("Fid", entry.firebaseInstallationId);
         // Status is saved as an ordinal; `readPersistedState` turns it back with
         // `EnumValues.values(5)[status]`.
         json.put("Status", EnumValues.ordinal(entry.registrationStatus));
         json.put("AuthToken", entry.authToken);
         json.put("RefreshToken", entry.refreshToken);
         json.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs);
         json.put("ExpiresInSecs", entry.expiresInSecs);
         json.put("FisError", entry.fisError);
         AppHandle app = (AppHandle)this.second;
         app.checkNotDeleted();
         File tempFile = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.getFilesDir());
         try (FileOutputStream output = new FileOutputStream(tempFile)) {
            output.write(json.toString().getBytes("UTF-8"));
         } catch (IOException writeError) {
            tempFile.delete();
            throw writeError;
         }
         // The target comes from `getInstallationFile`, so writes go wherever that method resolved
         // the file.
         if (tempFile.renameTo(this.getInstallationFile())) {
            return;
         }

         throw new IOException("unable to rename the tmpfile to PersistedInstallation");
      } catch (IOException | JSONException ignored) {
      }
   }

   /**
    * Double-checked lazy setup. With persistence key "abc" the name is
    * "PersistedInstallation.abc.json", placed in the no-backup directory and cached in `first`. A
    * file still in the backed-up files directory is moved there. If that move fails, the old file
    * is returned for this call only, while `first` keeps the no-backup path for later calls.
    */
   public File getInstallationFile() {
      if (this.first == null) {
         synchronized (this) {
            if (this.first == null) {
               AppHandle app = (AppHandle)this.second;
               String fileName = "PersistedInstallation." + app.getPersistenceKey() + ".json";
               app.checkNotDeleted();
               File dataFile = new File(app.applicationContext.getNoBackupFilesDir(), fileName);
               this.first = dataFile;
               if (dataFile.exists()) {
                  return (File)this.first;
               }

               app.checkNotDeleted();
               File backupFile = new File(app.applicationContext.getFilesDir(), fileName);
               if (backupFile.exists() && !backupFile.renameTo((File)this.first)) {
                  Log.e("PersistedInstallation", "Unable to move the file from back up to non back up directory", new IOException("Unable to move the file from back up to non back up directory"));
                  return backupFile;
               }
            }
         }
      }

      return (File)this.first;
   }

   /**
    * Builds a new scheduler on every call, from the holder's context and the provider's current
    * scheduler.
    */
   @Override
   public Object get() {
      return new ContextScheduler((Context)((ContextHolder)this.first).context, (Scheduler)((SchedulerProvider)this.second).get());
   }
}

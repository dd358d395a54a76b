/*
 * Runs one job out of many unrelated ones, picked by kind inside run(), with first, second and
 * third cast to whatever that job needs. A kind paired with arguments of the wrong types fails
 * with ClassCastException. Several branches serve Flutter plugins: WebViewClient callbacks sent
 * over pigeon channels, Firestore document, batch, query and index calls, Cloud Functions calls,
 * and analytics calls. Others drive bundle loading, local mutation writes, pipeline execution,
 * message delivery and work processing. Results go back through the holder passed as second or
 * third argument. Kind 20 (startWork) builds a kind-19 task, so notifyExecuted runs when the
 * started work completes.
 */
package app.dispatch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.util.Log
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.google.android.gms.internal.ads.nj0
import com.google.android.gms.internal.ads.z50
import com.google.android.gms.internal.measurement.l6_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessagingService

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.io.IOException
import java.net.URL
import java.util.Date
import java.util.Objects
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import p9.y3

/**
 * Runnable whose work is chosen by [kind]; [first], [second] and [third] hold the values that work needs.
 */
class DispatchTask(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : Runnable {
    /**
     * Dispatches only on kind. Kinds 18 to 26 go to private methods, and any value outside 0..26
     * falls to the else branch that assigns a listen target id.
     */
    override fun run() {
        when (kind) {
            // Feeds the item list from builder.g() into the tracker on player.d, then calls
            // tracker.q with player.X.l().
            0 -> {
                val owner = first as e1_2
                val builder = second as ea.w_2
                val current = third as m2.e0_2
                val player = owner.c
                val items = builder.g()
                val tracker = player.d
                val timeline = player.X
                // Stores the list copied through ea.a0_2.p. On an empty list, tracker.e and
                // tracker.f keep their old values and only b is replaced.
                tracker.b = ea.a0_2.p(items)
                if (!items.isEmpty()) {
                    tracker.e = items[0] as m2.e0_2
                    tracker.f = current
                }
                // tracker.d is computed only once, from the timeline, the new list, tracker.e and
                // tracker.a, and later runs reuse it.
                if (tracker.d == null) {
                    tracker.d = h7.n_2.e(timeline, tracker.b as ea.a0_2, tracker.e as m2.e0_2?, tracker.a as t1.l0_2?)
                }
                tracker.q(timeline.l())
            }
            // Sends the WebViewClient onReceivedClientCertRequest callback to Dart over the pigeon
            // channel named below. If registrar.c does not know this client, it builds a
            // missing-instance error in place of the call.
            1 -> {
                val client = first as bg.b1_2
                val webView = second as WebView
                val request = third as ClientCertRequest
                val api = client.a
                val reply = bg.p_2(2)
                val registrar = api.a
                // The client must already be registered, or there is no identifier to send with
                // the call.
                if (!(registrar.c as bg.c_2).d(client)) {
                    bg.a_2(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.b as af.f
                    val codec = registrar.d()
                    // qg.j.R packs the client, web view and request as the message arguments. The
                    // reply handler is built from reply with code 22.
                    tc.w_2(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                        codec, null, 2
                    ).C(qg.j.R(client, webView, request), bg.d0_2(reply, 22))
                }
            }
            // Same flow as kind 1, but for requestLoading with a WebResourceRequest. The reply
            // handler here uses code 23.
            2 -> {
                val client = first as bg.b1_2
                val webView = second as WebView
                val request = third as WebResourceRequest
                val api = client.a
                val reply = bg.p_2(2)
                val registrar = api.a
                if (!(registrar.c as bg.c_2).d(client)) {
                    bg.a_2(
                        "missing-instance-error",
                        "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.b as af.f
                    val codec = registrar.d()
                    tc.w_2(
                        messenger,
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                        codec, null, 2
                    ).C(qg.j.R(client, webView, request), bg.d0_2(reply, 23))
                }
            }
            // Loads emoji metadata through a font provider config, storing the given executor on
            // the metadata loader first. Any failure goes to loaderCallback.B and shuts the
            // executor down, so no thread stays alive after a failed load.
            3 -> {
                val loader = first as e1.l_2
                val loaderCallback = second as w9.r_2
                val executor = third as ThreadPoolExecutor
                try {
                    // A null config means no font provider was found on the device. It is turned
                    // into the RuntimeException that the catch below reports.
                    val config = r8.e_2.e(loader.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.b as e1.o_2
                    // The executor is set under the loader's d lock, so code that reads f under
                    // that same lock sees it before loading starts.
                    synchronized(metadataLoader.d) {
                        metadataLoader.f = executor
                    }
                    (config.b as e1.h_2).a(e1.k_2(loaderCallback, executor))
                } catch (e: Throwable) {
                    loaderCallback.B(e)
                    executor.shutdown()
                }
            }
            // Queues an l6_2 runnable with the string value on the analytics measurement object
            // and completes the task with null. An exception thrown while queueing fails the task
            // instead.
            4 -> {
                val plugin = first as ff.k_2
                val value = second as String
                val result = third as TaskCompletionSource<Any?>
                try {
                    val analytics = plugin.a
                    val measurement = analytics.a
                    measurement.a(l6_2(measurement, value, 0))
                    result.setResult(null)
                } catch (exception: Exception) {
                    result.setException(exception)
                }
            }
            // Calls the callable, which must return a Task, and forwards its outcome to result
            // through gc.a_2 on the given executor.
            5 -> {
                val callable = first as r5.c_2
                val executor = second as Executor
                val result = third as TaskCompletionSource<Any?>
                try {
                    (callable.call() as Task<Any?>).continueWith(executor, gc.a_2(result))
                } catch (exception: Exception) {
                    result.setException(exception)
                } catch (ex: Throwable) {
                    result.setException(IllegalStateException("Unhandled throwable in callTask.", ex))
                }
            }
            // Queues a d0_2 job of code 3 with key on core.p.a, then reports success. Exceptions
            // go to the callback through jf.e_2.c.
            6 -> {
                val key = first as String
                val callback = second as gf.v0_2
                try {
                    val core = xa.c_2.a().a
                    core.p.a.a(d0_2(3, core, key))
                    callback.invoke(pg.i_2(pg.q_2.a))
                } catch (exception: Exception) {
                    jf.e_2.c(callback, exception)
                }
            }
            7 -> {
                val message = first as String
                val callback = second as gf.v0_2
                try {
                    val core = xa.c_2.a().a
                    // Milliseconds since core.d. For example, core.d = 1000 at a clock reading of
                    // 4500 gives 3500, which bb.w_2 receives with the message.
                    val elapsed = System.currentTimeMillis() - core.d
                    core.p.a.b(bb.w_2(core, elapsed, message))
                    callback.invoke(pg.i_2(pg.q_2.a))
                } catch (exception: Exception) {
                    jf.e_2.c(callback, exception)
                }
            }
            // Tasks.await blocks this thread until the task from i(value) finishes, so this branch
            // expects to run off the main thread. Success calls result.c(), and failure goes to
            // ki.b_2.D.
            8 -> {
                val app = first as lf.q_2
                val value = second as String
                val result = third as lf.o_2
                try {
                    Tasks.await(lf.e_2.a(app).i(value))
                    result.c()
                } catch (exception: Exception) {
                    ki.b_2.D(result, exception)
                }
            }
            // Reads one document with the source mapped from request.d. The snapshot is converted
            // with the option mapped from request.e, and the converted value is passed to
            // result.d.
            9 -> {
                val request = first as lf.l_2
                val app = second as lf.q_2
                val result = third as lf.n_2
                try {
                    val source = p8.a_2.W(request.d)
                    val snapshot = Tasks.await(lf.e_2.a(app).d(request.a).c(source)) as ub.p_2
                    result.d(p8.a_2.u0(snapshot, p8.a_2.V(request.e)))
                } catch (exception: Exception) {
                    ki.b_2.C(result, exception)
                }
            }
            // Updates fields of one document. Keys may be Strings, which are turned into field
            // paths, or field paths themselves. Any other key type throws
            // IllegalArgumentException, which is reported through ki.b_2.D.
            10 -> {
                val app = first as lf.q_2
                val request = second as lf.l_2
                val result = third as lf.p_2
                try {
                    val document = lf.e_2.a(app).d(request.a)
                    val data = request.b
                    // A null request.b throws NullPointerException here, which is caught and
                    // reported like other failures.
                    Objects.requireNonNull(data)
                    val values = data as Map<Any?, Any?>
                    val fields = HashMap<ub.s_2, Any?>()
                    for (key in values.keys) {
                        if (key is String) {
                            fields[ub.s_2.b(key)] = values[key]
                            continue
                        }
                        if (key !is ub.s_2) {
                            throw IllegalArgumentException("Invalid key type in update data. Supported types are String and FieldPath.")
                        }
                        fields[key] = values[key]
                    }
                    // The update call takes one field and value plus varargs of alternating fields
                    // and values. With keys {a, b, c} where a comes first, the call becomes f(a,
                    // va, b, vb, c, vc). An empty map makes next() throw NoSuchElementException,
                    // which the catch reports.
                    val firstField = fields.keys.iterator().next()
                    val firstValue = fields[firstField]
                    val moreFieldsAndValues = ArrayList<Any?>()
                    for (field in fields.keys) {
                        if (field == firstField) {
                            continue
                        }
                        moreFieldsAndValues.add(field)
                        moreFieldsAndValues.add(fields[field])
                    }
                    Tasks.await(document.f(firstField, firstValue, *moreFieldsAndValues.toTypedArray()))
                    result.c()
                } catch (exception: Exception) {
                    ki.b_2.D(result, exception)
                }
            }
            // Awaits b() on the document at request.a, then calls result.c().
            11 -> {
                val app = first as lf.q_2
                val request = second as lf.l_2
                val result = third as lf.o_2
                try {
                    Tasks.await(lf.e_2.a(app).d(request.a).b())
                    result.c()
                } catch (exception: Exception) {
                    ki.b_2.D(result, exception)
                }
            }
            // Acts on the persistent cache index manager according to request.ordinal. result.c()
            // is called whether or not the manager exists. This branch has no catch, so exceptions
            // propagate out of run().
            12 -> {
                val app = first as lf.q_2
                val request = second as lf.g0_2
                val result = third as lf.p_2
                val firestore = lf.e_2.a(app)
                val clientProvider = firestore.k
                // clientProvider.Q() runs before the manager is read or created.
                clientProvider.Q()
                if (firestore.m == null) {
                    val settings = firestore.j
                    val cacheSettings = settings.f
                    // The manager is created only when cache settings are of type ub.t0_2, or when
                    // no cache settings exist and settings.c is true. Otherwise m stays null and
                    // the else branch logs.
                    if ((if (cacheSettings != null) cacheSettings is ub.t0_2 else settings.c) || cacheSettings is ub.t0_2) {
                        val created = pe.a0_2()
                        created.a = clientProvider
                        firestore.m = created
                    }
                }
                val indexManager = firestore.m
                if (indexManager != null) {
                    // Ordinal 0 passes true and ordinal 1 passes false to z50.c. Ordinal 2 calls
                    // e() and queues an xb.k_2 job of code 3. Any other ordinal does nothing.
                    when (request.ordinal) {
                        0 -> {
                            val client = indexManager.a as tc.y_2
                            // Each action holds the client's monitor so Q() and the following call
                            // run as one step.
                            synchronized(client) {
                                client.Q()
                                (client.c as z50).c(true)
                            }
                        }
                        1 -> {
                            val client = indexManager.a as tc.y_2
                            synchronized(client) {
                                client.Q()
                                (client.c as z50).c(false)
                            }
                        }
                        2 -> {
                            val client = indexManager.a as tc.y_2
                            synchronized(client) {
                                client.Q()
                                val firestoreClient = client.c as z50
                                firestoreClient.e()
                                (firestoreClient.d as gc.g_2).a(xb.k_2(firestoreClient, 3))
                            }
                        }
                    }
                } else {
                    Log.d("FlutterFirestorePlugin", "`PersistentCacheIndexManager` is not available.")
                }
                result.c()
            }
            // Builds a write batch from the list of lf.c0_2 writes and awaits its commit. Every
            // write needs a non-null type and path, or requireNonNull throws and the whole batch
            // is reported as failed.
            13 -> {
                val app = first as lf.q_2
                val writes = second as List<*>
                val result = third as lf.o_2
                try {
                    val firestore = lf.e_2.a(app)
                    firestore.k.Q()
                    // The batch is set up field by field: an empty mutation list, a false a_3 and
                    // the owning Firestore instance.
                    val batch = c_2()
                    batch.c = ArrayList<Any?>()
                    batch.a_3 = false
                    batch.b = firestore
                    val mutations = batch.c as ArrayList<Any?>
                    val batchFirestore = batch.b as FirebaseFirestore
                    for (write in writes as List<lf.c0_2>) {
                        val type = write.a
                        Objects.requireNonNull(type)
                        val path = write.b
                        Objects.requireNonNull(path)
                        val document = firestore.d(path)
                        val key = document.a_3
                        when (type.ordinal) {
                            // Ordinal 1 adds an update mutation. Unlike kind 10, keys that are
                            // neither String nor field path are skipped here without error.
                            1 -> {
                                val data = write.c
                                Objects.requireNonNull(data)
                                val values = data as Map<Any?, Any?>
                                val fields = HashMap<ub.s_2, Any?>()
                                for (field in values.keys) {
                                    if (field is String) {
                                        fields[ub.s_2.b(field)] = values[field]
                                        continue
                                    }
                                    if (field is ub.s_2) {
                                        fields[field] = values[field]
                                    }
                                }
                                val firstField = fields.keys.iterator().next()
                                val firstValue = fields[firstField]
                                val moreFieldsAndValues = ArrayList<Any?>()
                                for (field in fields.keys) {
                                    if (field == firstField) {
                                        continue
                                    }
                                    moreFieldsAndValues.add(field)
                                    moreFieldsAndValues.add(fields[field])
                                }
                                // Parses the first field, its value and the alternating rest into
                                // a parsed update. k(document) and n() run before the mutation is
                                // added with precondition bc.p_2.a(true).
                                val parsed = batchFirestore.h.p(
                                    gc.u_2.b(firstField, firstValue, moreFieldsAndValues.toTypedArray())
                                )
                                batchFirestore.k(document)
                                batch.n()
                                mutations.add(bc.o_2(key, parsed.a, parsed.b, bc.p_2.a(true), parsed.c))
                            }
                            // Ordinal 2 sets document data through batch.f. merge = true uses
                            // ub.f1_2.d, a non-null mergeFields list uses the options built from
                            // it, and anything else uses ub.f1_2.c. A null merge counts as false.
                            2 -> {
                                val data = write.c
                                Objects.requireNonNull(data)
                                val values = data as Map<*, *>
                                val options = write.d
                                Objects.requireNonNull(options)
                                val merge = options.a
                                if (merge != null && merge) {
                                    batch.f(document, values, ub.f1_2.d)
                                } else {
                                    val mergeFields = options.b
                                    if (mergeFields != null) {
                                        batch.f(document, values, ub.f1_2.a(p8.a_2.T(mergeFields)))
                                    } else {
                                        batch.f(document, values, ub.f1_2.c)
                                    }
                                }
                            }
                            // Ordinal 3 adds a bc.e_2 mutation for the key with precondition
                            // bc.p_2.c. Ordinals not listed add nothing.
                            3 -> {
                                batchFirestore.k(document)
                                batch.n()
                                mutations.add(bc.e_2(key, bc.p_2.c))
                            }
                        }
                    }
                    // The commit waits here, after all writes have been added to the batch.
                    Tasks.await(batch.b())
                    result.c()
                } catch (exception: Exception) {
                    ki.b_2.D(result, exception)
                }
            }
            // Sets a single document's data, choosing options the same way as batch ordinal 2, but
            // from request.c. The returned task is awaited before success is reported.
            14 -> {
                val app = first as lf.q_2
                val request = second as lf.l_2
                val result = third as lf.o_2
                try {
                    val document = lf.e_2.a(app).d(request.a)
                    val data = request.b
                    Objects.requireNonNull(data)
                    val values = data as Map<*, *>
                    val merge = request.c.a
                    val task: Task<*>
                    if (merge != null && merge) {
                        task = document.e(values, ub.f1_2.d)
                    } else {
                        val mergeFields = request.c.b
                        task = if (mergeFields != null) {
                            document.e(values, ub.f1_2.a(p8.a_2.T(mergeFields)))
                        } else {
                            document.e(values, ub.f1_2.c)
                        }
                    }
                    Tasks.await(task)
                    result.c()
                } catch (exception: Exception) {
                    ki.b_2.D(result, exception)
                }
            }
            // Passes eventInfo.a, eventInfo.b and the load data to listener.d.
            15 -> {
                val eventInfo = first as f2.e_2
                val listener = second as m2.i0_2
                val loadData = third as m2.b0_2
                listener.d(eventInfo.a, eventInfo.b, loadData)
            }
            // Sends the error to the sink under code "firebase_firestore" with its message and
            // details. sink.b() then runs after the error event.
            16 -> {
                val sink = first as af.h_2
                val error: Throwable = second as ub.g0_2
                val details = third as HashMap<*, *>
                sink.c("firebase_firestore", error.message, details)
                sink.b()
            }
            // Calls a Cloud Function by name or by URL, using the given arguments map. It
            // completes result with field a of the response, or with the exception on any failure.
            17 -> {
                val arguments = second as Map<*, *>
                val result = third as TaskCompletionSource<Any?>
                try {
                    val functions = of.e_2.a(arguments)
                    // A missing functionName, functionUri, origin or timeout reads as null.
                    // limitedUseAppCheckToken must be present, or requireNonNull throws.
                    val functionName = arguments["functionName"] as String?
                    val functionUri = arguments["functionUri"] as String?
                    val origin = arguments["origin"] as String?
                    val timeoutNumber = arguments["timeout"] as Number?
                    var timeout: Int? = null
                    if (timeoutNumber != null) {
                        // Fractional timeouts are truncated, so 1500.9 becomes 1500.
                        timeout = timeoutNumber.toInt()
                    }
                    val limitedUse = arguments["limitedUseAppCheckToken"]
                    Objects.requireNonNull(limitedUse)
                    val limitedUseAppCheckToken = limitedUse as Boolean
                    val parameters = arguments["parameters"]
                    // When origin is given, its host and port are read and passed to ae.j, and the
                    // result is stored on functions.i before the reference is built.
                    if (origin != null) {
                        val uri = Uri.parse(origin)
                        val host = uri.host
                        val port = uri.port
                        functions.i = ae.j(port, host)
                    }
                    val options = ka.b_2(limitedUseAppCheckToken)
                    val reference: tc.w_2
                    // functionName wins when both are set. Having neither throws
                    // IllegalArgumentException, and a malformed functionUri makes URL throw
                    // MalformedURLException.
                    if (functionName != null) {
                        reference = tc.w_2(functions, functionName, hc.k_2(options))
                    } else {
                        if (functionUri == null) {
                            throw IllegalArgumentException("Either functionName or functionUri must be set")
                        }
                        val url = URL(functionUri)
                        reference = tc.w_2(functions, url, hc.k_2(options))
                    }
                    // The timeout is stored in milliseconds on the call options that the reference
                    // was built with.
                    if (timeout != null) {
                        val callOptions = reference.e as hc.k_2
                        callOptions.a = timeout.toLong()
                        callOptions.b = TimeUnit.MILLISECONDS
                    }
                    // Blocks until the call finishes.
                    result.setResult((Tasks.await(reference.h(parameters)) as hc.m_2).a)
                } catch (exception: Exception) {
                    result.setException(exception)
                }
            }
            18 -> dispatchMessage()
            19 -> notifyExecuted()
            20 -> startWork()
            21 -> handleMessage()
            // Forwards value and error to listener.b unless listener.c is set, in which case the
            // event is dropped.
            22 -> {
                val listener = first as xb.b_2
                val value = second
                val error = third as ub.g0_2?
                if (!listener.c) {
                    listener.b.a(value, error)
                }
            }
            23 -> executePipeline()
            24 -> writeLocalMutations()
            25 -> getNamedQuery()
            26 -> loadBundle()
            else -> {
                // Assigns the next target id from engine.c to the query, then registers the new
                // target data with engine.k.
                val engine = first as xb.a0_2
                val query = second as zb.n_2
                val target = third as w9.r_2
                val idGenerator = engine.c
                val targetId = idGenerator.b
                // Ids advance by 2, so a counter at 1 hands out 1 and then 3, and one at 2 hands
                // out 2 and then 4. Ids with the same parity never collide.
                idGenerator.b = targetId + 2
                query.a = targetId
                // The target data is built from the target, its new id and the value from D().p()
                // on engine.d, with purpose LISTEN.
                val targetData = zb.o0_2(target, targetId, (engine.d as p8.a_2).D().p(), zb.v_2.LISTEN)
                query.b = targetData
                (engine.k as zb.n0_2).j(targetData)
            }
        }
    }

    /**
     * Loads a bundle element by element and reports progress on task. The reader's stream is
     * closed in finally even when loading fails. Any Exception becomes an INVALID_ARGUMENT error
     * on task.
     */
    private fun loadBundle() {
        val client = first as z50
        val reader = second as wb.d_2
        val stream = reader.b
        val task = third as ub.o0_2
        val engine = client.i as xb.a0_2
        val store = engine.d as xb.a0_2
        val persistence = store.d as p8.a_2

        try {
            try {
                var metadata = reader.c
                // The first element must be metadata. It is cached on reader.c and the byte count
                // reader.e is reset to 0.
                if (metadata == null) {
                    val element = reader.c()
                    if (element !is wb.c_2) {
                        reader.a("Expected first element in bundle to be a metadata object")
                        // reader.a records the message before the NullPointerException, and the
                        // catch turns both into the task error.
                        throw NullPointerException()
                    }
                    metadata = element
                    reader.c = metadata
                    reader.e = 0L
                }
                // If persistence reports a newer bundle already saved, the task finishes at once
                // with loaded counts equal to the totals and code 3.
                if (persistence.l0("Has newer bundle", b2.b_2(22, store, metadata)) as Boolean) {
                    task.b(ub.p0_2(metadata.d, metadata.d, metadata.e, metadata.e, null, 3))
                    return
                }
                // The starting progress shows 0 of metadata.d items and 0 of metadata.e bytes,
                // with code 2.
                task.c(ub.p0_2(0, metadata.d, 0L, metadata.e, null, 2))
                val loader = nj0(store, metadata)
                var previousByteCount = 0L
                // Loops until reader.c() returns null, which marks the end of the bundle.
                while (true) {
                    val byteCountBefore: Long
                    if (reader.c != null) {
                        byteCountBefore = previousByteCount
                    } else {
                        val header = reader.c()
                        if (header !is wb.c_2) {
                            reader.a("Expected first element in bundle to be a metadata object")
                            throw NullPointerException()
                        }
                        reader.c = header
                        byteCountBefore = previousByteCount
                        reader.e = 0L
                    }
                    val element = reader.c()
                    if (element == null) {
                        // At the end, the loader's result goes to engine.c, the bundle metadata is
                        // saved, and the task completes with totals and code 3.
                        engine.c(loader.b(), null)
                        persistence.m0("Save bundle", tc.p_2(21, store, metadata))
                        task.b(ub.p0_2(metadata.d, metadata.d, metadata.e, metadata.e, null, 3))
                        break
                    }
                    val byteCount = reader.e
                    // progress is reported with the bytes read since the previous element
                    val progress = loader.a(element, byteCount - byteCountBefore)
                    // Only non-null progress is published, so some elements add no progress event.
                    if (progress != null) {
                        task.c(progress)
                    }
                    previousByteCount = byteCount
                }
            } catch (exception: Exception) {
                r8.e_2.j(2, "Firestore", "Loading bundle failed : %s", exception)
                task.a(ub.g0_2("Bundle failed to load", ub.f0_2.INVALID_ARGUMENT, exception))
            }
        } finally {
            try {
                stream.close()
            } catch (exception: IOException) {
                // A failure to close is only logged and does not change the task outcome.
                r8.e_2.j(2, "SyncEngine", "Exception while closing bundle", exception)
            }
        }
    }

    /**
     * Looks up a named query by name through persistence. Sets an xb.s_2 built from its bundled
     * target, or null when no query has that name.
     */
    private fun getNamedQuery() {
        val client = first as z50
        val name = second as String
        val taskSource = third as TaskCompletionSource<Any?>
        val store = client.g as xb.a0_2
        val namedQuery = (store.d as p8.a_2).l0(
            "Get named query",
            b2.b_2(23, store, name)
        ) as wb.g_2?
        if (namedQuery != null) {
            val bundledQuery = namedQuery.b
            val target = bundledQuery.a
            // Copies the target's fields, with the limit type coming from the bundled query.
            taskSource.setResult(
                xb.s_2(
                    target.d,
                    target.e,
                    target.c,
                    target.b,
                    target.f,
                    bundledQuery.b,
                    target.g,
                    target.h
                )
            )
            return
        }
        taskSource.setResult(null)
    }

    /**
     * Writes mutations locally as one batch and keeps the task source so it can be completed later
     * under that batch's id.
     */
    private fun writeLocalMutations() {
        val client = first as z50
        val mutations = second as List<*>
        val taskSource = third as TaskCompletionSource<Any?>
        val engine = client.i as xb.a0_2
        // engine.b is called with "writeMutations" before anything is written.
        engine.b("writeMutations")
        val store = engine.d as xb.a0_2
        // All mutations in this call share one local write time taken here.
        val localWriteTime = ka.r_2(Date())
        // Keys are collected into a set, so several mutations on one document add that key once.
        val keys = HashSet<Any?>()
        for (mutation in mutations as List<bc.h_2>) {
            keys.add(mutation.a)
        }
        val batch = (store.d as p8.a_2).l0(
            "Locally write mutations",
            hc.c_2(store, keys, mutations, localWriteTime, 4)
        ) as zb.f
        val batchId = batch.a
        val callbacksByUser = engine.i as HashMap<Any?, Any?>
        // Callbacks are grouped by engine.l. The inner map is created the first time that key is
        // seen and reused after that.
        var callbacks = callbacksByUser[engine.l as vb.e_2] as MutableMap<Any?, Any?>?
        if (callbacks == null) {
            callbacks = HashMap()
            callbacksByUser[engine.l as vb.e_2] = callbacks
        }
        callbacks[batchId] = taskSource

        // Changes from batch.b go to engine.c, and then engine.e.g() runs.
        engine.c(batch.b, null)
        (engine.e as m1).g()
    }

    /**
     * Starts a server-streaming ExecutePipeline call when remoteStore.a is true. Otherwise it
     * fails the task at once with an UNAVAILABLE error.
     */
    private fun executePipeline() {
        val client = first as z50
        val pipeline = second as hd.c0_2
        val taskSource = third as k6.c_2
        val remoteStore = client.h as m1

        if (remoteStore.a) {
            val datastore = remoteStore.f_2 as fc.i_2
            val channel = datastore.c
            // the method descriptor is built once and shared
            var method = hd.f0_2.c
            // Double-checked locking: the shared descriptor is checked again under the class lock,
            // so concurrent callers build it at most once.
            if (method == null) {
                synchronized(hd.f0_2::class.java) {
                    method = hd.f0_2.c
                    if (method == null) {
                        val builder = c2.c0_2.c()
                        // The descriptor is server-streaming, its full name is made from the
                        // service and method names, and request and response marshallers come from
                        // the message defaults.
                        builder.e = dg.w0_2.SERVER_STREAMING
                        builder.b = c2.c0_2.b("google.firestore.v1.Firestore", "ExecutePipeline")
                        builder.a = true
                        builder.c = kg.b_2(hd.c0_2.w())
                        builder.d = kg.b_2(hd.d0_2.u())
                        method = builder.a()
                        hd.f0_2.c = method
                    }
                }
            }
            val observer = fc.h_2(datastore, taskSource)
            // The call starts only after callProvider.b completes. Completion is handled on
            // channel.a.a, passing the observer and the pipeline.
            val callProvider = channel.d
            (callProvider.b as Task<Any?>)
                .continueWithTask((callProvider.c as gc.g_2).a, b2.b_2(4, callProvider, method))
                .addOnCompleteListener(
                    channel.a.a,
                    com.google.firebase.storage.q_2(3, channel, observer, pipeline)
                )
            return
        }
        val error = ub.g0_2("Failed to get result from server.", ub.f0_2.UNAVAILABLE)
        (taskSource.c as TaskCompletionSource<*>).setException(error)
    }

    /**
     * Delivers a received message, either to an in-process handler or to the background service.
     * The broadcast's pending result is finished in finally on every path.
     */
    private fun dispatchMessage() {
        val message = first as tc.v_2
        val context = second as Context
        val pendingResult = third as BroadcastReceiver.PendingResult

        try {
            // If message.s() is non-null, the message is first passed to pe.j.q().A.
            if (message.s() != null) {
                pe.j.q().A(message)
            }
            // When r8.e_2.B(context) is true, the message goes to the lazily created shared
            // androidx.lifecycle.b0_2 instance, and the background service is skipped.
            if (r8.e_2.B(context)) {
                if (androidx.lifecycle.b0_2.l_3 == null) {
                    androidx.lifecycle.b0_2.l_3 = androidx.lifecycle.b0_2()
                }
                androidx.lifecycle.b0_2.l_3.h(message)
                return
            }
            val intent = Intent(context, FlutterFirebaseMessagingBackgroundService::class.java)
            // The message is written into a Parcel and sent as bytes under the "notification"
            // extra.
            val parcel = Parcel.obtain()
            var highPriority = false
            message.writeToParcel(parcel, 0)
            intent.putExtra("notification", parcel.marshall())
            val data = message.a
            // The original priority takes precedence over the current one. Only the exact string
            // "high" sets the flag, and a null priority leaves it false.
            var priority = data.getString("google.original_priority")
            if (priority == null) {
                priority = data.getString("google.priority")
            }
            if ("high" == priority) {
                highPriority = true
            }
            FlutterFirebaseMessagingBackgroundService.d(context, intent, highPriority)
        } finally {
            pendingResult.finish()
        }
    }

    /**
     * Runs when started work finishes. It removes the finished wrapper and tells each listener
     * whether the work needs rescheduling.
     */
    private fun notifyExecuted() {
        val processor = first as r5.d_2
        val future = second as q.k_2
        val workerWrapper = third as r5.e0_2

        var needsReschedule = true

        try {
            // If the future was interrupted or failed, needsReschedule keeps its default of true.
            needsReschedule = future.b.get() as Boolean
        } catch (interruptedException: InterruptedException) {
            // keeps the default of rescheduling
        } catch (e: ExecutionException) {
            // keeps the default of rescheduling
        }

        synchronized(processor.k) {
            val id = l9.d_2.y(workerWrapper.a)
            val workSpecId = id.a
            // The entry is removed only if it still maps to this same wrapper, so a newer wrapper
            // for the same id stays registered.
            if (processor.c(workSpecId) === workerWrapper) {
                processor.b(workSpecId)
            }
            q5.v_2.e().a(r5.d_2.l, r5.d_2::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + needsReschedule)
            val listeners = processor.j
            val size = listeners.size
            var i = 0
            // Listeners are called while processor.k is held, in list order.
            while (i < size) {
                val listener = listeners[i]
                i++
                (listener as r5.a_2).a(id, needsReschedule)
            }
        }
    }

    /**
     * Starts work for a token unless its spec is missing, a stale generation, or already running.
     * Requests that are rejected are passed to processor.e(id).
     */
    private fun startWork() {
        val launcher = first as y3
        val token = second as r5.i_2
        val runtimeExtras = third as j2.y_2?
        val processor = launcher.b as r5.d_2
        val id = token.a
        val workSpecId = id.a
        val tags = ArrayList<Any?>()
        // The spec is looked up through processor.e.n, which also fills tags.
        val workSpec = processor.e.n(r5.c_2(0, processor, tags, workSpecId)) as y5.o_2?
        if (workSpec == null) {
            q5.v_2.e().h(r5.d_2.l, "Didn't find WorkSpec for id " + id)
            processor.e(id)
            return
        }
        synchronized(processor.k) {
            // Taking processor.k again inside the outer block does not deadlock, because JVM
            // monitors are reentrant.
            val alreadyRunning = synchronized(processor.k) {
                processor.c(workSpecId) != null
            }
            if (alreadyRunning) {
                val tokens = processor.h[workSpecId] as MutableSet<Any?>
                // A duplicate request with the same generation as the running tokens joins their
                // set. One with a different generation is passed to processor.e.
                if ((tokens.iterator().next() as r5.i_2).a.b == id.b) {
                    tokens.add(token)
                    q5.v_2.e().a(r5.d_2.l, "Work " + id + " is already enqueued for processing")
                } else {
                    processor.e(id)
                }
                return
            }
            // A spec whose generation t differs from the token's generation is not started.
            if (workSpec.t != id.b) {
                processor.e(id)
                return
            }
            val builder = bb.a_2(processor.b, processor.c, processor.d, processor, processor.e, workSpec, tags)
            if (runtimeExtras != null) {
                builder.Y = runtimeExtras
            }
            val wrapper = r5.e0_2(builder)
            val dispatcher = wrapper.e.c as mh.y_2
            val job = mh.d0_2.c()
            val future = p8.a_2.P(
                android.support.v4.media.session.b_2.s(dispatcher, job),
                r5.c0_2(wrapper, null, 1)
            )
            // Kind 19 runs notifyExecuted with this processor, future and wrapper once the future
            // completes on processor.d.e.
            val completion = DispatchTask(19, processor, future, wrapper)
            val executor = processor.d.e as a6.b_2
            future.b.b(completion, executor)

            // The wrapper and its token set are recorded under the lock, so later requests for
            // this id see the work as running.
            processor.g[workSpecId] = wrapper
            val tokens = HashSet<Any?>()
            tokens.add(token)
            processor.h[workSpecId] = tokens
        }

        q5.v_2.e().a(r5.d_2.l, r5.d_2::class.java.simpleName + ": processing " + id)
    }

    /**
     * Has the service handle the intent and completes the task with null in finally. The task
     * completes even when handling throws, and the exception still propagates.
     */
    private fun handleMessage() {
        val service = first as FirebaseMessagingService
        val intent = second as Intent
        val taskSource = third as TaskCompletionSource<Any?>

        try {
            service.b(intent)
        } finally {
            taskSource.setResult(null)
        }
    }
}

/*
 * Exposes one process-wide Lazy, built from PreflightTask(8), through the static sslSocketFactory
 * field.
 */
package app.network;

import app.mirolin.ui.PreflightTask;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class ClientHolder {

    public static final Lazy sslSocketFactory = LazyKt.lazy(new PreflightTask(8));

}

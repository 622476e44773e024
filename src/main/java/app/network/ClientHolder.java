/*
 * Exposes one process-wide CachedValue, built from PreflightTask(8), through the static client
 * field.
 */
package app.network;

import app.mirolin.ui.PreflightTask;

import app.model.CachedValue;

public abstract class ClientHolder {

    public static final CachedValue client = new CachedValue(new PreflightTask(8));

}

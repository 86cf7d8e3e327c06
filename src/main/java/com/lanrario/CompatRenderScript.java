/*
 * Wraps a platform RenderScript context in the support-library RenderScript type. create builds
 * the wrapper and stores a native context for the given SDK version, and validate rejects any use
 * while that context is null.
 */
package com.lanrario;

import android.content.Context;
import android.support.v8.renderscript.RSInvalidStateException;
import android.support.v8.renderscript.RenderScript;

public class CompatRenderScript extends RenderScript  {
    android.renderscript.RenderScript nativeContext;

    @Override
    protected void validate() {
        if (nativeContext == null) {
            throw new RSInvalidStateException("Calling RS with no Context active.");
        }
    }

    CompatRenderScript(Context ctx) {
        super(ctx);
        c = true;
    }

    public static RenderScript create(Context ctx, int sdkVersion) {
        CompatRenderScript rs = new CompatRenderScript(ctx);
        rs.nativeContext = android.renderscript.RenderScript.create(ctx, sdkVersion);
        return rs;
    }
}

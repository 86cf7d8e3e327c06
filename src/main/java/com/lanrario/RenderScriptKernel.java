/*
 * Abstract kernel base that hands its id and RenderScript context to IntrinsicScript.
 */
package com.lanrario;

import android.support.v8.renderscript.RenderScript;

public abstract class RenderScriptKernel extends IntrinsicScript {
	RenderScriptKernel(int id, RenderScript rs) {
		super(id, rs);
	}
}

package com.lanrario;

import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.support.v8.renderscript.Allocation;

/**
 * A platform script that runs the calls of an IntrinsicScript in its place.
 */
public abstract class RsScriptImpl extends ScriptC {
	protected RsScriptImpl(long id, RenderScript rs) {
		super(id, rs);
	}

	public abstract void forEach(int slot, Allocation ain, Allocation aout, ScriptParams params);

	public abstract void setVar(int index, ScriptBase value);
}

package com.lanrario;

import android.renderscript.BaseObj;
import android.support.v8.renderscript.RenderScript;

/**
 * Base of scripts and of the objects a script takes (allocations): an id in its RenderScript.
 */
public class ScriptBase {
	private final int id;
	protected RenderScript renderScript;

	protected ScriptBase(int id, RenderScript rs) {
		this.id = id;
		this.renderScript = rs;
	}

	BaseObj getBaseObj() {
		return null;
	}

	public int getID(RenderScript rs) {
		return id;
	}
}

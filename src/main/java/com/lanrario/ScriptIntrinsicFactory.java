package com.lanrario;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

public class ScriptIntrinsicFactory {
	/**
	 * The blur for a compat RenderScript: script 5 of rs, with the radius preset to 5.
	 */
	public static RenderScriptBlur create(RenderScript rs, Element e) {
		RenderScriptBlur blur = new RenderScriptBlur(rs.a(5, e.a(rs)), rs);
		blur.setRadius(5F);
		return blur;
	}
}

/*
 * RenderScript kernel wrapper that keeps a radius in variable slot 0 and an input allocation in
 * slot 1, then runs over the output allocation given to forEach. create either delegates to
 * ScriptIntrinsicFactory or builds the script itself. When it builds the script itself, it rejects
 * unsupported element types and starts with radius 5.
 */
package com.lanrario;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;

public class RenderScriptBlur extends RenderScriptKernel {
	
	private Allocation input;
	private final float[] kernelCoefficients = new float[9]; 

    protected RenderScriptBlur(int id, RenderScript rs) {
        super(id, rs);
    }

    public static RenderScriptBlur create(RenderScript rs, Element e) {
    	
    	// When this flag is set, creation is handed to ScriptIntrinsicFactory and none of the
    	// checks below run.
    	if (RenderScript.c) {
            CompatRenderScript crs = (CompatRenderScript) rs;
            return ScriptIntrinsicFactory.create(rs, e);
        }
    	
        // Only two element kinds are accepted; any other throws before a script id is requested.
        if ((!e.a(Element.g(rs))) && (!e.a(Element.b(rs)))) {
            throw new RSIllegalArgumentException("Unsuported element type.");
        }
        
        int id = rs.a(5, e.a(rs));
        RenderScriptBlur scriptIntrinsicBlur = new RenderScriptBlur(id, rs);
        
        // Every instance built here starts at radius 5, inside the allowed range.
        scriptIntrinsicBlur.setRadius(5F);
        
        return scriptIntrinsicBlur;
    }

    
    public void setInput(Allocation ain) {
        this.input = ain;
        setVar(1, ain);
    }

    public void setRadius(float radius) {
        // Accepts 0 < r <= 25: 25 passes, while 0, negatives and 25.5 throw.
        if(radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        setVar(0, radius);
    }

    public void forEach(Allocation aout) {
        forEach(0, null, aout, null);
    }
}

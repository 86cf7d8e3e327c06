/*
 * When impl is unset, forEach and setVar resolve object ids through the RenderScript context and
 * pass them, with the slot or index and values, to that context's a methods. getBaseObj and
 * getScript both return impl, so both yield null until impl is assigned.
 */
package com.lanrario;

import android.renderscript.BaseObj;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.util.SparseArray;

/**
 * Script that forwards calls to its native implementation when one is set.
 **/
public class IntrinsicScript extends ScriptBase {
    /**
     * Package-visible and assigned outside this class; its null check decides which path every
     * call below takes.
     */
    RsScriptImpl impl;
    private final SparseArray<Script.KernelID> kernelIds = new SparseArray<Script.KernelID>();
    private final SparseArray<Script.FieldID> fieldIds = new SparseArray<Script.FieldID>();

    @Override
    BaseObj getBaseObj() {
        return getScript();
    }

    android.renderscript.Script getScript() {
        return impl;
    }

    IntrinsicScript(int id, RenderScript rs) {
        super(id, rs);
    }

    /**
     * A null ain or aout is sent as id 0, and the call fails only when both are null. A null
     * ScriptParams is passed on as null params, not as an empty array.
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, ScriptParams s) {
        if (this.impl != null) {
            this.impl.forEach(slot, ain, aout, s);
        } else {
          if (ain == null && aout == null) {
              throw new RSIllegalArgumentException(
                  "At least one of ain or aout is required to be non-null.");
          }
          int in_id = 0;
          if (ain != null) {
              in_id = ain.a(this.renderScript);
          }
          int out_id = 0;
          if (aout != null) {
              out_id = aout.a(this.renderScript);
          }
          byte[] params = null;
          if (s != null) {
              params = s.getData();
          }
          renderScript.a(this.getID(this.renderScript), slot, in_id, out_id, params);
        }
    }

    public void setVar(int index, float v) {
        if (impl != null) {
            impl.setVar(index, v);
        } else {
            renderScript.a(getID(this.renderScript), index, v);
        }
    }

    public void setVar(int index, ScriptBase o) {
        if (impl != null) {
            impl.setVar(index, o);
        } else {
            // A null script object is sent as id 0.
            renderScript.a(getID(this.renderScript), index, (o == null) ? 0 : o.getID(this.renderScript));
        }
    }
}

package android.support.v8.renderscript;

import android.graphics.Bitmap;

import com.lanrario.ScriptBase;

/** Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports: the pixels of a bitmap. */
public class Allocation extends ScriptBase {
	final Bitmap bitmap;

	private Allocation(RenderScript rs, Bitmap bitmap) {
		super(rs.add(null), rs);
		this.bitmap = bitmap;
		rs.set(getID(rs), this);
	}

	public int a(RenderScript rs) {
		return getID(rs);
	}
}

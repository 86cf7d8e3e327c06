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

	public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
		return new Allocation(rs, b.copy(Bitmap.Config.ARGB_8888, true));
	}

	public void copyTo(Bitmap b) {
		int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		b.setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public int a(RenderScript rs) {
		return getID(rs);
	}
}

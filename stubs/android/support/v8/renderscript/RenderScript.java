package android.support.v8.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports:
 * a context that keeps its objects by id and runs the blur intrinsic (id 5: slot 0 radius, slot 1 input)
 * in plain Java, since RenderScript's native side does not run here. c is set when the platform
 * RenderScript is used instead.
 */
public class RenderScript {
	public static boolean c;
	private static final int BLUR = 5;
	private final SparseArray<Object> objects = new SparseArray<Object>();

	protected RenderScript(Context context) {
	}

	protected void validate() {
	}

	private int next;

	synchronized int add(Object o) {
		objects.put(++next, o);
		return next;
	}

	synchronized void set(int id, Object o) {
		objects.put(id, o);
	}

	/** Creates the intrinsic script of the given kind for the element; returns its id. */
	public int a(int intrinsic, int element) {
		validate();
		if (intrinsic != BLUR) {
			throw new RSIllegalArgumentException("Unsupported intrinsic " + intrinsic);
		}
		return add(new float[2]);
	}

	public void a(int script, int slot, float value) {
		validate();
		((float[]) objects.get(script))[slot] = value;
	}

	public void a(int script, int slot, int object) {
		a(script, slot, (float) object);
	}

	/** Runs the script from its input (slot 1, or in) into out. */
	public void a(int script, int slot, int in, int out, byte[] params) {
		validate();
		float[] vars = (float[]) objects.get(script);
		Bitmap src = ((Allocation) objects.get(in != 0 ? in : (int) vars[1])).bitmap;
		Bitmap dst = ((Allocation) objects.get(out)).bitmap;
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h], tmp = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		float[] k = kernel(vars[0]);
		pass(px, tmp, w, h, k, 1, w);
		pass(tmp, px, h, w, k, w, 1);
		dst.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static float[] kernel(float radius) {
		int r = (int) Math.ceil(radius);
		double sigma = 0.4 * radius + 0.6, sum = 0;
		float[] k = new float[2 * r + 1];
		for (int i = -r; i <= r; i++) {
			sum += k[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
		}
		for (int i = 0; i < k.length; i++) {
			k[i] /= sum;
		}
		return k;
	}

	/** Blurs along lines of length n (step along, line offset across), clamping at the edges. */
	private static void pass(int[] in, int[] out, int n, int lines, float[] k, int along, int across) {
		int r = k.length / 2;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < n; i++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int j = -r; j <= r; j++) {
					int p = in[line * across + Math.min(n - 1, Math.max(0, i + j)) * along];
					a += k[j + r] * (p >>> 24);
					red += k[j + r] * ((p >> 16) & 0xff);
					g += k[j + r] * ((p >> 8) & 0xff);
					b += k[j + r] * (p & 0xff);
				}
				out[line * across + i * along] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(g) << 8 | Math.round(b);
			}
		}
	}
}

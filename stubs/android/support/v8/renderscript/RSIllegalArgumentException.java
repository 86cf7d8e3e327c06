package android.support.v8.renderscript;

/** Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports. */
public class RSIllegalArgumentException extends RuntimeException {
	public RSIllegalArgumentException(String message) {
		super(message);
	}
}

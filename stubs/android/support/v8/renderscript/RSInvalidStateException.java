package android.support.v8.renderscript;

/** Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports. */
public class RSInvalidStateException extends RuntimeException {
	public RSInvalidStateException(String message) {
		super(message);
	}
}

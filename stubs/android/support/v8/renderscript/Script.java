package android.support.v8.renderscript;

/** Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports: the kernel and field handles it names. */
public class Script {
	public static final class KernelID {
	}

	public static final class FieldID {
	}
}

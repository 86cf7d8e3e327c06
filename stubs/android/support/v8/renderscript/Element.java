package android.support.v8.renderscript;

/** Stand-in for the support RenderScript library (android.support.v8.renderscript) this project imports: g is RGBA 8888, b is A 8. */
public class Element {
	final int bytes;
	private int id;

	private Element(int bytes) {
		this.bytes = bytes;
	}

	public static Element g(RenderScript rs) {
		return new Element(4);
	}

	public static Element b(RenderScript rs) {
		return new Element(1);
	}

	/** Whether the other element has the same layout. */
	public boolean a(Element other) {
		return other != null && other.bytes == bytes;
	}

	public int a(RenderScript rs) {
		if (id == 0) {
			id = rs.add(this);
		}
		return id;
	}
}

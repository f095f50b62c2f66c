/*
 * Three mutable static int resource ids, read by other code as plain values.
 */
package app.resid;

public abstract class LayoutIds {
	// Attribute resource ids.
	public static int layoutOne		= 0x7f040028;
    public static int layoutTwo		= 0x7f040167;
    public static int layoutThree	= 0x7f0401dd;
}

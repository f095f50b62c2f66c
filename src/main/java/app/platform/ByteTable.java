package app.platform;

/**
 * PLACEHOLDER: the original table held the encrypted update-list address, which is hidden and
 * missing. TABLE is a single zero byte: it is no address, and it is not empty,
 * so an update started without an address fails to read the update list.
 */
public abstract class ByteTable {
	public static final byte[] TABLE = { 0 };
}

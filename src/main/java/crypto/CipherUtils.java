package crypto;

/**
 * STAND-IN: this class decodes nothing. The original decrypted the hidden update-list address;
 * that address is not to be decoded or restored, so process returns its input unchanged and UpdateManager's address-less update and check end in their own failure paths.
 */
public class CipherUtils {
	private byte[] key;

	private CipherUtils() {
	}

	/**
	 * The algorithm name is not used; every call gets a stand-in.
	 */
	public static CipherUtils getInstance(String algorithm) {
		// Every call makes a new object, so a key set on one instance is not seen through another.
		return new CipherUtils();
	}

	/**
	 * Kept only; nothing is decrypted with it.
	 */
	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * Returns the input unchanged; nothing is decrypted.
	 */
	public byte[] process(byte[] input) {
		return input;
	}
}

/*
 * One published item: type 8192 for a finding or 8193 clean, its position current of total, and
 * its single ScanItem.
 */
package scan;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanProgress implements Serializable {
	public int type;
	public int total;
	public int current;
	public ArrayList items = new ArrayList();
}

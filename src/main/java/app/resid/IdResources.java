/*
 * Holds fixed int values, named by letter, for use as view ids. The fields are public static but
 * not final, so any code can overwrite them at runtime, and readers get whatever was last stored.
 */
package app.resid;

public abstract class IdResources {
	// View id resource ids.
	public static int idLowerA		= 0x7f09000a;
	public static int idLowerB		= 0x7f09000b;
	public static int idLowerC		= 0x7f09000c;
	public static int idLowerD		= 0x7f09000d;
	public static int idLowerE		= 0x7f09000e;
	public static int idLowerF		= 0x7f09000f;
	public static int idLowerG		= 0x7f090010;
	
	public static int idLowerH		= 0x7f090011;
	public static int idLowerI 		= 0x7f090012;
	public static int idLowerJ 		= 0x7f090013;
	public static int idLowerK 		= 0x7f090014;
	public static int idLowerL 		= 0x7f090015;
	public static int idLowerM 		= 0x7f090016;
	public static int idLowerN 		= 0x7f090017;
	
	public static int idLowerO 		= 0x7f090018;
	public static int idLowerP 		= 0x7f090019;
	public static int idLowerQ 		= 0x7f09001a;
	public static int idLowerR 		= 0x7f09001b;
	public static int idLowerS 		= 0x7f09001c;
	public static int idLowerT 		= 0x7f09001d;
	public static int idLowerU 		= 0x7f09001e;
	
	public static int idLowerV 		= 0x7f09001f;
	public static int idLowerW 		= 0x7f090020;
	public static int idLowerX 		= 0x7f090021;
	public static int idLowerY 		= 0x7f090022;
	public static int idLowerZ 		= 0x7f090023;
	
	/**
	 * The uppercase run continues straight on from idLowerZ.
	 */
	public static int idUpperA		= 0x7f090024;
	public static int idUpperB		= 0x7f090025;
	public static int idUpperC		= 0x7f090026;
	public static int idUpperD		= 0x7f090027;
	public static int idUpperE		= 0x7f090028;
	public static int idUpperF		= 0x7f090029;
	public static int idUpperG		= 0x7f09002a;
	
	/**
	 * The values are consecutive from idLowerA through idUpperG. idUpperH then jumps to a separate
	 * run, and the step from idUpperL to idUpperM skips two values. An id therefore cannot be
	 * derived by adding a letter's offset to idLowerA.
	 */
	public static int idUpperH		= 0x7f0901ba;
	public static int idUpperI 		= 0x7f0901bb;
	public static int idUpperJ 		= 0x7f0901bc;
	public static int idUpperK 		= 0x7f0901bd;
	public static int idUpperL 		= 0x7f0901be;
	public static int idUpperM 		= 0x7f0901c1;
	public static int idUpperN 		= 0x7f0901c2;
	
	public static int idUpperO 		= 0x7f0901c3;
	public static int idUpperP 		= 0x7f0901c4;
	public static int idUpperQ 		= 0x7f0901c5;
	public static int idUpperR 		= 0x7f0901c6;

}

/*
 * Holds 32 int constants, indices 0 through 31 of a second sequence whose values are 2130903040
 * plus the index. Thirty follow the layoutN naming, and the entry at index 2 has its own name.
 * Each is a compile-time constant that is copied into the classes that read it.
 */
package kr.dradavan.tools;

public final class LayoutIds {
	/**
	 * layout26 to layout31 (2130903066 to 2130903071) are listed ahead of the lower indices, which
	 * leaves their values unchanged.
	 */
	public static final int layout26 = 2130903066;
	public static final int layout27 = 2130903067;
	public static final int layout28 = 2130903068;
	public static final int layout29 = 2130903069;
	public static final int layout30 = 2130903070;
	public static final int layout31 = 2130903071;
	public static final int layout0 = 2130903040;
	public static final int layout1 = 2130903041;
	/**
	 * This sits at entry index 2 of the 0x7f030000 sequence, where a layout2 would go. It must
	 * stay equal to R.layout.download_notification in kr.cyvevel.tools, which is
	 * 0x7f030002, or 2130903042.
	 */
	public static final int downloadNotification = 2130903042;
	public static final int layout3 = 2130903043;
	public static final int layout4 = 2130903044;
	public static final int layout5 = 2130903045;
	public static final int layout6 = 2130903046;
	public static final int layout7 = 2130903047;
	public static final int layout8 = 2130903048;
	public static final int layout9 = 2130903049;
	public static final int layout10 = 2130903050;
	public static final int layout11 = 2130903051;
	public static final int layout12 = 2130903052;
	public static final int layout13 = 2130903053;
	public static final int layout14 = 2130903054;
	public static final int layout15 = 2130903055;
	public static final int layout16 = 2130903056;
	public static final int layout17 = 2130903057;
	public static final int layout18 = 2130903058;
	public static final int layout19 = 2130903059;
	public static final int layout20 = 2130903060;
	public static final int layout21 = 2130903061;
	public static final int layout22 = 2130903062;
	public static final int layout23 = 2130903063;
	public static final int layout24 = 2130903064;
	/**
	 * layout25 = 2130903065 is one below layout26, so all the fields together fill 2130903040 to
	 * 2130903071 with no gap.
	 */
	public static final int layout25 = 2130903065;
}

package ZallaTia.Controls.MultiRowList;

public enum BottomBarStyle {
	/**
	 * getValue returns 0 and 1, matching the declaration order.
	 */
	ImageReview(0), FreePaint(1);

	private final int _value;

	BottomBarStyle(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}

}

/*
 * Column attribute kinds with fixed numeric codes; getType turns a code back into its constant.
 */
package ZallaTia.Controls;

public enum ColumnAttributeType {
	
	BackgroundColor(1),
	
	TextColor(2),
	
	TextSize(11),
	
	AutoLink(155),
	
	LineCount(17),

	HorizontalGravity(183),

	VerticalGravity(192),
	
	TextStyle(103),
	
	SeparatorText(220),
	
	ColumnIsInIndex(224),

	Weight(242),
	
	TextColorValueMapping(307),
	
	BackgroundColorValueMapping(308),
	
	LeftColumnPadding(320),
	
	RightColumnPadding(321),
	
	MinLineCount(331),
	
	MaxTextLength(332),

	HideIfEmpty(336),
	
	ColumnHeaderTextColor(396),
	
	ColumnHeaderTextSize(397),
	
	ColumnHeaderTextStyle(398),
	
	TopColumnPadding(407),
	
	BottomColumnPadding(408),
	
	ColumnFormatMapping(437),
	
	ColumnEmptyValueText(439),
	
	ColumnHeaderTextColorMapping(440),
	;
	
	private int _value;
	
	/**
	 * The codes are neither contiguous nor in declaration order (LineCount 17 follows AutoLink
	 * 155), so lookup scans every constant. An unknown code returns null, unlike
	 * BackgroundStyle.getType, which falls back to Unknown.
	 */
	public static ColumnAttributeType getType(int index){
		ColumnAttributeType retVal = null;
		
		int count = ColumnAttributeType.values().length;
		for(int i=0;i<count && retVal == null;i++){
			ColumnAttributeType row = ColumnAttributeType.values()[i];
			if(row.getValue() == index){
				retVal = row;
			}
		}
		
		return retVal;
	}
	
	private ColumnAttributeType(int value){
		_value = value;
	}

	public int getValue(){
		return _value;
	}

}

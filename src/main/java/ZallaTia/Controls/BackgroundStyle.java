/*
 * Numbered background looks for BackgroundFactory.createBackgroundDrawable; getType maps a stored
 * integer back to its constant.
 */
package ZallaTia.Controls;

public enum BackgroundStyle {
	
	Error(-1),
	
	Unknown(0),
	
	HeaderDark(1),
	
	HeaderBright(2),
	
	ButtonDefault(3),
	
	Button(4),
	
	Address(5),
	
	HeaderFiltered(6),
	
	HeaderError(7),
	
	Dashboard(8),
	
	GradientBlueBackground(9),
	
	GradientBrightBackground(10),
	
	YellowBackground(11),
	
	AddressOld(12),
	
	Frame(13),
	
	GradientGreyBackground(14),
	
	GradientBlueBrightBackgroud(15),
	
	WaproGray(16),
	
	HeaderToolbar(17)
	;
	
	private int _value;
	
	/**
	 * Returns Unknown for null or an unmatched code. The loop stops at the first match, and a
	 * match on 0 is Unknown itself.
	 */
	public static BackgroundStyle getType(Integer index){
		BackgroundStyle retVal = BackgroundStyle.Unknown;
		
		if(index != null){
		
			int count = BackgroundStyle.values().length;
			for(int i=0;i<count && retVal == BackgroundStyle.Unknown;i++){
				BackgroundStyle row = BackgroundStyle.values()[i];
				if(row.getValue() == index){
					retVal = row;
				}
			}
		}
		
		return retVal;
	}
	
	private BackgroundStyle(int value){
		_value = value;
	}

	public int getValue(){
		return _value;
	}
}

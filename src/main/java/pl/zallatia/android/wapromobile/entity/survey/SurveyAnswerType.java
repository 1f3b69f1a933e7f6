/*
 * Maps stored answer-kind numbers to constants; getType never returns null, falling back to Text
 * for null or unknown numbers.
 */
package pl.zallatia.android.wapromobile.entity.survey;

/**
 * Kind of an answer (dbo_SurveyAnswer.SurveyAnswerTypeId). A choice answer (OneFromMany,
 * ManyFromMany) holds "1" when selected; YesNo holds "1" or "0"; Photo holds a picture as its
 * binary value.
 */
public enum SurveyAnswerType
{
	Text(1),
	Number(2),
	YesNo(3),
	OneFromMany(4),
	ManyFromMany(5),
	Photo(6);

	private final int _value;

	SurveyAnswerType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * The type with this value; Text for an unknown value.
	 */
	public static SurveyAnswerType getType(Integer value)
	{
		for (SurveyAnswerType type : values())
		{
			// The null check comes first, so a null value is never unboxed.
			if (value != null && type._value == value)
				return type;
		}
		return Text;
	}
}

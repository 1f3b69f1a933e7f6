package ZallaTia.Common.Dictionary;

/**
 * Obiekt lista jêzykuów w jakich aplikacjaa mo¿e pracowaæ
 */
public enum Language {

	/*
	 * n. Jêzyk systemu
	 */
	System(0),

	/*
	 * pl. Jêzyk polski
	 */
	PL(1),

	/*
	 * en. Jêzyk angielski
	 */
	EN(2),

	/*
	 * ua. Jêzyk ukrañski
	 */
	UA(3),
	
	/*
	 * ru. Jêzyk rosyjski
	 */
	RU(4),

	/*
	 * de. Jêzyk niemiecki
	 */
	DE(5),
	
	/*
	 * cs. Jêzyk czeski
	 */
	CS(6),	

	/*
	 * es. Jêzyk hiszpañski
	 */
	ES(7);	
	

	private int _value;

	/**
	 * Konstruktor
	 */
	Language(int value) {
		_value = value;
	}

	/**
	 * Pobiera jêzyk na podstawie numeru korzystaj¹c z
	 * typu wyliczeniowego.
	 * 
	 * @param value Numer jêzyka.
	 * @return Jêzyk.
	 */
	public static Language getType(int value) {
		// Numbers that match no constant fall back to System, so callers never get null.
		Language result = System;
		// The loop stops at the first match; a value of 0 matches System itself and leaves the
		// result unchanged.
		for (int i = 0; i < Language.values().length && result == System; i++) {
			if (Language.values()[i].getValue() == value)
				result = Language.values()[i];
		}
		return result;
	}

	/**
	 * Pobiera numer jêzyka.
	 * 
	 * @return Numer.
	 */
	public int getValue() {
		return _value;
	}
}

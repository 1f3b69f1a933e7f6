/*
 * Describes one printable text piece of a print row and is made through a fluent builder. Init
 * gathers the settings and can inherit font options, density, alignment and the first-page flag
 * from a PrintRow. build then copies them into a new PrintElement. After building, only the font
 * options, density, alignment and wrapping can still change.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class PrintElement {

	/**
	 * Font options are bit flags combined with OR; for example BOLD|UNDERLINE = 1|4 = 5.
	 */
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int UNDERLINE = 4;
	public static final int DOUBLE_WIDE =8;
	public static final int DOUBLE_HEIGHT  = 16;

	/**
	 * Each element stores one alignment code; the builder defaults to ALIGN_LEFT.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 2;
	public static final int ALIGN_RIGHT = 4;

	/**
	 * Density codes run from 0 to 3; the builder defaults to CPI17.
	 */
	public static final int CPI10 = 0;
	public static final int CPI12 = 1;
	public static final int CPI17 = 2;
	public static final int CPI20 = 3;

	/**
	 * Element type codes, kept as given; the builder defaults to TYPE_NORMAL.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_COLUMN_HEADER = 1;
	public static final int TYPE_CELL = 2;
	public static final int TYPE_CELL_COLOR = 3;
	public static final int TYPE_CELL_CHECKED = 4;
	public static final int TYPE_COLUMN_SUMMARY = 5;



	protected String mValue;
	protected int mXPosChar;
	protected int mWidthChar;
	protected int mHeightChar;
	protected int mWidthPercent;
	protected int mFontOptions;
	protected int mFontDensity;
	protected int mAlignText;
	protected boolean mWrapText;
	protected String mSeparator;
	protected boolean mPrintOnlyOnFirstPage;
	protected int mElementType;
	protected int mColSpan;

	/**
	 * Copies every builder field at build time, so later builder calls do not affect an element
	 * that is already built.
	 */
	protected PrintElement(Init<?> init){
		mValue = init.mValue;
		mXPosChar = init.mXPosChar;
		mWidthChar = init.mWidthChar;
		mHeightChar = init.mHeightChar;
		mWidthPercent = init.mWidthPercent;
		mFontOptions = init.mFontOptions;
		mFontDensity = init.mFontDensity;
		mAlignText = init.mAlignText;
		mWrapText = init.mWrapText;
		mSeparator = init.mSeparator;
		mPrintOnlyOnFirstPage = init.mPrintOnlyOnFirstPage;
		mElementType = init.mElementType;
		mColSpan = init.mColSpan;
	}

	public boolean isPrintOnlyOnFirstPage() {
		return mPrintOnlyOnFirstPage;
	}

	public String getValue() {
		return mValue;
	}

	public int getXPosChar() {
		return mXPosChar;
	}

	public int getWidthChar() {
		return mWidthChar;
	}

	public int getHeightChar() {
		return mHeightChar;
	}

	public int getWidthPercent(){
		return mWidthPercent;
	}

	public int getFontOptions() {
		return mFontOptions;
	}

	public int getFontDensity() {
		return mFontDensity;
	}

	public int getAlignText() {
		return mAlignText;
	}

	public boolean isWrapped() {
		return mWrapText;
	}

	public String getSeparator(){
		return mSeparator;
	}

	/**
	 * False both for a null separator and for an empty one.
	 */
	public boolean hasSeparator(){
		return mSeparator != null && mSeparator.length() > 0;
	}
	
	/**
	 * OR sets the given bits and leaves a flag that is already set unchanged; for example 5 | 1 =
	 * 5.
	 */
	public void addFontOption(int option){
		mFontOptions = mFontOptions | option;
	}

	/**
	 * AND with the complement clears only the given bits; for example 5 & ~1 = 4, and clearing an
	 * absent flag changes nothing.
	 */
	public void removeFontOption(int option) {
		mFontOptions = mFontOptions & (~option);
	}

	public int getElementType(){
		return mElementType;
	}

	public int getColSpan() {
		return mColSpan;
	}

	public void setFontDensity(int fontDensity) {
		mFontDensity = fontDensity;

	}

	public void setAlignText(int alignText){
		mAlignText = alignText;
	}

	public void setWrapped(boolean wrapped) {
		mWrapText = wrapped;
	}

	/**
	 * The self-referencing type parameter lets chained setters return the concrete builder type,
	 * and self supplies that instance.
	 */
	public abstract static class Init<T extends Init<T>>{
		protected String mValue = null;
		protected int mXPosChar = 0;
		protected int mWidthChar = 0;
		protected int mHeightChar = 0;
		protected int mWidthPercent = 0;
		protected int mFontOptions = 0;
		protected int mFontDensity = PrintElement.CPI17;
		protected int mAlignText = PrintElement.ALIGN_LEFT;
		protected boolean mWrapText = false;
		protected  String mSeparator = null;
		protected boolean mPrintOnlyOnFirstPage = false;
		protected int mElementType = TYPE_NORMAL;
		protected int mColorRed = 0;
		protected int mColorGreen = 0;
		protected int mColorBlue = 0;
		protected int mColSpan = 0;
		
		/**
		 * With a null row the defaults stay: no font options, CPI17, left alignment, and printing
		 * on every page.
		 */
		public Init(PrintRow row){
			if(row != null){
				mFontOptions = row.getFontOptions();
				mFontDensity = row.getFontDensity();
				mAlignText = row.getAlignText();
				mPrintOnlyOnFirstPage = row.isPrintOnlyOnFirstPage();
			}
		}

		protected abstract T self();
		
		/**
		 * Overrides the first-page flag taken from the row when called after the constructor.
		 */
		public void printOnlyOnFirstPage(boolean print){
			mPrintOnlyOnFirstPage = print;
		}

		public T value(String value){
			mValue = value;
			return self();
		}

		public T xPosChar(int xPosChar){
			mXPosChar = xPosChar;
			return self();
		}

		public T widthChar(int widthChar){
			mWidthChar = widthChar;
			return self();
		}

		public T heightChar(int heightChar){
			mHeightChar = heightChar;
			return self();
		}

		public T widthPercent(int widthPercent){
			mWidthPercent = widthPercent;
			return self();
		}

		public T fontOptions(int fontOptions){
			mFontOptions = fontOptions;
			return self();
		}

		public T fontDensity(int fontDensity){
			mFontDensity = fontDensity;
			return self();
		}

		public T alignText(int alignText){
			mAlignText = alignText;
			return self();
		}
		
		public T separator(String separator){
			mSeparator = separator;
			return self();
		}
		
		public T addFontOption(int fontOption){
			mFontOptions = mFontOptions | fontOption;
			return self();
		}

		public T removeFontOption(int fontOption){
			mFontOptions = mFontOptions & (~fontOption);
			return self();
		}

		public T elementType(int elementType){
			mElementType = elementType;
			return self();
		}

		public T colSpan(int colSpan){
			mColSpan = colSpan;
			return self();
		}

		public T color(int red, int green, int blue){
			mColorRed = red;
			mColorGreen = green;
			mColorBlue = blue;
			return self();
		}

		/**
		 * Each call creates a new base PrintElement from the current settings, so one builder can
		 * produce several elements.
		 */
		public PrintElement build(){
			return new PrintElement(this);
		}

	}

	/**
	 * Concrete builder that ends the generic recursion by returning itself from self.
	 */
	public static class Builder extends Init<Builder>{
		public Builder(PrintRow row){
			super(row);
		}

		@Override
		protected Builder self() {
			return this;
		}
	}

}

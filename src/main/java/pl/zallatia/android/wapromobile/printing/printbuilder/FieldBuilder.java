/*
 * Makes the inherited PrintElement.Builder setters chainable on a subclass. Each override calls
 * the inherited setter for its effect and returns self(), typed as B. Calls like
 * value(...).widthChar(...) therefore keep the concrete builder, with its own methods such as
 * build().
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * The builder that TextField, NumericField, DateTimeField and HorizontalLine build from: a
 * PrintElement.Builder whose setters return the concrete builder B, so a chain ends in that
 * builder's build().
 */
public abstract class FieldBuilder<B extends FieldBuilder<B>> extends PrintElement.Builder {

	protected FieldBuilder(PrintRow row) {
		super(row);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected B self() {
		// The unchecked cast holds only when B is the builder class itself, as in Builder extends
		// FieldBuilder<Builder>; a subclass declared with another B throws ClassCastException at
		// its first chained setter.
		return (B) this;
	}

	//<editor-fold desc="Setters returning the concrete builder">
	@Override
	public B value(String value) {
		super.value(value);
		return self();
	}

	@Override
	public B xPosChar(int xPosChar) {
		super.xPosChar(xPosChar);
		return self();
	}

	@Override
	public B widthChar(int widthChar) {
		super.widthChar(widthChar);
		return self();
	}

	@Override
	public B heightChar(int heightChar) {
		super.heightChar(heightChar);
		return self();
	}

	@Override
	public B widthPercent(int widthPercent) {
		super.widthPercent(widthPercent);
		return self();
	}

	@Override
	public B fontOptions(int fontOptions) {
		super.fontOptions(fontOptions);
		return self();
	}

	@Override
	public B fontDensity(int fontDensity) {
		super.fontDensity(fontDensity);
		return self();
	}

	@Override
	public B alignText(int alignText) {
		super.alignText(alignText);
		return self();
	}

	@Override
	public B separator(String separator) {
		super.separator(separator);
		return self();
	}

	@Override
	public B addFontOption(int fontOption) {
		super.addFontOption(fontOption);
		return self();
	}

	@Override
	public B removeFontOption(int fontOption) {
		super.removeFontOption(fontOption);
		return self();
	}

	@Override
	public B elementType(int elementType) {
		super.elementType(elementType);
		return self();
	}

	@Override
	public B colSpan(int colSpan) {
		super.colSpan(colSpan);
		return self();
	}

	@Override
	public B color(int red, int green, int blue) {
		super.color(red, green, blue);
		return self();
	}
	//</editor-fold>
}

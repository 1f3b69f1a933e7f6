/*
 * A row element that carries only the settings common to all elements. Its Builder takes the
 * shared field setters from FieldBuilder, and build turns them into a TextField.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * Plain text.
 */
public class TextField extends PrintElement {

	protected TextField(Init<?> init) {
		super(init);
	}

	public static class Builder extends FieldBuilder<Builder> {
		public Builder(PrintRow row) {
			super(row);
		}

		@Override
		public TextField build() {
			return new TextField(this);
		}
	}
}

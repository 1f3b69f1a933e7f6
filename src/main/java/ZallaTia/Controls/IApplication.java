/*
 * A hook through which a control asks the host application to open a barcode scanner.
 */
package ZallaTia.Controls;

import android.app.Activity;

/**
 * Services the application object gives to the controls.
 */
public interface IApplication
{
	void showBarcodeScanner(Activity activity);
}

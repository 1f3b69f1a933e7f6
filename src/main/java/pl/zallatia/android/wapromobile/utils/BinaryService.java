/*
 * A lazily created singleton that maps the application's numeric picture ids to drawable
 * resources, loads a Drawable for an id from the application resources, and tints drawables. The
 * map is filled once in the private constructor, and an id missing from it yields null rather than
 * an exception.
 */
package pl.zallatia.android.wapromobile.utils;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.core.content.res.ResourcesCompat;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;

/**
 * The application's pictures by their numeric id (the icons of the customer card tiles, of the
 * document wizard, ...), and tinting of icons.
 */
public class BinaryService
{
	private static BinaryService _instance = null;

	/**
	 * Picture id to drawable: 100-105 and 107 the customer card tiles (trade, order, order to a
	 * producer, warehouse and financial documents, bills, surveys), 106 the document in the wizard
	 * header, 11001 the add button of the wizard.
	 */
	private final SparseIntArray _drawables = new SparseIntArray();

	private BinaryService()
	{
		_drawables.put(100, R.drawable.ico_shopping_cart_play);
		_drawables.put(101, R.drawable.ico_add_document);
		_drawables.put(102, R.drawable.ico_header_packages);
		_drawables.put(103, R.drawable.ico_header_product);
		_drawables.put(104, R.drawable.ico_calculator);
		_drawables.put(105, R.drawable.ico_summary);
		_drawables.put(106, R.drawable.ico_add_document);
		_drawables.put(107, R.drawable.ico_action_question);
		_drawables.put(11001, R.drawable.ico_add_circle);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized BinaryService getInstance()
	{
		if (_instance == null)
			_instance = new BinaryService();
		return _instance;
	}

	/**
	 * A new drawable for the picture, or null for an unknown id.
	 */
	public Drawable getDrawable(int id)
	{
		// 0 serves as "not found", which works because 0 is never a valid Android resource id.
		int resourceId = _drawables.get(id, 0);
		if (resourceId == 0)
			return null;
		// A null theme means theme attributes inside the drawable are not resolved.
		return ResourcesCompat.getDrawable(Application.getInstance().getApplication().getResources(), resourceId, null);
	}

	/**
	 * Tints the drawable with the color and returns it.
	 */
	public Drawable setTint(Drawable drawable, int color)
	{
		// Null passes straight through, so the null that getDrawable returns for an unknown id can
		// be chained in.
		if (drawable != null)
			drawable.setTint(color);
		return drawable;
	}
}

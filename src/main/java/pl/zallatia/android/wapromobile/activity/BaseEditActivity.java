package pl.zallatia.android.wapromobile.activity;

/**
 * Base of the windows that edit an entity (customer, delivery address, documents).
 */
public abstract class BaseEditActivity extends BaseActivity
{
}

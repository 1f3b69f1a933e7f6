/*
 * Shows the app's version and upgrade information and lets the user move the app out of its demo
 * or Start state. The register button's listener opens a confirmation dialog through askQuestion,
 * and the dialog's Yes handler runs registerApplication. registerApplication clears the database
 * when the version is already Bussines. Otherwise it switches the version to Bussines and the
 * variant to MobileTrader, saves a fixed system id into the replication preferences and records
 * whether the database is empty. Both paths then open the Replication window and finish this
 * screen, and onActivityResult runs a shorter variant of the same flow for the LICENCE request
 * code.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class RegisterApplicationActivity extends BaseActivity
{	
	/**
	 * Set in onCreate and used later by registerApplication and onActivityResult, so neither may
	 * run before onCreate.
	 */
	private WaproMobileApplication _application;
    /**
     * Created on the first click and reused afterwards, so its button texts reflect the version at
     * the moment of that first click.
     */
    private QuestionDialog _questionDialog = null;
	
	private static final String RegisterAppTitleText = "Aktywacja aplikacji";
    private static final String ActivityBussinessVersionTitleText = "Rozbudowa do wersji Biznes";
	private static final String DemoVersionText = "Wersja DEMO";
	private static final String StartVersionText = "Wersja START";	
	private static final String RegisterQuestionTitleText = "Aktywacja aplikacji";
	private static final String YesButtonText = "Tak (posiadam archiwum)";
	private static final String RegisterQuestionMessage = "Po aktywacji programu do pe\u0142nej wersji nie ma mo\u017cliwo\u015bci powrotu do wersji DEMO.\nCzy zatwierdzi\u0107?";
    private static final String ActivityBussinessVersionQuestionMessage = "Po rozbudowie programu do wersji Biznes powr\u00f3t do wersji Start jest mo\u017cliwy jedynie przez odtworzenie archiwum.\nCzy zatwierdzi\u0107?";
    /**
     * Sends any failure while building or showing the dialog to ExceptionHandler instead of
     * letting it escape the click callback.
     */
    private final View.OnClickListener _registerClick = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			try
			{
				askQuestion();
			}
			catch (Exception exc)
			{
				ExceptionHandler.handleException(exc);
			}
		}		
	};
	
	/**
	 * Request code that onActivityResult accepts, and only together with RESULT_OK.
	 */
	private final static int LICENCE = 1;

    private OnClickListener _yesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view)
        {
            // registerApplication may already call finish on the activity; the dialog is closed
            // afterwards in either case.
            registerApplication();
            _questionDialog.close();

            return true;
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_application = (WaproMobileApplication)this.getApplication();
		setWindowTitle(RegisterAppTitleText);
		setContentView(R.layout.register_application);
		setDisplayHomeAsUpEnabled(true);
		
		final String newLine = "\n";
		StringBuilder builder = new StringBuilder();
		
		//Version Name
		builder.append("Wersja: ");
		builder.append(Configuration.getCodeVersionName());
		
		ImageView imageView = (ImageView)findViewById(R.id.imageViewAppIco);
		LayoutParams params = imageView.getLayoutParams();
		
		// Width and height get the same scaled value, so the icon stays square at a
		// display-adjusted size of 120 units.
		int size = DisplayMeasure.getInstance().scalePixelLength(120);
		params.width = size;
		params.height = size;
		
		TextView wwwLinkView = (TextView)findViewById(R.id.textViewWWWLink);
		
		imageView.setImageResource(R.drawable.app_gray_ico);
		wwwLinkView.setText(getString(R.string.WaproMobileTraderURL));

		TextView textView = (TextView)findViewById(R.id.textViewVersionName);
		textView.setText(builder.toString());
		
		textView = (TextView)findViewById(R.id.textViewDemoVersionInfo);
		
		// Only the Start version gets its own label; every other version, Bussines included, shows
		// the demo label.
		if (Version.getVersion() == ApplicationVersion.Start)
			textView.setText(StartVersionText);
		else
			textView.setText(DemoVersionText);

		// Only the two stocktaking variants change the info text. Each supplies its own product
		// name, and the Softlab one also drops the tier suffix; every other variant falls back to
		// the default product name.
		boolean isBestVariant = false;
		boolean isSoftLabVariant = false;
		ApplicationVariant variant = Variant.getVariant();
		
		if (variant == ApplicationVariant.MobileStocktakingBest)
			isBestVariant = true;
		
		if (variant == ApplicationVariant.MobileStocktakingSoftlab)
			isSoftLabVariant = true;

		String variantDescription = "";
		
		if (isSoftLabVariant)
			variantDescription = "Softlab ERP";
		else if (isBestVariant)
			variantDescription = "WAPRO Best";

		// The builder already produced the version line set above, so it is emptied before the
		// info text is assembled.
		builder.setLength(0);
		builder.append("Do pracy w wersji Biznes niezb\u0119dne s\u0105 programy")
			   .append(newLine)
			   .append("WAPRO Mobile Konsola zarz\u0105dzaj\u0105ca oraz ")
			   .append((isBestVariant || isSoftLabVariant) ? variantDescription : "WAPRO Mag")
			   .append( isSoftLabVariant ? "" : " wariant Biznes lub wy\u017cszy")
			   .append(" w aktualnej wersji.")
			   .append(newLine).append(newLine)
			   .append("Wi\u0119cej informacji na stronie:");
		
		TextView regsiterInfo = (TextView)findViewById(R.id.textViewRegsiterInfo);
		regsiterInfo.setText(builder.toString());
		
		Button button = (Button) findViewById(R.id.buttonRegisterApp);

        // Only the Start version relabels the button to the upgrade title; other versions keep the
        // text from the layout.
        if (Version.getVersion() == ApplicationVersion.Start)
        {
            button.setText(ActivityBussinessVersionTitleText);
        }

		button.setButtonStyle(ButtonStyle.Red);
		button.setOnClickListener(_registerClick);
	}

    /**
     * Turns off demo mode and unblocks replication before either branch runs. Any exception goes
     * to ExceptionHandler, and in that case the activity is not finished.
     */
    private void registerApplication() {
        try {
            //noinspection ConstantConditions
            _application.setDemoVersion(false);
            WaproMobileApplication.isReplicationBlocked().postValue(false);

            // A version that is already Bussines only needs its data cleared. Any other version is
            // promoted, and the variant, system id and empty-database flag are set for the new
            // Bussines setup.
            if (Version.getVersion() == ApplicationVersion.Bussines) {
                _application.clearDatabase();
            } else {
                Version.setVersion(ApplicationVersion.Bussines);
                final ReplicationPref replicationPref = new ReplicationPref(this);
                Variant.setVariant(ApplicationVariant.MobileTrader);

                String traderSystemID = "3000002";
                replicationPref.setSystemId(traderSystemID);
                // Without Save the new system id would not be persisted for the replication that
                // starts next.
                replicationPref.Save();

                // Evaluated after the switch, so later code knows whether any DatabaseInfo rows
                // exist locally.
                final boolean emptyDatabase = DatabaseInfo.find().isEmpty();
                ApplicationContext.getInstance().getApplicationInfo().setEmptyDatabase(emptyDatabase);
            }

            // Both branches end here, so replication always starts next and this screen leaves the
            // back stack.
            _application.startActivity(WindowType.Replication);
            this.finish();
        }
        catch (Exception exc)
        {
            ExceptionHandler.handleException(exc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Unlike registerApplication, this path clears the database without changing the version
		// or the variant. super is called for every request code.
		if (requestCode == LICENCE && resultCode == Activity.RESULT_OK)
		{
			try
			{
				//noinspection ConstantConditions
				_application.setDemoVersion(false);
				_application.clearDatabase();
				_application.startActivity(WindowType.Replication);
				this.finish();
			}
			catch (Exception exc)
			{
				ExceptionHandler.handleException(exc);
			}
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressWarnings("ConstantConditions")
	private void askQuestion() throws Exception
	{
        if (_questionDialog == null) {
            // The Start version gets the longer Yes label; any other version gets a plain one.
            String yestText = (Version.getVersion() == ApplicationVersion.Start)
                    ? YesButtonText
                    : "Tak";
            String noText = "Nie";
            _questionDialog = new QuestionDialog(yestText, noText);
        }

        String question = null;
        if(Version.getVersion() == ApplicationVersion.Start)
        {
            question = ActivityBussinessVersionQuestionMessage;
        }
        else
        {
            question = RegisterQuestionMessage;
        }

        // Passing null for the No listener means No has no handler from this activity.
        _questionDialog.showDialog(this, RegisterQuestionTitleText, question, _yesClick, null);
	}
}

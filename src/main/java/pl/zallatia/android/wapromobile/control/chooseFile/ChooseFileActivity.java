/*
 * Lets the user pick a file from external storage and returns its absolute path to the caller. A
 * full-screen FolderLayout, rooted at the external storage directory, reports clicks and
 * unreadable entries back to this activity through IFolderItemListener. A click stores the file
 * and asks the user to confirm. The confirm button puts the path in the result Intent under
 * "chooseFile", sets RESULT_OK and finishes.
 */
package pl.zallatia.android.wapromobile.control.chooseFile;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class ChooseFileActivity extends BaseActivity implements IFolderItemListener {
	private static final String msgReadFile = "Czy napewno wczytać ten plik?";
    private static final String msgCannotReadPath = "Ten folder nie może być czytany.";
    private static final String msgCannotReadFile = "Ten plik nie może być otwarty.";

    private FolderLayout localFolders;
    /**
     * The last file clicked. It is set before the dialog opens, so the confirm listener reads the
     * same file the user is being asked about.
     */
    private File file;
    
    /**
     * Only the positive button gets this listener; the negative button passes null.
     */
    private OnClickListener actionButtonListener = new OnClickListener() {
		@Override
		public boolean onClick(View aView) throws Exception {
			Intent intent = new Intent();
			intent.putExtra("chooseFile", file.getAbsolutePath());
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        ActionBar actionBar = this.getActionBar();
        if ((actionBar != null) && actionBar.isShowing()) {
            actionBar.hide();
        }

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
             
        localFolders = new FolderLayout(this, null);
        localFolders.setIFolderItemListener(this);
		
        // Browsing starts at the root path of external storage.
        localFolders.setDir(Environment.getExternalStorageDirectory().getPath());
        layout.addView(localFolders);
        
        setContentView(layout);
    }

	@Override
	public void OnCannotFileRead(File file) {
		// Directories and files get different messages, shown as a short Toast built on the
		// application context.
		String msg = file.isDirectory() ? msgCannotReadPath : msgCannotReadFile;
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();		
	}

	@Override
	public void OnFileClicked(File chooseFile) {
		this.file = chooseFile;

		try {
			// Exceptions from building the dialog go to ExceptionHandler rather than leaving the
			// listener callback.
			showMessageDialog(chooseFile.getName(), msgReadFile, actionButtonListener, "Tak", null, "Nie",
					R.drawable.xml_file_document);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
}

/*
 * Runs a caller-supplied Work on an AsyncTask background thread and shows progress while it runs.
 * onPreExecute shows progress and then calls doBefore. doInBackground times doWork, passes any
 * exception to ExceptionHandler and sets jobCompleted. onPostExecute calls doAfter and then hides
 * progress. The style value selects a ProgressDialog fragment, a ProgressBar found in the
 * activity's title bar, or no progress at all.
 */
package pl.zallatia.android.opt.presentation.shared;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import pl.zallatia.android.wapromobile.R;

public class DataTask extends AsyncTask<Void, Integer, Void> {
    private final AppCompatActivity context;
    private final int style;
    private final String title;
    private final String message;
    private final Work work;
    private DialogInterface.OnCancelListener listener;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Only a label: getWorkKind returns it and it is appended to log tags, but it does not change
     * what the task does.
     */
    private WorkKind workKind = WorkKind.None;

    /**
     * Set at the end of doInBackground even when doWork threw, so it means the background step
     * finished, not that it succeeded.
     */
    private boolean jobCompleted = false;

    private final static String LOG_TAG = "Diagnostics";

    public void setWorkKind(WorkKind workKind) {
        this.workKind = workKind;
    }

    public WorkKind getWorkKind(){
        return this.workKind;
    }

    public enum WorkKind {
        None,
        LoadData,
        SortData,
        UpdateData
    }

    public DataTask(AppCompatActivity context, Work work, String title, String message, int style, DialogInterface.OnCancelListener listener) {
        this.context = context;
        this.work = work;

        this.title = title;
        this.message = message;
        this.style = style;
        this.listener = listener;
    }

    public DataTask(AppCompatActivity context, Work work, String title, String message, DialogInterface.OnCancelListener listener) {
        // Defaults to the dialog style.
        this(context, work, title, message, STYLE_PROGRESS, listener);
    }

    public DataTask(AppCompatActivity context, Work work, String title, String message) {
        // With no cancel listener the dialog stays non-cancelable.
        this(context, work, title, message, STYLE_PROGRESS, null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Long start = SystemClock.elapsedRealtime();

        Log.i(LOG_TAG, "START: " + this.message);
        if (work != null) {
            try {
                // Catching here lets the task still reach onPostExecute, so doAfter runs and
                // progress is hidden after a failure too.
                work.doWork();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        Long stop = SystemClock.elapsedRealtime();

        jobCompleted = true;

        Log.i(LOG_TAG, "END: " + this.message + " (" + (stop - start) + " ms)");
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Progress appears before doBefore runs; onPostExecute reverses this order, calling
        // doAfter before hiding progress.
        showProgress();
        if (work != null) {
            work.doBefore();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void arg) {
        if (work != null) {
            work.doAfter();
        }
        hideProgess();
        super.onPostExecute(arg);
    }

    public boolean isJobCompleted() {
        Log.i("____jobCompleted__" + this.getWorkKind(), " " + jobCompleted);
        return jobCompleted;
    }

    public void showProgress() {
        // The null check means a second call while a dialog exists does nothing, so the task shows
        // one dialog at most.
        if (style == STYLE_PROGRESS && progressDialog == null) {
            progressDialog = new ProgressDialog();

            progressDialog.setContext(context);
            progressDialog.setMessage(message);
            progressDialog.show(context.getSupportFragmentManager(), "LoadDataProgress");
            // The dialog starts non-cancelable and only becomes cancelable below when a listener
            // was passed.
            progressDialog.setCancelable(false);

            Log.i("____showProgress__" + this.getWorkKind(), " OK ");

            if (listener != null) {
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(listener);
            }

        } else if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
            // If the activity's layout has no view with this id, the lookup returns null and no
            // progress is shown.
            progressBar = (android.widget.ProgressBar) context.findViewById(R.id.title_progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgess() {
        try
        {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field lets a later showProgress create a new dialog.
                progressDialog = null;
            }
        }
        catch (Exception e) {
            // A failed dismiss is only logged, and the title-bar progress below is still hidden.
            Log.i("____ex__" + this.getWorkKind(), " " + e.getMessage());
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public interface Work {
        void doWork() throws Exception;

        void doAfter();

        void doBefore();
    }

    /**
     * Any style value other than 1 or 2, including this one, makes showProgress do nothing.
     */
    public static final int STYLE_NO_PROGRESS = 0;
    public static final int STYLE_PROGRESS = 1;
    public static final int STYLE_PROGRESS_ON_TITLE_BAR = 2;
}

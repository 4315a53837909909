/*
 * Runs a task off the calling thread while a modal, indeterminate progress dialog is shown. The
 * callback's execute runs on a new thread, and its outcome is posted back to the calling thread.
 * There, either onSuccess runs and the dialog closes, or the dialog closes, an error toast appears
 * and the exception is logged.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import org.json.JSONException;

public class ProgressTask {

    public interface TaskCallback
    {
        void execute() throws JSONException;

        void onSuccess();
    }//Callback


    public static void runWithProgress(final Activity activity, String title, String message, final TaskCallback callback){
            final ProgressDialog progressDialog = ProgressDialog.show(activity, title, message, true);
            // Bound to the calling thread's Looper, so this method must be called from a thread
            // that has one, such as the UI thread.
            final Handler handler = new Handler();

            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        callback.execute();
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onSuccess();
                                progressDialog.dismiss();
                            }
                        });
                    } catch (final Exception ex) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.showShortErrorToast(activity);
                                Logger.logError(ex);
                            }
                        });
                    }
                }
            };

        thread.start();

    }
}

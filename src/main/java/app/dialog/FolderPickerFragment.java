/*
 * Lets the user browse directories and pick one, starting from a given path. onCreateDialog picks
 * a root: external storage when it is mounted, otherwise the app's files folder, with the other
 * kept as a fallback. It makes all paths canonical and lists the visible subfolders. It then
 * builds an alert: tapping a row descends, the back key climbs up, and the header shows the
 * current path and an optional "New folder" button. selectedPath and currentPath always move
 * together, and refreshList reloads the shared list behind the adapter. OK reports selectedPath
 * with the tag and Cancel reports null. The fragment is retained and dismisses itself when rebuilt
 * from saved state.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.Logger;
import app.util.ToastUtils;

import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderPickerFragment extends DialogFragment {

    public enum PickerButton {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface Listener {
        void onResult(String tag, PickerButton which, String selectedFolder);
    }

    /**
     * Start folder from the caller; replaced by the root when it is not an enterable directory,
     * then made canonical.
     */
    private String currentPath = "";
    private boolean allowCreate = true;
    /**
     * Back navigation stops at this folder or at fallbackRoot.
     */
    private String rootPath = "";
    private String fallbackRoot = "";
    /**
     * Folder on screen, which is also the value OK reports.
     */
    private String selectedPath = "";
    /**
     * The same list object is handed to the adapter, so refreshList changes it in place rather
     * than replacing it.
     */
    private List<String> folderNames = null;
    private Listener listener = null;
    private ArrayAdapter<String> adapter = null;
    private TextView pathText;
    private Context context;

    @SuppressLint("ValidFragment")
    public FolderPickerFragment(String currentPath, boolean allowCreate, Listener listener) {
        this.currentPath = currentPath;
        this.allowCreate = allowCreate;
        this.listener = listener;
    }

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public FolderPickerFragment() {
    }

    /**
     * Each row is forced to wrap its height with no ellipsis, so a long folder name wraps onto
     * more lines instead of being cut off.
     */
    private ArrayAdapter<String> createAdapter(final List<String> folders) {
        ArrayAdapter<String> res = new ArrayAdapter<String>(
                this.context, R.layout.select_dialog_item, R.id.selectDialogItemText1, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textView.setEllipsize(null);
                }
                return view;
            }
        };
        return res;
    }

    /**
     * The list serves as navigation: a tap descends at once and no row stays checked, since the
     * checked item starts at -1.
     */
    private AlertDialog.Builder buildDialog(String title, List<String> folders) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        this.pathText = new TextView(this.context);
        this.pathText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.pathText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        this.pathText.setText(title);

        Button button = new Button(this.context);
        button.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText("New folder");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(FolderPickerFragment.this.context);

                AlertDialog.Builder alert = new AlertDialog.Builder(FolderPickerFragment.this.context);
                alert.setTitle("New folder name");
                alert.setView(input);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = input.getText().toString();
                        // The typed name is appended as is. An empty name, a name that already
                        // exists or a failed mkdir gives false and a toast. On success the picker
                        // moves into the new folder; for example /sdcard/Decks plus "Math" becomes
                        // /sdcard/Decks/Math.
                        if (FolderPickerFragment.this.createDirectory(FolderPickerFragment.this.selectedPath + "/" + name)) {

                            FolderPickerFragment.this.selectedPath = FolderPickerFragment.this.selectedPath + "/" + name;
                            FolderPickerFragment.this.currentPath = FolderPickerFragment.this.selectedPath;
                            FolderPickerFragment.this.refreshList();
                        } else {
                            ToastUtils.showShortToast(FolderPickerFragment.this.context, "Failed to create '" + name + "' folder");
                        }
                    }
                });

                alert.setNegativeButton("Cancel", null);
                alert.setCancelable(false);
                alert.show();
            }
        });

        if (!this.allowCreate) {
            button.setVisibility(View.GONE);
        }

        linearLayout.addView(this.pathText);
        linearLayout.addView(button);

        builder.setCustomTitle(linearLayout);
        this.adapter = createAdapter(folders);
        builder.setSingleChoiceItems(this.adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Descend into the tapped subfolder and refresh the same dialog.
                FolderPickerFragment.this.selectedPath = FolderPickerFragment.this.selectedPath + "/" + ((AlertDialog) dialog).getListView().getAdapter().getItem(item);
                FolderPickerFragment.this.currentPath = FolderPickerFragment.this.selectedPath;
                FolderPickerFragment.this.refreshList();
            }
        });

        builder.setCancelable(false);
        return builder;
    }

    /**
     * True only when the folder did not exist and mkdir made it; mkdir creates one level, so the
     * parent must already exist.
     */
    private boolean createDirectory(String path) {
        boolean res = false;
        File directory = new File(path);
        if (!directory.exists()) {
            res = directory.mkdir();
        }
        return res;
    }

    /**
     * Keeps subfolders that can be entered (execute permission) and whose names do not start with
     * a dot, sorted by String.compareTo. That order is case-sensitive, so "Zeta" comes before
     * "alpha". If listFiles returns null for an unreadable folder, the loop throws; the exception
     * is logged and the list stays empty.
     */
    private List<String> listSubfolders(String src) {
        List<String> subfolders = new ArrayList<String>();
        try {
            File file = new File(src);
            if (file.exists()) {
                if (file.isDirectory()) {
                    for (File child : file.listFiles()) {
                        if (child != null &&
                                child.isDirectory() && child.canExecute() &&
                                !child.getName().startsWith(".")) {
                            subfolders.add(child.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
            e.printStackTrace();
        }
        Collections.sort(subfolders, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        return subfolders;
    }

    /**
     * True only when storage is mounted, writable or read-only; any other state, including
     * removed, gives false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        boolean res = false;
        if (state != null && !state.equals(Environment.MEDIA_REMOVED)) {
            res = state.equals(Environment.MEDIA_MOUNTED) ||
                    state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        }
        return res;
    }

    /**
     * Works only after onCreateDialog has set folderNames, pathText and adapter.
     */
    private void refreshList() {
        this.folderNames.clear();
        this.folderNames.addAll(this.listSubfolders(this.selectedPath));
        this.pathText.setText(this.selectedPath);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);
        // A retained instance is created once; with saved state it is a new one without its values.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set first because every helper below builds views or adapters from it.
        this.context = getActivity();
        if (isExternalStorageAvailable()) {
            this.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            this.fallbackRoot = getActivity().getFilesDir().getAbsolutePath();
        } else {
            this.rootPath = getActivity().getFilesDir().getAbsolutePath();
            this.fallbackRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        try {
            // Canonical forms let the back-key handler compare paths with equals; if this fails,
            // the absolute forms are kept.
            this.rootPath = new File(this.rootPath).getCanonicalPath();
            this.fallbackRoot = new File(this.fallbackRoot).getCanonicalPath();
        } catch (IOException e) {
            Logger.logError(e);
            e.printStackTrace();
        }
        File file = new File(this.currentPath);
        // For example, a stored folder that has since been deleted falls back to the root.
        if (!file.exists() || !file.isDirectory() || !file.canExecute()) {
            this.currentPath = this.rootPath;
        }

        try {
            this.currentPath = new File(this.currentPath).getCanonicalPath();
        } catch (IOException e) {
            Logger.logError(e);
            e.printStackTrace();
            return null;
        }

        // Browsing starts at the canonical start folder.
        this.selectedPath = this.currentPath;

        this.folderNames = listSubfolders(this.selectedPath);

        AlertDialog.Builder builder = this.buildDialog(this.currentPath, this.folderNames);

        // Reports the folder on screen, not a tapped row, because taps only navigate.
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResult(FolderPickerFragment.this.getTag(), PickerButton.BUTTON_OK,
                            FolderPickerFragment.this.selectedPath);
                }
            }
        });

        builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onResult(FolderPickerFragment.this.getTag(), PickerButton.BUTTON_CANCEL, null);
            }
        });

        final Dialog dialog = builder.create();

        // Back key moves up to the parent folder until one of the root folders, or the filesystem's
        // root, is reached.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean res = false;
                // Only ACTION_DOWN is handled, so one press moves up one level rather than two.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!FolderPickerFragment.this.selectedPath.equals(FolderPickerFragment.this.rootPath) &&
                            !FolderPickerFragment.this.selectedPath.equals(FolderPickerFragment.this.fallbackRoot) &&
                            new File(FolderPickerFragment.this.selectedPath).getParent() != null) {
                        // For example /storage/emulated/0/Decks/Math becomes
                        // /storage/emulated/0/Decks.
                        FolderPickerFragment.this.selectedPath = new File(FolderPickerFragment.this.selectedPath).getParent();
                        FolderPickerFragment.this.currentPath = FolderPickerFragment.this.selectedPath;
                        FolderPickerFragment.this.refreshList();
                        res = true;
                    }
                }
                // At a root res stays false; since the dialog cannot be cancelled, back then does
                // nothing.
                return res;
            }
        });
        return dialog;
    }

}

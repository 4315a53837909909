package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.lorvavan.flashcards.pro.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses the folders from a start folder and reports the file that is tapped (BUTTON_OK with its
 * path) or Cancel (null). The list holds "..", the subfolders (ending in "/") and the files that
 * the filter accepts (all files without a filter); the title shows the current folder.
 */
public final class FileDialog extends RetainedDialogFragment {

    public enum FileButton {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface FileListener {
        void onSelected(String tag, FileButton button, String path);
    }

    private static final String PARENT = "..";

    private File folder;
    private final FilenameFilter filter;
    private final FileListener listener;
    private final List<String> entries = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /** Used by the system to restore the fragment after the process died; it then closes at once. */
    public FileDialog() {
        this("", null, null);
    }

    @SuppressLint("ValidFragment")
    public FileDialog(String startFolder, FilenameFilter filter, FileListener listener) {
        super(startFolder, null);
        this.folder = new File(startFolder);
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_item,
                R.id.selectDialogItemText1, entries);
        listEntries();
        return newBuilder()
                .setSingleChoiceItems(adapter, -1, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    private void listEntries() {
        List<String> folders = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child.getName() + "/");
                } else if (filter == null || filter.accept(folder, child.getName())) {
                    files.add(child.getName());
                }
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        entries.clear();
        if (folder.getParentFile() != null) {
            entries.add(PARENT);
        }
        entries.addAll(folders);
        entries.addAll(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 0) {
            listener.onSelected(getTag(), FileButton.BUTTON_CANCEL, null);
            return;
        }
        String entry = entries.get(which);
        File chosen = entry.equals(PARENT) ? folder.getParentFile() : new File(folder, entry);
        if (chosen.isDirectory()) {
            folder = chosen;
            listEntries();
            getDialog().setTitle(folder.getPath());
        } else {
            listener.onSelected(getTag(), FileButton.BUTTON_OK, chosen.getPath());
            dismiss();
        }
    }
}

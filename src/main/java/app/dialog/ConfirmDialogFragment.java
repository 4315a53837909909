package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorvavan.flashcards.pro.R;

public final class ConfirmDialogFragment extends androidx.fragment.app.b_2 {

    public enum ButtonType {
        BUTTON_CANCEL,
        BUTTON_OK
    }

    public interface ResultCallback {
        void onButtonClicked(String tag, ButtonType button);
    }

    private String title;
    private String message;
    private ResultCallback callback;

    @SuppressLint("ValidFragment")
    public ConfirmDialogFragment(String title, String message, ResultCallback callback) {
        this.title = title;
        this.message = message;
        this.callback = callback;
    }


    @Override
    public void R() {
        if (m0() != null && z()) {
            m0().setDismissMessage(null);
        }
        super.R();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        i(false);
        h(true);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        androidx.appcompat.app.d.a_2 builder = new androidx.appcompat.app.d.a_2(e());
        builder.b(this.title);
        builder.a(this.message);
        builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogFragment.this.callback.onButtonClicked(ConfirmDialogFragment.this.E() , ButtonType.BUTTON_CANCEL);
                ConfirmDialogFragment.this.l0();
            }
        });
        builder.c(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogFragment.this.callback.onButtonClicked(ConfirmDialogFragment.this.E(), ButtonType.BUTTON_OK);
                ConfirmDialogFragment.this.l0();
            }
        });
        return builder.a();
    }
}

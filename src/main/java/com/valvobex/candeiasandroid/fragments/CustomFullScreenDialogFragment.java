package com.valvobex.candeiasandroid.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;

/**
 * Full-screen dialog with a toolbar (close button, title, subtitle and an optional confirm button)
 * above a content fragment, which must implement CustomFullScreenDialogContent. Built with
 * Builder; everything the builder sets is kept in the arguments, the two listeners are not.
 *
 * Close button and discard(): the content's onDiscardClick may keep the dialog open by returning
 * true; otherwise the discard listener runs and the dialog closes.
 * Confirm button: the content's onConfirmClick may handle it by returning true (and confirm later
 * itself); otherwise confirm(null) runs.
 * confirm(result): the confirm listener receives result and the dialog closes.
 * Back: a BackableFragment content gets onBackButtonPressed; any other content lets back close the
 * dialog with no listener called.
 */
public class CustomFullScreenDialogFragment extends DialogFragment implements CustomFullScreenDialogController {

    private static final String ARG_TITLE = "full_screen_dialog_title";
    private static final String ARG_CONFIRM_BUTTON = "full_screen_dialog_confirm_button";
    private static final String ARG_CONTENT_CLASS = "full_screen_dialog_content_class";
    private static final String ARG_CONTENT_ARGUMENTS = "full_screen_dialog_content_arguments";
    private static final String ARG_SHOW_ELEVATION = "full_screen_dialog_show_elevation";
    private static final String ARG_CLOSE_BUTTON_COLOR = "full_screen_dialog_close_button_color";
    private static final String ARG_TOOLBAR_COLOR = "full_screen_dialog_toolbar_color";
    private static final String CONTENT_TAG = "full_screen_dialog_content";

    private OnConfirmListener onConfirmListener;
    private OnDiscardListener onDiscardListener;

    private Toolbar toolbar;
    private Button btnConfirm;

    // Kept so changes asked for before the views exist are applied once they do.
    private boolean confirmButtonEnabled = true;
    private boolean confirmButtonHidden = false;
    private String subTitle;

    public interface OnConfirmListener {
        void onConfirm(Bundle result);
    }

    public interface OnDiscardListener {
        void onDiscard();
    }

    /**
     * Full screen: the dialog lies over the activity's own content view, so its content fragments
     * find their views through the activity as well. Back goes to a BackableFragment content;
     * any other content lets back close the dialog with no listener called.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        manager.beginTransaction().add(android.R.id.content, this, tag).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment content = getContent();
                if (content instanceof BackableFragment) {
                    ((BackableFragment) content).onBackButtonPressed();
                } else {
                    close();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_full_screen_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        toolbar = view.findViewById(R.id.toolbar_full_screen_dialog);
        btnConfirm = view.findViewById(R.id.btn_full_screen_dialog_confirm);

        if (args.getString(ARG_TITLE) != null) {
            toolbar.setTitle(args.getString(ARG_TITLE));
        }
        toolbar.setSubtitle(subTitle);

        if (args.getInt(ARG_TOOLBAR_COLOR) != 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(view.getContext(), args.getInt(ARG_TOOLBAR_COLOR)));
        }
        if (!args.getBoolean(ARG_SHOW_ELEVATION, true)) {
            toolbar.setElevation(0f);
        }

        Drawable closeIcon = toolbar.getNavigationIcon();
        if (closeIcon != null) {
            int closeButtonColor = args.getInt(ARG_CLOSE_BUTTON_COLOR) != 0 ? args.getInt(ARG_CLOSE_BUTTON_COLOR) : R.color.monochromaticDark;
            closeIcon = closeIcon.mutate();
            closeIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(view.getContext(), closeButtonColor), PorterDuff.Mode.SRC_IN));
            toolbar.setNavigationIcon(closeIcon);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discard();
            }
        });

        // The confirm button exists only when the builder gave it a text.
        if (args.getString(ARG_CONFIRM_BUTTON) != null) {
            btnConfirm.setText(args.getString(ARG_CONFIRM_BUTTON));
        } else {
            confirmButtonHidden = true;
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment content = getContent();
                if (!(content instanceof CustomFullScreenDialogContent)
                        || !((CustomFullScreenDialogContent) content).onConfirmClick(CustomFullScreenDialogFragment.this)) {
                    confirm(null);
                }
            }
        });
        applyConfirmButtonState();

        // On recreation the child fragment manager restores the content by itself.
        if (getContent() == null && args.getString(ARG_CONTENT_CLASS) != null) {
            Fragment content = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), args.getString(ARG_CONTENT_CLASS));
            content.setArguments(args.getBundle(ARG_CONTENT_ARGUMENTS));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content, content, CONTENT_TAG)
                    .commit();
        }
    }

    /**
     * The controller is handed to the content as soon as it is attached, before its own
     * onCreate/onCreateView run.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof CustomFullScreenDialogContent) {
            ((CustomFullScreenDialogContent) childFragment).onDialogCreated(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbar = null;
        btnConfirm = null;
    }

    private Fragment getContent() {
        if (getHost() == null) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(CONTENT_TAG);
    }

    private void applyConfirmButtonState() {
        if (btnConfirm == null) {
            return;
        }
        btnConfirm.setVisibility(confirmButtonHidden ? View.GONE : View.VISIBLE);
        btnConfirm.setEnabled(confirmButtonEnabled);
        btnConfirm.setAlpha(confirmButtonEnabled ? 1f : 0.4f);
    }

    /**
     * Closes the dialog; async tasks may get here after the screen was saved or the dialog was
     * already closed, so state loss is allowed and a detached dialog is left alone.
     */
    private void close() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setConfirmButtonEnabled(boolean enabled) {
        confirmButtonEnabled = enabled;
        applyConfirmButtonState();
    }

    @Override
    public void updateSubTitle(String text) {
        subTitle = text;
        if (toolbar != null) {
            toolbar.setSubtitle(text);
        }
    }

    @Override
    public void hideConfirmButton() {
        confirmButtonHidden = true;
        applyConfirmButtonState();
    }

    /**
     * Shows the confirm button again after hideConfirmButton.
     */
    @Override
    public void showConfigButton() {
        confirmButtonHidden = false;
        applyConfirmButtonState();
    }

    @Override
    public void discard() {
        Fragment content = getContent();
        // The content may refuse to close, e.g. while data still has to be confirmed.
        if (content instanceof CustomFullScreenDialogContent
                && ((CustomFullScreenDialogContent) content).onDiscardClick(this)) {
            return;
        }
        if (onDiscardListener != null) {
            onDiscardListener.onDiscard();
        }
        close();
    }

    @Override
    public void confirm(Bundle arguments) {
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm(arguments);
        }
        close();
    }

    public static class Builder {
        private final Context context;
        private final Bundle arguments = new Bundle();
        private OnConfirmListener onConfirmListener;
        private OnDiscardListener onDiscardListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            arguments.putString(ARG_TITLE, context.getString(titleRes));
            return this;
        }

        public Builder setContent(Class<? extends Fragment> contentClass, Bundle contentArguments) {
            arguments.putString(ARG_CONTENT_CLASS, contentClass.getName());
            arguments.putBundle(ARG_CONTENT_ARGUMENTS, contentArguments);
            return this;
        }

        public Builder setConfirmButton(int textRes) {
            arguments.putString(ARG_CONFIRM_BUTTON, context.getString(textRes));
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
            return this;
        }

        public Builder setOnDiscardListener(OnDiscardListener onDiscardListener) {
            this.onDiscardListener = onDiscardListener;
            return this;
        }

        public Builder showElevation(boolean showElevation) {
            arguments.putBoolean(ARG_SHOW_ELEVATION, showElevation);
            return this;
        }

        public Builder closeButtonColor(int colorRes) {
            arguments.putInt(ARG_CLOSE_BUTTON_COLOR, colorRes);
            return this;
        }

        public Builder toolbarColor(int colorRes) {
            arguments.putInt(ARG_TOOLBAR_COLOR, colorRes);
            return this;
        }

        public CustomFullScreenDialogFragment build() {
            CustomFullScreenDialogFragment dialogFragment = new CustomFullScreenDialogFragment();
            dialogFragment.setArguments(arguments);
            dialogFragment.onConfirmListener = onConfirmListener;
            dialogFragment.onDiscardListener = onDiscardListener;
            return dialogFragment;
        }
    }
}

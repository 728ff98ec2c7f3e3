/*
 * Shows one notice, passed as the "notice" argument, as content for the custom full-screen dialog.
 * The view is filled in onActivityCreated: the title as plain text and the body as HTML. If the
 * notice has both a link title and a link, a button opens that link in another app. The dialog
 * callbacks do nothing; the two click callbacks return false.
 */
package com.valvobex.candeiasandroid.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.Notice;
import com.valvobex.candeiasandroid.util.Utility;

public class NoticeFragment extends Fragment implements CustomFullScreenDialogContent {
    private static Notice mNotice;
    private TextView tvTitle, tvContent, btnLink;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice, container, false);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        btnLink = view.findViewById(R.id.btn_link);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments or no notice, the views keep their layout defaults and no button
        // listener is set.
        if (getArguments() == null || getArguments().getSerializable("notice") == null)
            return;

        Notice notice = (Notice) getArguments().getSerializable("notice");
        if (notice != null) {
            tvTitle.setText(notice.getTitle());
            Utility.displayHTMLTextView(tvContent, notice.getContent());

            // The button is hidden unless both the label and the target exist. A link without a
            // title, or a title without a link, hides it.
            if (notice.getLink_title() == null || notice.getLink() == null) {
                btnLink.setVisibility(View.GONE);

                return;
            }

            btnLink.setText(notice.getLink_title());
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW lets the system choose which app handles the parsed URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getLink()));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDialogCreated(CustomFullScreenDialogController controller) {

    }

    @Override
    public boolean onConfirmClick(CustomFullScreenDialogController controller) {
        return false;
    }

    @Override
    public boolean onDiscardClick(CustomFullScreenDialogController controller) {
        return false;
    }
}

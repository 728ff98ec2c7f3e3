/*
 * Shows the comments on a service request as rows with message, author type and date, and for
 * comments that allow a reply, a Yes/No choice. Yes reveals a seek bar over the ratings in
 * RequestRatingsDataHolder, and No reveals a reason text box. Every click, seek-bar release and
 * text edit pushes state into the hosting ServiceRequestActivity through its setters, so the
 * context must be that activity or the casts throw ClassCastException. The rating list is read
 * again at bind time and in each handler, so it may change between binds.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ServiceRequestActivity;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.models.RequestRating;
import com.valvobex.candeiasandroid.models.ServiceRequestComment;
import com.valvobex.candeiasandroid.singletons.RequestRatingsDataHolder;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.util.List;

public class ServiceRequestCommentsAdapter extends RecyclerView.Adapter<ServiceRequestCommentsAdapter.MyViewHolder> {
    private Context context;
    private List<ServiceRequestComment> comments;
    private LayoutInflater layoutInflater;
    private CustomFullScreenDialogFragment autoCompleteDialogFragment;

    public ServiceRequestCommentsAdapter(Context context, List<ServiceRequestComment> comments) {
        this.context = context;
        this.comments = comments;

        // The inflater is fetched once here and reused for every row that onCreateViewHolder
        // builds.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_service_request_comment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Utility.changeEditTextDrawableColor(context, R.drawable.ic_alert, R.color.primary, holder.etReply);

        // Each bind replaces the TextWatcher on etReply, removing the one added by the previous
        // bind of this holder.
        final ServiceRequestComment currentComment = comments.get(position);
        holder.tvMessage.setText(currentComment.getMensagem());
        holder.tvType.setText(currentComment.getTypeDisplay());
        // Comments whose tipo is "atendente" get the lighter primary colour and any other tipo
        // gets primary; a null tipo would throw NullPointerException here.
        holder.tvType.setTextColor(currentComment.getTipo().equals("atendente") ?
                context.getResources().getColor(R.color.primaryLight) :
                context.getResources().getColor(R.color.primary));
        // Rendered as day/month/year with a 24-hour time, for example 05/03/2024 14:30.
        holder.tvDate.setText(DateUtils.formatDate(currentComment.getMeta().getData_inclusao(), "dd/MM/yyyy HH:mm"));

        // Both branches hide the seek bar and reason panels, so a recycled holder never keeps
        // panels that clicks opened for another comment; only the Yes/No row depends on whether a
        // reply is allowed.
        if (currentComment.isPermite_replica()) {
            holder.llYesOrNo.setVisibility(View.VISIBLE);
            holder.llSeekbarInfo.setVisibility(View.GONE);
            holder.llReason.setVisibility(View.GONE);
        } else {
            holder.llYesOrNo.setVisibility(View.GONE);
            holder.llSeekbarInfo.setVisibility(View.GONE);
            holder.llReason.setVisibility(View.GONE);
        }

        // Yes shows the rating seek bar and hides the reason box.
        holder.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.llYesOrNo.setVisibility(View.VISIBLE);
                holder.llSeekbarInfo.setVisibility(View.VISIBLE);
                holder.llReason.setVisibility(View.GONE);
                // Clearing the text fires replyWatcher, which disables submission and empties the
                // reason, so setEnabled(true) must follow this line or Yes would stay disabled.
                holder.etReply.setText("");

                ((ServiceRequestActivity) context).setReason("");
                ((ServiceRequestActivity) context).setEnabled(true);
                holder.btnValue = "sim";
                ((ServiceRequestActivity) context).setBtnValue(holder.btnValue);
                ((ServiceRequestActivity) context).setServiceRequestCommentID(currentComment.getId());
                final List<RequestRating> ratings = RequestRatingsDataHolder.getInstance()
                        .getRequestRatings();
                // The progress is used directly as a list index (progress 3 selects the fourth
                // rating), so it is checked against the size first.
                if (ratings != null && holder.seekBar.getProgress() < ratings.size()) {
                    ((ServiceRequestActivity) context).setRatingID(ratings.get(holder.seekBar.getProgress()).getId());
                }

                // The chosen button turns darkest and the other lightest, marking the current
                // choice.
                holder.btnYes.setTextColor(context.getResources().getColor(R.color.monochromaticDarkest));
                holder.btnNo.setTextColor(context.getResources().getColor(R.color.monochromaticLightest));
            }
        });

        // No opens the reason box with the keyboard and keeps submission disabled until text is
        // typed, at which point replyWatcher re-enables it.
        holder.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.etReply.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(holder.etReply, InputMethodManager.SHOW_IMPLICIT);

                holder.llYesOrNo.setVisibility(View.VISIBLE);
                holder.llSeekbarInfo.setVisibility(View.GONE);
                holder.llReason.setVisibility(View.VISIBLE);
                holder.etReply.setText("");

                ((ServiceRequestActivity) context).setEnabled(false);
                holder.btnValue = "não";
                ((ServiceRequestActivity) context).setBtnValue(holder.btnValue);
                ((ServiceRequestActivity) context).setServiceRequestCommentID(currentComment.getId());

                holder.btnNo.setTextColor(context.getResources().getColor(R.color.monochromaticDarkest));
                holder.btnYes.setTextColor(context.getResources().getColor(R.color.monochromaticLightest));

                // ratings.get(3) needs at least four entries, so the seek bar and rating ID are set
                // only when that many ratings are loaded.
                final List<RequestRating> ratings = RequestRatingsDataHolder.getInstance()
                        .getRequestRatings();
                if (ratings != null && ratings.size() > 3) {
                    // The maximum is the last rating's peso minus one; if the last peso is 5 the
                    // bar spans 0 to 4.
                    holder.seekBar.setMax(ratings.get(ratings.size() - 1)
                                    .getPeso()
                                    .intValue() - 1);
                    ((ServiceRequestActivity) context).setRatingID(ratings.get(3).getId());
                    holder.seekBar.setProgress(3);
                }
            }
        });

        // The seek bar is configured only when at least one rating is loaded; ratings is captured
        // once for the listener below.
        if (RequestRatingsDataHolder.getInstance()
                .getRequestRatings() != null &&
                RequestRatingsDataHolder.getInstance()
                        .getRequestRatings()
                        .size() > 0) {
            final List<RequestRating> ratings = RequestRatingsDataHolder.getInstance()
                    .getRequestRatings();
            holder.seekBar.setMax(ratings.get(ratings.size() - 1)
                            .getPeso()
                            .intValue() - 1);
            // setProgress runs before the new listener is attached, so this listener's val still
            // starts at 0.
            holder.seekBar.setProgress(3);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // One-based rating index: progress 2 gives val 3, which selects ratings.get(2).
                private int val;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Adding one keeps val above zero even at progress 0, so 0 can mean no change
                    // has happened yet.
                    val = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // val stays 0 until onProgressChanged runs, so a touch that ends without any
                    // change skips the update and keeps the rating ID set when Yes was tapped.
                    if (val > 0) {
                        ((ServiceRequestActivity) context).setRatingID(ratings.get(val - 1).getId());

                        // A rating whose exige_comentario is "sim" needs a reason: the box opens
                        // with the keyboard, is cleared and submission waits for text; any other
                        // rating hides the box and enables submission. A null value would throw
                        // here.
                        if (ratings.get(val - 1).getExige_comentario()
                                .equals("sim")) {
                            holder.etReply.requestFocus();
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(holder.etReply, InputMethodManager.SHOW_IMPLICIT);

                            holder.llReason.setVisibility(View.VISIBLE);
                            holder.etReply.setText("");
                            ((ServiceRequestActivity) context).setReason("");
                            ((ServiceRequestActivity) context).setEnabled(false);
                        } else {
                            holder.llReason.setVisibility(View.GONE);
                            ((ServiceRequestActivity) context).setEnabled(true);
                        }
                    }
                }
            });
        }

        if (holder.replyWatcher != null) {
            holder.etReply.removeTextChangedListener(holder.replyWatcher);
        }
        // verifyLength runs before the change (old text) and again on it (new text), so the
        // activity always ends with state for the new text: deleting the last character first
        // enables, then disables.
        holder.replyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                verifyLength();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyLength();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // Submission is enabled only for non-empty text, and the activity's reason always
            // mirrors the box's current contents.
            private void verifyLength() {
                if (holder.etReply.getText()
                        .length() == 0) {
                    ((ServiceRequestActivity) context).setEnabled(false);
                } else {
                    ((ServiceRequestActivity) context).setEnabled(true);
                }

                ((ServiceRequestActivity) context).setReason(holder.etReply.getText()
                        .toString());
            }
        };
        holder.etReply.addTextChangedListener(holder.replyWatcher);

        // Reset to visible on each bind because holders are recycled; only the last row hides it,
        // so with three comments position 2 has no divider.
        holder.divider.setVisibility(View.VISIBLE);
        if (position == comments.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return comments != null ? comments.size() : 0;
    }

    /**
     * Caches the row's views once per inflation and keeps per-row state that bind and the click
     * handlers share.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvType;
        private final TextView tvDate;
        private final TextView tvMessage;
        private final Button btnYes;
        private final Button btnNo;
        private final SeekBar seekBar;
        private final EditText etReply;
        private final LinearLayout llYesOrNo;
        private final LinearLayout llSeekbarInfo;
        private final LinearLayout llReason;
        private final View divider;

        /**
         * Empty until a button is tapped, then "sim" or "não", which is also sent to the activity.
         */
        private String btnValue;
        /**
         * Kept so the next bind can remove this watcher before adding its own.
         */
        private TextWatcher replyWatcher;

        MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvMessage = itemView.findViewById(R.id.tv_message);
            btnYes = itemView.findViewById(R.id.btn_yes);
            btnNo = itemView.findViewById(R.id.btn_no);
            seekBar = itemView.findViewById(R.id.seekBar);
            etReply = itemView.findViewById(R.id.et_reply);
            llYesOrNo = itemView.findViewById(R.id.ll_yes_or_no);
            llSeekbarInfo = itemView.findViewById(R.id.ll_seekbar_info);
            llReason = itemView.findViewById(R.id.ll_reason);
            divider = itemView.findViewById(R.id.divider);

            btnValue = "";
        }

        @Override
        public void onClick(View v) {
        }
    }
}

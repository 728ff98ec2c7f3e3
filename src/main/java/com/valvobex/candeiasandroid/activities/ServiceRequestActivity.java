/*
 * Shows one service request, received as a serializable "service_request" intent extra, with its
 * header fields, its message and a list of comments read from ServiceRequestCommentDataHolder.
 * Other components report the user's choice through the public setters and turn the confirm action
 * on or off with setEnabled. Pressing confirm posts either a comment or a rating, chosen by
 * btnValue. Each post runs in a static AsyncTask that holds the activity weakly, and on success an
 * OK dialog starts GetFaqAndServiceRequestsAsyncTask. While btnValue is non-empty, leaving the
 * screen asks for confirmation first.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.ServiceRequestCommentsAdapter;
import com.valvobex.candeiasandroid.fragments.CustomFullScreenDialogFragment;
import com.valvobex.candeiasandroid.fragments.ServiceRequestCommentFullFragment;
import com.valvobex.candeiasandroid.models.ServiceRequest;
import com.valvobex.candeiasandroid.models.ServiceRequestComment;
import com.valvobex.candeiasandroid.net.PostServiceRequestCommentRatingRequest;
import com.valvobex.candeiasandroid.net.PostServiceRequestCommentRequest;
import com.valvobex.candeiasandroid.singletons.ServiceRequestCommentDataHolder;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.GetFaqAndServiceRequestsAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceRequestActivity extends AppCompatActivity {
    private ServiceRequest serviceRequest;
    /**
     * Starts empty, so onBackPressed exits directly until a choice is recorded;
     * onOptionsItemSelected acts only on "não" or "sim", and any other value makes confirm do
     * nothing.
     */
    private String btnValue = "";
    /**
     * Text sent with either post: the comment message for "não" and the reason for "sim".
     */
    private String reason;
    private TextView tvMessage,
            tvStatus,
            tvSubject,
            tvRequestDate,
            tvRequestID;

    private RecyclerView rvMessages;

    /**
     * Null until onCreateOptionsMenu runs, and setEnabled dereferences it.
     */
    private Menu menu;
    private Integer ratingID;
    private Integer serviceRequestCommentID;

    private CustomFullScreenDialogFragment fullServiceRequestMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);
        // Without this extra there is nothing to display, so fillLayoutValues is skipped, the task
        // is closed and the flow restarts from SplashScreenActivity.
        if (getIntent().hasExtra("service_request")) {
            this.serviceRequest = (ServiceRequest) getIntent().getSerializableExtra("service_request");

            fillLayoutValues();
        } else {
            try {
                // finishAffinity closes this activity and those below it in the task; if it
                // throws, finish still closes this one.
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            Intent intent = new Intent(this, SplashScreenActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Must run after setContentView; it reads getAssunto_contato and getMeta without null checks,
     * so the extra must carry both.
     */
    private void fillLayoutValues() {
        tvRequestID = findViewById(R.id.tv_request_id);
        tvRequestID.setText(String.format(getResources().getString(R.string.request_id), serviceRequest.getId()));

        tvSubject = findViewById(R.id.tv_subject);
        tvSubject.setText(serviceRequest.getAssunto_contato().getAssunto());

        tvRequestDate = findViewById(R.id.tv_request_date);
        tvRequestDate.setText(String.format(getResources().getString(R.string.bookings_request_at), DateUtils.formatDate(serviceRequest.getMeta().getData_inclusao(), "dd/MM/yyyy HH:mm")));

        tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(serviceRequest.getMensagem());

        tvStatus = findViewById(R.id.tv_status);
        tvStatus.setText(serviceRequest.getMeta().getStatus().getStatus_display());
        // The request object itself picks the status label color, applied after the text is set.
        serviceRequest.setLabelStatusColor(tvStatus);

        rvMessages = findViewById(R.id.rv_messages);

        // Posted to the view's queue so it runs after the TextView has been laid out; before that
        // getLineCount and getLayout do not reflect the wrapped text.
        tvMessage.post(new Runnable() {
            @Override
            public void run() {
                int lines = tvMessage.getLineCount();
                if (lines > 0) {
                    // Counts characters hidden by the ellipsis on the last shown line; above zero
                    // means the message was cut, for example when the tail of the final line is
                    // replaced by an ellipsis.
                    int ellipsisCount = tvMessage.getLayout().getEllipsisCount(lines - 1);
                    if (ellipsisCount > 0) {
                        // The text was truncated, so a trailing arrow is shown and a tap opens the
                        // full message in a full-screen dialog, passing the same request under the
                        // same "service_request" key.
                        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_next, 0);

                        tvMessage.setClickable(true);
                        tvMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("service_request", serviceRequest);
                                fullServiceRequestMessage = new CustomFullScreenDialogFragment
                                        .Builder(ServiceRequestActivity.this)
                                        .setTitle(R.string.request)
                                        .setContent(ServiceRequestCommentFullFragment.class, bundle)
                                        .build();
                                fullServiceRequestMessage.show(getSupportFragmentManager(),
                                        "full_comment_fragment");
                            }
                        });
                    } else {
                        // The message fits, so any arrow and tap handling are removed.
                        tvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvMessage.setClickable(false);
                    }
                }
            }
        });

        setupRecyclerView();
    }


    /**
     * Does nothing when the holder has no list, which leaves the RecyclerView without an adapter.
     */
    public void setupRecyclerView() {
        List<ServiceRequestComment> serviceRequestCommentList = ServiceRequestCommentDataHolder.getInstance().getServiceRequestComments();

        // This reverse and setReverseLayout below cancel out on screen: [A, B, C] becomes [C, B,
        // A], and reverse layout draws index 0 at the bottom, so the rows still read A, B, C from
        // top to bottom but stack from the bottom of the view.
        if (serviceRequestCommentList != null) {
            //Setando a lista com ordem decrescente para que menor seja inserido de baixo pra cima
            serviceRequestCommentList = new ArrayList<>(serviceRequestCommentList);
            Collections.reverse(serviceRequestCommentList);

            ServiceRequestCommentsAdapter mAdapter = new ServiceRequestCommentsAdapter(this, serviceRequestCommentList);
            //Crie um novo gerente de layout
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Without this, the reversed list would read C, B, A from the top.
            mLayoutManager.setReverseLayout(true);
            //Atribuir gerenciador de layout
            rvMessages.setLayoutManager(mLayoutManager);
            //Definir Animador de Itens como Padrão
            rvMessages.setItemAnimator(new DefaultItemAnimator());
            //Atribuir Adapter
            rvMessages.setAdapter(mAdapter);
        }


    }


    //Esse método é chamado sempre que a actionbar for criada
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_service_request, menu);
        this.menu = menu;
        // The confirm action starts disabled every time the menu is created; callers enable it
        // through setEnabled once a choice is ready.
        this.setEnabled(false);
        return true;
    }

    /**
     * Precondition: onCreateOptionsMenu must have run, because menu is null before then.
     */
    public void setEnabled(boolean enable) {
        menu.findItem(R.id.action_confirm).setEnabled(enable);
    }

    public void setRatingID(Integer ratingID) {
        this.ratingID = ratingID;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setBtnValue(String btnValue) {
        this.btnValue = btnValue;
    }

    public void setServiceRequestCommentID(Integer serviceRequestCommentID) {
        this.serviceRequestCommentID = serviceRequestCommentID;
    }

    //Esse método é chamado sempre que um item no actionbar for selecionado
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so it gets the same confirmation and
            // force_back handling.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_confirm:
                // Both checks are exact, case-sensitive string matches; "não" posts reason as a
                // plain comment.
                if(btnValue.equals("não")){
                    new PostServiceRequestCommentAsyncTask(new WeakReference<ServiceRequestActivity>(this), serviceRequest.getId(), reason).execute();
                }
                // "sim" posts a rating; serviceRequestCommentID and ratingID are used as last set
                // and stay null if their setters never ran.
                if(btnValue.equals("sim")){
                    new PostServiceRequestCommentRatingAsyncTask(new WeakReference<ServiceRequestActivity>(this), serviceRequest.getId(), serviceRequestCommentID, reason, ratingID).execute();
                }
                // Confirm is consumed even when btnValue matches neither value, and nothing
                // happens in that case.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // An empty btnValue means no choice is pending, so the screen can be left without asking.
        if (btnValue.equals("")) {
            // With a true force_back extra the screen is not simply popped;
            // GetFaqAndServiceRequestsAsyncTask is started instead, as after a successful post.
            if (getIntent().hasExtra("force_back") && getIntent().getBooleanExtra("force_back", false)) {
                new GetFaqAndServiceRequestsAsyncTask(new WeakReference<Activity>(ServiceRequestActivity.this), true, true).execute();
            } else {
                super.onBackPressed();
                finish();
            }
        } else {
            // A choice is pending: OK only dismisses the dialog and keeps the user here, while
            // rating_later leaves by the same two paths as above.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.confirm_your_rating_before_exit)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.rating_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (getIntent().hasExtra("force_back") && getIntent().getBooleanExtra("force_back", false)) {
                                new GetFaqAndServiceRequestsAsyncTask(new WeakReference<Activity>(ServiceRequestActivity.this), true, true).execute();
                            } else {
                                // The qualified super call reaches the Activity implementation;
                                // calling onBackPressed here would re-enter this override and show
                                // the dialog again.
                                ServiceRequestActivity.super.onBackPressed();
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference is read at each
     * step, and the result dialog is shown only while the activity is still alive.
     */
    private static class PostServiceRequestCommentAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ServiceRequestActivity> weakReference;
        private Integer serviceRequestID;
        private String message;
        private CustomProgressBar customProgressBar;

        public PostServiceRequestCommentAsyncTask(WeakReference<ServiceRequestActivity> weakReference, Integer serviceRequestID, String message) {
            this.weakReference = weakReference;
            this.serviceRequestID = serviceRequestID;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the UI thread and blocks until the comment post finishes or throws.
                PostServiceRequestCommentRequest.queryForEntries(weakReference.get(), serviceRequestID, message);
            } catch (Exception e) {
                customProgressBar.hide();
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a
                // failed post never shows the success dialog.
                cancel(true);
                // The error is reported against the activity's R.id.main view.
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            ServiceRequestActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Reached only when the post did not throw; the dialog cannot be cancelled, so OK is
            // the only way out, and it starts GetFaqAndServiceRequestsAsyncTask.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.request_sent)
                    .setMessage(R.string.question_sent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GetFaqAndServiceRequestsAsyncTask(new WeakReference<Activity>(weakReference.get()), true, true).execute();
                        }
                    })
                    .show();
        }
    }

    /**
     * Same flow as PostServiceRequestCommentAsyncTask, but it posts a rating for one comment.
     */
    private static class PostServiceRequestCommentRatingAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<ServiceRequestActivity> weakReference;
        private Integer serviceRequestID;
        private Integer serviceRequestCommentID;
        private String reasonMessage;
        private Integer ratingID;
        private CustomProgressBar customProgressBar;

        public PostServiceRequestCommentRatingAsyncTask(WeakReference<ServiceRequestActivity> weakReference, Integer serviceRequestID, Integer serviceRequestCommentID, String reasonMessage, Integer ratingID) {
            this.weakReference = weakReference;
            this.serviceRequestID = serviceRequestID;
            this.serviceRequestCommentID = serviceRequestCommentID;
            this.reasonMessage = reasonMessage;
            this.ratingID = ratingID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(null, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The argument order differs from the constructor's: here ratingID comes before
                // reasonMessage.
                PostServiceRequestCommentRatingRequest.queryForEntries(weakReference.get(), serviceRequestID, serviceRequestCommentID, ratingID, reasonMessage);
            } catch (Exception e) {
                customProgressBar.hide();
                // As in the comment task, cancelling skips onPostExecute and its
                // rating_sent_message dialog.
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();
            ServiceRequestActivity activity = weakReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.request_sent)
                    .setMessage(R.string.rating_sent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new GetFaqAndServiceRequestsAsyncTask(new WeakReference<Activity>(weakReference.get()), true, true).execute();
                        }
                    })
                    .show();
        }
    }
}

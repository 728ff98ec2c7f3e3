/*
 * Documents of one booking guest for the online check-in. PostGuestDocumentsAsyncTask loads the
 * document types, the person document types, the booking and its guests and starts this screen
 * with them, from CheckinActivity (a guest's row) or from GuestCheckinActivity after the guest was
 * saved (origin "add_new_guest"). The user picks a document type and attaches, for each person
 * document type, an image from the gallery (READ_MEDIA_IMAGES is asked through
 * Utility.showActionSnackbarAndRequestPermission). Sending posts the images with
 * PostPersonDocumentsRequest, validates the guest's check-in with PutValidationCheckinRequest and
 * goes back to CheckinActivity through GetBookingCheckingAsyncTask, which reloads the guests.
 */
package com.valvobex.candeiasandroid.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Booking;
import com.valvobex.candeiasandroid.models.DocumentPayload;
import com.valvobex.candeiasandroid.models.DocumentType;
import com.valvobex.candeiasandroid.models.GuestBooking;
import com.valvobex.candeiasandroid.models.PersonDocumentType;
import com.valvobex.candeiasandroid.net.PostPersonDocumentsRequest;
import com.valvobex.candeiasandroid.net.PutValidationCheckinRequest;
import com.valvobex.candeiasandroid.tasks.GetBookingCheckingAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class GuestDocumentsActivity extends AppCompatActivity {

    private static final int PERMISSION_READ_MEDIA_IMAGES_CODE = 1;
    private static final int PICK_IMAGE_REQUEST_CODE = 2;
    /**
     * Longest side, in pixels, of an image after it is scaled down for sending.
     */
    private static final int MAX_IMAGE_SIDE = 1600;

    private GuestBooking guestBooking;
    private Booking booking;
    private List<DocumentType> documentTypes;
    /**
     * One attachment row per person document type; a single row with no type when the server
     * lists none.
     */
    private List<PersonDocumentType> personDocumentTypes;
    private String origin;

    private Spinner spDocumentType;
    private LinearLayout llPersonDocumentTypes;
    /**
     * Image chosen for each row, by row position; null while the row has none.
     */
    private Uri[] attachments;
    /**
     * Row waiting for the gallery result; -1 when none.
     */
    private int pendingAttachment = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_documents);

        guestBooking = (GuestBooking) getIntent().getSerializableExtra("guestBooking");
        booking = (Booking) getIntent().getSerializableExtra("booking");

        // Without the guest or the booking there is nothing to send, so the app restarts from the
        // splash screen, as the other check-in screens do.
        if (guestBooking == null || booking == null) {
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
            startActivity(new Intent(this, SplashScreenActivity.class));
            return;
        }

        documentTypes = (List<DocumentType>) getIntent().getSerializableExtra("documentTypes");
        if (documentTypes == null) {
            documentTypes = new ArrayList<>();
        }
        personDocumentTypes = (List<PersonDocumentType>) getIntent().getSerializableExtra("personDocumentTypes");
        if (personDocumentTypes == null || personDocumentTypes.isEmpty()) {
            personDocumentTypes = new ArrayList<>();
            personDocumentTypes.add(null);
        }
        origin = getIntent().getStringExtra("origin");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.guest_documents_title);
        }

        TextView tvGuestName = findViewById(R.id.tv_guest_name);
        String guestType = guestBooking.getGuest_type();
        if (booking.getCustomer() != null
                && booking.getCustomer().getResponsible_id() != null
                && booking.getCustomer().getResponsible_id().equals(guestBooking.getCustomer_id())) {
            guestType = getString(R.string.responsible);
        }
        if (guestType != null) {
            tvGuestName.setText(String.format(getString(R.string.one_hyphen_another),
                    StringUtils.capitalize(guestBooking.getName()), StringUtils.capitalize(guestType)));
        } else {
            tvGuestName.setText(StringUtils.capitalize(guestBooking.getName()));
        }

        // The placeholder takes position 0, so document type i is at spinner position i + 1.
        spDocumentType = findViewById(R.id.sp_document_type);
        List<String> documentTypeNames = new ArrayList<>();
        documentTypeNames.add(getString(R.string.select_document_type));
        for (DocumentType documentType : documentTypes) {
            documentTypeNames.add(documentType.getName());
        }
        ArrayAdapter<String> documentTypeAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, documentTypeNames);
        documentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDocumentType.setAdapter(documentTypeAdapter);

        attachments = new Uri[personDocumentTypes.size()];
        if (savedInstanceState != null) {
            pendingAttachment = savedInstanceState.getInt("pendingAttachment", -1);
            Parcelable[] saved = savedInstanceState.getParcelableArray("attachments");
            if (saved != null && saved.length == attachments.length) {
                for (int i = 0; i < saved.length; i++) {
                    attachments[i] = (Uri) saved[i];
                }
            }
        }

        llPersonDocumentTypes = findViewById(R.id.ll_person_document_types);
        for (int i = 0; i < personDocumentTypes.size(); i++) {
            View row = getLayoutInflater().inflate(R.layout.item_person_document, llPersonDocumentTypes, false);
            TextView tvPersonDocumentType = row.findViewById(R.id.tv_person_document_type);
            PersonDocumentType personDocumentType = personDocumentTypes.get(i);
            tvPersonDocumentType.setText(personDocumentType != null && personDocumentType.getName() != null
                    ? personDocumentType.getName() : getString(R.string.document));

            final int position = i;
            Button btnAttach = row.findViewById(R.id.btn_attach);
            btnAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAttachment = position;
                    attachDocument();
                }
            });
            llPersonDocumentTypes.addView(row);
            updateAttachmentRow(i);
        }

        Button btnSendDocuments = findViewById(R.id.btn_send_documents);
        btnSendDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocuments();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingAttachment", pendingAttachment);
        if (attachments != null) {
            outState.putParcelableArray("attachments", attachments);
        }
    }

    /**
     * From Android 13 the gallery is opened only with READ_MEDIA_IMAGES granted; otherwise a
     * snackbar offers to grant it and onRequestPermissionsResult opens the gallery.
     */
    private void attachDocument() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED) {
            Utility.showActionSnackbarAndRequestPermission(findViewById(R.id.main),
                    R.string.permission_documents_gallery, this, PERMISSION_READ_MEDIA_IMAGES_CODE);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.cannot_open_gallery, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_READ_MEDIA_IMAGES_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null
                && pendingAttachment >= 0 && pendingAttachment < attachments.length) {
            attachments[pendingAttachment] = data.getData();
            updateAttachmentRow(pendingAttachment);
        }
        pendingAttachment = -1;
    }

    /**
     * Shows the chosen image on its row and turns the attach button into a change button.
     */
    private void updateAttachmentRow(int position) {
        View row = llPersonDocumentTypes.getChildAt(position);
        if (row == null) {
            return;
        }
        ImageView ivDocument = row.findViewById(R.id.iv_document);
        Button btnAttach = row.findViewById(R.id.btn_attach);
        if (attachments[position] != null) {
            ivDocument.setImageBitmap(decodePreview(this, attachments[position]));
            ivDocument.setVisibility(View.VISIBLE);
            btnAttach.setText(R.string.change_document);
        } else {
            ivDocument.setVisibility(View.GONE);
            btnAttach.setText(R.string.attach_document);
        }
    }

    /**
     * The image as decodeScaled reads it; null when it cannot be read.
     */
    private static Bitmap decodePreview(Context context, Uri uri) {
        try {
            return decodeScaled(context, uri);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Reads the image scaled so its longest side is at most MAX_IMAGE_SIDE; null when it cannot
     * be decoded.
     */
    private static Bitmap decodeScaled(Context context, Uri uri) throws IOException {
        ContentResolver contentResolver = context.getContentResolver();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(inputStream, null, bounds);
        }

        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_IMAGE_SIDE || bounds.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    /**
     * A document type must be chosen and at least one image attached; the first failing check
     * shows its message and stops.
     */
    private void sendDocuments() {
        int documentTypePosition = spDocumentType.getSelectedItemPosition();
        if (documentTypePosition <= 0) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.fill_document_type, true);
            spDocumentType.requestFocus();
            return;
        }

        boolean hasAttachment = false;
        for (Uri attachment : attachments) {
            if (attachment != null) {
                hasAttachment = true;
                break;
            }
        }
        if (!hasAttachment) {
            Utility.showInfoSnackbar(findViewById(R.id.main), R.string.attach_document_required, true);
            return;
        }

        new PostDocumentsAsyncTask(new WeakReference<Activity>(this),
                guestBooking,
                booking.getId(),
                documentTypes.get(documentTypePosition - 1),
                personDocumentTypes,
                attachments.clone()).execute();
    }

    /**
     * After a guest was just saved in GuestCheckinActivity, going back to that form would offer
     * to save it again, so back reloads the check-in screen instead, as the form's own back does.
     */
    @Override
    public void onBackPressed() {
        if ("add_new_guest".equals(origin)) {
            new GetBookingCheckingAsyncTask(new WeakReference<Activity>(this), booking.getId(), true).execute();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the image, scales it so its longest side is at most MAX_IMAGE_SIDE, and returns it as
     * a Base64 JPEG.
     */
    private static String encodeImage(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeScaled(context, uri);
        if (bitmap == null) {
            throw new IOException("Imagem inválida: " + uri);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Posts one document per attached image for the guest's person, then validates the guest's
     * online check-in, and on success reloads the check-in screen with a message. Holds the
     * activity weakly so a running upload does not keep it alive.
     */
    private static class PostDocumentsAsyncTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> weakReference;
        private final GuestBooking guestBooking;
        private final BigInteger bookingID;
        private final DocumentType documentType;
        private final List<PersonDocumentType> personDocumentTypes;
        private final Uri[] attachments;
        private CustomProgressBar customProgressBar;

        PostDocumentsAsyncTask(WeakReference<Activity> weakReference, GuestBooking guestBooking, BigInteger bookingID,
                               DocumentType documentType, List<PersonDocumentType> personDocumentTypes, Uri[] attachments) {
            this.weakReference = weakReference;
            this.guestBooking = guestBooking;
            this.bookingID = bookingID;
            this.documentType = documentType;
            this.personDocumentTypes = personDocumentTypes;
            this.attachments = attachments;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressBar = new CustomProgressBar(R.string.sending_documents, weakReference.get());
            customProgressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List<DocumentPayload> documentPayloads = new ArrayList<>();
                for (int i = 0; i < attachments.length; i++) {
                    if (attachments[i] == null) {
                        continue;
                    }
                    PersonDocumentType personDocumentType = personDocumentTypes.get(i);

                    DocumentPayload documentPayload = new DocumentPayload();
                    documentPayload.setDocument_type_id(documentType.getId());
                    documentPayload.setPerson_document_type_id(personDocumentType != null ? personDocumentType.getId() : null);
                    documentPayload.setFile_name("documento_" + (i + 1) + ".jpg");
                    documentPayload.setFile(encodeImage(weakReference.get(), attachments[i]));
                    documentPayloads.add(documentPayload);
                }

                // The documents belong to the guest's person record, not to the logged-in user.
                PostPersonDocumentsRequest.queryForEntries(weakReference.get(), guestBooking.getCustomer_id(), documentPayloads);

                PutValidationCheckinRequest.queryForEntries(weakReference.get(), bookingID, guestBooking.getId());
            } catch (Exception e) {
                // Cancelling skips onPostExecute, so the user stays on this screen to try again.
                customProgressBar.hide();
                cancel(true);
                ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressBar.hide();

            // Opens CheckinActivity with CLEAR_TOP (closing the guest form too, when it is in the
            // stack) and finishes this screen.
            new GetBookingCheckingAsyncTask(new WeakReference<Activity>(weakReference.get()),
                    bookingID,
                    false,
                    true,
                    weakReference.get().getString(R.string.success_guest_documents)
            ).execute();
        }
    }
}

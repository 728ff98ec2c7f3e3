/*
 * Displays a Pix payment for the checkout id passed in the intent, and sends the user on once that
 * checkout is settled. On every resume a background task fetches the checkout and its QR image
 * into two static fields. Afterwards it routes the user: a missing or "cancelado" checkout shows
 * an alert leading to MainActivity, a "confirmado" checkout opens a success screen, and any other
 * status makes fillFields show the amount, the expiry, the QR image and a copy button. A menu
 * action emails the Pix for the same id. Without the id extra, the app restarts at the splash
 * screen.
 */
package com.valvobex.candeiasandroid.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.ItemCheckout;
import com.valvobex.candeiasandroid.models.PaymentGroup;
import com.valvobex.candeiasandroid.net.GetCheckoutIDRequest;
import com.valvobex.candeiasandroid.net.GetQRCodeRequest;
import com.valvobex.candeiasandroid.net.PostCheckoutPixEmailRequest;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;

public class PixActivity extends NavDrawerActivity{
	private static final String LOG_TAG = PixActivity.class.getCanonicalName();
	/**
	 * Written by GetCurrentCheckoutAsyncTask off the UI thread and read by fillFields on the UI
	 * thread after the task ends; both fields outlive any single activity instance.
	 */
	private static Checkout mCheckout;
	private static byte[] qrCodeBytes;
	private Integer checkoutID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pix);

		if (getIntent().hasExtra("pix_checkout_id")) {
			// The extra must be an Integer; it is passed to both background tasks.
			checkoutID = (Integer) getIntent().getSerializableExtra("pix_checkout_id");

			initToolbar();
			setupDrawerLayout(true);
		} else {
			try {
				finishAffinity();
			} catch (Exception ignored) {
				finish();
			}
			startActivity(new Intent(this, SplashScreenActivity.class));
		}
	}

	/**
	 * Expects the context to be a PixActivity, because each view lookup casts to it. Any exception
	 * here, such as a null checkout or an unparseable date, sends the user to MainActivity with an
	 * "error_redirect" message.
	 */
	public static void fillFields(Context context) {
		try {
			TextView tvPixValue = ((PixActivity) context).findViewById(R.id.tv_pix_value);

			tvPixValue.setText(StringUtils.doubleToStringDecimalFormat(mCheckout.getPrice()));

			TextView tvAvailableUntil = ((PixActivity) context).findViewById(R.id.tv_available_until);

			String pixAvailableUntil = context.getResources().getString(R.string.pix_available_until);

			// Parses the server's "yyyy-MM-dd HH:mm:ss" text and reformats it as day/month/year
			// plus time, then lowercases it with Locale.ROOT before placing it in the string
			// resource.
			Date pixExpiresDate = DateUtils.stringDateToDate(mCheckout.getPix_expires(), "yyyy-MM-dd HH:mm:ss");

			String pix_expires = DateUtils.formatDate(pixExpiresDate, "dd/MM/yyyy 'às' HH:mm:ss");

			Utility.displayHTMLTextView(
				tvAvailableUntil,
				String.format(pixAvailableUntil, pix_expires.toLowerCase(Locale.ROOT))
			);

			Button btnCopyPaste = ((PixActivity) context).findViewById(R.id.btn_copy_paste);

			ImageView ivAccessCode = ((PixActivity) context).findViewById(R.id.ivAccessCode);

			// Returns when any link from the checkout to the QR image is missing, leaving the QR
			// view and the copy button unset while the amount and expiry are already shown.
			if (mCheckout == null || mCheckout.getPayment_group() == null || mCheckout.getPayment_group().isEmpty() || mCheckout.getPayment_group().get(0).getTransaction() == null || mCheckout.getPayment_group().get(0).getTransaction().getQr_code() == null || mCheckout.getPayment_group().get(0).getTransaction().getQr_code().getImagem_base64() == null) {
				return;
			}

			try {
				// Decodes the image bytes that the background task downloaded, rather than the
				// base64 field the check above tests.
				ivAccessCode.setImageBitmap(BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length));
				btnCopyPaste.setOnClickListener(view -> {
					try {
						ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
						// Copies the EMV payload, which is the text the QR code encodes, as plain
						// text labelled "copy".
						ClipData clip = ClipData.newPlainText("copy", mCheckout.getPayment_group().get(0).getTransaction().getQr_code().getEmv());
						clipboard.setPrimaryClip(clip);
						Utility.showInfoSnackbar(((PixActivity) context).findViewById(R.id.main), R.string.copied, true);
					} catch (Exception e) {
						Utility.showInfoSnackbar(((PixActivity) context).findViewById(R.id.main), R.string.fail_copy_pix_code, true);
					}
				});
			} catch (Exception e) {
				Log.d(LOG_TAG, e.getMessage());
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("error_redirect", context.getString(R.string.unable_to_load_pix_infos));
				context.startActivity(intent);
			}

		} catch (Exception e) {
			Log.d(LOG_TAG, e.getMessage());
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("error_redirect", context.getString(R.string.unable_to_load_pix_infos));
			context.startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_pix_email, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		System.out.println(id);

		if (id == R.id.action_send_email_pix) {
			new PostSendEmailPIXAsyncTask(new WeakReference<>(this), checkoutID).execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the email in the background, then posts a success snackbar back on the UI thread. On
	 * failure, ErrorHandler reports the error and the task cancels itself.
	 */
	private class PostSendEmailPIXAsyncTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<Activity> weakReference;
		private Integer checkoutID;

		public PostSendEmailPIXAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID) {
			this.weakReference = weakReference;
			this.checkoutID = checkoutID;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				PostCheckoutPixEmailRequest.queryForEntries(weakReference.get(), checkoutID);
				weakReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.successfully_email_sent, true);
					}
				});
			} catch (Exception e) {
				ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
				cancel(true);
			}

			return null;
		}
	}

	/**
	 * Static nested class holding the activity only weakly. Results reach the activity only
	 * through the static fields and the routing in onPostExecute.
	 */
	private static class GetCurrentCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<Activity> weakReference;
		private Integer checkoutID;
		private CustomProgressBar progressBar;

		public GetCurrentCheckoutAsyncTask(WeakReference<Activity> weakReference, Integer checkoutID) {
			this.weakReference = weakReference;
			this.checkoutID = checkoutID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute, which runs on the UI thread before the network work.
			progressBar = new CustomProgressBar(R.string.wait, weakReference.get());
			progressBar.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				mCheckout = GetCheckoutIDRequest.queryForEntries(weakReference.get(), checkoutID);
				// The QR image is fetched by sending the EMV text of the first payment group. A
				// checkout without one skips the fetch and goes on to the status routing.
				if (mCheckout != null && mCheckout.getPayment_group() != null && !mCheckout.getPayment_group().isEmpty() && mCheckout.getPayment_group().get(0).getTransaction() != null && mCheckout.getPayment_group().get(0).getTransaction().getQr_code() != null) {
					qrCodeBytes = GetQRCodeRequest.queryForEntries(weakReference.get(), "qrcode", mCheckout.getPayment_group().get(0).getTransaction().getQr_code().getEmv());
				}
			} catch (Exception e) {
				ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
				progressBar.hide();
				// Cancelling from doInBackground means onPostExecute does not run, so none of the
				// routing below happens after a failed fetch.
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressBar.hide();

			if (mCheckout == null) {
				if (weakReference.get() != null && !weakReference.get().isFinishing()) {
					new AlertDialog.Builder(weakReference.get())
						.setTitle(R.string.warning_customer)
						.setMessage(R.string.pix_unavailable)
						.setCancelable(false)
						.setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
							}
						}).show();
				}
			} else if (mCheckout.getStatus().equals("confirmado")) {
				Intent intent;
				// Only the feedback value "voucher" leads to the booking success screen. Any other
				// value, including null, uses the generic success screen.
				if (mCheckout.getFeedback_screen_app() != null && mCheckout.getFeedback_screen_app().equals("voucher")) {
					intent = new Intent(weakReference.get(), PaymentSuccessActivity.class);
					// The first item's reference must be a decimal integer, or BigInteger throws a
					// NumberFormatException.
					BigInteger orderId = new BigInteger(mCheckout.getItens().get(0).getReference());
					intent.putExtra("booking_id", orderId);
				} else {
					intent = new Intent(weakReference.get(), GenericPaymentSuccessActivity.class);
				}
				weakReference.get().startActivity(intent);
			} else if (mCheckout.getStatus().equals("cancelado")) {
				if (weakReference.get() != null && !weakReference.get().isFinishing()) {
					new AlertDialog.Builder(weakReference.get())
						.setTitle(R.string.warning_customer)
						.setMessage(R.string.pix_unavailable)
						.setCancelable(false)
						.setNeutralButton(R.string.continue_action, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
							}
						}).show();
				}

			} else
				fillFields(weakReference.get());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching on every resume refreshes the status whenever the user comes back to this
		// screen, so a payment completed elsewhere is routed on return.
		new GetCurrentCheckoutAsyncTask(new WeakReference<>(this), checkoutID).execute();
	}

	public void updateList() {
		// Calls the lifecycle method directly, which starts another fetch and routing pass.
		onResume();
	}
}

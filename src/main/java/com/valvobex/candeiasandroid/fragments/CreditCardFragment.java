/*
 * Collects credit card details in a full-screen dialog, looks up the card brand over the network
 * on each change to the number field, and posts a credit payment for the checkout balance. The
 * dialog controller must arrive through onDialogCreated before onActivityCreated runs, because
 * setup uses it at once to disable the confirm button. Static fields hold the controller,
 * checkout, options, card number, installment map and card validity, so the two nested static
 * tasks can read and write them without holding the fragment. After a payment is accepted, the
 * open checkout is reloaded to choose the next screen: return to the main activity, close the
 * checkout, or refresh it.
 */
package com.valvobex.candeiasandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogContent;
import com.valvobex.candeiasandroid.interfaces.CustomFullScreenDialogController;
import com.valvobex.candeiasandroid.models.CardBrand;
import com.valvobex.candeiasandroid.models.Checkout;
import com.valvobex.candeiasandroid.models.CheckoutOptions;
import com.valvobex.candeiasandroid.models.CreditCardPaymentPayload;
import com.valvobex.candeiasandroid.models.OptionCheckout;
import com.valvobex.candeiasandroid.models.OptionCheckoutBrand;
import com.valvobex.candeiasandroid.models.OptionCheckoutInstallment;
import com.valvobex.candeiasandroid.models.PaymentPayload;
import com.valvobex.candeiasandroid.models.PostPaymentResult;
import com.valvobex.candeiasandroid.net.GetOpenCheckoutRequest;
import com.valvobex.candeiasandroid.net.HTTPException;
import com.valvobex.candeiasandroid.net.PostCardBrandRequest;
import com.valvobex.candeiasandroid.net.PostPaymentCheckoutRequest;
import com.valvobex.candeiasandroid.singletons.CheckoutDataHolder;
import com.valvobex.candeiasandroid.singletons.CheckoutOptionsDataHolder;
import com.valvobex.candeiasandroid.tasks.GetCheckoutAsyncTask;
import com.valvobex.candeiasandroid.tasks.PostCheckoutClosingAsyncTask;
import com.valvobex.candeiasandroid.util.CustomProgressBar;
import com.valvobex.candeiasandroid.util.ErrorHandler;
import com.valvobex.candeiasandroid.util.Mask;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Acts as the body of a full-screen dialog and receives its confirm and discard clicks through
 * CustomFullScreenDialogContent.
 */
public class CreditCardFragment extends Fragment implements CustomFullScreenDialogContent {

	private EditText etMonthExpiration;
	private EditText etYearExpiration;
	private EditText etNameCreditCardOwner;
	private EditText etSecurityCode;
	private EditText etCreditCardNumber;
	/**
	 * Holds the card number field's text as of its latest change; both tasks read it on their
	 * background threads, so they see the value current when they run, not when they were started.
	 */
	private static String creditCardNumber;
	/**
	 * Becomes true only when the brand lookup returns a brand, and false when it returns nothing
	 * or fails; onConfirmClick refuses to pay while it is false.
	 */
	private static boolean validCard;
	private LinearLayout llCards;
	private Spinner spInstallments;
	/**
	 * Maps a spinner position to its installment option; position 0 maps to null when a
	 * placeholder prompt occupies it.
	 */
	private static HashMap<Integer, OptionCheckoutInstallment> spinnerMap = new HashMap<>();
	private ArrayAdapter<String> adapter;
	/**
	 * Loaded from CheckoutDataHolder in onActivityCreated; its id is the target of the payment
	 * request.
	 */
	private static Checkout checkout;
	/**
	 * Set in onDialogCreated and used by the fragment and by both tasks to enable or disable the
	 * confirm button.
	 */
	private static CustomFullScreenDialogController dialogController;

	/**
	 * Loaded from CheckoutOptionsDataHolder; only the first option's brands and installments are
	 * shown, and its balance becomes the payment amount.
	 */
	private static CheckoutOptions checkoutOptions;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_credit_card, container, false);
	}

	@Override
	public void onDialogCreated(CustomFullScreenDialogController controller) {
		dialogController = controller;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Confirm starts disabled; only verifyAllFieldsFilled turns it on once every field passes
		// its length checks.
		dialogController.setConfirmButtonEnabled(false);

		//checkout options
		checkoutOptions = CheckoutOptionsDataHolder.getInstance().getCheckoutOptions();
		checkout = CheckoutDataHolder.getInstance().getCheckout();

		etCreditCardNumber = getView().findViewById(R.id.et_credit_card_number);
		etMonthExpiration = getView().findViewById(R.id.et_month_expiration);
		etYearExpiration = getView().findViewById(R.id.et_year_expiration);
		etNameCreditCardOwner = getView().findViewById(R.id.et_name_credit_card_owner);
		etSecurityCode = getView().findViewById(R.id.et_security_code);

		verifyAllFieldsFilled();
		// Adds the number mask and the brand lookup watcher before the generic watchers below are
		// attached to the same field.
		validateBrand();
		fillBrands();
		fillInstallments();
		// Finds the brand row through the activity, so the glyphs are greyed only if that view is
		// reachable there; otherwise nothing changes.
		disableAllCards(getActivity());

		// Each field re-checks the confirm button on every edit, so deleting a character can
		// disable it again.
		callOnTextChanged(etCreditCardNumber);
		callOnTextChanged(etYearExpiration);
		callOnTextChanged(etNameCreditCardOwner);
		callOnTextChanged(etSecurityCode);
		callOnTextChanged(etMonthExpiration);


		//Listener on EditText
		etMonthExpiration.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A two-character month moves the cursor to the year field.
				if (s.toString().length() == 2) {
					etYearExpiration.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etYearExpiration.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the year entirely sends the cursor back to the month field.
				if (s.length() == 0) {
					etMonthExpiration.requestFocus();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etYearExpiration.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Next moves to the owner name field; returning true marks the action as
				// handled for every action id, not only these two.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					etYearExpiration.clearFocus();
					etNameCreditCardOwner.requestFocus();
				}
				return true;
			}
		});

		etNameCreditCardOwner.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
	}

	/**
	 * Calls verifyAllFieldsFilled in all three callbacks; the call in beforeTextChanged still sees
	 * the old text, and the later ones see the new text.
	 */
	private void callOnTextChanged(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				verifyAllFieldsFilled();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				verifyAllFieldsFilled();
			}

			@Override
			public void afterTextChanged(Editable s) {
				verifyAllFieldsFilled();

			}
		});
	}

	/**
	 * Enables confirm only if the number has at least 17 characters, month and year at least 2,
	 * the name is non-empty and the security code at least 3; any failing check disables it. The
	 * number length counts every character in the field, so "1234 5678 9012 3456" is 19 and
	 * passes, while the same digits with no spaces are 16 and fail.
	 */
	private void verifyAllFieldsFilled() {
		if (etCreditCardNumber.getText() != null && !etCreditCardNumber.getText().toString().equals("")
				&& etCreditCardNumber.getText().toString().length() >= 17) {
			if (etMonthExpiration.getText() != null && !etMonthExpiration.getText().toString().equals("")
					&& etMonthExpiration.getText().toString().length() >= 2) {
				if (etYearExpiration.getText() != null && !etYearExpiration.getText().toString().equals("")
						&& etYearExpiration.getText().toString().length() >= 2) {
					if (etNameCreditCardOwner.getText() != null && !etNameCreditCardOwner.getText().toString().equals("")) {
						if (etSecurityCode.getText() != null && !etSecurityCode.getText().toString().equals("")
								&& etSecurityCode.getText().toString().length() >= 3) {
							dialogController.setConfirmButtonEnabled(true);
						} else {
							dialogController.setConfirmButtonEnabled(false);
						}
					} else {
						dialogController.setConfirmButtonEnabled(false);
					}
				} else {
					dialogController.setConfirmButtonEnabled(false);
				}
			} else {
				dialogController.setConfirmButtonEnabled(false);
			}
		} else {
			dialogController.setConfirmButtonEnabled(false);
		}
	}

	/**
	 * Builds the installment spinner from the first option. With more than one installment, a
	 * prompt takes position 0 and the options shift up by one. For example, 3 installments give 4
	 * items with the options at 1 to 3, while a single installment gives 1 item at position 0 with
	 * no prompt. If there are no options, no adapter is set.
	 */
	private void fillInstallments() {
		spInstallments = getView().findViewById(R.id.sp_installment);
		if (checkoutOptions.getOptions() != null && checkoutOptions.getOptions().size() > 0) {
			int size = checkoutOptions.getOptions().get(0).getInstallments().size() +
					((checkoutOptions.getOptions().get(0).getInstallments().size() > 1) ? 1 : 0);
			String[] items = new String[size];
			// Replaced on each build so positions from an earlier build cannot remain in the map.
			spinnerMap = new HashMap<>();
			if (size > 1) {
				spinnerMap.put(0, null);
				items[0] = "Selecione o parcelamento";
			}
			for (int i = 0; i < checkoutOptions.getOptions().get(0).getInstallments().size(); i++) {
				spinnerMap.put((size > 1) ? (i + 1) : i, checkoutOptions.getOptions().get(0).getInstallments().get(i));
				// Each label reads as the installment count, " x ", then the formatted amount,
				// e.g. "3 x " followed by the amount.
				items[(size > 1) ? (i + 1) : i] =
						checkoutOptions.getOptions().get(0).getInstallments().get(i).getInstallments()
								+ " x " + StringUtils.doubleToStringDecimalFormat(checkoutOptions.getOptions().get(0).getInstallments().get(i).getAmount());
			}

			adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spInstallments.setAdapter(adapter);
		}
	}

	/**
	 * Every text change starts a new brand lookup using the current text, so typing a number
	 * starts one request per change.
	 */
	private void validateBrand() {
		etCreditCardNumber = getView().findViewById(R.id.et_credit_card_number);
		etCreditCardNumber.addTextChangedListener(Mask.insert(Mask.MaskType.CREDIT_CARD, etCreditCardNumber));

		etCreditCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored statically because the static task cannot reach the fragment's fields.
				creditCardNumber = s.toString();
				new PostCardBrandAsyncTask(new WeakReference<Activity>(getActivity())).execute();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Inflates one glyph per brand of the first option, drawn with the Candeias.ttf asset font.
	 * Each glyph is tagged with the brand name, and changeCardBrandColor matches that tag against
	 * the looked-up brand type.
	 */
	private void fillBrands() {

		llCards = getView().findViewById(R.id.ll_cards_brands);

		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Candeias.ttf");

		if (checkoutOptions.getOptions() != null && checkoutOptions.getOptions().size() > 0 && checkoutOptions.getOptions().get(0).getBrands() != null) {
			for (OptionCheckoutBrand brand : checkoutOptions.getOptions().get(0).getBrands()) {
				View cardBrandItem = getLayoutInflater().inflate(R.layout.item_card_brand, null);
				TextView tvCard = cardBrandItem.findViewById(R.id.tv_card);
				tvCard.setText((brand.getUnicodeFormatted()));
				tvCard.setTypeface(typeface);
				tvCard.setTag(brand.getName());
				llCards.addView(cardBrandItem);
			}
		}
	}

	/**
	 * Greys every brand glyph. It is static so the tasks can call it with their activity; the
	 * context must be an Activity because of the cast.
	 */
	private static void disableAllCards(Context context) {

		LinearLayout llCardBrands = ((Activity) context).findViewById(R.id.ll_cards_brands);

		if (llCardBrands != null) {
			for (int i = 0; i < llCardBrands.getChildCount(); i++) {
				TextView cardBrand = llCardBrands.getChildAt(i).findViewById(R.id.tv_card);
				cardBrand.setTextColor(context.getResources().getColor(R.color.monochromaticLight));
			}
		}
	}

	/**
	 * Greys all glyphs, then colours the one whose tag equals the brand type in the success
	 * colour; a null context leaves everything unchanged.
	 */
	private static void changeCardBrandColor(String brand, Context context) {
		if (context != null) {
			LinearLayout llCardBrands = ((Activity) context).findViewById(R.id.ll_cards_brands);

			if (llCardBrands != null) {
				disableAllCards(context);
				for (int i = 0; i < llCardBrands.getChildCount(); i++) {
					TextView cardBrand = llCardBrands.getChildAt(i).findViewById(R.id.tv_card);
					if (cardBrand.getTag().equals(brand)) {
						cardBrand.setTextColor(context.getResources().getColor(R.color.success));
					}
				}
			}
		}
	}

	/**
	 * Returns true on every path: after warning about an unrecognised card, after warning about a
	 * missing installment, and after starting the payment task.
	 */
	@Override
	public boolean onConfirmClick(CustomFullScreenDialogController controller) {
		Utility.hideKeyboard(getActivity());
		if (!validCard) {
			Utility.showInfoSnackbar(getView(), R.string.credit_card_invalid, true);
			return true;
		}
		// Position 0 is checked against the prompt text because, with a single installment,
		// position 0 is a real option rather than the prompt.
		if (spInstallments.getSelectedItemPosition() == 0) {
			if (spInstallments.getSelectedItem().toString().equals("Selecione o parcelamento")) {
				Utility.showInfoSnackbar(getView(), R.string.installment_required, true);
				spInstallments.requestFocus();
				return true;
			}
		}
		// Passes the field texts to the task; the card number is not passed and comes from the
		// static field instead.
		new PostPaymentCheckoutAsyncTask(
				new WeakReference<Activity>(getActivity()),
				controller,
				etNameCreditCardOwner.getText().toString(),
				etMonthExpiration.getText().toString(),
				etYearExpiration.getText().toString(),
				etSecurityCode.getText().toString(),
				spInstallments.getSelectedItemPosition()
		).execute();
		return true;
	}

	@Override
	public boolean onDiscardClick(CustomFullScreenDialogController controller) {
		return false;
	}

	/**
	 * Builds the payload on the UI thread in onPreExecute, posts the payment and reloads the open
	 * checkout in the background, then acts on the outcome in onPostExecute.
	 */
	private static class PostPaymentCheckoutAsyncTask extends AsyncTask<Void, Void, Void> {
		private final PaymentPayload paymentPayload;
		private final WeakReference<Activity> weakReference;
		private CustomProgressBar customProgressBar;
		private String nameCreditCardOwner, monthExpiration, yearExpiration, securityCode;
		private int installmentsSelectedPosition;
		/**
		 * Starts as a non-null object; onPostExecute treats a null result from the payment request
		 * as success and any non-null result as failure. If the payment call throws, this initial
		 * object remains.
		 */
		private PostPaymentResult postPaymentResult = new PostPaymentResult();
		private Checkout checkoutLoad;

		PostPaymentCheckoutAsyncTask(WeakReference<Activity> weakReference, CustomFullScreenDialogController controller,
									 String nameCreditCardOwner, String monthExpiration, String yearExpiration,
									 String securityCode, int installmentsSelectedPosition) {
			this.paymentPayload = new PaymentPayload();
			this.weakReference = weakReference;
			this.nameCreditCardOwner = nameCreditCardOwner;
			this.monthExpiration = monthExpiration;
			this.yearExpiration = yearExpiration;
			this.securityCode = securityCode;
			this.installmentsSelectedPosition = installmentsSelectedPosition;
		}

		@Override
		protected void onPreExecute() {
			// Disables confirm while the request runs, so the payment cannot be submitted twice.
			dialogController.setConfirmButtonEnabled(false);
			super.onPreExecute();
			customProgressBar = new CustomProgressBar(R.string.wait, weakReference.get());
			customProgressBar.show();
			paymentPayload.setCheckout_item_id(null);
			paymentPayload.setEntry_type("credit");
			paymentPayload.setAmount(checkoutOptions.getBalance());
			// Uses the installment count mapped to the selected position, or null when the map is
			// empty or that position holds the prompt.
			paymentPayload.setInstallments((spinnerMap != null && spinnerMap.size() > 0 && spinnerMap.get(installmentsSelectedPosition) != null) ?
					spinnerMap.get(installmentsSelectedPosition).getInstallments() : null);
			paymentPayload.setFirst_due_date(null);
			paymentPayload.setPayment_type_currency("cartao_credito");
			paymentPayload.setTransaction_type("automatic");

			CreditCardPaymentPayload creditCardPaymentPayload = new CreditCardPaymentPayload();
			creditCardPaymentPayload.setNumber(creditCardNumber);
			creditCardPaymentPayload.setHolder(nameCreditCardOwner);
			// Joins month and year with a slash, e.g. "07" and "29" become "07/29".
			creditCardPaymentPayload.setExpiration_date(monthExpiration + "/" + yearExpiration);
			creditCardPaymentPayload.setSecurity_code(securityCode);

			paymentPayload.setCredit_card(creditCardPaymentPayload);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				this.postPaymentResult = PostPaymentCheckoutRequest.queryForEntries(weakReference.get(), checkout.getId(), paymentPayload);
				// Reloaded after the payment so onPostExecute can tell whether a checkout is still
				// open and whether it is paid.
				checkoutLoad = GetOpenCheckoutRequest.queryForEntries(weakReference.get());
			} catch (HTTPException e) {
				weakReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Re-enables confirm when the result is non-null, which holds whenever the
						// payment call itself threw.
						dialogController.setConfirmButtonEnabled(postPaymentResult != null);
					}
				});
				customProgressBar.hide();
			} catch (final Exception e) {
				customProgressBar.hide();
				weakReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogController.setConfirmButtonEnabled(postPaymentResult != null);
						ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
					}
				});

				// Cancelling skips onPostExecute for general exceptions; an HTTPException does not
				// cancel, so onPostExecute still runs and reports failure through the non-null
				// result.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// With no open checkout, the user is sent to MainActivity; a paid checkout is closed;
			// otherwise the checkout is refreshed with the card-added message.
			if (postPaymentResult == null) {
				customProgressBar.hide();
				if (checkoutLoad == null) {
					new AlertDialog.Builder(weakReference.get())
							.setTitle(R.string.warning_customer)
							.setMessage(R.string.not_cart_items_found)
							.setCancelable(false)
							.setNeutralButton(R.string.continue_action,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											weakReference.get().startActivity(new Intent(weakReference.get(), MainActivity.class));
										}
									}
							)
							.show();
				} else if (checkoutLoad.isPaid()) {
					new PostCheckoutClosingAsyncTask(new WeakReference<>(weakReference.get()), true).execute();
				} else {
					new GetCheckoutAsyncTask(
							new WeakReference<Activity>(weakReference.get()),
							R.string.success_added_card,
							null,
							true,
							1
					).execute();
				}
			} else {
				// On failure, confirm is re-enabled so the user can correct the data and retry;
				// the server's error text is shown when present, otherwise a generic message.
				dialogController.setConfirmButtonEnabled(true);
				if (postPaymentResult.getError() != null) {
					Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), postPaymentResult.getError(), true);
					customProgressBar.hide();
				} else {
					Utility.showInfoSnackbar(weakReference.get().findViewById(R.id.main), R.string.error_adding_card, true);
					customProgressBar.hide();
				}
			}
		}
	}

	/**
	 * Asks the server for the brand of the current card number. A failure marks the card invalid,
	 * greys the glyphs, reports the error and cancels, so onPostExecute does not run.
	 */
	private static class PostCardBrandAsyncTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference<Activity> weakReference;
		private CardBrand cardBrand;

		PostCardBrandAsyncTask(WeakReference<Activity> weakReference) {
			this.weakReference = weakReference;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				this.cardBrand = PostCardBrandRequest.queryForEntries(weakReference.get(), creditCardNumber);
			} catch (final Exception e) {
				weakReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						disableAllCards(weakReference.get());
					}
				});
				validCard = false;
				ErrorHandler.throwError(weakReference.get(), e, weakReference.get().findViewById(R.id.main));
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// A returned brand marks the card valid and highlights its glyph; no brand marks it
			// invalid and leaves every glyph grey.
			if (cardBrand != null) {
				disableAllCards(weakReference.get());
				changeCardBrandColor(cardBrand.getType(), weakReference.get());
				validCard = true;
			} else {
				validCard = false;
				disableAllCards(weakReference.get());
			}
		}
	}
}

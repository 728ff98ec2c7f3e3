/*
 * Turns a failed request into a message for the user, chosen by network state, exception type and
 * HTTP status. Every UI action is posted to the Activity's UI thread, so a worker thread may call
 * this method. With no network, the no-internet snackbar is shown. Otherwise an HTTPException is
 * matched by status code, and its body is parsed into an ErrorResponse to supply the server's
 * text; a string resource is used when that text is empty or the body cannot be parsed. Any other
 * exception type gets one generic message. The casts require the context to be an Activity.
 */
package com.valvobex.candeiasandroid.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.ErrorResponse;
import com.valvobex.candeiasandroid.net.HTTPException;

public class ErrorHandler {
    private static final String LOG_TAG = ErrorHandler.class.getName();
    /**
     * Category value in a 401 body that triggers a logout instead of a message.
     */
    private static final String INVALID_DEVICE = "INVALID_DEVICE";

    public static void throwError(final Context context, Exception exception, final View view) {
        // The network check runs first, so with no connection even an HTTP error shows only the
        // no-internet message.
        if (!Utility.isNetworkAvailable(context)) {
            // String.valueOf turns a null message into the text "null".
            Log.d(LOG_TAG, String.valueOf(exception.getMessage()));
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.showInfoSnackbar(view, R.string.no_internet_message, true);
                }
            });
            return;
        } else {
            if (exception instanceof HTTPException) {
                HTTPException httpException = (HTTPException) exception;
                switch (httpException.getStatusCode()) {
                    // For a 401, the reaction depends on the body. Empty error text shows the
                    // authorization snackbar. A category equal to INVALID_DEVICE logs out using a
                    // fresh progress bar. Any other text is shown as it is. A null category never
                    // triggers logout, and any exception while building the response also falls
                    // back to the authorization snackbar.
                    case 401:
                        try {
                            Log.d(LOG_TAG, exception.getMessage());
                            final ErrorResponse errorResponse = new ErrorResponse().buildFromJson(httpException.getData());

                            if (errorResponse.getError() == null || errorResponse.getError().isEmpty()) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showActionSnackbar(view, R.string.no_authorization_request_message);
                                    }
                                });
                            } else if (errorResponse.getCategory() != null && errorResponse.getCategory().equals(INVALID_DEVICE)) {
                                ((Activity) context).runOnUiThread(() -> Utility.logout(new CustomProgressBar(null, context), context, null));
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showInfoSnackbar(view, errorResponse.getError(), true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showActionSnackbar(view, R.string.no_authorization_request_message);
                                }
                            });
                        }

                        break;
                    // For a 410, the app-deprecated snackbar is shown with the server's text when
                    // present and the deprecated-app resource otherwise. Parse failures fall back
                    // to that same resource.
                    case 410:
                        Log.d(LOG_TAG, exception.getMessage());
                        if (exception instanceof HTTPException) {
                            try {
                                ErrorResponse errorResponse = new ErrorResponse().buildFromJson(httpException.getData());

                                // The message is resolved into a final local so that the anonymous
                                // Runnable can capture it.
                                final String error = (errorResponse.getError() == null || errorResponse.getError().isEmpty())
                                    ? context.getResources().getString(R.string.dreprecated_app)
                                    : errorResponse.getError();

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showActionAppDeprecatedSnackbar(view, error);
                                    }
                                });
                            } catch (Exception e) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showActionAppDeprecatedSnackbar(view, context.getResources().getString(R.string.dreprecated_app));
                                    }
                                });
                            }
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utility.showActionAppDeprecatedSnackbar(view, context.getResources().getString(R.string.dreprecated_app));
                                }
                            });
                        }
                        break;
                    // Statuses 403, 404, 400 and 500 share one path: the server's text is shown
                    // when present, otherwise the generic application error message, both as info
                    // snackbars.
                    case 403:
                    case 404:
                    case 400:
                    case 500:
                        if (exception instanceof HTTPException) {
                            try {
                                ErrorResponse errorResponse = new ErrorResponse().buildFromJson(httpException.getData());

                                final String error = (errorResponse.getError() == null || errorResponse.getError().isEmpty())
                                    ? context.getResources().getString(R.string.application_error_message)
                                    : errorResponse.getError();

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showInfoSnackbar(view, error, true);
                                    }
                                });
                            } catch (Exception e) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.showInfoSnackbar(view, R.string.application_error_message, true);
                                    }
                                });
                            }
                        }
                        Log.d(LOG_TAG, exception.getMessage());
                        break;
                    // A 503 ignores the body and always shows the fixed unavailable-service
                    // message.
                    case 503:
                        Log.d(LOG_TAG, exception.getMessage());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showInfoSnackbar(view, R.string.error_msg_unavailable_service, true);
                            }
                        });
                        break;
                    // Any other status code shows nothing and logs nothing.
                    default:
                        break;
                }
            } else {
                // Any exception that is not an HTTPException gets one generic message, whatever
                // its cause.
                Log.d(LOG_TAG, String.valueOf(exception.getMessage()));
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showInfoSnackbar(view, R.string.unavailable_service_message, true);
                    }
                });
            }
        }
    }
}

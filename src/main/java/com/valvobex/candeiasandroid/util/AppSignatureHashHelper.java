/*
 * getAppSignatures asks the PackageManager for this package's signatures and passes each one,
 * together with the package name, to hash. A missing package or an unavailable digest is logged
 * and adds no entry, so the caller gets a possibly empty list rather than an exception.
 */
package com.valvobex.candeiasandroid.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that the SMS Retriever API expects at the end of the SMS:
 * SHA-256 over "<package name> <signature>", the first 9 bytes in base64, cut to 11 characters.
 * One hash is returned for each signature of the package; the list is empty when none is found.
 */
public class AppSignatureHashHelper extends ContextWrapper {
    private static final String LOG_TAG = AppSignatureHashHelper.class.getName();
    private static final String HASH_TYPE = "SHA-256";
    /**
     * 9 bytes are 72 bits, and base64 carries 6 bits per character, which gives 12 characters.
     * Only the first 11 are kept.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHashHelper(Context context) {
        super(context);
    }

    /**
     * GET_SIGNATURES and PackageInfo.signatures are deprecated on newer Android versions; the
     * annotation silences that warning.
     */
    @SuppressWarnings("deprecation")
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appSignatures = new ArrayList<>();

        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;

            // signatures may be null, in which case the list is returned empty.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // toCharsString gives the signature as a string of hex characters, and that
                    // string is what gets hashed.
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appSignatures.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Pacote não encontrado ao calcular o hash do app", e);
        }

        return appSignatures;
    }

    private static String hash(String packageName, String signature) {
        // A single space separates the package name and the signature. Any other separator
        // produces a different hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_TYPE);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, NUM_HASHED_BYTES);

            // NO_PADDING drops trailing '=' and NO_WRAP keeps line breaks out. With 9 input bytes
            // the output is exactly 12 characters, so substring(0, 11) cannot go out of range.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, "Algoritmo de hash indisponível", e);
        }
        // Reached only when SHA-256 is unavailable; getAppSignatures skips the null.
        return null;
    }
}

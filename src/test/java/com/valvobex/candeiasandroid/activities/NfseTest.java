package com.valvobex.candeiasandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvobex.candeiasandroid.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J29: a used booking's service invoice (NFS-e), fetched from the server as a PDF. */
public class NfseTest extends StayTest {

    @Test
    public void opensTheInvoiceOfAUsedBooking() throws Exception {
        MyBookingsActivity screen = openMyBookings(MARIANA, MARIANA_PASSWORD);
        tapRow(screen, R.id.rv_bookings, "90301");
        NfseActivity nfse = follow(NfseActivity.class);
        assertEquals("2025/000731", nfse.getIntent().getStringExtra("numero_nota"));
        String url = nfse.getIntent().getStringExtra("pdf_url");
        assertEquals(server.baseUrl() + "/nfse/90301.pdf", url);
        // The screen downloads the PDF and hands it to PDFView, whose pdfium native code this host lacks.
        waitUntil(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.contains("load pdf error")));
        try (InputStream in = new URL(url).openStream()) {
            String pdf = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("NFS-e 2025/000731 - Reserva 90301"));
        }
    }
}

/*
 * Shows the member cards passed in the launching intent as a swipeable pager with dot tabs, inside
 * the navigation-drawer screen. It can also export the visible card as a one-page PDF for sharing.
 * The export runs from the menu action to the card's view, then to a bitmap of that view. The
 * bitmap becomes a PDF in the cache directory, which is offered through a share chooser with a
 * FileProvider URI.
 */
package com.valvobex.candeiasandroid.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.adapters.MemberCardsPagerAdapter;
import com.valvobex.candeiasandroid.models.MemberCard;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MembersCardsActivity extends NavDrawerActivity {

    private List<MemberCard> cards;
    private ViewPager pager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_cards);
        Intent intent = getIntent();
        // Without the cards extra, this activity and those below it are closed, falling back to
        // finish. The return skips all view setup, so pager stays null.
        if(intent.hasExtra("cards")) {
            cards = (List<MemberCard>) intent.getSerializableExtra("cards");
        }
        else {
            try {
                finishAffinity();
            }
            catch (Exception e) {
                finish();
            }
            return;
        }
        pager = (ViewPager) findViewById(R.id.viewpager);
        // Side padding with clipping off lets the neighbouring cards show at the edges.
        pager.setClipToPadding(false);
        pager.setPadding(40, 0, 40, 0);
        MemberCardsPagerAdapter memberCardsPagerAdapter = new MemberCardsPagerAdapter(this, cards);
        pager.setAdapter(memberCardsPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The tabs follow the pager's adapter, giving one tab per card.
        tabLayout.setupWithViewPager(pager, true);
        initToolbar();
        setupDrawerLayout(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_members_cards, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finds the page on screen by its tag, for example card_view_2 for index 2. The file is
        // named after the card id, so exporting the same card again overwrites the same cache
        // file.
        if(id == R.id.action_download_pdf) {
            int currentIndex = pager.getCurrentItem();
            if (cards != null && !cards.isEmpty()) {
                MemberCard currentCard = cards.get(currentIndex);
                View currentView = pager.findViewWithTag("card_view_" + currentIndex);
                String fileName = "carteirinha_" + currentCard.getId() + ".pdf";
                generatePdfFromView(currentView, fileName);
            } else {
                Toast.makeText(this, "Nenhum cartão disponível", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the view into a new ARGB bitmap at its current laid-out width and height, so the
     * capture matches what is on screen.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void generatePdfFromView(View view, String fileName) {
        Bitmap bitmap = getBitmapFromView(view);
        PdfDocument pdfDocument = new PdfDocument();
        // The page takes the bitmap's pixel size, so the card is drawn 1:1 from the top-left
        // corner of page 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        canvas.drawBitmap(bitmap, 0, 0, null);
        pdfDocument.finishPage(page);
        savePdfDocument(pdfDocument, fileName);
    }

    /**
     * Writes the finished document to the cache directory and offers it to other apps through a
     * share chooser. The URI comes from the FileProvider registered under the package name plus
     * .fileprovider, and the read grant flag lets the chosen app open the file.
     */
    private void savePdfDocument(PdfDocument pdfDocument, String fileName) {
        try {
            File file = new File(getCacheDir(), fileName);
            // try-with-resources closes the stream even when writeTo throws.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                pdfDocument.writeTo(fos);
            }
            // The document is closed here on success; after an IOException it is closed in the catch.
            pdfDocument.close();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Compartilhar PDF usando:"));
        } catch (IOException e) {
            pdfDocument.close();
            e.printStackTrace();
            Toast.makeText(this, "Erro ao gerar PDF", Toast.LENGTH_SHORT).show();
        }
    }
}

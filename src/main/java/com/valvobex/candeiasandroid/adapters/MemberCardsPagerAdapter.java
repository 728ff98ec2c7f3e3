/*
 * Shows one membership card page for each MemberCard in a ViewPager. For each position,
 * instantiateItem inflates the card layout and tags the view with its position. It fills the
 * banner, name, series, number, expiry, document and type fields, formats the id as a masked card
 * number, colours the card by its type and decodes the stored QR code bytes into an image. The
 * inflated view serves as the page key, so destroyItem removes it and isViewFromObject compares by
 * identity.
 */
package com.valvobex.candeiasandroid.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.models.MemberCard;
import com.valvobex.candeiasandroid.util.Mask;

import java.util.List;
import java.util.Locale;

public class MemberCardsPagerAdapter extends PagerAdapter {

    private List<MemberCard> cards;
    private Context context;

    public MemberCardsPagerAdapter(Context context, List<MemberCard> cards){
        this.cards = cards;
        this.context = context;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null card list is treated as having no pages.
        return cards != null ? cards.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_member_card, container, false);
        // Each page gets a tag built from its position, e.g. "card_view_2" for the third card, so
        // it can be found in the container by position.
        view.setTag("card_view_"+position);

        ImageView iv = view.findViewById(R.id.bnr);
        // Codes 1 and 2 each pick their own banner; any other value leaves whatever image the
        // layout defines.
        if(cards.get(position).getCarteirinha() == 1){
            iv.setImageResource(R.drawable.bnr_carteirinhas);
        } else if(cards.get(position).getCarteirinha() == 2){
            iv.setImageResource(R.drawable.bnr_carteirinhas_salvador);
        }

        TextView memberName = view.findViewById(R.id.tv_name);
        memberName.setText(cards.get(position).getName());

        TextView memberSerie = view.findViewById(R.id.tv_serie);
        memberSerie.setText(cards.get(position).getSeries());

        TextView memberNumber = view.findViewById(R.id.tv_number);
        memberNumber.setText(String.valueOf(cards.get(position).getNumber()));

        TextView expirationDate = view.findViewById(R.id.tv_expiration_date);
        expirationDate.setText(cards.get(position).getExpiration_date_display());

        TextView tvCpf = view.findViewById(R.id.tv_cpf);
        tvCpf.setText(cards.get(position).getCpf_display());

        // INVISIBLE keeps the space of the label and value when there is no document text, so the
        // other fields do not shift.
        if (cards.get(position).getCpf_display() == null ||
                cards.get(position).getCpf_display().equals("")) {
            TextView tvCpfLabel = view.findViewById(R.id.tv_cpf_label);
            tvCpf.setVisibility(View.INVISIBLE);
            tvCpfLabel.setVisibility(View.INVISIBLE);
        }

        TextView cardNumber = view.findViewById(R.id.tv_card_number);
        // The id is zero-padded to twelve digits with a fixed pt-BR locale, e.g. 12345 becomes
        // "000000012345", before MEMBER_CARD_FORMAT masking; %d requires an integral id.
        cardNumber.setText(Mask.mask(Mask.MaskType.MEMBER_CARD_FORMAT,
                String.format(new Locale("pt", "BR"), "%012d", cards.get(position).getId())));

        TextView dependencyType = view.findViewById(R.id.tv_dependency_type);
        dependencyType.setText(cards.get(position).getType());

        CardView cardView = view.findViewById(R.id.cardView);
        // Only the exact type "Titular" gets the primaryLight card with a primaryDark badge; every
        // other type gets the dependent colours, and a null type throws here.
        cardView.setCardBackgroundColor((cards.get(position).getType().equals("Titular")) ?
                context.getResources().getColor(R.color.primaryLight) :
                context.getResources().getColor(R.color.dependent));

        dependencyType.setBackgroundTintList(
                (cards.get(position).getType().equals("Titular")) ?
                        ColorStateList.valueOf(context.getResources().getColor(R.color.primaryDark)) :
                        ColorStateList.valueOf(context.getResources().getColor(R.color.dependentDark)));

        container.addView(view);
        ImageView ivAccessCode = view.findViewById(R.id.ivAccessCode);

        // The whole byte array is decoded; with no QR data the access code image is left as the
        // layout defines it.
        if(cards.get(position).getQrCode() != null){
            ivAccessCode.setImageBitmap(BitmapFactory.decodeByteArray(
                    cards.get(position).getQrCode(), 0, cards.get(position).getQrCode().length));
        }


        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

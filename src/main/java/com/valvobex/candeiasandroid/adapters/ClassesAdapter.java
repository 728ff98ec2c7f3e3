/*
 * Shows a hotel's room classes as RecyclerView rows and starts the booking flow when a row is
 * tapped. Binding fills each row from its ClassHotel: the name, an image, and, when the class has
 * a first price, the daily price, installments, guests, period and points. The hotel comes from
 * the hosting ClassesActivity, which the view holder constructor reads, and is used for the
 * fallback image and for the click flow. A tap stores the chosen class in the shared
 * SearchValuesHolder. Then, on a background thread, it either opens ClassActivity, sends the user
 * to login, or requests the class's policies.
 */
package com.valvobex.candeiasandroid.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvobex.candeiasandroid.R;
import com.valvobex.candeiasandroid.activities.ClassActivity;
import com.valvobex.candeiasandroid.activities.ClassesActivity;
import com.valvobex.candeiasandroid.activities.LoginActivity;
import com.valvobex.candeiasandroid.models.ClassHotel;
import com.valvobex.candeiasandroid.models.Hotel;
import com.valvobex.candeiasandroid.models.SearchValues;
import com.valvobex.candeiasandroid.singletons.SearchValuesHolder;
import com.valvobex.candeiasandroid.tasks.GetPoliciesAsyncTask;
import com.valvobex.candeiasandroid.util.DateUtils;
import com.valvobex.candeiasandroid.util.ImageUtil;
import com.valvobex.candeiasandroid.util.StringUtils;
import com.valvobex.candeiasandroid.util.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.MyViewHolder> {
    private final LayoutInflater mlayoutInflater;
    private final Context mContext;
    /**
     * Kept by reference from the constructor, so changes the caller makes to this list show up in
     * rows bound later.
     */
    private List<ClassHotel> mList;
    /**
     * Set only from the view holder constructor, and only when the context is a ClassesActivity.
     * Because a holder is always created before any row is bound, it is already set when binding
     * needs it; with any other context it stays null and the hotel image fallback is skipped.
     */
    private Hotel mHotel;

    public ClassesAdapter(Context context, List<ClassHotel> list) {
        super();

        this.mContext = context;
        this.mList = list;
        mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params are resolved.
        View view = mlayoutInflater.inflate(R.layout.item_class_hotel, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Set text: HotelClass Name
        String className = mList.get(position).getName();
        // The description is appended only when the search has a token, for example name
        // "Standard" and description "Sea view" give "Standard - Sea view"; otherwise only the
        // name is shown.
        if (SearchValuesHolder.getInstance().getSearchValues().getToken()!=null && mList.get(position).getDescription()!=null) {
            className += " - " + mList.get(position).getDescription();
        }
        holder.tvClassName.setText(className);

        String imageUrl = null;
        //Set HotelClass Image
        if (mList != null && mList.size() > 0 && mList.get(position).getImages() != null &&
                mList.get(position).getImages().getCommons() != null &&
                mList.get(position).getImages().getCommons().size() > 0) {
            // Takes the first common image; an empty commons list falls back to the hotel image.
            imageUrl = mList.get(position).getImages().getCommons().get(0).getUrl();
        } else if (mHotel != null && mHotel.getImages() != null &&
                mHotel.getImages().getFeatured() != null &&
                mHotel.getImages().getFeatured().size() > 0) {
            // Fallback: the hotel's first featured image, used only when the class has no commons
            // image.
            imageUrl = mHotel.getImages().getFeatured().get(0).getUrl();
        }
        // imageUrl stays null when neither the class commons nor the hotel featured list has an
        // entry, and it is passed to ImageUtil as null.
        ImageUtil.displayImage(holder.ivClassHotel, imageUrl);

        // A null or empty price list, or a null first entry, skips the block.
        if (mList.get(position).getPrice() != null && !mList.get(position).getPrice().isEmpty() && mList.get(position).getPrice().get(0)!=null) {
            // Set Daily Price Text
            holder.tvDailyPrice.setText(StringUtils.doubleToStringDecimalFormat(mList.get(position).getPrice().get(0).getTotal()));
            // Set Installment Text
            holder.tvInstallment.setText(String.format(mContext.getResources().getString(R.string.installment_text), StringUtils.formatDisplayNumber(mList.get(position).getPrice().get(0).getMax_allowed_installments())));
            // Set Max Guests Text
            if (mList.get(position).getPrice().get(0).getBiggest_pax_retaining_price()==null)
                holder.tvMaxGuests.setText( StringUtils.formatDisplayNumber(mList.get(position).getPrice().get(0).getGuests()));
            else
                holder.tvMaxGuests.setText( StringUtils.formatDisplayNumber(mList.get(position).getPrice().get(0).getBiggest_pax_retaining_price()));
            // Set InfoGuests Text
            String guestsText = mContext.getResources().getQuantityString(R.plurals.guests_lowercase_message, mList.get(position).getMax_guests());
            // The plural form comes from the class's max_guests, not from the number shown in
            // tvMaxGuests. That number is the first price's biggest_pax_retaining_price, or its
            // guests when that is null.
            holder.tvInfoGuest.setText(guestsText);


        // Still inside the price check above, so the first price is known to be non-null here;
        // both dates are parsed from the price's strings and reformatted with the "dd/MMM"
        // pattern.
        String startDate = DateUtils.formatDate(DateUtils.stringDateToDate(mList.get(position).getPrice().get(0).getStart_date()),"dd/MMM");
        String endDate =  DateUtils.formatDate(DateUtils.stringDateToDate(mList.get(position).getPrice().get(0).getEnd_date()),"dd/MMM");
        // The start date is upper-cased, and then the whole formatted string is upper-cased again,
        // so the end date and the template text come out upper case too.
        String period = String.format(mContext.getString(R.string.from_to_class), startDate.toUpperCase(), endDate).toUpperCase();
        holder.tvPeriod.setText(period);
        String mMessage = String.format(
                mContext.getResources().getString(R.string.item_line_break_item),
                DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mList.get(position).getPrice().get(0).getStart_date())),
                DateUtils.formatDateToCompleteNewPatternDate(DateUtils.stringDateToDate(mList.get(position).getPrice().get(0).getEnd_date())));

        // This replaces the period text set a few lines above with the HTML message built from
        // item_line_break_item, so the HTML version is what the row finally shows.
        Utility.displayHTMLTextView(holder.tvPeriod, mMessage);

            // Points Price Text
            if (mList.get(position).getPrice() != null && mList.get(position).getPrice().get(0) != null &&
                    mList.get(position).getPrice().get(0).getBonifications() != null &&
                    mList.get(position).getPrice().get(0).getBonifications().getTotal() > 0) {

                // A bonification type equal to "ganhe" selects the earn_up_to label; any other
                // type selects use_up_to.
                String pointsText=mList.get(position).getPrice().get(0).getBonifications().getType().equals("ganhe") ?
                        mContext.getResources().getString(R.string.earn_up_to) :
                        mContext.getResources().getString(R.string.use_up_to);
                holder.tvPointsLabel.setText( pointsText);

                // The same pointsText variable is reused: the label has already been set, and it
                // now holds the total formatted with the "#,###" grouping pattern.
                pointsText = StringUtils.toDecimal(mList.get(position).getPrice().get(0).getBonifications().getTotal(), "#,###");
                holder.tvPoints.setText(pointsText );

                // Set Points Text
                pointsText = mContext.getResources().getQuantityString(R.plurals.points_message, mList.get(position).getPrice().get(0).getBonifications().getTotal().intValue());
                // intValue truncates the total before it picks the plural form, for example a
                // total of 1.9 picks the form for 1.
                holder.tvInfoPoints.setText(pointsText);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mList != null ? mList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivClassHotel;
        private final TextView tvClassName;
        private final TextView tvPoints;
        private final TextView tvInfoPoints;
        private final TextView tvMaxGuests;
        private final TextView tvInfoGuest;
        private final TextView tvDailyPrice;
        private final TextView tvInstallment;
        private final TextView tvPointsLabel;
        private final TextView tvPeriod;

        MyViewHolder(View view) {
            super(view);
            // The whole row is clickable, and this holder is the listener for its own view.
            view.setOnClickListener(this);

            ivClassHotel = view.findViewById(R.id.iv_class_hotel);

            tvClassName = view.findViewById(R.id.tv_class_name);
            tvPoints = view.findViewById(R.id.tv_points);
            tvInfoPoints = view.findViewById(R.id.tv_info_points);
            tvMaxGuests = view.findViewById(R.id.tv_max_guests);
            tvInfoGuest = view.findViewById(R.id.tv_info_guest);
            tvDailyPrice = view.findViewById(R.id.tv_daily_price);
            tvInstallment = view.findViewById(R.id.tv_installment);
            tvPointsLabel = view.findViewById(R.id.tv_points_label);
            tvPeriod = view.findViewById(R.id.tv_period);


            // Each holder created writes the same hotel into the adapter field; this is where
            // mHotel gets its value.
            if (mContext instanceof ClassesActivity) {
                mHotel = ((ClassesActivity) mContext).getHotel();
            }
        }

        @Override
        public void onClick(View v) {
            SearchValues searchValues = SearchValuesHolder.getInstance().getSearchValues();
            // getAdapterPosition() is -1 while the row is being removed or rebound; such taps are
            // ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The chosen class is saved to the shared search values before the background work
            // starts, so the screens opened below can read it from SearchValuesHolder.
            searchValues.setClassHotel(mList.get(adapterPosition));
            SearchValuesHolder.getInstance().setSearchValues(searchValues);
            // The token checks run on a background thread, and the Crashlytics keys and the
            // policies task are posted back to the UI thread; this path casts mContext to
            // Activity, so the adapter must be built with an Activity.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // There are three outcomes. Without a search token, ClassActivity opens
                    // directly. With a search token and a stored user token, the policies are
                    // requested. With a search token but no user token, the login screen opens.
                    if (searchValues.getToken()!=null){
                        if (Utility.userHasToken(mContext)) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FirebaseCrashlytics mCrashlytics = FirebaseCrashlytics.getInstance();
                                        // These custom keys record the chosen user, hotel, class,
                                        // dates and guest counts. Any exception while setting them
                                        // is swallowed, so the policies request below still runs.
                                        mCrashlytics.setCustomKey("3 : ",">>>>>>>> Escolha da Classe");
                                        mCrashlytics.setCustomKey("3 Usuário: ", String.valueOf(Utility.getUserID(mContext)));
                                        mCrashlytics.setCustomKey("3 ID do Hotel: ", String.valueOf(mHotel.getId()));
                                        mCrashlytics.setCustomKey("3 Nome do Hotel: ", mHotel.getName());
                                        mCrashlytics.setCustomKey("3 ID da Classe: ", searchValues.getClassHotel().getId());
                                        mCrashlytics.setCustomKey("3 Nome da Classe: ", searchValues.getClassHotel().getName());
                                        mCrashlytics.setCustomKey("3 Data Inicial: ", mHotel.getStart_date());
                                        mCrashlytics.setCustomKey("3 Data Final: ", mHotel.getEnd_date());
                                        mCrashlytics.setCustomKey("3 Hóspedes", String.valueOf(mHotel.getGuests()));
                                        mCrashlytics.setCustomKey("3 Crianças: ", String.valueOf(mHotel.getChild_guests()));
                                    }
                                    catch (Exception ignored) {}

                                    // Get Policies
                                    if (searchValues.getToken()!=null)
                                    new GetPoliciesAsyncTask(
                                            new WeakReference<>((Activity) mContext),
                                            mHotel.getId(),
                                            searchValues.getClassHotel().getId(),
                                            mHotel.getStart_date(),
                                            mHotel.getEnd_date(),
                                            mHotel.getGuests(),
                                            mHotel.getChild_guests(),
                                            searchValues.getToken(),
                                            true, false, null).execute();
                                    else {
                                        Intent intent = new Intent(mContext, ClassActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                        }
                        else {
                            // The "origin" extra carries ClassActivity's class name, so the login
                            // screen knows which screen the flow was headed to.
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("origin", ClassActivity.class.getName());
                            mContext.startActivity(intent);
                        }
                    }
                    else {
                        Intent intent = new Intent(mContext, ClassActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}

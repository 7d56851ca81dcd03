/*
 * Draws a seat map where each position shows a seat number with a booked, free or selected image.
 * Which seats are free comes from a bracketed number list in an activity text view, and which are
 * picked comes from the activity's comma-separated seat text, so each bind reads the activity's
 * views. A tap on a free seat stores it through DatabaseHelper, reads every stored seat back into
 * that seat text and sets the total to ticket price times the adapter-wide count; a tap on a
 * selected seat undoes this. View types 0 and 1 draw the same layout and differ in the drawable
 * for seat 98, and any other type gets an empty row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.SeatsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.AppUtils;
import utils.DatabaseHelper;
import items.ListItem;

public class SeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SeatsActivity activity;
    private LayoutInflater inflater;

    private Context context;

    private List<ListItem> items;

    /**
     * Holds one seat number per position, and its size sets the item count. items is read at the
     * same position for the view type, so it must have at least as many entries.
     */
    private ArrayList<Integer> seatIds;
    /**
     * These activity views are looked up again on each bind or tap rather than in the constructor,
     * and every row's listener shares these same references.
     */
    private LinearLayout offerLayout;
    private TextView seatNoView;
    private TextView priceView;
    private TextView totalView;
    private TextView freeSeatsView;
    /**
     * Counts seats picked through this adapter, shared by all rows. It starts at 0 and is not
     * derived from the seat text, so the total reflects only taps made here.
     */
    int selectedCount = 0;
    String selectedSeat;

    public SeatAdapter(SeatsActivity activity, List<ListItem> items, Context context, ArrayList<Integer> seatIds) {
        this.seatIds = seatIds;
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Runs a one-second fade from transparent to opaque on the given row.
     */
    private void fadeIn(View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        view.startAnimation(fadeIn);
    }

    /**
     * The type comes from items. Types 0 and 1 are seat rows, and any other type becomes an empty
     * row in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return seatIds.size();
    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // These are fetched on every bind, so listeners created in this call use the activity's
        // current total, price and free-seat views.
        totalView = activity.findViewById(R.id.tvTotal);
        priceView = activity.findViewById(R.id.txtTicketPrice);
        freeSeatsView = activity.findViewById(R.id.tvArray);
         final Integer seatNo = seatIds.get(position);
         int type = items.get(position).getType();
        if (type == 0) {
            final SeatViewHolder seatHolder = (SeatViewHolder) holder;
            seatHolder.seatNoText.setText(seatNo.toString());
            selectedSeat = seatHolder.seatNoText.getText().toString();
            // This is seatNo read back from the text just set, so it equals seatNo.
            final int seatNumber = Integer.parseInt(seatHolder.seatNoText.getText().toString());

            // Seat numbers listed in the activity's array text, e.g. "[1, 2, 3]"
            String s = freeSeatsView.getText().toString();
            // Removes brackets and all whitespace so "[1, 2, 3]" becomes "1,2,3" before the split
            // on commas.
            s = s.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "");
            String[] entries = s.split(",");
            int[] results = new int[entries.length];

            // An entry that fails to parse leaves its slot at 0. For example, an empty text splits
            // into one empty entry, so 0 ends up in the free list.
            for (int i = 0; i < entries.length; i++) {
                try {
                    results[i] = Integer.parseInt(entries[i]);

                } catch (NumberFormatException nfe) {
                };
            }
            List<Integer> freeSeats = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                freeSeats.add(results[i]);
            }
            // A seat listed in the array text gets the booked image hidden and the plain seat
            // image shown, or the selected one when the activity's seat text lists it as picked.
            // Each bind starts from a booked seat, so a recycled row keeps nothing of its last seat.
            boolean picked = isPicked(seatNo);
            seatHolder.bookedImage.setImageResource(R.drawable.seat_booked);
            seatHolder.bookedImage.setVisibility(View.VISIBLE);
            seatHolder.seatImage.setVisibility(View.GONE);
            seatHolder.selectedImage.setVisibility(picked ? View.VISIBLE : View.GONE);
            // Example: with array text "[4, 5]" and seat text "5", seat 5 shows only the selected
            // image, seat 4 shows only the plain image, and seat 6 stays booked.
            if (freeSeats.contains(seatNumber)) {
                seatHolder.bookedImage.setVisibility(View.GONE);
                seatHolder.seatImage.setVisibility(picked ? View.GONE : View.VISIBLE);
            }
            // Special seat numbers are shown as an icon without a number
            if (seatNumber == 99) {
                seatHolder.bookedImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_weel));
                seatHolder.seatNoText.setText("");
            } if (seatNumber == 98) {
                seatHolder.bookedImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.bg_empty));
                seatHolder.seatNoText.setText("");
            }

            // The listener picks between booked, select and deselect by the images' current
            // visibility, not by any stored flag.
            seatHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("ResourceAsColor")
                public void onClick(View view) {

                    // These views are found on each tap, so the listener uses the activity's
                    // current views.
                    offerLayout = activity.findViewById(R.id.llOffer);
                    seatNoView = activity.findViewById(R.id.tvSeatNoMain);
                    // A seat whose booked image shows cannot be picked. The toast explains this,
                    // and the selected image is forced hidden.
                    if (seatHolder.bookedImage.getVisibility() == View.VISIBLE) {

                        AppUtils.showToast("Already Booked", context);
                        seatHolder.selectedImage.setVisibility(View.GONE);
                    } else if (seatHolder.selectedImage.getVisibility() == View.GONE) {
                        DatabaseHelper db = new DatabaseHelper(context);
                        SQLiteDatabase database = db.getWritableDatabase();
                        db.addSeat(database, seatNo.toString());
                        database = db.getReadableDatabase();
                        Cursor cursor = db.getSeats(database);
                        // The images, count, total, seat text and offer layout change only when
                        // the cursor returns at least one row.
                        if (cursor.moveToFirst()) {

                            List<String> seatnumbers = new ArrayList<String>();
                            do {
                                seatnumbers.add(cursor.getString(cursor.getColumnIndex("seatno")));
                            } while (cursor.moveToNext());
                            cursor.close();
                            database.close();
                            seatHolder.selectedImage.setVisibility(View.VISIBLE);
                            seatHolder.seatImage.setVisibility(View.GONE);
                            selectedCount++;
                            // The price text is parsed as an integer and multiplied by the count,
                            // so a price of 500 with 3 seats picked gives 1500. parseInt throws if
                            // the price text is not a plain integer.
                            int total = Integer.parseInt(priceView.getText().toString()) * selectedCount;
                            totalView.setText(String.valueOf(total));
                            // Brackets and spaces are removed, so [3, 7] becomes "3,7", the form
                            // isPicked splits on.
                            String seatNumbersString = seatnumbers.toString().replace("[", "").replace("]", "").replace(" ", "");
                            seatNoView.setText(seatNumbersString);
                            // The offer layout is shown once a seat is picked, and this adapter
                            // never hides it again.
                            offerLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (seatHolder.selectedImage.getVisibility() == View.VISIBLE) {
                        DatabaseHelper db = new DatabaseHelper(context);
                        SQLiteDatabase database = db.getWritableDatabase();
                        db.removeSeat(database, seatNo.toString());
                        seatHolder.selectedImage.setVisibility(View.GONE);
                        seatHolder.seatImage.setVisibility(View.VISIBLE);
                        selectedCount--;
                        int total = Integer.parseInt(priceView.getText().toString()) * selectedCount;
                        totalView.setText(String.valueOf(total));
                        database = db.getReadableDatabase();
                        Cursor cursor = db.getSeats(database);
                        // With no rows left, the list stays empty and the seat text becomes an
                        // empty string.
                        List<String> seatnumbers = new ArrayList<String>();
                        if (cursor.moveToFirst()) {


                            do {
                                seatnumbers.add(cursor.getString(cursor.getColumnIndex("seatno")));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        database.close();
                        // Only brackets are removed here, so the text reads "3, 7" with spaces.
                        // isPicked strips spaces, so both forms match.
                        String seatNumbersString = seatnumbers.toString().replace("[", "").replace("]", "");
                        seatNoView.setText(seatNumbersString);
                    }


                }
            });
            // The fade runs on every bind, including rebinds of recycled rows.
            fadeIn(holder.itemView);
        } else if (type == 1) {
            // Follows the same steps as the type 0 branch, except for the drawable chosen for seat
            // 98.
            final SeatSecondViewHolder secondholder = (SeatSecondViewHolder) holder;
            secondholder.seatNoText.setText(seatNo.toString());
            selectedSeat = secondholder.seatNoText.getText().toString();
            final int seatNumber = Integer.parseInt(secondholder.seatNoText.getText().toString());
            // Seat numbers listed in the activity's array text, e.g. "[1, 2, 3]"
            String s = freeSeatsView.getText().toString();
            s = s.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "");
            String[] entries = s.split(",");
            int[] results = new int[entries.length];

            for (int i = 0; i < entries.length; i++) {
                try {
                    results[i] = Integer.parseInt(entries[i]);

                } catch (NumberFormatException nfe) {
                };
            }
            List<Integer> freeSeats = new ArrayList<>();
            for (int i = 0; i < results.length; i++) {
                freeSeats.add(results[i]);
            }
            boolean picked = isPicked(seatNo);
            secondholder.bookedImage.setImageResource(R.drawable.seat_booked);
            secondholder.bookedImage.setVisibility(View.VISIBLE);
            secondholder.seatImage.setVisibility(View.GONE);
            secondholder.selectedImage.setVisibility(picked ? View.VISIBLE : View.GONE);
            if (freeSeats.contains(seatNumber)) {
                secondholder.bookedImage.setVisibility(View.GONE);
                secondholder.seatImage.setVisibility(picked ? View.GONE : View.VISIBLE);
            }
            // Special seat numbers are shown as an icon without a number
            if (seatNumber == 99) {
                secondholder.bookedImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_weel));
                secondholder.seatNoText.setText("");
            } if (seatNumber == 98) {
                secondholder.bookedImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.search_icon_white));
                secondholder.seatNoText.setText("");
            }





            // Handles taps the same three ways as the type 0 listener: booked, select and
            // deselect.
            secondholder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressLint("ResourceAsColor")
                public void onClick(View view) {

                    offerLayout = activity.findViewById(R.id.llOffer);
                    seatNoView = activity.findViewById(R.id.tvSeatNoMain);
                    if (secondholder.bookedImage.getVisibility() == View.VISIBLE) {

                        AppUtils.showToast("Already Booked", context);
                        secondholder.selectedImage.setVisibility(View.GONE);
                    } else if (secondholder.selectedImage.getVisibility() == View.GONE) {
                        DatabaseHelper db = new DatabaseHelper(context);
                        SQLiteDatabase database = db.getWritableDatabase();
                        db.addSeat(database, seatNo.toString());
                        database = db.getReadableDatabase();
                        Cursor cursor = db.getSeats(database);
                        if (cursor.moveToFirst()) {

                            List<String> seatnumbers = new ArrayList<String>();
                            do {
                                seatnumbers.add(cursor.getString(cursor.getColumnIndex("seatno")));
                            } while (cursor.moveToNext());
                            cursor.close();
                            database.close();
                            secondholder.selectedImage.setVisibility(View.VISIBLE);
                            secondholder.seatImage.setVisibility(View.GONE);
                            selectedCount++;
                            int total = Integer.parseInt(priceView.getText().toString()) * selectedCount;
                            totalView.setText(String.valueOf(total));
                            String seatNumbersString = seatnumbers.toString().replace("[", "").replace("]", "").replace(" ", "");
                            seatNoView.setText(seatNumbersString);
                            offerLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (secondholder.selectedImage.getVisibility() == View.VISIBLE) {
                        DatabaseHelper db = new DatabaseHelper(context);
                        SQLiteDatabase database = db.getWritableDatabase();
                        db.removeSeat(database, seatNo.toString());
                        secondholder.selectedImage.setVisibility(View.GONE);
                        secondholder.seatImage.setVisibility(View.VISIBLE);
                        selectedCount--;
                        int total = Integer.parseInt(priceView.getText().toString()) * selectedCount;
                        totalView.setText(String.valueOf(total));
                        database = db.getReadableDatabase();
                        Cursor cursor = db.getSeats(database);
                        List<String> seatnumbers = new ArrayList<String>();
                        if (cursor.moveToFirst()) {


                            do {
                                seatnumbers.add(cursor.getString(cursor.getColumnIndex("seatno")));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        database.close();
                        String seatNumbersString = seatnumbers.toString().replace("[", "").replace("]", "");
                        seatNoView.setText(seatNumbersString);

                    }

                }
            });
            fadeIn(holder.itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 inflate the same seat layout and differ only in holder class. Any other
        // type gets a bare View with no children, which onBindViewHolder leaves untouched.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_seat, parent, false);
            return new SeatViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seat, parent, false);
            return new SeatSecondViewHolder(view);
        } else {
            View view = new View(context);
            return new EmptySeatViewHolder(view);
        }
    }

    /**
     * Caches the seat row's views once for each inflated row. Binding and taps then toggle the
     * booked, plain and selected images on them.
     */
    public class SeatViewHolder extends RecyclerView.ViewHolder  {

        private ImageView bookedImage;
        private ImageView ladiesImage;
        private ImageView seatImage;
        private ImageView selectedImage;
        private LinearLayout container;
        private TextView seatNoText;

        SeatViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.rlMain);
            seatImage = view.findViewById(R.id.ivSeat);
            selectedImage = view.findViewById(R.id.ivSeatSelected);
            seatNoText = view.findViewById(R.id.tvSeatNo);
            ladiesImage = view.findViewById(R.id.ivSeatLadies);
            bookedImage = view.findViewById(R.id.ivSeatBooked);

        }
    }

    /**
     * Has the same fields and lookups as SeatViewHolder. The separate class lets onBindViewHolder
     * cast by view type.
     */
    public class SeatSecondViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookedImage;
        private ImageView ladiesImage;
        private ImageView seatImage;
        private ImageView selectedImage;
        private LinearLayout container;
        private TextView seatNoText;

        SeatSecondViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.rlMain);
            seatImage = view.findViewById(R.id.ivSeat);
            selectedImage = view.findViewById(R.id.ivSeatSelected);
            seatNoText = view.findViewById(R.id.tvSeatNo);
            ladiesImage = view.findViewById(R.id.ivSeatLadies);
            bookedImage = view.findViewById(R.id.ivSeatBooked);

        }
    }

    /** Whether the activity's seat text, the seats held in the database, lists this seat as picked. */
    private boolean isPicked(Integer seatNo) {
        // Spaces are removed before the split, so seat text "3, 7" gives "3" and "7" and seat 7
        // counts as picked. An empty text gives a single empty entry, which matches no seat.
        return Arrays.asList(((TextView) activity.findViewById(R.id.tvSeatNoMain)).getText().toString().replace(" ", "").split(",")).contains(seatNo.toString());
    }

    /**
     * Holds placeholder rows, which have no views to bind.
     */
    private static class EmptySeatViewHolder extends RecyclerView.ViewHolder {
        EmptySeatViewHolder(View view) {
            super(view);
        }
    }
}

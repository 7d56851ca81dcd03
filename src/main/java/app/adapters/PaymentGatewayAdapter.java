/*
 * Lists payment gateways by name in an adapter-backed list view. getView inflates a row only when
 * no recycled view is passed in, keeps its name view in a holder stored as the row's tag, and then
 * only sets new text on later calls.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitro.user.R;
import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.models.datamodels.PaymentGateway;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PaymentGateway> gateways;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.context = context;
        this.gateways = gateways;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    /**
     * Returns the gateway's name rather than the PaymentGateway itself, so a caller reading the
     * picked item gets a string.
     */
    @Override
    public String getItem(int i) {
        return gateways.get(i).getName();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart and callers must go by position.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PaymentViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_trip_payment_list, viewGroup, false);
            holder = new PaymentViewHolder();
            holder.nameView = view.findViewById(R.id.tvPaymentName);
            view.setTag(holder);
        } else {
            holder = (PaymentViewHolder) view.getTag();
        }

        holder.nameView.setText(gateways.get(i).getName());

        return view;
    }

    private class PaymentViewHolder {
        MyAppTitleFontTextView nameView;
    }

}

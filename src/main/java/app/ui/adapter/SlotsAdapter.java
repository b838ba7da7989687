package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braleria.OAM.R;

import app.common.core.model.Appointment;

import java.util.ArrayList;

/**
 * The free time slots of the chosen day in SnagBookActivity's grid: one grey cell per slot,
 * showing its "HH:mm - HH:mm" label. The screen highlights the clicked cell itself.
 */
public class SlotsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Appointment> slots;

    public SlotsAdapter(Context pContext, ArrayList<Appointment> pSlots) {
        context = pContext;
        slots = pSlots;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    // The slot's label, which the screen reads back as the chosen slot's text.
    @Override
    public Object getItem(int i) {
        return slots.get(i).getSlotLabel();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.slot_single_view, viewGroup, false);
        }
        TextView slotView = (TextView) view;
        slotView.setText(slots.get(i).getSlotLabel());
        return slotView;
    }
}

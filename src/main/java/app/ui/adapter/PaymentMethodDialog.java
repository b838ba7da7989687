/*
 * A dialog fragment that lists payment method strings. Tapping one reports the row's position, not
 * its text, to a listener and dismisses the dialog. The listener is taken from the target fragment
 * in onAttach, so the caller must set a target fragment that implements OnPaymentMethodListener
 * before showing the dialog. The list is kept across recreation through saved state under "items".
 * The close icon dismisses the dialog without reporting anything.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.braleria.OAM.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because one constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class PaymentMethodDialog extends DialogFragment
{

    /**
     * Stays null when no target fragment is set. It also stays null when the target does not
     * implement the interface, because the ClassCastException is caught.
     */
    OnPaymentMethodListener listener;
    /**
     * Starts empty, so a dialog built with the no-argument constructor and no saved state shows no
     * rows.
     */
    List<String> items= new ArrayList<String>();
    Context context;
    ListView listView;
    View rootView;
    public interface OnPaymentMethodListener
    {
        /**
         * Receives the tapped row's zero-based position as a decimal string, for example "2" for
         * the third row.
         */
        public void onPaymentMethodSelected(String item);
    }


    /**
     * Used by the framework when the fragment is recreated. Items then come from saved state and
     * the context from onAttach.
     */
    public PaymentMethodDialog()
    {
    }

    public PaymentMethodDialog(List<String> list, Context context)
    {
        this.items=list;
        this.context=context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context given to the constructor wins; the attached context is used only when none was
        // given.
        if (this.context == null) {
            this.context = context;
        }

        try {

            listener= (OnPaymentMethodListener) getTargetFragment();
        } catch (ClassCastException ex) {
            // ignored when the host does not implement the listener
        }

    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container,
                              Bundle savedInstanceState)
    {
        // Saved state overrides the constructor list only when it actually holds an "items" list.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("items") != null) {
            items = savedInstanceState.getStringArrayList("items");
        }
        rootView = inflater.inflate(R.layout.spinner_payment_method, container, false);

        listView = (ListView) rootView.findViewById(R.id.spinnerListview);


        ImageView close= (ImageView)rootView.findViewById(R.id.iv_cutomspinner_close);


        // Built with this.context, which onAttach guarantees is set by the time the view is
        // created.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_choice_noheader,items);

        listView.setAdapter(arrayAdapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position refers to the adapter's list, which is items as it stood when the
                // view was created.
                listener.onPaymentMethodSelected(Integer.toString(position));

                Dialog dialog = getDialog();
                dialog.dismiss();

            }
        });



        close.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Dialog dialog = getDialog();
                dialog.dismiss();

            }
        });
        return rootView;
    }


    /**
     * After super.onStart(), the window is set to full parent width with its height wrapping the
     * content. getDialog() must be non-null at this point.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a new ArrayList because putStringArrayList needs an ArrayList while items is
        // declared as a List.
        outState.putStringArrayList("items", new ArrayList<String>(items));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window spans the full parent width and wraps its content in height.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}

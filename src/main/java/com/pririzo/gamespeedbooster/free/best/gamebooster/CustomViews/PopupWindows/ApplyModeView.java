/*
 * Shows a scrolling list of configuration modes inside a custom layout and applies the mode the
 * user taps. Each constructor stores an inflater and then calls init, which inflates the layout
 * into this view and binds a ModeAdapter to the shared mode list from ModeManager. A tap only has
 * an effect once setToolTipView has supplied the tooltip that hosts this view. The tap then closes
 * that tooltip and passes the tapped mode to FirstFragment.instance.applyModes. The adapter and
 * the click handler read the same list, so a row position always names the mode shown in that row.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.PopupWindows;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.RecyclerTouchListener;
import com.github.florent37.viewtooltip.ViewTooltip;

import java.util.List;

public class ApplyModeView extends RelativeLayout {

    /**
     * Must be assigned before init runs, because init inflates through it; every constructor keeps
     * that order.
     */
    LayoutInflater mInflater;
    /**
     * The tooltip this view is shown in; it stays null until setToolTipView is called, and while
     * null, taps are ignored.
     */
    ViewTooltip.TooltipView tooltipView;

    public ApplyModeView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    public ApplyModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    public ApplyModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        init(context);
    }

    /**
     * Must be called by the code that builds the tooltip, or rows can never be applied.
     */
    public void setToolTipView(ViewTooltip.TooltipView view) {
        tooltipView = view;

    }

    public void init(final Context context) {
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this view itself, so the lookups below search its children.
        View mainview = mInflater.inflate(R.layout.applymode_customview, ApplyModeView.this, true);
        RecyclerView modes_recyclerview = (RecyclerView) mainview.findViewById(R.id.modes_recyclerview);
        // The adapter keeps the ModeManager list reference rather than a copy, so it shows
        // whatever that list holds when it binds.
        ModeAdapter adapter = new ModeAdapter(context, ModeManager.getInstance(context).modes_list);
        modes_recyclerview.setLayoutManager(new LinearLayoutManager(context));
        modes_recyclerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        modes_recyclerview.addOnItemTouchListener(new RecyclerTouchListener(context, modes_recyclerview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int selectedposition) {
                // The tooltip is removed before the mode is applied, and only when one is set; for
                // example, a tap on row 2 applies modes_list.get(2).
                if (tooltipView!=null){
                    tooltipView.remove();
                    FirstFragment.instance.applyModes(ModeManager.getInstance(context).modes_list.get(selectedposition));
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }


    public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> {

        List<ConfigurationModes> configurations;
        /**
         * Seven icons indexed by a mode's Icon value, so Icon must be 0 to 6; for example, Icon 2
         * shows mode3, while Icon 7 would throw ArrayIndexOutOfBoundsException.
         */
        public int[] modeicon = {R.drawable.mode1, R.drawable.mode2, R.drawable.mode3, R.drawable.mode4,
                R.drawable.mode5, R.drawable.mode6, R.drawable.mode7};
        /*
   * we are initializing the context and the data set in the constructor
   * */
        Context context;

        public ModeAdapter(Context context, List<ConfigurationModes> modes) {
            super();
            configurations = modes;
            this.context = context;

        }



              /*
    * this method is giving the reference of the class ViewHolder that we have created
    * it is used to hold the reference of the item in recyclerview
    * */

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the row's layout params resolve, but attachToRoot is false
            // because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.applymode_modeview, parent, false);
            return new ViewHolder(v);
        }

    /*
    * In this method we are binding the data of each item in recyclerview
    * */

        @Override
        public void onBindViewHolder(final ModeAdapter.ViewHolder holder, final int position) {
            ConfigurationModes configuration = configurations.get(position);
            holder.title.setText(configuration.ModeName);
            // The icon comes from modeicon[configuration.Icon], not from the row position, so two
            // modes can share an icon.
            holder.icon.setImageResource(modeicon[configuration.Icon]);
        }

   /*
   * It is giving the count of items available in the lists
   * */

        @Override
        public int getItemCount() {
            // Reads the live list size, so the count follows changes to the shared ModeManager
            // list.
            return configurations.size();
        }

    /*
    * Here we are creating the class of viewholder that holds the reference of view in item
    * {this class is used in onCreateViewholder method}
    * */

        class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                // Both lookups run once per row view, so binding a recycled row never searches the
                // view tree again.
                icon = (ImageView) itemView.findViewById(R.id.imageView);
                title = (TextView) itemView.findViewById(R.id.title);


            }
        }
    }

}

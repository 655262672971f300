/*
 * Lists configuration modes from the shared ModeManager singleton and hands off to
 * EditModeActivity. A tapped mode is passed by name in the "modename" extra for editing, and an
 * empty name is passed for creating a new one. Each hand-off finishes this activity, so this list
 * is not left under the editor on the back stack. The adapter holds modes_list by reference and
 * the tap handler reads the same list again, so positions match the rows shown. Creating a mode is
 * offered only while fewer than seven modes exist.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.RecyclerTouchListener;

import java.util.List;

public class ModeListActivity extends AppCompatActivity {
    RecyclerView mode_recylerview;
    RelativeLayout newmode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_list_mode);
        newmode = findViewById(R.id.newmode);
        mode_recylerview=findViewById(R.id.mode_recylerview);

        // The adapter is given ModeManager's modes_list itself, so rows reflect that list's
        // contents and order.
        ModeAdapter adapter = new ModeAdapter(ModeListActivity.this, ModeManager.getInstance(this).modes_list);
        mode_recylerview.setLayoutManager(new LinearLayoutManager(ModeListActivity.this));
        mode_recylerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        //listener for RecyclerTouch
        mode_recylerview.addOnItemTouchListener(new RecyclerTouchListener(ModeListActivity.this, mode_recylerview, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(ModeListActivity.this,EditModeActivity.class);
                // The editor receives the mode's ModeName as the key identifying which mode was
                // tapped.
                intent.putExtra("modename",ModeManager.getInstance(ModeListActivity.this).modes_list.get(position).ModeName);
                startActivity(intent);
                ModeListActivity.this.finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        newmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModeListActivity.this, EditModeActivity.class);
                // Uses the same extra key as the edit path but with an empty name, so the receiver
                // reads one key in both cases.
                intent.putExtra("modename", "");
                startActivity(intent);
                ModeListActivity.this.finish();
            }
        });

        // Seven matches the number of icons in modeicon; with 6 modes the create button stays
        // visible, and with 7 or more it is hidden.
        if (adapter.getItemCount() >= 7){
            newmode.setVisibility(View.GONE);
        }
    }
    public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> {

        List<ConfigurationModes> configurations;
        Context context;
        /**
         * Icon resources indexed by each mode's Icon value, so Icon must be 0 to 6; any other
         * value throws ArrayIndexOutOfBoundsException in onBindViewHolder.
         */
        public int[] modeicon={R.drawable.mode1,R.drawable.mode2,R.drawable.mode3,R.drawable.mode4,R.drawable.mode5,R.drawable.mode6,R.drawable.mode7};

        public ModeAdapter(Context context, List<ConfigurationModes> configurations){
            this.configurations = configurations;
            this.context = context;
        }

        @Override
        public ModeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.editmode_modeview, parent,false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ModeAdapter.ViewHolder holder, int position) {
            ConfigurationModes m=configurations.get(position);
            holder.title.setText(m.ModeName);
            holder.title2.setText(m.Description);
            holder.icon.setImageResource(modeicon[m.Icon ]);
        }

        @Override
        public int getItemCount() {
            return configurations.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView icon;
            public TextView title;
            public TextView title2;

            public ViewHolder(View view){
                super(view);
                icon=view.findViewById(R.id.imageView);
                title=view.findViewById(R.id.title);
                title2=view.findViewById(R.id.title2);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it routes through onBackPressed, which
     * finishes.
     */
    public void onback(View view){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Edits or creates a configuration mode: a name, mobile data, Bluetooth and screen rotation
 * switches, a sound setting, a brightness level and one of seven icons. When the "modename" extra
 * is non-empty, onCreate loads that mode from DatabaseModeManager and fills the controls;
 * otherwise the defaults of a new ConfigurationModes are used. Sound and brightness are picked in
 * tooltips anchored below their labels, with an overlay shown while a tooltip is open. saveMode
 * copies the controls into the shared mode object, stores it and refreshes ModeManager's lists. It
 * then leaves through onBackPressed, which shows an interstitial ad if one has loaded before
 * returning to ModeListActivity.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.DatabaseModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.suke.widget.SwitchButton;

public class EditModeActivity extends AppCompatActivity {
    /**
     * Overlay made visible whenever a tooltip is shown and hidden again by tooltipremovel(View).
     */
    RelativeLayout tooltipremovel;


    EditText editText_modename;
    SwitchButton mobiledata_check, bluetooth_check, screenrotation_check;
    TextView sound_value, brightness_value;
    DatabaseModeManager databaseModeManager;

    ViewTooltip.TooltipView tooltipview;
    SeekBar seekBar;

    /**
     * Unselected and selected drawables, index-aligned with icons[] and with the 0–6 value kept in
     * selected_icon and stored as mode.Icon.
     */
    int[] normalicon = {R.drawable.mode1, R.drawable.mode2, R.drawable.mode3, R.drawable.mode4, R.drawable.mode5, R.drawable.mode6, R.drawable.mode7};
    int[] selectedicon = {R.drawable.mode1_selector, R.drawable.mode2_selector, R.drawable.mode3_selector, R.drawable.mode4_selector, R.drawable.mode5_selector, R.drawable.mode6_selector, R.drawable.mode7_selector};
    ImageView icons[] = new ImageView[7];

    String modename = "";
    /**
     * Edited in place: it is replaced by the loaded mode when editing, then filled from the
     * controls on save.
     */
    ConfigurationModes mode = new ConfigurationModes();
    /**
     * Index 0–6 into the icon arrays; it defaults to the first icon for a new mode.
     */
    int selected_icon = 0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_mode);


        // Create an ad request.
        mInterstitialAd = new InterstitialAd(this);
        // The ad is requested at start-up so it can finish loading before the user leaves through
        // onBackPressed.
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        databaseModeManager = DatabaseModeManager.getDatabaseInstance(this);
        modename = getIntent().getStringExtra("modename");
        tooltipremovel = findViewById(R.id.tooltipremovel);
        editText_modename = findViewById(R.id.editText_modename);
        mobiledata_check = findViewById(R.id.mobiledata_check);
        bluetooth_check = findViewById(R.id.bluetooth_check);
        screenrotation_check = findViewById(R.id.screenrotation_check);

        sound_value = findViewById(R.id.sound_value);
        sound_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundclicked();
            }
        });
        // The row around each value label opens the same tooltip, so a tap anywhere on the row
        // works; the label's parent must be a RelativeLayout.
        RelativeLayout soundRow = (RelativeLayout) sound_value.getParent();
        soundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundclicked();
            }
        });

        brightness_value = findViewById(R.id.brightness_value);
        brightness_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                brightnessClicked();

            }
        });
        RelativeLayout brightnessRow = (RelativeLayout) brightness_value.getParent();
        brightnessRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                brightnessClicked();
            }
        });


        // An empty name means a new mode; otherwise the stored mode is loaded and shown.
        if (!modename.isEmpty()) {
            mode = databaseModeManager.getSingleMode(modename);
            editText_modename.setText(mode.ModeName);
            mobiledata_check.setChecked(mode.Mobiledata);
            bluetooth_check.setChecked(mode.Bluetooth);
            screenrotation_check.setChecked(mode.Screenrotation);
            // Sound codes are 0 for Off and 1 for On, and any other value shows Vibrate;
            // getSoundValue maps the label back the same way.
            sound_value.setText(mode.Sound == 0 ? "Off" : mode.Sound == 1 ? "On" : "Vibrate");
            // Brightness is stored on a 0–255 scale and shown as a truncated percentage: for
            // example, 128 / 255 * 100 = 50.2 is shown as "50%".
            float percentage = ((mode.Brightness / 255.0f) * 100);

            brightness_value.setText((int) percentage + "%");
            selected_icon = mode.Icon;
        }
        setIcons();
    }

    /**
     * Binds the seven icon views and gives each a listener that maps the tapped view's id to an
     * index 0–6, then draws the current selection.
     */
    public void setIcons() {
        icons[0] = findViewById(R.id.icon1);
        icons[1] = findViewById(R.id.icon2);
        icons[2] = findViewById(R.id.icon3);
        icons[3] = findViewById(R.id.icon4);
        icons[4] = findViewById(R.id.icon5);
        icons[5] = findViewById(R.id.icon6);
        icons[6] = findViewById(R.id.icon7);
        for (int i = 0; i < 7; i++) {
            icons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.icon1)
                        selected_icon = 0;
                    if (view.getId() == R.id.icon2)
                        selected_icon = 1;
                    if (view.getId() == R.id.icon3)
                        selected_icon = 2;
                    if (view.getId() == R.id.icon4)
                        selected_icon = 3;
                    if (view.getId() == R.id.icon5)
                        selected_icon = 4;
                    if (view.getId() == R.id.icon6)
                        selected_icon = 5;
                    if (view.getId() == R.id.icon7)
                        selected_icon = 6;
                    setselectedicon();
                }
            });

        }
        // Draws the initial selection, which is the loaded mode's icon or 0.
        setselectedicon();

    }

    /**
     * Resets all seven icons to their normal drawable, then swaps in the selected drawable for
     * selected_icon only. selected_icon must stay within 0–6 or the array access throws.
     */
    void setselectedicon() {
        for (int i = 0; i < 7; i++) {
            icons[i].setImageResource(normalicon[i]);

        }

        icons[selected_icon].setImageResource(selectedicon[selected_icon]);
    }

    /**
     * Inflates a seekbar into a tooltip under the brightness label that stays until tapped. Each
     * change updates the label and mode.Brightness at once.
     */
    public void brightnessClicked() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.brightnessseekbar, null);
        tooltipview = ViewTooltip.on(brightness_value)
                .position(ViewTooltip.Position.BOTTOM)
                .customView(v)
                .withShadow(false)
                .border(0, 0)
                .autoHide(false, 0)
                .clickToHide(true)
                .corner(0)
                .color(Color.parseColor("#E6000000"))

                .show();
        seekBar = v.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int value = i;
                float percentage = ((value / 255.0f) * 100);
                brightness_value.setText((int) percentage + "%");
                mode.Brightness = value;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts the bar at the mode's value. It is set after the listener is attached, so a
        // change from the bar's default also goes through the listener and updates the label.
        seekBar.setProgress( mode.Brightness);
        tooltipremovel.setVisibility(View.VISIBLE);
    }


    /**
     * Offers Off, On and Vibrate in a tooltip under the sound label. A choice only rewrites the
     * label text, which getSoundValue reads on save, and then closes the tooltip.
     */
    public void soundclicked() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.sound_control, null);
        tooltipview = ViewTooltip.on(sound_value)
                .position(ViewTooltip.Position.BOTTOM)
                .customView(v)
                .withShadow(false)
                .border(0, 0)
                .autoHide(false, 0)
                .clickToHide(true)
                .corner(0)
                .color(Color.parseColor("#E6000000"))

                .show();
        tooltipremovel.setVisibility(View.VISIBLE);
        v.findViewById(R.id.sound_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound_value.setText("Off");
                tooltipremovel(view);
            }
        });
        v.findViewById(R.id.sound_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound_value.setText("On");
                tooltipremovel(view);
            }
        });
        v.findViewById(R.id.sound_vibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sound_value.setText("Vibrate");
                tooltipremovel(view);
            }
        });
    }

    /**
     * Removes the most recently opened tooltip and hides the overlay; it does nothing if no
     * tooltip has been shown yet.
     */
    public void tooltipremovel(View view) {
        if (tooltipview != null) {
            tooltipview.remove();
            tooltipremovel.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the sound setting back from the label text, which is the only record of the choice
     * until save: Off gives 0, On gives 1, anything else gives 2.
     */
    int getSoundValue() {
        String label = sound_value.getText().toString();
        if (label.equalsIgnoreCase("Off"))
            return 0;
        else if (label.equalsIgnoreCase("On"))
            return 1;
        else
            return 2;
    }

    public void saveMode(View view) {
        // The name field is read only for a new mode, where an empty name stops the save; an
        // existing mode keeps the name it was loaded with.
        if (modename.isEmpty()) {
            mode.ModeName = editText_modename.getText().toString();
            if (mode.ModeName.isEmpty()) {
                Toast.makeText(this, "Please enter valid mode name", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mode.Mobiledata = mobiledata_check.isChecked();
        mode.Bluetooth = bluetooth_check.isChecked();
        // seekBar stays null until the brightness tooltip has opened once; in that case
        // mode.Brightness keeps its loaded or default value.
        if (seekBar != null)
            mode.Brightness = seekBar.getProgress();
        mode.Screenrotation = screenrotation_check.isChecked();
        mode.Sound = getSoundValue();
        mode.Icon = selected_icon;
        // Stores the mode, then has the shared ModeManager instance refresh its lists.
        databaseModeManager.updateMode(mode);
        ModeManager.instance.updateLists();
        Toast.makeText(this, "SAVED", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    public void onback(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // If an ad has loaded it is shown, and the move to ModeListActivity waits for onAdClosed;
        // otherwise the list opens and this activity finishes right away.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity(new Intent(EditModeActivity.this, ModeListActivity.class));
            finish();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(EditModeActivity.this, ModeListActivity.class));
                finish();
            }

        });
    }
}

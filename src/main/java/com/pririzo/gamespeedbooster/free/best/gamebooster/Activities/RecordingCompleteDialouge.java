/*
 * Shows a dialog that cannot be cancelled once a recording is done, stating where the video was
 * saved and offering to open it in another app. The path comes from the "videopath" extra and
 * falls back to the storage path from StreamingConst when that extra is missing or empty. Either
 * button finishes the activity, which sets no layout of its own.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst;

public class RecordingCompleteDialouge extends AppCompatActivity {
    String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("videopath");
        if(filePath == null || filePath.isEmpty())
            filePath = StreamingConst.Companion.getSTORAGE_PATH();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Recording Completed");
        alertDialogBuilder
                .setMessage("Open video folder?\nVideo Saved At : "+filePath)
                .setPositiveButton("Open",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // setDataAndType replaces the URI given to the constructor with the same
                        // path plus the video/mp4 type, so apps are matched on that type as well
                        // as the URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
                        intent.setDataAndType(Uri.parse(filePath), "video/mp4");
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        finish();
                        }
                });
        // Back presses and outside taps cannot dismiss the dialog, so the activity is ended
        // through one of its two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }
}

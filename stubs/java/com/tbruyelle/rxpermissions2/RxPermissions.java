// Replacement for com.tbruyelle.rxpermissions2.RxPermissions (not served), on RxJava 2: request answers
// true at once when every permission is granted; otherwise a headless fragment asks the activity for
// them (Fragment.requestPermissions) and the answer says whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Checks every permission on each subscription and emits true at once when all are held; otherwise
 * a fragment tagged RxPermissions asks for them under a request code cycling within 0–255, and an
 * empty result, as from a cancelled dialog, emits false.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean granted = true;
                for (String p : permissions)
                    granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new PermissionsFragment();
                    fm.beginTransaction().add(fragment, TAG).commitNow();
                }
                fragment.ask(permissions, emitter);
            }
        });
    }

    /** Headless fragment that makes the request and receives the activity's answer. */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
        private int lastCode;

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            lastCode = (lastCode + 1) & 0xff;
            pending.put(lastCode, emitter);
            requestPermissions(permissions, lastCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ObservableEmitter<Boolean> emitter = pending.get(requestCode);
            if (emitter == null) return;
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}

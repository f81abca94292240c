/*
 * Runs an action once the given runtime permissions are held, asking for any missing ones through
 * a headless RequestFragment. The private requestPermission runs the action at once when nothing
 * is missing. Otherwise it hands the action, the optional refusal action and the missing names to
 * a fragment added to the activity. The fragment asks in onCreate, acts on the answer and then
 * removes itself. The public methods only adapt their callback types to Action.
 */
package com.jalrorix.tools;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.jalrorix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions before an action: the action runs at once when they are all held,
 * else after the user grants them all; a refusal shows a hint (or runs the caller's refusal action) and the
 * action does not run.
 */
public class PermissionUtil {

    public interface Action {
        void run();
    }

    public static void requestPermissionFirst(FragmentActivity activity, Action action, String... permissions) {
        requestPermission(activity, action, null, permissions);
    }

    // denied runs on a refusal instead of the hint, when given
    private static void requestPermission(FragmentActivity activity, Action action, Action denied, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, the action runs synchronously on the caller's thread and no
        // fragment is added.
        if (missing.isEmpty()) {
            action.run();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.action = action;
        fragment.denied = denied;
        Bundle args = new Bundle();
        // Only the missing permissions are asked for: with CAMERA held and RECORD_AUDIO missing,
        // the dialog asks for RECORD_AUDIO alone.
        args.putStringArray("permissions", missing.toArray(new String[0]));
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    /**
     * Headless fragment that receives the answer to its request.
     */
    public static class RequestFragment extends Fragment {
        Action action;
        Action denied;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request code 1 is not checked when the result arrives.
            requestPermissions(getArguments().getStringArray("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, which Android gives when the request is interrupted, counts as a
            // refusal, as does a length mismatch.
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted && action != null) {
                action.run();
            } else if (!granted && denied != null) {
                denied.run();
            } else if (getActivity() != null) {
                Utils.toast(getActivity(), "缺少必要的权限，请在设置中开启");
            }
            // The fragment removes itself after answering, so each request adds one fragment under
            // the tag and then drops it.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public interface GrantedCallback {
        void action();
    }

    public interface UngrantedCallback {
        void action();
    }

    public static void requestPermission(FragmentActivity activity, GrantedCallback granted, String... permissions) {
        // A null refusal action means a refusal shows the toast.
        requestPermission(activity, granted::action, null, permissions);
    }

    /** Like requestPermission; a refusal runs ungranted. */
    public static void requestBDPermission(FragmentActivity activity, GrantedCallback granted, UngrantedCallback ungranted,
                                           String... permissions) {
        requestPermission(activity, granted::action, ungranted::action, permissions);
    }
}

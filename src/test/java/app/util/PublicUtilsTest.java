/*
 * Exercises KeyStore, ResultReceiverCompat and PermissionRequester under Robolectric through their
 * public calls only. The receiver test builds a receiver from a parcel that holds a local binder,
 * then checks that each send reaches that binder, including after the receiver is written to a
 * parcel and read back. The permission tests first grant some permissions on the shadow
 * application, then check what the request callback receives: the granted names in request order
 * and an all-granted flag. It receives them either at once, or only after a permission answer is
 * delivered to the activity.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;

import com.cocos.game.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.receiver.ResultReceiverCompat;
import app.receiver.ResultReceiverInterface;

/** The public classes that nothing in the project calls yet, through their own public calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicUtilsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    @Test
    public void keyStoreHoldsNoKeyParts() {
        assertEquals("", KeyStore.getKeyPartB());
        assertEquals("", KeyStore.getKeyPartC());
    }

    @Test
    public void parcelMadeReceiverSendsToTheBinderItWasWrittenWith() {
        final List<String> got = new ArrayList<>();
        // Each send is recorded as "code:value of k", so one list checks the order, the code and
        // the bundle together.
        ResultReceiverInterface.Stub end = new ResultReceiverInterface.Stub() {
            @Override
            public void send(int resultCode, Bundle resultData) {
                got.add(resultCode + ":" + resultData.getString("k"));
            }
        };
        // The parcel holds nothing but the binder, so any send on this receiver has to go through
        // the stub above.
        ResultReceiverCompat receiver = fromParcel(end);
        Bundle data = new Bundle();
        data.putString("k", "v");
        receiver.send(7, data);
        // a copy of the copy still reaches the same end
        Parcel again = Parcel.obtain();
        receiver.writeToParcel(again, 0);
        // The position is rewound to 0 before reading; otherwise createFromParcel would start
        // reading after the bytes just written.
        again.setDataPosition(0);
        ResultReceiverCompat.CREATOR.createFromParcel(again).send(8, data);
        again.recycle();
        // Both sends arrive in order, "7:v" and then "8:v", so the receiver read back from the
        // parcel reaches the same stub.
        assertEquals(Arrays.asList("7:v", "8:v"), got);
    }

    @Test
    public void permissionsGrantedAlreadyAreReportedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are already granted before the request, so nothing needs to be asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, AUDIO);
        final List<Object> result = new ArrayList<>();
        PermissionRequester.create(activity).addPermissions(new ArrayList<>(Arrays.asList(CAMERA, AUDIO)))
                .request((granted, all) -> { result.add(granted); result.add(all); });
        assertEquals(Arrays.asList(Arrays.asList(CAMERA, AUDIO), true), result);
        // No permission request activity was started, because everything was already granted.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deniedPermissionsAreAskedForAndTheAnswerReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is granted here; AUDIO and CONTACTS are not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        final List<Object> result = new ArrayList<>();
        PermissionRequester.create(activity).addPermissions(new ArrayList<>(Arrays.asList(CAMERA, AUDIO, CONTACTS)))
                .request((granted, all) -> { result.add(granted); result.add(all); });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Even after the looper runs, the callback waits for an answer to the request.
        assertTrue(result.isEmpty());

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The started request lists all three names, CAMERA included, in the order they were
        // added.
        assertEquals(Arrays.asList(CAMERA, AUDIO, CONTACTS), Arrays.asList(names));
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_DENIED});
        // The answer grants CAMERA and AUDIO and denies CONTACTS, and it is delivered to the
        // activity as a result for the started intent.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The granted list is [CAMERA, AUDIO], and the flag is false because CONTACTS was denied.
        assertEquals(Arrays.asList(Arrays.asList(CAMERA, AUDIO), false), result);
        // Once the answer is handled, the activity is expected to hold no fragments.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    private static ResultReceiverCompat fromParcel(ResultReceiverInterface.Stub end) {
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(end);
        parcel.setDataPosition(0);
        ResultReceiverCompat receiver = ResultReceiverCompat.CREATOR.createFromParcel(parcel);
        // The receiver was already read, so the parcel can be recycled here.
        parcel.recycle();
        return receiver;
    }
}

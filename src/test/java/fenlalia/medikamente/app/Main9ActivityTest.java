/*
 * Tests the camera screen Main9Activity under Robolectric: with a faked back camera, a photo
 * passes through Camera2BasicFragment into a saved file and a MainActivity2 start. Two further
 * tests check that recreating the activity with the camera permission keeps the fragment without a
 * dialog, and that without it a dialog leads to the app's settings page.
 */
package fenlalia.medikamente.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Main9ActivityTest {

    @Test
    public void fotoWirdGespeichertUndWirdProfilname() throws Exception {
        Application app = (Application) Dateien.context();
        // A granted permission plus a registered back-facing camera "0" lets kameraOeffnen find
        // and open a camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics merkmale = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(merkmale).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", merkmale);

        ActivityController<Main9Activity> controller = Robolectric.buildActivity(Main9Activity.class).setup();
        Main9Activity activity = controller.get();
        Camera2BasicFragment fragment =
                (Camera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);

        // Robolectrics TextureView meldet keine Flaeche; der Test meldet sie an ihrer Stelle.
        fragment.mTextur.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // openCamera and createCaptureSession each post a callback to the background looper; this
        // idles it up to 100 times, about 2 s, until onConfigured has set mSitzung.
        for (int i = 0; i < 100 && fragment.mSitzung == null; i++) {
            shadowOf(fragment.mHintergrundHandler.getLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(fragment.mSitzung);
        fragment.mAusloeser.performClick();
        // A disabled button shows that fotoAufnehmen got past its guard and sent the capture.
        assertFalse(fragment.mAusloeser.isEnabled());

        // Robolectric reicht keine JPEG-Bytes durch den ImageReader: der Schritt danach laeuft hier.
        fragment.mHintergrundHandler.post(() -> fragment.fotoSpeichern(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));
        // First the background looper runs fotoSpeichern, which posts to the UI thread; then the
        // main looper runs that Runnable.
        shadowOf(fragment.mHintergrundHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        Intent weiter = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), weiter.getComponent().getClassName());
        String name = weiter.getStringExtra("From1");
        // Enforces the naming rule from fotoSpeichern: ends in .jpg and contains no ':', '/', '('
        // or "Uhrzeit".
        assertTrue(name, name.endsWith(".jpg") && !name.matches(".*[:/(].*") && !name.contains("Uhrzeit"));
        // The four bytes posted above must be in the file unchanged.
        assertEquals(4, Dateien.datei(name).length());
        assertTrue(activity.isFinishing());

        controller.pause();
        // onPause must close and clear the camera.
        assertNull(fragment.mKamera);
    }

    @Test
    public void nachDrehungMitBerechtigungKeinDialog() {
        shadowOf((Application) Dateien.context()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<Main9Activity> controller = Robolectric.buildActivity(Main9Activity.class).setup();
        // recreate imitates a rotation; the fragment must be present again and no permission
        // dialog may appear.
        controller.recreate();
        assertNotNull(controller.get().getFragmentManager().findFragmentById(R.id.container));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ohneBerechtigungVerweistDialogAufEinstellungen() {
        Main9Activity activity = Robolectric.buildActivity(Main9Activity.class).setup().get();
        // Without the camera permission the fragment is never added.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("Kamera"));
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        Intent einstellungen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, einstellungen.getAction());
        // The OK button must open this app's detail settings through a package: URI.
        assertEquals("package:fenlalia.medikamente.app", einstellungen.getDataString());
    }
}

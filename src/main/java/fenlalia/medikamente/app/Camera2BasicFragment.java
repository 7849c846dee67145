/*
 * Shows a live camera preview and takes one JPEG still on a button press, saves it in the app's
 * files directory, and opens MainActivity2 with the file name in the extra "From1". Control runs
 * from a ready preview surface (onSurfaceTextureAvailable, or onResume when the surface already
 * exists) to kameraOeffnen, then to the openCamera callback, then to sitzungStarten and a
 * repeating preview request. The button calls fotoAufnehmen; mBildListener copies the JPEG bytes,
 * and fotoSpeichern writes the file and switches to the UI thread to continue. Camera and image
 * callbacks are posted to the handler thread that onResume creates and onPause joins. The shared
 * fields mKamera, mSitzung, mBildLeser and mVorschau are set along this path and reset to null in
 * onPause.
 */
package fenlalia.medikamente.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/* Camera2BasicFragment.java
Zeigt die Vorschau der Rueckkamera und nimmt auf Knopfdruck ein JPEG-Foto auf.
Das Foto wird im Dateien-Ordner der App gespeichert; sein Dateiname wird in
MainActivity2 zum (nicht editierbaren) Namen des Medikamentenprofils.
 */

public class Camera2BasicFragment extends Fragment {

    AutoFitTextureView mTextur; // Vorschau
    Button mAusloeser; // Button "Foto aufnehmen"
    HandlerThread mHintergrundThread; // Thread fuer alle Kamera-Rueckrufe
    /**
     * Bound to mHintergrundThread's looper and passed to openCamera, createCaptureSession, both
     * capture calls and the ImageReader, so all their callbacks run off the UI thread.
     */
    Handler mHintergrundHandler;
    /**
     * Set in onOpened and cleared on disconnect, error and pause; fotoAufnehmen and onConfigured
     * treat null as "no open camera".
     */
    CameraDevice mKamera;
    /**
     * Assigned only in onConfigured, so a non-null value means the preview request was at least
     * attempted.
     */
    CameraCaptureSession mSitzung;
    ImageReader mBildLeser; // nimmt das JPEG-Foto entgegen
    Surface mVorschau; // Flaeche der Vorschau
    /**
     * Chosen in kameraOeffnen; sitzungStarten uses it as the texture buffer size, and it sets the
     * view's aspect ratio.
     */
    Size mVorschauGroesse;

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        mTextur = (AutoFitTextureView) view.findViewById(R.id.texture);
        mAusloeser = (Button) view.findViewById(R.id.picture);
        mAusloeser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Foto aufnehmen
                fotoAufnehmen();
            }
        });
        // Die Kamera wird erst geoeffnet, wenn die Vorschau-Flaeche bereitsteht.
        mTextur.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                kameraOeffnen(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the SurfaceTexture itself after this
                // callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh thread; onPause quits and joins it, so each resume/pause pair
        // owns one thread.
        mHintergrundThread = new HandlerThread("Kamera");
        mHintergrundThread.start();
        mHintergrundHandler = new Handler(mHintergrundThread.getLooper());
        // Undoes the disabling done in fotoAufnehmen, so returning to the screen allows another
        // photo.
        mAusloeser.setEnabled(true);
        // Nach einer Pause ist die Flaeche schon da, der Listener meldet sich dann nicht mehr.
        if (mTextur.isAvailable()) {
            kameraOeffnen(mTextur.getSurfaceTexture());
        }
    }

    @Override
    public void onPause() {
        // Kamera freigeben, damit andere Apps sie nutzen koennen
        if (mSitzung != null) {
            mSitzung.close();
            mSitzung = null;
        }
        if (mKamera != null) {
            mKamera.close();
            mKamera = null;
        }
        // Der Thread arbeitet noch ab, was schon ansteht; erst danach wird der Bildleser geschlossen.
        mHintergrundThread.quitSafely();
        try {
            // An interrupt during the wait is ignored and teardown simply continues.
            mHintergrundThread.join();
        } catch (InterruptedException e) {
        }
        mHintergrundThread = null;
        mHintergrundHandler = null;
        if (mBildLeser != null) {
            mBildLeser.close();
            mBildLeser = null;
        }
        if (mVorschau != null) {
            // Releases the Surface that sitzungStarten wrapped around the preview texture; the
            // next session creates a new one.
            mVorschau.release();
            mVorschau = null;
        }
        super.onPause();
    }

    // Oeffnet die erste Rueckkamera (sonst die erste Kamera ueberhaupt) und legt die Groessen fest.
    void kameraOeffnen(final SurfaceTexture texture) {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                Toast.makeText(getActivity(), "Keine Kamera gefunden!", Toast.LENGTH_LONG).show();
                return;
            }
            // Starts from the first listed id, so a device with no back-facing lens still gets a
            // camera; the loop stops at the first back-facing one.
            String kameraId = ids[0];
            for (String id : ids) {
                // LENS_FACING may be missing, hence the null check before the Integer is unboxed
                // in the comparison.
                Integer richtung = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (richtung != null && richtung == CameraCharacteristics.LENS_FACING_BACK) {
                    kameraId = id;
                    break;
                }
            }
            // The map can be null, which is why both size loops are guarded and fall back to
            // 640x480.
            StreamConfigurationMap map = manager.getCameraCharacteristics(kameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // Foto: groesste JPEG-Groesse; Vorschau: groesste Groesse mit gleichem
            // Seitenverhaeltnis bis 1920x1080. Meldet das Geraet nichts, gilt 640x480.
            Size foto = null;
            mVorschauGroesse = null;
            if (map != null) {
                for (Size s : map.getOutputSizes(ImageFormat.JPEG)) {
                    // Compares pixel counts, not widths: 4000x3000 (12,000,000) beats 4608x2592
                    // (11,943,936) although it is narrower.
                    if (foto == null || s.getWidth() * s.getHeight() > foto.getWidth() * foto.getHeight()) {
                        foto = s;
                    }
                }
            }
            if (foto == null) {
                foto = new Size(640, 480);
            }
            if (map != null) {
                for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
                    // Aspect ratios are compared by cross-multiplication to avoid division: with
                    // photo 4000x3000, 1440x1080 matches (1440*3000 = 1080*4000 = 4,320,000) but
                    // 1920x1080 does not (5,760,000); among matches the widest wins.
                    if (s.getWidth() <= 1920 && s.getHeight() <= 1080
                            && s.getWidth() * foto.getHeight() == s.getHeight() * foto.getWidth()
                            && (mVorschauGroesse == null || s.getWidth() > mVorschauGroesse.getWidth())) {
                        mVorschauGroesse = s;
                    }
                }
            }
            if (mVorschauGroesse == null) {
                mVorschauGroesse = new Size(640, 480);
            }

            // Die Kamera liefert Querformat; im Hochformat ist die Vorschau hoeher als breit.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Width and height are swapped in portrait so the view's ratio follows the rotated
                // preview.
                mTextur.setAspectRatio(mVorschauGroesse.getHeight(), mVorschauGroesse.getWidth());
            } else {
                mTextur.setAspectRatio(mVorschauGroesse.getWidth(), mVorschauGroesse.getHeight());
            }

            // Room for one image only; the listener closes each image in its finally block, which
            // frees the slot for the next capture.
            mBildLeser = ImageReader.newInstance(foto.getWidth(), foto.getHeight(), ImageFormat.JPEG, 1);
            mBildLeser.setOnImageAvailableListener(mBildListener, mHintergrundHandler);

            // Opening is asynchronous; the session is built only once onOpened delivers the device
            // on the background handler.
            manager.openCamera(kameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mKamera = camera;
                    sitzungStarten(texture);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Closing here and clearing mKamera makes fotoAufnehmen and onConfigured stop
                    // early afterwards.
                    camera.close();
                    mKamera = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mKamera = null;
                }
            }, mHintergrundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Toast.makeText(getActivity(), "Die Kamera kann nicht geöffnet werden!", Toast.LENGTH_LONG).show();
        }
    }

    // Verbindet Vorschau und Bildleser mit der Kamera und startet die laufende Vorschau.
    void sitzungStarten(SurfaceTexture texture) {
        try {
            // The buffer size is taken from the sizes the camera lists for SurfaceTexture, so the
            // preview stream matches a supported output.
            texture.setDefaultBufferSize(mVorschauGroesse.getWidth(), mVorschauGroesse.getHeight());
            final Surface vorschau = new Surface(texture);
            mVorschau = vorschau;
            // Every surface a request may target must be declared here: the repeating request
            // targets only the preview, the still capture only the reader surface.
            mKamera.createCaptureSession(Arrays.asList(vorschau, mBildLeser.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (mKamera == null) { // Kamera schon wieder geschlossen
                                return;
                            }
                            mSitzung = session;
                            try {
                                // The capture callback is null because no per-frame results are
                                // used; frames go straight to the preview surface.
                                CaptureRequest.Builder anfrage = mKamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                anfrage.addTarget(vorschau);
                                mSitzung.setRepeatingRequest(anfrage.build(), null, mHintergrundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, mHintergrundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
        }
    }

    // Nimmt ein einzelnes Foto in den Bildleser auf.
    void fotoAufnehmen() {
        if (mKamera == null || mSitzung == null) { // Vorschau laeuft noch nicht
            return;
        }
        try {
            // A single request sent alongside the repeating preview; its JPEG does not come back
            // here but through mBildListener on the reader.
            CaptureRequest.Builder anfrage = mKamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            anfrage.addTarget(mBildLeser.getSurface());
            mSitzung.capture(anfrage.build(), null, mHintergrundHandler);
            mAusloeser.setEnabled(false); // nur ein Foto
        } catch (CameraAccessException | IllegalStateException e) {
        }
    }

    // Liest das fertige JPEG aus dem Bildleser (laeuft im Hintergrund-Thread).
    final ImageReader.OnImageAvailableListener mBildListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireNextImage returns null when no image is queued.
            Image bild = reader.acquireNextImage();
            if (bild == null) {
                return;
            }
            try {
                // A JPEG image has one plane whose buffer holds the compressed file, so the bytes
                // are copied out whole before the image is closed.
                ByteBuffer puffer = bild.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[puffer.remaining()];
                puffer.get(bytes);
                fotoSpeichern(bytes);
            } finally {
                // Closing in finally frees the reader's only image slot even if saving throws.
                bild.close();
            }
        }
    };

    // Schreibt das Foto als "Foto_JJJJMMTT_HHmmss.jpg" in den Dateien-Ordner und oeffnet damit
    // MainActivity2. Der Name enthaelt kein ':', '/', '(' und kein "Uhrzeit", weil die Listen
    // den Fotonamen an diesen Stellen ausschneiden.
    void fotoSpeichern(byte[] bytes) {
        // getActivity is null once the fragment is detached; the photo is then dropped without a
        // message.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Locale.GERMANY fixes the output independent of the device locale; the pattern yields
        // only digits and one underscore between date and time.
        final String name = "Foto_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMANY).format(new Date()) + ".jpg";
        boolean gespeichert = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(activity.getFilesDir(), name));
            out.write(bytes);
            gespeichert = true;
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close counts as a failed save, so no name is passed on for a file
                    // that may be incomplete.
                    gespeichert = false;
                }
            }
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean ok = gespeichert;
        // This runs on the camera thread; toasts, views and startActivity need the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    Toast.makeText(activity, "Das Foto konnte nicht gespeichert werden!", Toast.LENGTH_LONG).show();
                    // Re-enabled so the user can try again.
                    mAusloeser.setEnabled(true);
                    return;
                }
                Intent intent = new Intent(activity, MainActivity2.class);
                intent.putExtra("From1", name); // Fotoname wird Profilname
                activity.startActivity(intent);
                // Finishing removes the camera screen, so it is not on the back stack behind the
                // profile screen.
                activity.finish();
            }
        });
    }
}

/*
 * Inflates an image view, loads into it with Glide the panorama address taken from the "vrParam"
 * argument, and pans the image sideways as a finger drags. The touch listener and the image view
 * share one Matrix: each move adds the finger's horizontal travel since the previous event, and
 * lastX is updated on every event, so a new touch starts from its own down position instead of
 * jumping.
 */
package base.core.module.vr;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;

import org.json.JSONObject;

/**
 * The VR page's view: the panorama of the page's "vrParam" (its address, or the "url" of a JSON object) shown at
 * full height, turned round by dragging sideways.
 */
public class VrViewFragment extends Fragment {
    public ImageView panoramaView;
    public final Matrix matrix = new Matrix();
    public float lastX;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vr_view, container, false);
        panoramaView = view.findViewById(R.id.ivPanorama);
        panoramaView.setImageMatrix(matrix);
        panoramaView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, 0);
                panoramaView.setImageMatrix(matrix);
            }
            lastX = event.getX();
            // Returning true keeps the view receiving the rest of the gesture's move events.
            return true;
        });
        String address = imageAddress(getArguments() == null ? null : getArguments().getString("vrParam"));
        if (address != null) {
            Glide.with(this).load(address).into(panoramaView);
        }
        return view;
    }

    public static String imageAddress(String vrParam) {
        if (vrParam == null || vrParam.trim().isEmpty()) {
            return null;
        }
        String text = vrParam.trim();
        // Text starting with a brace is read as JSON, so {"url":"a.jpg"} gives a.jpg; a missing
        // "url" or text that fails to parse gives null, and then nothing is loaded.
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text).optString("url", null);
            } catch (Exception e) {
                return null;
            }
        }
        return text;
    }
}

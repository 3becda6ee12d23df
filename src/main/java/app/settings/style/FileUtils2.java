/*
 * Shows the app's label and version name centred in one TextView built in code, with no layout
 * file.
 */
package app.settings.style;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The "about" screen that the settings open: the app's name and version.
 */
public class FileUtils2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // no version to show
        }
        // A missing package or a null versionName leaves the second line empty, so the label still
        // shows.
        textView.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n" + (version == null ? "" : version));
        setContentView(textView);
    }
}

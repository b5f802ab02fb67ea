// Replacement for the multi-image-selector library: a screen with no view of its own that starts
// the system image picker, copies the chosen image into the cache folder and answers its path.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    /** The list of chosen paths in the answer. */
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, 1);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String name = getIntent().getStringExtra(EXTRA_NAME);
            File file = new File(getCacheDir(), name != null ? name : "image.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}

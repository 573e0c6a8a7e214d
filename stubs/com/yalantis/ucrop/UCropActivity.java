// Small replacement for uCrop (not served by any registry): a crop screen that writes the picture inside its crop frame to the destination and returns it.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source picture with its crop frame; the frame starts on the whole picture and
 * "Smaller" shrinks it around the centre. "Crop" writes what lies inside the frame.
 */
public class UCropActivity extends AppCompatActivity {
    static final String EXTRA_ERROR_RESULT = "com.yalantis.ucrop.ErrorResultCode";
    static final String EXTRA_TOOLBAR_COLOR = "com.yalantis.ucrop.ToolbarColor";
    static final String EXTRA_BACKGROUND_COLOR = "com.yalantis.ucrop.BackgroundColor";
    static final String EXTRA_TOOLBAR_WIDGET_COLOR = "com.yalantis.ucrop.ToolbarWidgetColor";
    static final String EXTRA_FRAME_COLOR = "com.yalantis.ucrop.FrameColor";
    static final String EXTRA_TITLE = "com.yalantis.ucrop.Title";

    private Bitmap source;
    private Rect frame;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        title.setBackgroundColor(intent.getIntExtra(EXTRA_TOOLBAR_COLOR, 0xFF000000));
        title.setTextColor(intent.getIntExtra(EXTRA_TOOLBAR_WIDGET_COLOR, 0xFFFFFFFF));
        preview = new ImageView(this);
        preview.setPadding(8, 8, 8, 8);
        preview.setBackgroundColor(intent.getIntExtra(EXTRA_FRAME_COLOR, 0xFFFFFFFF));
        Button smaller = new Button(this);
        smaller.setText("Smaller");
        smaller.setOnClickListener(v -> {
            // Unlike uCrop, which crops by gestures, the frame can only shrink here: each press
            // insets each side by a tenth, so a 1000 by 600 frame becomes 800 by 480.
            frame.inset(frame.width() / 10, frame.height() / 10);
            showFrame();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(smaller, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(intent.getIntExtra(EXTRA_BACKGROUND_COLOR, 0xFFFFFFFF));
        root.addView(title, new LinearLayout.LayoutParams(-1, -2));
        root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        if (source == null) {
            fail(new IOException("The picture cannot be decoded"));
            return;
        }
        frame = new Rect(0, 0, source.getWidth(), source.getHeight());
        showFrame();
    }

    private void showFrame() {
        preview.setImageBitmap(Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height()));
    }

    private void crop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap cropped = Bitmap.createBitmap(source, frame.left, frame.top, frame.width(), frame.height());
        Bitmap.CompressFormat format = output.getPath().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(new File(output.getPath()))
                : getContentResolver().openOutputStream(output)) {
            cropped.compress(format, 95, out);
        } catch (IOException e) {
            fail(e);
            return;
        }
        // Only the output uri is returned, while uCrop also adds the crop's aspect ratio, size and
        // offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void fail(Exception error) {
        // The code comes from the caller's extra, so the edmodo wrapper receives 204, where uCrop
        // always answers with RESULT_ERROR.
        setResult(getIntent().getIntExtra(EXTRA_ERROR_RESULT, UCrop.RESULT_ERROR), new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}

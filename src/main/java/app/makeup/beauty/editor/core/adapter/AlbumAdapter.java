/*
 * Binds a list of AlbumItem files to thumbnail rows built in code, each a vertical layout with an
 * image and an optional file-name caption. Every bind decodes the file at reduced size on the
 * calling thread, and a tap passes the file's path and current list position to a new
 * CreationItemFragment that the hosting MakeupCreationActivity shows.
 */
package app.makeup.beauty.editor.core.adapter;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.makeover.facemaker.makeupcamera.app.MakeupCreationActivity;

import java.util.List;

import app.creation.CreationItemFragment;
import app.makeup.beauty.editor.core.album.AlbumItem;
import app.makeup.util.EyeShadowUtils;

/** Thumbnails of the album; a tap opens the picture in CreationItemFragment. */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {
    private final List<AlbumItem> items;
    private final MakeupCreationActivity activity;
    private final boolean squareThumbnails;
    private final boolean showNames;

    public AlbumAdapter(List<AlbumItem> items, MakeupCreationActivity activity, boolean squareThumbnails, boolean showNames) {
        this.items = items;
        this.activity = activity;
        this.squareThumbnails = squareThumbnails;
        this.showNames = showNames;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(8, 8, 8, 8);
        // Zero when the parent has not been laid out yet, which falls back to the 400-pixel height
        // below.
        int width = parent.getWidth() / 2;
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width -1 is MATCH_PARENT; a 1080-pixel-wide parent with square thumbnails gives
        // 540-pixel-tall images.
        item.addView(image, new LinearLayout.LayoutParams(-1, squareThumbnails && width > 0 ? width : 400));
        TextView name = new TextView(parent.getContext());
        // The caption view always exists so binding can set its text, but it joins the layout only
        // when names are shown.
        if (showNames) item.addView(name);
        return new Holder(item, image, name);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AlbumItem albumItem = items.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps a quarter of each side, so a 4000x3000 file decodes to
        // 1000x750.
        options.inSampleSize = 4;
        holder.image.setImageBitmap(BitmapFactory.decodeFile(albumItem.getPath(), options));
        holder.name.setText(albumItem.file.getName());
        holder.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString(EyeShadowUtils.imagePathKey, albumItem.getPath());
            // Read when tapped rather than at bind time, so it reflects moves made after binding;
            // it can be NO_POSITION, -1, when the item's position is not known.
            args.putInt(EyeShadowUtils.imagePositionKey, holder.getAdapterPosition());
            CreationItemFragment fragment = new CreationItemFragment();
            fragment.setArguments(args);
            activity.showFragment(fragment);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(LinearLayout item, ImageView image, TextView name) {
            super(item);
            this.image = image;
            this.name = name;
        }
    }
}
